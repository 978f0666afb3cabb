/*
 * Android service that sets up the app's shared singletons, holds a partial wake lock, and
 * switches between foreground and background mode on start intents. onCreate, guarded by a static
 * started flag, wires resources, core, controller, GPS and motion sensors, optionally connects GPS
 * and heart rate, restores the last stored position and creates a wearable connector.
 * handleIntent, reached from both onStart and onStartCommand, shows the ongoing notification and
 * connects the wearable on the FOREGROUND action, and undoes both on BACKGROUND. onDestroy clears
 * the flag, removes the notification and releases the wake lock.
 */
package de.alsanor.rungps_uv_full;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.PowerManager;

import app.config.AppConfig;
import app.location.model.GeoPoint;
import app.location.model.GpsFix;
import app.location.provider.GpsProvider;
import app.motion.MotionSensors;
import app.ant.session.HeartRateProvider;
import app.core.AppCore;
import app.settings2.UserProfile;
import app.settings.StoragePaths;
import app.alert.monitor.TalkingInfoEngine;
import app.base.lib.runtime.logic.services.control.ControllerObserver;
import app.text.StringResources;
import app.text.Strings;
import ui.image2.ImageManager;
import de.alsanor.rungps_uv_full.tracking.TrackingManager;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.coreuv.gui.notification.NotificationHelper;
import de.alsanor.rungps_uv_full.coreuv.gui.wearable.WearNotifier;
import de.alsanor.rungps_uv_full.coreuv.gui.wearable2.app_connector.WearDataSender;

import java.util.Timer;

public class TrainerUVService extends Service {

    /**
     * Static, so it outlives a single service instance in the process; onCreate sets up only while
     * it is false, and a BACKGROUND intent or onDestroy resets it so the next instance sets up
     * again.
     */
    private static boolean started = false;

    PowerManager.WakeLock wakeLock;

    Notification foregroundNotification;
    WearDataSender connector;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        synchronized (this) {
            if (!started) {
                StoragePaths.setContext(this);

                try {
                    PackageManager m = getPackageManager();
                    // The version name, with a trailing space, and the version code are copied
                    // into AppCore; if the lookup fails, only the stack trace is printed and both
                    // fields stay as they were.
                    PackageInfo p = m.getPackageInfo(getClass().getPackage().getName(), 0);
                    AppCore.VERSION = p.versionName + " ";
                    AppCore.launchCount = p.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                AppConfig.licenseChecked = false;

                Strings.setResources(getResources());
                StringResources.setResources(getResources());

                ImageManager.setResources(getResources());

                AppCore core = AppCore.getInstance();
                core.initialize();
                MainController controller = MainController.getInstance();
                controller.registerMapStyles();
                controller.initializeAppState(false);

                // The core itself receives the GPS provider's callbacks.
                core.getGpsProvider().setCallback(core);

                new ControllerObserver(controller);

                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                // Location and sensor managers are set here, before the optional GPS connect
                // further down.
                GpsProvider.setServices(locationManager, sensorManager, this);
                MotionSensors.setSensorManager(sensorManager);

                // Called only so the singleton is created now.
                TalkingInfoEngine.getInstance();

                PowerManager powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // The controller gets the power manager through acquireWakeLock; the service also
                // keeps its own partial wake lock, which lets the CPU run with the screen off
                // until onDestroy releases it.
                controller.acquireWakeLock(powermanager);
                wakeLock = powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Run.GPS:WakeLock0");
                wakeLock.acquire();

                if (core.getAppSettings().isAutoConnectGps()) {

                    core.getGpsProvider().connect();
                }

                if (core.getAppSettings().isAutoConnectHrm()) {
                    HeartRateProvider playback = AppCore.getInstance().getHeartRateProvider();
                    // An open or pending heart rate connection is closed first, and the reconnect
                    // runs 3000 ms later on a fresh Timer thread through PlaybackStartTask.
                    if (playback.isConnected() || playback.isConnecting()) playback.close(false);
                    new Timer().schedule(new PlaybackStartTask(this, playback), 3000);
                }

                // restore the last stored position
                UserProfile si = core.getUserProfile();
                GeoPoint geoPoint = new GeoPoint();
                geoPoint.lat = si.getExtendedDouble("latitude", 0.0);
                geoPoint.lon = si.getExtendedDouble("longitude", 0.0);
                geoPoint.alt = si.getExtendedDouble("altitude", 0.0);
                // A stored position of exactly 0,0 counts as none; otherwise, for example lat 52.5
                // with lon 0, it seeds the provider's last position and last fix, marked valid but
                // not locked.
                if (geoPoint.lat != 0 || geoPoint.lon != 0) {
                    core.getGpsProvider().setLastPosition(geoPoint);

                    GpsFix fix = core.getGpsProvider().getLastFix();
                    fix.locked = false;
                    fix.valid = true;
                    fix.latitude = geoPoint.lat;
                    fix.longitude = geoPoint.lon;
                    fix.correctedAltitude = geoPoint.alt;
                }

                core.getMapImages().loadImages();

                // When the static flag was already set as this instance was created, this whole
                // block is skipped and connector stays null, which is why handleIntent checks it
                // before use.
                connector = new WearDataSender(this);
                MainController.getInstance().setWearableConnector(connector);

                TrackingManager.getInstance().restoreSavedMode();

                started = true;
            }
        }
    }


    /**
     * A null intent, which START_STICKY restarts deliver, is ignored, and with
     * AppConfig.blackBerry set no action is handled.
     */
    void handleIntent(Intent intent) {
        if (intent == null) return;
        if (AppConfig.blackBerry) return;

        if ("com.example.android.apis.FOREGROUND".equals(intent.getAction())) {
            foregroundNotification = NotificationHelper.getInstance().createNotification(this);
            // Id 496 equals NotificationHelper.NOTIFICATION_ID, so refreshToggleAction updates
            // this same foreground notification.
            startForeground(496, foregroundNotification);
            WearNotifier.getInstance().createNotification(this);
            if (connector != null) connector.connect();
        } else if ("com.example.android.apis.BACKGROUND".equals(intent.getAction())) {
            // Clearing the flag lets a later service instance run the onCreate setup again;
            // stopForeground(true) also removes the notification.
            started = false;
            stopForeground(true);
            WearNotifier.getInstance().cancelNotification();
            if (connector != null) connector.disconnect();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        started = false;
        stopForeground(true);
        WearNotifier.getInstance().cancelNotification();
        wakeLock.release();
        super.onDestroy();
    }

    @TargetApi(14)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
