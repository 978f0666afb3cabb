package app.map.model;

/**
 * Classification for points placed on the map.
 */
public enum PointType {
	/** The point a track or route starts from. */
	StartingPoint,
	/** An intermediate waypoint on a route. */
	Waypoint,
	/** A pause point. */
	Pause
}
