/*
 * Stands in for a handset maker's Canvas subclass that no registry serves, so that the game
 * compiles and runs on a plain MIDP 2.0 host. This stand-in adds only the member the game calls
 * that Canvas lacks: the static getFont. Everything else, getGameAction included, is Canvas's own
 * and stays open to overriding.
 */
package com.alcatelonetouchx;

import javax.microedition.lcdui.Font;

public abstract class CanvasPlus extends javax.microedition.lcdui.Canvas {
   /**
    * Answers the platform font for the given face, style and size, as Font.getFont does.
    */
   public static Font getFont(int face, int style, int size) {
      return Font.getFont(face, style, size);
   }
}
