/*
 * The player's plane. x and y are offsets from the screen centre (88, 110).
 */
public final class Player {
   public int x;
   public int y;
   /**
    * Pose: 0 normal, 1 to 8 the death blast, 9 and 10 blank, 11 and 12 the flinch after a hit.
    */
   public int step;
}
