/*
 * Stand-in for com.prilaren.si.path.StatsReporter of the cloud-storage library (not in the
 * tree). Its report to the library maker goes nowhere here.
 */
package com.prilaren.si.path;

import android.content.Context;

public class StatsReporter {
	public static void report(String provider, Context context) {
	}
}
