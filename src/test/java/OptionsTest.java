/*
 * Checks what the game keeps in its record store across two starts in one emulator: an option, a
 * high score, clearing both score tables after a confirmation, and the defaults that a bad record
 * falls back to. It also checks that sound off stops the title music and that exit asks before
 * quitting. Each later Phone.start sees the data that the earlier start saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest {
   private static boolean[] flags(Phone phone) throws Exception {
      return (boolean[]) phone.get("optionFlags");
   }

   /** The state of the loaded title music, cue 1 of MusicPlayer. */
   private static int music(Phone phone) throws Exception {
      // Loaded through the game's class loader, so this is the same static instance the running
      // game plays through.
      Object musicPlayer = phone.global("MusicPlayer", "instance");
      Player[] players = (Player[]) Phone.read(musicPlayer, "players");
      // release leaves players null, and that counts as closed; otherwise cue 1 is players[0].
      return players == null ? Player.CLOSED : players[0].getState();
   }

   @Test
   public void anOptionIsKeptAcrossStarts() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      // Taken from the game rather than assumed, since earlier tests may have saved either value.
      boolean inverted = flags(phone)[0];
      phone.menu(2);
      phone.awaitMode(19);
      phone.press(Phone.RIGHT);
      assertEquals(!inverted, flags(phone)[0]);
      phone.press(Phone.POUND);
      phone.awaitMenu();

      phone = Phone.start();
      assertEquals(!inverted, flags(phone)[0]);
   }

   @Test
   public void aHighScoreIsKeptAcrossStarts() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      phone.newGame(0);
      // Set directly, so the score reaches the high-score table without playing; gameOver then
      // empties the shield.
      phone.set("score", Integer.valueOf(3000));
      phone.gameOver();
      phone.press(Phone.POUND);
      phone.awaitMode(130);
      phone.press(Phone.FIRE);
      phone.awaitMode(100);

      phone = Phone.start();
      assertEquals(3000, ((int[]) phone.get("scores"))[0]);
   }

   @Test
   public void clearingEmptiesBothTablesAfterAsking() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      phone.menu(2);
      phone.awaitMode(19);
      phone.press(Phone.UP);
      phone.press(Phone.FIRE);
      assertEquals(4, phone.num("subState"));
      // POUND declines the question, returning to subState 3 with the scores untouched. The two
      // FIREs then confirm.
      phone.press(Phone.POUND);
      assertEquals(3, phone.num("subState"));
      assertNotEquals(0, ((int[]) phone.get("scores"))[0]);
      phone.press(Phone.FIRE);
      phone.press(Phone.FIRE);
      phone.awaitMenu();

      phone = Phone.start();
      // Fourteen zeros: both score tables are emptied.
      assertArrayEquals(new int[14], (int[]) phone.get("scores"));
      assertFalse(phone.bool("gameCompleted"));
      assertEquals(0, ((byte[]) phone.get("saveData"))[0]);
   }

   @Test
   public void anUnreadableRecordFallsBackToTheDefaults() throws Exception {
      // Runs first so that the emulator, and with it the record store, exists before the record is
      // written.
      Phone.start();
      RecordStore store = RecordStore.openRecordStore("tg3_save", true);
      store.addRecord(new byte[]{1, 0, 1}, 0, 3);
      store.closeRecordStore();

      Phone phone = Phone.start();
      int[] scores = (int[]) phone.get("scores");
      // The defaults fill descending tables at indices 0 to 6 and 7 to 13.
      assertEquals(2500, scores[0]);
      assertEquals(400, scores[6]);
      assertEquals(250, scores[7]);
      assertEquals(40, scores[13]);
      assertTrue(flags(phone)[2]);
   }

   @Test
   public void soundOffPlaysNothing() throws Exception {
      Phone phone = Phone.start();
      assertTrue(flags(phone)[2]);
      // On a fresh start sound is on, and cue 1 has been started.
      assertEquals(Player.STARTED, music(phone));
      phone.toMenu(0);
      phone.menu(2);
      phone.awaitMode(19);
      phone.press(Phone.DOWN);
      phone.press(Phone.DOWN);
      // Two DOWNs move to the sound option, flag 2, and LEFT turns it off.
      phone.press(Phone.LEFT);
      assertFalse(flags(phone)[2]);
      assertNotEquals(Player.STARTED, music(phone));
      phone.press(Phone.POUND);
      phone.awaitMenu();

      phone = Phone.start();
      assertFalse(flags(phone)[2]);
      assertNotEquals(Player.STARTED, music(phone));
   }

   @Test
   public void exitAsksThenQuits() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      phone.menu(7);
      assertEquals(3, phone.num("subState"));
      phone.press(Phone.POUND);
      assertEquals(1, phone.num("subState"));
      assertEquals(7, phone.num("menuCursor"));
      // After declining, the cursor is still on 7, so FIRE opens the question again; STAR then
      // confirms and quits.
      phone.press(Phone.FIRE);
      assertEquals(3, phone.num("subState"));
      phone.press(Phone.STAR);
      phone.awaitDestroyed();
   }
}
