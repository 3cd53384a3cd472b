/*
 * Plain holder for one menu entry: its title, icon and selection flag, plus cell, icon and text
 * rectangles left null until set elsewhere.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class MenuItem
{
	public Rect cell;
	public Rect iconRect;
	public Rect textRect;
	public String title;
	public Image icon;
	public boolean selected;
	
	private MenuItem() {}
	public MenuItem(String title, Image icon) {
		this.selected = false;
		this.title = title;
		this.icon = icon;
	}
}
