import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

////////////////////////////////////////////////////////////////////////////
//
//
//  Main game code
//
//
////////////////////////////////////////////////////////////////////////////


public class GameScene extends GameCanvas
{
	// Sprite and effect slots
	public int spriteCount = 0;
	public int effectCount = 0;

	// Vertical offset of the ground layer
	public int yOffset = 0;

	// Camera
	public int focusIndex = -1;
	public int focusOffsetX = 0;
	public int focusOffsetY = 0;
	public int cameraX = 0;
	public int cameraY = 0;
	public int targetX = 0;
	public int targetY = 0;

	// Keys
	public int keys = 0;
	public int keyEvents = 0;
	public int keyReleases = 0;

	// HUD
	public int hudX = 0;
	public int hudY = 0;
	public int scoreX = 0;
	public int scoreY = 0;
	public int skyHeight = 40;

	// Screen shake
	public int shakeAmount = 0;
	public int shakeCounter = 0;

	public int clearCount = 0;

	// Game objects etc.

	public Enemy player = null;
	public Boss boss = null;
	public Seeker seeker = null;
	public Body[] sprites = null;

	public Actor[] effects = null;

	public TileGrid camera = null;

	public EventBuffer events = null;

	public boolean hasHills = false;

	public boolean hasClouds = false;

	public boolean hasDecor = false;

	public boolean showHud = true;

	public boolean shaking = false;

	public boolean bossMode = false;

	public static boolean vibrateEnabled = true;

	public static boolean lightsEnabled = false;

	public boolean showHints;
	public boolean showBossHelp;


	/**
	 * Starts the device vibration if it is enabled, and always sets the shared shake timer and
	 * amount from the same arguments. For example, vibrate(64, 256) gives timer 2 and amount 2. Any
	 * exception from DeviceControl is ignored.
	 */
	public static void vibrate(int frequency, long duration)
	{
		try { if (vibrateEnabled) DeviceControl.startVibra(frequency, duration); } catch (Exception e) {}

		shakeTimer = (int)(duration>>7);
		GameCanvas.shakeAmount = frequency>>5;
	}

	public void reset()
	{
		// Clear stuff

		super.reset();

		player = null;
		boss = null;

		spriteCount = 0;
		sprites = null;
		effectCount = 0;
		effects = null;

		camera = null;
		events = null;
	}


	// Store buttons pressed
	public void pollKeys()
	{
		keys = getHeldKeys();
		keyEvents = takePressedKeys();
		keyReleases = takeReleasedKeys();
	}


	// Effects

	public void setEffectCount(int count)
	{
		// The old array is cleared with the old count before effectCount changes.
		clearEffects();

		effects = null;

		effectCount = count;

		if (effectCount > 0)
		{
			effects = new Actor[count];

			clearEffects();
		}
	}

	public void clearEffects()
	{
		for (int i = 0; i < effectCount; ++i)
			effects[i] = null;
	}

	// Add new effect
	public void addEffect(Actor b, int x, int y, int layer)
	{
		// When every effect slot is taken, the effect is silently dropped.
		for (int i = 0; i < effectCount; i++)
		{
			if (effects[i] == null)
			{
				// Initialize
				effects[i] = b;
				effects[i].game = this;
				effects[i].slot = (short)i;
				effects[i].x = x;
				effects[i].y = y;
				effects[i].layer = (short)layer;
				return;
			}
		}
	}


	// Sprites

	public void setSpriteCount(int count)
	{
		sprites = null;

		spriteCount = count;

		if (spriteCount > 0)
		{
			sprites = new Body[count];

			clearSprites();

		}
	}

	public void clearSprites()
	{
		for (int i = 0; i < spriteCount; i++)
			sprites[i] = null;
	}


	// Add new sprite to a blank space; slots 0 and 1 are reserved
	public int addSprite(Body b, int x, int y, int layer)
	{
		// Slots 0 and 1 are never handed out here. When every slot is taken, the object is dropped
		// and -1 is returned.
		for (int i = 2; i < spriteCount; i++)
		{
			if (sprites[i] == null)
			{
				// Initialize
				sprites[i] = b;
				sprites[i].game = this;
				sprites[i].slot = (short)i;
				sprites[i].x = x;
				sprites[i].y = y;
				sprites[i].layer = (short)layer;
				return i;
			}
		}
		return -1;
	}



