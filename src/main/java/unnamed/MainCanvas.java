/*
 * Full-screen canvas that hosts the app's Widget stack. It paints a title bar and a background,
 * then draws every focused widget in stack order. Key presses go through KeyInput and MessageLoop
 * to the topmost focused widget. showWidget and addWidget push widgets; removeWidget, popWidget
 * and backToHome remove them, and each of these repaints. getInstance creates the single instance,
 * which starts the message loop, reads the IMEI and loads the saved phone number, user name and
 * password into static fields that other screens read and overwrite.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/** 主显示屏幕 */
public final class MainCanvas extends Canvas implements MenuListener, MessageHandler
{
    /**
     * Set once in the constructor, after full-screen mode is on, and read directly by other
     * widgets for layout, so they are zero until getInstance has run.
     */
    public static int screenWidth, screenHeight;

    /**
     * Bold medium system font, used only for the title text in paint.
     */
    private Font font; // 中文字体
    // 菜单
    public static MenuCommand menuCommand = new MenuCommand("菜单", Command.SCREEN, 1);

    // 返回
    public static MenuCommand backCommand = new MenuCommand("返回", Command.CANCEL, 1);

    public static MenuCommand okCommand = new MenuCommand("确定", Command.STOP, 1);

    // 取消
    public static MenuCommand cancelCommand = new MenuCommand("取消", Command.CANCEL, 1);
    
    /**
     * RegisterScreen.onCommand compares this object by identity to cancel a running request, so it
     * must stay a distinct instance from cancelCommand.
     */
    public static MenuCommand exitCommand = new MenuCommand("取消", Command.SCREEN, 1);
    /**
     * Singleton set by getInstance. Other classes call MainCanvas.instance directly, so it is null
     * until getInstance has been called once.
     */
    public static MainCanvas instance = null;
    // 立即显示的命令窗体集合
    private Vector widgets;

    // 屏幕顶部和底部的间隙
    public static int marginY = 25;

    /**
     * Display given to getInstance. setScreen, showMainCanvas and the error alerts use it to
     * switch the current Displayable.
     */
    public  Display display;
	/**
	 * loadRecords fills these three fields from records 1 to 3 of the record store, and
	 * RegisterScreen.saveAccount overwrites them. A field stays null when its record is missing or
	 * empty.
	 */
	public static String phoneNumber;
	public static String userName;
	public static String password;
	/**
	 * Read from the microedition.platform property in the constructor. Its prefix decides which
	 * vendor-specific property holds the IMEI.
	 */
	public static String platform=null;

	/**
	 * Empty string for an unrecognised platform prefix, or null if the chosen property is absent.
	 * Sent as the i parameter of the registration request.
	 */
	public static String imei=null;

	/**
	 * Base that RegisterScreen puts in front of request paths such as AutoRegister.do, so it has
	 * to end with a slash.
	 */
	public static String serverUrl="http://www.server.example:9090/";

	/**
	 * Name of the RMS store that keeps phone number, account and password as records 1, 2 and 3.
	 * loadRecords and saveAccount must open the same name.
	 */
	public static String recordStoreName = "TB_new_201007140900_3";

    /** 制定键发送的按键编码信息(getGameAction)给活动的子窗体 */
    private int lastKey;

    /** 构造函数 */
    private MainCanvas(Display display)
    {
        new MenuCommand("Exit Application", Command.ITEM, 1);
        new MenuCommand("Help", Command.ITEM, 1);
        // 设置窗体全屏
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // 屏幕高度
        screenHeight = getHeight();

        // 屏幕宽度
        screenWidth = getWidth();
        
        // Stored before loadRecords runs, because loadRecords needs display to show an alert when
        // reading fails.
        this.display = display;

        // 创建集合对象
        widgets = new Vector(1, 1);

        // The welcome screen becomes index 0 of the stack, focused and animating before anything
        // else is pushed.
        WelcomeScreen welcomePage = new WelcomeScreen();
        welcomePage.focused = true;
        welcomePage.startAnimation();
        widgets.addElement(welcomePage);

        // 开启消息队列
        MessageLoop.start();
        
		// The IMEI property is chosen by platform prefix; unknown platforms get an empty string.
		platform=System.getProperty("microedition.platform");
		//手机平台
		if (platform.startsWith("Siemens")) {
			//西门子手机
			imei=System.getProperty("com.siemens.IMEI");
		} else if (platform.startsWith("Samsung")) {
			//三星手机
			imei=System.getProperty("com.samsung.imei");
		} else if (platform.startsWith("SonyEricsson")) {
			//索爱手机
			imei=System.getProperty("com.sonyericsson.imei");
		} else if (platform.startsWith("Motorola")) {
			//摩托罗拉手机
			imei=System.getProperty("com.motorola.IMEI");
		} else if (platform.startsWith("Nokia")) {
			//诺基亚手机
			imei=System.getProperty("com.nokia.mid.imei");
		} else{
			imei="";
		}

        // Runs last, so saved credentials are loaded into the static fields before any screen
        // reads them.
        loadRecords();
    }

