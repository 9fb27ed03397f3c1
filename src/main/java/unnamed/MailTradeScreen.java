/*
 * Runs one screen that edits either a mail or a trade offer, depending on mode, and sends it as
 * one packet. A row cursor, selection, and a slot cursor, itemIndex, move with onKey and decide
 * what paintContent highlights and what paintBottomBar labels. Confirming a text row opens a
 * separate input form with this object as its listener. The typed value returns through onChoice
 * and is routed by the row still selected. Attachments are kept in three parallel five-slot arrays
 * that the host menu fills; collectAttachments packs the filled slots for sending.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// Mode 0 composes a mail, any other mode sets up a trade offer.
public final class MailTradeScreen implements ScreenListener, Screen {
   /**
    * Tracks whether the screen is active, so that setActive can notice the change from inactive to
    * active.
    */
   private boolean active = false;
   private TradeMenu host;
   /**
    * Fixed at construction; it picks the row layout, key handling and send path.
    */
   private byte mode = 0;
   /**
    * Index of the highlighted row: 0 to 5 in mail mode and 0 to 4 in trade mode, with onKey
    * clamping it to those ranges.
    */
   private byte selection = 0;
   /**
    * Slot cursor from 0 to 4, moved only while the attachment row is selected.
    */
   public byte itemIndex = 0;
   /**
    * Slot i of attachments, attachmentIds and attachmentStacks describe the same attachment; a
    * null item marks an empty slot.
    */
   public Item2[] attachments = new Item2[5];
   public short[] attachmentIds = new short[5];
   public Vector[] attachmentStacks = new Vector[]{new Vector(), new Vector(), new Vector(), new Vector(), new Vector()};
   /**
    * Reset to 0 whenever onChoice receives a different recipient name.
    */
   public int targetId;
   public String recipient = "";
   public String title = "";
   private String body = "";
   private int coins = 0;

   /**
    * Filled slots are appended in slot order, so the three output vectors stay aligned with each
    * other, not with slot numbers. For example, with slots 1 and 3 filled, index 0 holds slot 1
    * and index 1 holds slot 3. Each stack is put in a new Vector, so later edits to a slot's
    * Vector do not change what was collected.
    */
   private void collectAttachments(Vector items, Vector stacks, Vector ids) {
      for(byte slot = 0; slot < this.attachments.length; ++slot) {
         if (this.attachments[slot] != null) {
            items.addElement(this.attachments[slot]);
            ids.addElement(new Short(this.attachmentIds[slot]));
            Vector stackCopy = new Vector();

            for(short i = 0; i < this.attachmentStacks[slot].size(); ++i) {
               stackCopy.addElement(this.attachmentStacks[slot].elementAt(i));
            }

            stacks.addElement(stackCopy);
         }
      }

   }

   public MailTradeScreen(TradeMenu host, byte mode) {
      this.host = host;
      this.mode = mode;

      // Every slot id starts at -1.
      for(byte i = 0; i < this.attachmentIds.length; ++i) {
         this.attachmentIds[i] = -1;
      }

   }

   public final void setListener(ScreenListener2 listener) {
   }

   /**
    * In mail mode, rows 0, 1, 2 and 4 show the input and close labels, row 3 shows the put-in and
    * close labels, and row 5 shows only a confirm label. In trade mode, rows 0, 2 and 3 show
    * input, row 1 shows options, and row 4 shows confirm, each with close.
    */
   public final void paintBottomBar(Graphics graphics, short x, short y, short width, short height) {
      if (this.mode == 0) {
         if (this.selection != 0 && this.selection != 1 && this.selection != 2 && this.selection != 4) {
            if (this.selection != 3 && this.selection != 3) {
               UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("确定"), (String)null, x, y, width, height);
            } else {
               UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("放入"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
            }
         } else {
            UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("输入"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
         }
      } else if (this.selection != 0 && this.selection != 2 && this.selection != 3) {
         if (this.selection == 1) {
            UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("OPTIONS"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
         } else if (this.selection == 4) {
            UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("确定"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
         } else {
            UiDraw.drawLeftRightLabels(graphics, (String)null, GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
         }
      } else {
         UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("输入"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
      }

   }

   public final void paintTitle(Graphics graphics, short x, short y, short width) {
      short textX = (short)(x + 2);
      short textY = (short)(y + 1);
      if (this.mode == 0) {
         // Anchor 17 is Graphics.TOP | HCENTER, so the title is centered on the midpoint of the
         // bar.
         UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("撰写邮件"), textX + width / 2, textY, 17);
      } else {
         UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("交易设置"), textX + width / 2, textY, 17);
      }

   }

   public final void paintContent(Graphics graphics, short x, short y, short width, short height, int scrollOffset) {
      if (this.mode == 0) {
         // The scroll offset is added once, and each row then advances y by the line height. The
         // two-line body box and the coins row add an extra 5 pixels of spacing.
         y = (short)(y + scrollOffset);
         paintLabeledField(graphics, GameTextTranslator.getInstance().translate("收件人："), this.recipient, this.selection == 0, x, y, width, (short)0);
         y = (short)(y + UiConstants.lineHeight);
         paintLabeledField(graphics, GameTextTranslator.getInstance().translate("标  题："), this.title, this.selection == 1, x, y, width, (short)0);
         y = (short)(y + UiConstants.lineHeight);
         UiDraw.drawColorText(graphics, 11848669, GameTextTranslator.getInstance().translate("邮件正文："), x, y, 20);
         y += UiConstants.lineHeight;
         UiDraw.drawSelectableItem(graphics, this.selection == 2, this.body, x, y, width - 10, UiConstants.lineHeight << 1);
         y += (UiConstants.lineHeight << 1) + 5;
         UiDraw.drawColorText(graphics, 11848669, GameTextTranslator.getInstance().translate("附件："), x, y, 20);
         int labelWidth = ItemGridPanel.stringWidth(graphics.getFont(), GameTextTranslator.getInstance().translate("附件："));

         for(byte slot = 0; slot < this.attachments.length; ++slot) {
            // Slots are spaced 18 pixels apart, which leaves 2 pixels between the 16-pixel icons;
            // the same pitch positions the selection frame below.
            UiDraw.drawItemSlot(graphics, x + labelWidth + slot * 18, y, this.attachments[slot], this.attachmentStacks[slot].size(), true, true, false);
         }

         if (this.selection == 3) {
            // The 16-pixel frame is centered vertically in the row: with a line height of 20 it
            // starts 2 pixels down.
            UiDraw.drawSelectionFrame(graphics, x + labelWidth + this.itemIndex * 18, y + (UiConstants.lineHeight - 16) / 2, 16, 16);
         }

         y += UiConstants.lineHeight;
         paintLabeledField(graphics, GameTextTranslator.getInstance().translate("银币："), this.coins + "银币", this.selection == 4, x, y, width, (short)(UiConstants.charWidth * 5));
         y += UiConstants.lineHeight + 5;
         UiDraw.drawTitledBox(graphics, this.selection == 5, GameTextTranslator.getInstance().translate("发送邮件"), x, y, 0);
      } else {
         paintTradeContent(graphics, x, (short)(y + scrollOffset), width);
      }

   }

   /**
    * Builds a single-field form that starts empty and registers this screen as its listener, then
    * shows it in place of the current display. The entered text comes back through onChoice, which
    * relies on selection not having changed in the meantime.
    */
   private void openTextInput(String caption, int maxLength, int inputType) {
      String[] labels = new String[]{caption};
      String[] values = new String[]{""};
      int[] maxLengths = new int[]{maxLength};
      int[] inputTypes = new int[]{inputType};
      InputForm form = new InputForm(caption, labels, values, (String[])null, maxLengths, inputTypes, false, this);
      Display.getDisplay(com.ixrenia.mmorpg.wog.GameCanvas.getInstance().midlet).setCurrent(form);
   }

   private static void paintLabeledField(Graphics graphics, String label, String value, boolean selected, short x, short y, short width, short fieldWidth) {
      UiDraw.drawColorText(graphics, 11848669, label, x, y, 20);
      int labelWidth = ItemGridPanel.stringWidth(graphics.getFont(), label);
      // A fieldWidth of 0 means the field fills the rest of the row, minus a 10-pixel margin.
      if (fieldWidth == 0) {
         UiDraw.drawSelectableItemDefault(graphics, selected, value, x + labelWidth, y, width - labelWidth - 10);
      } else {
         UiDraw.drawSelectableItemDefault(graphics, selected, value, x + labelWidth, y, fieldWidth);
      }

   }

   /**
    * The trade layout has the counterpart name in row 0, slots in row 1, price in row 2, the note
    * box in row 3 and the send button in row 4. These indices match what onKey and onChoice use
    * for trade mode.
    */
   private void paintTradeContent(Graphics graphics, short x, short y, short width) {
      paintLabeledField(graphics, GameTextTranslator.getInstance().translate("对方角色："), this.recipient, this.selection == 0, x, y, width, (short)0);
      y = (short)(y + UiConstants.lineHeight);
      UiDraw.drawColorText(graphics, 11848669, GameTextTranslator.getInstance().translate("交易物品："), x, y, 20);
      int labelWidth = ItemGridPanel.stringWidth(graphics.getFont(), GameTextTranslator.getInstance().translate("交易物品："));

      for(byte slot = 0; slot < this.attachments.length; ++slot) {
         UiDraw.drawItemSlot(graphics, x + labelWidth + slot * 18, y, this.attachments[slot], this.attachmentStacks[slot].size(), true, true, false);
      }

      if (this.selection == 1) {
         UiDraw.drawSelectionFrame(graphics, x + labelWidth + this.itemIndex * 18, y + (UiConstants.lineHeight - 16) / 2, 16, 16);
      }

      y += UiConstants.lineHeight;
      paintLabeledField(graphics, GameTextTranslator.getInstance().translate("对方付款："), this.coins + "", this.selection == 2, x, y, width, (short)0);
      y = (short)(y + UiConstants.lineHeight);
      UiDraw.drawColorText(graphics, 11848669, GameTextTranslator.getInstance().translate("附言："), x, y, 20);
      y += UiConstants.lineHeight;
      // Both the box and its frame are 22 pixels narrower than the content width.
      int boxWidth = width - 20;
      UiDraw.drawBevelBox(graphics, 1917538, x, y, boxWidth - 2, UiConstants.lineHeight << 1);
      UiDraw.drawColorRect(graphics, 10788797, x, y, boxWidth - 2, UiConstants.lineHeight << 1);
      // The note is wrapped inside a box two lines high, so any text beyond two lines is not
      // shown.
      ItemGridPanel.drawWrappedText(graphics, 16777215, this.body.toCharArray(), x, y, boxWidth - 2, UiConstants.lineHeight << 1, UiConstants.lineHeight, 0);
      if (this.selection == 3) {
         UiDraw.drawSelectionFrame(graphics, x, y, boxWidth - 2, UiConstants.lineHeight << 1);
      }

      y = (short)(y + (UiConstants.lineHeight << 1) + 5);
      UiDraw.drawTitledBox(graphics, this.selection == 4, GameTextTranslator.getInstance().translate("发出交易"), x, y, 0);
   }

   public final void setActive(boolean active) {
      // The host's actions are shown only on the change from inactive to active. The flag is set
      // first so that isModal already returns true during showActions.
      if (!this.active && active) {
         this.active = active;
         this.host.showActions();
      }

      this.active = active;
   }

   public final boolean isModal() {
      return this.active;
   }

   public final void onKey(int keyCode) {
      Vector items;
      if (this.mode == 0) {
         // Key -1 moves the row cursor up and -2 moves it down, clamped at both ends. Keys -3 and
         // -4 move the slot cursor only while the attachment row (3) is selected. Keys -5 and -6
         // both act on the current row.
         if (keyCode == -1) {
            if (this.selection > 0) {
               --this.selection;
            }
         } else if (keyCode == -2) {
            if (this.selection < 5) {
               ++this.selection;
            }
         } else if (keyCode == -3) {
            if (this.selection == 3 && this.itemIndex > 0) {
               --this.itemIndex;
            }
         } else if (keyCode == -4) {
            if (this.selection == 3 && this.itemIndex < 4) {
               ++this.itemIndex;
            }
         } else if (keyCode == -6 || keyCode == -5) {
            if (this.selection == 0) {
               // The input limits are 12 characters for the recipient, 50 for the title, 600 for
               // the body and 7 for coins.
               this.openTextInput(GameTextTranslator.getInstance().translate("收件人"), 12, 0);
            } else if (this.selection == 1) {
               this.openTextInput(GameTextTranslator.getInstance().translate("邮件标题"), 50, 0);
            } else if (this.selection == 2) {
               this.openTextInput(GameTextTranslator.getInstance().translate("邮件正文"), 600, 0);
            } else if (this.selection == 3) {
               // The host's overlay is cleared and rebuilt with two entries. The first entry is
               // the put-in command for an empty slot or the remove command for a filled one,
               // followed by cancel. The host is then marked busy.
               this.host.clearOverlay();
               if (this.attachments[this.itemIndex] == null) {
                  this.host.dispatchCommand((byte)0, GameTextTranslator.getInstance().translate("放入物品"), (Object)null);
                  this.host.dispatchCommand((byte)0, GameTextTranslator.getInstance().translate("CANCEL"), (Object)null);
               } else {
                  this.host.dispatchCommand((byte)0, GameTextTranslator.getInstance().translate("移除物品"), (Object)null);
                  this.host.dispatchCommand((byte)0, GameTextTranslator.getInstance().translate("CANCEL"), (Object)null);
               }

               this.host.setBusy(true);
            } else if (this.selection == 4) {
               this.openTextInput(GameTextTranslator.getInstance().translate("银币"), 7, 2);
            } else if (this.selection == 5) {
               // The attachment vectors are rebuilt on each send, so the packet always reflects
               // the slots as they are at that moment.
               items = new Vector();
               Vector stacks = new Vector();
               Vector ids = new Vector();
               this.collectAttachments(items, stacks, ids);
               com.ixrenia.mmorpg.wog.PacketSender.sendMultiVectorPacket(this.mode, this.targetId, this.recipient, this.title, this.body, this.coins, items, stacks, ids);
            }
         }
      } else if (keyCode == -1) {
         if (this.selection > 0) {
            --this.selection;
         }
      } else if (keyCode == -2) {
         if (this.selection < 4) {
            ++this.selection;
         }
      } else if (keyCode == -3) {
         if (this.selection == 1 && this.itemIndex > 0) {
            --this.itemIndex;
         }
      } else if (keyCode == -4) {
         if (this.selection == 1 && this.itemIndex < 4) {
            ++this.itemIndex;
         }
      } else if (keyCode == -6 || keyCode == -5) {
         if (this.selection == 0) {
            this.openTextInput(GameTextTranslator.getInstance().translate("交易角色"), 12, 0);
         } else if (this.selection == 1) {
            this.host.clearOverlay();
            if (this.attachments[this.itemIndex] == null) {
               this.host.dispatchCommand((byte)0, GameTextTranslator.getInstance().translate("放入物品"), (Object)null);
               this.host.dispatchCommand((byte)0, GameTextTranslator.getInstance().translate("CANCEL"), (Object)null);
            } else {
               this.host.dispatchCommand((byte)0, GameTextTranslator.getInstance().translate("移除物品"), (Object)null);
               this.host.dispatchCommand((byte)0, GameTextTranslator.getInstance().translate("CANCEL"), (Object)null);
            }

            this.host.setBusy(true);
         } else if (this.selection == 2) {
            // Input type 2 is used only for the two coin fields, whose text onChoice parses as an
            // int.
            this.openTextInput(GameTextTranslator.getInstance().translate("物品售价"), 12, 2);
         } else if (this.selection == 3) {
            this.openTextInput(GameTextTranslator.getInstance().translate("附言"), 12, 0);
         } else if (this.selection == 4) {
            items = new Vector();
            Vector stacks = new Vector();
            Vector ids = new Vector();
            this.collectAttachments(items, stacks, ids);
            // Before sending, the trade title is overwritten with text built from the name of the
            // player that owns the scene focus.
            this.title = "来自\"" + ((PlayerData)SceneMap.getInstance().getFocus().getHost()).name + "\"的交易";
            com.ixrenia.mmorpg.wog.PacketSender.sendMultiVectorPacket(this.mode, this.targetId, this.recipient, this.title, this.body, this.coins, items, stacks, ids);
         }
      }

   }

   public final ListItem getTarget() {
      return null;
   }

   public final int getMinWidth() {
      return 0;
   }

   public final int getMinHeight() {
      return 0;
   }

   /**
    * Only values[0] is used, and it is routed by the row that was selected when the form opened. A
    * coin value that fails to parse leaves coins at its previous value. Rows with no matching
    * branch, such as the slot row, ignore the result.
    */
   public final void onChoice(String[] values, String command, Object data) {
      if (this.mode == 0) {
         if (this.selection == 0) {
            // Since recipient starts as "", entering any non-empty name the first time also resets
            // targetId to 0.
            if (this.recipient != null && !this.recipient.equals(values[0])) {
               this.targetId = 0;
            }

            this.recipient = values[0];
         } else if (this.selection == 1) {
            this.title = values[0];
         } else if (this.selection == 2) {
            this.body = values[0];
         } else if (this.selection == 4) {
            try {
               this.coins = Integer.parseInt(values[0]);
            } catch (Exception e) {
            }
         }
      } else if (this.selection == 0) {
         // In trade mode targetId is also reset when the recipient name changes.
         if (this.recipient != null && !this.recipient.equals(values[0])) {
            this.targetId = 0;
         }

         this.recipient = values[0];
      } else if (this.selection == 2) {
         try {
            this.coins = Integer.parseInt(values[0]);
         } catch (Exception e) {
         }
      } else if (this.selection == 3) {
         this.body = values[0];
      }

   }
}
