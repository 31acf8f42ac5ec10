/*
 * Runs one frame of a pseudo-3D shooting stage: walkers in enemies2 each get a screen point from
 * computeScreenPos and are then tested against the player's shots in buttons, against homing or
 * blast drones in enemies, and they fire their own shots from actorStates at the player.
 * computeScreenPos leaves its result in the shared anchor array, so every caller reads anchor
 * before the next projection overwrites it. actorStates[i] always belongs to walker enemies2[i].
 * Hits on the player lower checkpointRows[5], reduced by checkpointRows[1], and lastDamage limits
 * that to one charged hit until it is cleared. startLevel resets bullets and places the walkers
 * before the per-frame methods run.
 */
import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends CanvasPlus implements Runnable {

    public Image backBuffer;
    private Image paraImage;
    public int score, rotation, scrollY, scrollX;
    public Player player;
    /**
     * Player shots; updateWalkers reads their x, y, depth and active flag and clears active when
     * one lands.
     */
    public Button[] buttons = new Button[3];
    /**
     * Drones handled one index per call by updateDrone; kind above 1 plays a spreading blast, any
     * other kind homes on walker targetIndex.
     */
    public Enemy[] enemies = new Enemy[7];
    /**
     * Eight slots, but every loop here walks only the first seven; startLevel gives slot 3 its own
     * setup.
     */
    public Actor[] enemies2 = new Actor[8];
    /**
     * Shot of walker i, with a countdown timer and a three-point trail of earlier positions.
     */
    public Bullet[] actorStates = new Bullet[7];
    public int step, mode, animTick, animState, level, bonus, bonus2;
    public boolean paused;
    /**
     * Damage tally, one slot per level at index level - 1, with slot 5 used in mode 40, so level
     * must lie in 1..5 outside that mode.
     */
    public int[] bonusB = new int[6];
    /**
     * activeCount counts walkers holding a lock; every decrement here is guarded so it never goes
     * below zero.
     */
    public int hits, hitFlash, activeCount;
    /**
     * Slot 5 is lowered by each hit on the player, and slot 1 is taken off the damage of each hit.
     */
    private int[] checkpointRows = new int[6];
    /**
     * Indexed by walker type; the value picks the bullet look in mode 30 and which walkers the
     * mode's blast can reach.
     */
    private int[] enemyTypes = new int[3];
    /**
     * Scratch output of computeScreenPos: anchor[0] is screen x, anchor[1] screen y.
     */
    private int[] anchor = new int[2];
    public Image[] enemyImages, bulletImages, iconImages2, effectImages, commonImages;
    /**
     * While nonzero, further hits on the player cost nothing; it stores the amount of the last
     * charged hit.
     */
    public int waveDelay, stageTime, offsetY, lastDamage;

    /**
     * For each of the first seven walkers: projects it, picks a size frame from depth, tests
     * shots, handles its lock marker and draws it, alive or exploding.
     */
    private void updateWalkers(Graphics graphics) {
        for (int i = 0; i < 7; i++) {
            // Clamped copy used only for the frame so the image index stays in 0..4; the
            // projection still gets the unclamped depth. Depth 64 or more gives frame 0, depth 20
            // gives 4 - 1 = 3, depth 0 gives 4.
            int depth = enemies2[i].depth > 64 ? 64 : enemies2[i].depth;
            computeScreenPos(enemies2[i].x, enemies2[i].y, enemies2[i].depth, 0, 16);
            int frame = 4 - depth / 16;
            if (enemies2[i].health > 0) {
                // The hit box is a square of the image's shorter side: a 12 by 8 image tests as 8
                // by 8.
                int size = enemyImages[frame + enemies2[i].type * 5].getWidth(),
                        size2 = enemyImages[frame + enemies2[i].type * 5].getHeight();
                if (size > size2) {
                    size = size2;
                } else {
                    size2 = size;
                }
                tryHit(anchor[0], anchor[1], size, size2, i);
                for (int b = 0; b < 3; b++) {
                    // Walkers at depth 16 or less are never tested against shots.
                    if (enemies2[i].depth > 16 && (buttons[b].depth - enemies2[i].depth / 16 <= 10 || buttons[b].depth - enemies2[i].depth / 16 >= -10)) {
                        // The shot is a 4 by 4 box centred on (88 + x, 110 + offsetY + y * (depth
                        // + 1) / 5). For x 0, y 10, depth 4 and offsetY 0 the centre is (88, 120),
                        // so the box starts at (86, 118).
                        if (buttons[b].active && rectsOverlap(anchor[0] - size / 2, anchor[1] - size2 / 2, size, size2, 88 + buttons[b].x - 2, 110 + offsetY + buttons[b].y * (buttons[b].depth + 1) / 5 - 2, 4, 4)) {
                            // Each shot costs 5 health and is spent, so it can land on only one
                            // walker.
                            enemies2[i].health -= 5;
                            buttons[b].active = false;
                            // The sound plays only for a walker still in its normal state, not for
                            // one already exploding.
                            if (enemies2[i].state == 0) {
                                playSoundEffect(0);
                            }
                        }
                    }
                }
                if (enemies2[i].lockIndex >= 0) {
                    // A lock is dropped once the walker recedes past depth 64; the marker is still
                    // drawn this frame.
                    if (enemies2[i].depth > 64) {
                        enemies2[i].lockIndex = -1;
                        if (activeCount > 0) {
                            activeCount--;
                        }
                    }
                    drawCornerMarker(graphics, anchor[0], anchor[1], 6, 0xff0000);
                }
                // Only the exact depth 32 starts the effect, so it fires only when the walker's
                // depth steps pass through 32.
                if (enemies2[i].depth == 32) {
                    initEffect(i, anchor[0], anchor[1]);
                }
            }
            // Drawn even with no health left, so drawIcon can show the explosion states.
            drawIcon(graphics, anchor[0], anchor[1],
                    enemies2[i].type, frame, enemies2[i].state, enemies2[i].depth);
        }
    }

    /**
     * Moves and draws drone i: kind above 1 rises and runs a seven-stage blast counted in targetX,
     * any other kind homes on walker targetIndex and hits it.
     */
    private void updateDrone(Graphics graphics, int i) {
        if (enemies[i].active) {
            if (enemies[i].kind > 1) {
                // The drone rises one unit per frame until y is 16 while targetY creeps up to at
                // most 4; targetX does not change during the rise, so the switch stays on its
                // starting stage.
                if (enemies[i].y < 16) {
                    enemies[i].y++;
                    if (enemies[i].targetY < 4) {
                        enemies[i].targetY++;
                    }
                } else {
                    // On level 5 the drone ends once risen, without playing the blast stages.
                    if (level == 5) {
                        enemies[i].active = false;
                    } else {
                        enemies[i].targetX++;
                    }
                }
                // Mode 20 projects with zero rotation; other modes use the current rotation.
                if (mode == 20) {
                    computeScreenPos(enemies[i].x, enemies[i].y, enemies[i].depth, 0, 16);
                } else {
                    computeScreenPos(enemies[i].x, enemies[i].y, enemies[i].depth, rotation, 16);
                }
                // the stage counter drives the spreading blast
                switch (enemies[i].targetX) {
                    case 0: {
                        if (enemies[i].y > 4) {
                            // The two flank images spread 3 pixels per unit of y above 4: at y 10
                            // they sit 18 pixels left and right of centre.
                            graphics.drawImage(commonImages[25], anchor[0] - (enemies[i].y - 4) * 3, anchor[1] - 4 - 4, 3);
                            graphics.drawImage(commonImages[25], anchor[0] + (enemies[i].y - 4) * 3, anchor[1] - 4 - 4, 3);
                        }
                        graphics.drawImage(commonImages[25], anchor[0], anchor[1] - 4, 3);
                        break;
                    }
                    case 1: {
                        playSoundEffect(0);
                        graphics.drawImage(effectImages[0], anchor[0], anchor[1] - 4, 3);
                        break;
                    }
                    case 2: {
                        graphics.drawImage(effectImages[1], anchor[0], anchor[1] - 4, 3);
                        graphics.drawImage(effectImages[0], anchor[0] - 60, anchor[1] - 4, 3);
                        graphics.drawImage(effectImages[0], anchor[0] + 60, anchor[1] - 4, 3);
                        break;
                    }
                    case 3: {
                        graphics.drawImage(effectImages[2], anchor[0], anchor[1] - 4, 3);
                        graphics.drawImage(effectImages[1], anchor[0] - 60, anchor[1] - 4, 3);
                        graphics.drawImage(effectImages[1], anchor[0] + 60, anchor[1] - 4, 3);
                        graphics.drawImage(effectImages[0], anchor[0], anchor[1] - 4 - 8, 3);
                        break;
                    }
                    case 4: {
                        playSoundEffect(0);
                        graphics.drawImage(effectImages[2], anchor[0] - 60, anchor[1] - 4, 3);
                        graphics.drawImage(effectImages[2], anchor[0] + 60, anchor[1] - 4, 3);
                        graphics.drawImage(effectImages[1], anchor[0], anchor[1] - 4 - 8, 3);
                        graphics.drawImage(effectImages[0], anchor[0] - 30, anchor[1] - 4 - 8, 3);
                        graphics.drawImage(effectImages[0], anchor[0] + 30, anchor[1] - 4 - 8, 3);
                        break;
                    }
                    case 5: {
                        graphics.drawImage(effectImages[2], anchor[0], anchor[1] - 4 - 8, 3);
                        graphics.drawImage(effectImages[1], anchor[0] - 30, anchor[1] - 4 - 8, 3);
                        graphics.drawImage(effectImages[1], anchor[0] + 30, anchor[1] - 4 - 8, 3);
                        break;
                    }
                    // Last stage: the blast ends the drone and deals its 8 damage, only once, on
                    // this frame.
                    case 6: {
                        graphics.drawImage(effectImages[2], anchor[0] - 30, anchor[1] - 4 - 8, 3);
                        graphics.drawImage(effectImages[2], anchor[0] + 30, anchor[1] - 4 - 8, 3);
                        enemies[i].active = false;
                        if (mode == 20) {
                            // In mode 20 the first three walkers are hit whatever their depth or
                            // type.
                            for (int j = 0; j < 3; j++) {
                                enemies2[j].health -= 8;
                                enemies2[j].hit = true;
                            }

                        } else {
                            for (int j = 0; j < 7; j++) {
                                // Elsewhere only walkers whose type maps above 4 in enemyTypes and
                                // whose depth is at least 48 (depth / 16 of 3 or more) are hit.
                                if (enemyTypes[enemies2[j].type] > 4 && enemies2[j].depth / 16 >= 3) {
                                    enemies2[j].health -= 8;
                                    enemies2[j].hit = true;
                                }
                            }
                        }
                        break;
                    }
                }
            } else {
                // Steps x and y one unit per frame toward the target, stopping when equal.
                if (enemies[i].x > enemies[i].targetX) {
                    enemies[i].x--;
                } else if (enemies[i].x < enemies[i].targetX) {
                    enemies[i].x++;
                }
                if (enemies[i].y > enemies[i].targetY) {
                    enemies[i].y--;
                } else if (enemies[i].y < enemies[i].targetY) {
                    enemies[i].y++;
                }
                if (mode == 20) {
                    computeScreenPos(enemies[i].x, enemies[i].y, enemies[i].depth, 0, 16);
                } else {
                    computeScreenPos(enemies[i].x, enemies[i].y, enemies[i].depth, rotation, 16);
                }
                // Image index falls with depth: depth 64 uses 20, depth 16 uses 23.
                graphics.drawImage(commonImages[24 - enemies[i].depth / 16], anchor[0], anchor[1], 3);
                // Shifts the trail before storing the new point, oldest first, so each point moves
                // back one place without being lost.
                enemies[i].prevX2 = enemies[i].prevX;
                enemies[i].prevY2 = enemies[i].prevY;
                enemies[i].prevX = enemies[i].screenX;
                enemies[i].prevY = enemies[i].screenY;
                enemies[i].screenX = anchor[0];
                enemies[i].screenY = anchor[1];
                // The head and two trail points use matching images from three runs of five (9, 14
                // and 19 minus depth / 16).
                graphics.drawImage(commonImages[9 - enemies[i].depth / 16], enemies[i].screenX, enemies[i].screenY, 3);
                graphics.drawImage(commonImages[14 - enemies[i].depth / 16], enemies[i].prevX, enemies[i].prevY, 3);
                graphics.drawImage(commonImages[19 - enemies[i].depth / 16], enemies[i].prevX2, enemies[i].prevY2, 3);
                // Only h equal to targetIndex can be hit; the drone strikes when it reaches depth
                // 16 or is no deeper than its walker.
                for (int h = 0; h < 7; h++) {
                    if (enemies[i].targetIndex == h) {
                        if (enemies[i].depth == 16 || enemies[i].depth <= enemies2[h].depth) {
                            // A strike deals 8 damage, ends the drone, and clears both the drone's
                            // target and the walker's lock.
                            enemies2[h].health -= 8;
                            enemies2[h].hit = true;
                            enemies[i].active = false;
                            enemies[i].targetIndex = -1;
                            enemies2[h].lockIndex = -1;
                            if (activeCount > 0) {
                                activeCount--;
                            }
                            // Hits are counted, and the sound played, only for a walker still in
                            // its normal state.
                            if (enemies2[h].state == 0) {
                                hits++;
                                playSoundEffect(0);
                            }
                        }
                    }
                }
                // Depth falls 4 per frame, so from 64 the drone reaches 16 after 12 frames and
                // expires on the next if it has not struck.
                if (enemies[i].depth > 16) {
                    enemies[i].depth -= 4;
                } else {
                    enemies[i].targetIndex = -1;
                    enemies[i].active = false;
                }
            }
        }
    }

    // Draws and moves the bullet fired by walker i, then checks it against the player.
    private void updateBullet(Graphics graphics, int i) {
        if (actorStates[i].active) {
            // Both stay 0 for any walker type not listed below.
            int damage = 0;
            int radius = 0;
            // In mode 30 the look and strength follow the class in enemyTypes: small shots deal 3,
            // trail shots deal 3 + level, so 5 on level 2.
            if (mode == 30) {
                switch (enemyTypes[enemies2[i].type]) {
                    case 3:
                    case 4:
                    case 6:
                        // The image steps with timer / 2; at timer 0 it is iconImages2[5].
                        graphics.drawImage(iconImages2[5 + actorStates[i].timer / 2], actorStates[i].prevX2, actorStates[i].prevY2, 3);
                        graphics.drawImage(iconImages2[5 + actorStates[i].timer / 2], actorStates[i].x, actorStates[i].y, 3);
                        damage = 3;
                        radius = 2;
                        break;
                    default:
                        graphics.drawImage(commonImages[15 + actorStates[i].timer / 2], actorStates[i].prevX3, actorStates[i].prevY3, 3);
                        graphics.drawImage(commonImages[10 + actorStates[i].timer / 2], actorStates[i].prevX2, actorStates[i].prevY2, 3);
                        graphics.drawImage(commonImages[5 + actorStates[i].timer / 2], actorStates[i].prevX, actorStates[i].prevY, 3);
                        graphics.drawImage(commonImages[actorStates[i].timer / 2], actorStates[i].x, actorStates[i].y, 3);
                        damage = 3 + level;
                        radius = 6;
                        break;
                }
            } else {
                switch (enemies2[i].type) {
                    case 0:
                    case 3:
                    case 5:
                        graphics.drawImage(iconImages2[5 + actorStates[i].timer / 2], actorStates[i].prevX2, actorStates[i].prevY2, 3);
                        graphics.drawImage(iconImages2[5 + actorStates[i].timer / 2], actorStates[i].x, actorStates[i].y, 3);
                        damage = 5;
                        radius = 2;
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 6:
                        // timer values 9 to 16 show the shot charging at the walker
                        switch (actorStates[i].timer) {
                            case 9:
                                graphics.drawImage(commonImages[20], actorStates[i].x, actorStates[i].y - 3, 3);
                                graphics.drawImage(commonImages[6], actorStates[i].x, actorStates[i].y, 3);
                                graphics.drawImage(commonImages[11], actorStates[i].x, actorStates[i].y + 3, 3);
                                graphics.drawImage(commonImages[16], actorStates[i].x, actorStates[i].y + 6, 3);
                                break;
                            case 10:
                                graphics.drawImage(commonImages[21], actorStates[i].x, actorStates[i].y - 2, 3);
                                graphics.drawImage(commonImages[7], actorStates[i].x, actorStates[i].y, 3);
                                graphics.drawImage(commonImages[12], actorStates[i].x, actorStates[i].y + 2, 3);
                                graphics.drawImage(commonImages[17], actorStates[i].x, actorStates[i].y + 4, 3);
                                break;
                            case 11:
                                graphics.drawImage(commonImages[22], actorStates[i].x, actorStates[i].y - 1, 3);
                                graphics.drawImage(commonImages[8], actorStates[i].x, actorStates[i].y, 3);
                                graphics.drawImage(commonImages[13], actorStates[i].x, actorStates[i].y + 1, 3);
                                graphics.drawImage(commonImages[18], actorStates[i].x, actorStates[i].y + 2, 3);
                                break;
                            case 12:
                                graphics.drawImage(commonImages[23], actorStates[i].x, actorStates[i].y, 3);
                                graphics.drawImage(commonImages[9], actorStates[i].x, actorStates[i].y + 1, 3);
                                break;
                            case 13:
                                graphics.drawImage(commonImages[24], actorStates[i].x, actorStates[i].y - 3, 3);
                                // fall through
                            case 14:
                            case 15:
                            case 16:
                                // Timer 16 draws image 26 and timer 13 draws 29, plus the extra
                                // image drawn for 13.
                                graphics.drawImage(commonImages[42 - actorStates[i].timer], actorStates[i].x, actorStates[i].y - 3, 3);
                                break;
                            default:
                                graphics.drawImage(commonImages[15 + actorStates[i].timer / 2], actorStates[i].prevX3, actorStates[i].prevY3, 3);
                                graphics.drawImage(commonImages[10 + actorStates[i].timer / 2], actorStates[i].prevX2, actorStates[i].prevY2, 3);
                                graphics.drawImage(commonImages[5 + actorStates[i].timer / 2], actorStates[i].prevX, actorStates[i].prevY, 3);
                                graphics.drawImage(commonImages[actorStates[i].timer / 2], actorStates[i].x, actorStates[i].y, 3);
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
            switch (actorStates[i].timer) {
                case 9:
                    // aim at the player once, right before the shot leaves
                    actorStates[i].dx = (player.x + 88 - actorStates[i].x) / 8;
                    actorStates[i].dy = (player.y + 110 - actorStates[i].y) / 8;
                    // fall through
                case 10:
                case 11:
                case 12:
                    // During the lift the shot keeps following the walker's x but rises from its
                    // own y.
                    actorStates[i].x = enemies2[i].x - scrollX;
                    actorStates[i].y = actorStates[i].y - 4;
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                    actorStates[i].x = enemies2[i].x - scrollX;
                    actorStates[i].y = enemies2[i].y - scrollY;
                    break;
                default:
                    // Flight: shifts the three trail points back one place, then moves by dx and
                    // dy.
                    actorStates[i].prevX3 = actorStates[i].prevX2;
                    actorStates[i].prevY3 = actorStates[i].prevY2;
                    actorStates[i].prevX2 = actorStates[i].prevX;
                    actorStates[i].prevY2 = actorStates[i].prevY;
                    actorStates[i].prevX = actorStates[i].x;
                    actorStates[i].prevY = actorStates[i].y;
                    actorStates[i].x += actorStates[i].dx;
                    actorStates[i].y = actorStates[i].y + actorStates[i].dy;
                    break;
            }
            // While the timer runs the shot only moves and counts down; collision is tested from
            // timer 0 onward on every later frame.
            if (actorStates[i].timer > 0) {
                actorStates[i].timer--;
                return;
            }
            // The shot box has side 2 * radius around its point; the player box is 8 by 8 with its
            // corner at (player.x + 88, player.y + 110).
            if (rectsOverlap(actorStates[i].x - radius, actorStates[i].y - radius, radius * 2, radius * 2, player.x + 88, player.y + 110, 8, 8)) {
                // When paused the hit costs nothing, but the flash and removal still happen.
                if (!paused) {
                    // slot 1 lowers the damage taken from slot 5
                    if (damage - checkpointRows[1] > 0) {
                        if (lastDamage == 0) {
                            checkpointRows[5] -= damage - checkpointRows[1];
                            lastDamage = damage - checkpointRows[1];
                            bonusB[mode == 40 ? 5 : level - 1] += lastDamage;
                        }
                    } else if (lastDamage == 0) {
                        checkpointRows[5]--;
                        lastDamage = 1;
                        bonusB[mode == 40 ? 5 : level - 1] += lastDamage;
                    }
                }
                hitFlash = 2;
                // The player enters state 11 only while slot 5 stays above zero.
                if (checkpointRows[5] > 0) {
                    player.state = 11;
                }
                actorStates[i].active = false;
            } else {
                // A miss is pushed away from the point (88, 110) by 3 more each frame, so it
                // speeds off screen and is dropped once it leaves 0..176 on either axis.
                if (actorStates[i].x < 88) {
                    actorStates[i].dx -= 3;
                    if (actorStates[i].x < 0) {
                        actorStates[i].active = false;
                    }
                } else {
                    actorStates[i].dx += 3;
                    if (actorStates[i].x > 176) {
                        actorStates[i].active = false;
                    }
                }
                if (actorStates[i].y < 110) {
                    actorStates[i].dy -= 3;
                    if (actorStates[i].y < 0) {
                        actorStates[i].active = false;
                    }
                } else {
                    actorStates[i].dy += 3;
                    if (actorStates[i].y > 176) {
                        actorStates[i].active = false;
                    }
                }
            }
        }
    }

    // state 0 draws the walker itself, higher states its explosion, smaller when far away
    private void drawIcon(Graphics graphics, int x, int y, int type, int frame, int state, int depth) {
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
     * facing toward targetX, kinds 1 to 4 show effect images, kind 5 uses bulletImages[9], and any
     * other kind or pose draws nothing.
     */
    private void drawSprite(Graphics graphics, int x, int y, int targetX, int kind, int pose, boolean flash) {
        Image image;
        switch (kind) {
            case 0: {
                // 0 faces left, 1 ahead, 2 right
                int facing = x > targetX ? 0 : x < targetX ? 2 : 1;
                if (flash) {
                    // The flash image overrides every pose.
                    image = bulletImages[10];
                    break;
                }
                switch (pose) {
                    case 0:
                        image = bulletImages[8];
                        break;
                    case 1:
                        image = bulletImages[7];
                        break;
                    case 2:
                        image = bulletImages[6];
                        break;
                    case 3:
                        // Poses 3 and 4 add facing: pose 3 facing right gives index 5, pose 4
                        // facing left gives 0.
                        image = bulletImages[facing + 3];
                        break;
                    case 4:
                        image = bulletImages[facing];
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
                image = bulletImages[9];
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
        activeCount = 0;
        showProgress(Texts.get(221), 7, 0);
        // Every shot is turned off before the actors are reset, so no old shot lingers into the
        // new stage.
        for (int i = 0; i < 7; i++) {
            actorStates[i].active = false;
        }
        for (int i = 0; i < 7; i++) {
            resetActor(i);
        }
        showProgress(Texts.get(221), 7, 2);
        // Slot 3 always starts at depth 0 with health 5 and type equal to stage; stages 3 and 5
        // change its type to 2 afterwards.
        enemies2[3].type = stage;
        enemies2[3].depth = 0;
        enemies2[3].health = 5;
        enemies2[3].state = 0;
        showProgress(Texts.get(221), 7, 4);
        // Cleared here so stages without a case, and stage 2 apart from its values, start from
        // zero.
        waveDelay = 0;
        stageTime = 0;
        switch (stage) {
            case 1:
                // Stage 1: the centre walker at x 16 has 80 health, the flank walkers at x 10 and
                // 22 keep the 60 set in the loop.
                enemies2[3].x = 16;
                enemies2[3].y = 8;
                for (int i = 0; i < 3; i++) {
                    enemies2[i].depth = 64;
                    enemies2[i].state = 0;
                    enemies2[i].health = 60;
                    // Walkers start unlocked, so activeCount at 0 matches.
                    enemies2[i].lockIndex = -1;
                }
                enemies2[0].x = 16;
                enemies2[0].y = 9;
                enemies2[0].type = 0;
                enemies2[0].health = 80;
                enemies2[1].x = 10;
                enemies2[1].y = 8;
                enemies2[1].type = 1;
                enemies2[2].x = 22;
                enemies2[2].y = 8;
                enemies2[2].type = 1;
                stageTime = 200;
                break;
            case 2:
                // Stage 2 places no walkers; it only sets both timers to 35.
                waveDelay = 35;
                stageTime = 35;
                break;
            case 3:
            case 5:
                enemies2[3].x = 16;
                enemies2[3].y = 8;
                for (int i = 0; i < 3; i++) {
                    enemies2[i].depth = 64;
                    enemies2[i].state = 0;
                    enemies2[i].health = 80;
                    enemies2[i].lockIndex = -1;
                }
                enemies2[0].x = 16;
                enemies2[0].y = 7;
                enemies2[0].type = 3;
                enemies2[1].x = 14;
                enemies2[1].y = 10;
                enemies2[1].type = 2;
                enemies2[3].type = 2;
                enemies2[2].x = 18;
                enemies2[2].y = 10;
                enemies2[2].type = 2;
                // Slot 4 also gets type 2, though its position and health come only from
                // resetActor.
                enemies2[4].type = 2;
                stageTime = 240;
                break;
            case 4:
                enemies2[3].x = 16;
                enemies2[3].y = 8;
                for (int i = 0; i < 3; i++) {
                    enemies2[i].depth = 64;
                    enemies2[i].state = 0;
                    enemies2[i].health = 60;
                    enemies2[i].lockIndex = -1;
                }
                // Stage 4 keeps the centre walker at 80 health and puts two type 4 walkers at x 15
                // and 17, higher up at y 3.
                enemies2[0].x = 16;
                enemies2[0].y = 7;
                enemies2[0].type = 0;
                enemies2[0].health = 80;
                enemies2[1].x = 15;
                enemies2[1].y = 3;
                enemies2[1].type = 4;
                enemies2[2].x = 17;
                enemies2[2].y = 3;
                enemies2[2].type = 4;
                stageTime = 200;
                break;
            default:
                break;
        }
        showProgress(Texts.get(221), 7, 7);
    }
}
