/**
 * Kind 3 sprite. Enemy.onHit takes its damage of 5 and collects its score of 50 when
 * it is killed.
 */
public class Puff2 extends Body {
	public Puff2() {
		super();
		kind = 3;
		x = 0;
		y = 0;
		halfWidth = 2304;
		halfHeight = 1792;
		hitOffsetX2 = 0;
		hitOffsetY2 = -1536;
		hitWidth2 = 1536;
		hitHeight2 = 256;
		hitOffsetX = 0;
		hitOffsetY = 0;
		hitWidth = 1280;
		hitHeight = 1792;
		health = 5;
		score = 50;
		damage = 5;
		setState(1);
	}

	@Override
	public void update() {
		move();

		// Health at or below 0 asks for state 2 on every update, but setState ignores the repeat,
		// so state 2 is entered once.
		if (health <= 0) {
			setState(2);
		}

		switch (state) {
			case 1 : {
				break;
			}
			case 2 : {
				break;
			}
		}
	}

	@Override
	public void setState(int state) {
		if (state == this.state) {
			return;
		}

		switch (state) {
			case 1 : {
				velX = 0;
				velY = 0;
				accelX = 0;
				accelY = 0;

				this.state = 1;
				frame = 0;

				break;
			}
			case 2 : {
				// Zeroes both boxes and the half sizes, then starts with velY 1000, against which
				// accelY of -256 works.
				halfHeight = 0;
				halfWidth = 0;
				hitHeight = 0;
				hitWidth = 0;
				hitHeight2 = 0;
				hitWidth2 = 0;
				velX = 0;
				velY = 1000;
				accelY = -256;

				this.state = 2;
				frame = 0;

				break;
			}
		}
	}

	@Override
	public void render() {
		if (this.state == 2) {
			this.game.spriteLayers[this.layer].add(0, (this.game.camera.originY + this.y >> 8) - 5,
							(this.game.camera.originX + this.x >> 8) - 5 * 2, 1);
		}
		else {
			// The image alternates between 0 and 1 every three frames: frames 0 to 2 give 0 and
			// frames 3 to 5 give 1, while state 2 always shows image 1.
			this.game.spriteLayers[this.layer].add(0, (this.game.camera.originY + this.y >> 8) - 5,
							(this.game.camera.originX + this.x >> 8) - 5 * 2, this.frame / 3 % 2);
		}

		accelerate();
	}
}
