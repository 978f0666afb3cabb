/*
 * Background worker that calls LiveTracker.ping, which fills a vector with routes and returns a
 * status text, then shows one of three outcomes. If the text does not begin with "You are near",
 * it opens an InputDialog showing the text. If it does begin with it but no route came back, it
 * shows a toast. Otherwise it opens a RouteListScreen over the routes. The progress indicator is
 * dismissed after each branch.
 */
package de.alsanor.rungps_uv_full.app.workers;

import app.text.Strings;
import app.tracking.LiveTracker;
import d.a.a.a.map.MapView;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.routeselect.RouteListScreen;
import java.util.Vector;

class FindNearbyThread extends Thread {
	final MainController app;

	FindNearbyThread(MainController app) {
		this.app = app;
	}

	@Override
	public void run() {
		Vector routes = new Vector();
		// Only the returned text picks the branch; routes is read only once the text starts with
		// "You are near".
		String result = LiveTracker.getInstance().ping(routes);

		ContainerWidget screen;

		if (!result.startsWith("You are near")) {
			result = result.replace("You are near", Strings
					.getString(614));
			screen = new InputDialog(1, "",
					Strings.getString(515), result);
			app.screenNavigator.setScreen(screen, true);
		} else {
			if (0 == routes.size()) {
				MapView.getInstance().showToast(
						Strings.getString(515),
						Strings.getString(516));
			} else {
				screen = new RouteListScreen(routes);
				app.screenNavigator.setScreen(screen, true);
			}
		}

		ProgressUi.dismissProgress();
	}

}
