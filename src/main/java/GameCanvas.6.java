/*
 * Handles key presses for a MIDP game canvas. Each press is routed first by the mode value, a
 * number naming the active screen, and then by subState, frame or phase within that screen. Each
 * branch edits shared public fields that other code reads to draw and advance the game. Menus move
 * cursor2 with wrapping, play modes turn keypad digits and game actions into a direction code plus
 * fire and spawn calls, and a pause menu keeps the interrupted mode in difficulty2 so it can
 * resume it. Many transitions go through mode 180 after writing the mode being left into
 * idleCount. Progress and two seven-row high score tables live in grid, scores, initials and
 * marks, and storeSave writes them out.
 */
import com.alcatelonetouchx.CanvasPlus;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameCanvas
extends CanvasPlus
implements Runnable {
    /**
     * Owning MIDlet; the key handler only calls destroyApp(true) on it, to quit.
     */
    private TopGun3 midlet;
    private Image paraImage;
    /**
     * Direction code set by play keys: 5 up, 6 left, 7 right, 8 down. 1 and 2 are the upward
     * diagonals (left, right) and 3 and 4 the downward ones (left, right). Keys that set no
     * direction leave it unchanged.
     */
    public int drawDepth;
    public int cursor;
    public int scrollY;
    /**
     * Eight actor slots; the cheat key only touches the first four, setting state 5 on slots 0 to
     * 2 and zeroing the health of slot 3.
     */
    public Actor[] enemies2 = new Actor[8];
    public int score;
    /**
     * Screen number that handleKey switches on first. Handled values are 5, 10, 11, the play modes
     * 15 to 40 in steps of 5, 17, 18, 19, 50, 60, 70, 85, 90, 100, 105, 110, 120, 130, 135 and
     * 175. Mode 180 is entered from many branches but takes no keys here.
     */
    public int mode;
    /**
     * Holds a mode number to return to or to branch on. Pausing stores the play mode here and mode
     * 90 restores it, name entry stores 130 or 135, and the values 20, 25, 30, 35 and 40 steer
     * continue and level-end behaviour.
     */
    public int difficulty2;
    public int bonus2;
    public int level;
    public int frame;
    /**
     * Roll direction chosen when a roll starts: +2 for the left-side directions 1, 3 and 6, -2 for
     * the right-side 2, 4 and 7, and 0 while a first press is only being recorded.
     */
    public int animTick;
    /**
     * Set when a roll begins; while it is true the key handler starts no further roll.
     */
    public boolean paused;
    /**
     * Step within the current mode, with a meaning per mode: a menu page in mode 10, an options
     * row in mode 19, a shop page in mode 70, a scroll position in mode 110.
     */
    public int subState;
    /**
     * Highlighted item in whichever menu is shown, and the letter position 0 to 2 in name entry;
     * each menu wraps it at its own bounds.
     */
    public int cursor2;
    /**
     * -1 until a choice is confirmed in mode 5, then that choice's index, 0 to 5.
     */
    public int selectedIndex = -1;
    /**
     * Slot used by fire, 0 or 1. The soft select key sets it to 2, and the next fire press maps 2
     * back to 0.
     */
    public int activeSlot;
    /**
     * Currency spent and refunded in the upgrade screen. A save slot keeps only two bytes of it,
     * so only 0 to 65535 survive a save and load.
     */
    public int credits;
    /**
     * Always 0 or 1 in this method. It picks the save slot (byte offset 28 times it), the limit
     * set on load (20 or 24) and the mark stored with a high score.
     */
    public int difficulty3;
    /**
     * Upper bound for checkpointRows entries 2, 3 and 4 in the upgrade screen.
     */
    public int limit;
    /**
     * bonusA, bonusB and accuracies hold six entries each, but a save slot stores and restores
     * only indices 0 to 4.
     */
    public int[] bonusA = new int[6];
    public int[] bonusB = new int[6];
    public int[] accuracies = new int[6];
    public int animState;
    public int activeCount;
    /**
     * A roll can only start while this is exactly 5.
     */
    public int comboCount;
    /**
     * Six upgrade counters bought in mode 70, each with its own price and cap. Entries 0 and 1 cap
     * at 5 and cost ten times the current value plus 10. Entries 2 and 3 cost 1 and entry 4 costs
     * 5, all three capped at limit. Entry 5 costs 1 and caps at 35. Entry 4 gates the soft-key
     * spawn, and entries 2 and 3 gate fire for slots 0 and 1.
     */
    private int[] checkpointRows = new int[6];
    /**
     * Copy of checkpointRows taken on the way into the upgrade screen. Counters cannot be sold
     * below it, and taking a continue in mode 50 copies it back.
     */
    private int[] previousStats = new int[6];
    /**
     * Three on/off settings flipped in the options and pause menus. Entry 0 swaps up and down in
     * play, and in the options menu the music is stopped whenever entry 2 is off after a flip.
     */
    public boolean[] activeFlags = new boolean[3];
    /**
     * Strings paged through in mode 120; mapIndex selects the current one.
     */
    public String[] maps;
    private int mapIndex;
    /**
     * Two high score tables of seven rows: indices 0 to 6 belong to mode 130 and 7 to 13 to mode
     * 135. Each stays in descending order because a new score is inserted above the first row that
     * is lower or equal. initials and marks run parallel to scores.
     */
    private int[] scores = new int[14];
    private char[][] initials = new char[14][3];
    private int[] marks = new int[14];
    /**
     * Two 28-byte save slots, slot n starting at 28 times n. Byte 0 is the level, with 0 meaning
     * empty, bytes 1 to 4 the score big-endian, and 5 and 6 the credits. Bytes 7 to 12 hold the
     * six checkpointRows and 13 to 27 five triples of bonusA, accuracies and bonusB. Slot 1's last
     * triple ends at 28 + 27 = 55, the final index.
     */
    private byte[] grid = new byte[56];
    public boolean animating = false;
    public boolean levelDone = false;
    public boolean inputLocked = false;
    /**
     * Mode active just before a switch to mode 180. Every transition to 180 here writes it first;
     * the continue path writes 11 instead of the current mode.
     */
    public int idleCount = 0;
    public boolean finished = false;
    public int anim;
    public int bonusBase;
    /**
     * Per-letter index into charset for name entry; only entries 0 to 2 are edited and read, each
     * wrapping within charset's length.
     */
    public int[] glyphIndex = new int[GameCanvas.charset.length];
    /**
     * Table row that a new high score goes into, or -1 when nothing is to be inserted.
     */
    public int selectedSlot;
    public String marker;
    /**
     * Counter for the continue prompt in mode 50. Each continue taken lowers it by one. At a game
     * over with it at 0, it is refilled to 5 and updateRank runs instead of a continue being
     * offered.
     */
    public int delay;
    /**
     * Last direction code recorded for roll detection. 9 matches no direction, so it means nothing
     * is recorded. It returns to 9 after each roll, so the next roll needs two fresh presses.
     */
    public int defaultSpacing = 9;
    /**
     * Key codes that must be pressed in this order while the pause menu takes input, to toggle
     * cheatActive.
     */
    public static final int[] cheatSequence = new int[]{57, 49, 55, 51, 48};
    /**
     * How many cheatSequence codes have been matched so far.
     */
    public int cheatIndex;
    /**
     * While set, key code 48 in play ends the stage at once.
     */
    public boolean cheatActive;
    /**
     * Step counter shared by the pause, game-over and text screens. Keys act only once it reaches
     * the value each screen waits for: 5 in modes 90 and 120, 4 in mode 50.
     */
    public int phase;
    public boolean finished2 = false;
    /**
     * Positions within the current maps string; the first four decide whether mode 120 has another
     * page.
     */
    public int[] lineBreaks = new int[5];
    /**
     * Pages for the between-level screen when difficulty2 is 40; null counts as one page, giving a
     * last index of 0.
     */
    public int[] choices;
    public Vector messages = null;
    /**
     * Row part of the last direction: 2 for upward, 0 for downward, unchanged for pure left or
     * right.
     */
    public int difficulty;
    /**
     * Column part of the last direction: 1 for leftward, 3 for rightward, unchanged for pure up or
     * down.
     */
    public int column;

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
                // Mode 5: a six-item list. Confirming calls initStats with the chosen index, and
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
                                    if (this.cursor2 > 0) {
                                        --this.cursor2;
                                        return;
                                    }
                                    this.cursor2 = 5;
                                    return;
                                case 6:
                                    if (this.cursor2 < 5) {
                                        ++this.cursor2;
                                        return;
                                    }
                                    this.cursor2 = 0;
                                    return;
                                case 8:
                                    // initStats gets the index before cursor2 is reset, so the
                                    // choice is kept in selectedIndex as well.
                                    this.initStats(this.cursor2);
                                    this.selectedIndex = this.cursor2;
                                    this.cursor2 = 0;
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
                                    if (this.cursor2 > 0) {
                                        --this.cursor2;
                                        // When finished is false, item 3 is skipped in both
                                        // directions: moving up from 4 lands on 2, and moving down
                                        // from 2 lands on 4.
                                        if (!this.finished && this.cursor2 == 3) {
                                            this.cursor2 = 2;
                                        }
                                        return;
                                    }
                                    this.cursor2 = 7;
                                    return;
                                case 6:
                                    if (this.cursor2 < 7) {
                                        ++this.cursor2;
                                        if (!this.finished && this.cursor2 == 3) {
                                            this.cursor2 = 4;
                                        }
                                        return;
                                    }
                                    this.cursor2 = 0;
                                    return;
                                // Item 7 opens the quit confirmation with cursor2 on 0; any other
                                // item opens subState 2 with cursor2 still naming it.
                                case 8:
                                    this.frame = 0;
                                    if (this.cursor2 == 7) {
                                        this.cursor2 = 0;
                                        this.subState = 3;
                                    } else {
                                        this.subState = 2;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        }
                        // Quit confirmation: fire with cursor2 at 0 exits. Fire on any other item,
                        // or back, returns to the list with item 7 highlighted.
                        case 3: {
                            int gameAction = this.getGameAction(keyCode);
                            if (keyCode == -6 || keyCode == 42) {
                                gameAction = 8;
                            } else if (keyCode == -7 || keyCode == 35) {
                                this.cursor2 = 7;
                                this.subState = 1;
                            }
                            if (gameAction == 8) {
                                if (this.cursor2 == 0) {
                                    this.midlet.destroyApp(true);
                                    return;
                                }
                                this.subState = 1;
                                this.cursor2 = 7;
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
                            // Without a fire press, only back with difficulty2 at 40 acts. It
                            // returns to the mode 17 setup screen, drops choices and messages, and
                            // reloads the title images.
                            if (keyCode != -6 && keyCode != 42 && gameAction != 8) {
                                if (keyCode != -7 && keyCode != 35 || this.difficulty2 != 40) {
                                    return;
                                }
                                this.subState = 0;
                                this.frame = 0;
                                this.mode = 17;
                                this.bonus2 = 0;
                                this.choices = null;
                                this.messages = null;
                                this.loadTitleImages();
                                this.releaseImages(false);
                                return;
                            }
                            // Fire: let last be choices.length - 1, or 0 when choices is null.
                            // With difficulty2 at 40, each press advances subState up to last, and
                            // the press at last leaves for mode 180. Past level 1 with any other
                            // difficulty2, the press opens the upgrade shop, so level 3 with 30
                            // goes straight to mode 70.
                            if (this.level != 1 && this.difficulty2 != 40 || this.subState < (this.choices != null ? this.choices.length - 1 : 0)) {
                                if (this.difficulty2 == 40 && this.subState <= (this.choices != null ? this.choices.length - 1 : 0)) {
                                    ++this.subState;
                                    return;
                                }
                                // The snapshot lets the shop refund only what is bought on this
                                // visit, and lets a later continue restore these values.
                                System.arraycopy(this.checkpointRows, 0, this.previousStats, 0, 6);
                                this.subState = 0;
                                this.mode = 70;
                                return;
                            }
                            // Reached at level 1, or with difficulty2 40 once subState is at last.
                            // At level 1 with 30, the first press shows frame 9 and the second
                            // leaves.
                            if (this.difficulty2 != 40 && this.level != 5 && this.frame < 9) {
                                ++this.frame;
                                return;
                            }
                            this.messages = null;
                            this.levelDone = true;
                            // idleCount gets 11, the mode being left.
                            this.idleCount = this.mode;
                            this.mode = 180;
                            return;
                        }
                        default:
                            // Frames 8 and 9 are handled above, so back resets only from frame 10
                            // upward.
                            if (keyCode != -7 && keyCode != 35 || this.frame < 8) {
                                return;
                            }
                            this.resetState();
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
                    if (this.activeFlags[0]) {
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
                        // The right soft key pauses. The play mode is kept in difficulty2 so the
                        // pause menu can resume it, and the menu opens at item 0, phase 0.
                        case -7:
                            this.phase = 0;
                            this.cursor2 = 0;
                            this.difficulty2 = this.mode;
                            this.mode = 90;
                            break;
                        case -6:
                        case 42:
                            // The other select keys fire from slot 2, but only while counter 4 is
                            // above zero. activeSlot stays 2 until the next fire press maps it to
                            // 0.
                            if (this.checkpointRows[4] > 0) {
                                this.animState = 10;
                                this.activeSlot = 2;
                                this.spawnUnit(2);
                            }
                            break;
                        case 35:
                            this.spawnParticle();
                            break;
                        case 48:
                            // Cheat: sets the first three actors to state 5, zeroes actor 3's
                            // health and jumps frame to 639. In mode 35 it also sets difficulty2
                            // to 30.
                            if (this.cheatActive) {
                                this.initParticles();
                                for (int i = 0; i < 3; ++i) {
                                    this.enemies2[i].state = 5;
                                }
                                this.enemies2[3].health = 0;
                                this.frame = 639;
                                if (this.mode == 35) {
                                    this.difficulty2 = 30;
                                }
                            }
                            break;
                        // Digit keys steer. Each sets column (1 left, 3 right), difficulty (2 up,
                        // 0 down) and a direction code in drawDepth. The straight-direction digits
                        // leave the other axis as it was, and 53 becomes a fire action.
                        case 49:
                            this.column = 1;
                            this.difficulty = 2;
                            this.drawDepth = 1;
                            break;
                        case 50:
                            this.difficulty = 2;
                            this.drawDepth = 5;
                            break;
                        case 51:
                            this.column = 3;
                            this.difficulty = 2;
                            this.drawDepth = 2;
                            break;
                        case 52:
                            this.column = 1;
                            this.drawDepth = 6;
                            break;
                        case 53:
                            gameAction = 8;
                            break;
                        case 54:
                            this.column = 3;
                            this.drawDepth = 7;
                            break;
                        case 55:
                            this.column = 1;
                            this.difficulty = 0;
                            this.drawDepth = 3;
                            break;
                        case 56:
                            this.difficulty = 0;
                            this.drawDepth = 8;
                            break;
                        case 57:
                            this.column = 3;
                            this.difficulty = 0;
                            this.drawDepth = 4;
                            break;
                        default:
                            break;
                    }
                    // Arrow game actions give the same four straight directions as keys 50, 52, 54
                    // and 56.
                    switch (gameAction) {
                        case 1:
                            this.difficulty = 2;
                            this.drawDepth = 5;
                            break;
                        case 2:
                            this.column = 1;
                            this.drawDepth = 6;
                            break;
                        case 5:
                            this.column = 3;
                            this.drawDepth = 7;
                            break;
                        case 6:
                            this.difficulty = 0;
                            this.drawDepth = 8;
                            break;
                        // Fire uses slot 0 or 1, whose stock is counter activeSlot + 2. If that
                        // counter is empty, the press only switches to the other slot when it has
                        // stock, and fires nothing. Example: with activeSlot 0, counter 2 at 0 and
                        // counter 3 at 4, activeSlot becomes 1 and the next press fires.
                        case 8:
                            this.animState = 10;
                            if (this.activeSlot == 2) {
                                this.activeSlot = 0;
                            }
                            if (this.checkpointRows[this.activeSlot + 2] > 0) {
                                this.spawnUnit(this.activeSlot);
                                break;
                            }
                            if (this.checkpointRows[1 - this.activeSlot + 2] > 0) {
                                this.activeSlot = 1 - this.activeSlot;
                            }
                            break;
                        default:
                            break;
                    }
                    // Pressing the same direction twice in a row starts a roll.
                    if (!this.paused && this.comboCount == 5) {
                        if (this.defaultSpacing == this.drawDepth) {
                            switch (this.drawDepth) {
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
                            this.paused = true;
                            this.comboCount = 0;
                            this.defaultSpacing = 9;
                            return;
                        }
                        this.animTick = 0;
                        this.defaultSpacing = this.drawDepth;
                        return;
                    }
                    return;
                }
                // Mode 17, new game setup. In subState 1, left or right picks difficulty3 0 or 1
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
                        this.cursor2 = 0;
                        this.frame = 0;
                        this.subState = 1;
                        this.mode = 10;
                    }
                    switch (this.subState) {
                        case 1:
                            if (gameAction == 2) {
                                this.difficulty3 = 0;
                                this.frame = 0;
                                break;
                            }
                            if (gameAction == 5) {
                                this.difficulty3 = 1;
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
                                        this.difficulty3 = 1 - this.difficulty3;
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
                            this.cursor2 = 1;
                            this.frame = 16;
                            this.subState = 1;
                            this.mode = 10;
                        }
                        switch (gameAction) {
                            case 2:
                            case 5:
                                this.difficulty3 = 1 - this.difficulty3;
                                return;
                            case 8:
                                // Load the saved game from the selected slot.
                                if (this.grid[28 * this.difficulty3] != 0) {
                                    // A level byte of 0 marks an empty slot, so fire there does
                                    // nothing. The limit follows the slot: 20 for slot 0, 24 for
                                    // slot 1.
                                    this.limit = this.difficulty3 == 0 ? 20 : 24;
                                    this.level = this.grid[28 * this.difficulty3];
                                    // Each byte is masked to 0..255 before shifting, so a byte
                                    // with its top bit set cannot sign-extend into the higher
                                    // bytes. For example, bytes 0, 0, 1, 200 give 256 + 200 = 456.
                                    this.score = ((this.grid[1 + 28 * this.difficulty3] & 255) << 24) + ((this.grid[2 + 28 * this.difficulty3] & 255) << 16)
                                            + ((this.grid[3 + 28 * this.difficulty3] & 255) << 8) + (this.grid[4 + 28 * this.difficulty3] & 255);
                                    this.credits = ((this.grid[5 + 28 * this.difficulty3] & 255) << 8) + (this.grid[6 + 28 * this.difficulty3] & 255);
                                    // Counters are read back as signed bytes without masking, so
                                    // they round-trip only within -128..127; the shop caps of 5,
                                    // 20, 24 and 35 stay inside that range.
                                    this.checkpointRows[0] = this.grid[7 + 28 * this.difficulty3];
                                    this.checkpointRows[1] = this.grid[8 + 28 * this.difficulty3];
                                    this.checkpointRows[2] = this.grid[9 + 28 * this.difficulty3];
                                    this.checkpointRows[3] = this.grid[10 + 28 * this.difficulty3];
                                    this.checkpointRows[4] = this.grid[11 + 28 * this.difficulty3];
                                    this.checkpointRows[5] = this.grid[12 + 28 * this.difficulty3];
                                    for (int i2 = 0; i2 < 5; ++i2) {
                                        this.bonusA[i2] = this.grid[13 + i2 * 3 + 28 * this.difficulty3];
                                        this.accuracies[i2] = this.grid[14 + i2 * 3 + 28 * this.difficulty3];
                                        this.bonusB[i2] = this.grid[15 + i2 * 3 + 28 * this.difficulty3];
                                    }
                                    // The slot stores the level just completed, so play resumes at
                                    // the next one; a slot saved at level 3 loads as level 4.
                                    ++this.level;
                                    this.frame = 0;
                                    this.subState = 0;
                                    this.idleCount = this.mode;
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
                                if (this.subState != 4) {
                                    // Flips the flag for the highlighted row. With entry 2 off the
                                    // music is stopped; turning it on from row 2 loads sound 1 and
                                    // plays effect 0 as a preview.
                                    this.activeFlags[this.subState] = !this.activeFlags[this.subState];
                                    if (!this.activeFlags[2]) {
                                        MusicPlayer.player.stop();
                                    }
                                    if (this.subState == 2 && this.activeFlags[2]) {
                                        this.loadSound(1);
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
                                    this.resetProgress();
                                    // All 14 rows get a zero score, the placeholder initials and
                                    // mark 2, which differs from the 0 or 1 that an inserted entry
                                    // stores.
                                    for (int i2 = 0; i2 < 14; ++i2) {
                                        this.scores[i2] = 0;
                                        this.initials[i2][0] = ' ';
                                        this.initials[i2][1] = '-';
                                        this.initials[i2][2] = ' ';
                                        this.marks[i2] = 2;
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
                // difficulty2 values 20 to 35 may offer a continue when delay is above 0, and
                // other values go straight to updateRank.
                case 50:
                    if (this.phase >= 4) {
                        switch (this.subState) {
                            case 0:
                                switch (this.difficulty2) {
                                    case 20:
                                    case 25:
                                    case 30:
                                    case 35:
                                        this.phase = 0;
                                        if (this.delay > 0) {
                                            ++this.subState;
                                            return;
                                        }
                                        this.delay = 5;
                                        this.updateRank();
                                        return;
                                    default:
                                        this.updateRank();
                                        return;
                                }
                            case 1:
                                // Continue prompt. Back declines, refilling delay and ranking.
                                // Select spends one continue and restores checkpointRows from
                                // previousStats and score from bonusBase.
                                switch (keyCode) {
                                    case -7:
                                    case 35:
                                        this.delay = 5;
                                        this.updateRank();
                                        return;
                                    case -6:
                                    case 42: {
                                        --this.delay;
                                        boolean continued = false;
                                        // 25 resumes as 35, and 20 resumes as 30 except at level
                                        // 2, both through mode 180. Any other case is restored and
                                        // then restarted through resetGame.
                                        if (this.difficulty2 == 25) {
                                            this.difficulty2 = 35;
                                            continued = true;
                                            this.mode = 180;
                                            this.idleCount = 11;
                                        } else if (this.difficulty2 == 20 && this.level != 2) {
                                            this.difficulty2 = 30;
                                            continued = true;
                                            this.mode = 180;
                                            this.idleCount = 11;
                                        }
                                        System.arraycopy(this.previousStats, 0, this.checkpointRows, 0, 6);
                                        this.score = this.bonusBase;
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
                                if (this.cursor2 > 0) {
                                    --this.cursor2;
                                    return;
                                }
                                this.cursor2 = 5;
                                return;
                            case 2: {
                                // cost is set only when a purchase is allowed; every refused case
                                // returns before the deduction. Worked: counter 0 at 2 costs 2 *
                                // 10 + 10 = 30 credits and becomes 3.
                                int cost;
                                switch (this.cursor2) {
                                    case 0:
                                    case 1:
                                        if (this.checkpointRows[this.cursor2] < 5 && this.credits >= this.checkpointRows[this.cursor2] * 10 + 10) {
                                            cost = this.checkpointRows[this.cursor2] * 10 + 10;
                                            break;
                                        }
                                        return;
                                    case 2:
                                    case 3:
                                        if (this.checkpointRows[this.cursor2] < this.limit && this.credits >= 1) {
                                            cost = 1;
                                            break;
                                        }
                                        return;
                                    case 4:
                                        if (this.checkpointRows[this.cursor2] < this.limit && this.credits >= 5) {
                                            cost = 5;
                                            break;
                                        }
                                        return;
                                    case 5:
                                        if (this.checkpointRows[this.cursor2] < 35 && this.credits >= 1) {
                                            cost = 1;
                                            break;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                                this.credits -= cost;
                                ++this.checkpointRows[this.cursor2];
                                return;
                            }
                            case 5:
                                switch (this.cursor2) {
                                    case 0:
                                    case 1:
                                        // Selling refunds the price paid for the last step, (value
                                        // - 1) * 10 + 10, so counter 0 at 3 returns 30 and drops
                                        // to 2. A counter cannot be sold below its value on entry.
                                        if (this.checkpointRows[this.cursor2] > this.previousStats[this.cursor2]) {
                                            this.credits += (this.checkpointRows[this.cursor2] - 1) * 10 + 10;
                                            --this.checkpointRows[this.cursor2];
                                        }
                                        return;
                                    case 4:
                                        if (this.checkpointRows[this.cursor2] > this.previousStats[this.cursor2]) {
                                            this.credits += 5;
                                            --this.checkpointRows[this.cursor2];
                                        }
                                        return;
                                    default:
                                        if (this.checkpointRows[this.cursor2] > this.previousStats[this.cursor2]) {
                                            ++this.credits;
                                            --this.checkpointRows[this.cursor2];
                                        }
                                        return;
                                }
                            case 6:
                                if (this.cursor2 < 5) {
                                    ++this.cursor2;
                                    return;
                                }
                                this.cursor2 = 0;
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
                                this.idleCount = this.mode;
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
                                // row selectedSlot is -1 and nothing is inserted later.
                                for (int i2 = 0; i2 < 7; ++i2) {
                                    if (this.scores[i2] <= this.score) {
                                        this.marker = ".";
                                        this.selectedSlot = i2;
                                        this.mode = 130;
                                        return;
                                    }
                                }
                                this.selectedSlot = -1;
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
                                this.grid[28 * this.difficulty3] = (byte) (this.level & 255);
                                this.grid[1 + 28 * this.difficulty3] = (byte) (this.score >> 24 & 255);
                                this.grid[2 + 28 * this.difficulty3] = (byte) (this.score >> 16 & 255);
                                this.grid[3 + 28 * this.difficulty3] = (byte) (this.score >> 8 & 255);
                                this.grid[4 + 28 * this.difficulty3] = (byte) (this.score & 255);
                                this.grid[5 + 28 * this.difficulty3] = (byte) (this.credits >> 8 & 255);
                                this.grid[6 + 28 * this.difficulty3] = (byte) (this.credits & 255);
                                this.grid[7 + 28 * this.difficulty3] = (byte) (this.checkpointRows[0] & 255);
                                this.grid[8 + 28 * this.difficulty3] = (byte) (this.checkpointRows[1] & 255);
                                this.grid[9 + 28 * this.difficulty3] = (byte) (this.checkpointRows[2] & 255);
                                this.grid[10 + 28 * this.difficulty3] = (byte) (this.checkpointRows[3] & 255);
                                this.grid[11 + 28 * this.difficulty3] = (byte) (this.checkpointRows[4] & 255);
                                this.grid[12 + 28 * this.difficulty3] = (byte) (this.checkpointRows[5] & 255);
                                for (int i2 = 0; i2 < 5; ++i2) {
                                    this.grid[13 + i2 * 3 + 28 * this.difficulty3] = (byte) (this.bonusA[i2] & 255);
                                    this.grid[14 + i2 * 3 + 28 * this.difficulty3] = (byte) (this.accuracies[i2] & 255);
                                    this.grid[15 + i2 * 3 + 28 * this.difficulty3] = (byte) (this.bonusB[i2] & 255);
                                }
                                this.storeSave();
                            }
                            ++this.level;
                            this.frame = 0;
                            this.subState = 0;
                            this.difficulty2 = 30;
                            this.mode = 11;
                            return;
                        default:
                            return;
                    }
                }
                // Mode 90, pause menu; input waits for phase 5. Items 0 to 4 wrap: 0 resumes the
                // stored mode, 1 to 3 flip activeFlags 0 to 2 and save, and 4 opens a quit
                // confirmation at phase 6.
                case 90:
                    if (this.phase == 5) {
                        int gameAction = this.getGameAction(keyCode);
                        if (keyCode == -6 || keyCode == 42) {
                            gameAction = 8;
                        } else if (keyCode == -7 || keyCode == 35) {
                            // Back resumes the same way as item 0: finished2 is set for modes 20
                            // and 25 and animating for mode 120 before the mode in difficulty2 is
                            // restored.
                            this.phase = 0;
                            this.animState = 4;
                            if (this.difficulty2 == 20 || this.difficulty2 == 25) {
                                this.finished2 = true;
                            }
                            if (this.difficulty2 == 120) {
                                this.animating = true;
                            }
                            this.mode = this.difficulty2;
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
                                if (this.cursor2 > 0) {
                                    --this.cursor2;
                                    return;
                                }
                                this.cursor2 = 4;
                                return;
                            case 2:
                            case 5:
                                switch (this.cursor2) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        this.activeFlags[this.cursor2 - 1] = !this.activeFlags[this.cursor2 - 1];
                                        this.storeSave();
                                        break;
                                    default:
                                        break;
                                }
                                // Playing effect 0 confirms sound is on right after row 3 is
                                // flipped.
                                if (this.cursor2 == 3 && this.activeFlags[2]) {
                                    this.playSoundEffect(0);
                                }
                                return;
                            case 6:
                                if (this.cursor2 < 4) {
                                    ++this.cursor2;
                                    return;
                                }
                                this.cursor2 = 0;
                                return;
                            case 8:
                                switch (this.cursor2) {
                                    case 0:
                                        this.phase = 0;
                                        this.animState = 4;
                                        if (this.difficulty2 == 20 || this.difficulty2 == 25) {
                                            this.finished2 = true;
                                        }
                                        if (this.difficulty2 == 120) {
                                            this.animating = true;
                                        }
                                        this.mode = this.difficulty2;
                                        return;
                                    case 1:
                                    case 2:
                                    case 3:
                                        this.activeFlags[this.cursor2 - 1] = !this.activeFlags[this.cursor2 - 1];
                                        this.storeSave();
                                        if (this.cursor2 == 3 && this.activeFlags[2]) {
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
                        if (this.cursor2 == 4) {
                            this.idleCount = this.mode;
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
                        this.idleCount = this.mode;
                        this.mode = 180;
                    }
                    if (gameAction != 8 && gameAction != 2 && gameAction != 5) {
                        return;
                    }
                    this.selectedSlot = -1;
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
                            this.resetState();
                        }
                        if (gameAction != 8 && gameAction != 5) {
                            return;
                        }
                        if (this.lineBreaks[0] < this.maps[this.mapIndex].length() - 1 && this.lineBreaks[1] < this.maps[this.mapIndex].length() - 1
                                && this.lineBreaks[2] < this.maps[this.mapIndex].length() - 1 && this.lineBreaks[3] < this.maps[this.mapIndex].length() - 1) {
                            this.phase = 3;
                            this.computeLineBreaks(this.lineBreaks[3]);
                            return;
                        }
                        if (this.mapIndex >= this.maps.length - 1) {
                            this.resetState();
                            return;
                        }
                        this.phase = 0;
                        ++this.mapIndex;
                        this.computeLineBreaks(1);
                    }
                    return;
                // Modes 130 and 135, name entry for table 0 or 1. Up and down cycle the letter
                // under cursor2 through charset, wrapping both ways, and left and right move among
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
                            this.glyphIndex[this.cursor2] = (this.glyphIndex[this.cursor2] + GameCanvas.charset.length - 1) % GameCanvas.charset.length;
                            return;
                        case 2:
                            // (cursor2 + 2) % 3 is one step left with wrap, so 0 goes to 2.
                            this.cursor2 = (this.cursor2 + 2) % 3;
                            return;
                        case 5:
                            this.cursor2 = (this.cursor2 + 1) % 3;
                            return;
                        case 6:
                            this.glyphIndex[this.cursor2] = (this.glyphIndex[this.cursor2] + 1) % GameCanvas.charset.length;
                            return;
                        case 8: {
                            // Insert the new entry into the high score table, shifting lower entries down.
                            int tableOffset = (this.mode - 130) / 5 * 7;
                            this.frame = 0;
                            this.difficulty2 = this.mode;
                            if (this.selectedSlot != -1) {
                                for (int i4 = 6; i4 > this.selectedSlot; --i4) {
                                    this.scores[tableOffset + i4] = this.scores[tableOffset + i4 - 1];
                                    this.initials[tableOffset + i4][0] = this.initials[tableOffset + i4 - 1][0];
                                    this.initials[tableOffset + i4][1] = this.initials[tableOffset + i4 - 1][1];
                                    this.initials[tableOffset + i4][2] = this.initials[tableOffset + i4 - 1][2];
                                    this.marks[tableOffset + i4] = this.marks[tableOffset + i4 - 1];
                                }
                                this.scores[tableOffset + this.selectedSlot] = this.score;
                                this.initials[tableOffset + this.selectedSlot][0] = GameCanvas.charset[this.glyphIndex[0]];
                                this.initials[tableOffset + this.selectedSlot][1] = GameCanvas.charset[this.glyphIndex[1]];
                                this.initials[tableOffset + this.selectedSlot][2] = GameCanvas.charset[this.glyphIndex[2]];
                                this.marks[tableOffset + this.selectedSlot] = this.difficulty3;
                                this.storeSave();
                            }
                            // Leaves through mode 180 whether or not an entry was stored.
                            this.idleCount = this.mode;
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
                    this.difficulty2 = 30;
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
}
