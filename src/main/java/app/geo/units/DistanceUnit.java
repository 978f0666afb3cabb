/*
 * Selects whether GeoFormat shows distances and speeds in kilometers or miles.
 */
package app.geo.units;

public enum DistanceUnit
{
	METERS,
	MILES,    
	;
}
