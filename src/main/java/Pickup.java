/**
 * Draws image frame - 1, so frame 0 draws nothing; ends at frame 3.
 */
public class Pickup extends Actor {

	public void render() {

		game.spriteLayers[layer].add(0x0000,
			(game.camera.originY + y >> 8) - 13,
			(game.camera.originX + x >> 8) - 13,
			frame - 1
		);

		if (frame >= 3)
			alive = false;
	}

}
