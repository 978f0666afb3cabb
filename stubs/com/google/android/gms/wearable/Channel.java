package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Google Play services wearable (com.google.android.gms.wearable.Channel), which is
 * not served. A channel the watch opened to send a file.
 */
public class Channel
{
	private final String path;
	private final byte[] content;

	Channel(String path, byte[] content)
	{
		this.path = path;
		this.content = content;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Writes what the watch sends into the file at uri.
	 */
	public PendingResult<Status> receiveFile(GoogleApiClient client, final Uri uri, final boolean append)
	{
		return client.enqueue(Wearable.API, () -> {
			// This stub writes the whole content before giving its result; in Play services the
			// result only says that receiving began, and onInputClosed reports the end.
			try (FileOutputStream out = new FileOutputStream(uri.getPath(), append))
			{
				out.write(content);
				return Status.RESULT_SUCCESS;
			}
			catch (IOException e)
			{
				return new Status(8, e.toString());
			}
		}, Status.RESULT_TIMEOUT);
	}

	@Override
	public String toString()
	{
		return "Channel{path=" + path + "}";
	}
}
