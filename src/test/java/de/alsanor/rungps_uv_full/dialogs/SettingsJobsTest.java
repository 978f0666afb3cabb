/*
 * Opens each settings page from the main menu through settings(), changes values with the page's
 * own widgets, then checks where they land. New AppSettings or UserProfile instances prove a value
 * was saved, not only held in memory. The route planner, the speech engine, the heart of the user
 * screens and the diagram view show that other code reads the new values. ScreenDriver puts the
 * configuration and profile files and the static units back after every test.
 */
package de.alsanor.rungps_uv_full.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.alert.monitor.TalkingInfoEngine;
import app.geo.units.AltLanguageCodes;
import app.geo.units.CoordinateFormat;
import app.geo.units.DistanceUnit;
import app.geo.units.GeoFormat;
import app.geo.units.HeightUnit;
import app.graph.chart.MetricType;
import app.graph.chart.XAxisMode;
import app.settings.AppSettings;
import app.settings2.UserProfile;
import app.speech.SpeechSynthesizer;
import app.tracking.LiveTracker;
import app.ui.calendar.InputDialog;
import app.ui.widget.BaseWidget;
import d.a.a.a.map.Widget;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.gui.main.infoview.menu.ReturnToParentMenu;
import de.alsanor.rungps_uv_full.gui.main.infoview.menu.SelectionMenu;
import de.alsanor.rungps_uv_full.gui.route.DiagramSettings;
import de.alsanor.rungps_uv_full.gui.route.EditRouteScreen;
import de.alsanor.rungps_uv_full.gui.route.GpsConfigMenu;
import de.alsanor.rungps_uv_full.gui.route.RerouteConfigScreen;
import de.alsanor.rungps_uv_full.gui.route.SettingsMenuDialog;
import de.alsanor.rungps_uv_full.gui.route.SettingsScreen;
import de.alsanor.rungps_uv_full.gui.route.UserConfigPage;
import de.alsanor.rungps_uv_full.gui.route.VoiceSettingsScreen;
import de.alsanor.rungps_uv_full.infoview.MetricRegistry;
import de.alsanor.rungps_uv_full.j.a.d.route.task.ModeSelectScreen;
import de.alsanor.rungps_uv_full.j.a.d.route.task.RoutePlannerScreen;
import de.alsanor.rungps_uv_full.j.a.f.map.TrainingDiagramView;
import de.alsanor.rungps_uv_full.screens.Preferences;
import de.alsanor.rungps_uv_full.screens.RouteEntry;
import ui.select.ChoiceButton;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.NumericSlider;

