package app.training.intervals;

/**
 * Holds parameters for Intervals mode.
 */
public class IntervalParams {

	/**
	 * Per-interval targets; duration is used in time mode, distance in distance mode.
	 */
	public int durationSeconds = 60;
	public double distance = 1.0; // in miles or km based on the distance unit
	public double minSpeed = 10.0;
	public double maxSpeed = 15.0;
	public int minHeartRate = 80;
	public int maxHeartRate = 150;
	
	public IntervalParams() {
		super();
	}

}
