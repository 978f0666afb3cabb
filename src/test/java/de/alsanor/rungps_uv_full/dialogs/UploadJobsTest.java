/*
 * Exercises uploading and sharing against the local HTTP server that StandInServer.start() runs
 * once for the class; every file sent to it is stored under uploads. startWithAccounts must come
 * first in each test. It registers the account, fills in the profile's site credentials, clears
 * both auto-upload switches and stamps since, and received() then counts only files written after
 * that stamp. Trainings come from recordWalk and are reopened through the log. The upload, share
 * and plan-sync screens are driven by taps, and the results are checked both from the stored files
 * and from the messages the app shows. waitSigningIn plays the browser for the one upload that
 * needs a web sign-in.
 */
package de.alsanor.rungps_uv_full.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.config.AppConfig;
import app.settings2.UserProfile;
import app.settings2.UserRegistrar;
import app.text.Strings;
import app.trainingplan.TrainingPlan;
import app.ui.calendar.InputDialog;
import app.ui.list.WrappedLabel;
import de.alsanor.framework.rungps.coreuv.gui.android.HTMLViewerActivity;
import de.alsanor.rungps_uv_full.routeselect.PhotoUploadScreen;
import de.alsanor.rungps_uv_full.routeselect.TmlSyncScreen;
import de.alsanor.rungps_uv_full.routeselect.UploadScreen;
import standin.StandInServer;
import ui.select.CheckBox;

