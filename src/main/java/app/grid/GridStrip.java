package app.grid;

/**
 * Grid level above GridBlock; holds an array of blocks.
 */
class GridStrip
{
	// Building block: block
	
	public GridBlock blocks[];

	GridStrip(TrailIndex trailIndex)
	{
	}

}
