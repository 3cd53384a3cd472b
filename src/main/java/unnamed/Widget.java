/*
 * Base class for screen components. It holds public layout fields, a focus flag, soft-key commands
 * and a busy flag that subclasses read and write directly, plus empty key, paint and listener
 * methods to override. paintSoftKeys draws the bottom bar and the two command labels.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Widget implements MenuListener {
	public int marginX=0;
	public int marginY=0;
	public int x=0;
	public int y=0;
	public int width;
	public int height;
	public boolean focused;
	public Command command;
	public MenuListener listener;
	public MenuCommand leftCommand=null;
	public MenuCommand rightCommand=null;
	public Font font;
	/**
	 * RechargeForm uses this to stop the back key from closing it while a request runs.
	 */
	public boolean busy=false;
    public void keyPressed(int keyCode)
    {
    }
	public void paint(Graphics g) {
    }

	public void setFocused(boolean flag)
    {
    	focused = flag;
    }
	
	public void onCommand(Command cmd,Widget  obj)
	{
		
	}
    public void onKeyEvent(int param)
    {
    	
    }
    protected final void paintSoftKeys(Graphics g)
    {	/* draw the soft-key bar */
		g.setColor( 61,55,55);	
    	// Five 5-pixel strips cover the bottom 25 pixels, from screenHeight - 25 to screenHeight -
    	// 1.
    	for(int i=0;i<5;i++) g.fillRect(0, MainCanvas.screenHeight - (20+5) + i*5, MainCanvas.screenWidth, 5);
    	String left, right;
    	left = right = "";
    	if(leftCommand != null)  //左键
    		left = leftCommand.getLabel();
    	if(rightCommand != null)  //右键
    		right = rightCommand.getLabel();

		g.setColor(255,255,255);
    	/* draw the command label */
    	g.drawString(left, 0, MainCanvas.screenHeight - 20, Graphics.TOP|Graphics.LEFT);
    	// The right label is right-aligned by its width in font, so font must be set before
    	// painting, as each subclass constructor shown here does.
    	g.drawString(right,MainCanvas.screenWidth - font.stringWidth(right), MainCanvas.screenHeight - 20, Graphics.TOP|Graphics.LEFT);
    }

}
