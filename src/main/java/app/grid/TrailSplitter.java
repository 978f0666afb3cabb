/*
 * Splits a raw trail into trips, runs of Position points that move plausibly, cutting the run
 * wherever a step looks wrong. Each new point is judged with the two before it: u.a values above
 * 600, time gaps over a minute, derived speeds over 220 or five times the recent speed, or a u.f
 * value beyond 170 all cause a cut. Runs of fewer than four points are dropped, and a trail with
 * fewer than four entries yields no trips.
 */
package app.grid;

import android.support.v4.media.session.u;

import app.activity2.PointType;
import app.activity2.TrackPoint;

import java.util.Iterator;
import java.util.Vector;

class TrailSplitter {

	public Vector splitTrips(Vector rawTrail) {

		final int minimalSizeToCheckForZigZagging = 3;

		final float maxSpeedPerHour = 220;

		final double maxDistanceJump = 600;

		// detect and separate unsplitted trips

		Vector trips = new Vector();

		synchronized (rawTrail) {
			if (rawTrail.size() < minimalSizeToCheckForZigZagging + 1)
				return trips; // still to short for cutting

			Vector subtrip = new Vector();
			TrackPoint rpoint, lastRPoint = null, lastLastRPoint = null;
			for (Iterator k = rawTrail.iterator(); k.hasNext();) {
				rpoint = (TrackPoint) k.next();
				if (rpoint.type != PointType.Position)
					continue;

				// A repeated position is skipped and does not shift the two-point history.
				if (lastRPoint != null
						&& lastRPoint.position.lat == rpoint.position.lat
						&& lastRPoint.position.lon == rpoint.position.lon)
					continue;

				if (lastRPoint != null && lastLastRPoint != null) {
					boolean cut = false;

					double dist1 = u.a(lastLastRPoint.position.lat, lastLastRPoint.position.lon,
							lastRPoint.position.lat, lastRPoint.position.lon);

					double dist2 = u.a(lastRPoint.position.lat, lastRPoint.position.lon,
							rpoint.position.lat, rpoint.position.lon);

					if (dist1 > maxDistanceJump || dist2 > maxDistanceJump)
						cut = true;
					else {
						long timeDiff1 = lastRPoint.timeDifference(lastLastRPoint);
						long timeDiff2 = rpoint.timeDifference(lastRPoint);

						// A zero time gap drops the current point without moving it into the
						// history.
						if (timeDiff1 == 0 || timeDiff2 == 0)
							continue;

						long maxTimeDiff = 60000; // milliseconds
						if (timeDiff1 > maxTimeDiff || timeDiff2 > maxTimeDiff)
							cut = true;
						else {
							// Example: 100 over 10000 gives 100 * 3.6 / 10000 * 1000 = 36.
							double speed1 = (double) dist1 * 3.6 / timeDiff1
									* 1000.0;
							double speed2 = (double) dist2 * 3.6 / timeDiff2
									* 1000.0;
							double maxSpeedRatio = 5.0;
							double lastSpeed = Math.max(lastLastRPoint.speed,
									lastRPoint.speed);
							// Floor of 25, so the ratio limit is never below 125.
							if (lastSpeed < 25.0F)
								lastSpeed = 25;

							if (speed1 > maxSpeedPerHour
									|| speed1 > lastSpeed * maxSpeedRatio) {
								cut = true;
							} else if (speed2 > maxSpeedPerHour
									|| speed2 > lastSpeed * maxSpeedRatio) {
								cut = true;
							} else if (Math.abs(u.f(lastLastRPoint.position, lastRPoint.position,
									rpoint.position)) > 170)
								cut = true;
						}
					}

					if (cut) {
						if (subtrip.size() >= minimalSizeToCheckForZigZagging + 1) {
							trips.add(subtrip);
						}
						subtrip = new Vector();
					} else {
						// A new run starts with the older point; afterwards only lastRPoint is
						// added per step.
						if (subtrip.size() == 0)
							subtrip.add(lastLastRPoint);
						subtrip.add(lastRPoint);
					}

				}

				lastLastRPoint = lastRPoint;
				lastRPoint = rpoint;
			}

			if (subtrip.size() >= minimalSizeToCheckForZigZagging + 1)
				trips.add(subtrip);
		}

		return trips;
	}

}
