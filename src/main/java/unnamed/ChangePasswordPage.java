/*
 * Shows a three-field numeric form for changing the user's password, checks the entries when soft
 * key 1 is pressed, and sends the change to the server over HTTP. The three input fields share the
 * items vector, and while a request runs a StatusBar is added to it too; the vector's order drives
 * painting and up/down focus movement. While a request runs, busy is set and the status bar sits
 * last in items. onComplete or the exit command removes that last item and refocuses the field
 * saved in previousPage. A reply carrying r=1 makes onComplete store the new password in the
 * record store and in MainCanvas.password.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class ChangePasswordPage extends Widget implements HttpCallback, MenuListener {
	/**
	 * Focusable children in focus order: old, new, confirm, plus the StatusBar appended last
	 * during a request. paint, getFocusedItem and the arrow-key loops all walk it by index.
	 */
	private Vector items = new Vector(1, 1);		
	private InputField oldPwdField;
	private InputField newPwdField;
	private InputField confirmPwdField;
	/**
	 * One command shared by all three fields; onCommand matches it by identity and opens a text
	 * input screen for whichever field sent it.
	 */
	private MenuCommand editCommand;
	private Alert alert;
	/**
	 * The widget that was focused when the request started, refocused by onComplete and by the
	 * exit command.
	 */
	private Widget previousPage = null;
	private StatusBar loadingPage = null;	
	private HttpRequest httpConnection = null;	
	private RecordStore recordStore = null;	
	/**
	 * Text after r= in the server reply. It is reset to empty before each request, so a reply
	 * without r= is treated as a failure.
	 */
	private String retCode = "";
	
	public ChangePasswordPage() {
		super();

		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		leftCommand = MainCanvas.okCommand;
		rightCommand = MainCanvas.backCommand;
		
		oldPwdField = new InputField(TextField.NUMERIC);
		oldPwdField.maxLength = 16;		
		InputField.setTextColor(250, 250, 250);		
		// add commands		
		editCommand = new MenuCommand("input", Command.ITEM, 1);		
		oldPwdField.command = editCommand;
		oldPwdField.listener = this;	
		// Only this field starts focused. If no item were focused, getFocusedItem would fall back
		// to the last item and the arrow keys would do nothing.
		oldPwdField.focused = true;		
		
		// Below 240 pixels wide the fields sit at y 45, 75 and 115 with height 25; wider screens
		// use y 45, 95 and 145 with height 30. The label rows in paint must stay in step with
		// these.
		if (MainCanvas.screenWidth < 240){
			oldPwdField.y = 45;
			oldPwdField.height = 25;
		}
		else {
			oldPwdField.y = 45;
			oldPwdField.height = 30;
		}
		
		// Fields start 65 pixels in, leaving room for labels drawn at x 10, and stretch to the
		// right edge.
		oldPwdField.x = 65;
		oldPwdField.width = MainCanvas.screenWidth - 65;

		items.addElement(oldPwdField);
		
		newPwdField = new InputField(TextField.NUMERIC);
		newPwdField.maxLength = 16;
		InputField.setTextColor(250, 250, 250);
		// add commands		
		newPwdField.command = editCommand;
		newPwdField.listener = this;	
		newPwdField.focused = false;		
		if (MainCanvas.screenWidth < 240){
			newPwdField.y = 75;
			newPwdField.height = 25;
		}
		else{
			newPwdField.y = 95;
			newPwdField.height = 30;
		}
		newPwdField.x = 65;
		newPwdField.width = MainCanvas.screenWidth - 65;
		items.addElement(newPwdField);
		
		confirmPwdField = new InputField(TextField.NUMERIC);
		confirmPwdField.maxLength = 16;
		InputField.setTextColor(250, 250, 250);
		// add commands		
		confirmPwdField.command = editCommand;
		confirmPwdField.listener = this;	
		confirmPwdField.focused = false;		
		if (MainCanvas.screenWidth < 240){
			confirmPwdField.y = 115;
			confirmPwdField.height = 25;
		}
		else{
			confirmPwdField.y = 145;
			confirmPwdField.height = 30;
		}			
		confirmPwdField.x = 65;
		confirmPwdField.width = MainCanvas.screenWidth - 65;
		items.addElement(confirmPwdField);			
	}

	
