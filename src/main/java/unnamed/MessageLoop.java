package unnamed;

/**
 * A GUI utility class providing a message queue
 * and a thread that dispatches its messages
 */
public final class MessageLoop
{
    /** message queue */
    private static final MessageQueue mq = new MessageQueue();
    
    /**
     * Starts the message loop.
     */
    public static void start()
    {
        /* start the message loop on a different thread, to prevent it 
         * from blocking the main event thread.
         */
        mq.clear();
        // Each call starts a new dispatch thread, which runs until it takes a message of type -1.
        final MessageLoopThread mlt = new MessageLoopThread();
        mlt.start();
    }
    
    /**
     * Removes a message from the top of the queue and returns it,
     * waiting once if the queue is empty.
     *
     * @return the message, or <code>null</code> if the queue is still empty
     *         or the wait was interrupted.
     * @see MessageQueue#dequeue
     */
    public static Message takeMessage()
    {
        Message m = null;
        // The queue has no locking of its own, so every access holds its monitor; wait() also
        // requires it.
        synchronized(mq) {
            m = mq.dequeue();
            if (m == null) {
                try {
                    mq.wait();     // wait for a message
                    // Only one retry: a wakeup that still finds the queue empty returns null, and
                    // the caller asks again.
                    m = mq.dequeue(); // try again to remove head
                } catch (InterruptedException ie) {
                    // An interrupt drops every pending message and returns null.
                    mq.clear();
                }
            }
        }
        
        return m;
    }
    
    /**
     * Dispatches a message to its handler for further processing.
     */
    public static void dispatch(Message m)
    {
        MessageHandler mh = null;
        try {
        mh = m.handler;
        // Any exception from the handler, or from a null handler, is printed so the dispatch
        // thread keeps running.
        mh.handleMessage(m.type,m.param);
        } catch (Exception e) {
        e.printStackTrace();
    }
        
    }
    
    /**
     * Posts a message to the queue for processing.
     * The message type is always 1.
     *
     * @see MessageQueue#enqueue
     */
    public static void post(MessageHandler client, int type, int p1, Object p2)
    {
        Message m = new Message(1, client, p1, p2);
        synchronized(mq) {
            mq.enqueue(m);
            // Wakes one thread blocked in takeMessage.
            mq.notify();
        }
    }
    
}
