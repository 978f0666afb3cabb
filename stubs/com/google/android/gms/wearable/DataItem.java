package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for Google Play services wearable (com.google.android.gms.wearable.DataItem), which is
 * not served. A data item: its URI (wear://node/path) and its serialised DataMap.
 */
public class DataItem
{
	private final Uri uri;
	/**
	 * This stub keeps the data package-private; Play services exposes it through getData, and the
	 * item's assets through getAssets.
	 */
	final byte[] data;

	DataItem(Uri uri, byte[] data)
	{
		this.uri = uri;
		this.data = data;
	}

	public Uri getUri()
	{
		return uri;
	}
}
