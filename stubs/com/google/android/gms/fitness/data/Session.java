/*
 * The builder accepts an end time equal to the start time, which the library rejects; its other
 * start and end checks match the library's.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services fitness (com.google.android.gms.fitness.data.Session), which is
 * not served. A training session: name, description, identifier, activity, start and end.
 */
public final class Session
{
	private final String name, description, identifier, activity;
	private final long startMillis, endMillis;

	private Session(Builder b)
	{
		name = b.name;
		description = b.description;
		identifier = b.identifier;
		activity = b.activity;
		startMillis = b.startMillis;
		endMillis = b.endMillis;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public String getActivity()
	{
		return activity;
	}

	public long getStartTime(TimeUnit unit)
	{
		return unit.convert(startMillis, TimeUnit.MILLISECONDS);
	}

	public long getEndTime(TimeUnit unit)
	{
		return unit.convert(endMillis, TimeUnit.MILLISECONDS);
	}

	public static final class Builder
	{
		private String name, description, identifier, activity;
		private long startMillis, endMillis;

		public Builder setName(String name)
		{
			this.name = name;
			return this;
		}

		public Builder setDescription(String description)
		{
			this.description = description;
			return this;
		}

		public Builder setIdentifier(String identifier)
		{
			this.identifier = identifier;
			return this;
		}

		public Builder setActivity(String activity)
		{
			this.activity = activity;
			return this;
		}

		public Builder setStartTime(long time, TimeUnit unit)
		{
			startMillis = unit.toMillis(time);
			return this;
		}

		public Builder setEndTime(long time, TimeUnit unit)
		{
			endMillis = unit.toMillis(time);
			return this;
		}

		public Session build()
		{
			if (startMillis <= 0)
				throw new IllegalStateException("Start time should be specified.");
			if (endMillis != 0 && endMillis < startMillis)
				throw new IllegalStateException("End time should be later than start time.");
			return new Session(this);
		}
	}
}
