/**
 * Holds a byte grid of columns by rows cells stored row by row at column + row * columns, with its
 * size in pixels derived from the tile size. cells stays null until allocate is given a positive
 * cell count, and setCellAt rejects an index outside the array by returning false. Reads answer 2
 * for a column off either side and -1 for a row above or below, with the column tested first.
 */
public class TileGrid {
	public int tileWidth = 16;
	public int tileHeight = 16;
	public int originX = 0;
	public int originY = 0;
	public int columns = 0;
	public int rows = 0;
	public int pixelWidth = 0;
	public int pixelHeight = 0;
	byte[] cells = null;

	public void allocate(int columns, int rows, int tileWidth, int tileHeight) {
		cells = null;
		this.columns = columns;
		this.rows = rows;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.pixelWidth = columns * tileWidth;
		this.pixelHeight = rows * tileHeight;
		if (columns * rows > 0) {
			cells = new byte[columns * rows];
		}
	}

	public boolean setCellAt(int index, int value) {
		if (index < 0 || index >= this.columns * this.rows) {
			return false;
		}
		cells[index] = (byte)value;
		return true;
	}

	public boolean setCell(int column, int row, int value) {
		return setCellAt(column + row * this.columns, value);
	}

	public int columnOf(int x) {
		return x / this.tileWidth;
	}

	public int rowOf(int y) {
		if (y < 0 || y >= this.pixelHeight) {
			return -1;
		}
		return y / this.tileHeight;
	}

	public int cellAtPixel(int x, int y) {
		if (x < 0 || x >= this.pixelWidth) {
			return 2;
		}
		if (y < 0 || y >= this.pixelHeight) {
			return -1;
		}
		return this.cells[x / this.tileWidth + y / this.tileHeight * this.columns];
	}

	public int cellAt(int column, int row) {
		if (column < 0 || column >= this.columns) {
			return 2;
		}
		if (row < 0 || row >= this.rows) {
			return -1;
		}
		return this.cells[column + row * this.columns];
	}
}
