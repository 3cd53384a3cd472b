package unnamed;

/**
 * 消息循环中的一条消息, 也是消息队列的节点
 */
final class UrlEncoder2
{
    public int type;
    public MessageHandler handler;
    public int param;
    public UrlEncoder2 next;
    public Object data;

    public UrlEncoder2(int type, MessageHandler handler, int param, Object data)
    {
        this.type = type;
        this.handler = handler;
        this.param = param;
        this.data = data;
    }
}
