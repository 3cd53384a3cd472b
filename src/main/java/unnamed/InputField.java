/*
 * A text-input widget that draws a framed box and, when focused, a highlighted fill and border. It
 * draws its text on one line, clipped to the inner box and masked with asterisks for password
 * input. Text colour is shared by all instances through a static setter. The fire key forwards the
 * widget's command to its listener.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 输入框控件
 */
public final class InputField extends Widget
{
	private int		offsetX		= 0;
	private int		offsetY		= 0;
	private int		cursor		= 0;
	private String	hint		= null;
	public String	text;
	private boolean	selected	= false;
	/**
	 * Bit flags tested against TextField constraint bits. Only the PASSWORD bit changes how the
	 * text is drawn.
	 */
	public int		inputType	= 0;
	public int		maxLength	= 100;

	/**
	 * Static, so setTextColor changes the text colour of every input field at once.
	 */
	private static int textRed = 0, textGreen = 0, textBlue = 0;

	public InputField()
	{
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public InputField(int inputType)
	{
		this.inputType = inputType;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public final void paint(Graphics g)
	{
		String t = text;
		// Masks the text as one asterisk per character, so "abc" is drawn as "***". The stored
		// text is left unchanged.
		if (t != null && (inputType & TextField.PASSWORD) == TextField.PASSWORD) // 密码框
		{
			StringBuffer s = new StringBuffer();
			int n = t.length();
			for (int i = 0; i < n; i++)
				s.append('*');
			t = s.toString();
		}
		else if (t == null || "".equals(t.trim()))
		{
			// 空文本不做处理
		}
		g.setFont(this.font);
		g.setColor(250, 250, 250);
		// The inner box is inset 3 pixels on each side, and both the focus fill and the text clip
		// use the same inset.
		g.drawRect(x + 3, y + 3, width - 7, height - 7);
		if (focused)
		{
			g.setColor(0, 0x77, 0xe1);
			g.drawRect(x, y, width - 1, height - 1);
			g.drawRect(x + 1, y + 1, width - 3, height - 3);
			g.setColor(0, 0x77, 0xe1);
			g.drawRect(x + 3, y + 3, width - 7, height - 7);
			g.setColor(0xaabbdd);
			g.fillRect(x + 3, y + 3, width - 7, height - 7);
		}
		// Vertically centres the text inside a 2-pixel inset. For example, height 30 and font
		// height 14 give textY = 2 + ((30 - 4 - 14) >> 1) = 8.
		if (t != null)
		{
			// calc. the Y-offset for vertical centering
			int textY = 2 + ((height - 4 - font.getHeight()) >> 1);
			g.setColor(0x000000);
			// The clip is saved and restored so that narrowing it to the inner box does not affect
			// later drawing by other widgets.
			int oldClipX = g.getClipX();
			int oldClipY = g.getClipY();
			int oldClipWidth = g.getClipWidth();
			int oldClipHeight = g.getClipHeight();
			g.clipRect(x + 3, y + 3, width - 7, height - 7);
			g.setColor(textRed, textGreen, textBlue);
			g.drawString(t, x + 5, y +textY,  Graphics.LEFT | Graphics.TOP);
			g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		}

	}

	public static void setTextColor(int r, int g, int b)
	{
		textRed = r;
		textGreen = g;
		textBlue = b;
	}

	public final void setFocused(boolean f)
	{
		super.setFocused(f);
	}

	public final void keyPressed(int keyCode)
	{
		// Acts only on the fire key, and only when both a command and a listener are set.
		if (command != null && listener != null && (keyCode & KeyInput.KEY_FIRE) != 0)
			listener.onCommand(command, this);
	}
}
