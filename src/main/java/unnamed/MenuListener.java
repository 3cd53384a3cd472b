/*
 * Receives widget commands and key events; ListBox reports its selected index.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public interface MenuListener
{
	public void onCommand(Command c,Widget w);
	public void onKeyEvent(int criterion);
}
