/*
 * Loads the canvas's image sets from sprite sheets through one reusable MenuScreen loader, draws
 * punctuation and accented characters from a font strip, and times entity spawns from a frame
 * counter. The stage, wave, gunner and player loaders each build an Image array. They fill it with
 * one sprite at falling scales (100, 80, 60, 40, 20 percent) or with numbered frames, report
 * progress after each step, drop the loader and run the garbage collector. Spawn timing is table
 * driven: setupSlotsForStage or initSlots fills items, and spawnScheduled reads one entry per
 * 60-frame block from frame 30 on. updateEnemyPositions runs a lead-in up to frame 330, then
 * restarts frame at 0 and loads the stage.
 */
import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The state is held in public fields, so the loaders and schedulers here all work on the same
 * arrays; menuScreen and currentSprite are working slots that every loader overwrites.
 */
public final class GameCanvas extends CanvasPlus implements Runnable {

    public Image bufferImage;

    public Graphics bufferGraphics;

    private Image paraImage;

    public int screenWidth;

    public int screenHeight;

    /**
     * Loader for the sheet being read. Each loader sets it back to null after a load that
     * finishes, but an exception leaves the last loader in place.
     */
    public MenuScreen menuScreen = null;

    /**
     * Reused for each scaled or rotated sprite; its image is stored in an array slot right after
     * setScale or setAngle.
     */
    public DialogScreen currentSprite = null;

    public int rotation;

    public int scrollY;

    public int scrollOffset;

    public Player player;

    public Enemy[] enemies = new Enemy[7];

    /**
     * Entries must already hold Actors before updateEnemyPositions or loadStageImages(2) run,
     * because both dereference them.
     */
    public Actor[] enemies2 = new Actor[8];

    /**
     * Spawn table of ten entries, each with a kind, a count, an offset and an interval for one
     * 60-frame block; filled by setupSlotsForStage or initSlots.
     */
    public Item[] items = new Item[10];

    public int mode;

    public int difficulty2;

    public int bonus2;

    public int level;

    /**
     * Frame counter that drives spawns and the lead-in; the schedulers measure it from frame 30.
     */
    public int frame;

    public int animTick;

    public int cursor2;

    public int difficulty3;

    /**
     * Sheet id loaded into each group of enemyImages, indexed by group; loadEnemySprites records
     * it, and stage 2 sets groups 0 and 1 to 3 and 4 directly.
     */
    private int[] enemyTypes = new int[3];

    /**
     * drawChar draws fontImages[4 + c], so the colour argument c counts from index 4.
     */
    public Image[] fontImages;

    public Image[] spriteImages;

    /**
     * Groups of five scale steps: group g takes indices 5g to 5g + 4, largest first.
     */
    public Image[] enemyImages;

    public Image[] bulletImages;

    public Image[] iconImages;

    public Image[] bodyImages;

    public Image[] allyImages;

    /**
     * Indices 0 to 8 hold rotations of one sprite; indices 9 to 14 hold frames from the turn
     * sheet.
     */
    public Image[] dieImages;

    // x offsets of the glyphs in the font strip; glyphs from 17 on are 6 pixels wide
    private static final int[] charOffsets = new int[]{0, 2, 8, 12, 18, 24, 26, 30, 36, 38, 44, 47, 50, 57, 59, 65, 71, 84, 89, 77, 77, 84, 77, 84, 94, 77, 84, 89, 77, 77, 77, 89, 84, 101, 84, 77, 107, 113, 118, 124, 84};

    /**
     * Rotating value from 0 to 7 passed to configureEntity; both spawners advance it and wrap to 0
     * after 7.
     */
    public int anim;

