package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.api.PendingResult), which is not
 * served. The result of a call, set when the call has run (at once on a connected client, else on
 * its next connect); a callback gets it on the thread that sets it.
 */
public class PendingResult<R extends Result>
{
	private final R timedOut;
	private R result;
	private ResultCallback<? super R> callback;

	/**
	 * timedOut is what await with a time limit gives when the call has not run by then.
	 */
	public PendingResult(R timedOut)
	{
		this.timedOut = timedOut;
	}

	public void setResult(R r)
	{
		ResultCallback<? super R> c;
		synchronized (this)
		{
			result = r;
			c = callback;
			notifyAll();
		}
		if (c != null)
			c.onResult(r);
	}

	/**
	 * Waits on any thread here, while Play services refuses await on the main thread.
	 */
	public synchronized R await()
	{
		while (result == null)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				return timedOut;
			}
		}
		return result;
	}

	public synchronized R await(long time, TimeUnit unit)
	{
		long end = System.currentTimeMillis() + unit.toMillis(time);
		while (result == null)
		{
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return timedOut;
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				return timedOut;
			}
		}
		return result;
	}

	public void setResultCallback(ResultCallback<? super R> callback)
	{
		R r;
		synchronized (this)
		{
			this.callback = callback;
			r = result;
		}
		if (r != null)
			callback.onResult(r);
	}
}
