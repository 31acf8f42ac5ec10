/*
 * Draws two frame-by-frame menu animations for a 176x220 screen: the character selection sequence
 * in paintScene2 and a build-up selection panel in paintPanel. Each call paints exactly one frame
 * into the given Graphics, then advances the shared frame counter. It then requests a repaint and
 * waits for it, so the caller must invoke these methods once per tick to play the animation.
 * paintScene2 walks subState from 0 to 3 and reads selectedPlayer and the per-character block in
 * characterData. When subState 3 ends it loads the game images, resets score, level, playerStats
 * and the slot arrays, and sets mode to 11.
 */
import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing state is kept in public fields shared with the rest of the class; frame and subState are
 * the animation cursors used below.
 */
public final class GameCanvas extends CanvasPlus implements Runnable {

    public Image screenImage;
    public int timer;
    public int score;
    public int mode;
    public int frame;
    public int subState;
    public int cursor;
    public int pendingIndex = -1;
    public int level;
    public int selectedPlayer;
    public int playerSize;
    /**
     * Three parallel arrays of six entries each; the setup at the end of the selection sequence
     * zeroes indices 0 to 4 of all three.
     */
    public int[] slotCounts = new int[6];
    public int[] slotTimers = new int[6];
    public int[] slotStates = new int[6];
    public int stepCount;
    /**
     * Filled in when the selection sequence ends, with values that depend on selectedPlayer (see
     * the setup block in subState 3).
     */
    private int[] playerStats = new int[6];
    /**
     * Indices 0 to 9 are used here: 4+selectedPlayer is the large portrait, 1+selectedPlayer the
     * small icon, and 6 and 7 are arrows drawn over 8 and 9.
     */
    public Image[] icons;

    // 28 bytes of data per selectable character
    private byte[] characterData = new byte[56];

