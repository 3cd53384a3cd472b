/*
 * A dialog drawn over the bottom of the screen that shows a wrapped message. Its behaviour depends
 * on the mode. Modes 0 and 2 start a timer that runs DelayTask. Modes 1 and 3 block inside
 * execute, dispatching messages until a soft key clears the waiting flag. The soft keys confirm or
 * cancel. Mode 0 can also be closed early with fire or the right soft key. execute returns done,
 * which a confirm sets to true and a cancel sets to false.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 等待提示窗口控件
 */
public final class WaitDialog extends Widget {
    private String message = null;
    private int mode;
    private int pending = 0;
    /**
     * The box covers the lowest 125 pixels of the screen, including the bottom margin.
     */
    private int top = MainCanvas.screenHeight - 125;
    private int margin = 10;
    private TimerTask delayTask;
    private Timer timer = new Timer();
    private boolean waiting;
    private static final Object lock = new Object();
    /**
     * The result of execute. It stays false for the timed modes unless a key changes it.
     */
    private boolean done = false;
    private int delayMillis = 3000;

    public WaitDialog() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public WaitDialog(String message, int mode) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.message = message;
        this.mode = mode;
    }

    public final void paint(Graphics g) {
        // total height 125
        g.setFont(font);
        paintSoftKeys(g);
        g.setColor(0xffffff);
        g.fillRect(0, top, MainCanvas.screenWidth, MainCanvas.screenHeight - top - MainCanvas.marginY);
        g.setColor(0xff0000);
        g.drawRect(0, top, MainCanvas.screenWidth, MainCanvas.screenHeight - top - MainCanvas.marginY);
        Vector v = StringUtil.wrapText(font, message, MainCanvas.screenWidth - 2 * margin);
        g.setColor(0x000000);
        for (int i = 0, n = v.size(); i < n; i++) {
            String line = (String) v.elementAt(i);
            // Lines are drawn 20 pixels apart, starting 30 pixels below the top of the box.
            g.drawString(line, margin, top + 30 + i * 20, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void keyPressed(int keyCode) {
        // Mode 2 ignores every key, so it can only be closed from the timer side.
        if (2 == mode)
            return;
        if ((keyCode & KeyInput.KEY_FIRE) != 0) {
            if (mode == 0) {
                delayTask = null;
                timer.cancel();
                MainCanvas.instance.popWidget();
            } else if (1 == mode) {
                // Fire records a confirm but does not end the wait. Only a soft key does that.
                done = true;
            }
        }
        if ((keyCode & KeyInput.KEY_SOFT2) != 0) {
            if (mode == 0) {
                delayTask = null;
                timer.cancel();
                MainCanvas.instance.popWidget();
            } else if (1 == mode) {
                // Cancel ends the wait loop with the result false.
                waiting = false;
                done = false;
                synchronized (lock) {
                    lock.notify();
                }
            }
        } else if ((keyCode & KeyInput.KEY_SOFT1) != 0) {
            if (mode != 0 && (1 == mode || 3 == mode)) {
                waiting = false;
                done = true;
                synchronized (lock) {
                    lock.notify();
                }
            }
        }
    }

    /**
     * Sets the soft keys for the mode and pushes the dialog before any waiting begins, so key
     * presses reach keyPressed during the loop.
     */
    public final boolean execute() {
        if (mode == 0) {
            rightCommand = MainCanvas.okCommand;
            leftCommand = null;
        } else if (2 == mode) {
            rightCommand = null;
            leftCommand = null;
        } else if (1 == mode) {
            rightCommand = MainCanvas.cancelCommand;
            leftCommand = MainCanvas.okCommand;
        } else if (3 == mode) {
            rightCommand = null;
            leftCommand = MainCanvas.okCommand;
        }
        MainCanvas.instance.addWidget(this);

        // modes 0 and 2 start a delay timer, modes 1 and 3 wait for the user's answer
        if (mode == 0 || 2 == mode) {
            delayTask = new DelayTask(this);
            // First runs after delayMillis, then every 100 ms. For modes 0 and 2, execute returns
            // at once with done still false.
            timer.schedule(delayTask, delayMillis, 100);
        } else if (1 == mode || 3 == mode) {
            waiting = true;
            // A nested message loop. Dispatched key messages reach keyPressed, which sets waiting
            // to false, and the dialog is then popped.
            while (waiting) {
                // 等待期间继续分发消息，直到按键结束等待
                Message msg = MessageLoop.takeMessage();
                if (null != msg) {
                    MessageLoop.dispatch(msg);
                }
            }
            MainCanvas.instance.popWidget();

        }
        return done;
    }

    /**
     * Static accessors used by DelayTask to read and change the dialog's private state.
     */
    static int getMode(WaitDialog dialog) {
        return dialog.mode;
    }

    /**
     * The task argument is not used. The dialog's task is always set to null.
     */
    static void clearTask(WaitDialog dialog, TimerTask task) {
        dialog.delayTask = null;
    }

    static Timer getTimer(WaitDialog dialog) {
        return dialog.timer;
    }

}