	// Add new player
	public void addPlayer(int x, int y)
	{
		// Replaces slot 0 on layer 4. addPlayerStart() does the same on layer 2. setSpriteCount()
		// must be called first.
		player = new Enemy();

		sprites[0] = player;
		sprites[0].game = this;
		sprites[0].slot = 0;
		sprites[0].x = x;
		sprites[0].y = y;
		sprites[0].layer = 4;
	}

	public void addCutworm(int x, int y)
	{
		addSprite(new Crawler(), x, y, 5);
	}

	public void addBalloon(int x, int y)
	{
		addSprite(new Puff2(), x, y, 6);
	}

	public void addHedgehogEnemy(int x, int y)
	{
		addSprite(new Projectile(), x, y, 7);
	}

	public void addRattan(int x, int y, int segments)
	{
		addSprite(new Player(segments), x, y, 8);
	}

	public void addBonus(int x, int y)
	{
		seeker = new Seeker();
		addSprite(seeker, x, y, 1);
	}

	public void addLemon(int x, int y, int variant)
	{
		addSprite(new Monster(variant), x, y, 9);
	}

	public void addDust(int x, int y)
	{
		addEffect(new Pickup(), x, y, 0);
	}

	public void addCloud(int x, int y, int mode)
	{
		addEffect(new WrapEffect(mode), x, y, 10);
	}

	public void addDecor(int x, int y, int turnDistance, int startOffset)
	{
		addEffect(new Walker(turnDistance, startOffset), x, y, 10);
	}

	public void addPlayerStart(int x, int y)
	{
		player = new Enemy();

		sprites[0] = player;
		sprites[0].game = this;
		sprites[0].slot = 0;
		sprites[0].x = x;
		sprites[0].y = y;
		sprites[0].layer = 2;
	}

	public void addBoss(int x, int y, int level)
	{
		// The boss always occupies slot 1, which culling never frees.
		boss = new Boss(level);

		sprites[1] = boss;
		sprites[1].game = this;
		sprites[1].slot = 1;
		sprites[1].x = x;
		sprites[1].y = y;
		sprites[1].layer = 3;
	}

	public void addFishEnemy(int x, int y, int velX, int velY)
	{
		addSprite(new Projectile2(velX, velY), x, y, 1);
	}

	public void addPuff(int x, int y)
	{
		addEffect(new Puff(), x, y, 0);
	}

	// Add dust under the boss
	public void addBossDust(int x, int y, boolean mirrored)
	{
		addEffect(new MirroredEffect(mirrored), x, y, 0);
	}

