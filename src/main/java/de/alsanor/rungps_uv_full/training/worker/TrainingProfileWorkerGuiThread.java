package de.alsanor.rungps_uv_full.training.worker;

import app.activity2.TrainingProfile;

/**
 * Thread named "TrainingProfileWorkerGuiThread" that keeps the given TrainingProfile in owner,
 * where subclasses can reach it.
 */
public class TrainingProfileWorkerGuiThread extends Thread {

	protected TrainingProfile owner;

	public TrainingProfileWorkerGuiThread(
			TrainingProfile trainingProfile) {
		super("TrainingProfileWorkerGuiThread");
		this.owner = trainingProfile;
	}

}
