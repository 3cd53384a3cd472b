package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.App.*;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The rules, branches and error paths the jobs rest on. */
public class RulesTest
{
    @BeforeClass
    public static void startApp() throws Exception
    {
        App.start();
    }

    @Test
    public void splitKeepsRepeatedDelimitersAsText() throws Exception
    {
        // A doubled delimiter is kept as text, a trailing one adds no empty item, and an empty
        // input gives null.
        assertEquals(v("r=1", "rt=a&&b", "eM=2"), StringUtil.split("r=1&rt=a&&b&eM=2", "&"));
        assertEquals(v("r=1"), StringUtil.split("r=1&", "&"));
        assertEquals(v("r=1"), StringUtil.split("r=1", "&"));
        assertNull(StringUtil.split("", "&"));
    }

    private static Vector v(String... items)
    {
        Vector v = new Vector();
        for (String s : items)
            v.addElement(s);
        return v;
    }

    @Test
    public void wrapTextBreaksLinesNarrowerThanTheWidth() throws Exception
    {
        Font font = Font.getDefaultFont();
        String text = "话E通郑重承诺：保障注册用户的手机号码安全，保证注册信息不做第三方使用。";
        // Each line must be strictly narrower than 100 pixels, and the lines must join back to the
        // text with nothing dropped or added.
        Vector lines = StringUtil.wrapText(font, text, 100);
        assertTrue(lines.size() > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++)
        {
            assertTrue(font.stringWidth((String) lines.elementAt(i)) < 100);
            joined.append(lines.elementAt(i));
        }
        assertEquals(text, joined.toString());
    }

    @Test
    public void urlEncoderKeepsUrlCharactersAndEscapesTheRest() throws Exception
    {
        // Letters, digits and URL punctuation pass. '%', space, '"' and non-ASCII are escaped, the
        // latter as UTF-8 bytes: 中 becomes %E4%B8%AD.
        assertEquals("http://h:9/a.do?x=1&y=a-b_c.d*(!)~+@,;$#%25%20%E4%B8%AD%22",
                UrlEncoder.encode("http://h:9/a.do?x=1&y=a-b_c.d*(!)~+@,;$#% 中\""));
    }

    @Test
    public void keyInputMapsDigitsGameActionsAndSoftKeys() throws Exception
    {
        int[][] keys = { { '0', KeyInput.KEY_NUM0 }, { '9', KeyInput.KEY_NUM9 }, { '*', KeyInput.KEY_STAR }, { '#', KeyInput.KEY_POUND },
                { UP, KeyInput.KEY_UP }, { DOWN, KeyInput.KEY_DOWN }, { LEFT, KeyInput.KEY_LEFT }, { RIGHT, KeyInput.KEY_RIGHT },
                { FIRE, KeyInput.KEY_FIRE }, { LEFT_SOFT, KeyInput.KEY_SOFT1 }, { RIGHT_SOFT, KeyInput.KEY_SOFT2 } };
        Canvas c = MainCanvas.instance;
        // Clears key state left by earlier tests.
        KeyInput.resetKeys();
        for (int[] k : keys)
        {
            KeyInput.pressKey(k[0], c);
            assertEquals(k[1] | 0x80000, KeyInput.snapshotKeys());
            // A second snapshot returns the same value, so reading does not clear a held key.
            assertEquals("held down", k[1] | 0x80000, KeyInput.snapshotKeys());
            KeyInput.releaseKey(k[0], c);
            // Releasing clears every bit.
            assertEquals(0, KeyInput.snapshotKeys());
        }
    }

