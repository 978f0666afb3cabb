package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services wearable (com.google.android.gms.wearable.MessageEvent), which
 * is not served. A message from the watch.
 */
public class MessageEvent
{
	private final String path;
	private final byte[] data;

	MessageEvent(String path, byte[] data)
	{
		this.path = path;
		this.data = data;
	}

	public String getPath()
	{
		return path;
	}

	public byte[] getData()
	{
		return data;
	}
}
