/*
 * Builds chart points for one metric of a training track, with x as elapsed seconds or as
 * distance, by walking the track's shared sample Vector backwards from its newest entry.
 * buildPoints sets the index, samples, filterPositions, cutoff and endTime fields, and
 * findPreviousSample reads them, so findPreviousSample only makes sense inside a buildPoints call.
 * The returned points run newest first. After a call, the getters expose the y range (minimum,
 * maximum), the x window (cutoff, endTime), and the reference values recordLow, recordHigh and
 * lastValue.
 */
package app.graph.chart;

import android.graphics.Point;

import app.activity2.PointType;
import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.geo.units.DistanceUnit;
import app.geo.units.GeoFormat;
import app.training.intervals.IntervalParams;
import app.training.intervals.IntervalTraining;

import java.util.Vector;

public class ChartBuilder {

	// metricKind is switched by ordinal: 0 speed, 1 altitude, 2 heart rate, 4 power, 5 temperature, 6 pace
	public Vector buildPoints(XAxisMode metricType, MetricType metricKind, int windowStart, int windowEnd, boolean keepExisting) {
		// A track with no entries yields null. The end-search loops below also return null when no
		// usable sample exists.
		if (this.source.getEntries().size() == 0)
			return null;

		this.samples = this.source.getEntries();
		Vector results = new Vector();

		// In fixed-window mode, windowStart is the left edge and windowEnd is the window length.
		// For example, windowStart 600 and windowEnd 300 give cutoff 600 and endTime 900.
		this.cutoff = windowStart;
		this.endTime = windowStart + windowEnd;

		// The extreme sentinels make the first plotted value replace both bounds.
		this.minimum = (int) 2147483647L;
		this.maximum = (int) -2147483648L;
		// For these kinds, samples of type NoPosition are also plotted. Otherwise only Position
		// samples are plotted.
		this.filterPositions = (metricKind == MetricType.cadence)
			|| (metricKind == MetricType.dilution) || (metricKind == MetricType.heartRate) || (metricKind == MetricType.temperature);
		// The Vector's monitor is held for the whole walk, so code synchronizing on the same
		// Vector cannot change it while index moves through it.
		synchronized (this.samples) {
			if (metricType == XAxisMode.time) {
				this.index = this.samples.size() - 1;

				int endTimeTemp = -1;

				// In live mode the right edge is the stopwatch now. For example, 1,250,000 ms
				// gives endTime 1250, and windowEnd 300 gives cutoff 950. A windowEnd of
				// Integer.MAX_VALUE selects the whole track from 0.
				if ((windowStart == -1) || (windowEnd == 2147483647L)) {
					this.endTime = ((int) (this.source.getStopwatch().getPrimaryDifferenceNow() / 1000L));
					if (windowEnd == 2147483647L)
						this.cutoff = 0;
					else
						this.cutoff = (this.endTime - windowEnd);
				} else {
					// This loop steps back to the first sample before endTime, then restores index
					// to the later sample it passed. The plotted line then includes one point at
					// or past the right edge.
					while (true) {
						TrackPoint foundSample = findPreviousSample();
						if (foundSample == null) {
							return null;
						}
						if ((int) (foundSample.sequence / 1000L) < this.endTime) {
							if (endTimeTemp != -1)
								this.index = endTimeTemp;
							break;
						}
						endTimeTemp = this.index;
						this.index -= 1;
					}
				}
				// The value 100000 marks "no previous value", so the first point is not averaged.
				int lastValue = 100000;

				while (true) {
					TrackPoint currentPoint = findPreviousSample();
					// index is lowered after each fetch, so the next search starts below the
					// sample just used.
					this.index -= 1;
					if (currentPoint == null) {
						break;
					}
					int timeSeconds = (int) (currentPoint.sequence / 1000L);

					int value = 0;
					switch (metricKind.ordinal()) {
					case 0:
						// Speed is stored in tenths of the display unit.
						value = (int) (currentPoint.speed * 10.0D * GeoFormat.distanceFactor());

						break;
					case 1:
						value = (int) (currentPoint.position.alt * GeoFormat.heightFactor());

						break;
					case 2:
						value = currentPoint.heartRate;

						break;
					case 3:
						value = currentPoint.accuracyTenths;

						break;
					case 4:
						value = currentPoint.cadenceTenths;

						break;
					case 5:
						value = currentPoint.temperatureTenths;

						break;
					case 6:
						// Pace is 6000 divided by speed. For example, speed 12 gives 500. Zero
						// speed yields 0 instead of a division.
						double speedValue = currentPoint.speed * GeoFormat.distanceFactor();
						if (speedValue == 0.0D) {
							value = 0;
						} else {
							speedValue = 6000.0D / speedValue;
							value = (int) speedValue;
						}
						break;
					}
					// Values beyond ±100000 are treated as 0.
					if ((value < -100000) || (value > 100000)) {
						value = 0;
					}
					// Each value is averaged with the previous smoothed value. For example, 120
					// followed by 130 gives 125. The shift rounds toward negative infinity.
					if (lastValue != 100000)
						value = (lastValue + value) >> 1;
					lastValue = value;

					this.minimum = Math.min(this.minimum, value);
					this.maximum = Math.max(this.maximum, value);

					results.add(new Point(timeSeconds, value));
					// The first point left of cutoff is still added before stopping, so the line
					// reaches the left edge.
					if (timeSeconds < this.cutoff)
						break;
				}
			}
			// The distance axis uses the same walk as the time axis, but without smoothing.
			if (metricType == XAxisMode.distance) {
				this.index = this.samples.size() - 1;

				int foundIndex = -1;

				if ((windowStart == -1) || (windowEnd == 2147483647L)) {
					this.endTime = ((int) this.source.distance);
					if (windowEnd == 2147483647L)
						this.cutoff = 0;
					else
						this.cutoff = ((this.endTime += (windowEnd >> 2)) - windowEnd);
				} else {
					while (true) {
						TrackPoint foundSample = findPreviousSample();
						if (foundSample == null) {
							return null;
						}
						if ((int) foundSample.distance < this.endTime) {
							if (foundIndex != -1)
								this.index = foundIndex;
							break;
						}
						foundIndex = this.index;
						this.index -= 1;
					}
				}
				while (true) {
					TrackPoint foundSample = findPreviousSample();
					this.index -= 1;
					if (foundSample == null) {
						break;
					}
					int distTemp = (int) foundSample.distance;

					int valueTemp = 0;
					switch (metricKind.ordinal()) {
					case 0:
						double speedValueTemp = foundSample.speed;
						speedValueTemp *= 10.0D;
						speedValueTemp *= GeoFormat.distanceFactor();
						valueTemp = (int) speedValueTemp;

						break;
					case 1:
						valueTemp = (int) (foundSample.position.alt * GeoFormat.heightFactor());

						break;
					case 2:
						valueTemp = foundSample.heartRate;

						break;
					case 3:
						valueTemp = foundSample.accuracyTenths;

						break;
					case 4:
						valueTemp = foundSample.cadenceTenths;

						break;
					case 5:
						valueTemp = foundSample.temperatureTenths;

						break;
					case 6:
						double speedValue = foundSample.speed * GeoFormat.distanceFactor();
						if (speedValue == 0.0D) {
							valueTemp = 0;
						} else {
							speedValue = 6000.0D / speedValue;
							valueTemp = (int) speedValue;
						}
						break;
					}
					if ((valueTemp < -100000) || (valueTemp > 100000)) {
						valueTemp = 0;
					}
					this.minimum = Math.min(this.minimum, valueTemp);
					this.maximum = Math.max(this.maximum, valueTemp);

					results.add(new Point(distTemp, valueTemp));
					if (distTemp < this.cutoff)
						break;
				}
			}
		}
		// The pace axis is capped at 1500 whatever the samples held.
		if ((metricKind == MetricType.pace) && (this.maximum > 1500))
			this.maximum = 1500;
		// Without keepExisting, the scanned range is replaced by track-wide extremes where the
		// source has them. Kinds not listed, such as ordinal 3, keep the scanned range. Pace keeps
		// the scanned maximum and takes 0 as its minimum.
		if (!keepExisting) {
			switch (metricKind.ordinal()) {
			case 0:
				this.maximum = (int) (this.source.maxSpeed * 10.0D * GeoFormat.distanceFactor());
				this.minimum = 0;

				break;
			case 1:
				this.maximum = (int) (GeoFormat.heightFactor() * this.source.maxAltitude);
				this.minimum = (int) (GeoFormat.heightFactor() * this.source.minAltitude);

				break;
			case 2:
				this.maximum = this.source.maxHeartRate;
				this.minimum = this.source.minHeartRate;

				break;
			case 4:
				this.maximum = (this.source.maxCadence * 10);
				this.minimum = (this.source.minCadence * 10);

				break;
			case 5:
				this.maximum = ((int) (this.source.maxTemperature * 10.0D));
				this.minimum = ((int) (this.source.minTemperature * 10.0D));

				break;
			case 6:
				this.minimum = 0;

				break;
			}

			if ((this.minimum < -100000) || (this.minimum > 100000)) {
				this.minimum = 0;
			}
			if ((this.maximum < -100000) || (this.maximum > 100000)) {
				this.maximum = 0;
			}
		}
		DistanceUnit distanceUnit = GeoFormat.distanceUnit;

		// Reference lines come from the interval the app-wide tracker is currently in, looked up
		// by its elapsed seconds and distance.
		TrainingProfile profile = AppCore.getInstance().getTracker();
		IntervalTraining skv = AppCore.getInstance().getIntervalTraining();

		int timeNow = (int) (profile.getStopwatch().getPrimaryDifferenceNow() / 1000L);
		int currInterval = skv.findIntervalIndex(timeNow, profile.distance);
		IntervalParams iparams = skv.getInterval(currInterval);

		double factor;

		switch (metricKind.ordinal()) {
		case 0:
			factor = iparams.maxSpeed;
			// Interval speeds are scaled by 0.621371 when miles are shown, then stored in tenths.
			// For example, 12 becomes 74.
			this.recordHigh = ((int) ((distanceUnit == DistanceUnit.MILES ? factor * 0.621371D : factor) * 10.0D));
			factor = iparams.minSpeed;
			this.recordLow = ((int) ((distanceUnit == DistanceUnit.MILES ? factor * 0.621371D : factor) * 10.0D));
			factor = this.source.avgSpeedTotal;
			this.lastValue = ((int) (factor * 10.0D));

			break;
		case 2:
			this.recordLow = iparams.minHeartRate;
			this.recordHigh = iparams.maxHeartRate;
			this.lastValue = ((int) profile.avgHeartRate);

			break;
		case 4:
			factor = profile.avgCadence;
			factor *= 10.0D;
			this.lastValue = ((int) factor);

			break;
		case 5:
			factor = profile.avgTemperature;
			factor *= 10.0D;
			this.lastValue = ((int) factor);

			break;
		case 6:
			factor = iparams.maxSpeed;
			// Interval speeds are turned into pace the same way as the samples. For example, 12
			// gives 500.
			this.recordHigh = ((int) (6000.0D / (distanceUnit == DistanceUnit.MILES ? factor * 0.621371D : factor)));
			factor = iparams.minSpeed;
			this.recordLow = ((int) (6000.0D / (distanceUnit == DistanceUnit.MILES ? factor * 0.621371D : factor)));
			this.lastValue = ((int) (6000.0D / this.source.avgSpeedTotal));

			break;
		}

		return results;
	}

