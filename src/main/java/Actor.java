/*
 * One enemy slot of GameCanvas.actors: a formation walker, a boss part, or a smoke puff of the
 * level 2 lead-in.
 */
public final class Actor {
   public int x;
   public int y;
   /**
    * 0 while alive and drawn, 1 to 4 while exploding, 5 once gone.
    */
   public int state;
   /**
    * Nearness, from 0 far away up to 64 at full size; walkers run on to 96 as they pass.
    */
   public int depth;
   public int health;
   /**
    * -1 when not locked, 0 when locked, 1 once a missile is on its way to it.
    */
   public int lock;
   public int type;
   /**
    * Set for the one frame after a hit, to draw the hit flash.
    */
   public boolean hit;
}
