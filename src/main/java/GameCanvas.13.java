/*
 * Runs a title menu, a stage-intro sequence and a paged text screen on one canvas, using integer
 * state fields that the paint methods advance by one frame per call. paintMenu steps menuState
 * through a splash, a logo animation, an idle menu, a confirmation overlay and a selection flash,
 * then sets gameState and related fields for the chosen entry. paintStageIntro draws a framed box
 * over several frames, then either calls resumeState with savedState 11 or loads stage text
 * through loadTextLines and showText. showText stores the current gameState in savedState and lays
 * out lines with computeLineBreaks. resumeState later turns savedState into the next gameState.
 */
import com.alcatelonetouchx.CanvasPlus;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas
public final class GameCanvas extends CanvasPlus implements Runnable {

    public Image backgroundImage;
    private Image splashImage;
    public int counter;
    public int timer;
    public int posX;
    public int posY;
    public int gameState;
    public int menuMode;
    public int savedState;
    public int stage;
    public int frame;
    public int stageFrame;
    public int menuState;
    public int menuIndex;
    /**
     * Starts at -1 and is passed to initStats during the one-time setup. paintInfo checks for a
     * value of 1 or more to move three of its rows up.
     */
    public int savedLevel = -1;
    public int bonus;
    public int score;
    public int animStep;
    public int extraState;
    /**
     * Holds six values. loadTextLines copies all six into savedStats whenever it is called with
     * part 2.
     */
    private int[] currentStats = new int[6];
    private int[] savedStats = new int[6];
    public Image[] images;
    public String[] textLines;
    /**
     * Selects which textLines entry computeLineBreaks and findWrapPoint work on.
     */
    private int textIndex;
    public String infoText;
    public String version;
    public String gameTitle;
    public boolean dialogActive = false;
    public boolean unlocked = false;
    public int bonusCount;
    public int selectedSlot;
    public int delay;
    public int textTimer;
    public boolean initialized = false;
    /**
     * computeLineBreaks writes indices 0 to 3 here. Line i covers the characters from
     * lineStarts[i] up to lineStarts[i+1]. Index 4 is not written by this code.
     */
    public int[] lineStarts = new int[5];
    /**
     * A plain int copy of pageBreaks, so a page can be sliced without walking the Vector on every
     * frame.
     */
    public int[] pageOffsets;
    /**
     * Stays null until the first text page in paintStageIntro is laid out. The null check there
     * makes that layout run only once.
     */
    public Vector pageBreaks = null;

    /**
     * State 11 comes back with frame 7. States 20 and 25 go to state 80 with menuState 0. States
     * 30 and 35 go to state 15 with textTimer 0 and animStep 6. Any other savedState leaves
     * gameState as it is, but dialogActive is still cleared.
     */
    private void resumeState() {
        switch (savedState) {
            case 11:
                frame = 7;
                gameState = savedState;
                break;
            case 20:
            case 25:
                menuState = 0;
                gameState = 80;
                break;
            case 30:
            case 35:
                textTimer = 0;
                animStep = 6;
                gameState = 15;
                break;
        }
        dialogActive = false;
    }

