/*
 * Draws a 176×220 screen in three forms (a menu prompt, a scrolling story text and a scrolling
 * help text) and maps raw key codes to Canvas game actions. Each draw method clears the whole
 * screen to black and paints from the shared fields subState, phase, frame and animTick. It then
 * advances those counters and asks for an immediate repaint, so every paint pass shows the next
 * animation step. The scroll screens join numbered strings from StatsRecord, wrap them, split them
 * at backslashes and skip the first frame lines. They offset what remains by animTick and cover
 * the top and bottom bands with filled bars, then reset and change mode once the text has run out.
 */
import com.alcatelonetouchx.CanvasPlus;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends CanvasPlus implements Runnable {

    // ── State ─────────────────────────────────────────────────────────────────
    public Image gameOffscreen;
    public int score;
    public int highScore;
    public int difficulty1;
    public int rotation;
    public int mode;
    public int difficulty2;
    public int level;
    /**
     * Index of the first wrapped line shown by the scroll screens; both of them reset it to 0 when
     * they finish.
     */
    public int frame;
    /**
     * Runs 0 to 5 between line steps; each tick moves the scrolled text up 2 pixels.
     */
    public int animTick;
    public int subState;
    public int delay;
    /**
     * Step of the menu's opening animation: 0 to 3 draw line effects, then it alternates between 4
     * and 5.
     */
    public int phase;

    private void drawMenu(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 220);
        paintHeader(graphics);

        switch (subState) {
            case 0:
                graphics.setColor(255, 255, 255);
                switch (phase) {
                    case 0: graphics.fillRect(0, 110, 176, 2);                  break;
                    case 1: graphics.drawLine(20, 112, 156, 112);               break;
                    case 2: graphics.drawLine(85, 112, 91, 112);                break;
                    case 3: graphics.setColor(0x1F5F3F);
                            graphics.drawLine(40, 112, 136, 112);               break;
                    case 4:
                    case 5:
                        // 5 - phase is 1 at phase 4 and 0 at phase 5, so this text is drawn with
                        // an argument that toggles on every pass.
                        drawText(graphics, StatsRecord.getString(96),  88, 112, 5 - phase, 3);
                        drawText(graphics, StatsRecord.getString(230), 88, 200, 0,         3);
                        break;
                    default: break;
                }
                break;

            case 1:
                graphics.setColor(255, 255, 255);
                switch (phase) {
                    case 0: graphics.fillRect(0, 110, 176, 2);                  break;
                    case 1: graphics.drawLine(20, 112, 156, 112);               break;
                    case 2: graphics.drawLine(85, 112, 91, 112);                break;
                    case 3: graphics.setColor(0x1F5F3F);
                            graphics.drawLine(40, 112, 136, 112);               break;
                    case 4:
                    case 5:
                        drawText(graphics, StatsRecord.getString(1) + "?", 88, 92,  5 - phase, 3);
                        drawText(graphics, StatsRecord.getString(229) + " " + String.valueOf(delay),
                                 88, 112, 0, 3);
                        drawText(graphics, "* : " + StatsRecord.getString(46),  4, 210, 0, 20);
                        drawText(graphics, "# : " + StatsRecord.getString(47),  172, 210, 0, 24);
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
        repaint(0, 0, 176, 220);
        serviceRepaints();
    }

    private void drawStoryScroll(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 220);

        int lineHeight = 10;
        // At animTick 0 this is 37, the bottom edge of the top mask drawn below; at animTick 5 it
        // is 27, so text slides up under the mask.
        int cursorY    = 15 + (22 - animTick * 2);

        String fullText = "";
        // Joins strings 167 to 186 with single spaces and no trailing space.
        for (int i = 0; i < 20; i++) {
            fullText += StatsRecord.getString(167 + i) + (i != 19 ? " " : "");
        }
        fullText = wrapText(fullText, 3, 176);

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
                    cursorY += lineHeight * drawText(graphics, line, 88, cursorY, align, 17);
                }
                cursorY += 10;
            }
        }

        // Black bars hide lines that are partly scrolled in at the top (0 to 37) and at the bottom
        // (157 to 167).
        graphics.fillRect(0,   0, 176, 37);
        graphics.fillRect(0, 157, 176, 10);

        if (animTick < 5) {
            animTick++;
        } else {
            animTick = 0;
            // Once every line has scrolled past, the story ends by starting level 1 with
            // difficulty2 30 in mode 17.
            if (frame < lineVector.size()) {
                frame++;
            } else {
                frame       = 0;
                level       = 1;
                difficulty2 = 30;
                mode        = 17;
            }
        }

        drawText(graphics, "# : " + StatsRecord.getString(215), 175, 213, 0, 24);

        repaint(0, 0, 176, 220);
        serviceRepaints();
    }

    private void drawHelpScroll(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 220);

        String fullText = "";
        for (int i = 0; i < 13; i++) {
            // Joins strings 187 to 199, adding a space after each piece.
            fullText += StatsRecord.getString(187 + i) + (i != 19 ? " " : "");
        }
        fullText = wrapText(fullText, 3, 176);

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
                    drawText(graphics, line, 88, 22 + row * 10 - animTick * 2, align, 17);
                }
            }
        }

        graphics.fillRect(0,   0, 176,  22);
        graphics.fillRect(0, 102, 176,  10);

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

        repaint(0, 0, 176, 220);
        serviceRepaints();
    }

    /**
     * Maps both the keypad digits and the negative codes to the same actions, so 4 or -3 gives
     * LEFT. Any other key gives 0, which matches none of the Canvas action constants.
     */
    public final int getGameAction(int keys) {
        int retval = 0;

        switch (keys) {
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
    public final void keyPressee(int param) {
        handleKey(param);
    }
}
