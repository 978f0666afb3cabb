package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for Google Play services common (com.google.android.gms.common.GooglePlayServicesUtil),
 * which is not served. Only the error dialog.
 */
public final class GooglePlayServicesUtil
{
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		// Always a bare message dialog here, unlike Play services, which may offer a fix or give
		// null.
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
