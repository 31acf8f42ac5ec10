/*
 * One of the player's three gun shots in GameCanvas.gunShots.
 */
public final class Button {
   public boolean active;
   public int x;
   public int y;
   /**
    * Flight step, counting down from 4 to 2 as the shot flies towards the crosshair.
    */
   public int depth;
}
