package app.map.model;

/**
 * Map follow modes.
 */
public enum FollowMode {
	/**
	 * Declaration order fixes each constant's ordinal, so reordering changes ordinal values.
	 */
	Full,
	Free,
	Follow,
	Focus,
	FocusOnUser
}
