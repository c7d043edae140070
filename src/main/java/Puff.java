class Puff extends Actor {

	public void reset() {

		// Draws nothing at frame 0; frame 3 marks the puff dead without drawing.
		switch (frame) {

			default:
				break;

			case 1:
				game.layerA[spriteIndex].add(0x0000, (game.camera.originY + posX >> 8) - 10, (game.camera.originX + posY >> 8) - 12, 3);
				break;

			case 2:
				game.layerA[spriteIndex].add(0x0000, (game.camera.originY + posX >> 8) - 4, (game.camera.originX + posY >> 8) - 10, 4);
				break;

			case 3:
				alive = false;
				break;
		}
	}

}
