/*
 * Runs one stage of a shooting game on a canvas. Each frame, runFrame draws the background,
 * advances a spin animation and follows the player. It then paints and resolves hits for three
 * targets, enemies2[0..2], whose progress is gated by a fourth entry, enemies2[3], and checks
 * whether the stage is cleared. Shared public fields (enemies2, actorStates, buttons,
 * scrollOffset, scrollY, frame, level) are read and written in place by every helper, so call
 * order inside a frame matters: hits are applied before paintEnemies resets the per-frame flags.
 * paintScene drives an approach phase in which enemies2[3].d climbs to 64, and only at 64 are
 * target positions locked and damage counted. When all three targets finish their countdown, stage
 * statistics and bonus awards are added to credits and score.
 */
import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends CanvasPlus implements Runnable {
    private Image paraImage;

    public Image backBuffer;

    public int drawDepth;

    public int languageIndex;

    public int cursor;

    public int rotation;

    public int scrollY;

    public int scrollOffset;

    public Player player;

    /**
     * paintEnemies takes the entry with a_2 true and c equal to 2 as the shot tested against
     * targets; a hit usually sets a_2 back to false
     */
    public Button[] buttons = new Button[3];

    /**
     * entries 0 to 2 are the hit-tested targets counted for clearing, and entry 3 gates them
     * through its d, c, b and e; only entries 0 to 3 are read in this class
     */
    public Actor[] enemies2 = new Actor[8];

    /**
     * indexed in step with enemies2 by fireEnemyShots, where a slot whose a_2 is true is not
     * restarted by initEffect; slots 3 and 4 are fed from targets 1 and 2 on levels 3 and 5
     */
    public Bullet[] actorStates = new Bullet[7];

    public int score;

    public int mode;

    public int difficulty2;

    public int bonus2;

    /**
     * 1-based, used as level - 1 into the six-entry per-stage arrays, so values 1 to 5 stay in
     * range and entry 5 is left for totals
     */
    public int level;

    /**
     * runFrame sets it to 0 on every cleared frame, fireEnemyShots stays silent below 20, and the
     * arrow switch in runFrame reacts to 7 through 17
     */
    public int frame;

    public int animTick;

    /**
     * while true, runFrame turns rotation in 45-degree steps whose direction comes from the sign
     * of animTick, and clears it after a full turn
     */
    public boolean paused;

    public int subState;

    public int cursor2;

    public int selectedIndex = -1;

    public int credits;

    /**
     * entries 0 to 4 are per level, and entry 5 holds their sum as rebuilt by recordStageStats
     */
    public int[] bonusA = new int[6];

    public int[] bonusB = new int[6];

    /**
     * per-level percentage, hits * 100 / activeUnits, written by recordStageStats
     */
    public int[] accuracies = new int[6];

    public int activeUnits;

    public int hits;

    public int animState;

    /**
     * drops by one the first frame a target is found destroyed while its c is still 0, and never
     * goes below 0
     */
    public int activeCount;

    /**
     * only entry 5 is read here: it pays 100 points each into bonusScores[4] and keeps the bonus
     * flag on level 1 at 20 or more
     */
    private int[] checkpointRows = new int[6];

    /**
     * five stage-end awards: entries 0 to 2 are added to credits, entries 3 and 4 to score
     */
    private int[] bonusScores = new int[5];

    /**
     * paintPlayer reads the two entries as x and y straight after each computeScreenPos call, so
     * every call overwrites the previous pair
     */
    private int[] anchor = new int[2];

    public boolean bonusEnabled;

    public Image[] spriteImages;

    public Image[] enemyImages;

    public Image[] bulletImages;

    public int defaultSpacing = 9;

    public int phase;

    /**
     * added to the shot's y when paintEnemies builds its 4x4 hit box
     */
    public int offsetY;

    /**
     * starts enemy shots by restarting actorStates slots through initEffect at positions taken
     * from the scrolled target positions; the fire rate and pattern depend on level
     */
    private void fireEnemyShots() {
        // no shots for the first 20 frames after runFrame resets frame
        if (frame < 20) {
            return;
        }
        switch (level) {
        case 1:
            // the modulo gates set the rate, every 5th frame for target 0 and every 8th for
            // targets 1 and 2; e > 0 keeps destroyed targets silent and a_2 keeps a running slot
            // from being restarted
            if (enemies2[0].e > 0 && !actorStates[0].a_2 && frame % 5 == 0) {
                initEffect(0, enemies2[0].a - scrollOffset, enemies2[0].b - scrollY);
            }
            if (enemies2[1].e > 0 && !actorStates[1].a_2 && frame % 8 == 0) {
                initEffect(1, enemies2[1].a - scrollOffset, enemies2[1].b - scrollY);
            }
            if (enemies2[2].e > 0 && !actorStates[2].a_2 && frame % 8 == 0) {
                initEffect(2, enemies2[2].a - scrollOffset, enemies2[2].b - scrollY);
            }
            break;
        case 2:
            for (int n = 0; n < 2; n++) {
                if (enemies2[n].e > 0 && !actorStates[n].a_2) {
                    // at d of exactly 64 the shot starts from the scrolled target; from 32 to 63,
                    // and only while enemies2[3].e exceeds 1, it starts from the target minus (16,
                    // 8), tripled and scrolled. For example a=20, b=10 and zero scroll gives
                    // dx=12, dy=6 before the offsets about (88, 110)
                    if (enemies2[n].d == 64) {
                        initEffect(n, enemies2[n].a - scrollOffset, enemies2[n].b - scrollY);
                    } else if (enemies2[n].d >= 32 && enemies2[3].e > 1) {
                        int dx = (enemies2[n].a - 16) * 3 - scrollOffset;
                        int dy = (enemies2[n].b - 8) * 3 - scrollY;
                        initEffect(n, 88 + (dx * cos(0) >> 10), 110 + (dy * cos(0) >> 10));
                    }
                }
            }
            break;
        case 3:
        case 5:
            if (enemies2[0].e > 0 && !actorStates[0].a_2 && frame % 3 == 0) {
                initEffect(0, enemies2[0].a - scrollOffset, enemies2[0].b - scrollY);
            }
            // every 4th frame targets 1 and 2 each start a pair, 14 and 30 pixels outward and 4
            // up, in slots 1/3 and 2/4; these two branches do not test e, and only the lower
            // slot's a_2 is checked before both are restarted
            if (frame % 4 == 0) {
                if (!actorStates[1].a_2) {
                    initEffect(1, enemies2[1].a - scrollOffset - 14, enemies2[1].b - scrollY - 4);
                    initEffect(3, enemies2[1].a - scrollOffset - 30, enemies2[1].b - scrollY - 4);
                }
                if (!actorStates[2].a_2) {
                    initEffect(2, enemies2[2].a - scrollOffset + 14, enemies2[2].b - scrollY - 4);
                    initEffect(4, enemies2[2].a - scrollOffset + 30, enemies2[2].b - scrollY - 4);
                }
            }
            break;
        case 4:
            if (enemies2[0].e > 0 && !actorStates[0].a_2 && frame % 4 == 0) {
                initEffect(0, enemies2[0].a - scrollOffset, enemies2[0].b - scrollY);
            }
            if (enemies2[1].e > 0 && !actorStates[1].a_2 && frame % 8 == 0) {
                initEffect(1, enemies2[1].a - scrollOffset, enemies2[1].b - scrollY);
            }
            if (enemies2[2].e > 0 && !actorStates[2].a_2 && frame % 8 == 0) {
                initEffect(2, enemies2[2].a - scrollOffset, enemies2[2].b - scrollY);
            }
            break;
        }
    }

    /**
     * draws the approach phase: the background, a step of enemies2[3].d, then paintPlayer, the
     * seven drones, the status and the top bar
     */
    private void paintScene(Graphics g) {
        drawBackground(g, level, 0);
        // starting from 0, d runs 3, 6 up to 33, then 39, 45, 51, then 63 and 75, and is pulled
        // back to 64 on the next frame, so for one frame it is past 64 and positions are not yet
        // locked
        int s;
        // step the depth towards 64, faster as it gets closer
        if (enemies2[3].d >= 64)
            enemies2[3].d = 64;
        else if (enemies2[3].d >= 48)
            enemies2[3].d += 12;
        else if (enemies2[3].d >= 32)
            enemies2[3].d += 6;
        else
            enemies2[3].d += 3;
        // paintPlayer runs after the step, so it sees this frame's d
        paintPlayer(g);
        for (s = 0; s < 7; s++)
            updateDrone(g, s);
        drawPlayerStatus(g);
        drawTopBar(g);
    }

    /**
     * draws enemies2[3] and targets 0 to 2 at positions projected by computeScreenPos for the
     * current d; once d is exactly 64 the projected position plus the scroll is stored back as the
     * world position that later hit tests use
     */
    private void paintPlayer(Graphics g) {
        // flips between 0 and 1 on every call
        this.phase = (this.phase == 0) ? 1 : 0;
        // d / 16 goes 0 to 4 as d goes 0 to 64, so this index falls from 4 to 0; for example d=40
        // gives 4 - 2 = 2
        int d = 4 - enemies2[3].d / 16;
        computeScreenPos(enemies2[3].a, enemies2[3].b, enemies2[3].d, 0, 16);
        // level 2 draws one fixed image about (88, 110) and skips projecting and locking the
        // targets
        if (level == 2) {
            g.drawImage(this.enemyImages[6], 88 - this.scrollOffset, 110 - this.scrollY - 20, 3);
        } else {
            drawTargetSprite(g, anchor[0], anchor[1], d, enemies2[3].c);
            if (enemies2[3].d == 64) {
                enemies2[3].a = anchor[0] + this.scrollOffset;
                enemies2[3].b = anchor[1] + this.scrollY;
            }
            for (int s = 0; s < 3; s++) {
                computeScreenPos(enemies2[s].a, enemies2[s].b, enemies2[3].d, 0, 16);
                // kinds 0 and 1 draw the same marker, kind 4 draws spriteImages[6], and other
                // kinds draw nothing here but still have their position locked at 64
                switch (enemies2[s].g) {
                case 0:
                    drawMarker(g, anchor[0], anchor[1], player.a + 88 - this.scrollOffset, enemies2[s].c, enemies2[3].d / 16, false);
                    break;
                case 1:
                    drawMarker(g, anchor[0], anchor[1], player.a + 88 - this.scrollOffset, enemies2[s].c, enemies2[3].d / 16, false);
                    break;
                case 4:
                    g.drawImage(this.spriteImages[6], anchor[0], anchor[1], 3);
                    break;
                }
                if (enemies2[3].d == 64) {
                    enemies2[s].a = anchor[0] + this.scrollOffset;
                    enemies2[s].b = anchor[1] + this.scrollY;
                }
            }
        }
    }

    /**
     * draws the engaged phase: enemies2[3], the drones, each target by its kind g with hit tests
     * against the active button and tryHit, then bullets, and finally the countdown for destroyed
     * targets
     */
    private void paintEnemies(Graphics g) {
        int w, h;
        this.phase = (this.phase == 0) ? 1 : 0;
        int d = (level == 4) ? (0 + 4 - enemies2[3].d / 16) : (4 - enemies2[3].d / 16);
        drawTargetSprite(g, enemies2[3].a - this.scrollOffset, enemies2[3].b - this.scrollY, d, enemies2[3].c);
        for (int s = 0; s < 7; s++)
            updateDrone(g, s);
        // combat runs only while enemies2[3].c is 0; runFrame raises that c after a clear, which
        // stops firing and hit testing during the exit countdown
        if (enemies2[3].c == 0) {
            fireEnemyShots();
            for (int s = 0; s < 3; s++) {
                // ends as the highest-index button with a_2 true and c equal to 2, or -1 if none;
                // it is recomputed per target because a hit usually clears that button's a_2
                int activeIdx = -1;
                for (int b = 0; b < 3; b++) {
                    if (this.buttons[b].a_2 && this.buttons[b].c == 2)
                        activeIdx = b;
                }
                switch (enemies2[s].g) {
                case 0:
                    if (enemies2[s].e > 0) {
                        w = this.bulletImages[1].getWidth();
                        h = this.bulletImages[1].getHeight();
                        if (enemies2[3].d == 64)
                            tryHit(enemies2[s].a - scrollOffset, enemies2[s].b - scrollY, w, h, s);
                        // the target box is centred on its scrolled position and sized from
                        // bulletImages[1]; the shot is a 4x4 box at 88 + a - 2 and 110 + b*(c+1)/5
                        // + offsetY - 2, so b=50 and c=2 give a y of 110 + 30 + offsetY - 2
                        if (activeIdx != -1 && rectsOverlap(
                            enemies2[s].a - scrollOffset - w / 2, enemies2[s].b - scrollY - h / 2, w, h, 
                            88 + (this.buttons[activeIdx]).a - 2, 110 + (this.buttons[activeIdx]).b * ((this.buttons[activeIdx]).c + 1) / 5 + this.offsetY - 2, 4, 4)) {
                            // damage of 5 and consuming the shot count only once d is 64; earlier
                            // an overlap only sets a_2, which drawMarker receives
                            if (enemies2[3].d == 64) {
                                enemies2[s].e -= 5;
                                this.buttons[activeIdx].a_2 = false;
                                if (enemies2[s].c == 0)
                                    playSoundEffect(0);
                            }
                            enemies2[s].a_2 = true;
                        }
                        drawMarker(g, enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, player.a + 88 - this.scrollOffset, enemies2[s].c, enemies2[3].d / 16, enemies2[s].a_2);
                        if (enemies2[s].f >= 0)
                            drawCornerMarker(g, enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, 6, 16711680);
                    } else {
                        // a destroyed target is always drawn with the flag set to true
                        drawMarker(g, enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, player.a + 88 - this.scrollOffset, enemies2[s].c, enemies2[3].d / 16, true);
                    }
                    break;
                // handled exactly like kind 0
                case 1:
                    if (enemies2[s].e > 0) {
                        w = this.bulletImages[1].getWidth();
                        h = this.bulletImages[1].getHeight();
                        if (enemies2[3].d == 64)
                            tryHit(enemies2[s].a - scrollOffset, enemies2[s].b - scrollY, w, h, s);
                        if (activeIdx != -1 && rectsOverlap(
                            enemies2[s].a - scrollOffset - w / 2, enemies2[s].b - scrollY - h / 2, w, h, 
                            88 + (this.buttons[activeIdx]).a - 2, 110 + (this.buttons[activeIdx]).b * ((this.buttons[activeIdx]).c + 1) / 5 + this.offsetY - 2, 4, 4)) {
                            if (enemies2[3].d == 64) {
                                enemies2[s].e -= 5;
                                this.buttons[activeIdx].a_2 = false;
                                if (enemies2[s].c == 0)
                                    playSoundEffect(0);
                            }
                            enemies2[s].a_2 = true;
                        }
                        drawMarker(g, enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, player.a + 88 - this.scrollOffset, enemies2[s].c, enemies2[3].d / 16, enemies2[s].a_2);
                        if (enemies2[s].f >= 0)
                            drawCornerMarker(g, enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, 6, 16711680);
                    } else {
                        drawMarker(g, enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, player.a + 88 - this.scrollOffset, enemies2[s].c, enemies2[3].d / 16, true);
                    }
                    break;
                // drawn only at d of 64; while e > 0, spriteImages[8] is drawn only on a frame a
                // shot hits, and the break leaves the switch so nothing else is drawn; once e
                // drops to 0 or below, spriteImages[9] is drawn
                case 2:
                    w = this.spriteImages[8].getWidth();
                    h = this.spriteImages[8].getHeight();
                    if (enemies2[3].d == 64) {
                        if (enemies2[s].e > 0) {
                            if (activeIdx != -1 && rectsOverlap(
                                enemies2[s].a - scrollOffset - w / 2, enemies2[s].b - scrollY - h / 2, w, h, 
                                88 + (this.buttons[activeIdx]).a - 2, 110 + (this.buttons[activeIdx]).b * ((this.buttons[activeIdx]).c + 1) / 5 + this.offsetY - 2, 4, 4)) {
                                enemies2[s].e -= 5;
                                this.buttons[activeIdx].a_2 = false;
                                if (enemies2[s].c == 0)
                                    playSoundEffect(0);
                                g.drawImage(this.spriteImages[8], enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, 3);
                            } 
                            break;
                        }  
                        g.drawImage(this.spriteImages[9], enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, 3);
                    }
                    break;
                // tryHit applies only after targets 1 and 2 are both down; a hit here leaves the
                // button's a_2 set, so the same shot can still hit later targets in this loop
                case 3:
                    if (enemies2[3].d == 64) {
                        if (enemies2[s].e > 0) {
                            w = this.spriteImages[5].getWidth();
                            h = this.spriteImages[5].getHeight();
                            if (enemies2[1].e <= 0 && enemies2[2].e <= 0)
                                tryHit(enemies2[s].a - scrollOffset, enemies2[s].b - scrollY, w, h, s);
                            if (activeIdx != -1 && rectsOverlap(
                                enemies2[s].a - scrollOffset - w / 2, enemies2[s].b - scrollY - h / 2, w, h, 
                                88 + (this.buttons[activeIdx]).a - 2, 110 + (this.buttons[activeIdx]).b * ((this.buttons[activeIdx]).c + 1) / 5 + this.offsetY - 2, 4, 4)) {
                                enemies2[s].e -= 5;
                                if (enemies2[s].c == 0)
                                    playSoundEffect(0);
                                enemies2[s].a_2 = true;
                            } 
                            if (enemies2[s].a_2) {
                                g.drawImage(this.spriteImages[6], enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, 3);
                            } else {
                                g.drawImage(this.spriteImages[5], enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, 3);
                            }
                            if (enemies2[s].f >= 0)
                                drawCornerMarker(g, enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, 6, 16711680);
                            break;
                        }  
                        g.drawImage(this.spriteImages[7], enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, 3);
                    }
                    break;
                // shown and hit-tested while frame % 16 is 0 to 8, which is nine frames in every
                // sixteen; a destroyed kind-4 target shows spriteImages[7]
                case 4:
                    if (enemies2[3].d == 64) {
                        if (enemies2[s].e > 0) {
                            // blinking target: only visible and hittable on part of the cycle
                            if (this.frame % 16 <= 8) {
                                w = this.spriteImages[6].getWidth();
                                h = this.spriteImages[6].getHeight();
                                tryHit(enemies2[s].a - scrollOffset, enemies2[s].b - scrollY, w, h, s);
                                if (activeIdx != -1 && rectsOverlap(
                                    enemies2[s].a - scrollOffset - w / 2, enemies2[s].b - scrollY - h / 2, w, h, 
                                    88 + (this.buttons[activeIdx]).a - 2, 110 + (this.buttons[activeIdx]).b * ((this.buttons[activeIdx]).c + 1) / 5 + this.offsetY - 2, 4, 4)) {
                                    enemies2[s].e -= 5;
                                    this.buttons[activeIdx].a_2 = false;
                                    if (enemies2[s].c == 0)
                                        playSoundEffect(0);
                                    enemies2[s].a_2 = true;
                                } 
                                if (enemies2[s].a_2) {
                                    g.drawImage(this.spriteImages[8], enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, 3);
                                } else {
                                    g.drawImage(this.spriteImages[6], enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, 3);
                                }
                                if (enemies2[s].f >= 0)
                                    drawCornerMarker(g, enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, 6, 16711680);
                                break;
                            }  
                            break;
                        }  
                        g.drawImage(this.spriteImages[7], enemies2[s].a - this.scrollOffset, enemies2[s].b - this.scrollY, 3);
                    }
                    break;
                }
            }
        }
        // bullets move after the targets are resolved, so a target's hit state this frame does not
        // depend on bullet movement
        for (int n = 0; n < 7; n++)
            updateBullet(g, n);
        // a_2 on targets lasts one frame: it is cleared after drawing, so a hit flashes once
        for (int i = 0; i < 3; i++) {
            enemies2[i].a_2 = false;
            if (enemies2[i].e <= 0) {
                // f is set to -1 only on the first destroyed frame, so activeCount drops once per
                // target; c then rises one per frame up to 5, the value runFrame counts as cleared
                if (enemies2[i].c == 0 && enemies2[i].f != -1) {
                    enemies2[i].f = -1;
                    if (this.activeCount > 0)
                        this.activeCount--;
                } 
                if (enemies2[i].c < 5)
                    enemies2[i].c++;
            } 
        } 
    }

    /**
     * one frame of the engaged phase; the clear check runs after paintEnemies so it sees this
     * frame's c values
     */
    private void runFrame(Graphics g) {
        drawBackground(g, level, 0);

        // animTick below 0 turns +45 and moves player.a by +4 per frame, above 0 the reverse;
        // eight frames reach 360, so the player moves 32 pixels before paused clears; with
        // animTick at 0 paused stays set and nothing moves
        if (paused) {
            if (animTick < 0) {
                rotation += 45;
                player.a += 4;
                if (rotation >= 360) {
                    rotation = 0;
                    animTick = 0;
                    paused = false;
                } 
            } else if (animTick > 0) {
                rotation -= 45;
                player.a -= 4;
                if (rotation <= -360) {
                    rotation = 0;
                    animTick = 0;
                    paused = false;
                } 
            } 
        } 
        followPlayer();
        paintEnemies(g);
        drawParticles(g);
        drawPlayerStatus(g);
        // counts targets whose countdown in c has reached 5
        int cleared = 0;
        for (int i = 0; i < 3; i++) {
            if (enemies2[i].c == 5)
                cleared++;
        } 
        // frame is reset on every cleared frame, which also keeps fireEnemyShots silent
        if (cleared == 3) {
            this.frame = 0;
            // level 3 leaves by moving all four entries up 4 per frame until enemies2[3].b goes
            // below 0, then awards and opens the page in one step
            if (level == 3) {
                if (enemies2[3].b < 0) {
                    recordStageStats();
                    subState = 0;
                    cursor2 = 0;
                    // gives 30, 40, 50 and 60 for levels 1 to 4, and 50 from level 5 on
                    bonusScores[0] = (level < 5) ? (30 + (level - 1) * 10) : 50;
                    this.bonusScores[1] = this.bonusEnabled ? (15 + level * 5) : 0;
                    this.bonusScores[2] = this.bonusA[level - 1];
                    // for example accuracy 80 and bonusA 2 give 80 * (500 + 400) / 100 = 720
                    this.bonusScores[3] = this.accuracies[level - 1] * (500 + this.bonusA[level - 1] * 200) / 100;
                    this.bonusScores[4] = this.checkpointRows[5] * 100;
                    credits += this.bonusScores[0] + this.bonusScores[1] + this.bonusScores[2];
                    score += this.bonusScores[3] + this.bonusScores[4];
                    this.drawDepth = 9;
                    loadTextLines(level, 2);
                    startPage(0);
                } else {
                    for (int i = 0; i < 4; i++)
                        enemies2[i].b -= 4;
                } 
            } else {
                // the awards are given only on the first cleared frame, while enemies2[3].c is
                // still 0; the increment below stops a second award
                this.subState = 0;
                this.cursor2 = 0;
                if (enemies2[3].c == 0) {
                    recordStageStats();
                    this.bonusScores[0] = (this.level < 5) ? (30 + (this.level - 1) * 10) : 50;
                    this.bonusScores[1] = this.bonusEnabled ? (15 + this.level * 5) : 0;
                    this.bonusScores[2] = this.bonusA[this.level - 1];
                    this.bonusScores[3] = this.accuracies[this.level - 1] * (500 + this.bonusA[this.level - 1] * 200) / 100;
                    this.bonusScores[4] = this.checkpointRows[5] * 100;
                    this.credits += this.bonusScores[0] + this.bonusScores[1] + this.bonusScores[2];
                    this.score += this.bonusScores[3] + this.bonusScores[4];
                } 
                // c counts from 0 to 25 over 25 cleared frames, and the next frame opens the text
                // page, or on level 5 copies mode into bonus2 and calls resetState
                if (enemies2[3].c > 24) {
                    drawDepth = 9;
                    if (level != 5) {
                        loadTextLines(level, 2);
                        startPage(0);
                    } else {
                        bonus2 = mode;
                        resetState();
                    } 
                } else {
                    enemies2[3].c++;
                } 
            } 
        } 
        // as frame counts 7 to 17, arrows appear for target 0, then 1, then 2, and each one steps
        // its last argument from 0 to 1 to 2; outside that range none are drawn
        switch (frame) {
        case 7:
            drawMenuArrows(g, enemies2[0].a - scrollOffset, enemies2[0].b - scrollY, 0, 0);
            break;
        case 8:
            drawMenuArrows(g, enemies2[0].a - scrollOffset, enemies2[0].b - scrollY, 0, 0);
            drawMenuArrows(g, enemies2[1].a - scrollOffset, enemies2[1].b - scrollY, 1, 0);
            break;
        case 9:
            drawMenuArrows(g, enemies2[0].a - scrollOffset, enemies2[0].b - scrollY, 0, 1);
            drawMenuArrows(g, enemies2[1].a - scrollOffset, enemies2[1].b - scrollY, 1, 0);
            drawMenuArrows(g, enemies2[2].a - scrollOffset, enemies2[2].b - scrollY, 2, 0);
            break;
        case 10:
            drawMenuArrows(g, enemies2[0].a - scrollOffset, enemies2[0].b - scrollY, 0, 1);
            drawMenuArrows(g, enemies2[1].a - scrollOffset, enemies2[1].b - scrollY, 1, 1);
            drawMenuArrows(g, enemies2[2].a - scrollOffset, enemies2[2].b - scrollY, 2, 0);
            break;
        case 11:
        case 13:
        case 15:
            drawMenuArrows(g, enemies2[0].a - scrollOffset, enemies2[0].b - scrollY, 0, 1);
            drawMenuArrows(g, enemies2[1].a - scrollOffset, enemies2[1].b - scrollY, 1, 1);
            drawMenuArrows(g, enemies2[2].a - scrollOffset, enemies2[2].b - scrollY, 2, 1);
            break;
        case 12:
        case 14:
        case 16:
        case 17:
            drawMenuArrows(g, enemies2[0].a - scrollOffset, enemies2[0].b - scrollY, 0, 2);
            drawMenuArrows(g, enemies2[1].a - scrollOffset, enemies2[1].b - scrollY, 1, 2);
            drawMenuArrows(g, enemies2[2].a - scrollOffset, enemies2[2].b - scrollY, 2, 2);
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
        // for example hits 12 and activeUnits 15 give 80; fewer than 1 unit gives 0 and avoids
        // dividing by zero
        if (this.activeUnits >= 1) {
            this.accuracies[level - 1] = this.hits * 100 / this.activeUnits;
        } else {
            this.accuracies[level - 1] = 0;
        } 
        // the totals over entries 0 to 4 are rebuilt from zero each time, and not at all when
        // difficulty2 is 40
        if (this.difficulty2 != 40) {
            this.bonusA[5] = 0;
            this.accuracies[5] = 0;
            this.bonusB[5] = 0;
            for (int i = 0; i < 5; i++) {
                this.bonusA[5] += this.bonusA[i];
                this.accuracies[5] += this.accuracies[i];
                this.bonusB[5] += this.bonusB[i];
            } 
        } 
        // the bonus flag is lost when the stage's condition is not met
        switch (level) {
        // level 1 keeps the flag with checkpointRows[5] at 20 or more, level 4 with bonusA[3] at
        // 30 or more, level 5 always loses it, and every other level returns early and keeps it
        case 1:
            if (this.checkpointRows[5] >= 20)
                return; 
            break;
        case 4:
            if (this.bonusA[3] >= 30)
                return; 
            break;
        case 5:
            break;
        default:
            return;
        } 
        this.bonusEnabled = false;
    }
}