	public int getLastValue() {
		return this.lastValue;
	}

	/**
	 * Cursor into samples, shared by buildPoints and findPreviousSample.
	 */
	int index;
	/**
	 * recordLow, recordHigh and lastValue start at Integer.MIN_VALUE and stay there for kinds that
	 * never set them.
	 */
	public ChartBuilder(TrainingProfile paramTracker) {
		this.recordLow = Integer.MIN_VALUE;

		this.recordHigh = Integer.MIN_VALUE;

		this.lastValue = Integer.MIN_VALUE;

		this.source = paramTracker;
	}

	public int getEndTime() {
		return this.endTime;
	}

	public int getMaximum() {
		return this.maximum;
	}

	public int getCutoff() {
		return this.cutoff;
	}

	public int getMinimum() {
		return this.minimum;
	}

	/**
	 * Scans down from index for the next plottable sample and leaves index on it without stepping
	 * past. When none is left, it returns null with index at -1.
	 */
	TrackPoint findPreviousSample() {
		while (this.index >= 0) {
			TrackPoint point = (TrackPoint) this.samples
				.elementAt(this.index);
			PointType type = point.type;
			if ((type == PointType.Position) || ((this.filterPositions) && (type == PointType.NoPosition))) {
				break;
			}
			this.index -= 1;
		}
		if (this.index < 0)
			return null;
		return (TrackPoint) this.samples.elementAt(this.index);
	}

	public int getRecordLow() {
		return this.recordLow;
	}

	public int getRecordHigh() {
		return this.recordHigh;
	}

	int minimum;

	int maximum;

	Vector samples;

	int endTime;

	int cutoff;

	boolean filterPositions;

	int recordLow;

	int recordHigh;

	int lastValue;

	TrainingProfile source;
}
