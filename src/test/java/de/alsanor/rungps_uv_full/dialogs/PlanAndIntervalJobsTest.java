/*
 * Walks the training-plan dialogs and the interval editor the way a user would, tapping widgets
 * and buttons through the AppDriver helpers and then checking both the core model and the files
 * written to disk. The helpers planMenu, planList and planItem each end by waiting for their
 * target screen, so the next step can act on that screen. Within each test the steps build on
 * earlier state. The loaded "Spring" plan, for example, is what the unreadable-file check later
 * expects to survive.
 */
package de.alsanor.rungps_uv_full.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.activity2.TrainingProfile;
import app.config.AppConfig;
import app.training.intervals.IntervalTraining;
import app.trainingplan.TrainingPlan;
import ui.select.NumericSlider;

/** The training plan (from the training log) and the interval editor (from the main menu). */
@RunWith(RobolectricTestRunner.class)
public class PlanAndIntervalJobsTest extends AppDriver {

	/**
	 * Goes from the menu into the training log, then uses the confirming button on the log to
	 * reach the plan's main menu, and returns that menu once it is shown.
	 */
	TrainingMainMenu planMenu() throws Exception {
		menu("trainingLogDialog");
		waitFor(TrainingLogScreen.class);
		button(true);
		return waitFor(TrainingMainMenu.class);
	}

	/** The list of plan files, from the shown log. */
	TrainingLogDialog2 planList() throws Exception {
		// Precondition: the training log is the shown screen. The path runs log, main menu,
		// manage, load plan, then the confirming button, ending on the list of plan files.
		button(true);
		tapItem(waitFor(TrainingMainMenu.class).manageButton);
		tapItem(waitFor(TrainingLogDialog3.class).loadPlanButton);
		button(true);
		return waitFor(TrainingLogDialog2.class);
	}

	/** The first plan item of the shown log. */
	TrainingPlanItemEditor planItem() throws Exception {
		// Waits for the log first, so that the row lookup runs against the log's own rows and not
		// a dialog that is closing.
		waitFor(TrainingLogScreen.class);
		tapRow("trainingPlanItem:0");
		return waitFor(TrainingPlanItemEditor.class);
	}

	@Test
	public void planSettingsFilesItemsAndATrainingStartedFromAnItem() throws Exception {
		start();
		// the pro edition: the plan part of the menu
		AppConfig.licenseLevel = 6;
		tapItem(planMenu().manageButton);
		tapItem(waitFor(TrainingLogDialog3.class).editNameButton);
		type("Spring");
		// The title changes as soon as the name is typed, before anything is saved.
		assertEquals("Spring", core.getTrainingPlan().title);
		tapItem(waitFor(TrainingLogDialog3.class).savePlanButton);
		// Saving writes the title plus ".tml" into the plan directory, which is the file loaded
		// again a few steps later.
		assertTrue(new File(TrainingPlan.getPlanDirectory(), "Spring.tml").exists());
		button(true);
		tapItem(waitFor(TrainingLogDialog3.class).newPlanButton);
		button(true);
		assertEquals("", core.getTrainingPlan().title);
		tapItem(waitFor(TrainingLogDialog3.class).loadPlanButton);
		button(true);
		waitFor(TrainingLogDialog2.class);
		// Loading the saved file has to restore the title that the new plan cleared.
		tapRow("Spring.tml");
		waitFor(TrainingLogScreen.class);
		assertEquals("Spring", core.getTrainingPlan().title);

		// a new item for today, half an hour at 1 km/h
		button(true);
		tapItem(waitFor(TrainingMainMenu.class).atpiButton);
		TrainingPlanItemEditor editor = waitFor(TrainingPlanItemEditor.class);
		tapItem(editor.nameField);
		type("Tempo");
		stepUp(editor.endTimeSpinner);
		stepUp(editor.elevationField);
		button(true);
		waitFor(TrainingMainMenu.class);
		// A freshly constructed TrainingPlan(true) is checked instead of core's plan, so the item
		// must have reached whatever that constructor reads.
		assertEquals(1, new TrainingPlan(true).items.size());

		// listed in the log; edited
		button(true);
		editor = planItem();
		assertEquals("Tempo", editor.item.description);
		tapItem(editor.nameField);
		type("Tempo 2");
		button(true);
		waitFor(TrainingLogScreen.class);
		assertEquals("Tempo 2", new TrainingPlan(true).items.get(0).description);

		// a training started from it is named after it, with a speed window around its speed
		tapItem(planItem().startTrainingButton);
		button(true);
		// No screen is current once the training view has taken over.
		waitFor(() -> current() == null);
		TrainingProfile tp = core.getTracker();
		assertEquals("Tempo 2", tp.getName2());
		assertTrue(tp.getStopwatch().isPrimaryRunning());
		// With the item's speed at 1 the window runs from 1 - 1 = 0 to 1 + 1 = 2, checked to
		// within 0.01.
		assertEquals(0.0, core.getIntervalTraining().getInterval(0).minSpeed, 0.01);
		assertEquals(2.0, core.getIntervalTraining().getInterval(0).maxSpeed, 0.01);

		// deleted after a confirm
		menu("trainingLogDialog");
		planItem();
		// Pressing the negative button on the item editor brings up the confirmation, and the
		// positive button answers it.
		button(false);
		button(true);
		// Both parts of the condition are needed: the log screen can be back before its list has
		// dropped the deleted row.
		waitFor(() -> current() instanceof TrainingLogScreen && row("trainingPlanItem:0") == null);
		assertEquals(0, new TrainingPlan(true).items.size());

		// a plan file that cannot be read leaves the current plan as it is
		java.nio.file.Files.write(new File(TrainingPlan.getPlanDirectory(), "Broken.tml").toPath(), "<trainingPlan title=".getBytes());
		planList();
		tapRow("Broken.tml");
		waitFor(TrainingLogScreen.class);
		// The in-memory plan and a freshly read one both still carry the title from the earlier
		// load.
		assertEquals("Spring", core.getTrainingPlan().title);
		assertEquals("Spring", new TrainingPlan(true).title);

		// a plan folder that cannot be read: the list of plans opens empty
		File plans = new File(TrainingPlan.getPlanDirectory());
		// The folder is renamed and a plain file is created at its path, so the plan directory is
		// now a file. Because of &&, the file is created only if the rename worked.
		assertTrue(plans.renameTo(new File(plans.getPath() + "_")) && plans.createNewFile());
		// An empty list shows up here as a null secondButton.
		assertNull(planList().secondButton);
	}

