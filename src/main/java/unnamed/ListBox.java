/*
 * Scrolling list widget of key/value rows held as StringUtil items, with optional check boxes.
 * paint draws 25-pixel rows starting at topIndex inside a 4-pixel margin, plus a red scroll bar
 * when rows overflow. keyPressed takes a KeyInput bitmask: UP/DOWN move the selection, and FIRE
 * toggles the checked state and reports selectedIndex to the listener. select keeps selectedIndex,
 * the items' selected flags and topIndex in step, then repaints MainCanvas.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListBox extends Widget
{	
	// 项目列表
	private Vector items=new Vector(1,1);
	// 当前焦点
	public int selectedIndex=0;
	// 开始显示
	public int topIndex=0;
	// 文字长度
	private int textWidth=0;
	// 是否启用复选框
	public boolean checkMode=false;
	// 最大勾选数量
	private int maxChecked=10;
	// 复选框图片
	private Image checkBoxImage=null;
	private Image checkedBoxImage=null;

	public ListBox()
	{
		font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		
		try
		{
			// If loading fails, the images stay null and paint simply omits the box.
			this.checkBoxImage=Image.createImage("/images/CheckBox.png");
			this.checkedBoxImage=Image.createImage("/images/CheckedBox.png");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public final void paint(Graphics g)
	{
		g.setColor(100,100,100);
		g.drawRect(x,y,width,height);
		
		int i=0;
		int itemdrawn=0;
		int pageitems=0;	
		g.setFont(font);
        
        Rect textRect=null;	
		textRect=new Rect();
		// Text spans the width less the two 4-pixel margins and the 3-pixel bar. Rows per page is
		// (height-8)/25; for example, height 108 gives 4.
		textWidth=width-8-3;
		pageitems=(height-8)/25;		

		for(i=this.topIndex;i<this.items.size();i++)
		{
			StringUtil item=(StringUtil)this.items.elementAt(i);			
			textRect.x=this.x+4;
			textRect.y=y+4+(i-this.topIndex)*25;
			textRect.width=textWidth;
			textRect.height=25;
			itemdrawn++;
			
			// itemdrawn is counted before this test, so drawing stops after pageitems rows.
			if(itemdrawn>pageitems)
				break;	

							
			// Highlighted only while the list itself has focus.
			if(item.selected && this.focused)
			{
				g.setColor(164,164,164);
				g.fillRect(textRect.x,textRect.y,textRect.width,textRect.height);
				g.setColor(164,164,164);
				g.drawRect(textRect.x,textRect.y,textRect.width,textRect.height);
			}
			
			if(this.checkMode)
			{				
				if(item.checked)
				{
					if(this.checkedBoxImage!=null)
						g.drawImage(this.checkedBoxImage,textRect.x+8,textRect.y+8,Graphics.TOP | Graphics.LEFT);	
				}
				else
				{
					if(this.checkBoxImage!=null)
						g.drawImage(this.checkBoxImage,textRect.x+8,textRect.y+8,Graphics.TOP | Graphics.LEFT);
				}
				
				if(item.selected && this.focused)
					g.setColor(0,0,255);
				else
					g.setColor(250,250,255);
					
				// Key truncated to 20% of the width and value to 70%. The text starts at x+23,
				// after the check-box image drawn at x+8.
				g.drawString(StringUtil.truncateText(font,item.key,width*20/100),textRect.x+23,textRect.y+3,Graphics.TOP | Graphics.LEFT);
				g.drawString(StringUtil.truncateText(font,item.value,width*70/100),textRect.x+80,textRect.y+3,Graphics.TOP | Graphics.LEFT);						
			}
			else
			{				
				if(item.selected && this.focused)
					g.setColor(0,0,255);
				else
					g.setColor(250,250,255);
					
				g.drawString(StringUtil.truncateText(font,item.key,width*25/100),textRect.x+3,textRect.y+3,Graphics.TOP | Graphics.LEFT);
				g.drawString(StringUtil.truncateText(font,item.value,width*70/100),textRect.x+63,textRect.y+3,Graphics.TOP | Graphics.LEFT);
			}			
		}

		// 绘制滚动条		
		{
			int sby=0,sbw=3,sbh=0;
			sbh=0;
			final int totalItems=this.items.size();
			// The bar appears only when items overflow a page. Example: height 108, 10 items and 4
			// visible give a bar 108*4/10=43 high, moving (108-43)/(10-4)=10 pixels per topIndex
			// step with integer division.
			int visibleItem=(this.height - 8)/25;
			if(totalItems>0&&visibleItem<totalItems)
			{
				// 有滚动条			
				
				sbh=this.height*visibleItem/totalItems;
				
				// Pins the bar to the bottom when the last item is selected, hiding rounding gaps.
				if(this.selectedIndex==this.items.size()-1)				
				{
					// 最后一项应该在底部
					sby=this.y+this.height-sbh;
				}
				else
				{
					sby=y+topIndex*((height-sbh)/(totalItems-visibleItem));	
				}
			
				int sbx=this.x+this.textWidth+8;
				g.setColor(255,0,0);
				g.fillRect(sbx,sby,sbw,sbh);
			}			
		}				
	}
	
	/* 添加一个项目 pValue 必须是字符串 */
	public final void addItem(String pName,String pValue)
	{
		StringUtil item=new StringUtil(pName,pValue);
		this.items.addElement(item);
	}
	
	/* 返回项目数量 */
	public final int size()
	{
		return this.items.size();
	}
	
	public final void keyPressed(int keyCode)
	{		
		// 计算当前页面可以显示的项目条数		
		int count=0;
		int itemPerPage=0;
		itemPerPage=(height-8)/25;
		
		// Masks are tested in the order DOWN, UP, FIRE, so only one action runs per call.
		if((keyCode & KeyInput.KEY_DOWN) !=0)							
		{
			count=items.size();				
			// down键
			int n=this.selectedIndex;			
			// Stops at the last item; no wrap-around.
			if(n+1>=count)
				n=this.selectedIndex;
			else
				n++;
			
			if(n!=this.selectedIndex)
			{								
				// Scrolls one row when the new index would fall just below the page.
				if(n-this.topIndex>=itemPerPage)
					this.topIndex++;
								
				this.select(n);											
			}			
		}
		else if((keyCode & KeyInput.KEY_UP) !=0)								
		{
			// up键
			int n=this.selectedIndex;			
			if(n-1<0)
				n=this.selectedIndex;
			else
				n--;
			
			if(n!=this.selectedIndex)
			{
				if(this.topIndex>n)
					this.topIndex--;				
											
				this.select(n);		
			}			
		}		
		else if((keyCode & KeyInput.KEY_FIRE) !=0)
		{
			// 切换当前记录的勾选状态
			if(this.countChecked()<this.maxChecked)
			{
				int index=this.findSelected();						
				if(index>=0)
				{
					final StringUtil item=(StringUtil)this.items.elementAt(index);
					item.checked=!item.checked;
					// Re-selecting the same index refreshes the flags and repaints.
					this.select(this.selectedIndex);
				}
			}
			else
			{
				if(this.getSelectedItem().checked==true)
				{
					this.getSelectedItem().checked=false;
				}
			}
			
			// Requires a listener; it is called after every FIRE, whether or not anything changed.
			this.listener.onKeyEvent(this.selectedIndex);
		}
	}	
	
	/* 返回被选择项目的总数 */
	public final int countChecked()
	{
		int count=0;
		for(int i=0;i<this.items.size();i++)
		{
			final StringUtil item=(StringUtil)this.items.elementAt(i);
			if(item.checked==true)
				count++;
		}
		
		return count;
	}
	
	/* 得到被选中项目集合 */
	public final Vector getCheckedItems()
	{
		// Keeps list order and returns the same StringUtil objects, not copies.
		final Vector checkedItems=new Vector(1,1);

		for(int i=0;i<this.items.size();i++)
		{
			final StringUtil item=(StringUtil)this.items.elementAt(i);
			if(item.checked==true)
				checkedItems.addElement(this.items.elementAt(i));
		}	
		
		return checkedItems;
	}
	
	/* 勾选项目 */
	public final void checkItem(int index)
	{
		// Works only in check mode. Out-of-range indexes are ignored, and maxChecked is not
		// enforced here.
		if(this.checkMode==true)
		{
			if(index<this.items.size() && index >=0)
			{
				final StringUtil item=(StringUtil)this.items.elementAt(index);	
				item.checked=true;
			}
		}
	}
	
	/* 设置焦点项目 */
	public final void select(int index)
	{
		// An out-of-range index changes nothing and does not repaint.
		if(index<this.items.size() && index >=0)
		{
			StringUtil item=null;
			for(int i=0;i<this.items.size();i++)
			{
				item=(StringUtil)this.items.elementAt(i);
				if(i==index)
				{						
					this.selectedIndex=index;
					item.selected=true;
				}
				else
					item.selected=false;					
			}
			
			int itemPerPage=(height-8)/25;
			// Scrolls down so the index becomes the last visible row, never up. Example: index 7,
			// 4 rows per page and topIndex 2 give topIndex 4.
			if(index>=this.topIndex+itemPerPage)
				this.topIndex=index-itemPerPage+1;				
			
			MainCanvas.instance.repaint();				
		}
	}
	
	/* 寻找被选中的项目 */	
	private int findSelected()
	{		
		for(int i=0;i<this.items.size();i++)
		{
			final StringUtil item=(StringUtil)this.items.elementAt(i);
			if(item.selected==true)
				return i;
		}
		
		return -1;
	}

	/* 返回被选择项目 */
	public final StringUtil getSelectedItem()
	{
		// Returns null until select has marked an item.
		int index=this.findSelected();
		if(index>=0)
			return (StringUtil)this.items.elementAt(index);
		else
			return null;
	}
}
