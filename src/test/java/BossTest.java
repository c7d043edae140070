/*
 * Runs boss stages tick by tick on bare GameScene objects from Phone.bossStage, with no keys
 * pressed. Each test sets positions and state numbers directly, calls update() or the player's
 * onHit(), and reads states, energy and velocity back. fight() gives the common start: a boss in
 * state 1 and a player in state 10 whose lifeTimer has run out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The boss fight as GameScene runs it: the attack script, the stomp, contact and the landing shock. */
public class BossTest {

	static GameScene fight(int level) {
		GameScene game = Phone.bossStage(level);
		Phone.waitFor("the boss on the ground", () -> {
			game.update();
			return game.boss.state == 1 && game.player.state == 10 && game.player.lifeTimer <= 0;
		}, 5000);
		return game;
	}

	@Test
	public void scriptRunsItsStatesInOrderAndWaitsBeforeRepeating() {
		GameScene game = Phone.bossStage(1);
		game.player.lives = 100;
		List<Integer> entered = new ArrayList<>();
		int waited = 0;
		int before = game.boss.state;
		for (int tick = 0; entered.size() < 4; tick++) {
			assertTrue(tick < 2000);
			game.update();
			// Only moves out of state 1 are recorded, so entered holds the script's states in
			// order; waited counts the ticks spent back in state 1 after the third.
			if (before == 1 && game.boss.state != 1) {
				entered.add((int) game.boss.state);
			}
			if (entered.size() == 3 && game.boss.state == 1) {
				waited++;
			}
			before = game.boss.state;
		}
		assertEquals(java.util.Arrays.asList(2, 9, 6, 2), entered);
		assertTrue(waited >= 5);
	}

	@Test
	public void stompTakesTheBossEnergyAndBouncesThePlayerAway() {
		GameScene game = fight(0);
		Boss boss = game.boss;
		int health = boss.health;
		game.player.x = boss.x;
		game.player.y = boss.y - (30 << 8);
		game.player.setState(15);
		game.player.onHit();
		assertEquals(health - 5, boss.health);
		assertEquals(13, boss.state);
		assertEquals(12, game.player.state);
		// pixelWidth >> 1 is the stage's middle in the same units as x: a boss in the left half is
		// expected to send the player right at 2000, otherwise left.
		assertEquals(boss.x < game.camera.pixelWidth >> 1 ? 2000 : -2000, game.player.velX);
	}

	@Test
	public void touchingTheBossCostsEnergyAndKnocksThePlayerAway() {
		GameScene game = fight(0);
		game.boss.setState(3);
		game.player.x = game.boss.x + (10 << 8);
		int health = game.player.health;
		game.player.onHit();
		assertEquals(health - game.boss.damage, game.player.health);
		assertEquals(16, game.player.state);
		assertEquals(2000, game.player.velX);
	}

	@Test
	public void landingShockReachesAsFarOnEitherSide() {
		for (int side : new int[] { -190, 190 }) {
			GameScene game = fight(0);
			game.boss.x = 240 << 8;
			game.boss.setState(5);
			// The boss stands at 240 px with the player 190 px to either side; the player's state
			// is read one update after the boss's state turns 0.
			game.player.x = game.boss.x + (side << 8);
			Phone.waitFor("the landing", () -> {
				game.update();
				return game.boss.state == 0;
			}, 3000);
			game.update();
			assertEquals("side " + side, 16, game.player.state);
		}
	}

	@Test
	public void backAndFishStatesLastUntilTheRecoilIsSpent() {
		for (int recoil : new int[] { 6, 7 }) {
			GameScene game = fight(1);
			game.boss.setState(recoil);
			int ticks = 0;
			while (game.boss.state == recoil) {
				game.update();
				ticks++;
			}
			// A recoil of 3000 braked by 800 a tick takes four ticks or more.
			assertTrue("state " + recoil + ": " + ticks, ticks >= 4);
		}
	}
}
