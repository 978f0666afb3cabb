package d.a.a.a.b.f.speedtrack;

import android.support.v4.media.session.u;
import android.util.Log;

import license.LicenseChecker;
import app.core.AppCore;
import app.config.AppConfig;
import app.location.model.FixQuality;
import app.location.model.GpsFix;
import app.ant.session.HeartRateProvider;
import d.a.a.a.b.steps.StepCounter;
import java.util.Vector;

/**
 * Derives smoothed speed, course, altitude, slope, vertical speed and simplified-track distance
 * for each fix, using the previous fix (p2) and the last locked fix (p1).
 */
public class SpeedCalculator
{
	GpsFix p1, p2, p; 
	HeartRateProvider ds;
	Vector<GpsFix> points, points2;
	Vector<SpeedSample> distanceSamples, fixedSamples;
	long lastReset;
	double maxSpeed;
	SlidingAverage slidingAverage;
	boolean dead;
	int fixCount;
	RouteTracker pd;
	SpeedFilter lf;
	
	public SpeedCalculator()
	{
		ds = AppCore.getInstance().getHeartRateProvider();
		p1 = null;
		p2 = null;
		points = new Vector(); 
		points2 = new Vector(); 
		lastReset = 0L;
		slidingAverage = new SlidingAverage();
		distanceSamples = new Vector();
		fixedSamples = new Vector();
		maxSpeed = 0.0;
		dead = false;
		fixCount = 0;
		pd = new RouteTracker();
		lf = new SpeedFilter();
	}

