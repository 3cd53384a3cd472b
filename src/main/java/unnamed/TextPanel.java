/*
 * A full-screen panel that shows word-wrapped text with a back soft key. Up and down keys scroll
 * one line at a time, and a red scrollbar appears when the text fills the visible lines. The line
 * counts are fixed in the constructor, while paint re-wraps the text each time and draws from
 * scrollIndex.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 提供显示文本消息的界面显示器
 */
public final class TextPanel extends Widget
{
	private String				text			= null;
	private int					scrollIndex		= 0;
	private int					lineCount		= 0;
	private int					visibleLines	= 0;
    private int                 innerHeight     = 0;
	private int					lineHeight		= 20;
	private int					topMargin		= 20;
	private int					sidePadding		= 10;

	/**
	 * 构造函数
	 * 
	 * @param text 要显示的文本内容
	 */
	public TextPanel(String text)
	{
		rightCommand = MainCanvas.backCommand;
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.text = text;
		// Wraps to the screen width minus both side paddings, the same width paint uses, so
		// lineCount matches the lines that paint draws.
		lineCount = StringUtil.wrapText(font, this.text, MainCanvas.screenWidth - 2 * sidePadding).size();
		// For example, screen height 320 and marginY 20 give 320 - 40 - 40 = 240, which is 12
		// lines at 20 pixels.
		innerHeight = MainCanvas.screenHeight - 2 * MainCanvas.marginY - 2 * topMargin;
		visibleLines = innerHeight / lineHeight;
	}

	public final void paint(Graphics g)
	{
		g.setFont(font);
		paintSoftKeys(g);
		Vector v = StringUtil.wrapText(font, text, MainCanvas.screenWidth - 20);
		g.setColor(250, 250, 250);
		for (int i = scrollIndex, n = lineCount; i < n; i++)
		{
			String line = (String) v.elementAt(i);
			int y = MainCanvas.marginY + topMargin + (i - scrollIndex) * lineHeight;
			// Stops at the first line that would start below the bottom margin.
			if (y > MainCanvas.screenHeight - MainCanvas.marginY - topMargin)
				break;
			g.drawString(line, sidePadding, y, Graphics.LEFT | Graphics.TOP);
		}
		// 绘制滚动条
		if (lineCount > 0 && lineCount >= visibleLines)
		{
			int trackHeight = MainCanvas.screenHeight - 2 * MainCanvas.marginY;
			int barHeight = trackHeight * visibleLines / lineCount;
			int barY;
			// At the last scroll position, the bar is pinned to the bottom of the track.
			if (scrollIndex == lineCount - visibleLines)
				barY = MainCanvas.screenHeight - MainCanvas.marginY - barHeight;
			else
				barY = MainCanvas.marginY + scrollIndex * ((trackHeight - barHeight) / (lineCount - visibleLines));
			int barX = MainCanvas.screenWidth - 3;
			g.setColor(255, 0, 0);
			g.fillRect(barX, barY, 3, barHeight);
		}
	}

	public final void keyPressed(int keyCode)
	{
		if ((keyCode & KeyInput.KEY_SOFT2) != 0)
			MainCanvas.instance.removeWidget(this); // 点击右功能键（返回）
		else if ((keyCode & KeyInput.KEY_SOFT1) != 0)
			; // 点击左功能键
		else if ((keyCode & KeyInput.KEY_DOWN) != 0) // 下方向键
		{
			scrollIndex++;
			// Clamps to the last full page, or to 0 when the text is shorter than a page.
			if (scrollIndex > lineCount - visibleLines)
				scrollIndex = Math.max(lineCount - visibleLines, 0);
			MainCanvas.instance.repaint();
		}
		else if ((keyCode & KeyInput.KEY_UP) != 0) // 上方向键
		{
			scrollIndex--;
			if (scrollIndex < 0)
				scrollIndex = 0;
			MainCanvas.instance.repaint();
		}
	}
}
