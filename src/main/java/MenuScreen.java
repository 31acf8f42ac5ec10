/*
 * Loads the frames of one image set. Frame i of set name is the PNG resource /namei.png (for
 * example /select0.png). Frames can be had as they are, scaled, mirrored, or wrapped in a
 * DialogScreen for further transforming. With preload set, each frame is read once and kept.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MenuScreen {
   /**
    * When true, frames are kept after loading and later calls answer the kept image; when false,
    * every call reads the resource again.
    */
   public boolean preload = false;
   private String name;
   /**
    * Kept frames by index; an element is null until that frame has been loaded with preload set.
    */
   private Vector frames = new Vector();

   public MenuScreen(String name) {
      this.name = name;
   }

   /**
    * Answers frame i as stored. A frame that cannot be read throws a RuntimeException naming it.
    */
   public Image getFrame(int i) {
      if (this.preload && i < this.frames.size() && this.frames.elementAt(i) != null) {
         return (Image)this.frames.elementAt(i);
      }
      String resource = "/" + this.name + i + ".png";
      Image image;
      try {
         image = Image.createImage(resource);
      } catch (IOException e) {
         throw new RuntimeException("cannot load " + resource + ": " + e);
      }
      if (this.preload) {
         if (i >= this.frames.size()) {
            this.frames.setSize(i + 1);
         }
         this.frames.setElementAt(image, i);
      }
      return image;
   }

   /**
    * Answers frame i scaled to percent of its size, each side at least one pixel.
    */
   public Image getImage(int i, int percent) {
      DialogScreen sprite = new DialogScreen(this.getFrame(i));
      sprite.setScale(percent);
      return sprite.getImage();
   }

   /**
    * Answers frame i mirrored left to right.
    */
   public Image getFlippedImage(int i) {
      Image image = this.getFrame(i);
      return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR);
   }

   /**
    * Answers a new DialogScreen on frame i, at 100 % and unrotated.
    */
   public DialogScreen getSprite(int i) {
      return new DialogScreen(this.getFrame(i));
   }
}
