/*
 * Timer task for a wait dialog. In mode 0 it stops the dialog's timer and pops the top widget from
 * the canvas. In mode 1 it sets cancel and OK soft keys. In any other mode it does nothing.
 */
package unnamed;

import java.util.TimerTask;

final class DelayTask extends TimerTask {
    private WaitDialog dialog;

    DelayTask(WaitDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The dialog schedules this task with a 100 ms period after the first delay. Cancelling the
     * timer in mode 0 makes it act only once.
     */
    public final void run() {
        if (WaitDialog.getMode(dialog) == 0) {
            WaitDialog.clearTask(dialog, null);
            WaitDialog.getTimer(dialog).cancel();
            MainCanvas.instance.popWidget();
        } else if (1 == WaitDialog.getMode(dialog)) {
            dialog.rightCommand = MainCanvas.cancelCommand;
            dialog.leftCommand = MainCanvas.okCommand;
        }
    }
}
