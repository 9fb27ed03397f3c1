/*
 * Runs the character-creation dialog. A step counter from 0 to 3 picks the focused row. Up and
 * down keys move that step, left and right keys cycle the focused selector, and the confirm key
 * either opens a name entry form (step 0) or submits. The name comes back through onChoice, while
 * vocation, camp, sex and constellation live in OptionSelector fields. getResult packs all five
 * into one array for MainMenuScreen.onResult, and paintContent reads the same step to highlight a
 * row and pick the help text.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.MainMenuScreen;

public final class CreateCharacterScreen extends Dialog implements ScreenListener {
    /**
     * Values are 0 for the name, 1 for vocation, 2 for camp and 3 for sex; onKey clamps the step
     * to 0..3.
     */
    private byte step = 0; // 当前步骤
    private Actor maleModel; // 男性角色模型
    private Actor femaleModel; // 女性角色模型
    private OptionSelector vocationField; // 职业
    private OptionSelector sexField; // 性别
    private OptionSelector campField; // 阵营
    private OptionSelector constellationField; // 星座
    private String characterName; // 角色名称

    public CreateCharacterScreen() {
        super("\u521b\u5efa\u89d2\u8272", GameTextTranslator.getInstance().translate("CREATE CHARACTER"), "", MainMenuScreen.getInstance());
        // Both preview actors are built once, from type infos 1 and 2, and paintContent draws one
        // of them according to the selected sex.
        this.maleModel = new Actor(SceneMap.getInstance().getTypeInfo((short)1), (short)0, (short)0, true);
        this.femaleModel = new Actor(SceneMap.getInstance().getTypeInfo((short)2), (short)0, (short)0, true);
        this.characterName = "";
        final int topH = UiConstants.fontHeight + 2;
        final int bottomH = UiConstants.fontHeight + 2;
        super.setBounds(220, topH, UiConstants.lineHeight * 11 + 20, bottomH);
        // Centres the dialog on a 240x320 area; a 220-wide dialog gets x = (240 - 220) / 2 = 10.
        super.setPosition((240 - super.getWidth()) / 2, (320 - super.getHeight()) / 2);

        this.vocationField = new OptionSelector(GameTextTranslator.getInstance().translate("VOCATION:"), GameState.classNames);
        String[] camps = new String[2];
        camps[0] = GameState.campNames[0];
        camps[1] = GameState.campNames[GameState.STATE_ACTIVE];
        // roll is 0 or 1: on 0 campNames[0] is offered first, and on 1 campNames[STATE_ACTIVE] is
        // offered first.
        final int roll;
        // 随机决定两个阵营的排列顺序
        if ((roll = Math.abs(new Random().nextInt()) % 2) == 0) {
            camps[0] = GameState.campNames[0];
            camps[1] = GameState.campNames[GameState.STATE_ACTIVE];
        } else {
            camps[0] = GameState.campNames[GameState.STATE_ACTIVE];
            camps[1] = GameState.campNames[0];
        }
        this.campField = new OptionSelector(GameTextTranslator.getInstance().translate("CAMP:"), camps);
        this.constellationField = new OptionSelector(GameTextTranslator.getInstance().translate("CONSTELLATION:"), GameState.zodiacNames);
        this.sexField = new OptionSelector(GameTextTranslator.getInstance().translate("SEX:"), GameState.genderNames);
        // Each preview actor gets its own fresh PlayerData host.
        this.maleModel.setHost(new PlayerData());
        this.femaleModel.setHost(new PlayerData());
    }

    @Override
    public final void paintContent(final Graphics g, final short x, final short y, final short w, final short h, final int cornerRadius) {
        final int padding = 15;
        final int innerX = x + padding;
        final int innerY = y + padding - 5;
        // The preview box is 55x60, and the model is drawn at its horizontal middle and bottom
        // edge; innerX 20 gives midX 47 and bottomY innerY + 60.
        final int previewW = 55;
        final int previewH = 60;
        final int midX = innerX + previewW / 2;
        final int bottomY = innerY + previewH;
        final short labelW = 55;
        // The field column starts 65 pixels right of the preview's left edge (label width 55 plus
        // a gap of 10) and takes the rest of the width.
        final int fieldX = innerX + labelW + 10;
        final int fieldW = w - fieldX;
        final int rowH = UiConstants.lineHeight;

        // 预览区域背景
        UiDraw.fillColorRect(g, 2366742, innerX, innerY, previewW, previewH);
        UiDraw.drawColorRect(g, 6707525, innerX, innerY, previewW, previewH);

        // 渲染角色模型
        if (GameTextTranslator.getInstance().translate("男").equals(this.sexField.getSelectedOption())) {
            this.maleModel.draw(g, midX, bottomY, (byte)0);
        } else {
            this.femaleModel.draw(g, midX, bottomY, (byte)0);
        }

        int cursorY = innerY;
        // Each row painter returns the height it used, so cursorY stacks the name, vocation, camp
        // and sex rows; the row whose index equals step is highlighted.
        cursorY += InputForm.drawToggleRow(g, GameTextTranslator.getInstance().translate("CHARACTER NAME:"), this.characterName, fieldX, cursorY, fieldW, this.step == 0);
        cursorY += this.vocationField.paint(g, fieldX, cursorY, fieldW, this.step == 1);
        cursorY += this.campField.paint(g, fieldX, cursorY, fieldW, this.step == 2);
        cursorY += this.sexField.paint(g, fieldX, cursorY, fieldW, this.step == 3);

        // 描述区域背景
        final int descStartY = cursorY;
        // The help area is four text rows tall and starts directly under the last row.
        final int descH = rowH << 2;
        UiDraw.fillColorRect(g, 2366742, x, descStartY, w, descH);
        UiDraw.drawColorRect(g, 6707525, x, descStartY, w, descH);

        if (this.step == 0) {
            ItemGridPanel.drawWrappedText(g, 16764006, "必须以中文、英文字母开头，限5个中文字内".toCharArray(), x + 1, descStartY, w - 2, descH + 1, rowH, 0);
        } else if (this.step == 1) {
            ItemGridPanel.drawWrappedText(g, 16764006, GameState.getInstance().classDescription(this.vocationField.getSelectedOption()).toCharArray(), x + 1, descStartY, w - 2, descH + 1, rowH, 0);
        } else if (this.step == 2 || this.step == 3) {
            ItemGridPanel.drawWrappedText(g, 16764006, GameState.getInstance().campDescription(this.campField.getSelectedOption()).toCharArray(), x + 1, descStartY, w - 2, descH + 1, rowH, 0);
        }
    }

    @Override
    public final Object[] getResult() {
        Object[] r;
        (r = new Object[5])[0] = this.characterName;
        r[1] = this.sexField.getSelectedOption();
        r[2] = this.vocationField.getSelectedOption();
        r[3] = this.campField.getSelectedOption();
        r[4] = this.constellationField.getSelectedOption();
        return r;
    }

    @Override
    public final void onKey(int keyCode) {
        // Key codes -6 and -5 confirm. At step 0 this opens a one-field form limited to 10
        // characters, with this screen as listener, so the typed name arrives later in onChoice.
        if (keyCode == -6 || keyCode == -5) {
            if (this.step == 0) {
                String[] labels = new String[1];
                labels[0] = GameTextTranslator.getInstance().translate("CHARACTER NAME:");
                String[] currentValues = new String[1];
                currentValues[0] = this.characterName;
                String[] hints = null;
                int[] maxLengths = new int[1];
                maxLengths[0] = 10;
                int[] inputTypes = new int[1];
                inputTypes[0] = 0;

                InputForm inputDialog = new InputForm(GameTextTranslator.getInstance().translate("CREATE CHARACTER"), labels, currentValues, hints, maxLengths, inputTypes, false, this);
                Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(inputDialog);
            } else if (this.characterName != null && this.characterName.trim().length() != 0 && this.characterName.trim().length() <= 10) {
                MainMenuScreen.getInstance().onResult(this);
            } else {
                MainMenuScreen.getInstance().addChild(new PopupDialog(GameTextTranslator.getInstance().translate("CREATE CHARACTER"), GameTextTranslator.getInstance().translate("Character must to be blank!")));
            }
        } else if (keyCode == -7) {
            this.close();
        } else if (keyCode == -2) {
            // -2 moves focus down and -1 moves it up, each clamped to the 0..3 range.
            this.step++;
            if (this.step > 3) {
                this.step = 3;
            }
        } else if (keyCode == -1) {
            this.step--;
            if (this.step < 0) {
                this.step = 0;
            }
        } else if (keyCode == -3) {
            // -3 and -4 step the focused selector back or forward; on the name row there is no
            // selector, so these keys do nothing.
            OptionSelector activeSelector = this.getActiveField();
            if (activeSelector != null) {
                activeSelector.previous();
            }
        } else if (keyCode == -4) {
            OptionSelector activeSelector = this.getActiveField();
            if (activeSelector != null) {
                activeSelector.next();
            }
        }

        // Soft-key labels are refreshed after every key, so the left label reads INPUT on the name
        // row and CREATE elsewhere.
        if (this.step == 0) {
            super.setButtonLabels(GameTextTranslator.getInstance().translate("INPUT"), GameTextTranslator.getInstance().translate("CANCEL"));
        } else {
            super.setButtonLabels(GameTextTranslator.getInstance().translate("CREATE"), GameTextTranslator.getInstance().translate("CANCEL"));
        }
    }

    /**
     * Maps step to the selector that the left and right keys act on, and returns null for the name
     * row.
     */
    private OptionSelector getActiveField() {
        if (this.step == 1) {
            return this.vocationField;
        }
        if (this.step == 2) {
            return this.campField;
        }
        if (this.step == 3) {
            return this.sexField;
        }
        if (this.step == 4) {
            return this.constellationField;
        }
        return null;
    }

    @Override
	public void onChoice(String[] s, String status, Object realParentDialog) {
         // Stores the first entered value as the name without checking it; the blank and length
         // checks run only when the player presses create.
         this.characterName=s[0];  
	}
}
