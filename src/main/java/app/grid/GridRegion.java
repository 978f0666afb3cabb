package app.grid;

/**
 * Grid level above GridStrip; holds an array of strips.
 */
class GridRegion

{
	// Building block: strip

	public GridStrip strips[];

	GridRegion(TrailIndex trailIndex)
	{
	}

}
