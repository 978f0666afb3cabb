package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services fitness (com.google.android.gms.fitness.data.DataSet), which is
 * not served. The data points of one data source.
 */
public final class DataSet
{
	private final DataSource dataSource;
	private final List<DataPoint> points = new ArrayList<DataPoint>();

	private DataSet(DataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	public static DataSet create(DataSource dataSource)
	{
		return new DataSet(dataSource);
	}

	public DataPoint createDataPoint()
	{
		return new DataPoint(dataSource);
	}

	public void add(DataPoint point)
	{
		// No check here that the point matches this set's data source, which Play services
		// enforces with an exception.
		points.add(point);
	}

	public boolean isEmpty()
	{
		return points.isEmpty();
	}

	public List<DataPoint> getDataPoints()
	{
		return Collections.unmodifiableList(points);
	}

	public DataType getDataType()
	{
		return dataSource.getDataType();
	}
}
