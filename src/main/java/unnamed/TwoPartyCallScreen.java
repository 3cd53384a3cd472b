/*
 * Takes one callee number and submits it, together with the stored account credentials, as an HTTP
 * GET, with a scrollable block of fixed descriptive text shown below the field. The constructor
 * wraps that text once to count its lines and works out how many fit the view. UP and DOWN scroll
 * the text through scrollOffset, and OK checks the number length before appending a StatusBar and
 * sending the request. onData pulls the "r=" value from the reply. onComplete maps it to a message
 * and removes the bar, which must be the last item, before restoring focus to previousScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class TwoPartyCallScreen extends Widget implements HttpCallback, MenuListener
{
    /** 画面中的 Widget */
    private Vector items = new Vector(1, 1);
    /** 被叫号码输入框 */
    private InputField numberField;
    /** 输入框 Command */
    private MenuCommand inputCommand;
    /** 状态栏 */
    private StatusBar loadingPanel;
    /** HTTP 请求 */
    private HttpRequest request;
    /** 请求前的活动组件 */
    private Widget previousScreen;
    /**服务器返回码*/
    private String responseCode = "";
    /**
     * Full reply text from the last onData call.
     */
    private String rawResponse = null;
    
    /**
     * URL-encoded query parameters, rebuilt on every OK press.
     */
    private String accountParam = "";
    private String callbackParam = "";
    private String passwordParam = "";
    private String phoneParam = "";
    
    // 说明文字
    private static String introText;
    /**
     * Index of the first wrapped line drawn; keyPressed keeps it between 0 and max(lineCount -
     * visibleLines, 0).
     */
    private int scrollOffset = 0;
    /**
     * Number of lines after wrapping the text to screenWidth - 2 * paddingX.
     */
    private int lineCount = 0;
    /**
     * viewHeight / lineHeight, rounded down.
     */
    private int visibleLines = 0;
    private int viewHeight = 0;
    /**
     * Pixel spacing used by the text layout and the scroll bar.
     */
    private int lineHeight = 20;
    private int paddingY = 20;
    private int paddingX = 10;

    public TwoPartyCallScreen() {
        // 初始化菜单
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        leftCommand = MainCanvas.okCommand;
        rightCommand = MainCanvas.backCommand;
        
        // 初始化号码输入框，属性
        numberField = new InputField(TextField.PHONENUMBER);
        numberField.maxLength = 12;
        inputCommand = new MenuCommand("input", Command.ITEM, 1);
        numberField.command = inputCommand;
        numberField.listener = this;
        // The field is the only item and holds focus, so fallback keys reach it.
        numberField.focused = true;
        numberField.x = 20;
        numberField.y = 76;
        numberField.width = MainCanvas.screenWidth - 60;
        numberField.height = 32;
        InputField.setTextColor(0xFa, 0xFa, 0xFf);
        items.addElement(numberField);
        
        // The static text is assigned again on every construction.
        introText = "易拨，长话专家，提供优质、平价、绿色的通讯方案，关注我们、信赖我们。   WEB网址：www.dialnow.example   WAP网址：wap.dialnow.example   客服热线: 075500000000";
        // e.g. a 240 px screen wraps the text at 220 px.
        lineCount = StringUtil.wrapText(font, introText, (MainCanvas.screenWidth - 2 * paddingX)).size();
        
        // e.g. screenHeight 320 and marginY 20 give 320 - 40 - 40 = 240, so visibleLines is 12.
        viewHeight = (MainCanvas.screenHeight - 2 * MainCanvas.marginY - 2 * paddingY);
        
        visibleLines = viewHeight / lineHeight;


    }
    
    /**
     * 画面绘制
     */
    public final void paint(Graphics graphics) {
        // 重设字体
        graphics.setFont(font);
        
        graphics.setColor(0xFa, 0xFa, 0xFa);
        graphics.drawString("电话号码", 20, 50, Graphics.TOP | Graphics.LEFT);
        
        // 绘制说明
        Vector vct = StringUtil.wrapText(font, introText, (MainCanvas.screenWidth - 20));
        
        graphics.setColor(0xFa, 0xFa, 0xFa);
        
        String text = null;
        
        for (int i = scrollOffset; i < lineCount; i++) 
        {
            text = (String) vct.elementAt(i);
            // Text begins 86 px below the top margin plus padding, e.g. with marginY 20 the first
            // drawn line is at y 126 and each later line is 20 px lower.
            int y = MainCanvas.marginY + paddingY + (i - scrollOffset) * lineHeight + 86;
            // Because of the 86 px offset, usually fewer than visibleLines lines fit; drawing
            // stops at the first line that starts below screenHeight - marginY - paddingY.
            if (y > MainCanvas.screenHeight - MainCanvas.marginY - paddingY) 
            {
                break;
            }
            
            graphics.drawString(text, paddingX, y, Graphics.TOP | Graphics.LEFT);
        }
        
        // Soft keys are drawn after the text, so they appear above it.
        paintSoftKeys(graphics);
        
        drawScrollBar(graphics);
        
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
    
    private void drawScrollBar(Graphics graphics) 
    {

        // No bar is drawn when there is no text or when all of it fits; when lineCount equals
        // visibleLines, scrollOffset is 0, so the first branch below runs and the division is
        // never reached.
        if (lineCount <= 0 || lineCount < visibleLines)
            return;
        int scrollBarHeight = (MainCanvas.screenHeight - 2 * MainCanvas.marginY);

        // scroll bar height
        int bh = scrollBarHeight * visibleLines / lineCount;

        // scroll bar y
        int by = 0;

        // At the last offset the bar is pinned to the bottom; otherwise it moves by an integer
        // step per line, e.g. a 280 px track with 12 of 20 lines visible gives bh 168 and a step
        // of (280 - 168) / 8 = 14.
        if (scrollOffset == lineCount - visibleLines)
        {
            by = MainCanvas.screenHeight - MainCanvas.marginY - bh;
        } else 
        {
            by = MainCanvas.marginY
                    + scrollOffset
                    * ((scrollBarHeight - bh) / (lineCount - visibleLines));
        }
      
        // draw bar
        int px = MainCanvas.screenWidth - 3;
        graphics.setColor(0xFF, 0x00, 0x00);
        graphics.fillRect(px, by, 3, bh);
    }

    /**
     * 按键事件处理
     */
    public final void keyPressed(int keyCode) 
    {
        // Looked up first, because the busy cancel path and the fallback branch forward the key to
        // this widget.
        Widget tmpWgt = findActiveItem();
        
        // 取消
        if ((keyCode & KeyInput.KEY_SOFT2) != 0) 
        {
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
            // The number must have at least 11 characters; the field allows at most 12.
            if (numberField == null || numberField.text ==null || numberField.text.length() < 11)
            {
                // 显示提示
               WaitDialog dialog = new WaitDialog("手机号码不正确，请重新输入！", 0);
               dialog.execute();
               return;
            }
            // 显示状态栏
            loadingPanel = new StatusBar(StatusBar.CONNECTING, StatusBar.PHONE_MODE);
            loadingPanel.state = StatusBar.CONNECTING;
            busy = true;
            loadingPanel.listener = this;
            loadingPanel.setFocused(true);
            // Recorded before the bar is appended, so the number field gets focus back at cleanup.
            previousScreen = findActiveItem();
            previousScreen.setFocused(false);
            items.addElement(loadingPanel);
            loadingPanel.reset();
            
            // 开始请求，并显示等待
            request = new HttpRequest();
            request.setListener(this);
            // Cleared so that a code from an earlier reply is not reused.
            responseCode = "";
            
            // URL
            accountParam = UrlEncoder.encode(MainCanvas.userName);
            passwordParam = UrlEncoder.encode(MainCanvas.password);
            phoneParam = UrlEncoder.encode(MainCanvas.phoneNumber);
            callbackParam = UrlEncoder.encode(numberField.text);
            // The query carries only the account, password, caller number and callee number.
            String url = MainCanvas.serverUrl + "CallingService.do?a=" + accountParam + "&p=" + passwordParam + "&cm="+ phoneParam + ("&cb=" + callbackParam);
            request.setUrl(url);
            request.useGet(1);
            request.run();
        }
        // 向上滚动说明
        else if ((keyCode & KeyInput.KEY_UP) != 0) 
        {
            // UP scrolls back one line, stopping at 0.
            scrollOffset--;
            
            if (scrollOffset < 0) 
            {
                scrollOffset = 0;
            }
            
            MainCanvas.instance.repaint();
        } 
        // 向下滚动说明
        else if ((keyCode & KeyInput.KEY_DOWN) != 0) 
        {
            scrollOffset++;
            
            if (scrollOffset > (lineCount - visibleLines)) 
            {
                // e.g. 20 lines with 12 visible stop at offset 8; if every line fits, the offset
                // stays 0.
                scrollOffset = Math.max(lineCount - visibleLines, 0);
            }
            
            MainCanvas.instance.repaint();

        }
        else 
        {
            // 处理其他按键
            tmpWgt.keyPressed(keyCode);
        }
    }
    
    /**
     * 组件命令响应
     */
    public final void onCommand(Command cmd, Widget wgt) 
    {
        if (cmd == inputCommand && wgt instanceof InputField) 
        {
            // Opens the full-screen text entry for the field, with no input mode given.
            MainCanvas.instance.setScreen(new TextInputScreen((InputField) wgt));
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
        // 本画面没有列表框, 没有选中项
        StringUtil item = null;
        // 设置号码框的选中值
        if (item != null) 
        {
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
        
        // Returns the first focused item, or the last item if none is focused.
        for (int i = 0; i < items.size(); i++) {
            tmpWgt = (Widget) items.elementAt(i);
            
            if (tmpWgt.focused) {
                return tmpWgt;
            }
        }
        
        return tmpWgt;
    }
    
    /**
     * 正在请求
     */
    public final void onProgress(int n) {
        loadingPanel.setState(n);
    }
    
    /**
     * 发生错误
     */
    public final void onError() {
        // Sets the bar to state -2 without removing it or clearing busy.
        loadingPanel.setState(-2);
    }
    
    /**
     * 读到数据
     */
    public final boolean onData(byte[] data) {
        
        rawResponse = new String(data);
        
        // 切割字符串
        Vector vctStr = StringUtil.split(rawResponse, "&");
        
        if (vctStr != null) {
            for (int i = 0; i <vctStr.size(); i++)
            {
                String result = (String) vctStr.elementAt(i);
                if (result.indexOf("r=")>=0)
                {
                    // The text after "r=" in each matching &-separated piece is kept, and later
                    // pieces overwrite earlier ones.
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
        //取出返回码
        if (responseCode == null)
            return;
            
        // On "1", the bar is removed, a success dialog is shown, the calling thread sleeps 3
        // seconds, and then the screen is removed.
        if ( responseCode.equals("1"))
        {
            /*取消*/
            request.cancelled = true;
            items.removeElement(items.lastElement());
            busy = false;
            previousScreen.setFocused(true);

            // 显示提示，且停留3秒
            WaitDialog dialog = new WaitDialog("呼叫提交成功,请等待...", 0);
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
        else{
            //解析错误代码
            String error = "";
            // Codes -1 to -6, -8, -9, -10 and -99 map to specific messages; any other code,
            // including an empty one, gets a generic message.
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
            else if(responseCode.equals("-8"))
            {
              error = "当日无效拨打过多，当日帐号停用！";
            }
            else if(responseCode.equals("-9"))
            {
              error = "手机号、帐号、密码不规范";
            }
            else if(responseCode.equals("-10"))
            {
              error = "此帐户已锁定，联系客服";
            }
            else if(responseCode.equals("-99"))
            {
               error = "未知错误";
            }
            else
            {
               error = "其他错误 ";
            }
                 /*取消*/
            request.cancelled = true;
            // Same cleanup as a cancel, done before the error dialog is shown.
            items.removeElement(items.lastElement());
            busy = false;
            previousScreen.setFocused(true);
            
            WaitDialog dialog = new WaitDialog(error, 0);
            dialog.execute();
            return;
        }
    }
        
}
