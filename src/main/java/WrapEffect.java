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
		// Once more than 50 pixels off the left edge, the effect reappears 50 pixels past the
		// right edge.
		super.update();

		// Wrap-around
		if (posY + game.camera.originX < -12800)
			posY = (game.bufferWidth + 50 << 8) - game.camera.originX;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Render
	public void reset()
	{
		// mode is used as the frame index.
		game.layerA[spriteIndex].add(0, (game.camera.originY + posX>>8) - 10, (game.camera.originX + posY>>8) - 16, mode);
	}
}
