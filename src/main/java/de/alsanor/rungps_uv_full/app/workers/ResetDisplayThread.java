/*
 * Worker that has the screen navigator redraw and then dismisses the progress indicator, both off
 * the calling thread.
 */
package de.alsanor.rungps_uv_full.app.workers;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

class ResetDisplayThread extends Thread {
	final MainController app;

	ResetDisplayThread(MainController app) {
		this.app = app;
	}

	@Override
	public void run() {
		app.screenNavigator.redraw();
		ProgressUi.dismissProgress();
	}

}
