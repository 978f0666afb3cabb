package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.api.Result), which is not served.
 */
public interface Result
{
	Status getStatus();
}
