package app.grid;

/**
 * Lowest grid level; holds an array of EarthCell instances.
 */
class GridPatch

{
	// Building block: cell

	public EarthCell cells[];

	GridPatch(TrailIndex trailIndex)
	{
	}

}
