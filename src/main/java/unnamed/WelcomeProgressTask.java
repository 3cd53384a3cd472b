/*
 * Progress tick for WelcomeScreen: each run slides the bar's block 4 pixels and repaints only the
 * bar. When the block passes the end, it cancels the timer and opens the next page.
 */
package unnamed;

import java.util.TimerTask;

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
    WelcomeScreen.setSlideOffset(owner, WelcomeScreen.getSlideOffset(owner) + 4);
    // This is true once slideOffset exceeds trackWidth - fillWidth; on a 240-pixel screen that is
    // 180, first passed at 184 on the 46th run.
    if (WelcomeScreen.getBarX(owner) + WelcomeScreen.getSlideOffset(owner) > WelcomeScreen.getBarX(owner) + WelcomeScreen.getTrackWidth(owner) - WelcomeScreen.getFillWidth(owner))
    {
      WelcomeScreen.timer.cancel();
      // The main menu opens only when all three stored credentials are present; otherwise the
      // registration form opens.
      if ((MainCanvas.phoneNumber != null) && (MainCanvas.userName != null) && (MainCanvas.password != null))
      {
        MainMenuPage menuPage = new MainMenuPage();
        menuPage.focused = true;
        MainCanvas.instance.showWidget(menuPage);
      }
      else
      {
        RegisterForm form = new RegisterForm();
        form.mode = 0;
        form.focused = true;
        form.ready = true;
      
        MainCanvas.instance.showWidget(form);
      }
    }
    WelcomeScreen.clearAnimTask(owner, null);
    MainCanvas.instance.repaint(WelcomeScreen.getBarX(owner), WelcomeScreen.getBarY(owner), WelcomeScreen.getTrackWidth(owner), WelcomeScreen.getBarHeight(owner));
  }
}
