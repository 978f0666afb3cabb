/*
 * Classifies heart rate readings into six zones, each ending at a threshold in zoneHeartRates, and
 * tallies how often each zone was hit so that percentages can be reported. The constructor reads
 * the thresholds and the resting and maximum heart rates from the user profile, and saveSettings
 * writes them back. When no threshold is stored, defaults are derived from the maximum. updateZone
 * smooths each reading before choosing the zone, and the name, label and color lookups clamp any
 * zone number into 0..5.
 */
package app.training.zones;

import android.graphics.Color;

import app.core.AppCore;
import app.filter.SpeedAverager;
import app.geo.units.GeoFormat;
import app.text.StringResources;
import app.text.Strings;
import app.settings2.UserProfile;

/**
 * Heart rate zones: their bounds, colors, names and how often each zone was reached.
 */
public class HeartRateZones {

	protected int restingHeartRate = 60;
	protected int maximumHeartRate = 185;
	/**
	 * Upper thresholds of zones 0..5 in ascending order; a rate equal to a threshold belongs to
	 * the next zone.
	 */
	protected int[] zoneHeartRates = new int[6];
	protected int currentZone = 1;
	protected String[] zoneNames;
	protected String[] zoneLabels;
	/**
	 * Each reading passes through this averager before classification, so the zone follows the
	 * averaged value rather than the raw reading.
	 */
	SpeedAverager heartRateCalculator = new SpeedAverager(10);
	protected int[] zoneColors = {
		Color.rgb(171, 78, 180),
		Color.rgb(29, 101, 162),
		Color.rgb(59, 160, 64),
		Color.rgb(215, 44, 43),
		Color.rgb(255, 153, 17),
		Color.rgb(214, 197, 2), };
	
	/**
	 * Per-zone hit counts, with totalCount as their sum; both grow only when updateZone is asked
	 * to count.
	 */
	protected int[] zoneCounts = new int[6];
	protected int totalCount = 0;

	public HeartRateZones() {
		final UserProfile dataStore = AppCore.getInstance().getUserProfile();
		restingHeartRate = dataStore.getExtendedInt("restingHeartRate", 60);
		maximumHeartRate = dataStore.getExtendedInt("maximumHeartRate", 180);
		for (int i = 0; i < zoneHeartRates.length; i++)
			zoneHeartRates[i] = dataStore
				.getExtendedInt("heartRateZoneHeartRate_" + i, 0);
		// A stored threshold of 0 for zone 0, which is the default when nothing is stored,
		// triggers the computed defaults.
		if (zoneHeartRates[0] == 0)
			computeDefaultZones();
		loadZoneNames();
	}

	public String getZoneCountsString() {
		final StringBuilder sb = new StringBuilder();
		for (int z : zoneCounts)
			sb.append(z).append(';');
		// Keeps the trailing separator, unlike getZoneHeartRatesString, which strips it.
		return sb.toString();
	}

	public String getZoneHeartRatesString() {
		final StringBuilder sb = new StringBuilder();
		for (int z : zoneHeartRates)
			sb.append(z).append(';');
		final String x = sb.toString();
		// Strips the last ';' so that the result splits back into exactly six parts in
		// setZoneHeartRatesFromString.
		return x.substring(0, x.length() - 1);
	}

	public void updateZone(long time, int hr, boolean countInZone) {
		final int hr2 = (int) Math.round(heartRateCalculator
			.addSpeed(time, hr)); // apply averager
		int i = 0;
		// Example with thresholds 90, 108, 126, 144, 162, 180: a smoothed 130 is first below 144,
		// giving zone 3.
		for (; i < zoneHeartRates.length; i++) {
			if (hr2 < zoneHeartRates[i])
				break;
		}
		// A rate at or above the last threshold leaves i at 6, which is clamped to 5, so the top
		// zone has no upper limit.
		if (i > 5)
			i = 5;
		currentZone = i;
		if (countInZone) {
			totalCount++;
			zoneCounts[currentZone]++;
		}
	}

	public int getCurrentZone() {
		return currentZone;
	}

	public int getCurrentZoneColor() {
		return getZoneColor(currentZone);
	}

	public int getZoneColor(final int zone) {
		int zone2 = zone;
		if (zone2 < 0)
			zone2 = 0;
		if (zone2 > 5)
			zone2 = 5;
		return zoneColors[zone2];
	}

	/**
	 * The upper bound is part of the zone as soon as we reach this value this value
	 * belongs to the next zone!
	 * 
	 * @param zone
	 *          zone number
	 * @return the highest heart rate that still belongs to the zone
	 */
	public int getZoneUpperBound(final int zone) {
		if (zone < 0 || zone > 5)
			return 0;
		// Zone 5 returns its threshold unchanged, while lower zones subtract one because their
		// threshold starts the next zone.
		return zoneHeartRates[zone] - (zone == 5 ? 0 : 1);
	}

