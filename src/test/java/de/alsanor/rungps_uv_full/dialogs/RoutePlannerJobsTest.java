/*
 * Drives the route planner and waypoint navigation through the app's own menus and checks the
 * route the navigator holds after each gesture. Each planner test calls start(), sets a GPS fix at
 * 52.0/13.0 and opens the planner through planner(), which also picks the vehicle mode. It then
 * taps map positions that at() computes from fractions of the overlay, and reads the result back
 * through points(). The waypoint test adds a waypoint and reaches it by beeline and by routing. It
 * then reverses the walk recorded at its start.
 */
package de.alsanor.rungps_uv_full.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.activity2.TrainingProfile;
import app.geo.units.FileUtil;
import app.map.navigation.RouteTrack;
import app.places.search.Waypoint;
import app.ui.calendar.InputDialog;
import d.a.a.a.map.Widget;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.j.a.d.route.NavigationMenu;
import de.alsanor.rungps_uv_full.j.a.d.route.RoutingScreen;
import de.alsanor.rungps_uv_full.j.a.d.route.task.ModeSelectScreen;
import de.alsanor.rungps_uv_full.j.a.d.route.task.RouteHistory;
import de.alsanor.rungps_uv_full.j.a.d.route.task.RouteInfoScreen;
import de.alsanor.rungps_uv_full.j.a.d.route.task.RouteOverlay;
import de.alsanor.rungps_uv_full.j.a.d.route.task.RoutePlannerScreen;
import standin.StandInServer;

