package app.grid;

/**
 * Top grid level; holds an array of bands.
 */
class GridFile

{
	// Building block: band
	
	public GridBand bands[];

	GridFile(TrailIndex trailIndex)
	{
	}

}
