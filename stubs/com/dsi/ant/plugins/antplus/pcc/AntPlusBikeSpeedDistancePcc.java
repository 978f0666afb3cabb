package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EnumSet;

/**
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which is not served.
 * A bike speed sensor: it counts wheel revolutions, which the receivers turn into speed and
 * distance with the wheel circumference they are given.
 */
public class AntPlusBikeSpeedDistancePcc extends AntPlusBikeSpdCadCommonPcc
{
	CalculatedSpeedReceiver speedReceiver;
	CalculatedAccumulatedDistanceReceiver distanceReceiver;

	public abstract static class CalculatedSpeedReceiver
	{
		final BigDecimal wheelCircumference;
		long lastRevolutions = -1;
		BigDecimal lastEventTime;

		public CalculatedSpeedReceiver(BigDecimal wheelCircumference)
		{
			this.wheelCircumference = wheelCircumference;
		}

		/**
		 * Speed in m/s.
		 */
		public abstract void onNewCalculatedSpeed(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal calculatedSpeed);

		void onWheel(long revolutions, BigDecimal eventTime)
		{
			if (lastRevolutions >= 0 && eventTime.compareTo(lastEventTime) > 0) {
				BigDecimal metres = wheelCircumference.multiply(BigDecimal.valueOf(revolutions - lastRevolutions));
				onNewCalculatedSpeed(System.currentTimeMillis(), EnumSet.noneOf(EventFlag.class),
						metres.divide(eventTime.subtract(lastEventTime), 3, RoundingMode.HALF_UP));
			}
			lastRevolutions = revolutions;
			lastEventTime = eventTime;
		}
	}

	public abstract static class CalculatedAccumulatedDistanceReceiver
	{
		final BigDecimal wheelCircumference;
		long firstRevolutions = -1;

		public CalculatedAccumulatedDistanceReceiver(BigDecimal wheelCircumference)
		{
			this.wheelCircumference = wheelCircumference;
		}

		/**
		 * Distance since the first report, in m.
		 */
		public abstract void onNewCalculatedAccumulatedDistance(long estTimestamp, EnumSet<EventFlag> eventFlags,
				BigDecimal calculatedAccumulatedDistance);

		void onWheel(long revolutions)
		{
			if (firstRevolutions < 0) firstRevolutions = revolutions;
			onNewCalculatedAccumulatedDistance(System.currentTimeMillis(), EnumSet.noneOf(EventFlag.class),
					wheelCircumference.multiply(BigDecimal.valueOf(revolutions - firstRevolutions)));
		}
	}

	public static PccReleaseHandle requestAccess(Context context, int antDeviceNumber, int searchProximityThreshold,
			boolean isSpdCadCombinedSensor, IPluginAccessResultReceiver<AntPlusBikeSpeedDistancePcc> resultReceiver,
			IDeviceStateChangeReceiver stateReceiver)
	{
		// Context, device number, proximity threshold and the combined-sensor flag are ignored
		// here, whereas the ANT+ plugin uses them to search for and pick the sensor.
		return requestAccess(new AntPlusBikeSpeedDistancePcc(), resultReceiver, stateReceiver);
	}

	public void subscribeCalculatedSpeedEvent(CalculatedSpeedReceiver receiver)
	{
		speedReceiver = receiver;
	}

	public void subscribeCalculatedAccumulatedDistanceEvent(CalculatedAccumulatedDistanceReceiver receiver)
	{
		distanceReceiver = receiver;
	}

	/**
	 * Stand-in control: the sensor reports its wheel revolution count and the time of the last
	 * revolution (s).
	 */
	public void handWheel(long cumulativeRevolutions, BigDecimal eventTime)
	{
		if (!isOpen()) return;
		if (speedReceiver != null) speedReceiver.onWheel(cumulativeRevolutions, eventTime);
		if (distanceReceiver != null) distanceReceiver.onWheel(cumulativeRevolutions);
	}
}
