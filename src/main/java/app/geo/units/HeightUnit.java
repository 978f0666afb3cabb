/*
 * Selects whether GeoFormat shows heights in meters or feet.
 */
package app.geo.units;

public enum HeightUnit
{
	METERS,
	FEET,
	;
}
