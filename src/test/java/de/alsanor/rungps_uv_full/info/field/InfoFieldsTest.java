/*
 * Checks that the info fields read their values from the tracker installed in the core. Core
 * set-up runs once per JVM, a fresh TrainingProfile becomes the tracker, and each field's
 * getValueText is compared before and after the profile's values are set.
 */
package de.alsanor.rungps_uv_full.info.field;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.settings.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class InfoFieldsTest {

	@Test
	public void fieldsShowTheTrainingValuesTheyAreNamedFor() {
		StoragePaths.setContext(RuntimeEnvironment.getApplication());
		AppCore core = AppCore.getInstance();
		// Initialises only when the cache is not ready, so a core already set up in the same JVM
		// is reused.
		if (!core.isCacheReady())
			core.initialize();
		TrainingProfile tp = new TrainingProfile();
		core.setTracker(tp);
		// The two lap heart-rate fields show a hyphen and a space while no heart rate has been
		// recorded.
		assertEquals("- ", new LapMinHeartRateField().getValueText());
		assertEquals("- ", new LapMaxHeartRateField().getValueText());

		tp.lapMinHeartRate = 90;
		tp.lapMaxHeartRate = 150;
		tp.avgCadence = 85.5;
		tp.minTemperature = 5;
		tp.maxTemperature = 20;
		tp.distance = 1000;
		tp.lapActiveTime = 240000;
		assertEquals("90", new LapMinHeartRateField().getValueText());
		assertEquals("150", new LapMaxHeartRateField().getValueText());
		assertEquals("85.5", new AvgCadenceField().getValueText());
		// The maximum temperature shows one decimal place.
		assertEquals("20.0", new MaxTemperatureItem().getValueText());
		// The expected pace comes from the same lap formula, so the check covers the field's
		// lookup rather than a fixed number.
		assertEquals(GeoFormat.formatPace(60d / tp.getLap(-1).averageSpeed()),
				new LapAvgPaceActiveItem().getValueText());
		core.getAppSettings().setSpeedSmoothingBufferSize(40);
		// A settings change shows in a newly created field straight away.
		assertEquals("40", new SmoothingBufferSizeField().getValueText());
	}
}
