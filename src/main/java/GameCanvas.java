/*
 * Runs the game's screens and main loop on a canvas that owns a 176x220 off-screen image. A
 * background thread calls updateFrame about every 100 ms, and the numeric mode field picks which
 * screen routine draws into that image on each tick. Screens pass control by writing mode, often
 * saving a return mode in difficulty2 or a pending mode in idleCount, which mode 180 applies after
 * loading what the new screen needs. loadResources reads level data and images, and startGame
 * loads saved data, starts music, sets mode 5 and starts the thread once. The platform's hide and
 * show callbacks pause sound and send an interrupted play screen to mode 90. The drawing helpers
 * at the end fill and outline the trapezoids used by the mode 140 animation.
 */
import com.alcatelonetouchx.CanvasPlus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends CanvasPlus implements Runnable {
   /**
    * Needed only in the constructor, to read the application properties.
    */
   private TopGun3 midlet = null;
   /**
    * Created at a fixed 176x220 in the constructor. Every screen routine draws into it through
    * bufferGraphics, then calls repaint.
    */
   public Image backBuffer = null;
   public Graphics bufferGraphics = null;
   private Image paraImage = null;
   public int drawDepth = 0;
   /**
    * Six entries in the same language order as selectLabels and exitLabels, which also hold six
    * entries each, so one index picks matching strings from all three.
    */
   public String[] languageNames = new String[]{"ENGLISH", "FRANÇAIS", "ITALIANO", "ESPAÑOL", "DEUTSCH", "ČESKY"};
   public int languageIndex = 0;
   public int cursor = 0;
   public MenuScreen menuScreen = null;
   public DialogScreen currentSprite = null;
   public int rotation = 0;
   public int scrollY = 0;
   public int scrollOffset = 0;
   public Player player = null;
   public Button[] buttons = new Button[3];
   public Enemy[] enemies = new Enemy[7];
   public Actor[] enemies2 = new Actor[8];
   public Bullet[] actorStates = new Bullet[7];
   public Particle[] particles = new Particle[20];
   public Item[] items = new Item[10];
   public int score = 0;
   /**
    * Screen selector read by updateFrame on every tick. Values with no case there draw nothing.
    */
   public int mode = 0;
   /**
    * Holds a mode to go back to. resumeGame saves the interrupted mode here, drawScene switches to
    * it when its animation ends, mode 30/40 sets it to 40, and mode 180 tests it for 50.
    */
   public int difficulty2 = 0;
   public int bonus2 = 0;
   /**
    * One-based. bonusA and accuracies are read at level - 1, and mode 40 cycles it 1, 2, 3, 4, 5,
    * 1.
    */
   public int level;
   public int frame = 0;
   public int animTick = 0;
   public boolean paused = false;
   public int subState = 0;
   public int cursor2 = 0;
   public int selectedIndex = -1;
   public int menuOffset = 0;
   public int credits = 0;
   public int difficulty3 = 0;
   public int limit = 0;
   /**
    * bonusA and accuracies each have six slots, read at level - 1 when a mode 25 stage ends.
    */
   public int[] bonusA = new int[6];
   public int[] bonusB = new int[6];
   public int[] accuracies = new int[6];
   public int activeUnits = 0;
   public int hits = 0;
   public int animState = 0;
   public int activeCount = 0;
   public int comboCount = 0;
   /**
    * Copied into previousStats when a mode 25 stage ends, and stats[5] is worth 100 points each in
    * that stage-end award.
    */
   private int[] stats = new int[6];
   private int[] previousStats = new int[6];
   /**
    * The five parts of the stage-end award. Parts 0 to 2 are added to credits and parts 3 and 4 to
    * score.
    */
   private int[] bonusScores = new int[5];
   private int[] enemyTypes = new int[3];
   private int[] anchor = new int[2];
   public boolean bonusEnabled;
   public boolean[] activeFlags = new boolean[3];
   public Image[] icons;
   public Image[] fontImages;
   public Image[] spriteImages;
   public Image[] enemyImages;
   public Image[] bulletImages;
   public Image[] iconImages;
   public Image[] bodyImages;
   public Image[] edgeImages;
   public Image[] iconImages2;
   public Image[] ballImages;
   public Image[] allyImages;
   public Image[] effectImages;
   public Image[] commonImages;
   public Image[] dieImages;
   public String[] maps;
   private int introTimer;
   private int[] charCounts = new int[14];
   private char[][] initials = new char[14][3];
   private int[] lengths = new int[14];
   private byte[] saveBytes = new byte[56];
   /**
    * run loops for as long as this is non-null, and stop sets it to null.
    */
   private Thread gameThread = null;
   public String titleText;
   public String versionName;
   public String appName;
   public StatsRecord statsRecord;
   public boolean animating = false;
   public boolean levelDone = false;
   public boolean inputLocked = false;
   /**
    * Pending mode that mode 180 switches to.
    */
   public int idleCount = 0;
   /**
    * Set by pauseGame and cleared by resumeGame. While it is true, run keeps looping but skips
    * both the update and the sleep.
    */
   public boolean paused2 = false;
   public boolean finished = false;
   private static final int[] frameOffsets = new int[]{0, 6, 12, 18, 24, 30, 36, 42, 48, 52, 58, 64, 70, 76, 82, 88, 94, 100, 106, 112, 118, 124, 130, 136, 142, 148, 154};
   private static final int[] bulletOffsets = new int[]{0, 6, 10, 16, 22, 28, 34, 40, 46, 52, 59};
   private static final int[] charOffsets = new int[]{0, 2, 8, 12, 18, 24, 26, 30, 36, 38, 44, 47, 50, 57, 59, 65, 71, 84, 89, 77, 77, 84, 77, 84, 94, 77, 84, 89, 77, 77, 77, 89, 84, 101, 84, 77, 107, 113, 118, 124, 84};
   public boolean cheatActive = false;
   public int anim = 0;
   public int bonusBase = 0;
   /**
    * 52 characters, and glyphIndex is created with the same length.
    */
   private static final char[] charset = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', '-', '!', '?', '%', '\'', '_', '#', ':', '*', '(', ')', '&', ',', '/', '@'};
   public int[] glyphIndex;
   public int selectedSlot;
   public String marker;
   public int delay;
   public int defaultSpacing;
   public static final int[] cheatSequence = new int[]{'9', '1', '7', '3', '0'};
   public int cheatIndex;
   public boolean cheatActive2;
   /**
    * Filled with 180 shorts from the s.bin resource by loadResources.
    */
   public int[] levelData;
   public int cursorX;
   public int cursorY;
   public int phase;
   public int offsetY;
   public boolean finished2;
   public static final String[] selectLabels = new String[]{"SELECT", "SELECT.", "SELEZIO.", "SELECC.", "WÄHLEN", "VYBRAT"};
   public static final String[] exitLabels = new String[]{"EXIT", "QUIT.", "ESCI", "SALIR", "BEEND.", "KONEC"};
   public int[] entries;
   public int[] entryData;
   public int[] lineBreaks;
   public int[] choices;
   public Vector messages;
   public int bonus;
   public int difficulty;
   public int column;
   public byte[] recordBytes;
   public RecordStore recordStore;
   private ByteArrayInputStream inputBuffer;
   private DataInputStream dataIn;
   private ByteArrayOutputStream outputBuffer;
   private DataOutputStream dataOut;

   public GameCanvas(TopGun3 midlet) {
      this.glyphIndex = new int[charset.length];
      this.defaultSpacing = 9;
      this.cheatIndex = 0;
      this.cheatActive2 = false;
      this.levelData = new int[180];
      this.finished2 = false;
      this.entryData = new int[]{113, 23, 114, 24, 115, 25, 116, 26, 117, 27, 118, 28, 200, 92, 203, 1, 204, 72, 112, 3, 237, 2};
      this.lineBreaks = new int[5];
      this.messages = null;
      this.midlet = midlet;
      // Full-screen mode is requested before the buffer is created. The buffer stays 176x220
      // whatever the real screen size is.
      this.setFullScreenMode(true);
      this.backBuffer = Image.createImage(176, 220);
      this.bufferGraphics = this.backBuffer.getGraphics();
      // These read attributes of the application descriptor or manifest. getAppProperty returns
      // null when an attribute is absent, so the three strings may be null.
      this.titleText = ((MIDlet)this.midlet).getAppProperty("MIDlet-Vendor");
      this.versionName = ((MIDlet)this.midlet).getAppProperty("MIDlet-Version");
      this.appName = ((MIDlet)this.midlet).getAppProperty("MIDlet-Name");
   }

   /**
    * Each call replaces statsRecord with a new instance, then initialises it with the given value.
    */
   private void initStats(int value) {
      this.statsRecord = new StatsRecord();
      this.statsRecord.init(value);
   }

   /**
    * Only drops the thread reference, without interrupting or joining. A frame that is already
    * running finishes, and the loop ends at its next check.
    */
   public final void stop() {
      this.pauseGame();
      this.gameThread = null;
   }

   public final void loadResources() {
      // Resets the counters that the intro and loading screens read before any resource is loaded.
      this.delay = 5;
      this.frame = 0;
      this.subState = 0;
      this.cursor2 = 0;
      this.introTimer = 0;
      this.lineBreaks[1] = 0;
      this.lineBreaks[2] = 0;
      this.lineBreaks[3] = 0;
      this.lineBreaks[4] = 0;
      this.lineBreaks[0] = 0;

      try {
         // DataInputStream.readShort reads big-endian values. If the resource is missing or too
         // short, the exception is swallowed and the remaining entries keep their old values,
         // which are zero the first time.
         InputStream resource = this.getClass().getResourceAsStream("/s.bin");
         DataInputStream stream = new DataInputStream(resource);

         for(int index = 0; index < 180; ++index) {
            this.levelData[index] = stream.readShort();
         }
      } catch (Exception ignored) {
      }

      try {
         // If loading fails, paraImage stays null.
         this.paraImage = Image.createImage("/para.png");
      } catch (Exception ignored) {
      }

      this.loadImages();
      this.loadTitleImages();
      this.resetEntities();
      // Asks for garbage collection after the large loads, to reclaim the temporary streams and
      // buffers.
      System.gc();
   }

   /**
    * Track 0 starts without stopping current playback, track 1 stops playback first, and any other
    * value does nothing.
    */
   private static void playTrack(int track) {
      switch(track) {
      case 0:
         MusicPlayer.instance.play(new String[]{"/title.mid"}, 0, 1);
         break;
      case 1:
         MusicPlayer.instance.stop();
         MusicPlayer.instance.play(new String[]{"/bomb.mid"}, 0, 1);
      }

   }

   /**
    * Plays only while activeFlags[2] is set. The cue number is one higher than the argument, so
    * sound 0 cues 1.
    */
   private void playSoundEffect(int sound) {
      if (this.activeFlags[2]) {
         MusicPlayer.instance.cue(sound + 1, 1);
      }

   }

   /**
    * The thread is created only when none exists. Calling this again resets mode to 5 and restarts
    * the title music without starting a second loop.
    */
   public final void startGame() {
      this.frame = 0;
      this.loadSave();
      playTrack(0);
      this.playSoundEffect(0);
      this.subState = 0;
      this.mode = 5;
      if (this.gameThread == null) {
         this.gameThread = new Thread(this);
         this.gameThread.start();
      }

   }

   // Loading box with a 34-segment bar filled in proportion to current / total.
   private void showProgress(String text, int total, int current) {
      // The box sits at y 174 once levelDone is set and at y 90 otherwise. Both positions leave
      // room for its 31-pixel height inside the 220-pixel buffer.
      int top = this.levelDone ? 174 : 90;
      // Input stays locked until current reaches total. On completion, modes 30 and 35 also set
      // animating.
      if (total == current) {
         this.inputLocked = false;
         if (this.mode == 30 || this.mode == 35) {
            this.animating = true;
         }
      } else {
         this.inputLocked = true;
      }

      int segment;
      Graphics graphics;
      // The box, its outline and its label are drawn only on the first call of a load. Later calls
      // only refresh the bar.
      if (current == 0) {
         this.bufferGraphics.setColor(0);
         this.bufferGraphics.fillRect(7, top, 162, 31);
         // finished2 is set when resumeGame redraws the bars during a load. It forces one
         // full-screen repaint before the box is drawn again.
         if (this.finished2) {
            this.repaint(0, 0, 176, 220);
            this.serviceRepaints();
            this.finished2 = false;
         }

         this.bufferGraphics.setColor(2055999);
         this.bufferGraphics.drawRect(7, top, 161, 30);

         for(segment = 0; segment < 34; ++segment) {
            // The number of lit segments is current * 34 / total. For example, total 10 and
            // current 5 give 17 lit segments out of 34.
            if (segment < current * 34 / total) {
               graphics = this.bufferGraphics;
               graphics.setColor(65280);
            } else {
               graphics = this.bufferGraphics;
               graphics.setColor(2055999);
            }

            this.bufferGraphics.fillRect(37 + segment * 3, top + 16, 2, 4);
         }

         drawText(this.bufferGraphics, text, 88, top + 7, 0, 17);
         // In mode 120 only the box region is repainted, so the rest of the screen is left as it
         // is.
         if (this.mode == 120) {
            this.repaint(7, top, 162, 31);
         } else {
            this.repaint();
         }

         this.serviceRepaints();
      }

      // The bar is drawn on every call. The 34 segments sit 3 pixels apart from x 37, so the last
      // one ends at x 138, which is the 102-pixel width repainted below.
      for(segment = 0; segment < 34; ++segment) {
         if (segment < current * 34 / total) {
            graphics = this.bufferGraphics;
            graphics.setColor(65280);
         } else {
            graphics = this.bufferGraphics;
            graphics.setColor(2055999);
         }

         this.bufferGraphics.fillRect(37 + segment * 3, top + 16, 2, 4);
      }

      if (this.mode == 120) {
         this.repaint(37, top + 16, 102, 4);
      } else {
         this.repaint();
      }

      this.serviceRepaints();
      // In mode 40 the top bar is redrawn with animState set to 4 after each progress step.
      if (this.mode == 40) {
         this.animState = 4;
         this.drawTopBar(this.bufferGraphics);
      }

   }

   // Draws a row of segments leftwards from x; the first 'current' are lit.
   private static void drawMeter(Graphics g, int x, int y, int total, int current) {
      // Example with x 100, total 5 and current 2: segments are drawn at x 100, 97, 94, 91 and 88,
      // and the two at 100 and 97 are lit.
      for(int meterI = 0; meterI < total; ++meterI) {
         if (meterI < current) {
            g.setColor(65280);
         } else {
            g.setColor(2055999);
         }

         g.fillRect(x - meterI * 3, y, 2, 4);
      }

   }

   public final void pauseGame() {
      // The paused2 guard makes repeated calls release the player only once per pause.
      if (!this.paused2) {
         MusicPlayer.instance.release();
         this.paused2 = true;
      }

   }

   private void resumeGame() {
      if (this.paused2) {
         switch(this.mode) {
         case 15:
         case 20:
         case 25:
         case 30:
         case 35:
         case 40:
         case 120:
         case 140:
            // Play modes are sent to the mode 90 screen unless mode 120 is showing with bonus2
            // equal to 11. If a load is still in progress (input locked), the bars are redrawn
            // instead and finished2 makes the next showProgress call repaint the whole screen.
            if (this.mode != 120 || this.bonus2 != 11) {
               if (this.inputLocked) {
                  this.drawStatusBar(this.bufferGraphics, true);
                  this.drawBottomBar(this.bufferGraphics);
                  this.finished2 = true;
               } else {
                  this.phase = 0;
                  this.cursor2 = 0;
                  // The mode to return to is saved in difficulty2. Mode 140 maps to 35 on level 2
                  // and to 30 otherwise, so the player does not return into that mode's animation.
                  if (this.mode == 140) {
                     this.difficulty2 = this.level == 2 ? 35 : 30;
                  } else {
                     this.difficulty2 = this.mode;
                  }

                  this.mode = 90;
               }
            }
         // Every case, including the play modes above by falling through, ends here and clears
         // paused2, so the game loop resumes.
         case 10:
         case 11:
         case 16:
         case 17:
         case 18:
         case 19:
         case 21:
         case 22:
         case 23:
         case 24:
         case 26:
         case 27:
         case 28:
         case 29:
         case 31:
         case 32:
         case 33:
         case 34:
         case 36:
         case 37:
         case 38:
         case 39:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
         case 58:
         case 59:
         case 60:
         case 61:
         case 62:
         case 63:
         case 64:
         case 65:
         case 66:
         case 67:
         case 68:
         case 69:
         case 70:
         case 71:
         case 72:
         case 73:
         case 74:
         case 75:
         case 76:
         case 77:
         case 78:
         case 79:
         case 80:
         case 81:
         case 82:
         case 83:
         case 84:
         case 85:
         case 86:
         case 87:
         case 88:
         case 89:
         case 90:
         case 91:
         case 92:
         case 93:
         case 94:
         case 95:
         case 96:
         case 97:
         case 98:
         case 99:
         case 100:
         case 101:
         case 102:
         case 103:
         case 104:
         case 105:
         case 106:
         case 107:
         case 108:
         case 109:
         case 110:
         case 111:
         case 112:
         case 113:
         case 114:
         case 115:
         case 116:
         case 117:
         case 118:
         case 119:
         default:
            this.paused2 = false;
         }
      }

   }

   /**
    * Called by the platform when the canvas is hidden, for example by an incoming call. showNotify
    * is its counterpart when the canvas is shown again.
    */
   public final void hideNotify() {
      this.pauseGame();
   }

   public final void showNotify() {
      this.resumeGame();
   }

   /**
    * Called once per tick by run. Each case draws one screen into the buffer, and some cases also
    * change mode or frame to move on to the next screen.
    */
   private void updateFrame() {
      switch(this.mode) {
      case 5:
         this.drawCurrentPhase(this.bufferGraphics);
         break;
      case 10:
         if (this.messages != null) {
            this.messages = null;
         }

         this.paintScreen(this.bufferGraphics);
         break;
      case 11:
         this.paintOptionMenu(this.bufferGraphics);
         break;
      case 15:
         this.paintScene(this.bufferGraphics);
         // The switch happens only when the position is exactly 64. Level 2 goes to mode 25 after
         // initSlots, and other levels line up enemies2[0] with index 3 and put enemies2[1] 32
         // behind it before going to mode 20.
         if (this.enemies2[3].position == 64) {
            this.frame = 7;
            this.phase = 0;
            if (this.level == 2) {
               this.initSlots();
               this.mode = 25;
            } else {
               this.enemies2[0].position = this.enemies2[3].position;
               this.enemies2[1].position = this.enemies2[3].position - 32;
               this.mode = 20;
            }

            this.animState = 4;
            this.finished2 = true;
         } else if (this.enemies2[3].position <= 48) {
            // At or below 48, frame cycles 0 to 6 and back to 0, which is a seven-step loop.
            this.animState = 6;
            if (this.frame < 6) {
               ++this.frame;
            } else {
               this.frame = 0;
            }
         }
         break;
      case 17:
         this.paintScene2(this.bufferGraphics);
         break;
      case 18:
         this.paintPanel(this.bufferGraphics);
         break;
      case 19:
         this.paintTransition(this.bufferGraphics);
         break;
      case 20:
         this.runFrame(this.bufferGraphics);
         // frame counts from 0 to 100, then jumps to 20. After the first pass it loops over 20 to
         // 100.
         if (this.frame < 100) {
            ++this.frame;
         } else {
            this.frame = 20;
         }
         break;
      case 25:
         this.drawAttackPhase(this.bufferGraphics);
         ++this.frame;
         if (this.frame >= 330) {
            this.recordStageStats();
            this.subState = 0;
            this.cursor2 = 0;
            System.arraycopy(this.stats, 0, this.previousStats, 0, 6);
            // Example for level 2 with bonusEnabled: part 0 is 30 + 10 = 40 and part 1 is 15 + 10
            // = 25. With accuracy 80 and bonusA 3, part 3 is 80 * (600 + 500) / 100 = 880. Levels
            // 5 and above give a fixed 50 for part 0.
            this.bonusScores[0] = this.level < 5 ? 30 + (this.level - 1) * 10 : 50;
            if (this.bonusEnabled) {
               this.bonusScores[1] = 15 + this.level * 5;
            } else {
               this.bonusScores[1] = 0;
            }

            this.bonusScores[2] = this.bonusA[this.level - 1];
            this.bonusScores[3] = this.accuracies[this.level - 1] * (200 * this.bonusA[this.level - 1] + 500) / 100;
            this.bonusScores[4] = this.stats[5] * 100;
            this.credits += this.bonusScores[0] + this.bonusScores[1] + this.bonusScores[2];
            this.score += this.bonusScores[3] + this.bonusScores[4];
            this.drawDepth = 9;
            this.loadTextLines(this.level, 2);
            this.startPage(0);
         } else {
            this.spawnTick();
         }
         break;
      case 30:
      case 40:
         this.drawAttackPhase(this.bufferGraphics);
         ++this.frame;
         // From tick 630 spawning stops. Mode 30 waits until frame passes 640 and then restarts
         // the stage text, images and first three enemies. Mode 40 moves on to the next level,
         // wrapping after 5, and reloads.
         if (this.frame >= 630) {
            if (this.mode == 30) {
               if (this.frame > 640) {
                  this.frame = 0;
                  this.scrollOffset = 0;
                  this.loadTextLines(this.level, 1);
                  this.startPage(0);
                  this.startLevel(this.level);
                  this.loadStageImages(this.level);

                  for(int index = 0; index < 3; ++index) {
                     this.enemies[index].alive = false;
                  }
               }
            } else {
               if (this.level < 5) {
                  ++this.level;
               } else {
                  this.level = 1;
               }

               this.difficulty2 = 40;
               this.loadStage(this.level);
               this.setEnemyWave(this.level);
               this.resetGame();
            }
         } else {
            this.spawnScheduled();
         }
         break;
      case 35:
         // Mode 35 draws and then falls through to the shared break.
         this.drawPlaying(this.bufferGraphics);
      case 36:
      case 37:
      case 38:
      case 39:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
      case 71:
      case 72:
      case 73:
      case 74:
      case 75:
      case 76:
      case 77:
      case 78:
      case 79:
      case 81:
      case 82:
      case 83:
      case 84:
      case 86:
      case 87:
      case 88:
      case 89:
      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 101:
      case 102:
      case 103:
      case 104:
      case 106:
      case 107:
      case 108:
      case 109:
      case 111:
      case 112:
      case 113:
      case 114:
      case 115:
      case 116:
      case 117:
      case 118:
      case 119:
      default:
         break;
      case 50:
         this.paintInfoScreen(this.bufferGraphics);
         break;
      case 60:
         this.drawHelpScroll(this.bufferGraphics);
         break;
      case 70:
         this.drawUpgradeScreen(this.bufferGraphics);
         break;
      case 80:
         this.renderScene(this.bufferGraphics);
         break;
      case 85:
         this.drawStatsScreen(this.bufferGraphics);
         break;
      case 90:
         this.paintOptions(this.bufferGraphics);
         break;
      case 100:
      case 105:
         this.paintHighScores(this.bufferGraphics);
         break;
      case 110:
         this.paintCredits(this.bufferGraphics);
         break;
      case 120:
         this.paintDialog(this.bufferGraphics);
         break;
      case 130:
      case 135:
         this.paintStatus(this.bufferGraphics);
         break;
      case 140:
         this.drawScene(this.bufferGraphics);
         break;
      case 175:
         this.drawStoryScroll(this.bufferGraphics);
         break;
      case 180:
         // switch to the pending screen and prepare it
         this.mode = this.idleCount;
         switch(this.idleCount) {
         case 11:
            // Idle value 11 reloads the stage and clears levelDone.
            this.loadStage(this.level);
            this.setEnemyWave(this.level);
            this.levelDone = false;
            this.resetGame();
            break;
         case 18:
            // Idle value 18 loads the sprites and player images, but the screen that is finally
            // shown is mode 11, with 30 saved as the return mode.
            this.loadSprites();
            this.preparePlayer();
            this.loadPlayerImages(this.difficulty3);
            this.difficulty2 = 30;
            this.mode = 11;
            break;
         case 70:
            this.loadStage(this.level);
            this.setEnemyWave(this.level);
            this.resetGame();
            break;
         case 90:
         case 100:
         case 105:
            // mode already equals idleCount here, so the first test is true only for 90. For 100
            // and 105, title images are reloaded only when difficulty2 is 50. All three values end
            // on mode 10 with subState 1.
            if (this.mode == 90 || this.difficulty2 == 50) {
               this.loadTitleImages();
               this.releaseImages(false);
            }

            this.cursor2 = 0;
            this.frame = 0;
            this.subState = 1;
            this.mode = 10;
            break;
         case 130:
         case 135:
            this.releaseImages(false);
            this.loadTitleImages();
            this.cursor2 = 0;
            // Maps 130 to 100 and 135 to 105.
            this.mode = 100 + (this.idleCount - 130);
            break;
         default:
            break;
         }
      }

   }

   public final void run() {
      while(this.gameThread != null) {
         long frameStart = System.currentTimeMillis();
         if (!this.paused2) {
            try {
               // Example: an update that takes 30 ms leaves a 70 ms sleep, and one that takes 130
               // ms gives -30, which is clamped to 0. Exceptions are printed and the loop carries
               // on.
               this.updateFrame();
               // keep roughly 100 ms per frame
               long wait = ((long)100 + frameStart - System.currentTimeMillis());
               if (wait < 0L) {
                  wait = 0L;
               }

               TopGun3.sleep(wait);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }

   /**
    * A 73-frame animation for mode 140, with frame running from 0 to 72. When it ends, frame is
    * reset and mode returns to difficulty2.
    */
   private void drawScene(Graphics g) {
      drawBackground(g, this.level, 0);
      g.setColor(9082018);
      if (this.frame <= 23) {
         this.fillBox(g, 70, 107, 0, 176, 137, 151);
         g.fillRect(0, 151, 176, 41);
         g.setColor(255, 255, 255);
         this.fillBox(g, 87, 88, 84, 91, 136, 159);
         g.drawLine(1, 151, 71, 137);
         g.drawLine(176, 151, 106, 137);
      } else {
         // After frame 23 the shape widens by (frame - 23) on each side and slides down by the
         // same amount. At frame 30 the top edge spans 63 to 114, the bottom edge spans -7 to 183,
         // and the rows run from 144 to 158.
         this.fillBox(g, 70 - (this.frame - 23), 107 + (this.frame - 23), 0 - (this.frame - 23), 176 + (this.frame - 23), 137 + this.frame - 23, 151 + this.frame - 23);
         g.fillRect(0, 151 + this.frame - 23, 176, 41);
         g.setColor(255, 255, 255);
         this.fillBox(g, 87, 88, 84, 91, 137 + this.frame - 23, 159 + this.frame - 23);
         g.drawLine(1 - (this.frame - 23), 151 + this.frame - 23, 71 - (this.frame - 23), 137 + this.frame - 23);
         g.drawLine(176 + (this.frame - 23), 151 + this.frame - 23, 106 + (this.frame - 23), 137 + this.frame - 23);
      }

      switch(this.frame) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
         g.setColor(0, 0, 0);
         this.fillBox(g, 71, 104, 58, 117, 145, 158);
         g.setColor(4471868);
         drawOutline(g, 71, 104, 58, 117, 145, 158);
         // The clip limits the image to the box area. It is then reset to the full 176x220 buffer
         // so later drawing is not cut off.
         g.setClip(58, 145, 84, 78);
         g.drawImage(this.bodyImages[2], 88, 145, 17);
         g.setClip(0, 0, 176, 220);
         // Before frame 6 an upper box shrinks by one pixel per frame, and until frame 8 a lower
         // box grows outward.
         if (this.frame < 8) {
            if (this.frame < 6) {
               this.drawBox(g, 71, 104, 67 + this.frame + 1, 108 - this.frame + 1, 145, 150 - this.frame + 1);
            }

            this.drawBox(g, 67 - this.frame, 108 + this.frame, 59, 118, 150 + this.frame, 159);
         }
         break;
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
         g.setColor(0, 0, 0);
         this.fillBox(g, 71, 104, 58, 117, 145, 158);
         g.setColor(4471868);
         drawOutline(g, 71, 104, 58, 117, 145, 158);
         // The offset 20 - frame shrinks from 7 to 0 over frames 13 to 20, while the image rises
         // one pixel per frame.
         this.drawBox(g, 70 + (20 - this.frame), 105 - (20 - this.frame), 57 + (20 - this.frame) + 1, 118 - (20 - this.frame) + 1, 144 + (20 - this.frame), 159);
         g.setClip(58, 158 - this.frame, 84, 91);
         g.drawImage(this.bodyImages[2], 88, 158 - this.frame, 17);
         g.setClip(0, 0, 176, 220);
         break;
      case 21:
      case 22:
         g.drawImage(this.bodyImages[2], 88, 158 - this.frame, 17);
         g.drawImage(this.dieImages[13 + (this.frame - 21)], 88, 159 - this.frame + 13, 3);
         break;
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
         g.drawImage(this.bodyImages[2], 88, 159 - this.frame, 17);
         // frame % 2 alternates between dieImages 13 and 14 on every tick.
         g.drawImage(this.dieImages[13 + this.frame % 2], 88, 159 - this.frame + 13, 3);
         break;
      default:
         g.setClip(0, 148 + (this.frame - 33), 176, 91);
         g.setClip(0, 0, 176, 220);
         // The image rises one pixel every three frames. At frame 45 it is drawn at y 126 - 4 =
         // 122.
         g.drawImage(this.bodyImages[7], 88, 126 - (this.frame - 33) / 3, 17);
         g.drawImage(this.dieImages[13 + this.frame % 2], 88, 126 - (this.frame - 33) / 3 + 13, 3);
      }

      this.drawHud(g);
      this.drawTopBar(g);
      if (this.frame < 72) {
         ++this.frame;
      } else {
         this.frame = 0;
         this.mode = this.difficulty2;
      }

   }

   /**
    * The outline's right and bottom coordinates are pulled in by one pixel so it falls on the last
    * filled pixel rather than beyond it.
    */
   private void drawBox(Graphics g, int topLeft, int topRight, int bottomLeft, int bottomRight, int top, int bottom) {
      g.setColor(9082018);
      this.fillBox(g, topLeft, topRight, bottomLeft, bottomRight, top, bottom);
      g.setColor(4471868);
      drawOutline(g, topLeft, topRight - 1, bottomLeft, bottomRight - 1, top, bottom - 1);
   }

   private static void drawOutline(Graphics g, int topLeft, int topRight, int bottomLeft, int bottomRight, int top, int bottom) {
      // Draws the top edge, the right slanted edge, the bottom edge and the left slanted edge.
      g.drawLine(topLeft, top, topRight, top);
      g.drawLine(topRight, top, bottomRight, bottom);
      g.drawLine(bottomLeft, bottom, bottomRight, bottom);
      g.drawLine(topLeft, top, bottomLeft, bottom);
   }

   // Fills a trapezoid: two slanted triangles plus the central rectangle.
   private void fillBox(Graphics g, int topLeft, int topRight, int bottomLeft, int bottomRight, int top, int bottom) {
      // The rectangle covers topLeft to topRight between top and bottom. The two triangles fill
      // the slanted strips from the top corners out to the bottom corners.
      fillTrapezoid(g, bottomLeft, bottom, topLeft, top);
      fillTrapezoid(g, topRight, top, bottomRight, bottom);
      g.fillRect(topLeft, top, topRight - topLeft, bottom - top);
   }

   // Fills the right triangle between two points row by row.
   private static void fillTrapezoid(Graphics g, int x1, int y1, int x2, int y2) {
      // Width and height are absolute differences, so the points may be given in either order
      // along each axis.
      int high = x1 > x2 ? x1 : x2;
      int width = high - (x1 > x2 ? x2 : x1);
      high = y1 > y2 ? y1 : y2;
      int height = high - (y1 > y2 ? y2 : y1);
      int rowWidth;
      int row;
      // When the first point is higher, rows start at x1 and grow to the right. Otherwise they end
      // at x2 and grow to the left. Row r is width * r / height wide, so width 12 and height 4
      // give rows of 0, 3, 6 and 9. A height of 0 draws nothing, so the division is never reached.
      if (y1 < y2) {
         for(row = 0; row < height; ++row) {
            rowWidth = width * row / height;
            g.fillRect(x1, y1 + row, rowWidth, 1);
         }
      } else {
         for(row = 0; row < height; ++row) {
            rowWidth = width * row / height;
            g.fillRect(x2 - rowWidth, y2 + row, rowWidth, 1);
         }
      }

   }

}
