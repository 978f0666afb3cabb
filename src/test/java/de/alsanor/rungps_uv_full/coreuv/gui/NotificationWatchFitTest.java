/*
 * Covers the ways a training is controlled and reported outside the app's own screen. These are
 * the foreground notification's buttons, the paged wear notification, commands and data exchanged
 * with a watch through the Watch data store, and the Google Fit session inserted after a training
 * stops. start launches TrainerUV and its service and draws once so the controller exists. walk
 * feeds GPS fixes through AppDriver. waitFor idles the main looper and sleeps so the app's threads
 * can finish. tearDown sends the BACKGROUND action as a second start command, then destroys the
 * service and activity.
 */
package de.alsanor.rungps_uv_full.coreuv.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Watch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.activity2.TrainingProfile;
import app.config.AppConfig;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.settings2.UserProfile;
import de.alsanor.rungps_uv_full.TrainerUV;
import de.alsanor.rungps_uv_full.TrainerUVService;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.dialogs.AppDriver;

/**
 * The foreground notification, the wear notification pages, the watch link and the Google Fit
 * upload, from the app's start. The watch and Fit are the Play services stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationWatchFitTest {

	/**
	 * The path the app uses for its commands to the watch. The sync test reads the confirmation
	 * from it.
	 */
	static final String COMMANDS_TO_WATCH = "/rungpsWearPhone2WearCommand";

	Application app;
	ActivityController<TrainerUV> activity;
	ServiceController<TrainerUVService> service;
	/**
	 * Counts every fix sent in this test, so each walk continues north from the last position
	 * instead of restarting at 52.0.
	 */
	int fixes = 0;

	void start() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity = Robolectric.buildActivity(TrainerUV.class).setup();
		service = Robolectric.buildService(TrainerUVService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
		// the first draw initialises the controller
		View view = ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.withIntent(new Intent("com.example.android.apis.BACKGROUND")).startCommand(0, 2);
			service.destroy();
		}
		if (activity != null && !activity.get().isDestroyed()) activity.pause().stop().destroy();
	}

	/** Walks north, about 220 m a fix. */
	void walk(int n) throws Exception {
		LocationManager lm = app.getSystemService(LocationManager.class);
		// Steps of 0.002 degrees of latitude are about 222 m. fixes rises with i, so the count
		// carries into the next walk.
		for (int i = 0; i < n; i++, fixes++)
			AppDriver.fix(lm, 52.0 + fixes * 0.002);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper and the app's worker threads run until the condition holds. */
	void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200 && !c.call(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(c.call());
	}

	Notification posted(int id) {
		// Returns the notification the shadow manager holds for the id, or null if nothing was
		// posted under it. Here 496 is the foreground notification and 1 is the wear page.
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	String startedActivity() {
		Intent i, last = null;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) last = i;
		return last == null ? null : last.getComponent().getClassName();
	}

	static DataMap command(String command) {
		DataMap m = new DataMap();
		// The two keys that every command in these tests carries, the count and the command name.
		m.putInt("com.example.key.count", 1);
		m.putString("de.alsanor.key.command", command);
		return m;
	}

	/** The items the app put on the path since index from whose command is the given one. */
	static DataMap lastSent(String path, int from, String command) {
		List<DataMap> maps = Watch.getData(path);
		// Searches newest first and stops at from, so only items put after the index the test
		// noted can match. Returns null if none match.
		for (int i = maps.size() - 1; i >= from; i--)
			if (command.equals(maps.get(i).getString("de.alsanor.key.command"))) return maps.get(i);
		return null;
	}

	@Test
	public void foregroundNotificationStartsLapsAndStopsTheTraining() throws Exception {
		start();
		final TrainingProfile tp = AppCore.getInstance().getTracker();
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(AppConfig.appName, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// While idle, the first action reads Start.
		assertEquals("Start", n.actions[0].title.toString());

		n.actions[0].actionIntent.send();
		idle();
		assertTrue(tp.getStopwatch().isPrimaryRunning());
		// The notification is reposted under 496 with the first action relabelled. The old n still
		// holds its pending intents, which are sent again below.
		assertEquals("Stop", posted(496).actions[0].title.toString());

		walk(2);
		n.actions[1].actionIntent.send();
		idle();
		assertEquals(1, tp.getLaps().size());

		// Drained first, so the call after the content intent sees only the activity it launched.
		startedActivity();
		n.contentIntent.send();
		idle();
		assertEquals(TrainerUV.class.getName(), startedActivity());

		n.actions[0].actionIntent.send();
		idle();
		// The stop finishes off the main thread, so both the halted stopwatch and the relabelled
		// action are waited for.
		waitFor(() -> !tp.getStopwatch().isPrimaryRunning() && "Start".equals(posted(496).actions[0].title.toString()));
	}

	@Test
	public void wearPagesShowTheRunningTrainingWhenSwitchedOn() throws Exception {
		start();
		MainController.getInstance().startTraining(true);
		TrainingProfile tp = AppCore.getInstance().getTracker();
		walk(3);
		// A real pause gives the app's threads time, so an empty slot afterwards reflects the
		// default setting and not a check made too early.
		Thread.sleep(1500);
		idle();
		// off by default: nothing is posted
		assertNull(posted(1));

		AppCore.getInstance().getAppSettings().setUseAndroidWearNotifications(true);
		// Changing the setting alone brings the page up, with no further call from the test.
		waitFor(() -> posted(1) != null);
		// the phone's Next button pages on until the summary shows
		for (int i = 0; i < 5 && !title(posted(1)).startsWith("SUM"); i++) {
			posted(1).actions[2].actionIntent.send();
			idle();
		}
		Notification n = posted(1);
		assertTrue(title(n).startsWith("SUM"));
		assertEquals("Stop", n.actions[0].title.toString());
		String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// The summary text starts with DST and the distance formatted by GeoFormat from
		// tp.distance divided by 1000.
		assertTrue(text, text.startsWith("DST " + GeoFormat.formatDistance(tp.distance / 1000.0) + " "));
		// On the summary page the display index is 0.
		assertEquals(0, AppCore.getInstance().getAppSettings().getAndroidWearDisplayIndex());

		n.actions[2].actionIntent.send();
		idle();
		n = posted(1);
		assertTrue(title(n).startsWith("HR "));
		// the watch's own actions: start/stop, split, prev, next
		List<NotificationCompat.Action> watchActions = new NotificationCompat.WearableExtender(n).getActions();
		// The watch's third action is titled with the pages around the current one, and sending it
		// pages back to the summary.
		assertEquals("1/SUM << 2/HR", watchActions.get(2).title.toString());
		watchActions.get(2).actionIntent.send();
		idle();
		assertTrue(title(posted(1)).startsWith("SUM"));
	}

	static String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void watchGetsConfigurationAndLiveDataAndItsCommandsReachTheApp() throws Exception {
		start();
		AppCore core = AppCore.getInstance();
		// Switched on so the app sends updateData items to the watch as well as the configuration.
		core.getAppSettings().setDoAndroidWearNotificationUpdates(true);
		// Items already on /rungpsData before the connect command are skipped by lastSent.
		final int from = Watch.getData("/rungpsData").size();
		// A watch command is a data item on the Wear2Phone command path with the command name
		// appended.
		Watch.putDataItem(app, "/rungpsWearWear2PhoneCommandconnectApp", command("connectApp"));
		waitFor(() -> lastSent("/rungpsData", from, "updateConfiguration") != null
				&& lastSent("/rungpsData", from, "updateData") != null);
		DataMap config = lastSent("/rungpsData", from, "updateConfiguration");
		assertEquals(GeoFormat.distanceUnit.toString(), config.getString("de.alsanor.key.distance_format"));
		assertEquals(core.getAppSettings().getTextLanguage(), config.getString("de.alsanor.key.language"));
		assertEquals(core.getTracker().sport, config.getString("de.alsanor.key.sport"));
		// The watch is sent a list of 21 info buttons.
		assertEquals(21, config.getStringArray("de.alsanor.key.infoButtonsList").length);
		assertNotNull(lastSent("/rungpsData", from, "updateData").getString("infoPageDescr_6_2"));

		// start, heart rate, sport, split, live data of the running training
		final TrainingProfile tp = core.getTracker();
		Watch.putDataItem(app, "/rungpsWearWear2PhoneCommandtrainingStart", command("trainingStart"));
		idle();
		assertTrue(tp.getStopwatch().isPrimaryRunning());
		DataMap hr = new DataMap();
		hr.putInt("de.alsanor.key.heartRate", 131);
		Watch.putDataItem(app, "/rungpsWearData", hr);
		idle();
		assertEquals(131, core.getHeartRateProvider().getHeartRate());
		DataMap sport = command("setSport");
		sport.putString("de.alsanor.key.extraValue", "cycling");
		Watch.putDataItem(app, "/rungpsWearWear2PhoneCommandsetSport", sport);
		// This is checked without idling, so setSport takes effect within putDataItem itself.
		assertEquals("cycling", tp.sport);
		walk(2);
		Watch.putDataItem(app, "/rungpsWearWear2PhoneCommandsplit", command("split"));
		idle();
		assertEquals(1, tp.getLaps().size());
		// The index is noted after the split, so the awaited update must be one sent while
		// running, with the new sport and more than 200 m covered.
		final int running = Watch.getData("/rungpsData").size();
		waitFor(() -> {
			DataMap d = lastSent("/rungpsData", running, "updateData");
			return d != null && d.getBoolean("de.alsanor.key.isRunning") && d.getDouble("de.alsanor.key.distance") > 200
					&& "cycling".equals(d.getString("de.alsanor.key.sport"));
		});

		// stop, a new training, the app brought up, then quit
		Watch.putDataItem(app, "/rungpsWearWear2PhoneCommandtrainingStop", command("trainingStop"));
		waitFor(() -> !tp.getStopwatch().isPrimaryRunning());
		Watch.putDataItem(app, "/rungpsWearWear2PhoneCommandnewTraining", command("newTraining"));
		// This is also checked right after putDataItem, so newTraining replaces the tracker before
		// the call returns.
		assertTrue(core.getTracker() != tp);
		// Drained so that the next call shows only the activity that startApp launched.
		startedActivity();
		Watch.putDataItem(app, "/rungpsWearWear2PhoneCommandstartApp", command("startApp"));
		assertEquals(TrainerUV.class.getName(), startedActivity());
		Watch.putDataItem(app, "/rungpsWearWear2PhoneCommandquitPhoneApp", command("quitPhoneApp"));
		// quitPhoneApp finishes the activity, and tearDown then destroys it.
		waitFor(() -> activity.get().isFinishing());
	}

	@Test
	public void trainingSyncedFromTheWatchIsUnpackedAndConfirmed() throws Exception {
		start();
		int from = Watch.getData(COMMANDS_TO_WATCH).size();
		String name = "2019-05-01_10-00-00";
		// The training is expected in the profile's own trainings folder, named after the last two
		// parts of the watch's path.
		File training = new File(UserProfile.getProfileDirectory(), "trainings201905" + File.separator + name);
		// The received zip must not remain in uploads after either sync command.
		File zip = new File(AppCore.getInstance().getBaseDir(), "uploads" + File.separator + "trainingSync.zip");

		// without data.gpb the training is refused
		Watch.putDataItem(app, "/rungpsWearWear2PhoneCommandsyncTraining", sync(name, "training.xml"));
		assertFalse(zip.exists());
		// A short wait, so that a late confirmation would have had time to appear before the check
		// that none was sent.
		Thread.sleep(300);
		assertNull(lastSent(COMMANDS_TO_WATCH, from, "syncTrainingConfirmed"));

		Watch.putDataItem(app, "/rungpsWearWear2PhoneCommandsyncTraining", sync(name, "training.xml", "data.gpb"));
		// The files are checked right after putDataItem, so unpacking happens within the call.
		// Only the confirmation is awaited.
		assertTrue(new File(training, "data.gpb").exists());
		assertTrue(new File(training, "training.xml").exists());
		assertFalse(zip.exists());
		waitFor(() -> lastSent(COMMANDS_TO_WATCH, from, "syncTrainingConfirmed") != null);
		assertEquals("trainings201905" + File.separator + name,
				lastSent(COMMANDS_TO_WATCH, from, "syncTrainingConfirmed").getString("de.alsanor.key.extraValue"));
	}

	/** The watch's sync command: the training folder zipped, with the watch's path of it. */
	static DataMap sync(String name, String... files) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			for (String f : files) {
				z.putNextEntry(new ZipEntry(f));
				// Each entry's content is just its own name in UTF-8, since only the entry names
				// matter to the checks.
				z.write(f.getBytes("UTF-8"));
				z.closeEntry();
			}
		}
		DataMap m = command("syncTraining");
		m.putAsset("de.alsanor.key.syncTrainingBinaryData", Asset.createFromBytes(b.toByteArray()));
		// The watch-side absolute path, whose last two parts the confirmation sends back.
		m.putString("de.alsanor.key.syncTrainingBinaryDataFilename", "/sdcard/watch/trainings201905/" + name);
		return m;
	}

	@Test
	public void stoppedTrainingIsUploadedToGoogleFit() throws Exception {
		start();
		// Enables the automatic upload through the user profile's extended parameters, given as a
		// string.
		AppCore.getInstance().getUserProfile().setExtendedParameter("googleFitAutoUpload", "true");
		// Sessions inserted by earlier tests are skipped by noting the current count.
		final int from = Fitness.SessionsApi.getInsertedSessions().size();
		MainController.getInstance().startTraining(true);
		final TrainingProfile tp = AppCore.getInstance().getTracker();
		tp.sport = "cycling";
		walk(5);
		// A second startTraining(true) while running ends the training, and the upload follows
		// that stop.
		MainController.getInstance().startTraining(true);
		waitFor(() -> Fitness.SessionsApi.getInsertedSessions().size() > from);

		SessionInsertRequest r = Fitness.SessionsApi.getInsertedSessions().get(from);
		// The session name is the sport followed by getName2. The app's cycling sport is sent to
		// Fit as the activity biking.
		assertEquals("cycling " + tp.getName2(), r.getSession().getName());
		assertEquals("biking", r.getSession().getActivity());
		assertEquals(tp.startTime, r.getSession().getStartTime(TimeUnit.MILLISECONDS));
		assertEquals("biking", set(r, DataType.TYPE_ACTIVITY_SEGMENT).getDataPoints().get(0)
				.getValue(Field.FIELD_ACTIVITY).asActivity());
		// the fixes sampled (every 200 m at least), the same in every track set
		List<DataPoint> places = set(r, DataType.TYPE_LOCATION_TRACK).getDataPoints();
		assertFalse(places.isEmpty());
		assertEquals(places.size(), set(r, DataType.TYPE_SPEED).getDataPoints().size());
		assertEquals(places.size(), set(r, DataType.TYPE_DISTANCE_DELTA).getDataPoints().size());
		// Five fixes run from 52.0 to 52.008 in steps of 0.002, and 52.004 ± 0.0041 covers all of
		// them.
		for (DataPoint p : places)
			assertEquals(52.004, p.getValue(Field.FIELD_LATITUDE).asFloat(), 0.0041);
		// without heart rate or cadence those sets are left out
		assertNull(set(r, DataType.TYPE_HEART_RATE_BPM));
		assertNull(set(r, DataType.TYPE_CYCLING_PEDALING_CADENCE));
	}

	static DataSet set(SessionInsertRequest r, DataType type) {
		// Types are matched by identity, so the request must use the same DataType constants.
		// Returns null when a type is absent.
		for (DataSet s : r.getDataSets())
			if (s.getDataType() == type) return s;
		return null;
	}
}