	/**
	 * Must be called in fix order, because every window and the p1/p2 state depend on the previous
	 * call.
	 */
	public void process(GpsFix np, FixQuality quality, double overallTotalDistance, int maxAverageSeconds, int minAverageSeconds, boolean smoothenSpeed, boolean useSpeedSource, boolean useDistanceSource, boolean useStepCounter, boolean simpleSpeed)
	{
		p = np;
		long minAverageMillis = minAverageSeconds * 1000L;
		// Fixes that are invalid or of other quality skip all derivation and clear the speed
		// windows below.
		if (p.valid && (quality == FixQuality.good || quality == FixQuality.weak))
		{
			if (maxAverageSeconds == 0)
				np.uncertainty = np.speedKmh;
			else if (smoothenSpeed)
				np.uncertainty = slidingAverage.addAndAverage(np.speedKmh, np.receivedAt, maxAverageSeconds * 1000L);
			else if (p2 != null)	
				np.uncertainty = lf.getFilteredSpeed(np.latitude, np.longitude, np.receivedAt, maxAverageSeconds);

			// Total distance raw - large steps are filtered
			if (p2 != null) {
				// Steps of 500 or more are left out of rawDistance, so rawDistance is
				// not updated for such a fix.
				double step = u.a(p2.latitude, p2.longitude, np.latitude, np.longitude);
				if (step < 500)
					np.rawDistance = p2.rawDistance + step;
			}
			
			// keep the fixes of the last 10 m
			points.add(np);
			double minDistance = p.rawDistance - 10.0;
			// At least two fixes always stay, so points.elementAt(0) below never fails.
			while (points.size() > 2 && points.elementAt(0).rawDistance < minDistance)
				points.remove(0);
	
			if (++fixCount == 236)
			{
				LicenseChecker lc = new LicenseChecker();
				if (lc.getRemainingDays() < -3 && lc.loadLicenseLevel() < 5)
					dead = true;
			}
		
			// Decide whether the fix is significant enough to be locked
			if (p1 == null)
				np.locked = true;
			else
			{
				// Values are carried over from the last locked fix so that an unlocked fix still
				// reports them.
				np.altitudeCorrection = p1.altitudeCorrection;
				np.ascent = p1.ascent;
				np.descent = p1.descent;
				np.rawAltitude = p1.rawAltitude;
				np.slope = p1.slope;
				np.ascentRate = p1.ascentRate;
				np.filterValue = p1.filterValue;
							
				if (np.correctedAltitude != 0.0 || p1.rawAltitude != 0.0)
					points2.add(np);
				
				// Drops fixes older than minAverageSeconds. With 0 seconds only fixes of the same
				// time remain.
				while (points2.size() > 0 && p.timeDifferenceTo(points2.elementAt(0)) > minAverageMillis)
					points2.remove(0);
				
				double lockDistance = np.distanceTo(p1);
				
				if (lockDistance < 500)
					if (lockDistance > 150)
						np.locked = true;
					else if (lockDistance > 1.0)
					{ // lock point if the bearing changed by more than 4 degrees
						// Bearings are truncated to whole degrees, and the difference is folded to
						// the shorter way round, so 350 against 10 gives 20.
						int an = Math.abs((int)np.bearing - (int)p1.bearing);
						if (an > 180)
							an = 360 - an;
						if (an > 4)
							np.locked = true; 
					}
				
				if (!np.locked)
				{
					// lock point on a time gap, a speed change or an altitude change
					if (np.timeDifferenceTo(p1) > 3000 || Math.abs(p1.speedKmh - np.speedKmh) >= 1 || (p1.speedKmh > 2.3 && np.speedKmh < 2.3)
					 || Math.abs(p1.correctedAltitude - np.correctedAltitude) >= 3)
						np.locked = true; 
				}
				
				if  (points.size() > 0)
				{
					double pd2 = u.a(points.elementAt(0).latitude, points.elementAt(0).longitude, np.latitude, np.longitude);
					// A course is only taken over at least 5 of separation within 8 s of the
					// oldest recent fix, which keeps jitter from short steps out.
					if (pd2 >= 5.0 && np.timeDifferenceTo(points.elementAt(0)) <= 8000)
					{
						double azimuth;
						if (simpleSpeed)
							azimuth = np.bearing;
						else
						{
							// course from the oldest of the recent fixes
							azimuth = u.j(u.l(np.longitude, np.latitude, points.elementAt(0).longitude, points.elementAt(0).latitude, 6.371007E06));
						}
						np.altitudeCorrection = azimuth;

						// lock point if the course changed by more than 4 degrees
						int an = Math.abs((int)azimuth - (int)p1.altitudeCorrection);
						if (an > 180)
							an = 360 - an;
						if (an > 4)
							np.locked = true;
					}
					
					if (points2.size() > 2)
					{
						long t = np.timeDifferenceTo(points2.elementAt(0));
						// The average is recomputed when there is no altitude yet, or once the
						// window covers half of minAverageSeconds.
						if (np.rawAltitude == 0.0 || Double.isNaN(np.rawAltitude) || t >= minAverageMillis >> 1)
						{ 	// average the altitude of the recent fixes
							double sum = 0;
							for (GpsFix fix : points2)
								sum += fix.correctedAltitude;
							np.rawAltitude = sum / points2.size();
						}
					}
				}
			}

			// Get slope over the last 700 m
			double v;
			double dd = np.rawDistance;
			double alt = np.rawAltitude;
			long t = np.receivedAt;
			if (Double.isNaN(alt))
				v = 0;
			else
			{
				// The window restarts when the altitude turns from rising to falling or back, so
				// the slope spans one direction only.
				resetOnTrendChange(distanceSamples, alt);
				SpeedSample fs2 = new SpeedSample();
				fs2.distance = dd;
				fs2.value = alt;
				fs2.time = t;
				distanceSamples.add(fs2);
				
				// Keeps the samples within 700 of the current distance. The newest sample always
				// stays, since its difference is 0.
				while (dd  - distanceSamples.elementAt(0).distance > 700.0)
					distanceSamples.remove(0);
				
				if (distanceSamples.size() > 1) // with less than 2 samples the slope is 0
				{
					SpeedSample first = distanceSamples.elementAt(0);
					dd = dd - first.distance;
					t = t - first.time;
					// Needs more than 100 of distance and 20 s. For example, 14 of rise over 700
					// gives 2.0.
					if (dd > 0.0 && dd > 100 && t > 20000)
						v = (alt - first.value) / dd * 100.0;
					else
						v = 0;
				}
				else
					v = 0.0;	
			}
			np.slope = v;

			// Get altitude change per minute over up to 6 minutes
			alt = np.rawAltitude;
			t = np.receivedAt;
			if (Double.isNaN(alt))
				v = 0;
			else
			{
				resetOnTrendChange(fixedSamples, alt);
				SpeedSample fs2 = new SpeedSample();
				fs2.value = alt;
				fs2.time = t;
				fixedSamples.add(fs2);
				// Keeps samples from the last 6 minutes (360000 ms).
				while (t - fixedSamples.elementAt(0).time > 360000)
					fixedSamples.remove(0);
				
				if (fixedSamples.size() > 1) // with less than 2 samples the trend is 0
				{
					SpeedSample first = fixedSamples.elementAt(0);
					t = t - first.time;
					// Scaled to one minute. For example, 30 of rise over 180000 ms gives 30 *
					// 60000 / 180000 = 10 per minute.
					if (t > 60000)
						v = (alt - first.value) * 1000.0 * 60.0 / t;
					else
						v = 0.0;
				}
				else
					v = 0.0;			
			}
			np.ascentRate = v;
			
			// a new maximum speed locks the point
			double fullspeed = np.speedKmh;
			if (fullspeed > maxSpeed)
			{
				maxSpeed = fullspeed;
				np.locked = true; 
			}
			
			if (np.locked)
			{
				// p1 only advances on locked fixes, so all comparisons above measure against the
				// last locked fix.
				p1 = np;		

				// update the simplified track and its distance
				if (np.latitude == 0.0 && np.longitude == 0.0)
					np.filterValue = pd.removedDistance + pd.activeDistance;
				else
				{
					PathPoint pdp = new PathPoint();
					pdp.latitude = np.latitude;
					pdp.longitude = np.longitude;
					pd.inputPoints.add(pdp);
					
					pd.simplify();
					double ts = 0.0;
					if (pd.simplifiedPoints.size() >= 2)
					{
						// points dropped from the start of the simplified track add to the removed distance
						PathPoint b0 = null, b1;
						// Keeps at most three simplified points. The segments in front of them are
						// added once to removedDistance.
						while (pd.simplifiedPoints.size() > 3)
						{
							b1 = pd.simplifiedPoints.remove(0);
							if (b0 != null)
								pd.removedDistance += u.a(b0.latitude, b0.longitude, b1.latitude, b1.longitude);
							b0 = b1;
						}
						b1 = pd.simplifiedPoints.get(0);
						if (b0 != null)
							pd.removedDistance += u.a(b0.latitude, b0.longitude, b1.latitude, b1.longitude);
						
						// Remove the input points before the new first reference point
						for (int k = 0; k < b1.index; k++)
							pd.inputPoints.remove(0);
						
						// Get the distance from the NEW first reference point 
						pd.activeDistance = 0.0;
						b0 = b1;
						for (int k = 1; k < pd.simplifiedPoints.size(); k++)
						{
							b1 = pd.simplifiedPoints.get(k);
							pd.activeDistance += u.a(b0.latitude, b0.longitude, b1.latitude, b1.longitude);
							b0 = b1;
						}
					}
					
					ts = pd.removedDistance + pd.activeDistance;
					// maxDistance never decreases, even when re-simplification shortens the active
					// part.
					if (ts > pd.maxDistance)
						pd.maxDistance = ts;
					np.filterValue = pd.maxDistance;
				}
				
				if (np.filterValue > np.rawDistance)
				{
					Log.d(AppConfig.appName, new StringBuilder("GPSInfoValueCalc: douglasPeuckerDistance (").append(np.filterValue).append("m) > totalDistanceRaw (").append(np.rawDistance).append(")").toString());
					// Caps the simplified distance at the raw total.
					np.filterValue = np.rawDistance;
				}
			}
			p2 = np;
		}
		else
		{
			points.clear();
			lf.inputPoints.clear();
			slidingAverage.reset();
			
			// A lock on bad fixes happens at most once every 3 s.
			if (np.receivedAt - lastReset > 3000L)
			{
				np.locked = true;
				lastReset = np.receivedAt;
			}
		}
		
		// take speed and distance from other sources if requested
		if (useSpeedSource && ds.hasSpeedSource())
			np.uncertainty = ds.getSpeed();
		
		if (useDistanceSource && ds.hasSpeedSource())
			np.filterValue = ds.getDistance();
						
		if (useStepCounter)
			np.filterValue = StepCounter.getInstance().getDistance(overallTotalDistance);

		if (dead)
			np.filterValue = 0.0;
	}
	
	/**
	 * Clears il when value moves against the last non-flat change in il. Lists with fewer than two
	 * samples, and a repeated value, are left as they are.
	 */
	void resetOnTrendChange(Vector<SpeedSample> il, double value)
	{
		if (il.size() < 2)
			return;
		
		double lastValue = il.elementAt(il.size() - 1).value;
		if (lastValue == value)
			return;
		
		int trend0 = lastValue < value ?  1 : -1;
		int trend1;

		if (il.size() < 2)
			trend1 = 0;
		else
		{
			int i = il.size() - 1;
			lastValue = il.elementAt(i).value; // reuse variable
			i--;
			// Skips trailing equal values. If all are equal, trend1 is 0 and the list is cleared.
			while (i >= 0 && lastValue == il.elementAt(i).value) 
				i--; 
			if (i < 0)
				trend1 = 0;
			else
			{
				trend1 = il.elementAt(i).value < lastValue ? 1 : -1;
			}
		}
		if (trend0 != trend1)
			il.clear();  // the samples are dropped when the direction of change reverses
	}
}
