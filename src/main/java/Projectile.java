/**
 * Body with only a hitbox: 5-pixel half-extents and no tile extents, drawn as image 0 shifted 10
 * pixels up and left. When health reaches zero it loses its hitboxes and falls under accelY 370,
 * which takes effect through the accelerate() call in render().
 */
public class Projectile extends Body {

	public Projectile() {

		super();

		kind = 3;

		x = 0;
		y = 0;

		halfWidth = 0;
		halfHeight = 0;

		hitOffsetX2 = 0;
		hitOffsetY2 = 0;

		hitWidth2 = 0;
		hitHeight2 = 0;

		hitOffsetX = 0;
		hitOffsetY = 0;
		hitWidth = 0x500;
		hitHeight = 0x500;

		health = 5;

		damage = 8;
		score = 200;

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

		game.spriteLayers[layer].add(0x0000, (game.camera.originY + y >> 8) -10, (game.camera.originX + x >> 8) -10, 0);
		accelerate();
	}

}
