/*
 * Drives a kind 1 body through numbered states. update moves it, applies the boss mode bounds,
 * then acts by state on key bit 32, the ground tile layer, the camera grid and game.boss, and asks
 * setState for the next state. setState ignores a request for the current state; otherwise it sets
 * whatever speeds, acceleration, boxes and timers the new state needs and zeroes frame. onHit
 * checks sprites of kinds 2, 3 and 4, trades health, damage and score with them, then changes
 * state. States 10 to 17 face game.boss, and landing in them uses the floor limit that only boss
 * mode sets. render picks image, flags and offsets from state and frame, queues the sprite unless
 * it is blinking, and calls accelerate either way.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The player's sprite, kind 1. Positions and speeds are fixed point with 8 fractional bits, since
 * render shifts them right by 8. The box of 1024 by 3072 is 4 by 12 pixels.
 */
public class Enemy extends Body {
	/**
	 * Lost in states 4 and 17 on each fall below the grid; from 2, the first two losses respawn
	 * and the third reaches state 9, which sets it to 0.
	 */
	public short lives = 2;
	public short coins = 0;
	/**
	 * Counts down once per update and rests at -1; while it is positive, render adds image 13,
	 * offset by twice the count.
	 */
	public short flashTimer = 0;
	/**
	 * Set in state 10 to face game.boss; it picks the sign of velX in state 11 and the 8192 flag
	 * in render for states 9 to 17.
	 */
	public boolean facingRight = true;

	public Enemy() {
		super();
		kind = 1;
		x = 0;
		y = 0;
		halfWidth = 1024;
		halfHeight = 3072;
		hitOffsetX2 = 0;
		hitOffsetY2 = 0;
		hitWidth2 = 1280;
		hitHeight2 = 2816;
		health = 36;
		damage = 5;
		score = 0;
		// Requests falling state 3, which turns on gravity 1000 and the attack box; update then
		// lands the body through state 1.
		setState(3);
	}

