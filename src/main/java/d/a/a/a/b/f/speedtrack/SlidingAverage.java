/*
 * Averages values over a sliding time window: each call appends a timed value, drops entries older
 * than u.Y() minus the window, and returns the mean of the rest.
 */
package d.a.a.a.b.f.speedtrack;

import android.support.v4.media.session.u;

import java.util.Vector;

class SlidingAverage
{
    private double sum;
    private int count;
    private Vector<TimedValue> window;

    public SlidingAverage()
    {
	    window = new Vector();
	    sum = 0.0;
    }
	    
    public double addAndAverage(double value, long timeInMillis, long windowInMillis)
    {
        TimedValue tv = new TimedValue();
        tv.value = value;
        tv.time = timeInMillis;
        sum += value;
        count++;
        window.add(tv);

        long t = u.Y() - windowInMillis;
        // Only the front is checked, so values must arrive in time order; if even the new value is
        // too old, the result is 0.
        while (window.size() > 0 && (window.elementAt(0)).time < t) 
        {
           sum -= (window.elementAt(0)).value;
           count--;
           window.remove(0);
        }
		return count > 0 ? sum / count : 0;
    }
    
    public void reset()
    {
    	window.clear();
    	sum = 0.0;
    	count = 0;
    }
}
