/*
 * Plain mutable holder of two int counters and a long timestamp, with no logic.
 */
package app.geo.units;

public class Stats
{	
	public int hits;
	public int misses;
	public long timestamp;
}
