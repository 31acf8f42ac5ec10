/*
 * One sprite being transformed. It keeps the source image and the settings given to it, and
 * getImage builds a new image from the source each time: scaled first, then rotated, then
 * mirrored. The work is done on the ARGB pixels with nearest-neighbour sampling, so transparency
 * survives and rotations by 45 degrees get transparent corners.
 */
import javax.microedition.lcdui.Image;

public class DialogScreen {
   private Image source;
   /**
    * Size in percent of the source's, absolute rather than cumulative.
    */
   private int scale = 100;
   /**
    * Clockwise on screen, in degrees, kept in 0..359.
    */
   private int angle = 0;
   private boolean mirrored = false;

   public DialogScreen(Image source) {
      this.source = source;
   }

   /**
    * Sets the size to percent of the source's. Each side stays at least one pixel.
    */
   public void setScale(int percent) {
      this.scale = percent;
   }

   /**
    * Sets the rotation in degrees, clockwise on screen. Meant for multiples of 45; 0 and 360 both
    * leave the image upright.
    */
   public void setAngle(int degrees) {
      this.angle = ((degrees % 360) + 360) % 360;
   }

   /**
    * Mirrors the result left to right, for every later getImage of this instance.
    */
   public void mirror() {
      this.mirrored = true;
   }

   /**
    * Builds the transformed image. With nothing to change it answers the source itself.
    */
   public Image getImage() {
      if (this.scale == 100 && this.angle == 0 && !this.mirrored) {
         return this.source;
      }
      int w = this.source.getWidth();
      int h = this.source.getHeight();
      int[] pixels = new int[w * h];
      this.source.getRGB(pixels, 0, w, 0, 0, w, h);
      if (this.scale != 100) {
         int nw = Math.max(1, w * this.scale / 100);
         int nh = Math.max(1, h * this.scale / 100);
         pixels = scale(pixels, w, h, nw, nh);
         w = nw;
         h = nh;
      }
      if (this.angle != 0) {
         int[] size = new int[2];
         pixels = rotate(pixels, w, h, this.angle, size);
         w = size[0];
         h = size[1];
      }
      if (this.mirrored) {
         mirrorRows(pixels, w, h);
      }
      return Image.createRGBImage(pixels, w, h, true);
   }

   /**
    * Resamples a w x h picture to nw x nh, taking for each target pixel the source pixel under its
    * centre.
    */
   private static int[] scale(int[] src, int w, int h, int nw, int nh) {
      int[] dst = new int[nw * nh];
      for (int y = 0; y < nh; y++) {
         int sy = (2 * y + 1) * h / (2 * nh);
         for (int x = 0; x < nw; x++) {
            int sx = (2 * x + 1) * w / (2 * nw);
            dst[y * nw + x] = src[sy * w + sx];
         }
      }
      return dst;
   }

   /**
    * Rotates a w x h picture clockwise by degrees (0..359) about its centre. The result is the
    * bounding box of the turned picture, its size written to size[0] and size[1]; target pixels
    * whose centre falls outside the source are left fully transparent. Quarter turns use exact
    * sines so they only move pixels.
    */
   private static int[] rotate(int[] src, int w, int h, int degrees, int[] size) {
      double cos;
      double sin;
      if (degrees % 90 == 0) {
         int quarter = degrees / 90;
         cos = (quarter == 0) ? 1 : (quarter == 2) ? -1 : 0;
         sin = (quarter == 1) ? 1 : (quarter == 3) ? -1 : 0;
      } else {
         double radians = Math.toRadians(degrees);
         cos = Math.cos(radians);
         sin = Math.sin(radians);
      }
      // The small allowance keeps rounding error from adding a column or row at 45 degrees.
      int nw = Math.max(1, (int)Math.ceil(Math.abs(w * cos) + Math.abs(h * sin) - 0.001));
      int nh = Math.max(1, (int)Math.ceil(Math.abs(w * sin) + Math.abs(h * cos) - 0.001));
      int[] dst = new int[nw * nh];
      for (int y = 0; y < nh; y++) {
         double dy = y + 0.5 - nh / 2.0;
         for (int x = 0; x < nw; x++) {
            double dx = x + 0.5 - nw / 2.0;
            // Turning the target point back (anticlockwise) finds where it came from; with y
            // pointing down the screen that is (dx cos + dy sin, dy cos - dx sin).
            int sx = (int)Math.floor(dx * cos + dy * sin + w / 2.0);
            int sy = (int)Math.floor(dy * cos - dx * sin + h / 2.0);
            if (sx >= 0 && sx < w && sy >= 0 && sy < h) {
               dst[y * nw + x] = src[sy * w + sx];
            }
         }
      }
      size[0] = nw;
      size[1] = nh;
      return dst;
   }

   /**
    * Reverses each row of a w x h picture in place.
    */
   private static void mirrorRows(int[] pixels, int w, int h) {
      for (int y = 0; y < h; y++) {
         int left = y * w;
         int right = left + w - 1;
         while (left < right) {
            int t = pixels[left];
            pixels[left] = pixels[right];
            pixels[right] = t;
            left++;
            right--;
         }
      }
   }
}
