/*
 * A grid of menu items, each with an icon above a centred title. addItem lays items out left to
 * right and wraps to a new row when the next cell would pass the widget width. It stores each
 * item's cell, icon and text rectangles, so width must be set before items are added. keyPressed
 * moves the selection and scrolls by whole rows. paint draws from the first visible item, shifted
 * up by the scrolled rows, and recomputes the column and row counts used for scrolling. A red
 * scrollbar is drawn when there are more rows than fit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 菜单项的网格显示控件，创建多行多列的网格
 */
public final class ItemGrid extends Widget
{
	/**
	 * Holds MenuItem objects in insertion order. The vector index is the selection index.
	 */
	private Vector		items			= new Vector(1, 1);
	private int			reserved		= 1;
	/**
	 * Recomputed in paint as width / itemWidth. Until the first paint, navigation uses the initial
	 * value of 1.
	 */
	private int			columns			= 1;							//每行所能容纳的子项数量
	/**
	 * The most recently added cell. The next cell is placed relative to it.
	 */
	private Rect		lastCell;
	private int			selected		= -1;
	private int			lastIndex		= -1;
	private int			itemWidth		= 80;															//每个子项的宽高
	private int			itemHeight		= 80;
	private int			visibleRows		= 0;															//可见的行数
	private int			totalRows		= 0;						//总的行数，用来计算滚动条的比例
	/**
	 * Index of the first visible item. It always moves by columns, so it stays at the start of a
	 * row.
	 */
	private int			scrollOffset	= 0;							//矩阵的偏移量

