/*
 * Loads, swaps and releases the game's image sets, resets entity pools and per-stage counters,
 * places formation entities and paints the results screen. loadSprites fills the shared edge,
 * effect, icon and common image arrays from the "skin", "boom" and "common" sets, and loadStage
 * swaps in the stage-dependent arrays; both report progress through showProgress, and
 * releaseImages drops the arrays again. resetEntities allocates fresh pool objects and must run
 * before resetGame, which reuses player and the pool entries without creating them. resetGame
 * calls configureEntity for every formation slot, then setupStage and initParticles. paintStatus
 * reads the score tables that these resets clear and draws them into a Graphics, then forces an
 * immediate repaint.
 */
import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends CanvasPlus implements Runnable {

    public Image backBuffer;
    /**
     * loadStage fills the full 176 by 220 area through this when idleCount is 70, so it must be
     * set before such a stage load.
     */
    public Graphics bufferGraphics;
    private Image paraImage;
    public int drawDepth;
    public int languageIndex;
    public int cursor;

    /**
     * Holds the current image-set loader only while loadSprites or loadStage runs; both set it
     * back to null at the end of a successful load, before calling gc.
     */
    public MenuScreen menuScreen = null;
    /**
     * Scratch reference reused for every sprite fetched during loading; each getImage reads the
     * delay or mirror set on it just before.
     */
    public DialogScreen currentSprite = null;

    public int rotation;
    public int scrollY;
    public int scrollOffset;

    public Player player;
    public Button[] buttons = new Button[3];
    public Enemy[] enemies = new Enemy[7];
    /**
     * Eight slots are allocated, but configureEntity placements and the loops in resetGame cover
     * slots 0 to 6 only; slot 7 keeps what resetEntities gave it.
     */
    public Actor[] enemies2 = new Actor[8];
    public Bullet[] actorStates = new Bullet[7];
    public Particle[] particles = new Particle[20];
    public Item[] items = new Item[10];

    public int score;
    public int mode;
    public int difficulty2;
    public int level;
    public int frame;
    public int animTick;
    public boolean paused;
    public int cursor2;

    public int selectedIndex = -1;

    public int activeSlot;

    public int credits;
    public int difficulty3;
    public int limit;

    /**
     * Entries 0 to 4 hold per-stage values and entry 5 holds the total row; paintStatus shows a
     * stage entry only when its index is below level.
     */
    public int[] bonusA = new int[6];
    public int[] bonusB = new int[6];
    /**
     * paintStatus shows entry 5 divided by level, so it accumulates the per-stage percentages
     * rather than holding an average.
     */
    public int[] accuracies = new int[6];

    public int activeUnits;
    public int hits;
    public int animState;
    public int activeCount;
    public int comboCount;
    /**
     * resetGame copies all six entries into previousStats at every stage start.
     */
    private int[] checkpointRows = new int[6];
    private int[] previousStats = new int[6];
    /**
     * Indexed by the group passed to configureEntity, so groups must be 0 to 2; resetEntities
     * zeroes all three, which selects the default placement branch.
     */
    private int[] enemyTypes = new int[3];
    public boolean bonusEnabled;

    public Image[] icons;
    public Image[] spriteImages;
    public Image[] enemyImages;
    public Image[] bulletImages;
    public Image[] bodyImages;
    public Image[] edgeImages;
    public Image[] iconImages2;
    public Image[] ballImages;
    public Image[] allyImages;
    public Image[] effectImages;
    public Image[] commonImages;

    public int idleCount = 0;
    public int anim;
    public int bonusBase;
    /**
     * Sized to charset; paintStatus reads entries 0 to 2 as indexes into charset to draw the three
     * entry characters.
     */
    public int[] glyphIndex = new int[charset.length];
    /**
     * paintStatus shows the entry line only when this is not -1 and below 10, printing it 1-based,
     * so 0 appears as "1".
     */
    public int selectedSlot;
    public String marker;
    public int defaultSpacing = 9;
    public int bonus;
    public int difficulty;
    public int column;

    /**
     * Progress is reported out of 31 steps, jumping from 1 to 9 and from 14 to 26, so the bar
     * moves unevenly across the three image sets.
     */
    private void loadSprites() {
        String title = StatsRecord.text(218);
        try {
            showProgress(title, 31, 0);

            menuScreen = new MenuScreen("skin");
            menuScreen.keepImages = true;
            edgeImages = new Image[4];
            edgeImages[0] = menuScreen.getImage(0);
            edgeImages[1] = menuScreen.getImage(1);
            edgeImages[2] = menuScreen.getImage(2);
            // Slot 3 is a flipped copy of slot 2; paintHeader draws the pair at opposite sides of
            // the top edge.
            edgeImages[3] = menuScreen.getFlippedImage(2);

            showProgress(title, 31, 1);

            menuScreen = new MenuScreen("boom");
            menuScreen.keepImages = true;

            effectImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                // The first three effect frames are taken as they are; the last three refetch the
                // same frames with a second argument of 50, so i 3 reads getImage(0, 50).
                if (i < 3) {
                    effectImages[i] = menuScreen.getImage(i);
                } else {
                    effectImages[i] = menuScreen.getImage(i - 3, 50);
                }
                showProgress(title, 31, 9+i);
            }
            menuScreen = new MenuScreen("common");
            menuScreen.keepImages = true;
            commonImages = new Image[30];
            iconImages2 = new Image[10];
            // Each pass sets the delay to 100, 80, 60, 40, then 20 before taking a frame, giving
            // five frames per sprite: sprites 0 and 1 fill iconImages2 0 to 4 and 5 to 9, and
            // sprites 2 to 6 fill commonImages in blocks of five from 0 to 24.
            for (int i = 0; i < 5; i++) {
                currentSprite = menuScreen.getSprite(0);
                currentSprite.setDelay(100 - i * 20);
                iconImages2[i] = currentSprite.getImage();
                currentSprite = menuScreen.getSprite(1);
                currentSprite.setDelay(100 - i * 20);
                iconImages2[5 + i] = currentSprite.getImage();
                currentSprite = menuScreen.getSprite(2);
                currentSprite.setDelay(100 - i * 20);
                commonImages[0 + i] = currentSprite.getImage();
                currentSprite = menuScreen.getSprite(3);
                currentSprite.setDelay(100 - i * 20);
                commonImages[5 + i] = currentSprite.getImage();
                currentSprite = menuScreen.getSprite(4);
                currentSprite.setDelay(100 - i * 20);
                commonImages[10 + i] = currentSprite.getImage();
                currentSprite = menuScreen.getSprite(5);
                currentSprite.setDelay(100 - i * 20);
                commonImages[15 + i] = currentSprite.getImage();
                currentSprite = menuScreen.getSprite(6);
                currentSprite.setDelay(100 - i * 20);
                commonImages[20 + i] = currentSprite.getImage();

                showProgress(title, 31, 26 + i);
            }
            // Sprites 7 to 10 give single frames for slots 26 to 29, fetched without setting a
            // delay.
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
     * With all false only the effect, body, common and icon sets are dropped and progress jumps
     * from 3 straight to 9; with all true the sprite, enemy, ally and bullet sets go too.
     * ballImages is not cleared here; loadStage replaces it.
     */
    private void releaseImages(boolean all) {
        showProgress(StatsRecord.text(234), 9, 0);
        bodyImages = null;
        effectImages = null;
        showProgress(StatsRecord.text(234), 9, 3);
        commonImages = null;
        iconImages2 = null;
        showProgress(StatsRecord.text(234), 9, (all ? 5 : 9));
        if (all) {
            this.spriteImages = null;
            showProgress(StatsRecord.text(234), 9, 7);
            this.enemyImages = null;
            this.allyImages = null;

            showProgress(StatsRecord.text(234), 9, 9);

            this.bulletImages = null;
        }

        Runtime.getRuntime().gc();
    }

    /**
     * The stage number i picks sprite i - 1 from the "stage" set, so it is 1-based and must map to
     * an existing sprite. Progress runs over six steps: 0 before loading, 1 to 5 per frame, then
     * 6.
     */
    private void loadStage(int i) {
        String infotxt = StatsRecord.text(219);
        String title = infotxt + " " + i;
        showProgress(title, 6, 0);

        // When idleCount is exactly 70 the buffer is blanked and painted at once, so the screen is
        // black while the stage loads.
        if (idleCount == 70) {
            bufferGraphics.setColor(0x000000);
            bufferGraphics.fillRect(0, 0, 176, 220);
            repaint();
            serviceRepaints();
        }

        // Old stage arrays are dropped before the new set is loaded so they can be collected;
        // spriteImages and enemyImages are not reloaded by this method and stay null.
        allyImages = null;
        bulletImages = null;
        spriteImages = null;
        enemyImages = null;
        try {
            menuScreen = new MenuScreen("stage");
            menuScreen.keepImages = true;
            showProgress(title, 6, 0);

            ballImages = new Image[5];
            // allyImages exists only on stage 2 when difficulty2 is not 40; in every other case it
            // stays null after this call.
            allyImages = (i != 2 || difficulty2 == 40) ? null : new Image[5];
            for (int j = 0; j < 5; j++) {
                currentSprite = menuScreen.getSprite(i - 1);
                // Delays run 100, 80, 60, 40, 20 for j 0 to 4, matching the five-frame pattern
                // used in loadSprites.
                currentSprite.setDelay(100 - j * 20);
                ballImages[j] = currentSprite.getImage();
                if (i == 2 && difficulty2 != 40) {
                    currentSprite = menuScreen.getSprite(5);
                    currentSprite.setDelay(100 - j * 20);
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

        difficulty3 = 0;
        frame = 0;
        for (int i = 0; i < 10; i++) {
            items[i] = new Item();
        }

        for (int j = 0; j < 3; j++) {
            enemyTypes[j] = 0;
        }

        languageIndex = 0;
        cursor = 0;
        activeSlot = 0;
        column = 2;
        difficulty = 1;
        player = new Player();
        player.x = 0;
        player.y = 0;
        player.z = 0;

        // Bullets and enemies share the seven-slot loop and both start inactive.
        for (int k = 0; k < 7; k++) {
            actorStates[k] = new Bullet();
            actorStates[k].active = false;
            enemies[k] = new Enemy();
            enemies[k].active = false;
        }

        for (int l = 0; l < 3; l++) {
            buttons[l] = new Button();
        }

        for (int i1 = 0; i1 < 8; i1++) {
            enemies2[i1] = new Actor();
        }

        for (int j1 = 0; j1 < 20; j1++) {
            particles[j1] = new Particle();
        }

        for (int k1 = 0; k1 < 6; k1++) {
            bonusA[k1] = 0;
            accuracies[k1] = 0;
            bonusB[k1] = 0;
        }

        animTick = 0;
        paused = false;
        rotation = 0;
        scrollY = 0;
        scrollOffset = 0;
    }

    /**
     * Prepares the current level without allocating: it needs player and the pool entries from
     * resetEntities, and level must already be set because placement, mode and frame depend on it.
     */
    private void resetGame() {
        anim = 0;
        drawDepth = 9;
        defaultSpacing = 9;

        bonusEnabled = true;
        bonus = 0;
        comboCount = 0;
        activeCount = 0;
        // When difficulty2 is 40, activeUnits and hits are left as they were and carry into the
        // next stage.
        if (difficulty2 != 40) {
            activeUnits = 0;
            hits = 0;
        }

        frame = 0;
        languageIndex = 0;
        cursor = 0;
        activeSlot = 0;
        column = 2;
        difficulty = 1;
        player.x = 0;
        player.y = 0;
        player.z = 0;
        for (int i = 0; i < 7; i++) {
            actorStates[i].active = false;
            enemies[i].active = false;
        }

        // Every slot goes to group 0 with pattern -1, so x is 32 and y is 32; with enemyTypes[0]
        // at 0 the default branch lowers y to 24. The next loop then overrides state to 0 and
        // timer to 80.
        for (int j = 0; j < 7; j++) {
            configureEntity(j, 0, -1);
        }

        for (int k = 0; k < 7; k++) {
            enemies2[k].state = 0;
            enemies2[k].timer = 80;
        }

        drawDepth = 9;
        animTick = 0;
        paused = false;
        rotation = 0;
        scrollY = 0;
        scrollOffset = 0;
        animState = 4;
        setupStage();
        // On level 2 outside difficulty2 40, slots 0 to 3 are lined up at x 0, 18, 36, 54 on y 16
        // with state -1, after setupStage has run, and difficulty2 is set to 35.
        if (level == 2 && difficulty2 != 40) {
            for (int l = 0; l < 4; l++) {
                enemies2[l].x = l * 18;
                enemies2[l].y = 16;
                enemies2[l].timer = 0;
                enemies2[l].state = -1;
            }

            difficulty2 = 35;
        }
        initParticles();
        animState = 4;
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
        // The six checkpoint rows are snapshotted into previousStats as they stand at stage start.
        for (int i1 = 0; i1 < 6; i1++) {
            previousStats[i1] = checkpointRows[i1];
        }

        // Records the score as it stands when the stage starts.
        bonusBase = score;
    }

    // Places an entity by formation pattern (-1 is the default spot), then adjusts it for its group's type.
    private void configureEntity(int slot, int enemyType, int pattern) {
        // Any earlier placement state is cleared: state 0, step 8 and target -1, whatever the
        // pattern.
        enemies2[slot].group = enemyType;
        enemies2[slot].state = 0;
        enemies2[slot].step = 8;
        enemies2[slot].target = -1;

        // Patterns 0 to 4 give seven fixed spots per slot within x 0 to 32 and y 0 to 16. A
        // pattern or slot outside these leaves x and y as they were.
        switch (pattern) {
            case -1: {
                enemies2[slot].x = 32;
                enemies2[slot].y = 32;
                break;
            }
            case 0: {
                switch (slot) {
                    case 0:
                        enemies2[slot].x = 0;
                        enemies2[slot].y = 11;
                        break;
                    case 1:
                        enemies2[slot].x = 32;
                        enemies2[slot].y = 11;
                        break;
                    case 2:
                        enemies2[slot].x = 11;
                        enemies2[slot].y = 11;
                        break;
                    case 3:
                        enemies2[slot].x = 21;
                        enemies2[slot].y = 11;
                        break;
                    case 4:
                        enemies2[slot].x = 6;
                        enemies2[slot].y = 5;
                        break;
                    case 5:
                        enemies2[slot].x = 26;
                        enemies2[slot].y = 5;
                        break;
                    case 6:
                        enemies2[slot].x = 16;
                        enemies2[slot].y = 5;
                        break;
                }
                break;
            }
            case 1: {
                switch (slot) {
                    case 0:
                        enemies2[slot].x = 8;
                        enemies2[slot].y = 0;
                        break;
                    case 1:
                        enemies2[slot].x = 8;
                        enemies2[slot].y = 16;
                        break;
                    case 2:
                        enemies2[slot].x = 8;
                        enemies2[slot].y = 5;
                        break;
                    case 3:
                        enemies2[slot].x = 8;
                        enemies2[slot].y = 11;
                        break;
                    case 4:
                        enemies2[slot].x = 24;
                        enemies2[slot].y = 2;
                        break;
                    case 5:
                        enemies2[slot].x = 24;
                        enemies2[slot].y = 14;
                        break;
                    case 6:
                        enemies2[slot].x = 24;
                        enemies2[slot].y = 8;
                        break;
                }
                break;
            }
            case 2: {
                switch (slot) {
                    case 0:
                        enemies2[slot].x = 0;
                        enemies2[slot].y = 0;
                        break;
                    case 1:
                        enemies2[slot].x = 16;
                        enemies2[slot].y = 16;
                        break;
                    case 2:
                        enemies2[slot].x = 32;
                        enemies2[slot].y = 0;
                        break;
                    case 3:
                        enemies2[slot].x = 5;
                        enemies2[slot].y = 5;
                        break;
                    case 4:
                        enemies2[slot].x = 10;
                        enemies2[slot].y = 10;
                        break;
                    case 5:
                        enemies2[slot].x = 22;
                        enemies2[slot].y = 10;
                        break;
                    case 6:
                        enemies2[slot].x = 27;
                        enemies2[slot].y = 5;
                        break;
                }
                break;
            }
            case 3: {
                switch (slot) {
                    case 0:
                        enemies2[slot].x = 0;
                        enemies2[slot].y = 16;
                        break;
                    case 1:
                        enemies2[slot].x = 16;
                        enemies2[slot].y = 0;
                        break;
                    case 2:
                        enemies2[slot].x = 32;
                        enemies2[slot].y = 16;
                        break;
                    case 3:
                        enemies2[slot].x = 5;
                        enemies2[slot].y = 10;
                        break;
                    case 4:
                        enemies2[slot].x = 10;
                        enemies2[slot].y = 5;
                        break;
                    case 5:
                        enemies2[slot].x = 22;
                        enemies2[slot].y = 5;
                        break;
                    case 6:
                        enemies2[slot].x = 27;
                        enemies2[slot].y = 10;
                        break;
                }
                break;
            }
            case 4: {
                switch (slot) {
                    case 0:
                        enemies2[slot].x = 16;
                        enemies2[slot].y = 0;
                        break;
                    case 1:
                        enemies2[slot].x = 0;
                        enemies2[slot].y = 8;
                        break;
                    case 2:
                        enemies2[slot].x = 16;
                        enemies2[slot].y = 16;
                        break;
                    case 3:
                        enemies2[slot].x = 32;
                        enemies2[slot].y = 16;
                        break;
                    case 4:
                        enemies2[slot].x = 8;
                        enemies2[slot].y = 4;
                        break;
                    case 5:
                        enemies2[slot].x = 24;
                        enemies2[slot].y = 4;
                        break;
                    case 6:
                        enemies2[slot].x = 16;
                        enemies2[slot].y = 12;
                        break;
                }
                break;
            }
        }
        // Placed entities always start inactive.
        enemies2[slot].active = false;
        // enemyType must be 0 to 2 because it indexes enemyTypes. Types 3 and 4 lift the entity 8
        // and clamp at 0 with timer 96; for example, pattern 0 slot 4 has y 5, goes to -3 and is
        // clamped to 0.
        switch (enemyTypes[enemyType]) {
            case 3: {
                enemies2[slot].y -= 8;
                if (enemies2[slot].y < 0) {
                    enemies2[slot].y = 0;
                }
                enemies2[slot].timer = 96;
                break;
            }
            case 4: {
                enemies2[slot].y -= 8;
                if (enemies2[slot].y < 0) {
                    enemies2[slot].y = 0;
                }
                enemies2[slot].timer = 96;
                break;
            }
            // Types 5 to 7 drop the pattern's y and pin y to 16 with timer 0, keeping only x from
            // the pattern.
            case 5:
            case 6: {
                enemies2[slot].y = 16;
                enemies2[slot].timer = 0;
                break;
            }
            case 7: {
                enemies2[slot].y = 16;
                enemies2[slot].timer = 0;
                break;
            }
            // The default branch also lifts by 8 and clamps at 0, and sets timer 0 on both paths.
            default: {
                enemies2[slot].y -= 8;
                if (enemies2[slot].y < 0) {
                    enemies2[slot].y = 0;
                    enemies2[slot].timer = 0;
                    break;
                }
                enemies2[slot].timer = 0;
            }
        }
    }

    private void paintStatus(Graphics g) {
        // i is 1 when difficulty2 is 40 and 0 otherwise; it moves the entry rows down 12 pixels
        // and the totals box up 9 pixels.
        int i = difficulty2 == 40 ? 1 : 0;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0x1f5f3f);
        g.drawRect(28, 36, 120, 10);
        // When difficulty2 is 40 the header divider sits at the middle, x 88, and label text 55 is
        // used; otherwise the divider is at x 71 with text 72.
        if (difficulty2 == 40) {
            g.drawLine(88, 36, 88, 46);
            drawText(g, StatsRecord.text(55), 36, 39, 1, 20);
        } else {
            g.drawLine(71, 36, 71, 46);
            drawText(g, StatsRecord.text(72), 36, 39, 1, 20);
        }
        drawText(g, "" + score, 138, 39, 0, 24);
        if (difficulty2 == 40) {
            // The icon index is 1 plus difficulty3, so difficulty3 must stay below the length of
            // icons minus 1.
            g.drawImage(icons[1 + difficulty3], 50, 50 + i * (10 + 2), 0x14);
        }
        // Three glyphs are spaced 13 pixels apart, and cursor2 picks which one is underlined. With
        // cursor2 1 and i 0, the line runs from x 94 to 102 at y 67, and glyph 1 is drawn at x 99,
        // y 59.
        if (selectedSlot != -1 && selectedSlot < 10) {
            drawText(g, "" + (selectedSlot + 1) + "" + marker, 48 + i * 38, 60 + i * (10 + 2), 0, 20);
            g.setColor(0xff00);
            g.drawLine(84 + cursor2 * 13 - 3, (78 + i * (10 + 2) - 11) + 11 * i, 92 + cursor2 * 13 - 3, (78 + i * (10 + 2) - 11) + 11 * i);
            for (int j = 0; j < 3; j++) {
                drawText(g, "" + charset[glyphIndex[j]], 94 + j * 13 - 8, (70 + i * (10 + 2) - 11) + 11 * i, 0, 17);
            }

        } else {
            drawText(g, StatsRecord.text(48), 74, (70 + i * (10 + 2)) - 11, 0, 20);
        }
        // The per-stage table is a 120 by 48 box split into six rows 8 pixels high, with a header
        // row and one row per stage.
        if (difficulty2 != 40) {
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
            drawText(g, StatsRecord.text(52), 58, 80, 1, 20);
            drawText(g, StatsRecord.text(53), 92, 80, 1, 20);
            drawText(g, StatsRecord.text(54), 124, 80, 1, 20);
        }
        if (difficulty2 != 40) {
            // Rows cover stages 1 to 5. Stages at or past level show dashes; with level 2, rows 0
            // and 1 show values and rows 2 to 4 show "-". Row k is drawn at y 88 + 8k.
            for (int k = 0; k < 5; k++) {
                drawText(g, "" + StatsRecord.text(49) + (k + 1), 33, (101 + k * (4 + 4)) - 2 - 11, 1, 20);
                if (k >= level) {
                    drawText(g, "-", 68, (101 + k * (4 + 4)) - 2 - 11, 1, 17);
                } else {
                    drawText(g, "" + bonusA[k], 68, (101 + k * (4 + 4)) - 2 - 11, 1, 17);
                }
                if (k >= level) {
                    drawText(g, "-", 102, (101 + k * (4 + 4)) - 2 - 11, 1, 17);
                } else {
                    drawText(g, "" + accuracies[k] + "%", 102, (101 + k * (4 + 4)) - 2 - 11, 1, 17);
                }
                if (k >= level) {
                    drawText(g, "-", 134, (101 + k * (4 + 4)) - 2 - 11, 1, 17);
                } else {
                    drawText(g, "" + bonusB[k], 134, (101 + k * (4 + 4)) - 2 - 11, 1, 17);
                }
            }

        }
        // The totals box and its dividers are shifted up 9 pixels when i is 1, and the box grows
        // by 1 pixel.
        g.drawRect(28, 139 - i * (8 + 1) - 11, 120, 39 + i);
        g.drawLine(28, 149 - i * (8 + 1) - 11, 148, 149 - i * (8 + 1) - 11);
        g.drawLine(28, 169 - i * (8 + 1) - 11, 148, 169 - i * (8 + 1) - 11);
        g.drawLine(71, 169 - i * (8 + 1) - 11, 71, (176 - i * (8 + 1) - 11) + 2);
        drawText(g, StatsRecord.text(50), 34, 142 - i * (8 + 1) - 11, 0, 20);
        drawText(g, StatsRecord.text(55), 42, 151 - i * (8 + 1) - 11, 1, 20);
        drawText(g, StatsRecord.text(56), 42, 157 - i * (8 + 1) - 11, 1, 20);
        drawText(g, StatsRecord.text(57), 42, 163 - i * (8 + 1) - 11, 1, 20);
        drawText(g, StatsRecord.text(51), 36, 172 - i * (8 + 1) - 11, 1, 20);
        drawText(g, "" + bonusA[5], 136, 151 - i * (8 + 1) - 11, 0, 24);
        // Integer division by level gives the average over played stages; a total of 250 over
        // level 3 shows "83%".
        drawText(g, "" + accuracies[5] / level + "%", 136, 157 - i * (8 + 1) - 11, 0, 24);
        drawText(g, "" + bonusB[5], 136, 163 - i * (8 + 1) - 11, 0, 24);
        // rank text picked by score thresholds
        int k = 0;
        // The bands are 12000 points apart, and text 30 + k is shown. A score of 45000 gives k 3
        // and text 33, 60000 gives k 4, and 68000 or more gives k 5.
        k = score < 20000 ? 0 : score < 32000 ? 1 : score < 44000 ? 2 : score < 56000 ? 3 : score >= 68000 ? 5 : 4;
        drawText(g, StatsRecord.text(30 + k), 78, 172 - i * (8 + 1) - 11, 0, 20);
        drawText(g, "* : " + StatsRecord.text(211), 2, 213, 0, 20);

        // serviceRepaints blocks until the full 176 by 220 repaint has been delivered, so the
        // table is visible when this returns.
        repaint(0, 0, 176, 220);
        serviceRepaints();
    }

    /**
     * Needs edgeImages from loadSprites; it draws the edge frame and its flipped copy at x 25 and
     * x 119 on the top row.
     */
    private void paintHeader(Graphics g) {
        g.drawImage(edgeImages[2], 25, 0, 0x14);
        g.drawImage(edgeImages[3], 119, 0, 0x14);
    }

}