    // Character selection intro, advanced one frame per call
    private void paintScene2(Graphics g) {
        // Each subState is a self-contained animation; frame counts calls within it and is reset
        // to 0 whenever subState changes.
        switch(subState) {
            case 0:{
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 220);


                // Eight-frame opening: frame 0 is a single vertical line, frame 1 widens it to a
                // white bar, frame 3 is a white flash box, and the other frames draw the full
                // menu.
                switch(frame) {
                    case 0:
                        g.setColor(255,255,255);
                        g.drawLine(89, 1, 89, 218);
                        break;
                    case 1:
                        g.setColor(255,255,255);
                        g.fillRect(85, 1,7, 218);
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // Full menu: two portraits, two green name tabs with black insets, the
                        // heading between two dark green rules, and the arrow pair.
                        g.drawImage(icons[4], 35, 70, 20);
                        g.drawImage(icons[5], 102, 70, 20);

                        g.drawImage(icons[8],37,54,20);
                        g.drawImage(icons[9],134,54,20);

                        g.setColor(0x00ff00);
                        g.fillRect(28, 39, 59, 13);
                        g.fillRect(90, 39, 59, 13);

                        g.setColor(0x1F5F3F);
                        g.drawLine(0, 52, 176, 52);
                        g.drawLine(0, 64, 176, 64);

                        g.setColor(0, 0, 0);
                        g.fillRect(33, 41, 48, 9);
                        g.fillRect(96, 41, 48, 9);

                        // Anchor 20 is Graphics.TOP|LEFT, so x and y give the top-left corner of
                        // the text.
                        drawText(g,Texts.get(19), 35, 43, 0, 20);
                        drawText(g,Texts.get(20), 102, 43, 0, 20);

                        drawText(g,Texts.get(62), 50, 56, 0, 20);

                        // Arrows 6 and 7 move outward frame by frame (left 37, 34, 31, 29; right
                        // 134, 137, 140, 142), and frames 5 and 6 also flash the first and then
                        // the second tab and portrait white.
                        switch(frame){
                            case 2:
                            case 4:
                                g.drawImage(icons[6],37,54,20);
                                g.drawImage(icons[7],134,54,20);
                                break;
                            case 5:
                                g.drawImage(icons[6],34,54,20);
                                g.drawImage(icons[7],137,54,20);
                                g.setColor(255,255,255);
                                g.fillRect(28, 39, 59, 13);
                                g.fillRect(35,70,36,icons[4].getHeight());
                                break;
                            case 6:
                                g.drawImage(icons[6],31,54,20);
                                g.drawImage(icons[7],140,54,20);
                                g.setColor(255,255,255);
                                g.fillRect(90, 39, 59, 13);
                                g.fillRect(102,70,36,icons[5].getHeight());
                                break;
                            case 7:
                                g.drawImage(icons[6],29,54,20);
                                g.drawImage(icons[7],142,54,20);
                                break;
                        }

                        break;

                    // The white box covers most of the screen for one frame, and nothing else is
                    // drawn on it.
                    case 3:
                        g.setColor(255,255,255);
                        g.fillRect(25,25,126,170);
                        break;
                }
                // After frame 7 the sequence moves to subState 1 starting at frame 0; frame 7 is
                // drawn once before the switch.
                if(frame<7) frame++; else{
                    frame=0;
                    subState++;
                }

                break;
            }

            // Idle menu: the same layout as the opening, with the arrows cycling through four
            // positions; this method never advances subState from here.
            case 1:{
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 220);

                g.drawImage(icons[4], 35, 70, 20);
                g.drawImage(icons[5], 102, 70, 20);

                g.drawImage(icons[8],37,54,20);
                g.drawImage(icons[9],134,54,20);

                g.setColor(0x00ff00);
                g.fillRect(28, 39, 59, 13);
                g.fillRect(90, 39, 59, 13);

                g.setColor(0x1F5F3F);
                g.drawLine(0, 52, 176, 52);
                g.drawLine(0, 64, 176, 64);

                g.setColor(0, 0, 0);
                g.fillRect(33, 41, 48, 9);
                g.fillRect(96, 41, 48, 9);

                drawText(g,Texts.get(19), 35, 43, 0, 20);
                drawText(g,Texts.get(20), 102, 43, 0, 20);

                drawText(g,Texts.get(62), 50, 56, 0, 20);

                switch(frame){
                    case 0:
                        g.drawImage(icons[6],37,54,20);
                        g.drawImage(icons[7],134,54,20);
                        break;
                    case 1:
                        g.drawImage(icons[6],34,54,20);
                        g.drawImage(icons[7],137,54,20);
                        break;
                    case 2:
                        g.drawImage(icons[6],31,54,20);
                        g.drawImage(icons[7],140,54,20);
                        break;
                    case 3:
                        g.drawImage(icons[6],29,54,20);
                        g.drawImage(icons[7],142,54,20);
                        break;
                }

                // Four-frame loop 0, 1, 2, 3, 0, so the arrows keep sliding outward and snapping
                // back.
                if(frame<3) frame++; else frame=0;
                break;
            }

            // Detail view for selectedPlayer, which is used as 0 or 1: the selected tab is filled
            // green and the other is only outlined.
            case 2:{
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 220);

                g.setColor(0x1F5F3F);
                g.drawLine(0, 52, 176, 52);
                g.drawLine(0, 64, 176, 64);

                if(selectedPlayer==0){
                    g.setColor(0x00ff00);
                    g.fillRect(28, 39, 59, 13);

                    g.setColor(0x1F5F3F);
                    g.drawRect(90, 39, 59, 13);

                    g.setColor(0, 0, 0);
                    g.fillRect(33, 41, 48, 9);
                }

                else{
                    g.setColor(0x00ff00);
                    g.fillRect(90, 39, 59, 13);

                    g.setColor(0x1F5F3F);
                    g.drawRect(28, 39, 59, 13);

                    g.setColor(0, 0, 0);
                    g.fillRect(96, 41, 48, 9);
                }

                drawText(g,Texts.get(19), 35, 43, 0, 20);
                drawText(g,Texts.get(20), 102, 43, 0, 20);

                drawText(g,Texts.get(62), 50, 56, 0, 20);

