package unnamed;

/**
 * A simple implementation of a FIFO queue for storing requests
 */
public final class MessageQueue
{
    
    /**
     * Pointer to head of queue
     */
    private Message head;
    
    /**
     * Pointer to tail of queue
     */
    private Message tail;
    
    /**
     * Adds a message into the queue.
     *
     * @param obj message to be added into the queue.
     */
    public final void enqueue(Message obj)
    {
        // If the queue is empty...
        if (tail == null) {
            // Then, head and tail point to same queue node.
            head = obj;
        } else {
            // Hook up the new node to the end of queue.
            tail.next = obj;
        }
        // The next link of the added message is left as it is, so a message already in the queue
        // must not be added again or the links form a cycle.
        tail = obj;
    }
    
    /**
     * Removes a message from the top of the queue
     *
     * @return the message if removed, null if the queue is empty.
     */
    public final Message dequeue()
    {
        // Callers synchronize on the queue instance, as MessageLoop does.
        Message obj = head;
        
        if (head != null) {
            head = head.next;
            
            // If this was the last node in the queue...
            if (head == null)
                tail = null;
        }
        return obj;
    }
    
    /**
     * Clears the Queue.
     *
     */
    public final void clear()
    {
        // Dropping head and tail discards every node at once; the links between them are not
        // cleared.
        head = null;
        tail = null;
    }
}
