/*
 * Opens WikipediaDownloadScreen on its own thread with the given map settings dialog as child,
 * then dismisses the progress indicator that the dialog showed before starting the thread.
 */
package de.alsanor.rungps_uv_full.dialogs;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.routeselect.WikipediaDownloadScreen;
import d.a.a.a.map.MapView;
import app.ui.calendar.ContainerWidget;

class OpenDialogThread extends Thread {
	final MapSettingsDialog dialog;
	
	@Override
	public void run() {
		ContainerWidget wdd = new WikipediaDownloadScreen();
		wdd.setChild(dialog);
		MapView.getInstance().setScreen(wdd, true); 
		ProgressUi.dismissProgress();
	}

	OpenDialogThread(MapSettingsDialog dialog) {
		this.dialog = dialog;
	}
}
