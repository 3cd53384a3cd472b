/*
 * Splash screen: the constructor scales the background to the screen size and loads two overlay
 * images, and paint draws them with a title and a progress bar. startAnimation schedules
 * WelcomeProgressTask on the static timer. That task advances slideOffset through the static
 * accessors and opens the next page when the bar completes. paint also sets barY, which the task
 * reads to repaint just the bar.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WelcomeScreen
  extends Widget
  implements MenuListener
{
  private TimerTask animTask = null;
  /**
   * Shared by all instances; the task cancels it when the bar completes, and java.util.Timer
   * refuses new tasks after that.
   */
  public static Timer timer = new Timer();
  private int slideOffset = 0;
  private int fillWidth = 20;
  private int trackWidth = 20;
  private int barX = 20;
  private int barY = 200;
  private int barHeight = 20;
  private Image background = null;
  private Image logoImage;
  private Image subImage = null;
  
  public WelcomeScreen()
  {
    this.font = Font.getDefaultFont();
    // On a 240-pixel screen the track is 240 - 40 = 200 wide.
    this.trackWidth = (MainCanvas.screenWidth - 2 * this.barX);
    try
    {
      this.background = Image.createImage("/images/BG.jpg");
      Image src = background;
      int targetWidth = MainCanvas.screenWidth;
      int targetHeight = MainCanvas.screenHeight;
      int srcWidth = src.getWidth();
      int srcHeight = src.getHeight();
      
      // scale horizontally, one column at a time (16.16 fixed point)
      Image intermediate = Image.createImage(targetWidth, srcHeight);
      Graphics gInter = intermediate.getGraphics();
      // Step in 16.16 fixed point, starting half a step in; scaling 120 to 240 gives stepX 32768,
      // so target columns read source columns 0, 0, 1, 1, 2.
      int stepX = (srcWidth << 16) / targetWidth;
      int xFixedPoint = stepX / 2;
      for (int x = 0; x < targetWidth; x++)
      {
        gInter.setClip(x, 0, 1, srcHeight);
        // Drawing the whole source shifted left by the source column, with the clip set to target
        // column x, copies just that one column (nearest neighbour).
        int srcX = x - (xFixedPoint >> 16);
        gInter.drawImage(src, srcX, 0, Graphics.TOP | Graphics.LEFT);
        xFixedPoint += stepX;
      }
      
      // scale vertically, one row at a time
      Image result = Image.createImage(targetWidth, targetHeight);
      Graphics gRes = result.getGraphics();
      // Rows use the same stepping, read from the width-scaled intermediate image.
      int stepY = (srcHeight << 16) / targetHeight;
      int yFixedPoint = stepY / 2;
      for (int y = 0; y < targetHeight; y++)
      {
        gRes.setClip(0, y, targetWidth, 1);
        int srcY = y - (yFixedPoint >> 16);
        gRes.drawImage(intermediate, 0, srcY, Graphics.TOP | Graphics.LEFT);
        yFixedPoint += stepY;
      }
      this.background = result;
   
      
      
      this.logoImage = Image.createImage("/images/hyt1.png");
      this.subImage = Image.createImage("/images/hyt2.png");
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
  
  public final void paint(Graphics paramGraphics)
  {
    paramGraphics.setColor(255, 255, 255);
    paramGraphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    paramGraphics.drawImage(this.background, (MainCanvas.screenWidth - this.background.getWidth()) / 2, (MainCanvas.screenHeight - this.background.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    // The logo's top is at screenHeight/2 - logo height, so its bottom edge sits on the centre
    // line; the second image is centred, then moved 64 pixels down.
    paramGraphics.drawImage(this.logoImage, (MainCanvas.screenWidth - this.logoImage.getWidth()) / 2, (MainCanvas.screenHeight - (this.logoImage.getHeight() << 1)) / 2, Graphics.TOP | Graphics.LEFT);
    paramGraphics.drawImage(this.subImage, (MainCanvas.screenWidth - this.subImage.getWidth()) / 2, (MainCanvas.screenHeight - this.subImage.getHeight()) / 2 + 64, Graphics.TOP | Graphics.LEFT);
    
    paramGraphics.setColor(255, 250, 250);
    String str = "欢 迎 进  入 话  E 通 ";
    paramGraphics.drawString(str, (MainCanvas.screenWidth - this.font.stringWidth(str)) / 2, 20, Graphics.TOP | Graphics.LEFT);
    
    paramGraphics.setColor(180, 206, 233);
    // Placed 35 pixels above the bottom on each paint; WelcomeProgressTask uses this for its
    // repaint area.
    this.barY = (MainCanvas.screenHeight - 35);
    paramGraphics.fillRect(this.barX, this.barY, this.trackWidth, this.barHeight);
    paramGraphics.setColor(100, 100, 100);
    paramGraphics.drawRect(this.barX, this.barY, this.trackWidth, this.barHeight);
    paramGraphics.setColor(38, 84, 130);
    // The filled block sits slideOffset pixels right of barX, and each task run adds 4.
    paramGraphics.fillRect(this.barX + this.slideOffset, this.barY, this.fillWidth, this.barHeight);
  }
  
  public final void keyPressed(int keyCode) {}
  
  public final void onCommand(Command paramCommand, Widget paramWidget) {}
  
  public final void onKeyEvent(int paramInt) {}
  
  public final void startAnimation()
  {
    this.animTask = new WelcomeProgressTask(this);
    // The first tick comes after 500 ms, then one every 5 ms on the timer thread.
    timer.schedule(this.animTask, 500L, 5L);
  }
  
  static int getSlideOffset(WelcomeScreen screen)
  {
    return screen.slideOffset;
  }
  
  static void setSlideOffset(WelcomeScreen screen, int paramInt)
  {
    screen.slideOffset = paramInt;
  }
  
  static int getBarX(WelcomeScreen screen)
  {
    return screen.barX;
  }
  
  
  static int getTrackWidth(WelcomeScreen screen)
  {
    return screen.trackWidth;
  }
  
  static int getFillWidth(WelcomeScreen screen)
  {
    return screen.fillWidth;
  }
  
  static void clearAnimTask(WelcomeScreen screen, TimerTask paramTimerTask)
  {
    screen.animTask = null;
  }
  
  static int getBarY(WelcomeScreen screen)
  {
    return screen.barY;
  }
  
  static int getBarHeight(WelcomeScreen screen)
  {
    return screen.barHeight;
  }
}
