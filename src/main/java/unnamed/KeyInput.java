/*
 * Keeps keypad state in static bitmasks, one bit per logical key from the KEY_ constants. Raw key
 * codes from the Canvas reach these bits through keyToBit, which tries characters, game actions,
 * fixed soft-key codes and finally key names. Because presses are latched separately from held
 * keys, a key pressed and released between two snapshots still appears in exactly one snapshot.
 * The press, release and snapshot methods are synchronized because event threads and the game loop
 * touch the same statics.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * 基于事件的按键监测。<br>
 * 本类管理“当前按键”和“刚刚按下的按键”两个整数，每一位代表一个按键。<br>
 * 收到按键事件后调用{@link #pressKey(int keyCode,Canvas screen)}
 * 和{@link #releaseKey(int keyCode,Canvas screen)}方法修改按键状态。<br>
 * 调用{@link #snapshotKeys()}方法取出并清除“刚刚按下的按键”，得到当前按键的快照。<br>
 * {@link #tick()}更新本类内部的计数器，{@link #resetKeys()}清除所有按键状态。
 */
public final class KeyInput
{
    /** 左软键的键码 */
	public final static int KEY_SOFT1 = 0x020000;
    
    /** 右软键的键码 */
	public final static int KEY_SOFT2 = 0x040000;

	/** 星号键的键码 */
	public final static int KEY_STAR = 0x010000;
	
	/** 0号数字键的键码 */
	public final static int KEY_NUM0 = 0x004000;
	
	/** 井号键的键码 */
	public final static int KEY_POUND = 0x008000;
	
	/** 1号数字键的键码 */
	public final static int KEY_NUM1 = 0x000020;

	/** 2号数字键的键码 */
	public final static int KEY_NUM2 = 0x000040;

	/** 3号数字键的键码 */
	public final static int KEY_NUM3 = 0x000080;

	/** 4号数字键的键码 */
	public final static int KEY_NUM4 = 0x000100;

	/** 5号数字键的键码 */
	public final static int KEY_NUM5 = 0x000200;

	/** 6号数字键的键码 */
	public final static int KEY_NUM6 = 0x000400;

	/** 7号数字键的键码 */
	public final static int KEY_NUM7 = 0x000800;

	/** 8号数字键的键码 */
	public final static int KEY_NUM8 = 0x001000;

	/** 9号数字键的键码 */
	public final static int KEY_NUM9 = 0x002000;

	/** 上移键的键码 */
	public final static int KEY_UP = 0x000001;

	/** 下移键的键码 */
	public final static int KEY_DOWN = 0x000002;

	/** 左移键的键码 */
	public final static int KEY_LEFT = 0x000004;

	/** 右移键的键码 */
	public final static int KEY_RIGHT = 0x000008;

	/** 确认键的键码 */
	public final static int KEY_FIRE = 0x000010;

	/** 当前按下的键 */
	private static int pressedKeys = 0;

	/** 刚刚按下的键啦 */
	private static int newlyPressedKeys = 0;

	/** 本次循环的按键快照 */
	private static int keySnapshot;

	/** 两次按键之间的空闲时间 */
	private static short frameCounter;

	/** 帧编号计数器 */
	private static short tickCounter;

	/** 计时器，-1表示停止 */
	private static int repeatTimer = -1;
	
	public static synchronized int snapshotKeys()
	{
		// Example: NUM5 pressed and released between frames gives 0x80200 here once and 0 on the
		// following call.
		keySnapshot = pressedKeys | newlyPressedKeys;
		newlyPressedKeys = 0;
		return keySnapshot;
	}
	
	public static void tick()
	{
        // frameCounter is zeroed by each press, so it counts frames since the last press, wrapping
        // after 9999.
        frameCounter = (short) ((frameCounter + 1) % 10000);
		tickCounter = (short) ((tickCounter + 1) % 60000);
		
        if (repeatTimer >= 0)
		{
			++repeatTimer;
		}
	}
	
	public static void resetKeys()
	{
		pressedKeys = 0;
		keySnapshot = 0;
		newlyPressedKeys = 0;
		frameCounter = 0;
		repeatTimer = -1;
	}

