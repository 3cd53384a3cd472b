/*
 * A widget that draws nothing and ignores every key press.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 空widget，不绘制内容，也不处理按键
 */
public final class BlankScreen extends Widget
{

	public final void paint(Graphics g) { }

	public final void keyPressed(int keyCode) {}

}
