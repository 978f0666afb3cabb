/*
 * Does the same steps as ReloadAndShowThread: it rebuilds the log screen's list, shows the screen
 * and dismisses the progress indicator.
 */
package de.alsanor.rungps_uv_full.dialogs;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import d.a.a.a.map.MapView;

class ReloadDialogThread extends Thread {
	final TrainingLogScreen dialog;
	
	@Override
	public void run() {
		dialog.rebuildList();
		MapView.getInstance().setScreen(dialog, true);
		ProgressUi.dismissProgress();
	}

	ReloadDialogThread(TrainingLogScreen dialog) {
		this.dialog = dialog;
	}
}
