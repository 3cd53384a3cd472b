/*
 * Shows the account balance and an optional server message, fetched by an HTTP request that a
 * timer starts one second after construction. startRequest pushes a loading bar onto children and
 * sends the request. The HttpCallback methods feed progress into that bar, and onData parses the
 * reply into balance and message. onComplete then removes the bar, clears busy, and either
 * repaints or shows an error dialog chosen by the result code. paint draws the balance, the
 * wrapped message and a scroll bar, then the children on top.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BalanceScreen
  extends Widget
  implements HttpCallback, MenuListener
{
  /**
   * While a request runs, the loading bar is the last element here; onCommand and onComplete rely
   * on this when they remove lastElement().
   */
  private Vector children = new Vector(1, 1);
  private String message = null;
  private StatusBar loadingView;
  private HttpRequest connector;
  private String resultCode;
  private String balance = "";
  private TimerTask startTask;
  private int visibleLines = 0;
  private int contentHeight = 0;
  private int lineCount = 0;
  private int lineHeight = 20;
  private int paddingY = 20;
  private int paddingX = 20;
  private int scrollPos = 0;
  private Timer timer = new Timer();
  
  public BalanceScreen()
  {
    this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    this.leftCommand = null;
    this.rightCommand = MainCanvas.backCommand;
    
    startTask = new BalanceInitTask(this);
    // The period is 10 ms, but the task cancels this timer inside its first run, so startRequest
    // fires once, on the timer's thread.
    timer.schedule(startTask, 1000L, 10L);
  }
  
  public final void paint(Graphics paramGraphics)
  {
    paramGraphics.setFont(this.font);
    paintSoftKeys(paramGraphics);
    paramGraphics.setColor(250, 250, 255);
    String str1 = "您当前余额为:";
    
    paramGraphics.drawString(str1, 20, 50, Graphics.TOP | Graphics.LEFT);
    paramGraphics.drawString(balance, 20, 70, Graphics.TOP | Graphics.LEFT);
    paramGraphics.drawLine(20, 90, MainCanvas.screenWidth - 30, 90);
    String line;
    if (message != null)
    {
      this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // Wraps to the screen width less both paddings; a 240-pixel screen gives lines of at most
      // 200 pixels.
      Vector lines = StringUtil.wrapText(this.font, message, MainCanvas.screenWidth - 2 * paddingX);
      lineCount = lines.size();
      // For example, screenHeight 320 and marginY 10 give 320 - 20 - 40 = 260, so 260 / 20 = 13
      // visible lines.
      contentHeight = (MainCanvas.screenHeight - 2 * MainCanvas.marginY - 2 * paddingY);
      visibleLines = (contentHeight / lineHeight);
      line = null;
      for (int j = 0; j < lineCount; j++)
      {
        line = (String)lines.elementAt(j);
        int y;
        // Lines stop at the first one whose top would pass screenHeight - marginY - paddingY, so
        // any extra lines are cut off.
        if ((y = 50 + MainCanvas.marginY + paddingY + j * lineHeight) <= MainCanvas.screenHeight - MainCanvas.marginY - paddingY) {
          paramGraphics.drawString(line, paddingX, y, Graphics.TOP | Graphics.LEFT);
        } else {
          break;
        }
      }
      int barHeight;
      // scroll bar on the right edge
      if ((lineCount > 0) && (lineCount >= visibleLines))
      {
        int scroll = 0;
        int trackHeight = MainCanvas.screenHeight - 2 * MainCanvas.marginY;
        // The bar's length is the visible share of the track; a track of 300 with 13 of 26 lines
        // visible gives 150.
        barHeight = trackHeight * visibleLines / lineCount;
        int barY;
        // With scroll at 0, this branch is taken only when lineCount equals visibleLines, giving a
        // full-length bar; it also keeps the divisor below from being zero.
        if (scroll == lineCount - visibleLines) {
          barY = MainCanvas.screenHeight - MainCanvas.marginY - barHeight;
        } else {
          barY = MainCanvas.marginY + scroll * ((trackHeight - barHeight) / (lineCount - visibleLines));
        }
        int barX = MainCanvas.screenWidth - 3;
        int barWidth = 3;
        paramGraphics.setColor(255, 0, 0);
        paramGraphics.fillRect(barX, barY, barWidth, barHeight);
      }
    }
    line = null;
    // Children are painted last, so the loading bar covers the balance text.
    for (int i = 0; i < children.size(); i++)
    {
      Widget localWidget;
      if ((localWidget = (Widget)children.elementAt(i)) != null) {
        localWidget.paint(paramGraphics);
      }
    }
  }
  
  public final void keyPressed(int keyCode)
  {
    Widget localWidget = null;
    // If no child is focused, the loop still ends holding the last child; with no children,
    // localWidget stays null.
    for (int i = 0; i < children.size(); i++) {
      if ((localWidget = (Widget)children.elementAt(i)).focused) {
        break;
      }
    }
    if ((keyCode & KeyInput.KEY_FIRE) != 0 && localWidget != null) {
      localWidget.keyPressed(keyCode);
    }
    // When idle, the back soft key closes the screen; during a request it goes only to the child
    // found above.
    if ((keyCode & KeyInput.KEY_SOFT2) != 0) {
      if (!busy)
      {
        MainCanvas.instance.removeWidget(this);
      }
      else
      {
        localWidget.keyPressed(keyCode);
        return;
      }
    }
  }
  
  public final void onCommand(Command paramCommand, Widget paramWidget)
  {
    // Comes from the loading bar, whose listener is this screen; it flags the request as cancelled
    // and removes the bar but keeps the screen open.
    if (MainCanvas.exitCommand == paramCommand)
    {
      connector.cancelled = true;
      children.removeElement(children.lastElement());
      busy = false;
      MainCanvas.instance.repaint();
    }
  }
  
  public final void onKeyEvent(int paramInt) {}
  
  public final void startRequest()
  {
    // The StatusBar and the HttpRequest are created only when absent; onComplete nulls both after
    // a reply with a result code.
    if (loadingView == null) {
      loadingView = new StatusBar(StatusBar.CONNECTING, StatusBar.COMPANY_MODE);
    }
    loadingView.state = StatusBar.CONNECTING;
    busy = true;
    loadingView.listener = this;
    loadingView.setFocused(true);
    children.addElement(loadingView);
    loadingView.reset();
    if (connector == null) {
      connector = new HttpRequest();
    }
    connector.setListener(this);
    String str;
    // Account, password and phone number are URL-encoded, while platform and imei are appended
    // unchanged.
    str = new StringBuffer(String.valueOf(MainCanvas.serverUrl)).append("YESearch.do?a=").append(UrlEncoder.encode(MainCanvas.userName)).append("&p=").append(UrlEncoder.encode(MainCanvas.password)).append("&n=").append(UrlEncoder.encode(MainCanvas.phoneNumber)).append("&f=").append(MainCanvas.platform).append("&i=").append(MainCanvas.imei).append("&m=200").toString();

    connector.setUrl(str);
    connector.useGet(1);
    connector.run();
  }
  
  public final void onProgress(int paramInt)
  {
    loadingView.setState(paramInt);
  }
  
  public final void onError()
  {
    loadingView.setState(-2);
  }
  
  public final boolean onData(byte[] data)
  {
    // The reply is decoded with the default charset and split on '&'. Pieces are handled in order,
    // so the rt=, eM= and pM= amounts count only after an earlier r= piece has set resultCode to
    // "1".
    double b = 0.0; String str1; Vector v; if ((v = StringUtil.split(str1 = new String(data), "&")) != null)
    {
      for (int i = 0; i < v.size(); i++)
      {
        // This matches "r=" anywhere in the piece, not just at its start, and it is tested before
        // the other prefixes.
        if ((str1 = (String)v.elementAt(i)).indexOf("r=") >= 0) {
          resultCode = str1.substring(str1.indexOf("r=") + 2);
        } else if (str1.startsWith("rt=")) {
          if (resultCode.equals("1")) {
            b = Double.parseDouble(str1.substring(3));
          }
        } else if (str1.startsWith("R200=T$#")) {
          message = str1.substring(8);
        } else if (str1.startsWith("eM=")) {
          if (resultCode.equals("1"))
            b += Double.parseDouble(str1.substring(3));
        } else if (str1.startsWith("pM=")) {
          String str;
          double d;
          if (resultCode.equals("1"))
          {
            d = b + Double.parseDouble(str1.substring(3));
            // keep at most two decimal places
            if ((str = String.valueOf(d)).indexOf(".") > 0)
            {
              int pos = str.indexOf(".");
              // This truncates rather than rounds: rt=12.3, eM=0.456 and pM=1.0 give "13.756", and
              // substring(0, pos + 3) keeps "13.75".
              if (str.substring(pos).length() > 2) {
                str = str.substring(0, pos + 3);
              }
            }
            b = Double.parseDouble(str);
          }
        } }
      balance = String.valueOf(b);
      
      try
      {
        if (message != null) {
          // Each char becomes one byte again and the bytes are decoded as UTF-8, which recovers
          // UTF-8 text when the default decoding mapped each byte to one char.
          message = new String(message.getBytes("iso8859-1"), "UTF-8");
        }
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
      return true;
    }
    return true;
  }
  
  public final void onComplete(String paramString)
  {
    // With no r= piece seen, the loading bar stays up and busy stays set.
    if (resultCode == null) {
      return;
    }
    if (resultCode.equals("1"))
    {
      connector.cancelled = true;
      connector = null;
      children.removeElement(loadingView);
      loadingView = null;
      busy = false;
      MainCanvas.instance.repaint();
      return;
    }
    // Each known failure code has its own message, except that -2 and -99 share one; any other
    // code gets a generic message.
    if (resultCode.equals("-1"))
    {
      paramString = "帐号或密码错误 ";
    }
    else if (resultCode.equals("-2"))
    {
      paramString = "未知错误";
    }
    else if (resultCode.equals("-6"))
    {
      paramString = "帐号已经过期";
    }
    else if (resultCode.equals("-99"))
    {
      paramString = "未知错误";
    }
    else
    {
      paramString = "其他错误";
    }
    connector.cancelled = true;
    connector = null;
    children.removeElement(children.lastElement());
    busy = false;
    WaitDialog localWaitDialog = new WaitDialog(paramString, 0);
    localWaitDialog.execute();
    MainCanvas.instance.repaint();
  }
  
  /**
   * Sets startTask to null, whatever task is passed in.
   */
  static void setStartTask(BalanceScreen screen, TimerTask paramTimerTask)
  {
    screen.startTask = null;
  }
  
  static Timer getTimer(BalanceScreen screen)
  {
    return screen.timer;
  }
}
