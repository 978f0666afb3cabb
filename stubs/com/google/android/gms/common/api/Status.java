package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.api.Status), which is not
 * served. The status of a call; codes 0 and below are success.
 */
public final class Status implements Result
{
	public static final Status RESULT_SUCCESS = new Status(0, null);
	public static final Status RESULT_INTERNAL_ERROR = new Status(8, "Internal error");
	public static final Status RESULT_TIMEOUT = new Status(15, "Timeout");

	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode, String statusMessage)
	{
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess()
	{
		return statusCode <= 0;
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}

	@Override
	public Status getStatus()
	{
		return this;
	}
}
