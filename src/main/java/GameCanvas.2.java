/*
 * Renders game screens for a 176x220 display, using a bitmap font stored in image strips. paint
 * only copies backBuffer to the screen. renderScene steps a short animated sequence through
 * subState on each call, then hands control on by changing mode. Text goes through drawText, which
 * wraps with wrapText, splits on '\\' breaks and draws each line with drawChars. measureText and
 * the three static offset tables give every glyph's width, so the tables, the font images and the
 * wrapping must agree. loadImages must run before any text is drawn, because drawChars reads
 * fontImages and icons.
 */
import com.alcatelonetouchx.CanvasPlus;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends CanvasPlus implements Runnable {
    /**
     * Off-screen image that paint copies to the display in one step, so a frame is never shown
     * half drawn.
     */
    public Image backBuffer;
    private Image overlayImage;
    public int drawDepth;
    public int cursor;
    public MenuScreen menuScreen = null;
    public int score;
    public Player player;
    public int scrollOffset;
    public int mode;
    public int level;
    public int frame;
    public int animTick;
    /**
     * Step counter for the sequence in renderScene: 0–2 settle the player offsets, 3–8 raise the
     * ally sprite, 9–16 draw lines and a flashing text, and 17 ends the sequence.
     */
    public int subState;
    public int cursor2;
    /**
     * A value of -1 makes loadImages show a fixed loading message instead of a looked-up text.
     */
    public int selectedIndex = -1;
    public int activeSlot;
    public Image[] icons;
    public Image[] fontImages;
    public Image[] edgeImages;
    public Image[] allyImages;
    public boolean finished = false;
    // x offsets of the letters A-Z in the font strip
    private static final int[] frameOffsets;
    // x offsets of the digits 0-9 in the font strip
    private static final int[] bulletOffsets;
    // x offsets of the punctuation and accent glyphs
    private static final int[] charOffsets;
    /**
     * Written by drawText: false after a text with no break, true after a text that held at least
     * one '\\'.
     */
    public boolean gameOver = false;
    public int selectedSlot;
    public int defaultSpacing = 9;
    /**
     * Horizontal shift applied to the edge image drawn for a '$' in text.
     */
    public int phase;

    private void renderScene(Graphics g) {
        // States up to 8 draw over the level background; later states first clear the whole
        // 176x220 screen to black.
        if (this.subState <= 8) {
            this.drawBackground(g, this.level, 0);
        } else {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 220);
        }
        switch (this.subState) {
            case 0:
            case 1:
            case 2:
                // States 0–2 run the normal scene update with drawDepth 9 and the HUD while the
                // player offsets settle.
                this.drawDepth = 9;

                this.updateAndRender(g, this.player.animFrame);
                this.drawHud(g);
                // Level 3 skips the settling. On other levels the sprite is drawn and subState
                // advanced only once both offsets are zero, so each of states 0, 1 and 2 needs one
                // such call.
                if (this.level == 3 || (this.player.offsetX == 0 && this.player.offsetY == 0)) {
                    g.drawImage(this.allyImages[0], 88 + this.player.offsetX, 110 + this.player.offsetY + 3, 3);
                    ++this.subState;
                } else {
                    // slide the offsets back towards zero
                    if (this.player.offsetX < 0) {
                        this.player.offsetX += 9;
                    } else if (this.player.offsetX > 0) {
                        this.player.offsetX -= 9;
                    }
                    // Snap to zero once within one step, so the value never swings past zero:
                    // offsetX -20 becomes -11 on one call, then -2, snapped to 0, on the next.
                    if (-9 < this.player.offsetX && this.player.offsetX < 9) {
                        this.player.offsetX = 0;
                    }
                    if (this.player.offsetY < 0) {
                        this.player.offsetY += 4;
                    } else if (this.player.offsetY > 0) {
                        this.player.offsetY -= 4;
                    }
                    // Same snap for Y with its step of 4: offsetY 6 becomes 2 and is snapped to 0
                    // in the same call.
                    if (-4 < this.player.offsetY && this.player.offsetY < 4) {
                        this.player.offsetY = 0;
                    }
                    break;
                }
                break;
            case 3:
                // States 3 to 8 raise the ally sprite 5 pixels per state, from 15 to 40 pixels
                // above the player position, and switch to the second image from state 7.
                g.drawImage(this.allyImages[0], 88 + this.player.offsetX, 110 + this.player.offsetY - 15, 3);
                this.drawHud(g);
                break;
            case 4:
                g.drawImage(this.allyImages[0], 88 + this.player.offsetX, 110 + this.player.offsetY - 20, 3);
                this.drawHud(g);
                break;
            case 5:
                g.drawImage(this.allyImages[0], 88 + this.player.offsetX, 110 + this.player.offsetY - 25, 3);
                this.drawHud(g);
                break;
            case 6:
                g.drawImage(this.allyImages[0], 88 + this.player.offsetX, 110 + this.player.offsetY - 30, 3);
                this.drawHud(g);
                break;
            case 7:
                g.drawImage(this.allyImages[1], 88 + this.player.offsetX, 110 + this.player.offsetY - 35, 3);
                this.drawHud(g);
                break;
            case 8:
                g.drawImage(this.allyImages[1], 88 + this.player.offsetX, 110 + this.player.offsetY - 40, 3);
                this.drawHud(g);
                break;
            // States 9, 10, 11 and 16 each draw a horizontal line at y 110, all centred on x 88
            // but of different widths.
            case 9:
                g.setColor(255, 255, 255);
                g.drawLine(20, 110, 156, 110);
                break;
            case 10:
                g.setColor(255, 255, 255);
                g.drawLine(85, 110, 91, 110);
                break;
            case 11:
                g.setColor(2055999);
                g.drawLine(40, 110, 136, 110);
                break;
            // States 12 to 15 draw the same text centred at (88, 110), alternating font 1 and font
            // 0 on successive states so that it flashes.
            case 12:
            case 14:
                this.drawText(g, Texts.get(95), 88, 110, 1, 3);
                break;
            case 13:
            case 15:
                this.drawText(g, Texts.get(95), 88, 110, 0, 3);
                break;
            case 16:
                g.setColor(255, 255, 255);
                g.drawLine(60, 110, 116, 110);
                break;
            default:
                break;
        }
        this.drawTopBar(g);
        // From state 3 on, the sequence advances once per call whatever was drawn. When the switch
        // moves state 2 to 3, this increment also runs, so the next call draws state 4.
        if (this.subState >= 3) {
            // State 17 ends the sequence. On level 5 it frees the title images, resets frame and
            // animTick, marks finished, saves and switches to mode 60. On other levels it rewinds
            // subState to 0 and switches to mode 85. The early returns skip the increment.
            if (this.subState == 17) {
                if (this.level == 5) {
                    this.releaseTitleImages();
                    this.frame = -9;
                    this.animTick = 0;
                    this.finished = true;
                    this.storeSave();
                    this.mode = 60;
                    return;
                }
                this.subState = 0;
                this.mode = 85;
                return;
            } else {
                ++this.subState;
            }
        }
    }

    public final void paint(Graphics g) {
        // Anchor 20 is TOP|LEFT, so the buffer is drawn from the screen's top-left corner; paint
        // draws nothing else.
        g.drawImage(this.backBuffer, 0, 0, 20);
    }

    private void loadImages() {
        String message;
        if (this.selectedIndex == -1) {
            message = "LOADING TITLE";
        } else {
            message = Texts.get(234);
        }
        try {
            // The font strips come from resource indices 0–5 of the "select" MenuScreen and the
            // icons from indices 6–15. drawChars later reads fontImages at font and font+2, and
            // icons from 6 upward.
            this.fontImages = new Image[6];
            this.icons = new Image[10];
            this.menuScreen = new MenuScreen("select");
            this.menuScreen.cacheImages = true;
            for (int i = 0; i < 6; ++i) {
                this.fontImages[i] = this.menuScreen.getImage(i);
            }
            for (int i = 0; i < 10; ++i) {
                this.icons[i] = this.menuScreen.getImage(6 + i);
                // Progress advances one of 10 steps per icon; the call after the loop reports the
                // full 10 of 10.
                this.showProgress(message, 10, i);
            }
            this.showProgress(message, 10, 10);
            // Dropping the loader before the explicit gc lets the collector reclaim it, while the
            // extracted images stay reachable through fontImages and icons.
            this.menuScreen = null;
        } catch (Exception ex) {
        }
        Runtime.getRuntime().gc();
    }

    // pixel width of the text in the bitmap font
    private static int measureText(final char[] chars) {
        int width = 0;
        // Letters of either case share one width from frameOffsets and digits use bulletOffsets.
        // Each width is the gap between neighbouring offsets: 'A' is 6-0 = 6 pixels, 'I' is 52-48
        // = 4, and '1' is 10-6 = 4.
        for (int length = chars.length, i = 0; i < length; ++i) {
            if (chars[i] == ' ') {
                width += 4;
            } else if (chars[i] >= 'a' && chars[i] <= 'z') {
                width += GameCanvas.frameOffsets[chars[i] - 97 + 1] - GameCanvas.frameOffsets[chars[i] - 97];
            } else if (chars[i] >= 'A' && chars[i] <= 'Z') {
                width += GameCanvas.frameOffsets[chars[i] - 65 + 1] - GameCanvas.frameOffsets[chars[i] - 65];
            } else if (chars[i] >= '0' && chars[i] <= '9') {
                width += GameCanvas.bulletOffsets[chars[i] - 48 + 1] - GameCanvas.bulletOffsets[chars[i] - 48];
            } else {
                // Other characters map to a glyph slot in charOffsets; characters not listed keep
                // -1 and add nothing to the width.
                int glyph = -1;
                char[] baseChar = new char[1];
                switch (chars[i]) {
                    case '!': {
                        glyph = 2;
                        break;
                    }
                    case '?': {
                        glyph = 3;
                        break;
                    }
                    case '-': {
                        glyph = 1;
                        break;
                    }
                    case '.': {
                        glyph = 0;
                        break;
                    }
                    case '_': {
                        glyph = 6;
                        break;
                    }
                    case '\'': {
                        glyph = 5;
                        break;
                    }
                    case '%': {
                        glyph = 4;
                        break;
                    }
                    case '*': {
                        glyph = 9;
                        break;
                    }
                    case '#': {
                        glyph = 7;
                        break;
                    }
                    case ':': {
                        glyph = 8;
                        break;
                    }
                    case '(': {
                        glyph = 10;
                        break;
                    }
                    case ')': {
                        glyph = 11;
                        break;
                    }
                    case '&': {
                        glyph = 12;
                        break;
                    }
                    case ',': {
                        glyph = 13;
                        break;
                    }
                    case '/': {
                        glyph = 14;
                        break;
                    }
                    case '@': {
                        glyph = 15;
                        break;
                    }
                    // '<' and '>' are drawn by drawChars as 9-pixel icons, so they add 9 here and
                    // then leave through the -1 skip.
                    case '<':
                    case '>': {
                        width += 9;
                        break;
                    }
                    case '¡': {
                        glyph = 39;
                        break;
                    }
                    case 'Ù':
                    case 'ù': {
                        glyph = 36;
                        baseChar[0] = 'U';
                        break;
                    }
                    case 'Û':
                    case 'û': {
                        glyph = 37;
                        baseChar[0] = 'U';
                        break;
                    }
                    case 'Ü':
                    case 'ü': {
                        glyph = 31;
                        baseChar[0] = 'U';
                        break;
                    }
                    case 'ß': {
                        glyph = 16;
                        break;
                    }
                    case 'À':
                    case 'à': {
                        glyph = 36;
                        baseChar[0] = 'A';
                        break;
                    }
                    case 'Á':
                    case 'á': {
                        glyph = 17;
                        baseChar[0] = 'A';
                        break;
                    }
                    case 'Â':
                    case 'â': {
                        glyph = 37;
                        baseChar[0] = 'A';
                        break;
                    }
                    case 'Ä':
                    case 'ä': {
                        glyph = 18;
                        baseChar[0] = 'A';
                        break;
                    }
                    case 'Ç':
                    case 'ç': {
                        glyph = 40;
                        baseChar[0] = 'C';
                        break;
                    }
                    case 'È':
                    case 'è': {
                        glyph = 36;
                        baseChar[0] = 'E';
                        break;
                    }
                    case 'É':
                    case 'é': {
                        glyph = 21;
                        baseChar[0] = 'E';
                        break;
                    }
                    case 'Ê':
                    case 'ê': {
                        glyph = 37;
                        baseChar[0] = 'E';
                        break;
                    }
                    case 'Ì':
                    case 'ì': {
                        glyph = 36;
                        baseChar[0] = 'I';
                        break;
                    }
                    case 'Í':
                    case 'í': {
                        glyph = 23;
                        baseChar[0] = 'I';
                        break;
                    }
                    case 'Î':
                    case 'î': {
                        glyph = 37;
                        baseChar[0] = 'I';
                        break;
                    }
                    case 'Ñ':
                    case 'ñ': {
                        glyph = 24;
                        baseChar[0] = 'N';
                        break;
                    }
                    case 'Ö':
                    case 'ö': {
                        glyph = 27;
                        baseChar[0] = 'O';
                        break;
                    }
                    case 'Ó':
                    case 'ó': {
                        glyph = 26;
                        baseChar[0] = 'O';
                        break;
                    }
                    case 'Ô':
                    case 'ô': {
                        glyph = 37;
                        baseChar[0] = 'O';
                        break;
                    }
                    case 'Ý':
                    case 'ý': {
                        glyph = 34;
                        baseChar[0] = 'Y';
                        break;
                    }
                    case 'Ú':
                    case 'ú': {
                        glyph = 32;
                        baseChar[0] = 'U';
                        break;
                    }
                    case 'Ž':
                    case 'ž': {
                        glyph = 35;
                        baseChar[0] = 'Z';
                        break;
                    }
                    case 'Č':
                    case 'č': {
                        glyph = 19;
                        baseChar[0] = 'C';
                        break;
                    }
                    case 'Ř':
                    case 'ř': {
                        glyph = 28;
                        baseChar[0] = 'R';
                        break;
                    }
                    case 'Ď':
                    case 'ď': {
                        glyph = 20;
                        baseChar[0] = 'D';
                        break;
                    }
                    case 'Ě':
                    case 'ě': {
                        glyph = 28;
                        baseChar[0] = 'E';
                        break;
                    }
                    case 'Ň':
                    case 'ň': {
                        glyph = 25;
                        baseChar[0] = 'N';
                        break;
                    }
                    case 'Ť':
                    case 'ť': {
                        glyph = 30;
                        baseChar[0] = 'T';
                        break;
                    }
                    case 'Ů':
                    case 'ů': {
                        glyph = 33;
                        baseChar[0] = 'U';
                        break;
                    }
                    case '\u0114':
                    case '\u0115': {
                        glyph = 22;
                        baseChar[0] = 'E';
                        break;
                    }
                    case 'Š':
                    case 'š': {
                        glyph = 29;
                        baseChar[0] = 'S';
                        break;
                    }
                    case '¿': {
                        glyph = 38;
                        break;
                    }
                }
                if (glyph == -1) {
                    continue;
                }
                // Only slots 0 to 15 take their width from neighbouring charOffsets entries; slot
                // 16 and above count as 6 pixels. For example, '!' (slot 2) is 12-8 = 4 wide, but
                // 'ß' (slot 16) is 6.
                width += ((glyph + 1 < 17) ? (GameCanvas.charOffsets[glyph + 1] - GameCanvas.charOffsets[glyph]) : 6);
            }
        }
        // One extra pixel is added to the total, so "AB" measures 6+6+1 = 13 and an empty array
        // measures 1. wrapText offsets this by subtracting 1 after each single-character call.
        return width + 1;
    }

    // puts '\\' line breaks into the text so that it fits before maxWidth
    private String wrapText(final String text, int x, final int maxWidth) {
        // Works on a copy so break positions can be changed in place during the scan.
        final StringBuffer sb = new StringBuffer(text);
        int lastBreak = -1;
        int wordWidth = 0;
        final int lineStartX = x;
        // The 8-pixel margin makes lines wrap once the pen passes maxWidth-8, that is 168 for the
        // 176 that drawText passes.
        final int limit = maxWidth - 8;
        final char[] single = new char[1];
        int index = 0;
        while (index < sb.length()) {
            // Once the pen is past the limit, the latest space or break becomes a '\\'. The pen is
            // then reset to lineStartX plus the width of the text from that break up to the
            // current character, so the carried-over word is counted on the new line.
            if (limit - x < 0 && sb.charAt(index) != '\\') {
                if (lastBreak >= 0) {
                    sb.setCharAt(lastBreak, '\\');
                }
                // index - (index - lastBreak) is just lastBreak. The guards keep the substring
                // start and length non-negative, so nothing is measured before any break has been
                // seen.
                if (index - (index - lastBreak) >= 0 && index - lastBreak >= 0) {
                    x = lineStartX + measureText(new String(text.toCharArray(), index - (index - lastBreak), index - lastBreak).toCharArray());
                }
            }
            // Spaces and existing breaks become the candidate break point. An existing '\\' also
            // starts a new line, so the pen returns to lineStartX.
            if (sb.charAt(index) == ' ' || sb.charAt(index) == '\\') {
                lastBreak = index;
                if (sb.charAt(index) == '\\') {
                    x = 0 + lineStartX;
                }
            }
            single[0] = sb.charAt(index);
            // measureText adds one pixel per call, so subtracting 1 advances the pen by the bare
            // glyph width, e.g. 6 for 'M'.
            x += measureText(single) - 1;
            ++index;
        }
        return sb.toString();
    }

    /**
     * Records the start index of each page of text. Each '\\' moves y down by lineHeight; a break
     * met with y already at maxY starts a new page at the next index, and y restarts at startY.
     * With startY 100, lineHeight 10 and maxY 120, the first page holds lines at 100, 110 and 120,
     * and the third '\\' starts the second page. Index 0 is always the first entry.
     */
    private static void splitLines(final String text, final Vector lineStarts, final int startY, final int lineHeight, final int maxY) {
        final int length = text.length();
        int y = startY;
        lineStarts.addElement(new Integer(0));
        for (int i = 0; i < length; ++i) {
            if (text.charAt(i) == '\\') {
                if (maxY <= y) {
                    lineStarts.addElement(new Integer(i + 1));
                    y = startY - lineHeight;
                }
                y += lineHeight;
            }
        }
    }

    /**
     * Draws possibly multi-line text using anchor bits from Graphics. HCENTER (1) centres each
     * line on x, RIGHT (8) ends each line at x, and otherwise lines start at x; other bits are
     * ignored. Lines are 10 pixels apart. Returns the line count minus one: 0 for a single line,
     * -1 for an empty string.
     */
    private int drawText(final Graphics graphics, final String text, int x, int y, final int font, final int anchor) {
        int startX = x;
        // Reset on every call and set below if the text holds any '\\', so callers can read
        // whether the last text broke.
        this.gameOver = false;
        if ((anchor & 0x1) == 0x1) {
            // The shifted start is used only to wrap from where the first line would begin; each
            // line is recentred below.
            startX -= measureText(text.toCharArray()) >> 1;
        }
        else if ((anchor & 0x8) == 0x8) {
            startX -= measureText(text.toCharArray());
        }
        // Right-aligned text is never wrapped.
        final String wrapped = ((anchor & 0x8) == 0x8) ? text : this.wrapText(text, startX, 176);
        final char[] charArray = wrapped.toCharArray();
        final Vector lines = new Vector();
        int lineStart = 0;
        for (int i = 0; i < charArray.length; ++i) {
            // Splits at each '\\' and after the last character. Bumping i at the end makes the
            // final substring include the last character, and lineStart skips over the break
            // itself.
            if (charArray[i] == '\\' || i == charArray.length - 1) {
                if (charArray[i] == '\\') {
                    this.gameOver = true;
                }
                if (i == charArray.length - 1) {
                    ++i;
                }
                lines.addElement(new String(charArray, lineStart, i - lineStart));
                lineStart = i + 1;
            }
        }
        Enumeration enumeration = lines.elements();
        while (enumeration.hasMoreElements()) {
            int lineX = x;
            final String line = (String) enumeration.nextElement();
            if ((anchor & 0x1) == 0x1) {
                lineX -= measureText(line.toCharArray()) >> 1;
            }
            else if ((anchor & 0x8) == 0x8) {
                lineX -= measureText(line.toCharArray());
            }
            this.drawChars(graphics, line.toCharArray(), lineX, y, font);
            y += 10;
        }
        return lines.size() - 1;
    }

    /**
     * Draws one line glyph by glyph. Each glyph is cut out of a font strip by clipping a
     * 5-pixel-high window at the pen and drawing the whole strip shifted left by the glyph's
     * offset; the pen then moves on by the glyph width.
     */
    private void drawChars(final Graphics g, final char[] chars, final int startX, int y, final int font) {
        int x = startX;
        final int count = chars.length;
        for (int i = 0; i < count; ++i) {
            switch (chars[i]) {
                case '\\': {
                    x = startX;
                    y += 10;
                    break;
                }
                case ' ': {
                    // A space at the very start of a line adds no width, unlike spaces later in
                    // the line.
                    if (i != 0) {
                        x += 4;
                        break;
                    }
                    break;
                }
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                case 'g':
                case 'h':
                case 'i':
                case 'j':
                case 'k':
                case 'l':
                case 'm':
                case 'n':
                case 'o':
                case 'p':
                case 'q':
                case 'r':
                case 's':
                case 't':
                case 'u':
                case 'v':
                case 'w':
                case 'x':
                case 'y':
                case 'z': {
                    final int index = chars[i] - 'a';
                    final int width = GameCanvas.frameOffsets[index + 1] - GameCanvas.frameOffsets[index];
                    g.setClip(x, y, width, 5);
                    // For example, 'C' draws the strip at x-12 through a clip 6 pixels wide, so
                    // only strip pixels 12 to 17 show.
                    g.drawImage(this.fontImages[font], x - GameCanvas.frameOffsets[index], y, 20);
                    x += width;
                    break;
                }
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                case 'G':
                case 'H':
                case 'I':
                case 'J':
                case 'K':
                case 'L':
                case 'M':
                case 'N':
                case 'O':
                case 'P':
                case 'Q':
                case 'R':
                case 'S':
                case 'T':
                case 'U':
                case 'V':
                case 'W':
                case 'X':
                case 'Y':
                case 'Z': {
                    final int index = chars[i] - 'A';
                    final int width = GameCanvas.frameOffsets[index + 1] - GameCanvas.frameOffsets[index];
                    g.setClip(x, y, width, 5);
                    g.drawImage(this.fontImages[font], x - GameCanvas.frameOffsets[index], y, 20);
                    x += width;
                    break;
                }
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9': {
                    final int index = chars[i] - '0';
                    final int width = GameCanvas.bulletOffsets[index + 1] - GameCanvas.bulletOffsets[index];
                    g.setClip(x, y, width, 5);
                    // Digits come from the strip two slots after the letter strip, so fonts 0 and
                    // 1 use fontImages 2 and 3.
                    g.drawImage(this.fontImages[font + 2], x - GameCanvas.bulletOffsets[index], y, 20);
                    x += width;
                    break;
                }
                case '<': {
                    final int width = 9;
                    // Icons are drawn with the full-screen clip, 3 pixels above the line, from an
                    // icon pair chosen by font: font 0 uses icons 6 and 7, font 1 uses 8 and 9.
                    g.setClip(0, 0, 176, 220);
                    g.drawImage(this.icons[6 + font * 2], x, y - 3, 20);
                    x += width;
                    break;
                }
                case '>': {
                    final int width = 9;
                    g.setClip(0, 0, 176, 220);
                    g.drawImage(this.icons[7 + font * 2], x, y - 3, 20);
                    x += width;
                    break;
                }
                case '$': {
                    final int width = 0;
                    g.setClip(0, 0, 176, 220);
                    // '$' draws an edge image shifted by phase and takes no width, so the next
                    // glyph is drawn at the same x.
                    g.drawImage(this.edgeImages[1], x + this.phase - 2, y, 20);
                    x += width;
                    break;
                }
                default: {
                    // All other characters are drawn by drawSpecialChar, and the pen advances by
                    // the value it returns.
                    x += drawSpecialChar(g, chars[i], x, y, font);
                    break;
                }
            }
        }
        // Restores the full-screen clip so later drawing is not cut to the last glyph's window.
        g.setClip(0, 0, 176, 220);
    }

    static {
        // Each table has one more entry than it has glyphs, so the width of glyph n is
        // table[n+1]-table[n]. The 27 letter offsets cover 26 letters, and the 11 digit offsets
        // cover 10 digits.
        frameOffsets = new int[] { 0, 6, 12, 18, 24, 30, 36, 42, 48, 52, 58, 64, 70, 76, 82, 88, 94, 100, 106, 112, 118, 124, 130, 136, 142, 148, 154 };
        bulletOffsets = new int[] { 0, 6, 10, 16, 22, 28, 34, 40, 46, 52, 59 };
        // measureText reads widths only from the first 17 entries, which rise steadily; from slot
        // 16 on it uses a fixed width of 6.
        charOffsets = new int[] { 0, 2, 8, 12, 18, 24, 26, 30, 36, 38, 44, 47, 50, 57, 59, 65, 71, 84, 89, 77, 77, 84, 77, 84, 94, 77, 84, 89, 77, 77, 77, 89, 84, 101, 84, 77, 107, 113, 118, 124, 84 };
    }
}
