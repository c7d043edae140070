/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. It does the drawing on
 * MicroEmulator's MIDP classes: flips and rotations through Graphics.drawRegion, ARGB colours on
 * the AWT Graphics2D behind a J2SEDisplayGraphics, and mutable images that keep transparency.
 */
package com.nokia.mid.ui;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {

			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), toTransform(manipulation), x, y,
						anchor);
			}

			public void setARGBColor(int argbColor) {
				((J2SEDisplayGraphics) g).getGraphics().setColor(new Color(argbColor, true));
			}
		};
	}

	/**
	 * A vertical flip is a horizontal one turned by 180 degrees; a counter-clockwise turn is the
	 * clockwise MIDP transform of 360 less it, and MIDP mirrors before it turns.
	 */
	static int toTransform(int manipulation) {
		boolean mirror = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
		int rotation = manipulation & ~(DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL);
		if ((manipulation & DirectGraphics.FLIP_VERTICAL) != 0) {
			mirror = !mirror;
			rotation += 180;
		}
		switch ((360 - rotation % 360) % 360) {
		case 0:
			return mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
		case 90:
			return mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
		case 180:
			return mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
		case 270:
			return mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
		default:
			throw new IllegalArgumentException("manipulation " + manipulation);
		}
	}

	/** A mutable image with every pixel set to argb, alpha kept. */
	public static Image createImage(int width, int height, int argb) {
		return new ArgbImage(width, height, argb);
	}

	/** MicroEmulator's mutable image with an ARGB picture behind it in place of its opaque one. */
	static class ArgbImage extends J2SEMutableImage {

		private final BufferedImage picture;

		ArgbImage(int width, int height, int argb) {
			super(width, height);
			picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			int[] pixels = new int[width * height];
			Arrays.fill(pixels, argb);
			picture.setRGB(0, 0, width, height, pixels, 0, width);
		}

		public java.awt.Image getImage() {
			return picture;
		}

		public Graphics getGraphics() {
			java.awt.Graphics2D g = picture.createGraphics();
			g.setClip(0, 0, getWidth(), getHeight());
			Graphics graphics = new J2SEDisplayGraphics(g, this);
			graphics.setColor(0);
			return graphics;
		}
	}
}
