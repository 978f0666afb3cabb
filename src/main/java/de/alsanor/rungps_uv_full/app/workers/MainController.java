/*
 * Acts as the one app-wide controller between the screen manager, the shared app state and the
 * dialogs. The activity, the view and the power manager are handed in first; initialize then runs
 * once and opens the first enabled user screen. User screen panels are built on demand and cached
 * by key. Every menu pick comes back to handleDialogAction as "key:value:..." text and ends by
 * showing a screen or going back. Long jobs (stop, reset, shutdown, loading) show a progress
 * indicator and run on their own threads.
 */
package de.alsanor.rungps_uv_full.app.workers;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.activity.ActivityTypes;
import app.activity2.PointType;
import app.activity2.TrainingProfile;
import app.alert.monitor.AlertManager;
import app.alert.monitor.NearbyArticleAnnouncer;
import app.alert.monitor.PaceAlerter;
import app.alert.monitor.PointOfInterestAnnouncer;
import app.alert.monitor.TalkingInfoEngine;
import app.alert.monitor.WorkoutAlerter;
import app.ant.session.HeartRateProvider;
import app.config.AppConfig;
import app.core.AppCore;
import app.display.BackgroundLightMode;
import app.geo.units.DistanceUnit;
import app.geo.units.FileUtil;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import app.location.model.IntPoint;
import app.location.tracker.LocationTracker;
import app.map.images.MapImage;
import app.map.images.MapSources;
import app.map.model.FollowMode;
import app.map.navigation.RouteTrack;
import app.net.ProgressBar;
import app.places.search.Waypoint;
import app.settings2.UserProfile;
import app.text.Strings;
import app.tracking.LiveTracker;
import app.training.zones.HeartRateZones;
import app.trainingplan.TrainingPlan;
import app.ui.calendar.CalendarWidget;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.PagedListDialog;
import app.ui.container.LayoutRegistry;
import app.ui.container.LayoutSpec;
import app.upload.TrackUploader;
import app.upload.UploadSite;
import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import de.alsanor.rungps_uv_full.TrainerUV;
import de.alsanor.rungps_uv_full.TrainerUV$MyView;
import de.alsanor.rungps_uv_full.coreuv.gui.notification.NotificationHelper;
import de.alsanor.rungps_uv_full.coreuv.gui.wearable.WearNotifier;
import de.alsanor.rungps_uv_full.coreuv.gui.wearable2.app_connector.WearDataSender;
import de.alsanor.rungps_uv_full.dialogs.DelayedTrainingDialog;
import de.alsanor.rungps_uv_full.dialogs.HrmZonesDialog;
import de.alsanor.rungps_uv_full.dialogs.IntervalTrainingDialog;
import de.alsanor.rungps_uv_full.dialogs.MainMenuScreen;
import de.alsanor.rungps_uv_full.dialogs.NavigationMenu2;
import de.alsanor.rungps_uv_full.dialogs.ProUpgradeHelper;
import de.alsanor.rungps_uv_full.dialogs.ReportExportDialog;
import de.alsanor.rungps_uv_full.dialogs.ReportSettingsDialog;
import de.alsanor.rungps_uv_full.dialogs.RouteSelectDialog;
import de.alsanor.rungps_uv_full.dialogs.SportSelectMenu;
import de.alsanor.rungps_uv_full.dialogs.TrainingLogDialog2;
import de.alsanor.rungps_uv_full.dialogs.TrainingLogDialog3;
import de.alsanor.rungps_uv_full.dialogs.TrainingMenu;
import de.alsanor.rungps_uv_full.dialogs.TrainingMenu2;
import de.alsanor.rungps_uv_full.dialogs.TrainingPlanItemEditor;
import de.alsanor.rungps_uv_full.dialogs.TrainingProfileDialog;
import de.alsanor.rungps_uv_full.dialogs.UserScreensDialog;
import de.alsanor.rungps_uv_full.dialogs.WaypointDialog;
import de.alsanor.rungps_uv_full.dialogs.WaypointListMenu;
import de.alsanor.rungps_uv_full.gui.route.EditRouteScreen;
import de.alsanor.rungps_uv_full.gui.route.GpsConfigMenu;
import de.alsanor.rungps_uv_full.gui.route.MapCacheMenu;
import de.alsanor.rungps_uv_full.gui.route.RatlasFileMenu;
import de.alsanor.rungps_uv_full.gui.route.SettingsMenuDialog;
import de.alsanor.rungps_uv_full.gui.route.SettingsScreen;
import de.alsanor.rungps_uv_full.gui.route.UserConfigPage;
import de.alsanor.rungps_uv_full.gui.route.VoiceSettingsScreen;
import de.alsanor.rungps_uv_full.infoview.MetricRegistry;
import de.alsanor.rungps_uv_full.j.a.d.route.task.RoutePlannerScreen;
import de.alsanor.rungps_uv_full.j.a.f.map.ScreenshotPanel;
import de.alsanor.rungps_uv_full.j.a.f.map.TrainingProfileScreen;
import de.alsanor.rungps_uv_full.routeselect.DialogMenu;
import de.alsanor.rungps_uv_full.routeselect.DownloadableRouteList;
import de.alsanor.rungps_uv_full.routeselect.GpsSportsLoginScreen;
import de.alsanor.rungps_uv_full.routeselect.LiveTrackingMenu;
import de.alsanor.rungps_uv_full.dialogs.TrainingLogScreen;
import de.alsanor.rungps_uv_full.routeselect.PhotoUploadScreen;
import de.alsanor.rungps_uv_full.routeselect.UploadScreen;
import de.alsanor.rungps_uv_full.routeselect.PlaceSearchScreen;
import de.alsanor.rungps_uv_full.routeselect.RouteSearchScreen;
import de.alsanor.rungps_uv_full.routeselect.ShareMenu;
import de.alsanor.rungps_uv_full.routeselect.TmlSyncScreen;
import de.alsanor.rungps_uv_full.routeselect.WikipediaDownloadScreen;
import de.alsanor.rungps_uv_full.screens.Preferences;
import de.alsanor.rungps_uv_full.screens.RouteEntry;
import de.alsanor.rungps_uv_full.tracking.TrackingManager;
import de.alsanor.rungps_uv_full.ui.account.ScreenNavigator;
import license.LicenseChecker;
import help.HelpLauncher;
import ui.skin.SkinManager;

