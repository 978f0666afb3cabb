package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.api.Api), which is not served.
 * Names an API a client is built for (Wearable.API, Fitness.SESSIONS_API).
 */
public final class Api
{
	private final String name;

	public Api(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