	public static synchronized void pressKey(int keyCode, Canvas screen)
	{
		int keyFlag = keyToBit(keyCode, screen);
		// Every press also sets bit 0x80000, which lies above all KEY_ constants, so a snapshot
		// can show that some key was pressed even when the code mapped to 0.
		keyFlag |= 0x80000;
		newlyPressedKeys |= keyFlag;
		pressedKeys |= keyFlag;
		frameCounter = 0;
	}

	public static synchronized void releaseKey(int keyCode, Canvas screen)
	{
		int keyFlag = keyToBit(keyCode, screen);
		keyFlag |= 0x80000;
		// Clears only the held mask; a latched press stays until the next snapshotKeys.
		pressedKeys &= ~keyFlag;
	}

	/**
	 * Tries, in order, the digit, star and pound characters, then the Canvas game action, then the
	 * fixed soft-key codes, then the device's key name. It returns 0 when nothing matches.
	 */
	private static int keyToBit(int keyCode, Canvas screen)
	{
		int flag = 0;
		boolean found = true;
		
		switch (keyCode)
		{
			case ('0'):
				flag = KEY_NUM0; 
				break;
			case ('1'):
				flag = KEY_NUM1;
				break;
			case ('2'):
				flag = KEY_NUM2;
				break;
			case ('3'): 
				flag = KEY_NUM3; 
				break;
			case ('4'):
				flag = KEY_NUM4;
				break;
			case ('5'):
				flag = KEY_NUM5;
				break;
			case ('6'):
				flag = KEY_NUM6;
				break;
			case ('7'):
				flag = KEY_NUM7;
				break;
			case ('8'):
				flag = KEY_NUM8;
				break;
			case ('9'):
				flag = KEY_NUM9;
				break;
			case ('*'):
				flag = KEY_STAR;
				break;
			case ('#'):
				flag = KEY_POUND; 
				break;
			default:
				found = false;
				break;
		}

		if (!found)
		{
			boolean keyDoesntWork;
			try
			{
				// With a null screen, or if this call throws, the exception is swallowed and only
				// the character and fixed-code mappings can succeed.
				int screenMode = screen.getGameAction(keyCode);
				switch (screenMode)
				{
					case (Canvas.UP):
						flag = KEY_UP;
						found = true;
						break;
					case (Canvas.DOWN):
						flag = KEY_DOWN;
						found = true;
						break;
					case (Canvas.LEFT):
						flag = KEY_LEFT;
						found = true;
						break;
					case (Canvas.RIGHT):
						flag = KEY_RIGHT;
						found = true;
						break;
					case (Canvas.FIRE):
						{
							// FIRE is refused for codes -6, -21, -7 and -22, so these fall through
							// to the soft-key mapping below instead.
							if (!(keyDoesntWork
									= ( (keyCode == -6) || (keyCode == -21)
											|| (keyCode == -7) || ((keyCode == -22)))))
							{
								flag = KEY_FIRE;
								found = true;
							}
						}
						break;
				}
			}
			catch (Exception e) { }
		}
		
		if (!found)
		{
			if ((keyCode == -6) || (keyCode == -21))
			{
				flag = KEY_SOFT1;
				found = true;
			}
			else if ((keyCode == -7) || (keyCode == -22))
			{
				flag = KEY_SOFT2;
				found = true;
			}
		}
		
		try
		{
			if (!found)
			{
				// Last resort: matches substrings of the key name; no match leaves flag 0.
				final String keyName = screen.getKeyName(keyCode);
				if (keyName != null)
				{
					if ((keyName.indexOf("left soft") >= 0)
							|| (keyName.indexOf("soft1") >= 0)
							|| (keyName.indexOf("??????") >= 0))
					{
						flag = KEY_SOFT1;
					}
					else if ((keyName.indexOf("right soft") >= 0)
							|| (keyName.indexOf("soft2") >= 0)
							|| (keyName.indexOf("??????") >= 0))
					{
						flag = KEY_SOFT2;
					}
				}
			}
		}
		catch (Exception e) { }
		
		return flag;
	}
}
