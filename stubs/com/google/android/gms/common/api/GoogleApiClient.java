package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient), which is
 * not served. Play services is taken as present and signed in, so a connect succeeds at once and
 * tells the callbacks on the calling thread. Calls made while not connected wait in a queue and run
 * on the next connect; disconnect drops them, as in the library.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context)
		{
			this.context = context.getApplicationContext();
		}

		public Builder addApi(Api api)
		{
			apis.add(api);
			return this;
		}

		/**
		 * Scopes are granted without asking: the stand-in has no sign-in.
		 */
		public Builder addScope(Scope scope)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks c)
		{
			callbacks.add(c);
			return this;
		}

		/**
		 * The stand-in never fails to connect, so the listener is never called.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(context, apis, callbacks);
		}
	}

	private final Context context;
	private final List<Api> apis;
	private final List<ConnectionCallbacks> callbacks;
	private final List<Runnable> queued = new ArrayList<Runnable>();
	private boolean connected;

	GoogleApiClient(Context context, List<Api> apis, List<ConnectionCallbacks> callbacks)
	{
		this.context = context;
		this.apis = apis;
		this.callbacks = callbacks;
	}

	/**
	 * The application the client belongs to: one application stands for one app process.
	 */
	public Context getContext()
	{
		return context;
	}

	public void connect()
	{
		List<Runnable> run;
		synchronized (this)
		{
			if (connected)
				return;
			connected = true;
			run = new ArrayList<Runnable>(queued);
			queued.clear();
		}
		for (ConnectionCallbacks c : callbacks)
			c.onConnected(null);
		for (Runnable r : run)
			r.run();
	}

	public ConnectionResult blockingConnect()
	{
		connect();
		return new ConnectionResult(ConnectionResult.SUCCESS);
	}

	public ConnectionResult blockingConnect(long timeout, TimeUnit unit)
	{
		// The timeout is ignored here, as connecting takes no time.
		return blockingConnect();
	}

	public synchronized void disconnect()
	{
		connected = false;
		queued.clear();
	}

	public synchronized boolean isConnected()
	{
		return connected;
	}

	public boolean isConnecting()
	{
		// Always false here, where Play services is true while an asynchronous connect is under
		// way.
		return false;
	}

	/**
	 * Runs a call of the given API now when connected, else on the next connect.
	 */
	public <R extends Result> PendingResult<R> enqueue(Api api, final Supplier<R> call, R timedOut)
	{
		if (!apis.contains(api))
			throw new IllegalArgumentException("GoogleApiClient is not configured to use " + api);
		final PendingResult<R> pending = new PendingResult<R>(timedOut);
		Runnable r = () -> pending.setResult(call.get());
		synchronized (this)
		{
			if (!connected)
			{
				queued.add(r);
				return pending;
			}
		}
		r.run();
		return pending;
	}
}
