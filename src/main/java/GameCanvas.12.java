/*
 * Draws the menu, high-score, paged-text, options and dialog screens of a 176 by 220 canvas, one
 * step per call. Each paint method clears or overlays the screen, draws labels through drawText
 * using text ids from stats, then calls repaint and serviceRepaints so the frame is shown before
 * it returns. Each one also advances a step counter (frame or phase), so repeated calls play a
 * short opening sequence and then settle or cycle. The screens share state held in public fields:
 * subState and cursor2 pick the highlighted row or entry, activeFlags picks between two labels per
 * toggle, and maps[titleTimer] with lineBreaks supplies dialog text split into at most three
 * lines. The paged-text table in entries is built once, on the first call that needs it.
 */
import com.alcatelonetouchx.CanvasPlus;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends CanvasPlus implements Runnable
{
    public Image mainImage;
    private Image spareImage;
    public int rotation;
    public int eventCode;
    public int mode;
    public int viewMode;
    public int level;
    public int frame;
    public int subState;
    public int cursor2;
    public int pendingIndex = -1;
    public int difficulty3;
    public int stepCount;
    public int waitCount;
    public int x;
    public int y;
    /**
     * Three toggles; each is shown as text 100 when set and text 101 when clear, both in the
     * transition panel and in the options menu.
     */
    public boolean[] activeFlags = new boolean[3];
    public Image[] icons;
    public String[] maps;
    /**
     * Used as an index into maps for the dialog text; a value of 0 also moves a lone line lower in
     * the full-screen dialog layout.
     */
    private int titleTimer;
    /**
     * Fourteen slots form two tables of seven rows: paintHighScores reads slots 0 to 6 when mode
     * is 100 and slots 7 to 13 otherwise. The same slot index is used in initials and marks.
     */
    private int[] scores = new int[14];
    private char[][] initials = new char[14][3];
    /**
     * A mark of 0 or 1 shows text 21 or 22 beside the score; any other value shows a dash.
     */
    private int[] marks = new int[14];
    public boolean animating = false;
    public int counter = 0;
    /**
     * Read and cleared only by paintWrappedText in its three-line case, so a set flag affects a
     * single drawing and is then spent.
     */
    public boolean gameOver = false;
    public int actionCode;
    public int selectedIndex;
    public int delayTicks = 9;
    /**
     * Step counter for paintOptions and paintDialog. Values below 5 draw one-time opening steps,
     * and both methods keep it at 5 or above afterwards; paintDialog then cycles 5, 6, 7, 5.
     */
    public int phase;
    // Per wrapped line: title text id, body text id, start offset in the body text
    public int[] entries;
    // Pairs of body text id and title text id
    public int[] pages = {113, 23, 114, 24, 115, 25, 116, 26, 117, 27, 118, 28, 200, 92, 203, 1, 204, 72, 112, 3, 237, 2};
    /**
     * Offsets into maps[titleTimer]. In the one-line case text starts at 0 and the length passed
     * is lineBreaks[0] - 1; otherwise each drawn line spans two consecutive offsets, starting from
     * lineBreaks[0]. Equal neighbouring values mark an absent line, and this is how the paint
     * methods choose between one, two and three lines.
     */
    public int[] lineBreaks = new int[5];

    /**
     * Plays a seven-step panel animation keyed by frame. Steps 0 to 3 and step 5 draw short-lived
     * shapes, while steps 4 and 6 draw the settled panel with a title, three toggle rows and a
     * fourth row. Because frame stops at 6, every later call redraws the settled panel with the
     * current subState highlight.
     */
    private void paintTransition(Graphics gameGraphics) 
    {
        gameGraphics.setColor(0, 0, 0);
        gameGraphics.fillRect(0, 0, 176, 220);
        
        switch (frame) {
            case 0:
                gameGraphics.setColor(65280);
                gameGraphics.drawLine(0, 102, 176, 102);
                break;
            case 1:
                drawProgressBar(gameGraphics, 0, 0, 176, 220);
                break;
            case 2:
                gameGraphics.setColor(255, 255, 255);
                gameGraphics.fillRect(0, 54, 176, 96);
                break;
            case 3:
                drawProgressBar(gameGraphics, 0, 0, 176, 220);
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(36, 100, 106, 3);
                break;
            case 4:
            case 6:
                drawProgressBar(gameGraphics, 0, 28, 176, 140);
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(36, 38, 106, 118);
                gameGraphics.setColor(2055999);
                gameGraphics.drawRect(36, 38, 104, 14);
                gameGraphics.drawRect(36 + 3, 38 + 2, 98, 10);
                gameGraphics.drawRect(36, 54, 104, 101);
                gameGraphics.drawRect(36 + 3, 54 + 2, 98, 25);
                gameGraphics.drawRect(36 + 3, 83, 98, 25);
                gameGraphics.drawRect(36 + 3, 110, 98, 25);
                gameGraphics.drawRect(36 + 3, 138, 98, 13);
                
                // All labels share x 88, which is half of the 176-pixel width.
                drawText(gameGraphics, stats.text(2), 36 + 52, 41 + 2, 0, 17);
                drawText(gameGraphics, stats.text(9), 36 + 52, 54 + 6, 0, 17);
                drawText(gameGraphics, stats.text(10), 36 + 52, 81 + 6, 0, 17);
                drawText(gameGraphics, stats.text(11), 36 + 52, 108 + 6, 0, 17);
                drawText(gameGraphics, stats.text(233), 36 + 52, 136 + 6, 0, 17);
                
                // Toggle values sit 27 pixels apart, at y 72, 99 and 126, one per boxed row.
                for (int option = 0; option < 3; option++) 
                {
                    if (activeFlags[option]) {
                        drawText(gameGraphics, stats.text(100), 36 + 52, 70 + 2 + option * 27, 0, 17);
                    } else {
                        drawText(gameGraphics, stats.text(101), 36 + 52, 70 + 2 + option * 27, 0, 17);
                    }
                }
                
                gameGraphics.setColor(65280);
                // The highlight y is 68 + subState * 27 for the toggle rows (68, 95, 122).
                // subState 3 jumps to 68 + 70 = 138, the top of the smaller fourth box.
                gameGraphics.drawRect(36 + 3, 66 + 2 + ((subState == 3) ? 68 + 2 : subState * 27), 98, 13);
                
                // Arrow icons 6 and 7 frame the highlighted row only when it is one of the three
                // toggles.
                if (subState < 3) 
                {
                    gameGraphics.drawImage(icons[6], 36 + 5, 69 + 2 + subState * 27, 20);
                    gameGraphics.drawImage(icons[7], 36 + 5 + 88, 69 + 2 + subState * 27, 20);
                }
                
                // The star hint appears only while the fourth row is highlighted, placed at x 4
                // (36 - 32).
                if (subState == 3) 
                {
                    drawText(gameGraphics, "* : " + stats.text(208), 36 - 32, 211 + 2, 0, 20);
                }
                
                drawText(gameGraphics, "# : " + stats.text(207), 176 - 2, 211 + 2, 0, 24);
                break;
            case 5:
                drawProgressBar(gameGraphics, 0, 28, 176, 130);
                gameGraphics.setColor(255, 255, 255);
                gameGraphics.fillRect(36, 0, 106, 121);
                break;
        }
        
        // frame is advanced before the overlay below, so it keeps counting steps even while the
        // message is shown.
        if (frame < 6) 
        {
            frame++;
        }
        
        // subState 4 covers whichever step was just drawn with the text-45 message screen.
        if (subState == 4) 
        {
            drawMessageScreen(gameGraphics, stats.text(45), 0);
        }
        
        // serviceRepaints blocks until the queued repaint has been processed, so this step is on
        // screen before the caller draws the next one.
        repaint();
        serviceRepaints();
    }

    /**
     * Draws one seven-row score table. selectedIndex picks the row drawn with style 0, and all
     * other rows use style 1.
     */
    private void paintHighScores(Graphics gameGraphics) 
    {
        int offset = (mode == 100) ? 0 : 7;
        
        gameGraphics.setColor(0, 0, 0);
        gameGraphics.fillRect(0, 0, 176, 220);
        
        gameGraphics.setColor(2055999);
        gameGraphics.drawRect(24, 23 + 2, 127, 12);
        gameGraphics.drawRect(24, 39 + 2, 127, 12);
        
        for (int row = 0; row < 7; row++) 
        {
            // Rows are 16 pixels apart, with text y = 61 + 16 * row. For row 0, rowBase is 31 and
            // 31 + 50 - 20 = 61; for row 1, 34 + 50 + 13 - 20 = 77. Each box starts 4 pixels above
            // its text.
            int rowBase = 23 + 2 + 3 * (row + 2);
            
            int style = (row == selectedIndex) ? 0 : 1;
            
            drawText(gameGraphics, (row + 1) + ".", 28, rowBase + 50 + row * 13 - 20, style, 20);
            
            drawText(gameGraphics, "" + initials[offset + row][0], 54, rowBase + 50 + row * 13 - 20, style, 20);
            
            drawText(gameGraphics, "" + initials[offset + row][1], 60, rowBase + 50 + row * 13 - 20, style, 20);
            
            drawText(gameGraphics, "" + initials[offset + row][2], 66, rowBase + 50 + row * 13 - 20, style, 20);
            
            // A score of zero or less counts as empty and shows a right-anchored dash at x 108
            // instead of the number at x 120.
            if (scores[offset + row] > 0) 
            {
                drawText(gameGraphics, "" + scores[offset + row], 123 - 3, rowBase + 50 + row * 13 - 20, style, 24);
            } 
            else 
            {
                drawText(gameGraphics, "-", 111 - 3, rowBase + 50 + row * 13 - 20, style, 24);
            }
            
            if (marks[offset + row] == 0) 
            {
                drawText(gameGraphics, stats.text(21), 136 - 3, rowBase + 50 + row * 13 - 20, style, 20);
            } 
            else if (marks[offset + row] == 1) 
            {
                drawText(gameGraphics, stats.text(22), 136 - 3, rowBase + 50 + row * 13 - 20, style, 20);
            } 
            else 
            {
                drawText(gameGraphics, "-", 142 - 3, rowBase + 50 + row * 13 - 20, style, 20);
            }
            
            gameGraphics.drawRect(24, rowBase + 46 + row * 13 - 20, 127, 12);
        }
        
        // The title and subtitle ids follow the chosen table: offset 0 gives texts 4 and 72, and
        // offset 7 gives texts 3 and 73.
        drawText(gameGraphics, stats.text(4 - offset / 7), 88, 27 + 2, 0, 17);
        drawText(gameGraphics, stats.text(72 + offset / 7), 88 + 1, 43 + 2, 0, 20);
        drawText(gameGraphics, stats.text(74), 31 - 3, 43 + 2, 0, 20);
        drawText(gameGraphics, stats.text(75), 54 - 3, 43 + 2, 0, 20);
        drawText(gameGraphics, stats.text(76), 133, 43 + 2, 0, 20);
        drawText(gameGraphics, "* : " + stats.text(211), 2, 213, 0, 20);
        drawText(gameGraphics, "# : " + stats.text(236), 176 - 2, 213, 0, 24);
        
        repaint();
        serviceRepaints();
        
        // frame only alternates between 0 and 1 here; this method never reads it.
        frame = (frame == 0) ? 1 : 0;
    }

    /**
     * Shows one entry of the paged text in entries. subState indexes the flat array of triples
     * directly, so it is expected to be a multiple of 3.
     */
    private void paintCredits(Graphics gameGraphics) 
{
    // The table is built once. A first pass counts the split lines of every page to size the
    // array, and a second pass repeats the same wrapText and splitLines calls to fill it. Both
    // passes must therefore split identically, or the fill overruns the array or leaves zeros.
    if (entries == null) 
    {
        int pageCount = pages.length;
        int lineCount = 0;
        
        for (int page = 0; page < pageCount; page += 2) 
        {
            String string = wrapText(stats.text(pages[page]), 8, 176);
            Vector list = new Vector();
            splitLines(string, list, 36, 10, 180);
            lineCount += list.size();
        }
        
        entries = new int[lineCount * 3];
        int pos = 0;
        
        for (int page = 0; page < pageCount; page += 2) 
        {
            String string = wrapText(stats.text(pages[page]), 8, 176);
            Vector list = new Vector();
            splitLines(string, list, 36, 10, 180);
            Enumeration starts = list.elements();
            
            while (starts.hasMoreElements()) 
            {
                // Each triple stores the title id, the body id and the start offset returned by
                // splitLines, so entry i has its fields at 3i, 3i + 1 and 3i + 2.
                entries[pos] = pages[page + 1];
                entries[pos + 1] = pages[page];
                entries[pos + 2] = ((Integer) starts.nextElement()).intValue();
                pos += 3;
            }
        }
    }
    
    gameGraphics.setColor(0, 0, 0);
    gameGraphics.fillRect(0, 0, 176, 220);
    
    // Out-of-range positions snap to the last triple or to the first, so callers can step past
    // either end.
    if (subState >= entries.length) 
    {
        subState = entries.length - 3;
    }
    
    if (subState < 0) 
    {
        subState = 0;
    }
    
    int start = 0;
    
    if (subState != 0) 
    {
        start = entries[subState + 2];
    }
    
    // The entry normally ends where the next one starts. It instead runs to the end of its body
    // string when it is the last triple, or when the next start is not larger, which marks a new
    // page whose offsets restart. Example: starts 0, 40 and 85 followed by 0 on the next page give
    // slices 0 to 40, 40 to 85, and 85 to the end.
    int end = (subState == entries.length - 3 || entries[subState + 2 + 3] <= start) ? stats.text(entries[subState + 1]).length() : entries[subState + 2 + 3];
    
    drawText(gameGraphics, stats.text(entries[subState + 1]).substring(start, end), 8, 36, 0, 20);
    
    // Black bands over the top 33 and bottom 18 pixels mask body text that spills past the panel,
    // before the header and footer are drawn over them.
    gameGraphics.setColor(0, 0, 0);
    gameGraphics.fillRect(0, 0, 176, 33);
    gameGraphics.fillRect(0, 202, 176, 18);
    
    if (subState >= entries.length) 
    {
        subState = entries.length - 3;
    }
    
    if (subState < 0) 
    {
        subState = 0;
    }
    
    // Outside mode 110 only the body text is drawn, and nothing is flushed or animated.
    if (mode != 110) 
    {
        return;
    }
    
    drawText(gameGraphics, stats.text(entries[subState]), 88, 7, 0, 17);
    
    // Arrows appear only where a previous or next entry exists. As frame cycles 0 to 3, it pushes
    // them outward by up to 3 pixels, which makes them pulse. Anchors 20 and 24 are MIDP LEFT|TOP
    // and RIGHT|TOP.
    if (subState != 0) 
    {
        gameGraphics.drawImage(icons[6], 8 - frame, 5, 20);
    }
    
    if (subState != entries.length - 3) 
    {
        gameGraphics.drawImage(icons[7], 168 + frame, 5, 24);
    }
    
    drawText(gameGraphics, ("# : " + stats.text(207)), 174, 213, 0, 24);
    
    frame = (frame < 3) ? frame + 1 : 0;
    
    gameGraphics.setColor(2055999);
    gameGraphics.drawRect(0, 0, 175, 20);
    gameGraphics.drawRect(0, 22, 175, 186);
    
    repaint();
    serviceRepaints();
}

/**
 * Draws the five-row menu, with extra steps chosen by phase. phase is lifted to 5 at the end, so
 * any value below 5 is drawn for one call only, and later calls redraw the menu.
 */
private void paintOptions(Graphics gameGraphics) 
{
    switch (phase) 
    {
        case 0:
            gameGraphics.setColor(0, 0, 0);
            gameGraphics.fillRect(0, 0, 176, 220);
            break;
        case 2:
            gameGraphics.setColor(255, 255, 255);
            gameGraphics.fillRect(36, 32, 106, 100);
            break;
        case 4:
            gameGraphics.setColor(0, 0, 0);
            gameGraphics.fillRect(36, 32, 106, 100);
            break;
        case 3:
            gameGraphics.setColor(255, 255, 255);
            gameGraphics.fillRect(0, 87, 88, 126);
            // falls through to the menu drawing
        case 1:
        case 5:
        case 6:
        case 7:
            gameGraphics.setColor(0, 0, 0);
            gameGraphics.fillRect(0, 0, 176, 220);
            
            gameGraphics.setColor(2055999);
            
            // Rows are 21 pixels apart: text sits at y 45 + 21 * item (45, 66, 87, 108, 129), with
            // each box 5 pixels higher.
            for (int item = 0; item < 5; item++) 
            {
                drawText(gameGraphics, "" + (item + 1), 39 + 3, 5 * item + 20 + 72 + item * 16 - 47, 1, 20);
                gameGraphics.drawRect(39, 5 * item + 20 + 67 + item * 16 - 47, 99, 14);
            }
            
            for (int item = 0; item < 5; item++) 
            {
                drawText(gameGraphics, stats.text(8 + item), 39 + 13, 5 * item + 20 + 72 + item * 16 - 47, 0, 20);
            }
            
            // Toggle item is drawn on menu row item + 1, right-anchored at x 135. Its y of 66 + 21
            // * item matches rows 1 to 3, so rows 0 and 4 carry no value.
            for (int item = 0; item < 3; item++) 
            {
                if (activeFlags[item]) 
                {
                    drawText(gameGraphics, stats.text(100), 39 + 96, 5 * (item + 1) + 20 + 88 + item * 16 - 47, 0, 24);
                } 
                else 
                {
                    drawText(gameGraphics, stats.text(101), 39 + 96, 5 * (item + 1) + 20 + 88 + item * 16 - 47, 0, 24);
                }
            }
            
            // Phases 6 and 7 replace the cursor and key hints with the text-45 message screen,
            // leaving the menu drawn beneath it.
            if (phase >= 6) 
            {
                drawMessageScreen(gameGraphics, stats.text(45), 0);
            } 
            else 
            {
                gameGraphics.setColor(65280);
                // The cursor box y is 40 + 21 * cursor2, so values 0 to 4 line up with the five
                // boxes.
                gameGraphics.drawRect(39, 5 * cursor2 + 20 + 67 + cursor2 * 16 - 47, 99, 14);
                
                drawText(gameGraphics, "* : " + stats.text(208), 4, 210, 0, 20);
                drawText(gameGraphics, "# : " + stats.text(212), 176 - 4, 210, 0, 24);
            }
            break;
    }
    
    if (phase < 5) 
    {
        phase = 5;
    }
    
    repaint(0, 0, 176, 220);
    serviceRepaints();
}

/**
 * Draws a message box holding maps[titleTimer], in one of two layouts chosen by viewMode. phase
 * advances on each call, so steps 0 to 4 open the box and steps 5 to 7 then repeat.
 */
private void paintDialog(Graphics gameGraphics) 
{
    // The first character, read as a digit, chooses which side gets the marker and the icon: 0
    // gives the left side, and higher values the right.
    int digit = charAt(maps[titleTimer], 0) - '0';
    
    if (viewMode != 11) 
    {
        drawBackground(gameGraphics, level, rotation);
        drawPlayerStatus(gameGraphics);
        
        // The top bar is drawn and flushed once, then the flag is cleared so later steps skip it.
        if (animating) 
        {
            drawTopBar(gameGraphics);
            repaint();
            serviceRepaints();
            animating = false;
        }
        
        // The label lets the inner default case leave the outer switch and skip the wrapped text.
        paint:
        switch (phase) 
        {
            case 0:
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(7, 87 + 16, 176 - 13, 2);
                break;
            case 1:
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(7, 87, 176 - 13, 34);
                break;
            case 2:
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(7, 87, 176 - 13, 34);
                gameGraphics.setColor(2055999);
                
                switch (digit) 
                {
                    case 0:
                        gameGraphics.drawLine(17, 104, 37, 104);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        gameGraphics.drawLine(139, 104, 159, 104);
                        break;
                }
                break;
            case 3:
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(7, 87, 176 - 13, 34);
                if (digit == 0) 
                {
                    // The icon depends on difficulty3: digit 0 uses icons[1 + difficulty3] and
                    // digit 2 uses icons[2 - difficulty3]. With difficulty3 at 0 these are icons 1
                    // and 2; with difficulty3 at 1 they swap.
                    gameGraphics.drawImage(icons[1 + difficulty3], 36 + 1, 89 + 4, 24);
                } 
                else if (digit == 1) 
                {
                    gameGraphics.drawImage(icons[3], 36 + 103, 89 + 4, 20);
                } 
                else if (digit == 2) 
                {
                    gameGraphics.drawImage(icons[2 - difficulty3], 36 + 103, 89 + 4, 20);
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                gameGraphics.setColor(0, 0, 0);
                gameGraphics.fillRect(7, 87, 176 - 13, 34);
                switch (digit) 
                {
                    case 0:
                        gameGraphics.drawImage(icons[1 + difficulty3], 36 + 1, 89 + 4, 24);
                        break;
                    case 1:
                        gameGraphics.drawImage(icons[3], 36 + 103, 89 + 4, 20);
                        break;
                    case 3:
                        break;
                    case 2:
                        gameGraphics.drawImage(icons[2 - difficulty3], 36 + 103, 89 + 4, 20);
                        break;
                    // Digits other than 0 to 3 break out of the labelled switch, so no wrapped
                    // text is drawn.
                    default:
                        break paint;
                }
                
                paintWrappedText(gameGraphics);
                break;
        }
        
        // Only the band from y 30 to 192 is flushed, which covers the box at y 87 to 121.
        repaint(0, 30, 176, 162);
        serviceRepaints();
        
        // phase climbs to 7 and then wraps to 5, so after the opening the last three steps repeat
        // on every call.
        phase = (phase < 7) ? phase + 1 : 5;
        
        return;
    }
    
    // viewMode 11 uses a full-screen layout: the level number beside text 92, a meter, and the
    // text inside a framed panel.
    gameGraphics.setColor(0, 0, 0);
    gameGraphics.fillRect(0, 0, 176, 220);
    
    drawProgressBar(gameGraphics, 1, 50 + 20, 176 - 2, 80);
    
    gameGraphics.setColor(0, 0, 0);
    gameGraphics.fillRect(1 + 5, 70 + 5, 176 - 12, 70);
    
    drawText(gameGraphics, stats.text(92) + " " + level, 4 + 63, 6 + 20, 0, 20);
    drawText(gameGraphics, stats.text(93), 4 + 63, 20 + 20, 0, 20);
    
    drawMeter(gameGraphics, 36 + 61, 32 + 20, 23 + -15, 6);
    
    // Phases 1 and 2 underline the left or right position, phase 3 shows the icon, and phases 4 to
    // 7 show the icon plus up to three lines at y 88, 108 and 128. Only phase 4 draws the lines in
    // style 1.
    switch (phase) 
    {
        case 1:
        case 2:
            gameGraphics.setColor(2055999);
            
            if (digit == 0) 
            {
                gameGraphics.drawLine(24, 35, 41, 35);
            } 
            else if (digit == 1) 
            {
                gameGraphics.drawLine(133, 35, 150, 35);
            }
            break;
        case 3:
            if (digit == 0) 
            {
                gameGraphics.drawImage(icons[1 + difficulty3], 24, 25, 20);
            } 
            else if (digit == 1) 
            {
                gameGraphics.drawImage(icons[3], 133, 25, 20);
            }
            break;
        case 4:
        case 5:
        case 6:
        case 7:
            if (digit == 0) 
            {
                gameGraphics.drawImage(icons[1 + difficulty3], 24, 25, 20);
            } 
            else if (digit == 1) 
            {
                gameGraphics.drawImage(icons[3], 133, 25, 20);
            }
            
            // Same line split as paintWrappedText, but left-anchored at x 15. A lone line goes to
            // y 118 when titleTimer is 0 and to y 88 otherwise.
            if (lineBreaks[1] <= 1) 
            {
                drawText(gameGraphics, safeSubstring(maps[titleTimer], 0, lineBreaks[0] - 1), 10 + 5, 70 + 18, (phase == 4) ? 1 : 0, 20);
            } 
            else if (lineBreaks[2] == lineBreaks[1]) 
            {
                if (lineBreaks[1] - lineBreaks[0] > 0) 
                {
                    String string2 = safeSubstring(maps[titleTimer], lineBreaks[0], lineBreaks[1] - lineBreaks[0]);
                    if (titleTimer == 0) 
                    {
                        drawText(gameGraphics, string2, 10 + 5, 70 + 48, (phase == 4) ? 1 : 0, 20);
                    } 
                    else 
                    {
                        drawText(gameGraphics, string2, 10 + 5, 70 + 18, (phase == 4) ? 1 : 0, 20);
                    }
                }
            } 
            else if (lineBreaks[3] == lineBreaks[2]) 
            {
                if (lineBreaks[1] - lineBreaks[0] > 0) 
                {
                    drawText(gameGraphics, safeSubstring(maps[titleTimer], lineBreaks[0], lineBreaks[1] - lineBreaks[0]), 10 + 5, 70 + 18, (phase == 4) ? 1 : 0, 20);
                }
                
                if (lineBreaks[2] - lineBreaks[1] > 0) 
                {
                    drawText(gameGraphics, safeSubstring(maps[titleTimer], lineBreaks[1], lineBreaks[2] - lineBreaks[1]), 10 + 5, 70 + 38, (phase == 4) ? 1 : 0, 20);
                }
            } 
            else 
            {
                if (lineBreaks[1] - lineBreaks[0] > 0) 
                {
                    drawText(gameGraphics, safeSubstring(maps[titleTimer], lineBreaks[0], lineBreaks[1] - lineBreaks[0]), 10 + 5, 70 + 18, (phase == 4) ? 1 : 0, 20);
                }
                
                if (lineBreaks[2] - lineBreaks[1] > 0) 
                {
                    drawText(gameGraphics, safeSubstring(maps[titleTimer], lineBreaks[1], lineBreaks[2] - lineBreaks[1]), 10 + 5, 70 + 38, (phase == 4) ? 1 : 0, 20);
                }
                
                if (lineBreaks[3] - lineBreaks[2] > 0) 
                {
                    drawText(gameGraphics, safeSubstring(maps[titleTimer], lineBreaks[2], lineBreaks[3] - lineBreaks[2]), 10 + 5, 70 + 58, (phase == 4) ? 1 : 0, 20);
                }
            }
            break;
    }
    
    drawText(gameGraphics, ("* : " + stats.text(211)), 2 + 2, 212, 0, 20);
    drawText(gameGraphics, ("# : " + stats.text(215)), 176 - 3, 212, 0, 24);
    
    repaint(0, 0, 176, 220);
    serviceRepaints();
    
    phase = (phase < 7) ? phase + 1 : 5;
}

/**
 * Draws maps[titleTimer] centred on x 88, with the layout chosen from lineBreaks. lineBreaks[1] <=
 * 1 means one line from offset 0; equal values at indexes 2 and 1 mean one line from
 * lineBreaks[0]; equal values at 3 and 2 mean two lines; anything else means three lines. Slices
 * of zero length are skipped.
 */
private void paintWrappedText(Graphics gameGraphics) 
{
    if (lineBreaks[1] <= 1) 
    {
        drawText(gameGraphics, safeSubstring(maps[titleTimer], 0, lineBreaks[0] - 1), 88, 102, 0, 17);
        return;
    }
    
    if (lineBreaks[2] == lineBreaks[1]) 
    {
        if (lineBreaks[1] - lineBreaks[0] > 0) 
        {
            drawText(gameGraphics, safeSubstring(maps[titleTimer], lineBreaks[0], lineBreaks[1] - lineBreaks[0]), 88, 102, 0, 17);
        }
        
        return;
    }
    
    if (lineBreaks[3] == lineBreaks[2]) 
    {
        // The second line moves down to y 106 only when a first line was drawn; otherwise it takes
        // the first line's place at 96.
        int lineY = 96;
        
        if (lineBreaks[1] - lineBreaks[0] > 0) 
        {
            drawText(gameGraphics, safeSubstring(maps[titleTimer], lineBreaks[0], lineBreaks[1] - lineBreaks[0]), 88, 96, 0, 17);
            lineY += 10;
        }
        
        if (lineBreaks[2] - lineBreaks[1] > 0) 
        {
            drawText(gameGraphics, safeSubstring(maps[titleTimer], lineBreaks[1], lineBreaks[2] - lineBreaks[1]), 88, lineY, 0, 17);
        }
        
        return;
    }
    
    // A set gameOver flag moves the following lines down by 10 and is cleared
    int shift = 0;
    // Worked offsets with all three slices present: when gameOver is set the lines land at 92, 111
    // and 120, and when it is clear they land at 92, 101 and 110.
    int lineY = 92;
    
    if (lineBreaks[1] - lineBreaks[0] > 0) 
    {
        drawText(gameGraphics, safeSubstring(maps[titleTimer], lineBreaks[0], lineBreaks[1] - lineBreaks[0]), 88, 92, 0, 17);
        if (gameOver) 
        {
            shift = 10;
            gameOver = false;
        } 
        else 
        {
            shift = 0;
        }
        
        lineY = shift + 38 + 62 + 1;
    }
    
    if (lineBreaks[2] - lineBreaks[1] > 0) 
    {
        drawText(gameGraphics, safeSubstring(maps[titleTimer], lineBreaks[1], lineBreaks[2] - lineBreaks[1]), 88, lineY, 0, 17);
        // The flag can still be set here only when the first slice was empty. The shift is
        // therefore applied at most once, and in this path it only moves the third line, to y 120.
        if (gameOver) 
        {
            shift += 10;
            gameOver = false;
        }
        
        lineY = shift + 38 + 71 + 1;
    }
    
    if (lineBreaks[3] - lineBreaks[2] > 0) 
    {
        drawText(gameGraphics, safeSubstring(maps[titleTimer], lineBreaks[2], lineBreaks[3] - lineBreaks[2]), 88, lineY, 0, 17);
    }
}

}