	// Update game
	public void update()
	{
		pollKeys();

		////////////////////////////////////////////////////////////////////////////////
		// Update sprites
		for (int i = 0; i < spriteCount; i++)
		{
			if (sprites[i] != null)
			{
				// onHit() runs before update() for every live sprite, including slots 0 and 1.
				sprites[i].onHit();
				sprites[i].update();

				// Erase sprites that left the play area
				if (camera.originY + sprites[i].y < -(bufferHeight << 8) || sprites[i].y > (bufferHeight << 8)
					|| sprites[i].x + camera.originX < -25600 || sprites[i].x + camera.originX > (100 + bufferWidth << 8))
					if (i > 1)
					{
						// When the bonus sprite leaves the play area, the seeker reference is
						// dropped as well, so it never points at a freed slot.
						if (seeker == sprites[i])
							seeker = null;

						sprites[i] = null;
					}
			}
		}

		////////////////////////////////////////////////////////////////////////////////
		// Effects
		for (int i = 0; i < effectCount; i++)
		{
			if (effects[i] != null)
			{
				// An inactive effect is dropped here before it is ever drawn again.
				if (effects[i].alive)
				{
					// Update
					effects[i].update();
				}
				else
				{
					effects[i] = null;
				}
			}
		}

		////////////////////////////////////////////////////////////////////////////////
		// Camera

		if (bossMode)
		{
			// Boss mode centres the view on the midpoint between the player and the boss.
			// Positions are in 1/256 pixel units, so bufferWidth << 7 is half the screen width.
			targetX = -((player.x + boss.x) >> 1) + (bufferWidth << 7);

			// Keep the player away from the screen edges
			if (player.x + targetX < 5120)
			{
				// 5120 is 20 pixels. This keeps the player at least that far inside either screen
				// edge, even if the boss is then pushed out of view.
				targetX = 5120 - player.x;
			}
			else if (player.x + targetX > (bufferWidth << 8) - 5120)
			{
				targetX = (bufferWidth << 8) - 5120 - player.x;
			}
		}
		else
		{
			if (focusIndex >= 0 && sprites[focusIndex] != null)
			{
				targetX = focusOffsetX - sprites[focusIndex].x;
			}
		}

		// Ease towards the target
		if (cameraX < targetX)
		{
			// Each frame the camera moves a quarter of the remaining distance. For example, going
			// from 0 towards 1000 gives 250, then 437. The following check stops it from passing
			// the target.
			cameraX += (targetX - cameraX) >> 2;
			if (cameraX > targetX)
			{
				cameraX = targetX;
			}
		}
		else if (cameraX > targetX)
		{
			cameraX += (targetX - cameraX) >> 2;
			if (cameraX < targetX)
			{
				cameraX = targetX;
			}
		}

		camera.originX = cameraX;

		// Adjust vertical camera
		if (focusIndex >= 0 && sprites[focusIndex] != null)
		{
			targetY = focusOffsetY - sprites[focusIndex].y;

			// Move camera in the view area
			if (cameraY < targetY)
			{
				cameraY += (targetY - cameraY) >> 2;
				if (cameraY > targetY)
				{
					cameraY = targetY;
				}
			}
			else if (cameraY > targetY)
			{
				cameraY += (targetY - cameraY) >> 2;
				if (cameraY < targetY)
				{
					cameraY = targetY;
				}
			}

			camera.originY = cameraY;

		}

		// Clip to edges
		if (camera.originX > 0)
			camera.originX = 0;
		else if (camera.originX < (bufferWidth << 8) - camera.pixelWidth)
			camera.originX = (bufferWidth << 8) - camera.pixelWidth;

		// Bottom of screen
		if (camera.originY < (bufferHeight-yOffset << 8) - camera.pixelHeight)
			camera.originY = (bufferHeight-yOffset << 8) - camera.pixelHeight;

		// Keep the exact position, then clip to pixel-widths
		targetX = camera.originX;
		targetY = camera.originY;
		// Drawing uses whole-pixel scroll values, rounded down by the shift pair. The exact values
		// are saved in targetX/targetY and written back at the end of update(), so no fraction is
		// lost between frames.
		camera.originX >>= 8;
		camera.originX <<= 8;
		camera.originY >>= 8;
		camera.originY <<= 8;

		////////////////////////////////////////////////////////////////////////////////
		// Add objects if hitting the camera area

		if (events != null)
			if (events.advanceTo((bufferWidth + 50 << 8) - camera.originX))
			{
				// advanceTo() is given the right screen edge plus 50 pixels in map space, so
				// objects spawn just before they come into view. Event coordinates are in pixels
				// and are shifted into 1/256 units here.
				for (int i = events.prevIndex; i <= events.index; i++)
				{
					// Initial position
					int x = events.xValues[i] << 8;
					int y = events.yValues[i] << 8;

					switch (events.types[i])
					{
					   case 0:
						   addCutworm(x, y);
						   break;
					   case 1:
						   addBalloon(x, y);
						   break;
					   case 2:
						   addHedgehogEnemy(x, y);
						   break;
					   case 3:
					   // Types 3 to 5 become modes 1 to 3, and types 6 to 8 become modes 0 to 2.
					   // Type 9 and types above 10 spawn nothing.
					   case 4:
					   case 5:
						   addRattan(x, y, events.types[i] - 2);
						   break;
					   case 6:
					   case 7:
					   case 8:
						   addLemon(x, y, events.types[i] - 6);
						   break;
					   case 10:
						   addBonus(x, y);
						   break;
					   default:
						   break;
					}
				}
			}

		////////////////////////////////////////////////////////////////////////////////
		// Draw

		// Clear sprite layers
		for (int r = 0; r < spriteLayerCount; r++)
			spriteLayers[r].reset();

		// Draw sprites
		for (int i = 0; i < spriteCount; i++)
			if (sprites[i] != null)
				sprites[i].render();

		// Draw effects
		for (int i = 0; i < effectCount; i++)
			if (effects[i] != null)
				effects[i].render();

		if (shaking)
		{
			shakeCounter++;
			// On even frames the ground layer is pushed by shakeAmount, and on odd frames it
			// returns, so it jitters while shaking is true.
			if (shakeCounter % 2 == 0)
			{
				// offsetY here follows the vertical scroll in whole pixels, plus yOffset.
				tileLayers[0].offsetY = (camera.originY>>8) + yOffset + shakeAmount;
			}
			else
			{
				tileLayers[0].offsetY = (camera.originY>>8) + yOffset;
			}
		}
		else
		{
			tileLayers[0].offsetY = (camera.originY>>8) + yOffset;
		}

		// Sets offsetY so the bottom of the hill layer lines up with the bottom of the grid.
		if (tileLayerCount > 1)
			tileLayers[1].offsetY = (camera.originY + camera.pixelHeight>>8) - (tileLayers[1].pixelHeight);

		// Back layers
		for (int i = tileLayerCount-1; i >= 0; i--)
		{
			if (tileLayers[i] != null)
			{
				// Parallax. camera.originX runs from 0 down to -(camera.pixelWidth - bufferWidth*256), so
				// this offset runs from 0 down to -(layer width - screen width) pixels. Across the
				// whole level, the layer moves by exactly its extra width.
				tileLayers[i].offsetX = camera.originX * (tileLayers[i].pixelWidth - bufferWidth) / (camera.pixelWidth - (bufferWidth << 8));

				// Draw tiles
				tileLayers[i].render();
			}
		}

		// Foreground layers
		for (int i = spriteLayerCount-1; i >= 0; i--)
			if (spriteLayers[i] != null)
				spriteLayers[i].drawAll();

		////////////////////////////////////////////////////////////////////////////////
		// Draw HUD

		if (showHud)
		{
			// Sky
			drawBackground(skyHeight);

			// Lives and energy
			drawHud(hudX, hudY);

			// Score
			drawScore(scoreX, scoreY);
		}

		// Restore the exact camera position
		camera.originX = targetX;
		camera.originY = targetY;
	}


