/*
 * Writes the same L-shaped route as GPX and as KML into the route store, loads both through
 * RouteTrack and checks title and length. It then hands the GPX route to the shared RouteNavigator
 * and checks guidance for a user on the route and for one beside it. All points come from at(),
 * which offsets metres from a fixed origin, so the expected distances and the turn follow from
 * plain geometry.
 */
package app.map.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppCore;
import app.location.model.GeoPoint;
import app.settings.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class RouteNavigatorTest {

	/**
	 * Point offset north and east in metres from 48° N, 11° E; negative values go south or west.
	 */
	static GeoPoint at(double north, double east) {
		GeoPoint p = new GeoPoint();
		p.lat = 48.0;
		p.lon = 11.0;
		p.offsetBy(north, east);
		return p;
	}

	static void write(String path, String text) throws IOException {
		FileWriter w = new FileWriter(path);
		w.write(text);
		w.close();
	}

	@Test
	public void routeFromGpxAndKmlIsNavigated() throws IOException {
		StoragePaths.setContext(RuntimeEnvironment.getApplication());
		AppCore core = AppCore.getInstance();
		core.initialize();
		// Bring-me-back distance of 70 m. The first user is on the route, and the second is 100 m
		// off the first leg.
		core.getAppSettings().setBringMeBackDistance(70);
		RouteNavigator nav = core.getRouteNavigator();

		// 300 m north, then 300 m east, a point every 50 m
		StringBuilder gpx = new StringBuilder("<gpx><trk><name>Loop</name><trkseg>");
		StringBuilder kml = new StringBuilder("<kml><Document><name>Loop</name><Placemark><LineString><coordinates>");
		for (int i = 0; i <= 12; i++) {
			GeoPoint p = i <= 6 ? at(i * 50, 0) : at(300, (i - 6) * 50);
			// Locale.US keeps a dot as the decimal separator. GPX gives lat then lon, while KML
			// coordinates are lon,lat,elevation.
			gpx.append(String.format(Locale.US, "<trkpt lat=\"%.7f\" lon=\"%.7f\"><ele>500</ele></trkpt>", p.lat, p.lon));
			kml.append(String.format(Locale.US, "%.7f,%.7f,500 ", p.lon, p.lat));
		}
		// Both files go into the store's directory, and RouteTrack opens them by bare file name.
		String dir = nav.getRouteStore().getDirectory();
		write(dir + File.separator + "loop.gpx", gpx.append("</trkseg></trk></gpx>").toString());
		write(dir + File.separator + "loop.kml", kml.append("</coordinates></LineString></Placemark></Document></kml>").toString());

		RouteTrack fromKml = new RouteTrack("loop.kml", true, false);
		assertNull(fromKml.getError());
		assertEquals("Loop", fromKml.getTitle());
		assertEquals(600, fromKml.getTotalDistance(), 2);
		RouteTrack route = new RouteTrack("loop.gpx", true, false);
		assertNull(route.getError());
		assertEquals("Loop", route.getTitle());
		assertEquals(600, route.getTotalDistance(), 2);
		nav.setRoute(route);
		GeoPoint ref = route.getFirstPoint();

		// on the route, 100 m along, heading north: 500 m left, a right turn 200 m ahead
		GeoPoint user = at(100, 0);
		nav.updateRoute(user, ref);
		assertFalse(route.isGuided());
		// At 100 m along, 600 − 100 = 500 m of route remain.
		assertEquals(500, nav.getRemainingTime(), 2);
		assertEquals(0, nav.getRemainingDistance(), 1);
		// The corner at 300 m north turns east, a 90° right turn 300 − 100 = 200 m ahead.
		assertEquals(90, route.findTurnAhead(user, 0), 2);
		assertEquals(200, route.getDistanceFromTurn(user), 2);

		// 100 m west of the first leg: off route, led back east onto it
		user = at(150, -100);
		nav.updateRoute(user, ref);
		assertTrue(route.isGuided());
		assertEquals(90, nav.getRemainingDistance(), 1);
		assertEquals(480, nav.getRemainingTime(), 2);
		// Clears the route on the shared navigator so later tests start without one.
		nav.setRoute(null);
	}
}
