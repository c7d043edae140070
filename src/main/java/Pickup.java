public class Pickup extends Actor {

	public void reset() {

		// Frame 0 requests image -1, which the batch rejects; image 2 at frame 3 is the last one
		// drawn.
		game.layerA[spriteIndex].add(0x0000,
			(game.camera.originY + posX >> 8) - 13,
			(game.camera.originX + posY >> 8) - 13,
			frame - 1
		);

		if (frame >= 3)
			alive = false;
	}

}
