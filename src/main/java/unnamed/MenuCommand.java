/*
 * A Command subclass whose constructor ignores the priority argument and always passes 1.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * 菜单子项
 */
public final class MenuCommand extends Command
{
	public static boolean s_reInitialize = false;

	public MenuCommand(String label, int type, int priority)
	{
		super(label, type, 1);
	}

}
