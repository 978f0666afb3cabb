package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for Google Play services wearable
 * (com.google.android.gms.wearable.WearableListenerService), which is not served. The app's
 * listener service; Watch creates and binds it, as Play services would, and calls it on the
 * sending thread (Play services uses a worker thread).
 */
public abstract class WearableListenerService extends Service
{
	private final IBinder binder = new Binder();

	void bind(Context base, Intent intent)
	{
		attachBaseContext(base);
		onCreate();
		onBind(intent);
	}

	@Override
	public final IBinder onBind(Intent intent)
	{
		// This is a plain Binder that carries nothing; Play services delivers events through the
		// real one, whereas Watch calls these methods directly.
		return binder;
	}

	public void onDataChanged(DataEventBuffer dataEvents)
	{
	}

	public void onMessageReceived(MessageEvent messageEvent)
	{
	}

	public void onChannelOpened(Channel channel)
	{
	}

	public void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode)
	{
	}
}
