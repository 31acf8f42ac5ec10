/*
 * The shot of walker i in GameCanvas.actorShots, in screen coordinates, with a three-point trail.
 */
public final class Bullet {
   public boolean active;
   public int x;
   public int y;
   public int dx;
   public int dy;
   /**
    * 16 for a shot that charges before it flies, 8 for one that flies at once.
    */
   public int timer;
   public int prevX;
   public int prevY;
   public int prevX2;
   public int prevY2;
   public int prevX3;
   public int prevY3;
}
