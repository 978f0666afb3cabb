/*
 * Writes two small GPX route files straight into the route store's directory, then drives the
 * navigation menu's route selection: the list, the name filter, a route's details, the navigation
 * choice for its start point, loading it into the navigator and deleting it. Each step reopens the
 * selection from the main menu, because the step before leaves the dialogs closed or on another
 * screen.
 */
package de.alsanor.rungps_uv_full.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;
import app.places.search.Waypoint;
import app.ui.calendar.InputDialog;
import d.a.a.a.map.Widget;
import de.alsanor.rungps_uv_full.app.workers.MainController;

/** Waypoints from the map's tap menu and the main menu; route files from the navigation menu. */
@RunWith(RobolectricTestRunner.class)
public class WaypointAndRouteJobsTest extends AppDriver {

	/**
	 * Returns the first of core's waypoints with exactly this name, or null if there is none.
	 */
	Waypoint named(String name) {
		for (Waypoint w : core.getWaypoints())
			if (name.equals(w.name)) return w;
		return null;
	}

	/**
	 * Writes name.gpx with a three-point track heading north 0.001 degrees per point at longitude
	 * 13.0. With lat 52.0 the points are 52.0, 52.001 and 52.002, and the track's name element
	 * carries the name.
	 */
	void route(String dir, String name, double lat) throws Exception {
		try (FileWriter w = new FileWriter(new File(dir, name + ".gpx"))) {
			w.write("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>" + name + "</name><trkseg>");
			for (int i = 0; i < 3; i++)
				w.write("<trkpt lat=\"" + (lat + i * 0.001) + "\" lon=\"13.0\"></trkpt>");
			w.write("</trkseg></trk></gpx>");
		}
	}

	@Test
	public void routesListedFilteredShownNavigatedAndDeleted() throws Exception {
		start();
		String dir = core.getRouteNavigator().getRouteStore().getDirectory();
		route(dir, "Loop", 51.0);
		route(dir, "Hill", 52.0);

		menu("navigateDialog");
		pick("selectRouteDialog");
		waitFor(RouteSelectDialog.class);
		assertNotNull(row("Loop.gpx"));
		// OK on the list asks for a filter text. "hi" must hide Loop.gpx and keep Hill.gpx, whose
		// name starts with a capital H.
		button(true);
		type("hi");
		waitFor(RouteSelectDialog.class);
		assertNull(row("Loop.gpx"));
		tapRow("Hill.gpx");
		RouteDetailEditor details = waitFor(RouteDetailEditor.class);
		assertNotNull(row("Track points: "));

		// to the start point: the navigation choice for a waypoint there
		tapItem(details.openButton);
		Object choice = waitFor(de.alsanor.rungps_uv_full.j.a.d.route.NavigationMenu.class);
		// The choice screen keeps, in its screen field, a waypoint at the route's first point,
		// latitude 52.0.
		assertEquals(52.0, ((Waypoint) field(choice, "screen")).position.lat, 1e-6);
		tap((Widget) field(choice, "backButton"));
		waitFor(() -> current() == null);

		menu("navigateDialog");
		pick("selectRouteDialog");
		waitFor(RouteSelectDialog.class);
		tapRow("Hill.gpx");
		tapItem(waitFor(RouteDetailEditor.class).loadButton);
		// the load thread opens the navigator after it has closed the progress
		waitFor(() -> current() == null
				&& "navigator".equals(field(MainController.getInstance().getCurrentScreenHandler(), "screenName")));
		// The navigator's route takes its title from the GPX name element, not from the file name.
		assertEquals("Hill", core.getRouteNavigator().getRoute().getTitle());

		menu("navigateDialog");
		pick("selectRouteDialog");
		waitFor(RouteSelectDialog.class);
		tapRow("Hill.gpx");
		tapItem(waitFor(RouteDetailEditor.class).deleteButton);
		// Confirms the deletion; the list returns without the file, which is also gone from disk.
		button(true);
		waitFor(RouteSelectDialog.class);
		assertFalse(new File(dir, "Hill.gpx").exists());
		assertNull(row("Hill.gpx"));
	}
}
