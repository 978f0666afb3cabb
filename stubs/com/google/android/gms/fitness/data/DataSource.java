/*
 * Only the data type can be read back here; the library's DataSource also returns the app package,
 * stream name and type.
 */
package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Play services fitness (com.google.android.gms.fitness.data.DataSource), which
 * is not served. Where a data set comes from: app, data type, stream name.
 */
public final class DataSource
{
	public static final int TYPE_RAW = 0;

	private final String appPackageName;
	private final DataType dataType;
	private final String streamName;
	private final int type;

	private DataSource(Builder b)
	{
		appPackageName = b.appPackageName;
		dataType = b.dataType;
		streamName = b.streamName;
		type = b.type;
	}

	public DataType getDataType()
	{
		return dataType;
	}

	public static final class Builder
	{
		private String appPackageName;
		private DataType dataType;
		private String streamName = "";
		private int type = -1;

		public Builder setAppPackageName(String packageName)
		{
			appPackageName = packageName;
			return this;
		}

		public Builder setDataType(DataType dataType)
		{
			this.dataType = dataType;
			return this;
		}

		public Builder setStreamName(String streamName)
		{
			this.streamName = streamName;
			return this;
		}

		public Builder setType(int type)
		{
			this.type = type;
			return this;
		}

		public DataSource build()
		{
			if (dataType == null)
				throw new IllegalStateException("Must set data type");
			if (type < 0)
				throw new IllegalStateException("Must set data source type");
			return new DataSource(this);
		}
	}
}
