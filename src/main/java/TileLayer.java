/*
 * Scrollable tile map drawn onto its bound image. setup() sizes a row-major grid of bank image
 * indices and setTile() fills it. render() draws only the rows and columns that overlap the image
 * at the current offsetX and offsetY, and leaves negative entries blank.
 */
import javax.microedition.lcdui.Graphics;

public class TileLayer extends GraphicsBase {

	public int tileWidth = 8;
	public int tileHeight = 8;

	public int offsetY = 0;
	public int offsetX = 0;

	public int cols = 0;
	public int rows = 0;

	public int pixelWidth = 0;
	public int pixelHeight = 0;

	public short tiles[] = null;
	public boolean visible = true;

	public void setup(int cols, int rows, int tileWidth, int tileHeight) {

		tiles = null;

		this.cols = cols;
		this.rows = rows;

		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;

		pixelWidth = this.cols * this.tileWidth;
		pixelHeight = this.rows * this.tileHeight;

		if (this.cols * this.rows > 0)
			tiles = new short[this.cols * this.rows];
	}

	public boolean setTileIndex(int index, int tileIndex) {

		if (index >= cols * rows)
			return false;

		tiles[index] = (short) tileIndex;
		return true;
	}

	public boolean setTile(int x, int y, int tileIndex) {
		return setTileIndex(x + y * cols, tileIndex);
	}

	public void render() {

		if (!visible)
			return;

		int rowX = 0;
		int rowY = 0;

		int colX = 0;
		int colY = 0;

		int startCol = 0;
		int startRow = 0;

		int cellX = 0;
		int cellY = 0;

		int tileIndex = 0;
		int imageIndex = 0;

		int colCount = 0;
		int rowCount = 0;

		// offsetX scrolls columns horizontally. A negative offset skips whole tiles and leaves a
		// partial shift; for example, -20 with 8-pixel tiles gives startCol 2 and colX -4.
		if (offsetX >= 0) {
			startCol = 0;
			colX = offsetX;
		} else {
			startCol = -offsetX / tileWidth;
			colX = -(-offsetX % tileWidth);
		}

		// Rounds up so a partly visible last column is drawn; for a 100-pixel-wide image, 8-pixel
		// tiles and colX -4 this gives 104 / 8 = 13 columns.
		colCount = (width - colX) / tileWidth;

		if ((width - colX) % tileWidth != 0)
			++colCount;

		// Clips to the map's right edge; if startCol lies past it, the count goes negative and the
		// column loop does not run.
		if (startCol + colCount > cols)
			colCount = cols - startCol;

		/*
		 * For each row.
		 */

		if (offsetY >= 0) {
			startRow = 0;
			rowY = offsetY;
		} else {
			startRow = -offsetY / tileHeight;
			rowY = -(-offsetY % tileHeight);
		}

		// Rows use offsetY in the same way, vertically.
		rowCount = (height - rowY) / tileHeight;

		if ((height - rowY) % tileHeight != 0)
			++rowCount;

		if (startRow + rowCount > rows)
			rowCount = rows - startRow;

		cellY = rowY;
		// Index of the top-left visible cell; each row walks right from it, and the next row
		// starts cols cells further on.
		tileIndex = startCol + startRow * cols;

		for (int y = 0; y < rowCount; ++y) {

			cellX = colX;
			imageIndex = tileIndex;

			/*
			 * For each column.
			 */

			for (int x = 0; x < colCount; ++x) {

				if (tiles[imageIndex] >= 0) {
					graphics.drawImage(
						bank.images[tiles[imageIndex]],
						cellX, cellY,
						Graphics.TOP | Graphics.LEFT);
				}

				cellX += tileWidth;
				++imageIndex;
			}

			cellY += tileHeight;
			tileIndex += cols;
		}
	}

};
