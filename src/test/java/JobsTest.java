/*
 * Plays DoDo end to end on MicroEmulator through Phone, one test per feature. Keys are tapped as a
 * player taps them, and results are read from DoDo's private fields by reflection (state and
 * subState, playPhase, levelIndex), from pixels of the canvas buffer, and from text that
 * DeviceControl prints. Each test begins with a fresh Phone.start(). The static setting flags on
 * GameScene outlive a start, so assertions on them are written against the value first found.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** One test for each job of the game, run as a player runs it: DoDo on the phone, driven by keys. */
public class JobsTest {

	@Test
	public void job01_startUpShowsLogoThenWarningThenMenu() {
		Phone phone = Phone.start();
		// State 1 is the logo screen; its colour is checked at the centre once subState 3 is
		// reached and the fade has ended.
		assertEquals(1, phone.get("state"));
		Phone.waitFor("the logo", () -> phone.at(1, 3) && !phone.canvas.fadeActive, 5000);
		assertEquals(Phone.LOGO, phone.pixel(phone.canvas.bufferWidth / 2, phone.canvas.bufferHeight / 2));
		Phone.waitFor("the warning screen", () -> phone.at(2, 3), 8000);
		phone.toMenu();
	}

	@Test
	public void job02_menuListCursorWrapsAndRightSoftGoesBack() {
		Phone phone = Phone.start().toMenu();
		phone.tap(Phone.RIGHT_SOFT);
		assertEquals(2, phone.get("menuFocus"));
		// The cursor starts at 0 of six entries, so UP wraps it to 5 and DOWN brings it back to 0.
		phone.tap(Phone.UP);
		assertEquals(5, phone.get("menuCursor"));
		phone.tap(Phone.DOWN);
		assertEquals(0, phone.get("menuCursor"));
		phone.tap(Phone.RIGHT_SOFT);
		assertEquals(1, phone.get("menuFocus"));
	}

	@Test
	public void job03_vibrationSettingFlipsAndGatesTheVibrator() {
		Phone phone = Phone.start().toMenu();
		boolean before = GameScene.vibrateEnabled;
		phone.choose(0);
		assertEquals(!before, GameScene.vibrateEnabled);
		assertEquals(before ? "震动 关" : "震动 开", phone.midlet.menuLabels[0].toString());
		GameScene.vibrateEnabled = false;
		// vibrate() is expected to reach the vibrator only while the flag is set; the printed line
		// carries the frequency, here 80.
		assertFalse(printed(() -> GameScene.vibrate(80, 1000L)).contains("vibra"));
		GameScene.vibrateEnabled = true;
		assertTrue(printed(() -> GameScene.vibrate(80, 1000L)).contains("vibra 80"));
	}

	@Test
	public void job04_backlightSettingFlipsLabelAndLights() {
		Phone phone = Phone.start().toMenu();
		boolean before = GameScene.lightsEnabled;
		String out = printed(() -> phone.choose(1));
		assertEquals(!before, GameScene.lightsEnabled);
		assertEquals(before ? "背光 关" : "背光 开", phone.midlet.menuLabels[1].toString());
		// Light 0 is expected at level 100 when the switch turns on and at 0 when it turns off.
		assertTrue(out, out.contains(before ? "lights 0 at 0" : "lights 0 at 100"));
	}

	@Test
	public void job05_helpDrawsTheControlsOverTheList() {
		Phone phone = Phone.start().toMenu();
		phone.choose(2);
		int rgb = phone.pixel(6, 6);
		// The help is expected to leave a strongly blue, low-red pixel near the corner: blue above
		// 0xF0 and red below 0x50.
		assertTrue(Integer.toHexString(rgb), (rgb & 0xFF) > 0xF0 && (rgb >> 16) < 0x50);
	}

	@Test
	public void job06_rankingShowsTheTableAndAnyKeyReturns() {
		Phone phone = Phone.start().toMenu();
		phone.midlet.rankNames[0] = new StringBuffer("Ada");
		phone.choose(3);
		Phone.waitFor("the ranking", () -> phone.at(4, 3) && !phone.canvas.wipeActive, 5000);
		assertEquals(0xFEC49E, phone.pixel(8, 8));
		// DOWN stands for any key here, and the ranking is expected to give way to the menu.
		phone.tap(Phone.DOWN);
		phone.waitForMenu();
	}

	@Test
	public void job07_aboutShowsLogoAndAnyKeyReturns() {
		Phone phone = Phone.start().toMenu();
		phone.choose(4);
		Phone.waitFor("the about screen", () -> phone.at(5, 3) && !phone.canvas.wipeActive, 5000);
		assertEquals(Phone.LOGO, phone.pixel(phone.canvas.bufferWidth / 2, 20));
		phone.tap(Phone.FIVE);
		phone.waitForMenu();
	}

