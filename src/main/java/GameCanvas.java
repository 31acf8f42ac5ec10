/*
 * Runs the game's screens and main loop on a canvas that owns a 176x220 off-screen image. A
 * background thread calls updateFrame about every 100 ms, and the numeric mode field picks which
 * screen routine draws into that image on each tick. Screens pass control by writing mode, often
 * saving a return mode in savedMode or a pending mode in pendingMode, which mode 180 applies after
 * loading what the new screen needs. loadResources reads the sine table and images, and startGame
 * loads saved data, starts music, sets mode 5 and starts the thread once. The platform's hide and
 * show callbacks pause sound and send an interrupted play screen to mode 90. The drawing helpers
 * at the end fill and outline the trapezoids used by the mode 140 animation.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Needed first in the constructor, to read the application properties.
    * Owning MIDlet; the key handler only calls destroyApp(true) on it, to quit.
    */
   private TopGun3 midlet = null;
   /**
    * Created at a fixed 176x220 in the constructor. Every screen routine draws into it through
    * bufferGraphics, then calls repaint.
    * Off-screen image that paint copies to the display in one step, so a frame is never shown
    * half drawn.
    */
   public Image backBuffer = null;
   /**
    * loadStage fills the full 176 by 220 area through this when pendingMode is 70, so it must be
    * set before such a stage load.
    */
   public Graphics bufferGraphics = null;
   private Image paraImage = null;
   /**
    * Direction code set by play keys: 5 up, 6 left, 7 right, 8 down. 1 and 2 are the upward
    * diagonals (left, right) and 3 and 4 the downward ones (left, right). Keys that set no
    * direction leave it unchanged.
    * Direction code read by updatePlayer; 9 means no movement and triggers recentering.
    */
   public int direction = 0;
   /**
    * Six entries in the same language order as selectLabels and exitLabels, which also hold six
    * entries each, so one index picks matching strings from all three.
    */
   public String[] languageNames = new String[]{"ENGLISH", "FRANÇAIS", "ITALIANO", "ESPAÑOL", "DEUTSCH", "ČESKY"};
   public int nextGunShot = 0;
   public int missileSlot = 0;
   /**
    * Loader for the sheet being read. Each loader sets it back to null after a load that
    * finishes, but an exception leaves the last loader in place.
    * Holds the current image-set loader only while loadSprites or loadStage runs; both set it
    * back to null at the end of a successful load, before calling gc.
    */
   public MenuScreen menuScreen = null;
   /**
    * Reused for each scaled or rotated sprite; its image is stored in an array slot right after
    * setScale or setAngle.
    * Scratch reference reused for every sprite fetched during loading; each getImage reads the
    * scale, angle or mirror set on it just before.
    */
   public DialogScreen currentSprite = null;
   /**
    * Spin angle in degrees. The spin routines keep it within -360 to 360 and reset it to 0 when a
    * full turn completes.
    */
   public int rotation = 0;
   public int scrollY = 0;
   public int scrollX = 0;
   public Player player = null;
   /**
    * Player shots; updateWalkers reads their x, y, depth and active flag and clears active when
    * one lands.
    * paintEnemies takes the entry with active true and depth equal to 2 as the shot tested against
    * targets; a hit usually sets active back to false
    * The array starts out holding null elements, and fireGunShot and drawGunShots dereference
    * all three, so each slot must be filled before the first gun-shot frame.
    */
   public Button[] gunShots = new Button[3];
   /**
    * Missiles handled one index per call by updateMissile; kind above 1 plays a spreading blast, any
    * other kind homes on walker targetIndex.
    */
   public Enemy[] missiles = new Enemy[7];
   /**
    * Entries must already hold Actors before updateFlak or loadStageImages(2) run,
    * because both dereference them.
    * Eight slots are allocated, but configureEntity placements and the loops in resetGame cover
    * slots 0 to 6 only; slot 7 keeps what resetEntities gave it.
    * Eight actor slots; the cheat key only touches the first four, setting state 5 on slots 0 to
    * 2 and zeroing the health of slot 3.
    * Slots 0..3 are moved by followPlayer and read by drawSmoke, and tryLockOn scans slots 0..6 for
    * a lock. The entries start as null, so they must be filled before use.
    * Eight slots, but every loop here walks only the first seven; startLevel gives slot 3 its own
    * setup.
    * entries 0 to 2 are the hit-tested targets counted for clearing, and entry 3 gates them
    * through its depth, state, y and health; only entries 0 to 3 are read in this class
    * Eight slots, but the attack phase only processes slots 0 to 6. Slot 3's depth also
    * drives the extra sprites in drawBoss.
    */
   public Actor[] actors = new Actor[8];
   /**
    * Shot of walker i, with a countdown timer and a three-point trail of earlier positions.
    * indexed in step with actors by fireEnemyShots, where a slot whose active is true is not
    * restarted by fireActorShot; slots 3 and 4 are fed from targets 1 and 2 on levels 3 and 5
    */
   public Bullet[] actorShots = new Bullet[7];
   /**
    * Each particle's stage is advanced by drawBackground on every call that is not in mode 90.
    */
   public Particle[] particles = new Particle[20];
   /**
    * Spawn table of ten entries, each with a kind, a count, an offset and an interval for one
    * 60-frame block; filled by setupSlotsForStage or initSlots.
    */
   public Item[] items = new Item[10];
   public int score = 0;
   /**
    * Screen selector read by updateFrame on every tick. Values with no case there draw nothing.
    * Screen number that handleKey switches on first. Handled values are 5, 10, 11, the play modes
    * 15 to 40 in steps of 5, 17, 18, 19, 50, 60, 70, 85, 90, 100, 105, 110, 120, 130, 135 and
    * 175. Mode 180 is entered from many branches but takes no keys here.
    */
   public int mode = 0;
   /**
    * Holds a mode to go back to. resumeGame saves the interrupted mode here, drawTakeoff switches to
    * it when its animation ends, mode 30/40 sets it to 40, and mode 180 tests it for 50.
    * Holds a mode number to return to or to branch on. Pausing stores the play mode here and mode
    * 90 restores it, name entry stores 130 or 135, and the values 20, 25, 30, 35 and 40 steer
    * continue and level-end behaviour.
    * advanceActor stores the mode here before switching to mode 50, and updateRank later
    * tests it for 40.
    */
   public int savedMode = 0;
   public int textCallerMode = 0;
   /**
    * One-based. stageKills and accuracies are read at level - 1, and mode 40 cycles it 1, 2, 3, 4, 5,
    * 1.
    * 1-based, used as level - 1 into the six-entry per-stage arrays, so values 1 to 5 stay in
    * range and entry 5 is left for totals
    */
   public int level;
   /**
    * Frame counter that drives spawns and the lead-in; the schedulers measure it from frame 30.
    * Index of the first wrapped line shown by the scroll screens; both of them reset it to 0 when
    * they finish.
    * runBossFight sets it to 0 on every cleared frame, fireEnemyShots stays silent below 20, and the
    * arrow switch in runBossFight reacts to 7 through 17
    */
   public int frame = 0;
   /**
    * Runs 0 to 5 between line steps; each tick moves the scrolled text up 2 pixels.
    * Roll direction chosen when a roll starts: +2 for the left-side directions 1, 3 and 6, -2 for
    * the right-side 2, 4 and 7, and 0 while a first press is only being recorded.
    */
   public int animTick = 0;
   /**
    * Set when a roll begins; while it is true the key handler starts no further roll.
    * while true, runBossFight turns rotation in 45-degree steps whose direction comes from the sign
    * of animTick, and clears it after a full turn
    */
   public boolean rolling = false;
   /**
    * Step counter for the sequence in paintStageClear: 0–2 settle the player offsets, 3–8 raise the
    * ally sprite, 9–16 draw lines and a flashing text, and 17 ends the sequence.
    * Step within the current mode, with a meaning per mode: a menu page in mode 10, an options
    * row in mode 19, a shop page in mode 70, a scroll position in mode 110.
    */
   public int subState = 0;
   /**
    * Highlighted item in whichever menu is shown, and the letter position 0 to 2 in name entry;
    * each menu wraps it at its own bounds.
    */
   public int menuCursor = 0;
   /**
    * A value of -1 makes loadImages show a fixed loading message instead of a looked-up text.
    * -1 until a choice is confirmed in mode 5, then that choice's index, 0 to 5.
    * Starts at -1 and is passed to loadTexts during the one-time setup. paintAbout checks for a
    * value of 1 or more to move three of its rows up.
    */
   public int selectedLanguage = -1;
   /**
    * Slot used by fire, 0 or 1. The soft select key sets it to 2, and the next fire press maps 2
    * back to 0.
    */
   public int activeSlot = 0;
   /**
    * Currency spent and refunded in the upgrade screen. A save slot keeps only two bytes of it,
    * so only 0 to 65535 survive a save and load.
    */
   public int credits = 0;
   /**
    * Always 0 or 1 in this method. It picks the save slot (byte offset 28 times it), the stockLimit
    * set on load (20 or 24) and the mark stored with a high score.
    */
   public int pilotIndex = 0;
   /**
    * Upper bound for playerStats entries 2, 3 and 4 in the upgrade screen.
    */
   public int stockLimit = 0;
   /**
    * stageKills and accuracies each have six slots, read at level - 1 when a mode 25 stage ends.
    * Entries 0 to 4 hold per-stage values and entry 5 holds the total row; paintScoreEntry shows a
    * stage entry only when its index is below level.
    * stageKills, stageDamage and accuracies hold six entries each, but a save slot stores and restores
    * only indices 0 to 4.
    * entries 0 to 4 are per level, and entry 5 holds their sum as rebuilt by recordStageStats
    * Kill tallies. In mode 40 index 5 counts kills; otherwise index level-1 does, which assumes
    * level lies between 1 and 6.
    * Three parallel arrays of six entries each; the setup at the end of the selection sequence
    * zeroes indices 0 to 4 of all three.
    */
   public int[] stageKills = new int[6];
   /**
    * Indexed by level - 1 for levels 1..5, or by 5 when mode is 40. drawSmoke adds to it.
    * Damage tally, one slot per level at index level - 1, with slot 5 used in mode 40, so level
    * must lie in 1..5 outside that mode.
    */
   public int[] stageDamage = new int[6];
   /**
    * paintScoreEntry shows entry 5 divided by level, so it accumulates the per-stage percentages
    * rather than holding an average.
    * per-level percentage, hits * 100 / missilesLaunched, written by recordStageStats
    */
   public int[] accuracies = new int[6];
   public int missilesLaunched = 0;
   public int hits = 0;
   /**
    * Selects the redraw in drawTopBar; states 1, 2, 10 and 4 are reset to 0 after one redraw,
    * while 5 and 6 are left as they are.
    */
   public int hudRedraw = 0;
   /**
    * Number of actors slots whose lock is 0 or more. tryLockOn increments it, and resetActor
    * decrements it but never below zero.
    * drops by one the first frame a target is found destroyed while its state is still 0, and never
    * goes below 0
    * Lowered by one per destroyed actor that had a target, and never taken below zero.
    * lockCount counts walkers holding a lock; every decrement here is guarded so it never goes
    * below zero.
    */
   public int lockCount = 0;
   /**
    * A roll can only start while this is exactly 5.
    * Gauge segments, capped at 5 by drawRollBar.
    */
   public int rollGauge = 0;
   /**
    * Copied into previousStats when a mode 25 stage ends, and playerStats[5] is worth 100 points each in
    * that stage-end award.
    * resetGame copies all six entries into previousStats at every stage start.
    * Six upgrade counters bought in mode 70, each with its own price and cap. Entries 0 and 1 cap
    * at 5 and cost ten times the current value plus 10. Entries 2 and 3 cost 1 and entry 4 costs
    * 5, all three capped at stockLimit. Entry 5 costs 1 and caps at 35. Entry 4 gates the soft-key
    * spawn, and entries 2 and 3 gate fire for slots 0 and 1.
    * Entry 0 caps how many actors locks tryLockOn may count. Entry 5 is decremented by drawSmoke
    * on a first hit.
    * Slot 5 is lowered by each hit on the player, and slot 1 is taken off the damage of each hit.
    * only entry 5 is read here: it pays 100 points each into bonusScores[4] and keeps the bonus
    * flag on level 1 at 20 or more
    * Only entry 5 is read here: while it is zero or less, drawPlayerStatus keeps advancing
    * player.step on its own.
    * Filled in when the selection sequence ends, with values that depend on pilotIndex (see
    * the setup block in subState 3).
    * Holds six values. loadTextLines copies all six into previousStats whenever it is called with
    * part 2.
    * Entries 0 and 1 are five-step levels, entries 2–4 are counters shown against stockLimit, and
    * entry 5 fills the 35-segment top gauge.
    * launchMissile decrements entry i + 2 for each missile of kind i, so only kinds -2 to 3 fit this
    * six-entry array.
    */
   private int[] playerStats = new int[6];
   /**
    * Copy of playerStats taken on the way into the upgrade screen. Counters cannot be sold
    * below it, and taking a continue in mode 50 copies it back.
    */
   private int[] previousStats = new int[6];
   /**
    * The five parts of the stage-end award. Parts 0 to 2 are added to credits and parts 3 and 4 to
    * score.
    * five stage-end awards: entries 0 to 2 are added to credits, entries 3 and 4 to score
    */
   private int[] bonusScores = new int[5];
   /**
    * Sheet id loaded into each group of enemyImages, indexed by group; loadEnemySprites records
    * it, and stage 2 sets groups 0 and 1 to 3 and 4 directly.
    * Indexed by the group passed to configureEntity, so groups must be 0 to 4; resetEntities
    * zeroes the first three, which selects the default placement branch.
    * Read through an enemy's type, 0 to 4; the boss stages' types 3 and 4 always read 0.
    * Indexed by walker type; the value picks the bullet look in mode 30 and which walkers the
    * mode's blast can reach.
    * Indexed by Actor.type when a live actor fires, so types must stay within 0 to 4.
    * Per-type value looked up through actors[k].type; outside mode 20, a value of 4 or less
    * lets an actors slot take kind 0, and a value above 4 lets it take kind 1.
    */
   private int[] enemyTypes = new int[5];
   /**
    * Output of computeScreenPos: screen x in [0], screen y in [1]. Read it right after the call,
    * because the next call overwrites it.
    * Scratch output of computeScreenPos: screenPos[0] is screen x, screenPos[1] screen y.
    * drawApproachingBoss reads the two entries as x and y straight after each computeScreenPos call, so
    * every call overwrites the previous pair
    */
   private int[] screenPos = new int[2];
   public boolean bonusEnabled;
   /**
    * Three on/off settings flipped in the options and pause menus. Entry 0 swaps up and down in
    * play, and in the options menu the music is stopped whenever entry 2 is off after a flip.
    * Three toggles; each is shown as text 100 when set and text 101 when clear, both in the
    * transition panel and in the options menu.
    * While entry 1 is true, drawGunShots fires a gun shot on every call.
    */
   public boolean[] optionFlags = new boolean[3];
   /**
    * Indices 0 to 9 are used here: 4+pilotIndex is the large portrait, 1+pilotIndex the
    * small icon, and 6 and 7 are arrows drawn over 8 and 9.
    */
   public Image[] icons;
   /**
    * drawChar draws fontImages[4 + c], so the colour argument c counts from index 4.
    */
   public Image[] fontImages;
   public Image[] bossImages;
   /**
    * Groups of five scale steps: group g takes indices 5g to 5g + 4, largest first.
    */
   public Image[] enemyImages;
   public Image[] gunnerImages;
   public Image[] titleImages;
   public Image[] bodyImages;
   public Image[] edgeImages;
   public Image[] shotImages;
   public Image[] particleImages;
   public Image[] allyImages;
   public Image[] effectImages;
   public Image[] commonImages;
   /**
    * Indices 0 to 8 hold rotations of one sprite; indices 9 to 14 hold frames from the turn
    * sheet.
    */
   public Image[] rollImages;
   /**
    * Strings paged through in mode 120; dialogIndex selects the current one.
    */
   public String[] dialogTexts;
   /**
    * Used as an index into dialogTexts for the dialog text; a value of 0 also moves a lone line lower in
    * the full-screen dialog layout.
    * Selects which dialogTexts entry computeLineBreaks and findWrapPoint work on.
    */
   private int dialogIndex;
   /**
    * Two high score tables of seven rows: indices 0 to 6 belong to mode 130 and 7 to 13 to mode
    * 135. Each stays in descending order because a new score is inserted above the first row that
    * is lower or equal. initials and marks run parallel to scores.
    * Two tables of seven rows. Rows 0..6 are searched normally and rows 7..13 when savedMode is
    * 40.
    * Fourteen slots form two tables of seven rows: paintHighScores reads slots 0 to 6 when mode
    * is 100 and slots 7 to 13 otherwise. The same slot index is used in initials and marks.
    * Two tables of seven entries, at 0 to 6 and at 7 to 13, saved and loaded in pairs.
    */
   private int[] scores = new int[14];
   private char[][] initials = new char[14][3];
   /**
    * A mark of 0 or 1 shows text 21 or 22 beside the score; any other value shows a dash.
    */
   private int[] marks = new int[14];
   // 28 bytes of data per selectable character
   /**
    * Two 28-byte save slots, slot n starting at 28 times n. Byte 0 is the level, with 0 meaning
    * empty, bytes 1 to 4 the score big-endian, and 5 and 6 the credits. Bytes 7 to 12 hold the
    * six playerStats and 13 to 27 five triples of stageKills, accuracies and stageDamage. Slot 1's last
    * triple ends at 28 + 27 = 55, the final index.
    * Saved and loaded as 56 raw bytes after the score tables.
    */
   private byte[] saveData = new byte[56];
   /**
    * run loops for as long as this is non-null, and stop sets it to null.
    */
   private Thread gameThread = null;
   public String vendorName;
   public String versionName;
   public String appName;
   public StatsRecord statsRecord;
   public boolean topBarDirty = false;
   public boolean levelDone = false;
   public boolean inputLocked = false;
   /**
    * Pending mode that mode 180 switches to.
    * Mode active just before a switch to mode 180. Every transition to 180 here writes it first;
    * the continue path writes 11 instead of the current mode.
    */
   public int pendingMode = 0;
   /**
    * Set by pauseGame and cleared by resumeGame. While it is true, run keeps looping but skips
    * both the update and the sleep.
    */
   public boolean suspended = false;
   public boolean gameCompleted = false;
   // x offsets of the letters A-Z in the font strip
   // Each table has one more entry than it has glyphs, so the width of glyph n is
   // table[n+1]-table[n]. The 27 letter offsets cover 26 letters, and the 11 digit offsets
   // cover 10 digits.
   private static final int[] letterOffsets = new int[]{0, 6, 12, 18, 24, 30, 36, 42, 48, 52, 58, 64, 70, 76, 82, 88, 94, 100, 106, 112, 118, 124, 130, 136, 142, 148, 154};
   // x offsets of the digits 0-9 in the font strip
   private static final int[] digitOffsets = new int[]{0, 6, 10, 16, 22, 28, 34, 40, 46, 52, 59};
   // x offsets of the punctuation and accent glyphs
   // measureText reads widths only from the first 17 entries, which rise steadily; from slot
   // 16 on it uses a fixed width of 6.
   // x offsets of the glyphs in the font strip; glyphs from 17 on are 6 pixels wide
   private static final int[] charOffsets = new int[]{0, 2, 8, 12, 18, 24, 26, 30, 36, 38, 44, 47, 50, 57, 59, 65, 71, 84, 89, 77, 77, 84, 77, 84, 94, 77, 84, 89, 77, 77, 77, 89, 84, 101, 84, 77, 107, 113, 118, 124, 84};
   /**
    * While set, key code 48 in play ends the stage at once.
    */
   public boolean cheatActive = false;
   /**
    * Rotating value from 0 to 7 passed to configureEntity; both spawners advance it and wrap to 0
    * after 7.
    */
   public int nextActorSlot = 0;
   public int stageStartScore = 0;
   /**
    * 52 characters, and glyphIndex is created with the same length.
    */
   private static final char[] charset = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', '-', '!', '?', '%', '\'', '_', '#', ':', '*', '(', ')', '&', ',', '/', '@'};
   /**
    * Sized to charset; paintScoreEntry reads entries 0 to 2 as indexes into charset to draw the three
    * entry characters.
    * Per-letter index into charset for name entry; only entries 0 to 2 are edited and read, each
    * wrapping within charset's length.
    */
   public int[] glyphIndex;
   /**
    * paintScoreEntry shows the entry line only when this is not -1 and below 10, printing it 1-based,
    * so 0 appears as "1".
    * Table row that a new high score goes into, or -1 when nothing is to be inserted.
    */
   public int rankRow;
   public String rankSuffix;
   /**
    * Counter for the continue prompt in mode 50. Each continue taken lowers it by one. At a game
    * over with it at 0, it is refilled to 5 and updateRank runs instead of a continue being
    * offered.
    */
   public int continuesLeft;
   /**
    * Last direction code recorded for roll detection. 9 matches no direction, so it means nothing
    * is recorded. It returns to 9 after each roll, so the next roll needs two fresh presses.
    * Any value outside 1 to 4, 6 and 7 leaves animTick unchanged in updatePlayer; 9 is the
    * resting value.
    */
   public int lastDirection;
   /**
    * Key codes that must be pressed in this order while the pause menu takes input, to toggle
    * cheatActive.
    */
   public static final int[] cheatSequence = new int[]{'9', '1', '7', '3', '0'};
   /**
    * How many cheatSequence codes have been matched so far.
    */
   public int cheatIndex;
   // sine values for 0..179 degrees, scaled by 1024
   /**
    * Filled with 180 shorts from the s.bin resource by loadResources.
    */
   public int[] sineTable;
   public int baseHealth;
   public int gaugeMax;
   /**
    * Horizontal shift applied to the edge image drawn for a '$' in text.
    * Step of the menu's opening animation: 0 to 3 draw line effects, then it alternates between 4
    * and 5.
    * Step counter shared by the pause, game-over and text screens. Keys act only once it reaches
    * the value each screen waits for: 5 in modes 90 and 120, 4 in mode 50.
    * Step counter for paintPauseMenu and paintDialog. Values below 5 draw one-time opening steps,
    * and both methods keep it at 5 or above afterwards; paintDialog then cycles 5, 6, 7, 5.
    */
   public int phase;
   /**
    * added to the shot's y when paintEnemies builds its 4x4 hit box
    */
   public int offsetY;
   public boolean fullRepaintPending;
   /**
    * Parallel to languageNames: index i holds the soft-key word for language i, so both arrays
    * must stay six entries long and in the same order.
    */
   public static final String[] selectLabels = new String[]{"SELECT", "SELECT.", "SELEZIO.", "SELECC.", "WÄHLEN", "VYBRAT"};
   public static final String[] exitLabels = new String[]{"EXIT", "QUIT.", "ESCI", "SALIR", "BEEND.", "KONEC"};
   // Per wrapped line: title text id, body text id, start offset in the body text
   public int[] helpLines;
   // Pairs of body text id and title text id
   public int[] helpPages;
   /**
    * Positions within the current dialogTexts string; the first four decide whether mode 120 has another
    * page.
    * Offsets into dialogTexts[dialogIndex]. In the one-line case text starts at 0 and the length passed
    * is lineBreaks[0] - 1; otherwise each drawn line spans two consecutive offsets, starting from
    * lineBreaks[0]. Equal neighbouring values mark an absent line, and this is how the paint
    * methods choose between one, two and three lines.
    * computeLineBreaks writes indices 0 to 3 here. Line i covers the characters from
    * lineBreaks[i] up to lineBreaks[i+1]. Index 4 is not written by this code.
    */
   public int[] lineBreaks;
   /**
    * Pages for the between-level screen when savedMode is 40; null counts as one page, giving a
    * last index of 0.
    * A plain int copy of pageStartList, so a page can be sliced without walking the Vector on every
    * frame.
    */
   public int[] pageStarts;
   /**
    * Stays null until the first text page in paintStageIntro is laid out. The null check there
    * makes that layout run only once.
    */
   public Vector pageStartList;
   /**
    * While nonzero, further hits on the player cost nothing; it stores the amount of the last
    * charged hit.
    */
   public int hitDamage;
   /**
    * Row part of the last direction: 2 for upward, 0 for downward, unchanged for pure left or
    * right.
    */
   public int bodyRow;
   /**
    * Column part of the last direction: 1 for leftward, 3 for rightward, unchanged for pure up or
    * down.
    */
   public int column;
   /**
    * Scratch fields used only during loadSave and storeSave and set back to null afterwards.
    */
   public byte[] recordBytes;
   public RecordStore recordStore;
   private ByteArrayInputStream inputBuffer;
   private DataInputStream dataIn;
   private ByteArrayOutputStream outputBuffer;
   private DataOutputStream dataOut;
   /**
    * Written by drawText: false after a text with no break, true after a text that held at least
    * one '\\'.
    * Read and cleared only by paintWrappedText in its three-line case, so a set flag affects a
    * single drawing and is then spent.
    */
   public boolean textHadBreak = false;
   // Constants
   private static final int SCREEN_WIDTH = 176;
   private static final int SCREEN_HEIGHT = 220;
   private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
   private static final int TOP_RIGHT = Graphics.TOP | Graphics.RIGHT;
   private static final int TOP_CENTER = Graphics.TOP | Graphics.HCENTER;
   // Colors
   private static final int COLOR_DARK_GREEN = 0x1F5F3F;
   private static final int COLOR_BRIGHT_GREEN = 0x00ff00;

   public GameCanvas(TopGun3 midlet) {
      this.glyphIndex = new int[charset.length];
      this.lastDirection = 9;
      this.cheatIndex = 0;
      this.cheatActive = false;
      this.sineTable = new int[180];
      this.fullRepaintPending = false;
      this.helpPages = new int[]{113, 23, 114, 24, 115, 25, 116, 26, 117, 27, 118, 28, 200, 92, 203, 1, 204, 72, 112, 3, 237, 2};
      this.lineBreaks = new int[5];
      this.pageStartList = null;
      this.midlet = midlet;
      // Full-screen mode is requested before the buffer is created. The buffer stays 176x220
      // whatever the real screen size is.
      this.setFullScreenMode(true);
      this.backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
      this.bufferGraphics = this.backBuffer.getGraphics();
      // These read attributes of the application descriptor or manifest. getAppProperty returns
      // null when an attribute is absent, so the three strings may be null.
      this.vendorName = this.midlet.getAppProperty("MIDlet-Vendor");
      this.versionName = this.midlet.getAppProperty("MIDlet-Version");
      this.appName = this.midlet.getAppProperty("MIDlet-Name");
   }

   /**
    * Each call replaces statsRecord with a new instance, then initialises it with the given language.
    */
   private void loadTexts(int language) {
      this.statsRecord = new StatsRecord();
      this.statsRecord.init(language);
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
      this.continuesLeft = 5;
      this.frame = 0;
      this.subState = 0;
      this.menuCursor = 0;
      this.dialogIndex = 0;
      this.lineBreaks[1] = 0;
      this.lineBreaks[2] = 0;
      this.lineBreaks[3] = 0;
      this.lineBreaks[4] = 0;
      this.lineBreaks[0] = 0;

      try {
         // DataInputStream.readShort reads big-endian values. If the resource is missing or too
         // short, the exception is swallowed and the remaining entries keep their old values,
         // which are zero the first time.
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/s.bin"));

         for(int index = 0; index < 180; ++index) {
            this.sineTable[index] = stream.readShort();
         }
         stream.close();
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
    * Plays only while optionFlags[2] is set. The cue number is one higher than the argument, so
    * sound 0 cues 1.
    */
   private void playSoundEffect(int sound) {
      if (this.optionFlags[2]) {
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
      // topBarDirty.
      if (total == current) {
         this.inputLocked = false;
         if (this.mode == 30 || this.mode == 35) {
            this.topBarDirty = true;
         }
      } else {
         this.inputLocked = true;
      }

      int segment;
      // The box, its outline and its label are drawn only on the first call of a load. Later calls
      // only refresh the bar.
      if (current == 0) {
         this.bufferGraphics.setColor(0);
         this.bufferGraphics.fillRect(7, top, 162, 31);
         // fullRepaintPending is set when resumeGame redraws the bars during a load. It forces one
         // full-screen repaint before the box is drawn again.
         if (this.fullRepaintPending) {
            this.repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            this.serviceRepaints();
            this.fullRepaintPending = false;
         }

         this.bufferGraphics.setColor(COLOR_DARK_GREEN);
         this.bufferGraphics.drawRect(7, top, 161, 30);

         for(segment = 0; segment < 34; ++segment) {
            // The number of lit segments is current * 34 / total. For example, total 10 and
            // current 5 give 17 lit segments out of 34.
            if (segment < current * 34 / total) {
               this.bufferGraphics.setColor(COLOR_BRIGHT_GREEN);
            } else {
               this.bufferGraphics.setColor(COLOR_DARK_GREEN);
            }

            this.bufferGraphics.fillRect(37 + segment * 3, top + 16, 2, 4);
         }

         drawText(this.bufferGraphics, text, 88, top + 7, 0, TOP_CENTER);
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
            this.bufferGraphics.setColor(COLOR_BRIGHT_GREEN);
         } else {
            this.bufferGraphics.setColor(COLOR_DARK_GREEN);
         }

         this.bufferGraphics.fillRect(37 + segment * 3, top + 16, 2, 4);
      }

      if (this.mode == 120) {
         this.repaint(37, top + 16, 102, 4);
      } else {
         this.repaint();
      }

      this.serviceRepaints();
      // In mode 40 the top bar is redrawn with hudRedraw set to 4 after each progress step.
      if (this.mode == 40) {
         this.hudRedraw = 4;
         this.drawTopBar(this.bufferGraphics);
      }

   }

   // Draws a row of segments leftwards from x; the first 'current' are lit.
   private static void drawMeter(Graphics g, int x, int y, int total, int current) {
      // Example with x 100, total 5 and current 2: segments are drawn at x 100, 97, 94, 91 and 88,
      // and the two at 100 and 97 are lit.
      for(int meterI = 0; meterI < total; ++meterI) {
         if (meterI < current) {
            g.setColor(COLOR_BRIGHT_GREEN);
         } else {
            g.setColor(COLOR_DARK_GREEN);
         }

         g.fillRect(x - meterI * 3, y, 2, 4);
      }

   }

   public final void pauseGame() {
      // The suspended guard makes repeated calls release the player only once per pause.
      if (!this.suspended) {
         MusicPlayer.instance.release();
         this.suspended = true;
      }

   }

   private void resumeGame() {
      if (this.suspended) {
         switch(this.mode) {
         case 15:
         case 20:
         case 25:
         case 30:
         case 35:
         case 40:
         case 120:
         case 140:
            // Play modes are sent to the mode 90 screen unless mode 120 is showing with textCallerMode
            // equal to 11. If a load is still in progress (input locked), the bars are redrawn
            // instead and fullRepaintPending makes the next showProgress call repaint the whole screen.
            if (this.mode != 120 || this.textCallerMode != 11) {
               if (this.inputLocked) {
                  this.drawStatusBar(this.bufferGraphics, true);
                  this.drawBottomBar(this.bufferGraphics);
                  this.fullRepaintPending = true;
               } else {
                  this.phase = 0;
                  this.menuCursor = 0;
                  // The mode to return to is saved in savedMode. Mode 140 maps to 35 on level 2
                  // and to 30 otherwise, so the player does not return into that mode's animation.
                  if (this.mode == 140) {
                     this.savedMode = this.level == 2 ? 35 : 30;
                  } else {
                     this.savedMode = this.mode;
                  }

                  this.mode = 90;
               }
            }
         // Every case, including the play modes above by falling through, ends here and clears
         // suspended, so the game loop resumes.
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
            this.suspended = false;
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
         this.drawStartScreen(this.bufferGraphics);
         break;
      case 10:
         if (this.pageStartList != null) {
            this.pageStartList = null;
         }

         this.paintMenu(this.bufferGraphics);
         break;
      case 11:
         this.paintStageIntro(this.bufferGraphics);
         break;
      case 15:
         this.paintBossApproach(this.bufferGraphics);
         // The switch happens only when the position is exactly 64. Level 2 goes to mode 25 after
         // initSlots, and other levels line up actors[0] with index 3 and put actors[1] 32
         // behind it before going to mode 20.
         if (this.actors[3].depth == 64) {
            this.frame = 7;
            this.phase = 0;
            if (this.level == 2) {
               this.initSlots();
               this.mode = 25;
            } else {
               this.actors[0].depth = this.actors[3].depth;
               this.actors[1].depth = this.actors[3].depth - 32;
               this.mode = 20;
            }

            this.hudRedraw = 4;
            this.fullRepaintPending = true;
         } else if (this.actors[3].depth <= 48) {
            // At or below 48, frame cycles 0 to 6 and back to 0, which is a seven-step loop.
            this.hudRedraw = 6;
            if (this.frame < 6) {
               ++this.frame;
            } else {
               this.frame = 0;
            }
         }
         break;
      case 17:
         this.paintPilotSelect(this.bufferGraphics);
         break;
      case 18:
         this.paintLoadGame(this.bufferGraphics);
         break;
      case 19:
         this.paintOptionsMenu(this.bufferGraphics);
         break;
      case 20:
         this.runBossFight(this.bufferGraphics);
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
            this.menuCursor = 0;
            System.arraycopy(this.playerStats, 0, this.previousStats, 0, 6);
            // Example for level 2 with bonusEnabled: part 0 is 30 + 10 = 40 and part 1 is 15 + 10
            // = 25. With accuracy 80 and stageKills 3, part 3 is 80 * (600 + 500) / 100 = 880. Levels
            // 5 and above give a fixed 50 for part 0.
            this.bonusScores[0] = this.level < 5 ? 30 + (this.level - 1) * 10 : 50;
            if (this.bonusEnabled) {
               this.bonusScores[1] = 15 + this.level * 5;
            } else {
               this.bonusScores[1] = 0;
            }

            this.bonusScores[2] = this.stageKills[this.level - 1];
            this.bonusScores[3] = this.accuracies[this.level - 1] * (200 * this.stageKills[this.level - 1] + 500) / 100;
            this.bonusScores[4] = this.playerStats[5] * 100;
            this.credits += this.bonusScores[0] + this.bonusScores[1] + this.bonusScores[2];
            this.score += this.bonusScores[3] + this.bonusScores[4];
            this.direction = 9;
            this.loadTextLines(this.level, 2);
            this.showText(0);
         } else {
            this.spawnTick();
         }
         break;
      case 30:
      case 40:
         this.drawAttackPhase(this.bufferGraphics);
         ++this.frame;
         // From tick 630 spawning stops. Mode 30 waits until frame passes 640 and then restarts
         // the stage text, images and first three missiles. Mode 40 moves on to the next level,
         // wrapping after 5, and reloads.
         if (this.frame >= 630) {
            if (this.mode == 30) {
               if (this.frame > 640) {
                  this.frame = 0;
                  this.scrollX = 0;
                  this.loadTextLines(this.level, 1);
                  this.showText(0);
                  this.startLevel(this.level);
                  this.loadStageImages(this.level);

                  for(int index = 0; index < 3; ++index) {
                     this.missiles[index].active = false;
                  }
               }
            } else {
               if (this.level < 5) {
                  ++this.level;
               } else {
                  this.level = 1;
               }

               this.savedMode = 40;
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
         this.drawFlakPhase(this.bufferGraphics);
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
         this.drawGameOver(this.bufferGraphics);
         break;
      case 60:
         this.drawEndingScroll(this.bufferGraphics);
         break;
      case 70:
         this.drawUpgradeScreen(this.bufferGraphics);
         break;
      case 80:
         this.paintStageClear(this.bufferGraphics);
         break;
      case 85:
         this.drawStatsScreen(this.bufferGraphics);
         break;
      case 90:
         this.paintPauseMenu(this.bufferGraphics);
         break;
      case 100:
      case 105:
         this.paintHighScores(this.bufferGraphics);
         break;
      case 110:
         this.paintHelp(this.bufferGraphics);
         break;
      case 120:
         this.paintDialog(this.bufferGraphics);
         break;
      case 130:
      case 135:
         this.paintScoreEntry(this.bufferGraphics);
         break;
      case 140:
         this.drawTakeoff(this.bufferGraphics);
         break;
      case 175:
         this.drawStoryScroll(this.bufferGraphics);
         break;
      case 180:
         // switch to the pending screen and prepare it
         this.mode = this.pendingMode;
         switch(this.pendingMode) {
         case 11:
            // pendingMode 11 reloads the stage and clears levelDone.
            this.loadStage(this.level);
            this.setEnemyWave(this.level);
            this.levelDone = false;
            this.resetGame();
            break;
         case 18:
            // pendingMode 18 loads the sprites and player images, but the screen that is finally
            // shown is mode 11, with 30 saved as the return mode.
            this.loadSprites();
            this.releaseTitleImages();
            this.loadPlayerImages(this.pilotIndex);
            this.savedMode = 30;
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
            // mode already equals pendingMode here, so the first test is true only for 90. For 100
            // and 105, title images are reloaded only when savedMode is 50. All three values end
            // on mode 10 with subState 1.
            if (this.mode == 90 || this.savedMode == 50) {
               this.loadTitleImages();
               this.releaseImages(false);
            }

            this.menuCursor = 0;
            this.frame = 0;
            this.subState = 1;
            this.mode = 10;
            break;
         case 130:
         case 135:
            this.releaseImages(false);
            this.loadTitleImages();
            this.menuCursor = 0;
            // Maps 130 to 100 and 135 to 105.
            this.mode = 100 + (this.pendingMode - 130);
            break;
         default:
            break;
         }
      }

   }

   public final void run() {
      while(this.gameThread != null) {
         long frameStart = System.currentTimeMillis();
         if (!this.suspended) {
            try {
               // Example: an update that takes 30 ms leaves a 70 ms sleep, and one that takes 130
               // ms gives -30, which is clamped to 0. Exceptions are printed and the loop carries
               // on.
               this.updateFrame();
               // keep roughly 100 ms per frame
               long wait = 100 + frameStart - System.currentTimeMillis();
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
    * reset and mode returns to savedMode.
    */
   private void drawTakeoff(Graphics g) {
      drawBackground(g, this.level, 0);
      g.setColor(9082018);
      if (this.frame <= 23) {
         this.fillTrapezoid(g, 70, 107, 0, 176, 137, 151);
         g.fillRect(0, 151, SCREEN_WIDTH, 41);
         g.setColor(255, 255, 255);
         this.fillTrapezoid(g, 87, 88, 84, 91, 136, 159);
         g.drawLine(1, 151, 71, 137);
         g.drawLine(176, 151, 106, 137);
      } else {
         // After frame 23 the shape widens by (frame - 23) on each side and slides down by the
         // same amount. At frame 30 the top edge spans 63 to 114, the bottom edge spans -7 to 183,
         // and the rows run from 144 to 158.
         this.fillTrapezoid(g, 70 - (this.frame - 23), 107 + (this.frame - 23), 0 - (this.frame - 23), 176 + (this.frame - 23), 137 + this.frame - 23, 151 + this.frame - 23);
         g.fillRect(0, 151 + this.frame - 23, SCREEN_WIDTH, 41);
         g.setColor(255, 255, 255);
         this.fillTrapezoid(g, 87, 88, 84, 91, 137 + this.frame - 23, 159 + this.frame - 23);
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
         this.fillTrapezoid(g, 71, 104, 58, 117, 145, 158);
         g.setColor(4471868);
         drawOutline(g, 71, 104, 58, 117, 145, 158);
         // The clip limits the image to the box area. It is then reset to the full 176x220 buffer
         // so later drawing is not cut off.
         g.setClip(58, 145, 84, 78);
         g.drawImage(this.bodyImages[2], 88, 145, TOP_CENTER);
         g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         // Before frame 6 an upper box shrinks by one pixel per frame, and until frame 8 a lower
         // box grows outward.
         if (this.frame < 8) {
            if (this.frame < 6) {
               this.drawTrapezoid(g, 71, 104, 67 + this.frame + 1, 108 - this.frame + 1, 145, 150 - this.frame + 1);
            }

            this.drawTrapezoid(g, 67 - this.frame, 108 + this.frame, 59, 118, 150 + this.frame, 159);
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
         this.fillTrapezoid(g, 71, 104, 58, 117, 145, 158);
         g.setColor(4471868);
         drawOutline(g, 71, 104, 58, 117, 145, 158);
         // The offset 20 - frame shrinks from 7 to 0 over frames 13 to 20, while the image rises
         // one pixel per frame.
         this.drawTrapezoid(g, 70 + (20 - this.frame), 105 - (20 - this.frame), 57 + (20 - this.frame) + 1, 118 - (20 - this.frame) + 1, 144 + (20 - this.frame), 159);
         g.setClip(58, 158 - this.frame, 84, 91);
         g.drawImage(this.bodyImages[2], 88, 158 - this.frame, TOP_CENTER);
         g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         break;
      case 21:
      case 22:
         g.drawImage(this.bodyImages[2], 88, 158 - this.frame, TOP_CENTER);
         g.drawImage(this.rollImages[13 + (this.frame - 21)], 88, 159 - this.frame + 13, 3);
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
         g.drawImage(this.bodyImages[2], 88, 159 - this.frame, TOP_CENTER);
         // frame % 2 alternates between rollImages 13 and 14 on every tick.
         g.drawImage(this.rollImages[13 + this.frame % 2], 88, 159 - this.frame + 13, 3);
         break;
      default:
         g.setClip(0, 148 + (this.frame - 33), 176, 91);
         g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         // The image rises one pixel every three frames. At frame 45 it is drawn at y 126 - 4 =
         // 122.
         g.drawImage(this.bodyImages[7], 88, 126 - (this.frame - 33) / 3, TOP_CENTER);
         g.drawImage(this.rollImages[13 + this.frame % 2], 88, 126 - (this.frame - 33) / 3 + 13, 3);
      }

      this.drawRollBar(g);
      this.drawTopBar(g);
      if (this.frame < 72) {
         ++this.frame;
      } else {
         this.frame = 0;
         this.mode = this.savedMode;
      }

   }

   /**
    * The outline's right and bottom coordinates are pulled in by one pixel so it falls on the last
    * filled pixel rather than beyond it.
    */
   private void drawTrapezoid(Graphics g, int topLeft, int topRight, int bottomLeft, int bottomRight, int top, int bottom) {
      g.setColor(9082018);
      this.fillTrapezoid(g, topLeft, topRight, bottomLeft, bottomRight, top, bottom);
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
   private void fillTrapezoid(Graphics g, int topLeft, int topRight, int bottomLeft, int bottomRight, int top, int bottom) {
      // The rectangle covers topLeft to topRight between top and bottom. The two triangles fill
      // the slanted strips from the top corners out to the bottom corners.
      fillRightTriangle(g, bottomLeft, bottom, topLeft, top);
      fillRightTriangle(g, topRight, top, bottomRight, bottom);
      g.fillRect(topLeft, top, topRight - topLeft, bottom - top);
   }

   // Fills the right triangle between two points row by row.
   private static void fillRightTriangle(Graphics g, int x1, int y1, int x2, int y2) {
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

   /*
    * Renders game screens for a 176x220 display, using a bitmap font stored in image strips. paint
    * only copies backBuffer to the screen. paintStageClear steps a short animated sequence through
    * subState on each call, then hands control on by changing mode. Text goes through drawText, which
    * wraps with wrapText, splits on '\\' breaks and draws each line with drawChars. measureText and
    * the three static offset tables give every glyph's width, so the tables, the font images and the
    * wrapping must agree. loadImages must run before any text is drawn, because drawChars reads
    * fontImages and icons.
    */
    private void paintStageClear(Graphics g) {
        // States up to 8 draw over the level background; later states first clear the whole
        // 176x220 screen to black.
        if (this.subState <= 8) {
            this.drawBackground(g, this.level, 0);
        } else {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        switch (this.subState) {
            case 0:
            case 1:
            case 2:
                // States 0–2 run the normal scene update with direction 9 and the HUD while the
                // player offsets settle.
                this.direction = 9;

                this.updatePlayer(g, this.player.step);
                this.drawRollBar(g);
                // Level 3 skips the settling. On other levels the sprite is drawn and subState
                // advanced only once both offsets are zero, so each of states 0, 1 and 2 needs one
                // such call.
                if (this.level == 3 || (this.player.x == 0 && this.player.y == 0)) {
                    g.drawImage(this.allyImages[0], 88 + this.player.x, 110 + this.player.y + 3, 3);
                    ++this.subState;
                } else {
                    // slide the offsets back towards zero
                    if (this.player.x < 0) {
                        this.player.x += 9;
                    } else if (this.player.x > 0) {
                        this.player.x -= 9;
                    }
                    // Snap to zero once within one step, so the value never swings past zero:
                    // x -20 becomes -11 on one call, then -2, snapped to 0, on the next.
                    if (-9 < this.player.x && this.player.x < 9) {
                        this.player.x = 0;
                    }
                    if (this.player.y < 0) {
                        this.player.y += 4;
                    } else if (this.player.y > 0) {
                        this.player.y -= 4;
                    }
                    // Same snap for Y with its step of 4: offsetY 6 becomes 2 and is snapped to 0
                    // in the same call.
                    if (-4 < this.player.y && this.player.y < 4) {
                        this.player.y = 0;
                    }
                    break;
                }
                break;
            case 3:
                // States 3 to 8 raise the ally sprite 5 pixels per state, from 15 to 40 pixels
                // above the player position, and switch to the second image from state 7.
                g.drawImage(this.allyImages[0], 88 + this.player.x, 110 + this.player.y - 15, 3);
                this.drawRollBar(g);
                break;
            case 4:
                g.drawImage(this.allyImages[0], 88 + this.player.x, 110 + this.player.y - 20, 3);
                this.drawRollBar(g);
                break;
            case 5:
                g.drawImage(this.allyImages[0], 88 + this.player.x, 110 + this.player.y - 25, 3);
                this.drawRollBar(g);
                break;
            case 6:
                g.drawImage(this.allyImages[0], 88 + this.player.x, 110 + this.player.y - 30, 3);
                this.drawRollBar(g);
                break;
            case 7:
                g.drawImage(this.allyImages[1], 88 + this.player.x, 110 + this.player.y - 35, 3);
                this.drawRollBar(g);
                break;
            case 8:
                g.drawImage(this.allyImages[1], 88 + this.player.x, 110 + this.player.y - 40, 3);
                this.drawRollBar(g);
                break;
            // States 9, 10, 11 and 16 each draw a horizontal line at y 110, all centred on x 88
            // but of different widths.
            case 9:
                g.setColor(255, 255, 255);
                g.drawLine(20, 110, 156, 110);
                break;
            case 10:
                g.setColor(255, 255, 255);
                g.drawLine(85, 110, 91, 110);
                break;
            case 11:
                g.setColor(COLOR_DARK_GREEN);
                g.drawLine(40, 110, 136, 110);
                break;
            // States 12 to 15 draw the same text centred at (88, 110), alternating font 1 and font
            // 0 on successive states so that it flashes.
            case 12:
            case 14:
                this.drawText(g, StatsRecord.getText(95), 88, 110, 1, 3);
                break;
            case 13:
            case 15:
                this.drawText(g, StatsRecord.getText(95), 88, 110, 0, 3);
                break;
            case 16:
                g.setColor(255, 255, 255);
                g.drawLine(60, 110, 116, 110);
                break;
            default:
                break;
        }
        this.drawTopBar(g);
        // From state 3 on, the sequence advances once per call whatever was drawn. When the switch
        // moves state 2 to 3, this increment also runs, so the next call draws state 4.
        if (this.subState >= 3) {
            // State 17 ends the sequence. On level 5 it frees the title images, resets frame and
            // animTick, marks gameCompleted, saves and switches to mode 60. On other levels it rewinds
            // subState to 0 and switches to mode 85. The early returns skip the increment.
            if (this.subState == 17) {
                if (this.level == 5) {
                    this.releaseTitleImages();
                    this.frame = -9;
                    this.animTick = 0;
                    this.gameCompleted = true;
                    this.storeSave();
                    this.mode = 60;
                    return;
                }
                this.subState = 0;
                this.mode = 85;
                return;
            } else {
                ++this.subState;
            }
        }
    }

    public final void paint(Graphics g) {
        // With the TOP_LEFT anchor the buffer is drawn from the screen's top-left corner; paint
        // draws nothing else.
        g.drawImage(this.backBuffer, 0, 0, TOP_LEFT);
    }

    private void loadImages() {
        String message;
        if (this.selectedLanguage == -1) {
            message = "LOADING TITLE";
        } else {
            message = StatsRecord.getText(234);
        }
        try {
            // The font strips come from resource indices 0–5 of the "select" MenuScreen and the
            // icons from indices 6–15. drawChars later reads fontImages at font and font+2, and
            // icons from 6 upward.
            this.fontImages = new Image[6];
            this.icons = new Image[10];
            this.menuScreen = new MenuScreen("select");
            this.menuScreen.preload = true;
            for (int i = 0; i < 6; ++i) {
                this.fontImages[i] = this.menuScreen.getFrame(i);
            }
            for (int i = 0; i < 10; ++i) {
                this.icons[i] = this.menuScreen.getFrame(6 + i);
                // Progress advances one of 10 steps per icon; the call after the loop reports the
                // full 10 of 10.
                this.showProgress(message, 10, i);
            }
            this.showProgress(message, 10, 10);
            // Dropping the loader before the explicit gc lets the collector reclaim it, while the
            // extracted images stay reachable through fontImages and icons.
            this.menuScreen = null;
        } catch (Exception ex) {
        }
        Runtime.getRuntime().gc();
    }

    // pixel width of the text in the bitmap font
    private static int measureText(final char[] chars) {
        int width = 0;
        // Letters of either case share one width from letterOffsets and digits use digitOffsets.
        // Each width is the gap between neighbouring offsets: 'A' is 6-0 = 6 pixels, 'I' is 52-48
        // = 4, and '1' is 10-6 = 4.
        for (int length = chars.length, i = 0; i < length; ++i) {
            if (chars[i] == ' ') {
                width += 4;
            } else if (chars[i] >= 'a' && chars[i] <= 'z') {
                width += GameCanvas.letterOffsets[chars[i] - 97 + 1] - GameCanvas.letterOffsets[chars[i] - 97];
            } else if (chars[i] >= 'A' && chars[i] <= 'Z') {
                width += GameCanvas.letterOffsets[chars[i] - 65 + 1] - GameCanvas.letterOffsets[chars[i] - 65];
            } else if (chars[i] >= '0' && chars[i] <= '9') {
                width += GameCanvas.digitOffsets[chars[i] - 48 + 1] - GameCanvas.digitOffsets[chars[i] - 48];
            } else {
                // Other characters map to a glyph slot in charOffsets; characters not listed keep
                // -1 and add nothing to the width.
                int glyph = -1;
                char[] baseChar = new char[1];
                switch (chars[i]) {
                    case '!': {
                        glyph = 2;
                        break;
                    }
                    case '?': {
                        glyph = 3;
                        break;
                    }
                    case '-': {
                        glyph = 1;
                        break;
                    }
                    case '.': {
                        glyph = 0;
                        break;
                    }
                    case '_': {
                        glyph = 6;
                        break;
                    }
                    case '\'': {
                        glyph = 5;
                        break;
                    }
                    case '%': {
                        glyph = 4;
                        break;
                    }
                    case '*': {
                        glyph = 9;
                        break;
                    }
                    case '#': {
                        glyph = 7;
                        break;
                    }
                    case ':': {
                        glyph = 8;
                        break;
                    }
                    case '(': {
                        glyph = 10;
                        break;
                    }
                    case ')': {
                        glyph = 11;
                        break;
                    }
                    case '&': {
                        glyph = 12;
                        break;
                    }
                    case ',': {
                        glyph = 13;
                        break;
                    }
                    case '/': {
                        glyph = 14;
                        break;
                    }
                    case '@': {
                        glyph = 15;
                        break;
                    }
                    // '<' and '>' are drawn by drawChars as 9-pixel icons, so they add 9 here and
                    // then leave through the -1 skip.
                    case '<':
                    case '>': {
                        width += 9;
                        break;
                    }
                    case '¡': {
                        glyph = 39;
                        break;
                    }
                    case 'Ù':
                    case 'ù': {
                        glyph = 36;
                        baseChar[0] = 'U';
                        break;
                    }
                    case 'Û':
                    case 'û': {
                        glyph = 37;
                        baseChar[0] = 'U';
                        break;
                    }
                    case 'Ü':
                    case 'ü': {
                        glyph = 31;
                        baseChar[0] = 'U';
                        break;
                    }
                    case 'ß': {
                        glyph = 16;
                        break;
                    }
                    case 'À':
                    case 'à': {
                        glyph = 36;
                        baseChar[0] = 'A';
                        break;
                    }
                    case 'Á':
                    case 'á': {
                        glyph = 17;
                        baseChar[0] = 'A';
                        break;
                    }
                    case 'Â':
                    case 'â': {
                        glyph = 37;
                        baseChar[0] = 'A';
                        break;
                    }
                    case 'Ä':
                    case 'ä': {
                        glyph = 18;
                        baseChar[0] = 'A';
                        break;
                    }
                    case 'Ç':
                    case 'ç': {
                        glyph = 40;
                        baseChar[0] = 'C';
                        break;
                    }
                    case 'È':
                    case 'è': {
                        glyph = 36;
                        baseChar[0] = 'E';
                        break;
                    }
                    case 'É':
                    case 'é': {
                        glyph = 21;
                        baseChar[0] = 'E';
                        break;
                    }
                    case 'Ê':
                    case 'ê': {
                        glyph = 37;
                        baseChar[0] = 'E';
                        break;
                    }
                    case 'Ì':
                    case 'ì': {
                        glyph = 36;
                        baseChar[0] = 'I';
                        break;
                    }
                    case 'Í':
                    case 'í': {
                        glyph = 23;
                        baseChar[0] = 'I';
                        break;
                    }
                    case 'Î':
                    case 'î': {
                        glyph = 37;
                        baseChar[0] = 'I';
                        break;
                    }
                    case 'Ñ':
                    case 'ñ': {
                        glyph = 24;
                        baseChar[0] = 'N';
                        break;
                    }
                    case 'Ö':
                    case 'ö': {
                        glyph = 27;
                        baseChar[0] = 'O';
                        break;
                    }
                    case 'Ó':
                    case 'ó': {
                        glyph = 26;
                        baseChar[0] = 'O';
                        break;
                    }
                    case 'Ô':
                    case 'ô': {
                        glyph = 37;
                        baseChar[0] = 'O';
                        break;
                    }
                    case 'Ý':
                    case 'ý': {
                        glyph = 34;
                        baseChar[0] = 'Y';
                        break;
                    }
                    case 'Ú':
                    case 'ú': {
                        glyph = 32;
                        baseChar[0] = 'U';
                        break;
                    }
                    case 'Ž':
                    case 'ž': {
                        glyph = 35;
                        baseChar[0] = 'Z';
                        break;
                    }
                    case 'Č':
                    case 'č': {
                        glyph = 19;
                        baseChar[0] = 'C';
                        break;
                    }
                    case 'Ř':
                    case 'ř': {
                        glyph = 28;
                        baseChar[0] = 'R';
                        break;
                    }
                    case 'Ď':
                    case 'ď': {
                        glyph = 20;
                        baseChar[0] = 'D';
                        break;
                    }
                    case 'Ě':
                    case 'ě': {
                        glyph = 28;
                        baseChar[0] = 'E';
                        break;
                    }
                    case 'Ň':
                    case 'ň': {
                        glyph = 25;
                        baseChar[0] = 'N';
                        break;
                    }
                    case 'Ť':
                    case 'ť': {
                        glyph = 30;
                        baseChar[0] = 'T';
                        break;
                    }
                    case 'Ů':
                    case 'ů': {
                        glyph = 33;
                        baseChar[0] = 'U';
                        break;
                    }
                    case '\u0114':
                    case '\u0115': {
                        glyph = 22;
                        baseChar[0] = 'E';
                        break;
                    }
                    case 'Š':
                    case 'š': {
                        glyph = 29;
                        baseChar[0] = 'S';
                        break;
                    }
                    case '¿': {
                        glyph = 38;
                        break;
                    }
                }
                if (glyph == -1) {
                    continue;
                }
                // Only slots 0 to 15 take their width from neighbouring charOffsets entries; slot
                // 16 and above count as 6 pixels. For example, '!' (slot 2) is 12-8 = 4 wide, but
                // 'ß' (slot 16) is 6.
                width += ((glyph + 1 < 17) ? (GameCanvas.charOffsets[glyph + 1] - GameCanvas.charOffsets[glyph]) : 6);
            }
        }
        // One extra pixel is added to the total, so "AB" measures 6+6+1 = 13 and an empty array
        // measures 1. wrapText offsets this by subtracting 1 after each single-character call.
        return width + 1;
    }

    // puts '\\' line breaks into the text so that it fits before maxWidth
    private String wrapText(final String text, int x, final int maxWidth) {
        // Works on a copy so break positions can be changed in place during the scan.
        final StringBuffer sb = new StringBuffer(text);
        int lastBreak = -1;
        final int lineStartX = x;
        // The 8-pixel margin makes lines wrap once the pen passes maxWidth-8, that is 168 for the
        // 176 that drawText passes.
        final int limit = maxWidth - 8;
        final char[] single = new char[1];
        int index = 0;
        while (index < sb.length()) {
            // Once the pen is past the limit, the latest space or break becomes a '\\'. The pen is
            // then reset to lineStartX plus the width of the text from that break up to the
            // current character, so the carried-over word is counted on the new line.
            if (limit - x < 0 && sb.charAt(index) != '\\') {
                if (lastBreak >= 0) {
                    sb.setCharAt(lastBreak, '\\');
                }
                // index - (index - lastBreak) is just lastBreak. The guards keep the substring
                // start and length non-negative, so nothing is measured before any break has been
                // seen.
                if (index - (index - lastBreak) >= 0 && index - lastBreak >= 0) {
                    x = lineStartX + measureText(new String(text.toCharArray(), index - (index - lastBreak), index - lastBreak).toCharArray());
                }
            }
            // Spaces and existing breaks become the candidate break point. An existing '\\' also
            // starts a new line, so the pen returns to lineStartX.
            if (sb.charAt(index) == ' ' || sb.charAt(index) == '\\') {
                lastBreak = index;
                if (sb.charAt(index) == '\\') {
                    x = lineStartX;
                }
            }
            single[0] = sb.charAt(index);
            // measureText adds one pixel per call, so subtracting 1 advances the pen by the bare
            // glyph width, e.g. 6 for 'M'.
            x += measureText(single) - 1;
            ++index;
        }
        return sb.toString();
    }

    /**
     * Records the start index of each page of text. Each '\\' moves y down by lineHeight; a break
     * met with y already at maxY starts a new page at the next index, and y restarts at startY.
     * With startY 100, lineHeight 10 and maxY 120, the first page holds lines at 100, 110 and 120,
     * and the third '\\' starts the second page. Index 0 is always the first entry.
     */
    private static void splitLines(final String text, final Vector lineStarts, final int startY, final int lineHeight, final int maxY) {
        final int length = text.length();
        int y = startY;
        lineStarts.addElement(new Integer(0));
        for (int i = 0; i < length; ++i) {
            if (text.charAt(i) == '\\') {
                if (maxY <= y) {
                    lineStarts.addElement(new Integer(i + 1));
                    y = startY - lineHeight;
                }
                y += lineHeight;
            }
        }
    }

    /**
     * Draws possibly multi-line text using anchor bits from Graphics. HCENTER (1) centres each
     * line on x, RIGHT (8) ends each line at x, and otherwise lines start at x; other bits are
     * ignored. Lines are 10 pixels apart. Returns the line count minus one: 0 for a single line,
     * -1 for an empty string.
     */
    private int drawText(final Graphics graphics, final String text, int x, int y, final int font, final int anchor) {
        int startX = x;
        // Reset on every call and set below if the text holds any '\\', so callers can read
        // whether the last text broke.
        this.textHadBreak = false;
        if ((anchor & 0x1) == 0x1) {
            // The shifted start is used only to wrap from where the first line would begin, and
            // from the screen's left edge when that lies off screen; each line is recentred below.
            startX -= measureText(text.toCharArray()) >> 1;
        }
        else if ((anchor & 0x8) == 0x8) {
            startX -= measureText(text.toCharArray());
        }
        // Right-aligned text is never wrapped.
        final String wrapped = ((anchor & 0x8) == 0x8) ? text : this.wrapText(text, startX < 0 ? 0 : startX, SCREEN_WIDTH);
        final char[] charArray = wrapped.toCharArray();
        final Vector lines = new Vector();
        int lineStart = 0;
        for (int i = 0; i < charArray.length; ++i) {
            // Splits at each '\\' and after the last character. Bumping i at the end makes the
            // final substring include the last character, and lineStart skips over the break
            // itself.
            if (charArray[i] == '\\' || i == charArray.length - 1) {
                if (charArray[i] == '\\') {
                    this.textHadBreak = true;
                }
                if (i == charArray.length - 1) {
                    ++i;
                }
                lines.addElement(new String(charArray, lineStart, i - lineStart));
                lineStart = i + 1;
            }
        }
        Enumeration enumeration = lines.elements();
        while (enumeration.hasMoreElements()) {
            int lineX = x;
            final String line = (String) enumeration.nextElement();
            if ((anchor & 0x1) == 0x1) {
                lineX -= measureText(line.toCharArray()) >> 1;
            }
            else if ((anchor & 0x8) == 0x8) {
                lineX -= measureText(line.toCharArray());
            }
            this.drawChars(graphics, line.toCharArray(), lineX, y, font);
            y += 10;
        }
        return lines.size() - 1;
    }

    /**
     * Draws one line glyph by glyph. Each glyph is cut out of a font strip by clipping a
     * 5-pixel-high window at the pen and drawing the whole strip shifted left by the glyph's
     * offset; the pen then moves on by the glyph width.
     */
    private void drawChars(final Graphics g, final char[] chars, final int startX, int y, final int font) {
        int x = startX;
        final int count = chars.length;
        for (int i = 0; i < count; ++i) {
            switch (chars[i]) {
                case '\\': {
                    x = startX;
                    y += 10;
                    break;
                }
                case ' ': {
                    // A space at the very start of a line adds no width, unlike spaces later in
                    // the line.
                    if (i != 0) {
                        x += 4;
                        break;
                    }
                    break;
                }
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                case 'g':
                case 'h':
                case 'i':
                case 'j':
                case 'k':
                case 'l':
                case 'm':
                case 'n':
                case 'o':
                case 'p':
                case 'q':
                case 'r':
                case 's':
                case 't':
                case 'u':
                case 'v':
                case 'w':
                case 'x':
                case 'y':
                case 'z': {
                    final int index = chars[i] - 'a';
                    final int width = GameCanvas.letterOffsets[index + 1] - GameCanvas.letterOffsets[index];
                    g.setClip(x, y, width, 5);
                    // For example, 'C' draws the strip at x-12 through a clip 6 pixels wide, so
                    // only strip pixels 12 to 17 show.
                    g.drawImage(this.fontImages[font], x - GameCanvas.letterOffsets[index], y, TOP_LEFT);
                    x += width;
                    break;
                }
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                case 'G':
                case 'H':
                case 'I':
                case 'J':
                case 'K':
                case 'L':
                case 'M':
                case 'N':
                case 'O':
                case 'P':
                case 'Q':
                case 'R':
                case 'S':
                case 'T':
                case 'U':
                case 'V':
                case 'W':
                case 'X':
                case 'Y':
                case 'Z': {
                    final int index = chars[i] - 'A';
                    final int width = GameCanvas.letterOffsets[index + 1] - GameCanvas.letterOffsets[index];
                    g.setClip(x, y, width, 5);
                    g.drawImage(this.fontImages[font], x - GameCanvas.letterOffsets[index], y, TOP_LEFT);
                    x += width;
                    break;
                }
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9': {
                    final int index = chars[i] - '0';
                    final int width = GameCanvas.digitOffsets[index + 1] - GameCanvas.digitOffsets[index];
                    g.setClip(x, y, width, 5);
                    // Digits come from the strip two slots after the letter strip, so fonts 0 and
                    // 1 use fontImages 2 and 3.
                    g.drawImage(this.fontImages[font + 2], x - GameCanvas.digitOffsets[index], y, TOP_LEFT);
                    x += width;
                    break;
                }
                case '<': {
                    final int width = 9;
                    // Icons are drawn with the full-screen clip, 3 pixels above the line, from an
                    // icon pair chosen by font: font 0 uses icons 6 and 7, font 1 uses 8 and 9.
                    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    g.drawImage(this.icons[6 + font * 2], x, y - 3, TOP_LEFT);
                    x += width;
                    break;
                }
                case '>': {
                    final int width = 9;
                    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    g.drawImage(this.icons[7 + font * 2], x, y - 3, TOP_LEFT);
                    x += width;
                    break;
                }
                case '$': {
                    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    // '$' draws an edge image shifted by phase and takes no width, so the next
                    // glyph is drawn at the same x.
                    g.drawImage(this.edgeImages[1], x + this.phase - 2, y, TOP_LEFT);
                    break;
                }
                default: {
                    // All other characters are drawn by drawChar, and the pen advances by
                    // the value it returns.
                    x += drawChar(g, chars[i], x, y, font);
                    break;
                }
            }
        }
        // Restores the full-screen clip so later drawing is not cut to the last glyph's window.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

   /*
    * Loads the canvas's image sets from sprite sheets through one reusable MenuScreen loader, draws
    * punctuation and accented characters from a font strip, and times entity spawns from a frame
    * counter. The stage, wave, gunner and player loaders each build an Image array. They fill it with
    * one sprite at falling scales (100, 80, 60, 40, 20 percent) or with numbered frames, report
    * progress after each step, drop the loader and run the garbage collector. Spawn timing is table
    * driven: setupSlotsForStage or initSlots fills items, and spawnScheduled reads one entry per
    * 60-frame block from frame 30 on. updateFlak runs a lead-in up to frame 330, then
    * restarts frame at 0 and loads the stage.
    */
   /**
    * The state is held in public fields, so the loaders and schedulers here all work on the same
    * arrays; menuScreen and currentSprite are working slots that every loader overwrites.
    */
    /**
     * Draws one punctuation or accented character and returns its width, so the caller can advance
     * x. Any character not listed keeps glyph 0, the full stop. The glyph is cut out by clipping
     * to a cell charW wide and 5 high at (x, y) and drawing the whole strip shifted left by the
     * glyph's offset. The clip is still set when the method returns. Example: '!' is glyph 2,
     * offset 8, width 12 - 8 = 4, so the strip is drawn at x - 8.
     */
    private int drawChar(Graphics g, char ch, int x, int y, int font) {
        int glyph = 0;
        // base letter drawn under an accent glyph
        char[] str = new char[1];
        switch (ch) {
            case '!':
                glyph = 2;
                break;
            case '#':
                glyph = 7;
                break;
            case '%':
                glyph = 4;
                break;
            case '&':
                glyph = 12;
                break;
            case '\'':
                glyph = 5;
                break;
            case '(':
                glyph = 10;
                break;
            case ')':
                glyph = 11;
                break;
            case '*':
                glyph = 9;
                break;
            case ',':
                glyph = 13;
                break;
            case '-':
                glyph = 1;
                break;
            case '.':
                glyph = 0;
                break;
            case '/':
                glyph = 14;
                break;
            case ':':
                glyph = 8;
                break;
            case '?':
                glyph = 3;
                break;
            case '@':
                glyph = 15;
                break;
            case '_':
                glyph = 6;
                break;
            case '\u00a1':
                glyph = 39;
                break;
            case '\u00bf':
                glyph = 38;
                break;
            // Accent marks are shared between letters: glyph 36 serves every grave, 37 every
            // circumflex, and 28 both Ě and Ř; str holds the letter the mark sits on.
            case '\u00c0':
            case '\u00e0':
                glyph = 36;
                str[0] = 'A';
                break;
            case '\u00c1':
            case '\u00e1':
                glyph = 17;
                str[0] = 'A';
                break;
            case '\u00c2':
            case '\u00e2':
                glyph = 37;
                str[0] = 'A';
                break;
            case '\u00c4':
            case '\u00e4':
                glyph = 18;
                str[0] = 'A';
                break;
            case '\u00c7':
            case '\u00e7':
                glyph = 40;
                str[0] = 'C';
                break;
            case '\u00c8':
            case '\u00e8':
                glyph = 36;
                str[0] = 'E';
                break;
            case '\u00c9':
            case '\u00e9':
                glyph = 21;
                str[0] = 'E';
                break;
            case '\u00ca':
            case '\u00ea':
                glyph = 37;
                str[0] = 'E';
                break;
            case '\u00cc':
            case '\u00ec':
                glyph = 36;
                str[0] = 'I';
                break;
            case '\u00cd':
            case '\u00ed':
                glyph = 23;
                str[0] = 'I';
                break;
            case '\u00ce':
            case '\u00ee':
                glyph = 37;
                str[0] = 'I';
                break;
            case '\u00d1':
            case '\u00f1':
                glyph = 24;
                str[0] = 'N';
                break;
            case '\u00d3':
            case '\u00f3':
                glyph = 26;
                str[0] = 'O';
                break;
            case '\u00d4':
            case '\u00f4':
                glyph = 37;
                str[0] = 'O';
                break;
            case '\u00d6':
            case '\u00f6':
                glyph = 27;
                str[0] = 'O';
                break;
            case '\u00d9':
            case '\u00f9':
                glyph = 36;
                str[0] = 'U';
                break;
            case '\u00da':
            case '\u00fa':
                glyph = 32;
                str[0] = 'U';
                break;
            case '\u00db':
            case '\u00fb':
                glyph = 37;
                str[0] = 'U';
                break;
            case '\u00dc':
            case '\u00fc':
                glyph = 31;
                str[0] = 'U';
                break;
            case '\u00dd':
            case '\u00fd':
                glyph = 34;
                str[0] = 'Y';
                break;
            // ß is glyph 16, below 17, so no base letter is drawn. Its width comes out as 6
            // because glyph + 1 is 17.
            case '\u00df':
                glyph = 16;
                break;
            case '\u010c':
            case '\u010d':
                glyph = 19;
                str[0] = 'C';
                break;
            case '\u010e':
            case '\u010f':
                glyph = 20;
                str[0] = 'D';
                break;
            case '\u0114':
            case '\u0115':
                glyph = 22;
                str[0] = 'E';
                break;
            case '\u011a':
            case '\u011b':
                glyph = 28;
                str[0] = 'E';
                break;
            case '\u0147':
            case '\u0148':
                glyph = 25;
                str[0] = 'N';
                break;
            case '\u0158':
            case '\u0159':
                glyph = 28;
                str[0] = 'R';
                break;
            case '\u0160':
            case '\u0161':
                glyph = 29;
                str[0] = 'S';
                break;
            case '\u0164':
            case '\u0165':
                glyph = 30;
                str[0] = 'T';
                break;
            case '\u016e':
            case '\u016f':
                glyph = 33;
                str[0] = 'U';
                break;
            case '\u017d':
            case '\u017e':
                glyph = 35;
                str[0] = 'Z';
                break;
        }
        int charX = charOffsets[glyph];
        // Below glyph 16 the width is the gap to the next offset, e.g. '&' is glyph 12, 57 - 50 =
        // 7 pixels. From glyph 16 on the width is fixed at 6.
        int charW = (glyph + 1 < 17) ? (charOffsets[glyph + 1] - charOffsets[glyph]) : 6;
        // accents draw their base letter first and sit 4 pixels above it
        if (glyph >= 17 && glyph != 38 && glyph != 39) {
            // Glyphs 38 and 39 are the inverted marks ¿ and ¡, which stand alone and skip the base
            // letter.
            drawChars(g, str, x, y, font);
            y -= 4;
        }
        // the cedilla goes below the letter
        if (glyph == 40)
            y += 8;
        g.setClip(x, y, charW, 5);
        // Anchor 20 is Graphics.TOP | LEFT. For glyph 38 the window starts one column further into
        // the strip.
        g.drawImage(fontImages[4 + font], x - charX - ((glyph == 38) ? 1 : 0), y, TOP_LEFT);
        return charW;
    }

    /**
     * Swaps in the images a stage needs. It first drops the previous ally, gunner and enemy arrays
     * so they can be collected, then loads two ally images and the stage's own set. Stages 1 and 4
     * also load the gunner set, and stage 2 fills enemyImages instead of bossImages. Any
     * exception ends loading silently with arrays partly filled, and the garbage collector runs
     * either way.
     */
    private void loadStageImages(int stageIdx) {
        String s = StatsRecord.getText(221);
        this.allyImages = null;
        this.gunnerImages = null;
        this.enemyImages = null;
        try {
            // The ally images are chosen by pilotIndex, with second arguments 40 and 20.
            this.menuScreen = new MenuScreen("ally");
            this.menuScreen.preload = true;
            showProgress(StatsRecord.getText(221), 7, 0);
            this.allyImages = new Image[2];
            this.allyImages[0] = this.menuScreen.getImage(this.pilotIndex, 40);
            this.allyImages[1] = this.menuScreen.getImage(this.pilotIndex, 20);
            showProgress(StatsRecord.getText(221), 7, 6);
            // Stage numbers other than 1 to 5 load only the ally images.
            switch (stageIdx) {
                case 1:
                    this.menuScreen = new MenuScreen("boss1");
                    this.menuScreen.preload = true;
                    this.bossImages = new Image[7];
                    showProgress(s, 7, 0);
                    // Five copies of sprite 0 at 100, 80, 60, 40 and 20 percent fill indices 0 to
                    // 4; each case repeats this pattern.
                    for (int i = 0; i < 5; i++) {
                        this.currentSprite = this.menuScreen.getSprite(0);
                        this.currentSprite.setScale(100 - i * 20);
                        this.bossImages[i] = this.currentSprite.getImage();
                        showProgress(s, 7, i + 1);
                    }
                    this.bossImages[5] = this.menuScreen.getFrame(1);
                    showProgress(s, 7, 6);
                    this.bossImages[6] = this.menuScreen.getFrame(2);
                    showProgress(s, 7, 7);
                    // loadGunnerImages replaces menuScreen, so it must come after the boss frames
                    // are read.
                    loadGunnerImages();
                    break;
                case 4:
                    this.menuScreen = new MenuScreen("boss3");
                    this.menuScreen.preload = true;
                    this.bossImages = new Image[13];
                    showProgress(s, 17, 0);
                    for (int i = 0; i < 5; i++) {
                        this.currentSprite = this.menuScreen.getSprite(0);
                        this.currentSprite.setScale(100 - i * 20);
                        this.bossImages[i] = this.currentSprite.getImage();
                        showProgress(s, 17, i + 1);
                    }
                    this.bossImages[5] = this.menuScreen.getFrame(1);
                    this.bossImages[6] = this.menuScreen.getFrame(2);
                    showProgress(s, 17, 11);
                    this.bossImages[7] = this.menuScreen.getFrame(3);
                    showProgress(s, 17, 12);
                    this.bossImages[8] = this.menuScreen.getFrame(4);
                    showProgress(s, 17, 13);
                    this.bossImages[9] = this.menuScreen.getFrame(5);
                    showProgress(s, 17, 14);
                    this.bossImages[10] = this.menuScreen.getFrame(6);
                    showProgress(s, 17, 15);
                    this.bossImages[11] = this.menuScreen.getFrame(7);
                    showProgress(s, 17, 16);
                    this.bossImages[12] = this.menuScreen.getFrame(8);
                    showProgress(s, 17, 17);
                    loadGunnerImages();
                    break;
                case 3:
                case 5:
                    // The boss4 frames are stored in the order 3, 5, 4, 2, 1 at indices 5 to 9.
                    this.menuScreen = new MenuScreen("boss4");
                    this.menuScreen.preload = true;
                    this.bossImages = new Image[10];
                    showProgress(s, 10, 0);
                    for (int i = 0; i < 5; i++) {
                        this.currentSprite = this.menuScreen.getSprite(0);
                        this.currentSprite.setScale(100 - i * 20);
                        this.bossImages[i] = this.currentSprite.getImage();
                        showProgress(s, 10, i + 1);
                    }
                    this.bossImages[5] = this.menuScreen.getFrame(3);
                    showProgress(s, 10, 6);
                    this.bossImages[6] = this.menuScreen.getFrame(5);
                    showProgress(s, 10, 7);
                    this.bossImages[7] = this.menuScreen.getFrame(4);
                    showProgress(s, 10, 8);
                    this.bossImages[8] = this.menuScreen.getFrame(2);
                    showProgress(s, 10, 9);
                    this.bossImages[9] = this.menuScreen.getFrame(1);
                    showProgress(s, 10, 10);
                    break;
                case 2:
                    // Stage 2 puts scales of the enemy3 sheet at indices 0 to 4 and two ally
                    // images at 5 and 6, and records enemyTypes directly.
                    this.enemyImages = new Image[7];
                    this.menuScreen = new MenuScreen("enemy3");
                    this.menuScreen.preload = true;
                    for (int i = 0; i < 5; i++) {
                        this.currentSprite = this.menuScreen.getSprite(0);
                        this.currentSprite.setScale(100 - i * 20);
                        this.enemyImages[i] = this.currentSprite.getImage();
                        showProgress(s, 5, i + 1);
                    }
                    this.enemyTypes[0] = 3;
                    this.enemyTypes[1] = 4;
                    // Only the first seven of the eight actors slots are reset to group 0, the
                    // only group with images here. If a slot is empty, the exception is caught and
                    // images 5 and 6 are never loaded.
                    for (int i = 0; i < 7; i++) {
                        this.actors[i].type = 0;
                    }
                    this.menuScreen = new MenuScreen("ally");
                    this.menuScreen.preload = true;
                    this.enemyImages[5] = this.menuScreen.getImage(0, 50);
                    this.enemyImages[6] = this.menuScreen.getImage(0, 30);
                    break;
            }
            // Reached only when no exception occurred; releases the loader so its sheet can be
            // collected.
            this.menuScreen = null;
        } catch (Exception exception) {
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Builds the ten-entry spawn table for the current level from two totals, one for kind 0 and
     * one for kind 1. Each kind starts with two entries and gains more until no entry holds over
     * 7, then random picks add entries until there are ten. Each total is split as evenly as
     * possible, with earlier entries taking the remainder. For levels 1 to 5 the starting counts
     * sum to 5, 8, 7, 9 and 9, so exactly ten entries are filled, the length of items.
     */
    private void setupSlotsForStage() {
        int kind0Total = 0, kind1Total = 0, kind0Entries = 0, kind1Entries = 0;
        // level must be 1 to 5. Any other value leaves both totals at 0, so every count is 0 and
        // 60 / count throws ArithmeticException.
        switch (this.level) {
            case 1:
                kind0Total = 21;
                kind1Total = 9;
                break;
            case 2:
                kind0Total = 24;
                kind1Total = 24;
                break;
            case 3:
                kind0Total = 30;
                kind1Total = 20;
                break;
            case 4:
                kind0Total = 33;
                kind1Total = 27;
                break;
            case 5:
                kind0Total = 39;
                kind1Total = 31;
                break;
        }
        kind0Entries = 2;
        kind1Entries = 2;
        // Level 1 example: 21 / 2 = 10 is over 7 and 21 / 3 = 7 is not, so kind 0 starts with 3
        // entries; 9 / 2 = 4 leaves kind 1 at 2.
        while (kind0Total / kind0Entries > 7)
            kind0Entries++;
        while (kind1Total / kind1Entries > 7)
            kind1Entries++;
        // Each pass adds at most one entry, so the loop ends when the sum first reaches ten.
        while (kind0Entries + kind1Entries < 10) {
            switch (randomInRange(0, 2)) {
                case 0:
                    kind0Entries++;
                    break;
                case 1:
                    kind1Entries++;
                    break;
            }
        }
        // Worked case: if kind 0 ends with 3 entries at level 1, each gets 21 / 3 = 7 spawns and
        // interval 60 / 7 = 8. Then 9 split over 7 kind-1 entries gives counts 2, 2, 1, 1, 1, 1, 1
        // and intervals 30 or 60.
        for (int i = 0; i < kind0Entries; i++) {
            this.items[i].kind = 0;
            this.items[i].count = kind0Total / kind0Entries;
            if (i < kind0Total % kind0Entries)
                this.items[i].count++;
            this.items[i].offset = randomInRange(0, 5);
            this.items[i].interval = 60 / this.items[i].count;
        }
        // Kind-1 entries follow directly after the kind-0 entries in the same array.
        for (int i = 0; i < kind1Entries; i++) {
            this.items[kind0Entries + i].kind = 1;
            this.items[kind0Entries + i].count = kind1Total / kind1Entries;
            if (i < kind1Total % kind1Entries)
                this.items[kind0Entries + i].count++;
            this.items[kind0Entries + i].offset = randomInRange(0, 5);
            this.items[kind0Entries + i].interval = 60 / this.items[kind0Entries + i].count;
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Smaller fixed table with totals 7 and 8, built the same way but grown to only five entries,
     * so only items[0] to items[4] are rewritten. Example: 3 kind-0 entries split 7 as 3, 2, 2
     * (intervals 20, 30, 30), and 2 kind-1 entries get 4 each (interval 15).
     */
    private void initSlots() {
        int kind0Entries = 2;
        int kind1Entries = 2;
        while (kind0Entries + kind1Entries < 5) {
            switch (randomInRange(0, 2)) {
                case 0:
                    kind0Entries++;
                    break;
                case 1:
                    kind1Entries++;
                    break;
            }
        }
        for (int i = 0; i < kind0Entries; i++) {
            this.items[i].kind = 0;
            this.items[i].count = 7 / kind0Entries;
            if (i < 7 % kind0Entries)
                this.items[i].count++;
            this.items[i].offset = randomInRange(0, 5);
            this.items[i].interval = 60 / this.items[i].count;
        }
        for (int i = 0; i < kind1Entries; i++) {
            this.items[kind0Entries + i].kind = 1;
            this.items[kind0Entries + i].count = 8 / kind1Entries;
            if (i < 8 % kind1Entries)
                this.items[kind0Entries + i].count++;
            this.items[kind0Entries + i].offset = randomInRange(0, 5);
            this.items[kind0Entries + i].interval = 60 / this.items[kind0Entries + i].count;
        }
        Runtime.getRuntime().gc();
    }

    /**
     * (frame - 30) / 60 picks the table entry for the current 60-frame block, and a spawn happens
     * whenever the position within the block is a multiple of that entry's interval. Example:
     * frame 95 is block 1, position 5, and spawns if items[1].interval divides 5. frame must stay
     * below 630 here, since block 10 would index past the ten entries.
     */
    private void spawnScheduled() {
        // Java's % keeps the sign, so frames 0 to 29 give a negative remainder and the && stops
        // before items is indexed.
        if ((this.frame - 30) % 60 >= 0 && (this.frame - 30) % 60 % this.items[(this.frame - 30) / 60].interval == 0) {
            configureEntity(this.nextActorSlot, this.items[(this.frame - 30) / 60].kind, this.items[(this.frame - 30) / 60].offset);
            this.nextActorSlot = (this.nextActorSlot < 7) ? (this.nextActorSlot + 1) : 0;
        }
    }

    /**
     * While frame is below 330 this runs the lead-in, moving four actors entries in turn; at
     * frame 330 or later it switches into the stage.
     */
    private void updateFlak() {
        if (this.frame < 330) {
            // The last lead-in frame resets seven enemies and sets savedMode to 30, which
            // setEnemyWave checks to skip loading wave 2.
            if (this.frame == 329) {
                for (int i = 0; i < 7; i++) {
                    resetActor(i);
                }
                this.savedMode = 30;
                return;
            }
            // actors[0] to [3] take turns three frames apart; each moves 9 pixels left every 12
            // frames with its speed zeroed. Before frame 30 the remainder is negative except at
            // frames 6 and 18, where case 0 also runs.
            switch ((this.frame - 30) % 12) {
                case 0:
                    this.actors[0].state = 0;
                    this.actors[0].depth = 0;
                    this.actors[0].x -= 9;
                    // From 0, one step lands on -9, which is kept; the next gives -18 and wraps to
                    // 54.
                    if (this.actors[0].x < -9) {
                        this.actors[0].x = 54;
                        return;
                    }
                    return;
                case 3:
                    this.actors[1].state = 0;
                    this.actors[1].depth = 0;
                    this.actors[1].x -= 9;
                    if (this.actors[1].x < -9) {
                        this.actors[1].x = 54;
                        return;
                    }
                    return;
                case 6:
                    this.actors[2].state = 0;
                    this.actors[2].depth = 0;
                    this.actors[2].x -= 9;
                    if (this.actors[2].x < -9) {
                        this.actors[2].x = 54;
                        return;
                    }
                    return;
                case 9:
                    this.actors[3].state = 0;
                    this.actors[3].depth = 0;
                    this.actors[3].x -= 9;
                    if (this.actors[3].x < -9) {
                        this.actors[3].x = 54;
                        return;
                    }
                    return;
            }
            return;
        }
        // Restarts the frame count and scroll, then loads text, page, level and stage images in
        // this order, and finally deactivates the first three missiles.
        this.frame = 0;
        this.scrollX = 0;
        loadTextLines(this.level, 1);
        showText(0);
        startLevel(this.level);
        loadStageImages(this.level);
        for (int i = 0; i < 3; i++) {
            this.missiles[i].active = false;
        }
    }

    /**
     * Spawns two kind-0 entities per 60-frame block, at positions 0 and 10 from frame 30 on. frame
     * is then 30 or 40 modulo 60, both multiples of 5, so frame % 5 gives offset 0; for example
     * frames 90 and 100.
     */
    private void spawnTick() {
        if ((this.frame - 30) % 60 == 0 || (this.frame - 30) % 60 == 10) {
            configureEntity(this.nextActorSlot, 0, this.frame % 5);
            this.nextActorSlot = (this.nextActorSlot < 7) ? (this.nextActorSlot + 1) : 0;
        }
    }

    /**
     * Fills the eleven gunnerImages from the gunner sheet, reporting progress over 7. Any
     * exception leaves the array partly filled and menuScreen still set; unlike the other loaders,
     * this method does not run the garbage collector itself.
     */
    private void loadGunnerImages() {
        String s = StatsRecord.getText(222);
        try {
            this.menuScreen = new MenuScreen("gunner");
            this.menuScreen.preload = true;
            this.gunnerImages = new Image[11];
            showProgress(s, 7, 0);
            // Indices 0 to 5 hold sprites 0, 1 and 2 at 100 percent, then at 90 percent, stored at
            // j + 3i.
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 3; j++) {
                    this.currentSprite = this.menuScreen.getSprite(j);
                    this.currentSprite.setScale(100 - i * 10);
                    this.gunnerImages[j + 3 * i] = this.currentSprite.getImage();
                }
                showProgress(s, 7, i + 1);
            }
            // Indices 6 to 8 hold sprite 1 at 60, 40 and 20 percent, as i runs 2 to 4.
            for (int i = 2; i < 5; i++) {
                this.currentSprite = this.menuScreen.getSprite(1);
                this.currentSprite.setScale(100 - i * 20);
                this.gunnerImages[6 + i - 2] = this.currentSprite.getImage();
                showProgress(s, 7, i + 1);
            }
            // Sprites 4 and 3 go to indices 9 and 10 with no setScale call.
            this.currentSprite = this.menuScreen.getSprite(4);
            this.gunnerImages[9] = this.currentSprite.getImage();
            showProgress(s, 7, 6);
            this.currentSprite = this.menuScreen.getSprite(3);
            this.gunnerImages[10] = this.currentSprite.getImage();
            showProgress(s, 7, 7);
            this.menuScreen = null;
        } catch (Exception exception) {
        }
    }

    /**
     * Clears the stage sprites, gives enemyImages ten fresh slots, and loads two enemy sheets
     * chosen by wave into groups 0 and 1. Wave 2 with savedMode at 30, and any wave number not
     * listed, returns with the array allocated but empty.
     */
    private void setEnemyWave(int wave) {
        this.bossImages = null;
        this.enemyImages = new Image[10];
        switch (wave) {
            case 1:
                loadEnemySprites(0, 0);
                loadEnemySprites(1, 3);
                return;
            case 2:
                if (this.savedMode == 30)
                    return;
                loadEnemySprites(0, 1);
                loadEnemySprites(1, 3);
                return;
            case 3:
                loadEnemySprites(0, 2);
                loadEnemySprites(1, 4);
                return;
            case 4:
                loadEnemySprites(0, 1);
                loadEnemySprites(1, 4);
                return;
            case 5:
                loadEnemySprites(0, 1);
                loadEnemySprites(1, 2);
                return;
        }
    }

    /**
     * Fills group idx of enemyImages, indices 5 * idx to 5 * idx + 4, with sprite 0 of one sheet
     * at five falling scales. Ids 0 to 5 load enemy0 to enemy5, and ids 6 and 7 both load boss2.
     * Progress is counted over 10: group 0 reports 1 to 5 and group 1 reports 6 to 10, though each
     * call first reports 0. idx must be 0 or 1, and enemyImages must already be allocated.
     */
    private void loadEnemySprites(int idx, int id) {
        String s = StatsRecord.getText(220);
        showProgress(s, 10, 0);
        try {
            switch (id) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    this.menuScreen = new MenuScreen("enemy" + id);
                    this.menuScreen.preload = true;
                    for (int i = 0; i < 5; i++) {
                        this.currentSprite = this.menuScreen.getSprite(0);
                        this.currentSprite.setScale(100 - i * 20);
                        this.enemyImages[i + 5 * idx] = this.currentSprite.getImage();
                        showProgress(s, 10, i + 1 + 5 * idx);
                    }
                    break;
                case 6:
                case 7:
                    this.menuScreen = new MenuScreen("boss2");
                    this.menuScreen.preload = true;
                    for (int i = 0; i < 5; i++) {
                        this.currentSprite = this.menuScreen.getSprite(0);
                        this.currentSprite.setScale(100 - i * 20);
                        this.enemyImages[i + 5 * idx] = this.currentSprite.getImage();
                        showProgress(s, 10, i + 1 + 5 * idx);
                    }
                    break;
            }
            this.menuScreen = null;
        } catch (Exception exception) {
        }
        // This is set outside the try, so enemyTypes records the id even when loading failed or
        // the id matched no case.
        this.enemyTypes[idx] = id;
        Runtime.getRuntime().gc();
    }

    /**
     * Loads para.png, then frames 0 and 1 of the title sheet. If para.png fails, the exception
     * skips the title frames.
     */
    private void loadTitleImages() {
        try {
            this.paraImage = Image.createImage("/para.png");
            this.menuScreen = new MenuScreen("title");
            this.menuScreen.preload = true;
            this.titleImages = new Image[2];
            for (int i = 0; i < 2; i++) {
                if (this.titleImages[i] == null)
                    this.titleImages[i] = this.menuScreen.getFrame(i);
            }
            this.menuScreen = null;
        } catch (Exception exception) {
        }
    }

    /**
     * Drops only the title frames; paraImage stays loaded.
     */
    private void releaseTitleImages() {
        this.titleImages = null;
    }

    /**
     * Loads the player's body frames and roll images from the mav sheet for pilot 0, or the ice
     * sheet for any other pilot, reporting progress over 38. An exception leaves the arrays partly
     * filled; the garbage collector still runs.
     */
    private void loadPlayerImages(int pilot) {
        String s = StatsRecord.getText(232);
        try {
            this.bodyImages = new Image[15];
            this.menuScreen = (pilot == 0) ? new MenuScreen("mav") : new MenuScreen("ice");
            this.menuScreen.preload = true;
            showProgress(s, 38, 0);
            for (int i = 0; i < 15; i++) {
                if (this.bodyImages[i] == null)
                    this.bodyImages[i] = this.menuScreen.getFrame(i);
                showProgress(s, 38, i + 1);
            }
            this.rollImages = new Image[15];
            for (int i = 0; i < 9; i++) {
                this.currentSprite = this.menuScreen.getSprite(7);
                // Index i is rotated 45 * (8 - i) degrees: 360 at index 0, 180 at index 4 and 0 at
                // index 8.
                this.currentSprite.setAngle(45 * (8 - i));
                if (this.rollImages[i] == null)
                    this.rollImages[i] = this.currentSprite.getImage();
                showProgress(s, 38, i + 16);
            }
            showProgress(s, 38, 25);
            this.menuScreen = new MenuScreen("turn");
            this.menuScreen.preload = true;
            // Frames 0 to 5 of the turn sheet fill rollImages 9 to 14, after the nine rotations.
            for (int i = 0; i < 6; i++) {
                if (this.rollImages[9 + i] == null)
                    this.rollImages[9 + i] = this.menuScreen.getFrame(i);
                showProgress(s, 38, 26 + i);
            }
            showProgress(s, 38, 38);
            this.menuScreen = null;
        } catch (Exception exception) {
        }
        Runtime.getRuntime().gc();
    }

   /*
    * Loads, swaps and releases the game's image sets, resets entity pools and per-stage counters,
    * places formation entities and paints the results screen. loadSprites fills the shared edge,
    * effect, shot and common image arrays from the "skin", "boom" and "common" sets, and loadStage
    * swaps in the stage-dependent arrays; both report progress through showProgress, and
    * releaseImages drops the arrays again. resetEntities allocates fresh pool objects and must run
    * before resetGame, which reuses player and the pool entries without creating them. resetGame
    * calls configureEntity for every formation slot, then setupSlotsForStage and initParticles. paintScoreEntry
    * reads the score tables that these resets clear and draws them into a Graphics, then forces an
    * immediate repaint.
    */
    /**
     * Progress is reported out of 31 steps, jumping from 1 to 9 and from 14 to 26, so the bar
     * moves unevenly across the three image sets.
     */
    private void loadSprites() {
        String title = StatsRecord.getText(218);
        try {
            showProgress(title, 31, 0);

            menuScreen = new MenuScreen("skin");
            menuScreen.preload = true;
            edgeImages = new Image[4];
            edgeImages[0] = menuScreen.getFrame(0);
            edgeImages[1] = menuScreen.getFrame(1);
            edgeImages[2] = menuScreen.getFrame(2);
            // Slot 3 is a flipped copy of slot 2; paintHeader draws the pair at opposite sides of
            // the top edge.
            edgeImages[3] = menuScreen.getFlippedImage(2);

            showProgress(title, 31, 1);

            menuScreen = new MenuScreen("boom");
            menuScreen.preload = true;

            effectImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                // The first three effect frames are taken as they are; the last three refetch the
                // same frames with a second argument of 50, so i 3 reads getImage(0, 50).
                if (i < 3) {
                    effectImages[i] = menuScreen.getFrame(i);
                } else {
                    effectImages[i] = menuScreen.getImage(i - 3, 50);
                }
                showProgress(title, 31, 9+i);
            }
            menuScreen = new MenuScreen("common");
            menuScreen.preload = true;
            commonImages = new Image[30];
            shotImages = new Image[10];
            // Each pass sets the scale to 100, 80, 60, 40, then 20 before taking a frame, giving
            // five frames per sprite: sprites 0 and 1 fill shotImages 0 to 4 and 5 to 9, and
            // sprites 2 to 6 fill commonImages in blocks of five from 0 to 24.
            for (int i = 0; i < 5; i++) {
                currentSprite = menuScreen.getSprite(0);
                currentSprite.setScale(100 - i * 20);
                shotImages[i] = currentSprite.getImage();
                currentSprite = menuScreen.getSprite(1);
                currentSprite.setScale(100 - i * 20);
                shotImages[5 + i] = currentSprite.getImage();
                currentSprite = menuScreen.getSprite(2);
                currentSprite.setScale(100 - i * 20);
                commonImages[0 + i] = currentSprite.getImage();
                currentSprite = menuScreen.getSprite(3);
                currentSprite.setScale(100 - i * 20);
                commonImages[5 + i] = currentSprite.getImage();
                currentSprite = menuScreen.getSprite(4);
                currentSprite.setScale(100 - i * 20);
                commonImages[10 + i] = currentSprite.getImage();
                currentSprite = menuScreen.getSprite(5);
                currentSprite.setScale(100 - i * 20);
                commonImages[15 + i] = currentSprite.getImage();
                currentSprite = menuScreen.getSprite(6);
                currentSprite.setScale(100 - i * 20);
                commonImages[20 + i] = currentSprite.getImage();

                showProgress(title, 31, 26 + i);
            }
            // Sprites 7 to 10 give single frames for slots 26 to 29, fetched without setting a
            // scale.
            currentSprite = menuScreen.getSprite(7);
            commonImages[26] = currentSprite.getImage();
            currentSprite = menuScreen.getSprite(8);
            commonImages[27] = currentSprite.getImage();
            currentSprite = menuScreen.getSprite(9);
            commonImages[28] = currentSprite.getImage();
            currentSprite = menuScreen.getSprite(10);
            commonImages[29] = currentSprite.getImage();
            // Slot 25 sits just past sprite 6's block of 20 to 24 and holds that sprite mirrored.
            currentSprite = menuScreen.getSprite(6);
            currentSprite.mirror();
            commonImages[25] = currentSprite.getImage();

            showProgress(title, 31, 31);

            menuScreen = null;
        } catch (Exception e) {
        }

        // Runs whether or not loading threw, after the temporary loader reference is dropped.
        Runtime.getRuntime().gc();
    }

    /**
     * With all false only the effect, body, common and shot sets are dropped and progress jumps
     * from 3 straight to 9; with all true the boss, enemy, ally and gunner sets go too.
     * particleImages is not cleared here; loadStage replaces it.
     */
    private void releaseImages(boolean all) {
        showProgress(StatsRecord.getText(234), 9, 0);
        bodyImages = null;
        effectImages = null;
        showProgress(StatsRecord.getText(234), 9, 3);
        commonImages = null;
        shotImages = null;
        showProgress(StatsRecord.getText(234), 9, (all ? 5 : 9));
        if (all) {
            this.bossImages = null;
            showProgress(StatsRecord.getText(234), 9, 7);
            this.enemyImages = null;
            this.allyImages = null;

            showProgress(StatsRecord.getText(234), 9, 9);

            this.gunnerImages = null;
        }

        Runtime.getRuntime().gc();
    }

    /**
     * The stage number picks sprite stage - 1 from the "stage" set, so it is 1-based and must map to
     * an existing sprite. Progress runs over six steps: 0 before loading, 1 to 5 per frame, then
     * 6.
     */
    private void loadStage(int stage) {
        String title = StatsRecord.getText(219) + " " + stage;
        showProgress(title, 6, 0);

        // When pendingMode is exactly 70 the buffer is blanked and painted at once, so the screen is
        // black while the stage loads.
        if (pendingMode == 70) {
            bufferGraphics.setColor(0x000000);
            bufferGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            repaint();
            serviceRepaints();
        }

        // Old stage arrays are dropped before the new set is loaded so they can be collected;
        // bossImages and enemyImages are not reloaded by this method and stay null.
        allyImages = null;
        gunnerImages = null;
        bossImages = null;
        enemyImages = null;
        try {
            menuScreen = new MenuScreen("stage");
            menuScreen.preload = true;
            showProgress(title, 6, 0);

            particleImages = new Image[5];
            // allyImages exists only on stage 2 when savedMode is not 40; in every other case it
            // stays null after this call.
            allyImages = (stage != 2 || savedMode == 40) ? null : new Image[5];
            for (int j = 0; j < 5; j++) {
                currentSprite = menuScreen.getSprite(stage - 1);
                // Delays run 100, 80, 60, 40, 20 for j 0 to 4, matching the five-frame pattern
                // used in loadSprites.
                currentSprite.setScale(100 - j * 20);
                particleImages[j] = currentSprite.getImage();
                if (stage == 2 && savedMode != 40) {
                    currentSprite = menuScreen.getSprite(5);
                    currentSprite.setScale(100 - j * 20);
                    allyImages[j] = currentSprite.getImage();
                }
                showProgress(title, 6, j + 1);
            }

            showProgress(title, 6, 6);

            menuScreen = null;
        } catch (Exception e) {
        }

        Runtime.getRuntime().gc();
    }

    /**
     * Replaces every pool entry with a new object and zeroes the stat tables, so any references
     * held to the old entries are no longer the live ones.
     */
    private void resetEntities() {

        pilotIndex = 0;
        frame = 0;
        for (int i = 0; i < 10; i++) {
            items[i] = new Item();
        }

        for (int j = 0; j < 3; j++) {
            enemyTypes[j] = 0;
        }

        nextGunShot = 0;
        missileSlot = 0;
        activeSlot = 0;
        column = 2;
        bodyRow = 1;
        player = new Player();
        player.x = 0;
        player.y = 0;
        player.step = 0;

        // Bullets and missiles share the seven-slot loop and both start inactive.
        for (int k = 0; k < 7; k++) {
            actorShots[k] = new Bullet();
            actorShots[k].active = false;
            missiles[k] = new Enemy();
            missiles[k].active = false;
        }

        for (int l = 0; l < 3; l++) {
            gunShots[l] = new Button();
        }

        for (int i = 0; i < 8; i++) {
            actors[i] = new Actor();
        }

        for (int i = 0; i < 20; i++) {
            particles[i] = new Particle();
        }

        for (int i = 0; i < 6; i++) {
            stageKills[i] = 0;
            accuracies[i] = 0;
            stageDamage[i] = 0;
        }

        animTick = 0;
        rolling = false;
        rotation = 0;
        scrollY = 0;
        scrollX = 0;
    }

    /**
     * Prepares the current level without allocating: it needs player and the pool entries from
     * resetEntities, and level must already be set because placement, mode and frame depend on it.
     */
    private void resetGame() {
        nextActorSlot = 0;
        direction = 9;
        lastDirection = 9;

        bonusEnabled = true;
        hitDamage = 0;
        rollGauge = 0;
        lockCount = 0;
        // When savedMode is 40, missilesLaunched and hits are left as they were and carry into the
        // next stage.
        if (savedMode != 40) {
            missilesLaunched = 0;
            hits = 0;
        }

        frame = 0;
        nextGunShot = 0;
        missileSlot = 0;
        activeSlot = 0;
        column = 2;
        bodyRow = 1;
        player.x = 0;
        player.y = 0;
        player.step = 0;
        for (int i = 0; i < 7; i++) {
            actorShots[i].active = false;
            missiles[i].active = false;
        }

        // Every slot goes to group 0 with pattern -1, so x is 32 and y is 32; with enemyTypes[0]
        // at 0 the default branch lowers y to 24. The next loop then overrides state to 0 and
        // depth to 80.
        for (int j = 0; j < 7; j++) {
            configureEntity(j, 0, -1);
        }

        for (int k = 0; k < 7; k++) {
            actors[k].state = 0;
            actors[k].depth = 80;
        }

        direction = 9;
        animTick = 0;
        rolling = false;
        rotation = 0;
        scrollY = 0;
        scrollX = 0;
        hudRedraw = 4;
        setupSlotsForStage();
        // On level 2 outside savedMode 40, slots 0 to 3 are lined up at x 0, 18, 36, 54 on y 16
        // with state -1, after setupSlotsForStage has run, and savedMode is set to 35.
        if (level == 2 && savedMode != 40) {
            for (int l = 0; l < 4; l++) {
                actors[l].x = l * 18;
                actors[l].y = 16;
                actors[l].depth = 0;
                actors[l].state = -1;
            }

            savedMode = 35;
        }
        initParticles();
        hudRedraw = 4;
        // When mode is 40 it stays 40 except on level 1, where it becomes 140. Otherwise frame
        // starts at 21 above level 1, and mode is 30 on level 5 and 140 elsewhere; level 3, for
        // example, gives frame 21 and mode 140.
        if (mode == 40) {
            mode = level != 1 ? 40 : 140;
        } else {
            frame = level > 1 ? 21 : 0;
            mode = level == 5 ? 30 : 140;
        }
        // The playing track is stopped before track 1 starts.
        MusicPlayer.instance.stop();
        playTrack(1);
        // The six player stats are snapshotted into previousStats as they stand at stage start.
        for (int i = 0; i < 6; i++) {
            previousStats[i] = playerStats[i];
        }

        // Records the score as it stands when the stage starts.
        stageStartScore = score;
    }

    // Places an entity by formation pattern (-1 is the default spot), then adjusts it for its group's type.
    private void configureEntity(int slot, int enemyType, int pattern) {
        // Any earlier placement state is cleared: state 0, step 8 and target -1, whatever the
        // pattern.
        actors[slot].type = enemyType;
        actors[slot].state = 0;
        actors[slot].health = 8;
        actors[slot].lock = -1;

        // Patterns 0 to 4 give seven fixed spots per slot within x 0 to 32 and y 0 to 16. A
        // pattern or slot outside these leaves x and y as they were.
        switch (pattern) {
            case -1: {
                actors[slot].x = 32;
                actors[slot].y = 32;
                break;
            }
            case 0: {
                switch (slot) {
                    case 0:
                        actors[slot].x = 0;
                        actors[slot].y = 11;
                        break;
                    case 1:
                        actors[slot].x = 32;
                        actors[slot].y = 11;
                        break;
                    case 2:
                        actors[slot].x = 11;
                        actors[slot].y = 11;
                        break;
                    case 3:
                        actors[slot].x = 21;
                        actors[slot].y = 11;
                        break;
                    case 4:
                        actors[slot].x = 6;
                        actors[slot].y = 5;
                        break;
                    case 5:
                        actors[slot].x = 26;
                        actors[slot].y = 5;
                        break;
                    case 6:
                        actors[slot].x = 16;
                        actors[slot].y = 5;
                        break;
                }
                break;
            }
            case 1: {
                switch (slot) {
                    case 0:
                        actors[slot].x = 8;
                        actors[slot].y = 0;
                        break;
                    case 1:
                        actors[slot].x = 8;
                        actors[slot].y = 16;
                        break;
                    case 2:
                        actors[slot].x = 8;
                        actors[slot].y = 5;
                        break;
                    case 3:
                        actors[slot].x = 8;
                        actors[slot].y = 11;
                        break;
                    case 4:
                        actors[slot].x = 24;
                        actors[slot].y = 2;
                        break;
                    case 5:
                        actors[slot].x = 24;
                        actors[slot].y = 14;
                        break;
                    case 6:
                        actors[slot].x = 24;
                        actors[slot].y = 8;
                        break;
                }
                break;
            }
            case 2: {
                switch (slot) {
                    case 0:
                        actors[slot].x = 0;
                        actors[slot].y = 0;
                        break;
                    case 1:
                        actors[slot].x = 16;
                        actors[slot].y = 16;
                        break;
                    case 2:
                        actors[slot].x = 32;
                        actors[slot].y = 0;
                        break;
                    case 3:
                        actors[slot].x = 5;
                        actors[slot].y = 5;
                        break;
                    case 4:
                        actors[slot].x = 10;
                        actors[slot].y = 10;
                        break;
                    case 5:
                        actors[slot].x = 22;
                        actors[slot].y = 10;
                        break;
                    case 6:
                        actors[slot].x = 27;
                        actors[slot].y = 5;
                        break;
                }
                break;
            }
            case 3: {
                switch (slot) {
                    case 0:
                        actors[slot].x = 0;
                        actors[slot].y = 16;
                        break;
                    case 1:
                        actors[slot].x = 16;
                        actors[slot].y = 0;
                        break;
                    case 2:
                        actors[slot].x = 32;
                        actors[slot].y = 16;
                        break;
                    case 3:
                        actors[slot].x = 5;
                        actors[slot].y = 10;
                        break;
                    case 4:
                        actors[slot].x = 10;
                        actors[slot].y = 5;
                        break;
                    case 5:
                        actors[slot].x = 22;
                        actors[slot].y = 5;
                        break;
                    case 6:
                        actors[slot].x = 27;
                        actors[slot].y = 10;
                        break;
                }
                break;
            }
            case 4: {
                switch (slot) {
                    case 0:
                        actors[slot].x = 16;
                        actors[slot].y = 0;
                        break;
                    case 1:
                        actors[slot].x = 0;
                        actors[slot].y = 8;
                        break;
                    case 2:
                        actors[slot].x = 16;
                        actors[slot].y = 16;
                        break;
                    case 3:
                        actors[slot].x = 32;
                        actors[slot].y = 16;
                        break;
                    case 4:
                        actors[slot].x = 8;
                        actors[slot].y = 4;
                        break;
                    case 5:
                        actors[slot].x = 24;
                        actors[slot].y = 4;
                        break;
                    case 6:
                        actors[slot].x = 16;
                        actors[slot].y = 12;
                        break;
                }
                break;
            }
        }
        // Placed entities start without a hit flash.
        actors[slot].hit = false;
        // enemyType must be 0 to 4 because it indexes enemyTypes. Types 3 and 4 lift the entity 8
        // and clamp at 0 with depth 96; for example, pattern 0 slot 4 has y 5, goes to -3 and is
        // clamped to 0.
        switch (enemyTypes[enemyType]) {
            case 3: {
                actors[slot].y -= 8;
                if (actors[slot].y < 0) {
                    actors[slot].y = 0;
                }
                actors[slot].depth = 96;
                break;
            }
            case 4: {
                actors[slot].y -= 8;
                if (actors[slot].y < 0) {
                    actors[slot].y = 0;
                }
                actors[slot].depth = 96;
                break;
            }
            // Types 5 to 7 drop the pattern's y and pin y to 16 with depth 0, keeping only x from
            // the pattern.
            case 5:
            case 6: {
                actors[slot].y = 16;
                actors[slot].depth = 0;
                break;
            }
            case 7: {
                actors[slot].y = 16;
                actors[slot].depth = 0;
                break;
            }
            // The default branch also lifts by 8 and clamps at 0, and sets depth 0 on both paths.
            default: {
                actors[slot].y -= 8;
                if (actors[slot].y < 0) {
                    actors[slot].y = 0;
                    actors[slot].depth = 0;
                    break;
                }
                actors[slot].depth = 0;
            }
        }
    }

    private void paintScoreEntry(Graphics g) {
        // i is 1 when savedMode is 40 and 0 otherwise; it moves the entry rows down 12 pixels
        // and the totals box up 9 pixels.
        int i = savedMode == 40 ? 1 : 0;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0x1f5f3f);
        g.drawRect(28, 36, 120, 10);
        // When savedMode is 40 the header divider sits at the middle, x 88, and label text 55 is
        // used; otherwise the divider is at x 71 with text 72.
        if (savedMode == 40) {
            g.drawLine(88, 36, 88, 46);
            drawText(g, StatsRecord.getText(55), 36, 39, 1, TOP_LEFT);
        } else {
            g.drawLine(71, 36, 71, 46);
            drawText(g, StatsRecord.getText(72), 36, 39, 1, TOP_LEFT);
        }
        drawText(g, "" + score, 138, 39, 0, TOP_RIGHT);
        if (savedMode == 40) {
            // The icon index is 1 plus pilotIndex, so pilotIndex must stay below the length of
            // icons minus 1.
            g.drawImage(icons[1 + pilotIndex], 50, 50 + i * (10 + 2), TOP_LEFT);
        }
        // Three glyphs are spaced 13 pixels apart, and menuCursor picks which one is underlined. With
        // menuCursor 1 and i 0, the line runs from x 94 to 102 at y 67, and glyph 1 is drawn at x 99,
        // y 59.
        if (rankRow != -1 && rankRow < 10) {
            drawText(g, "" + (rankRow + 1) + "" + rankSuffix, 48 + i * 38, 60 + i * (10 + 2), 0, TOP_LEFT);
            g.setColor(COLOR_BRIGHT_GREEN);
            g.drawLine(84 + menuCursor * 13 - 3, (78 + i * (10 + 2) - 11) + 11 * i, 92 + menuCursor * 13 - 3, (78 + i * (10 + 2) - 11) + 11 * i);
            for (int j = 0; j < 3; j++) {
                drawText(g, "" + charset[glyphIndex[j]], 94 + j * 13 - 8, (70 + i * (10 + 2) - 11) + 11 * i, 0, TOP_CENTER);
            }

        } else {
            drawText(g, StatsRecord.getText(48), 74, (70 + i * (10 + 2)) - 11, 0, TOP_LEFT);
        }
        // The per-stage table is a 120 by 48 box split into six rows 8 pixels high, with a header
        // row and one row per stage.
        if (savedMode != 40) {
            g.setColor(0x1f5f3f);
            g.drawRect(28, 78, 120, 48);
            g.drawLine(50, 78, 50, 126);
            g.drawLine(52, 78, 52, 126);
            g.drawLine(82, 78, 82, 126);
            g.drawLine(118, 78, 118, 126);
            g.drawLine(28, 86, 148, 86);
            g.drawLine(28, 94, 148, 94);
            g.drawLine(28, 102, 148, 102);
            g.drawLine(28, 110, 148, 110);
            g.drawLine(28, 118, 148, 118);
            drawText(g, StatsRecord.getText(52), 58, 80, 1, TOP_LEFT);
            drawText(g, StatsRecord.getText(53), 92, 80, 1, TOP_LEFT);
            drawText(g, StatsRecord.getText(54), 124, 80, 1, TOP_LEFT);
        }
        if (savedMode != 40) {
            // Rows cover stages 1 to 5. Stages at or past level show dashes; with level 2, rows 0
            // and 1 show values and rows 2 to 4 show "-". Row k is drawn at y 88 + 8k.
            for (int k = 0; k < 5; k++) {
                drawText(g, "" + StatsRecord.getText(49) + (k + 1), 33, (101 + k * (4 + 4)) - 2 - 11, 1, TOP_LEFT);
                if (k >= level) {
                    drawText(g, "-", 68, (101 + k * (4 + 4)) - 2 - 11, 1, TOP_CENTER);
                } else {
                    drawText(g, "" + stageKills[k], 68, (101 + k * (4 + 4)) - 2 - 11, 1, TOP_CENTER);
                }
                if (k >= level) {
                    drawText(g, "-", 102, (101 + k * (4 + 4)) - 2 - 11, 1, TOP_CENTER);
                } else {
                    drawText(g, "" + accuracies[k] + "%", 102, (101 + k * (4 + 4)) - 2 - 11, 1, TOP_CENTER);
                }
                if (k >= level) {
                    drawText(g, "-", 134, (101 + k * (4 + 4)) - 2 - 11, 1, TOP_CENTER);
                } else {
                    drawText(g, "" + stageDamage[k], 134, (101 + k * (4 + 4)) - 2 - 11, 1, TOP_CENTER);
                }
            }

        }
        // The totals box and its dividers are shifted up 9 pixels when i is 1, and the box grows
        // by 1 pixel.
        g.drawRect(28, 139 - i * (8 + 1) - 11, 120, 39 + i);
        g.drawLine(28, 149 - i * (8 + 1) - 11, 148, 149 - i * (8 + 1) - 11);
        g.drawLine(28, 169 - i * (8 + 1) - 11, 148, 169 - i * (8 + 1) - 11);
        g.drawLine(71, 169 - i * (8 + 1) - 11, 71, (176 - i * (8 + 1) - 11) + 2);
        drawText(g, StatsRecord.getText(50), 34, 142 - i * (8 + 1) - 11, 0, TOP_LEFT);
        drawText(g, StatsRecord.getText(55), 42, 151 - i * (8 + 1) - 11, 1, TOP_LEFT);
        drawText(g, StatsRecord.getText(56), 42, 157 - i * (8 + 1) - 11, 1, TOP_LEFT);
        drawText(g, StatsRecord.getText(57), 42, 163 - i * (8 + 1) - 11, 1, TOP_LEFT);
        drawText(g, StatsRecord.getText(51), 36, 172 - i * (8 + 1) - 11, 1, TOP_LEFT);
        drawText(g, "" + stageKills[5], 136, 151 - i * (8 + 1) - 11, 0, TOP_RIGHT);
        // Integer division by level gives the average over played stages; a total of 250 over
        // level 3 shows "83%".
        drawText(g, "" + accuracies[5] / level + "%", 136, 157 - i * (8 + 1) - 11, 0, TOP_RIGHT);
        drawText(g, "" + stageDamage[5], 136, 163 - i * (8 + 1) - 11, 0, TOP_RIGHT);
        // rank text picked by score thresholds
        // The bands are 12000 points apart, and text 30 + rank is shown. A score of 45000 gives
        // rank 3 and text 33, 60000 gives rank 4, and 68000 or more gives rank 5.
        int rank = score < 20000 ? 0 : score < 32000 ? 1 : score < 44000 ? 2 : score < 56000 ? 3 : score >= 68000 ? 5 : 4;
        drawText(g, StatsRecord.getText(30 + rank), 78, 172 - i * (8 + 1) - 11, 0, TOP_LEFT);
        drawText(g, "* : " + StatsRecord.getText(211), 2, 213, 0, TOP_LEFT);

        // serviceRepaints blocks until the full 176 by 220 repaint has been delivered, so the
        // table is visible when this returns.
        repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        serviceRepaints();
    }

    /**
     * Needs edgeImages from loadSprites; it draws the edge frame and its flipped copy at x 25 and
     * x 119 on the top row.
     */
    private void paintHeader(Graphics g) {
        g.drawImage(edgeImages[2], 25, 0, TOP_LEFT);
        g.drawImage(edgeImages[3], 119, 0, TOP_LEFT);
    }

   /*
    * Draws a 176×220 screen in three forms (a menu prompt, a scrolling story text and a scrolling
    * help text) and maps raw key codes to Canvas game actions. Each draw method clears the whole
    * screen to black and paints from the shared fields subState, phase, frame and animTick. It then
    * advances those counters and asks for an immediate repaint, so every paint pass shows the next
    * animation step. The scroll screens join numbered strings from StatsRecord, wrap them, split them
    * at backslashes and skip the first frame lines. They offset what remains by animTick and cover
    * the top and bottom bands with filled bars, then reset and change mode once the text has run out.
    */
    private void drawGameOver(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        paintHeader(graphics);

        switch (subState) {
            case 0:
                graphics.setColor(255, 255, 255);
                switch (phase) {
                    case 0: graphics.fillRect(0, 110, SCREEN_WIDTH, 2);                  break;
                    case 1: graphics.drawLine(20, 112, 156, 112);               break;
                    case 2: graphics.drawLine(85, 112, 91, 112);                break;
                    case 3: graphics.setColor(COLOR_DARK_GREEN);
                            graphics.drawLine(40, 112, 136, 112);               break;
                    case 4:
                    case 5:
                        // 5 - phase is 1 at phase 4 and 0 at phase 5, so this text is drawn with
                        // an argument that toggles on every pass.
                        drawText(graphics, StatsRecord.getText(96),  88, 112, 5 - phase, 3);
                        drawText(graphics, StatsRecord.getText(230), 88, 200, 0,         3);
                        break;
                    default: break;
                }
                break;

            case 1:
                graphics.setColor(255, 255, 255);
                switch (phase) {
                    case 0: graphics.fillRect(0, 110, SCREEN_WIDTH, 2);                  break;
                    case 1: graphics.drawLine(20, 112, 156, 112);               break;
                    case 2: graphics.drawLine(85, 112, 91, 112);                break;
                    case 3: graphics.setColor(COLOR_DARK_GREEN);
                            graphics.drawLine(40, 112, 136, 112);               break;
                    case 4:
                    case 5:
                        drawText(graphics, StatsRecord.getText(1) + "?", 88, 92,  5 - phase, 3);
                        drawText(graphics, StatsRecord.getText(229) + " " + String.valueOf(continuesLeft),
                                 88, 112, 0, 3);
                        drawText(graphics, "* : " + StatsRecord.getText(46),  4, 210, 0, TOP_LEFT);
                        drawText(graphics, "# : " + StatsRecord.getText(47),  172, 210, 0, TOP_RIGHT);
                        break;
                    default: break;
                }
                break;

            default:
                break;
        }

        // Counts 0,1,2,3,4,5 and then 4,5,4,5 forever, because 5 falls back to 4 instead of
        // advancing.
        phase = phase < 5 ? phase + 1 : 4;
        // Requests the next frame at once, and serviceRepaints makes the pending paint run before
        // this returns, which keeps the animation going without a timer.
        repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        serviceRepaints();
    }

    private void drawStoryScroll(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        int lineHeight = 10;
        // At animTick 0 this is 37, the bottom edge of the top mask drawn below; at animTick 5 it
        // is 27, so text slides up under the mask.
        int cursorY    = 15 + (22 - animTick * 2);

        String fullText = "";
        // Joins strings 167 to 186 with single spaces and no trailing space.
        for (int i = 0; i < 20; i++) {
            fullText += StatsRecord.getText(167 + i) + (i != 19 ? " " : "");
        }
        fullText = wrapText(fullText, 3, SCREEN_WIDTH);

        Vector  lineVector  = new Vector();
        char[]  chars       = fullText.toCharArray();
        int     lineStart   = 0;

        for (int ci = 0; ci < chars.length; ci++) {
            // Lines of the wrapped text are separated by backslashes
            if (chars[ci] == '\\' || ci == chars.length - 1) {
                // On the last character the index is bumped so that character is included; for
                // "ab\cd" this gives "ab" (0 to 2) and then "cd" (3 to 5).
                if (ci == chars.length - 1) ci++;
                lineVector.addElement(new String(chars, lineStart, ci - lineStart));
                lineStart = ci + 1;
            }
        }

        Enumeration enumeration = lineVector.elements();
        // Moves the enumeration past the lines that have already scrolled off the top.
        for (int skip = 0; skip < frame; skip++) {
            if (enumeration.hasMoreElements()) enumeration.nextElement();
        }

        for (int row = 0; row < 13; row++) {
            // Rows past the end of the text still advance cursorY, so the layout keeps its spacing
            // when little text is left.
            if ((frame + row < 0) || (frame + row) > lineVector.size()) {
                cursorY += lineHeight;
            } else {
                if (enumeration.hasMoreElements()) {
                    String line = (String) enumeration.nextElement();
                    int align = (row == 0 || row == 12) ? 1 : 0;
                    // The gap grows by lineHeight times the count drawText returns, plus 10 more
                    // on the next line.
                    cursorY += lineHeight * drawText(graphics, line, 88, cursorY, align, TOP_CENTER);
                }
                cursorY += 10;
            }
        }

        // Black bars hide lines that are partly scrolled in at the top (0 to 37) and at the bottom
        // (157 to 167).
        graphics.fillRect(0,   0, SCREEN_WIDTH, 37);
        graphics.fillRect(0, 157, SCREEN_WIDTH, 10);

        if (animTick < 5) {
            animTick++;
        } else {
            animTick = 0;
            // Once every line has scrolled past, the story ends by starting level 1 with
            // savedMode 30 in mode 17.
            if (frame < lineVector.size()) {
                frame++;
            } else {
                frame       = 0;
                level       = 1;
                savedMode = 30;
                mode        = 17;
            }
        }

        drawText(graphics, "# : " + StatsRecord.getText(215), 175, 213, 0, TOP_RIGHT);

        repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        serviceRepaints();
    }

    private void drawEndingScroll(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        String fullText = "";
        for (int i = 0; i < 13; i++) {
            // Joins strings 187 to 199, adding a space after each piece.
            fullText += StatsRecord.getText(187 + i) + (i != 19 ? " " : "");
        }
        fullText = wrapText(fullText, 3, SCREEN_WIDTH);

        Vector  lineVector = new Vector();
        char[]  chars      = fullText.toCharArray();
        int     lineStart  = 0;

        for (int ci = 0; ci < chars.length; ci++) {
            if (chars[ci] == '\\' || ci == chars.length - 1) {
                if (ci == chars.length - 1) ci++;
                lineVector.addElement(new String(chars, lineStart, ci - lineStart));
                lineStart = ci + 1;
            }
        }

        Enumeration enumeration = lineVector.elements();
        for (int skip = 0; skip < frame; skip++) {
            if (enumeration.hasMoreElements()) enumeration.nextElement();
        }

        // Nine fixed rows 10 pixels apart; row 0 starts at y 22 and row 8 at y 102, matching the
        // masks drawn below.
        for (int row = 0; row < 9; row++) {
            if ((frame + row < 0) || (frame + row > lineVector.size())) {
                continue;
            }
            if (enumeration.hasMoreElements()) {
                String line = (String) enumeration.nextElement();
                // Only line indexes 0 to 12 are drawn, whatever the wrapped line count is.
                if (frame + row >= 0 && (frame + row) <= 12) {
                    int align = (row == 0 || row == 8) ? 1 : 0;
                    drawText(graphics, line, 88, 22 + row * 10 - animTick * 2, align, TOP_CENTER);
                }
            }
        }

        graphics.fillRect(0,   0, SCREEN_WIDTH,  22);
        graphics.fillRect(0, 102, SCREEN_WIDTH,  10);

        if (animTick < 5) {
            animTick++;
        } else {
            animTick = 0;
            // The help screen always scrolls exactly 12 lines, then returns to subState 0 in mode
            // 85.
            if (frame < 12) {
                frame++;
            } else {
                frame     = 0;
                subState  = 0;
                mode      = 85;
            }
        }

        repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        serviceRepaints();
    }

    /**
     * Maps both the keypad digits and the negative codes to the same actions, so 4 or -3 gives
     * LEFT. Any other key gives 0, which matches none of the Canvas action constants.
     */
    public final int getGameAction(int keyCode) {
        int retval = 0;

        switch (keyCode) {
            case KEY_NUM4:
            case -3:
                retval = LEFT;
                break;
            case KEY_NUM2:
            case -1:
                retval = UP;
                break;
            case KEY_NUM6:
            case -4:
                retval = RIGHT;
                break;
            case -5:
            case KEY_NUM5:
                retval = FIRE;
                break;
            case KEY_NUM8:
            case -2:
                retval = DOWN;
                break;
            default:
                retval = 0;
                break;
        }

        return retval;
    }

    /**
     * Passes the key code to handleKey unchanged.
     */
    public final void keyPressed(int keyCode) {
        handleKey(keyCode);
    }

   /*
    * Handles key presses for a MIDP game canvas. Each press is routed first by the mode value, a
    * number naming the active screen, and then by subState, frame or phase within that screen. Each
    * branch edits shared public fields that other code reads to draw and advance the game. Menus move
    * menuCursor with wrapping, play modes turn keypad digits and game actions into a direction code plus
    * fire and spawn calls, and a pause menu keeps the interrupted mode in savedMode so it can
    * resume it. Many transitions go through mode 180 after writing the mode being left into
    * pendingMode. Progress and two seven-row high score tables live in saveData, scores, initials and
    * marks, and storeSave writes them out.
    */
    // Key codes -6 and 42 act as "select", -7 and 35 as "back".
    private void handleKey(int keyCode) {
        // A branch returns as soon as it has acted. Any exception is caught at the end, so changes
        // made before a throw stay in place. Game action numbers follow MIDP Canvas: 1 up, 6 down,
        // 2 left, 5 right, 8 fire.
        try {
            // While inputLocked is set every key is dropped, in every mode.
            if (this.inputLocked) {
                return;
            }
            switch (this.mode) {
                // Mode 5: a six-item list. Confirming calls loadTexts with the chosen index, and
                // in subState 3 any key moves on to the main menu, mode 10.
                case 5:
                    switch (this.subState) {
                        case 0: {
                            int gameAction = this.getGameAction(keyCode);
                            if (keyCode == -6 || keyCode == 42) {
                                gameAction = 8;
                            } else if (keyCode == -7 || keyCode == 35) {
                                // Back here quits the application instead of stepping back.
                                this.midlet.destroyApp(true);
                            }
                            switch (gameAction) {
                                case 1:
                                    // Up wraps from 0 to 5 and down wraps from 5 to 0.
                                    if (this.menuCursor > 0) {
                                        --this.menuCursor;
                                        return;
                                    }
                                    this.menuCursor = 5;
                                    return;
                                case 6:
                                    if (this.menuCursor < 5) {
                                        ++this.menuCursor;
                                        return;
                                    }
                                    this.menuCursor = 0;
                                    return;
                                case 8:
                                    // loadTexts gets the index before menuCursor is reset, so the
                                    // choice is kept in selectedLanguage as well.
                                    this.loadTexts(this.menuCursor);
                                    this.selectedLanguage = this.menuCursor;
                                    this.menuCursor = 0;
                                    this.subState = 3;
                                    return;
                                default:
                                    return;
                            }
                        }
                        case 3:
                            this.subState = 0;
                            this.frame = 0;
                            this.mode = 10;
                            return;
                        default:
                            return;
                    }
                // Mode 10, main menu. In subState 0, an intro, any key jumps frame to 4. SubState
                // 1 is the eight-item list, 3 the quit confirmation, and 4 a page that only back
                // leaves.
                case 10:
                    switch (this.subState) {
                        case 0:
                            // Only raises frame, so a key pressed after frame 4 never rewinds it.
                            if (this.frame < 4) {
                                this.frame = 4;
                            }
                            return;
                        case 1: {
                            int gameAction = this.getGameAction(keyCode);
                            if (keyCode == -6 || keyCode == 42) {
                                gameAction = 8;
                            }
                            switch (gameAction) {
                                case 1:
                                    if (this.menuCursor > 0) {
                                        --this.menuCursor;
                                        // When gameCompleted is false, item 3 is skipped in both
                                        // directions: moving up from 4 lands on 2, and moving down
                                        // from 2 lands on 4.
                                        if (!this.gameCompleted && this.menuCursor == 3) {
                                            this.menuCursor = 2;
                                        }
                                        return;
                                    }
                                    this.menuCursor = 7;
                                    return;
                                case 6:
                                    if (this.menuCursor < 7) {
                                        ++this.menuCursor;
                                        if (!this.gameCompleted && this.menuCursor == 3) {
                                            this.menuCursor = 4;
                                        }
                                        return;
                                    }
                                    this.menuCursor = 0;
                                    return;
                                // Item 7 opens the quit confirmation with menuCursor on 0; any other
                                // item opens subState 2 with menuCursor still naming it.
                                case 8:
                                    this.frame = 0;
                                    if (this.menuCursor == 7) {
                                        this.menuCursor = 0;
                                        this.subState = 3;
                                    } else {
                                        this.subState = 2;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        }
                        // Quit confirmation: fire with menuCursor at 0 exits. Fire on any other item,
                        // or back, returns to the list with item 7 highlighted.
                        case 3: {
                            int gameAction = this.getGameAction(keyCode);
                            if (keyCode == -6 || keyCode == 42) {
                                gameAction = 8;
                            } else if (keyCode == -7 || keyCode == 35) {
                                this.menuCursor = 7;
                                this.subState = 1;
                            }
                            if (gameAction == 8) {
                                if (this.menuCursor == 0) {
                                    this.midlet.destroyApp(true);
                                    return;
                                }
                                this.subState = 1;
                                this.menuCursor = 7;
                            }
                            return;
                        }
                        case 4:
                            if (keyCode != -7 && keyCode != 35) {
                                return;
                            }
                            this.subState = 1;
                            return;
                        default:
                            return;
                    }
                // Mode 11, the screens between levels. Only frames 8 and 9 take fire, and back
                // resets the game only from frame 10 onward.
                case 11:
                    switch (this.frame) {
                        case 8:
                        case 9: {
                            int gameAction = this.getGameAction(keyCode);
                            // Without a fire press, only back with savedMode at 40 acts. It
                            // returns to the mode 17 setup screen, drops pageStarts and pageStartList, and
                            // reloads the title images.
                            if (keyCode != -6 && keyCode != 42 && gameAction != 8) {
                                if (keyCode != -7 && keyCode != 35 || this.savedMode != 40) {
                                    return;
                                }
                                this.subState = 0;
                                this.frame = 0;
                                this.mode = 17;
                                this.textCallerMode = 0;
                                this.pageStarts = null;
                                this.pageStartList = null;
                                this.loadTitleImages();
                                this.releaseImages(false);
                                return;
                            }
                            // Fire: let last be pageStarts.length - 1, or 0 when pageStarts is null.
                            // With savedMode at 40, each press advances subState up to last, and
                            // the press at last leaves for mode 180. Past level 1 with any other
                            // savedMode, the press opens the upgrade shop, so level 3 with 30
                            // goes straight to mode 70.
                            if (this.level != 1 && this.savedMode != 40 || this.subState < (this.pageStarts != null ? this.pageStarts.length - 1 : 0)) {
                                if (this.savedMode == 40 && this.subState <= (this.pageStarts != null ? this.pageStarts.length - 1 : 0)) {
                                    ++this.subState;
                                    return;
                                }
                                // The snapshot lets the shop refund only what is bought on this
                                // visit, and lets a later continue restore these values.
                                System.arraycopy(this.playerStats, 0, this.previousStats, 0, 6);
                                this.subState = 0;
                                this.mode = 70;
                                return;
                            }
                            // Reached at level 1, or with savedMode 40 once subState is at last.
                            // At level 1 with 30, the first press shows frame 9 and the second
                            // leaves.
                            if (this.savedMode != 40 && this.level != 5 && this.frame < 9) {
                                ++this.frame;
                                return;
                            }
                            this.pageStartList = null;
                            this.levelDone = true;
                            // pendingMode gets 11, the mode being left.
                            this.pendingMode = this.mode;
                            this.mode = 180;
                            return;
                        }
                        default:
                            // Frames 8 and 9 are handled above, so back resets only from frame 10
                            // upward.
                            if (keyCode != -7 && keyCode != 35 || this.frame < 8) {
                                return;
                            }
                            this.resumeState();
                            return;
                    }
                // Play modes. The key is first translated for inverted controls, then the key code
                // and the game action are applied in turn. A digit key and its matching game
                // action therefore set the same direction fields.
                case 15:
                case 20:
                case 25:
                case 30:
                case 35:
                case 40: {
                    int gameAction = this.getGameAction(keyCode);
                    // Inverted controls swap up and down.
                    if (this.optionFlags[0]) {
                        // Besides the arrows, the keypad rows are mirrored too: codes 49 to 51
                        // trade places with 55 to 57, so digit steering flips vertically as well.
                        if (gameAction == 1) {
                            gameAction = 6;
                        } else if (gameAction == 6) {
                            gameAction = 1;
                        }
                        switch (keyCode) {
                            case 49:
                                keyCode = 55;
                                break;
                            case 50:
                                keyCode = 56;
                                break;
                            case 51:
                                keyCode = 57;
                                break;
                            case 55:
                                keyCode = 49;
                                break;
                            case 56:
                                keyCode = 50;
                                break;
                            case 57:
                                keyCode = 51;
                                break;
                            default:
                                break;
                        }
                    }
                    switch (keyCode) {
                        // The right soft key pauses. The play mode is kept in savedMode so the
                        // pause menu can resume it, and the menu opens at item 0, phase 0.
                        case -7:
                            this.phase = 0;
                            this.menuCursor = 0;
                            this.savedMode = this.mode;
                            this.mode = 90;
                            break;
                        case -6:
                        case 42:
                            // The other select keys fire from slot 2, but only while counter 4 is
                            // above zero. activeSlot stays 2 until the next fire press maps it to
                            // 0.
                            if (this.playerStats[4] > 0) {
                                this.hudRedraw = 10;
                                this.activeSlot = 2;
                                this.launchMissile(2);
                            }
                            break;
                        case 35:
                            this.fireGunShot();
                            break;
                        case 48:
                            // Cheat: sets the first three actors to state 5, zeroes actor 3's
                            // health and jumps frame to 639. In mode 35 it also sets savedMode
                            // to 30.
                            if (this.cheatActive) {
                                this.initParticles();
                                for (int i = 0; i < 3; ++i) {
                                    this.actors[i].state = 5;
                                }
                                this.actors[3].health = 0;
                                this.frame = 639;
                                if (this.mode == 35) {
                                    this.savedMode = 30;
                                }
                            }
                            break;
                        // Digit keys steer. Each sets column (1 left, 3 right), bodyRow (2 up,
                        // 0 down) and a direction code in direction. The straight-direction digits
                        // leave the other axis as it was, and 53 becomes a fire action.
                        case 49:
                            this.column = 1;
                            this.bodyRow = 2;
                            this.direction = 1;
                            break;
                        case 50:
                            this.bodyRow = 2;
                            this.direction = 5;
                            break;
                        case 51:
                            this.column = 3;
                            this.bodyRow = 2;
                            this.direction = 2;
                            break;
                        case 52:
                            this.column = 1;
                            this.direction = 6;
                            break;
                        case 53:
                            gameAction = 8;
                            break;
                        case 54:
                            this.column = 3;
                            this.direction = 7;
                            break;
                        case 55:
                            this.column = 1;
                            this.bodyRow = 0;
                            this.direction = 3;
                            break;
                        case 56:
                            this.bodyRow = 0;
                            this.direction = 8;
                            break;
                        case 57:
                            this.column = 3;
                            this.bodyRow = 0;
                            this.direction = 4;
                            break;
                        default:
                            break;
                    }
                    // Arrow game actions give the same four straight directions as keys 50, 52, 54
                    // and 56.
                    switch (gameAction) {
                        case 1:
                            this.bodyRow = 2;
                            this.direction = 5;
                            break;
                        case 2:
                            this.column = 1;
                            this.direction = 6;
                            break;
                        case 5:
                            this.column = 3;
                            this.direction = 7;
                            break;
                        case 6:
                            this.bodyRow = 0;
                            this.direction = 8;
                            break;
                        // Fire uses slot 0 or 1, whose stock is counter activeSlot + 2. If that
                        // counter is empty, the press only switches to the other slot when it has
                        // stock, and fires nothing. Example: with activeSlot 0, counter 2 at 0 and
                        // counter 3 at 4, activeSlot becomes 1 and the next press fires.
                        case 8:
                            this.hudRedraw = 10;
                            if (this.activeSlot == 2) {
                                this.activeSlot = 0;
                            }
                            if (this.playerStats[this.activeSlot + 2] > 0) {
                                this.launchMissile(this.activeSlot);
                                break;
                            }
                            if (this.playerStats[1 - this.activeSlot + 2] > 0) {
                                this.activeSlot = 1 - this.activeSlot;
                            }
                            break;
                        default:
                            break;
                    }
                    // Pressing the same direction twice in a row starts a roll.
                    if (!this.rolling && this.rollGauge == 5) {
                        if (this.lastDirection == this.direction) {
                            switch (this.direction) {
                                case 1:
                                case 3:
                                case 6:
                                    this.animTick = 2;
                                    break;
                                case 2:
                                case 4:
                                case 7:
                                    this.animTick = -2;
                                    break;
                                default:
                                    return;
                            }
                            this.rolling = true;
                            this.rollGauge = 0;
                            this.lastDirection = 9;
                            return;
                        }
                        this.animTick = 0;
                        this.lastDirection = this.direction;
                        return;
                    }
                    return;
                }
                // Mode 17, new game setup. In subState 1, left or right picks pilotIndex 0 or 1
                // and moves on to 2. In subState 2, once frame reaches 5, left or right flips the
                // choice and fire advances to 3.
                case 17: {
                    int gameAction = this.getGameAction(keyCode);
                    if (keyCode == -6 || keyCode == 42) {
                        gameAction = 8;
                    } else if ((keyCode == -7 || keyCode == 35) && this.frame < 10) {
                        // Back leaves setup only during the first ten frames, reloading title
                        // images before returning to the main menu list.
                        this.loadTitleImages();
                        this.releaseImages(false);
                        this.menuCursor = 0;
                        this.frame = 0;
                        this.subState = 1;
                        this.mode = 10;
                    }
                    switch (this.subState) {
                        case 1:
                            if (gameAction == 2) {
                                this.pilotIndex = 0;
                                this.frame = 0;
                                break;
                            }
                            if (gameAction == 5) {
                                this.pilotIndex = 1;
                                this.frame = 0;
                                break;
                            }
                            return;
                        case 2:
                            if (this.frame >= 5) {
                                switch (gameAction) {
                                    case 2:
                                    case 5:
                                        this.frame = 0;
                                        this.pilotIndex = 1 - this.pilotIndex;
                                        return;
                                    case 8:
                                        ++this.subState;
                                        return;
                                    default:
                                        return;
                                }
                            }
                            return;
                        default:
                            return;
                    }
                    // Reached only from subState 1 after a left or right pick, since every other
                    // path returns first.
                    ++this.subState;
                    return;
                }
                // Mode 18, loading. Input is taken once frame reaches 7. Left or right flips
                // between the two save slots, and back returns to the main menu with item 1
                // highlighted.
                case 18:
                    if (this.frame >= 7) {
                        int gameAction = this.getGameAction(keyCode);
                        if (keyCode == -6 || keyCode == 42) {
                            gameAction = 8;
                        } else if (keyCode == -7 || keyCode == 35) {
                            this.menuCursor = 1;
                            this.frame = 16;
                            this.subState = 1;
                            this.mode = 10;
                        }
                        switch (gameAction) {
                            case 2:
                            case 5:
                                this.pilotIndex = 1 - this.pilotIndex;
                                return;
                            case 8:
                                // Load the saved game from the selected slot.
                                if (this.saveData[28 * this.pilotIndex] != 0) {
                                    // A level byte of 0 marks an empty slot, so fire there does
                                    // nothing. The stockLimit follows the slot: 20 for slot 0, 24 for
                                    // slot 1.
                                    this.stockLimit = this.pilotIndex == 0 ? 20 : 24;
                                    this.level = this.saveData[28 * this.pilotIndex];
                                    // Each byte is masked to 0..255 before shifting, so a byte
                                    // with its top bit set cannot sign-extend into the higher
                                    // bytes. For example, bytes 0, 0, 1, 200 give 256 + 200 = 456.
                                    this.score = ((this.saveData[1 + 28 * this.pilotIndex] & 255) << 24) + ((this.saveData[2 + 28 * this.pilotIndex] & 255) << 16)
                                            + ((this.saveData[3 + 28 * this.pilotIndex] & 255) << 8) + (this.saveData[4 + 28 * this.pilotIndex] & 255);
                                    this.credits = ((this.saveData[5 + 28 * this.pilotIndex] & 255) << 8) + (this.saveData[6 + 28 * this.pilotIndex] & 255);
                                    // Counters are read back as signed bytes without masking, so
                                    // they round-trip only within -128..127; the shop caps of 5,
                                    // 20, 24 and 35 stay inside that range.
                                    this.playerStats[0] = this.saveData[7 + 28 * this.pilotIndex];
                                    this.playerStats[1] = this.saveData[8 + 28 * this.pilotIndex];
                                    this.playerStats[2] = this.saveData[9 + 28 * this.pilotIndex];
                                    this.playerStats[3] = this.saveData[10 + 28 * this.pilotIndex];
                                    this.playerStats[4] = this.saveData[11 + 28 * this.pilotIndex];
                                    this.playerStats[5] = this.saveData[12 + 28 * this.pilotIndex];
                                    for (int i = 0; i < 5; ++i) {
                                        this.stageKills[i] = this.saveData[13 + i * 3 + 28 * this.pilotIndex];
                                        this.accuracies[i] = this.saveData[14 + i * 3 + 28 * this.pilotIndex];
                                        this.stageDamage[i] = this.saveData[15 + i * 3 + 28 * this.pilotIndex];
                                    }
                                    // The slot stores the level just completed, so play resumes at
                                    // the next one; a slot saved at level 3 loads as level 4.
                                    ++this.level;
                                    this.frame = 0;
                                    this.subState = 0;
                                    this.pendingMode = this.mode;
                                    this.mode = 180;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                // Mode 19, options. Rows 0 to 3 wrap, and row 3 is the reset entry whose fire
                // opens confirmation subState 4. Back saves and returns to the main menu, or
                // cancels the confirmation back to row 3.
                case 19:
                    if (this.frame == 6) {
                        int gameAction = this.getGameAction(keyCode);
                        if (keyCode == -6 || keyCode == 42) {
                            gameAction = 8;
                        } else if (keyCode == -7 || keyCode == 35) {
                            if (this.subState < 4) {
                                this.storeSave();
                                this.frame = 16;
                                this.subState = 1;
                                this.mode = 10;
                            } else {
                                this.subState = 3;
                            }
                        }
                        switch (gameAction) {
                            case 1:
                                if (this.subState != 4) {
                                    if (this.subState > 0) {
                                        --this.subState;
                                        return;
                                    }
                                    this.subState = 3;
                                }
                                return;
                            case 2:
                            case 5:
                                if (this.subState < 3) {
                                    // Flips the flag for the highlighted row. With entry 2 off the
                                    // music is stopped; turning it on from row 2 loads sound 1 and
                                    // plays effect 0 as a preview.
                                    this.optionFlags[this.subState] = !this.optionFlags[this.subState];
                                    if (!this.optionFlags[2]) {
                                        MusicPlayer.instance.stop();
                                    }
                                    if (this.subState == 2 && this.optionFlags[2]) {
                                        this.playTrack(1);
                                        this.playSoundEffect(0);
                                        return;
                                    }
                                }
                                return;
                            case 6:
                                if (this.subState != 4) {
                                    if (this.subState < 3) {
                                        ++this.subState;
                                        return;
                                    }
                                    this.subState = 0;
                                }
                                return;
                            case 8:
                                if (this.subState == 3) {
                                    this.subState = 4;
                                    return;
                                }
                                if (this.subState == 4) {
                                    // Clear the high score tables.
                                    this.resetDefaults();
                                    // All 14 rows get a zero score, the placeholder initials and
                                    // mark 2, which differs from the 0 or 1 that an inserted entry
                                    // stores.
                                    for (int i = 0; i < 14; ++i) {
                                        this.scores[i] = 0;
                                        this.initials[i][0] = ' ';
                                        this.initials[i][1] = '-';
                                        this.initials[i][2] = ' ';
                                        this.marks[i] = 2;
                                    }
                                    this.storeSave();
                                    this.frame = 16;
                                    this.subState = 1;
                                    this.mode = 10;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                // Mode 50, game over; input counts once phase reaches 4. In subState 0,
                // savedMode values 20 to 35 may offer a continue when continuesLeft is above 0, and
                // other values go straight to updateRank.
                case 50:
                    if (this.phase >= 4) {
                        switch (this.subState) {
                            case 0:
                                switch (this.savedMode) {
                                    case 20:
                                    case 25:
                                    case 30:
                                    case 35:
                                        this.phase = 0;
                                        if (this.continuesLeft > 0) {
                                            ++this.subState;
                                            return;
                                        }
                                        this.continuesLeft = 5;
                                        this.updateRank();
                                        return;
                                    default:
                                        this.updateRank();
                                        return;
                                }
                            case 1:
                                // Continue prompt. Back declines, refilling continuesLeft and ranking.
                                // Select spends one continue and restores playerStats from
                                // previousStats and score from stageStartScore.
                                switch (keyCode) {
                                    case -7:
                                    case 35:
                                        this.continuesLeft = 5;
                                        this.updateRank();
                                        return;
                                    case -6:
                                    case 42: {
                                        --this.continuesLeft;
                                        boolean continued = false;
                                        // 25 resumes as 35, and 20 resumes as 30 except at level
                                        // 2, both through mode 180. Any other case is restored and
                                        // then restarted through resetGame.
                                        if (this.savedMode == 25) {
                                            this.savedMode = 35;
                                            continued = true;
                                            this.mode = 180;
                                            this.pendingMode = 11;
                                        } else if (this.savedMode == 20 && this.level != 2) {
                                            this.savedMode = 30;
                                            continued = true;
                                            this.mode = 180;
                                            this.pendingMode = 11;
                                        }
                                        System.arraycopy(this.previousStats, 0, this.playerStats, 0, 6);
                                        this.score = this.stageStartScore;
                                        if (!continued) {
                                            this.resetGame();
                                        }
                                        return;
                                    }
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    }
                    return;
                // Mode 60: only fire responds, moving to the save prompt in mode 85 at subState 0.
                case 60:
                    if (this.getGameAction(keyCode) == 8) {
                        this.subState = 0;
                        this.mode = 85;
                    }
                    return;
                // Mode 70, upgrade shop. In subState 0, up and down browse the six counters, left
                // buys, right sells and fire moves to subState 1. In subStates 1 and 2, left or
                // right switches between them; fire in 1 continues to mode 180 and back in 1
                // returns to browsing.
                case 70: {
                    int gameAction = this.getGameAction(keyCode);
                    if (keyCode == -6 || keyCode == 42) {
                        gameAction = 8;
                    } else if ((keyCode == -7 || keyCode == 35) && this.subState == 1) {
                        this.subState = 0;
                    }
                    if (this.subState == 0) {
                        switch (gameAction) {
                            case 1:
                                if (this.menuCursor > 0) {
                                    --this.menuCursor;
                                    return;
                                }
                                this.menuCursor = 5;
                                return;
                            case 2: {
                                // cost is set only when a purchase is allowed; every refused case
                                // returns before the deduction. Worked: counter 0 at 2 costs 2 *
                                // 10 + 10 = 30 credits and becomes 3.
                                int cost;
                                switch (this.menuCursor) {
                                    case 0:
                                    case 1:
                                        if (this.playerStats[this.menuCursor] < 5 && this.credits >= this.playerStats[this.menuCursor] * 10 + 10) {
                                            cost = this.playerStats[this.menuCursor] * 10 + 10;
                                            break;
                                        }
                                        return;
                                    case 2:
                                    case 3:
                                        if (this.playerStats[this.menuCursor] < this.stockLimit && this.credits >= 1) {
                                            cost = 1;
                                            break;
                                        }
                                        return;
                                    case 4:
                                        if (this.playerStats[this.menuCursor] < this.stockLimit && this.credits >= 5) {
                                            cost = 5;
                                            break;
                                        }
                                        return;
                                    case 5:
                                        if (this.playerStats[this.menuCursor] < 35 && this.credits >= 1) {
                                            cost = 1;
                                            break;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                                this.credits -= cost;
                                ++this.playerStats[this.menuCursor];
                                return;
                            }
                            case 5:
                                switch (this.menuCursor) {
                                    case 0:
                                    case 1:
                                        // Selling refunds the price paid for the last step, (value
                                        // - 1) * 10 + 10, so counter 0 at 3 returns 30 and drops
                                        // to 2. A counter cannot be sold below its value on entry.
                                        if (this.playerStats[this.menuCursor] > this.previousStats[this.menuCursor]) {
                                            this.credits += (this.playerStats[this.menuCursor] - 1) * 10 + 10;
                                            --this.playerStats[this.menuCursor];
                                        }
                                        return;
                                    case 4:
                                        if (this.playerStats[this.menuCursor] > this.previousStats[this.menuCursor]) {
                                            this.credits += 5;
                                            --this.playerStats[this.menuCursor];
                                        }
                                        return;
                                    default:
                                        if (this.playerStats[this.menuCursor] > this.previousStats[this.menuCursor]) {
                                            ++this.credits;
                                            --this.playerStats[this.menuCursor];
                                        }
                                        return;
                                }
                            case 6:
                                if (this.menuCursor < 5) {
                                    ++this.menuCursor;
                                    return;
                                }
                                this.menuCursor = 0;
                                return;
                            case 8:
                                this.subState = 1;
                                return;
                            default:
                                return;
                        }
                    }
                    switch (gameAction) {
                        case 2:
                        case 5:
                            // Maps subState 1 to 2 and 2 to 1.
                            this.subState = 2 - (this.subState - 1);
                            return;
                        case 8:
                            if (this.subState == 1) {
                                this.pendingMode = this.mode;
                                this.mode = 180;
                            }
                            return;
                        default:
                            return;
                    }
                }
                // Mode 85. At subState 0, fire after level 5 goes to name entry; after any other
                // level it opens the save prompt, subState 1. There select saves and back skips;
                // either way the level advances and mode 11 shows the between-level screens.
                case 85: {
                    int gameAction = this.getGameAction(keyCode);
                    if (keyCode == -6 || keyCode == 42) {
                        gameAction = 8;
                    }
                    if (this.subState == 0) {
                        if (gameAction == 8) {
                            if (this.level == 5) {
                                this.subState = 0;
                                // Finds the first row of table 0 whose score is at most the
                                // current one, so a tie places the new entry above. With scores
                                // 500, 400, 300 and a score of 400 this gives slot 1; with no such
                                // row rankRow is -1 and nothing is inserted later.
                                for (int i = 0; i < 7; ++i) {
                                    if (this.scores[i] <= this.score) {
                                        this.rankSuffix = ".";
                                        this.rankRow = i;
                                        this.mode = 130;
                                        return;
                                    }
                                }
                                this.rankRow = -1;
                                this.frame = 0;
                                this.mode = 130;
                                return;
                            }
                            this.subState = 1;
                        }
                        return;
                    }
                    switch (keyCode) {
                        case -7:
                        case -6:
                        case 35:
                        case 42:
                            if (keyCode == -6 || keyCode == 42) {
                                // Write the current game into the selected save slot.
                                this.saveData[28 * this.pilotIndex] = (byte) (this.level & 255);
                                this.saveData[1 + 28 * this.pilotIndex] = (byte) (this.score >> 24 & 255);
                                this.saveData[2 + 28 * this.pilotIndex] = (byte) (this.score >> 16 & 255);
                                this.saveData[3 + 28 * this.pilotIndex] = (byte) (this.score >> 8 & 255);
                                this.saveData[4 + 28 * this.pilotIndex] = (byte) (this.score & 255);
                                this.saveData[5 + 28 * this.pilotIndex] = (byte) (this.credits >> 8 & 255);
                                this.saveData[6 + 28 * this.pilotIndex] = (byte) (this.credits & 255);
                                this.saveData[7 + 28 * this.pilotIndex] = (byte) (this.playerStats[0] & 255);
                                this.saveData[8 + 28 * this.pilotIndex] = (byte) (this.playerStats[1] & 255);
                                this.saveData[9 + 28 * this.pilotIndex] = (byte) (this.playerStats[2] & 255);
                                this.saveData[10 + 28 * this.pilotIndex] = (byte) (this.playerStats[3] & 255);
                                this.saveData[11 + 28 * this.pilotIndex] = (byte) (this.playerStats[4] & 255);
                                this.saveData[12 + 28 * this.pilotIndex] = (byte) (this.playerStats[5] & 255);
                                for (int i = 0; i < 5; ++i) {
                                    this.saveData[13 + i * 3 + 28 * this.pilotIndex] = (byte) (this.stageKills[i] & 255);
                                    this.saveData[14 + i * 3 + 28 * this.pilotIndex] = (byte) (this.accuracies[i] & 255);
                                    this.saveData[15 + i * 3 + 28 * this.pilotIndex] = (byte) (this.stageDamage[i] & 255);
                                }
                                this.storeSave();
                            }
                            ++this.level;
                            this.frame = 0;
                            this.subState = 0;
                            this.savedMode = 30;
                            this.mode = 11;
                            return;
                        default:
                            return;
                    }
                }
                // Mode 90, pause menu; input waits for phase 5. Items 0 to 4 wrap: 0 resumes the
                // stored mode, 1 to 3 flip optionFlags 0 to 2 and save, and 4 opens a quit
                // confirmation at phase 6.
                case 90:
                    if (this.phase == 5) {
                        int gameAction = this.getGameAction(keyCode);
                        if (keyCode == -6 || keyCode == 42) {
                            gameAction = 8;
                        } else if (keyCode == -7 || keyCode == 35) {
                            // Back resumes the same way as item 0: fullRepaintPending is set for modes 20
                            // and 25 and topBarDirty for mode 120 before the mode in savedMode is
                            // restored.
                            this.phase = 0;
                            this.hudRedraw = 4;
                            if (this.savedMode == 20 || this.savedMode == 25) {
                                this.fullRepaintPending = true;
                            }
                            if (this.savedMode == 120) {
                                this.topBarDirty = true;
                            }
                            this.mode = this.savedMode;
                        }
                        // Only a matching key advances cheatIndex, and other keys leave it alone,
                        // so the codes must come in order but not back to back. Completing the
                        // sequence toggles cheatActive and starts over.
                        if (keyCode == GameCanvas.cheatSequence[this.cheatIndex]) {
                            ++this.cheatIndex;
                        }
                        if (this.cheatIndex == GameCanvas.cheatSequence.length) {
                            this.cheatIndex = 0;
                            this.cheatActive = !this.cheatActive;
                        }
                        switch (gameAction) {
                            case 1:
                                if (this.menuCursor > 0) {
                                    --this.menuCursor;
                                    return;
                                }
                                this.menuCursor = 4;
                                return;
                            case 2:
                            case 5:
                                switch (this.menuCursor) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        this.optionFlags[this.menuCursor - 1] = !this.optionFlags[this.menuCursor - 1];
                                        this.storeSave();
                                        break;
                                    default:
                                        break;
                                }
                                // Playing effect 0 confirms sound is on right after row 3 is
                                // flipped.
                                if (this.menuCursor == 3 && this.optionFlags[2]) {
                                    this.playSoundEffect(0);
                                }
                                return;
                            case 6:
                                if (this.menuCursor < 4) {
                                    ++this.menuCursor;
                                    return;
                                }
                                this.menuCursor = 0;
                                return;
                            case 8:
                                switch (this.menuCursor) {
                                    case 0:
                                        this.phase = 0;
                                        this.hudRedraw = 4;
                                        if (this.savedMode == 20 || this.savedMode == 25) {
                                            this.fullRepaintPending = true;
                                        }
                                        if (this.savedMode == 120) {
                                            this.topBarDirty = true;
                                        }
                                        this.mode = this.savedMode;
                                        return;
                                    case 1:
                                    case 2:
                                    case 3:
                                        this.optionFlags[this.menuCursor - 1] = !this.optionFlags[this.menuCursor - 1];
                                        this.storeSave();
                                        if (this.menuCursor == 3 && this.optionFlags[2]) {
                                            this.playSoundEffect(0);
                                        }
                                        return;
                                    case 4:
                                        this.phase = 6;
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    }
                    // Quit confirmation: select leaves through mode 180 while item 4 is
                    // highlighted, and back returns to phase 5.
                    if (this.phase >= 6) {
                        if (keyCode != -6 && keyCode != 42) {
                            if (keyCode != -7 && keyCode != 35) {
                                return;
                            }
                            this.phase = 5;
                            return;
                        }
                        if (this.menuCursor == 4) {
                            this.pendingMode = this.mode;
                            this.mode = 180;
                        }
                    }
                    return;
                // Modes 100 and 105 show the two high score tables. Fire, left or right switches
                // between them, and back leaves through mode 180.
                case 100:
                case 105: {
                    int gameAction = this.getGameAction(keyCode);
                    if (keyCode == -6 || keyCode == 42) {
                        gameAction = 8;
                    } else if (keyCode == -7 || keyCode == 35) {
                        this.pendingMode = this.mode;
                        this.mode = 180;
                    }
                    if (gameAction != 8 && gameAction != 2 && gameAction != 5) {
                        return;
                    }
                    this.rankRow = -1;
                    this.frame = 0;
                    this.mode = this.mode == 100 ? 105 : 100;
                    return;
                }
                // Mode 110: left and right step subState down or up by 3, and back returns to the
                // main menu list.
                case 110:
                    if (keyCode != -7 && keyCode != 35) {
                        switch (this.getGameAction(keyCode)) {
                            case 2:
                                this.subState -= 3;
                                return;
                            case 5:
                                this.subState += 3;
                                return;
                            default:
                                return;
                        }
                    }
                    this.frame = 0;
                    this.subState = 1;
                    this.mode = 10;
                    return;
                // Mode 120, text pages. Once phase reaches 5, fire or right turns the page.
                // Another page follows while the first four lineBreaks all lie before the current
                // string's last index; otherwise the next string starts, and after the last string
                // the game resets.
                case 120:
                    if (this.phase >= 5) {
                        int gameAction = this.getGameAction(keyCode);
                        if (keyCode == -6 || keyCode == 42) {
                            gameAction = 8;
                        } else if (keyCode == -7 || keyCode == 35) {
                            this.resumeState();
                        }
                        if (gameAction != 8 && gameAction != 5) {
                            return;
                        }
                        if (this.lineBreaks[0] < this.dialogTexts[this.dialogIndex].length() - 1 && this.lineBreaks[1] < this.dialogTexts[this.dialogIndex].length() - 1
                                && this.lineBreaks[2] < this.dialogTexts[this.dialogIndex].length() - 1 && this.lineBreaks[3] < this.dialogTexts[this.dialogIndex].length() - 1) {
                            this.phase = 3;
                            this.computeLineBreaks(this.lineBreaks[3]);
                            return;
                        }
                        if (this.dialogIndex >= this.dialogTexts.length - 1) {
                            this.resumeState();
                            return;
                        }
                        this.phase = 0;
                        ++this.dialogIndex;
                        this.computeLineBreaks(1);
                    }
                    return;
                // Modes 130 and 135, name entry for table 0 or 1. Up and down cycle the letter
                // under menuCursor through charset, wrapping both ways, and left and right move among
                // the three letters.
                case 130:
                case 135: {
                    int gameAction = this.getGameAction(keyCode);
                    if (keyCode == -6 || keyCode == 42) {
                        gameAction = 8;
                    }
                    switch (gameAction) {
                        case 1:
                            // Adding length - 1 before the modulo steps back one without going
                            // negative; if charset had 40 symbols, index 0 would become 39.
                            this.glyphIndex[this.menuCursor] = (this.glyphIndex[this.menuCursor] + GameCanvas.charset.length - 1) % GameCanvas.charset.length;
                            return;
                        case 2:
                            // (menuCursor + 2) % 3 is one step left with wrap, so 0 goes to 2.
                            this.menuCursor = (this.menuCursor + 2) % 3;
                            return;
                        case 5:
                            this.menuCursor = (this.menuCursor + 1) % 3;
                            return;
                        case 6:
                            this.glyphIndex[this.menuCursor] = (this.glyphIndex[this.menuCursor] + 1) % GameCanvas.charset.length;
                            return;
                        case 8: {
                            // Insert the new entry into the high score table, shifting lower entries down.
                            int tableOffset = (this.mode - 130) / 5 * 7;
                            this.frame = 0;
                            this.savedMode = this.mode;
                            if (this.rankRow != -1) {
                                for (int i = 6; i > this.rankRow; --i) {
                                    this.scores[tableOffset + i] = this.scores[tableOffset + i - 1];
                                    this.initials[tableOffset + i][0] = this.initials[tableOffset + i - 1][0];
                                    this.initials[tableOffset + i][1] = this.initials[tableOffset + i - 1][1];
                                    this.initials[tableOffset + i][2] = this.initials[tableOffset + i - 1][2];
                                    this.marks[tableOffset + i] = this.marks[tableOffset + i - 1];
                                }
                                this.scores[tableOffset + this.rankRow] = this.score;
                                this.initials[tableOffset + this.rankRow][0] = GameCanvas.charset[this.glyphIndex[0]];
                                this.initials[tableOffset + this.rankRow][1] = GameCanvas.charset[this.glyphIndex[1]];
                                this.initials[tableOffset + this.rankRow][2] = GameCanvas.charset[this.glyphIndex[2]];
                                this.marks[tableOffset + this.rankRow] = this.pilotIndex;
                                this.storeSave();
                            }
                            // Leaves through mode 180 whether or not an entry was stored.
                            this.pendingMode = this.mode;
                            this.mode = 180;
                            return;
                        }
                        default:
                            return;
                    }
                }
                // Mode 175: only back responds, starting a new game at level 1 on the setup
                // screen.
                case 175:
                    if (keyCode != -7 && keyCode != 35) {
                        return;
                    }
                    this.frame = 0;
                    this.level = 1;
                    this.savedMode = 30;
                    this.mode = 17;
                    return;
                default:
                    return;
            }
        } catch (Exception exception) {
            // An exception in any branch, such as an array index out of range, is printed and ends
            // handling of that key press.
            exception.printStackTrace();
        }
    }

   /*
    * Draws and updates a scrolling, rotatable playfield on a 176x220 screen. It paints a background
    * chosen by type, with horizon stripes, then steps a field of particles and smoke sprites outward
    * on each call, and moves shots whose depth advances and resets. Angles go through sin and cos,
    * which read the 180-entry table in sineTable; callers multiply by the result and shift right by
    * 10. Several draw methods also change state (particle stages, smoke depth, scrollX), so each
    * must run once per frame. tryLockOn raises a shared lock count in lockCount and resetActor lowers
    * it, and the score-table lookup picks the mode used afterwards.
    */
    // ────────────────────────────────────────────────────────────────────────
    //  Finds the high-score row the current score reaches
    // ────────────────────────────────────────────────────────────────────────


    private void updateRank()
    {
        // base picks the second seven-row table when the previous mode was 40. For example, row 2
        // then reads scores[9].
        int base = savedMode == 40 ? 7 : 0;

        // menuCursor and frame are reset before updateFrame runs, so it always sees frame 0 here,
        // even when the search below later sets frame to 11.
        menuCursor    = 0;
        frame  = 0;
        updateFrame();
        subState = 0;

        // The first row whose stored value is at most the score wins, so ties go to the earlier
        // row. If the score equals scores[base + 3] and rows 0..2 are higher, rankRow becomes
        // 3.
        for (int row = 0; row < 7; row++)
        {
            if (scores[base + row] <= score)
            {
                rankSuffix      = ".";
                rankRow  = row;
                mode    = savedMode == 40 ? 135 : 130;
                return;
            }
        }

        // No row matched. rankRow -1 marks this, frame becomes 11, and the mode is set
        // exactly as on a match.
        rankRow  = -1;
        frame  = 11;
        mode    = savedMode == 40 ? 135 : 130;
    }

    public final void keyReleased(int keyCode)
    {
        // While inputLocked is set, releases are ignored entirely.
        if (!this.inputLocked)
        {
            switch (this.mode)
            {

                case 15:
                case 20:
                case 25:
                case 30:
                case 35:
                case 40:
                    // Only modes 15..40 in steps of 5 react to a release; every other mode leaves
                    // direction unchanged.
                    this.direction = 9;
                    break;

                default:
                    break;
            }
        }
    }

    private int sin(int a)
    {
        // For a negative angle, sin(-a) = -sin(a): the sign flips, and for 180..359 the table
        // entry a - 180 is returned positive. Only one 360 is subtracted, so the angle must lie
        // within -719..719.
        if (a < 0)
        {
            if ((a = -a) >= 360) a -= 360;
            if (a >= 180) return  this.sineTable[a - 180];
            else          return -this.sineTable[a];
        }
        if (a >= 360) a -= 360;
        // Angles 180..359 reuse the first half-turn with the sign flipped. For example, 270
        // returns -sineTable[90].
        if (a  >= 180) return -this.sineTable[a - 180];
        else          return  this.sineTable[a];
    }

    private int cos(int a)
    {
        // cos(-a) equals cos(a), and cos(a) = sin(a + 90), so the angle is shifted and then looked
        // up like sin. Because only one 360 is subtracted, |a| must be below 630.
        if (a < 0) a = -a;
        a += 90;
        if (a >= 360) a -= 360;
        if (a  >= 180) return -this.sineTable[a - 180];
        else          return  this.sineTable[a];
    }

    private static void drawHorizonLine(Graphics g, int y)
    {
        g.drawLine(0, 110 + y, SCREEN_WIDTH, 110 + y);
    }

    private void drawHorizonBand(Graphics g, int yOffset, int scrollAngle)
    {
        // Both ends share one y, so inside drawSlopeFill dy is 0: the per-row loops never run, no
        // division by dy happens, and only the rectangle fills draw. The rectangles span y 30 to
        // 192.
        drawSlopeFill(g, 0, 110 + yOffset, 176, 110 + yOffset, 30, 192, scrollAngle);
    }

    private static void drawSlopeFill(Graphics g,
                                      int x1, int y1, int x2, int y2,
                                      int startY, int endY, int scrollAngle)
    {
        // Sorting the ends gives a width dx and a height dy that are never negative, whichever
        // order the points come in.
        int xMin, xMax, yMin, yMax;

        if (x2 > x1) { xMax = x2; xMin = x1; }
        else         { xMax = x1; xMin = x2; }

        int dx = xMax - xMin;

        if (y2 > y1) { yMax = y2; yMin = y1; }
        else         { yMax = y1; yMin = y2; }

        int dy = yMax - yMin;

        int dir;
        // dir is 0 when the angle is between 90 and 270 in either sign, so the view is turned past
        // a quarter turn. For example, 45 gives dir 1 and 180 gives dir 0.
        if (scrollAngle >= 0)
            dir = (scrollAngle >= 90 && scrollAngle <= 270) ? 0 : 1;
        else
            dir = (scrollAngle <= -90 && scrollAngle >= -270) ? 0 : 1;

        if (dir != 0)
        {
            if (y1 < y2)
            {
                // Each row i gets a width scaled by i / dy, so the filled edge widens linearly
                // down the slope. With dx 40 and dy 10, row 5 is 20 pixels wide.
                for (int i = 0; i < dy; i++)
                {
                    int w = dx * i / dy;
                    g.drawRect(x1, y1 + i, w, 1);
                }
                g.fillRect(x1, y2, dx, endY - y1);
                g.fillRect(0,  startY,  x1, endY);
            }
            else
            {
                for (int i = 0; i < dy; i++)
                {
                    int w = dx * i / dy;
                    g.drawRect(x2 - w, y2 + i, w, 1);
                }
                g.fillRect(x1, y1, dx, endY - y1);
                g.fillRect(x2, startY, 176 - x1, endY);
            }
        }
        else
        {
            if (y1 < y2)
            {
                for (int i = 0; i < dy; i++)
                {
                    // Here the width shrinks instead, dx * (dy - i) / dy. With dx 40 and dy 10 it
                    // runs 40, 36, ... 4.
                    int w = dx * (dy - i) / dy;
                    g.fillRect(x2, y1 + i, w, 1);
                }
                g.fillRect(x2, startY, dx, y1 - startY);
                g.fillRect(0, startY, x2, endY);
            }
            else
            {
                for (int i = 0; i < dy; i++)
                {
                    int w = dx * (dy - i) / dy;
                    g.fillRect(x2 + dx * i / dy, y2 + i, w, 1);
                }
                g.fillRect(x2, startY, dx, y2 - startY);
                g.fillRect(x1 - 1, startY, 176 - x1, endY);
            }
        }
    }

    private void drawBackground(Graphics g, int bgType, int scrollAngle)
    {
        // A larger scrollY moves every horizon line and particle up by the same amount.
        int y = -this.scrollY;

        // Each type fills the whole 176x220 screen first, so nothing from the previous frame shows
        // through. A bgType outside 1..5 paints nothing here.
        switch (bgType)
        {
            case 1:
            {
                g.setColor(6266879);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(2056127);
                drawHorizonBand(g, y, scrollAngle);

                g.setColor(8372223);
                drawHorizonLine(g, y - 16);
                drawHorizonLine(g, y - 12);
                drawHorizonLine(g, y -  9);
                drawHorizonLine(g, y -  7);
                drawHorizonLine(g, y -  6);
                drawHorizonLine(g, y -  5);
                drawHorizonLine(g, y -  3);

                g.setColor(10477567);
                drawHorizonLine(g, y -  4);
                drawHorizonLine(g, y -  2);
                drawHorizonLine(g, y -  1);

                g.setColor(12582911);
                drawHorizonLine(g, y);
                drawHorizonLine(g, y + 2);
                drawHorizonLine(g, y + 3);

                g.setColor(8380415);
                drawHorizonLine(g, y + 1);
                drawHorizonLine(g, y + 4);

                g.setColor(4169727);
                drawHorizonLine(g, y +  5);
                drawHorizonLine(g, y +  7);
                drawHorizonLine(g, y + 10);
                break;
            }
            case 2:
            {
                g.setColor(16744512);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(3548452);
                drawHorizonBand(g, y, scrollAngle);

                g.setColor(16754481);
                drawHorizonLine(g, y + 0 - 27);
                drawHorizonLine(g, y + 3 - 27);
                drawHorizonLine(g, y + 5 - 27);
                drawHorizonLine(g, y + 6 - 27);
                drawHorizonLine(g, y + 7 - 27);
                drawHorizonLine(g, y + 9 - 27);

                g.setColor(16765993);
                drawHorizonLine(g, y + 8  - 27);
                drawHorizonLine(g, y + 10 - 27);
                drawHorizonLine(g, y + 11 - 27);
                drawHorizonLine(g, y + 13 - 27);

                g.setColor(16774747);
                drawHorizonLine(g, y + 12 - 27);
                drawHorizonLine(g, y + 14 - 27);
                drawHorizonLine(g, y + 15 - 27);
                drawHorizonLine(g, y + 16 - 27);
                drawHorizonLine(g, y + 17 - 27);
                drawHorizonLine(g, y + 19 - 27);
                drawHorizonLine(g, y + 18 - 27);
                drawHorizonLine(g, y + 20 - 27);
                drawHorizonLine(g, y + 21 - 27);
                drawHorizonLine(g, y + 22 - 27);
                drawHorizonLine(g, y + 23 - 27);
                drawHorizonLine(g, y + 24 - 27);
                drawHorizonLine(g, y + 25 - 27);
                drawHorizonLine(g, y + 26 - 27);

                g.setColor(13410913);
                drawHorizonLine(g, y + 0);
                drawHorizonLine(g, y + 1);
                drawHorizonLine(g, y + 2);
                drawHorizonLine(g, y + 4);

                g.setColor(10515780);
                drawHorizonLine(g, y + 3);
                drawHorizonLine(g, y + 5);
                drawHorizonLine(g, y + 6);
                drawHorizonLine(g, y + 7);
                drawHorizonLine(g, y + 8);
                drawHorizonLine(g, y + 10);

                g.setColor(7097393);
                drawHorizonLine(g, y +  9);
                drawHorizonLine(g, y + 11);
                drawHorizonLine(g, y + 12);
                drawHorizonLine(g, y + 13);
                drawHorizonLine(g, y + 14);
                drawHorizonLine(g, y + 16);
                break;
            }
            case 3:
            {
                g.setColor(16760639);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(16768895);
                // Type 3 draws no band; its stripes are placed 5 rows below the horizon base used
                // by the other types.
                drawHorizonLine(g, y - 12 + 5);
                drawHorizonLine(g, y - 14 + 5);
                drawHorizonLine(g, y - 15 + 5);
                drawHorizonLine(g, y - 16 + 5);
                drawHorizonLine(g, y - 18 + 5);
                drawHorizonLine(g, y - 21 + 5);
                drawHorizonLine(g, y - 25 + 5);

                g.setColor(16777087);
                drawHorizonLine(g, y - 13 + 5);
                drawHorizonLine(g, y - 11 + 5);
                drawHorizonLine(g, y - 10 + 5);

                g.setColor(16777215);
                // Ten white lines cover y + 5 down to y - 4, drawn over some of the stripes above.
                for (int i = 0; i < 10; i++)
                    drawHorizonLine(g, y + 5 - i);

                g.setColor(14196799);
                for (int i = 0; i < 5; i++)
                    drawHorizonLine(g, y + 5 + i);

                g.setColor(15903551);
                drawHorizonLine(g, y + 5 + 5);

                g.setColor(16432447);
                drawHorizonLine(g, y + 7 + 5);
                break;
            }
            case 4:
            {
                g.setColor(2039615);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(12566463);
                drawHorizonBand(g, y + 3, scrollAngle);

                g.setColor(0, 0, 0);
                drawHorizonLine(g, y - 15);
                drawHorizonLine(g, y - 13);
                drawHorizonLine(g, y - 12);
                drawHorizonLine(g, y - 10);
                drawHorizonLine(g, y -  9);
                drawHorizonLine(g, y -  8);
                drawHorizonLine(g, y -  6);
                drawHorizonLine(g, y -  5);
                drawHorizonLine(g, y -  4);
                drawHorizonLine(g, y -  3);
                drawHorizonLine(g, y -  2);
                drawHorizonLine(g, y -  1);

                g.setColor(4153151);
                drawHorizonLine(g, y + 1);
                drawHorizonLine(g, y + 3);

                g.setColor(6258559);
                drawHorizonLine(g, y + 4);
                drawHorizonLine(g, y + 6);
                break;
            }
            case 5:
            {
                g.setColor(6266879);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(255, 255, 255);
                drawHorizonBand(g, y, scrollAngle);

                g.setColor(8372223);
                drawHorizonLine(g, y - 16);
                drawHorizonLine(g, y - 12);
                drawHorizonLine(g, y -  9);
                drawHorizonLine(g, y -  7);
                drawHorizonLine(g, y -  6);
                drawHorizonLine(g, y -  5);
                drawHorizonLine(g, y -  3);

                g.setColor(10477567);
                drawHorizonLine(g, y - 4);
                drawHorizonLine(g, y - 2);
                drawHorizonLine(g, y - 1);

                g.setColor(12582911);
                drawHorizonLine(g, y);
                drawHorizonLine(g, y + 1);
                drawHorizonLine(g, y + 3);
                break;
            }
        }

        // Mode 25 draws an extra image that follows scrollX. Mode 20 keeps scrollX as it
        // is, and any other mode forces it to 0, so the horizontal scroll only lasts in those two
        // modes.
        switch (this.mode)
        {
            case 20:
                break;

            case 25:
                g.drawImage(this.enemyImages[5],
                        88  - this.scrollX,
                        110 - this.scrollY - 20,
                        3); //HCENTER|VCENTER
                break;

            default:
                this.scrollX = 0;
                break;
        }

        // Drawing also advances every particle one stage, so calling this twice per frame doubles
        // their speed.
        if (this.mode != 90)
        {
            for (int j = 0; j < 20; j++)
            {
                this.particles[j].stage++;
                // Stages wrap from 9 to 0, so a particle that reaches the edge starts again near
                // the centre.
                if (this.particles[j].stage >= 10) this.particles[j].stage = 0;

                int px = 0, py = 0;
                // Each stage widens the lateral spread and moves the particle further below the
                // centre, which gives a perspective step. An x of 25 maps to px 0 in stage 0 (-50
                // + 25 * 100 / 50) and in stage 9 (-110 + 25 * 220 / 50).
                switch (this.particles[j].stage)
                {
                    case 0:
                        px = -50 + this.particles[j].x * 100 / 50;
                        py = -20 + 40 - this.scrollY;
                        break;
                    case 1:
                        px = -55 + this.particles[j].x * 110 / 50;
                        py = -22 + 44 - this.scrollY;
                        break;
                    case 2:
                        px = -60 + this.particles[j].x * 120 / 50;
                        py = -25 + 50 - this.scrollY;
                        break;
                    case 3:
                        px = -67 + this.particles[j].x * 134 / 50;
                        py = -30 + 60 - this.scrollY;
                        break;
                    case 4:
                        px = -75 + this.particles[j].x * 150 / 50;
                        py = -35 + 70 - this.scrollY;
                        break;
                    case 5:
                        px = -83 + this.particles[j].x * 166 / 50;
                        py = -43 + 86 - this.scrollY;
                        break;
                    case 6:
                        px = -90 + this.particles[j].x * 180 / 50;
                        py = -50 + 100 - this.scrollY;
                        break;
                    case 7:
                        px = -98 + this.particles[j].x * 196 / 50;
                        py = -60 + 120 - this.scrollY;
                        break;
                    case 8:
                        px = -105 + this.particles[j].x * 210 / 50;
                        py = -70 + 140 - this.scrollY;
                        break;
                    case 9:
                        px = -110 + this.particles[j].x * 220 / 50;
                        py = -80 + 160 - this.scrollY;
                        break;
                }

                // stage / 2 gives 0..4, so stages 0-1 use particleImages[4] and stages 8-9 use
                // particleImages[0]. The offset is rotated by the background angle around the screen
                // centre 88,110.
                this.drawRotatedImage(g, px, py, scrollAngle, this.particles[j].stage / 2, 88, 110);
            }
        }
    }

    private void initParticles()
    {
        for (int j = 0; j < 20; j++)
        {
            // j / 2 gives each pair of particles the same starting stage, spread evenly over 0..9.
            // Each Particle must already exist, since the array starts as null entries.
            this.particles[j].stage = j / 2;
        }
        // The x values lie in 0..50, where 25 is the centre line and 0 and 50 are the two sides,
        // as traced in drawBackground.
        this.particles[0].x = 0;
        this.particles[1].x = 50;
        this.particles[2].x = 10;
        this.particles[3].x = 30;
        this.particles[4].x = 0;
        this.particles[5].x = 40;
        this.particles[6].x = 25;
        this.particles[7].x = 50;
        this.particles[8].x = 10;
        this.particles[9].x = 40;
        this.particles[10].x = 25;
        this.particles[11].x = 50;
        this.particles[12].x = 10;
        this.particles[13].x = 40;
        this.particles[14].x = 0;
        this.particles[15].x = 50;
        this.particles[16].x = 0;
        this.particles[17].x = 40;
        this.particles[18].x = 10;
        this.particles[19].x = 30;
    }

    private void drawRotatedImage(Graphics g,
                                  int  localX,
                                  int  localY,
                                  int  angle,
                                  int  imgIdx,
                                  int  cx,
                                  int  cy)
    {
        // The offset is rotated by angle: x' = x cos + y sin, y' = -x sin + y cos. Multiplying
        // before the shift keeps precision, and >> 10 removes the table scale. On a negative
        // product, >> rounds toward minus infinity, so -3 >> 1 gives -2.
        int rx = localX * this.cos(angle) >> 10;
        int rx2 = localY * this.sin(angle) >> 10;
        int ry = -(localX * this.sin(angle) >> 10);
        int ry2 = localY * this.cos(angle) >> 10;
        g.drawImage(this.particleImages[4 - imgIdx], cx + rx + rx2, cy + ry + ry2, 3); //HCENTER|VCENTER
    }

    /**
     * Results go to screenPos instead of a return value. A divisor of zero throws
     * ArithmeticException.
     */
    private void computeScreenPos(int actorX,
                                  int actorY,
                                  int stage,
                                  int angle,
                                  int divisor)
    {
        // Moving the actor by 16,8 and scaling by (stage + 1) / divisor spreads positions as the
        // stage grows. An actor at 16,8 always lands on -scrollX, -scrollY before rotation.
        int ex = (actorX - 16) * (stage + 1) / divisor - this.scrollX;
        int ey = (actorY -  8) * (stage + 1) / divisor - this.scrollY;
        // Uses the same rotation as drawRotatedImage, centred on 88,110.
        this.screenPos[0] =  88 + (ex * this.cos(angle) >> 10) + (ey * this.sin(angle) >> 10);
        this.screenPos[1] = 110 - (ex * this.sin(angle) >> 10) + (ey * this.cos(angle) >> 10);
    }

    private void followPlayer()
    {
        // The player position is relative to the screen centre, so 88 and 110 are added to compare
        // it with enemy screen coordinates.
        int px = this.player.x + 88;
        int py = this.player.y + 110;
        int i;

        switch (this.level)
        {
            case 3:
            case 5:
                // Only actors[3] is tested, and all four slots move together by one pixel. x
                // always moves: with d = screen x - px, d < 2 steps right and anything else steps
                // left. So the group settles swinging between px + 1 and px + 2.
                if (this.actors[3].x - this.scrollX - px < 2)
                {
                    for (int j = 0; j < 4; j++) this.actors[j].x++;
                }
                else if (px - (this.actors[3].x - this.scrollX) < 2)
                {
                    for (int k = 0; k < 4; k++) this.actors[k].x--;
                }

                // y has a dead zone: below py - 8 it steps down, above py + 8 it steps up, and
                // between those it holds still.
                if (this.actors[3].y - (py - 10) < 2)
                {
                    for (i = 0; i < 4; i++) this.actors[i].y++;
                }
                else if (py + 10 - this.actors[3].y < 2)
                {
                    for (i = 0; i < 4; i++) this.actors[i].y--;
                }
                break;

            case 4:
                if (this.actors[3].x - this.scrollX - px < 2)
                {
                    for (int j = 0; j < 4; j++) this.actors[j].x++;
                }
                else if (px - (this.actors[3].x - this.scrollX) < 2)
                {
                    for (int k = 0; k < 4; k++) this.actors[k].x--;
                }

                // On level 4, y steps toward about py + 3, but stepping up only happens while
                // actors[3].y is over 120, so the group never rises to 120 or above the screen
                // row 120.
                if (this.actors[3].y - py < 3)
                {
                    for (int j = 0; j < 4; j++) this.actors[j].y++;
                }
                else if (py - this.actors[3].y < 3 && this.actors[3].y > 120)
                {
                    for (int j = 0; j < 4; j++) this.actors[j].y--;
                }
                break;
        }
    }

    /**
     * Puts the slot back at 0,16 with state 5, depth 0 and type 0.
     */
    private void resetActor(int idx)
    {
        this.actors[idx].x = 0;
        this.actors[idx].y = 16;
        this.actors[idx].state = 5;
        this.actors[idx].depth = 0;
        this.actors[idx].health = 0;

        // A slot counts toward lockCount only while its lock is 0 or more. Clearing the lock
        // first means a second reset of the same slot never decrements twice.
        if (this.actors[idx].lock >= 0)
        {
            this.actors[idx].lock = -1;
            if (this.lockCount > 0) this.lockCount--;
        }

        this.actors[idx].type   = 0;
        this.actors[idx].hit = false;
    }

    private void advanceActor(int idx, int motion)
    {
        switch (motion)
        {
            case 0:
            case 1:
            case 2:
                // Depth speeds up the further out it is. Starting from 0 it takes 32 calls to
                // reach 32, 8 more to reach 48, 4 to reach 64, then 4 steps of 8 to reach 96. That
                // is 48 calls before the reset.
                if      (this.actors[idx].depth >= 64) this.actors[idx].depth += 8;
                else if (this.actors[idx].depth >= 48) this.actors[idx].depth += 4;
                else if (this.actors[idx].depth >= 32) this.actors[idx].depth += 2;
                else                                     this.actors[idx].depth += 1;

                if (this.actors[idx].depth >= 96) this.resetActor(idx);
                break;
            case 3:
            case 4:
                // These field indexes run the shot inward, slowing as depth gets smaller: -8 at 48
                // and above, -4 from 32, then -1.
                if      (this.actors[idx].depth < 32) this.actors[idx].depth -= 1;
                else if (this.actors[idx].depth < 48) this.actors[idx].depth -= 4;
                else                                    this.actors[idx].depth -= 8;

                if (this.actors[idx].depth < 0)
                {
                    // In mode 25, each shot that passes depth 0 costs 5 from baseHealth. Reaching
                    // zero saves the mode in savedMode and switches to mode 50; otherwise
                    // hudRedraw is set to 2.
                    if (this.mode == 25)
                    {
                        this.baseHealth -= 5;
                        if (this.baseHealth <= 0)
                        {
                            this.subState      = 0;
                            this.savedMode  = this.mode;
                            this.mode    = 50;
                        }
                        else
                        {
                            this.hudRedraw = 2;
                        }
                    }
                    this.resetActor(idx);
                }
                break;
            case 5:
            case 6:
            case 7:
                if      (this.actors[idx].depth >= 64) this.actors[idx].depth += 8;
                else if (this.actors[idx].depth >= 48) this.actors[idx].depth += 4;
                else if (this.actors[idx].depth >= 32) this.actors[idx].depth += 2;
                else                                     this.actors[idx].depth += 1;

                if (this.actors[idx].depth >= 96) this.resetActor(idx);
                break;
        }
    }

    private void tryLockOn(int bx, int by, int bw, int bh, int idx)
    {
        // The shot's box is centred on bx,by. The player's 4x4 box is centred at 88 + x and 110 +
        // 3/5 of y + offsetY, so player.y 10 puts it at 116 + offsetY.
        if (!rectsOverlap(bx - bw / 2, by - bh / 2, bw, bh,
                88 + this.player.x - 2, 110 + 3 * this.player.y / 5 + this.offsetY - 2, 4, 4))
            return;

        // At the cap from playerStats[0], no new lock is counted. The first slot among 0..6
        // holding lock 0 gives its lock to idx, and if none holds one, idx gets nothing. A slot
        // that already holds a lock keeps it and is not counted again.
        if (this.actors[idx].lock < 0 && this.lockCount >= this.playerStats[0])
        {
            for (int i = 0; i < 7; i++)
            {
                if (this.actors[i].lock == 0)
                {
                    this.actors[i].lock = -1;
                    this.actors[idx].lock = 0;
                    break;
                }
            }
        }
        else
        {
            if (this.actors[idx].lock < 0) this.lockCount++;
            this.actors[idx].lock = 0;
        }

        int portraitSet;
        // In mode 20 the choice depends on the level: 0 for levels 3 and 5, 1 otherwise. In other
        // modes it depends on whether the slot's enemy type maps to 4 or less.
        if (this.mode == 20)
        {
            portraitSet = (this.level == 3 || this.level == 5) ? 0 : 1;
        }
        else
        {
            if (this.enemyTypes[this.actors[idx].type] <= 4)
                portraitSet = 0;
            else
                portraitSet = 1;
        }

        this.activeSlot = portraitSet;
    }

    private void drawSmoke(Graphics g)
    {
        for (int idx = 0; idx < 4; idx++)
        {
            // Only slots 0..3 in state 0 with depth under 10 are drawn. Each one steps once per
            // call, so a puff lasts ten calls.
            if (this.actors[idx].state != 0 || this.actors[idx].depth >= 10) continue;

            // Spread and drop grow with depth + 2. An x of 16 stays on the centre line at every
            // depth, 88 - 8(d + 2) + 16(d + 2) * 8 / 16 = 88, before scrollX.
            int sx = 88 - 8 * (this.actors[idx].depth + 2)
                    - this.scrollX
                    + this.actors[idx].x * (this.actors[idx].depth + 2) * 8 / 16;
            // y runs from 118 at depth 0 to 154 at depth 9, less scrollY.
            int sy = 110 + 4 * (this.actors[idx].depth + 2) - this.scrollY;

            // depth / 2 maps depths 0-1 to allyImages[4] and 8-9 to allyImages[0].
            g.drawImage(this.allyImages[4 - this.actors[idx].depth / 2],
                    sx, sy, 40); //BOTTOM|RIGHT
            this.actors[idx].depth++;

            // The player check runs once, on the step that reaches depth 10. The box reaches 116
            // rows above and 84 below the puff's anchor, and the player's 8x8 box is not centred
            // on its position.
            if (this.actors[idx].depth == 10)
            {
                if (!this.rolling && rectsOverlap(sx - 23, sy - 116, 47, 200,
                        this.player.x + 88, this.player.y + 110, 8, 8))
                {
                    this.bonusEnabled = false;
                    // hitDamage gates this block, so playerStats[5] and stageDamage change only on the
                    // first hit while hitDamage is 0.
                    if (this.hitDamage == 0)
                    {
                        this.playerStats[5]--;
                        this.hitDamage = 1;
                        this.stageDamage[this.mode == 40 ? 5 : this.level - 1] += this.hitDamage;
                    }
                    this.hudRedraw = 2;
                    // The player is set to state 11 only while playerStats[5] is still above
                    // zero after the hit.
                    if (this.playerStats[5] > 0) this.player.step = 11;
                }
                // State 1 stops the slot from being drawn or checked again until something sets it
                // back to 0.
                this.actors[idx].state = 1;
            }
        }
    }

   /*
    * Runs one frame of a pseudo-3D shooting stage: walkers in actors each get a screen point from
    * computeScreenPos and are then tested against the player's shots in gunShots, against homing
    * missiles and bomb blasts in missiles, and they fire their own shots from actorShots at the player.
    * computeScreenPos leaves its result in the shared screenPos array, so every caller reads screenPos
    * before the next projection overwrites it. actorShots[i] always belongs to walker actors[i].
    * Hits on the player lower playerStats[5], reduced by playerStats[1], and hitDamage limits
    * that to one charged hit until it is cleared. startLevel resets bullets and places the walkers
    * before the per-frame methods run.
    */
    /**
     * For each of the first seven walkers: projects it, picks a size frame from depth, tests
     * shots, handles its lock marker and draws it, alive or exploding.
     */
    private void updateWalkers(Graphics graphics) {
        for (int i = 0; i < 7; i++) {
            // Clamped copy used only for the frame so the image index stays in 0..4; the
            // projection still gets the unclamped depth. Depth 64 or more gives frame 0, depth 20
            // gives 4 - 1 = 3, depth 0 gives 4.
            int depth = actors[i].depth > 64 ? 64 : actors[i].depth;
            computeScreenPos(actors[i].x, actors[i].y, actors[i].depth, 0, 16);
            int frame = 4 - depth / 16;
            if (actors[i].health > 0) {
                // The hit box is a square of the image's shorter side: a 12 by 8 image tests as 8
                // by 8.
                int size = enemyImages[frame + actors[i].type * 5].getWidth(),
                        size2 = enemyImages[frame + actors[i].type * 5].getHeight();
                if (size > size2) {
                    size = size2;
                } else {
                    size2 = size;
                }
                tryLockOn(screenPos[0], screenPos[1], size, size2, i);
                for (int b = 0; b < 3; b++) {
                    // Walkers at depth 16 or less are never tested against shots.
                    if (actors[i].depth > 16 && (gunShots[b].depth - actors[i].depth / 16 <= 10 && gunShots[b].depth - actors[i].depth / 16 >= -10)) {
                        // The shot is a 4 by 4 box centred on (88 + x, 110 + offsetY + y * (depth
                        // + 1) / 5). For x 0, y 10, depth 4 and offsetY 0 the centre is (88, 120),
                        // so the box starts at (86, 118).
                        if (gunShots[b].active && rectsOverlap(screenPos[0] - size / 2, screenPos[1] - size2 / 2, size, size2, 88 + gunShots[b].x - 2, 110 + offsetY + gunShots[b].y * (gunShots[b].depth + 1) / 5 - 2, 4, 4)) {
                            // Each shot costs 5 health and is spent, so it can land on only one
                            // walker.
                            actors[i].health -= 5;
                            gunShots[b].active = false;
                            // The sound plays only for a walker still in its normal state, not for
                            // one already exploding.
                            if (actors[i].state == 0) {
                                playSoundEffect(0);
                            }
                        }
                    }
                }
                if (actors[i].lock >= 0) {
                    // A lock is dropped once the walker recedes past depth 64; the marker is still
                    // drawn this frame.
                    if (actors[i].depth > 64) {
                        actors[i].lock = -1;
                        if (lockCount > 0) {
                            lockCount--;
                        }
                    }
                    drawCrosshair(graphics, screenPos[0], screenPos[1], 6, 0xff0000);
                }
                // Only the exact depth 32 starts the effect, so it fires only when the walker's
                // depth steps pass through 32.
                if (actors[i].depth == 32) {
                    fireActorShot(i, screenPos[0], screenPos[1]);
                }
            }
            // Drawn even with no health left, so drawWalker can show the explosion states.
            drawWalker(graphics, screenPos[0], screenPos[1],
                    actors[i].type, frame, actors[i].state, actors[i].depth);
        }
    }

    /**
     * Moves and draws missile i: kind above 1 rises and runs a seven-stage blast counted in targetX,
     * any other kind homes on walker targetIndex and hits it.
     */
    private void updateMissile(Graphics graphics, int i) {
        if (missiles[i].active) {
            if (missiles[i].kind > 1) {
                // The missile rises one unit per frame until y is 16 while targetY creeps up to at
                // most 4; targetX does not change during the rise, so the switch stays on its
                // starting stage.
                if (missiles[i].y < 16) {
                    missiles[i].y++;
                    if (missiles[i].targetY < 4) {
                        missiles[i].targetY++;
                    }
                } else {
                    // On level 5 the missile ends once risen, without playing the blast stages.
                    if (level == 5) {
                        missiles[i].active = false;
                    } else {
                        missiles[i].targetX++;
                    }
                }
                // Mode 20 projects with zero rotation; other modes use the current rotation.
                if (mode == 20) {
                    computeScreenPos(missiles[i].x, missiles[i].y, missiles[i].depth, 0, 16);
                } else {
                    computeScreenPos(missiles[i].x, missiles[i].y, missiles[i].depth, rotation, 16);
                }
                // the stage counter drives the spreading blast
                switch (missiles[i].targetX) {
                    case 0: {
                        if (missiles[i].y > 4) {
                            // The two flank images spread 3 pixels per unit of y above 4: at y 10
                            // they sit 18 pixels left and right of centre.
                            graphics.drawImage(commonImages[25], screenPos[0] - (missiles[i].y - 4) * 3, screenPos[1] - 4 - 4, 3);
                            graphics.drawImage(commonImages[25], screenPos[0] + (missiles[i].y - 4) * 3, screenPos[1] - 4 - 4, 3);
                        }
                        graphics.drawImage(commonImages[25], screenPos[0], screenPos[1] - 4, 3);
                        break;
                    }
                    case 1: {
                        playSoundEffect(0);
                        graphics.drawImage(effectImages[0], screenPos[0], screenPos[1] - 4, 3);
                        break;
                    }
                    case 2: {
                        graphics.drawImage(effectImages[1], screenPos[0], screenPos[1] - 4, 3);
                        graphics.drawImage(effectImages[0], screenPos[0] - 60, screenPos[1] - 4, 3);
                        graphics.drawImage(effectImages[0], screenPos[0] + 60, screenPos[1] - 4, 3);
                        break;
                    }
                    case 3: {
                        graphics.drawImage(effectImages[2], screenPos[0], screenPos[1] - 4, 3);
                        graphics.drawImage(effectImages[1], screenPos[0] - 60, screenPos[1] - 4, 3);
                        graphics.drawImage(effectImages[1], screenPos[0] + 60, screenPos[1] - 4, 3);
                        graphics.drawImage(effectImages[0], screenPos[0], screenPos[1] - 4 - 8, 3);
                        break;
                    }
                    case 4: {
                        playSoundEffect(0);
                        graphics.drawImage(effectImages[2], screenPos[0] - 60, screenPos[1] - 4, 3);
                        graphics.drawImage(effectImages[2], screenPos[0] + 60, screenPos[1] - 4, 3);
                        graphics.drawImage(effectImages[1], screenPos[0], screenPos[1] - 4 - 8, 3);
                        graphics.drawImage(effectImages[0], screenPos[0] - 30, screenPos[1] - 4 - 8, 3);
                        graphics.drawImage(effectImages[0], screenPos[0] + 30, screenPos[1] - 4 - 8, 3);
                        break;
                    }
                    case 5: {
                        graphics.drawImage(effectImages[2], screenPos[0], screenPos[1] - 4 - 8, 3);
                        graphics.drawImage(effectImages[1], screenPos[0] - 30, screenPos[1] - 4 - 8, 3);
                        graphics.drawImage(effectImages[1], screenPos[0] + 30, screenPos[1] - 4 - 8, 3);
                        break;
                    }
                    // Last stage: the blast ends the missile and deals its 8 damage, only once, on
                    // this frame.
                    case 6: {
                        graphics.drawImage(effectImages[2], screenPos[0] - 30, screenPos[1] - 4 - 8, 3);
                        graphics.drawImage(effectImages[2], screenPos[0] + 30, screenPos[1] - 4 - 8, 3);
                        missiles[i].active = false;
                        if (mode == 20) {
                            // In mode 20 the first three walkers are hit whatever their depth or
                            // type.
                            for (int j = 0; j < 3; j++) {
                                actors[j].health -= 8;
                                actors[j].hit = true;
                            }

                        } else {
                            for (int j = 0; j < 7; j++) {
                                // Elsewhere only walkers whose type maps above 4 in enemyTypes and
                                // whose depth is at least 48 (depth / 16 of 3 or more) are hit.
                                if (enemyTypes[actors[j].type] > 4 && actors[j].depth / 16 >= 3) {
                                    actors[j].health -= 8;
                                    actors[j].hit = true;
                                }
                            }
                        }
                        break;
                    }
                }
            } else {
                // Steps x and y one unit per frame toward the target, stopping when equal.
                if (missiles[i].x > missiles[i].targetX) {
                    missiles[i].x--;
                } else if (missiles[i].x < missiles[i].targetX) {
                    missiles[i].x++;
                }
                if (missiles[i].y > missiles[i].targetY) {
                    missiles[i].y--;
                } else if (missiles[i].y < missiles[i].targetY) {
                    missiles[i].y++;
                }
                if (mode == 20) {
                    computeScreenPos(missiles[i].x, missiles[i].y, missiles[i].depth, 0, 16);
                } else {
                    computeScreenPos(missiles[i].x, missiles[i].y, missiles[i].depth, rotation, 16);
                }
                // Image index falls with depth: depth 64 uses 20, depth 16 uses 23.
                graphics.drawImage(commonImages[24 - missiles[i].depth / 16], screenPos[0], screenPos[1], 3);
                // Shifts the trail before storing the new point, oldest first, so each point moves
                // back one place without being lost.
                missiles[i].prevX2 = missiles[i].prevX;
                missiles[i].prevY2 = missiles[i].prevY;
                missiles[i].prevX = missiles[i].screenX;
                missiles[i].prevY = missiles[i].screenY;
                missiles[i].screenX = screenPos[0];
                missiles[i].screenY = screenPos[1];
                // The head and two trail points use matching images from three runs of five (9, 14
                // and 19 minus depth / 16).
                graphics.drawImage(commonImages[9 - missiles[i].depth / 16], missiles[i].screenX, missiles[i].screenY, 3);
                graphics.drawImage(commonImages[14 - missiles[i].depth / 16], missiles[i].prevX, missiles[i].prevY, 3);
                graphics.drawImage(commonImages[19 - missiles[i].depth / 16], missiles[i].prevX2, missiles[i].prevY2, 3);
                // Only h equal to targetIndex can be hit; the missile strikes when it reaches depth
                // 16 or is no deeper than its walker.
                for (int h = 0; h < 7; h++) {
                    if (missiles[i].targetIndex == h) {
                        if (missiles[i].depth == 16 || missiles[i].depth <= actors[h].depth) {
                            // A strike deals 8 damage, ends the missile, and clears both the missile's
                            // target and the walker's lock.
                            actors[h].health -= 8;
                            actors[h].hit = true;
                            missiles[i].active = false;
                            missiles[i].targetIndex = -1;
                            actors[h].lock = -1;
                            if (lockCount > 0) {
                                lockCount--;
                            }
                            // Hits are counted, and the sound played, only for a walker still in
                            // its normal state.
                            if (actors[h].state == 0) {
                                hits++;
                                playSoundEffect(0);
                            }
                        }
                    }
                }
                // Depth falls 4 per frame, so from 64 the missile reaches 16 after 12 frames and
                // expires on the next if it has not struck.
                if (missiles[i].depth > 16) {
                    missiles[i].depth -= 4;
                } else {
                    missiles[i].targetIndex = -1;
                    missiles[i].active = false;
                }
            }
        }
    }

    // Draws and moves the bullet fired by walker i, then checks it against the player.
    private void updateBullet(Graphics graphics, int i) {
        if (actorShots[i].active) {
            // Both stay 0 for any walker type not listed below.
            int damage = 0;
            int radius = 0;
            // In mode 30 the look and strength follow the class in enemyTypes: small shots deal 3,
            // trail shots deal 3 + level, so 5 on level 2.
            if (mode == 30) {
                switch (enemyTypes[actors[i].type]) {
                    case 3:
                    case 4:
                    case 6:
                        // The image steps with timer / 2; at timer 0 it is shotImages[5].
                        graphics.drawImage(shotImages[5 + actorShots[i].timer / 2], actorShots[i].prevX2, actorShots[i].prevY2, 3);
                        graphics.drawImage(shotImages[5 + actorShots[i].timer / 2], actorShots[i].x, actorShots[i].y, 3);
                        damage = 3;
                        radius = 2;
                        break;
                    default:
                        graphics.drawImage(commonImages[15 + actorShots[i].timer / 2], actorShots[i].prevX3, actorShots[i].prevY3, 3);
                        graphics.drawImage(commonImages[10 + actorShots[i].timer / 2], actorShots[i].prevX2, actorShots[i].prevY2, 3);
                        graphics.drawImage(commonImages[5 + actorShots[i].timer / 2], actorShots[i].prevX, actorShots[i].prevY, 3);
                        graphics.drawImage(commonImages[actorShots[i].timer / 2], actorShots[i].x, actorShots[i].y, 3);
                        damage = 3 + level;
                        radius = 6;
                        break;
                }
            } else {
                switch (actors[i].type) {
                    case 0:
                    case 3:
                    case 5:
                        graphics.drawImage(shotImages[5 + actorShots[i].timer / 2], actorShots[i].prevX2, actorShots[i].prevY2, 3);
                        graphics.drawImage(shotImages[5 + actorShots[i].timer / 2], actorShots[i].x, actorShots[i].y, 3);
                        damage = 5;
                        radius = 2;
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 6:
                        // timer values 9 to 16 show the shot charging at the walker
                        switch (actorShots[i].timer) {
                            case 9:
                                graphics.drawImage(commonImages[20], actorShots[i].x, actorShots[i].y - 3, 3);
                                graphics.drawImage(commonImages[6], actorShots[i].x, actorShots[i].y, 3);
                                graphics.drawImage(commonImages[11], actorShots[i].x, actorShots[i].y + 3, 3);
                                graphics.drawImage(commonImages[16], actorShots[i].x, actorShots[i].y + 6, 3);
                                break;
                            case 10:
                                graphics.drawImage(commonImages[21], actorShots[i].x, actorShots[i].y - 2, 3);
                                graphics.drawImage(commonImages[7], actorShots[i].x, actorShots[i].y, 3);
                                graphics.drawImage(commonImages[12], actorShots[i].x, actorShots[i].y + 2, 3);
                                graphics.drawImage(commonImages[17], actorShots[i].x, actorShots[i].y + 4, 3);
                                break;
                            case 11:
                                graphics.drawImage(commonImages[22], actorShots[i].x, actorShots[i].y - 1, 3);
                                graphics.drawImage(commonImages[8], actorShots[i].x, actorShots[i].y, 3);
                                graphics.drawImage(commonImages[13], actorShots[i].x, actorShots[i].y + 1, 3);
                                graphics.drawImage(commonImages[18], actorShots[i].x, actorShots[i].y + 2, 3);
                                break;
                            case 12:
                                graphics.drawImage(commonImages[23], actorShots[i].x, actorShots[i].y, 3);
                                graphics.drawImage(commonImages[9], actorShots[i].x, actorShots[i].y + 1, 3);
                                break;
                            case 13:
                                graphics.drawImage(commonImages[24], actorShots[i].x, actorShots[i].y - 3, 3);
                                // fall through
                            case 14:
                            case 15:
                            case 16:
                                // Timer 16 draws image 26 and timer 13 draws 29, plus the extra
                                // image drawn for 13.
                                graphics.drawImage(commonImages[42 - actorShots[i].timer], actorShots[i].x, actorShots[i].y - 3, 3);
                                break;
                            default:
                                graphics.drawImage(commonImages[15 + actorShots[i].timer / 2], actorShots[i].prevX3, actorShots[i].prevY3, 3);
                                graphics.drawImage(commonImages[10 + actorShots[i].timer / 2], actorShots[i].prevX2, actorShots[i].prevY2, 3);
                                graphics.drawImage(commonImages[5 + actorShots[i].timer / 2], actorShots[i].prevX, actorShots[i].prevY, 3);
                                graphics.drawImage(commonImages[actorShots[i].timer / 2], actorShots[i].x, actorShots[i].y, 3);
                                damage = 8;
                                radius = 6;
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Timer counts down: 16 to 13 hold the shot at the walker, 12 to 9 lift it 4 pixels a
            // frame, and below 9 it flies.
            switch (actorShots[i].timer) {
                case 9:
                    // aim at the player once, right before the shot leaves
                    actorShots[i].dx = (player.x + 88 - actorShots[i].x) / 8;
                    actorShots[i].dy = (player.y + 110 - actorShots[i].y) / 8;
                    // fall through
                case 10:
                case 11:
                case 12:
                    // During the lift the shot keeps following the walker's x but rises from its
                    // own y.
                    actorShots[i].x = actors[i].x - scrollX;
                    actorShots[i].y = actorShots[i].y - 4;
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                    actorShots[i].x = actors[i].x - scrollX;
                    actorShots[i].y = actors[i].y - scrollY;
                    break;
                default:
                    // Flight: shifts the three trail points back one place, then moves by dx and
                    // dy.
                    actorShots[i].prevX3 = actorShots[i].prevX2;
                    actorShots[i].prevY3 = actorShots[i].prevY2;
                    actorShots[i].prevX2 = actorShots[i].prevX;
                    actorShots[i].prevY2 = actorShots[i].prevY;
                    actorShots[i].prevX = actorShots[i].x;
                    actorShots[i].prevY = actorShots[i].y;
                    actorShots[i].x += actorShots[i].dx;
                    actorShots[i].y = actorShots[i].y + actorShots[i].dy;
                    break;
            }
            // While the timer runs the shot only moves and counts down; collision is tested from
            // timer 0 onward on every later frame.
            if (actorShots[i].timer > 0) {
                actorShots[i].timer--;
                return;
            }
            // The shot box has side 2 * radius around its point; the player box is 8 by 8 with its
            // corner at (player.x + 88, player.y + 110).
            if (rectsOverlap(actorShots[i].x - radius, actorShots[i].y - radius, radius * 2, radius * 2, player.x + 88, player.y + 110, 8, 8)) {
                // While rolling the hit costs nothing, but the flash and removal still happen.
                if (!rolling) {
                    // slot 1 lowers the damage taken from slot 5
                    if (damage - playerStats[1] > 0) {
                        if (hitDamage == 0) {
                            playerStats[5] -= damage - playerStats[1];
                            hitDamage = damage - playerStats[1];
                            stageDamage[mode == 40 ? 5 : level - 1] += hitDamage;
                        }
                    } else if (hitDamage == 0) {
                        playerStats[5]--;
                        hitDamage = 1;
                        stageDamage[mode == 40 ? 5 : level - 1] += hitDamage;
                    }
                }
                hudRedraw = 2;
                // The player enters state 11 only while slot 5 stays above zero.
                if (playerStats[5] > 0) {
                    player.step = 11;
                }
                actorShots[i].active = false;
            } else {
                // A miss is pushed away from the point (88, 110) by 3 more each frame, so it
                // speeds off screen and is dropped once it leaves 0..176 on either axis.
                if (actorShots[i].x < 88) {
                    actorShots[i].dx -= 3;
                    if (actorShots[i].x < 0) {
                        actorShots[i].active = false;
                    }
                } else {
                    actorShots[i].dx += 3;
                    if (actorShots[i].x > 176) {
                        actorShots[i].active = false;
                    }
                }
                if (actorShots[i].y < 110) {
                    actorShots[i].dy -= 3;
                    if (actorShots[i].y < 0) {
                        actorShots[i].active = false;
                    }
                } else {
                    actorShots[i].dy += 3;
                    if (actorShots[i].y > 176) {
                        actorShots[i].active = false;
                    }
                }
            }
        }
    }

    // state 0 draws the walker itself, higher states its explosion, smaller when far away
    private void drawWalker(Graphics graphics, int x, int y, int type, int frame, int state, int depth) {
        Image image;
        switch (state) {
            case 0:
                image = enemyImages[type * 5 + frame];
                break;
            case 1:
                // Depth above 48 uses effect images 0 to 2, nearer walkers use 3 to 5; any state
                // above 4 draws nothing.
                image = depth > 48 ? effectImages[0] : effectImages[3];
                break;
            case 2:
            case 3:
                image = depth > 48 ? effectImages[1] : effectImages[4];
                break;
            case 4:
                image = depth > 48 ? effectImages[2] : effectImages[5];
                break;
            default:
                return;
        }
        graphics.drawImage(image, x, y, 3);
    }

    /**
     * Picks one image by kind and draws it centred on (x, y); kind 0 picks a pose of the walker
     * facing toward targetX, kinds 1 to 4 show effect images, kind 5 uses gunnerImages[9], and any
     * other kind or pose draws nothing.
     */
    private void drawGunner(Graphics graphics, int x, int y, int targetX, int kind, int pose, boolean flash) {
        Image image;
        switch (kind) {
            case 0: {
                // 0 faces left, 1 ahead, 2 right
                int facing = x > targetX ? 0 : x < targetX ? 2 : 1;
                if (flash) {
                    // The flash image overrides every pose.
                    image = gunnerImages[10];
                    break;
                }
                switch (pose) {
                    case 0:
                        image = gunnerImages[8];
                        break;
                    case 1:
                        image = gunnerImages[7];
                        break;
                    case 2:
                        image = gunnerImages[6];
                        break;
                    case 3:
                        // Poses 3 and 4 add facing: pose 3 facing right gives index 5, pose 4
                        // facing left gives 0.
                        image = gunnerImages[facing + 3];
                        break;
                    case 4:
                        image = gunnerImages[facing];
                        break;
                    default:
                        return;
                }
                break;
            }
            case 1:
                image = effectImages[0];
                break;
            case 2:
            case 3:
                image = effectImages[1];
                break;
            case 4:
                image = effectImages[2];
                break;
            case 5:
                image = gunnerImages[9];
                break;
            default:
                return;
        }
        graphics.drawImage(image, x, y, 3);
    }

    /**
     * Resets all shots and actors, then places walker slot 3 and, for stages 1, 3, 4 and 5, three
     * walkers at depth 64, calling showProgress with 0, 2, 4 and 7 as it goes.
     */
    private void startLevel(int stage) {
        lockCount = 0;
        showProgress(StatsRecord.getText(221), 7, 0);
        // Every shot is turned off before the actors are reset, so no old shot lingers into the
        // new stage.
        for (int i = 0; i < 7; i++) {
            actorShots[i].active = false;
        }
        for (int i = 0; i < 7; i++) {
            resetActor(i);
        }
        showProgress(StatsRecord.getText(221), 7, 2);
        // Slot 3 always starts at depth 0 with health 5 and type equal to stage; stages 3 and 5
        // change its type to 2 afterwards.
        actors[3].type = stage;
        actors[3].depth = 0;
        actors[3].health = 5;
        actors[3].state = 0;
        showProgress(StatsRecord.getText(221), 7, 4);
        // Cleared here so stages without a case, and stage 2 apart from its values, start from
        // zero.
        baseHealth = 0;
        gaugeMax = 0;
        switch (stage) {
            case 1:
                // Stage 1: the centre walker at x 16 has 80 health, the flank walkers at x 10 and
                // 22 keep the 60 set in the loop.
                actors[3].x = 16;
                actors[3].y = 8;
                for (int i = 0; i < 3; i++) {
                    actors[i].depth = 64;
                    actors[i].state = 0;
                    actors[i].health = 60;
                    // Walkers start unlocked, so lockCount at 0 matches.
                    actors[i].lock = -1;
                }
                actors[0].x = 16;
                actors[0].y = 9;
                actors[0].type = 0;
                actors[0].health = 80;
                actors[1].x = 10;
                actors[1].y = 8;
                actors[1].type = 1;
                actors[2].x = 22;
                actors[2].y = 8;
                actors[2].type = 1;
                gaugeMax = 200;
                break;
            case 2:
                // Stage 2 places no walkers; it only sets baseHealth and gaugeMax to 35.
                baseHealth = 35;
                gaugeMax = 35;
                break;
            case 3:
            case 5:
                actors[3].x = 16;
                actors[3].y = 8;
                for (int i = 0; i < 3; i++) {
                    actors[i].depth = 64;
                    actors[i].state = 0;
                    actors[i].health = 80;
                    actors[i].lock = -1;
                }
                actors[0].x = 16;
                actors[0].y = 7;
                actors[0].type = 3;
                actors[1].x = 14;
                actors[1].y = 10;
                actors[1].type = 2;
                actors[3].type = 2;
                actors[2].x = 18;
                actors[2].y = 10;
                actors[2].type = 2;
                // Slot 4 also gets type 2, though its position and health come only from
                // resetActor.
                actors[4].type = 2;
                gaugeMax = 240;
                break;
            case 4:
                actors[3].x = 16;
                actors[3].y = 8;
                for (int i = 0; i < 3; i++) {
                    actors[i].depth = 64;
                    actors[i].state = 0;
                    actors[i].health = 60;
                    actors[i].lock = -1;
                }
                // Stage 4 keeps the centre walker at 80 health and puts two type 4 walkers at x 15
                // and 17, higher up at y 3.
                actors[0].x = 16;
                actors[0].y = 7;
                actors[0].type = 0;
                actors[0].health = 80;
                actors[1].x = 15;
                actors[1].y = 3;
                actors[1].type = 4;
                actors[2].x = 17;
                actors[2].y = 3;
                actors[2].type = 4;
                gaugeMax = 200;
                break;
            default:
                break;
        }
        showProgress(StatsRecord.getText(221), 7, 7);
    }

   /*
    * Runs one stage of a shooting game on a canvas. Each frame, runBossFight draws the background,
    * advances a spin animation and follows the player. It then paints and resolves hits for three
    * targets, actors[0..2], whose progress is gated by a fourth entry, actors[3], and checks
    * whether the stage is cleared. Shared public fields (actors, actorShots, gunShots,
    * scrollX, scrollY, frame, level) are read and written in place by every helper, so call
    * order inside a frame matters: hits are applied before paintEnemies resets the per-frame flags.
    * paintBossApproach drives an approach phase in which actors[3].depth climbs to 64, and only at 64 are
    * target positions locked and damage counted. When all three targets finish their countdown, stage
    * statistics and bonus awards are added to credits and score.
    */
    /**
     * starts enemy shots by restarting actorShots slots through fireActorShot at positions taken
     * from the scrolled target positions; the fire rate and pattern depend on level
     */
    private void fireEnemyShots() {
        // no shots for the first 20 frames after runBossFight resets frame
        if (frame < 20) {
            return;
        }
        switch (level) {
        case 1:
            // the modulo gates set the rate, every 5th frame for target 0 and every 8th for
            // targets 1 and 2; health > 0 keeps destroyed targets silent and active keeps a running slot
            // from being restarted
            if (actors[0].health > 0 && !actorShots[0].active && frame % 5 == 0) {
                fireActorShot(0, actors[0].x - scrollX, actors[0].y - scrollY);
            }
            if (actors[1].health > 0 && !actorShots[1].active && frame % 8 == 0) {
                fireActorShot(1, actors[1].x - scrollX, actors[1].y - scrollY);
            }
            if (actors[2].health > 0 && !actorShots[2].active && frame % 8 == 0) {
                fireActorShot(2, actors[2].x - scrollX, actors[2].y - scrollY);
            }
            break;
        case 2:
            for (int n = 0; n < 2; n++) {
                if (actors[n].health > 0 && !actorShots[n].active) {
                    // at depth of exactly 64 the shot starts from the scrolled target; from 32 to 63,
                    // and only while actors[3].health exceeds 1, it starts from the target minus (16,
                    // 8), tripled and scrolled. For example x=20, y=10 and zero scroll gives
                    // dx=12, dy=6 before the offsets about (88, 110)
                    if (actors[n].depth == 64) {
                        fireActorShot(n, actors[n].x - scrollX, actors[n].y - scrollY);
                    } else if (actors[n].depth >= 32 && actors[3].health > 1) {
                        int dx = (actors[n].x - 16) * 3 - scrollX;
                        int dy = (actors[n].y - 8) * 3 - scrollY;
                        fireActorShot(n, 88 + (dx * cos(0) >> 10), 110 + (dy * cos(0) >> 10));
                    }
                }
            }
            break;
        case 3:
        case 5:
            if (actors[0].health > 0 && !actorShots[0].active && frame % 3 == 0) {
                fireActorShot(0, actors[0].x - scrollX, actors[0].y - scrollY);
            }
            // every 4th frame targets 1 and 2 each start a pair, 14 and 30 pixels outward and 4
            // up, in slots 1/3 and 2/4; these two branches do not test health, and only the lower
            // slot's active is checked before both are restarted
            if (frame % 4 == 0) {
                if (!actorShots[1].active) {
                    fireActorShot(1, actors[1].x - scrollX - 14, actors[1].y - scrollY - 4);
                    fireActorShot(3, actors[1].x - scrollX - 30, actors[1].y - scrollY - 4);
                }
                if (!actorShots[2].active) {
                    fireActorShot(2, actors[2].x - scrollX + 14, actors[2].y - scrollY - 4);
                    fireActorShot(4, actors[2].x - scrollX + 30, actors[2].y - scrollY - 4);
                }
            }
            break;
        case 4:
            if (actors[0].health > 0 && !actorShots[0].active && frame % 4 == 0) {
                fireActorShot(0, actors[0].x - scrollX, actors[0].y - scrollY);
            }
            if (actors[1].health > 0 && !actorShots[1].active && frame % 8 == 0) {
                fireActorShot(1, actors[1].x - scrollX, actors[1].y - scrollY);
            }
            if (actors[2].health > 0 && !actorShots[2].active && frame % 8 == 0) {
                fireActorShot(2, actors[2].x - scrollX, actors[2].y - scrollY);
            }
            break;
        }
    }

    /**
     * draws the approach phase: the background, a step of actors[3].depth, then drawApproachingBoss, the
     * seven missiles, the status and the top bar
     */
    private void paintBossApproach(Graphics g) {
        drawBackground(g, level, 0);
        // starting from 0, depth runs 3, 6 up to 33, then 39, 45, 51, then 63 and 75, and is pulled
        // back to 64 on the next frame, so for one frame it is past 64 and positions are not yet
        // locked
        // step the depth towards 64, faster as it gets closer
        if (actors[3].depth >= 64)
            actors[3].depth = 64;
        else if (actors[3].depth >= 48)
            actors[3].depth += 12;
        else if (actors[3].depth >= 32)
            actors[3].depth += 6;
        else
            actors[3].depth += 3;
        // drawApproachingBoss runs after the step, so it sees this frame's depth
        drawApproachingBoss(g);
        for (int s = 0; s < 7; s++)
            updateMissile(g, s);
        drawPlayerStatus(g);
        drawTopBar(g);
    }

    /**
     * draws actors[3] and targets 0 to 2 at positions projected by computeScreenPos for the
     * current depth; once depth is exactly 64 the projected position plus the scroll is stored back as the
     * world position that later hit tests use
     */
    private void drawApproachingBoss(Graphics g) {
        // flips between 0 and 1 on every call
        this.phase = (this.phase == 0) ? 1 : 0;
        // depth / 16 goes 0 to 4 as depth goes 0 to 64, so this index falls from 4 to 0; for example depth=40
        // gives 4 - 2 = 2
        int d = 4 - actors[3].depth / 16;
        computeScreenPos(actors[3].x, actors[3].y, actors[3].depth, 0, 16);
        // level 2 draws one fixed image about (88, 110) and skips projecting and locking the
        // targets
        if (level == 2) {
            g.drawImage(this.enemyImages[6], 88 - this.scrollX, 110 - this.scrollY - 20, 3);
        } else {
            drawBoss(g, screenPos[0], screenPos[1], d, actors[3].state);
            if (actors[3].depth == 64) {
                actors[3].x = screenPos[0] + this.scrollX;
                actors[3].y = screenPos[1] + this.scrollY;
            }
            for (int s = 0; s < 3; s++) {
                computeScreenPos(actors[s].x, actors[s].y, actors[3].depth, 0, 16);
                // kinds 0 and 1 draw the same marker, kind 4 draws bossImages[6], and other
                // kinds draw nothing here but still have their position locked at 64
                switch (actors[s].type) {
                case 0:
                    drawGunner(g, screenPos[0], screenPos[1], player.x + 88 - this.scrollX, actors[s].state, actors[3].depth / 16, false);
                    break;
                case 1:
                    drawGunner(g, screenPos[0], screenPos[1], player.x + 88 - this.scrollX, actors[s].state, actors[3].depth / 16, false);
                    break;
                case 4:
                    g.drawImage(this.bossImages[6], screenPos[0], screenPos[1], 3);
                    break;
                }
                if (actors[3].depth == 64) {
                    actors[s].x = screenPos[0] + this.scrollX;
                    actors[s].y = screenPos[1] + this.scrollY;
                }
            }
        }
    }

    /**
     * draws the engaged phase: actors[3], the missiles, each target by its kind type with hit tests
     * against the active gun shot and tryLockOn, then bullets, and finally the countdown for destroyed
     * targets
     */
    private void paintEnemies(Graphics g) {
        int w, h;
        this.phase = (this.phase == 0) ? 1 : 0;
        int d = 4 - actors[3].depth / 16;
        drawBoss(g, actors[3].x - this.scrollX, actors[3].y - this.scrollY, d, actors[3].state);
        for (int s = 0; s < 7; s++)
            updateMissile(g, s);
        // combat runs only while actors[3].state is 0; runBossFight raises that state after a clear, which
        // stops firing and hit testing during the exit countdown
        if (actors[3].state == 0) {
            fireEnemyShots();
            for (int s = 0; s < 3; s++) {
                // ends as the highest-index gun shot with active true and depth equal to 2, or -1 if none;
                // it is recomputed per target because a hit usually clears that gun shot's active
                int activeIdx = -1;
                for (int b = 0; b < 3; b++) {
                    if (this.gunShots[b].active && this.gunShots[b].depth == 2)
                        activeIdx = b;
                }
                switch (actors[s].type) {
                case 0:
                    if (actors[s].health > 0) {
                        w = this.gunnerImages[1].getWidth();
                        h = this.gunnerImages[1].getHeight();
                        if (actors[3].depth == 64)
                            tryLockOn(actors[s].x - scrollX, actors[s].y - scrollY, w, h, s);
                        // the target box is centred on its scrolled position and sized from
                        // gunnerImages[1]; the shot is a 4x4 box at 88 + x - 2 and 110 + y*(depth+1)/5
                        // + offsetY - 2, so y=50 and depth=2 give a y of 110 + 30 + offsetY - 2
                        if (activeIdx != -1 && rectsOverlap(
                            actors[s].x - scrollX - w / 2, actors[s].y - scrollY - h / 2, w, h, 
                            88 + (this.gunShots[activeIdx]).x - 2, 110 + (this.gunShots[activeIdx]).y * ((this.gunShots[activeIdx]).depth + 1) / 5 + this.offsetY - 2, 4, 4)) {
                            // damage of 5 and consuming the shot count only once depth is 64; earlier
                            // an overlap only sets hit, which drawGunner receives
                            if (actors[3].depth == 64) {
                                actors[s].health -= 5;
                                this.gunShots[activeIdx].active = false;
                                if (actors[s].state == 0)
                                    playSoundEffect(0);
                            }
                            actors[s].hit = true;
                        }
                        drawGunner(g, actors[s].x - this.scrollX, actors[s].y - this.scrollY, player.x + 88 - this.scrollX, actors[s].state, actors[3].depth / 16, actors[s].hit);
                        if (actors[s].lock >= 0)
                            drawCrosshair(g, actors[s].x - this.scrollX, actors[s].y - this.scrollY, 6, 16711680);
                    } else {
                        // a destroyed target is always drawn with the flag set to true
                        drawGunner(g, actors[s].x - this.scrollX, actors[s].y - this.scrollY, player.x + 88 - this.scrollX, actors[s].state, actors[3].depth / 16, true);
                    }
                    break;
                // handled exactly like kind 0
                case 1:
                    if (actors[s].health > 0) {
                        w = this.gunnerImages[1].getWidth();
                        h = this.gunnerImages[1].getHeight();
                        if (actors[3].depth == 64)
                            tryLockOn(actors[s].x - scrollX, actors[s].y - scrollY, w, h, s);
                        if (activeIdx != -1 && rectsOverlap(
                            actors[s].x - scrollX - w / 2, actors[s].y - scrollY - h / 2, w, h, 
                            88 + (this.gunShots[activeIdx]).x - 2, 110 + (this.gunShots[activeIdx]).y * ((this.gunShots[activeIdx]).depth + 1) / 5 + this.offsetY - 2, 4, 4)) {
                            if (actors[3].depth == 64) {
                                actors[s].health -= 5;
                                this.gunShots[activeIdx].active = false;
                                if (actors[s].state == 0)
                                    playSoundEffect(0);
                            }
                            actors[s].hit = true;
                        }
                        drawGunner(g, actors[s].x - this.scrollX, actors[s].y - this.scrollY, player.x + 88 - this.scrollX, actors[s].state, actors[3].depth / 16, actors[s].hit);
                        if (actors[s].lock >= 0)
                            drawCrosshair(g, actors[s].x - this.scrollX, actors[s].y - this.scrollY, 6, 16711680);
                    } else {
                        drawGunner(g, actors[s].x - this.scrollX, actors[s].y - this.scrollY, player.x + 88 - this.scrollX, actors[s].state, actors[3].depth / 16, true);
                    }
                    break;
                // drawn only at depth of 64; while health > 0, bossImages[8] is drawn only on a frame a
                // shot hits, and the break leaves the switch so nothing else is drawn; once health
                // drops to 0 or below, bossImages[9] is drawn
                case 2:
                    w = this.bossImages[8].getWidth();
                    h = this.bossImages[8].getHeight();
                    if (actors[3].depth == 64) {
                        if (actors[s].health > 0) {
                            if (activeIdx != -1 && rectsOverlap(
                                actors[s].x - scrollX - w / 2, actors[s].y - scrollY - h / 2, w, h, 
                                88 + (this.gunShots[activeIdx]).x - 2, 110 + (this.gunShots[activeIdx]).y * ((this.gunShots[activeIdx]).depth + 1) / 5 + this.offsetY - 2, 4, 4)) {
                                actors[s].health -= 5;
                                this.gunShots[activeIdx].active = false;
                                if (actors[s].state == 0)
                                    playSoundEffect(0);
                                g.drawImage(this.bossImages[8], actors[s].x - this.scrollX, actors[s].y - this.scrollY, 3);
                            } 
                            break;
                        }  
                        g.drawImage(this.bossImages[9], actors[s].x - this.scrollX, actors[s].y - this.scrollY, 3);
                    }
                    break;
                // tryLockOn applies only after targets 1 and 2 are both down; a hit here leaves the
                // gun shot's active set, so the same shot can still hit later targets in this loop
                case 3:
                    if (actors[3].depth == 64) {
                        if (actors[s].health > 0) {
                            w = this.bossImages[5].getWidth();
                            h = this.bossImages[5].getHeight();
                            if (actors[1].health <= 0 && actors[2].health <= 0)
                                tryLockOn(actors[s].x - scrollX, actors[s].y - scrollY, w, h, s);
                            if (activeIdx != -1 && rectsOverlap(
                                actors[s].x - scrollX - w / 2, actors[s].y - scrollY - h / 2, w, h, 
                                88 + (this.gunShots[activeIdx]).x - 2, 110 + (this.gunShots[activeIdx]).y * ((this.gunShots[activeIdx]).depth + 1) / 5 + this.offsetY - 2, 4, 4)) {
                                actors[s].health -= 5;
                                if (actors[s].state == 0)
                                    playSoundEffect(0);
                                actors[s].hit = true;
                            } 
                            if (actors[s].hit) {
                                g.drawImage(this.bossImages[6], actors[s].x - this.scrollX, actors[s].y - this.scrollY, 3);
                            } else {
                                g.drawImage(this.bossImages[5], actors[s].x - this.scrollX, actors[s].y - this.scrollY, 3);
                            }
                            if (actors[s].lock >= 0)
                                drawCrosshair(g, actors[s].x - this.scrollX, actors[s].y - this.scrollY, 6, 16711680);
                            break;
                        }  
                        g.drawImage(this.bossImages[7], actors[s].x - this.scrollX, actors[s].y - this.scrollY, 3);
                    }
                    break;
                // shown and hit-tested while frame % 16 is 0 to 8, which is nine frames in every
                // sixteen; a destroyed kind-4 target shows bossImages[7]
                case 4:
                    if (actors[3].depth == 64) {
                        if (actors[s].health > 0) {
                            // blinking target: only visible and hittable on part of the cycle
                            if (this.frame % 16 <= 8) {
                                w = this.bossImages[6].getWidth();
                                h = this.bossImages[6].getHeight();
                                tryLockOn(actors[s].x - scrollX, actors[s].y - scrollY, w, h, s);
                                if (activeIdx != -1 && rectsOverlap(
                                    actors[s].x - scrollX - w / 2, actors[s].y - scrollY - h / 2, w, h, 
                                    88 + (this.gunShots[activeIdx]).x - 2, 110 + (this.gunShots[activeIdx]).y * ((this.gunShots[activeIdx]).depth + 1) / 5 + this.offsetY - 2, 4, 4)) {
                                    actors[s].health -= 5;
                                    this.gunShots[activeIdx].active = false;
                                    if (actors[s].state == 0)
                                        playSoundEffect(0);
                                    actors[s].hit = true;
                                } 
                                if (actors[s].hit) {
                                    g.drawImage(this.bossImages[8], actors[s].x - this.scrollX, actors[s].y - this.scrollY, 3);
                                } else {
                                    g.drawImage(this.bossImages[6], actors[s].x - this.scrollX, actors[s].y - this.scrollY, 3);
                                }
                                if (actors[s].lock >= 0)
                                    drawCrosshair(g, actors[s].x - this.scrollX, actors[s].y - this.scrollY, 6, 16711680);
                                break;
                            }  
                            break;
                        }  
                        g.drawImage(this.bossImages[7], actors[s].x - this.scrollX, actors[s].y - this.scrollY, 3);
                    }
                    break;
                }
            }
        }
        // bullets move after the targets are resolved, so a target's hit state this frame does not
        // depend on bullet movement
        for (int n = 0; n < 7; n++)
            updateBullet(g, n);
        // hit on targets lasts one frame: it is cleared after drawing, so a hit flashes once
        for (int i = 0; i < 3; i++) {
            actors[i].hit = false;
            if (actors[i].health <= 0) {
                // lock is set to -1 only on the first destroyed frame, so lockCount drops once per
                // target; state then rises one per frame up to 5, the value runBossFight counts as cleared
                if (actors[i].state == 0 && actors[i].lock != -1) {
                    actors[i].lock = -1;
                    if (this.lockCount > 0)
                        this.lockCount--;
                } 
                if (actors[i].state < 5)
                    actors[i].state++;
            } 
        } 
    }

    /**
     * one frame of the engaged phase; the clear check runs after paintEnemies so it sees this
     * frame's state values
     */
    private void runBossFight(Graphics g) {
        drawBackground(g, level, 0);

        // animTick below 0 turns +45 and moves player.x by +4 per frame, above 0 the reverse;
        // eight frames reach 360, so the player moves 32 pixels before rolling clears; with
        // animTick at 0 rolling stays set and nothing moves
        if (rolling) {
            if (animTick < 0) {
                rotation += 45;
                player.x += 4;
                if (rotation >= 360) {
                    rotation = 0;
                    animTick = 0;
                    rolling = false;
                } 
            } else if (animTick > 0) {
                rotation -= 45;
                player.x -= 4;
                if (rotation <= -360) {
                    rotation = 0;
                    animTick = 0;
                    rolling = false;
                } 
            } 
        } 
        followPlayer();
        paintEnemies(g);
        drawGunShots(g);
        drawPlayerStatus(g);
        // counts targets whose countdown in state has reached 5
        int cleared = 0;
        for (int i = 0; i < 3; i++) {
            if (actors[i].state == 5)
                cleared++;
        } 
        // frame is reset on every cleared frame, which also keeps fireEnemyShots silent
        if (cleared == 3) {
            this.frame = 0;
            // level 3 leaves by moving all four entries up 4 per frame until actors[3].y goes
            // below 0, then awards and opens the page in one step
            if (level == 3) {
                if (actors[3].y < 0) {
                    recordStageStats();
                    subState = 0;
                    menuCursor = 0;
                    // gives 30, 40, 50 and 60 for levels 1 to 4, and 50 from level 5 on
                    bonusScores[0] = (level < 5) ? (30 + (level - 1) * 10) : 50;
                    this.bonusScores[1] = this.bonusEnabled ? (15 + level * 5) : 0;
                    this.bonusScores[2] = this.stageKills[level - 1];
                    // for example accuracy 80 and stageKills 2 give 80 * (500 + 400) / 100 = 720
                    this.bonusScores[3] = this.accuracies[level - 1] * (500 + this.stageKills[level - 1] * 200) / 100;
                    this.bonusScores[4] = this.playerStats[5] * 100;
                    credits += this.bonusScores[0] + this.bonusScores[1] + this.bonusScores[2];
                    score += this.bonusScores[3] + this.bonusScores[4];
                    this.direction = 9;
                    loadTextLines(level, 2);
                    showText(0);
                } else {
                    for (int i = 0; i < 4; i++)
                        actors[i].y -= 4;
                } 
            } else {
                // the awards are given only on the first cleared frame, while actors[3].state is
                // still 0; the increment below stops a second award
                this.subState = 0;
                this.menuCursor = 0;
                if (actors[3].state == 0) {
                    recordStageStats();
                    this.bonusScores[0] = (this.level < 5) ? (30 + (this.level - 1) * 10) : 50;
                    this.bonusScores[1] = this.bonusEnabled ? (15 + this.level * 5) : 0;
                    this.bonusScores[2] = this.stageKills[this.level - 1];
                    this.bonusScores[3] = this.accuracies[this.level - 1] * (500 + this.stageKills[this.level - 1] * 200) / 100;
                    this.bonusScores[4] = this.playerStats[5] * 100;
                    this.credits += this.bonusScores[0] + this.bonusScores[1] + this.bonusScores[2];
                    this.score += this.bonusScores[3] + this.bonusScores[4];
                } 
                // state counts from 0 to 25 over 25 cleared frames, and the next frame opens the text
                // page, or on level 5 copies mode into textCallerMode and calls resumeState
                if (actors[3].state > 24) {
                    direction = 9;
                    if (level != 5) {
                        loadTextLines(level, 2);
                        showText(0);
                    } else {
                        textCallerMode = mode;
                        resumeState();
                    } 
                } else {
                    actors[3].state++;
                } 
            } 
        } 
        // as frame counts 7 to 17, arrows appear for target 0, then 1, then 2, and each one steps
        // its last argument from 0 to 1 to 2; outside that range none are drawn
        switch (frame) {
        case 7:
            drawTargetCallout(g, actors[0].x - scrollX, actors[0].y - scrollY, 0, 0);
            break;
        case 8:
            drawTargetCallout(g, actors[0].x - scrollX, actors[0].y - scrollY, 0, 0);
            drawTargetCallout(g, actors[1].x - scrollX, actors[1].y - scrollY, 1, 0);
            break;
        case 9:
            drawTargetCallout(g, actors[0].x - scrollX, actors[0].y - scrollY, 0, 1);
            drawTargetCallout(g, actors[1].x - scrollX, actors[1].y - scrollY, 1, 0);
            drawTargetCallout(g, actors[2].x - scrollX, actors[2].y - scrollY, 2, 0);
            break;
        case 10:
            drawTargetCallout(g, actors[0].x - scrollX, actors[0].y - scrollY, 0, 1);
            drawTargetCallout(g, actors[1].x - scrollX, actors[1].y - scrollY, 1, 1);
            drawTargetCallout(g, actors[2].x - scrollX, actors[2].y - scrollY, 2, 0);
            break;
        case 11:
        case 13:
        case 15:
            drawTargetCallout(g, actors[0].x - scrollX, actors[0].y - scrollY, 0, 1);
            drawTargetCallout(g, actors[1].x - scrollX, actors[1].y - scrollY, 1, 1);
            drawTargetCallout(g, actors[2].x - scrollX, actors[2].y - scrollY, 2, 1);
            break;
        case 12:
        case 14:
        case 16:
        case 17:
            drawTargetCallout(g, actors[0].x - scrollX, actors[0].y - scrollY, 0, 2);
            drawTargetCallout(g, actors[1].x - scrollX, actors[1].y - scrollY, 1, 2);
            drawTargetCallout(g, actors[2].x - scrollX, actors[2].y - scrollY, 2, 2);
            break;
        } 
        // drawn last so it paints over the scene
        drawTopBar(g);
    }

    /**
     * stores this level's hit percentage, rebuilds the totals in entry 5 and clears bonusEnabled
     * unless the level's condition holds
     */
    private void recordStageStats() {
        // for example hits 12 and missilesLaunched 15 give 80; fewer than 1 missile gives 0 and avoids
        // dividing by zero
        if (this.missilesLaunched >= 1) {
            this.accuracies[level - 1] = this.hits * 100 / this.missilesLaunched;
        } else {
            this.accuracies[level - 1] = 0;
        } 
        // the totals over entries 0 to 4 are rebuilt from zero each time, and not at all when
        // savedMode is 40
        if (this.savedMode != 40) {
            this.stageKills[5] = 0;
            this.accuracies[5] = 0;
            this.stageDamage[5] = 0;
            for (int i = 0; i < 5; i++) {
                this.stageKills[5] += this.stageKills[i];
                this.accuracies[5] += this.accuracies[i];
                this.stageDamage[5] += this.stageDamage[i];
            } 
        } 
        // the bonus flag is lost when the stage's condition is not met
        switch (level) {
        // level 1 keeps the flag with playerStats[5] at 20 or more, level 4 with stageKills[3] at
        // 30 or more, level 5 always loses it, and every other level returns early and keeps it
        case 1:
            if (this.playerStats[5] >= 20)
                return; 
            break;
        case 4:
            if (this.stageKills[3] >= 30)
                return; 
            break;
        case 5:
            break;
        default:
            return;
        } 
        this.bonusEnabled = false;
    }

   /*
    * Draws each screen of the game on a 176 by 220 canvas and, while drawing, advances the state for
    * the next frame, so every routine here is both a painter and an updater. The mode and subState
    * fields select which routine runs. Those routines share rotation, rolling, animTick, frame,
    * rollGauge, score and player.step, so calling one twice in a frame advances the animations
    * twice. drawPlayerStatus can move the game to mode 50, and the intro in drawStartScreen ends by
    * setting mode 10. The menu and loading routines force an immediate repaint by calling
    * serviceRepaints after repaint.
    */
    
    /**
     * Draws a 12 by 12 box centred on (x, y). When state is at least 1 it adds a leader line, a 9
     * pixel diagonal then a 55 pixel horizontal run, and when state is 2 it adds text 98 at the
     * end of that line. Levels 3 and 5 use different geometry. A dir outside 0 to 2 draws only the
     * box.
     */
    private void drawTargetCallout(final Graphics graphics, final int x, final int y, final int dir, final int state) {
        graphics.setColor(COLOR_BRIGHT_GREEN);
        graphics.drawRect(x - 6, y - 6, 12, 12);
        switch (dir) {
            case 0: {
                if (this.level == 3 || this.level == 5) {
                    if (state >= 1) {
                        graphics.drawLine(x - 10, y - 10, x - 10 - 9, y - 10 - 9);
                        graphics.drawLine(x - 10 - 9, y - 10 - 9, x - 10 - 9 - 55, y - 10 - 9);
                    }
                    if (state == 2) {
                        this.drawText(graphics, StatsRecord.getText(98), x - 10 - 9 - 55 + 12, y - 10 - 9 - 6, 0, TOP_LEFT);
                        break;
                    }
                    break;
                }
                else {
                    if (state >= 1) {
                        graphics.drawLine(x - 10, y + 10, x - 10 - 9, y + 10 + 5);
                        graphics.drawLine(x - 10 - 9, y + 10 + 5, x - 10 - 9 - 55, y + 10 + 5);
                    }
                    if (state == 2) {
                        this.drawText(graphics, StatsRecord.getText(98), x - 10 - 9 - 55 + 12, y + 6, 0, 36);
                        break;
                    }
                    break;
                }
            }
            case 1: {
                if (this.level == 3 || this.level == 5) {
                    if (state >= 1) {
                        graphics.drawLine(x - 6, y + 5 - 17 + 3, x - 9, y + 5 - 17);
                        graphics.drawLine(x - 9, y + 5 - 17, x - 9 - 55, y + 5 - 17);
                    }
                    if (state == 2) {
                        this.drawText(graphics, StatsRecord.getText(98), x - 10 - 9 - 55 + 22, y - 17, 0, 36);
                        break;
                    }
                    break;
                }
                else {
                    if (state >= 1) {
                        graphics.drawLine(x - 10, y - 10, x - 10 - 9, y - 10 - 9);
                        graphics.drawLine(x - 10 - 9, y - 10 - 9, x - 10 - 9 - 55, y - 10 - 9);
                    }
                    if (state == 2) {
                        // level / 4 is integer division, so only levels 4 and up shift the label.
                        // Level 4 moves it 20 pixels left, and level 5 never gets here because the
                        // branch above catches it.
                        this.drawText(graphics, StatsRecord.getText(98), x - 19 - 55 + 35 - this.level / 4 * 20, y - 10 - 9 - 6, 0, TOP_LEFT);
                        break;
                    }
                    break;
                }
            }
            case 2: {
                if (this.level == 3 || this.level == 5) {
                    if (state >= 1) {
                        graphics.drawLine(x + 10 + 3, y + 5 - 17 + 3, x + 10 + 6, y + 5 - 17);
                        graphics.drawLine(x + 10 + 6, y + 5 - 17, x + 10 + 6 + 55, y + 5 - 17);
                    }
                    if (state == 2) {
                        this.drawText(graphics, StatsRecord.getText(98), x + 10 + 9 - 24, y - 17, 0, 36);
                        break;
                    }
                    break;
                }
                else {
                    if (state >= 1) {
                        graphics.drawLine(x + 10, y - 10, x + 10 + 9, y - 10 - 9);
                        graphics.drawLine(x + 10 + 9, y - 10 - 9, x + 10 + 9 + 55, y - 10 - 9);
                    }
                    if (state == 2) {
                        // Mirror of the dir 1 case: at level 4 the label moves 20 pixels right
                        // instead of left.
                        this.drawText(graphics, StatsRecord.getText(98), x + 19 - 36 + this.level / 4 * 20, y - 10 - 9 - 6, 0, TOP_LEFT);
                        break;
                    }
                    break;
                }
            }
        }
    }

    
    /**
     * Draws the target sprite at (x, y). State 0 is the resting pose, with extra level-specific
     * sprites when actors[3].depth divided by 16 equals 4. Any other state is a step in a hit
     * effect that cycles every 8 steps.
     */
    private void drawBoss(final Graphics graphics, final int x, final int y, final int index, final int state) {
        if (state == 0) {
            switch (this.level) {
                case 1: {
                    if (this.actors[3].depth / 16 == 4) {
                        // phase picks between bossImages 5 and 6 here, and between pairs 9/10
                        // and 11/12 at level 4, so phase is expected to be 0 or 1.
                        graphics.drawImage(this.bossImages[5 + this.phase], x, y + 30, 3);
                    }
                    graphics.drawImage(this.bossImages[index], x, y, 3);
                    break;
                }
                case 3:
                case 5: {
                    graphics.drawImage(this.bossImages[index], x, y, 3);
                    break;
                }
                case 4: {
                    graphics.drawImage(this.bossImages[index], x, y, 3);
                    if (this.actors[3].depth / 16 == 4) {
                        graphics.drawImage(this.bossImages[9 + this.phase], x - 30, y + 22, 3);
                        graphics.drawImage(this.bossImages[11 + this.phase], x + 30, y + 22, 3);
                        break;
                    }
                    break;
                }
            }
        }
        else {
            // every eighth step only plays the sound, without drawing
            if ((state - 1) % 8 == 0) {
                // Returns before drawing, so states 1, 9, 17 and 25 show neither the sprite nor
                // the effect that frame.
                this.playSoundEffect(0);
                return;
            }
            switch (this.level) {
                case 4: {
                    // At level 4 an active effect always shows sprite 0 rather than the given
                    // index. Level 2 draws no sprite in this state.
                    graphics.drawImage(this.bossImages[0], x, y, 3);
                    break;
                }
                case 1:
                case 3:
                case 5: {
                    graphics.drawImage(this.bossImages[index], x, y, 3);
                    break;
                }
            }
            // the effect moves through three positions as the state advances
            if (state < 10) {
                // Effect frames run 1 to 7 at each position. For example, state 5 gives frame 4 on
                // the left, state 12 gives frame 3 in the centre, and state 20 gives frame 3 on
                // the right.
                this.drawEffectFrame(graphics, state - 1, x - 30, y - 10);
            }
            else if (state < 18) {
                this.drawEffectFrame(graphics, state - 9, x, y + 10);
            }
            else {
                this.drawEffectFrame(graphics, state - 17, x + 30, y);
            }
        }
    }

    
    /**
     * Per-frame body of the main play screen. It draws the background first, then applies the
     * spin, then draws and updates the seven missile slots, then the overlays, and finally advances
     * frame and enemy positions.
     */
    private void drawFlakPhase(final Graphics g) {
        this.drawBackground(g, this.level, 0);
        // spin through a full turn in 45 degree steps while shifting the player sideways
        if (this.rolling) {
            // A negative animTick spins forward and a positive one spins back. A full turn takes 8
            // frames, so the player ends up 32 pixels to the side. If rolling is set while animTick
            // is 0, nothing advances and rolling stays set.
            if (this.animTick < 0) {
                this.rotation += 45;
                this.player.x += 4;
                if (this.rotation >= 360) {
                    this.rotation = 0;
                    this.animTick = 0;
                    this.rolling = false;
                }
            }
            else if (this.animTick > 0) {
                this.rotation -= 45;
                this.player.x -= 4;
                if (this.rotation <= -360) {
                    this.rotation = 0;
                    this.animTick = 0;
                    this.rolling = false;
                }
            }
        }
        this.drawSmoke(g);
        this.updateMissile(g, 0);
        this.updateMissile(g, 1);
        this.updateMissile(g, 2);
        this.updateMissile(g, 3);
        this.updateMissile(g, 4);
        this.updateMissile(g, 5);
        this.updateMissile(g, 6);
        this.drawGunShots(g);
        this.drawPlayerStatus(g);
        this.drawTopBar(g);
        // frame is also the clock that drawRollBar uses to refill the gauge, so it must advance
        // exactly once per drawn frame.
        ++this.frame;
        this.updateFlak();
    }

    
    /**
     * Attack-phase frame. The spin is applied before drawing here, then walkers, missiles and
     * bullets are drawn. Each of actors 0 to 6 then either fires or, once its health drops to zero
     * or below, runs the kill bookkeeping.
     */
    private void drawAttackPhase(final Graphics g) {
        if (this.rolling) {
            if (this.animTick < 0) {
                // 30 degree steps take 12 frames per full turn, and unlike drawFlakPhase the player
                // is not moved.
                this.rotation += 30;
                if (this.rotation >= 360) {
                    this.rotation = 0;
                    this.animTick = 0;
                    this.rolling = false;
                }
            }
            else if (this.animTick > 0) {
                this.rotation -= 30;
                if (this.rotation <= -360) {
                    this.rotation = 0;
                    this.animTick = 0;
                    this.rolling = false;
                }
            }
        }
        this.drawBackground(g, this.level, 0);
        this.updateWalkers(g);
        this.updateMissile(g, 0);
        this.updateMissile(g, 1);
        this.updateMissile(g, 2);
        this.updateMissile(g, 3);
        this.updateMissile(g, 4);
        this.updateMissile(g, 5);
        this.updateMissile(g, 6);
        this.updateBullet(g, 0);
        this.updateBullet(g, 1);
        this.updateBullet(g, 2);
        this.updateBullet(g, 3);
        this.updateBullet(g, 4);
        this.updateBullet(g, 5);
        this.updateBullet(g, 6);
        // a destroyed actor is counted and scored on the fourth frame after its death
        if (this.actors[0].health > 0) {
            // The actor's type selects the shot kind through enemyTypes.
            this.advanceActor(0, this.enemyTypes[this.actors[0].type]);
        }
        else {
            // state keeps climbing every frame while the actor is dead. The equality test
            // therefore fires exactly once per death, which stops it from being scored repeatedly.
            ++this.actors[0].state;
            if (this.actors[0].state == 4) {
                if (this.actors[0].lock != -1 && this.lockCount > 0) {
                    --this.lockCount;
                }
                // Mode 40 credits 1 point to stageKills[5]. Any other mode credits 200 points to the
                // tally for the current level, for example stageKills[0] at level 1.
                if (this.mode == 40) {
                    ++this.stageKills[5];
                    this.score += 1;
                }
                else {
                    ++this.stageKills[this.level - 1];
                    this.score += 200;
                }
                this.hudRedraw = 1;
            }
        }
        if (this.actors[1].health > 0) {
            this.advanceActor(1, this.enemyTypes[this.actors[1].type]);
        }
        else {
            ++this.actors[1].state;
            if (this.actors[1].state == 4) {
                if (this.actors[1].lock != -1 && this.lockCount > 0) {
                    --this.lockCount;
                }
                if (this.mode == 40) {
                    ++this.stageKills[5];
                    this.score += 1;
                }
                else {
                    ++this.stageKills[this.level - 1];
                    this.score += 200;
                }
                this.hudRedraw = 1;
            }
        }
        if (this.actors[2].health > 0) {
            this.advanceActor(2, this.enemyTypes[this.actors[2].type]);
        }
        else {
            ++this.actors[2].state;
            if (this.actors[2].state == 4) {
                if (this.actors[2].lock != -1 && this.lockCount > 0) {
                    --this.lockCount;
                }
                if (this.mode == 40) {
                    ++this.stageKills[5];
                    this.score += 1;
                }
                else {
                    ++this.stageKills[this.level - 1];
                    this.score += 200;
                }
                this.hudRedraw = 1;
            }
        }
        if (this.actors[3].health > 0) {
            this.advanceActor(3, this.enemyTypes[this.actors[3].type]);
        }
        else {
            ++this.actors[3].state;
            if (this.actors[3].state == 4) {
                if (this.actors[3].lock != -1 && this.lockCount > 0) {
                    --this.lockCount;
                }
                if (this.mode == 40) {
                    ++this.stageKills[5];
                    this.score += 1;
                }
                else {
                    ++this.stageKills[this.level - 1];
                    this.score += 200;
                }
                this.hudRedraw = 1;
            }
        }
        if (this.actors[4].health > 0) {
            this.advanceActor(4, this.enemyTypes[this.actors[4].type]);
        }
        else {
            ++this.actors[4].state;
            if (this.actors[4].state == 4) {
                if (this.actors[4].lock != -1 && this.lockCount > 0) {
                    --this.lockCount;
                }
                if (this.mode == 40) {
                    ++this.stageKills[5];
                    this.score += 1;
                }
                else {
                    ++this.stageKills[this.level - 1];
                    this.score += 200;
                }
                this.hudRedraw = 1;
            }
        }
        if (this.actors[5].health > 0) {
            this.advanceActor(5, this.enemyTypes[this.actors[5].type]);
        }
        else {
            ++this.actors[5].state;
            if (this.actors[5].state == 4) {
                if (this.actors[5].lock != -1 && this.lockCount > 0) {
                    --this.lockCount;
                }
                if (this.mode == 40) {
                    ++this.stageKills[5];
                    this.score += 1;
                }
                else {
                    ++this.stageKills[this.level - 1];
                    this.score += 200;
                }
                this.hudRedraw = 1;
            }
        }
        if (this.actors[6].health > 0) {
            this.advanceActor(6, this.enemyTypes[this.actors[6].type]);
        }
        else {
            ++this.actors[6].state;
            if (this.actors[6].state == 4) {
                if (this.actors[6].lock != -1 && this.lockCount > 0) {
                    --this.lockCount;
                }
                if (this.mode == 40) {
                    ++this.stageKills[5];
                    this.score += 1;
                }
                else {
                    ++this.stageKills[this.level - 1];
                    this.score += 200;
                }
                this.hudRedraw = 1;
            }
        }
        this.drawGunShots(g);
        this.drawPlayerStatus(g);
        this.drawTopBar(g);
    }

    
    private void drawPlayerStatus(final Graphics target) {
        // The marker's vertical position is scaled to three fifths of player.y. For example, with
        // player.y 50 and offsetY 0 it lands at y 140. Level 3 draws it with colour 0, other
        // levels with 16777215.
        drawCrosshair(target, 88 + this.player.x, 110 + 3 * this.player.y / 5 + this.offsetY, 3, (this.level == 3) ? 0 : 16777215);
        // While playerStats[5] is zero or less, the step sequence plays out one step per frame.
        // Once player.step passes 11, the current mode is stored in savedMode and the game moves
        // to mode 50.
        if (this.playerStats[5] <= 0) {
            // past the last step the game switches to mode 50, remembering the current mode
            if (this.player.step > 11) {
                this.subState = 0;
                this.phase = 0;
                this.menuCursor = 0;
                this.savedMode = this.mode;
                this.mode = 50;
            }
            else {
                this.updatePlayer(target, this.player.step);
                // Step 2 is the single point in the sequence that sets hudRedraw to 5.
                if (this.player.step == 2) {
                    this.hudRedraw = 5;
                }
                ++this.player.step;
            }
        }
        else if (this.player.step >= 11) {
            this.updatePlayer(target, this.player.step);
            if (this.player.step == 12) {
                this.player.step = 0;
            }
            else {
                this.player.step = 12;
            }
        }
        else {
            this.updatePlayer(target, this.player.step);
        }
        this.drawRollBar(target);
    }

    
    /**
     * Draws the gauge and refills it. The gauge is a black 104 by 4 strip at y 188, and modes 20
     * and 25 also get a black strip under the top bar.
     */
    private void drawRollBar(final Graphics g) {
        g.setColor(0, 0, 0);
        if (this.mode == 20 || this.mode == 25) {
            g.fillRect(9, 30, 158, 5);
        }
        g.fillRect(36, 188, 104, 4);
        g.setColor(16187136);
        // Segment i runs from x 39 + 20i to 57 + 20i. Five segments end at x 137, inside the strip
        // that spans x 36 to 139.
        for (int i = 0; i < this.rollGauge; ++i) {
            g.drawLine(15 + 20 * i + 24, 191, 15 + 20 * i + 18 + 24, 191);
        }
        // the gauge refills faster when pilotIndex is 0, up to five segments
        if (!this.rolling) {
            // Measured in frames: one segment every 10 frames when pilotIndex is 0, otherwise one
            // every 16. An empty gauge therefore fills in 50 or 80 frames.
            if (this.pilotIndex == 0) {
                if (this.frame % 10 == 0) {
                    ++this.rollGauge;
                }
            }
            else if (this.frame % 16 == 0) {
                ++this.rollGauge;
            }
            if (this.rollGauge > 5) {
                this.rollGauge = 5;
            }
        }
    }

    
    /**
     * Draws a bar of up to 70 pixels at x 66 and repaints only the two top-bar regions. At level 2
     * the bar shows the baseHealth to gaugeMax ratio, for example 35 of 70 gives 35 pixels. At other
     * levels it shows the summed health of actors 0 to 2 against gaugeMax.
     */
    private void drawHealthBar(final Graphics g) {
        if (this.level == 2) {
            g.setColor(16187136);
            g.fillRect(66, 31, 70 * this.baseHealth / this.gaugeMax, 2);
            this.drawText(g, StatsRecord.getText(231), 15, 30, 1, TOP_LEFT);
        }
        else {
            g.setColor(16736063);
            g.fillRect(66, 31, 70 * (this.actors[0].health + this.actors[1].health + this.actors[2].health) / this.gaugeMax, 2);
            this.drawText(g, StatsRecord.getText(99), 15, 30, 1, TOP_LEFT);
        }
        this.fullRepaintPending = false;
        // serviceRepaints after each repaint waits for that region to be painted before the next
        // request is made.
        this.repaint(9, 30, 33, 5);
        this.serviceRepaints();
        this.repaint(42, 30, 125, 5);
        this.serviceRepaints();
    }

    
    /**
     * highlight indexes the label arrays directly, so it must lie between 0 and 5. Rows are 21
     * pixels apart, starting at y 52, so the last row sits at y 157.
     */
    private void drawLanguageMenu(final Graphics g, final int highlight) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        for (int i = 0; i < 6; ++i) {
            drawItemFrame(g, 47, 5 * i + 52 + i * 16, 82, 13);
            this.drawText(g, this.languageNames[i], 88, 5 * i + 52 + i * 16 + 5, 0, 3);
        }
        g.setColor(COLOR_BRIGHT_GREEN);
        // The highlight rectangle is one pixel larger on every side than the 82 by 13 frame it
        // surrounds.
        g.drawRect(46, 5 * highlight + 52 + highlight * 16 - 1, 84, 15);
        this.drawText(g, "* : " + GameCanvas.selectLabels[highlight], 2, 213, 0, TOP_LEFT);
        this.drawText(g, "# : " + GameCanvas.exitLabels[highlight], 174, 213, 0, TOP_RIGHT);
        this.repaint();
        this.serviceRepaints();
    }

    
    /**
     * Clears the screen, then draws the language menu for subState 0 or the intro for subState 3.
     * Any other subState leaves the screen blank.
     */
    private void drawStartScreen(final Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        switch (this.subState) {
            case 0: {
                this.drawLanguageMenu(g, this.menuCursor);
                break;
            }
            case 3: {
                // intro sequence, one step per frame up to frame 31
                switch (this.frame) {
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        g.drawImage(this.paraImage, 88, 110, 3);
                        // Blocks for a second on each of frames 1 to 4, so the image stays up
                        // about four seconds before the text appears.
                        TopGun3.sleep(1000L);
                        break;
                    }
                    case 5:
                    case 6:
                    case 7: {
                        this.drawText(g, StatsRecord.getText(58), 88, 105, 0, TOP_CENTER);
                        this.drawText(g, StatsRecord.getText(59), 88, 115, 0, TOP_CENTER);
                        this.drawText(g, StatsRecord.getText(58), 88, 105, 0, TOP_CENTER);
                        this.drawText(g, StatsRecord.getText(59), 88, 115, 0, TOP_CENTER);
                        break;
                    }
                    case 8:
                    case 9:
                    case 14: {
                        g.setColor(COLOR_BRIGHT_GREEN);
                        g.drawLine(59, 110, 117, 110);
                        break;
                    }
                    case 11:
                    case 12:
                    case 13: {
                        // Frame 12 draws the two text lines with the other style value, 1, while
                        // frames 11 and 13 use 0.
                        this.drawText(g, StatsRecord.getText(58), 88, 105, (this.frame == 12) ? 1 : 0, TOP_CENTER);
                        this.drawText(g, StatsRecord.getText(59), 88, 115, (this.frame == 12) ? 1 : 0, TOP_CENTER);
                        break;
                    }
                    case 16: {
                        g.setColor(255, 255, 255);
                        g.drawLine(1, 39, 175, 39);
                        break;
                    }
                    case 18:
                    case 19:
                    case 24:
                    case 26: {
                        g.setColor(255, 255, 255);
                        g.drawLine(11, 132, 166, 132);
                        break;
                    }
                    case 28: {
                        g.setColor(255, 255, 255);
                        g.drawLine(1, 69, 175, 69);
                        break;
                    }
                    case 30: {
                        g.setColor(255, 255, 255);
                        g.drawLine(1, 62, 175, 62);
                        break;
                    }
                    case 31: {
                        if (this.frame % 3 == 0) {
                            g.drawImage(this.titleImages[1], 88, 204, TOP_CENTER);
                        }
                        g.setColor(255, 255, 255);
                        g.drawLine(51, 187, 126, 187);
                        break;
                    }
                }
                // After frame 31 has been drawn, the intro resets frame and subState and moves to
                // mode 10. Frame is therefore back at 0 when the next screen starts.
                if (this.frame < 31) {
                    ++this.frame;
                    break;
                }
                this.subState = 0;
                this.frame = 0;
                this.mode = 10;
                break;
            }
        }
        // In subState 0 this repaint follows the one drawLanguageMenu already made, so the menu is
        // flushed twice.
        this.repaint();
        this.serviceRepaints();
    }

   /*
    * Draws two frame-by-frame menu animations for a 176x220 screen: the character selection sequence
    * in paintPilotSelect and a build-up selection panel in paintLoadGame. Each call paints exactly one frame
    * into the given Graphics, then advances the shared frame counter. It then requests a repaint and
    * waits for it, so the caller must invoke these methods once per tick to play the animation.
    * paintPilotSelect walks subState from 0 to 3 and reads pilotIndex and the per-character block in
    * saveData. When subState 3 ends it loads the game images, resets score, level, playerStats
    * and the slot arrays, and sets mode to 11.
    */
   /**
    * Drawing state is kept in public fields shared with the rest of the class; frame and subState are
    * the animation cursors used below.
    */
    // Character selection intro, advanced one frame per call
    private void paintPilotSelect(Graphics g) {
        // Each subState is a self-contained animation; frame counts calls within it and is reset
        // to 0 whenever subState changes.
        switch(subState) {
            case 0:{
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);


                // Eight-frame opening: frame 0 is a single vertical line, frame 1 widens it to a
                // white bar, frame 3 is a white flash box, and the other frames draw the full
                // menu.
                switch(frame) {
                    case 0:
                        g.setColor(255,255,255);
                        g.drawLine(89, 1, 89, 218);
                        break;
                    case 1:
                        g.setColor(255,255,255);
                        g.fillRect(85, 1,7, 218);
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // Full menu: two portraits, two green name tabs with black insets, the
                        // heading between two dark green rules, and the arrow pair.
                        g.drawImage(icons[4], 35, 70, TOP_LEFT);
                        g.drawImage(icons[5], 102, 70, TOP_LEFT);

                        g.drawImage(icons[8],37,54,TOP_LEFT);
                        g.drawImage(icons[9],134,54,TOP_LEFT);

                        g.setColor(COLOR_BRIGHT_GREEN);
                        g.fillRect(28, 39, 59, 13);
                        g.fillRect(90, 39, 59, 13);

                        g.setColor(COLOR_DARK_GREEN);
                        g.drawLine(0, 52, SCREEN_WIDTH, 52);
                        g.drawLine(0, 64, SCREEN_WIDTH, 64);

                        g.setColor(0, 0, 0);
                        g.fillRect(33, 41, 48, 9);
                        g.fillRect(96, 41, 48, 9);

                        // With the TOP_LEFT anchor x and y give the top-left corner of
                        // the text.
                        drawText(g,StatsRecord.getText(19), 35, 43, 0, TOP_LEFT);
                        drawText(g,StatsRecord.getText(20), 102, 43, 0, TOP_LEFT);

                        drawText(g,StatsRecord.getText(62), 50, 56, 0, TOP_LEFT);

                        // Arrows 6 and 7 move outward frame by frame (left 37, 34, 31, 29; right
                        // 134, 137, 140, 142), and frames 5 and 6 also flash the first and then
                        // the second tab and portrait white.
                        switch(frame){
                            case 2:
                            case 4:
                                g.drawImage(icons[6],37,54,TOP_LEFT);
                                g.drawImage(icons[7],134,54,TOP_LEFT);
                                break;
                            case 5:
                                g.drawImage(icons[6],34,54,TOP_LEFT);
                                g.drawImage(icons[7],137,54,TOP_LEFT);
                                g.setColor(255,255,255);
                                g.fillRect(28, 39, 59, 13);
                                g.fillRect(35,70,36,icons[4].getHeight());
                                break;
                            case 6:
                                g.drawImage(icons[6],31,54,TOP_LEFT);
                                g.drawImage(icons[7],140,54,TOP_LEFT);
                                g.setColor(255,255,255);
                                g.fillRect(90, 39, 59, 13);
                                g.fillRect(102,70,36,icons[5].getHeight());
                                break;
                            case 7:
                                g.drawImage(icons[6],29,54,TOP_LEFT);
                                g.drawImage(icons[7],142,54,TOP_LEFT);
                                break;
                        }

                        break;

                    // The white box covers most of the screen for one frame, and nothing else is
                    // drawn on it.
                    case 3:
                        g.setColor(255,255,255);
                        g.fillRect(25,25,126,170);
                        break;
                }
                // After frame 7 the sequence moves to subState 1 starting at frame 0; frame 7 is
                // drawn once before the switch.
                if(frame<7) frame++; else{
                    frame=0;
                    subState++;
                }

                break;
            }

            // Idle menu: the same layout as the opening, with the arrows cycling through four
            // positions; this method never advances subState from here.
            case 1:{
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

                g.drawImage(icons[4], 35, 70, TOP_LEFT);
                g.drawImage(icons[5], 102, 70, TOP_LEFT);

                g.drawImage(icons[8],37,54,TOP_LEFT);
                g.drawImage(icons[9],134,54,TOP_LEFT);

                g.setColor(COLOR_BRIGHT_GREEN);
                g.fillRect(28, 39, 59, 13);
                g.fillRect(90, 39, 59, 13);

                g.setColor(COLOR_DARK_GREEN);
                g.drawLine(0, 52, SCREEN_WIDTH, 52);
                g.drawLine(0, 64, SCREEN_WIDTH, 64);

                g.setColor(0, 0, 0);
                g.fillRect(33, 41, 48, 9);
                g.fillRect(96, 41, 48, 9);

                drawText(g,StatsRecord.getText(19), 35, 43, 0, TOP_LEFT);
                drawText(g,StatsRecord.getText(20), 102, 43, 0, TOP_LEFT);

                drawText(g,StatsRecord.getText(62), 50, 56, 0, TOP_LEFT);

                switch(frame){
                    case 0:
                        g.drawImage(icons[6],37,54,TOP_LEFT);
                        g.drawImage(icons[7],134,54,TOP_LEFT);
                        break;
                    case 1:
                        g.drawImage(icons[6],34,54,TOP_LEFT);
                        g.drawImage(icons[7],137,54,TOP_LEFT);
                        break;
                    case 2:
                        g.drawImage(icons[6],31,54,TOP_LEFT);
                        g.drawImage(icons[7],140,54,TOP_LEFT);
                        break;
                    case 3:
                        g.drawImage(icons[6],29,54,TOP_LEFT);
                        g.drawImage(icons[7],142,54,TOP_LEFT);
                        break;
                }

                // Four-frame loop 0, 1, 2, 3, 0, so the arrows keep sliding outward and snapping
                // back.
                if(frame<3) frame++; else frame=0;
                break;
            }

            // Detail view for pilotIndex, which is used as 0 or 1: the selected tab is filled
            // green and the other is only outlined.
            case 2:{
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

                g.setColor(COLOR_DARK_GREEN);
                g.drawLine(0, 52, SCREEN_WIDTH, 52);
                g.drawLine(0, 64, SCREEN_WIDTH, 64);

                if(pilotIndex==0){
                    g.setColor(COLOR_BRIGHT_GREEN);
                    g.fillRect(28, 39, 59, 13);

                    g.setColor(COLOR_DARK_GREEN);
                    g.drawRect(90, 39, 59, 13);

                    g.setColor(0, 0, 0);
                    g.fillRect(33, 41, 48, 9);
                }

                else{
                    g.setColor(COLOR_BRIGHT_GREEN);
                    g.fillRect(90, 39, 59, 13);

                    g.setColor(COLOR_DARK_GREEN);
                    g.drawRect(28, 39, 59, 13);

                    g.setColor(0, 0, 0);
                    g.fillRect(96, 41, 48, 9);
                }

                drawText(g,StatsRecord.getText(19), 35, 43, 0, TOP_LEFT);
                drawText(g,StatsRecord.getText(20), 102, 43, 0, TOP_LEFT);

                drawText(g,StatsRecord.getText(62), 50, 56, 0, TOP_LEFT);

                // Frames build up the panel one layer per call: frame 0 a line, 1 the portrait, 2
                // the small icon and name, 3 icons[0] with Texts 77 followed by the number
                // pilotIndex+1, and 4 onward the stats block.
                if(frame==0){
                    g.setColor(255,255,255);
                    g.drawLine(31,115,64,115);
                }else{
                    g.drawImage(icons[4+pilotIndex],31,70,TOP_LEFT);

                    if(frame>=2){
                        g.drawImage(icons[1+pilotIndex],71,72,TOP_LEFT);

                        drawText(g,StatsRecord.getText(19+pilotIndex), 97,80, 0, TOP_LEFT);

                        if(frame>=3) {
                            g.drawImage(icons[0], 69, 98, TOP_LEFT);
                            drawText(g, StatsRecord.getText(77) + (pilotIndex + 1), 112, 98, 0, TOP_LEFT);

                            if(frame>=4){
                                drawText(g,StatsRecord.getText(65), 74, 118, 0, TOP_LEFT);

                                // The two labels swap rows with the player: for player 0, Texts 63
                                // sits at y=124 and Texts 64 at y=137; for player 1 they are
                                // reversed.
                                drawText(g,StatsRecord.getText(63), 74, 124+pilotIndex*13, 1, TOP_LEFT);
                                drawText(g,StatsRecord.getText(66), 74, 131, 0, TOP_LEFT);
                                drawText(g,StatsRecord.getText(64), 74, 137-pilotIndex*13, 1, TOP_LEFT);

                                drawText(g,StatsRecord.getText(13), 74, 145, 0, TOP_LEFT);
                                // saveData holds 28 bytes per character, so the meters read
                                // offsets 7 and 8 of that block; for player 1 these are indices 35
                                // and 36.
                                drawMeter(g,88,151,6,saveData[7+pilotIndex*28]);

                                drawText(g,StatsRecord.getText(14), 74, 157, 0, TOP_LEFT);
                                drawMeter(g,88,163,6,saveData[8+pilotIndex*28]);

                            }
                        }
                    }
                }

                g.setColor(COLOR_DARK_GREEN);
                g.drawLine(24,52,128,52);
                g.drawLine(24,64,128,64);
                g.drawRect(69,70,78,25);
                g.drawRect(110,96,37,9);
                g.drawRect(69,116,78,52);
                g.drawLine(69,143,122,143);

                // Arrows 6 and 7 are drawn on top of 8 and 9 at the same spot, and all four shift
                // outward by (frame%5)*2 pixels.
                g.drawImage(icons[8],37-(frame%5)*2,54,TOP_LEFT);
                g.drawImage(icons[9],134+(frame%5)*2,54,TOP_LEFT);
                g.drawImage(icons[6],37-(frame%5)*2,54,TOP_LEFT);
                g.drawImage(icons[7],134+(frame%5)*2,54,TOP_LEFT);

                // Frame climbs to 6 and then alternates between 5 and 6, so the stats stay visible
                // and frame%5 flips between 0 and 1, jiggling the arrows by 2 pixels.
                if(frame<6)frame++;else frame=5;
                break;
            }
            // Closing animation: a few green lines and a white flash over the small icon; frames
            // 1, 7 and 8 leave the screen black.
            case 3:{
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

                switch(frame){
                    case 0:
                        g.setColor(COLOR_BRIGHT_GREEN);
                        g.drawLine(26,101,126,101);
                        break;
                    case 2:
                        g.setColor(COLOR_BRIGHT_GREEN);
                        g.drawLine(26,102,56,102);
                        break;
                    case 3:
                        g.drawImage(icons[pilotIndex+1],26,94,TOP_LEFT);
                        g.setColor(COLOR_BRIGHT_GREEN);
                        g.drawLine(61,102,152,102);
                        break;
                    case 4:
                        g.setColor(255,255,255);
                        g.fillRect(26,88,30,30);
                        g.setColor(COLOR_BRIGHT_GREEN);
                        g.drawLine(61,102,152,102);
                        break;
                    case 5:
                        g.setColor(COLOR_BRIGHT_GREEN);
                        g.drawLine(26,107,152,107);
                        break;
                    case 6:
                        g.setColor(COLOR_BRIGHT_GREEN);
                        g.drawLine(26,107,152,107);
                        break;
                }

                // Frame 8 is drawn, and in that same call the game setup runs, so the animation
                // lasts nine calls.
                if(frame<8)frame++;else{
                    // Intro finished: load game resources and set up the chosen character
                    releaseTitleImages();
                    // Images are released before the sprites and the chosen player's images are
                    // loaded.
                    loadSprites();
                    loadPlayerImages(pilotIndex);

                    score=0;
                    credits=0;
                    // Slots 0, 1 and 5 get the same value for both characters; slots 2, 3 and 4
                    // and stockLimit are larger for player 1 (16, 16, 5 and 24 against 14, 14, 3
                    // and 20).
                    playerStats[0]=1;
                    playerStats[1]=1;
                    playerStats[5]=35;
                    playerStats[2]= pilotIndex==0?14:16;
                    playerStats[3]= pilotIndex==0?14:16;
                    playerStats[4]= pilotIndex==0?3:5;
                    stockLimit=pilotIndex==0?20:24;

                    // Clears indices 0 to 4 of the three slot arrays; index 5 keeps its previous
                    // value.
                    for(int i=0;i<5;i++){
                        stageKills[i]=0;
                        accuracies[i]=0;
                        stageDamage[i]=0;
                    }

                    frame=0;
                    // Hands control to mode 11 with frame reset to 0, so the next animation also
                    // starts from its first frame.
                    mode = 11;
                }
                break;
            }
        }
        // The '#' hint is right-aligned (anchor TOP_RIGHT) at x=174 on every subState; the
        // '*' hint appears only from subState 2 onward.
        drawText(g,"# : "+StatsRecord.getText(236),174,213,0,TOP_RIGHT);
        if(subState>1) drawText(g,"* : "+StatsRecord.getText(208),4,213,0,TOP_LEFT);
        // Requests a repaint of the whole 176x220 area; serviceRepaints then blocks until that
        // paint finishes, so each call shows exactly one frame before returning.
        repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        serviceRepaints();
    }

    /**
     * Draws one frame of the selection panel per call: frames 0 to 6 build up the boxes, headings,
     * two character icons and the highlight, and frames 7 to 10 then loop.
     */
    private void paintLoadGame(Graphics g){
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        // Frames 2, 4 and 5 each include a white fill over a region that the next frame redraws,
        // which gives a flash as each part appears.
        switch(frame){
            case 0:
                g.setColor(COLOR_BRIGHT_GREEN);
                g.drawLine(20,38,156,38);
                break;

            case 1:
                g.setColor(COLOR_DARK_GREEN);

                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);

                drawText(g,StatsRecord.getText(68),88,35,0,TOP_CENTER);

                g.setColor(COLOR_BRIGHT_GREEN);
                g.drawLine(28,56,148,56);
                break;

            case 2:
                g.setColor(COLOR_DARK_GREEN);

                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);

                g.setColor(COLOR_BRIGHT_GREEN);

                g.drawLine(22,88,154,88);

                // The left arrow uses anchor TOP_RIGHT, so it ends at x=20, while the right
                // arrow starts at x=156 with anchor TOP_LEFT.
                g.drawImage(icons[6],20,50,TOP_RIGHT);
                g.drawImage(icons[7],156,50,TOP_LEFT);
                drawText(g,StatsRecord.getText(62),88,52,0,TOP_CENTER);

                g.setColor(255,255,255);
                g.fillRect(9,30,159,13);
                break;

            case 3:
                g.setColor(COLOR_DARK_GREEN);

                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);

                g.drawRect(4,64,168,53);

                g.drawRect(31,67,54,47);
                g.drawRect(90,67,54,47);
                g.setColor(COLOR_BRIGHT_GREEN);

                g.drawLine(22,138,154,138);

                g.drawImage(icons[6],20,50,TOP_RIGHT);
                g.drawImage(icons[7],156,50,TOP_LEFT);

                g.drawImage(icons[1],47,76,TOP_LEFT);
                g.drawImage(icons[2],106,76,TOP_LEFT);

                // The two names receive opposite values in the fourth drawText argument,
                // pilotIndex and 1-pilotIndex, so exactly one of them is given 1.
                drawText(g,StatsRecord.getText(19),59,102,pilotIndex,TOP_CENTER);
                drawText(g,StatsRecord.getText(20),118,102,1-pilotIndex,TOP_CENTER);

                drawText(g,StatsRecord.getText(68),88,35,0,TOP_CENTER);
                drawText(g,StatsRecord.getText(62),88,52,0,TOP_CENTER);

                break;
            case 4:
                g.setColor(COLOR_DARK_GREEN);

                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);

                g.drawRect(4,121,168,23);
                g.drawRect(7,124,162,17);
                g.setColor(255,255,255);
                g.fillRect(4,64,168,53);

                g.drawImage(icons[6],20,50,TOP_RIGHT);
                g.drawImage(icons[7],156,50,TOP_LEFT);

                drawText(g,StatsRecord.getText(68),88,35,0,TOP_CENTER);
                drawText(g,StatsRecord.getText(62),88,52,0,TOP_CENTER);
                break;

            case 5:
                g.setColor(COLOR_DARK_GREEN);

                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);
                g.drawRect(4,64,168,53);
                g.drawRect(31,67,54,47);
                g.drawRect(90,67,54,47);

                g.setColor(255,255,255);
                g.fillRect(7,124,162,31);

                g.drawImage(icons[6],20,50,TOP_RIGHT);
                g.drawImage(icons[7],156,50,TOP_LEFT);

                g.drawImage(icons[1],47,76,TOP_LEFT);
                g.drawImage(icons[2],106,76,TOP_LEFT);

                drawText(g,StatsRecord.getText(19),59,102,pilotIndex,TOP_CENTER);
                drawText(g,StatsRecord.getText(20),118,102,1-pilotIndex,TOP_CENTER);

                drawText(g,StatsRecord.getText(68),88,35,0,TOP_CENTER);
                drawText(g,StatsRecord.getText(62),88,52,0,TOP_CENTER);

                break;
            case 6:
                g.setColor(COLOR_BRIGHT_GREEN);
                // The green frame shifts by 60 pixels per player: player 0 gets x=28 with a black
                // inset at 31, and player 1 gets x=88 with the inset at 91.
                g.fillRect(28+pilotIndex*60+0,64,60,53);
                g.setColor(0, 0, 0);
                g.fillRect(31+pilotIndex*60+0,67,54,47);

                g.setColor(COLOR_DARK_GREEN);
                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);
                g.drawRect(4,64,168,53);
                g.drawRect(31,67,54,47);
                g.drawRect(90,67,54,47);
                g.drawRect(4,121,168,23);
                g.drawRect(7,124,162,17);


                g.setColor(COLOR_BRIGHT_GREEN);
                g.drawLine(16,138,160,138);

                g.drawImage(icons[6],20,50,TOP_RIGHT);
                g.drawImage(icons[7],156,50,TOP_LEFT);

                g.drawImage(icons[1],47,76,TOP_LEFT);
                g.drawImage(icons[2],106,76,TOP_LEFT);

                drawText(g,StatsRecord.getText(19),59,102,pilotIndex,TOP_CENTER);
                drawText(g,StatsRecord.getText(20),118,102,1-pilotIndex,TOP_CENTER);

                drawText(g,StatsRecord.getText(68),88,35,0,TOP_CENTER);
                drawText(g,StatsRecord.getText(62),88,52,0,TOP_CENTER);

                break;

            case 7:
            case 8:
            case 9:
            case 10:
                g.setColor(COLOR_BRIGHT_GREEN);
                g.fillRect(28+pilotIndex*60+0,64,60,53);
                g.setColor(0, 0, 0);
                g.fillRect(31+pilotIndex*60+0,67,54,47);

                g.setColor(COLOR_DARK_GREEN);
                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);
                g.drawRect(4,64,168,53);
                g.drawRect(31,67,54,47);
                g.drawRect(90,67,54,47);
                g.drawRect(4,121,168,23);
                g.drawRect(7,124,162,17);

                // In frames 7 to 10, frame%6 is 1 to 4, so the arrows spread outward by 2, 4, 6
                // and then 8 pixels before the loop returns to frame 7.
                g.drawImage(icons[6],20-(frame%6)*2,50,TOP_RIGHT);
                g.drawImage(icons[7],156+(frame%6)*2,50,TOP_LEFT);
                g.drawImage(icons[1],47,76,TOP_LEFT);
                g.drawImage(icons[2],106,76,TOP_LEFT);

                drawText(g,StatsRecord.getText(19),59,102,pilotIndex,TOP_CENTER);
                drawText(g,StatsRecord.getText(20),118,102,1-pilotIndex,TOP_CENTER);

                drawText(g,StatsRecord.getText(68),88,35,0,TOP_CENTER);
                drawText(g,StatsRecord.getText(62),88,52,0,TOP_CENTER);

                // Byte 0 of the selected character's 28-byte block chooses the message: when it is
                // zero, Texts 70 is shown; otherwise the value is printed between Texts 92 and
                // Texts 71.
                if(saveData[pilotIndex*28]==0)
                    drawText(g,StatsRecord.getText(70),88,131,0,TOP_CENTER);
                else
                    drawText(g,StatsRecord.getText(92)+" "+saveData[pilotIndex*28]+" "+StatsRecord.getText(71),88,131,0,TOP_CENTER);
                break;
        }

        drawText(g,"* : "+StatsRecord.getText(208),4,213,0,TOP_LEFT);
        drawText(g,"# : "+StatsRecord.getText(207),174,213,0,TOP_RIGHT);


        // frames 7..10 loop once the panel has been built up
        frame=frame<10?frame+1:7;
        // Unlike paintPilotSelect, this method requests a repaint of the whole canvas and then waits
        // for it to finish.
        repaint();
        serviceRepaints();

    }

   /*
    * Draws the menu, high-score, paged-text, options and dialog screens of a 176 by 220 canvas, one
    * step per call. Each paint method clears or overlays the screen, draws labels through drawText
    * using text ids from stats, then calls repaint and serviceRepaints so the frame is shown before
    * it returns. Each one also advances a step counter (frame or phase), so repeated calls play a
    * short opening sequence and then settle or cycle. The screens share state held in public fields:
    * subState and menuCursor pick the highlighted row or entry, optionFlags picks between two labels per
    * toggle, and dialogTexts[dialogIndex] with lineBreaks supplies dialog text split into at most three
    * lines. The paged-text table in helpLines is built once, on the first call that needs it.
    */
    /**
     * Plays a seven-step panel animation keyed by frame. Steps 0 to 3 and step 5 draw short-lived
     * shapes, while steps 4 and 6 draw the settled panel with a title, three toggle rows and a
     * fourth row. Because frame stops at 6, every later call redraws the settled panel with the
     * current subState highlight.
     */
    private void paintOptionsMenu(Graphics gameGraphics) 
    {
        gameGraphics.setColor(0, 0, 0);
        gameGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        
        switch (frame) {
            case 0:
                gameGraphics.setColor(COLOR_BRIGHT_GREEN);
                gameGraphics.drawLine(0, 102, SCREEN_WIDTH, 102);
                break;
            case 1:
                drawStripedBox(gameGraphics, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                break;
            case 2:
                gameGraphics.setColor(255, 255, 255);
                gameGraphics.fillRect(0, 54, SCREEN_WIDTH, 96);
                break;
            case 3:
                drawStripedBox(gameGraphics, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(36, 100, 106, 3);
                break;
            case 4:
            case 6:
                drawStripedBox(gameGraphics, 0, 28, 176, 140);
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(36, 38, 106, 118);
                gameGraphics.setColor(COLOR_DARK_GREEN);
                gameGraphics.drawRect(36, 38, 104, 14);
                gameGraphics.drawRect(36 + 3, 38 + 2, 98, 10);
                gameGraphics.drawRect(36, 54, 104, 101);
                gameGraphics.drawRect(36 + 3, 54 + 2, 98, 25);
                gameGraphics.drawRect(36 + 3, 83, 98, 25);
                gameGraphics.drawRect(36 + 3, 110, 98, 25);
                gameGraphics.drawRect(36 + 3, 138, 98, 13);
                
                // All labels share x 88, which is half of the 176-pixel width.
                drawText(gameGraphics, StatsRecord.getText(2), 36 + 52, 41 + 2, 0, TOP_CENTER);
                drawText(gameGraphics, StatsRecord.getText(9), 36 + 52, 54 + 6, 0, TOP_CENTER);
                drawText(gameGraphics, StatsRecord.getText(10), 36 + 52, 81 + 6, 0, TOP_CENTER);
                drawText(gameGraphics, StatsRecord.getText(11), 36 + 52, 108 + 6, 0, TOP_CENTER);
                drawText(gameGraphics, StatsRecord.getText(233), 36 + 52, 136 + 6, 0, TOP_CENTER);
                
                // Toggle values sit 27 pixels apart, at y 72, 99 and 126, one per boxed row.
                for (int option = 0; option < 3; option++) 
                {
                    if (optionFlags[option]) {
                        drawText(gameGraphics, StatsRecord.getText(100), 36 + 52, 70 + 2 + option * 27, 0, TOP_CENTER);
                    } else {
                        drawText(gameGraphics, StatsRecord.getText(101), 36 + 52, 70 + 2 + option * 27, 0, TOP_CENTER);
                    }
                }
                
                gameGraphics.setColor(COLOR_BRIGHT_GREEN);
                // The highlight y is 68 + subState * 27 for the toggle rows (68, 95, 122).
                // subState 3 jumps to 68 + 70 = 138, the top of the smaller fourth box.
                gameGraphics.drawRect(36 + 3, 66 + 2 + ((subState == 3) ? 68 + 2 : subState * 27), 98, 13);
                
                // Arrow icons 6 and 7 frame the highlighted row only when it is one of the three
                // toggles.
                if (subState < 3) 
                {
                    gameGraphics.drawImage(icons[6], 36 + 5, 69 + 2 + subState * 27, TOP_LEFT);
                    gameGraphics.drawImage(icons[7], 36 + 5 + 88, 69 + 2 + subState * 27, TOP_LEFT);
                }
                
                // The star hint appears only while the fourth row is highlighted, placed at x 4
                // (36 - 32).
                if (subState == 3) 
                {
                    drawText(gameGraphics, "* : " + StatsRecord.getText(208), 36 - 32, 211 + 2, 0, TOP_LEFT);
                }
                
                drawText(gameGraphics, "# : " + StatsRecord.getText(207), SCREEN_WIDTH - 2, 211 + 2, 0, TOP_RIGHT);
                break;
            case 5:
                drawStripedBox(gameGraphics, 0, 28, 176, 130);
                gameGraphics.setColor(255, 255, 255);
                gameGraphics.fillRect(36, 0, 106, 121);
                break;
        }
        
        // frame is advanced before the overlay below, so it keeps counting steps even while the
        // message is shown.
        if (frame < 6) 
        {
            frame++;
        }
        
        // subState 4 covers whichever step was just drawn with the text-45 message screen.
        if (subState == 4) 
        {
            drawMessageScreen(gameGraphics, StatsRecord.getText(45), 0);
        }
        
        // serviceRepaints blocks until the queued repaint has been processed, so this step is on
        // screen before the caller draws the next one.
        repaint();
        serviceRepaints();
    }

    /**
     * Draws one seven-row score table. rankRow picks the row drawn with style 0, and all
     * other rows use style 1.
     */
    private void paintHighScores(Graphics gameGraphics) 
    {
        int offset = (mode == 100) ? 0 : 7;
        
        gameGraphics.setColor(0, 0, 0);
        gameGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        
        gameGraphics.setColor(COLOR_DARK_GREEN);
        gameGraphics.drawRect(24, 23 + 2, 127, 12);
        gameGraphics.drawRect(24, 39 + 2, 127, 12);
        
        for (int row = 0; row < 7; row++) 
        {
            // Rows are 16 pixels apart, with text y = 61 + 16 * row. For row 0, rowBase is 31 and
            // 31 + 50 - 20 = 61; for row 1, 34 + 50 + 13 - 20 = 77. Each box starts 4 pixels above
            // its text.
            int rowBase = 23 + 2 + 3 * (row + 2);
            
            int style = (row == rankRow) ? 0 : 1;
            
            drawText(gameGraphics, (row + 1) + ".", 28, rowBase + 50 + row * 13 - 20, style, TOP_LEFT);
            
            drawText(gameGraphics, "" + initials[offset + row][0], 54, rowBase + 50 + row * 13 - 20, style, TOP_LEFT);
            
            drawText(gameGraphics, "" + initials[offset + row][1], 60, rowBase + 50 + row * 13 - 20, style, TOP_LEFT);
            
            drawText(gameGraphics, "" + initials[offset + row][2], 66, rowBase + 50 + row * 13 - 20, style, TOP_LEFT);
            
            // A score of zero or less counts as empty and shows a right-anchored dash at x 108
            // instead of the number at x 120.
            if (scores[offset + row] > 0) 
            {
                drawText(gameGraphics, "" + scores[offset + row], 123 - 3, rowBase + 50 + row * 13 - 20, style, TOP_RIGHT);
            } 
            else 
            {
                drawText(gameGraphics, "-", 111 - 3, rowBase + 50 + row * 13 - 20, style, TOP_RIGHT);
            }
            
            if (marks[offset + row] == 0) 
            {
                drawText(gameGraphics, StatsRecord.getText(21), 136 - 3, rowBase + 50 + row * 13 - 20, style, TOP_LEFT);
            } 
            else if (marks[offset + row] == 1) 
            {
                drawText(gameGraphics, StatsRecord.getText(22), 136 - 3, rowBase + 50 + row * 13 - 20, style, TOP_LEFT);
            } 
            else 
            {
                drawText(gameGraphics, "-", 142 - 3, rowBase + 50 + row * 13 - 20, style, TOP_LEFT);
            }
            
            gameGraphics.drawRect(24, rowBase + 46 + row * 13 - 20, 127, 12);
        }
        
        // The title and subtitle ids follow the chosen table: offset 0 gives texts 4 and 72, and
        // offset 7 gives texts 3 and 73.
        drawText(gameGraphics, StatsRecord.getText(4 - offset / 7), 88, 27 + 2, 0, TOP_CENTER);
        drawText(gameGraphics, StatsRecord.getText(72 + offset / 7), 88 + 1, 43 + 2, 0, TOP_LEFT);
        drawText(gameGraphics, StatsRecord.getText(74), 31 - 3, 43 + 2, 0, TOP_LEFT);
        drawText(gameGraphics, StatsRecord.getText(75), 54 - 3, 43 + 2, 0, TOP_LEFT);
        drawText(gameGraphics, StatsRecord.getText(76), 133, 43 + 2, 0, TOP_LEFT);
        drawText(gameGraphics, "* : " + StatsRecord.getText(211), 2, 213, 0, TOP_LEFT);
        drawText(gameGraphics, "# : " + StatsRecord.getText(236), SCREEN_WIDTH - 2, 213, 0, TOP_RIGHT);
        
        repaint();
        serviceRepaints();
        
        // frame only alternates between 0 and 1 here; this method never reads it.
        frame = (frame == 0) ? 1 : 0;
    }

    /**
     * Shows one entry of the paged text in helpLines. subState indexes the flat array of triples
     * directly, so it is expected to be a multiple of 3.
     */
    private void paintHelp(Graphics gameGraphics) 
{
    // The table is built once. A first pass counts the split lines of every page to size the
    // array, and a second pass repeats the same wrapText and splitLines calls to fill it. Both
    // passes must therefore split identically, or the fill overruns the array or leaves zeros.
    if (helpLines == null) 
    {
        int pageCount = helpPages.length;
        int lineCount = 0;
        
        for (int page = 0; page < pageCount; page += 2) 
        {
            String string = wrapText(StatsRecord.getText(helpPages[page]), 8, SCREEN_WIDTH);
            Vector list = new Vector();
            splitLines(string, list, 36, 10, 180);
            lineCount += list.size();
        }
        
        helpLines = new int[lineCount * 3];
        int pos = 0;
        
        for (int page = 0; page < pageCount; page += 2) 
        {
            String string = wrapText(StatsRecord.getText(helpPages[page]), 8, SCREEN_WIDTH);
            Vector list = new Vector();
            splitLines(string, list, 36, 10, 180);
            Enumeration starts = list.elements();
            
            while (starts.hasMoreElements()) 
            {
                // Each triple stores the title id, the body id and the start offset returned by
                // splitLines, so entry i has its fields at 3i, 3i + 1 and 3i + 2.
                helpLines[pos] = helpPages[page + 1];
                helpLines[pos + 1] = helpPages[page];
                helpLines[pos + 2] = ((Integer) starts.nextElement()).intValue();
                pos += 3;
            }
        }
    }
    
    gameGraphics.setColor(0, 0, 0);
    gameGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    
    // Out-of-range positions snap to the last triple or to the first, so callers can step past
    // either end.
    if (subState >= helpLines.length) 
    {
        subState = helpLines.length - 3;
    }
    
    if (subState < 0) 
    {
        subState = 0;
    }
    
    int start = 0;
    
    if (subState != 0) 
    {
        start = helpLines[subState + 2];
    }
    
    // The entry normally ends where the next one starts. It instead runs to the end of its body
    // string when it is the last triple, or when the next start is not larger, which marks a new
    // page whose offsets restart. Example: starts 0, 40 and 85 followed by 0 on the next page give
    // slices 0 to 40, 40 to 85, and 85 to the end.
    int end = (subState == helpLines.length - 3 || helpLines[subState + 2 + 3] <= start) ? StatsRecord.getText(helpLines[subState + 1]).length() : helpLines[subState + 2 + 3];
    
    drawText(gameGraphics, StatsRecord.getText(helpLines[subState + 1]).substring(start, end), 8, 36, 0, TOP_LEFT);
    
    // Black bands over the top 33 and bottom 18 pixels mask body text that spills past the panel,
    // before the header and footer are drawn over them.
    gameGraphics.setColor(0, 0, 0);
    gameGraphics.fillRect(0, 0, SCREEN_WIDTH, 33);
    gameGraphics.fillRect(0, 202, SCREEN_WIDTH, 18);
    
    if (subState >= helpLines.length) 
    {
        subState = helpLines.length - 3;
    }
    
    if (subState < 0) 
    {
        subState = 0;
    }
    
    // Outside mode 110 only the body text is drawn, and nothing is flushed or animated.
    if (mode != 110) 
    {
        return;
    }
    
    drawText(gameGraphics, StatsRecord.getText(helpLines[subState]), 88, 7, 0, TOP_CENTER);
    
    // Arrows appear only where a previous or next entry exists. As frame cycles 0 to 3, it pushes
    // them outward by up to 3 pixels, which makes them pulse. Anchors 20 and 24 are MIDP LEFT|TOP
    // and RIGHT|TOP.
    if (subState != 0) 
    {
        gameGraphics.drawImage(icons[6], 8 - frame, 5, TOP_LEFT);
    }
    
    if (subState != helpLines.length - 3) 
    {
        gameGraphics.drawImage(icons[7], 168 + frame, 5, TOP_RIGHT);
    }
    
    drawText(gameGraphics, ("# : " + StatsRecord.getText(207)), 174, 213, 0, TOP_RIGHT);
    
    frame = (frame < 3) ? frame + 1 : 0;
    
    gameGraphics.setColor(COLOR_DARK_GREEN);
    gameGraphics.drawRect(0, 0, 175, 20);
    gameGraphics.drawRect(0, 22, 175, 186);
    
    repaint();
    serviceRepaints();
}

/**
 * Draws the five-row menu, with extra steps chosen by phase. phase is lifted to 5 at the end, so
 * any value below 5 is drawn for one call only, and later calls redraw the menu.
 */
private void paintPauseMenu(Graphics gameGraphics) 
{
    switch (phase) 
    {
        case 0:
            gameGraphics.setColor(0, 0, 0);
            gameGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            break;
        case 2:
            gameGraphics.setColor(255, 255, 255);
            gameGraphics.fillRect(36, 32, 106, 100);
            break;
        case 4:
            gameGraphics.setColor(0, 0, 0);
            gameGraphics.fillRect(36, 32, 106, 100);
            break;
        case 3:
            gameGraphics.setColor(255, 255, 255);
            gameGraphics.fillRect(0, 87, 88, 126);
            // falls through to the menu drawing
        case 1:
        case 5:
        case 6:
        case 7:
            gameGraphics.setColor(0, 0, 0);
            gameGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            
            gameGraphics.setColor(COLOR_DARK_GREEN);
            
            // Rows are 21 pixels apart: text sits at y 45 + 21 * item (45, 66, 87, 108, 129), with
            // each box 5 pixels higher.
            for (int item = 0; item < 5; item++) 
            {
                drawText(gameGraphics, "" + (item + 1), 39 + 3, 5 * item + 20 + 72 + item * 16 - 47, 1, TOP_LEFT);
                gameGraphics.drawRect(39, 5 * item + 20 + 67 + item * 16 - 47, 99, 14);
            }
            
            for (int item = 0; item < 5; item++) 
            {
                drawText(gameGraphics, StatsRecord.getText(8 + item), 39 + 13, 5 * item + 20 + 72 + item * 16 - 47, 0, TOP_LEFT);
            }
            
            // Toggle item is drawn on menu row item + 1, right-anchored at x 135. Its y of 66 + 21
            // * item matches rows 1 to 3, so rows 0 and 4 carry no value.
            for (int item = 0; item < 3; item++) 
            {
                if (optionFlags[item]) 
                {
                    drawText(gameGraphics, StatsRecord.getText(100), 39 + 96, 5 * (item + 1) + 20 + 88 + item * 16 - 47, 0, TOP_RIGHT);
                } 
                else 
                {
                    drawText(gameGraphics, StatsRecord.getText(101), 39 + 96, 5 * (item + 1) + 20 + 88 + item * 16 - 47, 0, TOP_RIGHT);
                }
            }
            
            // Phases 6 and 7 replace the cursor and key hints with the text-45 message screen,
            // leaving the menu drawn beneath it.
            if (phase >= 6) 
            {
                drawMessageScreen(gameGraphics, StatsRecord.getText(45), 0);
            } 
            else 
            {
                gameGraphics.setColor(COLOR_BRIGHT_GREEN);
                // The cursor box y is 40 + 21 * menuCursor, so values 0 to 4 line up with the five
                // boxes.
                gameGraphics.drawRect(39, 5 * menuCursor + 20 + 67 + menuCursor * 16 - 47, 99, 14);
                
                drawText(gameGraphics, "* : " + StatsRecord.getText(208), 4, 210, 0, TOP_LEFT);
                drawText(gameGraphics, "# : " + StatsRecord.getText(212), SCREEN_WIDTH - 4, 210, 0, TOP_RIGHT);
            }
            break;
    }
    
    if (phase < 5) 
    {
        phase = 5;
    }
    
    repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    serviceRepaints();
}

/**
 * Draws a message box holding dialogTexts[dialogIndex], in one of two layouts chosen by textCallerMode. phase
 * advances on each call, so steps 0 to 4 open the box and steps 5 to 7 then repeat.
 */
private void paintDialog(Graphics gameGraphics) 
{
    // The first character, read as a digit, chooses which side gets the marker and the icon: 0
    // gives the left side, and higher values the right.
    int digit = charCodeAt(dialogTexts[dialogIndex], 0) - '0';
    
    if (textCallerMode != 11) 
    {
        drawBackground(gameGraphics, level, rotation);
        drawPlayerStatus(gameGraphics);
        
        // The top bar is drawn and flushed once, then the flag is cleared so later steps skip it.
        if (topBarDirty) 
        {
            drawTopBar(gameGraphics);
            repaint();
            serviceRepaints();
            topBarDirty = false;
        }
        
        // The label lets the inner default case leave the outer switch and skip the wrapped text.
        paint:
        switch (phase) 
        {
            case 0:
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(7, 87 + 16, 176 - 13, 2);
                break;
            case 1:
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(7, 87, 176 - 13, 34);
                break;
            case 2:
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(7, 87, 176 - 13, 34);
                gameGraphics.setColor(COLOR_DARK_GREEN);
                
                switch (digit) 
                {
                    case 0:
                        gameGraphics.drawLine(17, 104, 37, 104);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        gameGraphics.drawLine(139, 104, 159, 104);
                        break;
                }
                break;
            case 3:
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(7, 87, 176 - 13, 34);
                if (digit == 0) 
                {
                    // The icon depends on pilotIndex: digit 0 uses icons[1 + pilotIndex] and
                    // digit 2 uses icons[2 - pilotIndex]. With pilotIndex at 0 these are icons 1
                    // and 2; with pilotIndex at 1 they swap.
                    gameGraphics.drawImage(icons[1 + pilotIndex], 36 + 1, 89 + 4, TOP_RIGHT);
                } 
                else if (digit == 1) 
                {
                    gameGraphics.drawImage(icons[3], 36 + 103, 89 + 4, TOP_LEFT);
                } 
                else if (digit == 2) 
                {
                    gameGraphics.drawImage(icons[2 - pilotIndex], 36 + 103, 89 + 4, TOP_LEFT);
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(7, 87, 176 - 13, 34);
                switch (digit) 
                {
                    case 0:
                        gameGraphics.drawImage(icons[1 + pilotIndex], 36 + 1, 89 + 4, TOP_RIGHT);
                        break;
                    case 1:
                        gameGraphics.drawImage(icons[3], 36 + 103, 89 + 4, TOP_LEFT);
                        break;
                    case 3:
                        break;
                    case 2:
                        gameGraphics.drawImage(icons[2 - pilotIndex], 36 + 103, 89 + 4, TOP_LEFT);
                        break;
                    // Digits other than 0 to 3 break out of the labelled switch, so no wrapped
                    // text is drawn.
                    default:
                        break paint;
                }
                
                paintWrappedText(gameGraphics);
                break;
        }
        
        // Only the band from y 30 to 192 is flushed, which covers the box at y 87 to 121.
        repaint(0, 30, SCREEN_WIDTH, 162);
        serviceRepaints();
        
        // phase climbs to 7 and then wraps to 5, so after the opening the last three steps repeat
        // on every call.
        phase = (phase < 7) ? phase + 1 : 5;
        
        return;
    }
    
    // textCallerMode 11 uses a full-screen layout: the level number beside text 92, a meter, and the
    // text inside a framed panel.
    gameGraphics.setColor(0, 0, 0);
    gameGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    
    drawStripedBox(gameGraphics, 1, 50 + 20, 176 - 2, 80);
    
    gameGraphics.setColor(0, 0, 0);
    gameGraphics.fillRect(1 + 5, 70 + 5, 176 - 12, 70);
    
    drawText(gameGraphics, StatsRecord.getText(92) + " " + level, 4 + 63, 6 + 20, 0, TOP_LEFT);
    drawText(gameGraphics, StatsRecord.getText(93), 4 + 63, 20 + 20, 0, TOP_LEFT);
    
    drawMeter(gameGraphics, 36 + 61, 32 + 20, 23 + -15, 6);
    
    // Phases 1 and 2 underline the left or right position, phase 3 shows the icon, and phases 4 to
    // 7 show the icon plus up to three lines at y 88, 108 and 128. Only phase 4 draws the lines in
    // style 1.
    switch (phase) 
    {
        case 1:
        case 2:
            gameGraphics.setColor(COLOR_DARK_GREEN);
            
            if (digit == 0) 
            {
                gameGraphics.drawLine(24, 35, 41, 35);
            } 
            else if (digit == 1) 
            {
                gameGraphics.drawLine(133, 35, 150, 35);
            }
            break;
        case 3:
            if (digit == 0) 
            {
                gameGraphics.drawImage(icons[1 + pilotIndex], 24, 25, TOP_LEFT);
            } 
            else if (digit == 1) 
            {
                gameGraphics.drawImage(icons[3], 133, 25, TOP_LEFT);
            }
            break;
        case 4:
        case 5:
        case 6:
        case 7:
            if (digit == 0) 
            {
                gameGraphics.drawImage(icons[1 + pilotIndex], 24, 25, TOP_LEFT);
            } 
            else if (digit == 1) 
            {
                gameGraphics.drawImage(icons[3], 133, 25, TOP_LEFT);
            }
            
            // Same line split as paintWrappedText, but left-anchored at x 15. A lone line goes to
            // y 118 when dialogIndex is 0 and to y 88 otherwise.
            if (lineBreaks[1] <= 1) 
            {
                drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], 0, lineBreaks[0] - 1), 10 + 5, 70 + 18, (phase == 4) ? 1 : 0, TOP_LEFT);
            } 
            else if (lineBreaks[2] == lineBreaks[1]) 
            {
                if (lineBreaks[1] - lineBreaks[0] > 0) 
                {
                    String string2 = safeSubstring(dialogTexts[dialogIndex], lineBreaks[0], lineBreaks[1] - lineBreaks[0]);
                    if (dialogIndex == 0) 
                    {
                        drawText(gameGraphics, string2, 10 + 5, 70 + 48, (phase == 4) ? 1 : 0, TOP_LEFT);
                    } 
                    else 
                    {
                        drawText(gameGraphics, string2, 10 + 5, 70 + 18, (phase == 4) ? 1 : 0, TOP_LEFT);
                    }
                }
            } 
            else if (lineBreaks[3] == lineBreaks[2]) 
            {
                if (lineBreaks[1] - lineBreaks[0] > 0) 
                {
                    drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], lineBreaks[0], lineBreaks[1] - lineBreaks[0]), 10 + 5, 70 + 18, (phase == 4) ? 1 : 0, TOP_LEFT);
                }
                
                if (lineBreaks[2] - lineBreaks[1] > 0) 
                {
                    drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], lineBreaks[1], lineBreaks[2] - lineBreaks[1]), 10 + 5, 70 + 38, (phase == 4) ? 1 : 0, TOP_LEFT);
                }
            } 
            else 
            {
                if (lineBreaks[1] - lineBreaks[0] > 0) 
                {
                    drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], lineBreaks[0], lineBreaks[1] - lineBreaks[0]), 10 + 5, 70 + 18, (phase == 4) ? 1 : 0, TOP_LEFT);
                }
                
                if (lineBreaks[2] - lineBreaks[1] > 0) 
                {
                    drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], lineBreaks[1], lineBreaks[2] - lineBreaks[1]), 10 + 5, 70 + 38, (phase == 4) ? 1 : 0, TOP_LEFT);
                }
                
                if (lineBreaks[3] - lineBreaks[2] > 0) 
                {
                    drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], lineBreaks[2], lineBreaks[3] - lineBreaks[2]), 10 + 5, 70 + 58, (phase == 4) ? 1 : 0, TOP_LEFT);
                }
            }
            break;
    }
    
    drawText(gameGraphics, ("* : " + StatsRecord.getText(211)), 2 + 2, 212, 0, TOP_LEFT);
    drawText(gameGraphics, ("# : " + StatsRecord.getText(215)), SCREEN_WIDTH - 3, 212, 0, TOP_RIGHT);
    
    repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    serviceRepaints();
    
    phase = (phase < 7) ? phase + 1 : 5;
}

/**
 * Draws dialogTexts[dialogIndex] centred on x 88, with the layout chosen from lineBreaks. lineBreaks[1] <=
 * 1 means one line from offset 0; equal values at indexes 2 and 1 mean one line from
 * lineBreaks[0]; equal values at 3 and 2 mean two lines; anything else means three lines. Slices
 * of zero length are skipped.
 */
private void paintWrappedText(Graphics gameGraphics) 
{
    if (lineBreaks[1] <= 1) 
    {
        drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], 0, lineBreaks[0] - 1), 88, 102, 0, TOP_CENTER);
        return;
    }
    
    if (lineBreaks[2] == lineBreaks[1]) 
    {
        if (lineBreaks[1] - lineBreaks[0] > 0) 
        {
            drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], lineBreaks[0], lineBreaks[1] - lineBreaks[0]), 88, 102, 0, TOP_CENTER);
        }
        
        return;
    }
    
    if (lineBreaks[3] == lineBreaks[2]) 
    {
        // The second line moves down to y 106 only when a first line was drawn; otherwise it takes
        // the first line's place at 96.
        int lineY = 96;
        
        if (lineBreaks[1] - lineBreaks[0] > 0) 
        {
            drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], lineBreaks[0], lineBreaks[1] - lineBreaks[0]), 88, 96, 0, TOP_CENTER);
            lineY += 10;
        }
        
        if (lineBreaks[2] - lineBreaks[1] > 0) 
        {
            drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], lineBreaks[1], lineBreaks[2] - lineBreaks[1]), 88, lineY, 0, TOP_CENTER);
        }
        
        return;
    }
    
    // A set textHadBreak flag moves the following lines down by 10 and is cleared
    int shift = 0;
    // Worked offsets with all three slices present: when textHadBreak is set the lines land at 92, 111
    // and 120, and when it is clear they land at 92, 101 and 110.
    int lineY = 92;
    
    if (lineBreaks[1] - lineBreaks[0] > 0) 
    {
        drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], lineBreaks[0], lineBreaks[1] - lineBreaks[0]), 88, 92, 0, TOP_CENTER);
        if (textHadBreak) 
        {
            shift = 10;
            textHadBreak = false;
        } 
        else 
        {
            shift = 0;
        }
        
        lineY = shift + 38 + 62 + 1;
    }
    
    if (lineBreaks[2] - lineBreaks[1] > 0) 
    {
        drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], lineBreaks[1], lineBreaks[2] - lineBreaks[1]), 88, lineY, 0, TOP_CENTER);
        // The flag can still be set here only when the first slice was empty. The shift is
        // therefore applied at most once, and in this path it only moves the third line, to y 120.
        if (textHadBreak) 
        {
            shift += 10;
            textHadBreak = false;
        }
        
        lineY = shift + 38 + 71 + 1;
    }
    
    if (lineBreaks[3] - lineBreaks[2] > 0) 
    {
        drawText(gameGraphics, safeSubstring(dialogTexts[dialogIndex], lineBreaks[2], lineBreaks[3] - lineBreaks[2]), 88, lineY, 0, TOP_CENTER);
    }
}

   /*
    * Runs a title menu, a stage-intro sequence and a paged text screen on one canvas, using integer
    * state fields that the paint methods advance by one frame per call. paintMenu steps subState
    * through a splash, a logo animation, an idle menu, a confirmation overlay and a selection flash,
    * then sets mode and related fields for the chosen entry. paintStageIntro draws a framed box
    * over several frames, then either calls resumeState with textCallerMode 11 or loads stage text
    * through loadTextLines and showText. showText stores the current mode in textCallerMode and lays
    * out lines with computeLineBreaks. resumeState later turns textCallerMode into the next mode.
    */
   // Game canvas
    /**
     * State 11 comes back with frame 7. States 20 and 25 go to state 80 with subState 0. States
     * 30 and 35 go to state 15 with phase 0 and hudRedraw 6. Any other textCallerMode leaves
     * mode as it is, but topBarDirty is still cleared.
     */
    private void resumeState() {
        switch (textCallerMode) {
            case 11:
                frame = 7;
                mode = textCallerMode;
                break;
            case 20:
            case 25:
                subState = 0;
                mode = 80;
                break;
            case 30:
            case 35:
                phase = 0;
                hudRedraw = 6;
                mode = 15;
                break;
        }
        topBarDirty = false;
    }

    /**
     * textCallerMode must be set before computeLineBreaks runs, because the line width is chosen from
     * textCallerMode. Layout starts at character 1, so character 0 of the text is never part of a
     * line. Callers must fill dialogTexts before calling this.
     */
    private void showText(int index) {
        phase = 0;
        textCallerMode = mode;
        dialogIndex = index;
        computeLineBreaks(1);
        mode = 120;
    }

    /**
     * Returns 0 when no break should move: fewer than two characters are left, the character at
     * index or the one after it is a space, the next one is '$', or both are '.'. Otherwise it
     * scans back from index-1 to the nearest space and returns where that space is. Example: for
     * "ab cdef" with index 5, it checks 4 and 3, finds the space at 2 and returns 2. The caller
     * then ends the line at 3, so the next line starts at 'c'. A space must exist before index for
     * the scan to stop.
     */
    private int findWrapPoint(String text, int index) {
        if (index + 2 <= dialogTexts[dialogIndex].length()) {
            if (text.substring(index, index + 1).equals(" ")
                    || text.substring(index + 1, index + 2).equals(" ")
                    || text.substring(index + 1, index + 2).equals("$")) {
                return 0;
            }
            if (text.substring(index, index + 1).equals(".")
                    && text.substring(index + 1, index + 2).equals(".")) {
                return 0;
            }
            // Walk back to the previous space
            do {
                index--;
            } while (!text.substring(index, index + 1).equals(" "));
            return index;
        }
        return 0;
    }

    private void computeLineBreaks(int start) {
        int maxWidth = textCallerMode == 11 ? 16 : 13;
        lineBreaks[0] = start;
        lineBreaks[1] = start;
        int lineIdx = 0;

        // Each pass sets the start of the next line to where the current one ended, so the lines
        // join end to end with no gap.
        do {
            if (lineIdx >= 0 && lineIdx <= 2) {
                lineBreaks[lineIdx + 1] = lineBreaks[lineIdx];
            }
            // The length test keeps every index passed to charCodeAt below the text length, so
            // charCodeAt never returns -1 here.
            while (lineBreaks[lineIdx + 1] - lineBreaks[lineIdx + 0] < maxWidth
                    && lineBreaks[lineIdx + 1] < dialogTexts[dialogIndex].length()) {
                // A character with bit 0x80 set takes up two positions, so the end moves by 2
                // instead of 1.
                if ((0x80 & charCodeAt(dialogTexts[dialogIndex], lineBreaks[lineIdx + 1])) > 0) {
                    // Special character handling
                    lineBreaks[lineIdx + 1] += 2;
                    // Reaching the width tries to move the break back to just after a space. If
                    // findWrapPoint gives 0, the break stays where it is.
                    if (lineBreaks[lineIdx + 1] - lineBreaks[lineIdx] >= maxWidth) {
                        if (findWrapPoint(dialogTexts[dialogIndex], lineBreaks[lineIdx + 1] - 1) <= 0) {
                            break;
                        }
                        lineBreaks[lineIdx + 1] = findWrapPoint(dialogTexts[dialogIndex], lineBreaks[lineIdx + 1] - 1) + 1;
                    } else {
                        if (lineBreaks[lineIdx + 1] - lineBreaks[lineIdx] <= maxWidth) {
                            continue;
                        }
                        lineBreaks[lineIdx + 1] -= 2;
                    }
                } else {
                    // Normal character handling
                    lineBreaks[lineIdx + 1]++;
                    if (lineBreaks[lineIdx + 1] - lineBreaks[lineIdx + 0] >= maxWidth) {
                        if (findWrapPoint(dialogTexts[dialogIndex], lineBreaks[lineIdx + 1] - 1) <= 0) {
                            break;
                        }
                        lineBreaks[lineIdx + 1] = findWrapPoint(dialogTexts[dialogIndex], lineBreaks[lineIdx + 1] - 1) + 1;
                    } else {
                        if (lineBreaks[lineIdx + 1] - lineBreaks[lineIdx + 0] < maxWidth) {
                            continue;
                        }
                        lineBreaks[lineIdx + 1]--;
                    }
                }
                // Reached only after a width limit was handled, so this line is finished and the
                // outer loop moves on to the next one.
                break;
            }
        } while (++lineIdx <= 2);
    }

    /**
     * Returns -1 instead of throwing when index is at or past the end of the text.
     */
    private static int charCodeAt(String text, int index) {
        if (index >= text.length()) {
            return -1;
        }
        return text.charAt(index);
    }

    /**
     * Clamps the slice to the text. For "hello" with start 2 and length 10 it gives "llo". A start
     * equal to the length gives an empty result through substring(start).
     */
    private static String safeSubstring(String text, int start, int length) {
        if (start > text.length()) {
            return "";
        }
        if (start + length >= text.length()) {
            return text.substring(start);
        }
        return text.substring(start, start + length);
    }

    /**
     * Every branch clears the full 176×220 area itself before drawing, except state 4. Each call
     * advances frame by one step. The method ends by asking for another repaint, so the sequence
     * keeps moving without input.
     */
    private void paintMenu(Graphics g) {
        switch (subState) {
            case 0:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                // For frames 0 to 18 the logo sits at the centre, with the version text at the
                // bottom right.
                if (frame < 19) {
                    // Logo display
                    g.drawImage(titleImages[0], 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                    frame++;
                    drawText(g, "VER " + versionName, 173, 20, 0, TOP_RIGHT);
                } else {
                    // Logo animation
                    g.setColor(0xffffff);
                    // Frames 19, 20 and 22 use the default centred logo. The other frames from 21
                    // to 29 draw line and bar effects while the logo moves to y 26. After frame
                    // 29, control passes to the idle menu in state 1.
                    switch (frame) {
                        case 21:
                            g.drawLine(39, 110, 137, 110);
                            break;
                        case 23:
                            g.drawLine(39, 26, 137, 26);
                            break;
                        case 24:
                            g.drawImage(titleImages[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 25:
                            g.drawLine(88, 0, 88, SCREEN_HEIGHT);
                            g.drawImage(titleImages[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 26:
                            g.fillRect(85, 0, 6, SCREEN_HEIGHT);
                            g.drawImage(titleImages[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 27:
                        case 29:
                            g.drawImage(titleImages[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                            for (int i = 0; i < 8; i++) {
                                // Row i has its frame top at 75+15i and its text at 79+15i. The
                                // highlight rectangle starts one pixel above the frame, so
                                // menuCursor 2 gives a frame at 105 and a highlight at 104. Entry 3
                                // is drawn with style 1 while gameCompleted is false.
                                drawItemFrame(g, 35, 28 + 3 * i + (56 + i * 12) - 9, 106, 11);
                                drawText(g, StatsRecord.getText(i), 88, 28 + 3 * i + (56 + i * 12) - 7 + 2, (i == 3 && !gameCompleted ? 1 : 0), 3);
                            }
                            g.setColor(COLOR_BRIGHT_GREEN);
                            g.drawRect(34, 28 + 3 * menuCursor + (56 + menuCursor * 12) - 10, 108, 13);
                            break;
                        case 28:
                            g.fillRect(26, 1, 124, 218);
                            g.drawImage(titleImages[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                            break;
                        default:
                            g.drawImage(titleImages[0], 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                    }
                    if (frame < 29) {
                        frame++;
                    } else {
                        subState = 1;
                    }
                }
                break;
            case 1:
            case 3:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                drawText(g, "* : " + StatsRecord.getText(208), 10, 210, 0, TOP_LEFT);
                g.drawImage(titleImages[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < 8; i++) {
                    drawItemFrame(g, 35, 28 + 3 * i + (56 + i * 12) - 9, 106, 11);
                    drawText(g, StatsRecord.getText(i), 88, 28 + 3 * i + (56 + i * 12) - 7 + 2, (i == 3 && !gameCompleted ? 1 : 0), 3);
                }
                // State 3 keeps the menu visible and draws message 45 on top of it, with a fixed
                // rectangle in place of the row highlight.
                if (subState == 3) {
                    g.setColor(COLOR_BRIGHT_GREEN);
                    g.drawRect(38, 180, 99, 15);
                    drawMessageScreen(g, StatsRecord.getText(45), 0);
                } else {
                    g.setColor(COLOR_BRIGHT_GREEN);
                    g.drawRect(34, 28 + 3 * menuCursor + (56 + menuCursor * 12) - 10, 108, 13);
                }
                break;
            case 2:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                // Frames 3 and 5 only clear the screen. The flash ends after the frame-5 call,
                // when frame is no longer below 5.
                switch (frame) {
                    case 0:
                        g.drawImage(titleImages[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                        for (int i = 0; i < 8; i++) {
                            drawItemFrame(g, 35, 28 + 3 * i + (56 + i * 12) - 9, 106, 11);
                            drawText(g, StatsRecord.getText(i), 88, 28 + 3 * i + (56 + i * 12) - 7 + 2, (i == 3 && !gameCompleted ? 1 : 0), 3);
                        }
                        g.setColor(255, 255, 255);
                        g.fillRect(34, 28 + 3 * menuCursor + (56 + menuCursor * 12) - 10, 108, 13);
                        g.setColor(COLOR_BRIGHT_GREEN);
                        g.drawRect(34, 28 + 3 * menuCursor + (56 + menuCursor * 12) - 10, 108, 13);
                        // Starting the first entry sets continuesLeft to 5 during the flash.
                        if (menuCursor == 0) {
                            continuesLeft = 5;
                        }
                        break;
                    case 1:
                        g.drawImage(titleImages[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(255, 255, 255);
                        g.fillRect(34, 46 + menuCursor * 10 + 3, 108, 3);
                        break;
                    case 2:
                        g.setColor(255, 255, 255);
                        g.drawLine(39, 26, 137, 26);
                        break;
                    case 4:
                        drawText(g, StatsRecord.getText(menuCursor), 88, 110, 0, TOP_CENTER);
                        break;
                }
                if (frame < 5) {
                    frame++;
                } else {
                    // These resets apply to every entry. An index with no case below, such as 7,
                    // simply replays the logo sequence from frame 0.
                    subState = 0;
                    frame = 0;
                    score = 0;
                    switch (menuCursor) {
                        case 0:
                            level = 1;
                            // frame starts negative here, so whatever runs in state 175 counts up
                            // from -13.
                            frame = -13;
                            animTick = 0;
                            mode = 175;
                            break;
                        case 1:
                            savedMode = 30;
                            mode = 18;
                            break;
                        case 2:
                            frame = 6;
                            mode = 19;
                            break;
                        case 3:
                            level = 1;
                            savedMode = 40;
                            mode = 17;
                            break;
                        case 4:
                            rankRow = -1;
                            // The mode at the moment of selection is kept in savedMode before
                            // switching to state 100.
                            savedMode = mode;
                            frame = 0;
                            mode = 100;
                            break;
                        case 5:
                            subState = 0;
                            mode = 110;
                            break;
                        case 6:
                            // Only this entry stays inside paintMenu; state 4 draws the info
                            // screen through paintAbout.
                            subState = 4;
                            break;
                    }
                }
                break;
            case 4:
                paintAbout(g);
                break;
            case 10:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                // The splash shows for three calls. After that the one-time setup runs:
                // fullRepaintPending is set, then resetEntities, loadTexts(selectedLanguage), loadImages and
                // loadTitleImages are called in that order, and the logo sequence starts.
                if (frame < 3) {
                    frame++;
                    g.drawImage(paraImage, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    fullRepaintPending = true;
                    resetEntities();
                    loadTexts(selectedLanguage);
                    loadImages();
                    loadTitleImages();
                    subState = 0;
                    frame = 0;
                }
                break;
        }
        // serviceRepaints makes the repaint request go through before the method returns.
        repaint();
        serviceRepaints();
    }

    private void paintAbout(Graphics g) {
        drawText(g, appName, 88, 44, 0, TOP_CENTER);
        drawText(g, StatsRecord.getText(156), 88, 53, 0, TOP_CENTER);
        drawText(g, vendorName, 88, 62, 0, TOP_CENTER);
        drawText(g, StatsRecord.getText(158) + " " + versionName, 88, 71, 0, TOP_CENTER);
        drawText(g, StatsRecord.getText(159), 88, 80, 0, TOP_CENTER);
        drawText(g, StatsRecord.getText(160), 88, 89, 0, TOP_CENTER);
        drawText(g, StatsRecord.getText(161), 88, 98, 0, TOP_CENTER);
        for (int i = 0; i < 4; i++) {
            // With selectedLanguage 0 the four rows use offsets 1 to 4, which puts them at y 121, 130,
            // 139 and 148. With selectedLanguage 1 or more, the first three move up to 112, 121 and 130.
            // The fourth row stays at 148 either way.
            int offset = (i < 3 && selectedLanguage >= 1) ? i : (i + 1);
            drawText(g, StatsRecord.getText(162 + i), 88, 110 + offset * 9 + 2, 0, TOP_CENTER);
        }
        drawText(g, vendorName, 88, 157, 0, TOP_CENTER);
        drawText(g, StatsRecord.getText(235), 88, 165, 0, TOP_CENTER);
        drawText(g, "# : " + StatsRecord.getText(207), 174, 213, 0, TOP_RIGHT);
    }

    /**
     * Fills the box, then draws h/2 lines two pixels apart starting at y. For h 80 that gives 40
     * lines, from y to y+78.
     */
    private static void drawStripedBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(COLOR_BRIGHT_GREEN);
        g.fillRect(x, y, w, h);
        g.setColor(COLOR_DARK_GREEN);
        for (int i = 0; i < h / 2; i++) {
            g.drawLine(x, y + i * 2, w, y + i * 2);
        }
    }

    private void paintStageIntro(Graphics g) {
        // Frame 6 skips the clear, so what was drawn on the screen before stays under the box.
        if (frame != 6) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        switch (frame) {
            case 1:
                g.setColor(COLOR_BRIGHT_GREEN);
                g.drawLine(67, 52, 110, 52);
                break;
            case 2:
                // Mode 40 moves the meter up 8 pixels. The last argument grows 0, 2, 4, 6, 8 over
                // frames 2 to 9.
                drawMeter(g, 97, 52 - ((savedMode == 40) ? 8 : 0), 8, 0);
                break;
            case 3:
                g.setColor(COLOR_BRIGHT_GREEN);
                g.drawLine(1, 113, 174, 113);
                drawMeter(g, 97, 52 - ((savedMode == 40) ? 8 : 0), 8, 2);
                break;
            case 4:
                drawStripedBox(g, 1, 70, 174, 80);
                g.setColor(0, 0, 0);
                g.fillRect(6, 75, 164, 70);
                drawMeter(g, 97, 52 - ((savedMode == 40) ? 8 : 0), 8, 4);
                break;
            case 5:
                g.setColor(255, 255, 255);
                g.fillRect(1, 70, 174, 80);
                g.setColor(0, 0, 0);
                g.fillRect(6, 75, 164, 70);
                drawMeter(g, 97, 52 - ((savedMode == 40) ? 8 : 0), 8, 6);
                break;
            case 6:
            case 7:
                drawStripedBox(g, 1, 70, 174, 80);
                g.setColor(0, 0, 0);
                g.fillRect(6, 75, 164, 70);
                drawMeter(g, 97, 52 - ((savedMode == 40) ? 8 : 0), 8, 8);
                break;
            case 8:
            case 9:
                // In mode 40 the box starts 8 pixels higher and is 10 pixels taller, to make room
                // for paged text.
                drawStripedBox(g, 1, 70 - ((savedMode == 40) ? 8 : 0), 174, ((savedMode == 40) ? 90 : 80));
                g.setColor(0, 0, 0);
                g.fillRect(6, 75 - ((savedMode == 40) ? 8 : 0), 164, ((savedMode == 40) ? 82 : 70));
                drawMeter(g, 97, 52 - ((savedMode == 40) ? 8 : 0), 8, 8);
                if (savedMode == 40) {
                    String wrappedText = wrapText(StatsRecord.getText(112), 32, SCREEN_WIDTH);
                    if (pageStartList == null) {
                        pageStartList = new Vector();
                        // Runs once per null pageStartList. The Integer entries are copied into
                        // pageStarts, and subState is reset to 0 so that it serves as the
                        // current page number.
                        splitLines(wrappedText, pageStartList, 34, 10, 210);
                        Enumeration breaks = pageStartList.elements();
                        pageStarts = new int[pageStartList.size()];
                        for (int i = 0; i < pageStarts.length; i++) {
                            pageStarts[i] = ((Integer) breaks.nextElement()).intValue();
                        }
                        subState = 0;
                    }
                    if (pageStartList.size() > 1) {
                        if (subState <= pageStartList.size() - 1) {
                            // Every page but the last ends where the next one starts. The last
                            // page runs to the end of the string. A subState past the last page
                            // draws no text.
                            if (subState < pageStarts.length - 1) {
                                drawText(g, StatsRecord.getText(112).substring(pageStarts[subState], pageStarts[subState + 1]), 7, 70, 0, TOP_LEFT);
                            } else {
                                drawText(g, StatsRecord.getText(112).substring(pageStarts[subState]), 7, 70, 0, TOP_LEFT);
                            }
                        }
                    } else {
                        drawText(g, StatsRecord.getText(112), 7, 70, 0, TOP_LEFT);
                    }
                } else {
                    // Each stage owns two strings from 102 upward: stage 3 uses 106 and 107. Frame
                    // 8 shows label 78 with the first string, and frame 9 shows label 79 with the
                    // second.
                    String line1 = StatsRecord.getText(102 + (level - 1) * 2);
                    String line2 = StatsRecord.getText(102 + (level - 1) * 2 + 1);
                    if (frame == 8) {
                        drawText(g, StatsRecord.getText(78), 9, 78, 1, TOP_LEFT);
                        drawText(g, line1, 9, 88, 0, TOP_LEFT);
                    } else {
                        drawText(g, StatsRecord.getText(79), 9, 78, 1, TOP_LEFT);
                        drawText(g, line2, 9, 88, 0, TOP_LEFT);
                    }
                }
                drawText(g, "* : " + StatsRecord.getText(211), 4, 212, 0, TOP_LEFT);
                if (savedMode == 40) {
                    drawText(g, "# : " + StatsRecord.getText(207), 172, 212, 0, TOP_RIGHT);
                }
                break;
        }
        if (frame >= 2) {
            if (savedMode == 40) {
                drawText(g, StatsRecord.getText(94), 67, 23, 0, TOP_LEFT);
            } else {
                drawText(g, StatsRecord.getText(92) + " " + level, 67, 26, 0, TOP_LEFT);
                drawText(g, StatsRecord.getText(93), 67, 40, 0, TOP_LEFT);
            }
        }
        // frame grows here only while it is below 8. At 6 it does not grow: control leaves either
        // through resumeState, with textCallerMode 11, or through the stage text and showText. A frame
        // of 7 becomes 8 on the next call. Frames of 8 and above are not changed by this method.
        if (frame < 8) {
            if (frame == 6) {
                if (savedMode == 40) {
                    textCallerMode = 11;
                    resumeState();
                } else {
                    loadTextLines(level, 0);
                    showText(0);
                }
            } else {
                frame++;
            }
        }
        repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        serviceRepaints();
    }

    /**
     * Part 2 first saves playerStats into previousStats, even for stage and part pairs that load no
     * text. Each pair then loads a run of consecutive strings into a new dialogTexts array. For
     * stage 1 these are 120–122, 123–124 and 125–126, and for stage 2 they are 127–129, 130–132
     * and 133–134. Stage 5 part 0 loads 151–154, and stage 5 part 1 loads only 155. Pairs not
     * listed leave dialogTexts as it was.
     */
    private void loadTextLines(int stageNumber, int part) {
        if (part == 2) {
            System.arraycopy(playerStats, 0, previousStats, 0, 6);
        }
        switch (stageNumber) {
            case 1:
                switch (part) {
                    case 0:
                        dialogTexts = new String[3];
                        for (int k = 0; k < 3; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k);
                        }
                        return;
                    case 1:
                        dialogTexts = new String[2];
                        for (int k = 0; k < 2; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k + 3);
                        }
                        return;
                    case 2:
                        dialogTexts = new String[2];
                        for (int k = 0; k < 2; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k + 5);
                        }
                        return;
                }
                break;
            case 2:
                switch (part) {
                    case 0:
                        dialogTexts = new String[3];
                        for (int k = 0; k < 3; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k + 7);
                        }
                        return;
                    case 1:
                        dialogTexts = new String[3];
                        for (int k = 0; k < 3; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k + 10);
                        }
                        return;
                    case 2:
                        dialogTexts = new String[2];
                        for (int k = 0; k < 2; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k + 13);
                        }
                        return;
                }
                break;
            case 3:
                switch (part) {
                    case 0:
                        dialogTexts = new String[3];
                        for (int k = 0; k < 3; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k + 15);
                        }
                        return;
                    case 1:
                        dialogTexts = new String[3];
                        for (int k = 0; k < 3; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k + 18);
                        }
                        return;
                    case 2:
                        dialogTexts = new String[2];
                        for (int k = 0; k < 2; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k + 21);
                        }
                        return;
                }
                break;
            case 4:
                switch (part) {
                    case 0:
                        dialogTexts = new String[3];
                        for (int k = 0; k < 3; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k + 23);
                        }
                        return;
                    case 1:
                        dialogTexts = new String[2];
                        for (int k = 0; k < 2; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k + 26);
                        }
                        return;
                    case 2:
                        dialogTexts = new String[3];
                        for (int k = 0; k < 3; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k + 28);
                        }
                        return;
                }
                break;
            case 5:
                switch (part) {
                    case 0:
                        dialogTexts = new String[4];
                        for (int k = 0; k < 4; k++) {
                            dialogTexts[k] = StatsRecord.getText(120 + k + 31);
                        }
                        return;
                    case 1:
                        dialogTexts = new String[1];
                        dialogTexts[0] = StatsRecord.getText(155);
                        return;
                }
                break;
        }
    }

    /**
     * Draws an outline only, covering w+1 by h+1 pixels as drawRect does. It does not change the
     * color afterwards, so callers set their own color before drawing anything else.
     */
    private static void drawItemFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(COLOR_DARK_GREEN);
        g.drawRect(x, y, w, h);
    }

   /*
    * Draws the heads-up bars and menu screens of a 176×220 game canvas. The in-game view has a top
    * bar with the score and a 35-segment gauge, a bottom bar with three counters, and a short
    * particle effect. The menu screens are a per-level stats table, an upgrade screen and a
    * full-screen message overlay. drawTopBar dispatches the in-game redraws, with hudRedraw choosing
    * which bars are rebuilt. The screens share state through public fields, mainly playerStats, stockLimit,
    * score, credits, level and menuCursor, and all labels come from StatsRecord.getText by index. Every
    * drawing path ends with repaint and serviceRepaints, so the changed region is on screen before
    * the method returns.
    */
    /**
     * Returns true when the two rectangles overlap on both axes, edges included. For example, with
     * i = (0,0,10,10) and o = (10,5,4,4), ox = 10 lies in [0,10] and oy = 5 lies in [0,10], so
     * touching edges count as overlap. The third clause of each axis catches an o that fully spans
     * i.
     */
    private static boolean rectsOverlap(int ix, int iy, int iw, int ih, int ox, int oy, int ow, int oh) {
        if (((ox >= ix) && (ox <= ix + iw)) ||
                ((ox + ow >= ix) && (ox + ow <= ix + iw)) ||
                ((ox <= ix) && (ox + ow >= ix + iw))) {
            if (((oy >= iy) && (oy <= iy + ih)) ||
                    ((oy + oh >= iy) && (oy + oh <= iy + ih)) ||
                    ((oy <= iy) && (oy + oh >= iy + ih))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws corner brackets around a square of half-size size centred on (x,y), with each arm
     * size/2 long, plus a centre cross spanning size. With size 8 the corners sit at ±8 with
     * 4-pixel arms, and the cross runs from −4 to +4; odd sizes round the arms down.
     */
    private static void drawCrosshair(Graphics g, int x, int y, int size, int color) {
        g.setColor(color);

        // horizontal corner segments
        g.drawLine(x - size, y - size, x - size + (size / 2), y - size);
        g.drawLine(x + size - (size / 2), y - size, x + size, y - size);
        g.drawLine(x - size, y + size, x - size + (size / 2), y + size);
        g.drawLine(x + size - (size / 2), y + size, x + size, y + size);

        // vertical corner segments
        g.drawLine(x - size, y - size, x - size, y - size + (size / 2));
        g.drawLine(x + size, y - size, x + size, y - size + (size / 2));
        g.drawLine(x - size, y + size - (size / 2), x - size, y + size);
        g.drawLine(x + size, y + size - (size / 2), x + size, y + size);

        // center cross
        g.drawLine(x, y - (size / 2), x, y + (size / 2));
        g.drawLine(x - (size / 2), y, x + (size / 2), y);
    }

    // activates the next of the three gun-shot slots at the player's position; past the last slot the index wraps to 0
    private void fireGunShot() {
        // When the index has reached 3, this call only resets it, so every fourth call spawns
        // nothing.
        if (nextGunShot <= 2) {
            gunShots[nextGunShot].active = true;
            gunShots[nextGunShot].depth = 4;
            gunShots[nextGunShot].x = player.x;
            gunShots[nextGunShot].y = player.y;
            ++nextGunShot;
        } else {
            nextGunShot = 0;
        }
    }

    // draws the active gun shots and advances them, deactivating each after its last step
    private void drawGunShots(Graphics g) {
        // A held flag fires a shot each frame, so all three slots can be busy at once.
        if (optionFlags[1]) {
            fireGunShot();
        }

        for (int i = 0; i < 3; i++) {
            if (gunShots[i].active) {
                // Step counts down 4, 3, 2, which picks images 0, 1 and 2 in turn. The vertical
                // offset is ((step+1)·y)/5 from row 110, so with y = 10 the shot sits at 120,
                // then 118, then 116 before offsetY/2 is added. The horizontal position is x from
                // centre 88.
                g.drawImage(shotImages[4 - gunShots[i].depth], (88 + gunShots[i].x), 110 + ((gunShots[i].depth + 1) * (gunShots[i].y) / 5) + (offsetY / 2), Graphics.HCENTER | Graphics.VCENTER);

                // A shot stays visible for three frames and is switched off on the frame it
                // shows step 2.
                if (gunShots[i].depth > 2) {
                    gunShots[i].depth--;
                } else {
                    gunShots[i].active = false;
                }
            }
        }
    }

    private void drawTopBar(Graphics g) {
        switch (hudRedraw) {
            case 0:
            case 1:
            case 2:
            case 10:
                // State 0 skips the bar rebuild and only refreshes the play area below.
                if (hudRedraw != 0) {
                    if (hudRedraw <= 2) {
                        g.setColor(0, 0, 0);
                        // Blanks the score text and the gauge strip before they are redrawn.
                        g.fillRect(63, 13, 50, 5);
                        g.fillRect(12, 24, 105, 4);

                        // Mode 15 shows neither the score nor the title.
                        if (mode != 15) {
                            drawText(g, "" + score, SCREEN_WIDTH / 2, 13, 0, TOP_CENTER);
                            repaint(63, 13, 50, 5);
                            serviceRepaints();
                        }

                        drawStatusBar(g, mode != 15);
                        repaint(0, 0, SCREEN_WIDTH, 30);
                    } else {
                        drawBottomBar(g);
                        repaint(0, 192, SCREEN_WIDTH, 28);
                    }
                    serviceRepaints();
                    // States 1, 2 and 10 are one-shot: after the bar is redrawn, hitDamage and the
                    // state are cleared.
                    hitDamage = 0;
                    hudRedraw = 0;
                }

                if (mode == 20 || mode == 25) {
                    drawHealthBar(g);
                }

                // Refreshes rows 30–191 between the bars; in modes 20 and 25 the top 5 rows are
                // left out (35, height 157), which the code ties to the loading bar drawn just
                // above.
                repaint(0, 30 + ((mode == 20 || mode == 25) ? 5 : 0), SCREEN_WIDTH, 162 - ((mode == 20 || mode == 25) ? 5 : 0));
                serviceRepaints();

                break;

            case 4:
                drawStatusBar(g, true);
                drawBottomBar(g);
                hitDamage = 0;
                hudRedraw = 0;
                repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                serviceRepaints();

                break;

            // Full rebuild of both strips, the header and the HUD; hudRedraw is not reset in this
            // case.
            case 5:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, 30);
                g.fillRect(0, 192, SCREEN_WIDTH, 28);

                paintHeader(g);

                // Player types 3 and 7 each get one extra dark-green line, near the top and near
                // the bottom of the play area.
                switch (player.step) {
                    case 3:
                        g.setColor(COLOR_DARK_GREEN);
                        g.drawLine(68, 35, 108, 35);
                        break;

                    case 7:
                        g.setColor(COLOR_DARK_GREEN);
                        g.drawLine(30, 178, 103, 178);
                        break;
                }

                drawRollBar(g);

                if (mode == 20 || mode == 25) {
                    drawHealthBar(g);
                }
                if (savedMode == 40) {
                    drawText(g, StatsRecord.getText(80), SCREEN_WIDTH / 2, 2, 1, TOP_CENTER);
                } else {
                    drawText(g, StatsRecord.getText(72), SCREEN_WIDTH / 2, 2, 1, TOP_CENTER);
                }

                repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                serviceRepaints();

                break;

            case 6:
                drawStatusBar(g, false);
                repaint(0, 0, SCREEN_WIDTH, 30);
                serviceRepaints();

                // Blinks the label at rows 0–17: white on every third frame, red on the other two.
                if ((frame % 3) == 0) {
                    g.setColor(255, 255, 255);
                    g.fillRect(64, 0, 48, 18);
                    drawText(g, StatsRecord.getText(226), 88, 8, 1, TOP_CENTER);
                } else {
                    g.setColor(255, 0, 0);
                    g.fillRect(64, 0, 48, 18);
                    drawText(g, StatsRecord.getText(226), 88, 8, 1, TOP_CENTER);
                }

                repaint(64, 0, 48, 18);
                serviceRepaints();
                repaint(0, 30, SCREEN_WIDTH, 162);
                serviceRepaints();
                break;

            default:
                break;
        }
    }

    // top status bar with its 35-segment gauge
    private void drawStatusBar(Graphics g, boolean showTitle) {
        // Clears the 30-pixel top strip before the header is drawn, so any earlier score or title
        // is removed.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, 30);
        paintHeader(g);

        if (showTitle) {
            if (savedMode == 40) {
                drawText(g, StatsRecord.getText(80), SCREEN_WIDTH / 2, 2, 1, TOP_CENTER);
            } else {
                drawText(g, StatsRecord.getText(72), SCREEN_WIDTH / 2, 2, 1, TOP_CENTER);
            }

            drawText(g, "" + score, SCREEN_WIDTH / 2, 13, 0, TOP_CENTER);
        }

        // Segments run right to left from x 138 in 3-pixel steps down to x 36, and the first
        // playerStats[5] are lit. With a value of 10, the segments from x 138 down to 111 are
        // bright.
        for (int i = 0; i < 35; i++) {
            g.setColor(((i < playerStats[5]) ? COLOR_BRIGHT_GREEN : COLOR_DARK_GREEN));
            g.fillRect(138 - (i * 3), 24, 2, 4);
        }
    }

    // bottom bar: three counters with their gauges, the active slot highlighted
    private void drawBottomBar(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 192, SCREEN_WIDTH, 28);

        for (int i = 0; i < 3; i++) {
            if (i == activeSlot) {
                // The counter and its label share row 196 + 9·i; the active slot passes 0 instead
                // of 1 as drawText's style argument.
                drawText(g, playerStats[i + 2] + "/" + stockLimit, 169, 212 + (i * 9) - 16, 0, TOP_RIGHT);
                drawText(g, StatsRecord.getText(13 + i + 2), 9, 196 + (i * 9), 0, TOP_LEFT);
            } else {
                drawText(g, playerStats[i + 2] + "/" + stockLimit, 169, 212 + (i * 9) - 16, 1, TOP_RIGHT);
                drawText(g, StatsRecord.getText(13 + i + 2), 9, 196 + (i * 9), 1, TOP_LEFT);
            }
        }

        for (int i = 0; i < 3; i++) {
            // Pairs of j share one x (j/2), giving 12 segments drawn twice each, and the odd j is
            // painted last. A segment is therefore lit only when the counter reaches 2k+2. A count
            // of 5 lights segments 0 and 1, while segment 2 is overdrawn dark by j = 5.
            for (int j = 0; j < 24; j++) {
                g.setColor(((j < playerStats[i + 2]) ? COLOR_BRIGHT_GREEN : COLOR_DARK_GREEN));
                g.fillRect(106 - ((j / 2) * 3), 196 + (i * 9), 2, 4);
            }
        }
    }

    //stats screen
    private void drawStatsScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        // draws the rectangle
        // for the stats
        g.setColor(COLOR_DARK_GREEN);

        g.drawLine(30, 46, 30, 161);
        g.drawLine(146, 46, 146, 161);

        g.drawLine(30, 59, 146, 59);

        for (int i = 0; i < 8; i++) {
            // The offset reduces to 25·i for i < 2 and to 25 + 15·(i−1) otherwise, giving rows 46,
            // 71, 86, 101, 116, 131, 146 and 161, which separate the text rows below.
            g.drawLine(30, 46 + ((12 + ((i < 2) ? (25 * i) : (25 + (i - 1) * 15))) - 12), 146, 46 + ((12 + ((i < 2) ? (25 * i) : (25 + (i - 1) * 15))) - 12));
        }

        // titles inside left area
        drawText(g, StatsRecord.getText(78), 33, 73, 1, TOP_LEFT);
        drawText(g, StatsRecord.getText(79), 33, 88, 1, TOP_LEFT);
        // Indexing with level − 1 requires level to be in 1..6, the length of these arrays; other
        // values throw ArrayIndexOutOfBoundsException.
        drawText(g, StatsRecord.getText(80) + " " + stageKills[level - 1], 33, 103, 1, TOP_LEFT);
        drawText(g, StatsRecord.getText(81) + " " + accuracies[level - 1] + "%", 33, 118, 1, TOP_LEFT);
        drawText(g, StatsRecord.getText(82) + " " + stageDamage[level - 1], 33, 133, 1, TOP_LEFT);
        drawText(g, StatsRecord.getText(83), 33, 149, 1, TOP_LEFT);
        drawText(g, StatsRecord.getText(84), 33, 155, 1, TOP_LEFT);

        // top area texts
        drawText(g, StatsRecord.getText(92) + " " + level + " " + StatsRecord.getText(85), SCREEN_WIDTH / 2, 51, 0, TOP_CENTER);
        drawText(g, StatsRecord.getText(86) + " " + StatsRecord.getText(19 + pilotIndex), SCREEN_WIDTH / 2, 63, 0, TOP_CENTER);

        // values
        drawText(g, StatsRecord.getText(87) + " " + bonusScores[0], 48, 79, 0, TOP_LEFT);
        // A zero second value switches the label from text 87 to text 88.
        if (bonusScores[1] == 0) {
            drawText(g, StatsRecord.getText(88) + " 0", 48, 94, 0, TOP_LEFT);
        } else {
            drawText(g, StatsRecord.getText(87) + " " + bonusScores[1], 48, 94, 0, TOP_LEFT);
        }
        drawText(g, StatsRecord.getText(89) + " " + bonusScores[2], 48, 109, 0, TOP_LEFT);
        drawText(g, StatsRecord.getText(90) + " " + bonusScores[3], 48, 124, 0, TOP_LEFT);
        drawText(g, StatsRecord.getText(90) + " " + bonusScores[4], 48, 139, 0, TOP_LEFT);

        // right bottom corner
        drawText(g, "" + credits, 145, 149, 0, TOP_RIGHT);
        drawText(g, "" + score, 145, 155, 0, TOP_RIGHT);

        drawText(g, "* : " + StatsRecord.getText(211), 2, 210, 0, TOP_LEFT);

        // draw sub states
        switch (subState) {
            // The overlay clears the whole screen, so the stats drawn above are hidden while
            // subState is 1.
            case 1:
                drawMessageScreen(g, StatsRecord.getText(91), 2);
                break;

            default:
                break;
        }

        repaint();
        serviceRepaints();
    }

    //message screen
    private void drawMessageScreen(Graphics g, String text, int type) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        // Type 2 draws the text at y 90; type 1 ignores the text and shows text 69 at y 99; any
        // other type draws the text at y 99 + 21·type, so type 0 lands at 99.
        if (type == 2) {
            drawText(g, text, SCREEN_WIDTH / 2, 90, 1, TOP_CENTER);
        } else if (type == 1) {
            drawText(g, StatsRecord.getText(69), SCREEN_WIDTH / 2, 99, 1, TOP_CENTER);
        } else {
            drawText(g, text, SCREEN_WIDTH / 2, 99 + (type * 21), 1, TOP_CENTER);
        }

        // Soft-key hints: * on the left edge, # anchored 4 pixels from the right edge.
        drawText(g, "*" + " : " + StatsRecord.getText(46), 4, 210, 0, TOP_LEFT);
        drawText(g, "#" + " : " + StatsRecord.getText(47), SCREEN_WIDTH - 4, 210, 0, TOP_RIGHT);
    }

    private void drawUpgradeScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        g.setColor(COLOR_DARK_GREEN);
        g.drawRect(35, 59, 107, 43);
        g.drawRect(35, 105, 107, 61);
        g.drawLine(35, 77, 142, 77);
        g.drawLine(35, 85, 142, 85);
        g.drawRect(40, 61, 97, 14);
        g.drawLine(35, 113, 142, 113);
        g.drawLine(35, 123, 142, 123);
        g.drawLine(35, 133, 142, 133);
        g.drawLine(35, 143, 142, 143);

        g.drawLine(35, 155, 38, 155);
        g.drawLine(69, 155, 142, 155);
        g.drawRect(39, 149, 30, 8);

        // credits
        drawText(g, StatsRecord.getText(41) + " " + credits, 35, 42, 0, TOP_LEFT);

        drawText(g, StatsRecord.getText(36), 40, 79, 1, TOP_LEFT);

        drawText(g, StatsRecord.getText(13), 38, 88, 0, TOP_LEFT);
        drawText(g, StatsRecord.getText(39) + " " + playerStats[0], 100, 88, 1, TOP_LEFT);
        drawMeter(g, 136, 89, 5, playerStats[0]);

        drawText(g, StatsRecord.getText(14), 38, 95, 0, TOP_LEFT);
        drawText(g, StatsRecord.getText(39) + " " + playerStats[1], 100, 95, 1, TOP_LEFT);
        drawMeter(g, 136, 96, 5, playerStats[1]);

        drawText(g, StatsRecord.getText(37), 40, 107, 1, TOP_LEFT);

        drawText(g, StatsRecord.getText(15), 37, 117, 0, TOP_LEFT);
        // Counters 2–4 are shown at half scale, stockLimit/2 steps with count/2 filled, matching the
        // two-per-segment bottom-bar gauges.
        drawMeter(g, 107, 117, stockLimit / 2, playerStats[2] / 2);
        drawText(g, playerStats[2] + "/" + stockLimit, 142, 117, 1, TOP_RIGHT);

        drawText(g, StatsRecord.getText(16), 37, 127, 0, TOP_LEFT);
        drawMeter(g, 107, 127, stockLimit / 2, playerStats[3] / 2);
        drawText(g, playerStats[3] + "/" + stockLimit, 142, 127, 1, TOP_RIGHT);

        drawText(g, StatsRecord.getText(17), 37, 137, 0, TOP_LEFT);
        drawMeter(g, 107, 137, stockLimit / 2, playerStats[4] / 2);
        drawText(g, playerStats[4] + "/" + stockLimit, 142, 137, 1, TOP_RIGHT);

        drawText(g, StatsRecord.getText(18), 43, 151, 0, TOP_LEFT);
        drawMeter(g, 139, 159, 35, playerStats[5]);

        // entry under the cursor
        drawText(g, StatsRecord.getText(13 + menuCursor), 46, 63, 0, TOP_LEFT);

        // For the two five-step entries, text 42 replaces the number once the level reaches 5.
        // Otherwise the number is 10 + 10·level, so level 0 shows 10 and level 4 shows 50.
        if (menuCursor <= 1) {
            if (playerStats[menuCursor] == 5) {
                drawText(g, StatsRecord.getText(42), 46, 69, 1, TOP_LEFT);
            } else {
                drawText(g, StatsRecord.getText(44) + " " + (10 + (playerStats[menuCursor] * 10)), 94, 69, 0, TOP_LEFT);
            }
        } else {
            // Entry 4 shows 5, and entries 2, 3 and 5 show 1.
            if (menuCursor == 4) {
                drawText(g, StatsRecord.getText(44) + " " + 5, 94, 69, 0, TOP_LEFT);
            } else {
                drawText(g, StatsRecord.getText(44) + " " + 1, 94, 69, 0, TOP_LEFT);
            }
        }

        // left/right selection icons
        switch (menuCursor) {
            case 0:
                drawSideIcons(g, 88);
                break;

            case 1:
                drawSideIcons(g, 96);
                break;

            case 2:
                drawSideIcons(g, 117);
                break;

            case 3:
                drawSideIcons(g, 127);
                break;

            case 4:
                drawSideIcons(g, 137);
                break;

            case 5:
                drawSideIcons(g, 159);
                break;
        }

        drawText(g, "* : " + StatsRecord.getText(228), 3, 212, 0, TOP_LEFT);

        // sub states
        if (subState >= 1) {
            drawMessageScreen(g, StatsRecord.getText(45), 0);
        }

        repaint();
        serviceRepaints();
    }

    private void drawSideIcons(Graphics g, int y) {
        // The left icon is right-anchored at x 26 and the right one is left-anchored at x 151, so
        // they bracket the row at y.
        g.drawImage(edgeImages[0], 26, y, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(edgeImages[1], SCREEN_WIDTH - 25, y, Graphics.LEFT | Graphics.TOP);
    }

   /*
    * Game canvas logic that spawns missiles into fixed pools of seven slots, places them by rotating the
    * player's offset with fixed-point sine and cosine, moves and animates the player sprite and its
    * hit effects, and saves a score table and its save bytes to an RMS record store. The slot arrays
    * missiles, actors and actorShots are linked by index: launchMissile and fireActorShot claim entries
    * from them by their active or lock flags. updatePlayer changes player.x and player.y, rotation
    * and the scroll offsets, and decayMotion later eases these values back. loadSave falls back to
    * resetDefaults and then storeSave when the stored record cannot be read.
    */
		/**
		 * Claims the first inactive of seven missile slots, sets its depth to 80 and counts it in
		 * missilesLaunched. When all seven are active, missileSlot stays -1 and no counter or position
		 * changes.
		 */
		private void launchMissile(int kind)
		{
			missileSlot = -1;
			for(int j = 0; j < 7; j++)
			{
				if(missiles[j].active)
					continue;
				missileSlot = j;
				missiles[missileSlot].active = true;
				missiles[missileSlot].depth = 80;
				missilesLaunched++;
				break;
			}

			if(missileSlot != -1)
			{
				playerStats[kind + 2]--;
				missiles[missileSlot].kind = kind;
				int updx;
				int updy;
				if(kind <= 1)
				{
					int found = -1;
					for(int k = 0; k < 7; k++)
					{
						// A slot must be unused; in mode 20 any unused slot is accepted, otherwise
						// kind 0 needs an enemyTypes value of 4 or less and kind 1 a value above
						// 4. Only the first seven of the eight actors entries are scanned.
						if(actors[k].lock != 0 || mode != 20 && (enemyTypes[actors[k].type] > 4 || kind != 0) && (enemyTypes[actors[k].type] <= 4 || kind != 1))
						{
							continue;
						}
						actors[k].lock = 1;
						found = k;
						break;
					}

					// The matched index is kept in targetIndex and reused through updx. With no
					// match, the offset comes from the slot number instead, e.g. slot 2 gives targetX
					// 32 and targetY 16.
					if((updx = missiles[missileSlot].targetIndex = found) != -1)
					{
						// Offsets come from a per-level table; a level outside 1 to 5, or an index
						// the level has no case for, leaves targetX and targetY as the slot last held them.
						if(mode == 20)
						{
							switch(level)
							{
							case 1:
								switch(updx)
								{
								default:
									break;

								case 0:
									missiles[missileSlot].targetX = 16;
									missiles[missileSlot].targetY = 9;
									break;

								case 1:
									missiles[missileSlot].targetX = 10;
									missiles[missileSlot].targetY = 8;
									break;

								case 2:
									missiles[missileSlot].targetX = 22;
									missiles[missileSlot].targetY = 8;
									break;
								}
								break;

							case 2:
								switch(updx)
								{
								default:
									break;

								case 0:
									missiles[missileSlot].targetX = 8;
									missiles[missileSlot].targetY = 8;
									break;

								case 1:
									missiles[missileSlot].targetX = 24;
									missiles[missileSlot].targetY = 8;
									break;
								}
								break;

							case 3:
							case 5:
								switch(updx)
								{
								default:
									break;

								case 0:
									missiles[missileSlot].targetX = 16;
									missiles[missileSlot].targetY = 7;
									break;

								case 1:
									missiles[missileSlot].targetX = 13;
									missiles[missileSlot].targetY = 11;
									break;

								case 2:
									missiles[missileSlot].targetX = 19;
									missiles[missileSlot].targetY = 11;
									break;
								}
								break;

							case 4:
								switch(updx)
								{
								default:
									break;

								case 0:
									missiles[missileSlot].targetX = 16;
									missiles[missileSlot].targetY = 7;
									break;

								case 1:
									missiles[missileSlot].targetX = 14;
									missiles[missileSlot].targetY = 2;
									break;

								case 2:
									missiles[missileSlot].targetX = 18;
									missiles[missileSlot].targetY = 2;
									break;
								}
								break;
							}
						} else
						{
							missiles[missileSlot].targetX = actors[updx].x;
							missiles[missileSlot].targetY = actors[updx].y;
						}
					} else
					{
						missiles[missileSlot].targetX = missileSlot * 16;
						missiles[missileSlot].targetY = missileSlot * 8;
					}
				} else
				{
					// Kinds above 1 get a zero offset; the active flag was already set in the
					// claim loop above.
					if(level == 3)
						bonusEnabled = false;
					missiles[missileSlot].active = true;
					missiles[missileSlot].targetX = 0;
					missiles[missileSlot].targetY = 0;
				}
				// rotate the spawn position by the current angle (10-bit fixed point)
				updx = (player.x + (missileSlot - 1)) * cos(rotation) >> 10;
				updx += player.y * sin(rotation) >> 10;
				updy = -((player.x + (missileSlot - 1)) * sin(rotation) >> 10);
				updy += player.y * cos(rotation) >> 10;
				// Maps the rotated offset to screen units: for updx 0 and updy 0 this gives x = 36
				// * 4 / 9 = 16 and y = 24 / 3 = 8.
				missiles[missileSlot].x = (updx + 36) * 4 / 9;
				missiles[missileSlot].y = (updy + 24) / 3;
				// The previous, trail and ghost positions start at the spawn point, so the history
				// of the slot's earlier occupant is not carried over.
				missiles[missileSlot].prevX = missiles[missileSlot].x;
				missiles[missileSlot].prevY = missiles[missileSlot].y;
				missiles[missileSlot].prevX2 = missiles[missileSlot].x;
				missiles[missileSlot].prevY2 = missiles[missileSlot].y;
				missiles[missileSlot].screenX = missiles[missileSlot].x;
				missiles[missileSlot].screenY = missiles[missileSlot].y;
			}
		}

		/**
		 * Activates actorShots[slot] at (x, y) with a step of one eighth of its distance to the
		 * player's screen point (player.x + 88, player.y + 110). For example, from (40, 60) with
		 * the player at offset 0 the step is dx 6, dy 6. The same index also reads
		 * actors[slot].type, so both arrays must hold an entry at slot.
		 */
		private void fireActorShot(int slot, int x, int y)
		{
			actorShots[slot].active = true;
			actorShots[slot].x = x;
			actorShots[slot].y = y;
			actorShots[slot].dx = (player.x + 88 - x) / 8;
			actorShots[slot].dy = (player.y + 110 - y) / 8;
			actorShots[slot].prevX = actorShots[slot].x;
			actorShots[slot].prevY = actorShots[slot].y;
			actorShots[slot].prevX2 = actorShots[slot].x;
			actorShots[slot].prevY2 = actorShots[slot].y;
			actorShots[slot].prevX3 = actorShots[slot].x;
			actorShots[slot].prevY3 = actorShots[slot].y;
			if(mode == 20)
			{
				switch(actors[slot].type)
				{
				case 1:
				case 2:
				case 4:
				case 6:
					// In mode 20, types 1, 2, 4 and 6 move at timer 16 except on levels 2, 3 and
					// 5; every other case uses 8.
					switch(level)
					{
					case 1:
					case 4:
					default:
						actorShots[slot].timer = 16;
						break;

					case 2:
					case 3:
					case 5:
						actorShots[slot].timer = 8;
						break;
					}
					break;

				default:
					actorShots[slot].timer = 8;
					break;
				}
			} else
			{
				actorShots[slot].timer = 8;
			}
		}

		/**
		 * Each call steps animTick one unit toward +2 or -2, depending on lastDirection, and sets
		 * lastDirection to 9 once the limit is reached. It then moves the player by direction: 1,
		 * 2 and 5 move up by 8, down to -24; 3, 4 and 8 move down, up to 16; 1, 3 and 6 move left
		 * by 18, down to -36; 2, 4 and 7 move right, up to 36.
		 */
		private void updatePlayer(Graphics g, int step)
		{
			switch(lastDirection)
			{
			case 1:
			case 3:
			case 6:
				if(animTick < 2)
					animTick++;
				else
					lastDirection = 9;
				break;

			case 2:
			case 4:
			case 7:
				if(animTick > -2)
					animTick--;
				else
					lastDirection = 9;
				break;
			}
			switch(direction)
			{
			case 1:
			case 2:
			case 5:
				player.y -= 8;
				if(player.y < -24)
					player.y = -24;
				if(scrollY > -20)
					scrollY -= 4;
				if(offsetY < 20)
					offsetY += 4;
				break;

			case 3:
			case 4:
			case 8:
				player.y += 8;
				if(player.y > 16)
					player.y = 16;
				if(scrollY < 30)
					scrollY += 4;
				if(offsetY > -20)
					offsetY -= 4;
				break;
			}
			switch(direction)
			{
			case 1:
			case 3:
			case 6:
				player.x -= 18;
				if(player.x < -36)
					player.x = -36;
				if(scrollX > -48)
					scrollX -= 4;
				break;

			case 2:
			case 4:
			case 7:
				player.x += 18;
				if(player.x > 36)
					player.x = 36;
				if(scrollX < 48)
					scrollX += 4;
				break;
			}
			int x = player.x + 88;
			int y = player.y + 110;
			// While moving, body frames 1 and 3 snap to 0 and 4. At direction 9, decayMotion runs
			// and column steps one frame per call toward 2.
			if(direction != 9)
			{
				if(column == 1)
					column = 0;
				else
				if(column == 3)
					column = 4;
			} else
			{
				decayMotion();
				// The sprite row is 1 while player.y stays within ±24; above 24 it steps down
				// toward 0, below -24 it steps up toward 2. The body index bodyRow * 5 + column
				// therefore needs 15 images.
				bodyRow = player.y <= 24 ? player.y >= -24 ? 1 : bodyRow != 2 ? bodyRow + 1 : 2 : bodyRow != 0 ? bodyRow - 1 : 0;
				if(column < 2)
					column++;
				else
				if(column > 2)
					column--;
			}
			switch(step)
			{
			default:
				break;

			case 11:
				g.drawImage(bodyImages[bodyRow * 5 + 1], x, y, 3);
				break;

			case 12:
				g.drawImage(bodyImages[bodyRow * 5 + 3], x, y, 3);
				break;

			// A nonzero rotation inside ±360 picks a roll image by 45-degree sector plus an
			// overlay. For example, -90 gives sector (360 - 90) / 45 = 6, which draws rollImages[6]
			// and then rollImages[10] at x + 3.
			case 0:
				if(rotation == 0)
				{
					g.drawImage(bodyImages[bodyRow * 5 + column], x, y, 3);
					break;
				}
				int dir = 0;
				if(360 > rotation && rotation > 0)
				{
					dir = rotation / 45;
					g.drawImage(rollImages[rotation / 45], x, y, 3);
				} else
				if(-360 < rotation && rotation < 0)
				{
					dir = (360 + rotation) / 45;
					g.drawImage(rollImages[(360 + rotation) / 45], x, y, 3);
				} else
				{
					g.drawImage(bodyImages[bodyRow * 5 + column], x, y, 3);
				}
				switch(dir)
				{
				default:
					break;

				case 2:
					g.drawImage(rollImages[9], x, y, 3);
					break;

				case 3:
					g.drawImage(rollImages[10], x, y, 3);
					break;

				case 4:
					g.drawImage(rollImages[11], x - 6, y, 3);
					g.drawImage(rollImages[9], x + 6, y, 3);
					break;

				case 5:
					g.drawImage(rollImages[12], x - 6, y, 3);
					g.drawImage(rollImages[10], x + 6, y, 3);
					break;

				case 6:
					g.drawImage(rollImages[10], x + 3, y, 3);
					break;

				case 7:
					g.drawImage(rollImages[12], x, y, 3);
					break;
				}
				break;

			case 1:
				// Falls through, so state 1 draws the body and then effect frame 0.
				g.drawImage(bodyImages[bodyRow * 5 + column], x, y, 3);

			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				// Maps states 1 to 8 onto effect frames 0 to 7.
				drawEffectFrame(g, step - 1, x, y);
				break;
			}
		}

		/**
		 * Frame 2 falls through into frame 3, so it draws its two images and then frame 3's three
		 * images and plays the sound. Sound effect 0 plays on frames 0, 2, 3 and 6.
		 */
		private void drawEffectFrame(Graphics g, int step, int x, int y)
		{
			switch(step)
			{
			default:
				break;

			case 0:
				playSoundEffect(0);
				g.drawImage(effectImages[0], x, y, 3);
				break;

			case 1:
				g.drawImage(effectImages[1], x, y, 3);
				g.drawImage(effectImages[0], x + 8, y + 8, 3);
				break;

			case 2:
				g.drawImage(effectImages[1], x, y, 3);
				g.drawImage(effectImages[1], x + 8, y + 8, 3);

			case 3:
				playSoundEffect(0);
				g.drawImage(effectImages[2], x, y, 3);
				g.drawImage(effectImages[1], x + 8, y + 8, 3);
				g.drawImage(effectImages[0], x - 12, y - 4, 3);
				break;

			case 4:
				g.drawImage(effectImages[2], x + 8, y + 8, 3);
				g.drawImage(effectImages[1], x - 12, y - 4, 3);
				g.drawImage(effectImages[0], x + 4, y - 6, 3);
				break;

			case 5:
				g.drawImage(effectImages[1], x - 12, y - 4, 3);
				g.drawImage(effectImages[1], x + 4, y - 6, 3);
				break;

			case 6:
				playSoundEffect(0);
				g.drawImage(effectImages[2], x - 12, y - 4, 3);
				g.drawImage(effectImages[1], x + 4, y - 6, 3);
				break;

			case 7:
				g.drawImage(effectImages[2], x + 4, y - 6, 3);
				break;
			}
		}

		/**
		 * Moves each value toward a rest band by a fixed step per call. rotation stops within ±4
		 * and offsetY within ±1. scrollY settles between -15 and -13, e.g. -12 becomes -14 and
		 * then stays. animTick moves toward 0 only while no roll is under way.
		 */
		private void decayMotion()
		{
			if(!rolling)
			{
				if(animTick > 0)
					animTick--;
				else
				if(animTick < 0)
					animTick++;
			}
			if(offsetY >= 2)
				offsetY -= 2;
			else
			if(offsetY <= -2)
				offsetY += 2;
			if(rotation >= 5)
				rotation -= 5;
			else
			if(rotation <= -5)
				rotation += 5;
			if(scrollY >= -12)
				scrollY -= 2;
			else
			if(scrollY <= -16)
				scrollY += 2;
			if(scrollX >= 4)
				scrollX -= 4;
			else
			if(scrollX <= -4)
				scrollX += 4;
		}

		/**
		 * The first pass writes entries 0 to 6 with the full values, 2500 down to 400, and the
		 * second writes entries 7 to 13 with a tenth of them, 2500 / 10 = 250 down to 40.
		 */
		private void resetDefaults()
		{
			optionFlags[0] = false;
			optionFlags[1] = true;
			optionFlags[2] = true;
			for(int i = 0; i < 2; i++)
			{
				int j = i == 0 ? 1 : 10;
				// Pass 0 fills table 0 (rows 0 to 6) and pass 1 table 1 (rows 7 to 13).
				int r = i * 7;
				scores[r] = 2500 / j;
				initials[r][0] = 'T';
				initials[r][1] = 'O';
				initials[r][2] = 'P';
				marks[r] = 0;
				scores[r + 1] = 1800 / j;
				initials[r + 1][0] = 'G';
				initials[r + 1][1] = 'U';
				initials[r + 1][2] = 'N';
				marks[r + 1] = 1;
				scores[r + 2] = 1500 / j;
				initials[r + 2][0] = 'M';
				initials[r + 2][1] = 'A';
				initials[r + 2][2] = 'V';
				marks[r + 2] = 1;
				scores[r + 3] = 1000 / j;
				initials[r + 3][0] = 'I';
				initials[r + 3][1] = 'C';
				initials[r + 3][2] = 'E';
				marks[r + 3] = 0;
				scores[r + 4] = 800 / j;
				initials[r + 4][0] = 'V';
				initials[r + 4][1] = 'I';
				initials[r + 4][2] = 'P';
				marks[r + 4] = 1;
				scores[r + 5] = 600 / j;
				initials[r + 5][0] = 'B';
				initials[r + 5][1] = 'R';
				initials[r + 5][2] = 'D';
				marks[r + 5] = 0;
				scores[r + 6] = 400 / j;
				initials[r + 6][0] = 'G';
				initials[r + 6][1] = 'U';
				initials[r + 6][2] = 'Z';
				marks[r + 6] = 0;
			}

			// The saveData is two 28-byte halves with the same layout: bytes 0 to 6 are cleared, 7 to
			// 12 are preset, and 13 to 27 are cleared in rows of three.
			for(int k = 0; k < 7; k++)
			{
				saveData[k] = 0;
				saveData[28 + k] = 0;
			}

			saveData[7] = 1;
			saveData[8] = 1;
			saveData[9] = 14;
			saveData[10] = 14;
			saveData[11] = 14;
			saveData[12] = 35;
			saveData[35] = 1;
			saveData[36] = 1;
			saveData[37] = 16;
			saveData[38] = 16;
			saveData[39] = 16;
			saveData[40] = 35;
			for(int l = 0; l < 5; l++)
			{
				saveData[13 + l * 3] = 0;
				saveData[14 + l * 3] = 0;
				saveData[15 + l * 3] = 0;
				saveData[13 + l * 3 + 28] = 0;
				saveData[14 + l * 3 + 28] = 0;
				saveData[15 + l * 3 + 28] = 0;
			}

			gameCompleted = false;
		}

		/**
		 * Reads the newest record, found as getNextRecordID() - 1. The field order must match
		 * storeSave exactly: three flags, then for each j the table entries j and 7 + j
		 * interleaved, then 56 saveData bytes and gameCompleted. Any exception, such as the store not
		 * existing (create is false), leads to rebuilt defaults that are written back.
		 */
		private void loadSave()
		{
			try
			{
				recordStore = RecordStore.openRecordStore("tg3_save", false);
				recordBytes = recordStore.getRecord(recordStore.getNextRecordID() - 1);
				inputBuffer = new ByteArrayInputStream(recordBytes);
				dataIn = new DataInputStream(inputBuffer);

				for(int i = 0; i < 3; i++)
				{
					optionFlags[i] = dataIn.readBoolean();
				}

				for(int j = 0; j < 7; j++)
				{
					scores[j] = dataIn.readInt();
					marks[j] = dataIn.readInt();
					initials[j][0] = dataIn.readChar();
					initials[j][1] = dataIn.readChar();
					initials[j][2] = dataIn.readChar();
					scores[7 + j] = dataIn.readInt();
					marks[7 + j] = dataIn.readInt();
					initials[7 + j][0] = dataIn.readChar();
					initials[7 + j][1] = dataIn.readChar();
					initials[7 + j][2] = dataIn.readChar();
				}

				dataIn.read(saveData);
				gameCompleted = dataIn.readBoolean();
			}
			catch(Exception exception)
			{
				resetDefaults();
				storeSave();
				return;
			}
			finally
			{
				try
				{
					if(recordStore != null)
						recordStore.closeRecordStore();
					if(inputBuffer != null)
						inputBuffer.close();
					if(dataIn != null)
						dataIn.close();
				}
				catch(Exception exception)
				{ }
				// The shared stream fields are cleared so the record data can be collected; the
				// finally block also runs after the return in the catch.
				recordBytes = null;
				inputBuffer = null;
				dataIn = null;
				recordStore = null;
				System.gc();
			}
		}

		/**
		 * Closes a store that loadSave left open, then deletes the whole store so the one record
		 * added below is the newest, which is the one loadSave reads. A failed delete, as on the
		 * first save, is ignored.
		 */
		private void storeSave()
		{
			try
			{
				if(recordStore != null)
					recordStore.closeRecordStore();
				RecordStore.deleteRecordStore("tg3_save");
			}
			catch(Exception exception)
			{ }
			try
			{
				outputBuffer = new ByteArrayOutputStream();
				dataOut = new DataOutputStream(outputBuffer);
				for(int i = 0; i < 3; i++)
					dataOut.writeBoolean(optionFlags[i]);

				for(int j = 0; j < 7; j++)
				{
					dataOut.writeInt(scores[j]);
					dataOut.writeInt(marks[j]);
					dataOut.writeChar(initials[j][0]);
					dataOut.writeChar(initials[j][1]);
					dataOut.writeChar(initials[j][2]);
					dataOut.writeInt(scores[7 + j]);
					dataOut.writeInt(marks[7 + j]);
					dataOut.writeChar(initials[7 + j][0]);
					dataOut.writeChar(initials[7 + j][1]);
					dataOut.writeChar(initials[7 + j][2]);
				}

				dataOut.write(saveData);
				dataOut.writeBoolean(gameCompleted);
				recordBytes = outputBuffer.toByteArray();
				recordStore = RecordStore.openRecordStore("tg3_save", true);
				recordStore.addRecord(recordBytes, 0, recordBytes.length);
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
			finally
			{
				try
				{
					if(recordStore != null)
						recordStore.closeRecordStore();
					if(outputBuffer != null)
						outputBuffer.close();
					if(dataOut != null)
						dataOut.close();
				}
				catch(Exception exception)
				{ }
				recordBytes = null;
				outputBuffer = null;
				dataOut = null;
				recordStore = null;
			}
			System.gc();
		}

		// random number in [min, max)
		private static int randomInRange(int min, int max)
		{
			// The unsigned shift clears the sign bit, so the remainder is never negative. max must
			// exceed min, e.g. (3, 7) yields 3 to 6.
			return ((new Random()).nextInt() >>> 1) % (max - min) + min;
		}

}