    /**
     * savedState must be set before computeLineBreaks runs, because the line width is chosen from
     * savedState. Layout starts at character 1, so character 0 of the text is never part of a
     * line. Callers must fill textLines before calling this.
     */
    private void showText(int index) {
        textTimer = 0;
        savedState = gameState;
        textIndex = index;
        computeLineBreaks(1);
        gameState = 120;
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
        if (index + 2 <= textLines[textIndex].length()) {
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
        int maxWidth = savedState == 11 ? 16 : 13;
        lineStarts[0] = start;
        lineStarts[1] = start;
        int lineIdx = 0;

        // Each pass sets the start of the next line to where the current one ended, so the lines
        // join end to end with no gap.
        do {
            if (lineIdx >= 0 && lineIdx <= 2) {
                lineStarts[lineIdx + 1] = lineStarts[lineIdx];
            }
            // The length test keeps every index passed to charCodeAt below the text length, so
            // charCodeAt never returns -1 here.
            while (lineStarts[lineIdx + 1] - lineStarts[lineIdx + 0] < maxWidth
                    && lineStarts[lineIdx + 1] < textLines[textIndex].length()) {
                // A character with bit 0x80 set takes up two positions, so the end moves by 2
                // instead of 1.
                if ((0x80 & charCodeAt(textLines[textIndex], lineStarts[lineIdx + 1])) > 0) {
                    // Special character handling
                    lineStarts[lineIdx + 1] += 2;
                    // Reaching the width tries to move the break back to just after a space. If
                    // findWrapPoint gives 0, the break stays where it is.
                    if (lineStarts[lineIdx + 1] - lineStarts[lineIdx] >= maxWidth) {
                        if (findWrapPoint(textLines[textIndex], lineStarts[lineIdx + 1] - 1) <= 0) {
                            break;
                        }
                        lineStarts[lineIdx + 1] = findWrapPoint(textLines[textIndex], lineStarts[lineIdx + 1] - 1) + 1;
                    } else {
                        if (lineStarts[lineIdx + 1] - lineStarts[lineIdx] <= maxWidth) {
                            continue;
                        }
                        lineStarts[lineIdx + 1] -= 2;
                    }
                } else {
                    // Normal character handling
                    lineStarts[lineIdx + 1]++;
                    if (lineStarts[lineIdx + 1] - lineStarts[lineIdx + 0] >= maxWidth) {
                        if (findWrapPoint(textLines[textIndex], lineStarts[lineIdx + 1] - 1) <= 0) {
                            break;
                        }
                        lineStarts[lineIdx + 1] = findWrapPoint(textLines[textIndex], lineStarts[lineIdx + 1] - 1) + 1;
                    } else {
                        if (lineStarts[lineIdx + 1] - lineStarts[lineIdx + 0] < maxWidth) {
                            continue;
                        }
                        lineStarts[lineIdx + 1]--;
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
        switch (menuState) {
            case 0:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 220);
                // For frames 0 to 18 the logo sits at the centre, with the version text at the
                // bottom right.
                if (frame < 19) {
                    // Logo display
                    g.drawImage(images[0], 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                    frame++;
                    drawText(g, new StringBuffer().append("VER ").append(version).toString(), 173, 20, 0, 24);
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
                            g.drawImage(images[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 25:
                            g.drawLine(88, 0, 88, 220);
                            g.drawImage(images[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 26:
                            g.fillRect(85, 0, 6, 220);
                            g.drawImage(images[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 27:
                        case 29:
                            g.drawImage(images[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                            for (int i = 0; i < 8; i++) {
                                // Row i has its frame top at 75+15i and its text at 79+15i. The
                                // highlight rectangle starts one pixel above the frame, so
                                // menuIndex 2 gives a frame at 105 and a highlight at 104. Entry 3
                                // is drawn with style 1 while unlocked is false.
                                drawItemFrame(g, 35, 28 + 3 * i + (56 + i * 12) - 9, 106, 11);
                                drawText(g, Lang.getString(i), 88, 28 + 3 * i + (56 + i * 12) - 7 + 2, (i == 3 && !unlocked ? 1 : 0), 3);
                            }
                            g.setColor(65280);
                            g.drawRect(34, 28 + 3 * menuIndex + (56 + menuIndex * 12) - 10, 108, 13);
                            break;
                        case 28:
                            g.fillRect(26, 1, 124, 218);
                            g.drawImage(images[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                            break;
                        default:
                            g.drawImage(images[0], 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                    }
                    if (frame < 29) {
                        frame++;
                    } else {
                        menuState = 1;
                    }
                }
                break;
            case 1:
            case 3:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 220);
                drawText(g, new StringBuffer().append("* : ").append(Lang.getString(208)).toString(), 10, 210, 0, 20);
                g.drawImage(images[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < 8; i++) {
                    drawItemFrame(g, 35, 28 + 3 * i + (56 + i * 12) - 9, 106, 11);
                    drawText(g, Lang.getString(i), 88, 28 + 3 * i + (56 + i * 12) - 7 + 2, (i == 3 && !unlocked ? 1 : 0), 3);
                }
                // State 3 keeps the menu visible and draws message 45 on top of it, with a fixed
                // rectangle in place of the row highlight.
                if (menuState == 3) {
                    g.setColor(65280);
                    g.drawRect(38, 180, 99, 15);
                    drawMessageScreen(g, Lang.getString(45), 0);
                } else {
                    g.setColor(65280);
                    g.drawRect(34, 28 + 3 * menuIndex + (56 + menuIndex * 12) - 10, 108, 13);
                }
                break;
            case 2:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 220);
                // Frames 3 and 5 only clear the screen. The flash ends after the frame-5 call,
                // when frame is no longer below 5.
                switch (frame) {
                    case 0:
                        g.drawImage(images[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                        for (int i = 0; i < 8; i++) {
                            drawItemFrame(g, 35, 28 + 3 * i + (56 + i * 12) - 9, 106, 11);
                            drawText(g, Lang.getString(i), 88, 28 + 3 * i + (56 + i * 12) - 7 + 2, (i == 3 && !unlocked ? 1 : 0), 3);
                        }
                        g.setColor(255, 255, 255);
                        g.fillRect(34, 28 + 3 * menuIndex + (56 + menuIndex * 12) - 10, 108, 13);
                        g.setColor(65280);
                        g.drawRect(34, 28 + 3 * menuIndex + (56 + menuIndex * 12) - 10, 108, 13);
                        // Starting the first entry sets delay to 5 during the flash.
                        if (menuIndex == 0) {
                            delay = 5;
                        }
                        break;
                    case 1:
                        g.drawImage(images[0], 88, 26, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(255, 255, 255);
                        g.fillRect(34, 46 + menuIndex * 10 + 3, 108, 3);
                        break;
                    case 2:
                        g.setColor(255, 255, 255);
                        g.drawLine(39, 26, 137, 26);
                        break;
                    case 4:
                        drawText(g, Lang.getString(menuIndex), 88, 110, 0, 17);
                        break;
                }
                if (frame < 5) {
                    frame++;
                } else {
                    // These resets apply to every entry. An index with no case below, such as 7,
                    // simply replays the logo sequence from frame 0.
                    menuState = 0;
                    frame = 0;
                    score = 0;
                    switch (menuIndex) {
                        case 0:
                            stage = 1;
                            // frame starts negative here, so whatever runs in state 175 counts up
                            // from -13.
                            frame = -13;
                            stageFrame = 0;
                            gameState = 175;
                            break;
                        case 1:
                            menuMode = 30;
                            gameState = 18;
                            break;
                        case 2:
                            frame = 6;
                            gameState = 19;
                            break;
                        case 3:
                            stage = 1;
                            menuMode = 40;
                            gameState = 17;
                            break;
                        case 4:
                            selectedSlot = -1;
                            // The gameState at the moment of selection is kept in menuMode before
                            // switching to state 100.
                            menuMode = gameState;
                            frame = 0;
                            gameState = 100;
                            break;
                        case 5:
                            menuState = 0;
                            gameState = 110;
                            break;
                        case 6:
                            // Only this entry stays inside paintMenu; state 4 draws the info
                            // screen through paintInfo.
                            menuState = 4;
                            break;
                    }
                }
                break;
            case 4:
                paintInfo(g);
                break;
            case 10:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 220);
                // The splash shows for three calls. After that the one-time setup runs:
                // initialized is set, then resetEntities, initStats(savedLevel), loadImages and
                // loadTitleImages are called in that order, and the logo sequence starts.
                if (frame < 3) {
                    frame++;
                    g.drawImage(splashImage, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    initialized = true;
                    resetEntities();
                    initStats(savedLevel);
                    loadImages();
                    loadTitleImages();
                    menuState = 0;
                    frame = 0;
                }
                break;
        }
        // serviceRepaints makes the repaint request go through before the method returns.
        repaint();
        serviceRepaints();
    }

    private void paintInfo(Graphics g) {
        drawText(g, gameTitle, 88, 44, 0, 17);
        drawText(g, Lang.getString(156), 88, 53, 0, 17);
        drawText(g, infoText, 88, 62, 0, 17);
        drawText(g, new StringBuffer().append(Lang.getString(158)).append(" ").append(version).toString(), 88, 71, 0, 17);
        drawText(g, Lang.getString(159), 88, 80, 0, 17);
        drawText(g, Lang.getString(160), 88, 89, 0, 17);
        drawText(g, Lang.getString(161), 88, 98, 0, 17);
        for (int i = 0; i < 4; i++) {
            // With savedLevel 0 the four rows use offsets 1 to 4, which puts them at y 121, 130,
            // 139 and 148. With savedLevel 1 or more, the first three move up to 112, 121 and 130.
            // The fourth row stays at 148 either way.
            int offset = (i < 3 && savedLevel >= 1) ? i : (i + 1);
            drawText(g, Lang.getString(162 + i), 88, 110 + offset * 9 + 2, 0, 17);
        }
        drawText(g, infoText, 88, 157, 0, 17);
        drawText(g, Lang.getString(235), 88, 165, 0, 17);
        drawText(g, new StringBuffer().append("# : ").append(Lang.getString(207)).toString(), 174, 213, 0, 24);
    }

    /**
     * Fills the box, then draws h/2 lines two pixels apart starting at y. For h 80 that gives 40
     * lines, from y to y+78.
     */
    private static void drawStripedBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x00ff00);
        g.fillRect(x, y, w, h);
        g.setColor(2055999);
        for (int i = 0; i < h / 2; i++) {
            g.drawLine(x, y + i * 2, w, y + i * 2);
        }
    }

    private void paintStageIntro(Graphics g) {
        // Frame 6 skips the clear, so what was drawn on the screen before stays under the box.
        if (frame != 6) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 220);
        }
        switch (frame) {
            case 1:
                g.setColor(65280);
                g.drawLine(67, 52, 110, 52);
                break;
            case 2:
                // Mode 40 moves the meter up 8 pixels. The last argument grows 0, 2, 4, 6, 8 over
                // frames 2 to 9.
                drawMeter(g, 97, 52 - ((menuMode == 40) ? 8 : 0), 8, 0);
                break;
            case 3:
                g.setColor(65280);
                g.drawLine(1, 113, 174, 113);
                drawMeter(g, 97, 52 - ((menuMode == 40) ? 8 : 0), 8, 2);
                break;
            case 4:
                drawStripedBox(g, 1, 70, 174, 80);
                g.setColor(0, 0, 0);
                g.fillRect(6, 75, 164, 70);
                drawMeter(g, 97, 52 - ((menuMode == 40) ? 8 : 0), 8, 4);
                break;
            case 5:
                g.setColor(255, 255, 255);
                g.fillRect(1, 70, 174, 80);
                g.setColor(0, 0, 0);
                g.fillRect(6, 75, 164, 70);
                drawMeter(g, 97, 52 - ((menuMode == 40) ? 8 : 0), 8, 6);
                break;
            case 6:
            case 7:
                drawStripedBox(g, 1, 70, 174, 80);
                g.setColor(0, 0, 0);
                g.fillRect(6, 75, 164, 70);
                drawMeter(g, 97, 52 - ((menuMode == 40) ? 8 : 0), 8, 8);
                break;
            case 8:
            case 9:
                // In mode 40 the box starts 8 pixels higher and is 10 pixels taller, to make room
                // for paged text.
                drawStripedBox(g, 1, 70 - ((menuMode == 40) ? 8 : 0), 174, ((menuMode == 40) ? 90 : 80));
                g.setColor(0, 0, 0);
                g.fillRect(6, 75 - ((menuMode == 40) ? 8 : 0), 164, ((menuMode == 40) ? 82 : 70));
                drawMeter(g, 97, 52 - ((menuMode == 40) ? 8 : 0), 8, 8);
                if (menuMode == 40) {
                    String wrappedText = wrapText(Lang.getString(112), 32, 176);
                    if (pageBreaks == null) {
                        pageBreaks = new Vector();
                        // Runs once per null pageBreaks. The Integer entries are copied into
                        // pageOffsets, and menuState is reset to 0 so that it serves as the
                        // current page number.
                        splitLines(wrappedText, pageBreaks, 34, 10, 210);
                        Enumeration breaks = pageBreaks.elements();
                        pageOffsets = new int[pageBreaks.size()];
                        for (int i = 0; i < pageOffsets.length; i++) {
                            pageOffsets[i] = ((Integer) breaks.nextElement()).intValue();
                        }
                        menuState = 0;
                    }
                    if (pageBreaks.size() > 1) {
                        if (menuState <= pageBreaks.size() - 1) {
                            // Every page but the last ends where the next one starts. The last
                            // page runs to the end of the string. A menuState past the last page
                            // draws no text.
                            if (menuState < pageOffsets.length - 1) {
                                drawText(g, Lang.getString(112).substring(pageOffsets[menuState], pageOffsets[menuState + 1]), 7, 70, 0, 20);
                            } else {
                                drawText(g, Lang.getString(112).substring(pageOffsets[menuState]), 7, 70, 0, 20);
                            }
                        }
                    } else {
                        drawText(g, Lang.getString(112), 7, 70, 0, 20);
                    }
                } else {
                    // Each stage owns two strings from 102 upward: stage 3 uses 106 and 107. Frame
                    // 8 shows label 78 with the first string, and frame 9 shows label 79 with the
                    // second.
                    String line1 = Lang.getString(102 + (stage - 1) * 2);
                    String line2 = Lang.getString(102 + (stage - 1) * 2 + 1);
                    if (frame == 8) {
                        drawText(g, Lang.getString(78), 9, 78, 1, 20);
                        drawText(g, line1, 9, 88, 0, 20);
                    } else {
                        drawText(g, Lang.getString(79), 9, 78, 1, 20);
                        drawText(g, line2, 9, 88, 0, 20);
                    }
                }
                drawText(g, new StringBuffer().append("* : ").append(Lang.getString(211)).toString(), 4, 212, 0, 20);
                if (menuMode == 40) {
                    drawText(g, new StringBuffer().append("# : ").append(Lang.getString(207)).toString(), 172, 212, 0, 24);
                }
                break;
        }
        if (frame >= 2) {
            if (menuMode == 40) {
                drawText(g, Lang.getString(94), 67, 23, 0, 20);
            } else {
                drawText(g, new StringBuffer().append(Lang.getString(92)).append(" ").append(stage).toString(), 67, 26, 0, 20);
                drawText(g, Lang.getString(93), 67, 40, 0, 20);
            }
        }
        // frame grows here only while it is below 8. At 6 it does not grow: control leaves either
        // through resumeState, with savedState 11, or through the stage text and showText. A frame
        // of 7 becomes 8 on the next call. Frames of 8 and above are not changed by this method.
        if (frame < 8) {
            if (frame == 6) {
                if (menuMode == 40) {
                    savedState = 11;
                    resumeState();
                } else {
                    loadTextLines(stage, 0);
                    showText(0);
                }
            } else {
                frame++;
            }
        }
        repaint(0, 0, 176, 220);
        serviceRepaints();
    }

    /**
     * Part 2 first saves currentStats into savedStats, even for stage and part pairs that load no
     * text. Each pair then loads a run of consecutive strings into a new textLines array. For
     * stage 1 these are 120–122, 123–124 and 125–126, and for stage 2 they are 127–129, 130–132
     * and 133–134. Stage 5 part 0 loads 151–154, and stage 5 part 1 loads only 155. Pairs not
     * listed leave textLines as it was.
     */
    private void loadTextLines(int stageNumber, int part) {
        if (part == 2) {
            System.arraycopy(currentStats, 0, savedStats, 0, 6);
        }
        switch (stageNumber) {
            case 1:
                switch (part) {
                    case 0:
                        textLines = new String[3];
                        for (int k = 0; k < 3; k++) {
                            textLines[k] = Lang.getString(120 + k);
                        }
                        return;
                    case 1:
                        textLines = new String[2];
                        for (int k = 0; k < 2; k++) {
                            textLines[k] = Lang.getString(120 + k + 3);
                        }
                        return;
                    case 2:
                        textLines = new String[2];
                        for (int k = 0; k < 2; k++) {
                            textLines[k] = Lang.getString(120 + k + 5);
                        }
                        return;
                }
                break;
            case 2:
                switch (part) {
                    case 0:
                        textLines = new String[3];
                        for (int k = 0; k < 3; k++) {
                            textLines[k] = Lang.getString(120 + k + 7);
                        }
                        return;
                    case 1:
                        textLines = new String[3];
                        for (int k = 0; k < 3; k++) {
                            textLines[k] = Lang.getString(120 + k + 10);
                        }
                        return;
                    case 2:
                        textLines = new String[2];
                        for (int k = 0; k < 2; k++) {
                            textLines[k] = Lang.getString(120 + k + 13);
                        }
                        return;
                }
                break;
            case 3:
                switch (part) {
                    case 0:
                        textLines = new String[3];
                        for (int k = 0; k < 3; k++) {
                            textLines[k] = Lang.getString(120 + k + 15);
                        }
                        return;
                    case 1:
                        textLines = new String[3];
                        for (int k = 0; k < 3; k++) {
                            textLines[k] = Lang.getString(120 + k + 18);
                        }
                        return;
                    case 2:
                        textLines = new String[2];
                        for (int k = 0; k < 2; k++) {
                            textLines[k] = Lang.getString(120 + k + 21);
                        }
                        return;
                }
                break;
            case 4:
                switch (part) {
                    case 0:
                        textLines = new String[3];
                        for (int k = 0; k < 3; k++) {
                            textLines[k] = Lang.getString(120 + k + 23);
                        }
                        return;
                    case 1:
                        textLines = new String[2];
                        for (int k = 0; k < 2; k++) {
                            textLines[k] = Lang.getString(120 + k + 26);
                        }
                        return;
                    case 2:
                        textLines = new String[3];
                        for (int k = 0; k < 3; k++) {
                            textLines[k] = Lang.getString(120 + k + 28);
                        }
                        return;
                }
                break;
            case 5:
                switch (part) {
                    case 0:
                        textLines = new String[4];
                        for (int k = 0; k < 4; k++) {
                            textLines[k] = Lang.getString(120 + k + 31);
                        }
                        return;
                    case 1:
                        textLines = new String[1];
                        textLines[0] = Lang.getString(155);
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
        g.setColor(2055999);
        g.drawRect(x, y, w, h);
    }

}
