/*
 * Loads the editor's route file in the background and, if it has any points, opens a navigation
 * menu aimed at a temporary waypoint on the route's first point; the progress indicator is
 * dismissed either way.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.places.search.Waypoint;
import app.places.search.WaypointScope;
import app.map.navigation.RouteTrack;
import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.j.a.d.route.NavigationMenu;

 class StartPointThread extends Thread {
	
	final RouteDetailEditor context;
	
	StartPointThread(RouteDetailEditor c) {
		context = c;
	}

	@Override
	public void run() {
		RouteTrack rt = new RouteTrack(context.fileName, true, context.modeCheckbox.isChecked());
		// An empty route opens no screen; the thread only dismisses progress.
		if(rt.getPointCount() > 0) {
			Waypoint wp = new Waypoint();
			wp.name = "Route Starting Point";
			wp.position = rt.getPoint(0);
			wp.kind = "STP";
			wp.scope = WaypointScope.temp;
			MapView.getInstance().setScreen(new NavigationMenu(wp, false), true);
		}
		ProgressUi.dismissProgress();
	}
}