/**
 * The route planner of the navigation menu, and navigating to a waypoint.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutePlannerJobsTest extends ScreenDriver {

	/** Before any start: the JVM's TLS trusts the stand-in's certificate only if it exists by then. */
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** The planner from the navigation menu, with the vehicle picked in its mode list. */
	RoutePlannerScreen planner(String vehicle) throws Exception {
		menu("navigateDialog");
		pick("createRouteDialog");
		// The instance is kept so that the assertSame after the mode list proves the same planner
		// came back, not a new one.
		RoutePlannerScreen p = waitFor(RoutePlannerScreen.class);
		tap((Widget) field(p, "vehicleButton"));
		waitFor(ModeSelectScreen.class);
		tapRow(vehicle);
		assertSame(p, waitFor(RoutePlannerScreen.class));
		// The picked mode is stored in the user profile under "vehicle", so this proves the row
		// tap took effect.
		assertEquals(vehicle, core.getUserProfile().getExtendedString("vehicle", ""));
		return p;
	}

	/**
	 * Converts fractions of the overlay into absolute pixels. For an overlay at left 0 and 400
	 * wide, fx 0.25 gives x 100. The int cast truncates, so the point always lies inside the
	 * overlay for fractions below 1.
	 */
	int[] at(RoutePlannerScreen p, double fx, double fy) {
		RouteOverlay map = p.getOverlay();
		return new int[] { map.getLeft() + (int) (map.getWidth() * fx), map.getTop() + (int) (map.getHeight() * fy) };
	}

	void tapMap(int[] xy) {
		// A down and an up at the same spot, with no move between them, make a plain tap.
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		touch(MotionEvent.ACTION_UP, xy[0], xy[1]);
		// Lets the queued handling run before the caller counts points.
		idle();
	}

	int points() {
		RouteTrack r = core.getRouteNavigator().getRoute();
		// No route yet counts as zero points instead of failing on null.
		return r == null ? 0 : r.getPoints().size();
	}

	@Test
	public void routeIsTappedEditedAndSavedAsKml() throws Exception {
		start();
		fix(52.0, 13.0);
		RoutePlannerScreen p = planner("beeline");
		int[] first = at(p, 0.25, 0.6);
		tapMap(first);
		tapMap(at(p, 0.55, 0.45));
		tapMap(at(p, 0.3, 0.85));
		// In beeline mode each tap adds exactly one point.
		assertEquals(3, points());

		// Backspace drops the last point, undo brings it back, and redo applies the drop again.
		// The count goes 2, 3, 2, 3, so three points remain for the eraser step.
		tap((Widget) field(p, "backspaceButton"));
		assertEquals(2, points());
		tap((Widget) field(p, "undoButton"));
		assertEquals(3, points());
		tap((Widget) field(p, "redoButton"));
		assertEquals(2, points());
		tap((Widget) field(p, "undoButton"));
		assertEquals(3, points());

		// the eraser drawn over the first point takes it away
		tap((Widget) field(p, "eraseButton"));
		touch(MotionEvent.ACTION_DOWN, first[0], first[1]);
		// The one-pixel move turns the gesture into a stroke over the point rather than a plain
		// tap.
		touch(MotionEvent.ACTION_MOVE, first[0] + 1, first[1]);
		touch(MotionEvent.ACTION_UP, first[0] + 1, first[1]);
		idle();
		assertEquals(2, points());

		// the route's info: a title, saved as KML into the routes folder, then a new route
		button(true);
		RouteInfoScreen info = waitFor(RouteInfoScreen.class);
		tapItem(item("titleItem"));
		type("Lake loop");
		// Typing the title returns to the same info screen instead of closing it.
		assertSame(info, current());
		assertEquals("Lake loop", core.getRouteNavigator().getRoute().getTitle());
		tapItem(item("diskItem"));
		waitFor(InputDialog.class);
		// The expected name is built the same way the route is saved: FileUtil.toSafeFileName of
		// the title plus ".kml", in the route store's directory. A length above zero shows the
		// file was written.
		File kml = new File(core.getRouteNavigator().getRouteStore().getDirectory(), FileUtil.toSafeFileName("Lake loop") + ".kml");
		assertTrue(kml.length() > 0);
		button(true);
		assertSame(p, waitFor(RoutePlannerScreen.class));
		button(true);
		waitFor(RouteInfoScreen.class);
		// newItem, once confirmed, drops the route, and the same planner comes back with no route
		// at all.
		tapItem(item("newItem"));
		button(true);
		assertSame(p, waitFor(RoutePlannerScreen.class));
		assertNull(core.getRouteNavigator().getRoute());
	}

	@Test
	public void plannedLegIsAppendedAndSavedOnLeaving() throws Exception {
		start();
		fix(52.0, 13.0);
		RoutePlannerScreen p = planner("foot");
		tapMap(at(p, 0.25, 0.6));
		assertEquals(1, points());
		tapMap(at(p, 0.6, 0.4));
		RouteHistory history = (RouteHistory) field(p, "editHistory");
		// In foot mode the second leg arrives only after planning. One entry on the undo stack is
		// the signal that it was added, and only then can the point count be checked.
		waitFor(() -> history.getUndoStack().size() == 1);
		assertTrue(points() >= 2);

		// leaving with changes asks to save; yes writes the route
		int before = routes.list().length;
		button(false);
		// The two dialog titles tell the save question ("returnToParent:save") apart from the
		// leave question that follows it.
		waitFor(() -> current() instanceof InputDialog && "returnToParent:save".equals(current().title));
		button(true);
		waitFor(() -> current() instanceof InputDialog && "returnToParent".equals(current().title));
		assertEquals(before + 1, routes.list().length);
		button(true);
		waitFor(() -> current() == null);
	}

	@Test
	public void pointInsertedInTheMiddleOfAOnePointRoute() throws Exception {
		start();
		fix(52.0, 13.0);
		RoutePlannerScreen p = planner("foot");
		tapMap(at(p, 0.25, 0.6));
		assertEquals(1, points());
		// insertMiddleButton on a route of one point still lets the next tap add a point, giving
		// two.
		tap((Widget) field(p, "insertMiddleButton"));
		tapMap(at(p, 0.6, 0.4));
		assertEquals(2, points());
	}

	NavigationMenu toWaypoint(String name) throws Exception {
		menu("navigateDialog");
		pick("selectWaypointDialog");
		waitFor(WaypointListMenu.class);
		tapRow(name);
		return waitFor(NavigationMenu.class);
	}

	@Test
	public void navigateToAWaypointAndTheSameWayBack() throws Exception {
		start();
		// The walk recorded here is the track that navigateBack reverses at the end. Its entry
		// count is checked last.
		TrainingProfile walk = record();
		Waypoint lake = new Waypoint();
		lake.name = "Lake";
		lake.position.lat = 52.01;
		lake.position.lon = 13.01;
		core.getWaypoints().add(lake);

		// beeline: the waypoint as the route, on the navigator screen
		toWaypoint("Lake");
		pick("beeline");
		waitFor(() -> current() == null);
		assertEquals("Lake", core.getRouteNavigator().getRoute().getTitle());
		// The current screen handler's screenName proves the navigator screen is shown.
		assertEquals("navigator", field(MainController.getInstance().getCurrentScreenHandler(), "screenName"));

		// routing: planned by the route server from the last fix to the waypoint
		toWaypoint("Lake");
		pick("routing");
		waitFor(RoutingScreen.class);
		button(true);
		// The server's route replaces the beeline later, so the wait lasts until no dialog is open
		// and the route has more than one point.
		waitFor(() -> current() == null && core.getRouteNavigator().getRoute().getPointCount() > 1);
		RouteTrack routed = core.getRouteNavigator().getRoute();
		// The routed track starts at the last fix, not at 52.0, and ends at the waypoint's 52.01.
		assertEquals(52.0035, routed.getFirstPoint().lat, 0.0002);
		assertEquals(52.01, routed.getLastPoint().lat, 0.0002);

		// the same way back: the walk, reversed
		menu("navigateDialog");
		pick("navigateBack");
		// Waiting for a route object other than routed keeps the routed track from passing as the
		// reversed one.
		waitFor(() -> current() == null && core.getRouteNavigator().getRoute() != routed);
		RouteTrack back = core.getRouteNavigator().getRoute();
		// Reversed, the track begins where the walk ended and ends at the walk's start, 52.0. The
		// tolerance is wider here, 0.0006.
		assertEquals(52.0035, back.getFirstPoint().lat, 0.0006);
		assertEquals(52.0, back.getLastPoint().lat, 0.0006);
		assertTrue(walk.getEntries().size() > 1);
	}
}
