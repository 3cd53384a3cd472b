/*
 * Phone-number registration widget. It shows a prompt, a wrapped notification that scrolls with a
 * scroll bar, and an 11-character phone InputField. The left soft key validates the number; if no
 * request is running, it adds a StatusBar child, moves focus to it, and sends an HTTP GET to
 * AutoRegister.do, with this object as the HttpCallback. onData parses the &-separated reply, and
 * onComplete removes the status bar, restores focus, and on code 0 saves the credentials and shows
 * the main menu. busy blocks a second request and changes what the right soft key does.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class RegisterScreen extends Widget implements HttpCallback, MenuListener {

	private String notification = null;
	/** 当前页的滚动位置 */
	private int currentPage = 0;
	/** 当前总行数 */
	private int lineCount = 0;
	/** 可显示的总行数 */
	private int pagesize = 0;
	/** 可滚动长度 */
	private int scrollLengthY = 0;
	/** 文字行高 */
	private int lineHeight = 20;
	/** 可滚动区距上下边界的间隙 */
	private int scrollPadding = 20;
	/**
	 * Left inset of the text. The constructor wraps at screenWidth minus twice this value, which
	 * equals the screenWidth - 20 used in paint only while it is 10.
	 */
	private int textMarginX = 10;
	/**
	 * The only input child; its text is read directly when sending and saving.
	 */
	private InputField textInput;
	/**
	 * Attached to the input field. onCommand compares it by identity to open the full-screen text
	 * editor.
	 */
	private MenuCommand menuCommand;

	/** 子窗体集合 */
	private Vector children = new Vector(1, 1);

	/** 状态栏 */
	private StatusBar statusBar = null;

	// 请求期间被取消焦点的子窗体
	private Widget lastFocused = null;

	/** Http请求 */
	private HttpRequest httpRequest = null;

	/**
	 * Value of the reply's r= item. It is reset to empty before each request, so a reply without
	 * r= ends in the generic failure branch.
	 */
	private String result = "";
	private String resultData = null;
	
	/**
	 * Start as the stored credentials and are replaced only when the reply contains a= or ap=.
	 */
	private String newAccount = MainCanvas.userName;
	private String newPassword = MainCanvas.password;
	/**
	 * Decoded rt= text, shown when the result is -2.
	 */
	private String errorText = "";
	private RecordStore rs = null;

	public RegisterScreen(String notification) {
		super();
		leftCommand = MainCanvas.okCommand;
		rightCommand = MainCanvas.backCommand;

		// 中文字体
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

		this.notification = notification;
		
		// 显示区宽度
		Vector lines = StringUtil.wrapText(font, notification, MainCanvas.screenWidth - textMarginX * 2);
		// The line count is taken from the same wrap that paint repeats, so it must use the same
		// width for paint's loop to stay within lines.
		lineCount = lines.size();
		// For example, with height 320, marginY 25 and padding 20 the scroll area is 320 - 50 - 40
		// = 230, so pagesize is 230 / 20 = 11 lines.
		scrollLengthY = MainCanvas.screenHeight - 2 * MainCanvas.marginY - scrollPadding
				* 2;
		pagesize = scrollLengthY / lineHeight;

		textInput = new InputField(TextField.PHONENUMBER);
		// Input is capped at 11 characters, the exact length the send check requires.
		textInput.maxLength = 11;

		menuCommand = new MenuCommand("input", Command.ITEM, 1);
		textInput.command = menuCommand;
		textInput.listener = this;
		textInput.focused = true;
		// x坐标，为屏幕高度的小边
		textInput.x = 20;
		textInput.y = 70;
		textInput.width = MainCanvas.screenWidth - (textInput.x << 1);
		textInput.height = 30;

		InputField.setTextColor(255, 255, 255);
		this.children.addElement(textInput);
	}

	public final void paint(Graphics g) {

		// 设置字体
		g.setFont(font);

		paintSoftKeys(g);

		// 通知文字
		g.setColor(250, 250, 250);
		g.drawString("请输入手机号码：", textMarginX, 40, Graphics.LEFT | Graphics.TOP);
		// 显示区滚动宽度
		int scrollTotalWidth = MainCanvas.screenWidth - 20;
		// The text is wrapped again on every paint; lineCount from the constructor bounds the loop
		// below.
		Vector lines = StringUtil.wrapText(font, notification, scrollTotalWidth);
		g.setColor(250, 250, 250);
		String text = null;
		int y=0;
		// Drawing starts at the first visible line, 90 pixels below the top of the scroll area;
		// line currentPage lands at 25 + 20 + 90 = 135. Drawing stops once y passes screenHeight -
		// marginY - scrollPadding.
		for (int i = currentPage; i < lineCount; i++) {
			text = (String) lines.elementAt(i);
			y = MainCanvas.marginY + scrollPadding + (i - currentPage) * lineHeight +90;
			if (y > MainCanvas.screenHeight - MainCanvas.marginY - scrollPadding) {
				break;
			}
			g.drawString(text, textMarginX, y, Graphics.LEFT | Graphics.TOP);
		}
		// 绘制通知色条
		if (lineCount > 0 && lineCount >= pagesize) {
			// 色条可移动区域的高度
			int barAreaHeight = MainCanvas.screenHeight - 2 * MainCanvas.marginY;
			// 该屏最多可显示的行数占总行数得百分比
			int screenBarHeight = barAreaHeight * pagesize / lineCount;
			// 获得开始行的y坐标值
			int startLineY = 0;
			// On the last page the bar is pinned to the bottom. Otherwise its top moves
			// (barAreaHeight - barHeight) / (lineCount - pagesize) pixels per line: with area 270,
			// 22 lines and pagesize 11, the bar is 135 tall, each step is 12, and page 5 starts at
			// 85. When lineCount equals pagesize, currentPage can only be 0 and takes the first
			// branch, so the divisor is never zero.
			if (currentPage == lineCount - pagesize) {
				startLineY = MainCanvas.screenHeight - MainCanvas.marginY - screenBarHeight;
			} else {
				startLineY = MainCanvas.marginY
						+ currentPage * ((barAreaHeight - screenBarHeight)
						/ (lineCount - pagesize));
			}
			// A red bar 3 pixels wide at the right edge.
			int x = MainCanvas.screenWidth - 3;
			g.setColor(255, 0, 0);
			g.fillRect(x, startLineY, 3, screenBarHeight);
		}

		// Children are painted after the text, so the input field and status bar appear on top of
		// it.
		for (int i = 0; i < children.size(); ++i) {
			Widget w = (Widget) children.elementAt(i);
			if (w != null)
				w.paint(g);
		}

	}

	/**
	 * 用户按键处理
	 */
	public final void keyPressed(int keyCode) {

		
		// One key value can match several branches. FIRE is forwarded first, then the soft keys
		// and directions are checked in that order.
		Widget activeWidget = findActiveWidget();
        if ((keyCode & KeyInput.KEY_FIRE) != 0)
        {
            activeWidget.keyPressed(keyCode);
        }
        // When idle, the right soft key closes the screen; during a request it goes to the focused
        // child, which is then the status bar.
        if ((keyCode & KeyInput.KEY_SOFT2) != 0)
        {
            if (!busy){
            	MainCanvas.instance.removeWidget(this);
            }else{
                activeWidget.keyPressed(keyCode);
            }
        }
        else if ((keyCode & KeyInput.KEY_SOFT1) != 0)
        {
            //发送
            if (textInput.text == null || "".equals(textInput.text)) {
            	// An empty number, or one that is not exactly 11 characters, only shows a dialog
            	// and sends nothing.
            	WaitDialog waitDialog = new WaitDialog("手机号码为空，请重新输入!", 0);
				waitDialog.execute();
            } else if (textInput.text.length() != 11){
            	WaitDialog waitDialog = new WaitDialog("手机号码输入不正确，请重新输入!", 0);
				waitDialog.execute();
            }else if (!busy) {
            	// 查询
				{
					// StatusBar and HttpRequest are created only when null; onComplete sets both
					// to null, so each finished request gets fresh ones.
					if (statusBar == null)
						statusBar = new StatusBar(StatusBar.CONNECTING);
					statusBar.state = StatusBar.CONNECTING;
					busy = true;
					statusBar.listener = this;
					statusBar.setFocused(true);
					// statusBar is not yet in children, so this finds the input field. It is saved
					// here and refocused by onComplete or by the exit command.
					lastFocused = findActiveWidget();
					lastFocused.setFocused(false);
					children.addElement(statusBar);
					statusBar.reset();
					if (httpRequest == null)
						httpRequest = new HttpRequest();
					httpRequest.setListener(this);
					result = "";
					// Query parameters: i is the IMEI, f is a fixed value, and n is the
					// URL-encoded phone number.
					String url = MainCanvas.serverUrl + "AutoRegister.do?i="
							+ MainCanvas.imei + "&f=" + "400002237" + "&n=" + UrlEncoder.encode(textInput.text);
					httpRequest.setUrl(url);
					httpRequest.useGet(1);
					httpRequest.run();
				}
			}
            return;
        }
        else if ((keyCode & KeyInput.KEY_DOWN) != 0)
		{
			// Down scrolls one line, up to lineCount - pagesize and never below 0; with 22 lines
			// and 11 per page the limit is 11.
			currentPage++;
			if (currentPage > lineCount - pagesize) {
				currentPage = Math.max(lineCount - pagesize, 0);
			}
			MainCanvas.instance.repaint();
			return;
		} else if ((keyCode & KeyInput.KEY_UP) != 0) {
			currentPage--;
			if (currentPage < 0) {
				currentPage = 0;
			}
			MainCanvas.instance.repaint();
			return;
		}
	}

	/**
	 * 菜单点击事件处理
	 */
	public final void onCommand(Command command, Widget sender) {
		// Choosing the input field swaps the display to a separate text-entry screen that edits
		// this field.
		if (command == menuCommand && sender instanceof InputField) {
			{
				TextInputScreen screen = new TextInputScreen(
						(InputField) sender);
				MainCanvas.instance.setScreen(screen);
				return;
			}
		} else if (MainCanvas.exitCommand == command) {
			// Cancel marks the request cancelled, removes the status bar as the last child, clears
			// busy and refocuses the saved child.
			this.httpRequest.cancelled = true;
			children.removeElement(children.lastElement());
			this.busy = false;
			lastFocused.setFocused(true);
			MainCanvas.instance.repaint();
		}
	}

	/**
	 * 取得活动的子窗体
	 * 
	 * @return
	 */
	private Widget findActiveWidget() {
		// Returns the first focused child, or the last child if none is focused; it is null only
		// when children is empty.
		Widget activeWidget = null;
		for (int i = 0; i < children.size(); i++) {
			activeWidget = (Widget) children.elementAt(i);
			if (activeWidget.focused)
				break;
		}
		return activeWidget;
	}

	/***************************************************************************
	 * 申请帐号Http处理
	 */
	/**
	 * 处理Http传输中的进度事件
	 */
	public void onProgress(int progress) {
		// The progress value goes straight into the status bar state; onError uses -2.
		statusBar.setState(progress);
	}

	/**
	 * 错误处理
	 */
	public void onError() {
		statusBar.setState(-2);
	}

	public boolean onData(byte[] data) {
			// The reply is decoded with the default encoding and split on &. Each item is checked
			// in order: r= anywhere in the item, then a prefix of a=, ap= or rt=. For example,
			// "r=0&a=1234&ap=123456" sets result to "0", the account to "1234" and the password to
			// "123456".
			resultData = new String(data);
			Vector items = StringUtil.split(resultData, "&");
			if (items != null) {
				String item = null;
				for (int j = 0; j < items.size(); j++) {
					item = (String) items.elementAt(j);
					/** 返回结果 */
					if (item.indexOf("r=") >= 0) {
						String strV = item.substring(item.indexOf("r=") + 2);
						result = strV;
					} else if (item.startsWith("a=")) {
						newAccount = item.substring(2);
					}else if (item.startsWith("ap=")) {
						newPassword = item.substring(3);
					}
					else if (item.startsWith("rt=")) {
						errorText = item.substring(3);
						try {
							// Turns the rt= characters back into ISO-8859-1 bytes and decodes
							// those bytes as UTF-8.
							errorText = new String(errorText.getBytes("iso8859-1"), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Returns true whatever the reply contained.
			return true;
	}

	public void onComplete(String data) {
		// Expects the status bar to be the last child. Result "0" means success, "-2" shows the
		// server's error text, and anything else shows a generic failure.
		this.children.removeElement(this.children.lastElement());
		this.busy = false;
		lastFocused.setFocused(true);
		if (result.equals("0")) {
			WaitDialog waitDialog = new WaitDialog("赠送话费和帐号已申请成功，请马上体验!", 3);
			waitDialog.execute();
			// The main menu is shown whether or not saveAccount accepted the values.
			saveAccount(textInput.text, newAccount, newPassword);
			MainMenuPage menuPage = new MainMenuPage();
			menuPage.focused = true;
			statusBar=null;
			httpRequest=null;
			MainCanvas.instance.showWidget(menuPage);
		} else if (result.equals("-2")) {
			WaitDialog waitDialog = new WaitDialog(errorText, 0);
			waitDialog.execute();
			statusBar = null;
			httpRequest = null;
		} else {
			WaitDialog waitDialog = new WaitDialog("获取帐号失败!", 0);
			waitDialog.execute();
			statusBar = null;
			httpRequest = null;
		}
	}

	private boolean saveAccount(String phoneNumber,String account,String pwd){
		// Only a phone number of exactly 11 characters, an account of 4 to 10 and a password of 6
		// to 12 are accepted. Otherwise it returns false without touching the store or the static
		// fields.
		if(phoneNumber==null||account==null||pwd==null){
			return false;
		}
		if(phoneNumber.length()<11||account.length()<4||pwd.length()<6){
			return false;
		}
		if(phoneNumber.length()>11||account.length()>10||pwd.length()>12){
			return false;
		}
		try {
			rs = RecordStore.openRecordStore(MainCanvas.recordStoreName, true);
		} catch (Exception ex) {
			Alert alert = new Alert("保存数据失败", ex.toString(), null,
					AlertType.WARNING);
			alert.setTimeout(Alert.FOREVER);
			MainCanvas.instance.display.setCurrent(alert);
		}
		// Records 1 to 3 are overwritten when present and appended otherwise. In a new store the
		// appends receive IDs 1, 2 and 3 in order, the layout loadRecords expects.
		try {
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, phoneNumber.getBytes(), 0, phoneNumber.getBytes().length);
			} else {
				rs.addRecord(phoneNumber.getBytes(), 0, phoneNumber.getBytes().length);
			}
			if (rs.getNumRecords() >= 2) {
				rs.setRecord(2, account.getBytes(), 0, account.getBytes().length);
			} else {
				rs.addRecord(account.getBytes(), 0, account.getBytes().length);
			}
			if (rs.getNumRecords() >= 3) {
				rs.setRecord(3, pwd.getBytes(), 0, pwd.getBytes().length);
			} else {
				rs.addRecord(pwd.getBytes(), 0, pwd.getBytes().length);
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			Alert alert = new Alert("保存数据失败!", ex.toString(), null,
					AlertType.WARNING);
			alert.setTimeout(Alert.FOREVER);
			MainCanvas.instance.display.setCurrent(alert);
		}
		// The static fields are updated even if writing the store failed, so the running session
		// uses the new credentials.
		MainCanvas.phoneNumber = phoneNumber;
		MainCanvas.userName = account;
		MainCanvas.password = pwd;
		return true;
	}
	/************************************** 申请帐号Http处理end *******************************/
}
