package unnamed;

import com.lanrivo.MIDlet.Main;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Form with two states. In welcome mode it shows two buttons and holds no items; otherwise it
 * shows phone, account and password fields in that order in items. A status panel is appended
 * after them while a request runs, so it is always the last element.
 */
public final class RegisterForm extends Widget implements HttpCallback, MenuListener {
    private Vector items = new Vector(1, 1);
    private String flowCode = "400001001";
    private InputField phoneField;
    private InputField accountField;
    private InputField passwordField;
    private MenuCommand inputCommand;
    public int mode = -1;
    private RecordStore recordStore = null;
    private Alert alert;
    private boolean welcomeMode = false;
    /**
     * Snapshot of the credentials at construction. On a failed mode 1 setup, saveAccount
     * overwrites these MainCanvas values and the snapshot is written back; a successful setup
     * refreshes it.
     */
    private String savedPhone = MainCanvas.phoneNumber;
    private String savedAccount = MainCanvas.userName;
    private String savedPassword = MainCanvas.password;
    private String errorText = "";
    private Widget lastFocused = null;
    private StatusBar verifyPanel = null;
    private HttpRequest request = null;
    private String resultCode = null;
    private String responseBody = null;
    private boolean registerFocused = false;
    private MenuCommand saveCommand = new MenuCommand("保存", Command.ITEM, 1);
    public boolean ready = false;

    public RegisterForm() {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Welcome mode only when no account or password is stored. A missing phone number alone
        // still opens the edit fields.
        if(this.savedAccount != null && this.savedPassword != null) {
            this.welcomeMode = false;
        } else {
            this.welcomeMode = true;
        }

        if(!this.welcomeMode) {
            this.leftCommand = this.saveCommand;
            this.rightCommand = MainCanvas.backCommand;
            this.phoneField = new InputField(TextField.PHONENUMBER);
            this.inputCommand = new MenuCommand("input", Command.ITEM, 1);
            this.phoneField.command = this.inputCommand;
            this.phoneField.listener = this;
            this.phoneField.focused = true;
            // Screens narrower than 240 px use rows at y 45/75/105 with height 25; wider ones use
            // 45/95/145 with height 30. The labels in paint sit 5 px below each row and must move
            // with it.
            if(MainCanvas.screenWidth < 240) {
                this.phoneField.height = 25;
            } else {
                this.phoneField.height = 30;
            }

            this.phoneField.maxLength = 12;
            this.phoneField.x = 65;
            this.phoneField.y = 45;
            // Each field fills the rest of the row, e.g. 240 - 65 = 175 px wide.
            this.phoneField.width = MainCanvas.screenWidth - this.phoneField.x;
            InputField.setTextColor(250, 250, 250);
            this.items.addElement(this.phoneField);
            this.accountField = new InputField(TextField.NUMERIC);
            this.accountField.command = this.inputCommand;
            this.accountField.listener = this;
            this.accountField.focused = false;
            if(MainCanvas.screenWidth < 240) {
                this.accountField.y = 75;
                this.accountField.height = 25;
            } else {
                this.accountField.y = 95;
                this.accountField.height = 30;
            }

            this.accountField.x = 65;
            this.accountField.width = MainCanvas.screenWidth - this.accountField.x;
            this.accountField.maxLength = 10;
            InputField.setTextColor(250, 250, 250);
            this.items.addElement(this.accountField);
            this.passwordField = new InputField(TextField.NUMERIC);
            this.passwordField.command = this.inputCommand;
            this.passwordField.listener = this;
            this.passwordField.focused = false;
            if(MainCanvas.screenWidth < 240) {
                this.passwordField.y = 105;
                this.passwordField.height = 25;
            } else {
                this.passwordField.y = 145;
                this.passwordField.height = 30;
            }

            this.passwordField.x = 65;
            this.passwordField.width = MainCanvas.screenWidth - this.passwordField.x;
            this.passwordField.maxLength = 16;
            InputField.setTextColor(250, 250, 250);
            this.items.addElement(this.passwordField);
            // Prefills the fields with the stored credentials; null values leave the fields as
            // null.
            this.phoneField.text = this.savedPhone;
            this.accountField.text = this.savedAccount;
            this.passwordField.text = this.savedPassword;
        }

    }

