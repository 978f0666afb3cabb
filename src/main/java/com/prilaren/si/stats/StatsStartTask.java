/*
 * Thread that reports the provider name and context through StatsReporter. Any exception from the
 * report is caught and discarded, so it ends only this thread.
 */
package com.prilaren.si.stats;

import android.content.Context;

import com.prilaren.si.path.StatsReporter;

public class StatsStartTask extends Thread {
	private Context context;
	private String provider;
	
	public StatsStartTask(String provider, Context context) {
		super();
		this.context = context;
		this.provider = provider;
	}
	
	@Override
	public void run() {
		try {
			 StatsReporter.report(provider, context);
		} catch (Exception e) {
		}
		
	}

}
