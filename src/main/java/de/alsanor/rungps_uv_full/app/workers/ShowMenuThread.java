/*
 * Worker that makes a new OsmDownloadScreen the current screen through the navigator and then
 * dismisses the progress indicator.
 */
package de.alsanor.rungps_uv_full.app.workers;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.routeselect.OsmDownloadScreen;

class ShowMenuThread extends Thread {
	final MainController app;

	ShowMenuThread(MainController app) {
		this.app = app;
	}

	@Override
	public void run() {
		app.screenNavigator.setScreen(new OsmDownloadScreen(), true);
		ProgressUi.dismissProgress();
	}

}
