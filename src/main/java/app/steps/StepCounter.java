package app.steps;

import android.hardware.SensorEvent;

import java.util.LinkedList;
import java.util.List;

/**
 * Counts steps from accelerometer samples by finding alternating max and min peaks in a filtered
 * signal.
 */
public class StepCounter
{
	private static int peakThreshold = 10;

	private float[] smoothedValues = new float[6];
	private float[] filterCoeffs = new float[2];
	private float axisOffset = 0.0f;
	private float[] lastDirection = new float[6];
	private float[][] peaks = { new float[6], new float[6] };
	private float[] lastPeakDelta = new float[6];
	private int lastPeakIndex = -1;
	private int stepCount = 0;
	List stepTimes = new LinkedList();

	public void processSample(SensorEvent event)
	{
		int i;

		float value = 0.0f;
		for (i = 0; i < 3; i++)
			value += axisOffset + event.values[i] * filterCoeffs[0];
		value /= 3.0f;

		// determine if the filtered value is above or below the previous value
		int direction = (value > smoothedValues[0] ? 1 :
			(value < smoothedValues[0] ? -1 : 0));
		// A reversal of direction marks the previous value as a peak; a zero direction never
		// matches a non-zero one.
		if (direction == -lastDirection[0])
		{
			// peak detected; index indicates max or min peak
			int index = (direction > 0 ? 0 : 1); // 0 is max, 1 is min
			// save peak magnitude
			peaks[index][0] = smoothedValues[0];

			// compute delta from opposite peak
			float delta = Math.abs(peaks[index][0] - peaks[1 - index][0]);
			// Swings at or below the threshold never count and only update the last delta.
			if (delta > peakThreshold)
			{
				// is peak delta greater than two thirds of the previous delta?
				boolean great = (delta > 2 * lastPeakDelta[0] / 3);

				// is peak delta smaller than three times the previous delta?
				boolean small = (lastPeakDelta[0] > delta / 3);

				// was the last counted peak not of the opposite kind?
				boolean opposite = (lastPeakIndex != 1 - index);

				// count step if all conditions hold
				if (great && small && opposite)
				{
					// record the step time
					stepCount++;
					synchronized (stepTimes)
					{
						stepTimes.add(System.currentTimeMillis());
					}
					lastPeakIndex = index;
				}
				else
				{
					// A rejected peak resets the alternation check so the next peak can count.
					lastPeakIndex = -1;
				}
			}
			// updated last peak delta
			lastPeakDelta[0] = delta;
		}
		lastDirection[0] = direction;
		smoothedValues[0] = value;
	}

	public StepCounter()
	{
		// Gives f = 240, so the offset is 240 and the first coefficient is about -12.24.
		final int sampleRate = 480;
		// init filter
		float f = sampleRate * 0.5f;
		axisOffset = f;
		filterCoeffs[0] = -f * 0.05098581f;
		filterCoeffs[1] = -f * (1.0f / 60.0f);
	}
	
	public static void setThreshold(int pThreshold)
	{
		peakThreshold = pThreshold;
	}
	
	/**
	 * Steps per minute over the last 10 seconds; 0 with fewer than two steps or under 5 seconds of
	 * span.
	 */
	public float getStepRate()
	{
		synchronized (stepTimes)
		{
			long now = System.currentTimeMillis();
			long cut = now - 10000;
			while (!stepTimes.isEmpty() && (Long) stepTimes.get(0) < cut)
			{
				stepTimes.remove(0);
			}
			if (stepTimes.size() < 2)
				return 0.0f;
			long timespan = ((Long) stepTimes.get(stepTimes.size() - 1))
				- ((Long) stepTimes.get(0));
			if (timespan < 5000)
				return 0.0f;
			// Example: 11 steps over 6000 ms give 60000 * 10 / 6000 = 100.
			return 60000L * (stepTimes.size() - 1) / timespan;
		}
	}


    public int getStepCount()
    {
    	return(stepCount);
    }

}
