/**
 * Physics object with a center, tile half-extents and two hitboxes. The shown subclasses call
 * move() in update() and accelerate() in render(), so position advances by the previous tick's
 * velocity. Tile probes read the grid through game.camera, act only while moving toward the tested
 * edge, and snap the position to the tile edge on a hit. Collision methods return -1 for no
 * contact or a disabled box, 0 when this body is right of the other, else 1.
 */
public class Body {

	public int kind = 0;

	public int x = 0;
	public int y = 0;

	public int halfWidth = 0;
	public int halfHeight = 0;

	public int hitOffsetX = 0;
	public int hitOffsetY = 0;

	public int hitWidth = 0;
	public int hitHeight = 0;

	public int hitOffsetX2 = 0;
	public int hitOffsetY2 = 0;

	public int hitWidth2 = 0;
	public int hitHeight2 = 0;

	public int velX = 0;
	public int velY = 0;

	public int accelX = 0;
	public int accelY = 0;

	public GameScene game = null;

	public short slot = -1;
	public short layer = -1;

	public short damage = 0;
	public short health = 0;
	public short score = 0;
	public short state = -1;
	public short frame = 0;
	public short flags = 0;
	public short lifeTimer = 0;

	/**
	 * Pairs this body's first hitbox with the other's second. Sizes act as half-extents around the
	 * offset centers, and boxes that only touch do not count; a size of zero or less on either box
	 * disables the check.
	 */
	public int collideHitboxes(Body other) {
		if (other == null)
			return -1;

		if (hitWidth <= 0 || hitHeight <= 0 || other.hitWidth2 <= 0 || other.hitHeight2 <= 0)
			return -1;

		if (Math.abs(x + hitOffsetX - (other.x + other.hitOffsetX2)) >= hitWidth + other.hitWidth2)
			return -1;

		if (Math.abs(y + hitOffsetY - (other.y + other.hitOffsetY2)) >= hitHeight + other.hitHeight2)
			return -1;

		if (x > other.x)
			return 0;

		return 1;
	}

	/**
	 * Mirror of collideHitboxes: this body's second hitbox against the other's first.
	 */
	public int collideHitboxesAlt(Body other) {
		if (other == null)
			return -1;

		if (other.hitWidth <= 0 || other.hitHeight <= 0 || hitWidth2 <= 0 || hitHeight2 <= 0)
			return -1;

		if (Math.abs(x + hitOffsetX2 - (other.x + other.hitOffsetX)) >= hitWidth2 + other.hitWidth)
			return -1;

		if (Math.abs(y + hitOffsetY2 - (other.y + other.hitOffsetY)) >= hitHeight2 + other.hitHeight)
			return -1;

		if (x > other.x)
			return 0;

		return 1;
	}

	public int collideBodies(Body other) {
		if (other == null)
			return -1;

		if (other.halfWidth <= 0 || other.halfHeight <= 0 || halfWidth <= 0 || halfHeight <= 0)
			return -1;

		if (Math.abs(x - other.x) >= halfWidth + other.halfWidth)
			return -1;

		if (Math.abs(y - other.y) >= halfHeight + other.halfHeight)
			return -1;

		if (x > other.x)
			return 0;

		return 1;
	}

	public boolean bumpCeiling() {

		if (halfWidth <= 0)
			return false;

		int x1 = -1;
		int x2 = -1;

		int y1 = -1;
		int y2 = -1;

		int tile = -1;

		if (velY < 0) {
			x1 = x - halfWidth;
			y1 = y - halfHeight;

			y2 = game.camera.rowOf(y1);

			// Probes only when the top edge entered a new row this step; y1 - velY is where the
			// edge was before move() added velY.
			if (game.camera.rowOf(y1 - velY) != y2) {

				// Samples the top edge every tileWidth and clamps the last sample to the right
				// edge, so halfWidth 20 with tileWidth 16 checks x-20, x-4, x+12 and x+20.
				while (x1 <= x + halfWidth) {

					x2 = game.camera.columnOf(x1);

					tile = game.camera.cellAt(x2, y2);

					// Only tile value 2 blocks upward motion; the body is placed halfHeight below
					// the bottom of the blocking row.
					if (tile == 2) {
						y = (y2 + 1) * game.camera.tileHeight + halfHeight;
						return true;
					}

					if (x1 == x + halfWidth)
						return false;

					x1 += game.camera.tileWidth;
					if (x1 > x + halfWidth)
						x1 = x + halfWidth;
				}
			}
		}

		return false;
	}