    /**
     * 绘画屏幕
     */
    protected final void paint(Graphics g)
    {
        // 景色
        g.setColor(0, 0, 168);
        // The background covers the band between the top and bottom bars. For example, with
        // screenHeight 320 and marginY 25 it starts at y = 25 and is 320 - 50 = 270 pixels tall.
        g.fillRect(0, MainCanvas.marginY, MainCanvas.screenWidth, MainCanvas.screenHeight- (MainCanvas.marginY << 1));
        
        // The logo is loaded again from the application resources on every paint.
        Image image = null;
        try {
			image = Image.createImage("/images/logo.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
        g.setColor(61, 55, 55);
        // The top bar is a strip marginY pixels high, with the logo drawn at its top-left corner.
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.marginY) ;
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // 设置字体
        g.setFont(font);
        
        g.setColor(255, 255, 255);
		// The title starts 20 pixels left of the horizontal midpoint and 3 pixels from the top.
		g.drawString("话 E 通", screenWidth/2-20, 3, Graphics.LEFT | Graphics.TOP);

        // 在该过程中有可能改变窗体的集合, 使用标准的for例程
        for (int i = 0; i < widgets.size(); ++i)
        {
            Widget w = (Widget) widgets.elementAt(i);

            if (w == null)
            {
                continue;
            }

            // Only focused widgets are drawn, in insertion order. Widgets added with addWidget
            // leave the ones below focused, so they are drawn over them.
            if (w.focused)
            {
                w.paint(g);
            }
        }
    }

    /**
     * 处理Java按键
     * 
     * @param keyCode
     */
    protected final void keyPressed(int keyCode)
    {
        // KeyInput first records the press. snapshotKeys then returns the key state that widgets
        // test with bit masks such as KEY_FIRE. That value is posted as message type 1 and reaches
        // a widget through handleMessage.
        KeyInput.pressKey(keyCode, this);

        lastKey = KeyInput.snapshotKeys();
        MessageLoop.post(this, 1, lastKey, null);
    }

    protected final void keyReleased(int keyCode)
    {
        // A release only updates KeyInput; no message is posted.
        KeyInput.releaseKey(keyCode, this);
    }

    protected final void pointerPressed(int x, int y)
    {
        super.pointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y)
    {
        super.pointerReleased(x, y);
    }

    protected final void sizeChanged(int w, int h)
    {
        super.sizeChanged(w, h);
        // Only repaints; screenWidth and screenHeight keep the values read in the constructor.
        repaint();
    }

    /**
     * 提交命令
     */
    public final void onCommand(Command cmd, Widget sender)
    {}

    /**
     * Creates the instance lazily; on later calls the Display argument is ignored.
     */
    public static MainCanvas getInstance(Display display)
    {
        if (instance == null)
        {
            // 创建类的实例，并有参数初始化该实例
            instance = new MainCanvas(display);
        }
        return instance;
    }

    /**
     * 处理键盘事件
     */
    public final void onKeyEvent(int keyCode)
    {
    }

    /**
     * 显示窗体
     * 
     * @param newWidget
     */
    public final void showWidget(Widget newWidget)
    {

        // Unfocuses every existing widget so only the new one is painted and gets keys. The new
        // widget is then sized to the band between the bars and pushed on top.
        for (int i = 0; i < widgets.size(); ++i)
        {
            Widget w = (Widget) widgets.elementAt(i);

            w.focused = false;
        }
        newWidget.focused = true;
        newWidget.marginX = 0;
        newWidget.marginY = MainCanvas.marginY;
        newWidget.width = MainCanvas.screenWidth;
        newWidget.height = MainCanvas.screenHeight - (MainCanvas.marginY << 1);
        widgets.addElement(newWidget);
        repaint();
    }

    /**
     * 显示窗体
     * 
     * @param w
     */
    public final void addWidget(Widget w)
    {
        // Unlike showWidget, this leaves lower widgets focused and does not set width or height,
        // so the added widget is painted as an overlay on the current screen.
        w.focused = true;
        w.marginX = 0;
        w.marginY = MainCanvas.marginY;
        widgets.addElement(w);
        repaint();
    }

    /**
     * 移除窗体
     * 
     * @param w
     */
    public final void removeWidget(Widget w)
    {
        Widget widget = null;
        // Scans from the top for w and refocuses the widget directly below it, so painting and
        // keys go back there. If w is not in the stack, focus does not change and removeElement
        // removes nothing.
        for (int i = widgets.size() - 1; i >= 0; i--)
        {
            widget = (Widget) widgets.elementAt(i);
            if (widget == w)
            {
                Widget previousWidget = (Widget) widgets.elementAt(i - 1);
                previousWidget.focused = true;
                break;
            }
        }

        widgets.removeElement(w);
        repaint();
    }

    /**
     * 移除最新增加的窗体
     */
    public final void popWidget()
    {
        // Removes the top widget without refocusing the one below it.
        widgets.removeElement(widgets.lastElement());
        repaint();
    }

    /**
     * 返回到帐号设置窗体, 窗体较少时显示主菜单
     */
    public final void backToHome()
    {
        // With more than two widgets, removes widgets from the top down until a RegisterForm is
        // found and focuses it; otherwise it pushes a new main menu. For example, [welcome, menu,
        // RegisterForm, balance] becomes [welcome, menu, RegisterForm].
        int size = widgets.size();
        if (size >2){
            int i = size - 1;
        	Widget widget = null; 
            for (; i >= 0; i--)
            {
                widget = (Widget) widgets.elementAt(i);
                if (widget instanceof RegisterForm)
                {
                    widget.focused = true;
                    break;
                }else{
                	// Removing the current top element does not shift lower indices, so i stays
                	// valid as it counts down. If no RegisterForm is found, every widget is
                	// removed.
                	widgets.removeElement(widget);
                }
            }
        }else{
            MainMenuPage menuPage = new MainMenuPage();
            menuPage.focused = true;
            MainCanvas.instance.showWidget(menuPage);
            
        }
        MainCanvas.instance.repaint();
    }

    /**
     * Displayable 处理登录界面
     * @param d
     */
    public final void setScreen(Displayable d)
    {
        // Hands the device display to another Displayable, such as the text-input screen.
        display.setCurrent(d);
    }

    /**
     * 显示该工程界面
     */
    public final void showMainCanvas()
    {
        // 清空按键状态信息
        KeyInput.resetKeys();

        // Key state is cleared before the canvas becomes current again, so presses recorded before
        // the switch are discarded.
        display.setCurrent(instance);
    }

    /**
     * 处理异步消息
     * 
     * @param type
     * @param data
     */
    public final boolean handleMessage(int type, int data)
    {
        // Type 1 delivers a key snapshot to the focused widget and type 2 advances KeyInput
        // through tick. Types 3 to 6 and 13 are accepted without action, and any other type
        // returns false.
        switch (type)
        {
            case 1:
                // 激活的子窗体, 从最后一个开始查找
                Widget activeWidget = null;
                // Searches from the top down to index 1, so index 0 is never checked. If nothing
                // above index 0 is focused, the widget at index 1 still gets the key. With a
                // single widget the loop does not run and no widget gets the key.
                for (int i = this.widgets.size() - 1; i > 0; --i)
                {
                    activeWidget = (Widget) this.widgets.elementAt(i);

                    if (activeWidget.focused)
                    {
                        break;
                    }
                }
                if (activeWidget != null)
                    activeWidget.keyPressed(data);
                return true;

            case 2:
                KeyInput.tick();
                return true;

            case 3:
                return true;

            case 4:
                return true;

            case 5:
                return true;

            case 6:
                return true;

            case 13:
                return true;
            default:
                return false;
        }
    }

	/**
	 * Holds the most recent alert created by loadRecords when reading fails.
	 */
	private Alert errorAlert = null;

	/**
	 * 加载登录信息
	 */
	private void loadRecords() {
		RecordStore rs = null;
		try {
			// Opens the store, creating it if it is missing. If opening fails, an alert is shown
			// and loading stops.
			rs = RecordStore.openRecordStore(MainCanvas.recordStoreName, true);
		} catch (Exception ex) {
			errorAlert = new Alert("读取数据失败", ex.toString(), null, AlertType.WARNING);
			errorAlert.setTimeout(Alert.FOREVER);
			display.setCurrent(errorAlert);
		}
		if (rs == null) {
			return;
		}
		try {
			// RMS record IDs start at 1, and IDs 1, 2 and 3 map to phone number, user name and
			// password. Empty records are skipped, leaving the field unchanged, and records after
			// 3 are read but not stored.
			for (int i = 1; i <= rs.getNumRecords(); i++) {
				if (rs.getRecordSize(i) > 0) {
					byte[] data = new byte[rs.getRecordSize(i)];
					rs.getRecord(i, data, 0);
					if (1 == i) {
						// Decoded with the platform default encoding, matching the plain
						// getBytes() calls in saveAccount.
						MainCanvas.phoneNumber = new String(data, 0, data.length);
					} else if (2 == i) {
						MainCanvas.userName = new String(data, 0, data.length);
					} else if (3 == i) {
						MainCanvas.password = new String(data, 0, data.length);
					}
				}
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			errorAlert = new Alert("读取数据失败", ex.toString(), null, AlertType.WARNING);
			errorAlert.setTimeout(Alert.FOREVER);
			display.setCurrent(errorAlert);
		}
	}
}
