package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services wearable (com.google.android.gms.wearable.Wearable), which is
 * not served. Entry to the data layer between the phone and the watch (see Watch).
 */
public final class Wearable
{
	public static final Api API = new Api("Wearable.API");

	public static final DataApi DataApi = new DataApi();
}
