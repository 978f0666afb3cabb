/*
 * Worker that tears the app down in stages, naming each stage on the progress indicator:
 * background light mode and wearable link, voice output, online services and alert monitors, GPS,
 * then sensors and the fit client. After progress is dismissed it clears the screen, marks the
 * controller uninitialized, sets the static MainController.instance to null and finishes the
 * activity if one exists.
 */
package de.alsanor.rungps_uv_full.app.workers;

import app.core.AppCore;
import app.map.images.MapSources;
import app.alert.monitor.AlertManager;
import app.alert.monitor.PaceAlerter;
import app.alert.monitor.TalkingInfoEngine;
import app.alert.monitor.WorkoutAlerter;
import app.fit.FitClient;
import app.tracking.LiveTracker;
import app.speech.SpeechQueue;
import app.speech.SpeechSynthesizer;
import app.config.AppConfig;
import app.ant.session.HeartRateProvider;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.infoview.MetricRegistry;

class ShutdownThread extends Thread {
	final MainController app;

	ShutdownThread(MainController app) {
		this.app = app;
	}

	@Override
	public void run() {
		this.setName("shutdownWorker");
		AppConfig.licenseChecked = true;
		app.backgroundLightMode.stop();
		// wearableConnector, the speech queue and activity may each be null, so each is checked
		// before use.
		if(app.wearableConnector != null) {
			app.wearableConnector.disconnect();
		}
		ProgressUi.updateProgress("Shutting down voice output");
		SpeechQueue voiceQueue = SpeechQueue.getInstance();
		if (voiceQueue != null) voiceQueue.stop();
		TalkingInfoEngine.getInstance().stop();
		ProgressUi.updateProgress("Shutting down online connections");
		AppCore.getInstance().getMapImages().getAtlasCache().stop();
		LiveTracker.getInstance().stop();
		app.appState.getWaypoints().stopDownloader();
		MapSources.getInstance().invalidate();
		MetricRegistry.getInstance().reset();
		WorkoutAlerter.getInstance().release();
		AlertManager.getInstance().reset();
		PaceAlerter.getInstance().release();
		ProgressUi.updateProgress("Shutting down GPS");
		app.appState.getGpsProvider().disconnect();
		// Tracks are flushed after the GPS provider disconnects and before its update thread is
		// interrupted.
		app.appState.flushTracks();
		app.appState.getGpsProvider().interruptUpdateThread();
		ProgressUi.updateProgress("Shutting down sensor connections");
		HeartRateProvider.getInstance().shutdown();
		SpeechSynthesizer.getInstance().shutdown();
		FitClient.getInstance().disconnect();

		ProgressUi.dismissProgress();

		app.screenNavigator.clearScreen();
		app.initialized = false;
		// Set to null last, after initialized is cleared and the screen is emptied.
		MainController.instance = null;

		if(app.activity != null) app.activity.finish();

		// When AppConfig.blackBerry is set, the process is also ended with System.exit(0) after
		// the activity finishes.
		if(AppConfig.blackBerry) System.exit(0);

	}
}
