/*
 * Test helper: starts the real TopGun3 MIDlet from its descriptor in MicroEmulator's headless
 * emulator, presses keys through the display as the phone's keypad would, and reads or sets the
 * game's fields.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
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

   private Phone(MIDlet midlet) throws Exception {
      this.midlet = midlet;
      this.canvas = read(midlet, "gameCanvas");
   }

   /**
    * Starts the game. The first call in a test JVM starts the emulator, with its record store in
    * memory; later calls quit the running game and start a new one in the same emulator, so saved
    * data carries over as it does across two starts on a phone.
    */
   public static Phone start() throws Exception {
      MIDlet before = MIDletBridge.getCurrentMIDlet();
      if (before != null && before.getClass().getName().equals("TopGun3")) {
         MIDletBridge.getMIDletAccess(before).destroyApp(true);
         new Phone(before).awaitDestroyed();
         before = MIDletBridge.getCurrentMIDlet();
      }
      if (before == null) {
         Headless.main(new String[]{System.getProperty("topgun3.jad")});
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
      phone.awaitMode(5);
      phone.await("the game on screen", new Check() {
         public boolean holds(Phone p) {
            return ((Displayable) p.canvas).isShown();
         }
      });
      return phone;
   }

   /** Chooses language k on the first screen and skips the intro into the main menu's list. */
   public Phone toMenu(int language) throws Exception {
      for (int i = 0; i < language; i++) {
         this.press(DOWN);
      }
      this.press(FIRE);
      this.await("the intro", new Check() {
         public boolean holds(Phone p) throws Exception {
            return p.num("subState") == 3 && p.num("frame") > 0;
         }
      });
      this.press(FIRE);
      this.awaitMenu();
      return this;
   }

   /** Waits for the main menu's list (mode 10, subState 1) after its opening animation. */
   public void awaitMenu() throws Exception {
      this.await("the main menu", new Check() {
         public boolean holds(Phone p) throws Exception {
            return p.mode() == 10 && p.num("subState") == 1 && !p.bool("inputLocked");
         }
      });
   }

   /** Picks menu entry n from the main menu's list and waits for the game to leave the list. */
   public void menu(int entry) throws Exception {
      while (this.num("menuCursor") != entry) {
         this.press(this.num("menuCursor") < entry ? DOWN : UP);
      }
      this.press(FIRE);
      this.await("menu entry " + entry, new Check() {
         public boolean holds(Phone p) throws Exception {
            return p.mode() != 10 || p.num("subState") > 2;
         }
      });
   }

   /**
    * New game from the main menu: skips the story, picks a pilot and pages through the briefing
    * until the first stage's waves start.
    */
   public void newGame(int pilot) throws Exception {
      this.menu(0);
      this.awaitMode(175);
      this.press(POUND);
      this.pilot(pilot);
      this.pressUntilMode(FIRE, 30);
   }

   /** Picks a pilot on the pilot screen (mode 17) and waits for the briefing. */
   public void pilot(int pilot) throws Exception {
      this.await("the pilots", new Check() {
         public boolean holds(Phone p) throws Exception {
            return p.mode() == 17 && p.num("subState") == 1;
         }
      });
      this.press(pilot == 0 ? LEFT : RIGHT);
      this.await("the pilot's details", new Check() {
         public boolean holds(Phone p) throws Exception {
            return p.num("subState") == 2 && p.num("frame") >= 5;
         }
      });
      this.press(STAR);
      this.awaitMode(11);
   }

   /** Empties the shield in play and pages on to the continue prompt of the game-over screen. */
   public void gameOver() throws Exception {
      this.ints("playerStats")[5] = 0;
      this.awaitMode(50);
      this.pressUntil(FIRE, "the continue prompt", new Check() {
         public boolean holds(Phone p) throws Exception {
            return p.num("subState") == 1 && p.num("phase") >= 4;
         }
      });
   }

   public interface Check {
      boolean holds(Phone phone) throws Exception;
   }

   /** Waits up to 40 seconds for the check to hold. */
   public void await(String what, Check check) throws Exception {
      long end = System.currentTimeMillis() + 40000;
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

   /** Presses the key every 0.7 s, as a player paging through screens, until the check holds. */
   public void pressUntil(int keyCode, String what, Check check) throws Exception {
      for (int i = 0; i < 60 && !check.holds(this); i++) {
         if (!this.bool("inputLocked")) {
            this.press(keyCode);
         }
         Thread.sleep(550);
      }
      this.await(what, check);
   }

   public void pressUntilMode(int keyCode, final int mode) throws Exception {
      this.pressUntil(keyCode, "mode " + mode, new Check() {
         public boolean holds(Phone p) throws Exception {
            return p.mode() == mode && !p.bool("inputLocked");
         }
      });
   }

   /** Waits until the MIDlet has called notifyDestroyed and the emulator has moved on. */
   public void awaitDestroyed() throws Exception {
      this.await("notifyDestroyed", new Check() {
         public boolean holds(Phone p) {
            MIDlet now = MIDletBridge.getCurrentMIDlet();
            return now != null && now != p.midlet;
         }
      });
   }

   /** Presses and releases one key, as the keypad does. */
   public void press(int keyCode) throws Exception {
      this.hold(keyCode);
      this.release(keyCode);
   }

   public void hold(int keyCode) throws Exception {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
      Thread.sleep(30);
   }

   public void release(int keyCode) throws Exception {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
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

   public int[] ints(String field) throws Exception {
      return (int[]) read(this.canvas, field);
   }

   public Object get(String field) throws Exception {
      return read(this.canvas, field);
   }

   public void set(String field, Object value) throws Exception {
      Field f = this.canvas.getClass().getDeclaredField(field);
      f.setAccessible(true);
      f.set(this.canvas, value);
   }

   /** The text with this id in the language the game has loaded. */
   public String text(int id) throws Exception {
      Class record = this.canvas.getClass().getClassLoader().loadClass("StatsRecord");
      return (String) record.getMethod("getText", int.class).invoke(null, id);
   }

   /** A static field of one of the game's classes, as the running game sees it. */
   public Object global(String className, String field) throws Exception {
      Field f = this.canvas.getClass().getClassLoader().loadClass(className).getDeclaredField(field);
      f.setAccessible(true);
      return f.get(null);
   }

   public static Object read(Object target, String field) throws Exception {
      Field f = target.getClass().getDeclaredField(field);
      f.setAccessible(true);
      return f.get(target);
   }
}
