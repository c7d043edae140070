/*
 * Enemy with three variants that differ in score, coin reward and animation. It holds still in
 * state 1 until its health drops to zero. Then setState(2) pays coins to game.player, removes
 * every collision extent and sends it toward screen point (bufferWidth, 0). render() both queues
 * the sprite and calls accelerate(), so frame and velocity advance only when the monster is
 * rendered.
 */
import com.nokia.mid.ui.DirectGraphics;

public class Monster extends Body {

	private int variant = 0;

	public Monster(int variant) {

		super();

		kind = 2;

		x = 0;
		y = 0;

		// 0xA00 and 0x780 are 10 and 7.5 pixels in the 1/256-pixel units that render() shifts
		// right by 8.
		halfWidth = 0xA00;
		halfHeight = 0x780;

		hitOffsetX2 = 0;
		hitOffsetY2 = 0;

		hitWidth2 = 0;
		hitHeight2 = 0;

		hitOffsetX = 0;
		hitOffsetY = 0;
		hitWidth = 0;
		hitHeight = 0;

		health = 10000;

		this.variant = variant;

		switch (this.variant) {

			default:
				break;

			case 0:
				score = 20;
				break;

			case 1:
				score = 50;
				break;

			case 2:
				score = 100;
				break;
		}

		// The initial state of -1 makes this call take effect; state 1 does not touch game, which
		// is still null here.
		setState(1);
	}

	public void update() {

		super.move();

		if (health <= 0)
			setState(2);

		switch (state) {

			default:
				break;
		}
	}

	public void setState(int s) {

		// This guard runs state 2 only once, so repeated update() calls at zero health pay coins
		// only once.
		if (s == state)
			return;

		switch (s) {

			default:
				break;

			case 1:
				velX = 0;
				velY = 0;

				accelX = 0;
				accelY = 0;

				state = 1;

				break;

			case 2:

				switch (variant) {

					default:
						break;

					case 0:
						++game.player.coins;
						break;

					case 1:
						game.player.coins += 2;
						break;

					case 2:
						game.player.coins += 5;
						break;
				}

				// Each kill adds at most 5 coins, so if coins were below 100 before, one
				// subtraction brings them back under 100. The 100 coins give a life when clearCount
				// is not positive, otherwise 5000 points.
				if (game.player.coins >= 100) {

					game.player.coins -= 100;

					if (game.clearCount <= 0) {
						++game.player.lives;
						game.player.flashTimer = 10;
					} else {
						game.player.score += 5000;
					}
				}

				halfWidth = 0;
				halfHeight = 0;

				hitWidth = 0;
				hitHeight = 0;

				hitWidth2 = 0;
				hitHeight2 = 0;

				// Each speed is the remaining screen distance shifted left by 5, and a pixel is
				// 256 units, so the distance is covered in 8 moves; for example, bufferWidth 128
				// with the monster at screen x 100 gives velX 28 << 5 = 896.
				velX = game.bufferWidth - (x + game.camera.originX >> 8) << 5;
				velY = -(y + game.camera.originY >> 8 << 5);

				state = 2;

				break;
		}
	}

	public void render() {

		int transform = 0;
		int imageIndex = 0;

		int dx = game.camera.originX + x >> 8;
		int dy = game.camera.originY + y >> 8;

		switch (variant) {

			default:
				break;

			case 0:
			case 1:

				// Advances one step every two frames through an eight-step cycle; steps 3 to 5 are
				// flipped, variant 0 uses images 0 to 2 and variant 1 uses images 3 to 5.
				int sequenceFrame = (frame >> 1) % 8;

				if (sequenceFrame > 2 && sequenceFrame < 6)
					transform = DirectGraphics.FLIP_HORIZONTAL;
				else
					transform = 0x0000;

				dy -= 10;

				switch (sequenceFrame) {

					default:
						break;

					case 0:
						imageIndex = variant * 3 + 0;
						dx -= 11;
						break;

					case 1:
						imageIndex = variant * 3 + 1;
						dx -= 11;
						break;

					case 2:
						imageIndex = variant * 3 + 2;
						dx -= 10;
						break;

					case 3:
						imageIndex = variant * 3 + 1;
						dx -= 8;
						break;

					case 4:
						imageIndex = variant * 3 + 0;
						dx -= 8;
						break;

					case 5:
						imageIndex = variant * 3 + 1;
						dx -= 8;
						break;

					case 6:
						imageIndex = variant * 3 + 2;
						dx -= 10;
						break;

					case 7:
						imageIndex = variant * 3 + 1;
						dx -= 11;
						break;
				}

				break;

			case 2:

				transform = 0x0000;

				dy -= 10;
				sequenceFrame = (frame >> 1) % 4;

				switch (sequenceFrame) {

					default:
						break;

					case 0:
						imageIndex = 6;
						dx -= 10;
						break;

					case 1:
						imageIndex = 7;
						dx -= 10;
						break;

					case 2:
						imageIndex = 8;
						dx -= 9;
						break;

					case 3:
						imageIndex = 7;
						dx -= 10;
						break;
				}

				break;
		}

		game.spriteLayers[layer].add(transform, dy, dx, imageIndex);
		accelerate();
	}

}
