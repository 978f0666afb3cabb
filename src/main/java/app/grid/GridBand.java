package app.grid;

/**
 * Grid level above GridRegion; holds an array of regions.
 */
class GridBand

{
	// Building block: region

	public GridRegion regions[];

	GridBand(TrailIndex trailIndex)
	{
	}

}
