/*
 * Worker that stops the current training. It records a TrainingStop event, vibrates if settings
 * allow, speaks strings 137 and 775, stops the tracker and refreshes the notification toggle.
 * After dismissing progress it speaks a route summary when getSummaryOnStop is true. It then calls
 * MainController.autoUploadIfDue for the same tracker.
 */
package de.alsanor.rungps_uv_full.app.workers;

import app.core.AppCore;
import app.activity2.PointType;
import app.activity2.TrainingProfile;
import app.alert.monitor.TalkingInfoEngine;
import app.text.StringResources;
import d.a.a.a.b.haptics.VibrationHelper;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.coreuv.gui.notification.NotificationHelper;

class StopTrainingThread extends Thread {
	final MainController app;

	StopTrainingThread(MainController app) {
		this.app = app;
	}

	@Override
	public void run() {
		TrainingProfile tp = app.appState.getTracker();
		// The stop event is added while the tracker is still running, before stopTraining.
		tp.addEvent(PointType.TrainingStop, false);

		if (AppCore.getInstance().getAppSettings().isVibrationEnabled()) {
			VibrationHelper.vibrate();
		}

		TalkingInfoEngine.getInstance().speakText(
				StringResources.getString(137) + " " + StringResources.getString(775),
				true, true, false);
		tp.stopTraining();
		NotificationHelper.getInstance().refreshToggleAction();
		ProgressUi.dismissProgress();
		if (TalkingInfoEngine.getInstance().getSummaryOnStop()) {
			TalkingInfoEngine.getInstance().speakRouteInfo(true, true);
		}
		MainController.autoUploadIfDue(app, tp, false);
	}

}
