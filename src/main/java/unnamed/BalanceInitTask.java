/*
 * Runs once: clears the screen's start-task reference, starts its balance request, then cancels
 * the screen's timer.
 */
package unnamed;

import java.util.TimerTask;

final class BalanceInitTask
  extends TimerTask
{
  private BalanceScreen owner;
  
  BalanceInitTask(BalanceScreen screen)
  {
    owner = screen;
  }
  
  public final void run()
  {
    BalanceScreen.setStartTask(owner, null);
    owner.startRequest();
    
    BalanceScreen.getTimer(owner).cancel();
  }
}
