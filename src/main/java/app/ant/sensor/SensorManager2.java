/*
 * Holds one process-wide Context in a static field; getContext returns null until setContext has
 * run.
 */
package app.ant.sensor;

import android.content.Context;

/**
 * Keeps the context through which the Bluetooth LE sensors are reached (adapter, connections).
 */
public class SensorManager2
{
	static Context context = null;

	public static void setContext(Context context)
	{
		SensorManager2.context = context;
	}

	public static Context getContext()
	{
		return context;
	}
}
