/*
 * Checks the menu through Phone, which drives the running MIDlet by key presses and reads its
 * fields by name. It covers loading the chosen language, cursor movement, reaching each entry's
 * screen and coming back, and paging on the reading screens. Expected texts are read straight from
 * the language resources and compared with what StatsRecord answers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.junit.Test;

public class MenuTest {
   /**
    * Skips id lines and reads the next, so line n of /langN.txt is text id n, the numbering
    * StatsRecord uses.
    */
   private static String line(int language, int id) throws Exception {
      InputStream in = MenuTest.class.getResourceAsStream("/lang" + language + ".txt");
      LineNumberReader reader = new LineNumberReader(new InputStreamReader(in, "UTF-8"));
      for (int i = 0; i < id; i++) {
         reader.readLine();
      }
      return reader.readLine();
   }

   @Test
   public void theChosenLanguageIsLoaded() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      assertEquals(line(0, 0), phone.text(0));
      assertEquals(0, phone.num("selectedLanguage"));

      phone = Phone.start().toMenu(1);
      assertEquals(line(1, 0), phone.text(0));
      assertEquals(line(1, 237), phone.text(237));
      // Guards against both languages loading the same file, which would let the two equality
      // checks above pass anyway.
      assertNotEquals(line(0, 0), phone.text(0));
   }

   @Test
   public void theMenuWrapsAndSkipsTheLockedEntry() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      phone.set("gameCompleted", Boolean.FALSE);
      // From entry 0, UP wraps to 7. Four DOWNs then go 7, 0, 1, 2, 4, skipping locked entry 3,
      // and UP from 4 skips back to 2.
      phone.press(Phone.UP);
      assertEquals(7, phone.num("menuCursor"));
      phone.press(Phone.DOWN);
      phone.press(Phone.DOWN);
      phone.press(Phone.DOWN);
      phone.press(Phone.DOWN);
      assertEquals(4, phone.num("menuCursor"));
      phone.press(Phone.UP);
      assertEquals(2, phone.num("menuCursor"));

      // Once gameCompleted is set, entry 3 is no longer skipped, so DOWN from 2 stops on it.
      phone.set("gameCompleted", Boolean.TRUE);
      phone.press(Phone.DOWN);
      assertEquals(3, phone.num("menuCursor"));
   }

   @Test
   public void theMenuReachesEachScreenAndBack() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      int[] modes = {175, 18, 19, 17, 100, 110};
      // Set so that the cursor walk in menu can stop on entry 3.
      phone.set("gameCompleted", Boolean.TRUE);
      for (int entry = 0; entry < modes.length; entry++) {
         phone.menu(entry);
         phone.awaitMode(modes[entry]);
         if (entry == 3) {
            assertEquals(40, phone.num("savedMode"));
         }
         // Entry 0 passes through mode 17 (the pilot screen) before returning to mode 10, so it
         // needs a second round of POUND.
         phone.pressUntilMode(Phone.POUND, entry == 0 ? 17 : 10);
         if (entry == 0) {
            phone.pressUntilMode(Phone.POUND, 10);
         }
         phone.awaitMenu();
      }
      // Entries 6 and 7 open no new mode; they change subState inside mode 10.
      phone.menu(6);
      assertEquals(4, phone.num("subState"));
      phone.press(Phone.POUND);
      assertEquals(1, phone.num("subState"));
      phone.menu(7);
      assertEquals(3, phone.num("subState"));
   }

   @Test
   public void theReadingScreensTurnTheirPages() throws Exception {
      Phone phone = Phone.start().toMenu(0);
      phone.menu(4);
      phone.awaitMode(100);
      phone.press(Phone.FIRE);
      assertEquals(105, phone.mode());
      phone.press(Phone.RIGHT);
      assertEquals(100, phone.mode());
      phone.pressUntilMode(Phone.POUND, 10);
      phone.awaitMenu();

      phone.menu(5);
      phone.awaitMode(110);
      // Two steps right reach subState 6 and one step left returns to 3, so each page moves
      // subState by 3.
      phone.press(Phone.RIGHT);
      phone.press(Phone.RIGHT);
      assertEquals(6, phone.num("subState"));
      phone.press(Phone.LEFT);
      assertEquals(3, phone.num("subState"));
      phone.press(Phone.POUND);
      phone.awaitMenu();

      phone.menu(6);
      assertEquals("TopGun3", phone.get("appName"));
      assertEquals("Publisher Co.", phone.get("vendorName"));
      assertTrue(((String) phone.get("versionName")).length() > 0);
   }
}
