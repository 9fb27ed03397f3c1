/*
 * Shows a framed text panel made of a top image, a tiled middle image and a bottom image, in one
 * of five modes held in mode. Mode -1 is a selectable list that can send a request, 0 is a titled
 * scrolling text, 1 is a titled text above a choice list, 2 is a scrolling text whose select key
 * sends a fixed packet, and -2 is a text with bounded scrolling and an optional jump to the quest
 * screen. Both constructors call onShow, which loads the images and computes the layout that
 * drawContent and onKey read. setImageId acquires a cached picture that onHide releases;
 * drawContent picks the picture up once it has loaded and shrinks the text area to fit it below.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class HistoryDialog extends Panel2 {
   private Image topImage;
   private Image middleImage;
   private Image bottomImage;
   private int panelX;
   private int panelY;
   private int panelWidth;
   private int panelHeight;
   private int topHeight = 0;
   private int bottomHeight = 0;
   /**
    * Height of the tiled middle section, always a whole multiple of the middle image height; it
    * bounds the text area in drawContent and the scroll limit in mode -2.
    */
   private int middleSpan = 0;
   private ScrollableList contentList;
   private int imageId = 0;
   /**
    * Vertical text offset passed to drawWrappedText; keys add or subtract one line height, so more
    * negative values show later lines, and only mode -2 clamps it.
    */
   private int scrollOffset = 0;
   private byte mode = 0;
   public String title = "";
   public String body = "";
   private int spare = 0;
   public boolean hasTask = false;
   /**
    * Wrapped body height set by measureText and read only by the mode -2 scroll limit; while it
    * stays 0 and the visible height is positive, the down key does not scroll.
    */
   private int textHeight;
   /**
    * Taken once from the image cache when the picture for imageId becomes available, then kept for
    * later paints.
    */
   private Image extraImage;

   public HistoryDialog(byte mode) {
      this.mode = mode;
      this.onShow();
   }

   /**
    * The kind argument is not stored: mode is forced to -1, and the list is focused before the
    * first paint.
    */
   public HistoryDialog(byte kind, Vector items) {
      this.mode = -1;
      this.contentList = new ScrollableList(items);
      this.contentList.selectionColor = 16735744;
      this.contentList.pressCount = 0;
      this.contentList.setFocused(true);
      this.onShow();
   }

   public final void onShow() {
      this.topImage = GameResources.loadImage("/images/240_320/history_01.png");
      this.middleImage = GameResources.loadImage("/images/240_320/history_02.png");
      this.bottomImage = GameResources.loadImage("/images/240_320/history_03.png");
      // Starts from the 320-pixel screen height minus two line heights, then is trimmed below so
      // the frame holds only whole middle tiles.
      this.panelHeight = 320 - (UiConstants.lineHeight << 1);
      this.panelWidth = 220;
      this.topHeight = this.topImage.getHeight();
      this.bottomHeight = this.bottomImage.getHeight();
      // middle part is a whole number of tiles of the middle image
      this.middleSpan = (this.panelHeight - this.topHeight - this.bottomHeight) / this.middleImage.getHeight() * this.middleImage.getHeight();
      // Example: with lineHeight 20, a 40-pixel top, a 30-pixel bottom and a 25-pixel middle tile,
      // 280 - 70 = 210 fits 8 tiles, so middleSpan is 200, panelHeight is 270 and panelY is 25;
      // panelX is (240 - 220) / 2 = 10.
      this.panelHeight = this.topHeight + this.bottomHeight + this.middleSpan;
      this.panelX = (240 - this.panelWidth) / 2;
      this.panelY = (320 - this.panelHeight) / 2;
   }

   public final void measureText() {
      // Uses the same font, 20-pixel side margin total and line height as the text drawing, so the
      // measured height matches what is drawn; it must be called again after body changes.
      this.textHeight = ItemGridPanel.measureRichHeight(UiConstants.font, this.body.toCharArray(), this.panelWidth - 20, UiConstants.lineHeight);
   }

   public final void setImageId(int imageId) {
      this.imageId = imageId;
      // This acquire is paired with the release in onHide, while drawContent polls getImage until
      // the picture arrives.
      ImageCache.getInstance().acquire(this.imageId);
   }

   public final void onSelect(int index) {
   }

   public final void onHide() {
      // After the frame images are dropped here, drawContent needs onShow to run again before it
      // can paint.
      ImageCache.getInstance().release(this.imageId);
      this.topImage = null;
      this.middleImage = null;
      this.bottomImage = null;
   }

   public final void onKey(int keyCode) {
      if (this.mode == -1) {
         // In list mode, key -7 closes, -1 and -2 move the selection, and -5 or -6 send the
         // selected entry's kind only when its style is nonzero, which matches when drawContent
         // shows the left button.
         if (keyCode == -7) {
            this.destroy();
         } else if (keyCode == -1) {
            this.contentList.handleKey((byte)0);
         } else if (keyCode == -2) {
            this.contentList.handleKey((byte)1);
         } else if (keyCode == -5 || keyCode == -6) {
            ListItem item;
            if ((item = this.contentList.getTarget()) != null) {
               ChatMessage3 message;
               if ((message = (ChatMessage3)item).style != 0) {
                  PacketSender.sendIntRequest(message.kind);
               }
            }
         }
      } else if (this.mode == 0) {
         // Modes 0 and 2 scroll by one line per key press without any bound.
         if (keyCode == -7) {
            this.destroy();
         } else if (keyCode == -1) {
            this.scrollOffset += UiConstants.lineHeight;
         } else if (keyCode == -2) {
            this.scrollOffset -= UiConstants.lineHeight;
         }
      } else if (this.mode == 1) {
         // Mode 1 has no close key; a select key sends the chosen entry's kind only when the list
         // holds more than one entry and then closes, with one entry or fewer it just closes, and
         // a null target among several entries leaves the dialog open.
         if (keyCode == -1) {
            this.contentList.handleKey((byte)0);
         } else if (keyCode == -2) {
            this.contentList.handleKey((byte)1);
         } else if (keyCode == -5 || keyCode == -6) {
            if (this.contentList.getItemCount() > 1) {
               ListItem item;
               if ((item = this.contentList.getTarget()) == null) {
                  return;
               }

               ChatMessage3 message;
               PacketSender.sendIntOnly((message = (ChatMessage3)item).kind);
            }

            this.destroy();
         }
      } else if (this.mode == 2) {
         if (keyCode == -7) {
            this.destroy();
         } else if (keyCode == -1) {
            this.scrollOffset += UiConstants.lineHeight;
         } else if (keyCode == -2) {
            this.scrollOffset -= UiConstants.lineHeight;
         } else if (keyCode == -5 || keyCode == -6) {
            // Sends a fixed request and leaves the dialog open.
            PacketSender.sendIntLongByteBoolPacket(0, 0L, (byte)1, false);
         }
      } else if (this.mode == -2) {
         if (keyCode == -7) {
            this.destroy();
         } else if (keyCode == -1) {
            this.scrollOffset += UiConstants.lineHeight;
            // Clamping at 0 keeps the first line from moving below the top of the text area.
            if (this.scrollOffset > 0) {
               this.scrollOffset = 0;
            }
         } else if (keyCode == -2) {
            // The visible height is worked out the same way as textAreaHeight in drawContent.
            // Example: with textHeight 300 and visibleHeight 180, the offset falls by 20 each
            // press while it is above -120, so it stops exactly at -120.
            int visibleHeight = this.middleSpan - UiConstants.lineHeight / 2;
            if (this.extraImage != null) {
               visibleHeight -= this.extraImage.getHeight() + UiConstants.lineHeight;
            }

            // stop scrolling once the end of the text is visible
            if (this.scrollOffset > -(this.textHeight - visibleHeight)) {
               this.scrollOffset -= UiConstants.lineHeight;
            }
         } else if ((keyCode == -5 || keyCode == -6) && this.hasTask) {
            // Closes first, then pushes a quest panel switched to tab 2.
            this.destroy();
            QuestPanel questPanel;
            (questPanel = new QuestPanel()).onTabChanged((byte)2);
            ScreenManager.getInstance().pushScreen(questPanel);
         }
      }

   }

   private void drawText(Graphics g, int x, int y, int width, int height) {
      // Used by modes 2 and -2, which show no title, so the body starts at the top of the text
      // area.
      ItemGridPanel.drawWrappedText(g, 3684392, this.body.toCharArray(), x, y, width, height, UiConstants.lineHeight, this.scrollOffset);
   }

   public final void drawContent(Graphics g) {
      g.drawImage(this.topImage, this.panelX, this.panelY, 0);
      // The bottom piece is anchored to the panel's lower edge, and the loop below fills exactly
      // middleSpan with whole tiles between the two ends.
      g.drawImage(this.bottomImage, this.panelX, this.panelY + this.panelHeight - this.bottomImage.getHeight(), 0);

      for(int row = 0; row < this.middleSpan / this.middleImage.getHeight(); ++row) {
         g.drawImage(this.middleImage, this.panelX, this.panelY + this.topHeight + row * this.middleImage.getHeight(), 0);
      }

      // The title banner is seven character widths wide and centred; anchor 17 (HCENTER | TOP)
      // centres the shadow text on it.
      int titleWidth = UiConstants.charWidth * 7;
      UiDraw.fillColorRect(g, 5915431, this.panelX + (this.panelWidth - titleWidth) / 2, this.panelY, titleWidth, UiConstants.fontHeight);
      UiDraw.drawShadowText(g, 16777215, GameTextTranslator.getInstance().translate("众神编年史"), this.panelX + (this.panelWidth - titleWidth) / 2 + titleWidth / 2, this.panelY + 2, 17);
      Image image;
      // The cache lookup repeats on every paint until a picture is returned; the first one found
      // is kept.
      if ((image = ImageCache.getInstance().getImage(this.imageId)) != null && this.extraImage == null) {
         this.extraImage = image;
      }

      int textX = this.panelX + 10;
      int textY = this.panelY + this.topHeight + UiConstants.lineHeight / 2;
      int textWidth = this.panelWidth - 20;
      // Text area: the middle span minus half a line of top padding, minus the picture height and
      // one line of gap when a picture is shown.
      int textAreaHeight = this.middleSpan - UiConstants.lineHeight / 2;
      if (this.extraImage != null) {
         textAreaHeight -= this.extraImage.getHeight() + UiConstants.lineHeight;
      }

      if (this.mode == -1) {
         // Heights are rounded down to whole lines plus one pixel; for example 190 with lineHeight
         // 20 gives 9 * 20 + 1 = 181.
         this.contentList.setBounds(textX, textY, textWidth, textAreaHeight / UiConstants.lineHeight * UiConstants.lineHeight + 1);
         this.contentList.paint(g);
      } else if (this.mode == 0) {
         int clipHeight = textAreaHeight / UiConstants.lineHeight * UiConstants.lineHeight + 1;
         UiDraw.drawShadowText(g, 3684392, this.title, textX + textWidth / 2, textY, 17);
         // The title takes the first line, so the body clip is one line shorter and starts one
         // line lower.
         ItemGridPanel.drawWrappedText(g, 3684392, this.body.toCharArray(), textX, textY + UiConstants.lineHeight, textWidth, (short)(clipHeight - UiConstants.lineHeight), UiConstants.lineHeight, this.scrollOffset);
      } else if (this.mode == 1) {
         int clipHeight = textAreaHeight / UiConstants.lineHeight * UiConstants.lineHeight + 1;
         UiDraw.drawShadowText(g, 16776960, this.title, textX + textWidth / 2, textY, 17);
         int bodyY = textY + UiConstants.lineHeight;
         // The return value of drawWrappedText is used as the height the body took, and the choice
         // list is laid out in the space left below it.
         int bodyHeight = ItemGridPanel.drawWrappedText(g, 3684392, this.body.toCharArray(), textX, bodyY, textWidth, clipHeight, UiConstants.lineHeight, this.scrollOffset);
         this.contentList.setBounds(textX, bodyY + bodyHeight, textWidth, clipHeight - UiConstants.lineHeight - bodyHeight);
         this.contentList.paint(g);
      } else if (this.mode == 2) {
         this.drawText(g, textX, textY, textWidth, textAreaHeight / UiConstants.lineHeight * UiConstants.lineHeight + 1);
      } else if (this.mode == -2) {
         this.drawText(g, textX, textY, textWidth, textAreaHeight / UiConstants.lineHeight * UiConstants.lineHeight + 1);
      }

      // The picture, if any, is centred in the space that was subtracted from textAreaHeight.
      textY += textAreaHeight;
      if (this.extraImage != null) {
         g.drawImage(this.extraImage, textX + textWidth / 2, textY, 17);
      }

      if (this.mode == -1) {
         ChatMessage3 selected;
         // The left button appears only for a selected entry with a nonzero style, the same test
         // onKey uses before sending.
         if ((selected = (ChatMessage3)this.contentList.getTarget()).style == 0) {
            drawButtons(g, (String)null, GameTextTranslator.getInstance().translate("CLOSE"));
         } else {
            drawButtons(g, GameTextTranslator.getInstance().translate("阅读"), GameTextTranslator.getInstance().translate("CLOSE"));
         }
      } else if (this.mode == 0) {
         drawButtons(g, (String)null, GameTextTranslator.getInstance().translate("CLOSE"));
      } else if (this.mode == 1) {
         // Mode 1 shows only a left button, and its label depends on whether the list holds more
         // than one entry.
         if (this.contentList.getItemCount() > 1) {
            drawButtons(g, GameTextTranslator.getInstance().translate("选择 "), (String)null);
         } else {
            drawButtons(g, GameTextTranslator.getInstance().translate("确定"), (String)null);
         }
      } else if (this.mode == 2) {
         drawButtons(g, GameTextTranslator.getInstance().translate("VIEW"), GameTextTranslator.getInstance().translate("CLOSE"));
      } else if (this.mode == -2) {
         // The left button is offered only when hasTask is set, matching the select handling in
         // onKey.
         if (this.hasTask) {
            drawButtons(g, GameTextTranslator.getInstance().translate("任务"), GameTextTranslator.getInstance().translate("CLOSE"));
         } else {
            drawButtons(g, (String)null, GameTextTranslator.getInstance().translate("CLOSE"));
         }
      } else {
         drawButtons(g, (String)null, GameTextTranslator.getInstance().translate("CLOSE"));
      }

   }

   private static void drawButtons(Graphics g, String leftLabel, String rightLabel) {
      // Draws a bar lineHeight + 4 pixels tall along the bottom of the 240 by 320 screen, with
      // buttons three characters wide inset 2 pixels from each side; a null label leaves that
      // button out.
      int buttonWidth = UiConstants.charWidth * 3;
      int barY = 320 - UiConstants.lineHeight - 4;
      UiDraw.fillColorRect(g, 3807744, 0, barY, 240, UiConstants.lineHeight + 4);
      if (leftLabel != null) {
         UiDraw.fillColorRect(g, 6958848, 2, barY + 2, buttonWidth, UiConstants.lineHeight);
         UiDraw.drawShadowText(g, 16777215, leftLabel, buttonWidth / 2, barY + 2, 17);
      }

      if (rightLabel != null) {
         UiDraw.fillColorRect(g, 6958848, 240 - buttonWidth - 2, barY + 2, buttonWidth, UiConstants.lineHeight);
         UiDraw.drawShadowText(g, 16777215, rightLabel, 240 - buttonWidth + buttonWidth / 2, barY + 2, 17);
      }
   }

   public final void onPointer(int x, int y) {
   }
}