public final void paint(Graphics g) {
	g.setFont(font);
	paintSoftKeys(g);
	g.setColor(250, 250, 250);
	// Label rows use the same 240-pixel threshold as the field positions set in the constructor;
	// change both together.
	if (MainCanvas.screenWidth < 240) {
	
		String string1 = "原密码";
		g.drawString(string1, 10, 50, Graphics.TOP | Graphics.LEFT);
	
		String string2 = "新密码";
		g.drawString(string2, 10, 80, Graphics.TOP | Graphics.LEFT);	
	
		String string3 = "确  认";
		g.drawString(string3, 10, 110, Graphics.TOP | Graphics.LEFT);
	}
	else {
		String string1 = "原密码";
		g.drawString(string1, 10, 50, Graphics.TOP | Graphics.LEFT);
	
		String string2 = "新密码";
		g.drawString(string2, 10, 100, Graphics.TOP | Graphics.LEFT);	
	
		String string3 = "确  认";
		g.drawString(string3, 10, 150, Graphics.TOP | Graphics.LEFT);
	}
	
	Widget w = null;
	// Items are painted in vector order, so the StatusBar appended during a request is drawn last,
	// over the fields.
	for (int i = 0; i < items.size(); i++) {
		w = (Widget)items.elementAt(i);
		if (w != null) {
			w.paint(g);
		}
	}		
}

	
public final void keyPressed(int keyCode)
	{
	// The first focused item, or the last item if none is focused.
	Widget w = this.getFocusedItem();
	// 控件的键盘监听
	if ((keyCode & KeyInput.KEY_FIRE) != 0) {// 输入框输入
		w.keyPressed(keyCode);
	}

	if ((keyCode & KeyInput.KEY_SOFT2) != 0)// 取消键
	{
		// Back leaves the page only when no request is running; during a request the key goes to
		// the focused item instead.
		if (!busy) {
			MainCanvas.instance.removeWidget(this);	
		}
		else {
			w.keyPressed(keyCode);
		}
		return;

	} else if ((keyCode & KeyInput.KEY_SOFT1) != 0)// 提交密码修改
	{				
		    // Checks run in this order and stop at the first failure with a dialog: old password
		    // present, old password equal to MainCanvas.password, new and confirm present, new
		    // equal to confirm, then length.
		    if(oldPwdField.text==null){
		    	System.out.println("old passwd is null  .....");
		    	WaitDialog mywd=new WaitDialog("输入旧密码!",0);
		    	mywd.execute();
		    	return;
		    }
		    //查询原密码是否正确
			if (!MainCanvas.password.equals(oldPwdField.text)) {
				System.out.println("old passwd no equals .....");
				WaitDialog mywd=new WaitDialog("旧密码不正确!",0);
				mywd.execute();
	   	    	return;				
			}			
			if((newPwdField.text==null) || (confirmPwdField.text==null)){
				System.out.println("newPwdInput  is null  .....");
				WaitDialog mywd=new WaitDialog("输入新密码!",0);
				mywd.execute();
	   	    	return;					
			}
			else{
			    if (!newPwdField.text.equals(confirmPwdField.text)) {
			    	System.out.println("new   passwd no equals .....");
			    	WaitDialog mywd=new WaitDialog("新密码2次不同!",0);
			    	mywd.execute();
			    	return;				    	
			    }			    
			}			
			
			// Length is inclusive at both ends. For example, a 5-digit new password shows the
			// length dialog and sends nothing, while 6 to 12 digits start the request.
			if((newPwdField.text.length()>=6)  && (newPwdField.text.length()<=12) ){
				//执行密码修改请求

				if (loadingPage == null) {
					loadingPage = new StatusBar(StatusBar.CONNECTING);
				}
					
				// state is set even when the bar is reused, so a bar left in an error state by an
				// earlier attempt starts again as connecting.
				loadingPage.state = StatusBar.CONNECTING;

				busy = true;
			
				// select loading page
				loadingPage.listener = this;
				loadingPage.setFocused(true);
					
				// Read before the bar joins items, so getFocusedItem still finds the input field
				// the user was on.
				previousPage = getFocusedItem();
				previousPage.setFocused(false);
				items.addElement(loadingPage);
					
				loadingPage.reset();

				if (httpConnection == null) {
					httpConnection = new HttpRequest();
				}			
				httpConnection.setListener(this);					
				retCode = "";
				
				// The user name and the old and new passwords are sent URL-encoded as query
				// parameters a, op and np of a GET request.
				String url = MainCanvas.serverUrl + 
				"/UpdatePasswd.do?a=" + UrlEncoder.encode(MainCanvas.userName)	
				+ "&op=" + UrlEncoder.encode(oldPwdField.text)
				+ "&np=" + UrlEncoder.encode(newPwdField.text);
				
				httpConnection.setUrl(url);
				httpConnection.useGet(1);
				// Progress, reply data, errors and completion come back through the HttpCallback
				// methods below.
				httpConnection.run();
			}
			else{
				WaitDialog mywd=new WaitDialog("新密码位数  6-12位之间",0);
				mywd.execute();
				return;
			}			
		return;
	} else {
		
		if ((keyCode & KeyInput.KEY_UP) != 0) {

			Widget w2 = null;
			// Moves focus one item back; on the first item nothing changes.
			for (int i = items.size() - 1; i >= 0; i--) {
				w2 = (Widget)items.elementAt(i);
				if (w2.focused) {
					if ((i - 1) >= 0) {
						w2.focused = false;
						Widget w3 = (Widget)items.elementAt(i - 1);
						w3.focused = true;
						MainCanvas.instance.repaint();
					}
					break;
				}
			}

		} else if ((keyCode & KeyInput.KEY_DOWN) != 0) {

			Widget w2 = null;
			// Moves focus one item forward; on the last item nothing changes.
			for (int i = 0; i < items.size(); i++) {
				w2 = (Widget)items.elementAt(i);
				if (w2.focused) {
					if ((i + 1) < items.size()) {
						w2.focused = false;
						Widget w3 = (Widget)items.elementAt(i + 1);
						w3.focused = true;
						MainCanvas.instance.repaint();
					}
					break;
				}
			}

		}
		} // end of 控件处理
	}
	
