/*
 * Formats a GeoPoint as one line: GeoFormat's short latitude text, a space, then its long
 * longitude text.
 */
package app.gps;

import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;

public class GpsUtil {

	/** A readable position in the coordinate format the user chose. */
	public static String formatPosition(GeoPoint p) {
		return GeoFormat.formatCoordinateShort(p.lat) + " " + GeoFormat.formatCoordinateLong(p.lon);
	}
}
