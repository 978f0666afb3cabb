/*
 * Starts the real activity and service under Robolectric and feeds them GPS positions, battery
 * broadcasts, heart rates and a music broadcast. The tests then check the texts handed to the
 * text-to-speech shadow. start places each test at its own origin, sets speed smoothing to zero
 * and reports the speech engine ready. quit lets at least one periodic check pass, restores the
 * setting and stops the app. listen turns the main looper in 25 ms slices so the app's own threads
 * get wall time, and mark limits later checks to texts spoken from that point on.
 */
package app.alert.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.session.u;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.core.AppCore;
import app.location.model.GeoPoint;
import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import app.places.search.Waypoint;
import app.places.search.WaypointList;
import app.speech.SpeechSynthesizer;
import app.ui.container.ComponentGroup;
import app.ui.list.WrappedLabel;
import app.ui.widget.BaseWidget;
import de.alsanor.rungps_uv_full.TrainerUV;
import de.alsanor.rungps_uv_full.TrainerUVService;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.gui.route.VoiceSettingsScreen;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.infoview.MetricRegistry;
import ui.select.CheckBox;

/**
 * The voice jobs from the app's start: fixes come through the location shadow, the app's own
 * periodic check and talking engine decide what to say, and the text-to-speech shadow shows
 * what was spoken (hidden texts, so "~id" markers).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAndAlertsTest {

	Application app;
	ActivityController<TrainerUV> activity;
	ServiceController<TrainerUVService> service;
	LocationManager lm;
	AppCore core;
	TextToSpeech tts;
	/**
	 * Index into the spoken-text list; heard and count see only the entries from here onward.
	 */
	int mark;
	/**
	 * Each test walks 10 km north of the last: the GPS's distance filter lives as long as the
	 * process, and a walk that starts within its last track would not add up.
	 */
	static int runs = 0;
	double origin;
	/**
	 * The smoothing buffer size from before the test, put back in quit.
	 */
	int smoothing;

	@Before
	public void start() throws Exception {
		// Example: the third test starts at 48.2° north; 0.1° of latitude is about 11.1 km.
		origin = 48.0 + 0.1 * runs++;
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
		lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity = Robolectric.buildActivity(TrainerUV.class).setup();
		// The activity's setup starts the service; building it from that start intent and sending
		// it a start command runs it as the app would.
		service = Robolectric.buildService(TrainerUVService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		core = AppCore.getInstance();
		// the speech engine the app made reports that it is ready
		tts = (TextToSpeech) field(SpeechSynthesizer.getInstance(), "tts");
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// speeds as the GPS reports them (GPS settings: no smoothing)
		smoothing = core.getAppSettings().getSpeedSmoothingBufferSize();
		core.getAppSettings().setSpeedSmoothingBufferSize(0);
	}

	@After
	public void quit() throws Exception {
		// one periodic check at least, as in any session longer than a second: before it no alert
		// exists, and the quit's release of them would build a talking engine without threads
		listen(1200);
		core.getAppSettings().setSpeedSmoothingBufferSize(smoothing);
		// the app's quit stops the speaker, the engine and the alerts
		MainController.getInstance().stopTraining();
		// Waits for the activity to finish before the service is destroyed and the activity taken
		// through pause, stop and destroy.
		waitFor(() -> activity.get().isFinishing());
		service.destroy();
		activity.pause().stop().destroy();
	}

	/**
	 * Searches only the object's own class, so a field declared in a superclass is not found and
	 * the lookup throws.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	GeoPoint at(double north, double east) {
		GeoPoint p = new GeoPoint();
		p.lat = origin;
		p.lon = 11.0;
		p.offsetBy(north, east);
		return p;
	}

	/** Turns the main looper while the app's threads run, until the condition holds. */
	void waitFor(Callable<Boolean> c) throws Exception {
		// Up to 400 rounds of 50 ms, about 20 s, before the final assertion fails the test.
		for (int i = 0; i < 400 && !c.call(); i++) listen(50);
		assertTrue(c.call());
	}

	void listen(long ms) throws InterruptedException {
		// Each round idles the main looper and then sleeps 25 ms, so listen(1000) makes 40 rounds.
		for (long t = 0; t < ms; t += 25) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/**
	 * The GPS reports a position (metres north and east of the origin) and the app's
	 * once-a-second check runs. The alerts' delays are counted on the wall clock.
	 */
	void fix(double north, double east, double kmh, float accuracy) throws Exception {
		GeoPoint p = at(north, east);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(p.lat);
		l.setLongitude(p.lon);
		l.setAltitude(300);
		l.setAccuracy(accuracy);
		// Speed is given in m/s: 18 km/h becomes 5 m/s.
		l.setSpeed((float) (kmh / 3.6));
		l.setTime(u.Y());
		shadowOf(lm).simulateLocation(l);
		listen(1000);
	}

	void battery(int percent) throws InterruptedException {
		// Only the level extra is sent; read through BatteryState, the missing scale counts as
		// 100, so 25 stays 25 percent.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent));
		listen(1500);
	}

	/** Texts spoken since the last mark. */
	List<String> heard() {
		List<String> all = shadowOf(tts).getSpokenTextList();
		// The sublist views the shadow's list from mark onward and is taken anew on every call.
		return all.subList(mark, all.size());
	}

	int count(String part) {
		int n = 0;
		// A part beginning with a quote matches anywhere in a text, such as a quoted waypoint name
		// inside an announcement; any other part must begin the trimmed text.
		for (String s : heard())
			if (s.trim().startsWith(part) || part.startsWith("\"") && s.contains(part)) n++;
		return n;
	}

	boolean said(String part) {
		return count(part) > 0;
	}

	void mark() {
		mark = shadowOf(tts).getSpokenTextList().size();
	}

	/** A tap on a checkbox of the voice settings screen. */
	static void tick(VoiceSettingsScreen voice, String item, boolean checked) throws Exception {
		// Sets the box by reflection, then calls the screen's onClick with it, as a tap would.
		CheckBox box = (CheckBox) field(voice, item);
		box.setChecked(checked);
		voice.onClick(box);
	}

	@Test
	public void figuresSwitchedOnAreSpokenAtTheSetIntervalAndTheSummaryAtTheStop() throws Exception {
		VoiceSettingsScreen voice = new VoiceSettingsScreen();
		tick(voice, "timeItem", true); // pace
		tick(voice, "routeItem", false); // altitude
		// every 250 m, as the screen's frequency choice stores it (its option list is a hidden text)
		TalkingInfoEngine.getInstance().setSpeakIntervalHalfMinutes(-250);
		MainController.getInstance().startTraining(true);
		// Fixes every 25 m at 18 km/h: ~248 must not come before 250 m. The next loop walks on
		// until it is heard or 350 m is reached.
		for (int n = 0; n <= 200; n += 25) fix(n, 0, 18, 8);
		assertFalse(said("~248 "));
		for (int n = 225; n <= 350 && !said("~248 "); n += 25) fix(n, 0, 18, 8);
		waitFor(() -> said("~330 "));
		assertTrue(said("~248 ") && said("~22 ") && said("~63 18"));
		assertFalse(said("~25 "));

		// From here only the stop's summary is checked, apart from the interval announcements.
		mark();
		MainController.getInstance().startTraining(true); // the same button stops
		waitFor(() -> said("~776 "));
		assertTrue(said("~137 ~775") && said("~248 ") && said("~22 "));
		// the summary leaves out the live figures
		assertFalse(said("~63 ") || said("~330 "));
		// Sets the two boxes and the interval back after the test.
		tick(voice, "timeItem", false);
		tick(voice, "routeItem", true);
		TalkingInfoEngine.getInstance().setSpeakIntervalHalfMinutes(6);
	}

	@Test
	public void runningTooFastOrTooSlowForTheIntervalIsAnnounced() throws Exception {
		// interval training on, its one interval asks for 10 to 15 km/h
		core.getAppSettings().setIntervalTrainingEnabled(true);
		MainController.getInstance().startTraining(true);
		double n = 0;
		// Steps of 7 m at 25 km/h, above the 15 km/h limit, for up to 25 fixes or until ~755 ~780
		// is heard.
		for (int i = 0; i < 25 && !said("~755 ~780"); i++) fix(n += 7, 0, 25, 8);
		assertTrue(said("~567 1"));
		assertTrue(said("~755 ~780"));
		assertFalse(said("~755 ~779"));
		// Then steps of 1.5 m at 5 km/h, below 10 km/h, for up to 45 fixes or until ~755 ~779 is
		// heard.
		for (int i = 0; i < 45 && !said("~755 ~779"); i++) fix(n += 1.5, 0, 5, 8);
		assertTrue(said("~755 ~779"));
		core.getAppSettings().setIntervalTrainingEnabled(false);
	}

	@Test
	public void turnsAheadArrivalAndLeavingTheRouteAreAnnounced() throws Exception {
		// 300 m north, then 300 m east, a point every 50 m
		StringBuilder gpx = new StringBuilder("<gpx><trk><name>Loop</name><trkseg>");
		// Points 0 to 6 go north and 7 to 12 go east, so point 6, at 300 m north, is the corner.
		// String.format uses Locale.US so the coordinates keep decimal points.
		for (int i = 0; i <= 12; i++) {
			GeoPoint p = i <= 6 ? at(i * 50, 0) : at(300, (i - 6) * 50);
			gpx.append(String.format(Locale.US, "<trkpt lat=\"%.7f\" lon=\"%.7f\"><ele>300</ele></trkpt>", p.lat, p.lon));
		}
		RouteNavigator nav = core.getRouteNavigator();
		FileWriter w = new FileWriter(nav.getRouteStore().getDirectory() + File.separator + "loop.gpx");
		w.write(gpx.append("</trkseg></trk></gpx>").toString());
		w.close();
		nav.setRoute(new RouteTrack("loop.gpx", true, false));
		MainController.getInstance().startTraining(true);

		// north towards the right turn: announced 200 m, 100 m and just before it
		for (int n : new int[] { 0, 30, 60, 85, 105, 125, 150, 175, 205, 225, 250, 270, 290 }) fix(n, 0, 20, 8);
		assertTrue(said("~765 200") && said("~765 100") && said("~763"));
		assertFalse(said("~368"));
		// east along the second leg, 40 m off it and back
		for (int e : new int[] { 20, 50, 80, 110 }) fix(300, e, 20, 8);
		// These two fixes, 20 and 40 m north of the east leg, must bring ~368; the two after them
		// return to the leg and must bring ~943.
		fix(320, 130, 20, 8);
		fix(340, 140, 20, 8);
		waitFor(() -> said("~368"));
		assertFalse(said("~943"));
		fix(320, 160, 20, 8);
		fix(300, 180, 20, 8);
		waitFor(() -> said("~943"));
		// to the end of the route
		assertFalse(said("~757"));
		for (int e : new int[] { 210, 240, 270, 300 }) fix(300, e, 20, 8);
		waitFor(() -> said("~757"));
	}

	@Test
	public void batteryGpsQualityAndHeartRateZoneChangesAreAnnounced() throws Exception {
		// the battery falls below 30 %; below 15 % only while the voice settings' warning is on
		battery(25);
		waitFor(() -> said("~396: ~390"));
		VoiceSettingsScreen voice = new VoiceSettingsScreen();
		// With strideItem unticked, a fall to 12 % must not give ~396: ~778; the box is then
		// ticked again and the level set back to 100.
		tick(voice, "strideItem", false);
		battery(12);
		assertFalse(said("~396: ~778"));
		tick(voice, "strideItem", true);
		battery(100);

		// a good fix before the start; the watch reports a pulse of 100, zone 1 of a maximum of 180
		fix(0, 0, 14, 8);
		core.getHeartRateProvider().setHeartRate(100);
		MainController.getInstance().startTraining(true);
		// fixes 25 m off: no usable position
		double n = 0;
		// Accuracy 100 with 4 m steps, for up to 40 fixes or until ~754 ~755 ~390 is heard.
		for (int i = 0; i < 40 && !said("~754 ~755 ~390"); i++) fix(n += 4, 0, 14, 100);
		assertTrue(said("~754 ~755 ~390"));
		// good fixes again, and the pulse rises out of its zone
		mark();
		core.getHeartRateProvider().setHeartRate(175);
		// Accuracy is back to 8 and the pulse is now 175; the zone must end up as 5.
		for (int i = 0; i < 40 && !said("~754 ~391"); i++) fix(n += 4, 0, 14, 8);
		assertTrue(said("~754 ~391"));
		waitFor(() -> said("~844:")); // the zone's name is a hidden text
		assertEquals(5, core.getTracker().getHeartRateZones().getCurrentZone());
		// Sets the shared provider's pulse back to 0 for the tests after this one.
		core.getHeartRateProvider().setHeartRate(0);
	}

	@Test
	public void aWaypointNearThePositionIsAnnouncedOnce() throws Exception {
		Waypoint mill = new Waypoint();
		mill.name = "Old mill";
		mill.description = "A ruin";
		mill.position = at(100, 0);
		WaypointList list = core.getWaypoints();
		list.add(mill);
		// the table of kind names is a hidden text (152); one kind stands in for it
		set(list, "keys", new String[] { "GEN" });
		set(list, "values", new String[] { "Sight" });
		// At 200 m before the mill nothing is said. At 100 m the announcement must come, and five
		// fixes nearer to the mill must not repeat it.
		fix(-200, 0, 10, 8);
		assertFalse(said("\"Old mill\""));
		fix(0, 0, 10, 8);
		waitFor(() -> said("\"Old mill\""));
		for (int n = 10; n <= 50; n += 10) fix(n, 0, 10, 8);
		assertEquals(1, count("\"Old mill\""));
		assertTrue(said("~153Sight: \"Old mill\", 100 m ~512 . A ruin"));
	}

	@Test
	public void musicFieldShowsTheSongAndItsButtonsSendMediaKeys() throws Exception {
		// The broadcast carries artist and track extras; the field must show the track as its
		// value and the artist as its title.
		Intent playing = new Intent("com.android.music.metachanged");
		playing.putExtra("artist", "The Band");
		playing.putExtra("track", "First Song");
		app.sendBroadcast(playing);
		shadowOf(Looper.getMainLooper()).idle();
		InfoItem field = MetricRegistry.getInstance().getMetric("musicPlayer");
		assertEquals("First Song", field.getValueText());
		assertEquals("The Band", field.getTitle());

		ComponentGroup panel = field.getMapView();
		// The panel is drawn once on an offscreen 480 × 200 bitmap before its title label is read.
		panel.onDraw(new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888)));
		assertEquals("The Band - First Song", ((WrappedLabel) field(panel, "titleLabel")).getText());
		AudioManager audio = (AudioManager) activity.get().getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).clearDispatchedMediaKeyEvents();
		((BaseWidget) field(panel, "nextButton")).notifyListener();
		((BaseWidget) field(panel, "pauseButton")).notifyListener();
		List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
		// Each button sends a press and a release, so the two buttons give four events: next down,
		// next up, pause down, pause up.
		assertEquals(4, keys.size());
		assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(0).getKeyCode());
		assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
		assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keys.get(3).getKeyCode());
	}
}