	@Override
	public void update() {
		move();
		--flashTimer;
		if (flashTimer < -1) {
			flashTimer = -1;
		}
		boolean onFloor = false;
		// In boss mode the body is kept inside the grid horizontally and never goes past y =
		// -halfHeight. Reaching that limit sets onFloor, which states 10, 12 and 15 read as
		// landing.
		if (game.bossMode) {
			if (x - halfWidth < 0) {
				x = halfWidth;
			}
			if (x + halfWidth > game.camera.pixelWidth) {
				x = game.camera.pixelWidth - halfWidth;
			}
			if (y + halfHeight > 0 && halfHeight > 0) {
				onFloor = true;
				y = -halfHeight;
			}
		} else if (velY > 2048) {
			// Outside boss mode, downward speed is capped at 2048, which is 8 whole pixels.
			velY = 2048;
		}
		switch (state) {
			case 1 : {
				boolean grounded = landOnGround();
				stopAtRightWall();
				// If landOnGround fails, the body has run off an edge, and the setState(3) after
				// this block makes it fall.
				if (grounded) {
					velY = 0;
					if (game.isKeyHeld(32) || game.isKeyPressed(32)) {
						setState(2);
					}
					// atWall means the ground layer and the camera grid disagree in this column: a
					// tile over a cell of 0 or less on row0, or no tile over a positive cell on
					// row1.
					boolean atWall = false;
					// Shifting by 12 drops the 8 fractional bits and divides by 16, so an x of
					// 20480 gives column 5.
					int col = x >> 12;
					int row0 = y >> 12;
					int row1 = row0 + 1;
					// Row0 is read only when y is not negative, since y >> 12 would then give a
					// negative row and index before the layer's first row.
					if (y >= 0) {
						short tile = game.tileLayers[0].tiles[col + row0 * game.tileLayers[0].cols];
						int cell = game.camera.cellAt(col, row0);
						if (tile >= 0 && cell <= 0) {
							atWall = true;
						}
					}
					if (!atWall) {
						short tile = game.tileLayers[0].tiles[col + row1 * game.tileLayers[0].cols];
						int cell = game.camera.cellAt(col, row1);
						if (tile < 0 && cell > 0) {
							atWall = true;
						}
					}
					// Makes the first four rows of the ground layer agree with the camera grid. A tile over
					// an empty cell is cleared to -1, and a missing tile over a filled cell gets c
					// % 2. Round 0 walks right from col and round 1 walks left from col - 1. Each
					// round stops at the first column needing no change, and c is not bounded, so
					// such a column must exist in each direction.
					if (atWall) {
						for (int round = 0; round < 2; ++round) {
							boolean done = false;
							int c = col;
							int step = 1;
							if (round > 0) {
								step = -1;
							}
							while (!done) {
								done = true;
								for (int r = 0; r < 4; ++r) {
									short tile = game.tileLayers[0].tiles[c + r * game.tileLayers[0].cols];
									int cell = game.camera.cellAt(c, r);
									if (tile >= 0 && cell <= 0) {
										done = false;
										game.tileLayers[0].tiles[c + r * game.tileLayers[0].cols] = -1;
										continue;
									}
									if (tile >= 0 || cell <= 0) continue;
									done = false;
									game.tileLayers[0].tiles[c + r * game.tileLayers[0].cols] = (short)(c % 2);
								}
								c += step;
							}
							--col;
						}
					}
					break;
				}
				setState(3);
				break;
			}
			case 2 : {
				stopAtRightWall();
				// setState(2) gave velY -3500 and no gravity, so the rise runs at a constant speed
				// until the frame test hands over to state 3.
				boolean hitCeiling = bumpCeiling();
				// Unless key bit 32 is held the jump ends at frame 1; with it, it ends at frame 3.
				switch (frame) {
					case 1 : {
						if (game.isKeyHeld(32)) break;
						// State 3 keeps the current velY and only adds gravity 1000, so an early
						// release still coasts upward before falling.
						setState(3);
						break;
					}
					case 3 : {
						setState(3);
						break;
					}
				}
				if (hitCeiling) {
					velY = 0;
				}
				break;
			}
			case 3 :
			case 5 : {
				stopAtLeftWall();
				stopAtRightWall();
				boolean hitCeiling = bumpCeiling();
				boolean grounded = landOnGround();
				if (hitCeiling) {
					velY = 0;
				}
				if (grounded) {
					setState(1);
				}
				// Falling more than 5120 past pixelHeight is a fall out: state 4 plays the death
				// and health is zeroed.
				if (y - 5120 > game.camera.pixelHeight) {
					setState(4);
					health = 0;
				}
				break;
			}
			case 4 : {
				// setState(4) launched the body at -3000 with gravity 1000, so this waits until it
				// has come back down past 5120 below the grid and is still falling.
				if (!(y - 5120 > game.camera.pixelHeight) || !(velY > 0)) break;
				--lives;
				if (lives >= 0) {
					// setState(3) runs first and restores the attack box; the lines after it put
					// back the half sizes and the second box that state 4 zeroed.
					setState(3);
					// Respawns one and a half buffer heights above y 0; a bufferHeight of 320
					// gives -(81920) * 3 / 2 = -122880.
					y = -(game.bufferHeight << 8) * 3 / 2;
					// Steps right by tileWidth until the column under x + halfWidth / 2 has a
					// positive cell sum; cellAt answers 2 for columns off the grid, so with rows
					// above 0 the walk ends there at the latest.
					while (true) {
						int occupied = 0;
						for (int r = 0; r < game.camera.rows; ++r) {
							occupied += game.camera.cellAt(game.camera.columnOf(x + halfWidth / 2), r);
						}
						if (occupied > 0) break;
						x += game.camera.tileWidth;
					}
					// While lifeTimer is above 0, onHit skips damage from kinds 3 and 4, and
					// render skips drawing on even counts when game.seeker is null or its state
					// has bit value 1 or 4 set.
					lifeTimer = 100;
					halfWidth = 1024;
					halfHeight = 3072;
					hitOffsetX2 = 0;
					hitOffsetY2 = 0;
					hitWidth2 = 1280;
					hitHeight2 = 2816;
					health = 36;
					break;
				}
				setState(9);
				break;
			}
			case 6 : {
				// Snaps onto the boss once the gap is within one step, so the move does not
				// overshoot.
				if (game.bossMode && Math.abs(game.boss.x - x) <= Math.abs(velX)) {
					velX = 0;
					x = game.boss.x;
				}
				// Once the -9000 launch has run out, gravity is switched off, so velY stays at the
				// value it had reached, 0 or more.
				if (velY < 0) break;
				accelY = 0;
				break;
			}
			case 7 : {
				if (game.bossMode && Math.abs(game.boss.x - x) <= Math.abs(velX)) {
					velX = 0;
					x = game.boss.x;
				}
				if (frame < 6) break;
				setState(8);
				break;
			}
			case 10 : {
				facingRight = game.boss.x >= x;
				if (onFloor) {
					velY = 0;
					if (game.isKeyHeld(32) || game.isKeyPressed(32)) {
						setState(11);
						break;
					}
				} else {
					setState(12);
					break;
				}
				break;
			}
			case 11 : {
				if (game.isKeyHeld(32)) {
					// Speed is a seventh of the gap, so a gap of 7000 gives 1000. Without key bit 32,
					// velX stays 0 from setState(11).
					int vel = Math.abs(game.boss.x - x) / 7;
					if (facingRight) {
						velX = vel;
					} else {
						velX = -vel;
					}
				}
				// State 11 lasts one update: setState(12) keeps this velX and the velY of -6500,
				// and restores gravity 1000.
				setState(12);
				break;
			}
			case 12 :
			case 16 : {
				if (onFloor) {
					setState(10);
					break;
				}
				// Only isKeyPressed on key bit 32 moves from the air into state 13, which zeroes
				// all motion and resets damage to 5.
				if (!game.isKeyPressed(32)) break;
				setState(13);
				break;
			}
			case 13 : {
				// If the key is still held, the spin in state 14 follows with damage 12; otherwise
				// state 15 dives at velY 6000.
				if (game.isKeyHeld(32)) {
					setState(14);
					break;
				}
				setState(15);
				break;
			}
			case 14 : {
				if (frame != 8) break;
				setState(15);
				break;
			}
			case 15 : {
				if (!onFloor) break;
				setState(10);
				break;
			}
			case 17 : {
				// Same fall out test as state 4, but a respawn keeps x, sets lifeTimer to 30 and
				// resumes in state 12.
				if (!(y - 5120 > game.camera.pixelHeight) || !(velY > 0)) break;
				--lives;
				if (lives >= 0) {
					setState(12);
					y = -(game.bufferHeight << 8) * 3 / 2;
					lifeTimer = 30;
					halfWidth = 1024;
					halfHeight = 3072;
					hitOffsetX2 = 0;
					hitOffsetY2 = 0;
					hitWidth2 = 1280;
					hitHeight2 = 2816;
					health = 36;
					break;
				}
				setState(9);
				break;
			}
		}
	}

