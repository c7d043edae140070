/*
 * Checks Body's geometry on hand-built bodies whose positions and extents are pixels shifted left
 * by 8, so one pixel is 256 units. The hitbox tests expect 1 or 0 for a meeting, telling which
 * side the other body lies on, and -1 for none. The tile tests hang a small grid on a stage scene
 * through inGrid and check where a probe leaves a moving body.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The collisions and tile probes that every body of a stage rests on. */
public class BodyTest {

	static Body at(int x, int y) {
		Body body = new Body();
		body.x = x << 8;
		body.y = y << 8;
		return body;
	}

	@Test
	public void hitboxesMeetWithinTheirExtentsAndTellTheSide() {
		Body a = at(100, 50);
		Body b = at(110, 50);
		a.hitWidth = a.hitHeight = 6 << 8;
		b.hitWidth2 = b.hitHeight2 = 5 << 8;
		// Reaches of 6 and 5 px cover the 10 px gap, giving 1 with b on the right and 0 with b at
		// 90 px on the left; at 111 px the edges only touch and are expected not to meet.
		assertEquals(1, a.collideHitboxes(b));
		b.x = 90 << 8;
		assertEquals(0, a.collideHitboxes(b));
		b.x = 111 << 8;
		assertEquals(-1, a.collideHitboxes(b));
		b.x = 110 << 8;
		b.hitWidth2 = 0;
		assertEquals(-1, a.collideHitboxes(b));

		a.halfWidth = a.halfHeight = b.halfWidth = b.halfHeight = 6 << 8;
		assertEquals(1, a.collideBodies(b));
		b.halfWidth = 0;
		assertEquals(-1, a.collideBodies(b));
	}

	@Test
	public void secondaryBoxMeetsThePrimaryBoxAtItsXOffset() {
		Body shock = at(200, 0);
		shock.hitWidth = 20 << 8;
		shock.hitHeight = 1 << 8;
		shock.hitOffsetY = 25 << 8;
		Body left = at(176, 25);
		Body right = at(224, 25);
		left.hitWidth2 = left.hitHeight2 = right.hitWidth2 = right.hitHeight2 = 5 << 8;
		// The shock is 20 px wide, with a hitOffsetY of 25 px to match the bodies' y; with their 5
		// px, a body 24 px off on either side meets it and one 26 px off misses.
		assertEquals(1, left.collideHitboxesAlt(shock));
		assertEquals(0, right.collideHitboxesAlt(shock));
		right.x = 226 << 8;
		assertEquals(-1, right.collideHitboxesAlt(shock));
	}

	/** A 4 x 4 grid of 16 px tiles: ground (1) at column 1 of row 3, a solid block (2) at column 2 of row 1. */
	static Body inGrid(int x, int y, int velX, int velY) {
		GameScene game = Phone.stage("/0");
		game.camera = new TileGrid();
		// Cells are 16 px, so the grid is 64 px square; the body is 8 px wide and 16 px tall.
		game.camera.allocate(4, 4, 16 << 8, 16 << 8);
		game.camera.setCell(1, 3, 1);
		game.camera.setCell(2, 1, 2);
		Body body = at(x, y);
		body.game = game;
		body.halfWidth = 4 << 8;
		body.halfHeight = 8 << 8;
		body.velX = velX << 8;
		body.velY = velY << 8;
		return body;
	}

	@Test
	public void groundAndCeilingStopABodyOnTheirEdge() {
		Body falling = inGrid(24, 41, 0, 2);
		assertTrue(falling.landOnGround());
		// The bottom at 41 + 8 = 49 px is inside row 3 (from 48 px) over the ground, so y is
		// expected one unit above that row: 12288 - 2048 - 1 = 10239.
		assertEquals(3 * 16 * 256 - 8 * 256 - 1, falling.y);
		assertFalse(inGrid(8, 41, 0, 2).landOnGround());
		assertFalse(inGrid(24, 41, 0, -2).landOnGround());

		Body rising = inGrid(40, 38, 0, -2);
		assertTrue(rising.bumpCeiling());
		assertEquals(2 * 16 * 256 + 8 * 256, rising.y);
		assertFalse(inGrid(24, 38, 0, -2).bumpCeiling());
	}

	@Test
	public void wallsStopABodyOnlyAsItCrossesIntoThem() {
		Body right = inGrid(28, 24, 2, 0);
		assertTrue(right.stopAtRightWall());
		// The right edge at 28 + 4 = 32 px has just reached the block's column, so x is expected
		// one unit short: 8192 - 1024 - 1 = 7167. At x 30 the edge already lies within the block.
		assertEquals(2 * 16 * 256 - 4 * 256 - 1, right.x);
		assertFalse(inGrid(30, 24, 2, 0).stopAtRightWall());

		Body left = inGrid(51, 24, -2, 0);
		assertTrue(left.stopAtLeftWall());
		assertEquals(3 * 16 * 256 + 4 * 256, left.x);
		assertFalse(inGrid(51, 56, -2, 0).stopAtLeftWall());
	}

	@Test
	public void eventsAdvanceOnlyForwardOverTheNewlyReachedOnes() {
		EventBuffer events = new EventBuffer();
		events.allocate(3);
		events.add(0, 10, 0);
		events.add(1, 20, 0);
		events.add(2, 30, 0);
		events.add(3, 40, 0);
		assertEquals(3, events.count);
		// Events at 10 and 20 px are reached by 25 px, so indexes 0 to 1 are new; asking for the
		// same point again gives none.
		assertTrue(events.advanceTo(25 << 8));
		assertEquals(0, events.prevIndex);
		assertEquals(1, events.index);
		assertFalse(events.advanceTo(25 << 8));
		assertTrue(events.advanceTo(28 << 8));
		assertTrue(events.index < events.prevIndex);
		assertTrue(events.advanceTo(100 << 8));
		assertEquals(2, events.prevIndex);
		assertEquals(2, events.index);
	}
}
