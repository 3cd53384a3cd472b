/*
 * Shows nine recharge options in an ItemGrid, each with an icon loaded from /images resources; the
 * grid is this widget's only child. The back soft key removes the widget, and every key except the
 * left soft key goes on to the child. onKeyEvent maps an item index (0-8, in the order the items
 * were added) to a RechargeForm with a matching title and card type code, then shows it on
 * MainCanvas.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RechargeMenu extends Widget implements MenuListener
	{
		
		private Vector mChildren = new Vector(1,1);
		private ItemGrid mMenu;
		private Image m_Mobile=null;
		private Image m_UniCom=null;
		private Image m_TelCom=null;
		private Image m_E3g=null;
		private Image m_ShenDa=null;
		private Image m_ZhenTu=null;
		private Image m_QQ=null;
		private Image m_EBao =null;
		private Image m_jiuyou=null;

    public RechargeMenu()
	    {
	    	font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_SMALL);
			leftCommand = null;
			rightCommand = MainCanvas.backCommand;
	     	// All images load in one try block, so an IOException leaves the failing image and
	     	// every later one null, and those grid items are then added with null images.
	     	try {
			m_Mobile = Image.createImage("/images/M_Mobile.png");
			m_UniCom = Image.createImage("/images/M_UniComm.png");
			m_TelCom = Image.createImage("/images/TelCom.png");
			m_E3g = Image.createImage("/images/M_E3G.png");
			m_ShenDa = Image.createImage("/images/M_ShenDa.png");
			m_ZhenTu = Image.createImage("/images/m_ZhenTu.png");
			m_QQ = Image.createImage("/images/M_QQ.png");
			m_EBao= Image.createImage("/images/M_EBao.png");
			m_jiuyou=Image.createImage("/images/M_jiuyou.png");
			} catch (IOException e) {
		e.printStackTrace();
		System.out.println("Kemoro "+e.toString());
	    }
	   	mMenu = new ItemGrid();
			try{
			mMenu.marginX = 0;
			mMenu.marginY = MainCanvas.marginY;
			mMenu.width = MainCanvas.screenWidth;
			// The grid fills the screen minus marginY at the top and bottom; for example, a height
			// of 320 with marginY 20 gives 280.
			mMenu.height = MainCanvas.screenHeight-(MainCanvas.marginY<<1);
			mMenu.addItem("E3G充值",m_E3g);
			mMenu.addItem("移动充值",m_Mobile);
			mMenu.addItem("联通充值",m_UniCom);
			mMenu.addItem("电信充值",m_TelCom);
			mMenu.addItem("盛大充值",m_ShenDa);
			mMenu.addItem("征途充值",m_ZhenTu);
			mMenu.addItem("QQ充值",m_QQ);
			mMenu.addItem("易宝充值",m_EBao);
			mMenu.addItem("久游卡 ",m_jiuyou);
					
			// Selects the first item, index 0, when the menu opens.
			mMenu.selectItem(0);
			mMenu.listener = this;
			mChildren.addElement(mMenu);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		public final void paint(Graphics g) {
	    	g.setFont(font);
	    	paintSoftKeys(g);
	    	Widget widget = null;
	    	
	    	for(int i=0; i<mChildren.size(); i++){
				widget = (Widget) mChildren.elementAt(i);
				if(widget!=null)widget.paint(g);
			}
		}
    	
    public final void keyPressed(int keyCode)
	      { 
	      	    if( (keyCode & KeyInput.KEY_SOFT2) != 0){  // right soft key: back
		      	MainCanvas.instance.removeWidget(this);
	      }	else if(!((keyCode & KeyInput.KEY_SOFT1) != 0)){  // anything but the left soft key
		        	Widget focused = null;
		        	// With a single child, i is both 0 and size - 1, so both writes put the grid
		        	// back at index 0 and the Vector is unchanged.
		        	for(int i=0; i<mChildren.size(); i++){
						focused = (Widget) mChildren.elementAt(i);
						if(focused.focused){
							if(i==0){
						    	mChildren.setElementAt(focused,mChildren.size()-1);
						    }
						    if(i == mChildren.size()-1){
							   mChildren.setElementAt(focused,0);
							}
							break;
						}
						
					}
					// If no flag was set, focused still holds the last child checked, so keys
					// reach the grid anyway.
					if(focused != null)  
						focused.keyPressed(keyCode);
						return;
	      	}
	   }
	  public final void onCommand(Command cmd,Widget  obj)
	  {
	  	
	  }
	      
	   public final void onKeyEvent(int key)
	   {
	    	switch(key)
				{case 0:
				System.out.println("Kemoro "+key);
					// Index 0 uses card type 100.
					RechargeForm r = new RechargeForm("E3G充值",100);
					MainCanvas.instance.showWidget(r);;
					break;
				case 1:
				System.out.println("Kemoro "+key);
					RechargeForm mob= new RechargeForm("移动充值",1);
					MainCanvas.instance.showWidget(mob);;
					break;
                case 2:
                System.out.println("Kemoro "+key);
					RechargeForm unicom = new RechargeForm("联通充值",2);
					MainCanvas.instance.showWidget(unicom);;
					break;
			    case 3:
					RechargeForm telecom =new RechargeForm("电信充值",3);
					MainCanvas.instance.showWidget(telecom);;
					System.out.println("Kemoro "+key);
					break;
				case 4:
					// From index 4 on, the card type is index + 1, so type 4 is never sent.
					RechargeForm shenda = new RechargeForm("盛大充值",5);
					MainCanvas.instance.showWidget(shenda);;
					System.out.println("Kemoro "+key);
					break;
				case 5:
					RechargeForm zhentu = new RechargeForm("征途充值",6);
					MainCanvas.instance.showWidget(zhentu);;
					System.out.println("Kemoro "+key);
					break;
				case 6:
					RechargeForm qq = new RechargeForm("QQ充值",7);
					MainCanvas.instance.showWidget(qq);;
					System.out.println("Kemoro "+key);
					break;
				case 7:
					RechargeForm ebao=new RechargeForm("易宝充值",8);
					MainCanvas.instance.showWidget(ebao);;
					System.out.println("Kemoro "+key);
					break;
				case 8:
					RechargeForm jiuyou= new RechargeForm("久游卡 ",9);
					MainCanvas.instance.showWidget(jiuyou);
					System.out.println("Kemoro "+key);
					break;
				
	    	}
	    
	    }
	}
