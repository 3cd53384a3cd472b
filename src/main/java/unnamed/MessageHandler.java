/*
 * Callback that the message loop calls with each dispatched message's type and parameter.
 */
package unnamed;

public interface MessageHandler {
    public abstract boolean handleMessage(int msg, int code);
}
