/*
 * Loads the route file named by the editor in the background, in the mode set by its checkbox,
 * hands the route to the route navigator and opens the navigator screen. On a load error it
 * dismisses the progress indicator, shows a toast with the error and returns without touching the
 * navigator.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.map.navigation.RouteTrack;
import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.app.workers.MainController;

class RouteLoadThread extends Thread {
	
final RouteDetailEditor context;
	
	RouteLoadThread(RouteDetailEditor c) {
		context = c;
	}

	@Override
	public void run() {
		RouteTrack rt = new RouteTrack(context.fileName, true, context.modeCheckbox.isChecked());
		if(rt.getError() != null) {
			ProgressUi.dismissProgress();
			MapView.getInstance().showToast("Error", 
				"Failed to load route: " + rt.getError());
			return;
		}
		AppCore.getInstance().getRouteNavigator().setRoute(rt);
		TrainingProfile tracker = AppCore.getInstance().getTracker();
		// A name is set only when the tracker has no second name yet; a title ending in a dot and
		// three characters loses them, so run.gpx becomes run, while a title of four characters or
		// fewer is kept whole.
		if(tracker.getName2() == null || tracker.getName2().length() == 0) {
			String name = rt.getTitle();
			if(name != null) {
				// strip a three-letter file extension
				if(name.length() > 4 && name.charAt(name.length() - 4) == '.')
					name = name.substring(0, name.length() - 4);
				tracker.setName(name);
			}
		}
		// Progress is dismissed on both exits, and here before the navigator screen opens.
		ProgressUi.dismissProgress();
		MainController.getInstance().openScreen("navigator");
	}
}
