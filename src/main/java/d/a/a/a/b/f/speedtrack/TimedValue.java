/*
 * A value with its time stamp, held in the sliding-average window.
 */
package d.a.a.a.b.f.speedtrack;

class TimedValue
{
	public double value;
	public long time;
}
