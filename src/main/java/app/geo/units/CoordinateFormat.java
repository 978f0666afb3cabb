package app.geo.units;

/**
 * Text layouts for a latitude or longitude value.
 */
public enum CoordinateFormat {
	/**
	 * a decimal digits representation
	 */
	DECIMAL,

	/**
	 * degrees, minutes as integers and possibly seconds as decimal digits
	 */
	DEGMINSEC,

	/**
	 * degrees as integer and minutes as decimal digits
	 */
	DEGMIN

}