    @Test
    public void listBoxChecksAtMostTenAndScrollsWithTheSelection() throws Exception
    {
        ListBox box = new ListBox();
        box.checkMode = true;
        box.height = 8 + 4 * 25; // four rows a page
        final int[] events = { 0 };
        box.listener = new MenuListener()
        {
            public void onCommand(Command c, Widget w)
            {
            }

            public void onKeyEvent(int index)
            {
                events[0]++;
            }
        };
        for (int i = 0; i < 12; i++)
            box.addItem("n" + i, "1390000000" + i);
        box.select(0);
        // Twelve rounds of check and move down; the limit of ten leaves the last two unchecked.
        for (int i = 0; i < 12; i++)
        {
            box.keyPressed(KeyInput.KEY_FIRE);
            box.keyPressed(KeyInput.KEY_DOWN);
        }
        assertEquals(10, box.countChecked());
        assertFalse(box.getSelectedItem().checked);
        assertEquals(12, events[0]);
        // The selection stops at the last item, 11. With four rows a page, topIndex is 11 - 4 + 1
        // = 8.
        assertEquals(11, box.selectedIndex);
        assertEquals(8, box.topIndex);
        for (int i = 0; i < 12; i++)
            box.keyPressed(KeyInput.KEY_UP);
        assertEquals(0, box.selectedIndex);
        // Scrolling up brings topIndex back with the selection.
        assertEquals(0, box.topIndex);
        box.keyPressed(KeyInput.KEY_FIRE); // at the limit a checked item can still be unchecked
        assertEquals(9, box.countChecked());
    }

    @Test
    public void itemGridMovesStopAtTheEdges() throws Exception
    {
        ItemGrid grid = new ItemGrid();
        grid.marginY = MainCanvas.marginY;
        // Three items wide and two rows high lays out the five items as 3 + 2.
        grid.width = 3 * (Integer) get(grid, "itemWidth");
        grid.height = 2 * (Integer) get(grid, "itemHeight");
        final int[] selected = { -1 };
        grid.listener = new MenuListener()
        {
            public void onCommand(Command c, Widget w)
            {
            }

            public void onKeyEvent(int index)
            {
                selected[0] = index;
            }
        };
        for (int i = 0; i < 5; i++)
            grid.addItem("item" + i, null);
        grid.selectItem(0);
        grid.paint(Image.createImage(grid.width, grid.height + 2 * MainCanvas.marginY).getGraphics()); // lays out three columns
        // Each pair is a move and the index then reported. From 1, DOWN reaches 4; from 2, DOWN
        // also reaches 4, as no item sits under it; RIGHT from 4 stays.
        int[][] moves = { { KeyInput.KEY_LEFT, 0 }, { KeyInput.KEY_UP, 0 }, { KeyInput.KEY_RIGHT, 1 }, { KeyInput.KEY_DOWN, 4 },
                { KeyInput.KEY_RIGHT, 4 }, { KeyInput.KEY_DOWN, 4 }, { KeyInput.KEY_UP, 1 }, { KeyInput.KEY_RIGHT, 2 }, { KeyInput.KEY_DOWN, 4 } };
        for (int[] m : moves)
        {
            grid.keyPressed(m[0]);
            // FIRE reports the selection through the listener, which is what is checked.
            grid.keyPressed(KeyInput.KEY_FIRE);
            assertEquals(m[1], selected[0]);
        }
    }

