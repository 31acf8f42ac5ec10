/*
 * Drives the game through the Phone harness. Each test starts at a menu, reaches a state by key
 * presses and by waits on mode numbers or Check predicates, then asserts on game fields read by
 * name. The helpers read and write fields of actor and missile records by reflection, so a test
 * can place an enemy or read a bomb. clearStage chains the pause menu, the cheat keys and two '0'
 * presses to end a stage. Tests also set fields such as frame, level and credits to skip ahead, so
 * each check depends on the order of the presses and waits before it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PlayTest {
   private static Object actor(Phone phone, int i) throws Exception {
      return ((Object[]) phone.get("actors"))[i];
   }

   /**
    * Unboxes the field through Phone.read; a value that is not an Integer fails the cast.
    */
   private static int member(Object record, String field) throws Exception {
      return ((Integer) Phone.read(record, field)).intValue();
   }

   /**
    * getDeclaredField finds only fields declared on the record's own class, not inherited ones;
    * setAccessible lets private fields be written.
    */
   private static void setMember(Object record, String field, int value) throws Exception {
      java.lang.reflect.Field f = record.getClass().getDeclaredField(field);
      f.setAccessible(true);
      f.setInt(record, value);
   }

   /**
    * Returns on the first active record; an empty array gives false.
    */
   private static boolean anyActive(Phone phone, String array) throws Exception {
      Object[] records = (Object[]) phone.get(array);
      for (int i = 0; i < records.length; i++) {
         if (((Boolean) Phone.read(records[i], "active")).booleanValue()) {
            return true;
         }
      }
      return false;
   }

   private static void awaitPauseMenu(Phone phone) throws Exception {
      phone.await("the pause menu", new Phone.Check() {
         public boolean holds(Phone p) throws Exception {
            // Both conditions must hold in the same check, so a pause screen in another phase
            // keeps the wait going.
            return p.mode() == 90 && p.num("phase") == 5;
         }
      });
   }

   /** Pause, type the cheat, resume, and end the waves and the boss with 0. */
   private static void clearStage(Phone phone) throws Exception {
      phone.press(Phone.SOFT_RIGHT);
      awaitPauseMenu(phone);
      // The guard stops a second call in the same game from sending the key sequence again.
      if (!phone.bool("cheatActive")) {
         for (int key : new int[]{'9', '1', '7', '3', '0'}) {
            phone.press(key);
         }
      }
      // POUND leaves the pause menu back to the stage, as pauseResumesTogglesQuitsAndTakesTheCheat
      // shows for mode 30.
      phone.press(Phone.POUND);
      phone.press('0');
      // The second '0' is sent only after mode 120 is reached and FIRE has advanced to mode 20.
      phone.awaitMode(120);
      phone.pressUntilMode(Phone.FIRE, 20);
      phone.press('0');
   }

   @Test
   public void aNewGameStartsTheFirstStage() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      phone.newGame(1);
      assertEquals(30, phone.mode());
      assertEquals(1, phone.num("level"));
      assertEquals(1, phone.num("pilotIndex"));
      assertEquals(0, phone.num("credits"));
      // Pilot 1's starting stats; theShopKeepsItsCapsAndPrices relies on its weapon count of 16
      // and bombs of 5.
      assertArrayEquals(new int[]{1, 1, 16, 16, 5, 35}, phone.ints("playerStats"));
   }

   @Test
   public void theStageTakesSteeringWeaponsAndLocks() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      phone.newGame(0);
      Object player = phone.get("player");
      // a walker put under the crosshair is locked, and fire sends a missile at it
      final Object walker = actor(phone, 0);
      setMember(walker, "state", 0);
      setMember(walker, "type", 0);
      setMember(walker, "lock", -1);
      // a walker kept under the crosshair holds one lock, below a cap of 3
      phone.ints("playerStats")[0] = 3;
      // A one-element array, so the anonymous Check can record the lock frame.
      final int[] lockedAt = {-1};
      phone.await("a lock held", new Phone.Check() {
         public boolean holds(Phone p) throws Exception {
            // Recomputed on every check so the walker follows the crosshair as the view scrolls:
            // scrollX 0 and player x 0 give 16, while a sum of 41 gives 16 + 41*16/41 = 32.
            setMember(walker, "x", 16 + (p.num("scrollX") + member(p.get("player"), "x")) * 16 / 41);
            setMember(walker, "y", 8);
            setMember(walker, "depth", 40);
            setMember(walker, "health", 80);
            if (lockedAt[0] < 0 && member(walker, "lock") == 0) {
               lockedAt[0] = p.num("frame");
            }
            // Waiting four frames past the first lock gives a second lock time to appear before
            // lockCount is checked.
            return lockedAt[0] >= 0 && p.num("frame") > lockedAt[0] + 4;
         }
      });
      assertEquals(1, phone.num("lockCount"));
      phone.press(Phone.FIRE);
      // Firing moves the walker's lock from 0 to 1, and weapon 0's count reads 13 afterwards.
      assertEquals(1, member(actor(phone, 0), "lock"));
      assertEquals(13, phone.ints("playerStats")[2]);

      phone.hold('6');
      // The key is held long enough for direction to reach 7; on release it reads 9.
      Thread.sleep(600);
      assertEquals(7, phone.num("direction"));
      phone.release('6');
      assertTrue(member(player, "x") > 0);
      assertEquals(9, phone.num("direction"));

      // a bomb dropped while the plane is turned a quarter starts where the turn puts it
      phone.set("rotation", Integer.valueOf(90));
      setMember(player, "x", 30);
      setMember(player, "y", 0);
      phone.press(Phone.STAR);
      assertEquals(2, phone.ints("playerStats")[4]);
      Object bomb = ((Object[]) phone.get("missiles"))[phone.num("missileSlot")];
      assertEquals(2, member(bomb, "kind"));
      assertTrue(member(bomb, "y") < 16);
      // Rotation is reset before POUND so the gun shot is fired unturned.
      phone.set("rotation", Integer.valueOf(0));
      phone.press(Phone.POUND);
      assertTrue(anyActive(phone, "gunShots"));

      // the same direction twice with a full gauge rolls the plane
      phone.set("rollGauge", Integer.valueOf(5));
      phone.press('4');
      phone.press('4');
      assertTrue(phone.bool("rolling"));
      assertEquals(0, phone.num("rollGauge"));
   }

   @Test
   public void aClearedStageLeadsToResultsSaveAndShop() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      phone.newGame(0);
      clearStage(phone);
      // Mode 85 shows the stage results; score and credits are checked there.
      phone.pressUntilMode(Phone.FIRE, 85);
      assertTrue(phone.num("score") > 0);
      int credits = phone.num("credits");
      assertTrue(credits > 0);
      phone.pressUntil(Phone.FIRE, "the save prompt", new Phone.Check() {
         public boolean holds(Phone p) throws Exception {
            return p.num("subState") == 1;
         }
      });
      // STAR at the save prompt writes slot byte 0 as 1; level already reads 2.
      phone.press(Phone.STAR);
      byte[] saveData = (byte[]) phone.get("saveData");
      assertEquals(1, saveData[0]);
      assertEquals(2, phone.num("level"));

      phone.pressUntilMode(Phone.FIRE, 70);
      // In the shop, LEFT buys one lock for 20 credits, taking it from 1 to 2.
      phone.press(Phone.LEFT);
      assertEquals(2, phone.ints("playerStats")[0]);
      assertEquals(credits - 20, phone.num("credits"));
      phone.press(Phone.FIRE);
      assertEquals(1, phone.num("subState"));
      phone.press(Phone.FIRE);
      phone.awaitMode(35);
      assertEquals(2, phone.num("level"));

      // after the lead-in, the ally's defence runs its waves
      phone.set("frame", Integer.valueOf(328));
      phone.awaitMode(120);
      phone.pressUntilMode(Phone.FIRE, 25);
      phone.await("the defence's waves", new Phone.Check() {
         public boolean holds(Phone p) throws Exception {
            return p.num("frame") > 40;
         }
      });
   }

   @Test
   public void theShopKeepsItsCapsAndPrices() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      phone.menu(0);
      phone.awaitMode(175);
      phone.press(Phone.POUND);
      phone.pilot(1);
      phone.awaitMode(120);
      phone.pressUntilMode(Phone.FIRE, 11);
      phone.await("the objectives", new Phone.Check() {
         public boolean holds(Phone p) throws Exception {
            return p.mode() == 11 && p.num("frame") == 8;
         }
      });
      // Level and credits are set before FIRE, so the shop opens with 1000 credits.
      phone.set("level", Integer.valueOf(2));
      phone.set("credits", Integer.valueOf(1000));
      phone.press(Phone.FIRE);
      phone.awaitMode(70);

      // locks: 20, 30, 40 and 50 credits take them from 1 to the cap of 5
      for (int i = 0; i < 5; i++) {
         // Four buys cost 20+30+40+50 = 140, leaving 860; the fifth press hits the cap and costs
         // nothing.
         phone.press(Phone.LEFT);
      }
      assertEquals(5, phone.ints("playerStats")[0]);
      assertEquals(860, phone.num("credits"));
      // selling stops at the value the shop was entered with
      for (int i = 0; i < 5; i++) {
         // Four sales refund the 140; the fifth press stops at the entry value of 1.
         phone.press(Phone.RIGHT);
      }
      assertEquals(1, phone.ints("playerStats")[0]);
      assertEquals(1000, phone.num("credits"));
      // weapon 0: 1 credit each up to the pilot's limit of 24
      phone.press(Phone.DOWN);
      phone.press(Phone.DOWN);
      for (int i = 0; i < 10; i++) {
         // Eight credits are spent, so the count rises from 16 to 24 and the last two presses are
         // refused at the limit.
         phone.press(Phone.LEFT);
      }
      assertEquals(24, phone.ints("playerStats")[2]);
      assertEquals(992, phone.num("credits"));
      // bombs cost 5
      phone.press(Phone.DOWN);
      phone.press(Phone.DOWN);
      phone.press(Phone.LEFT);
      // Bombs go from 5 to 6, and 992 - 5 = 987.
      assertEquals(6, phone.ints("playerStats")[4]);
      assertEquals(987, phone.num("credits"));
      // life stops at 35
      phone.press(Phone.DOWN);
      phone.press(Phone.LEFT);
      // Life starts at 35, so the press changes neither life nor credits.
      assertEquals(35, phone.ints("playerStats")[5]);
      assertEquals(987, phone.num("credits"));
   }

   @Test
   public void pauseResumesTogglesQuitsAndTakesTheCheat() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      phone.newGame(0);
      phone.press(Phone.SOFT_RIGHT);
      awaitPauseMenu(phone);
      // savedMode keeps the mode that pausing left, and resume returns to it.
      assertEquals(30, phone.num("savedMode"));
      phone.press(Phone.POUND);
      assertEquals(30, phone.mode());

      // the phone hiding the canvas pauses too
      phone.canvas.getClass().getMethod("hideNotify").invoke(phone.canvas);
      phone.canvas.getClass().getMethod("showNotify").invoke(phone.canvas);
      awaitPauseMenu(phone);
      boolean inverted = ((boolean[]) phone.get("optionFlags"))[0];
      phone.press(Phone.DOWN);
      // RIGHT on the second row flips optionFlags[0].
      phone.press(Phone.RIGHT);
      assertEquals(!inverted, ((boolean[]) phone.get("optionFlags"))[0]);
      // The cheat can be typed from the pause menu, not just inside clearStage.
      for (int key : new int[]{'9', '1', '7', '3', '0'}) {
         phone.press(key);
      }
      assertTrue(phone.bool("cheatActive"));
      // UP returns to the first row, where FIRE resumes mode 30.
      phone.press(Phone.UP);
      phone.press(Phone.FIRE);
      assertEquals(30, phone.mode());

      phone.press(Phone.SOFT_RIGHT);
      awaitPauseMenu(phone);
      for (int i = 0; i < 4; i++) {
         // Four DOWNs reach the quit row; FIRE moves to phase 6, and STAR confirms the return to
         // the menu.
         phone.press(Phone.DOWN);
      }
      phone.press(Phone.FIRE);
      assertEquals(6, phone.num("phase"));
      phone.press(Phone.STAR);
      phone.awaitMenu();
   }

   @Test
   public void gameOverContinuesThenRanks() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      phone.newGame(1);
      // The clone fixes the expected values before playerStats is changed below.
      int[] start = phone.ints("previousStats").clone();
      // Changing weapon 0 makes the restore on continue visible.
      phone.ints("playerStats")[2] = 3;
      phone.gameOver();
      // STAR takes a continue, leaving 4, and playerStats is reset to previousStats.
      phone.press(Phone.STAR);
      assertEquals(4, phone.num("continuesLeft"));
      assertArrayEquals(start, phone.ints("playerStats"));
      phone.awaitMode(30);

      // declining ranks the score above the first row that is lower or equal: 1000 is row 3
      phone.set("score", Integer.valueOf(1000));
      phone.gameOver();
      // POUND declines the continue, leading to ranking in mode 130.
      phone.press(Phone.POUND);
      phone.awaitMode(130);
      assertEquals(3, phone.num("rankRow"));
      phone.press(Phone.UP);
      phone.press(Phone.FIRE);
      phone.awaitMode(100);
      assertEquals(1000, ((int[]) phone.get("scores"))[3]);
      // Row 3 held 1000, the first value lower or equal, so it moves down to row 4 and the new
      // score takes row 3.
      assertEquals(1000, ((int[]) phone.get("scores"))[4]);
      assertEquals(1, ((int[]) phone.get("marks"))[3]);
      assertEquals(3, phone.num("rankRow"));
   }

   @Test
   public void aSavedGameLoads() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      byte[] saveData = (byte[]) phone.get("saveData");
      // A 28-byte slot copied into the start of saveData with byte 28 cleared; the assertions
      // after loading give the values it must produce.
      byte[] slot = {2, 0, 0, 0x13, (byte) 0x88, 1, 44, 3, 2, 20, 18, 4, 30,
                     5, 80, 2, 6, 70, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      System.arraycopy(slot, 0, saveData, 0, 28);
      saveData[28] = 0;
      phone.menu(1);
      phone.awaitMode(18);
      // Presses before frame 7 could reach the slot screen too early.
      phone.await("the slots", new Phone.Check() {
         public boolean holds(Phone p) throws Exception {
            return p.num("frame") >= 7;
         }
      });
      phone.press(Phone.RIGHT);
      phone.press(Phone.STAR);
      // STAR on the right-hand slot leaves mode 18 unchanged; only the left slot loads.
      assertEquals(18, phone.mode());
      phone.press(Phone.LEFT);
      phone.press(Phone.STAR);
      phone.awaitMode(11);
      assertEquals(3, phone.num("level"));
      assertEquals(0, phone.num("pilotIndex"));
      assertEquals(5000, phone.num("score"));
      assertEquals(300, phone.num("credits"));
      assertArrayEquals(new int[]{3, 2, 20, 18, 4, 30}, phone.ints("playerStats"));
      assertEquals(80, phone.ints("accuracies")[0]);

      // a bomb on the approach to the third stage's bosses blasts without a fault
      phone.pressUntilMode(Phone.FIRE, 30);
      // Jumping frame to 641 skips the approach to mode 120.
      phone.set("frame", Integer.valueOf(641));
      phone.awaitMode(120);
      phone.pressUntilMode(Phone.FIRE, 15);
      // An index fault printed to stderr would not fail the test, so stderr is captured and
      // searched.
      ByteArrayOutputStream err = new ByteArrayOutputStream();
      PrintStream stderr = System.err;
      System.setErr(new PrintStream(err, true));
      try {
         phone.press(Phone.STAR);
         final Object bomb = ((Object[]) phone.get("missiles"))[phone.num("missileSlot")];
         phone.await("the blast", new Phone.Check() {
            public boolean holds(Phone p) throws Exception {
               // Actor 3's depth is held at 0 on every check until the bomb is no longer active.
               setMember(actor(p, 3), "depth", 0);
               return !((Boolean) Phone.read(bomb, "active")).booleanValue();
            }
         });
      } finally {
         // Restored in finally so a failed wait does not leave stderr redirected.
         System.setErr(stderr);
      }
      assertFalse(err.toString(), err.toString().contains("IndexOutOfBounds"));
   }

   @Test
   public void endlessModeCyclesTheStages() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      // gameCompleted is set before menu item 3 is chosen.
      phone.set("gameCompleted", Boolean.TRUE);
      phone.menu(3);
      phone.pilot(0);
      phone.pressUntilMode(Phone.FIRE, 40);
      assertEquals(1, phone.num("level"));
      // Jumping frame to 629 brings on the move to level 2.
      phone.set("frame", Integer.valueOf(629));
      phone.await("the next stage", new Phone.Check() {
         public boolean holds(Phone p) throws Exception {
            return p.num("level") == 2;
         }
      });
      phone.awaitMode(40);
      // The second stage returns to mode 40, and savedMode keeps it.
      assertEquals(40, phone.num("savedMode"));
   }

   @Test
   public void theLastStageEndsTheGame() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      phone.newGame(0);
      assertFalse(phone.bool("gameCompleted"));
      clearStage(phone);
      phone.pressUntilMode(Phone.FIRE, 80);
      // Level is set to 5 after mode 80, so the next transition ends the game and sets
      // gameCompleted.
      phone.set("level", Integer.valueOf(5));
      phone.awaitMode(60);
      assertTrue(phone.bool("gameCompleted"));
      phone.pressUntilMode(Phone.FIRE, 85);
      phone.pressUntilMode(Phone.FIRE, 130);
   }
}