	public boolean landOnGround() {

		if (halfWidth <= 0)
			return false;

		int x1 = -1;
		int x2 = -1;

		int y1 = -1;
		int y2 = -1;

		int tile = -1;

		if (velY > 0) {
			x1 = x - halfWidth;
			y1 = y + halfHeight;

			y2 = game.camera.rowOf(y1);

			// The row check has no effect: the ground is probed on every step.
			if (game.camera.rowOf(y1 - velY) != y2)
				;
			{

				while (x1 <= x + halfWidth) {

					x2 = game.camera.columnOf(x1);

					tile = game.camera.cellAt(x2, y2);

					// Any positive tile supports the body, unlike ceilings and walls, which need
					// value 2; the bottom edge ends one unit above the row's top.
					if (tile > 0) {
						y = y2 * game.camera.tileHeight - halfHeight - 1;
						return true;
					}

					if (x1 == x + halfWidth)
						return false;

					x1 += game.camera.tileWidth;
					if (x1 > x + halfWidth)
						x1 = x + halfWidth;
				}
			}
		}

		return false;
	}

	public boolean stopAtLeftWall() {

		if (halfHeight <= 0)
			return false;

		int x1 = -1;
		int x2 = -1;

		int y1 = -1;
		int y2 = -1;

		int tile = -1;

		if (velX < 0) {
			x1 = x - halfWidth;
			y1 = y - halfHeight;

			x2 = game.camera.columnOf(x1);

			// As with the ceiling, the wall is tested only when the left edge crossed into a new
			// column this step.
			if (game.camera.columnOf(x1 - velX) != x2) {

				while (y1 <= y + halfHeight) {

					y2 = game.camera.rowOf(y1);

					tile = game.camera.cellAt(x2, y2);

					if (tile == 2) {
						x = (x2 + 1) * game.camera.tileWidth + halfWidth;
						return true;
					}

					if (y1 == y + halfHeight)
						return false;

					y1 += game.camera.tileHeight;
					if (y1 > y + halfHeight)
						y1 = y + halfHeight;
				}
			}
		}

		return false;
	}

	public boolean stopAtRightWall() {

		if (halfHeight <= 0)
			return false;

		int x1 = -1;
		int x2 = -1;

		int y1 = -1;
		int y2 = -1;

		int tile = -1;

		if (velX > 0) {
			x1 = x + halfWidth;
			y1 = y - halfHeight;

			x2 = game.camera.columnOf(x1);

			if (game.camera.columnOf(x1 - velX) != x2) {

				while (y1 <= y + halfHeight) {

					y2 = game.camera.rowOf(y1);

					tile = game.camera.cellAt(x2, y2);

					if (tile == 2) {
						x = x2 * game.camera.tileWidth - halfWidth - 1;
						return true;
					}

					if (y1 == y + halfHeight)
						return false;

					y1 += game.camera.tileHeight;
					if (y1 > y + halfHeight)
						y1 = y + halfHeight;
				}
			}
		}

		return false;
	}

	public void move() {

		x += velX;
		y += velY;
	}

	public void accelerate() {

		velX += accelX;
		velY += accelY;

		++frame;

		// lifeTimer counts down once per call and is held at -1 once it runs out.
		--lifeTimer;
		if (lifeTimer < -1)
			lifeTimer = -1;
	}

	public void update() {
	}

	public void onHit() {
	}

	public void setState(int state) {
	}

	public void drawLabel(String label) {
	}

	public void render() {
	}

};
