/*
 * Stand-in for com.prilaren.si.PrilaRen of the cloud-storage library (not in the tree, not
 * served): the app key the library is set up with (DropboxExporter sets it, DropboxStorage checks
 * it, StatsCollector sends it).
 */
package com.prilaren.si;

public class PrilaRen {
	private static String appKey;

	public static void setAppKey(String key) {
		appKey = key;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static void checkInitialized() {
		if (appKey == null) throw new IllegalStateException("PrilaRen.setAppKey has not been called");
	}
}
