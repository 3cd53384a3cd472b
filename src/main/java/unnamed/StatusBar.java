/*
 * Bottom-of-screen progress bar for a network request. setState stores one of these state
 * constants, the same values HttpRequest passes to onProgress, and repaints MainCanvas. paint
 * fills the bar to a fraction per state and prints that state's message, and mode switches the
 * wording to call or query phrasing. keyPressed forwards the right soft key to the listener with
 * rightCommand, which reset sets to MainCanvas.exitCommand.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class StatusBar extends Widget
{
	public final static int PHONE_MODE=1;
	public final static int COMPANY_MODE=2;
	
	public final static int IDLE=0;
	public final static int CONNECTING=1;
	public final static int CONNECTED=2;
	public final static int PREPARE_READ=4;
	public final static int READING=5;
	public final static int FINISHED=6;
	public final static int FATAL_ERROR=-1;
	
	public int state;			
	private int offsetX=2;
	private int offsetY=2;
	private int barWidth=0;
	
	private String errorText="网络连接异常";
	private String idleText="网络无连接";
	private String connectingText="网络正在连接";
	private String connectedText="网络连接成功";
	private String preparingText="准备读取网络数据";
	private String readingText="正在读取网络数据";
	private String doneText="数据读取完成";
	private String failedText="网络请求失败";
	
	private int mode=0;

	public StatusBar()
	{
		this.applyMode();
	}
	
	/**
	 * pState is ignored; the bar starts in CONNECTING.
	 */
	public StatusBar(int pState)
	{
		this.applyMode();
		this.state=CONNECTING;
	}
	
	public StatusBar(int pState,int pMode)
	{
		this.mode=pMode;
		this.applyMode();
		this.state=CONNECTING;
	}
	
	private void applyMode()
	{
		// Mode 0, the default, keeps the generic network texts.
		if(PHONE_MODE==mode)
		{				
			connectingText="正在呼叫请稍候";
			connectedText="正在呼叫请稍候";
			preparingText="正在呼叫请稍候";
			readingText="正在呼叫请稍候";
			doneText="呼叫提交成功";
			failedText="网络请求失败";
		}
		else if(COMPANY_MODE==mode)
		{				
			connectingText="正在查询请稍候";
			connectedText="正在查询请稍候";
			preparingText="正在查询请稍候";
			readingText="正在查询请稍候";
			doneText="查询完毕";
			failedText="网络请求失败";
		}
		
		font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		// Geometry is read from MainCanvas statics, so those must be set before a StatusBar is
		// built. The bar is the screen width less 40, and it sits marginY tall at the bottom edge.
		barWidth=MainCanvas.screenWidth-40;
		height=MainCanvas.marginY;
		x=0;
		y=MainCanvas.screenHeight-MainCanvas.marginY;        
	}

	public final void paint(Graphics g)
	{
		// 绘制进度条背景
		g.setFont(font);
        this.paintSoftKeys(g);
		g.setColor(240,120,120);
		// Background is inset by offsetX and offsetY on each side, so its height is height-4.
		g.fillRect(x+offsetX,y+offsetY,barWidth,height-(offsetY<<1));				
		
		g.setColor(38,84,130);
        String text=null;
		int w=0;
		
		// Any unlisted value, such as 3, shows failedText with a full bar. For example, barWidth
		// 200 fills 40 pixels at CONNECTING and 160 at READING.
		switch(this.state)
		{
		default:
			text=this.failedText;
			w=barWidth;
			break;

		case FATAL_ERROR:
			text=this.errorText;
			w=barWidth;
			break;

		case IDLE:
			text=this.idleText;
			w=barWidth;
			break;

		case CONNECTING:
			text=this.connectingText;
			w=barWidth*20/100;
			break;
			
		case CONNECTED:
			text=this.connectedText;
			w=barWidth*40/100;
			break;
			
		case PREPARE_READ:
			text=this.preparingText;
			w=barWidth*60/100;
			break;

		case READING:
			text=this.readingText;
			w=barWidth*80/100;
			break;
		
		case FINISHED:
			text=this.doneText;
			w=barWidth*100/100;
			break;			

		}

		// 绘制当前完成部分
		g.fillRect(x+(offsetX+1),y+(offsetY+1),w,height-(offsetY<<1)-2);
		g.setColor(255,255,255);			
    	g.drawString(text,x+offsetX+3,y+offsetY+3,Graphics.TOP | Graphics.LEFT);	   
	}

    public final void keyPressed(int keyCode)
    {
        // Only the right soft key acts; the listener may be null.
        if((keyCode & KeyInput.KEY_SOFT2)!=0) // 右软键 取消
		{                  			
			if(this.listener!=null)
			{
				this.listener.onCommand(this.rightCommand,this);				
			}
		}
	}
    
    public final void reset()
	{	        
        this.rightCommand=MainCanvas.exitCommand;
        this.leftCommand=null;
		MainCanvas.instance.repaint();
	}
    
    public final void setState(int pState)
    {
        this.state=pState;
        MainCanvas.instance.repaint();      
    }    
}
