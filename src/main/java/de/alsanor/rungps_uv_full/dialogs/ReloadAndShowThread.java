/*
 * Rebuilds the training log screen's list on its own thread, shows that screen, then dismisses the
 * progress indicator.
 */
package de.alsanor.rungps_uv_full.dialogs;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import d.a.a.a.map.MapView;

class ReloadAndShowThread extends Thread {
	final TrainingLogScreen dialog;
	
	@Override
	public void run() {
		dialog.rebuildList();
		MapView.getInstance().setScreen(dialog, true);
		ProgressUi.dismissProgress();
	}

	ReloadAndShowThread(TrainingLogScreen dialog) {
		this.dialog = dialog;
	}
}
