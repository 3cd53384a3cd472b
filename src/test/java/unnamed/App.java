package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import service.CallingService;

/** Runs the MIDlet once per JVM in MicroEmulator's Headless mode, with the calling-service stand-in and a phone book. */
final class App
{
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static int FIRE, UP, DOWN, LEFT, RIGHT;
    static CallingService service;
    static int port;

    static synchronized void start() throws Exception
    {
        // Every test class shares one app per JVM, so later calls return at once.
        if (service != null)
            return;
        service = new CallingService();
        // Port 0 lets the system pick a free port, which the proxy settings below then point at.
        port = service.start(0);
        // The app's HTTP requests go through this proxy, so they reach the local calling service.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        File contacts = File.createTempFile("contacts", ".txt");
        contacts.deleteOnExit();
        FileOutputStream out = new FileOutputStream(contacts);
        out.write("王五,\n,13900000009\n张三,13900000001\nLi Si,13900000002\n".getBytes("UTF-8")); // the first two lack a number, a name
        out.close();
        System.setProperty("pim.contacts", contacts.getPath());
        Headless.main(new String[] { "--appclassloader", "system", "com.lanrivo.MIDlet.Main" });
        // Waits at most 200 × 50 ms = 10 s and does not fail on timeout; if the canvas never
        // appeared, the key lookups below throw.
        for (int i = 0; i < 200 && (MainCanvas.instance == null || !(top() instanceof RegisterForm)); i++)
            Thread.sleep(50);
        Canvas c = MainCanvas.instance;
        // Key codes come from the emulated device, so they are read here; only the soft keys use
        // the fixed -6 and -7.
        FIRE = c.getKeyCode(Canvas.FIRE);
        UP = c.getKeyCode(Canvas.UP);
        DOWN = c.getKeyCode(Canvas.DOWN);
        LEFT = c.getKeyCode(Canvas.LEFT);
        RIGHT = c.getKeyCode(Canvas.RIGHT);
    }

    static Vector widgets() throws Exception
    {
        return (Vector) get(MainCanvas.instance, "widgets");
    }

    /** the widget that gets the keys: the last focused one, as MainCanvas.handleMessage finds it */
    static Widget top() throws Exception
    {
        Vector v = widgets();
        // Index 0 is never returned. If nothing is above it the result is null; if none above it
        // is focused, the one at index 1.
        for (int i = v.size() - 1; i > 0; i--)
            if (((Widget) v.elementAt(i)).focused)
                return (Widget) v.elementAt(i);
        return v.size() > 1 ? (Widget) v.elementAt(1) : null;
    }

