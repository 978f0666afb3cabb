package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services fitness
 * (com.google.android.gms.fitness.request.SessionInsertRequest), which is not served. A session
 * with its data sets; every data point must lie within the session.
 */
public final class SessionInsertRequest
{
	private final Session session;
	private final List<DataSet> dataSets;

	private SessionInsertRequest(Session session, List<DataSet> dataSets)
	{
		this.session = session;
		this.dataSets = dataSets;
	}

	public Session getSession()
	{
		return session;
	}

	public List<DataSet> getDataSets()
	{
		return dataSets;
	}

	public static final class Builder
	{
		private Session session;
		private final List<DataSet> dataSets = new ArrayList<DataSet>();

		public Builder setSession(Session session)
		{
			this.session = session;
			return this;
		}

		public Builder addDataSet(DataSet dataSet)
		{
			dataSets.add(dataSet);
			return this;
		}

		public SessionInsertRequest build()
		{
			if (session == null)
				throw new IllegalStateException("Must specify a valid session.");
			// This stub never checks that the session has ended, while Play services rejects an
			// end time of 0 as a continuing session; here an end of 0 instead fails on any data
			// point ending after 0.
			long start = session.getStartTime(TimeUnit.MILLISECONDS), end = session.getEndTime(TimeUnit.MILLISECONDS);
			for (DataSet set : dataSets)
				for (DataPoint p : set.getDataPoints())
					if (p.getStartTime(TimeUnit.MILLISECONDS) < start || p.getEndTime(TimeUnit.MILLISECONDS) > end)
						throw new IllegalStateException("Data point outside session interval [" + start + ", " + end + "]");
			return new SessionInsertRequest(session, dataSets);
		}
	}
}
