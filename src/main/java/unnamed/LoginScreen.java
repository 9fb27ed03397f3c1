/*
 * Drives the login dialog through four focus steps: account, password, a LOGIN box and a REGIST
 * ACCOUNT box. Account and password are edited together in a separate InputForm. Their values go
 * into GameState's chatBuffers[0] and [1], which paintContent and getResult both read. Confirming
 * on the LOGIN step hands this screen to the ResultCallback, and the register step opens
 * RegisterForm2 instead. While GameState's autoPathing flag is set, keys are ignored and the next
 * paint fires the callback and closes the dialog.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.MainMenuScreen;

public final class LoginScreen extends Dialog implements ScreenListener {
    /**
     * Values are 0 for account, 1 for password, 2 for the LOGIN box and 3 for the register box;
     * onKey keeps the step within 0..3, and onChoice sets it to 2.
     */
    private byte step = 0; // 当前步骤
    private ResultCallback loginCallback;

    public LoginScreen(final ResultCallback loginCallback) {
        super("\u767b\u5f55\u5e10\u53f7", "", "", null);
        this.loginCallback = loginCallback;
        final int titleHeight = UiConstants.fontHeight + 2;
        final int buttonHeight = UiConstants.lineHeight + 3;
        final int buttonAreaHeight = buttonHeight << 2; // 4行
        final int buttonAreaWidth = 220;
        final int fontHeight = UiConstants.fontHeight + 2;
        super.onTick(100);
        super.setBounds(buttonAreaWidth, titleHeight, buttonAreaHeight, fontHeight);
        // Centres the dialog on a 240x320 area; a width of 220 gives x = 10.
        super.setPosition((240 - super.getWidth()) / 2, (320 - super.getHeight()) / 2);
    }

    @Override
    public final void paintBottomBar(final Graphics g, final short x, final short y, final short w, final short h) {
        // The left soft-key label follows the step: INPUT on the two text rows, LOGIN on step 2,
        // and OK on the register step.
        if (this.step == 0 || this.step == 1) {
            UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("INPUT"),
                    GameTextTranslator.getInstance().translate("BACK"), x, y, w, h);
        } else if (this.step == 2) {
            UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("LOGIN"),
                    GameTextTranslator.getInstance().translate("BACK"), x, y, w, h);
        } else {
            UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OK"),
                    GameTextTranslator.getInstance().translate("BACK"), x, y, w, h);
        }
    }

    @Override
    public final void paintTitle(final Graphics g, final short x0, final short y0, final short w) {
        final int midX = x0 + w / 2;
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("LOGIN TO GAME"), midX, y0, 17);
    }

    @Override
    public final void paintContent(final Graphics g, final short x0, final short y0, final short w, final short h, final int cornerRadius) {
        final int innerX = x0 + 3;
        final int innerW = w;

        int heightOffset = 0;
        heightOffset += 1;
        heightOffset += InputForm.drawToggleRow(g, GameTextTranslator.getInstance().translate("ACCOUNT:"), GameState.getInstance().chatBuffers[0], innerX, y0 + heightOffset, innerW, this.step == 0);
        heightOffset += InputForm.drawToggleRow(g, GameTextTranslator.getInstance().translate("PASSWORD:"), GameState.getInstance().chatBuffers[1], innerX, y0 + heightOffset, innerW, this.step == 1);
        final int buttonX = x0 + w / 2;
        // Both boxes share the width of the REGIST ACCOUNT label, measured as its character count
        // times charWidth plus 2.
        final int buttonWidth = GameTextTranslator.getInstance().translate("REGIST ACCOUNT").length() * UiConstants.charWidth + 2;
        // Element 1 of the array returned by drawTitledBox is added as the LOGIN box height, so
        // the register box lands directly below it.
        heightOffset += UiDraw.drawTitledBox(g, this.step == 2, GameTextTranslator.getInstance().translate("LOGIN"), buttonX, y0 + heightOffset, buttonWidth)[1];
        UiDraw.drawTitledBox(g, this.step == 3, GameTextTranslator.getInstance().translate("REGIST ACCOUNT"), buttonX, y0 + heightOffset, buttonWidth);
        // With autoPathing set, the login is submitted from paint with no key press, and the
        // dialog closes right after.
        if (GameState.getInstance().autoPathing) {
            this.loginCallback.onResult(this);
            this.close();
        }
    }

    @Override
    public final Object[] getResult() {
        // Returns GameState's own chatBuffers array, so the callback finds the account at index 0
        // and the password at index 1.
        return GameState.getInstance().chatBuffers;
    }

    @Override
    public final void onKey(final int keyCode) {
        if (GameState.getInstance().autoPathing) {
            return;
        }
        if (keyCode == -6 || keyCode == -5) {
            switch (this.step) {
                case 0:
                // Either text row opens the same two-field form, prefilled with the current values
                // and limited to 11 and 12 characters; input type 65536 is the MIDP
                // TextField.PASSWORD flag, used for the password field.
                case 1: {
                    final String[] labels = new String[2];
                    labels[0] = GameTextTranslator.getInstance().translate("ACCOUNT:");
                    labels[1] = GameTextTranslator.getInstance().translate("PASSWORD:");
                    final String[] currentValues = new String[2];
                    currentValues[0] = GameState.getInstance().chatBuffers[0];
                    currentValues[1] = GameState.getInstance().chatBuffers[1];
                    final String[] hints = new String[2];
                    hints[0] = GameTextTranslator.getInstance().translate("\u4e2d\u6587\u6216\u8005\u82f1\u6587\uff0c11\u4e2a\u5b57\u4ee5\u5185");
                    hints[1] = GameTextTranslator.getInstance().translate("\u4e2d\u6587\u6216\u8005\u82f1\u6587\uff0c12\u4e2a\u5b57\u4ee5\u5185");
                    final int[] maxLengths = new int[2];
                    maxLengths[0] = 11;
                    maxLengths[1] = 12;
                    final int[] inputTypes = new int[2];
                    inputTypes[0] = 0;
                    inputTypes[1] = 65536;
                    final InputForm inputDialog = new InputForm(GameTextTranslator.getInstance().translate("LOGIN TO GAME"), labels, currentValues, hints, maxLengths, inputTypes, false, this);
                    Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(inputDialog);
                    break;
                }
                case 2: {
                    // Login needs both trimmed values to be non-empty; otherwise a popup appears
                    // and focus stays on step 2.
                    if (GameState.getInstance().chatBuffers[0].trim().length() == 0 || GameState.getInstance().chatBuffers[1].trim().length() == 0) {
                        MainMenuScreen.getInstance().addChild(new PopupDialog("", "\u8d26\u53f7\u548c\u5bc6\u7801\u4e0d\u5141\u8bb8\u4e3a\u7a7a!"));
                        return;
                    }
                    this.loginCallback.onResult(this);
                    break;
                }
                case 3: {
                    // The register form is added to MainMenuScreen before this dialog closes.
                    MainMenuScreen.getInstance().addChild((PopupDialog) new RegisterForm2(MainMenuScreen.getInstance()));
                    this.close();
                    break;
                }
            }
            // Confirm returns here, so the step-moving keys below never run in the same call.
            return;
        }
        if (keyCode == -7) {
            this.close();
        } else if (keyCode == -1) {
            --this.step;
            if (this.step < 0) {
                this.step = 0;
            }
        } else if (keyCode == -2) {
            ++this.step;
            if (this.step > 3) {
                this.step = 3;
            }
        }
    }

    @Override
	public void onChoice(String[] s, String status, Object realParentDialog) {
		// Both values are stored as given and focus jumps to the LOGIN box, so the next confirm
		// submits.
		GameState.getInstance().chatBuffers[0]=s[0];
		GameState.getInstance().chatBuffers[1]=s[1];
		step=2;
	}
}