    public final void paint(Graphics graphics) {
        graphics.setFont(this.font);
        this.paintSoftKeys(graphics);
        if(!this.welcomeMode) {
            graphics.setColor(250, 250, 255);
            if(MainCanvas.screenWidth < 240) {
                graphics.drawString("手机号", 10, 50, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("帐号", 10, 80, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("密码", 10, 110, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString("手机号", 10, 50, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("帐号", 10, 100, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("密码", 10, 150, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            graphics.setColor(0, 0, 255);
            // 140 px buttons centred horizontally, e.g. width 240 gives x = 50. Only the selected
            // button is filled.
            graphics.drawRoundRect((this.width - 140) / 2, 86, 140, 22, 15, 15);
            graphics.drawRoundRect((this.width - 140) / 2, 138, 140, 22, 15, 15);
            if(!this.registerFocused) {
                graphics.setColor(170, 187, 221);
                graphics.fillRoundRect((this.width - 140) / 2, 86, 140, 22, 15, 15);
                graphics.setColor(0, 119, 225);
                graphics.drawRoundRect((this.width - 140) / 2, 86, 140, 22, 15, 15);
            } else {
                graphics.setColor(170, 187, 221);
                graphics.fillRoundRect((this.width - 140) / 2, 138, 140, 22, 15, 15);
                graphics.setColor(0, 119, 225);
                graphics.drawRoundRect((this.width - 140) / 2, 138, 140, 22, 15, 15);
            }

            graphics.setColor(250, 250, 250);
            // Centres the caption: (width - 100) / 2 + (100 - textWidth) / 2, about (width -
            // textWidth) / 2, give or take one pixel from integer division.
            graphics.drawString("注册，获取话费", (this.width - 100) / 2 + (100 - this.font.stringWidth("注册，获取话费")) / 2, 90, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(250, 250, 250);
            graphics.drawString("已有帐号", (this.width - 100) / 2 + (100 - this.font.stringWidth("已有帐号")) / 2, 142, Graphics.TOP | Graphics.LEFT);
        }

        Widget item = null;

        // Items paint in list order, so the status panel added last draws over the fields.
        for(int index = 0; index < this.items.size(); ++index) {
            item = (Widget)this.items.elementAt(index);
            if(item != null) {
                item.paint(graphics);
            }
        }

    }

    // keyCode is a bit mask of the pressed keys
    public final void keyPressed(int keyCode) {
        WaitDialog dialog;
        // With no focused item this is the last element, and null when items is empty, as it is in
        // welcome mode.
        Widget focused = this.findFocusedItem();
        if((keyCode & KeyInput.KEY_FIRE) != 0) {
            if(!this.registerFocused) {
                if(this.welcomeMode) {
                    RegisterScreen registerScreen = new RegisterScreen("话E通郑重承诺：保障注册用户的手机号码安全，保证注册信息不做第三方使用，10分钟通话体验完全免费，不收取、不产生任何额外费用。");
                    MainCanvas.instance.showWidget(registerScreen);
                } else {
                    focused.keyPressed(keyCode);
                }
            } else {
                // Leaving welcome mode through the lower button builds the fields with a fixed
                // layout (x 85, width 145) and no prefilled text. Items was emptied when welcome
                // mode was entered, so no fields are duplicated.
                this.inputCommand = new MenuCommand("input", Command.ITEM, 1);
                this.phoneField = new InputField(TextField.PHONENUMBER);
                this.phoneField.command = this.inputCommand;
                this.phoneField.listener = this;
                this.phoneField.focused = true;
                this.phoneField.x = 85;
                this.phoneField.y = 45;
                this.phoneField.width = 145;
                this.phoneField.height = 30;
                this.phoneField.maxLength = 11;
                InputField.setTextColor(250, 250, 250);
                this.items.addElement(this.phoneField);
                this.accountField = new InputField(TextField.NUMERIC);
                this.accountField.command = this.inputCommand;
                this.accountField.listener = this;
                this.accountField.focused = false;
                this.accountField.x = 85;
                this.accountField.y = 95;
                this.accountField.width = 145;
                this.accountField.height = 30;
                this.accountField.maxLength = 10;
                InputField.setTextColor(250, 250, 250);
                this.items.addElement(this.accountField);
                this.passwordField = new InputField(TextField.NUMERIC);
                this.passwordField.command = this.inputCommand;
                this.passwordField.listener = this;
                this.passwordField.focused = false;
                this.passwordField.x = 85;
                this.passwordField.y = 145;
                this.passwordField.width = 145;
                this.passwordField.height = 30;
                this.passwordField.maxLength = 16;
                InputField.setTextColor(250, 250, 250);
                this.items.addElement(this.passwordField);
                this.welcomeMode = false;
                this.leftCommand = this.saveCommand;
                this.rightCommand = MainCanvas.backCommand;
                this.registerFocused = false;
                MainCanvas.instance.repaint();
            }
        }

        // Not an else. A mask with both FIRE and SOFT2 set runs both branches.
        if((keyCode & KeyInput.KEY_SOFT2) != 0) {
            if(this.welcomeMode) {
                if(!this.busy) {
                    Main.instance.exit();
                    return;
                }

                focused.keyPressed(keyCode);
                return;
            }

            // When ready is set, back returns to the welcome buttons and drops the fields instead
            // of closing the form.
            if(this.ready) {
                this.welcomeMode = true;
                this.items.removeAllElements();
                this.leftCommand = MainCanvas.okCommand;
                this.rightCommand = MainCanvas.backCommand;
                MainCanvas.instance.repaint();
                return;
            }

            MainCanvas.instance.removeWidget(this);
            return;
        }

        if((keyCode & KeyInput.KEY_SOFT1) != 0) {
            if(this.welcomeMode) {
                RegisterScreen registerScreen = new RegisterScreen("话E通郑重承诺：保障注册用户的手机号码安全，保证注册信息不做第三方使用，10分钟通话体验完全免费，不收取、不产生任何额外费用。");
                MainCanvas.instance.showWidget(registerScreen);
                return;
            }

            // On success saveAccount has already written the new values to the record store and
            // MainCanvas, before any server reply.
            if(!this.saveAccount(this.phoneField.text, this.accountField.text, this.passwordField.text)) {
                dialog = new WaitDialog("信息不规范，请正确填写!", 0);
                dialog.execute();
                return;
            }

            if(this.mode == 1) {
                // The panel is created once and reused on later saves.
                if(this.verifyPanel == null) {
                    this.verifyPanel = new StatusBar(StatusBar.CONNECTING);
                    this.verifyPanel.state = StatusBar.CONNECTING;
                    this.busy = true;
                    this.verifyPanel.listener = this;
                    this.verifyPanel.setFocused(true);
                    // Must run before the panel joins items. The panel is already focused, so
                    // afterwards this would find the panel rather than the input field that needs
                    // its focus restored.
                    this.lastFocused = this.findFocusedItem();
                    this.lastFocused.setFocused(false);
                    this.items.addElement(this.verifyPanel);
                }

                this.verifyPanel.reset();
                if(this.request == null) {
                    this.request = new HttpRequest();
                }

                this.request.setListener(this);
                // Cleared so a reply without r= or rt= is not judged by the previous request's
                // values.
                this.resultCode = null;
                this.errorText = "";
                // Only phone, account and password are URL-encoded; imei and flowCode go in as
                // they are.
                String url = MainCanvas.serverUrl + "SETPhoneSerive.do?i=" + MainCanvas.imei + "&f=" + this.flowCode + "&n=" + UrlEncoder.encode(this.phoneField.text) + "&a=" + UrlEncoder.encode(this.accountField.text) + "&p=" + UrlEncoder.encode(this.passwordField.text);
                this.request.setUrl(url);
                this.request.useGet(1);
                this.request.run();
                return;
            }

            // Mode 0 stores the account locally and sends no request.
            if(this.mode == 0) {
                dialog = new WaitDialog("帐号保存成功!", 3);
                dialog.execute();
                MainCanvas.instance.backToHome();
                return;
            }
        } else {
            // Only reached when SOFT1 is not set. Unlike DOWN, UP is not blocked while busy.
            if((keyCode & KeyInput.KEY_UP) != 0) {
                if(this.welcomeMode && !this.busy) {
                    this.registerFocused = false;
                    MainCanvas.instance.repaint();
                    return;
                }

                Widget item = null;

                // Moves focus to the previous item and stops at the first item without wrapping.
                for(int index = this.items.size() - 1; index >= 0; --index) {
                    item = (Widget)this.items.elementAt(index);
                    if(item.focused) {
                        if(index - 1 >= 0) {
                            item.focused = false;
                            ((Widget)this.items.elementAt(index - 1)).focused = true;
                            MainCanvas.instance.repaint();
                            return;
                        }

                        return;
                    }
                }

                return;
            }

            if((keyCode & KeyInput.KEY_DOWN) != 0 && !this.busy) {
                if(this.welcomeMode && !this.busy) {
                    this.registerFocused = true;
                    MainCanvas.instance.repaint();
                    return;
                }

                Widget item = null;

                // Moves focus to the next item and stops at the last item without wrapping.
                for(int index = 0; index < this.items.size(); ++index) {
                    item = (Widget)this.items.elementAt(index);
                    if(item.focused) {
                        if(index + 1 < this.items.size()) {
                            item.focused = false;
                            ((Widget)this.items.elementAt(index + 1)).focused = true;
                            MainCanvas.instance.repaint();
                            return;
                        }

                        return;
                    }
                }

                return;
            }
        }

    }

    public final void onCommand(Command command, Widget source) {
        // Every input field shares inputCommand, so the source tells which field to edit.
        if(command == this.inputCommand && source instanceof InputField) {
            TextInputScreen inputScreen = new TextInputScreen((InputField)source);
            MainCanvas.instance.setScreen(inputScreen);
        } else if(MainCanvas.exitCommand == command) {
            // Cancelling from the status panel flags the request, removes the panel (the last
            // element) and gives focus back to the field saved in lastFocused.
            if(this.request != null) {
                this.request.cancelled = true;
            }
            this.items.removeElement(this.items.lastElement());
            this.busy = false;
            this.lastFocused.setFocused(true);
            MainCanvas.instance.repaint();
        }

    }

    /**
     * Returns the first focused item. When none is focused it returns the last element, and null
     * on an empty list.
     */
    private Widget findFocusedItem() {
        Widget item = null;

        for(int index = 0; index < this.items.size() && !(item = (Widget)this.items.elementAt(index)).focused; ++index) {
            ;
        }

        return item;
    }

    // Validates the input and stores phone, account and password as records 1 to 3
    private boolean saveAccount(String phone, String account, String password) {
        // Accepted lengths are phone exactly 11, account 4 to 10 and password 6 to 12 characters;
        // anything else returns false and writes nothing.
        if(phone != null && account != null && password != null) {
            if(phone.length() >= 11 && account.length() >= 4 && password.length() >= 6) {
                if(phone.length() <= 11 && account.length() <= 10 && password.length() <= 12) {
                    try {
                        this.recordStore = RecordStore.openRecordStore(MainCanvas.recordStoreName, true);
                    } catch (Exception e) {
                        this.alert = new Alert("保存数据失败", e.toString(), null, AlertType.WARNING);
                        this.alert.setTimeout(Alert.FOREVER);
                        MainCanvas.instance.display.setCurrent(this.alert);
                    }

                    try {
                        // Records are addressed by the ids 1, 2 and 3, which match the order of
                        // addRecord calls in a new store. getBytes uses the platform default
                        // encoding.
                        if(this.recordStore.getNumRecords() > 0) {
                            this.recordStore.setRecord(1, phone.getBytes(), 0, phone.getBytes().length);
                        } else {
                            this.recordStore.addRecord(phone.getBytes(), 0, phone.getBytes().length);
                        }

                        if(this.recordStore.getNumRecords() >= 2) {
                            this.recordStore.setRecord(2, account.getBytes(), 0, account.getBytes().length);
                        } else {
                            this.recordStore.addRecord(account.getBytes(), 0, account.getBytes().length);
                        }

                        if(this.recordStore.getNumRecords() >= 3) {
                            this.recordStore.setRecord(3, password.getBytes(), 0, password.getBytes().length);
                        } else {
                            this.recordStore.addRecord(password.getBytes(), 0, password.getBytes().length);
                        }
                        this.recordStore.closeRecordStore();
                    } catch (Exception e) {
                        // A failed write only shows an alert. MainCanvas is still updated and true
                        // is returned.
                        this.alert = new Alert("保存数据失败", e.toString(), null, AlertType.WARNING);
                        this.alert.setTimeout(Alert.FOREVER);
                        MainCanvas.instance.display.setCurrent(this.alert);
                    }

                    MainCanvas.phoneNumber = phone;
                    MainCanvas.userName = account;
                    MainCanvas.password = password;
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public final void onProgress(int state) {
        this.verifyPanel.setState(state);
    }

    public final void onError() {
        // -2 is passed to the panel as the error state. Dropping the request makes the next save
        // create a new one.
        this.verifyPanel.setState(-2);
        this.request = null;
    }

    // Parses the "&"-separated key=value reply of the server
    public final boolean onData(byte[] data) {
        this.responseBody = new String(data);
        Vector parts = null;
        if((parts = StringUtil.split(this.responseBody, "&")) != null) {
            for(int index = 0; index < parts.size(); ++index) {
                String part;
                // r= is matched anywhere in a part, the other keys only at its start.
                if((part = (String)parts.elementAt(index)).indexOf("r=") >= 0) {
                    this.resultCode = part.substring(part.indexOf("r=") + 2);
                } else if(part.startsWith("a=")) {
                    this.savedAccount = part.substring(2);
                } else if(part.startsWith("ap=")) {
                    this.savedPassword = part.substring(3);
                } else if(part.startsWith("rt=")) {
                    this.errorText = part.substring(3);

                    try {
                        // Turns the text back into bytes as ISO-8859-1 and decodes them as UTF-8.
                        // This recovers the server's UTF-8 text when the body was decoded one byte
                        // per char. If the charset is unavailable, the raw text is kept.
                        this.errorText = new String(this.errorText.getBytes("iso8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Always reports the data as accepted, whatever it contains.
        return true;
    }

    public final void onComplete(String result) {
        // Removes the status panel, which is the last element while a request runs.
        this.items.removeElement(this.items.lastElement());
        this.busy = false;
        this.lastFocused.setFocused(true);
        WaitDialog dialog;
        if(this.mode == 0) {
            // "0" means registered. The account and password come from the a= and ap= parts of the
            // reply, not from the fields; "-2" means the number is already registered.
            if(this.resultCode.equals("0")) {
                dialog = new WaitDialog("赠送话费和帐号已申请成功，请马上体验!", 3);
                dialog.execute();
                MainMenuPage menuPage;
                (menuPage = new MainMenuPage()).focused = true;
                MainCanvas.instance.showWidget(menuPage);
                this.saveAccount(this.phoneField.text, this.savedAccount, this.savedPassword);
                MainCanvas.phoneNumber = this.phoneField.text;
                MainCanvas.userName = this.savedAccount;
                MainCanvas.password = this.savedPassword;
            } else if(this.resultCode.equals("-2")) {
                dialog = new WaitDialog("该号码已注册", 0);
                dialog.execute();
            } else {
                dialog = new WaitDialog(this.errorText, 0);
                dialog.execute();
            }

            // Cleared so the next save builds a fresh panel and request.
            this.verifyPanel = null;
            this.request = null;
        } else if(this.mode == 1) {
            // In mode 1 only "1" counts as success; anything else shows the server's rt= text.
            if("1".equals(this.resultCode)) {
                MainCanvas.phoneNumber = this.phoneField.text;
                // 设置成功的帐号信息, 以后设置失败时恢复为它
                this.savedPhone = MainCanvas.phoneNumber;
                this.savedAccount = MainCanvas.userName;
                this.savedPassword = MainCanvas.password;
                dialog = new WaitDialog("账号设置成功", 3);
                dialog.execute();
            } else {
                // 保存时已写入新的帐号信息, 设置失败则恢复原来的
                this.saveAccount(this.savedPhone, this.savedAccount, this.savedPassword);
                this.phoneField.text = MainCanvas.phoneNumber;
                dialog = new WaitDialog(this.errorText, 3);
                dialog.execute();
            }

            this.verifyPanel = null;
            this.request = null;
            MainCanvas.instance.repaint();
        }

    }
}
