/*
 * Estimates speed from the simplified shape of recent positions: each non-zero position is added,
 * old points are trimmed, the path is simplified, and the summed segment lengths over their time
 * span give km/h.
 */
package d.a.a.a.b.f.speedtrack;

import android.support.v4.media.session.u;

public class SpeedFilter extends PathSimplifier
{
	double filteredDistance;
	
	public SpeedFilter()
	{
		super();
		filteredDistance = 0.0;
	}

	// speed in km/h along the simplified track of the last seconds; keeps the previous value for an empty position
	double getFilteredSpeed(double latitude, double longitude, long time, int seconds)
	{
		if (latitude != 0.0 || longitude != 0.0)
		{
			PathPoint point = new PathPoint();
			point.latitude = latitude;
			point.longitude = longitude;
			point.time = time;
			inputPoints.add(point);
			long oldest = System.currentTimeMillis() - seconds * 1000L;
			// At least two points stay, so a long pause still leaves a segment to measure.
			while (inputPoints.size() > 2 && inputPoints.get(0).time <= oldest)
				inputPoints.remove(0);
			simplify();
			if (simplifiedPoints.size() < 2)
				filteredDistance = 0.0;
			else
			{
				PathPoint first = simplifiedPoints.get(0);
				PathPoint last = first;
				double distance = 0.0;
				for (int k = 1; k < simplifiedPoints.size(); k++)
				{
					PathPoint next = simplifiedPoints.get(k);
					distance += u.a(last.latitude, last.longitude, next.latitude, next.longitude);
					last = next;
				}
				long span = last.time - first.time;
				// At least half the window must be covered, e.g. 10000 ms for 20 seconds, else the
				// previous speed stays; metres per second times 3.6 gives km/h.
				if (span >= (seconds >> 1) * 1000L)
					filteredDistance = distance * 3.6 / (span / 1000.0);
			}
		}
		return filteredDistance;
	}
}
