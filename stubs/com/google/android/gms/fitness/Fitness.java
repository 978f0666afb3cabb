package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services fitness (com.google.android.gms.fitness.Fitness), which is not
 * served. Entry to the Fit sessions API.
 */
public final class Fitness
{
	public static final Api SESSIONS_API = new Api("Fitness.SESSIONS_API");

	public static final SessionsApi SessionsApi = new SessionsApi();
}
