/*
 * Loads a sprite made of rectangular parts cut from one image and draws its frames with eight
 * mirror and rotation transforms. loadData reads three tables in order: part rectangles, frames
 * that place parts with offsets and a per-part transform, and sequences that list frame indices.
 * drawFrame and drawSequence pick a frame, call drawParts to blit each part through a clip, then
 * reset the clip. Negative part indices pull in other sprites' frames from SceneMap.spriteDefs.
 * The image comes from the stream, from setImage or from SceneMap.tileImages via imageKey, and
 * acquire and release count users, with release in mode 0 dropping the image.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation {
   public short groupId;
   /**
    * Two bytes per part: width at 2i, height at 2i + 1.
    */
   private byte[] partSizes;
   /**
    * Two shorts per part: the x at 2i and the y at 2i + 1 of the part's rectangle in the image.
    */
   private short[] partSources;
   /**
    * For each sequence, the frame indices to play in order.
    */
   private byte[][] sequenceFrames;
   /**
    * For each frame, three bytes per placed part: x offset, y offset, then the part's own
    * transform.
    */
   private byte[][] partOffsets;
   /**
    * Indexed by frame, not by sequence. Holds the part indices to draw, parallel to partOffsets; a
    * negative value names an attached layer.
    */
   private short[][] sequenceParts;
   private String label;
   private byte sequenceCount;
   private byte[] sequenceLengths;
   /**
    * Number of current users, kept at 0 or above by acquire and release. canDraw reads it when
    * mode 0 is used or no image is loaded.
    */
   short useCount;
   public byte drawMode = 2;
   public short spriteId;
   private boolean flipped;
   /**
    * Current frame within sequence 0, used only by drawSequence. flipped holds the tick value seen
    * when the frame last advanced.
    */
   private byte frameIndex;
   Image image;
   /**
    * -1 means no key. drawParts looks in SceneMap.tileImages only when this is 0 or more and no
    * image is set.
    */
   short imageKey = -1;

   public SpriteAnimation(DataInputStream in) {
      this.loadImage(in);
   }

   /**
    * Loads only the layout tables; the picture is found later through imageKey.
    */
   public SpriteAnimation(short imageKey, DataInputStream in) {
      this.image = null;
      this.imageKey = imageKey;
      this.loadData(in);
   }

   // image bytes followed by the animation data, each prefixed with its length
   public final void loadImage(DataInputStream in) {
      try {
         byte[] data = new byte[in.readInt()];
         in.readFully(data, 0, data.length);
         this.image = Image.createImage(data, 0, data.length);
         data = new byte[in.readInt()];
         in.readFully(data, 0, data.length);
         this.loadData(new DataInputStream(new ByteArrayInputStream(data)));
      } catch (Exception e) {
         // Any failure, including a stream that ends early, is printed, and the object keeps
         // whatever was loaded before it.
         e.printStackTrace();
      }
   }

   public final void setLabel(String label) {
      this.label = label;
   }

   public final String getLabel() {
      return this.label;
   }

   /**
    * Mode 2 always allows drawing, and any mode other than 0 allows it when an image is loaded.
    * Otherwise useCount must be above 0; for example, mode 0 with an image loaded and useCount 0
    * gives false.
    */
   public final boolean canDraw(byte mode) {
      if(mode == 2) {
         return true;
      } else if(mode != 0 && this.image != null) {
         return true;
      } else if(this.useCount <= 0) {
         return false;
      } else {
         return true;
      }
   }

   final void acquire() {
      // The count is raised to at least 1, so acquire after any count of 0 or below leaves exactly
      // 1; for example, -5 becomes -4 and then 1.
      ++this.useCount;
      if(this.useCount <= 1) {
         this.useCount = 1;
      }

   }

   final void release(byte mode) {
      // At 0 or below, the count is clamped to 0. Only mode 0 also drops the image, after which
      // drawParts falls back to imageKey.
      --this.useCount;
      if(this.useCount <= 0) {
         if(mode == 0) {
            this.image = null;
         }

         this.useCount = 0;
      }

   }

   public SpriteAnimation(short groupId) {
      this.groupId = groupId;
   }

   public final void setImage(Image image) {
      this.image = image;
   }

   public final void loadData(DataInputStream in) {
      try {
         short partCount = in.readShort();
         // A part count N gives 2N entries in both tables. Each part record is x and y as shorts,
         // then width and height as bytes, 6 bytes in all.
         this.partSources = new short[partCount << 1];
         this.partSizes = new byte[partCount << 1];

         for(int i = 0; i < partCount; ++i) {
            this.partSources[i << 1] = in.readShort();
            this.partSources[(i << 1) + 1] = in.readShort();
            this.partSizes[i << 1] = in.readByte();
            this.partSizes[(i << 1) + 1] = in.readByte();
         }

         short frameCount = in.readShort();
         this.partOffsets = new byte[frameCount][];
         this.sequenceParts = new short[frameCount][];

         for(int i = 0; i < frameCount; ++i) {
            byte count = in.readByte();
            this.partOffsets[i] = new byte[count * 3];
            this.sequenceParts[i] = new short[count];

            for(int j = 0; j < count; ++j) {
               this.sequenceParts[i][j] = in.readShort();
               // Offsets are stored as shorts in the stream but kept as bytes, so only values from
               // -128 to 127 keep their value. Each frame entry is 7 bytes: index, dx, dy as
               // shorts, then the transform byte.
               this.partOffsets[i][j * 3] = (byte)in.readShort();
               this.partOffsets[i][j * 3 + 1] = (byte)in.readShort();
               this.partOffsets[i][j * 3 + 2] = in.readByte();
            }
         }

         this.sequenceCount = in.readByte();
         this.sequenceLengths = new byte[this.sequenceCount];
         this.sequenceFrames = new byte[this.sequenceCount][];

         for(int i = 0; i < this.sequenceCount; ++i) {
            byte length = in.readByte();
            this.sequenceLengths[i] = length;
            this.sequenceFrames[i] = new byte[length];

            for(int j = 0; j < length; ++j) {
               this.sequenceFrames[i][j] = in.readByte();
               // Each sequence entry is two bytes; only the first, the frame index, is kept and
               // the second is skipped.
               in.readByte();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final boolean drawSequence(Graphics g, int x, int y, boolean tick) {
      // Plays only sequence 0. Returns false when there is no sequence or that sequence is empty.
      if(this.sequenceCount > 0 && this.sequenceLengths[0] > 0) {
         if(this.frameIndex < 0 || this.frameIndex >= this.sequenceLengths[0]) {
            this.frameIndex = 0;
         }

         this.drawParts(g, 0, this.sequenceFrames[0][this.frameIndex], 0, x, y, (short[])null);
         // Advances once each time tick changes value. With flipped false, a call with tick true
         // draws and steps, further true calls hold the frame, and the next false call steps
         // again.
         if(this.flipped ^ tick) {
            this.flipped = tick;
            ++this.frameIndex;
         }

         // drawParts leaves the clip on the last part drawn, so it is reset to the rectangle 0, 0,
         // 240, 320 afterwards.
         g.setClip(0, 0, 240, 320);
         return true;
      } else {
         return false;
      }
   }

   public final byte drawFrame(Graphics g, int sequence, int frame, int transform, int x, int y, short[] layers) {
      if(sequence >= 0 && this.sequenceFrames != null && this.sequenceFrames.length != 0) {
         // A sequence past the end is clamped to the last one, while a negative one draws nothing
         // and returns -1.
         if(sequence >= this.sequenceCount) {
            sequence = this.sequenceFrames.length - 1;
         }

         // Out-of-range frames restart at 0.
         if(frame < 0 || frame >= this.sequenceLengths[sequence]) {
            frame = 0;
         }

         if(!this.drawParts(g, 0, this.sequenceFrames[sequence][frame], transform, x, y, layers)) {
            return -1;
         } else {
            // Returns the next frame to pass in, wrapping: with 4 frames, drawing frame 3 returns
            // 0. -1 means nothing could be drawn, such as when the image or a layer's data is
            // missing.
            ++frame;
            if(frame >= this.sequenceLengths[sequence]) {
               frame = 0;
            }

            g.setClip(0, 0, 240, 320);
            return (byte)frame;
         }
      } else {
         return -1;
      }
   }

   private boolean drawParts(Graphics g, int layer, int frame, int transform, int x, int y, short[] layers) {
      Image img = null;
      short[] parts;
      byte[] offsets;
      short[] sources;
      byte[] sizes;
      // Layer 0 uses this object's tables and image, falling back to SceneMap.tileImages by
      // imageKey. A higher layer takes its tables and image from the SpriteData stored in
      // SceneMap.spriteDefs under layers[layer - 1], indexed by the same frame number.
      if(layer == 0) {
         parts = this.sequenceParts[frame];
         offsets = this.partOffsets[frame];
         sources = this.partSources;
         sizes = this.partSizes;
         if(this.image != null) {
            img = this.image;
         } else if(this.imageKey >= 0) {
            img = (Image)SceneMap.getInstance().tileImages.get(new Short(this.imageKey));
         }
      } else {
         SpriteData data;
         if((data = (SpriteData)SceneMap.getInstance().spriteDefs.get(new Short(layers[layer - 1]))) == null) {
            return false;
         }

         parts = data.frameIndices[frame];
         offsets = data.frameOffsets[frame];
         sources = data.offsets;
         sizes = data.sizes;
         img = (Image)SceneMap.getInstance().images.get(new Short(data.imageId));
      }

      if(img == null) {
         return false;
      }

      for(int n = 0; n < parts.length; ++n) {
         short part = parts[n];
         byte partTransform = offsets[n * 3 + 2];
         byte dx = offsets[n * 3];
         byte dy = offsets[n * 3 + 1];
         int px = x;
         int py = y;
         // Places the part's offset under the whole sprite's transform: 0 to 3 negate dx and/or
         // dy, and 4 to 7 swap them with signs. For transform 1 at (100, 50) with dx 5 and dy 2,
         // the point is (95, 52).
         switch(transform) {
         case 0:
            px = x + dx;
            py = y + dy;
            break;
         case 1:
            px = x - dx;
            py = y + dy;
            break;
         case 2:
            px = x + dx;
            py = y - dy;
            break;
         case 3:
            px = x - dx;
            py = y - dy;
            break;
         case 4:
            px = x - dy;
            py = y + dx;
            break;
         case 5:
            px = x + dy;
            py = y + dx;
            break;
         case 6:
            px = x - dy;
            py = y - dx;
            break;
         case 7:
            px = x + dy;
            py = y - dx;
            break;
         default:
            break;
         }

         // negative part indices refer to an attached layer
         if(part < 0 && layers != null && layers[-part - 1] > 0) {
            this.drawParts(g, -part, frame, transform, px, py, layers);
         } else if(part >= 0) {
            int srcX = sources[part << 1];
            int srcY = sources[(part << 1) + 1];
            byte width = sizes[part << 1];
            byte height = sizes[(part << 1) + 1];
            // Parts whose own transform is above 3 trade width and height before the anchor shift.
            if(partTransform > 3) {
               byte swap = width;
               width = height;
               height = swap;
            }

            // Moves the anchor so the mirrored part still ends at the placed point. Continuing the
            // transform 1 example, a part 10 wide starts at x 85 so it ends at 95.
            switch(transform) {
            case 1:
               px -= width;
               break;
            case 2:
               py -= height;
               break;
            case 3:
               px -= width;
               py -= height;
               break;
            case 4:
               px -= height;
               break;
            case 6:
               px -= height;
               // falls through: also shifted vertically
            case 7:
               py -= width;
               break;
            default:
               break;
            }

            // Combined transform of part and sprite. The clip is the part's on-screen rectangle,
            // with its sides swapped when combined is above 3.
            int combined = partTransform ^ transform;
            byte clipWidth = sizes[part << 1];
            byte clipHeight = sizes[(part << 1) + 1];
            if(combined > 3) {
               byte swap = clipWidth;
               clipWidth = clipHeight;
               clipHeight = swap;
            }

            g.setClip(px, py, clipWidth, clipHeight);
            byte partWidth = sizes[part << 1];
            byte partHeight = sizes[(part << 1) + 1];
            // Converts the part's source position into its position inside the whole image after
            // the combined transform. Drawing the full transformed image at (px - srcX, py - srcY)
            // then shows only the part through the clip. For combined 1 in an image 64 wide, a
            // part at x 10 that is 8 wide moves to x 46.
            switch(combined) {
            case 1:
               srcX = img.getWidth() - srcX - partWidth;
               break;
            case 2:
               srcY = img.getHeight() - srcY - partHeight;
               break;
            case 3:
               srcX = img.getWidth() - srcX - partWidth;
               srcY = img.getHeight() - srcY - partHeight;
               break;
            case 4: {
               int oldY = srcY;
               srcY = srcX;
               srcX = img.getHeight() - oldY - partHeight;
               break;
            }
            case 5: {
               int oldY = srcY;
               srcY = srcX;
               srcX = oldY;
               break;
            }
            case 6: {
               int oldY = srcY;
               srcY = img.getWidth() - srcX - partWidth;
               srcX = img.getHeight() - oldY - partHeight;
               break;
            }
            case 7: {
               int oldY = srcY;
               srcY = img.getWidth() - srcX - partWidth;
               srcX = oldY;
               break;
            }
            default:
               break;
            }

            // The image is drawn whole, with the transform SceneMap.flipDirection gives for
            // combined and anchor 0; the clip limits it to this part.
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), SceneMap.flipDirection(combined), px - srcX, py - srcY, 0);
         }
      }

      // True once this layer's image was found, even if some attached layers drew nothing, since
      // nested results are not checked.
      return true;
   }
}
