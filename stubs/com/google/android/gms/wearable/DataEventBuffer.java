package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play services wearable (com.google.android.gms.wearable.DataEventBuffer),
 * which is not served. The data events of one delivery.
 */
public class DataEventBuffer implements Iterable<DataEvent>
{
	/**
	 * This stub keeps a plain list with no release(), unlike the Play services DataBuffer, whose
	 * events must be frozen to outlive release.
	 */
	private final List<DataEvent> events;

	DataEventBuffer(List<DataEvent> events)
	{
		this.events = events;
	}

	@Override
	public Iterator<DataEvent> iterator()
	{
		return events.iterator();
	}
}
