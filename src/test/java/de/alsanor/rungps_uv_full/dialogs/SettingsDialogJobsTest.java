/*
 * Works the main screen's footer buttons and menu dialogs, and checks the app state each one
 * changes. It extends AppDriver directly rather than ScreenDriver. The first test chooses, adds
 * and removes a sport and sets the maximum heart rate. The second switches the GPS mode twice,
 * opens, reorders, edits and adds user screens, starts a training through the countdown, and
 * checks the about screen.
 */
package de.alsanor.rungps_uv_full.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.activity.ActivityTypes;
import app.ui.calendar.InputDialog;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.gui.route.EditRouteScreen;
import de.alsanor.rungps_uv_full.screens.Preferences;
import de.alsanor.rungps_uv_full.screens.RouteEntry;
import de.alsanor.rungps_uv_full.tracking.TrackingManager;
import de.alsanor.rungps_uv_full.tracking.TrackingMode;
import license.LicenseChecker;
import ui.select.LabelButton;

/** The footer's sport, GPS, screens and start buttons; heart-rate zones and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogJobsTest extends AppDriver {

	@Test
	public void sportSelectedAddedRemovedAndHeartRateZonesEdited() throws Exception {
		start();
		ActivityTypes sports = core.getActivityTypes();
		// Picks a sport other than the current one: index 1 when the current sport is at index 0,
		// otherwise index 0. With the current sport at index 3, it picks index 0. At least two
		// sports must exist.
		String other = (String) sports.elementAt(sports.indexOf(core.getTracker().sport) == 0 ? 1 : 0);
		footer("sportButton");
		waitFor(SportSelectMenu.class);
		tapRow(other);
		waitFor(() -> current() == null);
		assertEquals(other, core.getTracker().sport);

		footer("sportButton");
		waitFor(SportSelectMenu.class);
		// OK in the sport menu opens an input, and the typed name becomes a new sport.
		button(true);
		type("Kayak");
		assertTrue(sports.contains("Kayak"));
		footer("sportButton");
		waitFor(SportSelectMenu.class);
		// The "_remove_" row turns the menu into its removal mode, titled "sportRemove". There,
		// tapping a sport deletes it.
		tapRow("_remove_");
		assertEquals("sportRemove", waitFor(SportSelectMenu.class).getTitle());
		tapRow("Kayak");
		assertFalse(sports.contains("Kayak"));

		menu("heartRateZonesDialog");
		HrmZonesDialog zones = waitFor(HrmZonesDialog.class);
		assertTrue(((LabelButton) row("zone5")).getLabel().contains("bpm"));
		tapItem(zones.maxHrField);
		// The typed value is stored as the zones' maximum heart rate.
		type("190");
		waitFor(HrmZonesDialog.class);
		assertEquals(190, core.getTracker().getHeartRateZones().getMaximumHeartRate());
	}

	@Test
	public void gpsModeScreensCountdownAndAbout() throws Exception {
		start();
		// the GPS dialog switches to the indoor pedometer and back
		for (TrackingMode mode : new TrackingMode[] { TrackingMode.indoorPedometer, TrackingMode.outdoor }) {
			footer("signalButton");
			waitFor(GpsDialog.class);
			button(true);
			assertEquals(mode, TrackingManager.getInstance().getMode());
			assertEquals("gpsDialog", waitFor(InputDialog.class).getTitle());
			button(true);
			waitFor(() -> current() == null);
		}

		// user screens: open one, then favourite, move and edit in the edit list, and add one
		Preferences prefs = Preferences.getInstance();
		String shown = (String) field(MainController.getInstance().getCurrentScreenHandler(), "screenName");
		String key = null;
		List<RouteEntry> screens = prefs.getScreens();
		// Skips the first entry and takes the first enabled, non-system screen that is not shown
		// now. If none matches, key stays null.
		for (RouteEntry e : screens.subList(1, screens.size()))
			if (!e.isSystem() && e.isEnabled() && !e.getKey().equals(shown) && key == null) key = e.getKey();
		footer("scrollDownButton");
		waitFor(UserScreensDialog.class);
		tapRow("userScreen_" + key);
		waitFor(() -> current() == null);
		assertEquals(key, field(MainController.getInstance().getCurrentScreenHandler(), "screenName"));

		footer("scrollDownButton");
		waitFor(UserScreensDialog.class);
		// OK switches the screens dialog into its edit list.
		button(true);
		waitFor(UserScreensDialog.class);
		LabelButton row = (LabelButton) row("userScreen_" + key);
		scrollTo(row);
		// Child 0 of a row toggles whether the screen is enabled, and child 1 moves it up one
		// place. Its index then drops by one.
		tap(row.childAt(0));
		assertFalse(prefs.findScreen(key).isEnabled());
		tap(row.childAt(0));
		assertTrue(prefs.findScreen(key).isEnabled());
		int at = prefs.getScreens().indexOf(prefs.findScreen(key));
		tap(row.childAt(1));
		assertEquals(at - 1, prefs.getScreens().indexOf(prefs.findScreen(key)));
		// The row is looked up again because its place in the list has changed.
		row = (LabelButton) row("userScreen_" + key);
		scrollTo(row);
		tap(row.childAt(3));
		waitFor(EditRouteScreen.class);
		button(true);
		waitFor(UserScreensDialog.class);
		int count = prefs.getScreens().size();
		// OK in the edit list adds a screen and opens its editor, so the count grows by one.
		button(true);
		waitFor(EditRouteScreen.class);
		assertEquals(count + 1, prefs.getScreens().size());
		button(true);
		waitFor(UserScreensDialog.class);
		// Cancel leaves the edit list for the plain list, where tapping the screen shown at start
		// brings it back.
		button(false);
		waitFor(UserScreensDialog.class);
		tapRow("userScreen_" + shown);
		waitFor(() -> current() == null);

		// a start delay shows the countdown, which then starts the training
		core.getAppSettings().setTrainingStartDelay(2);
		footer("startButton");
		waitFor(DelayedTrainingDialog.class);
		assertFalse(core.getTracker().getStopwatch().isPrimaryRunning());
		waitFor(() -> current() == null && core.getTracker().getStopwatch().isPrimaryRunning());

		// the about screen shows the licence state and the device seed
		menu("aboutDialog");
		MainMenuScreen about = waitFor(MainMenuScreen.class);
		String info = (String) field(field(about.infoBox, "label"), "text");
		assertTrue(info, info.contains("~283"));
		// The device id is shown with hyphens. Without them it must equal the licence checker's
		// seed.
		assertEquals(new LicenseChecker().getSeed(), ((String) field(about.deviceIdLabel, "text")).replace("-", ""));
		tap(about.licenceButton);
		// The licence button opens the "enterLicenceNow" input. Cancelling closes every dialog.
		assertEquals("enterLicenceNow", waitFor(InputDialog.class).getTitle());
		button(false);
		waitFor(() -> current() == null);
		menu("aboutDialog");
		tap(waitFor(MainMenuScreen.class).navigateButton);
		waitFor(() -> current() == null);
	}
}
