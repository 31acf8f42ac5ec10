/*
 * Test helper: starts the real TopGun3 MIDlet from its descriptor in MicroEmulator's headless
 * emulator, presses keys through the display as the phone's keypad would, and reads or sets the
 * game's fields.
 */
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

public final class Phone {
   public static final int UP = -1;
   public static final int DOWN = -2;
   public static final int LEFT = -3;
   public static final int RIGHT = -4;
   public static final int FIRE = -5;
   public static final int STAR = '*';
   public static final int POUND = '#';
   public static final int SOFT_RIGHT = -7;

   public final MIDlet midlet;
   public final Object canvas;
   public boolean destroyed;

   private Phone(MIDlet midlet) throws Exception {
      this.midlet = midlet;
      this.canvas = read(midlet, "gameCanvas");
   }

   /**
    * Starts the game. The first call in a test JVM starts the emulator, with its record store in
    * memory; later calls start a new MIDlet in the same emulator, so saved data carries over as
    * it does across two starts on a phone.
    */
   public static Phone start() throws Exception {
      MIDlet before = MIDletBridge.getCurrentMIDlet();
      if (before == null) {
         Headless.main(new String[]{"--appclassloader", "system", System.getProperty("topgun3.jad")});
      } else {
         ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      }
      long end = System.currentTimeMillis() + 20000;
      while (MIDletBridge.getCurrentMIDlet() == before || MIDletBridge.getCurrentMIDlet() == null) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("the MIDlet did not start");
         }
         Thread.sleep(50);
      }
      Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
      phone.await("the language menu", new Check() {
         public boolean holds(Phone p) throws Exception {
            return p.mode() == 5 && !p.bool("inputLocked");
         }
      });
      return phone;
   }

   public interface Check {
      boolean holds(Phone phone) throws Exception;
   }

   /** Waits up to 30 seconds for the check to hold. */
   public void await(String what, Check check) throws Exception {
      long end = System.currentTimeMillis() + 30000;
      while (!check.holds(this)) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what + " (mode " + this.mode()
                  + ", subState " + this.num("subState") + ", frame " + this.num("frame") + ")");
         }
         Thread.sleep(20);
      }
   }

   /** Waits until the game shows the given mode and takes keys. */
   public void awaitMode(final int mode) throws Exception {
      this.await("mode " + mode, new Check() {
         public boolean holds(Phone p) throws Exception {
            return p.mode() == mode && !p.bool("inputLocked");
         }
      });
   }

   /** Presses and releases one key, as the keypad does. */
   public void press(int keyCode) throws Exception {
      MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess().keyPressed(keyCode);
      Thread.sleep(30);
      MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess().keyReleased(keyCode);
      Thread.sleep(120);
   }

   public int mode() throws Exception {
      return this.num("mode");
   }

   public int num(String field) throws Exception {
      return ((Integer) read(this.canvas, field)).intValue();
   }

   public boolean bool(String field) throws Exception {
      return ((Boolean) read(this.canvas, field)).booleanValue();
   }

   public Object get(String field) throws Exception {
      return read(this.canvas, field);
   }

   public void set(String field, Object value) throws Exception {
      Field f = this.canvas.getClass().getDeclaredField(field);
      f.setAccessible(true);
      f.set(this.canvas, value);
   }

   private static Object read(Object target, String field) throws Exception {
      Field f = target.getClass().getDeclaredField(field);
      f.setAccessible(true);
      return f.get(target);
   }
}
