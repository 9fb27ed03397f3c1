/*
 * A native LCDUI form that collects several text values, an optional popup choice and an optional
 * picked item, and hands them back through a ScreenListener. The constructor builds one TextField
 * per label, each followed by its hint. addChoice may then append a choice group, and insertIndex
 * tracks where the picked item's line sits after these. The insert command opens the item menu
 * with this form as its input box, and setItemText shows a chosen name. Confirm passes the trimmed
 * values and the choice to onChoice, then shows the game canvas again.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.ixrenia.mmorpg.wog.GameCanvas;
import com.ixrenia.mmorpg.wog.GameState;

public final class InputForm extends Form implements CommandListener, ItemStateListener {
    private Command confirmCommand = null;
    private Command insertCommand = null;
    private Command deleteCommand = null;
    private Command backCommand = new Command("返回", 2, 1);
    private StringItem hintItem;
    private TextField[] fields;
    private ScreenListener listener;
    private ChoiceGroup choice;
    private Object[] choiceValues;
    private boolean allowInsert = false;
    private String itemName = null;
    private int insertIndex = 0;

    /**
     * labels, values, types and maxLengths are parallel arrays and must have equal lengths, or an
     * IllegalArgumentException is thrown. hints may be null, but if given it must match as well.
     */
    public InputForm(String title, String[] labels, String[] values, String[] hints,
                     int[] types, int[] maxLengths, boolean allowInsert, ScreenListener listener) {
        super(title);
        if (labels.length != values.length) {
            throw new IllegalArgumentException();
        }
        if (labels.length != types.length) {
            throw new IllegalArgumentException();
        }
        if (labels.length != maxLengths.length) {
            throw new IllegalArgumentException();
        }
        if (hints != null && labels.length != hints.length) {
            throw new IllegalArgumentException();
        }
        fields = new TextField[labels.length];
        for (byte idx = 0; idx < fields.length; idx++) {
            fields[idx] = new TextField(labels[idx], values[idx], types[idx], maxLengths[idx]);
            append(fields[idx]);
            // Blank hints are skipped, so they add no empty line and do not shift insertIndex.
            if (hints != null && hints[idx].trim().length() > 0) {
                append(hints[idx]);
            }
        }
        // insertIndex starts at the item count (the fields and their non-blank hints), and
        // addChoice() adds one. The item line is deleted at this index.
        insertIndex = size();
        this.listener = listener;
        this.allowInsert = allowInsert;
        hintItem = null;
        InputForm form = this;
        if (form.confirmCommand != null) {
            form.removeCommand(form.confirmCommand);
        }
        // Type 4 is Command.OK. The back command uses type 2, Command.BACK.
        form.confirmCommand = new Command("确定", 4, 0);
        form.addCommand(form.confirmCommand);
        if (form.allowInsert) {
            if (form.insertCommand != null) {
                form.removeCommand(form.insertCommand);
            }
            form.insertCommand = new Command("插入物品", 4, 0);
            form.addCommand(form.insertCommand);
        }
        form.addCommand(form.backCommand);
        // The form is its own command and item-state listener, so every command it adds is handled
        // in commandAction.
        form.setCommandListener(form);
        form.setItemStateListener(form);
    }

    public final void addChoice(String label, String[] choices, Object[] values, int index) {
        if (choices == null || choices.length == 0) {
            return;
        }
        // Type 4 is Choice.POPUP. The first entry is preselected so that confirm reads a valid
        // index, and values is read in parallel with choices.
        choice = new ChoiceGroup(label, 4, choices, null);
        choice.setSelectedIndex(0, true);
        append(choice);
        choiceValues = values;
        insertIndex++;
    }

    public static int drawToggleRow(Graphics graphics, String label, String value,
                                    int x, int y, int width, boolean selected) {
        // Returns the height used: one line plus 2 when the value box fits beside the label,
        // otherwise two lines plus 2. For example, width 100, a label 70 wide and charWidth 8
        // leave 30, which is below 32, so the box moves to the next line.
        int stringWidth = graphics.getFont().stringWidth(label);
        int remaining = width - stringWidth;
        boolean narrow = false;
        if (remaining < UiConstants.charWidth << 2) {
            narrow = true;
        }
        // put the value on its own line when there is no room beside the label
        if (narrow) {
            UiDraw.drawColorText(graphics, 0xFFFFFF, label, x, y, 20);
            UiDraw.drawTitledBox(graphics, selected, value, x, y + UiConstants.lineHeight, width - 2);
            return (UiConstants.lineHeight << 1) + 2;
        } else {
            UiDraw.drawColorText(graphics, 0xFFFFFF, label, x, y, 20);
            UiDraw.drawTitledBox(graphics, selected, value, x + stringWidth, y, remaining - 2);
            return UiConstants.lineHeight + 2;
        }
    }

    public final void itemStateChanged(Item item) { }

    public final void setItemText(String text) {
        // An earlier item line is removed first, so one item name is shown at a time. This relies
        // on the item line being the last one appended.
        if (itemName != null) {
            super.delete(insertIndex);
        }
        itemName = text;
        append(text);
        // The delete command is added once, and it is dropped again when the item is deleted.
        if (deleteCommand == null) {
            deleteCommand = new Command("删除物品", 4, 0);
            super.addCommand(deleteCommand);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == confirmCommand) {
            // Without a listener, confirm does nothing and the form stays on screen.
            if (listener == null) {
                return;
            }
            String[] values = new String[fields.length];
            for (int idx = 0; idx < values.length; idx++) {
                values[idx] = fields[idx].getString().trim();
            }
            int selected = -1;
            String chosen = null;
            if (choice != null) {
                selected = choice.getSelectedIndex();
                chosen = choice.getString(selected);
            }
            // choiceValues is set only together with a choice group in addChoice, so selected is a
            // real index here.
            if (choiceValues != null) {
                listener.onChoice(values, chosen, choiceValues[selected]);
            } else {
                listener.onChoice(values, chosen, null);
            }
            Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(GameCanvas.getInstance());
        } else if (command == insertCommand) {
            // The menu gets mode 0 and this form as its input box before it is pushed. The game
            // canvas is then made current so that the menu is drawn.
            ItemMenuScreen.getInstance().setMode((byte) 0);
            ItemMenuScreen.getInstance().setInputBox(this);
            ItemMenuScreen menu = ItemMenuScreen.getInstance();
            ScreenManager.getInstance().pushScreen(menu);
            Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(GameCanvas.getInstance());
        } else if (command == deleteCommand) {
            delete(insertIndex);
            itemName = null;
            removeCommand(deleteCommand);
            // Deleting the item also zeroes the game state's last command time and combat mode and
            // clears its pending command.
            GameState.getInstance().lastCommandTime = 0;
            GameState.getInstance().pendingCommand = null;
            GameState.getInstance().combatMode = 0;
            deleteCommand = null;
        } else if (command == backCommand) {
            // Back returns to the canvas without calling the listener, so the entered values are
            // dropped.
            Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(GameCanvas.getInstance());
        }
    }
}
