/*
 * Pushes configuration and live training data from the phone to the watch as data items on
 * "/rungpsData". It also handles heart rate, training start and stop, and lap commands coming back
 * from the watch. sendData is meant to be called repeatedly: while configSendPending is set it
 * first sends the configuration, then it sends a data update gated by InfoButtonSettings flags and
 * a throttle check. configSendPending is static, so TheWearableListenerService can request a
 * resend through requestConfigSend, and onConnected sets it too. Nothing is sent until connect has
 * been called and onConnected has set the connected flag.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable2.app_connector;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import app.activity2.TrainingProfile;
import app.activity2.TrackPoint;
import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import app.settings.AppSettings;
import app.settings2.UserProfile;
import app.geo.units.GeoFormat;
import app.config.AppConfig;
import app.core.AppCore;

import de.alsanor.rungps_uv_full.app.workers.MainController;

public class WearDataSender implements DataApi.DataListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in the constructor; connect starts the connection asynchronously.
     */
    private GoogleApiClient apiClient;
    /**
     * Shared between directions. Outgoing items pre-increment it, while incoming items overwrite
     * it with the watch's count, so the phone continues from the watch's number.
     */
    private int messageCount = 0;
    /**
     * Static and initially true, so the first connected sendData sends the configuration.
     */
    private static boolean configSendPending = true;
    private boolean connected = false;
    /**
     * Starts as null, so the first data update always counts as a sport change.
     */
    String lastSport;

    /**
     * send data to wearable
     */

    public void sendData() {

        AppSettings appSettings = AppCore.getInstance().getAppSettings();

        // With the wear app disabled, neither configuration nor data is sent.
        if (!appSettings.isUseAndroidWearApp())
            return;

        if (configSendPending) {

            TrainingProfile  tracker =  AppCore.getInstance().getTracker();
            AppSettings st = AppCore.getInstance().getAppSettings();
            UserProfile dataStore = AppCore.getInstance().getUserProfile();
            // When not connected, configSendPending stays true and the configuration is retried on
            // a later call.
            if (st.isUseAndroidWearApp() && connected) {
                PutDataMapRequest dataMap = PutDataMapRequest
                        .create("/rungpsData");
                DataMap m = dataMap.getDataMap();
                m.putString("de.alsanor.key.command", "updateConfiguration");
                m.putInt("com.example.key.count", ++messageCount);

                m.putString("de.alsanor.key.distance_format", GeoFormat.distanceUnit
                        .toString());
                m.putString("de.alsanor.key.altitude_format", GeoFormat.heightUnit
                        .toString());
                // The watch shows the notification while the license has not been checked.
                m.putBoolean("de.alsanor.key.show_notification", !AppConfig.licenseChecked);
                m.putString("de.alsanor.key.aboutText", "" + AppConfig.appName + " "
                        + AppCore.VERSION + " build " + AppCore.launchCount);
                m.putString("de.alsanor.key.sport", tracker.sport);

                // translated sport name for display on the watch
                m.putString("de.alsanor.key.sportTrans",
                        AppCore.getInstance().getActivityTypes().canonicalName(tracker.sport));

                m.putBoolean("de.alsanor.key.useHeartRate",
                        st.isUseHeartRateFromAndroidWear());
                m.putBoolean("de.alsanor.key.useHeartRateInBackground",
                        st.isUseHeartRateInBackground());
                m.putBoolean("de.alsanor.key.displayTrainingInformationOnNotification",
                        st.isDoAndroidWearNotificationUpdates());

                m.putBoolean("de.alsanor.key.keepScreenOn",
                        st.isKeepScreenOnAndroidWear());

                m.putString("de.alsanor.key.language", st.getTextLanguage());
                m.putString("de.alsanor.key.voice_language", st.getTextLanguage());

                m.putBoolean("de.alsanor.key.isFemale", dataStore.isFemale);
                m.putDouble("de.alsanor.key.userWeight", dataStore.weight);
                m.putInt("de.alsanor.key.userAge", dataStore.age);
                m.putInt("de.alsanor.key.userSize", dataStore.size);

                m.putDouble("de.alsanor.swimLaneLengthKey", st.getSwimLaneLength());
                m.putDouble("de.alsanor.stepLengthRunningKey", st.getStepLengthRunning());
                m.putDouble("de.alsanor.stepLengthWalkingKey", st.getStepLengthWalking());

                InfoButtonSettings ibs = InfoButtonSettings.getInstance();
                // The configuration is only sent, and the pending flag only cleared, once the
                // button settings load. Otherwise the next call tries again.
                if (ibs.ensureLoaded()) {
                    ibs.saveButtonTypes(m);
                    PutDataRequest request = dataMap.asPutDataRequest();
                    request.setUrgent();
                    Wearable.DataApi.putDataItem(apiClient,
                            request);
                    Log.d(AppConfig.appName,
                            "Sent configuration update to wearable");
                    configSendPending = false;
                }
                m.clear();
            }
        }

        // only continue while the watch app is connected
        if (!InfoButtonSettings.getInstance().changed)
            return;

        TrainingProfile tracker = AppCore.getInstance().getTracker();
        String sport = tracker.sport;
        // For example, sport "run" after lastSport "run" gives false, while the first call
        // (lastSport null) gives true.
        boolean changeOfSport = ( ! sport.equals(lastSport));
        lastSport = sport;
        // Updates are skipped only when all four conditions hold: notification updates are off,
        // dirty is clear, a message count exists and the sport is unchanged. While messageCount is
        // still 0, an update always goes out.
        if (!appSettings.isDoAndroidWearNotificationUpdates()
                && !InfoButtonSettings.getInstance().dirty
                && messageCount > 0
                && !changeOfSport
                ) return;

        // If not connected, the update is silently dropped; the next call builds a fresh one.
        if (connected) {

            PutDataMapRequest dataMap = PutDataMapRequest
                    .create("/rungpsData");
            DataMap m = dataMap.getDataMap();
            m.putString("de.alsanor.key.command", "updateData");
            m.putInt("com.example.key.count", ++messageCount);

            m.putDouble("de.alsanor.key.distance", tracker.distance);
            // Elapsed time comes from the stopwatch's primary timer at the moment of sending.
            m.putLong("de.alsanor.key.time", tracker.getStopwatch().getPrimaryDifferenceNow());
            m.putBoolean("de.alsanor.key.show_notification", !AppConfig.licenseChecked);
            m.putBoolean("de.alsanor.key.isRunning", tracker.getStopwatch().isPrimaryRunning());
            m.putString("de.alsanor.key.sport", tracker.sport);

            // translated sport name for display on the watch
            m.putString("de.alsanor.key.sportTrans",
                    AppCore.getInstance().getActivityTypes().canonicalName(tracker.sport));

            // Navigation keys are only added while a route navigator exists. Turning-point keys
            // also need both a route and a current track point, so the watch must tolerate those
            // keys being absent.
            RouteNavigator activeRoute = AppCore.getInstance().getRouteNavigator();
            if (activeRoute != null) {
                RouteTrack route = activeRoute.getRoute();
                TrackPoint currentPoint = tracker.getCurrentPoint();

                double distanceFromRoute;
                double heading;
                double recommendedHeading;
                distanceFromRoute = 0;
                if (route != null) {
                    distanceFromRoute = route.getSpeed();
                }
                heading = tracker.lastSensorValue;
                recommendedHeading = activeRoute.getRemainingDistance();

                m.putDouble("de.alsanor.key.distanceFromRoute", distanceFromRoute);
                m.putDouble("de.alsanor.key.heading", heading);
                m.putDouble("de.alsanor.key.recommendedHeading", recommendedHeading);

                if (route != null && currentPoint != null) {
                    int nextTurningPointAngle = route.findTurnAhead(
                            currentPoint.position, currentPoint.course);

                    double distanceToNextTurningPoint = route
                            .getDistanceFromTurn(currentPoint.position);

                    // fall back to the offset value when no distance is known
                    if (distanceToNextTurningPoint == 0) {
                        distanceToNextTurningPoint = route.getOffset();
                    }

                    m.putDouble("de.alsanor.key.nextTurningPointAngle", nextTurningPointAngle);
                    m.putDouble("de.alsanor.key.distanceToNextTurningPoint",
                            distanceToNextTurningPoint);
                    m.putDouble("de.alsanor.key.remainingDistance",
                            activeRoute.getRemainingTime());
                }
            }
            InfoButtonSettings ibs = InfoButtonSettings.getInstance();
            // Data is only sent once button settings are loaded. There is no pending flag here,
            // because the next call sends current values anyway.
            if (ibs.ensureLoaded()) {
                ibs.putInfoPages(m);
                PutDataRequest request = dataMap.asPutDataRequest();
                request.setUrgent();
                Wearable.DataApi.putDataItem(apiClient,
                        request);
            }

            m.clear();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The listener is registered only once connected, and disconnect removes it again.
        Wearable.DataApi.addListener(apiClient, this);
        // Every connect or reconnect queues a full configuration send for the next sendData.
        configSendPending = true;
        connected = true;
    }

    /**
     * Registers this object for both connection callbacks so that onConnected and
     * onConnectionFailed drive the connected flag.
     */
    public WearDataSender(Context context) {
        // create Google Play API client
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public static void requestConfigSend() {
        // the configuration is sent again with the next update
        configSendPending = true;
    }

    public void connect() {
        // Returns immediately; connected becomes true later in onConnected.
        if (!apiClient.isConnected()) apiClient.connect();
    }

    public void disconnect() {
        // The listener is removed before the client disconnects, so no further watch data reaches
        // onDataChanged.
        Wearable.DataApi.removeListener(apiClient, this);
        apiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(AppConfig.appName, "Failed to connect to Google Play Services");
        // Stops sendData from sending until a later onConnected.
        connected = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Nothing to do
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

        // With the wear app disabled, heart rate and commands from the watch are ignored.
        if (!AppCore.getInstance().getAppSettings()
                .isUseAndroidWearApp())
            return;

        // NO I18N string resources used here
        // !!!!!!!!!!!!!!!!!!!!!!!!!!!

        for (DataEvent event : dataEvents) {

            // Only changed items are handled; deleted events fall through to an empty branch.
            if (event.getType() == DataEvent.TYPE_CHANGED) {

                DataItem item = event.getDataItem();

                // Heart rate items use their own path, separate from the command paths below.
                if (item.getUri().getPath().compareTo("/rungpsWearData") == 0) {
                    // data update arrived from Android Wear

                    DataMap dataMap = DataMapItem.fromDataItem(item)
                            .getDataMap();
                    messageCount = dataMap.getInt("com.example.key.count");
                    int heartRate = dataMap.getInt("de.alsanor.key.heartRate");
                    // DataMap.getInt returns 0 when the key is missing, so a malformed item sets
                    // the heart rate to 0.
                    AppCore.getInstance().getHeartRateProvider().setHeartRate(heartRate);

                } else {

                    item.getUri().getPath();
                    DataMap dataMap = DataMapItem.fromDataItem(item)
                            .getDataMap();
                    messageCount = dataMap.getInt("com.example.key.count");
                    String command =  dataMap.getString("de.alsanor.key.command");

                    if (item.getUri().getPath()
                            .equals("/rungpsWearWear2PhoneCommandtrainingStart")) {
                        // start training command from watch
                        if ("trainingStart".equals(command)) {
                            // Checking the stopwatch first makes a repeated start command harmless
                            // while a training is already running.
                            if (!AppCore.getInstance()
                                    .getTracker().getStopwatch().isPrimaryRunning()) {
                                MainController.getInstance().startTraining(true);
                            }
                        }
                    } else if (item.getUri().getPath()
                            .equals("/rungpsWearWear2PhoneCommandtrainingStop")) {
                        // stop training command from watch
                        if ("trainingStop".equals(command)) {
                            if (AppCore.getInstance().getTracker()
                                    .getStopwatch().isPrimaryRunning()) {
                                MainController.getInstance().startTraining(true);
                            }
                        }
                    } else if (item.getUri().getPath()
                            .equals("/rungpsWearWear2PhoneCommandsplit")) {
                        // new lap command from watch
                        if ("split".equals(command)) {
                            // Records a lap without checking whether the stopwatch is running.
                            MainController.getInstance().recordLap();
                        }
                    }
                }
            } else if (event.getType() == DataEvent.TYPE_DELETED) {
            }
        }
    }

}
