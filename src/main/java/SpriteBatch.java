/*
 * Per-frame draw list for one layer. add() drops requests that lie off the bound image or name a
 * missing bank image, and stores the rest in parallel arrays. drawAll() draws them in reverse
 * order, so the first sprite added ends up on top.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteBatch extends GraphicsBase {

	public int capacity = 0;
	public int count = 0;

	public short transforms[] = null;
	public short ys[] = null;
	public short xs[] = null;
	public short imageIndices[] = null;

	public boolean visible = true;

	public void allocate(int n) {

		transforms = null;
		ys = null;
		xs = null;
		imageIndices = null;

		capacity = n;
		count = 0;

		if (n > 0) {
			transforms = new short[capacity];
			ys = new short[capacity];
			xs = new short[capacity];
			imageIndices = new short[capacity];
		}
	}

	/**
	 * Only the count is cleared; the arrays are reused for the next frame.
	 */
	public void reset() {
		count = 0;
	}

	public void add(int transform, int y, int x, int imageIndex) {

		if (bank == null)
			return;

		if (count >= capacity)
			return;

		if (imageIndex < 0 || imageIndex >= bank.count)
			return;

		if (bank.images[imageIndex] == null)
			return;

		int w = bank.images[imageIndex].getWidth();
		int h = bank.images[imageIndex].getHeight();

		// Drops only sprites entirely outside the target; a sprite that crosses an edge is kept
		// and clipped when drawn.
		if (y >= height || y + h < 0 || x >= width || x + w < 0)
			return;

		transforms[count] = (short) transform;
		ys[count] = (short) y;
		xs[count] = (short) x;
		imageIndices[count] = (short) imageIndex;
		++count;
	}

	public void drawAll() {

		if (!visible || bank == null || image == null)
			return;

		for (int i = count - 1; i >= 0; --i) {

			if (imageIndices[i] < 0)
				continue;

			directGraphics.drawImage(
				bank.images[imageIndices[i]], xs[i], ys[i],
				Graphics.TOP | Graphics.LEFT,
				transforms[i]
			);
		}
	}

}
