package app.map.model;

/**
 * Named palette for map markers.
 */
public enum MarkerColor {
	/**
	 * This order matches the adapter indices used by MarkerColors.fromIndex and indexOfName.
	 */
	white, gray, black, red, blue, green, pink
}
