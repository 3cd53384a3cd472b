/*
 * Builds a list of callee numbers from the device contacts and hand-typed entries, then submits
 * all ticked numbers in one HTTP GET and reports the server's result code. The constructor lays
 * out a phone-number InputField and a checkable ListBox filled by loadContacts. keyPressed moves
 * focus in a cycle through the field, a drawn plus icon (the selecting flag) and the list. On OK
 * it joins the ticked numbers with commas into the request URL. While the request runs, a
 * StatusBar is appended as the last item and busy is set. onData extracts the "r=" value, and
 * onComplete or the exit command removes that last item, restores focus to previousScreen and
 * shows a dialog.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public final class MultiPartyCallScreen extends Widget implements HttpCallback, MenuListener
{
    /** 画面中的 Widget */
    private Vector items = new Vector(1, 1);
    /** 被叫号码输入框 */
    private InputField numberField;
    /** 输入框 Command */
    private MenuCommand inputCommand;
    /** 列表框 */
    private ListBox contactSelector;
    /** 状态栏 */
    private StatusBar loadingPanel;
    /** HTTP 请求 */
    private HttpRequest request;
    /** 请求前的活动组件 */
    private Widget previousScreen;
    /**加号图标是否获得焦点*/
    private boolean selecting = false;
    
    /**服务器返回码*/
    private String responseCode = null;
    
    //加号图标
    private Image addIcon = null;
    
    /**
     * URL-encoded request parameters, rebuilt on every OK press.
     */
    private String accountParam = "";
    private String passwordParam = "";
    private String phoneParam = "";
    /**
     * Holds the comma-joined ticked numbers, then is overwritten by their URL-encoded form.
     */
    private String callingList = "";
    
    public MultiPartyCallScreen() {
        
        // 初始化菜单
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        leftCommand = MainCanvas.okCommand;
        rightCommand = MainCanvas.backCommand;
        
        //设置被叫号码输入框属性
        numberField = new InputField(TextField.PHONENUMBER);
        // At most 12 characters can be typed.
        numberField.maxLength = 12;
        inputCommand = new MenuCommand("input", Command.ITEM, 1);
        numberField.command = inputCommand; 
        numberField.listener = this;
        numberField.focused = false;
        // The field sits right of the label that paint draws at x 20; its width leaves 90 px on
        // the left and 25 px on the right for the plus icon drawn at screenWidth - 24.
        numberField.x = 90;
        numberField.y = 45;
        numberField.width = MainCanvas.screenWidth - 115;
        numberField.height = 30;
        // Called through the class rather than on numberField.
        InputField.setTextColor(0xFa, 0xFa, 0xFf);
        items.addElement(numberField);

        //设置联系人选择列表框属性
        contactSelector = new ListBox();
        contactSelector.listener = this;
        contactSelector.x = 20;
        contactSelector.y = 80;
        contactSelector.width = MainCanvas.screenWidth - 25;
        // The list starts at y 80 and stops 30 px above the bottom, e.g. a 320 px screen gives a
        // height of 210.
        contactSelector.height = MainCanvas.screenHeight - 80 - 30;
        // Check mode lets entries be ticked; OK sends every ticked number, not only the
        // highlighted one.
        contactSelector.checkMode = true;
        // Contacts are loaded before select(0), so index 0 exists whenever at least one contact
        // was added.
        loadContacts();
        contactSelector.focused = true;
        contactSelector.select(0);

        items.addElement(contactSelector);

        try {
            // The icon is loaded last; if loading fails, addIcon stays null and is still passed to
            // drawImage in paint.
            addIcon = Image.createImage("/images/add.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 画面绘制
     */
    public final void paint(Graphics graphics) {
        // 重设字体
        graphics.setFont(font);
        
        // 绘制软件按钮
        paintSoftKeys(graphics);

        graphics.setColor(0xFa, 0xFa, 0xFa);
        graphics.drawString("电话号码", 20, 50, Graphics.TOP | Graphics.LEFT);
        
        //绘制加号
        graphics.drawImage(addIcon, MainCanvas.screenWidth - 25 + 1, 50, Graphics.TOP | Graphics.LEFT);
        // selecting means the plus icon holds focus; a blue frame is drawn 1 px left of and 2 px
        // above the icon.
        if (selecting)
        {
            graphics.setColor(0x00, 0x77, 0xE1);
            int tmpx = MainCanvas.screenWidth - 26;
            graphics.drawRect(tmpx,48, 25, 23);
        }
        Widget tmpWgt = null;
        // 绘制组件
        for (int i = 0; i < items.size(); i++) 
        {
            tmpWgt = (Widget) items.elementAt(i);
            
            if (tmpWgt != null) 
            {
                tmpWgt.paint(graphics);
            }
        }
    }
    
    /**
     * 按键事件处理
     */
    public final void keyPressed(int keyCode) 
    {
        // Looked up before the branches, because the busy cancel path and the final fallback both
        // forward the key to this widget.
        Widget tmpWgt = findActiveItem();
        
        // 取消
        if ((keyCode & KeyInput.KEY_SOFT2) != 0) 
        {
            // While busy the status bar holds focus, so the cancel key goes to it instead of
            // closing the screen.
            if (!busy) 
            {
                // 取消
                MainCanvas.instance.removeWidget(this);
            } 
            else 
            {
                tmpWgt.keyPressed(keyCode);
            }
        }
        
        // OK 键
        else if ((keyCode & KeyInput.KEY_SOFT1) != 0) 
        {
            // 至少需要选中一个号码
            if (contactSelector.countChecked() <= 0)
            {
                // The request is refused until at least one number is ticked.
                WaitDialog dialog = new WaitDialog("请先选择呼叫号码!", 0);
                dialog.execute();
                return;
            }
            
            // 显示状态栏
            if (loadingPanel == null) 
            {
                // The status bar is created once and reused; its state and focus are reset on each
                // request.
                loadingPanel = new StatusBar(StatusBar.CONNECTING, StatusBar.PHONE_MODE);
            }
            loadingPanel.state = StatusBar.CONNECTING;
            busy = true;
            loadingPanel.listener = this;
            loadingPanel.setFocused(true);
            // Taken before the bar is appended, so it records the field or the list that loses
            // focus and gets it back at cleanup.
            previousScreen = findActiveItem();
            previousScreen.setFocused(false);
            // The bar must be the last item, because each cleanup path removes
            // items.lastElement().
            items.addElement(loadingPanel);
            loadingPanel.reset();

            // 开始通话请求，并显示等待
            request = new HttpRequest();
            request.setListener(this);
            // Cleared so that onComplete can tell whether onData found an r= value in this
            // response.
            responseCode = null;
            
            // 拼接选中的号码，以逗号分隔
            int i= 0;
            String strphone = "";
            Vector checkedItems = contactSelector.getCheckedItems();
            // Ticked values are joined with commas, e.g. values 111 and 222 give "111,222".
            for(i = 0; i<checkedItems.size(); i++)
            {

                if (i == 0)
                    strphone = ((StringUtil)checkedItems.elementAt(i)).value;
                else
                   strphone += "," + ((StringUtil)checkedItems.elementAt(i)).value;
            }

            //保存完整的被叫串
            callingList = strphone;
            
            // URL
            accountParam = UrlEncoder.encode(MainCanvas.userName);
            passwordParam = UrlEncoder.encode(MainCanvas.password);
            phoneParam = UrlEncoder.encode(MainCanvas.phoneNumber);
            // The number list is encoded after joining, so the separating commas are encoded too.
            callingList = UrlEncoder.encode(callingList);
            // The query carries the account, password, caller number, callee list, platform and
            // IMEI as a, p, cm, cb, f and i.
            String url = MainCanvas.serverUrl + "CallingService.do?a="+
                        accountParam + "&p=" + passwordParam + "&cm=" + phoneParam +
                         ( "&cb=" + callingList ) + "&f=" + MainCanvas.platform + "&i=" +MainCanvas.imei;
            request.setUrl(url);
            request.useGet(1);
            request.run();
        }
        // 焦点移动
        else if ((keyCode & KeyInput.KEY_UP) != 0) 
        {
            // UP from the plus icon moves focus to the number field.
            if (selecting)
            {
                selecting = false;
                numberField.focused = true;
                contactSelector.focused = false;
                //选择后重绘画面
                MainCanvas.instance.repaint();
                return;
            }
            else
            {
                if (contactSelector.focused)
                {
                    // UP on the first list row moves focus to the plus icon; on other rows the
                    // list moves its own selection.
                    if (contactSelector.selectedIndex == 0)
                    {
                        //焦点移到加号图标
                        selecting = true;
                        
                        numberField.focused = false;
                        contactSelector.focused = false;
                        
                        //选择后重绘画面
                        MainCanvas.instance.repaint();
                        
                        return;
                    }
                    else
                    {
                       contactSelector.keyPressed(keyCode); 
                    }
                }
            }
        }
        // 焦点移动
        else if((keyCode & KeyInput.KEY_DOWN) != 0)
        {
            // DOWN from the plus icon gives focus back to the list and resets both the selection
            // and the scroll position to row 0.
            if (selecting)
            {
                selecting = false;
                numberField.focused = false;
                contactSelector.focused = true;
                
                contactSelector.select(0);
                contactSelector.topIndex = 0;
                //选择后重绘画面
                MainCanvas.instance.repaint();
                return;
            }
                
                
            // DOWN from the field goes to the plus icon, completing the focus cycle field, icon,
            // list, then back to the field.
            if (numberField.focused)
            {
                selecting = true;

                numberField.focused = false;
                contactSelector.focused = false;

                MainCanvas.instance.repaint();
                return;
            }
            else
            {
                if (contactSelector.focused)
                {
                    // On the last row, or when the list is empty, DOWN wraps focus to the number
                    // field.
                    if (contactSelector.selectedIndex == contactSelector.size() - 1 || contactSelector.size() == 0)
                    {
                        numberField.focused = true;
                        contactSelector.focused = false;

                        MainCanvas.instance.repaint();
                        return;
                    }
                    else
                    {
                        contactSelector.keyPressed(keyCode);
                        return;
                    }
                }

            }

        }
        else
        {
            // Any other key while the plus icon is focused adds the typed number, if there is one,
            // as an anonymous entry; with empty text, focus returns to the field instead.
            if (selecting)
            {
                // 把输入的号码作为匿名联系人加入列表并选中
                if ((numberField.text != null) && (numberField.text.length() > 0))
                {
                    // Appended at the end, so size() - 1 indexes the new entry for selecting and
                    // ticking.
                    contactSelector.addItem("匿名",numberField.text);
                    contactSelector.select(contactSelector.size() - 1);
                    contactSelector.checkItem(contactSelector.size() - 1);
                    selecting = false;
                    contactSelector.focused = true;
                    return;
                }
                else
                {
                    selecting = false;
                    numberField.focused = true;
                    MainCanvas.instance.repaint();
                    return;
                }
                
            }
            // 处理其他按键
            tmpWgt.keyPressed(keyCode);
        }
        
    }
    
    /**
     * 组件命令响应
     */
    public final void onCommand(Command cmd, Widget wgt) 
    {
        // The field's input command opens a full-screen text entry in phone-number mode.
        if (cmd == inputCommand && wgt instanceof InputField) 
        {
            MainCanvas.instance.setScreen(new TextInputScreen((InputField) wgt, TextField.PHONENUMBER));
        }
        else if (MainCanvas.exitCommand == cmd)
        {
            /*取消*/
            request.cancelled = true;
            // The request is flagged cancelled and the status bar, the last item, is removed
            // before focus is restored.
            items.removeElement(items.lastElement());
            busy = false;
            previousScreen.setFocused(true);

            // 更新画面
            MainCanvas.instance.repaint();
        }
    }
    
    /**
     * 响应选择事件
     */
    public final void onKeyEvent(int keyCode) 
    {
        // Once 10 or more entries are ticked, a dialog is shown and the field is not updated;
        // otherwise the highlighted number is copied into the field.
        if (contactSelector.countChecked() >= 10)
        {
            WaitDialog dialog = new WaitDialog("最多只能10通话",0);
            dialog.execute();
            return;
        }
        StringUtil item = contactSelector.getSelectedItem();
        // 设置号码框的选中值
        if (item != null) {
            numberField.text = item.value;
            // 更新界面
            MainCanvas.instance.repaint();
        }
    }
    
    /**
     * 找到活动组件
     */
    private Widget findActiveItem() {
        Widget tmpWgt = null;
        
        // Returns the first focused item; if none is focused it returns the last item, and null
        // only when items is empty.
        for (int i = 0; i < items.size(); i++) {
            tmpWgt = (Widget) items.elementAt(i);
            
            if (tmpWgt.focused) {
                return tmpWgt;
            }
        }
        
        return tmpWgt;
    }
    
    
    /**
     * 加载联系人
     */
    private void loadContacts() {
        // 读取联系人列表
        int count = 0;
        // Names of every contact list on the device; each is opened read-only and scanned in turn.
        String[] str = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
        String nick,phoneNumber;
        Enumeration  nameList;
        ContactList contactList;
        Contact contact;
        try {
            for(int i=0; i<str.length; i++)
            {
                contactList = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, str[i]);
                // The cap is per list, and only added contacts count, so up to 101 entries per
                // list are added: the 101st raises count to 101 and then breaks.
                count = 0;
                nameList = contactList.items();
                
                while (nameList.hasMoreElements()) 
                {    
                    contact = (Contact) nameList.nextElement();
                    
                    // 没有姓名或号码的联系人没有该值, 取值会抛出异常
                    nick = contact.countValues(Contact.FORMATTED_NAME) > 0 ? contact.getString(Contact.FORMATTED_NAME, Contact.ATTR_NONE) : null;

                    phoneNumber = contact.countValues(Contact.TEL) > 0 ? contact.getString(Contact.TEL,
                        Contact.ATTR_NONE) : null;
                    
                    // A contact is kept only with a non-empty formatted name and some phone value.
                    if (nick!=null&&nick.length()>0&&phoneNumber!=null) {
                        contactSelector.addItem(nick, phoneNumber);
                        
                    } else {
                        continue;
                    }
                    if (++count > 100)
                        break;
                }
                // Any exception ends loading for all remaining lists and is swallowed, keeping the
                // entries already added.
                contactList.close();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * 正在请求
     */
    public final void onProgress(int n) {
        // Progress values are passed straight to the status bar.
        loadingPanel.setState(n);
    }
    
    /**
     * 发生错误
     */
    public final void onError() {
        // Sets the bar to state -2 but neither removes it nor clears busy.
        loadingPanel.setState(-2);
    }
    
    /**
     * 读到数据
     */
    public final boolean onData(byte[] data) {
        
        // Decoded with the platform default charset.
        String s = new String(data);
        
        // 切割字符串
        Vector vctStr = StringUtil.split(s, "&");
        
        if (vctStr != null) {
            
            for (int i = 0; i <vctStr.size(); i++)
            {
                String result = (String) vctStr.elementAt(i);
                // For each &-separated piece containing "r=", the text after it is kept; later
                // pieces overwrite earlier ones, e.g. "x=5&r=-2" gives "-2".
                if (result.indexOf("r=")>=0)
                {
                    responseCode = result.substring(result.indexOf("r=")+2);
                }
            }
        } 

        return true;    
    }    
    
    /**
     * 请求结束
     */
    public final void onComplete(String path) 
    {
        // With no r= value seen, nothing is cleaned up and the bar stays shown.
        if (responseCode == null)
            return;
        // On "1", the bar is removed, a success dialog is shown, the calling thread sleeps 3
        // seconds, and then the screen is removed.
        if (responseCode.equals("1"))
        {
            /*取消*/
            request.cancelled = true;
            items.removeElement(items.lastElement());
            busy = false;
            previousScreen.setFocused(true);

            //发送成功
            WaitDialog dialog = new WaitDialog("呼叫提交成功!", 0);
            dialog.execute();
            try
            {
                Thread.sleep(3000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            MainCanvas.instance.removeWidget(this);
            return;
        }
        else
        {
            String error = "";
            // Codes -1 to -6 and -99 map to specific messages; any other code gets a generic one.
            if (responseCode.equals("-1"))
            {
                error = "帐号或密码错误 ";
            }
            else if(responseCode.equals("-2"))
            {
               error = "余额不足";
            }
            else if(responseCode.equals("-3"))
            {
                error = "被叫号码不规范 ";
            }
            else if(responseCode.equals("-4"))
            {
               error = "呼叫频繁";
            }
            else if(responseCode.equals("-5"))
            {
               error = "主叫号码与帐号绑定号码不一致";
            }
            else if(responseCode.equals("-6"))
            {
               error = "帐号已经过期";
            }
            else if(responseCode.equals("-99"))
            {
               error = "未知错误";
            }
            else
            {
               error = "其他错误";
            }

                    /*取消*/
            request.cancelled = true;
            // Same cleanup as a cancel, done before the error dialog is shown.
            items.removeElement(items.lastElement());
            busy = false;
            previousScreen.setFocused(true);
            
            // 更新画面
            MainCanvas.instance.repaint();
            WaitDialog dialog = new WaitDialog(error, 0);
            dialog.execute();
            return;
            
        }

    }
}
