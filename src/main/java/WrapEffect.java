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
		if (x + game.grid.scrollX < -12800)
			x = (game.screenWidth + 50 << 8) - game.grid.scrollX;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Render
	public void draw()
	{
		// mode is used as the frame index.
		game.spriteLayers[layer].add(0, (game.grid.scrollY + y>>8) - 10, (game.grid.scrollX + x>>8) - 16, mode);
	}
}
