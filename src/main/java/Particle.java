/*
 * A ground object streaming past below the horizon: stage is its perspective step, x its lateral
 * position.
 */
public final class Particle {
   public int stage;
   public int x;
}
