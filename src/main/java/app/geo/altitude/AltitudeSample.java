/*
 * Holds one mutable altitude reading taken at a given cumulative distance.
 */
package app.geo.altitude;

class AltitudeSample 
{
	public double altitude, distance;
}
