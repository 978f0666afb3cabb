/*
 * Runs the controller's periodic checks once a second on a daemon timer thread until
 * AppConfig.licenseChecked turns true.
 */
package app.base.lib.runtime.logic.services.control;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import app.config.AppConfig;
import de.alsanor.rungps_uv_full.app.workers.MainController;

/**
 * Schedules itself when built and runs the controller's periodic checks once a second until the
 * app shuts down.
 */
public class ControllerObserver extends TimerTask {

	final MainController controller;

	public ControllerObserver(MainController controller) {
		this.controller = controller;
		// Each instance starts its own timer; being a daemon, its thread does not keep the process
		// alive.
		new Timer("controllerObserver", true).schedule(this, 1000, 1000);
	}

	@Override
	public void run() {
		// licenseChecked is the shutdown flag
		if (AppConfig.licenseChecked) {
			cancel();
			return;
		}
		// Catching here keeps the Timer running, since an exception escaping run ends the timer
		// thread.
		try {
			controller.runPeriodicChecks();
		} catch (Exception e) {
			Log.e(AppConfig.appName, "periodic checks", e);
		}
	}
}
