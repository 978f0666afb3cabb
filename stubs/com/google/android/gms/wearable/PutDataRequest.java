package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services wearable (com.google.android.gms.wearable.PutDataRequest),
 * which is not served. A data item to put: its path and its DataMap, serialised when the request
 * was made.
 */
public class PutDataRequest
{
	final String path;
	final byte[] data;

	PutDataRequest(String path, byte[] data)
	{
		this.path = path;
		this.data = data;
	}

	/**
	 * The stand-in sends every item at once, so urgency changes nothing.
	 */
	public PutDataRequest setUrgent()
	{
		return this;
	}
}
