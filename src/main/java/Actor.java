public class Actor {

	public int posY = 0;
	public int posX = 0;

	public int velY = 0;
	public int velX = 0;

	public int accelY = 0;
	public int accelX = 0;

	public GameScene game = null;

	public short spriteFlags = -1;
	public short spriteIndex = -1;
	public short frame = 0;

	public boolean alive = true;

	public void reset() {
	}

	public void update() {

		// Position moves by the old velocity before acceleration is applied, so a change in
		// acceleration shows up one step later.
		posY += velY;
		posX += velX;

		velY += accelY;
		velX += accelX;

		++frame;
	}

}