	public ItemGrid()
	{
		// Scales the 80-pixel cells on small screens. For example, a 176x208 screen gives
		// itemWidth 80*176/240 = 58 and itemHeight 80*208/320 = 52.
		if (MainCanvas.screenWidth < 240)
		{
			itemWidth = itemWidth * MainCanvas.screenWidth / 240;
			itemHeight = itemHeight * MainCanvas.screenHeight / 320;
		}
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public final void paint(Graphics g)
	{
		g.setFont(font);
		MenuItem mi;
		MenuItem mmi;
		// 从第一个可见项开始绘制，坐标按滚动的行数上移
		for (int i = scrollOffset; i < items.size(); i++)
		{
			mi = (MenuItem) items.elementAt(i);
			// Works on a copy so that shifting y for scrolling leaves the stored layout rectangles
			// untouched.
			mmi = new MenuItem(mi.title, mi.icon);
			mmi.cell = new Rect(mi.cell);
			mmi.iconRect = new Rect(mi.iconRect);
			mmi.textRect = new Rect(mi.textRect);
			mmi.selected = mi.selected;
			// For example, scrollOffset 6 with 3 columns scrolls 2 rows, moving each item up by 2
			// * itemHeight.
			mmi.cell.y -= (scrollOffset / columns) * itemHeight;
			mmi.iconRect.y -= (scrollOffset / columns) * itemHeight;
			mmi.textRect.y -= (scrollOffset / columns) * itemHeight;
			// Items are in row order, so the first one whose cell passes the bottom edge ends
			// drawing.
			if (mmi.cell.y + itemHeight > marginY + height)
				break;
			if (mmi.selected)
			{
				// 选中项的背景
				g.setColor(0xffe6e6);
				if (MainCanvas.screenWidth < 240)
				{
					g.fillRoundRect(mmi.cell.x + 2, mmi.cell.y + 2, mmi.cell.width - 3, mmi.cell.height + 18, 20, 20);
					g.setColor(0xa4a4a4);
					g.fillRoundRect(mmi.cell.x + 6, mmi.cell.y + 6, mmi.cell.width - 12, mmi.cell.height + 10, 20, 20);
				}
				else
				{
					g.fillRoundRect(mmi.cell.x + 3, mmi.cell.y + 10 + 3, mmi.cell.width - 6, mmi.cell.height + 4, 20, 20);
					g.setColor(0xa4a4a4);
					g.fillRoundRect(mmi.cell.x + 7, mmi.cell.y + 10 + 8, mmi.cell.width - 10 - 4, mmi.cell.height - 6,
							20, 20);
				}
			}
			if (mmi.icon == null)
			{
				// Without an icon, a placeholder rectangle is filled. Its red level varies by
				// index, for example i = 13 gives 260 % 256 = 4.
				g.setColor(i * 20 % 256, 0x000000, 0x000000);
				g.fillRect(mmi.iconRect.x, mmi.iconRect.y, mmi.iconRect.width, mmi.iconRect.height);
			}
			else{
				g.drawImage(mmi.icon, mmi.iconRect.x + (mmi.iconRect.width - mmi.icon.getWidth()) / 2, mmi.iconRect.y
						+ (mmi.iconRect.height - mmi.icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			}
			if (mmi.selected)
			{
				g.setColor(0x0000fa);
				g.drawString(mmi.title, mmi.textRect.x, mmi.textRect.y, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				g.setColor(0xfafafa);
				g.drawString(mmi.title, mmi.textRect.x, mmi.textRect.y, Graphics.LEFT | Graphics.TOP);
			}
		}
		// 画滚动条
		// 行数要大于可显示的行数，滚动条才会添加
		columns = width / itemWidth;
		// Ceiling division. For example, 7 items in 3 columns gives 3 rows.
		totalRows = (items.size() % columns == 0 ? items.size() / columns : items.size() / columns + 1);
		visibleRows = height / itemHeight;
		if (totalRows > visibleRows)
		{
			// The bar length is in proportion to the visible rows. For example, height 240 with 3
			// of 5 rows visible gives 144.
			int scrollHeight = height * visibleRows / totalRows;
			int scrollY = 0;
			// When the last item is selected, the bar is pinned to the bottom so integer rounding
			// cannot leave a gap.
			if (selected == items.size() - 1)
				scrollY = marginY + height - scrollHeight;
			else{
				// The scrolled row count times a step, where the step is the free track divided by
				// the number of hidden rows, truncated.
				scrollY = marginY + (scrollOffset / columns) * ((height - scrollHeight) / (totalRows - visibleRows));
			}
			g.setColor(0xff0000);
			g.fillRect(width - 3, scrollY, 3, scrollHeight);
		}

	}

	// 添加一个菜单项，按网格依次排列
	public final void addItem(String desc, Image icon)
	{
		MenuItem mi = new MenuItem(desc, icon);
		Rect cell = new Rect();
		Rect pic = new Rect();
		Rect text = new Rect();
		// The first item starts at x 0 and y marginY. Later cells copy the size of the previous
		// cell.
		if (items.size() == 0)
		{
			cell.x = 0;
			cell.y = marginY;
			cell.width = itemWidth;
			cell.height = itemHeight;
		}
		else if (lastCell.x + lastCell.width + itemWidth > width)
		{
			// 当前行放不下，换到下一行
			cell.setBounds(0, lastCell.y + lastCell.height, lastCell.width, lastCell.height);
		}
		else{
			cell.setBounds(lastCell.x + lastCell.width, lastCell.y, lastCell.width, lastCell.height);
		}
		// The icon area is square, 10 pixels in from the cell, with side cell.width - 20. The
		// title is centred horizontally under it.
		pic.setBounds(cell.x + 10, cell.y + 10, cell.width - 20, cell.width - 20);
		text.setBounds(cell.x + ((cell.width - font.stringWidth(desc)) / 2), pic.y + pic.height,
				cell.width - 20, cell.height - pic.height - 10);
		lastCell = cell;
		mi.cell = cell;
		mi.iconRect = pic;
		mi.textRect = text;
		items.addElement(mi);
	}

	public final void keyPressed(int keyCode)
	{
		int curIndex = -1;
		// Down clamps to the last item. Up stays put on the first row. Left stops at 0. Right
		// stays put on the last item.
		if ((keyCode & KeyInput.KEY_DOWN) != 0) // 下方向键
			curIndex = (selected + columns >= items.size() ? items.size() - 1 : selected + columns);
		else if ((keyCode & KeyInput.KEY_UP) != 0) // 上方向键
			curIndex = (selected - columns < 0 ? selected : selected - columns);
		else if ((keyCode & KeyInput.KEY_LEFT) != 0) // 左方向键
			curIndex = (selected - 1 < 0 ? 0 : selected - 1);
		else if ((keyCode & KeyInput.KEY_RIGHT) != 0) // 右方向键
			curIndex = (selected + 1 >= items.size() ? selected : selected + 1);
		else if ((keyCode & KeyInput.KEY_FIRE) != 0)
		{
			// 点击了按钮，选中当前正处于选中状态的项目
			listener.onKeyEvent(selected);
			return;
		}
		if (curIndex != selected && -1 != curIndex)
		{
			// 选中项移出可见范围时按行滚动
			int visibleCount = visibleRows * columns;
			// A single key press moves the selection at most one row, so scrolling one row is
			// enough to bring it back into view.
			if (curIndex > scrollOffset + visibleCount - 1 || curIndex < scrollOffset)
			{
				if (curIndex > scrollOffset + visibleCount - 1)
				{
					scrollOffset += columns;
				}
				else if (curIndex < scrollOffset)
				{
					scrollOffset -= columns;
				}
			}
			selectItem(curIndex);
			MainCanvas.instance.repaint();
		}
	}

	/**
	 * Out-of-range indexes are ignored. Otherwise only the chosen item keeps its selected flag.
	 */
	public final void selectItem(int index)
	{
		if (index >= items.size() || index < 0)
			return;
		MenuItem mi;
		for (int i = 0; i < items.size(); i++)
		{
			mi = (MenuItem) items.elementAt(i);
			if (i == index)
			{
				selected = index;
				mi.selected = true;
			}
			else{
				mi.selected = false;
			}
		}
	}

}
