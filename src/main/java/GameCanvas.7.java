/*
 * Draws and updates a scrolling, rotatable playfield on a 176x220 screen. It paints a background
 * chosen by type, with horizon stripes, then steps a field of particles and smoke sprites outward
 * on each call, and moves shots whose depth advances and resets. Angles go through sin and cos,
 * which read the 180-entry table in levelData; callers multiply by the result and shift right by
 * 10. Several draw methods also change state (particle stages, smoke depth, scrollOffset), so each
 * must run once per frame. tryHit raises a shared lock count in activeCount and resetShot lowers
 * it, and the score-table lookup picks the mode used afterwards.
 */
import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends CanvasPlus implements Runnable
{

    // ── Fields ────────────────────────────────────────────────────────────────
    public        Graphics   bufferGraphics;
    // sine values for 0..179 degrees, scaled by 1024
    public        int[]      levelData     = new int[180];
    private       Image      paraImage;
    public        Image[]    ballImages;
    public        Image[]    allyImages;
    public        Player     player;
    /**
     * Slots 0..3 are moved by followPlayer and read by drawSmoke, and tryHit scans slots 0..6 for
     * a lock. The entries start as null, so they must be filled before use.
     */
    public        Actor[]    enemies2  = new Actor[8];
    /**
     * Each particle's stage is advanced by drawBackground on every call that is not in mode 90.
     */
    public        Particle[] particles = new Particle[20];
    public        int        level;
    public        int        subState;
    public        int        selectedSlot;
    public        Image[]    enemyImages;
    /**
     * Indexed by level - 1 for levels 1..5, or by 5 when mode is 40. drawSmoke adds to it.
     */
    public        int[]      bonusB       = new int[6];
    public        int        mode;
    /**
     * Entry 0 caps how many enemies2 locks tryHit may count. Entry 5 is decremented by drawSmoke
     * on a first hit.
     */
    private       int[]      checkpointRows = new int[6];
    public        int        frame;
    public        int        offsetY;
    public        int        score;
    /**
     * Two tables of seven rows. Rows 0..6 are searched normally and rows 7..13 when difficulty2 is
     * 40.
     */
    private       int[]      scores        = new int[14];
    public        int        bonus;
    public        int        rotation;
    public        int        scrollY;
    public        int        animState;
    public        int        limit;
    /**
     * Number of enemies2 slots whose lock is 0 or more. tryHit increments it, and resetShot
     * decrements it but never below zero.
     */
    public        int        activeCount;
    public        int        cursorX;
    /**
     * Read through an enemy's type, so that type must be 0, 1 or 2.
     */
    private       int[]      enemyTypes    = new int[3];
    /**
     * advanceShot stores the mode here before switching to mode 50, and setupSlotsForStage later
     * tests it for 40.
     */
    public        int        difficulty2;
    public        int        activeUnits;
    public        int        drawDepth;
    /**
     * Output of computeScreenPos: screen x in [0], screen y in [1]. Read it right after the call,
     * because the next call overwrites it.
     */
    private       int[]      anchor        = new int[2];
    public        boolean    paused;
    public        int        scrollOffset;
    public        String     marker;
    public        boolean    bonusEnabled;
    public        int        keyState;
    public        int        counter;
    public        int        cursor2;
    public        int        activeSlot;
    public        boolean    inputLocked = false;

    // ────────────────────────────────────────────────────────────────────────
    //  Finds the high-score row the current score reaches
    // ────────────────────────────────────────────────────────────────────────


    private void setupSlotsForStage()
    {
        // base picks the second seven-row table when the previous mode was 40. For example, row 2
        // then reads scores[9].
        int base = difficulty2 == 40 ? 7 : 0;

        // cursor2 and frame are reset before updateFrame runs, so it always sees frame 0 here,
        // even when the search below later sets frame to 11.
        cursor2    = 0;
        frame  = 0;
        updateFrame();
        subState = 0;

        // The first row whose stored value is at most the score wins, so ties go to the earlier
        // row. If the score equals scores[base + 3] and rows 0..2 are higher, selectedSlot becomes
        // 3.
        for (int row = 0; row < 7; row++)
        {
            if (scores[base + row] <= score)
            {
                marker      = ".";
                selectedSlot  = row;
                mode    = difficulty2 == 40 ? 135 : 130;
                return;
            }
        }

        // No row matched. selectedSlot -1 marks this, frame becomes 11, and the mode is set
        // exactly as on a match.
        selectedSlot  = -1;
        frame  = 11;
        mode    = difficulty2 == 40 ? 135 : 130;
    }

    public final void keyReleasee(int keyCode)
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
                    // drawDepth unchanged.
                    this.drawDepth = 9;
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
            if (a >= 180) return  this.levelData[a - 180];
            else          return -this.levelData[a];
        }
        if (a >= 360) a -= 360;
        // Angles 180..359 reuse the first half-turn with the sign flipped. For example, 270
        // returns -levelData[90].
        if (a  >= 180) return -this.levelData[a - 180];
        else          return  this.levelData[a];
    }

    private int cos(int a)
    {
        // cos(-a) equals cos(a), and cos(a) = sin(a + 90), so the angle is shifted and then looked
        // up like sin. Because only one 360 is subtracted, |a| must be below 630.
        if (a < 0) a = -a;
        a += 90;
        if (a >= 360) a -= 360;
        if (a  >= 180) return -this.levelData[a - 180];
        else          return  this.levelData[a];
    }

    private static void drawHorizonLine(Graphics g, int y)
    {
        g.drawLine(0, 110 + y, 176, 110 + y);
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
                g.fillRect(0, 0, 176, 220);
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
                g.fillRect(0, 0, 176, 220);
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
                g.fillRect(0, 0, 176, 220);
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
                g.fillRect(0, 0, 176, 220);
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
                g.fillRect(0, 0, 176, 220);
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

        // Mode 25 draws an extra image that follows scrollOffset. Mode 20 keeps scrollOffset as it
        // is, and any other mode forces it to 0, so the horizontal scroll only lasts in those two
        // modes.
        switch (this.mode)
        {
            case 20:
                break;

            case 25:
                g.drawImage(this.enemyImages[5],
                        88  - this.scrollOffset,
                        110 - this.scrollY - 20,
                        3); //HCENTER|VCENTER
                break;

            default:
                this.scrollOffset = 0;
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
                        px = -55 + this.particles[j].x * 110 / 55;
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

                // stage / 2 gives 0..4, so stages 0-1 use ballImages[4] and stages 8-9 use
                // ballImages[0]. The offset is rotated by the background angle around the screen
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
        g.drawImage(this.ballImages[4 - imgIdx], cx + rx + rx2, cy + ry + ry2, 3); //HCENTER|VCENTER
    }

    /**
     * Results go to anchor instead of a return value. A divisor of zero throws
     * ArithmeticException.
     */
    private void computeScreenPos(int actorX,
                                  int actorY,
                                  int stage,
                                  int angle,
                                  int divisor)
    {
        // Moving the actor by 16,8 and scaling by (stage + 1) / divisor spreads positions as the
        // stage grows. An actor at 16,8 always lands on -scrollOffset, -scrollY before rotation.
        int ex = (actorX - 16) * (stage + 1) / divisor - this.scrollOffset;
        int ey = (actorY -  8) * (stage + 1) / divisor - this.scrollY;
        // Uses the same rotation as drawRotatedImage, centred on 88,110.
        this.anchor[0] =  88 + (ex * this.cos(angle) >> 10) + (ey * this.sin(angle) >> 10);
        this.anchor[1] = 110 - (ex * this.sin(angle) >> 10) + (ey * this.cos(angle) >> 10);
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
                // Only enemies2[3] is tested, and all four slots move together by one pixel. x
                // always moves: with d = screen x - px, d < 2 steps right and anything else steps
                // left. So the group settles swinging between px + 1 and px + 2.
                if (this.enemies2[3].x - this.scrollOffset - px < 2)
                {
                    for (int j = 0; j < 4; j++) this.enemies2[j].x++;
                }
                else if (px - (this.enemies2[3].x - this.scrollOffset) < 2)
                {
                    for (int k = 0; k < 4; k++) this.enemies2[k].x--;
                }

                // y has a dead zone: below py - 8 it steps down, above py + 8 it steps up, and
                // between those it holds still.
                if (this.enemies2[3].y - (py - 10) < 2)
                {
                    for (i = 0; i < 4; i++) this.enemies2[i].y++;
                }
                else if (py + 10 - this.enemies2[3].y < 2)
                {
                    for (i = 0; i < 4; i++) this.enemies2[i].y--;
                }
                break;

            case 4:
                if (this.enemies2[3].x - this.scrollOffset - px < 2)
                {
                    for (int j = 0; j < 4; j++) this.enemies2[j].x++;
                }
                else if (px - (this.enemies2[3].x - this.scrollOffset) < 2)
                {
                    for (int k = 0; k < 4; k++) this.enemies2[k].x--;
                }

                // On level 4, y steps toward about py + 3, but stepping up only happens while
                // enemies2[3].y is over 120, so the group never rises to 120 or above the screen
                // row 120.
                if (this.enemies2[3].y - py < 3)
                {
                    for (int j = 0; j < 4; j++) this.enemies2[j].y++;
                }
                else if (py - this.enemies2[3].y < 3 && this.enemies2[3].y > 120)
                {
                    for (int j = 0; j < 4; j++) this.enemies2[j].y--;
                }
                break;
        }
    }

    /**
     * Puts the slot back at 0,16 with state 5, depth 0 and type 0.
     */
    private void resetShot(int idx)
    {
        this.enemies2[idx].x = 0;
        this.enemies2[idx].y = 16;
        this.enemies2[idx].state = 5;
        this.enemies2[idx].depth = 0;
        this.enemies2[idx].timer = 0;

        // A slot counts toward activeCount only while its lock is 0 or more. Clearing the lock
        // first means a second reset of the same slot never decrements twice.
        if (this.enemies2[idx].lock >= 0)
        {
            this.enemies2[idx].lock = -1;
            if (this.activeCount > 0) this.activeCount--;
        }

        this.enemies2[idx].type   = 0;
        this.enemies2[idx].hit = false;
    }

    private void advanceShot(int idx, int fieldIndex)
    {
        switch (fieldIndex)
        {
            case 0:
            case 1:
            case 2:
                // Depth speeds up the further out it is. Starting from 0 it takes 32 calls to
                // reach 32, 8 more to reach 48, 4 to reach 64, then 4 steps of 8 to reach 96. That
                // is 48 calls before the reset.
                if      (this.enemies2[idx].depth >= 64) this.enemies2[idx].depth += 8;
                else if (this.enemies2[idx].depth >= 48) this.enemies2[idx].depth += 4;
                else if (this.enemies2[idx].depth >= 32) this.enemies2[idx].depth += 2;
                else                                     this.enemies2[idx].depth += 1;

                if (this.enemies2[idx].depth >= 96) this.resetShot(idx);
                break;
            case 3:
            case 4:
                // These field indexes run the shot inward, slowing as depth gets smaller: -8 at 48
                // and above, -4 from 32, then -1.
                if      (this.enemies2[idx].depth < 32) this.enemies2[idx].depth -= 1;
                else if (this.enemies2[idx].depth < 48) this.enemies2[idx].depth -= 4;
                else                                    this.enemies2[idx].depth -= 8;

                if (this.enemies2[idx].depth < 0)
                {
                    // In mode 25, each shot that passes depth 0 costs 5 from cursorX. Reaching
                    // zero saves the mode in difficulty2 and switches to mode 50; otherwise
                    // animState is set to 2.
                    if (this.mode == 25)
                    {
                        this.cursorX -= 5;
                        if (this.cursorX <= 0)
                        {
                            this.subState      = 0;
                            this.difficulty2  = this.mode;
                            this.mode    = 50;
                        }
                        else
                        {
                            this.animState = 2;
                        }
                    }
                    this.resetShot(idx);
                }
                break;
            case 5:
            case 6:
            case 7:
                if      (this.enemies2[idx].depth >= 64) this.enemies2[idx].depth += 8;
                else if (this.enemies2[idx].depth >= 48) this.enemies2[idx].depth += 4;
                else if (this.enemies2[idx].depth >= 32) this.enemies2[idx].depth += 2;
                else                                     this.enemies2[idx].depth += 1;

                if (this.enemies2[idx].depth >= 96) this.resetShot(idx);
                break;
        }
    }

    private void tryHit(int bx, int by, int bw, int bh, int idx)
    {
        // The shot's box is centred on bx,by. The player's 4x4 box is centred at 88 + x and 110 +
        // 3/5 of y + offsetY, so player.y 10 puts it at 116 + offsetY.
        if (!rectsOverlap(bx - bw / 2, by - bh / 2, bw, bh,
                88 + this.player.x - 2, 110 + 3 * this.player.y / 5 + this.offsetY - 2, 4, 4))
            return;

        // At the cap from checkpointRows[0], no new lock is counted. The first slot among 0..6
        // holding lock 0 gives its lock to idx, and if none holds one, idx gets nothing.
        if (this.activeCount >= this.checkpointRows[0])
        {
            for (int i = 0; i < 7; i++)
            {
                if (this.enemies2[i].lock == 0)
                {
                    this.enemies2[i].lock = -1;
                    this.enemies2[idx].lock = 0;
                    break;
                }
            }
        }
        else
        {
            this.enemies2[idx].lock = 0;
            this.activeCount++;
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
            if (this.enemyTypes[this.enemies2[idx].type] <= 4)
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
            if (this.enemies2[idx].state != 0 || this.enemies2[idx].depth >= 10) continue;

            // Spread and drop grow with depth + 2. An x of 16 stays on the centre line at every
            // depth, 88 - 8(d + 2) + 16(d + 2) * 8 / 16 = 88, before scrollOffset.
            int sx = 88 - 8 * (this.enemies2[idx].depth + 2)
                    - this.scrollOffset
                    + this.enemies2[idx].x * (this.enemies2[idx].depth + 2) * 8 / 16;
            // y runs from 118 at depth 0 to 154 at depth 9, less scrollY.
            int sy = 110 + 4 * (this.enemies2[idx].depth + 2) - this.scrollY;

            // depth / 2 maps depths 0-1 to allyImages[4] and 8-9 to allyImages[0].
            g.drawImage(this.allyImages[4 - this.enemies2[idx].depth / 2],
                    sx, sy, 40); //BOTTOM|RIGHT
            this.enemies2[idx].depth++;

            // The player check runs once, on the step that reaches depth 10. The box reaches 116
            // rows above and 84 below the puff's anchor, and the player's 8x8 box is not centred
            // on its position.
            if (this.enemies2[idx].depth == 10)
            {
                if (!this.paused && rectsOverlap(sx - 23, sy - 116, 47, 200,
                        this.player.x + 88, this.player.y + 110, 8, 8))
                {
                    this.bonusEnabled = false;
                    // bonus gates this block, so checkpointRows[5] and bonusB change only on the
                    // first hit while bonus is 0.
                    if (this.bonus == 0)
                    {
                        this.checkpointRows[5]--;
                        this.bonus = 1;
                        this.bonusB[this.mode == 40 ? 5 : this.level - 1] += this.bonus;
                    }
                    this.animState = 2;
                    // The player is set to state 11 only while checkpointRows[5] is still above
                    // zero after the hit.
                    if (this.checkpointRows[5] > 0) this.player.state = 11;
                }
                // State 1 stops the slot from being drawn or checked again until something sets it
                // back to 0.
                this.enemies2[idx].state = 1;
            }
        }
    }

}
