/*
 * Saves a TrainingPlan with one TrainingItem to test.tml in the plan directory, loads it into a
 * second plan through loadFile, and compares every field. The title holds angle brackets and the
 * description an ampersand. The round trip therefore also shows that these XML-special characters
 * come back unchanged.
 */
package app.trainingplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class TrainingPlanTest {

	@Test
	public void planIsSavedAndReadBack() {
		StoragePaths.setContext(RuntimeEnvironment.getApplication());
		TrainingPlan plan = new TrainingPlan(false);
		plan.title = "Spring <10k>";
		plan.startDate = new GregorianCalendar(2024, 2, 4);
		plan.duration = 42;
		TrainingItem item = new TrainingItem();
		item.sport = "running";
		item.duration = 45;
		item.description = "easy & slow";
		item.frequency = TrainingFrequency.everyWeek;
		item.minHeartRate = 120;
		item.maxHeartRate = 150;
		item.avgSpeed = 10.5;
		item.distance = 7500;
		plan.items.add(item);
		plan.saveFile("test.tml");
		assertTrue(new File(TrainingPlan.getPlanDirectory(), "test.tml").exists());

		TrainingPlan back = new TrainingPlan(false);
		back.loadFile("test.tml");
		assertEquals("Spring <10k>", back.title);
		// The start is compared as epoch milliseconds, so the load must restore the same instant
		// in the default time zone, not just the same day.
		assertEquals(plan.startDate.getTimeInMillis(), back.startDate.getTimeInMillis());
		assertEquals(42, back.duration);
		assertEquals(1, back.items.size());
		TrainingItem i = back.items.get(0);
		assertEquals("running", i.sport);
		assertEquals(45, i.duration);
		assertEquals("easy & slow", i.description);
		assertEquals(TrainingFrequency.everyWeek, i.frequency);
		assertEquals(120, i.minHeartRate);
		assertEquals(150, i.maxHeartRate);
		assertEquals(10.5, i.avgSpeed, 0);
		// The distance is compared as a whole number, while avgSpeed must keep its fraction.
		assertEquals(7500, i.distance);
	}
}