    /**
     * Draws one punctuation or accented character and returns its width, so the caller can advance
     * x. Any character not listed keeps glyph 0, the full stop. The glyph is cut out by clipping
     * to a cell charW wide and 5 high at (x, y) and drawing the whole strip shifted left by the
     * glyph's offset. The clip is still set when the method returns. Example: '!' is glyph 2,
     * offset 8, width 12 - 8 = 4, so the strip is drawn at x - 8.
     */
    private int drawChar(Graphics g, char ch, int x, int y, int c) {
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
            drawChars(g, str, x, y, c);
            y -= 4;
        }
        // the cedilla goes below the letter
        if (glyph == 40)
            y += 8;
        g.setClip(x, y, charW, 5);
        // Anchor 20 is Graphics.TOP | LEFT. For glyph 38 the window starts one column further into
        // the strip.
        g.drawImage(fontImages[4 + c], x - charX - ((glyph == 38) ? 1 : 0), y, 20);
        return charW;
    }

    /**
     * Swaps in the images a stage needs. It first drops the previous ally, bullet and enemy arrays
     * so they can be collected, then loads two ally images and the stage's own set. Stages 1 and 4
     * also load the gunner set, and stage 2 fills enemyImages instead of spriteImages. Any
     * exception ends loading silently with arrays partly filled, and the garbage collector runs
     * either way.
     */
    private void loadStageImages(int stageIdx) {
        String s = StatsRecord.getString(221);
        this.allyImages = null;
        this.bulletImages = null;
        this.enemyImages = null;
        try {
            // The ally images are chosen by difficulty3, with second arguments 40 and 20.
            this.menuScreen = new MenuScreen("ally");
            this.menuScreen.preload = true;
            showProgress(StatsRecord.getString(221), 7, 0);
            this.allyImages = new Image[2];
            this.allyImages[0] = this.menuScreen.getImage(this.difficulty3, 40);
            this.allyImages[1] = this.menuScreen.getImage(this.difficulty3, 20);
            showProgress(StatsRecord.getString(221), 7, 6);
            // Stage numbers other than 1 to 5 load only the ally images.
            switch (stageIdx) {
                case 1:
                    this.menuScreen = new MenuScreen("boss1");
                    this.menuScreen.preload = true;
                    this.spriteImages = new Image[7];
                    showProgress(s, 7, 0);
                    // Five copies of sprite 0 at 100, 80, 60, 40 and 20 percent fill indices 0 to
                    // 4; each case repeats this pattern.
                    for (int i = 0; i < 5; ) {
                        this.currentSprite = this.menuScreen.getSprite(0);
                        this.currentSprite.setScale(100 - i * 20);
                        this.spriteImages[i] = this.currentSprite.getImage();
                        showProgress(s, 7, i + 1);
                        i++;
                    }
                    this.spriteImages[5] = this.menuScreen.getFrame(1);
                    showProgress(s, 7, 6);
                    this.spriteImages[6] = this.menuScreen.getFrame(2);
                    showProgress(s, 7, 6);
                    // loadGunnerImages replaces menuScreen, so it must come after the boss frames
                    // are read.
                    loadGunnerImages();
                    break;
                case 4:
                    this.menuScreen = new MenuScreen("boss3");
                    this.menuScreen.preload = true;
                    this.spriteImages = new Image[13];
                    showProgress(s, 17, 0);
                    for (int i = 0; i < 5; ) {
                        this.currentSprite = this.menuScreen.getSprite(0);
                        this.currentSprite.setScale(100 - i * 20);
                        this.spriteImages[i] = this.currentSprite.getImage();
                        showProgress(s, 17, i + 1);
                        i++;
                    }
                    this.spriteImages[5] = this.menuScreen.getFrame(1);
                    this.spriteImages[6] = this.menuScreen.getFrame(2);
                    showProgress(s, 17, 11);
                    this.spriteImages[7] = this.menuScreen.getFrame(3);
                    showProgress(s, 17, 12);
                    this.spriteImages[8] = this.menuScreen.getFrame(4);
                    showProgress(s, 17, 13);
                    this.spriteImages[9] = this.menuScreen.getFrame(5);
                    showProgress(s, 17, 14);
                    this.spriteImages[10] = this.menuScreen.getFrame(6);
                    showProgress(s, 17, 15);
                    this.spriteImages[11] = this.menuScreen.getFrame(7);
                    showProgress(s, 17, 16);
                    this.spriteImages[12] = this.menuScreen.getFrame(8);
                    showProgress(s, 17, 16);
                    loadGunnerImages();
                    break;
                case 3:
                case 5:
                    // The boss4 frames are stored in the order 3, 5, 4, 2, 1 at indices 5 to 9.
                    this.menuScreen = new MenuScreen("boss4");
                    this.menuScreen.preload = true;
                    this.spriteImages = new Image[10];
                    showProgress(s, 10, 0);
                    for (int i = 0; i < 5; ) {
                        this.currentSprite = this.menuScreen.getSprite(0);
                        this.currentSprite.setScale(100 - i * 20);
                        this.spriteImages[i] = this.currentSprite.getImage();
                        showProgress(s, 10, i + 1);
                        i++;
                    }
                    this.spriteImages[5] = this.menuScreen.getFrame(3);
                    showProgress(s, 10, 6);
                    this.spriteImages[6] = this.menuScreen.getFrame(5);
                    showProgress(s, 10, 7);
                    this.spriteImages[7] = this.menuScreen.getFrame(4);
                    showProgress(s, 10, 8);
                    this.spriteImages[8] = this.menuScreen.getFrame(2);
                    showProgress(s, 10, 9);
                    this.spriteImages[9] = this.menuScreen.getFrame(1);
                    showProgress(s, 10, 10);
                    break;
                case 2:
                    // Stage 2 puts scales of the enemy3 sheet at indices 0 to 4 and two ally
                    // images at 5 and 6, and records enemyTypes directly.
                    this.enemyImages = new Image[7];
                    this.menuScreen = new MenuScreen("enemy3");
                    this.menuScreen.preload = true;
                    for (int i = 0; i < 5; ) {
                        this.currentSprite = this.menuScreen.getSprite(0);
                        this.currentSprite.setScale(100 - i * 20);
                        this.enemyImages[i] = this.currentSprite.getImage();
                        showProgress(s, 5, i + 1);
                        i++;
                    }
                    this.enemyTypes[0] = 3;
                    this.enemyTypes[1] = 4;
                    // Only the first seven of the eight enemies2 slots are reset. If a slot is
                    // empty, the exception is caught and images 5 and 6 are never loaded.
                    for (int i = 0; i < 7; ) {
                        this.enemies2[i].state = 0;
                        i++;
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
        // The local items counts kind-1 entries and hides the field, so the array is always
        // reached as this.items.
        int slotsH = 0, slotsV = 0, slots = 0, items = 0;
        // level must be 1 to 5. Any other value leaves both totals at 0, so every count is 0 and
        // 60 / count throws ArithmeticException.
        switch (this.level) {
            case 1:
                slotsH = 21;
                slotsV = 9;
                break;
            case 2:
                slotsH = 24;
                slotsV = 24;
                break;
            case 3:
                slotsH = 30;
                slotsV = 20;
                break;
            case 4:
                slotsH = 33;
                slotsV = 27;
                break;
            case 5:
                slotsH = 39;
                slotsV = 31;
                break;
        }
        slots = 2;
        items = 2;
        // Level 1 example: 21 / 2 = 10 is over 7 and 21 / 3 = 7 is not, so kind 0 starts with 3
        // entries; 9 / 2 = 4 leaves kind 1 at 2.
        while (slotsH / slots > 7)
            slots++;
        while (slotsV / items > 7)
            items++;
        // Each pass adds at most one entry, so the loop ends when the sum first reaches ten.
        while (slots + items < 10) {
            switch (randomInRange(0, 2)) {
                case 0:
                    slots++;
                    break;
                case 1:
                    items++;
                    break;
            }
        }
        // Worked case: if kind 0 ends with 3 entries at level 1, each gets 21 / 3 = 7 spawns and
        // interval 60 / 7 = 8. Then 9 split over 7 kind-1 entries gives counts 2, 2, 1, 1, 1, 1, 1
        // and intervals 30 or 60.
        for (int i = 0; i < slots; i++) {
            this.items[i].kind = 0;
            this.items[i].count = slotsH / slots;
            if (i < slotsH % slots)
                this.items[i].count++;
            this.items[i].offset = randomInRange(0, 5);
            this.items[i].interval = 60 / this.items[i].count;
        }
        // Kind-1 entries follow directly after the kind-0 entries in the same array.
        for (int i = 0; i < items; i++) {
            this.items[slots + i].kind = 1;
            this.items[slots + i].count = slotsV / items;
            if (i < slotsV % items)
                this.items[slots + i].count++;
            this.items[slots + i].offset = randomInRange(0, 5);
            this.items[slots + i].interval = 60 / this.items[slots + i].count;
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Smaller fixed table with totals 7 and 8, built the same way but grown to only five entries,
     * so only items[0] to items[4] are rewritten. Example: 3 kind-0 entries split 7 as 3, 2, 2
     * (intervals 20, 30, 30), and 2 kind-1 entries get 4 each (interval 15).
     */
    private void initSlots() {
        int slots = 2;
        int items = 2;
        while (slots + items < 5) {
            switch (randomInRange(0, 2)) {
                case 0:
                    slots++;
                    break;
                case 1:
                    items++;
                    break;
            }
        }
        for (int i = 0; i < slots; i++) {
            this.items[i].kind = 0;
            this.items[i].count = 7 / slots;
            if (i < 7 % slots)
                this.items[i].count++;
            this.items[i].offset = randomInRange(0, 5);
            this.items[i].interval = 60 / this.items[i].count;
        }
        for (int i = 0; i < items; i++) {
            this.items[slots + i].kind = 1;
            this.items[slots + i].count = 8 / items;
            if (i < 8 % items)
                this.items[slots + i].count++;
            this.items[slots + i].offset = randomInRange(0, 5);
            this.items[slots + i].interval = 60 / this.items[slots + i].count;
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
            configureEntity(this.anim, this.items[(this.frame - 30) / 60].kind, this.items[(this.frame - 30) / 60].offset);
            this.anim = (this.anim < 7) ? (this.anim + 1) : 0;
        }
    }

    /**
     * While frame is below 330 this runs the lead-in, moving four enemies2 entries in turn; at
     * frame 330 or later it switches into the stage.
     */
    private void updateEnemyPositions() {
        if (this.frame < 330) {
            // The last lead-in frame resets seven enemies and sets difficulty2 to 30, which
            // setEnemyWave checks to skip loading wave 2.
            if (this.frame == 329) {
                for (int i = 0; i < 7; ) {
                    resetEnemy(i);
                    i++;
                }
                this.difficulty2 = 30;
                return;
            }
            // enemies2[0] to [3] take turns three frames apart; each moves 9 pixels left every 12
            // frames with its speed zeroed. Before frame 30 the remainder is negative except at
            // frames 6 and 18, where case 0 also runs.
            switch ((this.frame - 30) % 12) {
                case 0:
                    this.enemies2[0].speedX = 0;
                    this.enemies2[0].speedY = 0;
                    this.enemies2[0].posX -= 9;
                    // From 0, one step lands on -9, which is kept; the next gives -18 and wraps to
                    // 54.
                    if (this.enemies2[0].posX < -9) {
                        this.enemies2[0].posX = 54;
                        return;
                    }
                    return;
                case 3:
                    this.enemies2[1].speedX = 0;
                    this.enemies2[1].speedY = 0;
                    this.enemies2[1].posX -= 9;
                    if (this.enemies2[1].posX < -9) {
                        this.enemies2[1].posX = 54;
                        return;
                    }
                    return;
                case 6:
                    this.enemies2[2].speedX = 0;
                    this.enemies2[2].speedY = 0;
                    this.enemies2[2].posX -= 9;
                    if (this.enemies2[2].posX < -9) {
                        this.enemies2[2].posX = 54;
                        return;
                    }
                    return;
                case 9:
                    this.enemies2[3].speedX = 0;
                    this.enemies2[3].speedY = 0;
                    this.enemies2[3].posX -= 9;
                    if (this.enemies2[3].posX < -9) {
                        this.enemies2[3].posX = 54;
                        return;
                    }
                    return;
            }
            return;
        }
        // Restarts the frame count and scroll, then loads text, page, level and stage images in
        // this order, and finally deactivates the first three enemies.
        this.frame = 0;
        this.scrollOffset = 0;
        loadTextLines(this.level, 1);
        startPage(0);
        startLevel(this.level);
        loadStageImages(this.level);
        for (int i = 0; i < 3; ) {
            this.enemies[i].active = false;
            i++;
        }
    }

    /**
     * Spawns two kind-0 entities per 60-frame block, at positions 0 and 10 from frame 30 on. frame
     * is then 30 or 40 modulo 60, both multiples of 5, so frame % 5 gives offset 0; for example
     * frames 90 and 100.
     */
    private void spawnTick() {
        if ((this.frame - 30) % 60 == 0 || (this.frame - 30) % 60 == 10) {
            configureEntity(this.anim, 0, this.frame % 5);
            this.anim = (this.anim < 7) ? (this.anim + 1) : 0;
        }
    }

    /**
     * Fills the eleven bulletImages from the gunner sheet, reporting progress over 7. Any
     * exception leaves the array partly filled and menuScreen still set; unlike the other loaders,
     * this method does not run the garbage collector itself.
     */
    private void loadGunnerImages() {
        String s = StatsRecord.getString(222);
        try {
            this.menuScreen = new MenuScreen("gunner");
            this.menuScreen.preload = true;
            this.bulletImages = new Image[11];
            showProgress(s, 7, 0);
            // Indices 0 to 5 hold sprites 0, 1 and 2 at 100 percent, then at 90 percent, stored at
            // j + 3i.
            for (int i = 0; i < 2; ) {
                for (int j = 0; j < 3; ) {
                    this.currentSprite = this.menuScreen.getSprite(j);
                    this.currentSprite.setScale(100 - i * 10);
                    this.bulletImages[j + 3 * i] = this.currentSprite.getImage();
                    j++;
                }
                showProgress(s, 7, i + 1);
                i++;
            }
            // Indices 6 to 8 hold sprite 1 at 60, 40 and 20 percent, as i runs 2 to 4.
            for (int i = 2; i < 5; ) {
                this.currentSprite = this.menuScreen.getSprite(1);
                this.currentSprite.setScale(100 - i * 20);
                this.bulletImages[6 + i - 2] = this.currentSprite.getImage();
                showProgress(s, 7, i + 1);
                i++;
            }
            // Sprites 4 and 3 go to indices 9 and 10 with no setScale call.
            this.currentSprite = this.menuScreen.getSprite(4);
            this.bulletImages[9] = this.currentSprite.getImage();
            showProgress(s, 7, 6);
            this.currentSprite = this.menuScreen.getSprite(3);
            this.bulletImages[10] = this.currentSprite.getImage();
            showProgress(s, 7, 7);
            this.menuScreen = null;
        } catch (Exception exception) {
        }
    }

    /**
     * Clears the stage sprites, gives enemyImages ten fresh slots, and loads two enemy sheets
     * chosen by wave into groups 0 and 1. Wave 2 with difficulty2 at 30, and any wave number not
     * listed, returns with the array allocated but empty.
     */
    private void setEnemyWave(int wave) {
        this.spriteImages = null;
        this.enemyImages = new Image[10];
        switch (wave) {
            case 1:
                loadEnemySprites(0, 0);
                loadEnemySprites(1, 3);
                return;
            case 2:
                if (this.difficulty2 == 30)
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
        String s = StatsRecord.getString(220);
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
                    for (int i = 0; i < 5; ) {
                        this.currentSprite = this.menuScreen.getSprite(0);
                        this.currentSprite.setScale(100 - i * 20);
                        this.enemyImages[i + 5 * idx] = this.currentSprite.getImage();
                        showProgress(s, 10, i + 1 + 5 * idx);
                        i++;
                    }
                    break;
                case 6:
                case 7:
                    this.menuScreen = new MenuScreen("boss2");
                    this.menuScreen.preload = true;
                    for (int i = 0; i < 5; ) {
                        this.currentSprite = this.menuScreen.getSprite(0);
                        this.currentSprite.setScale(100 - i * 20);
                        this.enemyImages[i + 5 * idx] = this.currentSprite.getImage();
                        showProgress(s, 10, i + 1 + 5 * idx);
                        i++;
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
     * skips the icon frames.
     */
    private void loadTitleImages() {
        try {
            this.paraImage = Image.createImage("/para.png");
            this.menuScreen = new MenuScreen("title");
            this.menuScreen.preload = true;
            this.iconImages = new Image[2];
            for (int i = 0; i < 2; ) {
                if (this.iconImages[i] == null)
                    this.iconImages[i] = this.menuScreen.getFrame(i);
                i++;
            }
            this.menuScreen = null;
        } catch (Exception exception) {
        }
    }

    /**
     * Drops only the icon frames; paraImage stays loaded.
     */
    private void releaseTitleImages() {
        this.iconImages = null;
    }

    /**
     * Loads the player's body frames and die images from the mav sheet for type 0, or the ice
     * sheet for any other type, reporting progress over 38. An exception leaves the arrays partly
     * filled; the garbage collector still runs.
     */
    private void loadPlayerImages(int type) {
        String s = StatsRecord.getString(232);
        try {
            this.bodyImages = new Image[15];
            this.menuScreen = (type == 0) ? new MenuScreen("mav") : new MenuScreen("ice");
            this.menuScreen.preload = true;
            showProgress(s, 38, 0);
            for (int i = 0; i < 15; i++) {
                if (this.bodyImages[i] == null)
                    this.bodyImages[i] = this.menuScreen.getFrame(i);
                showProgress(s, 38, i + 1);
            }
            this.dieImages = new Image[15];
            for (int i = 0; i < 9; i++) {
                this.currentSprite = this.menuScreen.getSprite(7);
                // Index i is rotated 45 * (8 - i) degrees: 360 at index 0, 180 at index 4 and 0 at
                // index 8.
                this.currentSprite.setAngle(45 * (8 - i));
                if (this.dieImages[i] == null)
                    this.dieImages[i] = this.currentSprite.getImage();
                showProgress(s, 38, i + 16);
            }
            showProgress(s, 38, 25);
            this.menuScreen = new MenuScreen("turn");
            this.menuScreen.preload = true;
            // Frames 0 to 5 of the turn sheet fill dieImages 9 to 14, after the nine rotations.
            for (int i = 0; i < 6; ) {
                if (this.dieImages[9 + i] == null)
                    this.dieImages[9 + i] = this.menuScreen.getFrame(i);
                showProgress(s, 38, 26 + i);
                i++;
            }
            showProgress(s, 38, 38);
            this.menuScreen = null;
        } catch (Exception exception) {
        }
        Runtime.getRuntime().gc();
    }
}
