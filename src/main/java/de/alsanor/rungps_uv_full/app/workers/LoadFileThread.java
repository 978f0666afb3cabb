/*
 * Worker that builds a PlaceSearchScreen from the given file name and dismisses progress. If
 * getErrorText is null it shows that screen; otherwise it shows a toast titled with string 633
 * carrying the error text.
 */
package de.alsanor.rungps_uv_full.app.workers;

import app.text.Strings;
import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.routeselect.PlaceSearchScreen;

class LoadFileThread extends Thread {
	final MainController app;
	final String fileName;

	LoadFileThread(MainController app, String fileName) {
		this.app = app;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		this.setName("shutdownWorker");

		PlaceSearchScreen screen = new PlaceSearchScreen(fileName);
		// Dismissing before the error check closes the progress indicator on both outcomes.
		ProgressUi.dismissProgress();

		// check for errors
		String error = screen.getErrorText();
		if (error == null) {
			app.screenNavigator.setScreen(screen, true);
			return;
		}
		MapView.getInstance().showToast(
				Strings.getString(633), error);
	}

}
