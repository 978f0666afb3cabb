/*
 * A TrainingProfileWorkerGuiThread whose run shows a TrainingMenu2 built from the owner field the
 * superclass provides, then dismisses the progress indicator; the profile is passed to the
 * superclass.
 */
package de.alsanor.rungps_uv_full.dialogs;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.training.worker.TrainingProfileWorkerGuiThread;
import app.activity2.TrainingProfile;
import d.a.a.a.map.MapView;

class ShowRouteDialogTask extends TrainingProfileWorkerGuiThread {
	
	@Override
	public void run() {
		MapView.getInstance().setScreen(new TrainingMenu2(owner), true);
		ProgressUi.dismissProgress();
	}

	ShowRouteDialogTask(TrainingLogScreen owner, TrainingProfile profile) {
		super(profile);
	}
}
