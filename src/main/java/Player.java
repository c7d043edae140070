/**
 * Segmented body under gravity: update() moves it, lands it on ground tiles and, while alive,
 * zeroes its vertical speed on landing; render() stacks one image per 16-pixel segment.
 */
public class Player extends Body {

	private int segments = 0;

	public Player(int segments) {

		super();

		kind = 3;

		x = 0;
		y = 0;

		halfWidth = 1920;
		hitOffsetX2 = 0;
		hitOffsetY2 = 0;

		hitOffsetX = 0;
		hitOffsetY = 0;
		hitWidth2 = 0;
		hitHeight2 = 0;
		hitWidth = 0x300;
		health = 5;

		damage = 8;
		score = 200;

		this.segments = segments;
		// This is half of 16 pixels per segment in 1/256 units: 3 segments give 6144, and
		// hitHeight is 6 pixels shorter.
		halfHeight = ((this.segments * 16 * 256) / 2);

		hitHeight = halfHeight - 1536;

		setState(1);
	}

	public void update() {

		super.move();

		boolean landed = super.landOnGround();

		if (health <= 0)
			setState(2);

		switch (state) {

			default:
				break;

			case 1:
				if (landed)
					velY = 0;

				break;
		}
	}

	public void setState(int s) {

		if (s == state)
			return;

		switch (s) {

			default:
				break;

			case 1:
				velX = 0;
				velY = 0;

				accelX = 0;
				accelY = 370;

				state = 1;
				frame = 0;

				break;

			case 2:

				halfWidth = 0;
				halfHeight = 0;
				hitWidth = 0;
				hitHeight = 0;
				hitWidth2 = 0;
				hitHeight2 = 0;

				velX = 0;
				velY = 0;
				accelY = 370;

				state = 2;
				frame = 0;

				break;
		}
	}

	public void render() {

		// Drawn from the top down: with 3 segments the head image sits at -23 and the body images
		// at -7 and 9 pixels from the center.
		game.spriteLayers[layer].add(0x0000, (game.camera.originY + y >> 8) + (-segments*8) + 1, (game.camera.originX + x >> 8) - 5, 1);

		for (int i = 1; i < segments; ++i) {
			game.spriteLayers[layer].add(0x0000, (game.camera.originY + y >> 8) + (-segments*8) + (i*16) + 1, (game.camera.originX + x >> 8) - 5, 0);
		}

		accelerate();
	}

}
