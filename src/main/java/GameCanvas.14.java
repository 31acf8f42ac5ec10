/*
 * Draws the heads-up bars and menu screens of a 176×220 game canvas. The in-game view has a top
 * bar with the score and a 35-segment gauge, a bottom bar with three counters, and a short
 * particle effect. The menu screens are a per-level stats table, an upgrade screen and a
 * full-screen message overlay. drawTopBar dispatches the in-game redraws, with animState choosing
 * which bars are rebuilt. The screens share state through public fields, mainly hitCounts, limit,
 * score, credits, level and cursor2, and all labels come from StatsRecord.getText by index. Every
 * drawing path ends with repaint and serviceRepaints, so the changed region is on screen before
 * the method returns.
 */
import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends CanvasPlus implements Runnable {
    // Constants
    private static final int SCREEN_WIDTH = 176;
    private static final int SCREEN_HEIGHT = 220;
    private static final int UI_TEXT_SIZE = 20;
    private static final int UI_TEXT_SMALL = 24;
    private static final int UI_TEXT_LARGE = 17;

    // Colors
    private static final int COLOR_DARK_GREEN = 0x1F5F3F;
    private static final int COLOR_BRIGHT_GREEN = 0x00ff00;

    // Images
    public Image backBuffer;
    private Image paraImage;

    // Game state
    public int languageIndex;
    public int creditCount;
    public int cursorPositionIndicator;
    public int scrollY;
    public Player player;
    /**
     * The array starts out holding null elements, and spawnParticle and drawParticles dereference
     * all three, so each slot must be filled before the first particle frame.
     */
    public Button[] buttons = new Button[3];
    public int score;
    public int mode;
    public int difficulty2;
    public int level;
    public int frame;
    public int subState;
    public int cursor2;
    public int activeSlot;
    public int credits;
    public int difficulty3;
    public int limit;

    // Arrays
    public int[] bonusA = new int[6];
    public int[] bonusB = new int[6];
    public int[] accuracies = new int[6];

    /**
     * Selects the redraw in drawTopBar; states 1, 2, 10 and 4 are reset to 0 after one redraw,
     * while 5 and 6 are left as they are.
     */
    public int animState;
    public int hitsLeft;
    /**
     * Entries 0 and 1 are five-step levels, entries 2–4 are counters shown against limit, and
     * entry 5 fills the 35-segment top gauge.
     */
    private int[] hitCounts = new int[6];
    private int[] bonusScores = new int[5];
    /**
     * While entry 1 is true, drawParticles spawns a particle on every call.
     */
    public boolean[] activeFlags = new boolean[3];

    // Image arrays
    public Image[] edgeImages;
    public Image[] iconImages2;

    // Flags and timers
    public int defaultScrollPosition = 9;
    public int cursorX;
    public int cursorY;
    public int cheatInputIndex;
    public int phase;
    public int offsetY;
    public int bonus;

    /**
     * Returns true when the two rectangles overlap on both axes, edges included. For example, with
     * i = (0,0,10,10) and o = (10,5,4,4), ox = 10 lies in [0,10] and oy = 5 lies in [0,10], so
     * touching edges count as overlap. The third clause of each axis catches an o that fully spans
     * i.
     */
    private static boolean isSubRect(int ix, int iy, int iw, int ih, int ox, int oy, int ow, int oh) {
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
    private static void paintButtonMiniShadows(Graphics g, int x, int y, int size, int color) {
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

    // activates the next of the three particle slots at the player's position; past the last slot the index wraps to 0
    private void spawnParticle() {
        // When the index has reached 3, this call only resets it, so every fourth call spawns
        // nothing.
        if (languageIndex <= 2) {
            buttons[languageIndex].active = true;
            buttons[languageIndex].step = 4;
            buttons[languageIndex].x = player.x;
            buttons[languageIndex].y = player.y + (0);
            ++languageIndex;
        } else {
            languageIndex = 0;
        }
    }

    // draws the active particles and advances them, deactivating each after its last step
    private void drawParticles(Graphics g) {
        // A held flag spawns a particle each frame, so all three slots can be busy at once.
        if (activeFlags[1]) {
            spawnParticle();
        }

        for (int i = 0; i < 3; i++) {
            if (buttons[i].active) {
                // Step counts down 4, 3, 2, which picks images 0, 1 and 2 in turn. The vertical
                // offset is ((step+1)·y)/5 from row 110, so with y = 10 the particle sits at 120,
                // then 118, then 116 before offsetY/2 is added. The horizontal position is x from
                // centre 88.
                g.drawImage(iconImages2[4 - buttons[i].step], (88 + buttons[i].x), 110 + ((buttons[i].step + 1) * (buttons[i].y) / 5) + (offsetY / 2), Graphics.HCENTER | Graphics.VCENTER);

                // A particle stays visible for three frames and is switched off on the frame it
                // shows step 2.
                if (buttons[i].step > 2) {
                    buttons[i].step--;
                } else {
                    buttons[i].active = false;
                }
            }
        }
    }

    private void drawTopBar(Graphics g) {
        switch (animState) {
            case 0:
            case 1:
            case 2:
            case 10:
                // State 0 skips the bar rebuild and only refreshes the play area below.
                if (animState != 0) {
                    if (animState <= 2) {
                        g.setColor(0, 0, 0);
                        // Blanks the score text and the gauge strip before they are redrawn.
                        g.fillRect(63, 13, 50, 5);
                        g.fillRect(12, 24, 105, 4);

                        // Mode 15 shows neither the score nor the title.
                        if (mode != 15) {
                            drawText(g, "" + score, SCREEN_WIDTH / 2, 13, 0, UI_TEXT_LARGE);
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
                    // States 1, 2 and 10 are one-shot: after the bar is redrawn, bonus and the
                    // state are cleared.
                    bonus = 0;
                    animState = 0;
                }

                if (mode == 20 || mode == 25) {
                    drawLoadingBar(g);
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
                bonus = 0;
                animState = 0;
                repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                serviceRepaints();

                break;

            // Full rebuild of both strips, the header and the HUD; animState is not reset in this
            // case.
            case 5:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, 30);
                g.fillRect(0, 192, SCREEN_WIDTH, 28);

                paintHeader(g);

                // Player types 3 and 7 each get one extra dark-green line, near the top and near
                // the bottom of the play area.
                switch (player.type) {
                    case 3:
                        g.setColor(COLOR_DARK_GREEN);
                        g.drawLine(68, 35, 108, 35);
                        break;

                    case 7:
                        g.setColor(COLOR_DARK_GREEN);
                        g.drawLine(30, 178, 103, 178);
                        break;
                }

                drawHud(g);

                if (mode == 20 || mode == 25) {
                    drawLoadingBar(g);
                }
                if (difficulty2 == 40) {
                    drawText(g, StatsRecord.getText(80), SCREEN_WIDTH / 2, 2, 1, UI_TEXT_LARGE);
                } else {
                    drawText(g, StatsRecord.getText(72), SCREEN_WIDTH / 2, 2, 1, UI_TEXT_LARGE);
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
                    drawText(g, StatsRecord.getText(226), 88, 8, 1, UI_TEXT_LARGE);
                } else {
                    g.setColor(255, 0, 0);
                    g.fillRect(64, 0, 48, 18);
                    drawText(g, StatsRecord.getText(226), 88, 8, 1, UI_TEXT_LARGE);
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
            if (difficulty2 == 40) {
                drawText(g, StatsRecord.getText(80), SCREEN_WIDTH / 2, 2, 1, UI_TEXT_LARGE);
            } else {
                drawText(g, StatsRecord.getText(72), SCREEN_WIDTH / 2, 2, 1, UI_TEXT_LARGE);
            }

            drawText(g, "" + score, SCREEN_WIDTH / 2, 13, 0, UI_TEXT_LARGE);
        }

        // Segments run right to left from x 138 in 3-pixel steps down to x 36, and the first
        // hitCounts[5] are lit. With a value of 10, the segments from x 138 down to 111 are
        // bright.
        for (int i = 0; i < 35; i++) {
            g.setColor(((i < hitCounts[5]) ? COLOR_BRIGHT_GREEN : COLOR_DARK_GREEN));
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
                drawText(g, hitCounts[i + 2] + "/" + limit, 169, 212 + (i * 9) - 16, 0, UI_TEXT_SMALL);
                drawText(g, StatsRecord.getText(13 + i + 2), 9, 196 + (i * 9), 0, UI_TEXT_SIZE);
            } else {
                drawText(g, hitCounts[i + 2] + "/" + limit, 169, 212 + (i * 9) - 16, 1, UI_TEXT_SMALL);
                drawText(g, StatsRecord.getText(13 + i + 2), 9, 196 + (i * 9), 1, UI_TEXT_SIZE);
            }
        }

        for (int i = 0; i < 3; i++) {
            // Pairs of j share one x (j/2), giving 12 segments drawn twice each, and the odd j is
            // painted last. A segment is therefore lit only when the counter reaches 2k+2. A count
            // of 5 lights segments 0 and 1, while segment 2 is overdrawn dark by j = 5.
            for (int j = 0; j < 24; j++) {
                g.setColor(((j < hitCounts[i + 2]) ? COLOR_BRIGHT_GREEN : COLOR_DARK_GREEN));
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
        drawText(g, StatsRecord.getText(78), 33, 73, 1, UI_TEXT_SIZE);
        drawText(g, StatsRecord.getText(79), 33, 88, 1, UI_TEXT_SIZE);
        // Indexing with level − 1 requires level to be in 1..6, the length of these arrays; other
        // values throw ArrayIndexOutOfBoundsException.
        drawText(g, StatsRecord.getText(80) + " " + bonusA[level - 1], 33, 103, 1, UI_TEXT_SIZE);
        drawText(g, StatsRecord.getText(81) + " " + accuracies[level - 1] + "%", 33, 118, 1, UI_TEXT_SIZE);
        drawText(g, StatsRecord.getText(82) + " " + bonusB[level - 1], 33, 133, 1, UI_TEXT_SIZE);
        drawText(g, StatsRecord.getText(83), 33, 149, 1, UI_TEXT_SIZE);
        drawText(g, StatsRecord.getText(84), 33, 155, 1, UI_TEXT_SIZE);

        // top area texts
        drawText(g, StatsRecord.getText(92) + " " + level + " " + StatsRecord.getText(85), SCREEN_WIDTH / 2, 51, 0, UI_TEXT_LARGE);
        drawText(g, StatsRecord.getText(86) + " " + StatsRecord.getText(19 + difficulty3), SCREEN_WIDTH / 2, 63, 0, UI_TEXT_LARGE);

        // values
        drawText(g, StatsRecord.getText(87) + " " + bonusScores[0], 48, 79, 0, UI_TEXT_SIZE);
        // A zero second value switches the label from text 87 to text 88.
        if (bonusScores[1] == 0) {
            drawText(g, StatsRecord.getText(88) + " 0", 48, 94, 0, UI_TEXT_SIZE);
        } else {
            drawText(g, StatsRecord.getText(87) + " " + bonusScores[1], 48, 94, 0, UI_TEXT_SIZE);
        }
        drawText(g, StatsRecord.getText(89) + " " + bonusScores[2], 48, 109, 0, UI_TEXT_SIZE);
        drawText(g, StatsRecord.getText(90) + " " + bonusScores[3], 48, 124, 0, UI_TEXT_SIZE);
        drawText(g, StatsRecord.getText(90) + " " + bonusScores[4], 48, 139, 0, UI_TEXT_SIZE);

        // right bottom corner
        drawText(g, "" + credits, 145, 149, 0, UI_TEXT_SMALL);
        drawText(g, "" + score, 145, 155, 0, UI_TEXT_SMALL);

        drawText(g, "* : " + StatsRecord.getText(211), 2, 210, 0, UI_TEXT_SIZE);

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
            drawText(g, text, SCREEN_WIDTH / 2, 90, 1, UI_TEXT_LARGE);
        } else if (type == 1) {
            drawText(g, StatsRecord.getText(69), SCREEN_WIDTH / 2, 99, 1, UI_TEXT_LARGE);
        } else {
            drawText(g, text, SCREEN_WIDTH / 2, 99 + (type * 21), 1, UI_TEXT_LARGE);
        }

        // Soft-key hints: * on the left edge, # anchored 4 pixels from the right edge.
        drawText(g, "*" + " : " + StatsRecord.getText(46), 4, 210, 0, UI_TEXT_SIZE);
        drawText(g, "#" + " : " + StatsRecord.getText(47), SCREEN_WIDTH - 4, 210, 0, UI_TEXT_SMALL);
    }


    private void drawUpgradeScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 220);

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
        drawText(g, StatsRecord.getText(41) + " " + credits, 35, 42, 0, UI_TEXT_SIZE);

        drawText(g, StatsRecord.getText(36), 40, 79, 1, UI_TEXT_SIZE);

        drawText(g, StatsRecord.getText(13), 38, 88, 0, UI_TEXT_SIZE);
        drawText(g, StatsRecord.getText(39) + " " + hitCounts[0], 100, 88, 1, UI_TEXT_SIZE);
        drawMeter(g, 136, 89, 5, hitCounts[0]);

        drawText(g, StatsRecord.getText(14), 38, 95, 0, UI_TEXT_SIZE);
        drawText(g, StatsRecord.getText(39) + " " + hitCounts[1], 100, 95, 1, UI_TEXT_SIZE);
        drawMeter(g, 136, 96, 5, hitCounts[1]);

        drawText(g, StatsRecord.getText(37), 40, 107, 1, UI_TEXT_SIZE);

        drawText(g, StatsRecord.getText(15), 37, 117, 0, UI_TEXT_SIZE);
        // Counters 2–4 are shown at half scale, limit/2 steps with count/2 filled, matching the
        // two-per-segment bottom-bar gauges.
        drawMeter(g, 107, 117, limit / 2, hitCounts[2] / 2);
        drawText(g, hitCounts[2] + "/" + limit, 142, 117, 1, UI_TEXT_SMALL);

        drawText(g, StatsRecord.getText(16), 37, 127, 0, UI_TEXT_SIZE);
        drawMeter(g, 107, 127, limit / 2, hitCounts[3] / 2);
        drawText(g, hitCounts[3] + "/" + limit, 142, 127, 1, UI_TEXT_SMALL);

        drawText(g, StatsRecord.getText(17), 37, 137, 0, UI_TEXT_SIZE);
        drawMeter(g, 107, 137, limit / 2, hitCounts[4] / 2);
        drawText(g, hitCounts[4] + "/" + limit, 142, 137, 1, UI_TEXT_SMALL);

        drawText(g, StatsRecord.getText(18), 43, 151, 0, UI_TEXT_SIZE);
        drawMeter(g, 139, 159, 35, hitCounts[5]);

        // entry under the cursor
        drawText(g, StatsRecord.getText(13 + cursor2), 46, 63, 0, UI_TEXT_SIZE);

        // For the two five-step entries, text 42 replaces the number once the level reaches 5.
        // Otherwise the number is 10 + 10·level, so level 0 shows 10 and level 4 shows 50.
        if (cursor2 <= 1) {
            if (hitCounts[cursor2] == 5) {
                drawText(g, StatsRecord.getText(42), 46, 69, 1, UI_TEXT_SIZE);
            } else {
                drawText(g, StatsRecord.getText(44) + " " + (10 + (hitCounts[cursor2] * 10)), 94, 69, 0, UI_TEXT_SIZE);
            }
        } else {
            // Entry 4 shows 5, and entries 2, 3 and 5 show 1.
            if (cursor2 == 4) {
                drawText(g, StatsRecord.getText(44) + " " + 5, 94, 69, 0, UI_TEXT_SIZE);
            } else {
                drawText(g, StatsRecord.getText(44) + " " + 1, 94, 69, 0, UI_TEXT_SIZE);
            }
        }

        // left/right selection icons
        switch (cursor2) {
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

        drawText(g, "* : " + StatsRecord.getText(228), 3, 212, 0, UI_TEXT_SIZE);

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
}
