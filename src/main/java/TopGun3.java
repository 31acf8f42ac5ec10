/*
 * MIDlet that sequences splash, loading and game: the first startApp shows a loading SplashScreen,
 * whose thread later calls clearScreen and then startApp again, which loads and starts the
 * GameCanvas once and shows it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TopGun3 extends MIDlet implements AppHost
{
	private GameCanvas gameCanvas;
	private Canvas screen;	
	private boolean splashPending = true;
	private boolean loadPending = true;



	/**
	 * Swallows interruption, so callers may wake early without notice.
	 */
	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException exc) { }
	}

	
	
	public TopGun3()
	{
		gameCanvas = new GameCanvas(this);
	}



	public void startApp()
	throws
		MIDletStateChangeException
	{
		// splashPending and loadPending each flip only once, so later resumes skip straight to
		// showing the game canvas.
		if (splashPending)
		{
			splashPending = false;
			if (screen == null)
			{
				screen = SplashScreen.create(this, null);
			}
			
			Display.getDisplay(this).setCurrent(screen);
		}
		else
		{
			if (loadPending)
			{
				loadPending = false;
				gameCanvas.loadResources();
				gameCanvas.startGame();
			}
			
			Display.getDisplay(this).setCurrent(gameCanvas);
		}
	}

	
	
	public void pauseApp()
	{
		if (gameCanvas != null)
		{
			gameCanvas.pauseGame();
		}
	}

	
	
	public void destroyApp(boolean unconditional)
	{
		// The exit splash calls notifyDestroyed itself after two seconds.
		screen = SplashScreen.createExiting(this, "publisher.example/topgungc");
		Display.getDisplay(this).setCurrent(screen);
		
		if (gameCanvas != null)
		{
			gameCanvas.stop();
		}
	}


	public final void clearScreen() 
	{
		gameCanvas.bufferGraphics.setColor(0);
		gameCanvas.bufferGraphics.fillRect(0, 0, 176, 220);            
		// Dropping the splash reference before gc lets its images be collected.
		screen= null;
		System.gc();
    }
}
