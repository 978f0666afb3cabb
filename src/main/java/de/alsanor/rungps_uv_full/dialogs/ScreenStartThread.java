/*
 * Rebuilds the training log list in the background, then shows the log screen when the editor
 * flags an existing item or a new training main menu otherwise, and finally dismisses the progress
 * indicator.
 */
package de.alsanor.rungps_uv_full.dialogs;

import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

class ScreenStartThread extends Thread {
	
	public void run() {
		// The rebuild runs before either screen is shown, so the log screen appears with fresh
		// entries.
		TrainingLogScreen.getInstance().rebuildList();
		if(options.existingItem)
			MapView.getInstance().setScreen(TrainingLogScreen.getInstance(), true);
		else MapView.getInstance().setScreen(new TrainingMainMenu(), true);
		ProgressUi.dismissProgress();
	}
	
	final TrainingPlanItemEditor options;
	
	ScreenStartThread(TrainingPlanItemEditor options) {
		this.options = options;
	}
}
