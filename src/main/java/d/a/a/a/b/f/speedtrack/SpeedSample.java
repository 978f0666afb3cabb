/*
 * Time, track distance and value of one sample in a trend window.
 */
package d.a.a.a.b.f.speedtrack;

class SpeedSample
{
	public long time;
	public double distance;
	public double value;
}
