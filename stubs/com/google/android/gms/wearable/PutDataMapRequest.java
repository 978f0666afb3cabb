package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services wearable (com.google.android.gms.wearable.PutDataMapRequest),
 * which is not served. Builds a PutDataRequest from a DataMap.
 */
public class PutDataMapRequest
{
	private final String path;
	private final DataMap dataMap = new DataMap();

	private PutDataMapRequest(String path)
	{
		this.path = path;
	}

	public static PutDataMapRequest create(String path)
	{
		// This stub does not check the path; Play services rejects a path that does not start with
		// a single slash.
		return new PutDataMapRequest(path);
	}

	public DataMap getDataMap()
	{
		return dataMap;
	}

	public PutDataRequest asPutDataRequest()
	{
		return new PutDataRequest(path, dataMap.toByteArray());
	}
}
