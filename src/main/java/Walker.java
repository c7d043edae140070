/**
 * Walker that paces back and forth. States 0 and 1 swap two images every frame; once frame passes
 * turnDistance they hand over to turn states 2 and 3, which show two images and then enter the
 * other walking state. update() wraps it to 50 pixels past the right screen edge after it moves
 * more than 50 pixels past the left edge.
 */
public class Walker extends Actor {

	short state = 0;
	short imageIndex = 0;

	short turnDistance = 10;

	public Walker(int turnDistance, int startOffset) {

		super();

		this.turnDistance = (short) turnDistance;

		// The state comes first, as entering one restarts the frame.
		if ((startOffset / turnDistance) % 2 == 0)
			setState(0);
		else
			setState(1);

		// Frame becomes the offset within the current leg: with turnDistance 10, offset 25 gives
		// state 0 (25 / 10 = 2, which is even) and frame 5; turnDistance must be nonzero for the
		// division above.
		if (startOffset >= turnDistance)
			frame = (short) (startOffset % turnDistance);
		else
			frame = (short) startOffset;
	}

	public void setState(int s) {

		if (s == state)
			return;

		switch (s) {

			default:
				break;

			case 0:
				imageIndex = 1;
				break;

			case 1:
				imageIndex = 3;
				break;
		}

		state = (short) s;
		frame = 0;
	}

	@Override
	public void update() {

		super.update();

		if (x + game.camera.originX < -50*256)
			x = (game.bufferWidth + 50) * 256 - game.camera.originX;
	}

	public void render() {

		switch (state) {

			default:
				break;

			case 0:
				if (frame % 2 == 0)
					imageIndex = 1;
				else
					imageIndex = 3;

				if (frame > turnDistance)
					setState(2);

				break;

			case 1:

				if (frame % 2 == 0)
					imageIndex = 3;
				else
					imageIndex = 1;

				if (frame > turnDistance)
					setState(3);

				break;

			case 2:

				switch (frame) {

					default:
						break;

					case 1:
						imageIndex = 0;
						break;

					case 2:
						imageIndex = 2;
						break;

					case 3:
						setState(1);
						break;
				}

				break;

			case 3:

				switch (frame) {

					default:
						break;

					case 1:
						imageIndex = 2;
						break;

					case 2:
						imageIndex = 0;
						break;

					case 3:
						setState(0);
						break;
				}

				break;
		}

		game.spriteLayers[layer].add(0x0000,
			(game.camera.originY + y >> 8) - 6,
			(game.camera.originX + x >> 8) - 4,
			imageIndex
		);
	}

}