public final void onCommand(Command cmd, Widget sender) {
	
	// Hands the sending field to a TextInputScreen and makes that screen current.
	if(cmd == editCommand && sender instanceof InputField){
		InputField tf = (InputField)sender;
		TextInputScreen input = new TextInputScreen(tf);
		MainCanvas.instance.setScreen(input);
	}
	
	else if (MainCanvas.exitCommand == cmd) {
		// Cancelling mirrors the cleanup in onComplete: the connection is flagged cancelled, the
		// last item (the StatusBar) is removed, busy is cleared and the saved field is refocused.
		this.httpConnection.cancelled = true;
		this.items.removeElement(items.lastElement());
		this.busy = false;	
		this.previousPage.setFocused(true);
		MainCanvas.instance.repaint();
	}	
}


public final void onKeyEvent(int keyCode)
	{
	
}


/**
 * Returns the first focused item. If none is focused it returns the last item scanned, or null
 * when items is empty.
 */
private Widget getFocusedItem()
	{
	Widget w = null;
	int i = 0;
	for (; i < items.size(); i++) {
		w = (Widget)items.elementAt(i);
		if (w.focused) {
			return w;
		}
	}
	return w;

}


	public void onProgress(int c) {
		// Progress codes go straight to the status bar.
		this.loadingPage.setState(c);
	}

	
	public void onError() {
		
		// The bar stays in items until onComplete or the exit command removes it.
		this.loadingPage.setState(-2);
	
	}


	public boolean onData(byte[] data) {
		// Decoded with the platform default charset and split on &. retCode takes the text after
		// r= in the last pair that contains it; for example, x=2&r=1 gives retCode "1".
		String strReturn = new String(data);		
		System.out.println("strReturn  " + strReturn);		
		
		Vector paramList = StringUtil.split(strReturn, "&");
		if (paramList != null) {
			for (int index = 0; index < paramList.size(); ++index) {
				String paramPair = (String) paramList.elementAt(index);
				int pos = paramPair.indexOf("r=");
				if (pos >= 0) {
					retCode = paramPair.substring(pos + 2);
				}				
			}
		}
		System.out.println("retCode  " + retCode);
		return true;
	}

	
	public void onComplete(String reason) {
		
		// The StatusBar was appended last, so removing the last element takes it off.
		// httpConnection is dropped so the next submit builds a new HttpRequest.
		this.items.removeElement(items.lastElement());
		this.busy = false;	
		this.previousPage.setFocused(true);
		
		this.httpConnection = null;

		System.out.println("conFinished     " + reason);
		// Only the exact code "1" counts as success, and only then is the new password saved
		// locally.
		if(retCode.equals("1")){
			 WaitDialog myWaitDialog = new WaitDialog("密码修改成功!",0); 			 
			 myWaitDialog.execute();
			 saveNewPassword(newPwdField.text);
			 try {
	 			Thread.sleep(1);
	 		} catch (InterruptedException e) {
	 			e.printStackTrace();
	 		}			 
		}
		else{
			 WaitDialog myWaitDialog = new WaitDialog("密码修改失败!",0); 			 
			 myWaitDialog.execute();				
		}

	}	
	
	  /*
		 * 保存新密码
		 */
		private boolean saveNewPassword(String passwd) {
			if(passwd==null ||passwd.length()<0){
			  return false;
			}
			
			try {
				// Opens the store, creating it if needed; a failure here only shows an alert.
				recordStore = RecordStore.openRecordStore(MainCanvas.recordStoreName, true);
			} 
			catch (Exception e) {
				alert = new Alert("保存数据失败", e.toString(), null, AlertType.WARNING);
				alert.setTimeout(Alert.FOREVER);
				MainCanvas.instance.display.setCurrent(alert);
			}
	
			
			try {
										
				// With three or more records, record 3 is overwritten with the password; otherwise
				// the password is appended as a new record.
				if (recordStore.getNumRecords() >= 3) {
					recordStore.setRecord(3, passwd.getBytes(), 0, passwd.getBytes().length);
				} 
				else {
					recordStore.addRecord(passwd.getBytes(), 0, passwd.getBytes().length);
				}
				recordStore.closeRecordStore();
			} 
			catch (Exception e) {
				alert = new Alert("保存数据失败", e.toString(), null, AlertType.WARNING);
				alert.setTimeout(Alert.FOREVER);
				MainCanvas.instance.display.setCurrent(alert);
			}
			// MainCanvas.password is updated even if writing the store failed, so the next
			// old-password check compares against the new value.
			MainCanvas.password=passwd;
			return true;
		}	
	

}