	@Test
	public void intervalsAddedEditedDeletedSavedLoadedAndReset() throws Exception {
		start();
		menu("intervalTraining");
		IntervalTrainingDialog d = waitFor(IntervalTrainingDialog.class);
		IntervalTraining model = core.getIntervalTraining();
		// A fresh interval training holds a single interval.
		assertEquals(1, model.getIntervals().size());
		tapItem(d.addButton);
		assertEquals(2, model.getIntervals().size());
		// The dialog is fetched again after the add, so that maxHeartRates includes the new row.
		d = waitFor(IntervalTrainingDialog.class);
		// Index 1 is the slider of the interval just added.
		NumericSlider maxHr = (NumericSlider) d.maxHeartRates.get(1);
		stepUp(maxHr);
		// The model takes the slider's value at once, with no save step.
		assertEquals((int) maxHr.getValue(), model.getInterval(1).maxHeartRate);
		// Rows are numbered from 1, so "del_2" removes the interval at index 1, taking the count
		// from 2 back to 1.
		tapRow("del_2");
		assertEquals(1, model.getIntervals().size());

		tapItem(waitFor(IntervalTrainingDialog.class).saveButton);
		type("Tempo");
		// The title typed when saving becomes the file name, with ".iml", in the intervals
		// directory.
		File saved = new File(IntervalTraining.getIntervalsDirectory(), "Tempo.iml");
		assertTrue(saved.exists());
		tapItem(waitFor(IntervalTrainingDialog.class).addButton);
		assertEquals(2, model.getIntervals().size());
		tapRow("lod_Tempo");
		tapItem(waitFor(IntervalEditDialog.class).editButton);
		waitFor(IntervalTrainingDialog.class);
		// Loading replaces the current list rather than appending to it: 2 intervals before the
		// load, the saved 1 after, and the title comes from the file.
		assertEquals(1, model.getIntervals().size());
		assertEquals("Tempo", model.getTitle());

		tapRow("lod_Tempo");
		tapItem(waitFor(IntervalEditDialog.class).deleteButton);
		waitFor(IntervalTrainingDialog.class);
		// The delete button on the loaded entry removes its file from disk.
		assertFalse(saved.exists());

		tapItem(waitFor(IntervalTrainingDialog.class).addButton);
		tapItem(waitFor(IntervalTrainingDialog.class).resetButton);
		button(true);
		waitFor(IntervalTrainingDialog.class);
		// After the confirm, reset drops back to the single starting interval, whatever was added
		// before.
		assertEquals(1, model.getIntervals().size());
	}
}
