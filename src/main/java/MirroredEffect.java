/*
 * Two-frame effect driven by the frame count from Actor.update(): nothing at frame 0, images 5 and
 * 6 at frames 1 and 2, flipped horizontally when mirrored.
 */
import com.nokia.mid.ui.DirectGraphics;

class MirroredEffect extends Actor {

	public boolean mirrored = true;

	MirroredEffect(boolean mirrored) {

		this.mirrored = mirrored;
	}

	public void render() {

		switch (frame) {

			default:
				break;

			case 1:
				// At frame 1 the mirrored sprite sits one pixel further right.
				if (mirrored)
					game.spriteLayers[layer].add(DirectGraphics.FLIP_HORIZONTAL, (game.camera.originY + y >> 8) - 15, (game.camera.originX + x >> 8) - 34, 5);
				else
					game.spriteLayers[layer].add(0x0000, (game.camera.originY + y >> 8) - 15, (game.camera.originX + x >> 8) - 35, 5);

				break;

			case 2:
				if (mirrored)
					game.spriteLayers[layer].add(DirectGraphics.FLIP_HORIZONTAL, (game.camera.originY + y >> 8) - 16, (game.camera.originX + x >> 8) - 34, 6);
				else
					game.spriteLayers[layer].add(0x0000, (game.camera.originY + y >> 8) - 16, (game.camera.originX + x >> 8) - 34, 6);

				break;

			// Frame 3 draws nothing and marks the effect finished.
			case 3:
				alive = false;
				break;
		}
	}

}
