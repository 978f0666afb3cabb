package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which is not served.
 * A heart-rate strap.
 */
public class AntPlusHeartRatePcc extends AntPluginPcc
{
	IHeartRateDataReceiver heartRateReceiver;
	ICalculatedRrIntervalReceiver rrIntervalReceiver;
	long beatCount = 0;
	BigDecimal beatTime = BigDecimal.ZERO;

	/**
	 * Only LIVE_DATA exists here, while the plugin's DataState has further states besides live
	 * data.
	 */
	public enum DataState { LIVE_DATA }

	public enum RrFlag { DATA_SOURCE_PAGE_4 }

	public interface IHeartRateDataReceiver
	{
		void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags, int computedHeartRate,
				long heartBeatCount, BigDecimal heartBeatEventTime, DataState dataState);
	}

	public interface ICalculatedRrIntervalReceiver
	{
		void onNewCalculatedRrInterval(long estTimestamp, EnumSet<EventFlag> eventFlags,
				BigDecimal calculatedRrInterval, RrFlag rrFlag);
	}

	public static PccReleaseHandle requestAccess(Context context, int antDeviceNumber, int searchProximityThreshold,
			IPluginAccessResultReceiver<AntPlusHeartRatePcc> resultReceiver, IDeviceStateChangeReceiver stateReceiver)
	{
		// Context, device number and proximity threshold are ignored here, unlike the ANT+ plugin,
		// which searches with them.
		return requestAccess(new AntPlusHeartRatePcc(), resultReceiver, stateReceiver);
	}

	public void subscribeHeartRateDataEvent(IHeartRateDataReceiver receiver)
	{
		heartRateReceiver = receiver;
	}

	public void subscribeCalculatedRrIntervalEvent(ICalculatedRrIntervalReceiver receiver)
	{
		rrIntervalReceiver = receiver;
	}

	/**
	 * Stand-in control: the strap reports a beat, with the heart rate (bpm) and the interval to
	 * the beat before (ms).
	 */
	public void handBeat(int heartRate, BigDecimal rrInterval)
	{
		if (!isOpen()) return;
		long now = System.currentTimeMillis();
		beatCount++;
		beatTime = beatTime.add(rrInterval.movePointLeft(3));
		if (heartRateReceiver != null)
			heartRateReceiver.onNewHeartRateData(now, EnumSet.noneOf(EventFlag.class), heartRate, beatCount,
					beatTime, DataState.LIVE_DATA);
		if (rrIntervalReceiver != null)
			rrIntervalReceiver.onNewCalculatedRrInterval(now, EnumSet.noneOf(EventFlag.class), rrInterval,
					RrFlag.DATA_SOURCE_PAGE_4);
	}
}
