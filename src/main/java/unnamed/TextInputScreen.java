/*
 * Full-screen text editor for an InputField. It opens with the field's text, length limit and
 * input type. OK copies the entered text back, while Back keeps the old text and turns null into
 * an empty string. Either command first returns to the main canvas in full-screen mode, then
 * repaints it after the update.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInputScreen extends TextBox implements CommandListener
{
	private InputField owner;	
	private Command okCommand=new Command("确认",Command.OK,1);
	private Command backCommand=new Command("返回",Command.BACK,1);
	
	public TextInputScreen(InputField pOwner)
	{
		super("",pOwner.text,pOwner.maxLength,pOwner.inputType);
		this.owner=pOwner;
		this.setInitialInputMode("");	
		this.addCommand(okCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);			
	}

	/**
	 * Forces PHONENUMBER input whatever the field's inputType is.
	 */
	public TextInputScreen(InputField pOwner,int sb)
	{
		super("",pOwner.text,pOwner.maxLength,TextField.PHONENUMBER);
		this.owner=pOwner;
		this.setInitialInputMode(null);	
		this.addCommand(okCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
		this.setConstraints(TextField.PHONENUMBER);
	}	
	
	public final void commandAction(Command c,Displayable f)
	{
		MainCanvas.instance.setFullScreenMode(true);
		MainCanvas.instance.showMainCanvas();
		if(c.equals(okCommand))
		{						
			this.owner.text=this.getString();
		}
		else if(c.equals(backCommand))
		{	
			if(this.owner.text==null)
				this.owner.text="";
		}
		
		MainCanvas.instance.repaint();	
	}	
	
}
