package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services fitness (com.google.android.gms.fitness.data.DataPoint), which
 * is not served. A value set of the source's data type, at a time or over an interval.
 */
public final class DataPoint
{
	private final DataType dataType;
	private final Value[] values;
	private long startNanos, endNanos;

	DataPoint(DataSource source)
	{
		dataType = source.getDataType();
		values = new Value[dataType.fields.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = new Value();
	}

	public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit unit)
	{
		startNanos = unit.toNanos(startTime);
		endNanos = unit.toNanos(endTime);
		return this;
	}

	public DataPoint setTimestamp(long timestamp, TimeUnit unit)
	{
		return setTimeInterval(timestamp, timestamp, unit);
	}

	public long getStartTime(TimeUnit unit)
	{
		return unit.convert(startNanos, TimeUnit.NANOSECONDS);
	}

	public long getEndTime(TimeUnit unit)
	{
		return unit.convert(endNanos, TimeUnit.NANOSECONDS);
	}

	public Value getValue(Field field)
	{
		int i = dataType.fields.indexOf(field);
		if (i < 0)
			throw new IllegalArgumentException(field.getName() + " not a field of " + dataType.getName());
		return values[i];
	}
}
