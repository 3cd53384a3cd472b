package unnamed;

/**
 * Internal thread used to pick up requests from
 * the event queue and dispatch them. Exits when it receives
 * a message of type -1.
 */
final class MessageLoopThread extends Thread
{
    /**
     * Reads the queue and dispatches events. Thread exits
     * when it receives a message of type -1.
     * @see MessageLoop#takeMessage
     * @see MessageLoop#dispatch
     */
		public final void run()
		{
			// A null from takeMessage means an empty wakeup or an interrupt; the loop simply asks
			// again.
			while (true) {
          Message m = MessageLoop.takeMessage();
          if (m != null) {
              // Type -1 stops the thread and is never dispatched.
              if ((m.type != -1)) {
              	 MessageLoop.dispatch(m);
              }else{
              	break;
              }
          }
			}
		}
    
}
