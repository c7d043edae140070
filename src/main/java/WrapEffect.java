/**
 * Moves across the view; once more than 50 pixels off the left edge, it jumps to 50 pixels past
 * the right edge, so it keeps looping.
 */
public class WrapEffect extends Actor
{
	short mode = 0;

	// ==================================================================================
	//

	public WrapEffect(int mode)
	{
		super();

		this.mode = (short)mode;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Update
	public void update()
	{
		super.update();

		// Wrap-around
		if (x + game.camera.originX < -12800)
			x = (game.bufferWidth + 50 << 8) - game.camera.originX;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Render
	public void render()
	{
		// Positions are in 1/256 pixels; the drawn point is offset 16 pixels left and 10 up.
		game.spriteLayers[layer].add(0, (game.camera.originY + y>>8) - 10, (game.camera.originX + x>>8) - 16, mode);
	}
}
