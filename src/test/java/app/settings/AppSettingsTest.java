/*
 * Writes a set of AppSettings values to configuration.xml in the base directory. It then checks
 * that a new AppSettings reads them all back, and that loading also overwrites static thresholds
 * held by GpsFix and RouteTrack. Those statics are set to known values before the reload so the
 * assertions can see them change. The file is deleted and the statics are reset at the end, so
 * later tests in the same JVM start from defaults.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppCore;
import app.location.model.GpsFix;
import app.map.navigation.RouteTrack;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@Test
	public void configurationIsSavedAndReadBack() {
		// StoragePaths gets the Robolectric application before the first AppSettings is built, as
		// every storage test here does.
		StoragePaths.setContext(RuntimeEnvironment.getApplication());
		AppSettings s = new AppSettings();
		s.setTextLanguage("DE");
		s.setSkin("night");
		s.setAutoConnectGps(false);
		s.setSpeedSmoothingBufferSize(12);
		s.setMaxAcceptedDop(10);
		s.setBringMeBackDistance(120);
		s.setSwimLaneLength(25);
		s.setTrainingStartDelay(3);
		s.saveConfiguration();
		File f = new File(AppCore.getInstance().getBaseDir(), "configuration.xml");
		assertTrue(f.exists());

		// These are set to values the reload must replace. Afterwards the test expects 5 and 120,
		// so if the values stayed at 7 and 70 the assertions would fail.
		GpsFix.accuracyGood = 7;
		RouteTrack.SPEED_THRESHOLD = 70;
		AppSettings back = new AppSettings();
		assertEquals("DE", back.getTextLanguage());
		assertEquals("night", back.getSkin());
		assertFalse(back.isAutoConnectGps());
		assertEquals(12, back.getSpeedSmoothingBufferSize());
		assertEquals(25, back.getSwimLaneLength(), 0);
		assertEquals(3, back.getTrainingStartDelay());
		// the loaded values also reach the statics of the fix and route classes
		assertEquals(10, back.getMaxAcceptedDop(), 0);
		assertEquals(5, GpsFix.accuracyGood, 0);
		// The expected threshold is 120, the number saved above as the bring-me-back distance.
		assertEquals(120, RouteTrack.SPEED_THRESHOLD);

		// leave the defaults to the tests that follow
		f.delete();
		RouteTrack.SPEED_THRESHOLD = 70;
		GpsFix.accuracyGood = 7;
		GpsFix.accuracyUsable = 20;
		GpsFix.accuracyDefault = 25;
	}
}
