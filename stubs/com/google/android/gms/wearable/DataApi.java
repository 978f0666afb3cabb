package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stand-in for Google Play services wearable (com.google.android.gms.wearable.DataApi), which is
 * not served. Data items the app puts go to the watch (Watch keeps them); listeners get the watch's
 * data changes.
 */
public class DataApi
{
	public interface DataListener
	{
		void onDataChanged(DataEventBuffer dataEvents);
	}

	public static class DataItemResult implements Result
	{
		private final Status status;
		private final DataItem dataItem;

		DataItemResult(Status status, DataItem dataItem)
		{
			this.status = status;
			this.dataItem = dataItem;
		}

		@Override
		public Status getStatus()
		{
			return status;
		}

		public DataItem getDataItem()
		{
			return dataItem;
		}
	}

	public static class GetFdForAssetResult implements Result
	{
		private final Status status;
		private final byte[] data;

		GetFdForAssetResult(Status status, byte[] data)
		{
			this.status = status;
			this.data = data;
		}

		@Override
		public Status getStatus()
		{
			return status;
		}

		public InputStream getInputStream()
		{
			return data == null ? null : new ByteArrayInputStream(data);
		}
	}

	public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, final PutDataRequest request)
	{
		// The stub keeps the item at once, with phone as the node in its URI; Play services puts
		// the local node's id there.
		return client.enqueue(Wearable.API, () -> new DataItemResult(Status.RESULT_SUCCESS, Watch.receive(request)),
				new DataItemResult(Status.RESULT_TIMEOUT, null));
	}

	public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, final Asset asset)
	{
		// The stub gives any asset's own bytes; Play services retrieves only assets stored in a
		// data item, through a file descriptor.
		return client.enqueue(Wearable.API, () -> new GetFdForAssetResult(Status.RESULT_SUCCESS, asset.data),
				new GetFdForAssetResult(Status.RESULT_TIMEOUT, null));
	}

	public PendingResult<Status> addListener(GoogleApiClient client, final DataListener listener)
	{
		return client.enqueue(Wearable.API, () -> {
			Watch.listeners.put(listener, client.getContext());
			return Status.RESULT_SUCCESS;
		}, Status.RESULT_TIMEOUT);
	}

	public PendingResult<Status> removeListener(GoogleApiClient client, final DataListener listener)
	{
		return client.enqueue(Wearable.API, () -> {
			Watch.listeners.remove(listener);
			return Status.RESULT_SUCCESS;
		}, Status.RESULT_TIMEOUT);
	}
}
