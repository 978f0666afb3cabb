package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which is not served.
 * What bike speed and bike cadence sensors share: the battery report.
 */
public abstract class AntPlusBikeSpdCadCommonPcc extends AntPluginPcc
{
	IBatteryStatusReceiver batteryReceiver;

	public interface IBatteryStatusReceiver
	{
		void onNewBatteryStatus(long estTimestamp, EnumSet<EventFlag> eventFlags,
				BigDecimal cumulativeOperatingTime, BatteryStatus batteryStatus);
	}

	public void subscribeBatteryStatusEvent(IBatteryStatusReceiver receiver)
	{
		batteryReceiver = receiver;
	}

	/**
	 * Stand-in control: the sensor reports its battery.
	 */
	public void handBatteryStatus(BatteryStatus status)
	{
		// Cumulative operating time is always zero here, where the plugin reports the sensor's own
		// operating time.
		if (isOpen() && batteryReceiver != null)
			batteryReceiver.onNewBatteryStatus(System.currentTimeMillis(), EnumSet.noneOf(EventFlag.class),
					BigDecimal.ZERO, status);
	}
}
