/**
 * Base for moving sprites: update() adds velocity to position, then acceleration to velocity, and
 * counts frames; subclasses override render() to draw.
 */
public class Actor {

	public int x = 0;
	public int y = 0;

	public int velX = 0;
	public int velY = 0;

	public int accelX = 0;
	public int accelY = 0;

	public GameScene game = null;

	public short slot = -1;
	public short layer = -1;
	public short frame = 0;

	public boolean alive = true;

	public void render() {
	}

	public void update() {

		x += velX;
		y += velY;

		velX += accelX;
		velY += accelY;

		++frame;
	}

}