                // Frames build up the panel one layer per call: frame 0 a line, 1 the portrait, 2
                // the small icon and name, 3 icons[0] with Texts 77 followed by the number
                // selectedPlayer+1, and 4 onward the stats block.
                if(frame==0){
                    g.setColor(255,255,255);
                    g.drawLine(31,115,64,115);
                }else{
                    g.drawImage(icons[4+selectedPlayer],31,70,20);

                    if(frame>=2){
                        g.drawImage(icons[1+selectedPlayer],71,72,20);

                        drawText(g,Texts.get(19+selectedPlayer), 97,80, 0, 20);

                        if(frame>=3) {
                            g.drawImage(icons[0], 69, 98, 20);
                            drawText(g, new StringBuffer().append(Texts.get(77)).append(selectedPlayer + 1).toString(), 112, 98, 0, 20);

                            if(frame>=4){
                                drawText(g,Texts.get(65), 74, 118, 0, 20);

                                // The two labels swap rows with the player: for player 0, Texts 63
                                // sits at y=124 and Texts 64 at y=137; for player 1 they are
                                // reversed.
                                drawText(g,Texts.get(63), 74, 124+selectedPlayer*13, 1, 20);
                                drawText(g,Texts.get(66), 74, 131, 0, 20);
                                drawText(g,Texts.get(64), 74, 137-selectedPlayer*13, 1, 20);

                                drawText(g,Texts.get(13), 74, 145, 0, 20);
                                // characterData holds 28 bytes per character, so the meters read
                                // offsets 7 and 8 of that block; for player 1 these are indices 35
                                // and 36.
                                drawMeter(g,88,151,6,characterData[7+selectedPlayer*28]);

                                drawText(g,Texts.get(14), 74, 157, 0, 20);
                                drawMeter(g,88,163,6,characterData[8+selectedPlayer*28]);

                            }
                        }
                    }
                }

                g.setColor(0x1F5F3F);
                g.drawLine(24,52,128,52);
                g.drawLine(24,64,128,64);
                g.drawRect(69,70,78,25);
                g.drawRect(110,96,37,9);
                g.drawRect(69,116,78,52);
                g.drawLine(69,143,122,143);

                // Arrows 6 and 7 are drawn on top of 8 and 9 at the same spot, and all four shift
                // outward by (frame%5)*2 pixels.
                g.drawImage(icons[8],37-(frame%5)*2,54,20);
                g.drawImage(icons[9],134+(frame%5)*2,54,20);
                g.drawImage(icons[6],37-(frame%5)*2,54,20);
                g.drawImage(icons[7],134+(frame%5)*2,54,20);

