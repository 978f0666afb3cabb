package app.grid;

/**
 * Coordinates relative to the owning cell's origin, in millionths of a degree.
 */
public class CellPoint
{

	// point within a cell as used by EarthCell
	public short latE6, lonE6;
	
}
