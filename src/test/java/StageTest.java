/*
 * Runs stage "/0" on bare GameScene objects from Phone.stage. Through update() calls and direct
 * field changes, it checks how the stage file fills the grid and event list, how events spawn
 * sprites, how the camera follows, and what stomps, hits and pickups do. running() gives a scene
 * whose player has reached state 1; find() returns the first sprite of a class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The rules of a stage as GameScene runs it: stage file, spawns, camera, and what the player meets. */
public class StageTest {

	static GameScene running() {
		GameScene game = Phone.stage("/0");
		Phone.waitFor("the player on the ground", () -> {
			game.update();
			return game.player.state == 1;
		}, 5000);
		return game;
	}

	static Body find(GameScene game, Class<?> kind) {
		for (Body body : game.sprites) {
			if (kind.isInstance(body)) {
				return body;
			}
		}
		throw new AssertionError("no " + kind.getName());
	}

	@Test
	public void stageFileGivesTilesSurfacesAndEventsAfterThePadding() {
		GameScene game = Phone.stage("/0");
		// Padding columns are 3/32 of the buffer width, for example 22 for a 240 px buffer, making
		// 82 columns in all.
		int pad = 3 * game.bufferWidth / 32;
		assertEquals(pad + 60, game.camera.columns);
		assertEquals(2, game.camera.cellAt(pad - 2, 3));
		assertEquals(0, game.camera.cellAt(pad - 1, 3));
		assertEquals(2, game.camera.cellAt(pad, 3));
		// Grid cell types and tile-layer indexes differ: cell 2 shows tile 2 here and tile 1 at
		// row 2, and an empty cell 0 shows -1.
		assertEquals(2, game.tileLayers[0].tiles[pad + 3 * game.tileLayers[0].cols]);
		assertEquals(0, game.camera.cellAt(pad + 20, 3));
		assertEquals(-1, game.tileLayers[0].tiles[pad + 20 + 3 * game.tileLayers[0].cols]);
		assertEquals(2, game.camera.cellAt(pad + 32, 2));
		assertEquals(1, game.tileLayers[0].tiles[pad + 32 + 2 * game.tileLayers[0].cols]);
		assertEquals(15, game.events.count);
		assertEquals(6, game.events.types[0]);
		assertEquals(pad * 16 + 60, game.events.xValues[0]);
		assertEquals(30, game.events.yValues[0]);
	}

	@Test
	public void eventsSpawnEachKindAsTheCameraReachesThem() {
		GameScene game = Phone.stage("/0");
		Set<Class<?>> seen = new HashSet<>();
		for (int i = 0; i < 250; i++) {
			// The player moves 4 px a frame from 88 px, about 1000 px in all, taking the camera
			// over every event.
			game.player.x = (88 + 4 * i) << 8;
			game.update();
			for (Body body : game.sprites) {
				if (body != null) {
					seen.add(body.getClass());
				}
			}
		}
		for (Class<?> kind : new Class<?>[] { Crawler.class, Puff2.class, Projectile.class, Player.class, Monster.class, Seeker.class }) {
			assertTrue(kind.getName(), seen.contains(kind));
		}
	}

	@Test
	public void cameraEasesAQuarterAndStaysInsideTheStageWhileHillsLag() {
		GameScene game = Phone.stage("/0");
		int start = game.cameraX;
		int target = game.focusOffsetX - game.player.x;
		game.update();
		// The camera moves a quarter of the remaining way each frame: from 0 toward -8000 it would
		// reach -2000.
		assertEquals(start + ((target - start) >> 2), game.cameraX);
		assertEquals(0, game.camera.originX);

		for (int i = 0; i < 60; i++) {
			game.player.x = game.camera.pixelWidth - (20 << 8);
			game.update();
		}
		// At the right end, the grid's origin is expected at buffer width less stage width, in
		// scaled units. Layer 0 follows it in pixels, and layer 1's offset stays greater, so it
		// scrolls less.
		assertEquals((game.bufferWidth << 8) - game.camera.pixelWidth, game.camera.originX);
		assertTrue(game.camera.originY >= (game.bufferHeight << 8) - game.camera.pixelHeight);
		assertEquals(game.camera.originX >> 8, game.tileLayers[0].offsetX);
		assertTrue(game.tileLayers[1].offsetX > game.tileLayers[0].offsetX);
	}

	@Test
	public void jumpOntoAnEnemyStompsItAndBounces() {
		GameScene game = running();
		game.addCutworm(game.player.x + (60 << 8), 43 << 8);
		Body crawler = find(game, Crawler.class);
		game.player.x = crawler.x;
		game.player.y = crawler.y - (30 << 8);
		game.player.setState(3);
		Phone.waitFor("the stomp", () -> {
			game.update();
			return crawler.health <= 0;
		}, 3000);
		assertEquals(4, crawler.state);
		assertEquals(2, game.player.state);
		assertEquals(20, game.player.score);
	}

	@Test
	public void sideHitCostsEnergyOnceWithinTheGraceTime() {
		GameScene game = running();
		game.addHedgehogEnemy(game.player.x, game.player.y);
		Body hedgehog = find(game, Projectile.class);
		game.update();
		assertEquals(36 - 8, game.player.health);
		assertEquals(5, game.player.state);
		// A side hit costs 8 of 36, and lifeTimer then gives grace, so a second overlap on the
		// next frame costs nothing.
		assertTrue(game.player.lifeTimer > 0);
		hedgehog.x = game.player.x;
		hedgehog.y = game.player.y;
		game.update();
		assertEquals(36 - 8, game.player.health);
	}

	@Test
	public void hundredCoinsGiveALifeOrPointsAfterAFinishedRun() {
		GameScene game = running();
		game.player.coins = 99;
		game.addLemon(game.player.x, game.player.y, 0);
		game.update();
		assertEquals(5, game.player.lives);
		assertEquals(0, game.player.coins);
		assertEquals(20, game.player.score);

		game.clearCount = 1;
		game.player.coins = 98;
		game.addLemon(game.player.x, game.player.y, 2);
		game.update();
		assertEquals(5, game.player.lives);
		assertEquals(3, game.player.coins);
		// After a finished run (clearCount 1), crossing 100 coins is expected to give 5000 points
		// in place of a life; this lemon takes 98 coins to 103, leaving 3, and is worth 100.
		assertEquals(20 + 100 + 5000, game.player.score);
	}

	@Test
	public void luckyChasesEnemiesWhileItsTimerRuns() {
		GameScene game = running();
		game.addCutworm(game.player.x + (80 << 8), 43 << 8);
		Body crawler = find(game, Crawler.class);
		game.addBonus(game.player.x, game.player.y);
		Seeker lucky = game.seeker;
		game.update();
		// The bonus is expected to start a 140-frame timer, read as 139 after one frame, and give
		// 300 points; the Seeker's catch later adds 20.
		assertEquals(140, game.player.lifeTimer + 1);
		assertEquals(300, game.player.score);
		Phone.waitFor("the catch", () -> {
			game.update();
			return crawler.health <= 0;
		}, 3000);
		assertEquals(320, game.player.score);
		game.player.lifeTimer = 0;
		game.update();
		assertEquals(5, lucky.state);
	}

	@Test
	public void artSheetWithMoreTilesThanSlotsFillsTheBankOnly() {
		Phone.stage("/0");
		ImageBank bank = new ImageBank();
		bank.allocate(2);
		bank.addTiles(javax.microedition.lcdui.Image.createImage(30, 10), 10, 10);
		// A 30 x 10 sheet cut into 10 px tiles has three tiles, but the bank holds two.
		assertEquals(2, bank.count);
	}
}
