/*
 * Turns repeated fix-quality updates, heart-rate sensor connection state and the current
 * heart-rate zone into spoken, vibrating or sound alerts through the shared TalkingInfoEngine. One
 * shared AlertManager from getInstance keeps u.Y() readings and the last seen states between calls
 * to onQualityChanged. Each call compares the new state with the previous one and speaks only on a
 * transition or after a set gap.
 */
package app.alert.monitor;

import android.support.v4.media.session.u;

import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.ant.session.HeartRateProvider;
import app.location.model.FixQuality;
import app.training.zones.HeartRateZones;
import app.text.StringResources;
import d.a.a.a.b.haptics.VibrationHelper;

public class AlertManager {

	TalkingInfoEngine settings;
	long lastAlertTime;
	long qualityChangedTime;
	long lastGoodAlertTime;
	long lastReminderTime;
	/**
	 * lastQuality is the quality last reported after the stability wait and drives the transition
	 * messages, while trackedQuality is the raw value last passed in and only restarts the
	 * stability timer.
	 */
	FixQuality lastQuality;
	FixQuality trackedQuality;
	boolean wasConnected;
	int lastMetricIndex;

	public AlertManager() {
		this.settings = TalkingInfoEngine.getInstance();
		lastAlertTime = 0;
		qualityChangedTime = 0;
		lastGoodAlertTime = 0;
		lastReminderTime = 0;
		wasConnected = false;
		lastMetricIndex = 0;
	}

	/**
	 * Stamping lastAlertTime here makes every message, including sensor and zone ones, hold back
	 * the whole next pass of onQualityChanged for 15000.
	 */
	void sendMessage(String message, boolean ignoreFrequency) {
		settings.speakText(message, ignoreFrequency, true, false);
		lastAlertTime = u.Y();
	}

	public void onQualityChanged(FixQuality fixQuality) {

		AppCore appCore = AppCore.getInstance();
		TrainingProfile tracker = appCore.getTracker();
		HeartRateProvider sessionTime = appCore.getHeartRateProvider();
		if (tracker == null) {
			return;
		}
		boolean trainingRunning = tracker.getStopwatch().isPrimaryRunning() && !tracker.getStopwatch().isSecondaryRunning();

		boolean onlyDuringTraining = settings.onlyDuringTraining;
		// Outside training the states are still recorded, so changes made meanwhile are not
		// announced when training resumes, and the first pass then waits 15000.
		if (onlyDuringTraining && !trainingRunning) {
			lastAlertTime = u.Y();
			lastQuality = fixQuality;
			wasConnected = sessionTime.isConnected();
			return;
		}
		// Keep at least 15 seconds between two spoken alerts
		if ((u.Y() - lastAlertTime) < 15000) {
			return;
		}

		// A new value restarts the stability timer, and a repeated value keeps it running.
		if (fixQuality != trackedQuality) {
			qualityChangedTime = u.Y();
			trackedQuality = fixQuality;
		}

		// Only report a quality once it has been stable for 15 seconds
		if (u.Y() - qualityChangedTime > 15000) {

			if (fixQuality == FixQuality.undefined) {
				if (lastQuality != fixQuality) {
					if (settings.speakEnabled && settings.speakGpsInfo) {
						sendMessage(StringResources.getString(401), false);
					}
				}

			} else if (fixQuality == FixQuality.none) {
				// A first loss that follows undefined gets the plain message instead. Otherwise
				// the alert fires on the change from good to none and then repeats while none
				// lasts: from the second pass on, lastQuality is none, so only a gap over 60000
				// since lastGoodAlertTime lets it fire again.
				if (lastQuality != FixQuality.undefined) {
					if ((lastQuality == FixQuality.good)
							|| (u.Y() - lastGoodAlertTime > 60000)) {
						if (appCore.getAppSettings().isVibrationEnabled()) {
							VibrationHelper.vibrate();
						}
						if (settings.speakEnabled && settings.speakGpsInfo) {
							sendMessage((settings.playSounds ? "[ding] " : "") + StringResources.getString(754) + ' '
									+ StringResources.getString(755) + ' ' + StringResources.getString(390), true);
						}
						lastGoodAlertTime = u.Y();
					}
				} else {
					if (settings.speakEnabled && settings.speakGpsInfo) {
						sendMessage(StringResources.getString(403), false);
					}
				}
			}

			// any other quality than weak, i.e. good
			else if (fixQuality != FixQuality.weak) {

				if (lastQuality != fixQuality) {
					if (settings.speakEnabled && settings.speakGpsInfo) {
						sendMessage(StringResources.getString(754) + ' ' + StringResources.getString(391), true);
					}
				}

			} else {

				// Dropping into weak alerts once, but a change from none to weak stays silent.
				if (lastQuality != fixQuality && lastQuality != FixQuality.none) {
					if (appCore.getAppSettings().isVibrationEnabled()) {
						VibrationHelper.vibrate();
					}
					if (settings.speakEnabled && settings.speakGpsInfo) {
						sendMessage((settings.playSounds ? "[ding] " : "") + StringResources.getString(754) + ' '
								+ StringResources.getString(390), true);
					}
				}
			}

			lastQuality = fixQuality;
		}

		if (settings.speakSensorInfo) {
			// Connection changes are found against wasConnected, which is saved at the end of the
			// previous pass.
			if (!wasConnected && sessionTime.isConnected()) {
				sendMessage(StringResources.getString(672), false);

			} else if (wasConnected && !sessionTime.isConnected()) {
				if (appCore.getAppSettings().isVibrationEnabled()) {
					VibrationHelper.vibrate();
				}
				if (settings.speakEnabled) {
					sendMessage((settings.playSounds ? "[ding] " : "") + StringResources.getString(670), false);
				}

			} else if (sessionTime.isConnected() && sessionTime.hasHeartRateSource() && !sessionTime.isHeartRateFresh()) {
				if ((u.Y() - lastReminderTime) > 60000) {

					if (appCore.getAppSettings().isVibrationEnabled()) {
						VibrationHelper.vibrate();
					}
					if (settings.speakEnabled) {

						sendMessage((settings.playSounds ? "[ding] " : "") + StringResources.getString(641) + ": " + StringResources.getString(756) + ' '
								+ StringResources.getString(390), false);
					}
					lastReminderTime = u.Y();
				}
			}
		}

		if (settings.speakHeartRateZone) {
			HeartRateZones zoneGroup = tracker.getHeartRateZones();
			int metric = zoneGroup.getCurrentZone();
			// lastMetricIndex starts at 0, so zone 0 on the first pass is not announced, while
			// zone 2 is announced once and not again until the zone changes.
			if (metric != lastMetricIndex) {
				lastMetricIndex = metric;
				String message = StringResources.getString(844) + ": "
						+ zoneGroup.getZoneLabel(metric);
				sendMessage(message, false);
			}
		}

		wasConnected = sessionTime.isConnected();
	}

	static AlertManager instance = null;

	public static synchronized AlertManager getInstance() {
		if (instance == null) {
			instance = new AlertManager();
		}
		return instance;
	}

	public void reset() {
		// Only the static reference is cleared, so the next getInstance builds a manager with
		// zeroed timestamps and states.
		instance = null;
	}
}
