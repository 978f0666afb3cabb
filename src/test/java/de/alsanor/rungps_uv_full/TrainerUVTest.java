/*
 * Starts the app under Robolectric as a device would, then checks what the user sees and can
 * reach. This covers the splash and foreground notification, the base screen and the location
 * prompt, and every main menu entry. It also covers a training started, lapped and stopped from
 * the footer and saved to disk, and the licence level of a new install. start builds TrainerUV,
 * takes the service intent it issued, creates that service and finds the app's own view. tap, draw
 * and waitFor then drive that view, the main looper and the app's background threads, and tearDown
 * destroys both components so the next test starts afresh.
 */
package de.alsanor.rungps_uv_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowService;

import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.config.AppConfig;
import app.core.AppCore;
import app.ui.calendar.PagedListDialog;
import app.ui.widget.BaseWidget;
import d.a.a.a.map.MapView;
import de.alsanor.rungps_uv_full.dialogs.AppDriver;
import de.alsanor.rungps_uv_full.dialogs.ProUpgradeHelper;
import de.alsanor.rungps_uv_full.dialogs.TrainingDialogMenu;
import de.alsanor.rungps_uv_full.j.a.f.map.ScreenshotPanel;

/**
 * The app as Robolectric starts it: TrainerUV, the service it starts, its first screen and what
 * the footer reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainerUVTest {

	/**
	 * Every draw uses this screen size, and the footer and button positions are derived from H and
	 * W.
	 */
	static final int W = 480, H = 800;

	Application app;
	ActivityController<TrainerUV> activity;
	ServiceController<TrainerUVService> service;
	/**
	 * This is the app's own view, the one the tests hand touch, key and draw calls to.
	 */
	TrainerUV$MyView view;
	/**
	 * The first activity TrainerUV started, taken during start so that appStarts can check it was
	 * the splash.
	 */
	Intent splashIntent;

	/** Starts TrainerUV with its permissions granted, then the service it asked for. */
	TrainerUV start(boolean locationOn) {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(lm).setLocationEnabled(locationOn);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
		// Reset so every test sees the path where TrainerUV opens the splash. As a static it would
		// otherwise carry over from an earlier test in the same JVM.
		TrainerUV.splashShown = false;
		activity = Robolectric.buildActivity(TrainerUV.class).setup();
		splashIntent = shadowOf(activity.get()).getNextStartedActivity();
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		// Robolectric records startService calls without running them, so the test builds the
		// service itself from the intent TrainerUV issued.
		assertEquals(TrainerUVService.class.getName(), serviceIntent.getComponent().getClassName());
		service = Robolectric.buildService(TrainerUVService.class, serviceIntent).create().startCommand(0, 1);
		// The cast expects the app's view to be the first child of the content frame.
		view = (TrainerUV$MyView) ((android.view.ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
		// Drawn once before clearing, so the screens this first draw opens exist to be cleared.
		draw();
		// the set-up pages of the first start: AccountPagesTest goes through them
		MapView.getInstance().clearScreen();
		return activity.get();
	}

	void draw() {
		view.draw(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)));
	}

	/** Touches the view where the app's own touch handling gets it. */
	void tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Both events go straight to onTouchEvent at the same point, 50 ms apart.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	int dp(int v) {
		return MapView.dpToPixelsInt(v);
	}

	/** Top of the footer: the panel gives it its bottom 32 dp. */
	int footerTop() {
		// For example, at a density of 2.0 the footer top is 800 - 64 = 736.
		return H - (int) (32.0 * MapView.density);
	}

	/** Lets the main looper and the app's worker threads run until the condition holds. */
	void waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
		// Tries at most 200 rounds 50 ms apart, about ten seconds, idling the looper each round.
		// The final assertion fails the test if the condition never held.
		for (int i = 0; i < 200 && !c.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(c.call());
	}

	static Vector menuItems(Object menu) throws Exception {
		// The field is read by reflection, so renaming it in PagedListDialog breaks these tests at
		// run time, not at compile time.
		Field f = PagedListDialog.class.getDeclaredField("items");
		f.setAccessible(true);
		return (Vector) f.get(menu);
	}

	String current() {
		// Returns an empty string when no dialog is shown, which the menu test expects for the
		// changelog entry.
		return MapView.getInstance().currentScreen == null ? ""
				: MapView.getInstance().currentScreen.getClass().getSimpleName();
	}

	@After
	public void tearDown() {
		// Both are null-checked, since a test can fail inside start before they are assigned.
		if (service != null) service.destroy();
		// Lifecycle calls are skipped for an activity that is already destroyed.
		if (activity != null && !activity.get().isDestroyed()) activity.pause().stop().destroy();
	}

	@Test
	public void appStarts() {
		TrainerUV trainer = start(false);

		assertEquals(Splash.class.getName(), splashIntent.getComponent().getClassName());
		// The splash is built from the captured intent, so it gets whatever extras TrainerUV put
		// into it.
		Splash splash = Robolectric.buildActivity(Splash.class, splashIntent).setup().get();
		String logo = ((TextView) splash.findViewById(R.id.splash_logo)).getText().toString();
		assertEquals("GPS Trainer 1.0  build 1", logo);

		ShadowService s = shadowOf(service.get());
		// The service must have gone to the foreground under id 496, the id the notification tests
		// read the posted notification by.
		assertEquals(496, s.getLastForegroundNotificationId());
		assertNotNull(s.getLastForegroundNotification());

		// the first enabled user screen is the base layer, with the footer at its bottom
		ScreenshotPanel panel = (ScreenshotPanel) MapView.getInstance().baseLayer;
		assertEquals("recorder", panel.getName());
		assertEquals(H, panel.getHeight());
		assertEquals(W, panel.getWidth());

		// location is off: the app asks to turn it on
		AlertDialog gpsDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(gpsDialog);
		assertTrue(gpsDialog.isShowing());
	}

	@Test
	public void mainMenuEntriesReachTheirScreens() throws Exception {
		TrainerUV trainer = start(true);
		// With location on, no dialog asks to enable it.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the menu button sits at the right end of the footer
		tap(W - dp(17), footerTop() + dp(14));
		assertEquals("TrainingDialogMenu", current());

		Map<String, String> targets = new HashMap<String, String>();
		targets.put("trainingLogDialog", "TrainingLogScreen");
		targets.put("trainingDialog", "TrainingMenu");
		targets.put("navigateDialog", "NavigationMenu2");
		targets.put("voiceDialog", "VoiceSettingsScreen");
		targets.put("onlineServicesDialog", "DialogMenu");
		targets.put("waypointsDialog", "WaypointListMenu");
		targets.put("heartRateZonesDialog", "HrmZonesDialog");
		targets.put("intervalTraining", "IntervalTrainingDialog");
		targets.put("gpsDialog", "GpsConfigMenu");
		targets.put("screensDialog", "UserScreensDialog");
		targets.put("configurationDialog", "SettingsMenuDialog");
		targets.put("openChangelog", "");
		targets.put("aboutDialog", "MainMenuScreen");
		targets.put("quitApplication", "InputDialog");

		// Each entry key maps to the simple class name of the screen it opens. The size check
		// makes an added or removed menu entry fail the test until the map is updated.
		Vector items = menuItems(MapView.getInstance().currentScreen);
		assertEquals(targets.size(), items.size());
		for (int i = 0; i < items.size(); i++) {
			// A new menu is shown for each entry, because the previous entry's screen replaced it.
			// Items are taken by index, so each one is tried once in menu order.
			TrainingDialogMenu menu = new TrainingDialogMenu();
			MapView.getInstance().setScreen(menu, true);
			BaseWidget item = (BaseWidget) menuItems(menu).get(i);
			final String expected = targets.get(item.title);
			// Fails with the entry key as the message when the map has no expected screen for it.
			assertNotNull(item.title, expected);
			// notifyListener reports the entry as a tap would. The result is awaited rather than
			// checked at once, so a screen opened later through the looper or a thread still
			// counts.
			item.notifyListener();
			waitFor(() -> current().equals(expected));
		}
		// the changelog opens in the app's page viewer
		Intent help = shadowOf(trainer).getNextStartedActivity();
		assertEquals("de.alsanor.framework.rungps.coreuv.gui.android.HTMLViewerActivity",
				help.getComponent().getClassName());
		// The confirmation is still showing, so the quit entry was the last one tried. Its dialog
		// title is the entry key.
		assertEquals("quitApplication", MapView.getInstance().currentScreen.title);
	}

	@Test
	public void trainingIsRecordedFromTheFooter() throws Exception {
		TrainerUV trainer = start(true);
		AppCore core = AppCore.getInstance();
		// A zero delay makes the tap start the stopwatch at once rather than after the configured
		// delay.
		core.getAppSettings().setTrainingStartDelay(0);
		int buttonY = footerTop() + dp(14);

		// start: left of it only the screen list button
		tap(dp(2) + dp(43) + dp(14), buttonY);
		final TrainingProfile tp = core.getTracker();
		assertTrue(tp.getStopwatch().isPrimaryRunning());

		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		for (int i = 0; i < 8; i++) {
			// Each fix is 0.0005 degrees of latitude, about 55 m, north of the last, so the eighth
			// fix is at 52.0035.
			AppDriver.fix(lm, 52.0 + i * 0.0005);
			// a lap half way, from the notification's split button
			if (i == 3) {
				// actions[1] is the split button. Idling right after sending it takes the lap
				// before the remaining fixes arrive.
				shadowOf(service.get()).getLastForegroundNotification().actions[1].actionIntent.send();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		assertEquals(1, tp.getLaps().size());

		// stop: the same button
		tap(dp(2) + dp(43) + dp(14), buttonY);
		// the stop thread halts the watch first and writes the files after it
		waitFor(() -> !tp.getStopwatch().isPrimaryRunning() && new File(tp.getTrainingDir(), "training.xml").exists());
		String dir = tp.getTrainingDir();
		assertTrue(new File(dir, "data.gpb").exists());
		assertTrue(new File(dir, "training.xml").exists());
		TrainingProfile back = new TrainingProfile();
		// loadFrom is expected to return null for the folder just written.
		assertNull(back.loadFrom(dir));
		double lastLat = 0;
		for (Object o : back.getEntries())
			if (((TrackPoint) o).position != null) lastLat = Math.max(lastLat, ((TrackPoint) o).position.lat);
		assertEquals(52.0035, lastLat, 0.0006); // the path filter may still hold the newest fix

		// a new training starts empty
		de.alsanor.rungps_uv_full.app.workers.MainController.getInstance().startNewTraining();
		// startNewTraining replaces the tracker object rather than clearing it, so tp still holds
		// the saved training.
		assertTrue(core.getTracker() != tp);
		assertEquals(0, core.getTracker().getEntries().size());

		// quit through the footer's back key: confirm, then the shutdown path finishes the activity
		view.onKeyUp(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals("quitApplication", MapView.getInstance().currentScreen.title);
		// Reports the same key and flag that the dialog's confirm button would.
		MapView.getInstance().onToggle("quitApplication", true);
		waitFor(() -> trainer.isFinishing());
		// By the time the activity is finishing, the shutdown path has set licenseChecked.
		assertTrue(AppConfig.licenseChecked);
	}

	@Test
	public void newInstallHasTheEditionsLicence() throws Exception {
		start(true);
		// no key file: the edition TrainerUV sets is the level
		assertEquals(5, AppConfig.licenseLevel);
		// At level 5 no upgrade dialog is shown, and no alert is left behind.
		assertFalse(ProUpgradeHelper.showProUpgradeDialog());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the main menu offers neither the reports (6 and up) nor the upgrade (4 only)
		Vector<String> keys = new Vector<String>();
		for (Object item : menuItems(new TrainingDialogMenu()))
			keys.add(((BaseWidget) item).title);
		assertTrue(keys.contains("trainingLogDialog"));
		assertFalse(keys.contains("reportsDialog"));
		assertFalse(keys.contains("buyProVersionDialog"));
		// the trial starts with the first look
		assertEquals(14, new license.LicenseChecker().getRemainingDays());
		// the edition that offers the upgrade (set here by the test) asks, with the icon by its number
		AppConfig.licenseLevel = 4;
		assertTrue(ProUpgradeHelper.showProUpgradeDialog());
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		// The upgrade dialog's icon view, found through the platform id, must hold a drawable.
		assertNotNull(((ImageView) upgrade.findViewById(android.R.id.icon)).getDrawable());
	}
}
