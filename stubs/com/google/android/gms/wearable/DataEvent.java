package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services wearable (com.google.android.gms.wearable.DataEvent), which is
 * not served. One change of a data item.
 */
public class DataEvent
{
	public static final int TYPE_CHANGED = 1;
	public static final int TYPE_DELETED = 2;

	private final int type;
	private final DataItem dataItem;

	DataEvent(int type, DataItem dataItem)
	{
		this.type = type;
		this.dataItem = dataItem;
	}

	public int getType()
	{
		return type;
	}

	public DataItem getDataItem()
	{
		return dataItem;
	}
}
