package app.grid;

/**
 * Grid level above GridPatch; holds an array of patches.
 */
class GridBlock

{

	// Building block: patch

	public GridPatch patches[];

	GridBlock(TrailIndex trailIndex)
	{
	}

}
