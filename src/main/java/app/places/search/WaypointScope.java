/*
 * Scopes decide where WaypointList loads, saves and removes waypoints.
 */
package app.places.search;

/**
 * Scopes a waypoint can belong to.
 */
public enum WaypointScope {
	global, user, training, temp, online
}
