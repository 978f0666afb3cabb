package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services fitness (com.google.android.gms.fitness.SessionsApi), which is
 * not served. Google Fit is a server: the stand-in keeps every inserted session with its data sets,
 * where a run or test can read them.
 */
public class SessionsApi
{
	private final List<SessionInsertRequest> sessions = new ArrayList<SessionInsertRequest>();

	public PendingResult<Status> insertSession(GoogleApiClient client, final SessionInsertRequest request)
	{
		return client.enqueue(Fitness.SESSIONS_API, () -> {
			synchronized (sessions)
			{
				sessions.add(request);
			}
			// Every insert succeeds here without checking the request, where the Fit service can
			// answer with a failure status.
			return Status.RESULT_SUCCESS;
		}, Status.RESULT_TIMEOUT);
	}

	public List<SessionInsertRequest> getInsertedSessions()
	{
		synchronized (sessions)
		{
			return new ArrayList<SessionInsertRequest>(sessions);
		}
	}
}
