/*
 * Drives the app's training log through the AppDriver helpers under Robolectric. Each test calls
 * start() first, then produces a training in one of three ways: recorded, left running without a
 * stop, or typed in by hand. It then reaches that training from the main menu's log screen and
 * checks both the app's state through core and the files written under the training's directory.
 * Every tap that opens a screen is followed by a waitFor on that screen's class or on a condition,
 * so the next tap goes to the screen it is meant for. Trainings are found by their row text, which
 * is the training directory for recorded ones and the name for hand-entered ones.
 */
package de.alsanor.rungps_uv_full.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.activity2.TrainingProfile;
import app.config.AppConfig;
import app.map.navigation.RouteTrack;
import app.ui.calendar.CalendarWidget;
import app.ui.calendar.InputDialog;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.report.TrackList;
import ui.select.NumericSlider;

/**
 * The training log from the main menu: the month view, a recorded training's menu and a training
 * entered by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingLogJobsTest extends AppDriver {

	/**
	 * Opens the log from the main menu and taps the row labelled with the training directory. The
	 * row only exists if the training falls in the month the log shows first. Returns the
	 * training's own menu screen.
	 */
	TrainingMenu2 openTraining(String dir) throws Exception {
		menu("trainingLogDialog");
		waitFor(TrainingLogScreen.class);
		tapRow(dir);
		return waitFor(TrainingMenu2.class);
	}

	/** Presses the menu row, then OK on the message it answers with. */
	void confirmed(String row) throws Exception {
		tapRow(row);
		// Waiting for the message first makes the OK press answer that message rather than the
		// menu underneath it.
		waitFor(InputDialog.class);
		button(true);
	}

	@Test
	public void recordedTrainingInTheLogAndItsMenu() throws Exception {
		start();
		// the pro edition: trim and export are in the training's menu
		AppConfig.licenseLevel = 6;
		TrainingProfile recorded = record();
		String dir = recorded.getTrainingDir();

		// the current-training menu names the training, then starts a new one after a confirm
		menu("trainingDialog");
		pick("editTrainingTitle");
		type("Morning");
		// The typed title lands directly on the tracker object that record() returned, which is
		// why its getName2() can be checked without reloading anything.
		assertEquals("Morning", recorded.getName2());
		menu("trainingDialog");
		pick("newTrainingConfirm");
		button(true);
		// Confirming a new training swaps core's tracker for another object. The identity check
		// waits for that swap, and after it the recorded training exists only as a log entry.
		waitFor(() -> core.getTracker() != recorded);

		menu("trainingLogDialog");
		TrainingLogScreen log = waitFor(TrainingLogScreen.class);
		assertNotNull(row(dir));
		// Paging one month back hides the row and paging forward brings it back. This shows the
		// training sits in the current month and that paging rereads the list.
		tap(log.leftButton);
		waitFor(() -> row(dir) == null);
		tap(log.rightButton);
		waitFor(() -> row(dir) != null);

		tapRow(dir);
		TrainingMenu2 m = waitFor(TrainingMenu2.class);
		for (String export : new String[] { "exportCSV", "exportKML", "exportGPX", "exportTCX" }) {
			// Each export asks for a confirmation first. Waiting until the training menu is
			// current again keeps the next row tap from landing on the message.
			confirmed(export);
			waitFor(() -> current() == m);
		}
		// Every file name in the export directory is joined into one string. Each extension then
		// only has to occur somewhere in it, and the same string serves as the assertion message.
		String exports = Arrays.toString(new File(core.getExportDir()).list());
		for (String ext : new String[] { ".csv", ".kml", ".gpx", ".tcx" })
			assertTrue(exports, exports.contains(ext));

		tapRow("compare");
		waitFor(TrainingLogDialog.class);
		// "compare" adds the training to the TrackList singleton and opens the log dialog.
		// button(false) then closes that dialog and returns to the training's menu.
		assertTrue(TrackList.getInstance().contains(m.training));
		button(false);
		waitFor(() -> current() == m);

		// navigating along it opens the navigator with the training as the route, reversed too
		tapRow("navigate");
		// Navigating closes every dialog, so current() is null, and sets a route on the navigator.
		// Both must hold before the screen name is read.
		waitFor(() -> current() == null && core.getRouteNavigator().getRoute() != null);
		assertEquals("navigator", field(MainController.getInstance().getCurrentScreenHandler(), "screenName"));
		RouteTrack along = core.getRouteNavigator().getRoute();
		// The route starts where the recording started, at latitude 52.0 within 0.0002 degrees.
		assertEquals(52.0, along.getPoint(0).lat, 0.0002);
		openTraining(dir);
		tapRow("navigateReverse");
		// The reversed route is a new RouteTrack object. Its first point must equal the last point
		// of the forward route.
		waitFor(() -> core.getRouteNavigator().getRoute() != along);
		assertEquals(along.getPoint(along.getPointCount() - 1).lat, core.getRouteNavigator().getRoute().getPoint(0).lat, 1e-9);

		// trimming the last second keeps a copy of the data
		openTraining(dir);
		tapRow("trim");
		TrainingTimerDialog trim = waitFor(TrainingTimerDialog.class);
		// One step up on the picker moves it from 0 to 1 second, the amount trimmed from the end.
		stepUp(trim.secondsPicker);
		assertEquals(1, trim.secondsPicker.getValue(), 0);
		button(true);
		waitFor(InputDialog.class);
		// The backup must already exist while the trim's result message is still open. It is any
		// file in the training directory named data.gpb.<something>.bak.
		assertTrue(new File(dir).list((d, n) -> n.startsWith("data.gpb.") && n.endsWith(".bak")).length > 0);
		button(true);

		// loading makes it the app's training
		confirmed("load");
		// Loading makes the training core's tracker again, with its directory and the title typed
		// earlier.
		assertEquals(dir, core.getTracker().getTrainingDir());
		assertEquals("Morning", core.getTracker().getName2());
	}

	/**
	 * Simulates a crash: the training is saved but never stopped, then replaced by a fresh
	 * profile, and must still be loadable from the log by its name.
	 */
	@Test
	public void trainingLeftRunningIsLoadedWithItsName() throws Exception {
		start();
		footer("startButton");
		TrainingProfile running = core.getTracker();
		for (int i = 0; i < 4; i++)
			fix(lm, 52.0 + i * 0.0005);
		waitFor(() -> running.getEntries().size() > 1);
		menu("trainingDialog");
		pick("editTrainingTitle");
		type("Morning");
		// Nothing stops this training, so the title only reaches training.xml through this
		// explicit save.
		running.saveTrainingXml(null);
		String dir = running.getTrainingDir();
		// the app ends without a stop, as in a crash; the next run has a new training
		core.setTracker(new TrainingProfile());

		// the log is read again on paging to the month
		menu("trainingLogDialog");
		TrainingLogScreen log = waitFor(TrainingLogScreen.class);
		// The log's first list may have been read before the save. Paging away and back forces a
		// reread that picks up the unstopped training.
		tap(log.leftButton);
		tap(log.rightButton);
		waitFor(() -> row(dir) != null);
		tapRow(dir);
		waitFor(TrainingMenu2.class);
		confirmed("load");
		assertEquals(dir, core.getTracker().getTrainingDir());
		assertEquals("Morning", core.getTracker().getName2());
	}

	@Test
	public void trainingEnteredByHandIsListedEditedAndDeleted() throws Exception {
		start();
		menu("trainingLogDialog");
		waitFor(TrainingLogScreen.class);
		// OK on the log screen opens the training main menu, whose add button starts a hand entry.
		button(true);
		TrainingMainMenu main = waitFor(TrainingMainMenu.class);
		tapItem(main.addButton);
		TrainingProfileDialog entry = waitFor(TrainingProfileDialog.class);
		tapItem(entry.nameRow);
		type("Evening run");
		tapItem(entry.descriptionRow);
		type("easy");
		tapItem(entry.durationRow);
		// Duration typed as hours:minutes: 1:30 is 1×3600 + 30×60 = 5400 seconds, the value
		// checked in the file below.
		type("1:30");
		tapItem(entry.distanceRow);
		// Distance is typed in kilometres and stored in metres: 12.5 becomes 12500.
		type("12.5");
		// the date: the calendar's day one up (or back to the 1st at the month's end)
		tapItem(entry.startDateRow);
		CalendarWidget calendar = waitFor(CalendarWidget.class);
		int day = entry.currentDate.get(Calendar.DAY_OF_MONTH);
		// The calendar's day slider is reached by reflection on the private dayField field and
		// stepped up once.
		stepUp((NumericSlider) field(calendar, "dayField"));
		button(true);
		assertEquals(entry, current());
		int picked = entry.currentDate.get(Calendar.DAY_OF_MONTH);
		// On the last day of a month the slider wraps round to 1 instead of going to day + 1.
		assertTrue(picked == day + 1 || picked == 1);
		button(true);
		waitFor(TrainingMainMenu.class);

		TrainingProfile saved = new TrainingProfile();
		// Reads the saved file into a fresh profile, so the asserts check what reached disk and
		// not the dialog's in-memory object.
		assertTrue(saved.loadXml(entry.currentProfile.getTrainingDir() + "/training.xml"));
		assertEquals("easy", saved.description);
		assertEquals(5400, saved.manualDurationSec);
		assertEquals(12500, saved.manualDistance, 0.1);
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(saved.startTime);
		assertEquals(picked, start.get(Calendar.DAY_OF_MONTH));

		button(true);
		waitFor(() -> row("Evening run") != null);
		tapRow("Evening run");
		waitFor(TrainingMenu2.class);
		tapRow("edit");
		TrainingProfileDialog edit = waitFor(TrainingProfileDialog.class);
		assertEquals("easy", edit.currentProfile.description);
		tapItem(edit.nameRow);
		type("Long run");
		tapItem(edit.distanceRow);
		type("20");
		button(true);
		waitFor(TrainingMainMenu.class);
		button(true);
		waitFor(() -> row("Long run") != null);

		tapRow("Long run");
		String dir = waitFor(TrainingMenu2.class).training.getTrainingDir();
		TrainingProfile edited = new TrainingProfile();
		edited.loadXml(dir + "/training.xml");
		assertEquals(20000, edited.manualDistance, 0.1);
		// Editing the name and distance must leave the start time unchanged.
		assertEquals(saved.startTime, edited.startTime);
		tapRow("delete");
		button(true);
		// Deleting returns to the log screen without the row and removes the training directory.
		waitFor(() -> current() instanceof TrainingLogScreen && row("Long run") == null);
		assertFalse(new File(dir).exists());
	}
}
