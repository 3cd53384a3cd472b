package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.App.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test for each job of ../shared/jobs.md; the right soft keys that leave the app are in the Exit tests. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
    @BeforeClass
    public static void startApp() throws Exception
    {
        // job01 checks the screens the start left behind, so it must run first; the method names
        // fix that order.
        App.start();
    }

    @Test
    public void job01_startRunsTheProgressBarIntoTheAccountFormOrTheMainMenu() throws Exception
    {
        WelcomeScreen welcome = (WelcomeScreen) widgets().elementAt(0);
        assertTrue(WelcomeScreen.getSlideOffset(welcome) > 0);
        RegisterForm form = (RegisterForm) widgets().elementAt(1);
        assertSame(form, top());
        assertTrue((Boolean) get(form, "welcomeMode"));

        // an account saved in records 1-3: the next start reads it and the bar runs into the main menu
        RecordStore rs = RecordStore.openRecordStore(MainCanvas.recordStoreName, true);
        String[] saved = { "13811110001", "8888", "123456" };
        // Overwrites records that exist and adds the rest, so ids 1-3 hold this account whether or
        // not an earlier test saved one.
        for (int i = 0; i < 3; i++)
            if (rs.getNumRecords() > i)
                rs.setRecord(i + 1, saved[i].getBytes(), 0, saved[i].length());
            else
                rs.addRecord(saved[i].getBytes(), 0, saved[i].length());
        // loadRecords runs at start, so it is called by reflection to read the account just saved.
        java.lang.reflect.Method load = MainCanvas.class.getDeclaredMethod("loadRecords");
        load.setAccessible(true);
        load.invoke(MainCanvas.instance);
        assertEquals("8888", MainCanvas.userName);
        // A fresh task is stepped by hand instead of restarting the MIDlet, for at most 200 steps.
        WelcomeProgressTask bar = new WelcomeProgressTask(new WelcomeScreen());
        for (int i = 0; i < 200 && !(top() instanceof MainMenuPage); i++)
            bar.run();
        assertTrue(top() instanceof MainMenuPage);
    }

    @Test
    public void job02_existingAccountIsSavedAndOpensTheMainMenu() throws Exception
    {
        welcomePage();
        key(DOWN);
        key(FIRE); // 已有帐号
        // Saving with every field empty is refused first.
        key(LEFT_SOFT);
        assertEquals("信息不规范，请正确填写!", dialog());
        // Closes the dialog; the text entry below presses FIRE again, on the phone field.
        key(FIRE);
        type("13811110002");
        key(DOWN);
        type("8888");
        key(DOWN);
        type("123456");
        key(LEFT_SOFT); // 保存
        assertEquals("帐号保存成功!", dialog());
        assertEquals("13811110002", record(1));
        assertEquals("8888", record(2));
        assertEquals("123456", record(3));
        // Dismissing the success dialog leads to the main menu.
        key(LEFT_SOFT);
        assertTrue(top() instanceof MainMenuPage);
    }

    @Test
    public void job03_autoRegisterStoresTheNewAccount() throws Exception
    {
        welcomePage();
        key(FIRE); // 注册，获取话费
        assertTrue(top() instanceof RegisterScreen);
        type("13811110003");
        key(LEFT_SOFT);
        assertEquals("赠送话费和帐号已申请成功，请马上体验!", dialog());
        key(LEFT_SOFT);
        assertTrue(top() instanceof MainMenuPage);
        // The log line carries the request's parameters and the reply, so the account stored must
        // be the one the service gave.
        assertTrue(lastRequest("AutoRegister.do").endsWith("&n=13811110003 -> r=0&a=" + MainCanvas.userName + "&ap=" + MainCanvas.password));
        assertEquals("13811110003", record(1));
        assertEquals(MainCanvas.userName, record(2));
        assertEquals(MainCanvas.password, record(3));

        // a notice of exactly one page does not scroll, and paints
        RegisterScreen notice = null;
        // Starts from an empty text and adds one sentence at a time until a page is full; the next
        // assertion fails if the last sentence overshoots by a line.
        for (String text = ""; notice == null || (Integer) get(notice, "lineCount") < (Integer) get(notice, "pagesize"); text += "话E通郑重承诺。")
            notice = new RegisterScreen(text);
        assertEquals(get(notice, "pagesize"), get(notice, "lineCount"));
        notice.keyPressed(KeyInput.KEY_DOWN);
        assertEquals(0, get(notice, "currentPage"));
        notice.paint(Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics());
    }

    @Test
    public void job04_mainMenuGridOpensEntriesAndHelp() throws Exception
    {
        MainMenuPage menu = mainMenu();
        key(RIGHT);
        key(FIRE); // 帐号管理
        assertTrue(top() instanceof MenuScreen);
        // The right soft key on a sub-menu returns to the same menu object, not a new one.
        key(RIGHT_SOFT);
        assertSame(menu, top());
        // The left soft key on the main menu opens the help text.
        key(LEFT_SOFT);
        TextPanel help = (TextPanel) top();
        key(DOWN);
        assertEquals(1, get(help, "scrollIndex"));
        key(UP);
        assertEquals(0, get(help, "scrollIndex"));
        key(RIGHT_SOFT);
        assertSame(menu, top());
        TextPanel note = new TextPanel("话E通"); // a text shorter than the view does not scroll away
        note.keyPressed(KeyInput.KEY_DOWN);
        assertEquals(0, get(note, "scrollIndex"));
    }

    @Test
    public void job05_twoPartyCallIsSubmitted() throws Exception
    {
        signIn("13811110005");
        mainMenu();
        key(FIRE); // 电话呼叫
        key(FIRE); // 两方通话
        assertTrue(top() instanceof TwoPartyCallScreen);
        type("02012345678");
        // tap without sync, since the call's answer arrives later and is polled for below.
        tap(LEFT_SOFT);
        waitFor("the call's answer", () -> "呼叫提交成功,请等待...".equals(dialog()));
        assertTrue(lastRequest("CallingService.do").endsWith("&cm=13811110005&cb=02012345678 -> r=1"));
        // Drains the messages queued so far before polling for the call menu.
        sync();
        waitFor("the call menu", () -> top() instanceof CallMenuScreen);
    }

    @Test
    public void job06_multiPartyCallCarriesTheCheckedContactsAndTypedNumbers() throws Exception
    {
        signIn("13811110006");
        mainMenu();
        key(FIRE);
        key(RIGHT);
        key(FIRE); // 多方通话
        MultiPartyCallScreen screen = (MultiPartyCallScreen) top();
        key(FIRE); // 张三
        key(DOWN);
        key(FIRE); // Li Si
        // From the second contact, three UPs pass the first contact and reach the number field.
        key(UP);
        key(UP);
        key(UP); // the number field
        type("02088886666");
        key(DOWN);
        key(FIRE); // the add icon: 匿名
        Vector items = (Vector) get(get(screen, "contactSelector"), "items");
        assertEquals("匿名", ((StringUtil) items.lastElement()).key);
        tap(LEFT_SOFT);
        waitFor("the call's answer", () -> "呼叫提交成功!".equals(dialog()));
        String call = lastRequest("CallingService.do");
        // The list starts at 张三, so the two incomplete phone book entries are not offered. Checked
        // contacts come first, then the typed number.
        assertTrue(call, call.contains("&cb=13900000001,13900000002,02088886666&") && call.endsWith(" -> r=1"));
        sync();
        waitFor("the call menu", () -> top() instanceof CallMenuScreen);
    }

    @Test
    public void job07_balanceShowsTheSumAndTheNotice() throws Exception
    {
        signIn("13811110007");
        mainMenu();
        key(RIGHT);
        key(FIRE);
        key(FIRE); // 查询余额
        BalanceScreen screen = (BalanceScreen) top();
        // Polled together with busy, so the test waits for the load to finish, not just for the
        // value.
        waitFor("the balance", () -> !screen.busy && "3.0".equals(get(screen, "balance")));
        assertTrue(((String) get(screen, "message")).startsWith("尊敬的用户" + MainCanvas.userName + "，"));
        long start = System.currentTimeMillis();
        screen.paint(Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics());
        // The 300 ms bound fails a paint that waits on the network.
        assertTrue("painting blocks", System.currentTimeMillis() - start < 300);
        screen.keyPressed(KeyInput.KEY_FIRE); // the status bar is gone
    }

    @Test
    public void job08_accountSettingsAreSavedAndSent() throws Exception
    {
        signIn("13811110008");
        mainMenu();
        key(RIGHT);
        key(FIRE);
        key(RIGHT);
        key(FIRE); // 帐号设置
        RegisterForm form = (RegisterForm) top();
        // Account settings reuse the account form in mode 1.
        assertEquals(1, form.mode);
        type("13811118888");
        key(LEFT_SOFT);
        assertEquals("账号设置成功", dialog());
        assertTrue(lastRequest("SETPhoneSerive.do").endsWith("&n=13811118888&a=" + MainCanvas.userName + "&p=" + MainCanvas.password + " -> r=1"));
        assertEquals("13811118888", MainCanvas.phoneNumber);
        assertEquals("13811118888", record(1));
        key(LEFT_SOFT);
        assertSame(form, top());

        serviceDown(true); // an earlier success is not shown again
        try
        {
            key(LEFT_SOFT);
            assertEquals("", dialog());
            key(LEFT_SOFT);
        }
        finally
        {
            // Restored in finally so later tests reach the service even when an assertion fails.
            serviceDown(false);
        }
    }

    @Test
    public void job09_changedPasswordIsSentAndStored() throws Exception
    {
        signIn("13811110009");
        // Kept before the change, since the request must carry the old password.
        String old = MainCanvas.password;
        mainMenu();
        key(RIGHT);
        key(FIRE);
        key(RIGHT);
        key(RIGHT);
        key(FIRE); // 修改密码
        assertTrue(top() instanceof ChangePasswordPage);
        type(old);
        key(DOWN);
        type("654321");
        key(DOWN);
        type("654321");
        key(LEFT_SOFT);
        assertEquals("密码修改成功!", dialog());
        assertTrue(lastRequest("UpdatePasswd.do").endsWith("&op=" + old + "&np=654321 -> r=1"));
        assertEquals("654321", MainCanvas.password);
        assertEquals("654321", record(3));
        key(FIRE);

        serviceDown(true); // a second change on the page, not sent: not stored
        try
        {
            // Focus stays on the confirm field, so two UPs reach the old password field.
            key(UP);
            key(UP);
            type("654321");
            key(DOWN);
            type("777777");
            key(DOWN);
            type("777777");
            key(LEFT_SOFT);
            assertEquals("密码修改失败!", dialog());
            // A failed change keeps both the in-memory and the stored password.
            assertEquals("654321", MainCanvas.password);
            assertEquals("654321", record(3));
            key(FIRE);
        }
        finally
        {
            serviceDown(false);
        }
    }

    @Test
    public void job10_rechargeCardIsSubmittedWithItsType() throws Exception
    {
        signIn("13811110010");
        mainMenu();
        key(RIGHT);
        key(RIGHT);
        key(FIRE); // 帐号充值
        assertTrue(top() instanceof RechargeMenu);
        key(RIGHT);
        key(FIRE); // 移动充值
        assertTrue(top() instanceof RechargeForm);
        type("1111222233");
        key(DOWN);
        type("999888");
        key(DOWN);
        type("50");
        key(LEFT_SOFT); // 充值
        assertEquals("提交完成，稍候请查询(2-5分钟)!", dialog());
        // payType=1 is the type of the 移动充值 entry, as RechargeForm("移动充值", 1) in the rules tests
        // also uses.
        assertTrue(lastRequest("PhoneTOServerPayService.do").endsWith("&cardNo=1111222233&cardPass=999888&payMoney=50&payType=1 -> r=1"));
        key(FIRE);
    }

    @Test
    public void job11_textEntryWritesBackOnOkAndKeepsTheTextOnBack() throws Exception
    {
        mainMenu();
        key(FIRE);
        key(FIRE); // 两方通话
        InputField field = (InputField) get(top(), "numberField");
        TextInputScreen screen = textScreen();
        // The mask drops modifier flags such as PASSWORD, leaving the constraint itself.
        assertEquals(TextField.PHONENUMBER, screen.getConstraints() & TextField.CONSTRAINT_MASK);
        screen.setString("13800000011");
        screen.commandAction((Command) get(screen, "okCommand"), screen);
        // OK writes the text back at once, before the display has switched.
        assertEquals("13800000011", field.text);
        waitFor("the canvas back", () -> MainCanvas.instance.display.getCurrent() == MainCanvas.instance);
        screen = textScreen();
        // Reopening shows the field's current text.
        assertEquals("13800000011", screen.getString());
        screen.setString("1");
        screen.commandAction((Command) get(screen, "backCommand"), screen);
        // Back drops the edit and leaves the field unchanged.
        assertEquals("13800000011", field.text);
    }

    @Test
    public void job12_unreachableServiceShowsTheFailureUntilCancelled() throws Exception
    {
        signIn("13811110012");
        mainMenu();
        key(RIGHT);
        key(FIRE);
        serviceDown(true);
        try
        {
            key(FIRE); // 查询余额
            BalanceScreen screen = (BalanceScreen) top();
            // The loading view appears only once the request runs, so both its presence and its
            // state are polled.
            waitFor("the failure", () -> get(screen, "loadingView") != null && ((StatusBar) get(screen, "loadingView")).state == -2);
            StatusBar bar = (StatusBar) get(screen, "loadingView");
            assertEquals("网络请求失败", get(bar, "failedText"));
            assertEquals("取消", bar.rightCommand.getLabel());
            // Cancel clears busy and removes the status bar from the screen's children.
            key(RIGHT_SOFT); // 取消
            assertFalse(screen.busy);
            assertTrue(((Vector) get(screen, "children")).isEmpty());
            // A second right soft key then leaves the balance screen.
            key(RIGHT_SOFT);
            assertTrue(top() instanceof MenuScreen);
        }
        finally
        {
            serviceDown(false);
        }
    }
}