    static Object get(Object o, String name) throws Exception
    {
        // Walks up the class chain so inherited fields are found too; once the top class has been
        // searched, the NoSuchFieldException is thrown.
        for (Class c = o.getClass();; c = c.getSuperclass())
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            }
            catch (NoSuchFieldException e)
            {
                if (c.getSuperclass() == null)
                    throw e;
            }
    }

    /** presses and releases a key, then waits until the message loop has handled it */
    static void key(int code) throws Exception
    {
        tap(code);
        sync();
    }

    static void tap(int code)
    {
        MainCanvas.instance.keyPressed(code);
        MainCanvas.instance.keyReleased(code);
    }

    static void sync() throws Exception
    {
        // The handler is posted after the key messages, so the latch opens once the loop has
        // reached it.
        final CountDownLatch done = new CountDownLatch(1);
        MessageLoop.post(new MessageHandler()
        {
            public boolean handleMessage(int msg, int code)
            {
                done.countDown();
                return true;
            }
        }, 1, 0, null);
        // The 20 s bound turns a hung loop into a failed test rather than a hanging run.
        assertTrue("the message loop is stuck", done.await(20, TimeUnit.SECONDS));
    }

    /** the text entered as a user does: fire on the focused input field, the text, and OK */
    static void type(String text) throws Exception
    {
        TextInputScreen screen = textScreen();
        screen.setString(text);
        // okCommand is read by reflection and invoked directly, as no one presses it in headless
        // mode.
        screen.commandAction((javax.microedition.lcdui.Command) get(screen, "okCommand"), screen);
        // The next key must reach the canvas, so this waits until the display has switched back.
        waitFor("the canvas back", () -> MainCanvas.instance.display.getCurrent() == MainCanvas.instance);
    }

    /** fire on the focused input field, and the TextInputScreen the display then shows */
    static TextInputScreen textScreen() throws Exception
    {
        key(FIRE);
        waitFor("the text screen", () -> MainCanvas.instance.display.getCurrent() instanceof TextInputScreen);
        return (TextInputScreen) MainCanvas.instance.display.getCurrent();
    }

    static String dialog() throws Exception
    {
        Widget w = top();
        return w instanceof WaitDialog ? (String) get(w, "message") : null;
    }

    static void waitFor(String what, Condition c) throws Exception
    {
        // Up to 400 × 50 ms = 20 s. The condition is checked once more after the loop, so one that
        // turns true on the last sleep still passes.
        for (int i = 0; i < 400 && !c.holds(); i++)
            Thread.sleep(50);
        assertTrue("waited for " + what, c.holds());
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static String record(int id) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(MainCanvas.recordStoreName, true);
        // Record ids start at 1; the tests read phone in 1, account in 2 and password in 3. The
        // bytes are decoded with the platform charset.
        return new String(rs.getRecord(id));
    }

    /** a new account of the stand-in, asked for directly, and taken by the app as a registered one */
    static void signIn(String phone) throws Exception
    {
        // Asks the calling service for a fresh account without going through the app's screens.
        InputStream in = new URL("http://127.0.0.1:" + port + "/AutoRegister.do?n=" + phone).openStream();
        String reply = new String(readAll(in), "UTF-8");
        MainCanvas.phoneNumber = phone;
        // For a reply such as "r=0&a=8888&ap=123456" this gives 8888, and 123456 below. If the
        // field is missing, replaceAll leaves the whole reply.
        MainCanvas.userName = reply.replaceAll(".*&a=([0-9]+).*", "$1");
        MainCanvas.password = reply.replaceAll(".*&ap=([0-9]+).*", "$1");
    }

    static byte[] readAll(InputStream in) throws Exception
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;)
            out.write(b);
        in.close();
        return out.toByteArray();
    }

    /** the main menu over the welcome screen, as WelcomeProgressTask shows it with an account saved */
    static MainMenuPage mainMenu() throws Exception
    {
        // Index 0, the welcome screen, stays; everything above it is popped.
        while (widgets().size() > 1)
            MainCanvas.instance.popWidget();
        MainMenuPage page = new MainMenuPage();
        page.focused = true;
        MainCanvas.instance.showWidget(page);
        return page;
    }

    /** the account form's welcome page over the welcome screen, as WelcomeProgressTask shows it with no account */
    static RegisterForm welcomePage() throws Exception
    {
        while (widgets().size() > 1)
            MainCanvas.instance.popWidget();
        // Clears only the account held in memory; the record store keeps its records.
        MainCanvas.phoneNumber = MainCanvas.userName = MainCanvas.password = null;
        RegisterForm form = new RegisterForm();
        // Mode 0 as at start; the account settings entry opens the form in mode 1.
        form.mode = 0;
        form.focused = true;
        form.ready = true;
        MainCanvas.instance.showWidget(form);
        return form;
    }

    /** points the app's requests at a closed port (down) or back at the stand-in */
    static void serviceDown(boolean down) throws Exception
    {
        // A port bound and closed at once has no listener, so the app's requests fail to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(down ? closed.getLocalPort() : port));
    }

    /** the last line the stand-in logged for a request name */
    static String lastRequest(String name)
    {
        // Searched from the end so the latest matching request wins; null if none was logged.
        for (int i = service.log.size() - 1; i >= 0; i--)
            if (service.log.get(i).startsWith(name))
                return service.log.get(i);
        return null;
    }
}
