/*
 * Records one lap as a snapshot of the profile's running lap totals at time t. The main
 * constructor reads the stopwatch and the profile's lap fields, and numbers the lap from the last
 * entry in the profile's lap list. It also takes its distance from that entry and stores the
 * current position and plot point through Locatable.
 */
package app.activity2;

import app.location.model.GeoPoint;

public class Lap extends Locatable {

	public long index = 1;
	public double distance = 0.0;
	public double startDistance = 0.0;
	public double maxSpeed = 0.0;

	public double minAltitude = Double.POSITIVE_INFINITY;
	public double maxAltitude = Double.NEGATIVE_INFINITY;
	public double ascent = 0.0;
	public double descent = 0.0;
	
	public long startTime;
	public long elapsedTime;
	public long totalTime;
	public long duration;
	/** start time of the previous lap, or of the stopwatch for the first lap */
	public long sessionStart;

	public double avgHeartRate = 0.0;
	public int maxHeartRate = 0;
	public int minHeartRate = 0;

	public double avgCadence = 0.0;
	public int minCadence = 0;
	public int maxCadence = 0;
	
	public Lap() {
	}

	public Lap(TrainingProfile p, long t, GeoPoint np) {
		this.startTime = t;
		this.elapsedTime = p.stopwatch.getSecondaryDifference(t);
		this.totalTime = p.lapActiveTime;
		this.maxSpeed = p.lapMaxSpeed;

		if(p.laps.size() > 0) {
			Lap l = (Lap)p.laps.elementAt(p.laps.size()-1);
			this.index = l.index + 1;
			this.sessionStart = l.startTime;
			// Lap distance is the profile distance minus the previous lap's startDistance, e.g.
			// 12.4 - 10.0 gives 2.4.
			this.distance = p.distance - l.startDistance;
		} else {
			this.sessionStart = p.stopwatch.getFirstStartTime();
			this.distance = p.distance;
		}
		// Saved so the next lap can subtract it.
		this.startDistance = p.distance;
		if(this.index==0) {
			this.duration = 0;
		} else {
			this.duration = p.stopwatch.getPrimaryDifference(t) - this.elapsedTime;
		}

		this.offset = p.lastSensorValue;
		// Sets position, cached projection and last position together, so projectPosition returns
		// this plot point until a different point is passed.
		this.restoreState(p.currentPoint.position, p.getPlotPoint(np), np);
		this.minAltitude = p.lapMinAltitude;
		this.maxAltitude = p.lapMaxAltitude;
		this.ascent = p.lapElevation.ascent;
		this.descent = p.lapElevation.descent;
		this.avgHeartRate = p.lapAvgHeartRate;
		this.maxHeartRate = p.lapMaxHeartRate;
		this.minHeartRate = p.lapMinHeartRate;
		this.avgCadence = p.lapAvgCadence;
		this.minCadence = p.lapMinCadence;
		this.maxCadence = p.lapMaxCadence;
	}

	/** @return average speed over the active time */
	public double averageSpeed() {
		if(this.totalTime==0) return 0.0;
		// Example: distance 5 over totalTime 1800 gives 5 / 1800 * 3600 = 10.
		return this.distance / (double)this.totalTime * 3600.0;
	}

	/** @return average speed over the elapsed time */
	public double elapsedAverageSpeed() {
		if(this.elapsedTime==0) return 0.0;
		return this.distance / (double)this.elapsedTime * 3600.0;
	}
}
