package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services wearable (com.google.android.gms.wearable.DataMapItem), which
 * is not served. Reads a data item's DataMap.
 */
public class DataMapItem
{
	private final DataMap dataMap;

	private DataMapItem(DataMap dataMap)
	{
		this.dataMap = dataMap;
	}

	public static DataMapItem fromDataItem(DataItem item)
	{
		return new DataMapItem(DataMap.fromByteArray(item.data));
	}

	public DataMap getDataMap()
	{
		return dataMap;
	}
}
