/*
 * Builds the main menu page: an ItemGrid of three icon entries leading to the call, account and
 * recharge screens. Soft key 1 shows a help text panel and soft key 2 exits through Main. All
 * other keys go to the focused child, the grid, which has this page as its listener. onKeyEvent
 * maps indices 0 to 2 to the screen for the matching entry and only logs higher values.
 */
package unnamed;

import com.lanrivo.MIDlet.Main;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主菜单界面
public final class MainMenuPage extends Widget implements MenuListener{    
	private BlankScreen dialog = null;
	private MenuCommand loginButton = new MenuCommand("登录", Command.ITEM, 1);		
	private MenuCommand helpButton = new MenuCommand("帮助", Command.ITEM, 1);
	private MenuCommand exitButton = new MenuCommand("退出", Command.ITEM, 1);
	private Vector children = new Vector(1, 1);
	private ItemGrid menuList;
	
	private Image phoneIcon = null;
	private Image userInfoIcon = null;		
	private Image chargeIcon = null;	
	
	public MainMenuPage() {
		super();

		// add buttons
		font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The help and exit commands label the soft keys, but keyPressed handles both keys
		// directly rather than through onCommand.
		leftCommand = helpButton;
		rightCommand = exitButton;
		
		
		// All three icons share one try block, so if one fails to load, the icons after it stay
		// null too and the grid receives null images.
		try {
			this.phoneIcon = Image.createImage("/images/app_phone.png");
			this.userInfoIcon = Image.createImage("/images/app_userinfo.png");
			this.chargeIcon = Image.createImage("/images/app_charge.png");			
		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.out.println("Kemo " +ioe.toString());
		}
		
		menuList = new ItemGrid();
		menuList.marginX = 0;
		menuList.marginY = MainCanvas.marginY;
		menuList.width = MainCanvas.screenWidth;
		// The grid fills the full width, and its height is the screen height minus twice marginY,
		// leaving a margin above and below.
		menuList.height = MainCanvas.screenHeight - (MainCanvas.marginY << 1);
		menuList.addItem("电话呼叫", phoneIcon);
		menuList.addItem("帐号管理", userInfoIcon);
		menuList.addItem("帐号充值", chargeIcon);	

		// Entries are added in the order that onKeyEvent's indices 0, 1 and 2 rely on.
		menuList.selectItem(0);
		menuList.listener = this;
		children.addElement(menuList);

	}

	public final void paint(Graphics g) {
		g.setFont(font);
		paintSoftKeys(g);		
		
		Widget w = null;
		for (int i = 0; i < children.size(); i++) {
			w = (Widget)children.elementAt(i);
			if (w != null) {
				w.paint(g);
			}
		}
		
		// Re-marks the grid as focused on every repaint.
		showMenu();	
	}
	
	public final void keyPressed(int keyCode) {

		if ((keyCode & KeyInput.KEY_SOFT2) != 0)// 取消键：退出程序
		{
			showMenu();
			
			Main.instance.exit();
			return;
		} else if ((keyCode & KeyInput.KEY_SOFT1) != 0)// 显示帮助
		{
			// The help text is shown in a TextPanel through MainCanvas.showWidget.
			TextPanel tp = new TextPanel("1、第一如何使用话E通长话王功能？ 首先，您的手机必须开通GPRS（无线上网）功能。如何开通请咨询移动热线10086或者联通热线10010.同时，您的手机必须支持单向收费(即接听免费)，否则您使用话E通拨打电话时，移动也会收取您的GPRS费用。\n" +
					"其次，根据您手机的型号不同，进入主菜单，然后进入“电话呼叫”;就像平时拨打电话一样，输入电话号码，(座机电话和小灵通需要在被叫前加区号、手机无需加任何IP)、按拨出键。等待大约5~10秒，您就可以和您要呼叫的人通话了。" +
					"  查询余额 ->进入“帐号管理” "+
					" 然后进入“查询余额”，稍候就会出现查询结果的页面，页面上方就是账户当前的实际金额、下方是话E通的优惠信息。"+
					"\n2、  为什么话E通电话打通了，对方却看不到我的手机号？       话E通长话王通话目前不支持来电显示功能，显示的号码是一个系统号，您也不用去拨打这个号码。             "+
					"3、为什么话E通电话必须我先接听，然后才能够呼叫对方？                话E通长话王通话实际上一种多方通话模式，按照国家多方通话标准，作为呼叫发起人的您，必须先接听，然后才可以呼叫其他各方。\n");
			
			MainCanvas.instance.showWidget(tp);

			return;
		}

		// 控件的键盘监听
		Widget w = null;
		// The key goes to the first focused child, or to the last child if none is focused.
		for (int i = 0; i < children.size(); i++) {
			w = (Widget)children.elementAt(i);
			if (w.focused) {
				if (w == (Widget)children.lastElement()) {
					Widget t = (Widget)children.elementAt(0);
					children.setElementAt(t, 0);
				}				
				break;
			}
		}
		
		if (w != null) {
			w.keyPressed(keyCode);
		}		
	}

	public final void onCommand(Command cmd, Widget sender) {
		if (loginButton == cmd) {//进入登录界面
			showMenu();		
			RegisterForm form = new RegisterForm();			
			MainCanvas.instance.showWidget(form);
			System.out.println("Login Page!!!!!!!!");
		}
		
		if (helpButton == cmd) {
			System.out.println("Help Help!!!!!!!!");
			return;
		}

		if (exitButton == cmd) {
			System.out.println("Eixt Application Now!!!!!!!!");
			Main.instance.exit();
		}
	}

	// 菜单项被选中
	public final void onKeyEvent(int keyCode) {
		// Cases 0 to 2 match the grid entries added in the constructor; cases 3 to 8 only log.
		switch (keyCode) {
		case 0: {
			System.out.println("Kemo " + keyCode);
			CallMenuScreen callMenu = new CallMenuScreen();
			MainCanvas.instance.showWidget(callMenu);				
			break;
		}

		case 1: {
			System.out.println("Kemo " + keyCode);
			MenuScreen menu = new MenuScreen();	
			MainCanvas.instance.showWidget(menu);					
			break;
		}

		case 2: {
			RechargeMenu recharge= new RechargeMenu();				
			MainCanvas.instance.showWidget(recharge);						
			System.out.println("Kemo " + keyCode);
			break;
		}

		case 3: {
			break;
		}

		case 4: {
			System.out.println("Kemo " + keyCode);						
			break;
		}
		
		case 5: {
			System.out.println("Kemo " + keyCode);						
			break;
		}

		case 6: {
			System.out.println("Kemo " + keyCode);						
			break;
		}

		case 7: {
			System.out.println("Kemo " + keyCode);						
			break;
		}

		case 8: {
			System.out.println("Kemo " + keyCode);						
			break;
		}
		
		}
	}
	
	/**
	 * Only sets the grid's focus flag; it draws nothing itself.
	 */
	private void showMenu() {	
		menuList.focused = true;
	}	
	
}
