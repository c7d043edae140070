/*
 * Shared drawing target for sprite and tile layers: setImage() binds an offscreen image and caches
 * its size, its Graphics and a DirectGraphics wrapper, and setBank() supplies the images drawn
 * onto it.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsBase {

	protected ImageBank bank = null;

	protected int width = 0;
	protected int height = 0;

	protected Image image = null;
	protected Graphics graphics = null;
	protected DirectGraphics directGraphics = null;

	public void setBank(ImageBank b) {
		bank = null;
		bank = b;
	}

	public void setImage(Image i) {

		image = null;
		graphics = null;
		directGraphics = null;

		image = i;

		// A null image clears both graphics handles but keeps the old width and height.
		if (image == null)
			return;

		width = image.getWidth();
		height = image.getHeight();

		graphics = image.getGraphics();
		directGraphics = DirectUtils.getDirectGraphics(graphics);
	}

	public static int rgb(int r, int g, int b) {
		return (b | (g << 8) | (r << 16));
	}

	public static int argb(int a, int r, int g, int b) {
		return (b | (g << 8) | (r << 16) | (a << 24));
	}

	public static int withAlpha(int a, int argb) {
		return (argb | (a << 24));
	}

}
