package d.a.a.a.b.f.speedtrack;

/**
 * A point of a track for simplification.
 */
class PathPoint
{
	public double latitude;
	public double longitude;
	public long time;
	/**
	 * index is set again on every simplify call.
	 */
	public int index; // index in original input point list
}
