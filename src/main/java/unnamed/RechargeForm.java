/*
 * Screen for entering a recharge card's serial number, password and amount, kept as three input
 * fields in a Vector of child widgets whose positions depend on whether the screen is narrower
 * than 240 pixels. Up and down keys move the focus flag between children, and the fire key is
 * passed to the focused child. The left soft key builds a GET URL from the fields and MainCanvas's
 * account values, then starts an HttpRequest with this form as its listener. While the request is
 * running, a StatusBar is appended as the last child and busy is set. onData extracts the r=
 * value, and onComplete or the exit command removes that last child, clears busy and restores the
 * focus saved in mFocused.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class RechargeForm extends Widget implements HttpCallback,MenuListener
{
	/**
	 * Index order is both paint order and up/down focus order; the status bar is always appended
	 * last so it can be removed with lastElement.
	 */
	private Vector mChildren = new Vector(1,1);
	private String mTitle = null;
  private InputField mSerial;  //序列号
  private InputField mPassword; //密码
  private InputField mMoney;       //金额
  private MenuCommand mInputCommand;
  /**
   * Vertical shift added to every label and field: 15 on narrow screens and 25 otherwise, chosen
   * in the constructor.
   */
  private int offsetY = 15;
	private StatusBar mStatus;
	/**
	 * The child that had focus when a submit began; it gets focus back when the request ends.
	 */
	private Widget mFocused;
	private HttpRequest mHttpRequest;
	/**
	 * Static, so every form shares this one left soft-key command.
	 */
	private static MenuCommand mRecharge = new MenuCommand("充值",Command.STOP,1);
	/**
	 * Sent as payType; the values come from RechargeMenu.
	 */
	private int mCardType  = 0;
	/**
	 * Text after "r=" in the server reply; it is null until parsed and is reset before each
	 * request.
	 */
	private String mResponse;
	private String encodedUser = "";
	private String cardNo = "";
	private String cardPass = "";
	private String encodedPhone = "";
	public RechargeForm(String title,int cardtype)
  {
		mTitle = title;
		mCardType  = cardtype;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL);
		leftCommand = mRecharge;
		rightCommand = MainCanvas.backCommand;
		mInputCommand = new MenuCommand("input",Command.ITEM,1);
		mSerial = new InputField(TextField.NUMERIC);
		mSerial.maxLength = 30;
		// This is a static setter, so each of the three calls sets the same shared color.
		InputField.setTextColor(250,250,250);
		mSerial.command = mInputCommand;
		mSerial.listener = this;
		// The serial field starts focused, so findFocusedWidget and the up/down scans begin from
		// index 0.
		mSerial.focused = true;
		// With a narrow screen, offsetY is 15 and the fields sit at y = 50, 80 and 110 with height
		// 20. Otherwise offsetY is 25 and they sit at y = 70, 120 and 170 with height 30. Width is
		// screenWidth - 25 in both cases, for example 215 on a 240-wide screen.
		if(MainCanvas.screenWidth<240){
			offsetY = 15;
			mSerial.x = 20;
       		mSerial.y =35+offsetY;
       		mSerial.width = MainCanvas.screenWidth-20-5;
       		mSerial.height = 20;

       	}else{
       	offsetY = 25;
       	 	mSerial.x = 20;
       		mSerial.y =45+offsetY;
       		mSerial.width = MainCanvas.screenWidth-20-5;
       		mSerial.height = 30;
       	
       	}
      	mChildren.addElement(mSerial);

      	mPassword = new InputField(TextField.NUMERIC);
		mPassword.maxLength = 30;
		InputField.setTextColor(250,250,250);
		mPassword.command = mInputCommand;
		mPassword.listener = this;
		mPassword.focused = false;
		
        if(MainCanvas.screenWidth<240){
			mPassword.x = 20;
       		mPassword.y =65+offsetY;
       		mPassword.width = MainCanvas.screenWidth-20-5;
       		mPassword.height = 20;

       	}else{
       	 	mPassword.x = 20;
       		mPassword.y =95+offsetY;
       		mPassword.width = MainCanvas.screenWidth-20-5;
       		mPassword.height = 30;
       	
       	}
      	mChildren.addElement(mPassword);

      	mMoney = new InputField(TextField.NUMERIC);
		// Four characters, so the amount can be at most 9999.
		mMoney.maxLength=4;
		InputField.setTextColor(250,250,250);
		mMoney.command = mInputCommand;
		mMoney.listener = this;
		mMoney.focused = false;

        if(MainCanvas.screenWidth<240){
			mMoney.x = 20;
       		mMoney.y =95+offsetY;
       		mMoney.width = MainCanvas.screenWidth-20-5;
       		mMoney.height = 20;

       	}else{
       	 	mMoney.x = 20;
       		mMoney.y =145+offsetY;
       		mMoney.width = MainCanvas.screenWidth-20-5;
       		mMoney.height = 30;
       	
       	}
      	mChildren.addElement(mMoney);
	}
	/**
	 * Draws the labels above each field, then the wrapped hint, then the children, so the fields
	 * and any status bar are drawn over the text.
	 */
	public final void paint(Graphics g) {
    	g.setFont(font);
    	paintSoftKeys(g);
    	
    	g.setColor(255,0,0);
    	if(MainCanvas.screenWidth<240){
    			g.drawString(mTitle,5,5+offsetY+8,Graphics.TOP|Graphics.LEFT);
			g.setColor(250,250,255);
			g.drawString("充值卡号(序列号)",20,25+offsetY,Graphics.TOP|Graphics.LEFT);
			g.drawString(" 充值卡密码 ",20,55+offsetY,Graphics.TOP|Graphics.LEFT);
			g.drawString(" 充值卡面额 ",20,85+offsetY,Graphics.TOP|Graphics.LEFT);
    		
    	}else{
    			g.drawString(mTitle,5,5+offsetY,Graphics.TOP|Graphics.LEFT);
			g.setColor(250,250,255);
			g.drawString("充值卡号(序列号)",20,25+offsetY,Graphics.TOP|Graphics.LEFT);	
			g.drawString(" 充值卡密码 ",20,75+offsetY,Graphics.TOP|Graphics.LEFT);
			g.drawString(" 充值卡面额 ",20,125+offsetY,Graphics.TOP|Graphics.LEFT);
    		
    	}
		g.setColor(250,250,250);
 		g.drawString("提示: ", 20, 190+offsetY, Graphics.TOP|Graphics.LEFT);
 		// The hint is wrapped to screenWidth - 20 pixels. Its lines are drawn 20 pixels apart,
 		// starting at 125 + offsetY on narrow screens and at 210 + offsetY otherwise.
 		Vector text =StringUtil.wrapText(font," 输入的面额必须和充值卡面额一致,因操作引起的后果,本公司不承担任何责任. ",MainCanvas.screenWidth-20);
 		String obj=null;
 		if(MainCanvas.screenWidth<240){
 		for(int i=0;i<text.size();i++){
    		obj =(String)text.elementAt(i);
    		if(obj !=null)
    	    g.drawString(obj,20,125+offsetY+i*20,Graphics.TOP|Graphics.LEFT);
    	    }
    	 }else{
    	 	for(int i=0;i<text.size();i++){
    		obj =(String)text.elementAt(i);
    		if(obj !=null)
    	    g.drawString(obj,20,210+offsetY+i*20,Graphics.TOP|Graphics.LEFT);
    	    }
    	 }
    	for(int i=0; i< mChildren.size(); i++){
			Widget widget = (Widget) mChildren.elementAt(i);
			if(widget!=null)
				widget.paint(g);
		}
	}
		/**
		 * keyCode is a bit mask. The fire bit is handled first and separately, so a code that
		 * carries fire together with another bit does both actions.
		 */
		public final void keyPressed(int keyCode)
      {  
           // If no child is focused, this is the last child.
           Widget focused = findFocusedWidget();

           if((keyCode & KeyInput.KEY_FIRE) != 0){  	// select key
		        focused.keyPressed(keyCode);
           }
           
           if( (keyCode & KeyInput.KEY_SOFT2) != 0){  // right soft key: back
            // While a request is busy, back goes to the focused child instead of closing the form.
            // At submit the status bar was focused and the field unfocused, so this child is
            // normally the status bar.
            if(!busy)
		          	MainCanvas.instance.removeWidget(this);
		        else
		       		focused.keyPressed(keyCode);
           }else if( (keyCode & KeyInput.KEY_SOFT1) != 0){  // left soft key: submit
            	// Only null is rejected here; an empty string passes and is sent as is.
            	if( mSerial.text == null || mPassword.text == null|| mMoney.text == null)
            	{	
            		WaitDialog dialog = new WaitDialog("充值信息不正确，请重新输入！",0);
	    		dialog.execute();
            	}
            	else{
            		
            	
        		// The status bar is focused before it is added, but findFocusedWidget only
        		// searches mChildren, so it still finds the input field that had focus.
        		mStatus = new StatusBar(StatusBar.CONNECTING);
		    	mStatus.state = StatusBar.CONNECTING;
		    	busy = true;
		    	mStatus.listener = this;
		    	mStatus.setFocused(true);
		    	
		    	mFocused = findFocusedWidget();
		    	mFocused.setFocused(false);
		    	// Appended last so that onCommand and onComplete can remove it with lastElement.
		    	mChildren.addElement(mStatus);
		       	mStatus.reset();
		    	
		    	mHttpRequest = new HttpRequest();
		    	mHttpRequest.setListener(this);
		    	// Cleared so that an "r=" value from an earlier request cannot decide this
		    	// request's result.
		    	mResponse = null;
	       
				encodedUser = UrlEncoder.encode(MainCanvas.userName);
				cardNo =(UrlEncoder.encode(mSerial.text));
				cardPass =(UrlEncoder.encode(mPassword.text));
		 	    encodedPhone = UrlEncoder.encode(MainCanvas.phoneNumber);
			// For card type 2, the URL ends in "&payMoney=<amount>&payType=2". The amount and
			// MainCanvas.password are appended without UrlEncoder.
			String url = MainCanvas.serverUrl + "PhoneTOServerPayService.do?a="+encodedUser+"&p="+MainCanvas.password+"&n="+encodedPhone+"&cardNo="+cardNo +"&cardPass="+cardPass  +"&payMoney="+mMoney.text+"&payType="+mCardType ;
				
		    	mHttpRequest.setUrl(url);
		    	mHttpRequest.useGet(1);
	    		mHttpRequest.run();}
            }else if((keyCode & KeyInput.KEY_UP) != 0){  // up
		    		Widget wig=null;
		    		// Scans from the end for the focused child. Focus moves only if a child before
		    		// it exists, so focus on index 1 moves to index 0, and focus on index 0 stays.
		    		int k = mChildren.size()-1;
		    		while( k >= 0){
		    			wig =(Widget)mChildren.elementAt(k);
		    			if(wig.focused)
		    				break;
		    			else
		    				k--;
		    		}
		    		if( k >= 0 && ((k-1) >=0)){
		    			wig.focused =false;
		    			((Widget)mChildren.elementAt(k-1)).focused = true;
		    			MainCanvas.instance.repaint();
		    		}
		    		else
		    			return;
		    }else if((keyCode & KeyInput.KEY_DOWN) != 0){  // down
		    		Widget wig = null;
		    		// Scans from the start. If no child is focused, j ends equal to size and
		    		// nothing changes; focus on the last child also stays.
		    		int j =0;
		    		while( j < mChildren.size()){
		    			wig =(Widget)mChildren.elementAt(j);
		    			if(wig.focused)
		    				break;
		    			else
		    				j++;
		    		}
		    		if( (j+1) < mChildren.size()){
		    			wig.focused = false;	
		    			((Widget)mChildren.elementAt(j+1)).focused = true;
		    			MainCanvas.instance.repaint();
		    		}
		    		else
		    			return;
		    }	 
    		
   	
    }
    
     /**
      * The input command opens a TextInputScreen for the field that sent it. The exit command
      * undoes the busy state in the same steps as onComplete.
      */
     public final void onCommand(Command cmd,Widget  obj)
     {
     	if(cmd == mInputCommand)
      {
	        if(obj instanceof InputField){
	                MainCanvas.instance.setScreen( new TextInputScreen((InputField)obj) );
	        }
         
      }else if(cmd == MainCanvas.exitCommand){
      	MenuCommand.s_reInitialize = true;
	  	mChildren.removeElement(mChildren.lastElement());
		busy=false;
	  	mFocused.setFocused(true);
	  	MainCanvas.instance.repaint();
      }
     }
     
     /* returns the first focused child, or the last child if none is focused */
     private Widget findFocusedWidget()
     {
        // Returns null only when mChildren is empty, which cannot happen after the constructor
        // adds its three fields.
        int i = 0;
        Widget widget = null;
        while( i < mChildren.size() ){
               widget = (Widget) mChildren.elementAt(i);

               if(widget.focused){
                       break;
               }
                i++;
        }
        return widget;
     }
    
		public final void onKeyEvent(int param)
		{
		}
	  public final void onProgress(int dl)
	  {
	   // Passes the download progress straight to the status bar.
	   mStatus.setState(dl);
	  }
	  
	  public final void onError(){
	  	mStatus.setState(-2);
	  }
		/**
		 * Decodes the bytes with the platform default encoding and splits them on "&". Every part
		 * containing "r=" overwrites mResponse with the text after it, so "x=5&r=-2" gives "-2".
		 * It always returns true.
		 */
		public final boolean onData(byte[] data)
	  {
	  	Vector vec = null;
	  	String str = new String(data);
	  	String s = null;
	  	vec = StringUtil.split(str,"&");
	  	// A null split leaves mResponse as it was.
	  	if(vec == null){
	  		return true;
	  	}
	  	else{
	  		for(int i=0; i<vec.size(); i++){
		  		s = (String)vec.elementAt(i);
		  		if(s.indexOf("r=") >= 0)
		  			mResponse  = s.substring(s.indexOf("r=")+2);
		  	}
	  	}
	  	
	  	return true;	
	  }
	  
	  public final void onComplete(String content)
	  {
			// With no parsed "r=" value, this returns before the status bar is removed or busy is
			// cleared.
			if(mResponse == null)
	    {
	    	return ;
	    }
	 
	   // "1" maps to a submitted message and each listed negative code to its own error text; any
	   // other value gets a generic error. The content argument is always replaced.
	   if(mResponse.equals("1")){
	     content ="提交完成，稍候请查询(2-5分钟)!";
	    }else if(mResponse.equals("-1")){
	     content ="充值金额过小或过大 ";
	    }else if(mResponse.equals("-2")){
	     content ="卡号、密码错误";
	     
	    }else if(mResponse.equals("-3")){
	     content ="手机号、充值卡、卡密不规范";
	    }else if(mResponse.equals("-4")){
	     content ="卡号、卡密长度有误";
	     
	    }else if(mResponse.equals("-9")){
	     content ="当前充值卡类型不可用";
	     
	    }else if(mResponse.equals("-10")){
	     content ="此卡已经使用过，请勿重复充值";
	   }else if(mResponse.equals("-11")){
	     content ="赠送金额大于5元时不能充值";
	   }else if(mResponse.equals("-99")){
	     content ="未知错误";
	   }else{
	     	content ="其他错误";}
		// Same teardown as the exit command: remove the status bar, clear busy and refocus the
		// saved field. The dialog is shown after the repaint.
		MenuCommand.s_reInitialize = true;
      mChildren.removeElement(mChildren.lastElement());
 		busy=false;
      mFocused.setFocused(true);
		MainCanvas.instance.repaint();
	  WaitDialog dialog = new WaitDialog(content,0);
	    dialog.execute();
	}
}