/**
 * Uploads and sharing from the app's screens against the stand-in server, which keeps every file
 * it is sent under uploads/.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest extends AppDriver {
	/**
	 * The directory the server writes into. It is taken from the standin.dir system property,
	 * falling back to target/standin.
	 */
	static final File uploads = new File(System.getProperty("standin.dir", "target/standin"), "uploads");
	/**
	 * Wall-clock milliseconds at the end of account setup. Upload files modified before this
	 * belong to earlier tests in the same run.
	 */
	long since;

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** Starts the app with an account on the app's site (password given) and on GPSies and OSM. */
	void startWithAccounts(String password) throws Exception {
		start();
		// Registers the account the tests sign in with. secret1 is the password the server
		// accepts, so startWithAccounts("wrong") produces a refused login.
		new UserRegistrar().register("ulla", "secret1", "ulla@mail.example", false);
		UserProfile up = core.getUserProfile();
		up.userName = "ulla";
		up.password = password;
		up.gpsiesUserName = up.osmUserName = "ulla";
		up.gpsiesPassword = "gpspw";
		up.osmPassword = "osmpw";
		// none switched on yet (profiles outlive a test here)
		up.setExtendedParameter("gpsSportAutoUpload", "false");
		up.setExtendedParameter("dropboxAutoUpload", "false");
		since = System.currentTimeMillis();
	}

	/**
	 * A run north from the footer's start button, a fix every 0.1 s, each a little faster (so the
	 * app keeps each as a track point): more than 30 points, so the log counts it as a training.
	 */
	TrainingProfile recordWalk() throws Exception {
		footer("startButton");
		TrainingProfile tp = core.getTracker();
		// 32 fixes going north, 0.00005 degrees (about 5.5 m) apart. Speed rises from 2 m/s by 0.5
		// per fix, reaching 17.5 m/s at i = 31. Idling the main looper delivers each fix to the
		// app's listener before the next one is sent.
		for (int i = 0; i < 32; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(52.0 + i * 0.00005);
			l.setLongitude(13.0);
			l.setAccuracy(8);
			l.setSpeed(2 + i * 0.5f);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// The second press stops the training. The wait holds until the stopwatch has stopped and
		// the training has been given a directory.
		footer("startButton");
		waitFor(() -> !tp.getStopwatch().isPrimaryRunning() && tp.getTrainingDir() != null);
		assertTrue(tp.getEntries().size() > 30);
		return tp;
	}

	/** Starts the next training, which puts the recorded one into the training log. */
	void nextTraining(TrainingProfile recorded) throws Exception {
		menu("trainingDialog");
		pick("newTrainingConfirm");
		button(true);
		waitFor(() -> core.getTracker() != recorded);
	}

	TrainingMenu2 openTraining(String dir) throws Exception {
		menu("trainingLogDialog");
		waitFor(TrainingLogScreen.class);
		tapRow(dir);
		return waitFor(TrainingMenu2.class);
	}

	/**
	 * Runs the main looper until the condition holds, playing the browser when the app opens the
	 * Fensanex sign-in page: it fetches the page and hands where it leads to the page's link client.
	 */
	void waitSigningIn(Callable<Boolean> c) throws Exception {
		// Up to 600 rounds of roughly 50 ms, so the condition gets about 30 seconds plus looper
		// time before the final assert fails.
		for (int i = 0; i < 600 && !c.call(); i++) {
			// Returns the next started activity of the viewer class and drops any others before
			// it, so each sign-in page is handled only once.
			Intent page = started(HTMLViewerActivity.class.getName());
			if (page != null) {
				HTMLViewerActivity viewer = Robolectric.buildActivity(HTMLViewerActivity.class, page).setup().get();
				WebView web = (WebView) field(viewer, "webView");
				HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
				// Redirects are not followed, so the sign-in response's Location header can be
				// read and passed to the page's WebViewClient. The client must claim that URL and
				// finish the viewer.
				signIn.setInstanceFollowRedirects(false);
				assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signIn.getHeaderField("Location")));
				assertTrue(viewer.isFinishing());
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(c.call());
		draw();
	}

	/** The files the server got since the app started. */
	List<File> received() {
		List<File> files = new ArrayList<>();
		// The modification time decides what counts as received, so anything the server wrote for
		// an earlier test is left out.
		for (File f : uploads.listFiles())
			if (f.lastModified() >= since) files.add(f);
		return files;
	}

	/**
	 * Returns the first received file whose name ends with nameEnd, or null. listFiles gives no
	 * order, so the suffix has to pick out a single file.
	 */
	File received(String nameEnd) {
		for (File f : received())
			if (f.getName().endsWith(nameEnd)) return f;
		return null;
	}

	static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipFile z = new ZipFile(zip)) {
			for (ZipEntry e : java.util.Collections.list(z.entries())) names.add(e.getName());
		}
		return names;
	}

	static String text(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static String message(InputDialog d) throws Exception {
		// The dialog's text is found by reflection two levels down: the dialog's textInput field,
		// then that object's label.
		return ((WrappedLabel) field(field(d, "textInput"), "label")).getText();
	}

	/**
	 * Base64 of the UTF-8 bytes. The server puts the encoded password into upload names, for
	 * example "secret1" becomes c2VjcmV0MQ==.
	 */
	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void recordedTrainingIsUploadedToEachSite() throws Exception {
		startWithAccounts("wrong");
		TrainingProfile tp = recordWalk();
		String dir = tp.getTrainingDir(), name = new File(dir).getName();
		nextTraining(tp);

		// a wrong password: the site refuses the account, as the login check shows it
		openTraining(dir);
		tapRow("upload");
		CheckBox[] sites = (CheckBox[]) field(waitFor(UploadScreen.class), "siteBoxes");
		// Only the first site is ticked. With the wrong password the app shows the refusal with
		// title string 205 and message string 206, and nothing reaches the server.
		tap(sites[0]);
		button(true);
		InputDialog refused = waitFor(InputDialog.class);
		assertEquals(Strings.getString(205), field(refused, "title2"));
		assertEquals(Strings.getString(206), message(refused));
		assertTrue(received().isEmpty());
		button(true);

		// the app's site, GPSies, OSM, Fensanex (after signing in) and the cloud store
		core.getUserProfile().password = "secret1";
		openTraining(dir);
		tapRow("upload");
		sites = (CheckBox[]) field(waitFor(UploadScreen.class), "siteBoxes");
		// Ticks the five sites named above; box 4 stays unticked.
		for (int i : new int[] { 0, 1, 2, 3, 5 })
			tap(sites[i]);
		button(true);
		waitSigningIn(() -> current() instanceof InputDialog);
		String result = message((InputDialog) current());
		// Counts how often string 424 occurs in the result message. split with limit -1 keeps
		// trailing empty parts, so n occurrences give n + 1 parts; a message "a X b X" splits into
		// 3 parts and counts 2. Five are expected, one for each ticked site.
		assertEquals(result, 5, result.split(Strings.getString(424), -1).length - 1);

		// The upload to the app's own site is named after the training directory, then "_", the
		// encoded password and ".zip".
		File portal = received(name + "_" + b64("secret1") + ".zip");
		assertTrue(entries(portal).containsAll(List.of("data.gpb", "training.xml")));
		assertTrue(entries(received(name + "_" + b64("gpspw") + ".zip")).contains("training.gpx"));
		assertTrue(text(received("_upload.gpx")).contains("<trkpt"));
		assertTrue(text(received("_activity.tcx")).contains("<Trackpoint>"));
		File cloud = received("_" + tp.sport + ".tcx");
		assertTrue(text(cloud).startsWith("<?xml") && text(cloud).contains("<Trackpoint>"));
		// Parsing throws if the cloud TCX is not well-formed XML, which fails the test.
		javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cloud);

		// each site is marked as done in the training's file
		TrainingProfile saved = new TrainingProfile();
		saved.loadXml(dir + "/training.xml");
		assertFalse(saved.pendingUploadMain || saved.pendingUploadGpsies || saved.pendingUploadOsm
				|| saved.pendingUploadFensanex || saved.pendingUploadDropbox);
		// pendingUploadGoogleFit is still set after the run, while the flags of the ticked sites
		// are cleared.
		assertTrue(saved.pendingUploadGoogleFit);
	}

	@Test
	public void stoppedTrainingIsUploadedToTheSitesSwitchedOn() throws Exception {
		startWithAccounts("secret1");
		// Both auto-upload switches are on before recording, so stopping the walk triggers the
		// uploads with no screen involved. Exactly two files must arrive: the portal zip and the
		// sport-named TCX.
		core.getUserProfile().setExtendedParameter("gpsSportAutoUpload", "true");
		core.getUserProfile().setExtendedParameter("dropboxAutoUpload", "true");
		TrainingProfile tp = recordWalk();
		String name = new File(tp.getTrainingDir()).getName();
		waitFor(() -> received(name + "_" + b64("secret1") + ".zip") != null && received("_" + tp.sport + ".tcx") != null);
		assertEquals(2, received().size());
	}

	@Test
	public void trainingIsSharedWithItsPhotosAndAsText() throws Exception {
		startWithAccounts("secret1");
		TrainingProfile tp = recordWalk();
		String dir = tp.getTrainingDir(), name = new File(dir).getName();
		long end = ((TrackPoint) tp.getEntries().lastElement()).timestamp;
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		for (String photo : new String[] { "IMG_1.png", "IMG_0.png" })
			try (FileOutputStream out = new FileOutputStream(new File(camera, photo))) {
				out.write(photo.getBytes());
			}
		// IMG_1 is timestamped halfway between the training's start and its last point. IMG_0 is
		// 3600000 ms, one hour, before the start. Only IMG_1 falls inside the training.
		new File(camera, "IMG_1.png").setLastModified((tp.startTime + end) / 2);
		new File(camera, "IMG_0.png").setLastModified(tp.startTime - 3600000);
		nextTraining(tp);

		openTraining(dir);
		tapRow("share");
		pick("shareTrainingOnFacebook");
		waitFor(PhotoUploadScreen.class);
		button(true);
		waitFor(() -> received(name + "_" + b64("secret1") + ".zip") != null);
		List<String> sent = entries(received(name + "_" + b64("secret1") + ".zip"));
		// The shared zip must carry the training data and only the photo taken during the
		// training.
		assertTrue(sent.toString(), sent.contains("IMG_1.png") && !sent.contains("IMG_0.png") && sent.contains("data.gpb"));
		button(false);

		TrainingMenu2 m = openTraining(dir);
		tapRow("share");
		pick("shareTrainingAsText");
		// Sharing as text sends exactly the training's summary().
		assertEquals(m.training.summary(), sharedText());

		menu("onlineServicesDialog");
		pick("shareDialog");
		pick("sharePositionAsText");
		String[] position = sharedText().split(", ");
		// The shared position is the last fix: 52.0 + 31 × 0.00005 = 52.00155 latitude, with
		// longitude 13.0.
		assertEquals(52.00155, Double.parseDouble(position[0]), 1e-5);
		assertEquals(13.0, Double.parseDouble(position[1]), 1e-4);
	}

	/** The next activity the app started of that class or action (the ones before are passed). */
	static Intent started(String what) {
		// Takes started activities off the shadow application's queue until one matches by action
		// or component class name. Returns null once the queue is empty, and every intent it
		// passes over is gone.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) return i;
		return null;
	}

	static String sharedText() {
		// The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent carries
		// the text in EXTRA_TEXT.
		Intent chooser = started(Intent.ACTION_CHOOSER);
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** What another device of the account sends and gets back in a plan sync. */
	static String syncAsOtherDevice(byte[] plan, long modified) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.trackservice.example/services/syncFileV1.jsp").openConnection();
		// Posts a form with the encoded user and password, id -1, the plan name _current_.tml, the
		// given modification time and the Base64 plan bytes. It returns the server's answer as
		// text.
		c.setDoOutput(true);
		c.getOutputStream().write(("usr=" + b64("ulla") + "&pwd=" + b64("secret1") + "&id=-1&name=_current_.tml&modified=" + modified
				+ "&data=" + Base64.getEncoder().encodeToString(plan)).getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	void syncPlan() throws Exception {
		menu("onlineServicesDialog");
		pick("syncTrainingplanDialog");
		waitFor(TmlSyncScreen.class);
		button(true);
		// Each sync must end with the message string 527 before it is dismissed.
		assertEquals(Strings.getString(527), message(waitFor(InputDialog.class)));
		button(true);
	}

	@Test
	public void trainingPlanIsSyncedUpAndDown() throws Exception {
		startWithAccounts("secret1");
		// the edition that offers the plan sync
		AppConfig.licenseLevel = 6;
		TrainingPlan plan = new TrainingPlan(false);
		plan.title = "Spring";
		plan.saveFile("_current_.tml");
		File local = new File(TrainingPlan.getPlanDirectory(), "_current_.tml");
		// The local plan is made one minute old, so a plan sent by the other device with the
		// current time is newer than it.
		local.setLastModified(System.currentTimeMillis() - 60000);

		syncPlan();
		// The other device sends no data with modified 0 and must get back the plan this device
		// uploaded, titled Spring.
		assertTrue(syncAsOtherDevice(new byte[0], 0).contains("Spring"));

		plan.title = "Summer";
		plan.saveFile("other.tml");
		// The other device now sends a plan titled Summer stamped now. The next sync must replace
		// both core's plan and the local file with it.
		syncAsOtherDevice(Files.readAllBytes(new File(TrainingPlan.getPlanDirectory(), "other.tml").toPath()), System.currentTimeMillis());
		syncPlan();
		assertEquals("Summer", core.getTrainingPlan().title);
		assertTrue(text(local).contains("Summer"));
	}
}
