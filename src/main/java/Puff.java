/**
 * Two-frame effect: images 3 and 4 at frames 1 and 2 with different offsets, nothing at frame 0,
 * finished at frame 3.
 */
class Puff extends Actor {

	public void render() {

		switch (frame) {

			default:
				break;

			case 1:
				game.spriteLayers[layer].add(0x0000, (game.camera.originY + y >> 8) - 10, (game.camera.originX + x >> 8) - 12, 3);
				break;

			case 2:
				game.spriteLayers[layer].add(0x0000, (game.camera.originY + y >> 8) - 4, (game.camera.originX + x >> 8) - 10, 4);
				break;

			case 3:
				alive = false;
				break;
		}
	}

}