    @Test
    public void httpRequestRetriesRedirectsAndReportsErrorsBeforeCompleting() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final int[] moved = { 0 };
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = "r=1".getBytes();
            // /moved redirects to the root by an absolute Location while fewer than three were
            // answered; /relative always redirects by a relative one.
            if (path.equals("/moved") && moved[0]++ < 3 || path.equals("/relative"))
                exchange.getResponseHeaders().set("Location", path.equals("/moved") ? base + "/" : "/moved");
            // 500 for /broken, 302 when a Location was set, else 200. Every reply carries the body
            // r=1.
            int status = path.equals("/broken") ? 500 : exchange.getResponseHeaders().containsKey("Location") ? 302 : 200;
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // A port bound and released at once, for a refused connection.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        try
        {
            assertEquals("1 2 1 2 4 5 data:r=1 complete 6", fetch(base + "/moved", true)); // to the location
            // Only one redirect was answered, as the root does not redirect again.
            assertEquals(1, moved[0]);
            // A relative Location ends the request with no data and no error.
            assertEquals("1 2 complete", fetch(base + "/relative", true));
            assertEquals("1 2 error complete", fetch(base + "/broken", true));
            // A refused connection is reported like a server error, and completion still follows.
            assertEquals("1 2 error complete", fetch("http://127.0.0.1:" + closed.getLocalPort() + "/", true));
            assertEquals("1 2 4 5 data:r=1 complete 6", fetch(base + "/", false)); // POST, the default
        }
        finally
        {
            server.stop(0);
        }
    }

    /** the callbacks of one request (GET, or the default POST): progress states, data, errors and completion */
    private static String fetch(String url, boolean get)
    {
        final StringBuffer events = new StringBuffer();
        HttpRequest request = new HttpRequest();
        request.setListener(new HttpCallback()
        {
            public boolean onData(byte[] buffer)
            {
                events.append(" data:").append(new String(buffer));
                return true;
            }

            public void onComplete(String error)
            {
                events.append(" complete");
            }

            public void onError()
            {
                events.append(" error");
            }

            public void onProgress(int state)
            {
                events.append(' ').append(state);
            }
        });
        request.setUrl(url);
        if (get)
            request.useGet(1);
        // run is called on this thread, and the events are read after it returns.
        request.run();
        return events.toString().trim();
    }

    @Test
    public void accountFormsRejectBadInput() throws Exception
    {
        // The log size is compared at the end: a rejected form must not send a request.
        int sent = service.log.size();
        RegisterForm form = welcomePage();
        key(DOWN);
        key(FIRE); // 已有帐号
        // Each case breaks one rule: no phone, a 10-digit phone, a 13-character password.
        String[][] bad = { { null, "8888", "123456" }, { "1381111000", "8888", "123456" }, { "13811110000", "8888", "1234567890123" } };
        for (String[] fields : bad)
        {
            fill(form, new String[] { "phoneField", "accountField", "passwordField" }, fields);
            key(LEFT_SOFT);
            assertEquals("信息不规范，请正确填写!", dialog());
            key(FIRE);
        }
        // welcomePage cleared the account, so none of the bad forms saved one.
        assertNull(MainCanvas.userName);

        welcomePage();
        key(FIRE); // 注册，获取话费
        key(LEFT_SOFT);
        assertEquals("手机号码为空，请重新输入!", dialog());
        key(FIRE);
        type("1381111000");
        key(LEFT_SOFT);
        assertEquals("手机号码输入不正确，请重新输入!", dialog());
        key(FIRE);
        assertEquals(sent, service.log.size());
    }

    /** the texts of a screen's input fields, as the text entry of job 11 leaves them */
    private static void fill(Widget screen, String[] fields, String[] texts) throws Exception
    {
        for (int i = 0; i < fields.length; i++)
            ((InputField) get(screen, fields[i])).text = texts[i];
    }

    @Test
    public void passwordChangeRejectsBadInput() throws Exception
    {
        signIn("13811120001");
        mainMenu();
        int sent = service.log.size();
        ChangePasswordPage page = new ChangePasswordPage();
        MainCanvas.instance.showWidget(page);
        // Each case passes the checks before it and breaks the next: old present, old correct, new
        // present, both equal, length 6-12.
        String[][] cases = { { null, null, null, "输入旧密码!" }, { "000000", null, null, "旧密码不正确!" },
                { MainCanvas.password, null, null, "输入新密码!" }, { MainCanvas.password, "654321", "654320", "新密码2次不同!" },
                { MainCanvas.password, "12345", "12345", "新密码位数  6-12位之间" } };
        for (String[] c : cases)
        {
            fill(page, new String[] { "oldPwdField", "newPwdField", "confirmPwdField" }, c);
            key(LEFT_SOFT);
            assertEquals(c[3], dialog());
            key(FIRE);
        }
        assertEquals(sent, service.log.size());
    }

    @Test
    public void callAndRechargeFormsRejectBadInput() throws Exception
    {
        signIn("13811120002");
        int sent = service.log.size();
        mainMenu();
        MainCanvas.instance.showWidget(new TwoPartyCallScreen());
        // Ten digits, where the valid numbers in these tests have eleven.
        type("1381112000");
        key(LEFT_SOFT);
        assertEquals("手机号码不正确，请重新输入！", dialog());
        key(FIRE);
        MainCanvas.instance.showWidget(new MultiPartyCallScreen());
        // Nothing is checked or typed, so the call is refused before any request.
        key(LEFT_SOFT);
        assertEquals("请先选择呼叫号码!", dialog());
        key(FIRE);
        MainCanvas.instance.showWidget(new RechargeForm("移动充值", 1));
        // Only the card number is typed; the password and amount stay empty.
        type("1111222233");
        key(LEFT_SOFT);
        assertEquals("充值信息不正确，请重新输入！", dialog());
        key(FIRE);
        assertEquals(sent, service.log.size());
    }

    @Test
    public void balanceIsTheSumCutToTwoDecimals() throws Exception
    {
        BalanceScreen screen = new BalanceScreen();
        // The timer is cancelled so only the data fed below sets the values checked.
        BalanceScreen.getTimer(screen).cancel();
        // 10.5 + 3.126 + 0.003 = 13.629, cut, not rounded, to 13.62. The text after "$#" in R200
        // becomes the message.
        screen.onData("r=1&rt=10.5&eM=3.126&pM=0.003&R200=T$#余额".getBytes("UTF-8"));
        assertEquals("13.62", get(screen, "balance"));
        assertEquals("余额", get(screen, "message"));
        screen = new BalanceScreen();
        BalanceScreen.getTimer(screen).cancel();
        // A negative r leaves the balance at 0.0 whatever the other fields hold.
        screen.onData("r=-1&rt=10.5&eM=3".getBytes("UTF-8"));
        assertEquals("0.0", get(screen, "balance"));
    }

    @Test
    public void callCodesBecomeTheirMessages() throws Exception
    {
        signIn("13811120003");
        // Each case breaks one thing the service checks: the password, a caller number not bound
        // to the account, a callee with '+'. The expected messages keep their trailing space, and
        // the match is exact.
        String[][] cases = { { "13811120003", "000000", "02012345678", "帐号或密码错误 " },
                { "13811129999", MainCanvas.password, "02012345678", "主叫号码与帐号绑定号码不一致" },
                { "13811120003", MainCanvas.password, "+8602012345678", "被叫号码不规范 " } };
        for (String[] c : cases)
        {
            MainCanvas.phoneNumber = c[0];
            MainCanvas.password = c[1];
            mainMenu();
            TwoPartyCallScreen screen = new TwoPartyCallScreen();
            MainCanvas.instance.showWidget(screen);
            fill(screen, new String[] { "numberField" }, new String[] { c[2] }); // a handset's text box may take '+'
            key(LEFT_SOFT);
            assertEquals(c[3], dialog());
            key(FIRE);
        }
    }

    @Test
    public void accountCodesBecomeTheirMessages() throws Exception
    {
        signIn("13811120004");
        welcomePage();
        key(FIRE);
        type("13811120004"); // registered already
        key(LEFT_SOFT);
        assertTrue(dialog().startsWith("该号码已注册"));
        key(FIRE);

        signIn("13811120005");
        MainCanvas.password = "111111"; // not the service's
        mainMenu();
        RegisterForm form = new RegisterForm();
        // Mode 1, the account settings form.
        form.mode = 1;
        MainCanvas.instance.showWidget(form);
        type("13811129995");
        key(LEFT_SOFT);
        assertEquals("帐号或密码错误，设置失败", dialog());
        key(LEFT_SOFT);
        assertEquals("13811120005", MainCanvas.phoneNumber); // the rejected setting is not kept
        assertEquals("13811120005", record(1));

        MainCanvas.instance.showWidget(new ChangePasswordPage());
        // The old password matches the app's own, so the page sends the change and the service
        // refuses it.
        type("111111");
        key(DOWN);
        type("654321");
        key(DOWN);
        type("654321");
        key(LEFT_SOFT);
        assertEquals("密码修改失败!", dialog());
        key(FIRE);
        assertEquals("111111", MainCanvas.password);
    }

    @Test
    public void balanceAndRechargeCodesBecomeTheirMessages() throws Exception
    {
        signIn("13811120006");
        // The wrong password makes the balance load fail with the service's message.
        MainCanvas.password = "000000";
        mainMenu();
        MainCanvas.instance.showWidget(new BalanceScreen());
        waitFor("the balance's answer", () -> "帐号或密码错误 ".equals(dialog()));
        key(FIRE);

        // Amount 0 is refused by the service. The same card then goes through once and is refused
        // the second time, so the order matters.
        String[][] cases = { { "0", "充值金额过小或过大 " }, { "50", "提交完成，稍候请查询(2-5分钟)!" }, { "50", "此卡已经使用过，请勿重复充值" } };
        for (String[] c : cases)
        {
            mainMenu();
            MainCanvas.instance.showWidget(new RechargeForm("移动充值", 1));
            type("1111222299");
            key(DOWN);
            type("999888");
            key(DOWN);
            type(c[0]);
            key(LEFT_SOFT);
            assertEquals(c[1], dialog());
            key(FIRE);
        }
    }
}
