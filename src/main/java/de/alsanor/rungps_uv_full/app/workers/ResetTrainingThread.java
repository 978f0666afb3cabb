/*
 * Worker that ends the current tracker by stopping its training and exporting its route. It then
 * installs a fresh TrainingProfile in the app state, invalidates the training log screen, sets the
 * heart rate to 0 and dismisses progress.
 */
package de.alsanor.rungps_uv_full.app.workers;

import app.activity2.TrainingProfile;
import app.ant.session.HeartRateProvider;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.dialogs.TrainingLogScreen;

class ResetTrainingThread extends Thread {
	final MainController app;

	ResetTrainingThread(MainController app) {
		this.app = app;
	}

	@Override
	public void run() {
		TrainingProfile tp = app.appState.getTracker();
		tp.stopTraining();
		tp.exportRoute();
		// The old profile must be stopped and exported first, because after setTracker appState no
		// longer hands it out.
		TrainingProfile profile = new TrainingProfile();
		app.appState.setTracker(profile);
		TrainingLogScreen.getInstance().invalidate();
		HeartRateProvider.getInstance().setHeartRate(0);
		ProgressUi.dismissProgress();
	}

}
