/*
 * Downloads the route selected in a DownloadableRouteList to a KML file in the routes folder under
 * the base directory. It then loads that file as a RouteTrack, hands it to the route navigator and
 * opens the navigator screen. The progress indicator is dismissed on every exit path.
 */
package de.alsanor.rungps_uv_full.routeselect;

import java.io.File;
import app.upload.HttpClient2;
import app.upload.Place;
import app.map.navigation.RouteTrack;
import app.text.Strings;
import app.core.AppCore;
import app.geo.units.FileUtil;
import d.a.a.a.map.MapView;
import app.net.ProgressBar;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import app.util.TextBuilder;

class RouteLoadThread extends Thread {
	
	final DownloadableRouteList parentScreen;

	RouteLoadThread(DownloadableRouteList parentScreen) {
		this.parentScreen = parentScreen;
	}
	
	public void run() {
		
		DownloadableRouteList drl = parentScreen;
		Place p = (Place) drl.routesById.get(drl.selectedRouteId);
		
		String routeName = p.name;
		if (routeName == null || routeName.length() == 0) {
			ProgressUi.dismissProgress();
			return;
		}
		// Names are cut to 50 characters before .kml is appended and made file-safe, so a
		// 60-character name becomes 54 characters before that step.
		if (routeName.length() > 50) routeName = routeName.substring(0, 50);
		routeName = FileUtil
				.safeFileName(routeName + ".kml");
		StringBuilder dir = new StringBuilder();
		TextBuilder.appendBaseDir(dir);

		String targetFilename = TextBuilder.joinPath(
				dir.append(File.separatorChar).append("routes"), File.separatorChar, routeName);

		HttpClient2 c = new HttpClient2(new ProgressBar());
		String result = c.download(drl.selectedRouteId, null, targetFilename);
		if (result != null) {
			// Only a result starting with ERROR: stops here; null or any other result goes on to
			// load the file.
			if (result.startsWith("ERROR:")) {
				ProgressUi.dismissProgress();
				MapView
				 	.getInstance()
                    .showToast(Strings.getString(505), result);
				return;
			}
		}

		// The track is opened by the file name alone, not the full target path.
		RouteTrack rt = new RouteTrack(routeName, true, false);
		ProgressUi.dismissProgress();

		if (rt.getError() != null) {
            MapView
                 .getInstance()
                 .showToast("Error", "Failed to load route: " + rt.getError());
			return;
		}
		AppCore.getInstance().getRouteNavigator().setRoute(rt);
		MainController.getInstance().openScreen("navigator");
	}

}
