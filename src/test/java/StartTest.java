/*
 * Checks the first screen: after Phone.start the game sits in mode 5 with subState 0 and input
 * unlocked, and POUND there destroys the app.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
   @Test
   public void startReachesTheLanguageMenu() throws Exception {
      Phone phone = Phone.start();
      assertEquals(5, phone.mode());
      assertEquals(0, phone.num("subState"));
      assertFalse(phone.bool("inputLocked"));
   }

   @Test
   public void poundOnTheLanguageMenuQuits() throws Exception {
      Phone phone = Phone.start();
      phone.press(Phone.POUND);
      phone.awaitDestroyed();
   }
}