	/**
	 * The lower bound is part of the zone
	 * 
	 * @param zone
	 *          zone number
	 * @return the lowest heart rate that belongs to the zone
	 */
	public int getZoneLowerBound(final int zone) {
		// Zone 0 has no stored lower threshold, so 30 is used, the same floor that
		// setZoneHeartRatesFromString applies.
		if (zone == 0)
			return 30;
		if (zone > 0 && zone <= 5)
			return zoneHeartRates[zone - 1];
		return 0;
	}

	public String getCurrentZoneName() {
		return getZoneName(currentZone);
	}

	public String getZoneName(final int zone) {
		int zone2 = zone;
		if (zone2 < 0)
			zone2 = 0;
		if (zone2 > 5)
			zone2 = 5;
		return zoneNames[zone2];
	}

	public String getZoneLabel(final int zone) {
		int zone2 = zone;
		if (zone2 < 0)
			zone2 = 0;
		if (zone2 > 5)
			zone2 = 5;
		return zoneLabels[zone2];
	}

	private void computeDefaultZones() {
		// Thresholds run from 50% to 100% of the maximum in 10% steps; a maximum of 180 gives 90,
		// 108, 126, 144, 162, 180.
		for (int i = 0; i <= 5; i++)
			zoneHeartRates[i] = (int) Math
				.round(((double) maximumHeartRate) * (5 + i) / 10.0);
	}

	public int getMaximumHeartRate() {
		return maximumHeartRate;
	}

	public int getRestingHeartRate() {
		return restingHeartRate;
	}

	public int getZonePercentage(final int zone) {
		if (totalCount == 0)
			return 0;
		if (zone < 0 || zone > 5)
			return 0;
		// Example: 3 of 8 counted readings gives round(37.5) = 38; because of rounding, the six
		// values need not add up to 100.
		return (int) Math.round(((double) zoneCounts[zone]) * 100.0 / ((double) totalCount));
	}

	public void loadZoneNames() {
		final String n = Strings.getString(825);
		if (n != null)
			zoneNames = GeoFormat.splitString(n, '|');
		// Missing text or fewer than six parts falls back to six empty strings, so the clamped
		// zone lookups stay inside the array.
		if (zoneNames == null || zoneNames.length < 6) {
			zoneNames = new String[6];
			for (int i = 0; i < zoneNames.length; i++)
				zoneNames[i] = "";
		}

		final String l = StringResources.getString(825);
		if (l != null)
			zoneLabels = GeoFormat.splitString(l, '|');
		if (zoneLabels == null || zoneLabels.length < 6) {
			zoneLabels = new String[6];
			for (int i = 0; i < zoneLabels.length; i++)
				zoneLabels[i] = "";
		}
	}

	public void saveSettings() {
		final UserProfile dataStore = AppCore.getInstance().getUserProfile();
		dataStore.setExtendedParameter("restingHeartRate",
			String.valueOf(restingHeartRate));
		dataStore.setExtendedParameter("maximumHeartRate",
			String.valueOf(maximumHeartRate));
		for (int i = 0; i < zoneHeartRates.length; i++)
			dataStore.setExtendedParameter("heartRateZoneHeartRate_" + i,
				String.valueOf(zoneHeartRates[i]));
	}

	public void setZoneHeartRatesFromString(final String sl) {
		int lastZoneBound = 30;
		final String[] sa = GeoFormat.splitString(sl, ';');
		// Fewer than six parts leaves the thresholds unchanged, and parts after the sixth are
		// ignored.
		if (sa.length < 6)
			return;
		int[] newZoneHR = new int[6];
		try {
			for (int i = 0; i < newZoneHR.length; i++) {
				int zhr = Integer.parseInt(sa[i]);
				if (zhr < 30)
					zhr = 30;
				else if (zhr > 250)
					zhr = 250;
				// Forces strictly increasing thresholds: "100;90;..." yields 100 and then 101.
				// Each value is clamped to 30..250 first, and the first one must exceed 30, so
				// "30" becomes 31.
				if (zhr <= lastZoneBound)
					lastZoneBound++;
				else
					lastZoneBound = zhr;
				newZoneHR[i] = lastZoneBound;
			}
		} catch (NumberFormatException e) {
			return;
		}
		// The new array replaces the old one only after all six parts parse, and it is not
		// persisted until saveSettings runs.
		zoneHeartRates = newZoneHR;
	}

	public void setMaximumHeartRate(int i, boolean recalculateOtherValues) {
		maximumHeartRate = i;
		// computeDefaultZones uses only the maximum, so recalculating replaces any custom
		// thresholds.
		if (recalculateOtherValues)
			computeDefaultZones();
		saveSettings();
	}

	public void setRestingHeartRate(int i, boolean recalculateOtherValues) {
		restingHeartRate = i;
		// The defaults depend only on maximumHeartRate, so the new resting rate has no effect on
		// the recomputed thresholds.
		if (recalculateOtherValues)
			computeDefaultZones();
		saveSettings();
	}

}
