/*
 * Builds a two-interval training and saves it as _current_.iml. It then checks that a newly
 * constructed IntervalTraining already holds the same title, mode and interval values, with no
 * explicit load call.
 */
package app.training.intervals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class IntervalTrainingTest {

	@Test
	public void currentIntervalsAreSavedAndReadBack() {
		StoragePaths.setContext(RuntimeEnvironment.getApplication());
		IntervalTraining it = new IntervalTraining();
		// After reset, one addInterval is enough for indexes 0 and 1 to be valid. The reload
		// expects a size of 2, which shows that reset leaves exactly one interval.
		it.reset();
		it.addInterval();
		it.getInterval(0).durationSeconds = 240;
		it.getInterval(0).maxHeartRate = 172;
		it.getInterval(1).distance = 0.4;
		it.getInterval(1).minSpeed = 12.5;
		it.setTitle("4x400");
		it.setDistanceMode(true);
		it.saveIntervals("_current_.iml");

		IntervalTraining back = new IntervalTraining();
		assertEquals("4x400", back.getTitle());
		assertTrue(back.isDistanceMode());
		assertEquals(2, back.getIntervals().size());
		assertEquals(240, back.getInterval(0).durationSeconds);
		assertEquals(172, back.getInterval(0).maxHeartRate);
		assertEquals(0.4, back.getInterval(1).distance, 0);
		assertEquals(12.5, back.getInterval(1).minSpeed, 0);
	}
}
