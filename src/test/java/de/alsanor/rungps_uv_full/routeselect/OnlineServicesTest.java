/*
 * Drives the app's online jobs end to end: each test sets up the TrainerUV activity and its
 * service, registers a user on the server StandInServer starts, and fills that server over plain
 * HTTP the way other clients would. GPS fixes go straight into the core's GPS provider, then the
 * tests walk the screens or call the workers. Helpers reach private widget fields by reflection to
 * click list rows and buttons. Background work is awaited with waitFor, which runs the main looper
 * between polls.
 */
package de.alsanor.rungps_uv_full.routeselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import android.support.v4.media.session.u;
import app.core.AppCore;
import app.crash.CrashHandler;
import app.location.model.GeoPoint;
import app.map.model.FollowMode;
import app.map.navigation.RouteTrack;
import app.net.ProgressBar;
import app.places.search.PlaceSearch;
import app.places.search.Waypoint;
import app.places.search.WaypointScope;
import app.settings2.UserProfile;
import app.settings2.UserRegistrar;
import app.tracking.LiveTracker;
import app.tracking.PingRecord;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import app.ui.calendar.PickerPanel;
import app.ui.widget.BaseWidget;
import app.upload.Place;
import d.a.a.a.map.MapView;
import de.alsanor.rungps_uv_full.TrainerUV;
import de.alsanor.rungps_uv_full.TrainerUVService;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import standin.StandInServer;

