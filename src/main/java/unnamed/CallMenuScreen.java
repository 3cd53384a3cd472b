/*
 * Shows a two-entry icon menu for choosing between a two-party call and a multi-party call, then
 * switches the canvas to the matching screen. The constructor builds one ItemGrid that fills the
 * area between the top and bottom margins, makes this class its listener, and stores it in the
 * items vector. paint and keyPressed both walk that vector. The grid reports the chosen index
 * through onKeyEvent. The back soft key and the back command each build a fresh, focused
 * MainMenuPage and show it.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CallMenuScreen extends Widget implements MenuListener {
	/**
	 * Child widgets, painted in insertion order and searched for focus on key presses; here it
	 * only ever holds the grid.
	 */
	private Vector items = new Vector(1, 1);
	/** 菜单表 */
	private ItemGrid menuList;
	private Image multiPartyIcon = null;
	/**
	 * Both icons stay null if loading fails, and the grid then receives null images.
	 */
	private Image twoPartyIcon = null;


	public CallMenuScreen() {
		// 初始化菜单
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		leftCommand = null;
		rightCommand = MainCanvas.backCommand;
		
		// 加载所有图标
		try {
			// Both loads share one try block, so if the first one throws, the second icon is not
			// loaded either.
			twoPartyIcon = Image.createImage("/images/CallPhone.png");
			multiPartyIcon = Image.createImage("/images/TelMeeting.png");

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Wanglei " + e.toString());
		}
		
		// 初始化选择表
		menuList = new ItemGrid();
		menuList.marginX = 0;
		menuList.marginY = MainCanvas.marginY;
		menuList.width = MainCanvas.screenWidth;
		// The height leaves marginY free at both top and bottom; the shift doubles it, e.g.
		// marginY 20 on a 320 px screen gives 280.
		menuList.height = MainCanvas.screenHeight - (MainCanvas.marginY << 1);
		menuList.addItem("两方通话", twoPartyIcon);
		menuList.addItem("多方通话", multiPartyIcon);
		// Index 0 is preselected, which onKeyEvent maps to the two-party screen.
		menuList.selectItem(0);
		menuList.listener = this;
		
		// 添加选择表到堆栈
		items.addElement(menuList);
	}
	
	/**
	 * 画面绘制
	 */
	public final void paint(Graphics graphics) {
		// 重设字体
		graphics.setFont(font);
		
		// 绘制软件按钮
		paintSoftKeys(graphics);
		
		Widget tmpWgt = null;
		// 绘制组件
		for (int i = 0; i < items.size(); i++) {
			tmpWgt = (Widget) items.elementAt(i);
			
			if (tmpWgt != null) {
				tmpWgt.paint(graphics);
			}
		}
	}
	
	/**
	 * 按键事件处理
	 */
	public final void keyPressed(int keyCode) {
		// 取消
		if ((keyCode & KeyInput.KEY_SOFT2) != 0) {
			// A new main menu is built on each back press, and it is marked focused before it is
			// shown.
			MainMenuPage mainMenuScreen = new MainMenuPage();
			mainMenuScreen.focused = true;
			MainCanvas.instance.showWidget(mainMenuScreen);
		}
		
		// 除 OK 键以外的按键
		else if ((keyCode & KeyInput.KEY_SOFT1) == 0) {
			Widget tmpWgt = null;
			
			// 找到当前画面的活动组件/即有焦点的组件
			for (int i = 0; i < items.size(); i++) {
				tmpWgt = (Widget) items.elementAt(i);
				
				// If no child is focused, the loop ends with tmpWgt holding the last element, so
				// the key still reaches the grid.
				if (tmpWgt.focused) {
					break;
				}
			}
			
			// 处理按键
			if (tmpWgt != null) {
				tmpWgt.keyPressed(keyCode);
			}
		}
	}
	
	/**
	 * 组件命令响应
	 */
	public final void onCommand(Command cmd, Widget wgt) {
		// 右软键，返回
		if (rightCommand == cmd) {
			MainMenuPage mainMenuScreen = new MainMenuPage();
			mainMenuScreen.focused = true;
			MainCanvas.instance.showWidget(mainMenuScreen);
		}
	}
	
	/**
	 * 响应选择事件
	 */
	public final void onKeyEvent(int keyCode) {
		// keyCode is the selected grid index in addItem order: 0 opens the two-party screen, 1 the
		// multi-party screen, and any other value is ignored.
		switch (keyCode) {
			case 0:
                                System.out.println("Wanglei " + keyCode); 
				TwoPartyCallScreen twoPartyScreen = new TwoPartyCallScreen();
				MainCanvas.instance.showWidget(twoPartyScreen);
				break;
			case 1:
                                System.out.println("Wanglei " + keyCode); 
				MultiPartyCallScreen multiParyScreen = new MultiPartyCallScreen();
				MainCanvas.instance.showWidget(multiParyScreen);
				break;
			default:
				break;
		}
	}

}
