package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which is not served.
 * State of a sensor's channel.
 */
public enum DeviceState
{
	/**
	 * SEARCHING and the plugin's other channel states are missing here.
	 */
	DEAD, CLOSED, TRACKING
}