	@Test
	public void job08_exitWritesSettingsAndRankingForTheNextStart() {
		Phone phone = Phone.start().toMenu();
		boolean vibrate = GameScene.vibrateEnabled;
		phone.midlet.rankNames[2] = new StringBuffer("Grace");
		phone.midlet.rankScores[2] = 250;
		phone.choose(0);
		// UP wraps the cursor from 0 to entry 5, the last one, which ends the MIDlet.
		phone.tap(Phone.UP);
		phone.tap(Phone.FIVE);
		Phone.waitFor("the MIDlet to end", () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof DoDo), 5000);
		// The flag is set back before the new start, so the next assertion holds only if that
		// start reads the flipped setting from the record.
		GameScene.vibrateEnabled = vibrate;
		Phone next = Phone.start();
		assertEquals(!vibrate, GameScene.vibrateEnabled);
		assertEquals("Grace", next.midlet.rankNames[2].toString());
		assertEquals(250, next.midlet.rankScores[2]);
	}

	@Test
	public void job09_startPicksLevelZeroWithHintsOrTheHeldLevel() {
		Phone phone = Phone.start().toMenu().startGame();
		assertEquals(0, phone.get("levelIndex"));
		assertTrue(phone.canvas.showHints);
		phone.tap(Phone.RIGHT_SOFT);
		phone.tap(Phone.RIGHT_SOFT);
		// Held keys pick the level: right soft with 3 is expected to give 12 without hints, as
		// left soft with 5 gives 4 and star with 5 gives 24 in later tests.
		phone.waitForMenu().startGame(Phone.RIGHT_SOFT, '3');
		assertEquals(12, phone.get("levelIndex"));
		assertFalse(phone.canvas.showHints);
	}

	@Test
	public void job10_playerRunsJumpsAndStompsOnTheStage() {
		GameScene game = Phone.stage("/0");
		Phone.step(game, 60);
		assertEquals(1, game.player.state);
		int x = game.player.x;
		Phone.step(game, 5);
		assertTrue(game.player.x > x);
		int low = jumpHeight(game, 1);
		int high = jumpHeight(game, 4);
		// Holding 5 for four frames is expected to lift the player more than 8 px above a
		// one-frame tap.
		assertTrue(low + " < " + high, low > 0 && high > low + 8);
	}

	/** Pixels the player rises when 5 is held for that many frames from the ground. */
	static int jumpHeight(GameScene game, int held) {
		Phone.waitFor("ground", () -> {
			game.update();
			return game.player.state == 1;
		}, 5000);
		int ground = game.player.y;
		int top = ground;
		game.keyPressed(Phone.FIVE);
		for (int i = 0; i < 16; i++) {
			if (i == held) {
				game.keyReleased(Phone.FIVE);
			}
			game.update();
			// y grows downward, so the peak is the least y seen over 16 frames; >> 8 turns its
			// distance from the ground into pixels.
			top = Math.min(top, game.player.y);
		}
		return (ground - top) >> 8;
	}

	@Test
	public void job11_fallingCostsALifeThenGameOverShowsOver() {
		Phone phone = Phone.start().toMenu().startGame();
		GameScene game = phone.canvas;
		phone.arrange(() -> {
			game.player.lives = 1;
			// 6000 units is about 23 px below the stage's bottom; arrange() sets this while
			// paused, so no frame runs on a half-set player.
			game.player.y = game.camera.pixelHeight + 6000;
		});
		Phone.waitFor("a respawn", () -> game.player.lives == 0 && game.player.state == 3 && game.player.y < 0, 5000);
		phone.arrange(() -> game.player.y = game.camera.pixelHeight + 6000);
		// The second fall ends the run; either phase 11 or subState 5 of the play state counts as
		// the game-over screen.
		Phone.waitFor("the game-over screen", () -> phone.get("playPhase") == 11 || phone.at(Phone.PLAY, 5), 8000);
		assertEquals(0x3C3C3C, phone.pixel(phone.canvas.bufferWidth / 2, phone.canvas.bufferHeight / 2));
	}

	@Test
	public void job12_clearingAStageLoadsTheNextTurned() {
		Phone phone = Phone.start().toMenu().startGame();
		GameScene game = phone.canvas;
		Phone.waitFor("running", () -> game.player.state == 1, 5000);
		phone.arrange(() -> game.player.x = game.camera.pixelWidth - 20 * 256);
		Phone.waitFor("the walk out", () -> phone.get("playPhase") == 5, 3000);
		// Reaching 20 px before the right end starts the walk out (phase 5); the HUD then slides
		// to x -69 and the sky shrinks to 0 before level 1 loads.
		Phone.waitFor("the HUD out", () -> game.hudX == -69 && game.skyHeight == 0, 5000);
		Phone.waitFor("the next level", () -> phone.get("levelIndex") == 1, 5000);
		Phone.waitFor("its stage", () -> phone.get("playPhase") == 2, 3000);
		assertEquals(90, game.orientation);
		// Level 1 is expected turned by 90 degrees, so the buffer's width is the canvas height.
		assertEquals(game.getHeight(), game.bufferWidth);
	}

	@Test
	public void job13_pauseGoesOnOrReturnsToMenu() {
		Phone phone = Phone.start().toMenu().startGame();
		phone.tap(Phone.LEFT_SOFT);
		assertEquals(4, phone.get("playPhase"));
		int x = phone.canvas.player.x;
		Phone.pause(300);
		assertEquals(x, phone.canvas.player.x);
		phone.tap(Phone.LEFT_SOFT);
		assertEquals(3, phone.get("playPhase"));
		phone.tap(Phone.RIGHT_SOFT);
		phone.tap(Phone.RIGHT_SOFT);
		phone.waitForMenu();
	}

	@Test
	public void job14_bossStageFightsAndABeatenBossLetsThePlayerLeave() {
		Phone phone = Phone.start().toMenu().startGame(Phone.LEFT_SOFT, '5');
		assertEquals(4, phone.get("levelIndex"));
		GameScene game = phone.canvas;
		// Set by hand so the boss help shows, as on a run from level 0, though this run starts at
		// level 4; left soft then dismisses it.
		game.showBossHelp = true;
		Phone.waitFor("the help of a level-0 run", () -> phone.get("playPhase") == 8, 8000);
		phone.tap(Phone.LEFT_SOFT);
		assertFalse(game.showBossHelp);
		Phone.waitFor("the boss script", () -> game.boss.scriptLength > 0, 5000);
		stomp(phone);
		Phone.waitFor("the boss parked", () -> game.boss.state == 15, 8000);
		Phone.waitFor("the next level in its sky", () -> phone.get("levelIndex") == 5 && phone.get("playPhase") == 2
				&& phone.get("skyColor") == GraphicsBase.rgb(222, 255, 230), 10000);
	}

	/** Pauses, puts the player in a butt attack just over a boss it will beat, and goes on. */
	static void stomp(Phone phone) {
		GameScene game = phone.canvas;
		Phone.waitFor("player on the ground", () -> game.player.state == 10, 5000);
		phone.arrange(() -> {
			// One point of energy left, so a single stomp beats the boss.
			game.boss.health = 1;
			game.boss.setState(1);
			game.player.x = game.boss.x;
			game.player.y = game.boss.y - (30 << 8);
			game.player.setState(15);
		});
	}

	@Test
	public void job15_victoryPlaysTheEndingThenANewRunKeepsTheCarriedValues() {
		Phone phone = Phone.start().toMenu().startGame(Phone.STAR, '5');
		assertEquals(24, phone.get("levelIndex"));
		GameScene game = phone.canvas;
		game.player.lives = 3;
		game.player.coins = 7;
		stomp(phone);
		// The score is read early in the ending (phase 12), then compared with the new run's
		// player along with the lives and coins set above.
		Phone.waitFor("the ending", () -> phone.get("playPhase") == 12 && phone.get("stateFrames") < 20, 10000);
		int score = phone.get("scoreValue");
		Phone.waitFor("the ending done", () -> phone.get("stateFrames") > 46, 10000);
		phone.tap(Phone.FIVE);
		Phone.waitFor("a new run", () -> phone.get("playPhase") == 2 && phone.get("levelIndex") == 0, 10000);
		assertTrue(score > 0);
		Phone.waitFor("the carried values", () -> game.player.score == score && game.player.lives == 3 && game.player.coins == 7, 2000);
	}

	@Test
	public void job16_rankingScoreAsksForANameAndRefusesABlankOne() {
		Phone phone = Phone.start().toMenu();
		int[] scores = { 400, 300, 200, 100, 0, -100, -200, -300, -400, -500, -600 };
		for (int i = 0; i < phone.midlet.rankCount; i++) {
			phone.midlet.rankScores[i] = scores[i];
			phone.midlet.rankNames[i] = new StringBuffer("n" + i);
		}
		phone.startGame();
		GameScene game = phone.canvas;
		phone.arrange(() -> {
			// 350 lies between row 0 (400) and row 1 (300): the name is expected at index 1, and
			// the rows below are expected to shift down one, so 200 moves from index 2 to 3.
			game.player.score = 350;
			game.player.lives = 0;
			game.player.y = game.camera.pixelHeight + 6000;
		});
		Phone.waitFor("the name form", () -> Display.getDisplay(phone.midlet).getCurrent() instanceof Form, 8000);
		Form form = (Form) Display.getDisplay(phone.midlet).getCurrent();
		TextField name = (TextField) form.get(0);
		Command ok = (Command) phone.field("okCommand");
		// A name of only spaces is expected to leave the form on screen.
		name.setString("  ");
		phone.midlet.commandAction(ok, form);
		assertEquals(form, Display.getDisplay(phone.midlet).getCurrent());
		name.setString("Ada");
		phone.midlet.commandAction(ok, form);
		Phone.waitFor("the ranking", () -> phone.at(4, 3), 8000);
		assertEquals("n0", phone.midlet.rankNames[0].toString());
		assertEquals("Ada", phone.midlet.rankNames[1].toString());
		assertEquals(350, phone.midlet.rankScores[1]);
		assertEquals("n1", phone.midlet.rankNames[2].toString());
		assertEquals(200, phone.midlet.rankScores[3]);
		assertNotEquals(Display.getDisplay(phone.midlet).getCurrent(), form);
	}

	static String printed(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer; finally restores System.out even when the
		// action throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}
}
