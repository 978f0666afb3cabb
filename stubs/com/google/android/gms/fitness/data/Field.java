/*
 * Only the name is kept here; the library's Field also carries a value format.
 */
package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Play services fitness (com.google.android.gms.fitness.data.Field), which is
 * not served. A field of a data type.
 */
public final class Field
{
	public static final Field FIELD_ACTIVITY = new Field("activity");
	public static final Field FIELD_SPEED = new Field("speed");
	public static final Field FIELD_DISTANCE = new Field("distance");
	public static final Field FIELD_RPM = new Field("rpm");
	public static final Field FIELD_BPM = new Field("bpm");
	public static final Field FIELD_LATITUDE = new Field("latitude");
	public static final Field FIELD_LONGITUDE = new Field("longitude");
	public static final Field FIELD_ALTITUDE = new Field("altitude");
	public static final Field FIELD_ACCURACY = new Field("accuracy");
	public static final Field FIELD_CALORIES = new Field("calories");

	private final String name;

	private Field(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
