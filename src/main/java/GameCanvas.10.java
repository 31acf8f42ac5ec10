/*
 * Draws each screen of the game on a 176 by 220 canvas and, while drawing, advances the state for
 * the next frame, so every routine here is both a painter and an updater. The mode and subState
 * fields select which routine runs. Those routines share rotation, paused, animTick, frame,
 * comboCount, score and player.step, so calling one twice in a frame advances the animations
 * twice. drawPlayerStatus can move the game to mode 50, and the intro in drawCurrentPhase ends by
 * setting mode 10. The menu and loading routines force an immediate repaint by calling
 * serviceRepaints after repaint.
 */
import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends CanvasPlus implements Runnable
{
    /**
     * Parallel to languageNames: index i holds the soft-key word for language i, so both arrays
     * must stay six entries long and in the same order.
     */
    public static final String[] selectLabels = { "SELECT", "SELECT.", "SELEZIO.", "SELECC.", "W\u00C4HLEN", "VYBRAT" };
    public static final String[] exitLabels = { "EXIT", "QUIT.", "ESCI", "SALIR", "BEEND.", "KONEC" };
    public String[] languageNames = { "ENGLISH", "FRAN\u00C7AIS", "ITALIANO", "ESPA\u00D1OL", "DEUTSCH", "\u010CESKY" };
    public int cursor;
    /**
     * Spin angle in degrees. The spin routines keep it within -360 to 360 and reset it to 0 when a
     * full turn completes.
     */
    public int rotation;
    public int scrollY;
    public int scrollOffset;
    public Player player;
    /**
     * Eight slots, but the attack phase only processes slots 0 to 6. Slot 3's anim value also
     * drives the extra sprites in drawTargetSprite.
     */
    public Actor[] enemies2 = new Actor[8];
    public int score;
    public int mode;
    public int difficulty2;
    public int level;
    public int frame;
    public int animTick;
    public boolean paused;
    public int subState;
    public int cursor2;
    public int selectedIndex = -1;
    public int activeSlot;
    public int credits;
    public int difficulty3;
    /**
     * Kill tallies. In mode 40 index 5 counts kills; otherwise index level-1 does, which assumes
     * level lies between 1 and 6.
     */
    public int[] bonusA = new int[6];
    public int animState;
    /**
     * Lowered by one per destroyed actor that had a target, and never taken below zero.
     */
    public int activeCount;
    /**
     * Gauge segments, capped at 5 by drawHud.
     */
    public int comboCount;
    public int phase;
    public int offsetY;
    /**
     * Only entry 5 is read here: while it is zero or less, drawPlayerStatus keeps advancing
     * player.step on its own.
     */
    private int[] checkpointRows = new int[6];
    /**
     * Indexed by Actor.type when a live actor fires, so types must stay within 0 to 2.
     */
    private int[] enemyTypes = new int[3];
    private Image paraImage;
    public Image[] spriteImages;
    public Image[] iconImages;
    public int defaultSpacing = 9;
    public int cursorX;
    public int cursorY;
    public boolean finished2 = false;
    public Image backBuffer;
    
    /**
     * Draws a 12 by 12 box centred on (x, y). When state is at least 1 it adds a leader line, a 9
     * pixel diagonal then a 55 pixel horizontal run, and when state is 2 it adds text 98 at the
     * end of that line. Levels 3 and 5 use different geometry. A dir outside 0 to 2 draws only the
     * box.
     */
    private void drawMenuArrows(final Graphics graphics, final int x, final int y, final int dir, final int state) {
        graphics.setColor(65280);
        graphics.drawRect(x - 6, y - 6, 12, 12);
        switch (dir) {
            case 0: {
                if (this.level == 3 || this.level == 5) {
                    if (state >= 1) {
                        graphics.drawLine(x - 10, y - 10, x - 10 - 9, y - 10 - 9);
                        graphics.drawLine(x - 10 - 9, y - 10 - 9, x - 10 - 9 - 55, y - 10 - 9);
                    }
                    if (state == 2) {
                        this.drawText(graphics, StatsRecord.getText(98), x - 10 - 9 - 55 + 12, y - 10 - 9 - 6, 0, 20);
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
                        this.drawText(graphics, StatsRecord.getText(98), x - 19 - 55 + 35 - this.level / 4 * 20, y - 10 - 9 - 6, 0, 20);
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
                        this.drawText(graphics, StatsRecord.getText(98), x + 19 - 36 + this.level / 4 * 20, y - 10 - 9 - 6, 0, 20);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Draws the target sprite at (x, y). State 0 is the resting pose, with extra level-specific
     * sprites when slot 3's anim value divided by 16 equals 4. Any other state is a step in a hit
     * effect that cycles every 8 steps.
     */
    private void drawTargetSprite(final Graphics graphics, final int x, final int y, final int index, final int state) {
        if (state == 0) {
            switch (this.level) {
                case 1: {
                    if (this.enemies2[3].anim / 16 == 4) {
                        // phase picks between sprite images 5 and 6 here, and between pairs 9/10
                        // and 11/12 at level 4, so phase is expected to be 0 or 1.
                        graphics.drawImage(this.spriteImages[5 + this.phase], x, y + 30, 3);
                    }
                    graphics.drawImage(this.spriteImages[index], x, y, 3);
                    break;
                }
                case 3:
                case 5: {
                    graphics.drawImage(this.spriteImages[index], x, y, 3);
                    break;
                }
                case 4: {
                    graphics.drawImage(this.spriteImages[index], x, y, 3);
                    if (this.enemies2[3].anim / 16 == 4) {
                        graphics.drawImage(this.spriteImages[9 + this.phase], x - 30, y + 22, 3);
                        graphics.drawImage(this.spriteImages[11 + this.phase], x + 30, y + 22, 3);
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
                    graphics.drawImage(this.spriteImages[0], x, y, 3);
                    break;
                }
                case 1:
                case 3:
                case 5: {
                    graphics.drawImage(this.spriteImages[index], x, y, 3);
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
     * spin, then draws and updates the seven drone slots, then the overlays, and finally advances
     * frame and enemy positions.
     */
    private void drawPlaying(final Graphics g) {
        this.drawBackground(g, this.level, 0);
        // spin through a full turn in 45 degree steps while shifting the player sideways
        if (this.paused) {
            // A negative animTick spins forward and a positive one spins back. A full turn takes 8
            // frames, so the player ends up 32 pixels to the side. If paused is set while animTick
            // is 0, nothing advances and paused stays set.
            if (this.animTick < 0) {
                this.rotation += 45;
                this.player.x += 4;
                if (this.rotation >= 360) {
                    this.rotation = 0;
                    this.animTick = 0;
                    this.paused = false;
                }
            }
            else if (this.animTick > 0) {
                this.rotation -= 45;
                this.player.x -= 4;
                if (this.rotation <= -360) {
                    this.rotation = 0;
                    this.animTick = 0;
                    this.paused = false;
                }
            }
        }
        this.drawSmoke(g);
        this.updateDrone(g, 0);
        this.updateDrone(g, 1);
        this.updateDrone(g, 2);
        this.updateDrone(g, 3);
        this.updateDrone(g, 4);
        this.updateDrone(g, 5);
        this.updateDrone(g, 6);
        this.drawParticles(g);
        this.drawPlayerStatus(g);
        this.drawTopBar(g);
        // frame is also the clock that drawHud uses to refill the gauge, so it must advance
        // exactly once per drawn frame.
        ++this.frame;
        this.updateEnemyPositions();
    }
    
    /**
     * Attack-phase frame. The spin is applied before drawing here, then walkers, drones and
     * bullets are drawn. Each of actors 0 to 6 then either fires or, once its health drops to zero
     * or below, runs the kill bookkeeping.
     */
    private void drawAttackPhase(final Graphics g) {
        if (this.paused) {
            if (this.animTick < 0) {
                // 30 degree steps take 12 frames per full turn, and unlike drawPlaying the player
                // is not moved.
                this.rotation += 30;
                if (this.rotation >= 360) {
                    this.rotation = 0;
                    this.animTick = 0;
                    this.paused = false;
                }
            }
            else if (this.animTick > 0) {
                this.rotation -= 30;
                if (this.rotation <= -360) {
                    this.rotation = 0;
                    this.animTick = 0;
                    this.paused = false;
                }
            }
        }
        this.drawBackground(g, this.level, 0);
        this.updateWalkers(g);
        this.updateDrone(g, 0);
        this.updateDrone(g, 1);
        this.updateDrone(g, 2);
        this.updateDrone(g, 3);
        this.updateDrone(g, 4);
        this.updateDrone(g, 5);
        this.updateDrone(g, 6);
        this.updateBullet(g, 0);
        this.updateBullet(g, 1);
        this.updateBullet(g, 2);
        this.updateBullet(g, 3);
        this.updateBullet(g, 4);
        this.updateBullet(g, 5);
        this.updateBullet(g, 6);
        // a destroyed actor is counted and scored on the fourth frame after its death
        if (this.enemies2[0].health > 0) {
            // The actor's type selects the shot kind through enemyTypes.
            this.advanceShot(0, this.enemyTypes[this.enemies2[0].type]);
        }
        else {
            // delay keeps climbing every frame while the actor is dead. The equality test
            // therefore fires exactly once per death, which stops it from being scored repeatedly.
            ++this.enemies2[0].delay;
            if (this.enemies2[0].delay == 4) {
                if (this.enemies2[0].target != -1 && this.activeCount > 0) {
                    --this.activeCount;
                }
                // Mode 40 credits 1 point to bonusA[5]. Any other mode credits 200 points to the
                // tally for the current level, for example bonusA[0] at level 1.
                if (this.mode == 40) {
                    final int[] array = this.bonusA;
                    final int n = 5;
                    ++array[n];
                    this.score += 1;
                }
                else {
                    final int[] array2 = this.bonusA;
                    final int n2 = this.level - 1;
                    ++array2[n2];
                    this.score += 200;
                }
                this.animState = 1;
            }
        }
        if (this.enemies2[1].health > 0) {
            this.advanceShot(1, this.enemyTypes[this.enemies2[1].type]);
        }
        else {
            ++this.enemies2[1].delay;
            if (this.enemies2[1].delay == 4) {
                if (this.enemies2[1].target != -1 && this.activeCount > 0) {
                    --this.activeCount;
                }
                if (this.mode == 40) {
                    final int[] array3 = this.bonusA;
                    final int n3 = 5;
                    ++array3[n3];
                    this.score += 1;
                }
                else {
                    final int[] array4 = this.bonusA;
                    final int n4 = this.level - 1;
                    ++array4[n4];
                    this.score += 200;
                }
                this.animState = 1;
            }
        }
        if (this.enemies2[2].health > 0) {
            this.advanceShot(2, this.enemyTypes[this.enemies2[2].type]);
        }
        else {
            ++this.enemies2[2].delay;
            if (this.enemies2[2].delay == 4) {
                if (this.enemies2[2].target != -1 && this.activeCount > 0) {
                    --this.activeCount;
                }
                if (this.mode == 40) {
                    final int[] array5 = this.bonusA;
                    final int n5 = 5;
                    ++array5[n5];
                    this.score += 1;
                }
                else {
                    final int[] array6 = this.bonusA;
                    final int n6 = this.level - 1;
                    ++array6[n6];
                    this.score += 200;
                }
                this.animState = 1;
            }
        }
        if (this.enemies2[3].health > 0) {
            this.advanceShot(3, this.enemyTypes[this.enemies2[3].type]);
        }
        else {
            ++this.enemies2[3].delay;
            if (this.enemies2[3].delay == 4) {
                if (this.enemies2[3].target != -1 && this.activeCount > 0) {
                    --this.activeCount;
                }
                if (this.mode == 40) {
                    final int[] array7 = this.bonusA;
                    final int n7 = 5;
                    ++array7[n7];
                    this.score += 1;
                }
                else {
                    final int[] array8 = this.bonusA;
                    final int n8 = this.level - 1;
                    ++array8[n8];
                    this.score += 200;
                }
                this.animState = 1;
            }
        }
        if (this.enemies2[4].health > 0) {
            this.advanceShot(4, this.enemyTypes[this.enemies2[4].type]);
        }
        else {
            ++this.enemies2[4].delay;
            if (this.enemies2[4].delay == 4) {
                if (this.enemies2[4].target != -1 && this.activeCount > 0) {
                    --this.activeCount;
                }
                if (this.mode == 40) {
                    final int[] array9 = this.bonusA;
                    final int n9 = 5;
                    ++array9[n9];
                    this.score += 1;
                }
                else {
                    final int[] array10 = this.bonusA;
                    final int n10 = this.level - 1;
                    ++array10[n10];
                    this.score += 200;
                }
                this.animState = 1;
            }
        }
        if (this.enemies2[5].health > 0) {
            this.advanceShot(5, this.enemyTypes[this.enemies2[5].type]);
        }
        else {
            ++this.enemies2[5].delay;
            if (this.enemies2[5].delay == 4) {
                if (this.enemies2[5].target != -1 && this.activeCount > 0) {
                    --this.activeCount;
                }
                if (this.mode == 40) {
                    final int[] array11 = this.bonusA;
                    final int n11 = 5;
                    ++array11[n11];
                    this.score += 1;
                }
                else {
                    final int[] array12 = this.bonusA;
                    final int n12 = this.level - 1;
                    ++array12[n12];
                    this.score += 200;
                }
                this.animState = 1;
            }
        }
        if (this.enemies2[6].health > 0) {
            this.advanceShot(6, this.enemyTypes[this.enemies2[6].type]);
        }
        else {
            ++this.enemies2[6].delay;
            if (this.enemies2[6].delay == 4) {
                if (this.enemies2[6].target != -1 && this.activeCount > 0) {
                    --this.activeCount;
                }
                if (this.mode == 40) {
                    final int[] array13 = this.bonusA;
                    final int n13 = 5;
                    ++array13[n13];
                    this.score += 1;
                }
                else {
                    final int[] array14 = this.bonusA;
                    final int n14 = this.level - 1;
                    ++array14[n14];
                    this.score += 200;
                }
                this.animState = 1;
            }
        }
        this.drawParticles(g);
        this.drawPlayerStatus(g);
        this.drawTopBar(g);
    }
    
    private void drawPlayerStatus(final Graphics target) {
        // The marker's vertical position is scaled to three fifths of player.y. For example, with
        // player.y 50 and offsetY 0 it lands at y 140. Level 3 draws it with colour 0, other
        // levels with 16777215.
        drawCornerMarker(target, 88 + this.player.x, 110 + 3 * this.player.y / 5 + this.offsetY, 3, (this.level == 3) ? 0 : 16777215);
        // While checkpointRows[5] is zero or less, the step sequence plays out one step per frame.
        // Once player.step passes 11, the current mode is stored in difficulty2 and the game moves
        // to mode 50.
        if (this.checkpointRows[5] <= 0) {
            // past the last step the game switches to mode 50, remembering the current mode
            if (this.player.step > 11) {
                this.subState = 0;
                this.phase = 0;
                this.cursor2 = 0;
                this.difficulty2 = this.mode;
                this.mode = 50;
            }
            else {
                this.updateAndRender(target, this.player.step);
                // Step 2 is the single point in the sequence that sets animState to 5.
                if (this.player.step == 2) {
                    this.animState = 5;
                }
                ++this.player.step;
            }
        }
        else if (this.player.step >= 11) {
            this.updateAndRender(target, this.player.step);
            if (this.player.step == 12) {
                this.player.step = 0;
            }
            else {
                this.player.step = 12;
            }
        }
        else {
            this.updateAndRender(target, this.player.step);
        }
        this.drawHud(target);
    }
    
    /**
     * Draws the gauge and refills it. The gauge is a black 104 by 4 strip at y 188, and modes 20
     * and 25 also get a black strip under the top bar.
     */
    private void drawHud(final Graphics g) {
        g.setColor(0, 0, 0);
        if (this.mode == 20 || this.mode == 25) {
            g.fillRect(9, 30, 158, 5);
        }
        g.fillRect(36, 188, 104, 4);
        g.setColor(16187136);
        // Segment i runs from x 39 + 20i to 57 + 20i. Five segments end at x 137, inside the strip
        // that spans x 36 to 139.
        for (int i = 0; i < this.comboCount; ++i) {
            g.drawLine(15 + 20 * i + 24, 191, 15 + 20 * i + 18 + 24, 191);
        }
        // the gauge refills faster when difficulty3 is 0, up to five segments
        if (!this.paused) {
            // Measured in frames: one segment every 10 frames when difficulty3 is 0, otherwise one
            // every 16. An empty gauge therefore fills in 50 or 80 frames.
            if (this.difficulty3 == 0) {
                if (this.frame % 10 == 0) {
                    ++this.comboCount;
                }
            }
            else if (this.frame % 16 == 0) {
                ++this.comboCount;
            }
            if (this.comboCount > 5) {
                this.comboCount = 5;
            }
        }
    }
    
    /**
     * Draws a bar of up to 70 pixels at x 66 and repaints only the two top-bar regions. At level 2
     * the bar shows the cursorX to cursorY ratio, for example 35 of 70 gives 35 pixels. At other
     * levels it shows the summed health of actors 0 to 2 against cursorY.
     */
    private void drawLoadingBar(final Graphics g) {
        if (this.level == 2) {
            g.setColor(16187136);
            g.fillRect(66, 31, 70 * this.cursorX / this.cursorY - 0, 2);
            this.drawText(g, StatsRecord.getText(231), 15, 30, 1, 20);
        }
        else {
            g.setColor(16736063);
            g.fillRect(66, 31, 70 * (this.enemies2[0].health + this.enemies2[1].health + this.enemies2[2].health) / this.cursorY - 0, 2);
            this.drawText(g, StatsRecord.getText(99), 15, 30, 1, 20);
        }
        this.finished2 = false;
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
        g.fillRect(0, 0, 176, 220);
        for (int i = 0; i < 6; ++i) {
            drawFrame(g, 47, 5 * i + 52 + i * 16, 82, 13);
            this.drawText(g, this.languageNames[i], 88, 5 * i + 52 + i * 16 + 5, 0, 3);
        }
        g.setColor(65280);
        // The highlight rectangle is one pixel larger on every side than the 82 by 13 frame it
        // surrounds.
        g.drawRect(46, 5 * highlight + 52 + highlight * 16 - 1, 84, 15);
        this.drawText(g, new StringBuffer().append("* : ").append(GameCanvas.selectLabels[highlight]).toString(), 2, 213, 0, 20);
        this.drawText(g, new StringBuffer().append("# : ").append(GameCanvas.exitLabels[highlight]).toString(), 174, 213, 0, 24);
        this.repaint();
        this.serviceRepaints();
    }
    
    /**
     * Clears the screen, then draws the language menu for subState 0 or the intro for subState 3.
     * Any other subState leaves the screen blank.
     */
    private void drawCurrentPhase(final Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 220);
        switch (this.subState) {
            case 0: {
                this.drawLanguageMenu(g, this.cursor2);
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
                        this.drawText(g, StatsRecord.getText(58), 88, 105, 0, 17);
                        this.drawText(g, StatsRecord.getText(59), 88, 115, 0, 17);
                        this.drawText(g, StatsRecord.getText(58), 88, 105, 0, 17);
                        this.drawText(g, StatsRecord.getText(59), 88, 115, 0, 17);
                        break;
                    }
                    case 8:
                    case 9:
                    case 14: {
                        g.setColor(65280);
                        g.drawLine(59, 110, 117, 110);
                        break;
                    }
                    case 11:
                    case 12:
                    case 13: {
                        // Frame 12 draws the two text lines with the other style value, 1, while
                        // frames 11 and 13 use 0.
                        this.drawText(g, StatsRecord.getText(58), 88, 105, (this.frame == 12) ? 1 : 0, 17);
                        this.drawText(g, StatsRecord.getText(59), 88, 115, (this.frame == 12) ? 1 : 0, 17);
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
                            g.drawImage(this.iconImages[1], 88, 204, 17);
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
}
