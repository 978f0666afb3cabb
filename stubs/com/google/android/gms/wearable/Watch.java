package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Not part of Play services: the watch end of the stand-in data layer. It keeps the data items the
 * app puts, and hands the app what a run or test sends as the watch: data items (with assets),
 * messages and files over a channel. They reach the app's DataApi listeners on the main looper and
 * its WearableListenerService (found in the manifest by its Play services actions, created once per
 * application) on the sending thread. The context given names the app (its application).
 */
public final class Watch
{
	static final Map<DataApi.DataListener, Context> listeners = new ConcurrentHashMap<DataApi.DataListener, Context>();
	private static final List<DataItem> received = new ArrayList<DataItem>();
	private static final Map<String, WearableListenerService> services = new HashMap<String, WearableListenerService>();

	static synchronized DataItem receive(PutDataRequest request)
	{
		DataItem item = new DataItem(Uri.parse("wear://phone" + request.path), request.data);
		received.add(item);
		return item;
	}

	/**
	 * The DataMaps of the items the app put on a path, oldest first.
	 */
	public static synchronized List<DataMap> getData(String path)
	{
		List<DataMap> maps = new ArrayList<DataMap>();
		for (DataItem item : received)
			if (item.getUri().getPath().equals(path))
				maps.add(DataMap.fromByteArray(item.data));
		return maps;
	}

	public static void putDataItem(Context context, String path, DataMap map)
	{
		DataItem item = new DataItem(Uri.parse("wear://watch" + path), map.toByteArray());
		final DataEventBuffer events = new DataEventBuffer(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
		Handler main = new Handler(Looper.getMainLooper());
		for (final Map.Entry<DataApi.DataListener, Context> l : listeners.entrySet())
			if (l.getValue() == context.getApplicationContext())
				main.post(() -> l.getKey().onDataChanged(events));
		for (WearableListenerService s : services(context, "com.google.android.gms.wearable.DATA_CHANGED", path))
			s.onDataChanged(events);
	}

	public static void sendMessage(Context context, String path, byte[] data)
	{
		for (WearableListenerService s : services(context, "com.google.android.gms.wearable.MESSAGE_RECEIVED", path))
			s.onMessageReceived(new MessageEvent(path, data));
	}

	/**
	 * Opens a channel on path, sends the file content over it and closes it.
	 */
	public static void sendFile(Context context, String path, byte[] content)
	{
		Channel channel = new Channel(path, content);
		for (WearableListenerService s : services(context, "com.google.android.gms.wearable.CHANNEL_EVENT", path))
		{
			s.onChannelOpened(channel);
			s.onInputClosed(channel, 0, 0);
		}
	}

	private static synchronized List<WearableListenerService> services(Context context, String action, String path)
	{
		Context app = context.getApplicationContext();
		Intent intent = new Intent(action, Uri.parse("wear://watch" + path)).setPackage(app.getPackageName());
		List<WearableListenerService> found = new ArrayList<WearableListenerService>();
		for (ResolveInfo ri : app.getPackageManager().queryIntentServices(intent, 0))
		{
			WearableListenerService s = services.get(ri.serviceInfo.name);
			// The stub keeps one instance per class for the whole run and never unbinds it or
			// calls onDestroy; a real bound service is destroyed once its last client unbinds.
			if (s == null || s.getBaseContext() != app)
			{
				try
				{
					s = (WearableListenerService) Class.forName(ri.serviceInfo.name).getDeclaredConstructor().newInstance();
				}
				catch (ReflectiveOperationException e)
				{
					throw new IllegalStateException(e);
				}
				s.bind(app, intent);
				services.put(ri.serviceInfo.name, s);
			}
			found.add(s);
		}
		return found;
	}
}
