/*
 * Thread that records one usage for a service and action on the shared stats collector. It also
 * hands over the Android context, which later flushes need for app and device details.
 */
package com.prilaren.si.stats;

import android.content.Context;

public class RecordUsageTask extends Thread {
	private String action;
	private String service;
	private Context context;

	
	public RecordUsageTask(Context context, String service, String action) {
		super();
		this.context = context;
		this.action = action;
		this.service = service;
	}
	
	@Override
	public void run() {
		StatsCollector.getInstance().recordUsage(this.context, this.service, this.action);
	}

}
