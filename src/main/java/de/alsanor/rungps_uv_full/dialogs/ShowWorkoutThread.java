/*
 * Worker that rebuilds the training log list, switches to that screen and then dismisses the
 * progress indicator; the owner passed to the constructor is not kept.
 */
package de.alsanor.rungps_uv_full.dialogs;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import d.a.a.a.map.MapView;

class ShowWorkoutThread extends Thread 
{
	@Override
	public void run()
	{
		// The list is rebuilt before the screen is shown, so the screen opens on the rebuilt
		// entries.
		TrainingLogScreen.getInstance().rebuildList();
		MapView.getInstance().setScreen(TrainingLogScreen.getInstance(), true);
		ProgressUi.dismissProgress();
	}
	ShowWorkoutThread(TrainingMenu2 owner) {
	}
}
