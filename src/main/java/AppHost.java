/*
 * What the splash screen asks of the MIDlet that shows it. TopGun3 implements it; SplashScreen
 * calls it to clear the screen after the loading bar, to start the game proper, and to quit after
 * the exit splash.
 */
import javax.microedition.midlet.MIDletStateChangeException;

public interface AppHost {
   /**
    * Called again by the splash thread once the loading bar has run, to load and show the game.
    */
   void startApp() throws MIDletStateChangeException;

   void notifyDestroyed();

   void clearScreen();
}