                // Frame climbs to 6 and then alternates between 5 and 6, so the stats stay visible
                // and frame%5 flips between 0 and 1, jiggling the arrows by 2 pixels.
                if(frame<6)frame++;else frame=5;
                break;
            }
            // Closing animation: a few green lines and a white flash over the small icon; frames
            // 1, 7 and 8 leave the screen black.
            case 3:{
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 220);

                switch(frame){
                    case 0:
                        g.setColor(0x00ff00);
                        g.drawLine(26,101,126,101);
                        break;
                    case 2:
                        g.setColor(0x00ff00);
                        g.drawLine(26,102,56,102);
                        break;
                    case 3:
                        g.drawImage(icons[selectedPlayer+1],26,94,20);
                        g.setColor(0x00ff00);
                        g.drawLine(61,102,152,102);
                        break;
                    case 4:
                        g.setColor(255,255,255);
                        g.fillRect(26,88,30,30);
                        g.setColor(0x00ff00);
                        g.drawLine(61,102,152,102);
                        break;
                    case 5:
                        g.setColor(0x00ff00);
                        g.drawLine(26,107,152,107);
                        break;
                    case 6:
                        g.setColor(0x00ff00);
                        g.drawLine(26,107,152,107);
                        break;
                }

                // Frame 8 is drawn, and in that same call the game setup runs, so the animation
                // lasts nine calls.
                if(frame<8)frame++;else{
                    // Intro finished: load game resources and set up the chosen character
                    releaseTitleImages();
                    // Images are released before the sprites and the chosen player's images are
                    // loaded.
                    loadSprites();
                    loadPlayerImages(selectedPlayer);

                    score=0;
                    level=0;
                    // Slots 0, 1 and 5 get the same value for both characters; slots 2, 3 and 4
                    // and playerSize are larger for player 1 (16, 16, 5 and 24 against 14, 14, 3
                    // and 20).
                    playerStats[0]=1;
                    playerStats[1]=1;
                    playerStats[5]=35;
                    playerStats[2]= selectedPlayer==0?14:16;
                    playerStats[3]= selectedPlayer==0?14:16;
                    playerStats[4]= selectedPlayer==0?3:5;
                    playerSize=selectedPlayer==0?20:24;

                    // Clears indices 0 to 4 of the three slot arrays; index 5 keeps its previous
                    // value.
                    for(int i=0;i<5;i++){
                        slotCounts[i]=0;
                        slotStates[i]=0;
                        slotTimers[i]=0;
                    }

                    frame=0;
                    // Hands control to mode 11 with frame reset to 0, so the next animation also
                    // starts from its first frame.
                    mode = 11;
                }
                break;
            }
        }
        // The '#' hint is right-aligned (anchor 24 is TOP|RIGHT) at x=174 on every subState; the
        // '*' hint appears only from subState 2 onward.
        drawText(g,"# : "+Texts.get(236),174,213,0,24);
        if(subState>1) drawText(g,"* : "+Texts.get(208),4,213,0,20);
        // Requests a repaint of the whole 176x220 area; serviceRepaints then blocks until that
        // paint finishes, so each call shows exactly one frame before returning.
        repaint(0, 0, 176, 220);
        serviceRepaints();
    }

    /**
     * Draws one frame of the selection panel per call: frames 0 to 6 build up the boxes, headings,
     * two character icons and the highlight, and frames 7 to 10 then loop.
     */
    private void paintPanel(Graphics g){
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 220);

        // Frames 2, 4 and 5 each include a white fill over a region that the next frame redraws,
        // which gives a flash as each part appears.
        switch(frame){
            case 0:
                g.setColor(0x00ff00);
                g.drawLine(20,38,156,38);
                break;

            case 1:
                g.setColor(0x1F5F3F);

                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);

                drawText(g,Texts.get(68),88,35,0,17);

                g.setColor(0x00ff00);
                g.drawLine(28,56,148,56);
                break;

            case 2:
                g.setColor(0x1F5F3F);

                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);

                g.setColor(0x00ff00);

                g.drawLine(22,88,154,88);

                // The left arrow uses anchor 24 (TOP|RIGHT), so it ends at x=20, while the right
                // arrow starts at x=156 with anchor 20.
                g.drawImage(icons[6],20,50,24);
                g.drawImage(icons[7],156,50,20);
                drawText(g,Texts.get(62),88,52,0,17);

                g.setColor(255,255,255);
                g.fillRect(9,30,159,13);
                break;

            case 3:
                g.setColor(0x1F5F3F);

                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);

                g.drawRect(4,64,168,53);

                g.drawRect(31,67,54,47);
                g.drawRect(90,67,54,47);
                g.setColor(0x00ff00);

                g.drawLine(22,138,154,138);

                g.drawImage(icons[6],20,50,24);
                g.drawImage(icons[7],156,50,20);

                g.drawImage(icons[1],47,76,20);
                g.drawImage(icons[2],106,76,20);

                // The two names receive opposite values in the fourth drawText argument,
                // selectedPlayer and 1-selectedPlayer, so exactly one of them is given 1.
                drawText(g,Texts.get(19),59,102,selectedPlayer,17);
                drawText(g,Texts.get(20),118,102,1-selectedPlayer,17);

                drawText(g,Texts.get(68),88,35,0,17);
                drawText(g,Texts.get(62),88,52,0,17);

                break;
            case 4:
                g.setColor(0x1F5F3F);

                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);

                g.drawRect(4,121,168,23);
                g.drawRect(7,124,162,17);
                g.setColor(255,255,255);
                g.fillRect(4,64,168,53);

                g.drawImage(icons[6],20,50,24);
                g.drawImage(icons[7],156,50,20);

                drawText(g,Texts.get(68),88,35,0,17);
                drawText(g,Texts.get(62),88,52,0,17);
                break;

            case 5:
                g.setColor(0x1F5F3F);

                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);
                g.drawRect(4,64,168,53);
                g.drawRect(31,67,54,47);
                g.drawRect(90,67,54,47);

                g.setColor(255,255,255);
                g.fillRect(7,124,162,31);

                g.drawImage(icons[6],20,50,24);
                g.drawImage(icons[7],156,50,20);

                g.drawImage(icons[1],47,76,20);
                g.drawImage(icons[2],106,76,20);

                drawText(g,Texts.get(19),59,102,selectedPlayer,17);
                drawText(g,Texts.get(20),118,102,1-selectedPlayer,17);

                drawText(g,Texts.get(68),88,35,0,17);
                drawText(g,Texts.get(62),88,52,0,17);

                break;
            case 6:
                g.setColor(0x00ff00);
                // The green frame shifts by 60 pixels per player: player 0 gets x=28 with a black
                // inset at 31, and player 1 gets x=88 with the inset at 91.
                g.fillRect(28+selectedPlayer*60+0,64,60,53);
                g.setColor(0, 0, 0);
                g.fillRect(31+selectedPlayer*60+0,67,54,47);

                g.setColor(0x1F5F3F);
                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);
                g.drawRect(4,64,168,53);
                g.drawRect(31,67,54,47);
                g.drawRect(90,67,54,47);
                g.drawRect(4,121,168,23);
                g.drawRect(7,124,162,17);


                g.setColor(0x00ff00);
                g.drawLine(16,138,160,138);

                g.drawImage(icons[6],20,50,24);
                g.drawImage(icons[7],156,50,20);

                g.drawImage(icons[1],47,76,20);
                g.drawImage(icons[2],106,76,20);

                drawText(g,Texts.get(19),59,102,selectedPlayer,17);
                drawText(g,Texts.get(20),118,102,1-selectedPlayer,17);

                drawText(g,Texts.get(68),88,35,0,17);
                drawText(g,Texts.get(62),88,52,0,17);

                break;

            case 7:
            case 8:
            case 9:
            case 10:
                g.setColor(0x00ff00);
                g.fillRect(28+selectedPlayer*60+0,64,60,53);
                g.setColor(0, 0, 0);
                g.fillRect(31+selectedPlayer*60+0,67,54,47);

                g.setColor(0x1F5F3F);
                g.drawRect(4, 30, 168, 16);
                g.drawRect(7, 30, 162, 14);
                g.drawRect(4,64,168,53);
                g.drawRect(31,67,54,47);
                g.drawRect(90,67,54,47);
                g.drawRect(4,121,168,23);
                g.drawRect(7,124,162,17);

                // In frames 7 to 10, frame%6 is 1 to 4, so the arrows spread outward by 2, 4, 6
                // and then 8 pixels before the loop returns to frame 7.
                g.drawImage(icons[6],20-(frame%6)*2,50,24);
                g.drawImage(icons[7],156+(frame%6)*2,50,20);
                g.drawImage(icons[1],47,76,20);
                g.drawImage(icons[2],106,76,20);

                drawText(g,Texts.get(19),59,102,selectedPlayer,17);
                drawText(g,Texts.get(20),118,102,1-selectedPlayer,17);

                drawText(g,Texts.get(68),88,35,0,17);
                drawText(g,Texts.get(62),88,52,0,17);

                // Byte 0 of the selected character's 28-byte block chooses the message: when it is
                // zero, Texts 70 is shown; otherwise the value is printed between Texts 92 and
                // Texts 71.
                if(characterData[selectedPlayer*28]==0)
                    drawText(g,Texts.get(70),88,131,0,17);
                else
                    drawText(g,Texts.get(92)+" "+characterData[selectedPlayer*28]+" "+Texts.get(71),88,131,0,17);
                break;
        }

        drawText(g,"* : "+Texts.get(208),4,213,0,20);
        drawText(g,"# : "+Texts.get(207),174,213,0,24);


        // frames 7..10 loop once the panel has been built up
        frame=frame<10?frame+1:7;
        // Unlike paintScene2, this method requests a repaint of the whole canvas and then waits
        // for it to finish.
        repaint();
        serviceRepaints();

    }


}
