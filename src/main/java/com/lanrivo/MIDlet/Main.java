/*
 * MIDlet entry point. On start it stores itself in the static instance, gets the MainCanvas for
 * this display and shows it. exit() runs destroyApp and then notifyDestroyed.
 */
package com.lanrivo.MIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class Main extends MIDlet
{
	protected void startApp()
	{		
		// Assigned before MainCanvas.getInstance runs, so the static is already set during that
		// call.
		instance = this;
		Display display = Display.getDisplay(this);
		MainCanvas mainCanvas = MainCanvas.getInstance(display);	
		display.setCurrent(mainCanvas);
	}

	protected void pauseApp()
	{

	}

	protected void destroyApp(boolean bUnconditional)
	{	
	}

	public final void exit()
	{
		try
		{
			this.destroyApp(false);
		}
		catch (Exception ex)
		{		
		}
		this.notifyDestroyed();
	}
	
	public static Main instance=null;
	
}