	/**
	 * Checks every sprite slot, skipping nulls, and a slot may be set to null during the loop. Our
	 * damage dealt is 5 normally, 12 after state 14.
	 */
	@Override
	public void onHit() {
		for (int i = 0; i < game.spriteCount; ++i) {
			if (game.sprites[i] == null) continue;
			switch (game.sprites[i].kind) {
				case 2 : {
					// A live kind 2 sprite is consumed once. Its health goes to -1 so it is not
					// counted again, and its score is added to ours.
					if (collideBodies(game.sprites[i]) < 0 || game.sprites[i].health <= 0) break;
					score += game.sprites[i].score;
					game.sprites[i].health = -1;
					break;
				}
				case 3 : {
					// Our attack box damages the other sprite. Its score is collected only on
					// the hit that takes its health to 0 or below.
					if (collideHitboxes(game.sprites[i]) >= 0) {
						game.sprites[i].health -= damage;
						if (game.sprites[i].health <= 0) {
							score += game.sprites[i].score;
						}
						// A hit bounces the body with state 2's velY of -3500, unless it is
						// already in state 2, where setState returns early and the speeds stay as
						// they are.
						setState(2);
						break;
					}
					// Without a hit of our own, a second overlap test costs us the sprite's
					// damage, unless lifeTimer is above 0.
					if (lifeTimer > 0 || collideHitboxesAlt(game.sprites[i]) < 0) break;
					health -= game.sprites[i].damage;
					if (game.bossMode) {
						// In boss mode the slot is emptied after one hit, and state 16 knocks the
						// body back or, at 0 health, goes on to state 17.
						game.sprites[i] = null;
						setState(16);
						break;
					}
					setState(5);
					break;
				}
				case 4 : {
					// The kind 4 sprite is the boss, tested through game.boss.
					if (collideHitboxes(game.boss) >= 0) {
						game.addPuff(x, y + halfHeight);
						game.boss.health -= damage;
						game.boss.setState(13);
						if (game.boss.health <= 0) {
							score += game.boss.score;
						}
						// A boss in the left half gives +1, which sends this body right.
						int dir = game.boss.x < game.camera.pixelWidth >> 1 ? 1 : -1;
						// Holding key bit 32 raises the bounce speed from 2000 to 3000.
						if ((game.keys & 32) == 32) {
							velX = dir * 3000;
						} else {
							velX = dir * 2000;
						}
						velY = -2000;
						accelY = 1000;
						// State 12 leaves these speeds alone and sets the same gravity, so the
						// bounce survives the switch.
						setState(12);
						break;
					}
					if (lifeTimer > 0 || collideHitboxesAlt(game.boss) < 0) break;
					health -= game.boss.damage;
					setState(16);
				}
			}
		}
	}

