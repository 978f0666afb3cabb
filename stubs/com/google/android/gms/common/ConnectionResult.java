package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services common (com.google.android.gms.common.ConnectionResult), which
 * is not served. The outcome of a connection attempt; the stand-in client always connects, so it
 * never offers a resolution.
 */
public final class ConnectionResult
{
	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public boolean isSuccess()
	{
		return errorCode == SUCCESS;
	}

	/**
	 * Always false here, while Play services answers true when the failure comes with a
	 * resolution.
	 */
	public boolean hasResolution()
	{
		return false;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Without a resolution there is nothing to start.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{statusCode=" + errorCode + "}";
	}
}