	// ==================================================================================
	//

	public void drawBackground(int height)
	{
		// Semi-transparent blue band of the given height. Both stage loaders set the height to 0.
		directBuffer.setARGBColor(GraphicsBase.argb(40, 0, 0, 255));
		bufferGraphics.fillRect(0, -1, bufferWidth, height);
	}


	public void drawHud(int x, int y)
	{
		// Manipulation 0 draws the image unchanged.
		directBuffer.drawImage(frames[2].images[30], x, y - 1, Graphics.TOP | Graphics.LEFT, 0);

		// Lives
		drawSprite(10, (((Enemy)sprites[0]).lives / 10) % 10, x + 15, y + 3);
		// Lives are drawn as two digits from images 10 to 19, so values of 100 or more show only
		// the last two digits.
		drawSprite(10, ((Enemy)sprites[0]).lives % 10, x + 22, y + 3);


		// Energy gauge
		bufferGraphics.setColor(255, 255, 0);
		bufferGraphics.drawRect(x + 29, y + 3, 39, 7);

		if (sprites[0].health > 0)
		{
			bufferGraphics.setColor(255, 0, 0);
			// The bar width is the health value in pixels, drawn inside the 40x8 outline.
			bufferGraphics.fillRect(x + 31, y + 5, sprites[0].health, 4);
		}
	}


	public void drawScore(int x, int y)
	{
		int score = sprites[0].score;

		for (int r = 0; r < 6; r++)
		{
			// Six digits, least significant on the right, 7 pixels apart. Scores above 999999 show
			// only their lowest six digits.
			drawSprite(0, score % 10, x + ((5 - r) * 7), y + 5);
			score /= 10;
		}

		directBuffer.drawImage(frames[2].images[31], x + 42, y, Graphics.TOP | Graphics.LEFT, 0);

		// Collected items use the small digits at images 20 to 29.
		drawSprite(20, (((Enemy)sprites[0]).coins / 10) % 10, x + 44, y + 6);
		drawSprite(20, ((Enemy)sprites[0]).coins % 10, x + 44 + 5, y + 6);

	}


	// Draw a small sprite
	public void drawSprite(int start, int digit, int x, int y)
	{
		directBuffer.drawImage(frames[2].images[start + digit], x, y, Graphics.TOP | Graphics.LEFT, 0);
	}