/**
 * The app controller: holds the screen manager and the app state, opens the user screens, starts,
 * laps and stops trainings, and handles every action the menus and dialogs report.
 */
public class MainController {

	/**
	 * Created by the first getInstance call; later calls return the same object.
	 */
	static MainController instance;

	/**
	 * The screen manager: baseLayer holds the user screen and currentScreen holds the dialog shown
	 * over it.
	 */
	MapView screenNavigator = MapView.getInstance();
	AppCore appState = AppCore.getInstance();
	/**
	 * Owns the wake lock; its mode field is the value getBackgroundLightMode reports.
	 */
	BackgroundLight backgroundLightMode = new BackgroundLight();
	WearDataSender wearableConnector;
	boolean initialized = false;
	Activity activity;

	/**
	 * One panel per user screen key, built on first use.
	 */
	Map<String, ScreenshotPanel> screens = new HashMap<String, ScreenshotPanel>();
	/**
	 * The waypoint the map follows in FocusOnUser mode, if any.
	 */
	Waypoint followedWaypoint;

	public static MainController getInstance() {
		if (instance == null) instance = new MainController();
		return instance;
	}

	public void setActivity(TrainerUV activity) {
		this.activity = activity;
	}

	public void setView(TrainerUV$MyView view) {
		screenNavigator.setView(view);
		// Makes this controller the listener of the screen manager.
		screenNavigator.listener = this;
	}

	public void setWearableConnector(WearDataSender connector) {
		wearableConnector = connector;
	}

