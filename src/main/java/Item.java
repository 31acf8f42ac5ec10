/*
 * One 60-frame block of the spawn table GameCanvas.items.
 */
public final class Item {
   /**
    * Enemy group 0 or 1.
    */
   public int kind;
   public int count;
   /**
    * Formation pattern 0 to 4.
    */
   public int offset;
   public int interval;
}