	// Load stage
	public void loadStage(String datfile, int level, int groundOffset, boolean hills, boolean clouds, boolean decor)
	{
		bossMode = false;

		yOffset = groundOffset;
		hasHills = hills;
		hasClouds = clouds;
		hasDecor = decor;

		// Clear state but keep the orientation
		int orientation = this.orientation;
		// reset() is given the orientation back afterwards. For 90 and 270 the buffer swaps width
		// and height.
		reset();
		this.orientation = orientation;

		Image img = null;

		// Plot width
		switch (this.orientation)
		{
		case 0:
		case 180:
			createBuffer(getWidth(), getHeight());
			break;

		case 90:
		case 270:
			createBuffer(getHeight(), getWidth());
			break;
		}

		allocateFrames(13);


		//////////
		//
		// Map tileset
		//

		frames[0].allocate(4);

		img = loadImage("/Map.png");
		// level selects a 16-pixel row of Map.png, giving four 16x16 tiles.
		for (int i = 0; i < 4; i++)
			frames[0].addOffsetImage(img, 16 * i, 16 * level, 16, 16);
		img = null;

		//////////
		//
		// Hills
		//
		if (hasHills)
		{
			frames[1].allocate(1);
			img = loadImage("/Hill.png");
			frames[1].add(img);
			img = null;
		}


		//////////
		//
		// Objects
		//

		frames[2].allocate(32);

		// Bank 2 holds 32 images: 10 + 10 digits, 5 + 5 small digits, then the images at indices
		// 30 and 31 used by the HUD.
		img = loadImage("/Thing.png");
		for (int i = 0; i < 10; i++)
			frames[2].addOffsetImage(img, i * 6, 0, 6, 8);
		for (int i = 0; i < 10; i++)
			frames[2].addOffsetImage(img, i * 6, 8, 6, 8);
		for (int i = 0; i < 5; i++)
			frames[2].addOffsetImage(img, 87 + i * 4, 0, 4, 6);
		for (int i = 0; i < 5; i++)
			frames[2].addOffsetImage(img, 87 + i * 4, 7, 4, 6);
		frames[2].addOffsetImage(img, 60, 0, 14, 15);
		frames[2].addOffsetImage(img, 74, 0, 13, 16);
		img = null;

		//////////
		//
		// Effects
		//

		frames[3].allocate(3);

		img = loadImage("/Dust.png");
		frames[3].addTiles(img, 27, 14);
		img = null;

		//////////
		//
		// Player
		//

		frames[4].allocate(14);

		// 8 + 5 images from Baby.png, plus one from Thing.png, fills the 14 slots.
		img = loadImage("/Baby.png");
		for (int i = 0; i < 8; i++)
			frames[4].addOffsetImage(img, 30 * i, 0, 30, 28);
		frames[4].addOffsetImage(img, 258, 0, 19, 31);
		frames[4].addOffsetImage(img, 277, 0, 19, 32);
		frames[4].addOffsetImage(img, 296, 0, 21, 30);
		frames[4].addOffsetImage(img, 317, 0, 25, 24);
		frames[4].addOffsetImage(img, 342, 0, 19, 26);
		img = null;

		img = loadImage("/Thing.png");
		frames[4].addOffsetImage(img, 107, 0, 19, 7);
		img = null;

		//////////
		//
		// Cutworm
		//

		frames[5].allocate(2);

		img = loadImage("/Cutworm.png");
		frames[5].addOffsetImage(img, 0, 8, 19, 13);
		frames[5].addOffsetImage(img, 0, 0, 25, 8);
		img = null;

		//////////
		//
		// Balloons
		//

		frames[6].allocate(2);

		img = loadImage("/Balloon.png");
		frames[6].addTiles(img, 31, 26);
		img = null;

		//////////
		//
		// Hedgehog
		//

		frames[7].allocate(1);

		img = loadImage("/Echinus.png");
		frames[7].add(img);
		img = null;

		//////////
		//
		// Rattan
		//

		frames[8].allocate(2);

		img = loadImage("/Rattan.png");
		frames[8].addTiles(img, 10, 16);
		img = null;

		//////////
		//
		// Lucky
		//

		frames[9].allocate(5);

		img = loadImage("/Lucky.png");
		frames[9].addTiles(img, 29, 28);
		img = null;

		//////////
		//
		// Lemons
		//

		frames[10].allocate(9);

		img = loadImage("/Lemon.png");
		frames[10].addTiles(img, 20, 18);
		img = null;

		//////////
		//
		// Clouds
		//

		img = loadImage("/Cloud.png");

		// Cloud.png is loaded even when neither flag is set. Clouds and decor both use bank 12 and
		// sprite layer 10.
		if (hasClouds)
		{
			frames[12].allocate(3);
			frames[12].addOffsetImage(img, 0, 0, 31, 21);
			frames[12].addOffsetImage(img, 31, 0, 29, 18);
			frames[12].addOffsetImage(img, 0, 21, 33, 17);
		}

		if (hasDecor)
		{
			frames[12].allocate(4);
			frames[12].addOffsetImage(img, 34, 18, 9, 10);
			frames[12].addOffsetImage(img, 34, 30, 7, 7);
			frames[12].addOffsetImage(img, 47, 18, 9, 12);
			frames[12].addOffsetImage(img, 42, 29, 7, 9);
		}

		img = null;

		//////////
		//
		// Background layers
		//

		if (hasHills)
		{
			allocateTileLayers(2);
			assignTileLayer(1, 1);
		}
		else
			allocateTileLayers(1);

		assignTileLayer(0, 0);


		//
		// Stage data file
		//
		InputStream f = getClass().getResourceAsStream(datfile);
		// Stage file layout, all 16-bit values little-endian: a column count, then 3 bytes per
		// column, then an event count, then 5 bytes per event. If the stream is missing,
		// readByte() yields 0 for every read.
		int type = 0;

		int eventCount = 0;

		// Size of this level
		int mx = readByte(f) + (readByte(f) << 8);

		// Extra width to pad left side of screen
		int padding = (3 * bufferWidth) / 32;

		// Map stuff
		camera = new TileGrid();
		// Prepends padding columns of 16 pixels each. For example, a 128-pixel-wide screen gives
		// padding = 12, which is 192 pixels of padding.
		camera.allocate(mx + padding, 4, 16*256, 16*256);
		camera.originX = 0;

		// Set size of the ground layer
		tileLayers[0].setup(camera.columns, 4, 16, 16);

		if (hasHills)
		{
			// One hill image for every 30 grid columns, and at least one.
			if (camera.columns <= 30)
				tileLayers[1].setup(1, 1, tileLayers[1].bank.images[0].getWidth(), tileLayers[1].bank.images[0].getHeight());
			else
				tileLayers[1].setup(camera.columns / 30, 1, tileLayers[1].bank.images[0].getWidth(), tileLayers[1].bank.images[0].getHeight());
			for (int i = 0; i < tileLayers[1].cols * tileLayers[1].rows; i++)
				tileLayers[1].setTile(i, 0, 0);
		}

		int packed = 0;

		// Empty start
		for (int w = 0; w < padding; w++)
		{
			// Backdrop
			for (int h = 0; h < 3; h++)
			{
				tileLayers[0].setTile(w, h, -1);
				camera.setCell(w, h, 0);
			}

			// Ground
			tileLayers[0].setTile(w, 3, w % 2 + 2);
			camera.setCell(w, 3, 2);
		}

		// The last padding column is left with no ground tile and surface 0, so there is a gap
		// before the level data starts.
		tileLayers[0].setTile(padding-1, 3, -1);
		camera.setCell(padding-1, 3, 0);

		// Read tiles
		for (int w = padding; w < mx + padding; w++)
		{
			// Background tile
			packed = readByte(f);
			// Each nibble holds one row's tile plus one, so a stored 0 becomes -1, an empty tile.
			tileLayers[0].setTile(w, 0, packed % 16 - 1);
			tileLayers[0].setTile(w, 1, (packed >> 4) % 16 - 1);
			packed = readByte(f);
			tileLayers[0].setTile(w, 2, packed % 16 - 1);
			tileLayers[0].setTile(w, 3, (packed >> 4) % 16 - 1);

			// Surface
			packed = readByte(f);

			// The third byte packs four 2-bit surface codes for rows 0 to 3, starting from the
			// lowest bits.
			for (int h = 0; h < 4; h++)
			{
				camera.setCell(w, h, packed % 4);
				packed >>= 2;
			}
		}

		// Load object events
		eventCount = readByte(f) + (readByte(f) << 8);
		events = new EventBuffer();
		events.allocate(eventCount);

		for (int w = 0; w < eventCount; w++)
		{
			// Object type
			type = readByte(f);

			// Location
			mx = (padding << 4) + readByte(f) + (readByte(f) << 8) - 10000;
			// Both coordinates are stored with 10000 added so they can be negative. x is also
			// shifted right by the padding width: with padding = 12 columns, a stored 10050 becomes 192
			// + 50 = 242 pixels.
			int h = readByte(f) + (readByte(f) << 8) - 10000;

			// Add to list
			events.add(type, mx, h);
		}

		// A missing stream (null) is skipped like its reads.
		try { f.close(); } catch (Exception e) { }

		// Effects
		allocateSpriteLayers(11);

		// The layer number passed to addSprite()/addEffect() picks the spriteLayers entry.
		// assignSpriteLayer() ties each entry to a frames bank. Entries are drawn from the highest
		// index down, so layer 10 sits behind everything else.
		spriteLayers[0].allocate(5);
		assignSpriteLayer(0, 3);

		spriteLayers[1].allocate(1);
		assignSpriteLayer(1, 9);

		spriteLayers[2].allocate(8);
		assignSpriteLayer(2, 11);
		spriteLayers[3].allocate(20);

		assignSpriteLayer(3, 11);
		spriteLayers[4].allocate(2);
		assignSpriteLayer(4, 4);
		spriteLayers[5].allocate(20);
		assignSpriteLayer(5, 5);
		spriteLayers[6].allocate(20);
		assignSpriteLayer(6, 6);
		spriteLayers[7].allocate(20);
		assignSpriteLayer(7, 7);
		spriteLayers[8].allocate(30);
		assignSpriteLayer(8, 8);
		spriteLayers[9].allocate(30);

		assignSpriteLayer(9, 10);

		if (hasClouds)
		{
			spriteLayers[10].allocate(10);
			assignSpriteLayer(10, 12);
		}

		if (hasDecor)
		{
			spriteLayers[10].allocate(20);
			assignSpriteLayer(10, 12);
		}

		// Player
		setSpriteCount(40);

		// The player always occupies slot zero
		addPlayer(bufferWidth << 7, -(bufferHeight << 8) * 3 / 2);
		// 5120 and 8960 keep the followed sprite 20 pixels from the left and 35 pixels from the
		// top. The starting cameraY centres the player vertically.
		focusIndex = 0;

		focusOffsetX = 5120;
		focusOffsetY = 8960;
		cameraY = ((bufferHeight << 7) - player.y);

		// Horizontal
		cameraX = bufferWidth << 7;

		// Effects
		setEffectCount(20);

		// Sky
		if (hasClouds)
		{
			// These four land in effects[0] to effects[3] only because setEffectCount() has just
			// created an empty array. The velY lines depend on that order.
			addCloud(-12800, -7680, 0);
			effects[0].velX = 0;

			addCloud(15360, -16640, 1);
			effects[1].velX = -30;

			addCloud(25600, -12800, 2);
			effects[2].velX = -60;

			addCloud(25600, -10240, 1);
			effects[3].velX = -100;
		}

		if (hasDecor)
		{
			addDecor(0, -2560, 5, 0);
			addDecor(3840, -7680, 6, 2);
			addDecor(7680, -10240, 7, 1);

			addDecor(11520, -5120, 8, 2);
			addDecor(15360, -17920, 10, 1);

			addDecor(19200, -6400, 9, 1);
			addDecor(23040, -14848, 11, 2);
			addDecor(26880, -8960, 13, 3);

			addDecor(30720, -11008, 12, 6);
			addDecor(34560, -15104, 2, 0);
		}

		// HUD
		hudX = -69;
		hudY = 3;
		scoreX = bufferWidth;
		scoreY = 1;

		// Sky
		skyHeight = 0;
	}


