/*
 * Menu widget that holds one ItemGrid with three icon items and turns a grid choice into a new
 * screen. keyPressed removes the screen on the right soft key, ignores the left soft key, and
 * passes any other key to the first focused child. The grid's listener is this screen, and
 * onKeyEvent maps indices 0 to 2 to the balance, account-setup and change-password screens pushed
 * with showWidget.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Widget implements MenuListener {

	/**
	 * Children that are painted and receive keys; it holds only the grid.
	 */
	private Vector items = new Vector(1, 1);
	private ItemGrid menu;
	private Image balanceIcon = null;
	private Image setupIcon = null;
	private Image passwordIcon = null;

	public MenuScreen() {
		super();
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		// No left command; the right Back command is handled in keyPressed by removing this
		// screen.
		leftCommand = null;
		rightCommand = MainCanvas.backCommand;
		try {
			balanceIcon = Image.createImage("/images/Moneyqueue.png");
			setupIcon = Image.createImage("/images/Acc_setup.png");
			passwordIcon = Image.createImage("/images/Change_Password.png");
			Image.createImage("/images/Find_Password.png");
		} catch (IOException e1) {
			e1.printStackTrace();
			System.out.println("Lihua " + e1.toString());
		}
		this.menu = new ItemGrid();
		this.menu.marginX = 0;
		this.menu.marginY = MainCanvas.marginY;
		this.menu.width = MainCanvas.screenWidth;
		// The grid fills the band between the top and bottom bars, the same area showWidget gives
		// to pushed widgets.
		this.menu.height = MainCanvas.screenHeight - (MainCanvas.marginY << 1);
		this.menu.addItem("查询余额", balanceIcon);
		this.menu.addItem("帐号设置", setupIcon);
		this.menu.addItem("修改密码", passwordIcon);
		/** 选择第一个选项 */
		this.menu.selectItem(0);
		// Setting the listener sends the grid's choices back to onKeyEvent.
		this.menu.listener = this;

		this.items.addElement(this.menu);
	}

	public final void paint(Graphics g) {
		g.setFont(this.font);
		this.paintSoftKeys(g);
		Widget w = null;
		for (int i = 0; i < this.items.size(); ++i) {
			w = (Widget) this.items.elementAt(i);
			if (w == null)
				continue;
			w.paint(g);
		}
	}

	public final void keyPressed(int keyCode) {
		// Keys are bit masks, so the soft keys are tested with & and handled before anything is
		// forwarded.
		if ((keyCode & KeyInput.KEY_SOFT2) != 0) {
			MainCanvas.instance.removeWidget(this);
			return;
		} else if ((keyCode & KeyInput.KEY_SOFT1) != 0) {
			return;
		}
		Widget w = null;
		// If no child is focused, w is left as the last child and still gets the key. It is null
		// only if items is empty.
		for (int i = 0; i < items.size(); ++i) {
			w = (Widget) items.elementAt(i);

			if (w.focused)
				break;
		}
		if (w != null)
			w.keyPressed(keyCode);
		return;
	}

	public void onCommand(Command command, Widget sender) {
	}

	public void onKeyEvent(int keyCode) {
		// Indices 0 to 2 follow the order of the addItem calls: 0 opens balance, 1 opens
		// RegisterForm in mode 1, and 2 opens change password. Index 3 shows a dialog, 4 to 8 only
		// log, and other values do nothing.
		switch (keyCode) {
		case 0:
			System.out.println("Lihua " + keyCode);
			BalanceScreen balance = new BalanceScreen();
			MainCanvas.instance.showWidget(balance);
			break;
		case 1:// 设置帐号
			System.out.println("Lihua " + keyCode);
			RegisterForm registerForm = new RegisterForm();
			registerForm.mode = 1;
			MainCanvas.instance.showWidget(registerForm);
			break;
		case 2:
			System.out.println("Lihua " + keyCode);
			ChangePasswordPage changePage = new ChangePasswordPage();
			MainCanvas.instance.showWidget(changePage);
			break;
		case 3:
			System.out.println("Lihua " + keyCode);
			WaitDialog waitDialog = new WaitDialog("服务器暂时不支持，请等待!",
					0);
			waitDialog.execute();
			return;
		case 4:
			System.out.println("Lihua " + keyCode);
			return;
		case 5:
			System.out.println("Lihua " + keyCode);
			return;
		case 6:
			System.out.println("Lihua " + keyCode);
			return;
		case 7:
			System.out.println("Lihua " + keyCode);
			return;
		case 8:
			System.out.println("Lihua " + keyCode);
			return;
		}
	}
}