/**
 * The online jobs from the app's start against the stand-in server, which the tests fill the way
 * other clients would (registrations, placemark and GPX uploads, pings of other users).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest {

	/**
	 * Kept so stop() can tear down what start() built.
	 */
	ActivityController<TrainerUV> activity;
	ServiceController<TrainerUVService> service;
	/**
	 * Singletons fetched after setup and used by the helpers and every test.
	 */
	AppCore core;
	MapView screen;

	@BeforeClass
	public static void server() throws Exception {
		// Started once for all tests of the class.
		StandInServer.start();
	}

	@Before
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Permissions and an enabled GPS provider are in place before the activity is set up.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity = Robolectric.buildActivity(TrainerUV.class).setup();
		// The activity's setup queues a service start; taking its intent from the shadow creates
		// the service with that same intent and starts it once, with flags 0 and start id 1.
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(TrainerUVService.class, serviceIntent).create().startCommand(0, 1);
		core = AppCore.getInstance();
		screen = MapView.getInstance();
		// Profile credentials and the server registration use the same name and password, which
		// the placemark helper also sends.
		UserProfile user = core.getUserProfile();
		user.userName = "anna";
		user.password = "secret1";
		new UserRegistrar().register("anna", "secret1", "anna@mail.example", false);
	}

	@After
	public void stop() {
		// The null checks cover a start() that failed partway; the activity is only torn down if
		// it is not already destroyed.
		if (service != null) service.destroy();
		if (activity != null && !activity.get().isDestroyed()) activity.pause().stop().destroy();
	}

	/**
	 * Builds a GPS fix with 8 m accuracy and the current time and hands it to the GPS provider
	 * directly, without the location manager.
	 */
	void at(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(8);
		l.setTime(System.currentTimeMillis());
		core.getGpsProvider().processLocation(l);
	}

	void waitFor(Callable<Boolean> c) throws Exception {
		// Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round so
		// posted work runs; the final assert fails if the condition never became true.
		for (int i = 0; i < 200 && !c.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(c.call());
	}

	/** Picks an item of the online-services menu. */
	void menu(String action) {
		// The menu screen is made current first so the toggle action is handled by it.
		screen.setScreen(new DialogMenu(), true);
		screen.onToggle(action, true);
	}

	/** A field the screen's base class keeps to itself (its rows, its buttons). */
	static Object field(Object o, Class<?> c, String name) throws Exception {
		// getDeclaredField only sees fields declared on exactly class c, not inherited ones, so
		// callers pass the declaring class.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static BaseWidget firstRow(ItemListView list) throws Exception {
		// Row 0 of the list's private items vector; an empty list makes get(0) throw.
		return (BaseWidget) ((Vector<?>) field(list, ItemListView.class, "items")).get(0);
	}

	static String b64(String s) {
		// The server's forms carry user name and password Base64-encoded from UTF-8 bytes.
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * With a body the connection is switched to output, so it is sent as a POST; without one it is
	 * a plain GET. A boundary sets a multipart content type. The whole reply is read as UTF-8, and
	 * an error status makes getInputStream throw.
	 */
	static String send(String url, String body, String boundary) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (boundary != null) c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A public placemark as the website would store it for anna. */
	static void placemark(String title, String address, String url, double lat, double lon) throws Exception {
		// Only user and password are encoded; the other values go in as given. The reply must
		// contain the success tag.
		String body = "usr=" + b64("anna") + "&pwd=" + b64("secret1") + "&title=" + title + "&description=" + address
				+ "&url=" + url + "&placemarkSubType=GEN&lat=" + lat + "&lng=" + lon + "&isPublic=true";
		assertTrue(send("https://www.trackservice.example/services/uploadPlacemarkFromAppV1.jsp", body, null).contains("<SUCCESS/>"));
	}

	@Test
	public void placeSearchListsNearestFirstAndShowsDetails() throws Exception {
		// Two titles contain "kapelle". From 47.5 N, 47.51 is 0.01 degree of latitude away, about
		// 1112 m, and 47.53 about 3336 m, so "Kapelle im Dorf" comes first and Almhuette is not
		// listed.
		placemark("Kapelle am See", "Seeweg 2", "", 47.53, 10.0);
		placemark("Kapelle im Dorf", "Dorfplatz 1", "", 47.51, 10.0);
		placemark("Almhuette", "Alm", "", 47.505, 10.0);
		at(47.5, 10.0);

		menu("searchPlace");
		// The query is the text after the colon in the toggle action.
		screen.onToggle("searchPlaceDo:kapelle", true);
		waitFor(() -> screen.currentScreen instanceof PlaceSearchScreen);
		assertEquals(2, PlaceSearchScreen.lastResults.size());
		Place nearest = (Place) PlaceSearchScreen.lastResults.get(0);
		assertEquals("Kapelle im Dorf", nearest.name);
		assertEquals("Dorfplatz 1", nearest.description);
		assertEquals(1112, nearest.distance, 5);

		PlaceSearchScreen list = (PlaceSearchScreen) screen.currentScreen;
		// The first row opens the detail screen for that place.
		list.onClick(firstRow(list));
		RouteDetailScreen detail = (RouteDetailScreen) screen.currentScreen;
		assertEquals(47.51, detail.route.position.lat, 1e-9);
		detail.onClick(detail.showOnMapButton);
		// Showing the place on the map stores the map mode as "Free".
		assertEquals("Free", core.getUserProfile().getExtendedString("mapMode", null));

		// an empty query finds nothing and shows the empty list
		menu("searchPlace");
		// Nothing follows the colon, so the query is empty.
		screen.onToggle("searchPlaceDo:", true);
		waitFor(() -> screen.currentScreen instanceof PlaceSearchScreen && PlaceSearchScreen.lastResults.isEmpty());
	}

	@Test
	public void wikipediaArticlesNearbyBecomeWaypoints() throws Exception {
		// From 46.0 N, 8.0 E two de articles must be returned: the en one and Fernburg, about 111
		// km north, are left out. Kloster at 46.01 is nearer than Burg at 46.02, so it comes
		// first.
		placemark("Burg", "Alte Burg", "https://de.wikipedia.org/wiki/Burg", 46.02, 8.0);
		placemark("Kloster", "Kloster am Hang", "https://de.wikipedia.org/wiki/Kloster", 46.01, 8.0);
		placemark("Castle", "Old castle", "https://en.wikipedia.org/wiki/Castle", 46.01, 8.0);
		placemark("Fernburg", "far away", "https://de.wikipedia.org/wiki/Fernburg", 47.0, 8.0);
		at(46.0, 8.0);

		GeoPoint here = core.getGpsProvider().getLastPosition();
		Vector<?> articles = new PlaceSearch(new ProgressBar()).findNearbyWikipedia(here, "DE");
		assertEquals(2, articles.size());
		assertEquals("Kloster", ((Place) articles.get(0)).name);
		// The id is the article address without its scheme.
		assertEquals("de.wikipedia.org/wiki/Kloster", ((Place) articles.get(0)).id);
		int wik = 0;
		// The search also adds each found article to the core's waypoints with kind WIK.
		for (Object o : core.getWaypoints())
			if ("WIK".equals(((Waypoint) o).kind)) wik++;
		assertEquals(2, wik);

		WikipediaArticleList list = new WikipediaArticleList((Vector<Place>) articles);
		screen.setScreen(list, true);
		list.onClick(firstRow(list));
		// Picking an article shows an InputDialog.
		assertTrue(screen.currentScreen instanceof InputDialog);
	}

	@Test
	public void placemarksAndAthletesAroundTheMapArriveInTheBackground() throws Exception {
		placemark("Huette", "Am Pass", "", 41.01, 4.0);
		String bob = "usr=" + b64("bob") + "&pwd=" + b64("secret2");
		// A second user registers and pings 0.01 degree north of the position set below, visible
		// to friends, so he can appear as a USR waypoint.
		send("https://www.tracking-service.example/services/registerV1.jsp", bob + "&m=" + b64("x"), null);
		send("https://www.livetrack.example/services/ping.jsp", bob + "&lat=41.01&lng=4.0&friends=true&title=Bergauf", null);
		at(41.0, 4.0);
		// Both automatic downloads are switched on before the map is opened over the place.
		core.getUserProfile().setExtendedParameter("onlinePlacemarksAutomaticDownload", "true");
		core.getUserProfile().setExtendedParameter("onlineAthletesDownload", "true");
		// the map, moved over the place
		MainController.getInstance().openScreen("map");
		MainController.getInstance().setTrainingLayers(FollowMode.Free, null);
		MainController.getInstance().setMapCenter(core.getGpsProvider().getLastPosition());
		waitFor(() -> {
			// Each poll redraws the activity's content view; the wait ends once both the online
			// placemark and the second user's USR waypoint are present.
			activity.get().findViewById(android.R.id.content).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
			int found = 0;
			for (Object o : core.getWaypoints())
				if ("Huette".equals(((Waypoint) o).name) && ((Waypoint) o).scope == WaypointScope.online
						|| "bob".equals(((Waypoint) o).name) && "USR".equals(((Waypoint) o).kind)) found++;
			return found == 2;
		});
	}

	@Test
	public void routeFoundNearbyIsDownloadedAndNavigated() throws Exception {
		StringBuilder gpx = new StringBuilder("<gpx><trk><name>Seerunde</name><trkseg>");
		// 21 points from 45.001 to 45.011 N in 0.0005 degree steps: 0.01 degree of latitude, about
		// 1112 m, the length the route lists must report.
		for (int i = 0; i <= 20; i++)
			gpx.append("<trkpt lat=\"").append(45.001 + i * 0.0005).append("\" lon=\"9.0\"><ele>400</ele></trkpt>");
		gpx.append("</trkseg></trk></gpx>");
		// One multipart part named formFile, framed by boundary b0 and closed with "--b0--".
		String part = "--b0\r\nContent-Disposition: form-data; name=\"formFile\"; filename=\"seerunde.gpx\"\r\n\r\n" + gpx + "\r\n--b0--\r\n";
		assertTrue(send("https://www.gpsies.com/upload.do?device=web", part, "b0").startsWith("SUCCESS"));
		// The fix is 0.001 degree south of the track's first point, about 111 m.
		at(45.0, 9.0);

		// each of the three route sources finds it; the first one's is downloaded
		DownloadableRouteList routes = null;
		// Sources run from 2 down to 0, so the list left in routes afterwards belongs to source 0.
		for (int source = 2; source >= 0; source--) {
			menu("findRoutesDialog");
			RouteSearchScreen search = (RouteSearchScreen) screen.currentScreen;
			search.destinationField.setSelectedIndex(source);
			// The search button is PickerPanel's private primaryField, so the reflection names
			// PickerPanel as the declaring class.
			search.onClick((BaseWidget) field(search, PickerPanel.class, "primaryField"));
			waitFor(() -> screen.currentScreen instanceof DownloadableRouteList);
			routes = (DownloadableRouteList) screen.currentScreen;
			// Only one route was uploaded, so any entry of the map is it.
			Place route = routes.routesById.values().iterator().next();
			assertEquals("Seerunde", route.name);
			assertEquals(1112, route.lengthMeters, 5);
		}

		// Remembered so the wait can tell the downloaded route from the one loaded before.
		RouteTrack before = core.getRouteNavigator().getRoute();
		routes.onClick(firstRow(routes));
		screen.onToggle("loadRouteFromURL", true);
		waitFor(() -> core.getRouteNavigator().getRoute() != null && core.getRouteNavigator().getRoute() != before);
		// The download is stored as Seerunde.kml under the routes folder of the base directory.
		assertTrue(new File(core.getBaseDir() + File.separator + "routes", "Seerunde.kml").exists());
		// The last track point is 45.001 + 20 × 0.0005 = 45.011.
		assertEquals(45.011, core.getRouteNavigator().getRoute().getLastPoint().lat, 1e-6);
	}

	@Test
	public void routeIsPlannedToAWaypointAndReplannedOffRoute() throws Exception {
		at(44.0, 7.0);
		GeoPoint target = new GeoPoint();
		target.lat = 44.01;
		target.lon = 7.01;
		core.getRouteNavigator().getPlanner().setVehicleType("foot");
		// The test expects null back from starting the route, then a route that ends at the
		// target.
		assertNull(core.getRouteNavigator().startRoute(target, new ProgressBar()));
		RouteTrack route = core.getRouteNavigator().getRoute();
		assertEquals(44.01, route.getLastPoint().lat, 1e-6);
		assertEquals(u.a(44.0, 7.0, 44.01, 7.01), route.getTotalDistance(), 5);

		// Moving to 44.005, 7.0 and starting the planner again must yield a different route that
		// begins at the new position.
		at(44.005, 7.0);
		core.getRouteNavigator().getPlanner().startPlanning();
		waitFor(() -> core.getRouteNavigator().getRoute() != route);
		assertEquals(44.005, core.getRouteNavigator().getRoute().getFirstPoint().lat, 1e-6);
	}

	@Test
	public void liveTrackingSendsPositionAndListsUsersNearby() throws Exception {
		String bob = "usr=" + b64("bob") + "&pwd=" + b64("secret2");
		send("https://www.tracking-service.example/services/registerV1.jsp", bob + "&m=" + b64("x"), null);
		// The second user pings 0.01 degree north of the fix set below, visible to friends, with
		// "Abendlauf" as his message.
		send("https://www.livetrack.example/services/ping.jsp", bob + "&lat=43.01&lng=6.0&friends=true&title=Abendlauf", null);
		// Selects which live-tracking service sendUpdate talks to.
		core.getUserProfile().setExtendedParameter("liveTrackingService", "LiveTrack");
		at(43.0, 6.0);

		// The update sends the current fix and reports the one other user nearby.
		assertEquals("You are near 1 users", LiveTracker.getInstance().sendUpdate());
		// each ping sets the message shown to others, so bob sends his title again
		assertTrue(send("https://www.livetrack.example/services/ping.jsp", bob + "&lat=43.01&lng=6.0&friends=true&title=Abendlauf", null)
				.contains("\nanna 43.0 6.0 "));

		// The friends search lists the ping records, with the second user's first.
		menu("findFriendsDialog");
		waitFor(() -> screen.currentScreen instanceof RouteListScreen);
		RouteListScreen users = (RouteListScreen) screen.currentScreen;
		assertEquals("bob", ((PingRecord) users.routes.get(0)).user.name);
		assertEquals("Abendlauf", ((PingRecord) users.routes.get(0)).message);
	}

	@Test
	public void crashReportIsWrittenAndPosted() throws Exception {
		File dir = new File(core.getBaseDir(), "reports");
		dir.mkdirs();
		// The handler writes its report into the reports folder and posts it to the given
		// endpoint; a GET on that endpoint then returns what was logged.
		new CrashHandler(dir.getPath(), "https://www.crashreports.example/services/logAppError.jsp", RuntimeEnvironment.getApplication())
				.reportCrash(null, new IllegalStateException("lost satellite"), "test");
		// Exactly one file is expected, so the reports folder must hold no earlier files.
		assertEquals(1, dir.list().length);
		assertTrue(send("https://www.crashreports.example/services/logAppError.jsp", null, null).contains("Android: lost satellite"));
	}
}
