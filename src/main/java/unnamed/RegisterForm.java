/*
 * Dialog that collects an account, password, true name, ID card number and mobile number,
 * prefilled from GameState's chat buffers. Two key codes move the highlight among the rows and two
 * others act on it: on a field row they open an InputForm holding all five values, which writes
 * them back through onChoice; on the submit row they validate account and password and, if both
 * pass, hand the dialog to the callback, which can read the values via getResult. Key -7 closes
 * the dialog at any step.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.MainMenuScreen;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Step-by-step account form. Steps 0-4 select the five fields and 5 is the submit row.
 */
public final class RegisterForm extends Dialog implements ScreenListener {
    /**
     * Highlighted row; paintContent compares it with 0..5 to mark the selected field or the submit
     * button.
     */
    private byte step = 0;
    /**
     * Called with this dialog only after account and password both pass validateField.
     */
    private ResultCallback callback;
    private String account = "";
    private String password = "";
    private String mobile = "";
    private String trueName = "";
    private String idCard = "";

    public RegisterForm(ResultCallback callback) {
        super("完善资料", "", "", null);
        this.callback = callback;
        int titleHeight = UiConstants.fontHeight + 2;
        int barHeight = UiConstants.fontHeight + 2;
        int contentHeight = UiConstants.lineHeight * 10;
        super.onTick(100);
        super.setBounds(220, titleHeight, contentHeight, barHeight);
        // Centres the dialog on a 240x320 area; for example, width 220 gives x = (240 - 220) / 2 =
        // 10.
        super.setPosition((240 - super.getWidth()) / 2, (320 - super.getHeight()) / 2);
        // Buffer slots 0, 1, 3, 4 and 5 feed account, password, true name, ID card and mobile;
        // slot 2 is not read.
        this.account = GameState.getInstance().chatBuffers[0];
        this.password = GameState.getInstance().chatBuffers[1];
        this.trueName = GameState.getInstance().chatBuffers[3];
        this.idCard = GameState.getInstance().chatBuffers[4];
        this.mobile = GameState.getInstance().chatBuffers[5];
    }

    public final void paintBottomBar(Graphics graphics, short x, short y, short width, short height) {
        if (this.step < 7) {
            UiDraw.drawLeftRightLabels(graphics,
                    GameTextTranslator.getInstance().translate("INPUT"),
                    GameTextTranslator.getInstance().translate("CANCEL"),
                    x, y, width, height);
            return;
        }

        if (this.step == 7) {
            UiDraw.drawLeftRightLabels(graphics,
                    GameTextTranslator.getInstance().translate("OK"),
                    GameTextTranslator.getInstance().translate("CANCEL"),
                    x, y, width, height);
        }
    }

