package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

final class WelcomeProgressTask
  extends TimerTask
{
  private WelcomeScreen owner;
  
  WelcomeProgressTask(WelcomeScreen screen)
  {
    owner = screen;
  }
  
  public final void run()
  {
	  WelcomeScreen screen = owner;
    
    WelcomeScreen.setSlideOffset(screen, WelcomeScreen.getSlideOffset(screen) + 4);
    if (WelcomeScreen.getBarX(owner) + WelcomeScreen.getSlideOffset(owner) > WelcomeScreen.getBarX(owner) + WelcomeScreen.getTrackWidth(owner) - WelcomeScreen.getFillWidth(owner))
    { Object nextWidget;
      WelcomeScreen.timer.cancel();
      if ((MainCanvas.phoneNumber != null) && (MainCanvas.userName != null) && (MainCanvas.password != null))
      {
        nextWidget = new MainMenuPage();
        ((Widget)nextWidget).focused = true;
        MainCanvas.instance.showWidget((Widget)nextWidget);
      }
      else
      {
        nextWidget = new RegisterForm();
        ((RegisterForm)nextWidget).mode = 0;
        ((Widget)nextWidget).focused = true;
        ((RegisterForm)nextWidget).ready = true;
      
        MainCanvas.instance.showWidget((Widget)nextWidget);
      }
    }
    WelcomeScreen.clearAnimTask(owner, null);
    ((Canvas)MainCanvas.instance).repaint(WelcomeScreen.getBarX(owner), WelcomeScreen.getBarY(owner), WelcomeScreen.getTrackWidth(owner), WelcomeScreen.getBarHeight(owner));
  }
}
