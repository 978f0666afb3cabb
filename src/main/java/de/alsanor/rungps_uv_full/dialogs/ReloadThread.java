/*
 * On a worker thread, shows the training log screen, rebuilds its list, shows the screen again to
 * display the result, then closes the progress indicator.
 */
package de.alsanor.rungps_uv_full.dialogs;

import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

class ReloadThread extends Thread 
{
	ReloadThread(TrainingLogDialog owner)
	{
	}
	
	public void run() 
	{
		MapView mv = MapView.getInstance(); 
		mv.setScreen(TrainingLogScreen.getInstance(), true);
		TrainingLogScreen.getInstance().rebuildList();
		mv.setScreen(TrainingLogScreen.getInstance(), true);
		ProgressUi.dismissProgress();
	}
}
