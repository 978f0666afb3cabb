package com.dsi.ant.plugins.antplus.pccbase;

/**
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which is not served.
 * Handle of an access request; closing it releases the sensor.
 */
public class PccReleaseHandle
{
	final AntPluginPcc pcc;

	PccReleaseHandle(AntPluginPcc pcc)
	{
		this.pcc = pcc;
	}

	public void close()
	{
		pcc.release();
	}
}
