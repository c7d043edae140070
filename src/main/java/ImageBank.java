/*
 * Fixed-capacity list of images that sprite and tile layers index into; allocate() must run before
 * adding, and every add method ignores images once the bank is full.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageBank {

	public int capacity = 0;
	public int count = 0;

	public Image images[] = null;

	public void allocate(int n) {

		images = null;

		capacity = n;
		count = 0;

		if (n > 0)
			images = new Image[capacity];
	}

	public void add(Image image) {

		if (count >= capacity)
			return;

		images[count] = image;
		++count;
	}

	public void addTiles(Image image, int tileWidth, int tileHeight) {

		if (count >= capacity || image == null)
			return;

		if (tileWidth <= 0 || tileHeight <= 0)
			return;

		int x = 0;
		int y = 0;

		// Tiles past the bank's capacity are dropped, as add() drops a full bank's image.
		while (y < image.getHeight() && count < capacity) {

			// Cuts the sheet row by row into new transparent images, so a 32x16 sheet of 8x8 tiles
			// adds eight images with the top row first; if the sheet width is not a multiple of
			// tileWidth, the last tile of each row is partly blank.
			images[count] = DirectUtils.createImage(tileWidth, tileHeight, 0x00000000);

			images[count].getGraphics().drawImage(
				image,
				-x, -y,
				Graphics.TOP | Graphics.LEFT);

			++count;

			x += tileWidth;
			if (x >= image.getWidth()) {

				x = 0;
				y += tileHeight;
			}
		}
	}

	public void addOffsetImage(Image image, int x, int y, int width, int height) {

		if (count >= capacity || image == null)
			return;
		if (width <= 0 || height <= 0)
			return;

		images[count] = DirectUtils.createImage(width, height, 0x00000000);

		images[count].getGraphics().drawImage(
			image,
			-x, -y,
			Graphics.TOP | Graphics.LEFT
		);

		++count;
	}

}
