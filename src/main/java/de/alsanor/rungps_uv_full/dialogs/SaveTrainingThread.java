/*
 * Worker that loads a new TrainingProfile from the owner training's directory, makes it the app's
 * current tracker, then shows a toast and dismisses the progress indicator.
 */
package de.alsanor.rungps_uv_full.dialogs;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import app.text.Strings;
import app.core.AppCore;
import app.activity2.TrainingProfile;
import d.a.a.a.map.MapView;

class SaveTrainingThread extends Thread 
{
	final TrainingMenu2 owner;
	@Override
	public void run()
	{
		TrainingProfile cloned = new TrainingProfile(); 		
		// The data is loaded into a fresh object, and the tracker is replaced only after loading
		// returns.
		cloned.loadFrom(owner.training.getTrainingDir());
    	AppCore.getInstance().setTracker(cloned);
    	MapView.getInstance().showToast(Strings.getString(71),
                Strings.getString(76));
		ProgressUi.dismissProgress();
	}
	SaveTrainingThread(TrainingMenu2 owner) {
		super();
		this.owner = owner;
	}
}
