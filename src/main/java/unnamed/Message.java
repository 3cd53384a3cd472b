package unnamed;

/**
 * 消息循环中的一条消息, 也是消息队列的节点
 */
final class Message
{
    public int type;
    public MessageHandler handler;
    public int param;
    /**
     * The link to the following node while this message sits in a message queue.
     */
    public Message next;
    public Object data;

    public Message(int type, MessageHandler handler, int param, Object data)
    {
        this.type = type;
        this.handler = handler;
        this.param = param;
        this.data = data;
    }
}
