/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the members this game
 * calls, implemented by DirectUtils on MIDP graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

	int FLIP_HORIZONTAL = 0x2000;
	int FLIP_VERTICAL = 0x4000;
	int ROTATE_90 = 90;
	int ROTATE_180 = 180;
	int ROTATE_270 = 270;

	/**
	 * Draws the image flipped as the flip bits say, then turned counter-clockwise by the rotation
	 * (0, 90, 180 or 270) in the low bits; the anchor applies to the result.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);

	/** The primitives drawn next on this Graphics take this colour, alpha included. */
	void setARGBColor(int argbColor);
}
