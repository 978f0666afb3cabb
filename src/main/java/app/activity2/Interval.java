/*
 * Time span with a distance; reversed times give duration zero.
 */
package app.activity2;

public class Interval extends Locatable {

	public long startTime, endTime;
	public double distance;

	public long getDuration() {
		final long d = this.endTime - this.startTime;
		return d < 0 ? 0 : d;
	}
}