	public void acquireWakeLock(PowerManager pm) {
		// setPowerManager applies the light mode chosen so far, so alwaysOn takes hold as soon as
		// the power manager arrives.
		backgroundLightMode.setPowerManager(pm);
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Runs on the first draw once the app state is ready, and again while no user screen is shown.
	 */
	public void initialize() {
		// After the first full run this returns at once, so the enabled screen is not reopened on
		// later draws.
		if (initialized) return;
		LocationTracker.setMapView(this);
		// The license level is loaded before any screen opens.
		AppConfig.licenseLevel = new LicenseChecker().loadLicenseLevel();
		Iterator i = Preferences.getInstance().getScreens().iterator();
		while (i.hasNext()) {
			RouteEntry e = (RouteEntry) i.next();
			if (e.isEnabled()) {
				// Only the first enabled entry in preference order opens; if none is enabled, no
				// user screen is set and hasScreen stays false.
				openScreen(e.getKey());
				break;
			}
		}
		if (appState.getAppSettings().isSelectSportOnProgramStartup())
			screenNavigator.setScreen(new SportSelectMenu(false), true);
		// the first start: no configuration file written yet
		if (!new File(appState.getBaseDir(), "configuration.xml").exists()) ScreenNavigator.showSetup();
		initialized = true;
	}

	public boolean hasScreen() {
		return getCurrentScreenHandler() != null;
	}

	/**
	 * Registers the three built-in skins, the skins found in the skins folder and the dashboard
	 * layouts. Each layout is a stack of full-width blocks {columns, rows, row height}, top to
	 * bottom; the same spans serve portrait, square and landscape.
	 */
	public void registerMapStyles() {
		SkinManager.registerSkin("classic", "de.alsanor.rungps_uv_full.theme.ClassicTheme");
		SkinManager.registerSkin("modern", "de.alsanor.rungps_uv_full.theme.ModernTheme");
		SkinManager.registerSkin("night", "de.alsanor.rungps_uv_full.theme.NightTheme");
		SkinManager.scanFilesystemSkins();

		registerLayout("1x1", 1, 1, 1, 1);
		registerLayout("1h+2x5", 2, 1, 1, 2, 2, 5, 1);
		registerLayout("1+1x3+1h", 1, 1, 1, 1, 1, 3, 1, 1, 1, 3);
		registerLayout("1h2+2x5", 2, 1, 1, 1, 2, 5, 1);
		registerLayout("1h+2x1", 2, 1, 1, 2, 2, 1, 1);
		registerLayout("2/3+1/3", 1, 1, 1, 2, 1, 1, 1);
		registerLayout("2x8", 2, 2, 8, 1);
		registerLayout("1h+2x6", 2, 1, 1, 2, 2, 6, 1);
		registerLayout("2x1+2x4", 2, 2, 1, 2, 2, 4, 1);
		registerLayout("2x2+2x4", 2, 2, 2, 1, 2, 4, 1);
		registerLayout("2x2b+2x4", 2, 2, 2, 2, 2, 4, 1);
		registerLayout("1x7+1b+1x3", 1, 1, 7, 1, 1, 1, 2, 1, 3, 1);
		registerLayout("1x6", 1, 1, 6, 1);
		registerLayout("3h+2x3", 2, 1, 3, 1, 2, 3, 1);
		registerLayout("1h+2x3", 2, 1, 1, 2, 2, 3, 1);
		registerLayout("8wx13h+1x8", 8, 1, 1, 13, 8, 1, 1);
	}

	/**
	 * blocks must come in groups of three, and each block's column count must be at least 1; w =
	 * columns / c drops any remainder, so 3 cells in a 4-column grid take 1 column each and leave
	 * the right-hand column empty.
	 */
	static void registerLayout(String name, int columns, int... blocks) {
		short[] spans = new short[0];
		int y = 0;
		// For "1h+2x5" (2 columns): the first block gives one cell (0,0,2,2) and y becomes 2; the
		// second gives ten 1x1 cells at rows 2 to 6, so the grid is 2 wide and 7 rows tall.
		for (int b = 0; b < blocks.length; b += 3) {
			int c = blocks[b], r = blocks[b + 1], h = blocks[b + 2], w = columns / c;
			for (int row = 0; row < r; row++)
				for (int col = 0; col < c; col++) {
					// Each cell adds four shorts: x, y, width and height in grid units.
					spans = Arrays.copyOf(spans, spans.length + 4);
					spans[spans.length - 4] = (short) (col * w);
					spans[spans.length - 3] = (short) (y + row * h);
					spans[spans.length - 2] = (short) w;
					spans[spans.length - 1] = (short) h;
				}
			// y collects the rows of every block so far, so after the loop it is the grid height.
			y += r * h;
		}
		LayoutRegistry.register(new LayoutSpec(name, columns, y, spans, columns, y, spans, columns, y, spans));
	}

	/**
	 * Applies the configured skin and sets the labels the dialogs take from the string table;
	 * textsChanged is true after the text language changed.
	 */
	public void initializeAppState(boolean textsChanged) {
		SkinManager.applySkin(appState.getAppSettings().getSkin());
		InputDialog.setLabels(Strings.get(148), Strings.get(88), Strings.get(148));
		PagedListDialog.setNavLabels("", "", Strings.get(73));
		CalendarWidget.setTitles(Strings.get(100), Strings.get(101), Strings.get(102));
	}

	// SCREENS

	public void openScreen(String key) {
		// Any open dialog is cleared before the screen is swapped.
		screenNavigator.clearScreen();
		screenNavigator.baseLayer = getScreen(key);
		screenNavigator.redraw();
		invalidateView();
	}

	public ScreenshotPanel getScreen(String key) {
		// A panel stays cached until resetScreen or deleteScreen removes its key; the next open
		// then builds a new one.
		ScreenshotPanel p = screens.get(key);
		if (p == null) {
			p = new ScreenshotPanel(new TrainingProfileScreen(), key);
			screens.put(key, p);
		}
		return p;
	}

	public void addScreen(RouteEntry entry) {
		// Builds and caches the panel without showing it.
		getScreen(entry.getKey());
	}

	public ScreenshotPanel getCurrentScreenHandler() {
		if (screenNavigator.baseLayer instanceof ScreenshotPanel)
			return (ScreenshotPanel) screenNavigator.baseLayer;
		return null;
	}

	public void invalidateView() {
		screenNavigator.invalidateView();
	}

	// MAP

	/**
	 * The one map screen, shared by every dashboard slot that shows the map.
	 */
	public de.alsanor.rungps_uv_full.gui.screens.map.MapView getCurrentMapScreen() {
		// Every map slot gets the same object, because this reads the view of the one registered
		// "map" metric and casts it to the map screen class.
		return (de.alsanor.rungps_uv_full.gui.screens.map.MapView) MetricRegistry.getInstance()
				.getMetric("map").getMapView();
	}

	public void setTrainingLayers(FollowMode mode, Waypoint waypoint) {
		getCurrentMapScreen().mapPainter.setMode(mode);
		// followedWaypoint may be null; getFollowedWaypoint hands back what the last call stored.
		followedWaypoint = waypoint;
	}

	public Waypoint getFollowedWaypoint() {
		return followedWaypoint;
	}

	public void setMapCenter(GeoPoint p) {
		getCurrentMapScreen().mapPainter.setCenter(p);
	}

	/**
	 * Top-left corner of the visible map; (0,0) until the map has a size.
	 */
	public GeoPoint getMapTopLeft() {
		return mapCorner(true);
	}

	/**
	 * Bottom-right corner of the visible map; (0,0) until the map has a size.
	 */
	public GeoPoint getMapBottomRight() {
		return mapCorner(false);
	}

	GeoPoint mapCorner(boolean topLeft) {
		de.alsanor.rungps_uv_full.gui.screens.map.MapView map = getCurrentMapScreen();
		int w = map.getWidth(), h = map.getHeight();
		if (w == 0 || h == 0) return new GeoPoint();
		// The painter counts rows from the bottom.
		return map.mapPainter.toGeoPoint(topLeft ? new IntPoint(0, h) : new IntPoint(w, 0),
				appState.getGpsProvider().getLastPosition());
	}

	public GeoPoint getMapCenter() {
		GeoPoint a = getMapTopLeft(), b = getMapBottomRight();
		GeoPoint c = new GeoPoint();
		// A plain average of the corners: corners at latitude 48.2 and 48.0 give 48.1. Before the
		// map has a size, both corners are default points, so the centre is too.
		c.lat = (a.lat + b.lat) / 2;
		c.lon = (a.lon + b.lon) / 2;
		return c;
	}

	public void clearMap() {
		getCurrentMapScreen().loadSettings();
	}

	// SENSORS, LIGHT

	public boolean toggleSensorRecording(boolean on) {
		HeartRateProvider hr = appState.getHeartRateProvider();
		// The result is the new recording state: the connect result when switching on, and always
		// false when switching off.
		if (on) return hr.connect();
		hr.close(true);
		return false;
	}

	public boolean toggleTrackingRecording(boolean on) {
		if (on) return appState.getGpsProvider().connect();
		appState.getGpsProvider().disconnect();
		return false;
	}

	public BackgroundLightMode getBackgroundLightMode() {
		return backgroundLightMode.mode;
	}

	public void setBackgroundLightMode(BackgroundLightMode mode) {
		backgroundLightMode.setMode(mode);
	}

	/**
	 * Steps to the next mode (the footer button).
	 */
	public void refreshBackgroundLightMode() {
		BackgroundLightMode[] modes = BackgroundLightMode.values();
		// Steps through the enum in declared order and wraps around: with three modes, ordinal 2
		// goes to (2 + 1) % 3 = 0.
		setBackgroundLightMode(modes[(getBackgroundLightMode().ordinal() + 1) % modes.length]);
	}

	public void releaseBackgroundLight() {
		// Lights the screen for the event period; in modes other than onEvents nothing happens.
		backgroundLightMode.lightForEvent();
	}

	// TRAINING

	/**
	 * Toggles the training. From the app itself a configured start delay first shows the
	 * countdown, which calls this again when it runs out.
	 */
	public void startTraining(boolean fromOutside) {
		TrainingProfile tp = appState.getTracker();
		// A running stopwatch means this call stops the training, on its own thread while the
		// progress indicator shows.
		if (tp.getStopwatch().isPrimaryRunning()) {
			ProgressUi.showProgress();
			new StopTrainingThread(this).start();
			return;
		}
		if (!fromOutside && appState.getAppSettings().getTrainingStartDelay() > 0
				&& !(screenNavigator.currentScreen instanceof DelayedTrainingDialog)) {
			screenNavigator.setScreen(new DelayedTrainingDialog(), true);
			return;
		}
		// The interval timer and pace alerter are reset after the start event so they measure from
		// this start; the notification's toggle action is then refreshed.
		tp.addEvent(PointType.TrainingStart, false);
		TalkingInfoEngine.getInstance().resetIntervalTimer();
		PaceAlerter.getInstance().reset();
		NotificationHelper.getInstance().refreshToggleAction();
	}

	public void recordLap() {
		TrainingProfile tp = appState.getTracker();
		// A lap press while the stopwatch is not running is ignored.
		if (tp.getStopwatch().isPrimaryRunning())
			tp.addEvent(PointType.Lap, false);
	}

	/**
	 * Synchronous, so the caller finds the new training right after.
	 */
	public void startNewTraining() {
		// run() rather than start(), so the reset happens on the caller's thread before this
		// returns.
		new ResetTrainingThread(this).run();
	}

	/**
	 * Quits the app (the watch's quit command).
	 */
	public void stopTraining() {
		ProgressUi.showProgress();
		// The same shutdown the menu's confirmed quit uses.
		new ShutdownThread(this).start();
	}

	/**
	 * Uploads a stopped training to every site the user profile marks for automatic upload.
	 */
	static void autoUploadIfDue(MainController app, TrainingProfile tp, boolean force) {
		UserProfile up = app.appState.getUserProfile();
		// flags and sites are paired by index, so the two arrays must keep the same length and
		// order.
		String[] flags = { "gpsSportAutoUpload", "fensaNexAutoUpload", "googleFitAutoUpload", "dropboxAutoUpload" };
		UploadSite[] sites = { UploadSite.GPSSPORT, UploadSite.FENSANEX, UploadSite.GOOGLEFIT, UploadSite.DROPBOX };
		for (int i = 0; i < flags.length; i++)
			if (up.getExtendedBoolean(flags[i], false))
				new TrackUploader(tp, new ProgressBar(), false, false, sites[i]).upload();
	}

	/**
	 * The checks that follow a running training; ControllerObserver runs them once a second.
	 */
	public void runPeriodicChecks() {
		// No check runs until the cache is ready.
		if (!appState.isCacheReady()) return;
		// The tracking update runs first, so the alerts and announcements below see the latest
		// position.
		TrackingManager.getInstance().onLocationUpdate();
		AlertManager.getInstance().onQualityChanged(appState.getGpsProvider().getFixState());
		PaceAlerter.getInstance().checkPace();
		WorkoutAlerter.getInstance().checkWorkout();
		TalkingInfoEngine talking = TalkingInfoEngine.getInstance();
		talking.checkLapProgress();
		// the voice settings' battery warning switch is read nowhere else
		if (talking.getSpeakBatteryWarning()) talking.checkBatteryLevel();
		NearbyArticleAnnouncer.getInstance().announceArticle();
		PointOfInterestAnnouncer.getInstance().announceNearby();
		// Wearable data is sent only once a connector has been set.
		if (wearableConnector != null) wearableConnector.sendData();
		WearNotifier.getInstance().refreshNotification(false);
	}

	// DIALOG ACTIONS

	void show(ContainerWidget w) {
		screenNavigator.setScreen(w, true);
	}

	void close() {
		screenNavigator.clearScreen();
		invalidateView();
	}

	/**
	 * Back to the screen the dialog came from, else to the user screen.
	 */
	void back(ContainerWidget screen) {
		// getChild is the screen this dialog was opened from; with none, the user screen shows
		// again.
		if (screen.getChild() != null) show(screen.getChild());
		else close();
	}

	void confirm(String key, String text) {
		// '|' becomes a space in the question, and the prompt gets a question mark; the answer
		// returns with the same key.
		String s = text.replace('|', ' ');
		show(new InputDialog(2, key, s, s + "?"));
	}

	void showTrainingLog(Thread refresh) {
		// The progress indicator is shown before the refresh thread starts.
		ProgressUi.showProgress();
		refresh.start();
	}

	/**
	 * Called by the screen manager for every menu pick, button and text input ("key:value") of
	 * the current screen. Every path ends by showing a screen or going back to the user screen.
	 */
	public void handleDialogAction(String action, boolean flag, ContainerWidget screen) {
		// A null or empty action, such as a cancelled dialog, just goes back.
		if (action == null || action.length() == 0) {
			back(screen);
			return;
		}
		// A typed ':' comes as "&colon;", so the parts are split first and decoded after.
		String[] p = action.split(":", -1);
		for (int i = 0; i < p.length; i++) p[i] = p[i].replace("&colon;", ":");
		String key = p[0];
		// v is null only when the action has no colon at all.
		String v = p.length > 1 ? p[1] : null;
		ContainerWidget child = screen.getChild();
		// true when the action comes from a list menu, which is how the confirm cases tell the
		// first pick (ask) from the answer (act on flag).
		boolean menu = screen instanceof PagedListDialog;
		TrainingProfile tp = appState.getTracker();

		switch (key) {
		// main menu
		case "trainingLogDialog":
			// The refresh thread depends on where the pick came from: a list menu, the training
			// profile dialog, or anything else.
			showTrainingLog(menu ? new RefreshRouteThread(this)
					: screen instanceof TrainingProfileDialog ? new RefreshSummaryThread(this)
					: new RefreshWorkoutThread(this));
			return;
		case "trainingDialog": show(new TrainingMenu()); return;
		case "navigateDialog": show(new NavigationMenu2()); return;
		case "voiceDialog": show(new VoiceSettingsScreen()); return;
		case "onlineServicesDialog": show(new DialogMenu()); return;
		case "waypointsDialog":
			if (menu) show(new WaypointListMenu(false));
			else back(screen);
			return;
		case "heartRateZonesDialog": show(new HrmZonesDialog()); return;
		case "intervalTraining": show(new IntervalTrainingDialog()); return;
		case "gpsDialog":
			if (menu) show(new GpsConfigMenu());
			else back(screen);
			return;
		case "screensDialog": show(new UserScreensDialog(false)); return;
		case "configurationDialog": show(new SettingsMenuDialog()); return;
		case "reportsDialog": show(new ReportSettingsDialog()); return;
		case "buyProVersionDialog":
			ProUpgradeHelper.openProInPlayStore();
			close();
			return;
		case "openChangelog":
			HelpLauncher.openLocalizedHelp("changelog", appState.getAppSettings().getTextLanguage());
			close();
			return;
		case "aboutDialog": show(new MainMenuScreen()); return;
		case "quitApplication":
			// The menu pick asks first; the answer returns with the same key, where flag true
			// shuts down and false goes back.
			if (menu) confirm(key, Strings.get(192));
			else if (flag) {
				ProgressUi.showProgress();
				new ShutdownThread(this).start();
			} else back(screen);
			return;

		// current training
		case "newTrainingConfirm":
			if (menu) confirm(key, Strings.get(416));
			else if (flag) {
				ProgressUi.showProgress();
				new ResetTrainingThread(this).start();
				close();
			} else back(screen);
			return;
		case "editTrainingTitle":
		case "editTrainingDescription":
		case "editTrainingDistance":
			// Without a value the pick opens a text input prefilled with the current field; its
			// input returns as "key:value" to the branch below.
			if (v == null) {
				if (!flag) back(screen);
				else if (key.equals("editTrainingTitle")) show(new TextInputItem(key, Strings.get(417), tp.getName2()));
				else if (key.equals("editTrainingDescription")) show(new TextInputItem(key, Strings.get(419), tp.description));
				else show(new TextInputItem(key, Strings.get(873), GeoFormat.formatDistance(tp.manualDistance / 1000.0)));
				return;
			}
			if (key.equals("editTrainingTitle")) tp.setName(v);
			else if (key.equals("editTrainingDescription")) tp.description = v;
			else try {
				// typed in the display unit, stored in metres
				tp.manualDistance = Double.parseDouble(v.replace(',', '.')) * 1000
						/ (GeoFormat.distanceUnit == DistanceUnit.METERS ? 1.0 : 0.621371);
			} catch (NumberFormatException e) {
			}
			// Saved after any of the three edits, including an unparsed distance.
			tp.saveTrainingXml(null);
			close();
			return;
		case "selectTrainingSport": show(new SportSelectMenu(false)); return;

		// navigation
		case "selectRouteDialog": show(new RouteSelectDialog()); return;
		case "createRouteDialog": show(new RoutePlannerScreen()); return;
		case "selectWaypointDialog": show(new WaypointListMenu(true)); return;
		case "navigateBack":
		case "sameWayBack":
			// Both keys build a route from the current training and open the navigator screen.
			appState.getRouteNavigator().setRoute(new RouteTrack(tp, true, true));
			openScreen("navigator");
			return;
		case "searchPlace":
			// The input dialog returns "searchPlaceDo:query", prefilled with the last query.
			show(new TextInputItem("searchPlaceDo", Strings.get(632), PlaceSearchScreen.lastQuery));
			return;
		case "searchPlaceDo":
			if (v == null) back(screen);
			else {
				ProgressUi.showProgress();
				// The loading thread gets the query text.
				new LoadFileThread(this, v).start();
			}
			return;
		case "resetNavigation":
			appState.getRouteNavigator().setRoute(null);
			back(screen);
			return;
		case "navigatorScreen": openScreen("navigator"); return;

		// online services
		case "trackingDialog": show(new LiveTrackingMenu()); return;
		case "uploadAllDialog": show(new GpsSportsLoginScreen()); return;
		case "trainingUpload": show(new UploadScreen(false, appState.getTracker())); return;
		case "shareDialog": show(new ShareMenu(null)); return;
		case "findFriendsDialog":
			ProgressUi.showProgress();
			new FindNearbyThread(this).start();
			return;
		case "findRoutesDialog":
			RouteSearchScreen search = new RouteSearchScreen();
			search.setStartPoint(appState.getGpsProvider().getLastPosition());
			show(search);
			return;
		case "findWikipediaDialog": show(new WikipediaDownloadScreen()); return;
		case "syncTrainingplanDialog": show(new TmlSyncScreen()); return;
		case "osmDownloadDialog":
			ProgressUi.showProgress();
			new ShowMenuThread(this).start();
			return;
		case "shareTrainingOnFacebook":
			// A training put in the screen's tag, as when sharing from the log, is used instead of
			// the current one.
			show(new PhotoUploadScreen(screen.getTag() != null ? (TrainingProfile) screen.getTag() : tp));
			return;
		case "shareTrainingAsText":
		case "sharePositionAsText": {
			GeoPoint pos = appState.getGpsProvider().getLastPosition();
			String text = key.equals("sharePositionAsText")
					? GeoFormat.formatPrecise(pos.lat) + ", " + GeoFormat.formatPrecise(pos.lon)
					: (screen.getTag() != null ? (TrainingProfile) screen.getTag() : tp).summary();
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, text);
			// Without an activity nothing is sent, yet the dialog still closes.
			if (activity != null) activity.startActivity(Intent.createChooser(send, AppConfig.appName));
			close();
			return;
		}
		case "loadRouteFromURL":
			if (flag) ((DownloadableRouteList) child).startLoad();
			else back(screen);
			return;
		case "openWikipediaArticleInBrowser":
			if (flag && v != null) HelpLauncher.openUrl(action.substring(key.length() + 1).replace("&colon;", ":"), false);
			back(screen);
			return;
		case "setLiveTrackingInterval": {
			// The live tracking menu is either this screen or the screen it came from.
			LiveTrackingMenu m = (LiveTrackingMenu) (screen instanceof LiveTrackingMenu ? screen : child);
			LiveTracker.getInstance().setInterval(m.getIntervalSeconds());
			if (m.isSaveChecked())
				appState.getUserProfile().setExtendedParameter("liveTrackingInterval", String.valueOf(m.getIntervalSeconds()));
			back(screen);
			return;
		}

		// settings
		case "setUserName":
		case "setPassword":
		case "setGpsiesUserName":
		case "setGpsiesPassword":
		case "setOsmUserName":
		case "setOsmPassword":
			// A value equal to the five-star mask is skipped, so an untouched masked field keeps
			// the stored entry.
			if (v != null && !"*****".equals(v)) {
				UserProfile up = appState.getUserProfile();
				if (key.equals("setUserName")) up.userName = v;
				else if (key.equals("setPassword")) up.password = v;
				else if (key.equals("setGpsiesUserName")) up.gpsiesUserName = v;
				else if (key.equals("setGpsiesPassword")) up.gpsiesPassword = v;
				else if (key.equals("setOsmUserName")) up.osmUserName = v;
				else up.osmPassword = v;
				up.save();
			}
			// The account page the input came from redraws its items after the change.
			if (child instanceof UserConfigPage) ((UserConfigPage) child).refreshAccountItems();
			back(screen);
			return;
		case "settingsDialog":
			// The third part goes to the settings screen; with fewer parts nothing changes.
			if (p.length > 2) ((SettingsScreen) child).onDistanceLapDetectionChanged(p[2]);
			back(screen);
			return;
		case "setLiveTrackingURL":
			if (v != null) appState.getAppSettings().setLiveTrackingUrl(v);
			back(screen);
			return;
		case "resetLiveTrackingURL":
			if (flag) appState.getAppSettings().setLiveTrackingUrl(LiveTracker.defaultPingUrl);
			back(screen);
			return;
		case "setScreenTitle":
			if (v != null) ((EditRouteScreen) child).renameRoute(v);
			back(screen);
			return;
		case "resetScreen":
		case "deleteScreen":
			// Needs a confirmed answer and a screen key; the cached panel is dropped after the
			// preferences are saved, so the next open rebuilds it.
			if (flag && v != null) {
				Preferences prefs = Preferences.getInstance();
				if (key.equals("resetScreen")) {
					prefs.findScreen(v).resetToDefault();
					((EditRouteScreen) child).reload();
				} else prefs.removeScreen(v);
				prefs.save();
				screens.remove(v);
			}
			back(screen);
			return;
		case "selectIB":
			// The second and third parts go to the metric registry.
			if (flag && p.length > 2) MetricRegistry.getInstance().setPreference(p[1], p[2], true);
			back(screen);
			return;
		case "emptyOnlineMapCache":
			if (flag) {
				// The folder name comes from the user profile, else from the default map source;
				// the folder is the dot-prefixed one under the map image directory and is created
				// again after deletion.
				String dirName = appState.getUserProfile().getExtendedString("osmTilesType", MapSources.getInstance().getDefault().dirName);
				FileUtil.deleteRecursively(new File(MapImage.getMapImageDir(), "." + dirName));
				((MapCacheMenu) child).createCacheFolder();
			}
			back(screen);
			return;
		case "deleteRatlasFile":
			if (flag) ((RatlasFileMenu) child).deleteRatlasFile();
			back(screen);
			return;
		case "sportSelect":
			if (v != null) tp.sport = v;
			back(screen);
			return;
		case "sportRemove":
		case "newSport":
			if (v != null) {
				ActivityTypes sports = appState.getActivityTypes();
				// The list is sorted and saved after either change.
				if (key.equals("newSport")) sports.add(v);
				else sports.remove(v);
				sports.sortActivities();
				sports.saveActivities();
			}
			back(screen);
			return;
		case "enterLicenceNow":
			// A typed key is written, the license level reloaded and the about screen shown; a
			// bare confirm asks for the key with the same action key, so the answer returns here.
			if (v != null) {
				LicenseChecker lc = new LicenseChecker();
				lc.writeKey(v);
				AppConfig.licenseLevel = lc.loadLicenseLevel();
				show(new MainMenuScreen());
			} else if (flag) show(new TextInputItem(key, Strings.get(291), ""));
			else back(screen);
			return;

		// waypoint editor
		case "setWaypointName":
			if (v != null) ((WaypointDialog) child).setName(v);
			back(screen);
			return;
		case "setWaypointLatitude":
			if (v != null) ((WaypointDialog) child).parseLatitude(v);
			back(screen);
			return;
		case "setWaypointLongitude":
			if (v != null) ((WaypointDialog) child).parseLongitude(v);
			back(screen);
			return;
		case "setWaypointToCurrentPos":
			if (flag) ((WaypointDialog) child).useCurrentPosition();
			back(screen);
			return;
		case "setWaypointToCursorPos":
			if (flag) ((WaypointDialog) child).useMapCenter();
			back(screen);
			return;
		case "deleteWaypoint":
			if (flag) {
				((WaypointDialog) child).removeFromList();
				show(new WaypointListMenu(false));
			} else back(screen);
			return;

		// training log, plans, reports
		case "manualTrainingProfileDialog":
			// v names the field and p[2] holds its value; with fewer than three parts nothing
			// changes.
			if (p.length > 2) {
				TrainingProfileDialog d = (TrainingProfileDialog) child;
				if (v.equals("title")) d.setName(p[2]);
				else if (v.equals("description")) d.setDescription(p[2]);
				else if (v.equals("duration")) d.setDuration(p[2]);
				else if (v.equals("distance")) d.setDistance(p[2]);
				else if (v.equals("calories")) d.setCalories(p[2]);
			}
			back(screen);
			return;
		case "trainingPlanDialog":
			if (v != null) appState.getTrainingPlan().title = v;
			show(new TrainingLogDialog3());
			return;
		case "newTrainingPlan":
			// A confirmed answer sets a new empty plan; either way the plan screen shows next.
			if (flag) appState.setTrackFile(new TrainingPlan(false));
			show(new TrainingLogDialog3());
			return;
		case "loadTrainingPlan":
			show(flag ? new TrainingLogDialog2() : new TrainingLogDialog3());
			return;
		case "trainingPlanItemDialog":
			if (v != null) ((TrainingPlanItemEditor) child).setDescription(v);
			back(screen);
			return;
		case "startTrainingFromPlan":
			if (flag) {
				((TrainingPlanItemEditor) child).saveItem();
				close();
			} else back(screen);
			return;
		case "deleteTrainingPlanItem":
			if (flag) {
				// v is the item index and must be a number, or parseInt throws; the plan is saved
				// to its fixed working file.
				appState.getTrainingPlan().removeItem(Integer.parseInt(v));
				appState.getTrainingPlan().saveFile("_current_.tml");
			}
			// The log is invalidated and refreshed whether or not anything was deleted.
			TrainingLogScreen.getInstance().invalidate();
			showTrainingLog(new RefreshWorkoutThread(this));
			return;
		case "deleteTraining":
			if (flag) {
				// v is the path of the training to delete, folder and all.
				FileUtil.deleteRecursively(new File(v));
			}
			TrainingLogScreen.getInstance().invalidate();
			showTrainingLog(new RefreshWorkoutThread(this));
			return;
		case "deleteRoute":
			// v is a file name inside the route store's directory.
			if (flag) new File(appState.getRouteNavigator().getRouteStore().getDirectory(), v).delete();
			show(new RouteSelectDialog());
			return;
		case "setSelectRouteDialogSearchFilter":
			if (v != null) ((RouteSelectDialog) child).setFilter(v);
			back(screen);
			return;
		case "setReportUseIndividualPeriod": {
			ReportSettingsDialog settings = (ReportSettingsDialog) child;
			settings.setIndividualPeriod(flag);
			UserProfile up = appState.getUserProfile();
			Calendar end = Calendar.getInstance();
			// Stored dates win; otherwise the end is now and the start is one month before it, so
			// an end of 15 March gives a start of 15 February.
			end.setTimeInMillis(up.getExtendedLong("reportEndDateMillis", end.getTimeInMillis()));
			Calendar start = (Calendar) end.clone();
			start.add(Calendar.MONTH, -1);
			start.setTimeInMillis(up.getExtendedLong("reportStartDateMillis", start.getTimeInMillis()));
			settings.setStartDate(start);
			settings.setEndDate(end);
			ReportExportDialog export = new ReportExportDialog();
			export.setChild(settings);
			show(export);
			// The analysis starts after the export dialog is shown, and the settings are set as
			// the screen it returns to.
			export.startAnalysis(null, false);
			return;
		}
		case "exportGeneralReportAsZip":
		case "exportTrainingReportAsZip":
			if (flag) {
				String result = child instanceof ReportExportDialog ? ((ReportExportDialog) child).getAnalyzerStatus()
						: ((TrainingMenu2) child).getAnalyzerStatus();
				// The result dialog answers with "returnToParent" and has the exporting screen as
				// its child, so closing it returns there.
				InputDialog d = new InputDialog(1, "returnToParent", Strings.get(222), result);
				d.setChild(child);
				show(d);
			} else back(screen);
			return;
		case "returnToParent":
			// v and the optional third part go to the screen that opened the dialog.
			if (v != null && child != null) child.configure(v, p.length > 2 ? p[2] : null, null, flag);
			// Goes back only if configure left this dialog on screen; if configure showed another
			// screen, that one stays.
			if (screenNavigator.currentScreen == screen) back(screen);
			return;

		// intervals, heart-rate zones
		case "saveIntervals":
			if (v != null) {
				appState.getIntervalTraining().setTitle(v);
				// Saved under the title plus ".iml".
				appState.getIntervalTraining().saveIntervals(v + ".iml");
			}
			show(new IntervalTrainingDialog());
			return;
		case "resetIntervalTraining":
			if (flag) appState.getIntervalTraining().reset();
			show(new IntervalTrainingDialog());
			return;
		case "editMinHR":
		case "editMaxHR":
		case "editHRZones":
			// A number that doesn't parse skips the change and the save; the zones dialog shows
			// again either way.
			if (v != null) try {
				HeartRateZones zones = tp.getHeartRateZones();
				if (key.equals("editMinHR")) zones.setRestingHeartRate(Integer.parseInt(v.trim()), true);
				else if (key.equals("editMaxHR")) zones.setMaximumHeartRate(Integer.parseInt(v.trim()), true);
				else zones.setZoneHeartRatesFromString(v);
				zones.saveSettings();
			} catch (NumberFormatException e) {
			}
			show(new HrmZonesDialog());
			return;

		default:
			// An unknown key goes back.
			back(screen);
		}
	}
}