/**
 * The settings screens as the main menu reaches them (its configuration entry opens the settings
 * menu), what they store and who reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends ScreenDriver {

	/** An entry of the settings menu. */
	<T> T settings(String entry, Class<T> screen) throws Exception {
		menu("configurationDialog");
		waitFor(SettingsMenuDialog.class);
		pick(entry);
		return waitFor(screen);
	}

	@Test
	public void generalSettingsAreSavedAndReadBack() throws Exception {
		start();
		SettingsScreen s = settings("settingsScreen", SettingsScreen.class);
		// The assertions at the end expect these three picks to read back as MILES, FEET and
		// DEGMIN.
		choose("choiceDistanceUnit", option("choiceDistanceUnit", 1));
		choose("choiceAltitudeUnit", option("choiceAltitudeUnit", 1));
		choose("choiceCoordFormat", option("choiceCoordFormat", 2));
		choose("choiceSkin", "night");
		// One step up on the start delay reads back as 1 below.
		stepUp((NumericSlider) item("sliderTrainingStartDelay"));
		// The language is derived from the choiceLatitude widget's selected option. Both the text
		// and the voice language must read back as it.
		String language = AltLanguageCodes.reverseLookup(((ChoiceButton) item("choiceLatitude")).getSelectedOption());

		// the lap distance: a number is taken (a comma as the point), anything else counts as one
		tapItem(item("rowLapDistance"));
		type("2,5");
		assertSame(s, current());
		// "2,5" is read as 2.5 and stored as 2500. Empty input falls back to 1000. The final "3"
		// reads back as 3000.
		assertEquals(2500, core.getAppSettings().getDistanceLapDetectionDistance(), 0.01);
		tapItem(item("rowLapDistance"));
		type("");
		assertEquals(1000, core.getAppSettings().getDistanceLapDetectionDistance(), 0.01);
		tapItem(item("rowLapDistance"));
		type("3");

		// the live-tracking address (':' is sent encoded), its reset to the default, a new one
		tapItem(item("rowLiveTrackingUrl"));
		type("https://live.example/p?u=::u64");
		// The address is stored as typed; the check is against the same string.
		assertEquals("https://live.example/p?u=::u64", core.getAppSettings().getLiveTrackingUrl());
		tapItem(item("rowResetTrackingUrl"));
		// The reset asks first. OK returns to the same settings screen with
		// LiveTracker.defaultPingUrl.
		button(true);
		assertSame(s, current());
		assertEquals(LiveTracker.defaultPingUrl, core.getAppSettings().getLiveTrackingUrl());
		tapItem(item("rowLiveTrackingUrl"));
		type("http://friends.example/ping");

		// OK saves; the new skin asks for a restart, then the settings menu is back
		button(true);
		waitFor(InputDialog.class);
		button(true);
		waitFor(SettingsMenuDialog.class);

		// The static units are reset first, so the asserts below pass only if constructing
		// AppSettings loads the stored units again.
		GeoFormat.distanceUnit = DistanceUnit.METERS;
		GeoFormat.heightUnit = HeightUnit.METERS;
		GeoFormat.coordFormat = CoordinateFormat.DECIMAL;
		AppSettings back = new AppSettings();
		assertEquals(DistanceUnit.MILES, GeoFormat.distanceUnit);
		assertEquals(HeightUnit.FEET, GeoFormat.heightUnit);
		assertEquals(CoordinateFormat.DEGMIN, GeoFormat.coordFormat);
		assertEquals("night", back.getSkin());
		assertEquals(1, back.getTrainingStartDelay());
		assertEquals(language, back.getTextLanguage());
		assertEquals(language, back.getVoiceLanguage());
		assertEquals(3000, back.getDistanceLapDetectionDistance(), 0.01);
		assertEquals("http://friends.example/ping", back.getLiveTrackingUrl());
	}

	@Test
	public void gpsSettingsConnectAndDisconnect() throws Exception {
		start();
		// Each pass connects or disconnects, so the expected running state flips each time. Only
		// the first pass also toggles auto-connect.
		boolean running = core.getGpsProvider().isRunning(), auto = core.getAppSettings().isAutoConnectGps();
		for (int i = 0; i < 2; i++) {
			menu("gpsDialog");
			waitFor(GpsConfigMenu.class);
			if (i == 0) tapItem(item("autoConnectBox"));
			tapItem(item("connectButton"));
			waitFor(InputDialog.class);
			assertEquals("gpsConfigDialog", current().title);
			running = !running;
			assertEquals(running, core.getGpsProvider().isRunning());
			button(true);
			waitFor(() -> current() == null);
		}
		// the settings were stored before connecting
		assertEquals(!auto, new AppSettings().isAutoConnectGps());
	}

	@Test
	public void reroutingSettingsAreReadByTheRoutePlanner() throws Exception {
		start();
		int bringBack = core.getAppSettings().getBringMeBackDistance();
		settings("routingConfig", RerouteConfigScreen.class);
		stepUp((NumericSlider) item("footOffrouteTimeSec"));
		stepUp((NumericSlider) item("rerouteThresholdM"));
		button(true);
		waitFor(SettingsMenuDialog.class);
		// One step up on the foot off-route time reads back as 40. One step on the threshold adds
		// 5 to the bring-me-back distance.
		assertEquals(40, new UserProfile().getExtendedInt("footReroutingOffrouteTimeSec", 0));
		assertEquals(bringBack + 5, new AppSettings().getBringMeBackDistance());

		// choosing "on foot" in the route planner makes it take the foot values
		back();
		waitFor(() -> current() == null);
		menu("navigateDialog");
		pick("createRouteDialog");
		waitFor(RoutePlannerScreen.class);
		tap((Widget) item("vehicleButton"));
		waitFor(ModeSelectScreen.class);
		tapRow("foot");
		waitFor(RoutePlannerScreen.class);
		// After "foot" is picked, the planner takes the stored foot value of 40.
		assertEquals(40, core.getRouteNavigator().getPlanner().getReroutingTimeSec());
	}

	@Test
	public void voiceSettingsAndTheTestButton() throws Exception {
		start();
		SpeechSynthesizer synth = SpeechSynthesizer.getInstance();
		TextToSpeech tts = (TextToSpeech) field(synth, "tts");
		// Fires the engine's init callback with SUCCESS, as a started engine would.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		TalkingInfoEngine engine = TalkingInfoEngine.getInstance();
		boolean speed = engine.getSpeakSpeed();

		VoiceSettingsScreen voice = settings("voiceSettings", VoiceSettingsScreen.class);
		// the down button pages the list
		tap((Widget) field(voice, "downButton"));
		// A topIndex above zero shows that the down button paged the list.
		assertTrue((Integer) field(voice, "topIndex") > 0);
		tapItem(item("speedItem"));
		assertEquals(!speed, engine.getSpeakSpeed());
		// The old value is the default here, so the check passes only if "speakSpeed" was written
		// with the new value.
		assertEquals(!speed, core.getUserProfile().getExtendedBoolean("speakSpeed", speed));
		tapItem(item("voiceLinkItem"));
		// The test link speaks "1 2 3 4 5" through the engine.
		waitFor(() -> "1 2 3 4 5".equals(shadowOf(tts).getLastSpokenText()));
		button(true);
		waitFor(SettingsMenuDialog.class);
	}

	@Test
	public void userProfileIsEditedAndSaved() throws Exception {
		start();
		UserProfile p = core.getUserProfile();
		int age = p.age, size = p.size;
		double weight = p.weight;
		UserConfigPage page = settings("userConfig", UserConfigPage.class);
		choose("genderItem", option("genderItem", 1));
		stepUp((NumericSlider) item("ageItem"));
		stepUp((NumericSlider) item("weightItem"));
		stepUp((NumericSlider) item("heightItem"));
		assertTrue(p.isFemale);
		assertEquals(age + 1, p.age);
		// One step adds 0.25 to the weight and 1 to the age and the size.
		assertEquals(weight + 0.25, p.weight, 1e-6);
		assertEquals(size + 1, p.size);
		assertEquals(weight + 0.25, core.getTracker().userWeight, 1e-6);
		double h = (size + 1) / 100.0;
		// BMI is weight over height squared, with the height in meters. For 70.25 kg and 1.81 m it
		// is 21.44, so the label ends in " 21".
		assertTrue(((LabelButton) item("bmiItem")).getLabel().endsWith(" " + (int) ((weight + 0.25) / h / h)));
		// For a weight of 60.25, a size of 166 and an age of 31: 655 + 578.4 + 298.8 − 145.7 =
		// 1386.5, truncated to 1386.
		int energy = (int) (655 + 9.6 * (weight + 0.25) + 1.8 * (size + 1) - 4.7 * (age + 1));
		assertTrue(((LabelButton) item("energyItem")).getLabel().contains(" " + energy + " "));

		tapItem(item("runningStepItem"));
		// A comma counts as the decimal point, so "0,9" is stored as 0.9.
		type("0,9");
		assertSame(page, current());
		assertEquals(0.9, core.getAppSettings().getStepLengthRunning(), 1e-6);
		tapItem(item("osmUserNameItem"));
		type("mapper");
		assertSame(page, current());
		assertTrue(((LabelButton) item("osmUserNameItem")).getLabel().endsWith("mapper"));
		// Toggles the dropboxAutoUpload flag, which the fresh profile below reads as true.
		tapItem(item("dropboxAutoUploadItem"));
		button(true);
		waitFor(SettingsMenuDialog.class);

		// the main account name is taken from its own input, which ends on the user screen
		pick("userConfig");
		waitFor(UserConfigPage.class);
		tapItem(item("userNameItem"));
		type("anna");
		// The name input closes every dialog instead of returning to the page.
		waitFor(() -> current() == null);

		UserProfile back = new UserProfile();
		assertTrue(back.isFemale);
		assertEquals(age + 1, back.age);
		assertEquals(weight + 0.25, back.weight, 1e-6);
		assertEquals(size + 1, back.size);
		assertEquals("mapper", back.osmUserName);
		assertEquals("anna", back.userName);
		assertTrue(back.getExtendedBoolean("dropboxAutoUpload", false));
		// The default of true means the check passes only if googleFitAutoUpload was stored as
		// false.
		assertFalse(back.getExtendedBoolean("googleFitAutoUpload", true));
	}

	/** Opens the editor of the screen from the row's edit button in the edit list. */
	EditRouteScreen edit(String key) throws Exception {
		// The edit buttons exist only in edit mode, so it waits for editMode before looking up the
		// row.
		waitFor(() -> current() instanceof UserScreensDialog && (Boolean) field(current(), "editMode"));
		LabelButton row = (LabelButton) row("userScreen_" + key);
		scrollTo(row);
		tap(row.childAt(3));
		return waitFor(EditRouteScreen.class);
	}

	@Test
	public void userScreenIsEditedResetAndDeleted() throws Exception {
		start();
		// a long press on a field of the shown screen edits which metric it shows
		String key = (String) field(MainController.getInstance().getCurrentScreenHandler(), "screenName");
		RouteEntry entry = Preferences.getInstance().findScreen(key);
		String title = entry.getTitle(), layout = entry.getLayout();
		Widget panel = null;
		// Takes the first panel with a width, that is, one laid out on screen.
		for (Object o : (Vector) field(field(MainController.getInstance().getCurrentScreenHandler(), "diagramPanel"), "panels"))
			if (panel == null && ((Widget) o).getWidth() > 0) panel = (Widget) o;
		int x = panel.getLeft() + panel.getWidth() / 2, y = panel.getTop() + panel.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Holding for 1600 ms between down and up makes the touch a long press.
		Thread.sleep(1600);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
		EditRouteScreen editor = waitFor(EditRouteScreen.class);
		// The metric shown now, so that a different one can be picked below.
		String metric = MetricRegistry.getInstance().getMetricForPreference(panel.title).getKey();
		tapItem(item("userScreenButton"));
		// title8 names the group shown now. Tapping the first item with another title opens a
		// different group.
		String group = (String) field(waitFor(ReturnToParentMenu.class), "title8");
		for (Object o : items())
			if (!group.equals(((BaseWidget) o).getTitle())) {
				tapItem((BaseWidget) o);
				break;
			}
		waitFor(SelectionMenu.class);
		BaseWidget other = null;
		for (Object o : items())
			if (other == null && !(o instanceof Divider) && !metric.equals(((BaseWidget) o).getTitle())) other = (BaseWidget) o;
		tapItem(other);
		assertSame(editor, waitFor(EditRouteScreen.class));
		// The panel's preference now maps to the metric picked.
		assertEquals(other.getTitle(), MetricRegistry.getInstance().getMetricForPreference(panel.title).getKey());
		button(true);
		waitFor(() -> current() == null);

		// title and layout of the screen, from the edit list
		menu("screensDialog");
		waitFor(UserScreensDialog.class);
		button(true);
		EditRouteScreen e = edit(key);
		tapItem(item("routeDisplayButton"));
		type("Intervals");
		assertSame(e, current());
		assertEquals("Intervals", entry.getTitle());
		tapItem(item("routeNameField"));
		// Tapping the layout field moves to another layout, and its label shows which one.
		String picked = ((LabelButton) item("routeNameField")).getLabel();
		assertNotEquals(layout, picked);
		button(true);
		assertEquals(picked, entry.getLayout());

		// a new screen, then deleted from its editor
		button(true);
		waitFor(EditRouteScreen.class);
		// The new screen's key is read from the editor's routeData so that it can be deleted
		// below.
		String added = ((RouteEntry) field(current(), "routeData")).getKey();
		button(true);
		edit(added);
		tapItem(item("deleteButton"));
		// Confirms the deletion, which closes every dialog.
		button(true);
		waitFor(() -> current() == null);
		assertNull(Preferences.getInstance().findScreen(added));

		// the changed screen back to what it was
		menu("screensDialog");
		waitFor(UserScreensDialog.class);
		button(true);
		e = edit(key);
		tapItem(item("routeNameField"));
		// Reset, once confirmed, brings back the title and the layout the screen had at start.
		tapItem(item("resetButton"));
		button(true);
		assertSame(e, waitFor(EditRouteScreen.class));
		assertEquals(title, entry.getTitle());
		assertEquals(layout, entry.getLayout());
		// OK keeps the screen as reset, not the layout picked before
		button(true);
		assertEquals(layout, entry.getLayout());
		// Puts the panel's original metric back, undoing the change made by the long press.
		MetricRegistry.getInstance().setPreference(panel.title, metric, true);
	}

	@Test
	public void diagramSettingsAreReadByTheDiagram() throws Exception {
		start();
		settings("diagramSettings", DiagramSettings.class);
		choose("xTypeChoice", option("xTypeChoice", 1));
		choose("yTypeChoice", option("yTypeChoice", 1));
		// Option 3 of the time range reads back as 300 in the diagram.
		choose("xRangeTimeChoice", option("xRangeTimeChoice", 3));
		tapItem(item("followBox"));
		button(true);
		waitFor(SettingsMenuDialog.class);
		// The default of true means the check passes only if diagramFollowBool was stored as
		// false.
		assertFalse(core.getUserProfile().getExtendedBoolean("diagramFollowBool", true));

		// A new diagram view reads the stored axis types and range when it is built.
		TrainingDiagramView diagram = new TrainingDiagramView();
		assertEquals(XAxisMode.time, field(diagram, "xAxisType"));
		assertEquals(MetricType.altitude, field(diagram, "yAxisType"));
		assertEquals(300, field(diagram, "timeRange"));
	}
}
