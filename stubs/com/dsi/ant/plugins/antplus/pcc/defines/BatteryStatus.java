package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which is not served.
 * Coarse battery state a sensor reports.
 */
public enum BatteryStatus
{
	/**
	 * The plugin's BatteryStatus has more values than these four.
	 */
	NEW, GOOD, LOW, CRITICAL
}
