/*
 * Holds a fixed table of view names, with "undefined" at index zero.
 */
package de.alsanor.rungps_uv_full.infoview;

public class ViewNames {
	static String[] names = new String[] {
		"undefined",
		"gray",
		"red",
		"blue",
		"yellow",
		"green",
		"redSpeed",
		"greenDistance",
		"blueTime",
		"map",
		"diagram",
	};

}
