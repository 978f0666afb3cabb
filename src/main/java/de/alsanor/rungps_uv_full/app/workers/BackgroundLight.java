/*
 * Holds one lazily created screen wake lock and switches it on and off by light mode. Setting a
 * mode always releases the lock first, and then takes it again with no time limit only in alwaysOn
 * mode. In onEvents mode each event takes it for EVENT_LIGHT_MILLIS. Until a power manager is set,
 * lock() gives null and no wake lock is taken.
 */
package de.alsanor.rungps_uv_full.app.workers;

import android.os.PowerManager;

import app.base.shared.core.platform.device.ShareResult;
import app.display.BackgroundLightMode;

/**
 * Keeps the screen lit through a wake lock as the background light mode asks: always, or for a
 * while when an event (waypoint, turn) wants the user's attention.
 */
class BackgroundLight {
	/**
	 * How long an event keeps the screen lit.
	 */
	static final long EVENT_LIGHT_MILLIS = 15000;

	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	BackgroundLightMode mode = BackgroundLightMode.system;

	void setPowerManager(PowerManager pm) {
		powerManager = pm;
		// Applies the current mode again, so a mode chosen before the power manager arrived takes
		// effect now.
		setMode(mode);
	}

	synchronized void setMode(BackgroundLightMode m) {
		mode = m;
		// Releasing first means that leaving alwaysOn drops the lock, and that entering alwaysOn
		// starts from a released lock.
		stop();
		if (mode == BackgroundLightMode.alwaysOn && lock() != null)
			wakeLock.acquire();
	}

	/**
	 * Lights the screen for a while; only in the mode that lights on events.
	 */
	synchronized void lightForEvent() {
		// In any other mode events do nothing; each event acquires again with the 15-second
		// timeout.
		if (mode == BackgroundLightMode.onEvents && lock() != null)
			wakeLock.acquire(EVENT_LIGHT_MILLIS);
	}

	synchronized void stop() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}

	void handleShareResult(ShareResult result) {
		// nothing is kept from a share result
	}

	@SuppressWarnings("deprecation")
	private PowerManager.WakeLock lock() {
		// Created once; later calls return the same lock even if another power manager is set.
		if (wakeLock == null && powerManager != null) {
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "Run.GPS:BackgroundLight");
			// Not reference counted, so repeated acquires don't stack and one release in stop
			// frees the lock.
			wakeLock.setReferenceCounted(false);
		}
		return wakeLock;
	}
}
