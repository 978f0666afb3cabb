/*
 * Accumulates total ascent and descent from a stream of distance-ordered altitude samples fed
 * through addSample. Recent samples stay in a window reaching at most 1000 distance units behind
 * the newest one. Older samples are evicted and their altitude changes are folded into running
 * totals. Once the window holds three or more samples, it is reduced to its ends and extremes.
 * After each call that gets past the early returns, the public fields equal the totals plus the
 * changes still inside the window.
 */
package app.geo.altitude;

import java.util.Vector;

/**
 * Calculates ascent and descent from (distance, altitude) samples. Samples within
 * a sliding distance window of 1000 are reduced to their ends and extremes.
 */
public class AscentDescentCalculator 
{
	/**
	 * Results read by callers, rewritten at the end of every addSample call that passes the early
	 * returns.
	 */
	public double ascent = 0, descent = 0;
	/**
	 * Climb and drop between samples that have already left the window.
	 */
	double totalAscent = 0, totalDescent = 0;
	/**
	 * Stays true until a finite, non-zero altitude arrives; every sample before that is dropped.
	 */
	boolean first = true;
	
	Vector window = new Vector();
	/**
	 * Most recently evicted sample, used as the baseline for differences into the window.
	 */
	AltitudeSample previous = null;
	
	public AscentDescentCalculator()
	{
		super();
	}
	
	public void addSample(double distance, double altitude)
	{
		if(first)
		{
			if(altitude != 0 
			   && Double.isInfinite(altitude) == false
			   && Double.isNaN(altitude) == false
			  ) first = false;
		}
		if(first) return;

		if(window.size() > 0)
		{
			AltitudeSample s = (AltitudeSample)
									window.elementAt(window.size() - 1);
			// A sample at the same distance as the window's newest one is ignored, so only the
			// first altitude at a distance counts.
			if(s.distance == distance) return;
		}

		AltitudeSample s = new AltitudeSample();
		s.distance = distance;
		s.altitude = altitude;
		window.add(s);
		
		// Evicts samples more than 1000 behind the new one. For example, with samples at 0 and
		// 500, adding 1200 evicts the one at 0 because 1200 - 0 > 1000. The new sample is never
		// evicted, so the window stays non-empty.
		while(distance - ((AltitudeSample)window.elementAt(0)).
				distance > 1000)
		{
			s = (AltitudeSample)window.elementAt(0);
			window.remove(0);
			// The first evicted sample only becomes the baseline; no difference is added for it.
			if(previous != null)
			{
				double da = s.altitude - previous.altitude;
				if(da > 0) totalAscent += da;
				else totalDescent -= da; 	
			}
			previous = s;
		}
		
		if(window.size() >= 3)
		{
			// find max and min
			
			AltitudeSample sMax = new AltitudeSample();
			AltitudeSample sMin = new AltitudeSample();
			sMax.altitude = -Double.MAX_VALUE;
			sMin.altitude = +Double.MAX_VALUE;
			for(Object o : window)
			{
				s = (AltitudeSample) o;
				// Strict comparisons keep the earliest sample when altitudes tie.
				if(s.altitude > sMax.altitude) sMax = s;
				if(s.altitude < sMin.altitude) sMin = s;
			}
			
			// keep only the ends and the extremes, but 
			// conserve the distance-time-order
			
			AltitudeSample sStart = (AltitudeSample) window.
											elementAt(0);
			AltitudeSample sEnd = (AltitudeSample) window.
				elementAt(window.size() - 1);
			
			window.clear();
			
			// Rebuilds the window in distance order. Altitudes 10, 12, 20, 15 have their minimum
			// at the start, so they become 10, 20, 15 and the 12 is dropped. The identity checks
			// keep an end that is itself an extreme from being added twice.
			if(sMin.distance < sMax.distance)
			{
				// first extreme is minimum
				
				if(sMin != sStart) window.add(sStart);
				window.add(sMin);
				window.add(sMax);
				if(sMax != sEnd) window.add(sEnd);
			}
			else
			{
				// first extreme is maximum
				
				if(sMax != sStart) window.add(sStart);
				window.add(sMax);
				window.add(sMin);
				if(sMin != sEnd) window.add(sEnd);
			}

		}
		
		double log_ascent = totalAscent;
		double log_descent = totalDescent;
		// Differences are traced from the last evicted sample, or from the window's first sample
		// when nothing has been evicted, across each window sample in order.
		s = previous != null ? previous : (AltitudeSample) window.elementAt(0);
		
		if(s != null) for(Object o : window)
		{
			AltitudeSample i = (AltitudeSample) o;
			double da = i.altitude - s.altitude;
			if(da > 0) log_ascent += da;
			else log_descent -= da;
			s = i;
		}
		
		ascent = log_ascent;
		descent = log_descent;
	}
	
	/**
	 * Zeroes the published results and drops the baseline; the running totals, the window and the
	 * first flag keep their values.
	 */
	public void reset()
	{
		ascent = 0;
		descent = 0;
		previous = null;
	}
}