	// Load boss stage
	public void loadBossStage(int level, int groundOffset)
	{
		bossMode = true;
		yOffset = groundOffset;
		hasHills = false;

		// Clear state but keep the orientation
		int orientation = this.orientation;
		reset();
		this.orientation = orientation;

		Image img = null;

		// Plot width
		switch (this.orientation)
		{
		case 0:
		case 180:
			createBuffer(getWidth(), getHeight());
			break;

		case 90:
		case 270:
			createBuffer(getHeight(), getWidth());
			break;
		}

		allocateFrames(5);


		//////////
		//
		// Map tileset
		//

		frames[0].allocate(4);

		img = loadImage("/Map.png");
		for (int i = 0; i < 4; i++)
			frames[0].addOffsetImage(img, 16 * i, 16 * level, 16, 16);
		img = null;


		//////////
		//
		// Effects
		//

		frames[1].allocate(7);

		img = loadImage("/Dust.png");
		frames[1].addTiles(img, 27, 14);
		img = null;

		//////////
		//
		// Objects
		//

		frames[2].allocate(32);

		img = loadImage("/Thing.png");
		for (int i = 0; i < 10; i++)
			frames[2].addOffsetImage(img, i * 6, 0, 6, 8);
		for (int i = 0; i < 10; i++)
			frames[2].addOffsetImage(img, i * 6, 8, 6, 8);
		for (int i = 0; i < 5; i++)
			frames[2].addOffsetImage(img, 87 + i * 4, 0, 4, 6);
		for (int i = 0; i < 5; i++)
			frames[2].addOffsetImage(img, 87 + i * 4, 7, 4, 6);
		frames[2].addOffsetImage(img, 60, 0, 14, 15);
		frames[2].addOffsetImage(img, 74, 0, 13, 16);
		img = null;


		//////////
		//
		// Player
		//

		frames[3].allocate(14);

		img = loadImage("/Baby.png");
		for (int i = 0; i < 8; i++)
			frames[3].addOffsetImage(img, 30 * i, 0, 30, 28);
		frames[3].addOffsetImage(img, 258, 0, 19, 31);
		frames[3].addOffsetImage(img, 277, 0, 19, 32);
		frames[3].addOffsetImage(img, 296, 0, 21, 30);
		frames[3].addOffsetImage(img, 317, 0, 25, 24);
		frames[3].addOffsetImage(img, 342, 0, 19, 26);
		frames[3].addOffsetImage(img, 240, 0, 18, 25);
		img = null;


		//////////
		//
		// Boss
		//

		frames[4].allocate(8);

		img = loadImage("/Boss.png");

		frames[4].addOffsetImage(img, 0, 0, 64, 67);
		frames[4].addOffsetImage(img, 64, 0, 25, 29);
		frames[4].addOffsetImage(img, 106, 53, 27, 38);
		frames[4].addOffsetImage(img, 64, 29, 22, 40);
		frames[4].addOffsetImage(img, 89, 0, 46, 53);
		frames[4].addOffsetImage(img, 86, 55, 20, 10);
		frames[4].addOffsetImage(img, 0, 67, 18, 19);
		frames[4].addOffsetImage(img, 18, 67, 17, 18);

		// Bank 1 gets 3 Dust tiles and these 4 boss images, filling its 7 slots.
		frames[1].addOffsetImage(img, 0, 86, 25, 11);
		frames[1].addOffsetImage(img, 0, 97, 20, 5);
		frames[1].addOffsetImage(img, 35, 69, 68, 16);
		frames[1].addOffsetImage(img, 25, 85, 67, 17);
		img = null;

		//
		// Background
		//

		allocateTileLayers(1);
		assignTileLayer(0, 0);

		// Map stuff
		camera = new TileGrid();
		// A single 30-column ground row. The camera is driven by the boss midpoint, so
		// focusOffsetX is not needed.
		camera.allocate(30, 1, 16*256, 16*256);

		camera.originY = 0;
		camera.originX = 0;

		// Set size of the ground layer
		tileLayers[0].setup(camera.columns, 1, 16, 16);

		// Ground tiles
		for (int i = 0; i < camera.columns; i++)
		{
			tileLayers[0].setTileIndex(i, i % 2 + 2);
			camera.setCellAt(i, 2);
		}

		// Effect layers
		allocateSpriteLayers(4);

		spriteLayers[0].allocate(5);
		assignSpriteLayer(0, 1);

		spriteLayers[1].allocate(10);
		assignSpriteLayer(1, 4);

		spriteLayers[2].allocate(1);
		assignSpriteLayer(2, 3);

		spriteLayers[3].allocate(3);
		assignSpriteLayer(3, 4);

		// Player
		setSpriteCount(15);

		addPlayerStart(bufferWidth << 7, -(bufferHeight << 8) * 3 / 2);
		player.setState(12);

		focusIndex = 0;
		focusOffsetY = 8960;
		cameraX = 0;
		cameraY = ((bufferHeight << 7) - player.y);

		addBoss(30720, -12800, level);
		// The boss starts disabled in slot 1.
		boss.enabled = false;
		boss.level = level;

		// Effects
		setEffectCount(20);


		// HUD
		hudX = -69;
		hudY = 3;
		scoreX = bufferWidth;
		scoreY = 1;

		// Sky
		skyHeight = 0;
	}



	////////////////////////////////////////////////////////////////////////////////
	public int readByte(InputStream f)
	{
		int b = 0;

		// Returns -1 at end of stream and 0 on any exception.
		try { b = f.read(); } catch (Exception e) { b = 0; }

		return b;
	}

	////////////////////////////////////////////////////////////////////////////////

	// Test for a key
	public boolean isKeyHeld(int key)
	{
		// Tests keys held in this frame's poll.
		return (keys & key) != 0;
	}

	// Test for a key event
	public boolean isKeyPressed(int key)
	{
		// Tests key events from this frame's poll.
		return (keyEvents & key) != 0;
	}
}
