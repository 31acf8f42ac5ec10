/*
 * Draws a full-screen splash canvas with a logo and an animated bar, and drives application start
 * and exit through an AppHost. create starts a thread whose run loop moves offset leftward and
 * repaints the bar strip, then clears the screen and calls startApp on the host again.
 * createExiting marks offset with Integer.MIN_VALUE, and with a message set, run waits two seconds
 * and calls notifyDestroyed. paint reads offset, written by that thread, to decide how much of the
 * bar image to reveal.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class SplashScreen extends Canvas implements Runnable
{
	private int          width;
	private int          height;
	/**
	 * Horizontal position of the sweeping bar slice: starts at width, falls by 3 per visible
	 * frame, and Integer.MIN_VALUE marks the exit screen.
	 */
	private int          offset;
	private int          centerX;
	private int          centerY;
	private int          clipRight;
	private int          imageLeft;
	private int          barTop;
	private int          barHeight;
	private Image        logo;
	private Image        bar;
	private String       message;
	private AppHost      listener;

private static final Font flashFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
		Font.SIZE_SMALL);	
	

	public static Canvas create(AppHost listener, String message)
	{
		SplashScreen ret = new SplashScreen(listener, message);
		(new Thread(ret)).start();
		return ret;
	}



	public static Canvas createExiting(AppHost listener, String message)
	{
		SplashScreen ret = new SplashScreen(listener, message);
		// Integer.MIN_VALUE makes paint draw the whole bar, plus the lower copy when a message is
		// set, instead of animating.
		ret.offset = Integer.MIN_VALUE;
		(new Thread(ret)).start();
		return ret;
	}
	
	
	
	private SplashScreen(AppHost listener, String message)
	{
		super.setFullScreenMode(true);
		width = 176;
		height = 220;
		centerX = 88;
		centerY = 110;
		try
		{
			logo = Image.createImage("/mf0.png");
			bar = Image.createImage("/mf1.png");
		}
		catch (Exception exc) 
		{
			// We do not care for any exceptions
		}
		// Geometry follows the fixed 176x220 layout set above, not the canvas size: the top 34
		// pixels of the bar image form the strip, and the rest (barHeight) is revealed below it.
		barTop = centerY-17;
		imageLeft = centerX-(bar.getWidth()>>1);
		clipRight = imageLeft + bar.getWidth() - 10;
		barHeight = bar.getHeight()-34;
		this.message = message;
		this.listener = listener;
	}
	
	
	
	public final void run()
	{
		// A non-null message selects the exit path; create passes null from the host, so startup
		// takes the animation branch.
		if (message != null) 
		{
			// display exit splash, then quit
			TopGun3.sleep(2000L);
			listener.notifyDestroyed();
			return;			
		
		}
		else 
		{
			// run loading animation
			offset = width;
			repaint(0, 0, getWidth(), getHeight());
			
			// From 176 down to -88 in steps of 3 this takes 89 repaints, about 2.2 seconds at 25
			// ms each; offset doesn't move while the canvas is hidden.
			while (offset >= -centerX) 
			{
				TopGun3.sleep(25);
				if (isShown()) 
				{
					repaint(0, barTop, width, barHeight + 34);
					offset -= 3;
				}
			}
			// Keep the splash up for at least half a second while clearing
			long start = System.currentTimeMillis();
			listener.clearScreen();
			long elapsed = System.currentTimeMillis() - start;
			if (elapsed < 500L)
			{
				TopGun3.sleep(500L - elapsed);
			}
			
			try 
			{
				// splashPending is already false here, so this call loads resources and shows the game
				// canvas.
				listener.startApp();
			}
			catch (MIDletStateChangeException e) {}
			return;
		}
		
	}



	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.drawImage(logo, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		if (message != null) 
		{
			g.setColor(0xffffff);
			g.setFont(flashFont);
			g.drawString(message, centerX, height-(centerY>>2), Graphics.BOTTOM | Graphics.HCENTER );
			g.drawString("(C)2006 Publisher Co.", centerX, centerY>>2, Graphics.TOP | Graphics.HCENTER);
			if (offset == Integer.MIN_VALUE) 
			{
				g.setClip(0,(centerY>>2) +150,width,height-(centerY>>2));
				g.drawImage(bar,
					centerX, 
					(centerY>>2) - (barHeight + 34) + 150, 
					Graphics.HCENTER | Graphics.TOP);	
			}	
			
		}


		g.setClip(0, barTop, width, 34);
		// While the slice is right of the image's left edge, the bar shows only from offset+36 to
		// clipRight, with a 38-pixel-wide slice drawn at offset itself.
		if (offset >= imageLeft)
		{
			g.clipRect(offset+36, barTop, clipRight-(offset+36), 34);
			g.drawImage(bar, centerX, barTop, Graphics.HCENTER | Graphics.TOP);
			g.setClip(0, barTop, width, 34);
			g.clipRect(offset, barTop, 38, 34);
			g.drawImage(bar, offset, barTop, Graphics.TOP | Graphics.LEFT);
		}
		else if (offset == Integer.MIN_VALUE)
		{
			g.drawImage(bar, centerX, barTop, Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			// Past the image edge, imageLeft-offset grows each frame and two white lines spread
			// that far either side of centerX, revealing the lower bar between them; once it
			// reaches centerX, the whole bar is shown.
			if (imageLeft-offset < centerX)
			{
				g.drawImage(bar, centerX, barTop, Graphics.HCENTER | Graphics.TOP);
				
				if (barHeight == 0)
				{
					// With no lower part to reveal, offset jumps back by centerX so the run loop
					// ends sooner.
					offset -= centerX;
					return;
				}
			
				g.setColor(0xffffff);
				g.setClip(centerX-(imageLeft-offset), barTop+34, 1+((imageLeft-offset)<<1), barHeight);
				g.fillRect(centerX-(imageLeft-offset), barTop+34, 1, barHeight);
				g.fillRect(centerX+(imageLeft-offset), barTop+34, 1, barHeight);
			}
			else
			{
				g.setClip(0, barTop, width, 34+barHeight);
			}
			g.drawImage(bar, centerX, barTop, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
