package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which is not served.
 * A bike cadence sensor.
 */
public class AntPlusBikeCadencePcc extends AntPlusBikeSpdCadCommonPcc
{
	ICalculatedCadenceReceiver cadenceReceiver;

	public interface ICalculatedCadenceReceiver
	{
		void onNewCalculatedCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal calculatedCadence);
	}

	public static PccReleaseHandle requestAccess(Context context, int antDeviceNumber, int searchProximityThreshold,
			boolean isSpdCadCombinedSensor, IPluginAccessResultReceiver<AntPlusBikeCadencePcc> resultReceiver,
			IDeviceStateChangeReceiver stateReceiver)
	{
		// Context, device number, proximity threshold and the combined-sensor flag are ignored
		// here, unlike the ANT+ plugin, which uses them to find the sensor.
		return requestAccess(new AntPlusBikeCadencePcc(), resultReceiver, stateReceiver);
	}

	public void subscribeCalculatedCadenceEvent(ICalculatedCadenceReceiver receiver)
	{
		cadenceReceiver = receiver;
	}

	/**
	 * Stand-in control: the sensor reports its cadence (rpm).
	 */
	public void handCadence(BigDecimal cadence)
	{
		if (isOpen() && cadenceReceiver != null)
			cadenceReceiver.onNewCalculatedCadence(System.currentTimeMillis(), EnumSet.noneOf(EventFlag.class), cadence);
	}
}
