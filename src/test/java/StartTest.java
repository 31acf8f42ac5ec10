import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
   @Test
   public void startReachesTheLanguageMenu() throws Exception {
      Phone phone = Phone.start();
      assertEquals(5, phone.mode());
      assertEquals(0, phone.num("subState"));
   }
}
