/*
 * Runs the whole game as one state machine on a background thread: run() calls the handler for the
 * current state about once every frameDelay milliseconds and then repaints the canvas. Each screen
 * handler moves through subState 1 (build the screen and start a fade or wipe), 3 (handle input or
 * play) and 5 (wait for the transition to finish, then switch state). Inside play, playPhase
 * chooses between loading a stage, sliding the HUD in or out, pausing, fighting a boss, game over
 * and the ending animation. Settings and the ranking table are read from the canvas save in the
 * constructor and written back in destroyApp in the same order. A new ranking name is taken
 * through a Form whose command handler tells the game loop it is done by clearing nameField.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class DoDo extends MIDlet implements Runnable, CommandListener {
	/**
	 * The one canvas that every screen draws into through its buffer; it is the current
	 * Displayable except while the name-entry Form is shown.
	 */
	private GameScene gameCanvas;

	/**
	 * Incremented on every pass of the run loop and never reset.
	 */
	private int frameCount;

	/**
	 * Frames since the current state or phase began; switches set it to -1 so the loop's increment
	 * makes it 0 on the next handler call.
	 */
	private int stateFrames;

	/**
	 * One of the STATE_* values; run dispatches on it every frame.
	 */
	private int state;

	private int prevState;

	/**
	 * Target state chosen during subState 3 and applied only when subState 5 sees the transition
	 * finish.
	 */
	private int nextState;

	/**
	 * Step within the current state's handler: 1 builds the screen once, 3 runs the screen, and 5
	 * waits out the closing transition.
	 */
	private int subState;

	/**
	 * One of the PLAY_* values, consulted only while playGame is in subState 3.
	 */
	private int playPhase;

	/**
	 * 1 while only the two corner buttons are shown, 2 while the six-item list is open.
	 */
	private int menuFocus;

	/**
	 * Colour of the stage being played; skyR to skyB then hold the next stage's colour, so
	 * PLAY_WALK_OFFSCREEN can blend from one to the other.
	 */
	private short prevSkyR;

	private short prevSkyG;

	private short prevSkyB;

	private short skyR;

	private short skyG;

	private short skyB;

	/**
	 * Packed colour that fills the background before each gameCanvas.update() during play.
	 */
	private int skyColor;

	/**
	 * Stage number from 0 to 24, in groups of five where the fifth (index % 5 == 4) is a boss
	 * level; 20 to 23 are always skipped to 24.
	 */
	private int levelIndex;

	/**
	 * Always 0, 90, 180 or 270; PLAY_STAGE passes it to the canvas as orientation.
	 */
	private int rotation;

	/**
	 * These four values carry into the next stage's player: scoreValue as score, savedCoins as
	 * coins, savedLives as lives and savedHealth as health.
	 */
	private short scoreValue;

	private short savedCoins;

	private short savedLives;

	private short savedHealth;

	/**
	 * Selected row of the main menu list, kept in 0..5 by wrap-around; the ending animation also
	 * reuses it to store the frame at which the trail starts.
	 */
	private int menuCursor;

	/**
	 * Holds /Icon.png only while it is cut into tiles, and after that holds the background image
	 * that drawSoftKeys and drawMenuList centre.
	 */
	private Image iconImage;

	/**
	 * 13x13 tiles cut from /Icon.png; which tiles it holds depends on the screen that built it.
	 */
	private Image[] iconImages;

	StringBuffer[] menuLabels;

	/**
	 * Non-null while the name Form is waiting; commandAction sets it to null once a name is
	 * accepted.
	 */
	private TextField nameField;

	/**
	 * Target length of one frame in milliseconds; every screen sets it to 100.
	 */
	public int frameDelay;

	/**
	 * Ranking entries, highest score first, because new entries are inserted above the first score
	 * they match or beat.
	 */
	StringBuffer[] rankNames;

	int[] rankScores;

	/**
	 * Number of ranking rows, derived from the canvas height so that the table fits on one screen.
	 */
	int rankCount;

	/**
	 * Row where the pending name will be written, chosen by enterNameIfRanked.
	 */
	int insertIndex;

	private static final int STATE_LOGO = 1;

	private static final int STATE_WARNING = 2;

	private static final int STATE_MENU = 3;

	private static final int STATE_RANKING = 4;

	private static final int STATE_ABOUT = 5;

	private static final int STATE_PLAY = 6;

	private static final int PLAY_STAGE = 1;

	private static final int PLAY_WALK_TO_CENTER = 2;

	private static final int PLAY_RUNNING = 3;

	private static final int PLAY_HELP = 4;

	private static final int PLAY_WALK_OFFSCREEN = 5;

	private static final int PLAY_BOSS_START = 6;

	private static final int PLAY_BOSS_FIGHT = 7;

	private static final int PLAY_BOSS_HELP = 8;

	private static final int PLAY_GAME_OVER = 9;

	private static final int PLAY_VICTORY = 10;

	private static final int PLAY_NAME_INPUT = 11;

	private static final int PLAY_ANIMATION = 12;

	public DoDo() {
		gameCanvas = new GameScene();
		iconImage = null;
		iconImages = null;
		skyR = 0;
		skyG = 0;
		skyB = 0;
		prevSkyR = 0;
		prevSkyG = 0;
		prevSkyB = 0;
		skyColor = 0;
		rotation = 0;
		menuFocus = 1;
		menuCursor = 0;
		frameCount = 0;
		stateFrames = 0;
		playPhase = 3;
		// 36 is also the health cap that PLAY_STAGE enforces.
		savedHealth = 36;
		insertIndex = -1;

		state = STATE_LOGO;
		prevState = STATE_LOGO;
		nextState = STATE_LOGO;
		subState = 1;

		/* 设置默认值 */
		GameScene.vibrateEnabled = true;
		GameScene.lightsEnabled = true;

		// With a canvas 208 pixels high this gives (208 - 40) / 16 = 10 rows; integer division
		// drops any leftover pixels.
		rankCount = (gameCanvas.getHeight() - 3 - 14 - 3 - 20) / 16;
		rankNames = new StringBuffer[rankCount];
		rankScores = new int[rankCount];
		for (int i = 0; i < rankCount; i++) {
			rankNames[i] = new StringBuffer("示例工作室");
			// Default scores start at 400 for the top row and fall by 100 per row.
			rankScores[i] = 100 * (4 - i);
		}

		// The save is read in exactly the order destroyApp writes it: two booleans, then a UTF
		// name and an int score for each of rankCount rows.
		byte[] saveData = gameCanvas.loadSave();
		// If reading stops part-way, every value read before that point is kept and the rest keep
		// the defaults set above.
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(saveData);
			DataInputStream din = new DataInputStream(in);

			GameScene.vibrateEnabled = din.readBoolean();
			GameScene.lightsEnabled = din.readBoolean();
			for (int i = 0; i < rankCount; i++) {
				StringBuffer name = new StringBuffer();
				name.append(din.readUTF());
				// An empty stored name leaves the default name in that row, but the score is still
				// replaced.
				if (name.length() > 0) {
					rankNames[i] = new StringBuffer(name.toString());
				}
				rankScores[i] = din.readInt();
			}

			din.close();
			in.close();
		} catch (Exception e) {
		}

		// lightsEnabled is the setting the menu labels 背光; display light 0 is set fully on or
		// off to match it.
		if (GameScene.lightsEnabled) {
			DeviceControl.setLights(0, 100);
		} else {
			DeviceControl.setLights(0, 0);
		}
		// The canvas is made current and the game thread is started here in the constructor, so
		// startApp and pauseApp have nothing left to do.
		Display.getDisplay(this).setCurrent(gameCanvas);
		new Thread(this).start();
	}

	public void startApp() {
	}

	public void pauseApp() {
	}

	/**
	 * Saves the settings and the ranking table in the layout the constructor reads; any exception
	 * is swallowed, and in that case nothing is saved.
	 */
	public void destroyApp(boolean isForce) {
		try {
			ByteArrayOutputStream d = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(d);

			dout.writeBoolean(GameScene.vibrateEnabled);
			dout.writeBoolean(GameScene.lightsEnabled);
			for (int i = 0; i < rankCount; i++) {
				dout.writeUTF(rankNames[i].toString());
				dout.writeInt(rankScores[i]);
			}
			// DataOutputStream writes straight through to the byte array, so toByteArray already
			// holds every field before the streams are closed.
			gameCanvas.saveData(d.toByteArray());
			dout.close();
			d.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The frame loop never exits; it ends only when the MIDlet is destroyed.
	 */
	public void run() {
		long beginTime = System.currentTimeMillis();
		for (;;) {
			switch (state) {
			case STATE_LOGO:
				showLogo();
				break;
			case STATE_WARNING:
				showWarning();
				break;
			case STATE_MENU:
				showMainMenu();
				break;
			case STATE_RANKING:
				showRanking();
				break;
			case STATE_ABOUT:
				showAbout();
				break;
			case STATE_PLAY:
				playGame();
				break;
			default:
				break;
			}
			frameCount++;
			stateFrames++;
			gameCanvas.repaint();
			gameCanvas.serviceRepaints();
			// Requests a collection every frame, which keeps the images dropped by the screens
			// from piling up.
			System.gc();

			// The sleep is frameDelay minus the time the frame took. For example, 30 ms of work
			// gives a 70 ms sleep, and work longer than frameDelay still sleeps 1 ms.
			long sleep = frameDelay - (System.currentTimeMillis() - beginTime);
			if (sleep < 1L) {
				sleep = 1L;
			}
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
			}
			// The timer restarts after the sleep, so the next subtraction measures only that
			// frame's work.
			beginTime = System.currentTimeMillis();
		}
	}

	/**
	 * Shows the logo centred on white, holds it for 30 frames and then fades to the warning
	 * screen.
	 */
	private void showLogo() {
		switch (subState) {
		case 1:
			frameDelay = 100;
			skyColor = 0;
			gameCanvas.reset();
			gameCanvas.recreateBuffer();

			gameCanvas.fillRgb(255, 255, 255);
			drawCenteredImage(GameCanvas.loadImage("/Logo.png"));

			gameCanvas.startFade(2, 0);
			subState = 3;
			break;
		case 3:
			// Each frame lasts at least frameDelay (100 ms), so the logo stays up for at least
			// three seconds.
			if (stateFrames >= 30) {
				gameCanvas.startFade(1, 0);
				subState = 5;
				nextState = STATE_WARNING;
			}
			break;
		case 5:
			if (!gameCanvas.fadeActive) {
				skyColor = 0;
				gameCanvas.fillArgb(skyColor);
				// Setting -1 makes stateFrames read 0 on the new state's first frame after run()
				// increments it.
				stateFrames = -1;
				prevState = state;
				state = nextState;
				subState = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows eight outlined lines of text and waits for a key press before fading to the main menu.
	 */
	private void showWarning() {
		switch (subState) {
		case 1:
			frameDelay = 100;
			skyColor = 0;
			gameCanvas.reset();
			gameCanvas.recreateBuffer();

			gameCanvas.fillRgb(255, 255, 255);

			String[] warningText = { "抵制不良游戏", "拒绝盗版游戏", "注意自我保护", "谨防受骗上当", "适度游戏益脑",
					"沉迷游戏伤身", "合理安排时间", "享受健康生活" };
			gameCanvas.bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
			for (int i = 0; i < 8; i++) {
				// The lines are 15 pixels apart and centred as a 119-pixel block. For example, a
				// buffer 208 pixels high puts the first line at y = 44.
				drawOutlinedText(warningText[i],
						(gameCanvas.bufferWidth - gameCanvas.bufferGraphics
								.getFont().stringWidth(warningText[i])) / 2,
						15 * i + (gameCanvas.bufferHeight - 119) / 2, GraphicsBase
								.rgb(255, 255, 255), 0);
			}
			gameCanvas.startFade(2, 0);
			subState = 3;
			break;
		case 3:
			// Needing the fade to be finished means a key pressed during the fade-in cannot skip
			// the screen.
			if ((gameCanvas.takePressedKeys() > 0) && !gameCanvas.fadeActive) {
				gameCanvas.startFade(1, 0);
				subState = 5;
				nextState = STATE_MENU;
				// clearCount 0 makes the next play reset the carried player values and grant
				// the per-stage health bonus (see playGame).
				gameCanvas.clearCount = 0;
			}
			break;
		case 5:
			if (!gameCanvas.fadeActive) {
				skyColor = 0;
				gameCanvas.fillArgb(skyColor);
				stateFrames = -1;
				prevState = state;
				state = nextState;
				subState = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Main menu: the first screen shows two corner buttons over /Menu.png, one of which opens a
	 * six-item list for vibration, backlight, help, ranking, about and exit.
	 */
	private void showMainMenu() {
		switch (subState) {
		case 1:
			frameDelay = 100;
			menuCursor = 0;
			menuLabels = new StringBuffer[6];

			if (GameScene.vibrateEnabled) {
				menuLabels[0] = new StringBuffer("震动 开");
			} else {
				menuLabels[0] = new StringBuffer("震动 关");
			}

			if (GameScene.lightsEnabled) {
				menuLabels[1] = new StringBuffer("背光 开");
			} else {
				menuLabels[1] = new StringBuffer("背光 关");
			}
			menuLabels[2] = new StringBuffer("帮助");
			menuLabels[3] = new StringBuffer("爬行榜");
			menuLabels[4] = new StringBuffer("关于");
			menuLabels[5] = new StringBuffer("退出");

			iconImage = GameScene.loadImage("/Icon.png");
			iconImages = new Image[4];
			// Tile i is cut by drawing the strip at x = -13 * i, so tile i holds the 13 pixels
			// starting at x = 13 * i. The menu uses tiles 0 to 3.
			for (int i = 0; i < 4; i++) {

				iconImages[i] = DirectUtils.createImage(13, 13, 0);
				iconImages[i].getGraphics().drawImage(iconImage, -i * 13, 0,
						Graphics.LEFT | Graphics.TOP);
			}
			iconImage = null;
			gameCanvas.reset();
			gameCanvas.recreateBuffer();

			gameCanvas.fillRgb(255, 255, 255);
			// From here on, iconImage is the menu background that drawSoftKeys and drawMenuList
			// redraw.
			iconImage = GameCanvas.loadImage("/Menu.png");
			drawSoftKeys();

			gameCanvas.startWipe(8, 8, 1, gameCanvas
					.toRgb(0, 0, 0));
			subState = 3;
			menuFocus = 1;

			break;
		case 3:
			gameCanvas.pollKeys();
			switch (menuFocus) {
			case 1:
				// keyEvents is matched against exact codes, so a value that combines two codes
				// matches no case and is ignored.
				switch (gameCanvas.keyEvents) {
				case 32:
				case 65536:
					gameCanvas.startWipe(8, 8, 2, gameCanvas
							.toRgb(0, 0, 0));
					subState = 5;
					nextState = STATE_PLAY;
					break;
				case 131072:
					menuFocus = 2;
					drawMenuList();
					break;
				}
				break;
			case 2:
				switch (gameCanvas.keyEvents) {
				case 4:
				case 4096:
					// Moving up from the first row wraps to row 5, and moving down from row 5
					// wraps back to row 0.
					menuCursor--;
					if (menuCursor < 0) {
						menuCursor = 5;
					}
					drawMenuList();
					break;
				case 256:
				case 8192:
					menuCursor++;
					if (menuCursor > 5) {
						menuCursor = 0;
					}
					drawMenuList();
					break;
				case 32:
				case 65536:
					switch (menuCursor) {
					case 0:
						if (GameScene.vibrateEnabled) {
							GameScene.vibrateEnabled = false;
							menuLabels[0] = new StringBuffer("震动 关");
						} else {
							GameScene.vibrateEnabled = true;
							menuLabels[0] = new StringBuffer("震动 开");
						}
						drawMenuList();
						break;
					case 1:
						if (GameScene.lightsEnabled) {
							GameScene.lightsEnabled = false;
							menuLabels[1] = new StringBuffer("背光 关");
							DeviceControl.setLights(0, 0);
						} else {
							GameScene.lightsEnabled = true;
							menuLabels[1] = new StringBuffer("背光 开");
							DeviceControl.setLights(0, 100);
						}
						drawMenuList();
						break;
					case 2:
						// The help text is painted over the current buffer without any change of
						// focus or cursor; it stays until the next list move or toggle calls
						// drawMenuList.
						gameCanvas.directBuffer
								.setARGBColor(GraphicsBase.argb(192, 0, 0, 255));
						gameCanvas.bufferGraphics.fillRect(5, 5,
								gameCanvas.bufferWidth - 10,
								gameCanvas.bufferHeight - 10);
						String[] controlText = { "跑动时按“5”小跳，按", "住“5”大跳；Boss战时",
								"按“5”原地跳，按住", "“5”向前跳，在空中按",
								"“5”屁屁攻击，按住", "“5”大屁屁攻击，攻击", "成功时按住“5”弹开较",
								"远，左右软键暂停" };
						gameCanvas.bufferGraphics.setFont(Font.getFont(
								Font.FACE_SYSTEM, Font.STYLE_PLAIN,
								Font.SIZE_SMALL));
						gameCanvas.bufferGraphics.setColor(255, 255, 255);
						for (int i = 0; i < 8; i++) {
							gameCanvas.bufferGraphics.drawString(controlText[i], 8, 8 + i * 14, Graphics.LEFT|Graphics.TOP);
						}
						break;
					case 3:
						gameCanvas.startWipe(8, 8, 2, gameCanvas
								.toRgb(0, 0, 0));
						subState = 5;
						nextState = STATE_RANKING;
						break;
					case 4:
						gameCanvas.startWipe(8, 8, 2, gameCanvas
								.toRgb(0, 0, 0));
						subState = 5;
						nextState = STATE_ABOUT;
						break;
					case 5:
						// destroyApp is called by hand first because notifyDestroyed does not call
						// it, and otherwise the settings and ranking would not be saved.
						destroyApp(true);
						notifyDestroyed();
						break;
					default:
						break;
					}
					break;
				case 131072:
					menuFocus = 1;
					drawSoftKeys();
					break;
				}
				break;
			default:
				break;
			}
			break;
		case 5:
			gameCanvas.pollKeys();
			// The starting level is worked out here on every exit from the menu, including exits
			// to the ranking and about screens.
			if (!gameCanvas.wipeActive) {
				// 离开菜单时按住的组合键决定起始关卡
				if (!gameCanvas.isKeyHeld(198656)) {
					levelIndex = 0;
				} else {
					if (gameCanvas.isKeyHeld(65536)) {
						levelIndex = 0;
					} else if (gameCanvas.isKeyHeld(131072)) {
						levelIndex = 10;
					} else if (gameCanvas.isKeyHeld(2048)) {
						levelIndex = 20;
					}

					if (gameCanvas.isKeyHeld(2)) {
						levelIndex += 1;
					} else if (gameCanvas.isKeyHeld(4)) {
						levelIndex += 2;
					} else if (gameCanvas.isKeyHeld(8)) {
						levelIndex += 3;
					} else if (gameCanvas.isKeyHeld(16)) {
						levelIndex += 4;
					} else if (gameCanvas.isKeyHeld(32)) {
						levelIndex += 5;
					} else if (gameCanvas.isKeyHeld(64)) {
						levelIndex += 6;
					} else if (gameCanvas.isKeyHeld(128)) {
						levelIndex += 7;
					} else if (gameCanvas.isKeyHeld(256)) {
						levelIndex += 8;
					} else if (gameCanvas.isKeyHeld(512)) {
						levelIndex += 9;
					}

					if (levelIndex > 0) {
						levelIndex--;
					}
				}
				// Any result above 19 jumps to 24, the boss level of the last group; for example,
				// 2048 with 512 gives 29 - 1 = 28, which becomes 24.
				if (levelIndex > 19) {
					levelIndex = 24;
				}

				// Only a start at level 0 turns on the hints: showHints makes PLAY_RUNNING draw the
				// jump tips, and showBossHelp opens the help screen once in the first boss fight.
				if (levelIndex == 0) {
					gameCanvas.showHints = true;
					gameCanvas.showBossHelp = true;
				} else {
					gameCanvas.showHints = false;
					gameCanvas.showBossHelp = false;
				}
				skyColor = 0;
				// The menu images and labels are dropped here because the next screen builds its
				// own.
				iconImages = null;
				iconImage = null;
				menuLabels = null;
				gameCanvas.fillArgb(skyColor);
				stateFrames = -1;
				prevState = state;
				state = nextState;
				subState = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills a box and writes the text inside it. Alignment 0 places the text at x + 1, 1 places it
	 * flush right and 2 centres it; any other value leaves textX at 0.
	 */
	private void drawTextBox(int x, int y, int width, int height, String text,
			int textColor, int fillColor, int alignment) {
		int textX = 0;
		switch (alignment) {
		case 0:
			textX = x + 1;
			break;
		case 1:
			textX = x + width
					- gameCanvas.bufferGraphics.getFont().stringWidth(text);
			break;
		case 2:
			textX = x
					+ (width - gameCanvas.bufferGraphics.getFont()
							.stringWidth(text) + 1) / 2;
			break;
		default:
			break;
		}
		gameCanvas.directBuffer.setARGBColor(fillColor);
		gameCanvas.bufferGraphics.fillRect(x, y, width, height);
		gameCanvas.bufferGraphics.setColor(textColor);
		// The text is centred vertically from the font's baseline position. For example, a box 14
		// pixels high with a baseline of 11 gives (14 - 11 - 3) / 2 = 0, so the text top sits at
		// y.
		gameCanvas.bufferGraphics.drawString(text, textX, y
				+ (height - gameCanvas.bufferGraphics.getFont()
						.getBaselinePosition() - 3) / 2, Graphics.LEFT
				| Graphics.TOP);
	}

	/**
	 * Centres the image against the buffer image's own size; a null image draws nothing.
	 */
	private void drawCenteredImage(Image image) {
		if (image != null) {
			gameCanvas.bufferGraphics.drawImage(image, (gameCanvas.buffer
					.getWidth() - image.getWidth()) / 2, (gameCanvas.buffer
					.getHeight() - image.getHeight())
					/ 2, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Redraws the whole menu background and the two corner buttons using tiles 0 and 1; this is
	 * the view while menuFocus is 1.
	 */
	private void drawSoftKeys() {
		gameCanvas.fillRgb(255, 255, 255);

		drawCenteredImage(iconImage);

		gameCanvas.directBuffer.setARGBColor(GraphicsBase.argb(32, 0, 0, 255));
		gameCanvas.bufferGraphics.fillRect(0, gameCanvas.bufferHeight - 15, 15,
				15);
		gameCanvas.bufferGraphics.drawImage(iconImages[0], 1,
				gameCanvas.bufferHeight - 14, Graphics.LEFT
						| Graphics.TOP);

		gameCanvas.bufferGraphics.fillRect(gameCanvas.bufferWidth - 15,
				gameCanvas.bufferHeight - 15, 15, 15);
		gameCanvas.bufferGraphics.drawImage(iconImages[1],
				gameCanvas.bufferWidth - 14, gameCanvas.bufferHeight - 14,
				Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Redraws the background with tiles 2 and 3 in the corners and a translucent panel of six
	 * 14-pixel rows 17 pixels apart, starting 121 pixels above the bottom. The row at menuCursor
	 * is drawn white on blue and the other rows blue on yellow.
	 */
	private void drawMenuList() {
		int menuHeight = 105;
		int menuY = gameCanvas.bufferHeight - menuHeight - 16;
		int itemHeight = 17;

		gameCanvas.fillRgb(255, 255, 255);
		drawCenteredImage(iconImage);

		gameCanvas.directBuffer.setARGBColor(GraphicsBase.argb(32, 0, 0, 255));
		gameCanvas.bufferGraphics.fillRect(0, gameCanvas.bufferHeight - 15, 15,
				15);
		gameCanvas.bufferGraphics.drawImage(iconImages[2], 1,
				gameCanvas.bufferHeight - 14, Graphics.LEFT
						| Graphics.TOP);

		gameCanvas.bufferGraphics.fillRect(gameCanvas.bufferWidth - 15,
				gameCanvas.bufferHeight - 15, 15, 15);
		gameCanvas.bufferGraphics.drawImage(iconImages[3],
				gameCanvas.bufferWidth - 14, gameCanvas.bufferHeight - 14,
				Graphics.LEFT | Graphics.TOP);

		gameCanvas.bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_SMALL));
		gameCanvas.directBuffer.setARGBColor(GraphicsBase.withAlpha(64, 0));
		gameCanvas.bufferGraphics.fillRect(24, menuY, gameCanvas.bufferWidth
				- 2 * 24, menuHeight);
		for (int i = 0; i < 6; i++) {
			if (i == menuCursor) {
				drawTextBox(27, menuY + 3 + i * itemHeight,
						gameCanvas.bufferWidth - 2 * 27, itemHeight - 3,
						menuLabels[i].toString(), GraphicsBase.rgb(255, 255,
								255), GraphicsBase.argb(235, 0, 0, 255), 2);
			} else {
				drawTextBox(27, menuY + 3 + i * itemHeight,
						gameCanvas.bufferWidth - 2 * 27, itemHeight - 3,
						menuLabels[i].toString(), GraphicsBase.rgb(0, 0, 255),
						GraphicsBase.argb(235, 255, 255, 0), 2);
			}
		}
	}

	/**
	 * Shows the ranking table and returns to the menu on any key.
	 */
	private void showRanking() {
		switch (subState) {
		case 1:
			frameDelay = 100;
			iconImage = GameScene.loadImage("/Icon.png");
			iconImages = new Image[1];
			// Only tile 3, at x = 39, is needed here, for the right-hand corner button.
			iconImages[0] = DirectUtils.createImage(13, 13, 0);
			iconImages[0].getGraphics().drawImage(iconImage, -39, 0,
					Graphics.LEFT | Graphics.TOP);
			iconImage = null;
			gameCanvas.reset();
			gameCanvas.recreateBuffer();
			drawRankTable();
			gameCanvas.startWipe(8, 8, 1, gameCanvas
					.toRgb(0, 0, 0));
			subState = 3;
			break;
		case 3:
			gameCanvas.pollKeys();
			if (gameCanvas.keyEvents > 0) {
				gameCanvas.startWipe(8, 8, 2, gameCanvas
						.toRgb(0, 0, 0));
				subState = 5;
				nextState = STATE_MENU;
			}
			break;
		case 5:
			if (!gameCanvas.wipeActive) {
				skyColor = 0;
				iconImages = null;
				gameCanvas.fillArgb(skyColor);
				stateFrames = -1;
				prevState = state;
				state = nextState;
				subState = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The title box takes whatever height the rows leave. For example, a buffer 208 pixels high
	 * with 10 rows gives 208 - 24 - 160 = 24, and the first row starts at y = 31 with each
	 * following row 16 pixels lower.
	 */
	private void drawRankTable() {
		int titleHeight = gameCanvas.bufferHeight - 14 - 6 - 4 - rankCount * 16;

		gameCanvas.fillRgb(233, 232, 231);
		gameCanvas.bufferGraphics.setColor(GraphicsBase.rgb(255, 255, 255));
		gameCanvas.bufferGraphics.fillRect(3, 3, gameCanvas.bufferWidth - 6,
				gameCanvas.bufferHeight - 14 - 3 - 3);

		gameCanvas.bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_LARGE));
		drawTextBox(5, 5, gameCanvas.bufferWidth - 10, titleHeight, "爬行榜",
				GraphicsBase.rgb(255, 255, 255), GraphicsBase.argb(255, 254,
						196, 158), 2);

		gameCanvas.bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_SMALL));
		for (int i = 0; i < rankCount; i++) {
			drawTextBox(5, 16 * i + titleHeight + 7, 14, 14, "" + (i + 1),
					GraphicsBase.rgb(255, 255, 255), GraphicsBase.argb(255,
							254, 196, 158), 2);

			// The space beside the 14-pixel rank number is split in half between a left-aligned
			// name box and a centred score box.
			drawTextBox(5 + 15, 16 * i + titleHeight + 7,
					(gameCanvas.bufferWidth - 10 - 14) / 2 - 1, 14,
					rankNames[i].toString(), GraphicsBase.rgb(0, 0, 255),
					GraphicsBase.argb(255, 253, 229, 213), 0);

			drawTextBox(5 + 14 + (gameCanvas.bufferWidth - 10 - 14) / 2 + 1,
					16 * i + titleHeight + 7, (gameCanvas.bufferWidth - 10
							- 14) / 2 - 1, 14, "" + rankScores[i], GraphicsBase
							.rgb(0, 0, 255), GraphicsBase.argb(255, 253, 229,
							213), 2);
		}
		gameCanvas.directBuffer.setARGBColor(GraphicsBase.argb(32, 0, 0, 255));
		gameCanvas.bufferGraphics.fillRect(gameCanvas.bufferWidth - 15,
				gameCanvas.bufferHeight - 15, 15, 15);
		gameCanvas.bufferGraphics.drawImage(iconImages[0],
				gameCanvas.bufferWidth - 14, gameCanvas.bufferHeight - 14,
				Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws the text nine times in outlineColor, shifted by -1, 0 and +1 on each axis, and then
	 * once in textColor on top, which gives a one-pixel outline.
	 */
	private void drawOutlinedText(String text, int x, int y, int textColor,
			int outlineColor) {
		gameCanvas.bufferGraphics.setColor(outlineColor);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				gameCanvas.bufferGraphics.drawString(text, x - 1 + j, y - 1 + i,
						Graphics.LEFT | Graphics.TOP);
			}
		}
		gameCanvas.bufferGraphics.setColor(textColor);
		gameCanvas.bufferGraphics.drawString(text, x, y, Graphics.LEFT
				| Graphics.TOP);
	}

	/**
	 * Draws the about screen once and returns to the main menu on any key.
	 */
	private void showAbout() {
		switch (subState) {
		case 1:
			gameCanvas.pollKeys();
			frameDelay = 100;
			iconImage = GameScene.loadImage("/Icon.png");
			iconImages = new Image[1];
			iconImages[0] = DirectUtils.createImage(13, 13, 0);
			iconImages[0].getGraphics().drawImage(iconImage, -39, 0,
					Graphics.LEFT | Graphics.TOP);
			iconImage = null;
			gameCanvas.reset();
			gameCanvas.recreateBuffer();

			gameCanvas.fillRgb(255, 255, 255);
			iconImage = GameCanvas.loadImage("/Logo.png");
			gameCanvas.bufferGraphics.drawImage(iconImage, (gameCanvas.bufferWidth - iconImage.getWidth()) / 2, 10,
					Graphics.LEFT | Graphics.TOP);

			gameCanvas.bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
			drawOutlinedText("示例工作室", (gameCanvas.bufferWidth - gameCanvas.bufferGraphics.getFont().stringWidth("示例工作室")) / 2, 46,
					GraphicsBase.rgb(255, 255, 255), 0);
			drawOutlinedText("荣誉出品", (gameCanvas.bufferWidth - gameCanvas.bufferGraphics.getFont().stringWidth("荣誉出品")) / 2, 61,
					GraphicsBase.rgb(255, 255, 255), 0);
			drawOutlinedText("客服电话：12345678", 5, 81, GraphicsBase.rgb(
					255, 255, 255), 0);
			drawOutlinedText("客服邮件：", 5, 96, GraphicsBase.rgb(255, 255, 255),
					0);
			drawOutlinedText("support@studio.example", 5, 111, GraphicsBase.rgb(
					255, 255, 255), 0);

			gameCanvas.directBuffer.setARGBColor(GraphicsBase.argb(32, 0, 0, 255));
			gameCanvas.bufferGraphics.fillRect(gameCanvas.bufferWidth - 15,
					gameCanvas.bufferHeight - 15, 15, 15);
			gameCanvas.bufferGraphics.drawImage(iconImages[0],
					gameCanvas.bufferWidth - 14, gameCanvas.bufferHeight - 14,
					Graphics.LEFT | Graphics.TOP);

			// The images can be dropped right away because subState 3 never redraws this screen.
			iconImage = null;
			iconImages = null;
			gameCanvas.startWipe(8, 8, 1, gameCanvas
					.toRgb(0, 0, 0));
			subState = 3;
			break;
		case 3:
			gameCanvas.pollKeys();
			if (gameCanvas.keyEvents > 0) {
				gameCanvas.startWipe(8, 8, 2, gameCanvas
						.toRgb(0, 0, 0));
				subState = 5;
			}
			break;
		case 5:
			if (!gameCanvas.wipeActive) {
				skyColor = 0;
				menuLabels = null;
				gameCanvas.fillArgb(skyColor);
				stateFrames = -1;
				prevState = state;
				// This switch goes to the menu directly instead of using nextState, because
				// nothing else sets nextState on this screen.
				state = STATE_MENU;
				subState = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Set only on boss stages; when it is set, drawPauseScreen adds the control text over the
	 * game.
	 */
	private boolean showHelp;

	/**
	 * Draws over the last play frame: the corner buttons come from tiles 4 and 5 built by
	 * playGame, and on boss stages a control overlay is added as well.
	 */
	private void drawPauseScreen() {
		gameCanvas.directBuffer.setARGBColor(GraphicsBase.argb(32, 0, 0, 255));
		gameCanvas.bufferGraphics.fillRect(0, gameCanvas.bufferHeight - 15, 15,
				15);
		gameCanvas.bufferGraphics.drawImage(iconImages[0], 1,
				gameCanvas.bufferHeight - 14, Graphics.LEFT
						| Graphics.TOP);

		gameCanvas.bufferGraphics.fillRect(gameCanvas.bufferWidth - 15,
				gameCanvas.bufferHeight - 15, 15, 15);
		gameCanvas.bufferGraphics.drawImage(iconImages[1],
				gameCanvas.bufferWidth - 14, gameCanvas.bufferHeight - 14,
				Graphics.LEFT | Graphics.TOP);

		if (showHelp) {
			gameCanvas.directBuffer
					.setARGBColor(GraphicsBase.argb(150, 0, 0, 255));
			gameCanvas.bufferGraphics.fillRect(5, 5, gameCanvas.bufferWidth - 10,
					gameCanvas.bufferHeight - 10);

			String[] controlText = { "轻按“5”原地跳", "按住“5”向前跳", "在空中轻按“5”攻击",
					"按住“5”强力攻击", "攻击后按住“5”弹开远", "不按弹开近", "",
					"左键继续" };
			gameCanvas.bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
			gameCanvas.bufferGraphics.setColor(255, 255, 255);
			for (int i = 0; i < 8; i++) {
				gameCanvas.bufferGraphics.drawString(controlText[i], 8, 8 + i
						* 14, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Sets the sky colour for the group of five stages that contains level. Levels from 25 up fall
	 * to the default case and leave the previous colour in place.
	 */
	private void setSkyByLevel(int level) {
		switch (level / 5) {
		case 0:
			skyR = 134;
			skyG = 227;
			skyB = 254;
			break;
		case 1:
			skyR = 222;
			skyG = 255;
			skyB = 230;
			break;
		case 2:
			skyR = 255;
			skyG = 183;
			skyB = 183;
			break;
		case 3:
			skyR = 193;
			skyG = 252;
			skyB = 253;
			break;
		case 4:
			skyR = 45;
			skyG = 62;
			skyB = 133;
			break;
		default:
			break;
		}
	}

	/**
	 * Runs a whole playthrough, from stage setup and HUD slides through boss fights, game over and
	 * name entry to the ending animation.
	 */
	private void playGame() {
		switch (subState) {
		case 1:
			frameDelay = 100;
			// clearCount at 0 or less means a fresh run: the carried score, coins, lives and
			// health go back to their starting values.
			if (gameCanvas.clearCount <= 0) {
				scoreValue = 0;
				savedCoins = 0;
				savedLives = 4;
				savedHealth = 36;
			}
			setSkyByLevel(levelIndex);
			skyColor = GraphicsBase.rgb(skyR, skyG, skyB);
			iconImage = GameScene.loadImage("/Icon.png");
			// Tiles 4 and 5 (x = 52 and x = 65) are the pause-screen buttons that drawPauseScreen
			// draws.
			iconImages = new Image[2];
			for (int i = 0; i < 2; i++) {
				iconImages[i] = DirectUtils.createImage(13, 13, 0);
				iconImages[i].getGraphics().drawImage(iconImage, -((i + 4) * 13), 0, Graphics.LEFT | Graphics.TOP);
			}
			iconImage = null;
			gameCanvas.reset();
			gameCanvas.recreateBuffer();
			gameCanvas.fillArgb(skyColor);

			gameCanvas.startWipe(8, 8, 1, gameCanvas
					.toRgb(0, 0, 0));
			subState = 3;
			playPhase = 1;
			rotation = 0;
			break;
		case 3:
			switch (playPhase) {
			case PLAY_STAGE:
				int groundOffset = 0;
				boolean hills = true;
				boolean clouds = true;
				boolean decor = true;

				// rotation advances by 90 on each cleared stage and is handed to the stage as
				// orientation.
				gameCanvas.orientation = rotation;

				// Each group of five stages chooses its ground offset and which of the hills,
				// clouds and decorations are passed to the stage loader.
				switch (levelIndex / 5) {
				case 0:
					groundOffset = 0;
					decor = false;
					break;
				case 1:
					groundOffset = -1;
					decor = false;
					break;
				case 2:
					groundOffset = -2;
					decor = false;
					break;
				case 3:
					groundOffset = -3;
					hills = false;
					decor = false;
					break;
				case 4:
					groundOffset = -1;
					clouds = false;
					break;
				default:
					break;
				}

				// The fifth stage of each group is a boss stage, loaded by group number and not
				// from a resource.
				if ((levelIndex % 5) == 4) {
					gameCanvas.loadBossStage(levelIndex / 5, groundOffset);
					showHelp = true;
					playPhase = PLAY_BOSS_START;
				} else {
					// The resource name is "/" followed by the level number; for example, level 7
					// loads "/7".
					gameCanvas.loadStage(new StringBuffer().append("/").append(String.valueOf(levelIndex).trim()).toString(), levelIndex / 5, groundOffset, hills, clouds, decor);
					showHelp = false;
					playPhase = PLAY_WALK_TO_CENTER;
				}
				prevSkyR = skyR;
				prevSkyG = skyG;
				prevSkyB = skyB;
				// prevSky keeps this stage's colour for the background, while skyR to skyB take
				// the next stage's colour for the blend at the end of the stage. At level 24,
				// level 25 falls to the default case, so both colours stay the same.
				setSkyByLevel(levelIndex + 1);
				skyColor = GraphicsBase.rgb(prevSkyR, prevSkyG, prevSkyB);

				// On a fresh run each stage adds 12 health and the cap then applies; for example,
				// 30 carried becomes 42 and is cut to 36.
				gameCanvas.player.health = savedHealth;
				if (gameCanvas.clearCount <= 0) {
					gameCanvas.player.health += 12;
				}
				if (gameCanvas.player.health > 36) {
					gameCanvas.player.health = 36;
				}
				gameCanvas.player.lives = savedLives;
				gameCanvas.player.coins = savedCoins;
				// player.score carries the score between stages; it is the value copied to
				// scoreValue and ranked.
				gameCanvas.player.score = scoreValue;

				gameCanvas.fillArgb(skyColor);
				gameCanvas.update();
				break;
			case PLAY_WALK_TO_CENTER:
				// The HUD slides in by 5 pixels a frame, the score by 4 and the sky strip by 2.
				// Starting from the values PLAY_WALK_OFFSCREEN leaves (-69, bufferWidth and 0),
				// all three reach their limits on the 14th frame.
				gameCanvas.hudX += 5;
				if (gameCanvas.hudX > 1) {
					gameCanvas.hudX = 1;
				}
				gameCanvas.scoreX -= 4;
				if (gameCanvas.scoreX < gameCanvas.bufferWidth - 56) {
					gameCanvas.scoreX = gameCanvas.bufferWidth - 56;
				}

				gameCanvas.skyHeight += 2;
				if (gameCanvas.skyHeight > 19) {
					gameCanvas.skyHeight = 19;
				}
				if (gameCanvas.hudX == 1 && gameCanvas.scoreX == gameCanvas.bufferWidth - 56 && gameCanvas.skyHeight == 19) {
					playPhase = PLAY_RUNNING;
				}

				gameCanvas.fillArgb(skyColor);
				gameCanvas.update();
				break;
			case PLAY_RUNNING:
				gameCanvas.fillArgb(skyColor);
				gameCanvas.update();

				if (gameCanvas.showHints) {
					// The three tips show only while player.x lies inside their ranges, and the
					// hints switch off for good once x passes 225280.
					if (gameCanvas.player.x > 30720 && gameCanvas.player.x < 51200) {
						gameCanvas.player.drawLabel("按“5”跳过悬崖");
					} else if (gameCanvas.player.x > 97280 && gameCanvas.player.x < 153600) {
						gameCanvas.player.drawLabel("按住“5”可以跳得很高");
					} else if (gameCanvas.player.x > 174080 && gameCanvas.player.x < 225280) {
						gameCanvas.player.drawLabel("轻按“5”可以轻轻跳起");
					}
					if (gameCanvas.player.x > 225280) {
						gameCanvas.showHints = false;
					}
				}

				// Close to the right edge of the stage, a player in state 1 is switched to state
				// 6, and on the next frame state 6 starts the slide-out.
				if (gameCanvas.camera.pixelWidth - gameCanvas.player.x < 12800 && gameCanvas.player.state == 1) {
					// These are the buffer sizes multiplied by 128.
					gameCanvas.focusOffsetX = gameCanvas.bufferWidth << 7;
					gameCanvas.focusOffsetY = gameCanvas.bufferHeight << 7;
					gameCanvas.player.setState(6);
				} else if (gameCanvas.player.state == 6) {
					playPhase = PLAY_WALK_OFFSCREEN;
				} else if (gameCanvas.player.state == 9) {
					scoreValue = gameCanvas.player.score;
					gameCanvas.startWipe(8, 8, 2, gameCanvas.toRgb(0, 0, 0));
					playPhase = PLAY_GAME_OVER;
				} else if ((gameCanvas.keyEvents == 65536) || (gameCanvas.keyEvents == 131072)) {
					playPhase = PLAY_HELP;
					drawPauseScreen();
				}
				break;
			case PLAY_HELP:
				gameCanvas.pollKeys();
				// Code 65536 resumes the game, and code 131072 abandons the run and wipes back to
				// the menu.
				if (gameCanvas.keyEvents == 65536) {
					playPhase = PLAY_RUNNING;
					gameCanvas.pollKeys();
				} else if (gameCanvas.keyEvents == 131072) {
					nextState = STATE_MENU;
					gameCanvas.startWipe(8, 8, 2, gameCanvas
							.toRgb(0, 0, 0));
					subState = 5;
				}
				break;
			case PLAY_WALK_OFFSCREEN:
				// This reverses the slide-in, with the same speeds and the limits -69, bufferWidth
				// and 0.
				gameCanvas.hudX -= 5;
				if (gameCanvas.hudX < -69) {
					gameCanvas.hudX = -69;
				}
				gameCanvas.scoreX += 4;
				if (gameCanvas.scoreX > gameCanvas.bufferWidth) {
					gameCanvas.scoreX = gameCanvas.bufferWidth;
				}
				gameCanvas.skyHeight -= 2;
				if (gameCanvas.skyHeight < 0) {
					gameCanvas.skyHeight = 0;
				}

				if ((gameCanvas.hudX == -69) && (gameCanvas.scoreX == gameCanvas.bufferWidth) && (gameCanvas.skyHeight == 0)) {
					// Once the HUD is gone, player state 6 moves on to 7 and restarts the frame
					// count, state 7 blends the sky, and state 8 moves to the next stage.
					switch (gameCanvas.player.state) {
					case 6:
						gameCanvas.player.setState(7);
						stateFrames = 0;
						break;
					case 7:
						// The colour moves a sixth of the way each frame. For example, red going
						// from 134 to 222 is 134 + 88 * 3 / 6 = 178 at stateFrames 3.
						skyColor = GraphicsBase.rgb(
								prevSkyR + (skyR - prevSkyR) * stateFrames / 6,
								prevSkyG + (skyG - prevSkyG) * stateFrames / 6,
								prevSkyB + (skyB - prevSkyB) * stateFrames / 6);
						break;
					case 8:
						// Each cleared stage turns the orientation a further 90 degrees, going
						// back to 0 after 270.
						switch (rotation) {
						case 0:
							rotation = 90;
							break;
						case 90:
							rotation = 180;
							break;
						case 180:
							rotation = 270;
							break;
						case 270:
							rotation = 0;
							break;
						default:
							break;
						}

						levelIndex++;
						// After level 19 the run jumps straight to 24, so levels 20 to 23 are
						// never played.
						if ((levelIndex > 19) && (levelIndex < 24)) {
							levelIndex = 24;
						}

						// The player values are copied out before PLAY_STAGE loads a new stage and
						// writes them into the new player.
						savedHealth = gameCanvas.player.health;
						savedLives = gameCanvas.player.lives;
						savedCoins = gameCanvas.player.coins;
						scoreValue = gameCanvas.player.score;
						playPhase = PLAY_STAGE;
						break;
					default:
						break;
					}
				}
				gameCanvas.fillArgb(skyColor);
				gameCanvas.update();
				break;
			case PLAY_BOSS_START:
				gameCanvas.hudX += 5;
				if (gameCanvas.hudX > 1) {
					gameCanvas.hudX = 1;
				}
				gameCanvas.scoreX -= 4;
				if (gameCanvas.scoreX < gameCanvas.bufferWidth - 56) {
					gameCanvas.scoreX = gameCanvas.bufferWidth - 56;
				}
				gameCanvas.skyHeight += 2;
				if (gameCanvas.skyHeight > 19) {
					gameCanvas.skyHeight = 19;
				}

				if (gameCanvas.hudX == 1 && gameCanvas.scoreX == gameCanvas.bufferWidth - 56 && gameCanvas.skyHeight == 19) {
					playPhase = PLAY_BOSS_FIGHT;
				}
				gameCanvas.fillArgb(skyColor);
				gameCanvas.update();
				break;
			case PLAY_BOSS_FIGHT:
				gameCanvas.fillArgb(skyColor);
				gameCanvas.update();

				// Boss state 15 on level 24 ends the game in victory. On earlier boss levels it
				// waits for the player to reach state 10 and then sends the player out through
				// state 6.
				if (gameCanvas.boss.state == 15) {
					if (levelIndex == 24) {
						scoreValue = gameCanvas.player.score;
						savedHealth = gameCanvas.player.health;
						savedLives = gameCanvas.player.lives;
						savedCoins = gameCanvas.player.coins;
						gameCanvas.startWipe(8, 8, 2, gameCanvas
								.toRgb(0, 0, 0));

						playPhase = PLAY_VICTORY;
					} else if (gameCanvas.player.state == 10) {
						// On boss levels before 24, once the boss is in state 15, a player in state
						// 10 is sent to state 6, and this frame ends here.
						gameCanvas.focusOffsetY = gameCanvas.bufferHeight << 7;
						gameCanvas.player.setState(6);
						break;
					}
				}

				// showBossHelp is the one-time help flag of a level-0 start; clearing it means the
				// help shows only in the first boss fight.
				if (gameCanvas.showBossHelp && (gameCanvas.player.state == 10)) {
					gameCanvas.showBossHelp = false;
					playPhase = PLAY_BOSS_HELP;
					drawPauseScreen();
				} else if (gameCanvas.player.state == 6) {
					// Every sprite except index 0 is cleared before the slide-out.
					for (int i = 1; i < gameCanvas.spriteCount; i++) {
						gameCanvas.sprites[i] = null;
					}
					playPhase = PLAY_WALK_OFFSCREEN;
				} else if (gameCanvas.player.state == 9) {
					scoreValue = gameCanvas.player.score;
					gameCanvas.startWipe(8, 8, 2, gameCanvas
							.toRgb(0, 0, 0));
					playPhase = PLAY_GAME_OVER;
				} else if ((gameCanvas.keyEvents == 65536) || (gameCanvas.keyEvents == 131072)) {
					playPhase = PLAY_BOSS_HELP;
					drawPauseScreen();
				}
				break;
			case PLAY_BOSS_HELP:
				gameCanvas.pollKeys();
				if (gameCanvas.keyEvents == 65536) {
					playPhase = PLAY_BOSS_FIGHT;
					gameCanvas.pollKeys();
				} else if (gameCanvas.keyEvents == 131072) {
					nextState = STATE_MENU;
					gameCanvas.startWipe(8, 8, 2, gameCanvas.toRgb(0, 0, 0));
					subState = 5;
				}
				break;
			case PLAY_GAME_OVER:
			case PLAY_VICTORY:
				// The game-over and victory screens are built only after the closing wipe has
				// finished.
				if (gameCanvas.wipeActive) {
					break;
				}
				gameCanvas.reset();
				gameCanvas.recreateBuffer();

				if (playPhase == PLAY_GAME_OVER) {
					gameCanvas.fillRgb(255, 255, 255);
					Image overImage = GameCanvas.loadImage("/Over.png");
					if (overImage != null) {
						gameCanvas.bufferGraphics.drawImage(overImage,
								(gameCanvas.buffer.getWidth() - overImage
										.getWidth()) / 2,
								(gameCanvas.buffer.getHeight() - overImage
										.getHeight()) / 2,
								Graphics.LEFT | Graphics.TOP);
						overImage = null;
					}

					gameCanvas.startWipe(8, 8, 1, gameCanvas
							.toRgb(0, 0, 0));
					// A score high enough for the table switches the display to the name Form, and
					// any other score waits in subState 5 and then goes to the ranking screen.
					if (enterNameIfRanked()) {
						playPhase = PLAY_NAME_INPUT;
					} else {
						stateFrames = 0;
						subState = 5;
						nextState = STATE_RANKING;
					}
				} else {
					gameCanvas.reset();
					gameCanvas.recreateBuffer();
					gameCanvas.fillRgb(247, 252, 160);
					gameCanvas.startWipe(8, 8, 1, gameCanvas
							.toRgb(0, 0, 0));
					playPhase = PLAY_ANIMATION;

					// Six images are added in order, and the animation reads them as images[0] to
					// images[5]: four from the first loop, one more from /Kiss.png and one from
					// /Baby.png.
					gameCanvas.allocateFrames(1);
					gameCanvas.frames[0].allocate(6);

					Image sprites = GameCanvas.loadImage("/Kiss.png");

					for (int i = 0; i < 4; i++) {
						gameCanvas.frames[0].addOffsetImage(sprites, i * 25, 0,
								25, 27);
					}
					gameCanvas.frames[0].addOffsetImage(sprites, 99 + 1, 0, 7,
							6);

					Image imgBaby = GameCanvas.loadImage("/Baby.png");
					gameCanvas.frames[0].addOffsetImage(imgBaby, 182, 1, 26, 25);

					gameCanvas.bufferGraphics.drawImage(gameCanvas.frames[0].images[5], (gameCanvas.bufferWidth >> 1) - 25, (gameCanvas.bufferHeight >> 1) - 15, Graphics.LEFT | Graphics.TOP);

					// The array holds 20 pairs; in each pair, the first byte is added to the
					// centre x and the second to the centre y of images[4] during the trail.
					animOffsets = new byte[]{-2, -31, 9, -36, 23, -37, 34, -32, 41, -21, 42, -8, 37, 4, 29, 14, 20, 22, 10, 29,
						-2, 35, -14, 29, -24, 22, -33, 14, -41, 4, -46, -8, -45, -21, -38, -32, -27, -37, -14, -36};
					imgBaby = null;
					sprites = null;
				}
				// The next phase starts with stateFrames at 0; this also overrides the 0 set on
				// the game-over path.
				stateFrames = -1;
				break;
			case PLAY_NAME_INPUT:
				// Waits until commandAction accepts a non-blank name and clears nameField, then
				// brings the canvas back and wipes to the ranking screen.
				if (nameField == null) {
					Display.getDisplay(this).setCurrent(gameCanvas);
					gameCanvas.startWipe(8, 8, 2, gameCanvas
							.toRgb(0, 0, 0));
					subState = 5;
					nextState = STATE_RANKING;
				}
				break;
			case PLAY_ANIMATION:
				// The timeline depends on half the buffer width. With a width of 176 (half 88),
				// frames 0 to 23 walk images[0] and images[1] in from the right, frame 24 shows
				// images[2], frame 25 shows images[3] and records menuCursor, and from frame 26
				// the trail runs.
				if ((stateFrames - 3) * 4 > gameCanvas.bufferWidth >> 1) {
					gameCanvas.pollKeys();
					// The trail index counts from 0 at frame menuCursor + 1; keys are accepted
					// only after all 20 offset pairs have been drawn.
					if (stateFrames - menuCursor - 1 >= 20) {
						if (gameCanvas.keyEvents > 0) {
							animOffsets = null;
							gameCanvas.allocateFrames(0);
							// Raising clearCount means the next run from level 0 keeps the carried
							// values and gets no health bonus.
							gameCanvas.clearCount++;
							nextState = STATE_PLAY;
							levelIndex = 0;
							subState = 5;
							gameCanvas.startWipe(8, 8, 2,
									gameCanvas.toRgb(0, 0, 0));
						}
					} else {
						// The background is not refilled in this branch, so each trail image stays
						// and the trail builds up on screen.
						gameCanvas.bufferGraphics.drawImage(
								gameCanvas.frames[0].images[4],
								gameCanvas.buffer.getWidth() / 2
										+ animOffsets[(stateFrames - menuCursor - 1) * 2],
								gameCanvas.buffer.getHeight() / 2
										+ animOffsets[(stateFrames - menuCursor - 1) * 2 + 1],
								Graphics.LEFT | Graphics.TOP);
					}
				} else if ((stateFrames - 2) * 4 > gameCanvas.bufferWidth >> 1) {
					gameCanvas.fillRgb(247, 252, 160);
					gameCanvas.bufferGraphics
							.drawImage(gameCanvas.frames[0].images[5],
									(gameCanvas.bufferWidth >> 1) - 25,
									(gameCanvas.bufferHeight >> 1) - 15,
									Graphics.LEFT | Graphics.TOP);
					gameCanvas.bufferGraphics.drawImage(
							gameCanvas.frames[0].images[3],
							gameCanvas.bufferWidth / 2 - 1,
							(gameCanvas.bufferHeight >> 1) - 17,
							Graphics.LEFT | Graphics.TOP);
					// menuCursor is reused to store the last frame of this step, so the trail
					// index above starts at 0.
					menuCursor = stateFrames;
				} else if ((stateFrames - 1) * 4 > gameCanvas.bufferWidth >> 1) {
					gameCanvas.fillRgb(247, 252, 160);
					gameCanvas.bufferGraphics
							.drawImage(gameCanvas.frames[0].images[5],
									(gameCanvas.bufferWidth >> 1) - 25,
									(gameCanvas.bufferHeight >> 1) - 15,
									Graphics.LEFT | Graphics.TOP);
					gameCanvas.bufferGraphics.drawImage(
							gameCanvas.frames[0].images[2],
							gameCanvas.bufferWidth / 2 - 1,
							(gameCanvas.bufferHeight >> 1) - 17,
							Graphics.LEFT | Graphics.TOP);
				} else {
					gameCanvas.fillRgb(247, 252, 160);
					gameCanvas.bufferGraphics
							.drawImage(gameCanvas.frames[0].images[5],
									(gameCanvas.bufferWidth >> 1) - 25,
									(gameCanvas.bufferHeight >> 1) - 15,
									Graphics.LEFT | Graphics.TOP);
					// This frame alternates between images[0] and images[1] and moves 4 pixels
					// left per frame from the right edge.
					gameCanvas.bufferGraphics.drawImage(
							gameCanvas.frames[0].images[stateFrames % 2],
							gameCanvas.bufferWidth - stateFrames * 4,
							(gameCanvas.bufferHeight >> 1) - 16,
							Graphics.LEFT | Graphics.TOP);
				}
				break;
			default:
				break;
			}
			break;
		case 5:
			// While transitionType is 1, the state waits until the wipe is finished and at least
			// 30 frames have passed, then starts a wipe with 2. The state switch happens only once
			// transitionType is not 1 and no wipe is running.
			if (gameCanvas.transitionType == 1) {
				if (!gameCanvas.wipeActive && (stateFrames >= 30)) {
					gameCanvas.startWipe(8, 8, 2, gameCanvas
							.toRgb(0, 0, 0));
				}
				break;
			} else if (!gameCanvas.wipeActive) {
				skyColor = 0;
				gameCanvas.fillArgb(skyColor);
				iconImages = null;
				stateFrames = -1;
				prevState = state;
				state = nextState;
				subState = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the first row whose score is less than or equal to scoreValue, so a tie is placed
	 * above the existing score. For example, with 400, 300 and 200, a score of 300 takes row 1. It
	 * then shows the name Form and returns true, or returns false if no row qualifies.
	 */
	private boolean enterNameIfRanked() {
		for (int i = 0; i < rankCount; i++) {
			if (rankScores[i] <= scoreValue) {
				Form view = new Form("Input You Name");
				// Any text is accepted, up to 256 characters.
				nameField = new TextField("NAME", "", 256, TextField.ANY);
				okCommand = new Command("确定", Command.OK, 1);
				view.append(nameField);
				view.addCommand(okCommand);
				view.setCommandListener(this);
				Display.getDisplay(this).setCurrent(view);
				insertIndex = i;
				return true;
			}
		}
		return false;
	}

	/**
	 * Called by the system for commands on the name Form; only okCommand is handled.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if(command == okCommand) {
			// A blank or all-space name is ignored: the Form stays up and nameField stays set, so
			// PLAY_NAME_INPUT keeps waiting.
			if(nameField.getString().trim().length() > 0) {
				// Rows below insertIndex move down by one and the last row is dropped. For
				// example, with 5 rows and insertIndex 1, rows 3 to 1 are copied into rows 4 to 2.
				for (int i = rankCount - 1; i >= insertIndex + 1; i--) {
					rankScores[i] = rankScores[i - 1];
					rankNames[i] = new StringBuffer(String.valueOf(rankNames[i - 1]));
				}
				rankScores[insertIndex] = scoreValue;
				rankNames[insertIndex] = new StringBuffer(nameField.getString().trim());
				okCommand = null;
				// Clearing nameField is the signal that lets the game loop leave PLAY_NAME_INPUT.
				nameField = null;
			}
		}
	}

	/**
	 * Created afresh for each name entry, so that commandAction can tell its own button apart by
	 * reference.
	 */
	private Command okCommand;

	/**
	 * Offset table for the ending trail, set when the victory screen is built and released when
	 * that run restarts.
	 */
	byte[] animOffsets;
}
