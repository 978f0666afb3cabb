/*
 * Worker built on TrainingProfileWorkerGuiThread from the given profile. It puts a new
 * TrainingMenu2 for the inherited owner directly on MapView rather than through the screen
 * navigator, then dismisses progress.
 */
package de.alsanor.rungps_uv_full.app.workers;

import app.activity2.TrainingProfile;
import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.dialogs.TrainingMenu2;
import de.alsanor.rungps_uv_full.training.worker.TrainingProfileWorkerGuiThread;

class ShowTrainingResultThread extends TrainingProfileWorkerGuiThread {

	ShowTrainingResultThread(MainController mainController, TrainingProfile trainingProfile) {
		super(trainingProfile);

	}

	@Override
	public void run() {
		MapView.getInstance().setScreen(new TrainingMenu2(owner), true);
		ProgressUi.dismissProgress();
	}

}