    public final void paintTitle(Graphics graphics, short x, short y, short width) {
        UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("完善资料"), x + width / 2, y, 17);
    }

    /**
     * Each drawToggleRow call returns the height it used, so the rows stack downward and the OK
     * button lands under the fifth row, centred at x + width / 2.
     */
    public final void paintContent(Graphics graphics, short x, short y, short width, short height, int offset) {
        short rowY = (short)(y + 1);
        rowY = (short)(rowY + InputForm.drawToggleRow(
                graphics, GameTextTranslator.getInstance().translate("ACCOUNT:"), this.account, x + 3, rowY, width, this.step == 0));
        rowY = (short)(rowY + InputForm.drawToggleRow(
                graphics, GameTextTranslator.getInstance().translate("PASSWORD:"), this.password, x + 3, rowY, width, this.step == 1));
        rowY = (short)(rowY + InputForm.drawToggleRow(
                graphics, GameTextTranslator.getInstance().translate("TRUE NAME:"), this.trueName, x + 3, rowY, width, this.step == 2));
        rowY = (short)(rowY + InputForm.drawToggleRow(
                graphics, GameTextTranslator.getInstance().translate("IDCARD CODE:"), this.idCard, x + 3, rowY, width, this.step == 3));
        rowY = (short)(rowY + InputForm.drawToggleRow(
                graphics, GameTextTranslator.getInstance().translate("MOBILE:"), this.mobile, x + 3, rowY, width, this.step == 4));
        UiDraw.drawTitledBox(
                graphics, this.step == 5, GameTextTranslator.getInstance().translate("OK"), x + width / 2, rowY, 0);
    }

    public final Object[] getResult() {
        return this.collectValues();
    }

    /**
     * Builds a new array on each call in the order account, password, true name, ID card, mobile;
     * the InputForm arrays and onChoice use the same indices.
     */
    private String[] collectValues() {
        String[] values;
        (values = new String[5])[0] = this.account;
        values[1] = this.password;
        values[2] = this.trueName;
        values[3] = this.idCard;
        values[4] = this.mobile;
        return values;
    }

    /**
     * Keys -6 and -5 both act on the current row; every other key returns after its own handling.
     */
    public final void onKey(int keyCode) {
        if (keyCode != -6 && keyCode != -5) {
            if (keyCode == -7) {
                super.close();
                return;
            }

            if (keyCode == -1) {
                // The step is clamped to 0..5. An out-of-range move is undone and returns at once.
                --this.step;
                if (this.step < 0) {
                    this.step = 0;
                    return;
                }
            } else if (keyCode == -2) {
                ++this.step;
                if (this.step > 5) {
                    this.step = 5;
                    return;
                }
            }

            return;
        }

        byte passwordCheck;
        switch(this.step) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // The five parallel arrays below follow collectValues order; only account and
                // password are marked required.
                String[] labels = new String[]{
                        GameTextTranslator.getInstance().translate("ACCOUNT:") + "(必填)",
                        GameTextTranslator.getInstance().translate("PASSWORD:") + "(必填)",
                        GameTextTranslator.getInstance().translate("TRUE NAME:") + "(选填)",
                        GameTextTranslator.getInstance().translate("IDCARD CODE:") + "(选填)",
                        GameTextTranslator.getInstance().translate("MOBILE:") + "(选填)"};
                int[] maxLengths = new int[]{12, 12, 12, 18, 15};
                String[] hints = new String[]{
                        GameTextTranslator.getInstance().translate("只能由字母、数字、下划线组成，长度4~12位"),
                        GameTextTranslator.getInstance().translate("只能由字母、数字、下划线组成，长度4~12位"),
                        "", GameTextTranslator.getInstance().translate("18位数字"), ""};
                int[] constraints = new int[]{0, 65536, 0, 0, 3};
                // The InputForm starts from the current values and reports back to this dialog's
                // onChoice; setCurrent shows it in place of the game canvas.
                InputForm inputForm = new InputForm(GameTextTranslator.getInstance().translate("REGIST ACCOUNT"), labels, this.collectValues(), hints, maxLengths, constraints, false, this);
                Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(inputForm);
                return;
            case 5:
                byte accountCheck;
                // Checks run account length, account characters, password length, password
                // characters; the first failure shows a popup and returns, leaving step at 5.
                // Result 1 (an upper-case letter) is not rejected, so an account such as "Ab_12"
                // passes.
                if ((accountCheck = this.validateField(this.account)) == -2) {
                    MainMenuScreen.getInstance().addChild(new PopupDialog("", "账号长度必须4~12位!"));
                    return;
                }

                if (accountCheck == -1) {
                    MainMenuScreen.getInstance().addChild(new PopupDialog("", "账号只能由字母、数字、下划线组成!"));
                    return;
                }

                if ((passwordCheck = this.validateField(this.password)) == -2) {
                    MainMenuScreen.getInstance().addChild(new PopupDialog("", "密码长度必须4~12位!"));
                    return;
                }

                if (passwordCheck == -1) {
                    MainMenuScreen.getInstance().addChild(new PopupDialog("", "密码只能由字母、数字、下划线组成!"));
                    return;
                }

                this.callback.onResult(this);
        }
    }

    /**
     * Expects at least five values in collectValues order; command and source are ignored.
     */
    public final void onChoice(String[] values, String command, Object source) {
        this.account = values[0];
        this.password = values[1];
        this.trueName = values[2];
        this.idCard = values[3];
        this.mobile = values[4];
    }

    // -2: bad length, -1: illegal character, 1: contains an upper-case letter, 0: otherwise valid
    private byte validateField(String value) {
        // A null value is reported like a bad length.
        if (value == null) {
            return -2;
        } else {
            String trimmed;
            // Length is checked after trimming, so "  abc  " trims to three characters and yields
            // -2, while an inner space later yields -1.
            if ((trimmed = value.trim()).length() >= 4 && trimmed.length() <= 12) {
                int result = 0;

                for(int index = 0; index < trimmed.length(); ++index) {
                    char ch;
                    int charClass = 0;
                    // The nested range tests accept only '_', '0'-'9', 'A'-'Z' and 'a'-'z'; for
                    // example, '@' lies between '9' and 'A' and gets -1, and '[' lies between 'Z'
                    // and 'a' and also gets -1.
                    if ((ch = trimmed.charAt(index)) != '_') {
                        if (ch >= '0') {
                            if (ch <= '9' || ch >= 'A') {
                                if (ch <= 'Z' || ch >= 'a') {
                                    if (ch > 'z') {
                                        charClass = -1;
                                    } else if (ch >= 'A' && ch <= 'Z') {
                                        charClass = 1;
                                    }
                                } else {
                                    charClass = -1;
                                }
                            } else {
                                charClass = -1;
                            }
                        } else {
                            charClass = -1;
                        }
                    }

                    // The first illegal character returns at once, even after an upper-case letter
                    // has set result to 1.
                    if (charClass == -1) {
                        return (byte)charClass;
                    }

                    // result is only ever raised to 1, so one upper-case letter anywhere gives 1
                    // if nothing is illegal.
                    if (charClass == 1) {
                        result = charClass;
                    }
                }

                return (byte)result;
            } else {
                return -2;
            }
        }
    }
}
