/*
 * Boots DoDo inside MicroEmulator's headless device and wraps it as a Phone holding the MIDlet and
 * its GameScene canvas. Tests drive it with key taps, read DoDo's private fields by reflection
 * along with canvas pixels, and wait on conditions by polling every 20 ms until a deadline fails
 * the test. stage() and bossStage() build a bare GameScene only once an emulator has been started.
 */
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The phone of the tests: DoDo started by MicroEmulator's headless device, as a player starts it,
 * and its canvas driven by key presses.
 */
class Phone {
	/**
	 * Key codes as the canvas receives them, 53 and 42 being the characters '5' and '*'; MENU and
	 * PLAY are values of DoDo's state field.
	 */
	static final int FIVE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, STAR = 42;
	static final int MENU = 3, PLAY = 6;
	/** The colour of the placeholder Logo.png. */
	static final int LOGO = 0x005AC8;

	final DoDo midlet;
	final GameScene canvas;

	private Phone(DoDo midlet) {
		this.midlet = midlet;
		// This is the screen that was current when DoDo came up; later screens, such as the name
		// form, are not followed.
		this.canvas = (GameScene) Display.getDisplay(midlet).getCurrent();
	}

	/**
	 * Starts DoDo afresh; a DoDo still running is ended the way the phone ends it. DoDo's thread
	 * loads the logo as soon as it is built, and MicroEmulator finds resources only once it has
	 * made the MIDlet current (at startApp): a start that lost that race shows no logo, and is made
	 * again, at most three times.
	 */
	static synchronized Phone start() {
		for (int attempt = 0; attempt < 3; attempt++) {
			Phone phone = launch();
			waitFor("the logo", () -> phone.at(1, 3), 5000);
			if (phone.pixel(phone.canvas.bufferWidth / 2, phone.canvas.bufferHeight / 2) == LOGO) {
				return phone;
			}
		}
		throw new AssertionError("the logo never showed");
	}

	private static Phone launch() {
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		if (MIDletBridge.getMicroEmulator() == null) {
			// The first launch creates the emulator with an in-memory record store and loads DoDo
			// from the test class path. Later launches restart the MIDlet in that same emulator.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "DoDo" });
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		waitFor("DoDo on the screen", () -> {
			MIDlet now = MIDletBridge.getCurrentMIDlet();
			// Requiring a DoDo other than before keeps the old instance, still current for a
			// moment, from being taken.
			return now instanceof DoDo && now != before && Display.getDisplay(now).getCurrent() instanceof GameScene;
		}, 10000);
		return new Phone((DoDo) MIDletBridge.getCurrentMIDlet());
	}

	/** A stage as DoDo loads level 0, on the phone's device, stepped by the test. */
	static GameScene stage(String file) {
		GameScene game = scene();
		game.loadStage(file, 0, 0, true, true, false);
		return ready(game);
	}

	static GameScene bossStage(int level) {
		GameScene game = scene();
		game.loadBossStage(level, -1);
		return ready(game);
	}

	private static GameScene scene() {
		if (MIDletBridge.getMicroEmulator() == null) {
			start();
		}
		return new GameScene();
	}

	/** The player's carried values at a fresh run's start. */
	private static GameScene ready(GameScene game) {
		game.player.lives = 4;
		game.player.health = 36;
		return game;
	}

	static void step(GameScene game, int frames) {
		for (int i = 0; i < frames; i++) {
			game.update();
		}
	}

	static void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition is tried before the clock, so one that holds at the deadline still passes;
		// fail() throws, which ends the loop.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			pause(20);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses a key until the game has taken it, then lets it go. */
	void tap(int key) {
		canvas.keyPressed(key);
		// Releasing before pressedKeys drops to 0 could let the game miss the press.
		waitFor("the game to take key " + key, () -> pending() == 0, 3000);
		canvas.keyReleased(key);
		pause(120);
	}

	private int pending() {
		try {
			// The field is declared on GameCanvas, so it is looked up there and not on GameScene.
			Field pressed = GameCanvas.class.getDeclaredField("pressedKeys");
			pressed.setAccessible(true);
			return pressed.getInt(canvas);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** One of DoDo's own fields, read as the game holds it. */
	Object field(String name) {
		try {
			Field f = DoDo.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(midlet);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	int get(String name) {
		// Any numeric field works, byte and short included; a field that is not a Number throws
		// ClassCastException.
		return ((Number) field(name)).intValue();
	}

	boolean at(int state, int subState) {
		return get("state") == state && get("subState") == subState;
	}

	/** The pixel of the canvas buffer, as RGB. */
	int pixel(int x, int y) {
		return pixel(canvas, x, y);
	}

	static int pixel(GameCanvas canvas, int x, int y) {
		int[] rgb = new int[1];
		canvas.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** Past the logo and the warning screen, to the menu's soft-key screen. */
	Phone toMenu() {
		waitFor("the warning screen", () -> at(2, 3) && !canvas.fadeActive, 10000);
		tap(FIVE);
		return waitForMenu();
	}

	Phone waitForMenu() {
		waitFor("the menu", () -> at(MENU, 3) && !canvas.wipeActive, 10000);
		return this;
	}

	/** From the soft-key screen: 5 starts, and the keys held while the menu closes pick the level. */
	Phone startGame(int... held) {
		tap(FIVE);
		for (int key : held) {
			// Held keys go down only after 5 is taken and stay down until the stage shows in phase
			// 3 or 7, so the game sees them while the menu closes.
			canvas.keyPressed(key);
		}
		waitFor("a stage", () -> at(PLAY, 3) && (get("playPhase") == 3 || get("playPhase") == 7), 15000);
		for (int key : held) {
			canvas.keyReleased(key);
		}
		return this;
	}

	/** Pauses the stage or boss fight with the left soft key, sets it up, and goes on. */
	void arrange(Runnable setup) {
		tap(LEFT_SOFT);
		waitFor("the pause", () -> get("playPhase") == 4 || get("playPhase") == 8, 3000);
		setup.run();
		tap(LEFT_SOFT);
		// Phases 4 and 8 both count as paused, so resuming waits until playPhase is neither.
		waitFor("the stage again", () -> get("playPhase") != 4 && get("playPhase") != 8, 3000);
	}

	/** Opens the six-entry list and runs the entry at that index. */
	void choose(int entry) {
		tap(RIGHT_SOFT);
		for (int i = 0; i < entry; i++) {
			tap(DOWN);
		}
		tap(FIVE);
	}
}
