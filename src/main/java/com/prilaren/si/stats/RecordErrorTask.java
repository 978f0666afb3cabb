/*
 * Thread that records one error for a service and action on the shared stats collector, away from
 * the caller's thread.
 */
package com.prilaren.si.stats;

public class RecordErrorTask extends Thread {
	private String action;
	private String service;
	
	public RecordErrorTask(String service, String action) {
		super();
		this.action = action;
		this.service = service;
	}
	
	@Override
	public void run() {
		StatsCollector.getInstance().recordError(this.service, this.action);
	}
}
