/*
 * One of the player's missiles in GameCanvas.missiles: kinds 0 and 1 home on a locked walker, kind 2
 * is the rising blast of a bomb.
 */
public final class Enemy {
   public boolean active;
   public int kind;
   public int x;
   public int y;
   public int targetX;
   public int targetY;
   public int depth;
   /**
    * Index of the targeted walker in actors, or -1.
    */
   public int targetIndex;
   public int prevX;
   public int prevY;
   public int prevX2;
   public int prevY2;
   public int screenX;
   public int screenY;
}
