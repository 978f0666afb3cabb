package app.grid;

/**
 * Lowest grid level; holds an array of EarthCell instances.
 */
class GridPatch

{
	// Building block: cell

	public EarthCell cell[];

	GridPatch(TrailIndex trailIndex)
	{
	}

}
