package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Play services fitness (com.google.android.gms.fitness.data.Value), which is
 * not served. One field value of a data point.
 */
public final class Value
{
	private float floatValue;
	private String activity;

	Value()
	{
	}

	public void setFloat(float value)
	{
		floatValue = value;
	}

	public float asFloat()
	{
		// Returns the field whatever was set; the Play services Value throws IllegalStateException
		// when it is not in float format.
		return floatValue;
	}

	public void setActivity(String activity)
	{
		this.activity = activity;
	}

	public String asActivity()
	{
		return activity;
	}
}
