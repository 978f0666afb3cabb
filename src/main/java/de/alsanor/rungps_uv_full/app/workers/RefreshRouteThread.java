/*
 * Worker that rebuilds the list of the shared TrainingLogScreen, makes that singleton the current
 * screen and then dismisses the progress indicator.
 */
package de.alsanor.rungps_uv_full.app.workers;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.dialogs.TrainingLogScreen;

class RefreshRouteThread extends Thread {
	final MainController app;

	RefreshRouteThread(MainController app) {
		this.app = app;
	}

	@Override
	public void run() {
		TrainingLogScreen.getInstance().rebuildList();
		app.screenNavigator.setScreen(TrainingLogScreen.getInstance(), true);
		ProgressUi.dismissProgress();
	}

}
