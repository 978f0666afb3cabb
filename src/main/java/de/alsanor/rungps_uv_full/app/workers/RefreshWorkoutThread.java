/*
 * Worker that sets the TrainingLogScreen singleton as the current screen, rebuilds its list and
 * then sets it as the screen again, before dismissing the progress indicator.
 */
package de.alsanor.rungps_uv_full.app.workers;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.dialogs.TrainingLogScreen;

class RefreshWorkoutThread extends Thread {
	final MainController app;

	RefreshWorkoutThread(MainController app) {
		this.app = app;
	}

	@Override
	public void run() {
		TrainingLogScreen screen = TrainingLogScreen.getInstance();
		app.screenNavigator.setScreen(screen, true);
		screen.rebuildList();
		app.screenNavigator.setScreen(screen, true);
		ProgressUi.dismissProgress();
	}

}