	@Override
	public void setState(int state) {
		// Asking for the current state does nothing, so frame and speeds are not restarted when
		// update or onHit asks again.
		if (state == this.state) {
			return;
		}
		switch (state) {
			case 0 : {
				velX = 0;
				velY = 0;
				accelX = 0;
				accelY = 0;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 1 : {
				// Dust appears at the feet, y + halfHeight, and run speed is fixed at 1280, which
				// is 5 pixels.
				game.addDust(x, y + halfHeight);
				hitOffsetX = 0;
				hitOffsetY = 0;
				hitWidth = 0;
				hitHeight = 0;
				velX = 1280;
				velY = 0;
				accelX = 0;
				accelY = 1000;
				this.state = (short)state;
				frame = 0;
				// this.state is already 1 here, so the nested setState(2) passes the early return,
				// and landing with key bit 32 down turns straight into a jump.
				if (!game.isKeyHeld(32) && !game.isKeyPressed(32)) break;
				setState(2);
				break;
			}
			case 2 : {
				hitOffsetX = -256;
				hitOffsetY = 2560;
				hitWidth = 1536;
				hitHeight = 1792;
				velX = 1280;
				velY = -3500;
				accelX = 0;
				accelY = 0;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 3 : {
				hitOffsetX = -256;
				hitOffsetY = 2560;
				hitWidth = 1536;
				hitHeight = 1792;
				accelX = 0;
				accelY = 1000;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 4 : {
				GameScene.vibrate(80, 1000L);
				// Ends any grace period, zeroes both boxes and the half sizes, then pops the body
				// up at -3000 under gravity 1000.
				lifeTimer = -1;
				halfWidth = 0;
				halfHeight = 0;
				hitWidth = 0;
				hitHeight = 0;
				hitWidth2 = 0;
				hitHeight2 = 0;
				velX = 0;
				velY = -3000;
				accelY = 1000;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 5 : {
				GameScene.vibrate(50, 500L);
				if (health <= 0) {
					setState(4);
					break;
				}
				velX = -1000;
				velY = -2000;
				hitOffsetX = -256;
				hitOffsetY = 2560;
				hitWidth = 1536;
				hitHeight = 1792;
				accelX = 0;
				accelY = 1000;
				this.state = (short)state;
				frame = 0;
				if (lifeTimer > 0) break;
				lifeTimer = 45;
				break;
			}
			case 6 : {
				lifeTimer = -1;
				if (game.bossMode) {
					// Aims at the boss with an eighth of the gap: a gap of 8000 gives a velX of
					// 1000.
					velX = game.boss.x - x >> 3;
				} else {
					// Otherwise aims at the world x under the buffer's middle, since bufferWidth
					// << 7 is half its width in fixed point; with originX 0, bufferWidth 240 and x
					// 10720, velX is (30720 - 10720) >> 3 = 2500.
					velX = -game.camera.originX + (game.bufferWidth << 7) - x >> 3;
				}
				velY = -9000;
				accelX = 0;
				accelY = 1000;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 7 : {
				velX = 0;
				velY = 0;
				accelX = 0;
				accelY = 0;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 8 : {
				velX = 0;
				velY = 0;
				accelX = 0;
				accelY = 0;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 9 : {
				lives = 0;
				velX = 0;
				velY = 0;
				accelX = 0;
				accelY = 0;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 10 : {
				game.addDust(x, y + halfHeight);
				hitOffsetX = 0;
				hitOffsetY = 0;
				hitWidth = 0;
				hitHeight = 0;
				velX = 0;
				velY = 0;
				accelX = 0;
				accelY = 1000;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 11 : {
				velX = 0;
				velY = -6500;
				accelX = 0;
				accelY = 0;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 12 : {
				hitOffsetX = 0;
				hitOffsetY = 0;
				hitWidth = 0;
				hitHeight = 0;
				accelX = 0;
				accelY = 1000;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 13 : {
				hitOffsetX = 0;
				hitOffsetY = 0;
				hitWidth = 0;
				hitHeight = 0;
				damage = 5;
				velX = 0;
				velY = 0;
				accelX = 0;
				accelY = 0;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 14 : {
				// Entered only from state 13, so only damage and frame change and the zero speeds
				// from state 13 are kept.
				damage = 12;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 15 : {
				hitOffsetX = 0;
				hitOffsetY = 0;
				hitWidth = 1792;
				hitHeight = 2816;
				velX = 0;
				velY = 6000;
				accelX = 0;
				accelY = 0;
				this.state = (short)state;
				frame = 0;
				break;
			}
			case 16 : {
				GameScene.vibrate(50, 500L);
				if (health <= 0) {
					setState(17);
					break;
				}
				// Knocks the body away from the boss, with a 10 tick grace period.
				if (game.boss.x < x) {
					velX = 2000;
				} else {
					velX = -2000;
				}
				velY = -1500;
				accelY = 1000;
				this.state = (short)state;
				frame = 0;
				lifeTimer = 10;
				break;
			}
			case 17 : {
				GameScene.vibrate(80, 1000L);
				lifeTimer = -1;
				halfWidth = 0;
				halfHeight = 0;
				hitWidth = 0;
				hitHeight = 0;
				hitWidth2 = 0;
				hitHeight2 = 0;
				velX = 0;
				velY = -3000;
				accelY = 1000;
				this.state = (short)state;
				frame = 0;
			}
		}
	}

	@Override
	public void drawLabel(String label) {
		game.bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		game.bufferGraphics.setColor(0, 0, 0);
		game.bufferGraphics.drawString(label, 5, 20, Graphics.TOP | Graphics.LEFT);
	}

	@Override
	public void render() {
		if (flashTimer > 0) {
			game.spriteLayers[layer].add(0, (game.camera.originY + y >> 8) - 42 + (flashTimer << 1), (game.camera.originX + x >> 8) - 10, 13);
		}
		// Blinks while lifeTimer is above 0: on even counts nothing is drawn, but accelerate still
		// runs.
		if (lifeTimer > 0) {
			boolean flip = false;
			if (game.seeker == null) {
				flip = true;
			} else if ((game.seeker.state & 0x5) > 0) {
				flip = true;
			}
			if (flip && lifeTimer % 2 == 0) {
				accelerate();
				return;
			}
		}
		int flags = 0;
		int offsetY = 0;
		int offsetX = 0;
		int animation = 0;
		switch (state) {
			case 1 : {
				offsetX = -15;
				offsetY = -15;
				// Runs through images 4 to 7 and then 0 to 3, one step per two frames; frame 9
				// gives ((9 >> 1) + 4) % 8 = 0.
				animation = ((frame >> 1) + 4) % 8;
				break;
			}
			case 2 : {
				offsetX = -15;
				offsetY = -15;
				animation = 2;
				break;
			}
			case 3 : {
				offsetX = -15;
				offsetY = -15;
				// Picks image 2 when rising and 4 when falling if vertical speed dominates or velX
				// is 0, otherwise 3; equal non-zero speeds give 3.
				if (Math.abs(velX) < Math.abs(velY) || velX == 0) {
					if (velY < 0) {
						animation = 2;
						break;
					}
					animation = 4;
					break;
				}
				animation = 3;
				break;
			}
			case 4 :
			case 5 : {
				offsetX = -17;
				offsetY = -13;
				animation = 8;
				break;
			}
			case 6 : {
				offsetX = -13;
				offsetY = -11;
				animation = 9;
				break;
			}
			case 7 : {
				// frame % 8 steps the flags through 270, 180, 90 and 0, two frames each, while the
				// image alternates between 11 and 12.
				switch (frame % 8) {
					case 0 : {
						flags = 270;
						offsetX = -12;
						offsetY = -11;
						animation = 11;
						break;
					}
					case 1 : {
						flags = 270;
						offsetX = -8;
						offsetY = -12;
						animation = 12;
						break;
					}
					case 2 : {
						flags = 180;
						offsetX = -11;
						offsetY = -12;
						animation = 11;
						break;
					}
					case 3 : {
						flags = 180;
						offsetX = -12;
						offsetY = -10;
						animation = 12;
						break;
					}
					case 4 : {
						flags = 90;
						offsetX = -12;
						offsetY = -12;
						animation = 11;
						break;
					}
					case 5 : {
						flags = 90;
						offsetX = -10;
						offsetY = -13;
						animation = 12;
						break;
					}
					case 6 : {
						offsetX = -12;
						offsetY = -12;
						animation = 11;
						break;
					}
					case 7 : {
						offsetX = -13;
						offsetY = -8;
						animation = 12;
					}
				}
				break;
			}
			case 8 : {
				flags = 90;
				offsetX = -14;
				offsetY = -15;
				animation = 4;
				break;
			}
			case 9 :
			case 16 :
			case 17 : {
				if (!facingRight) {
					flags = 8192;
					offsetY = -5;
				} else {
					offsetY = -13;
				}
				offsetX = -17;
				animation = 8;
				break;
			}
			case 10 : {
				if (!facingRight) {
					flags = 8192;
					offsetY = -14;
				} else {
					offsetY = -15;
				}
				offsetX = -14;
				animation = 6;
				break;
			}
			case 11 : {
				if (!facingRight) {
					flags = 8192;
					offsetY = -14;
				} else {
					offsetY = -15;
				}
				offsetX = -15;
				animation = 2;
				break;
			}
			case 12 : {
				if (!facingRight) {
					flags = 8192;
					offsetY = -14;
				} else {
					offsetY = -15;
				}
				offsetX = -15;
				if (Math.abs(velX) < Math.abs(velY) || velX == 0) {
					if (velY < 0) {
						animation = 2;
						break;
					}
					animation = 4;
					break;
				}
				animation = 3;
				break;
			}
			case 13 :
			case 15 : {
				if (!facingRight) {
					flags = 8192;
					offsetY = -8;
				} else {
					offsetY = -9;
				}
				offsetX = -13;
				animation = 13;
				break;
			}
			case 14 : {
				// Same flag and image cycle as state 7; facing left ORs 8192 onto the flag and
				// uses the first offset table, and facing right uses the second.
				int tweenFrame = frame % 8;
				switch (tweenFrame) {
					case 0 : {
						flags = 270;
						animation = 11;
						break;
					}
					case 1 : {
						flags = 270;
						animation = 12;
						break;
					}
					case 2 : {
						flags = 180;
						animation = 11;
						break;
					}
					case 3 : {
						flags = 180;
						animation = 12;
						break;
					}
					case 4 : {
						flags = 90;
						animation = 11;
						break;
					}
					case 5 : {
						flags = 90;
						animation = 12;
						break;
					}
					case 6 : {
						animation = 11;
						break;
					}
					case 7 : {
						animation = 12;
						break;
					}
				}
				if (!facingRight) {
					flags |= 8192;
					switch (tweenFrame) {
						case 0 : {
							offsetX = -12;
							offsetY = -12;
							break;
						}
						case 1 : {
							offsetX = -8;
							offsetY = -13;
							break;
						}
						case 2 : {
							offsetX = -11;
							offsetY = -12;
							break;
						}
						case 3 : {
							offsetX = -12;
							offsetY = -8;
							break;
						}
						case 4 : {
							offsetX = -12;
							offsetY = -11;
							break;
						}
						case 5 : {
							offsetX = -10;
							offsetY = -12;
							break;
						}
						case 6 : {
							offsetX = -12;
							offsetY = -12;
							break;
						}
						case 7 : {
							offsetX = -13;
							offsetY = -10;
						}
					}
					break;
				}
				switch (tweenFrame) {
					case 0 : {
						offsetX = -12;
						offsetY = -11;
						break;
					}
					case 1 : {
						offsetX = -8;
						offsetY = -12;
						break;
					}
					case 2 : {
						offsetX = -11;
						offsetY = -12;
						break;
					}
					case 3 : {
						offsetX = -12;
						offsetY = -10;
						break;
					}
					case 4 : {
						offsetX = -12;
						offsetY = -12;
						break;
					}
					case 5 : {
						offsetX = -10;
						offsetY = -13;
						break;
					}
					case 6 : {
						offsetX = -12;
						offsetY = -12;
						break;
					}
					case 7 : {
						offsetX = -13;
						offsetY = -8;
					}
				}
				break;
			}
		}
		game.spriteLayers[layer].add(flags, (game.camera.originY + y >> 8) + offsetX, (game.camera.originX + x >> 8) + offsetY, animation);
		accelerate();
	}
}
