package app.location.provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.media.session.u;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.config.AppConfig;
import app.location.model.FixCallback;
import app.location.model.FixQuality;
import app.location.model.GeoPoint;
import app.location.model.GpsFix;
import app.frwd.header.FrwdHeader;
import d.a.a.a.b.f.speedtrack.SpeedCalculator;
import app.run.RunValues;
import app.core.AppCore;

import java.util.Date;
import java.util.Vector;

/**
 * Supplies GPS fixes at a regular time interval, combining input
 * from the GPS receiver and the device's sensors.
 */

public class GpsProvider implements Runnable {

    static Context appContext;
    static LocationManager locationManager;
    Thread updateThread;
    static SensorManager sensorManager;

    GeoPoint lastPosition = new GeoPoint();
    GpsFix lastFix = new GpsFix();

    FixCallback callback;

    boolean running = false;

    SpeedCalculator filter = new SpeedCalculator();

    boolean stopRequested = false;

    int bearingThreshold = 45;
    int accuracyThreshold = 30;
    int altitudeOffset = 0;
    boolean altitudeCorrected = false;
    boolean useSatellites = false;
    boolean useSpeed = false;
    private boolean barometerEnabled;
    boolean firstFix = true;
    boolean logging = false;

    int satelliteTotal = 0;

    long lastFixTime = 0;

    /**
     * A single listener instance receives all three sensors, so one unregisterListener call
     * removes them together.
     */
    final SensorEventListener sensorListener = new SensorListener(this);

    private final LocationListener locationListener = new GpsLocationListener(this);

    /**
     * The last satellite status the receiver reported.
     */
    GnssStatus gnssStatus;

    private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            gnssStatus = status;
        }
    };

    FixQuality fixState = FixQuality.undefined;

    /**
     * Set references to services
     */
    public static void setServices(LocationManager lm, SensorManager sm, Context ctx) {
        locationManager = lm;
        sensorManager = sm;
        appContext = ctx;
    }

    /**
     * Set the callback interface to be notified when a new fix is processed
     */
    public void setCallback(FixCallback cb) {
        callback = cb;
    }

    /**
     * Attempt to start the GPS and sensor managers
     */
    public synchronized boolean connect() {
        Log.d(AppConfig.appName, "Connecting GPS");

        //Disconnect if still connected
        if (running) disconnect();

        //Reset length statistics
        AppCore.getInstance().getMotionSensors().connect();

        //Check permissions
        if (appContext != null) {
            // The permission is checked only when a context is set. Without one, a later
            // SecurityException is caught instead.
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        // Every early return leaves running false and fixState unchanged, and no update thread is
        // started.
        if (locationManager == null) return false;
        if (locationManager.getProvider(LocationManager.GPS_PROVIDER) == null) return false;

        try {
            locationManager.registerGnssStatusCallback(gnssCallback, null);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } catch (SecurityException ex) {
            return false;
        }
        //Register the pressure, temperature and humidity sensors
        if (sensorManager != null) {
            // Each sensor is registered separately, so a failure on one does not stop the others.
            try {
                Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                if (pressureSensor != null) {
                    sensorManager.registerListener(sensorListener, pressureSensor, SensorManager.SENSOR_DELAY_UI);
                }
            } catch (Exception ex) {
                Log.e(AppConfig.appName, null, ex);
            }
            try {
                Sensor temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                if (temperatureSensor != null) {
                    sensorManager.registerListener(sensorListener, temperatureSensor, SensorManager.SENSOR_DELAY_UI);
                }
            } catch (Exception ex) {
                Log.e(AppConfig.appName, null, ex);
            }
            try {
                Sensor majorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                if (majorSensor != null) {
                    sensorManager.registerListener(sensorListener, majorSensor, SensorManager.SENSOR_DELAY_UI);
                }
            } catch (Exception ex) {
                Log.e(AppConfig.appName, null, ex);
            }
        }

        //Start GPS update thread
        stopRequested = false;
        updateThread = new Thread(this);
        updateThread.setName("gpsUpdate");
        updateThread.start();

        //Set GPS state to 'no GPS fix'
        fixState = FixQuality.none;

        //Mark system as running
        running = true;
        return true;
    }

    /**
     * Stop the GPS and sensor listeners.
     */
    public synchronized void disconnect() {
        Log.d(AppConfig.appName, "Disconnecting GPS");

        //Update stats
        AppCore.getInstance().getMotionSensors().disconnect();

        if (locationManager != null) {
            try {
                locationManager.removeUpdates(locationListener);
                locationManager.unregisterGnssStatusCallback(gnssCallback);
            } catch (SecurityException ignored) {
            }
        }

        //Stop listening to the sensors
        if (sensorManager != null) {
            try {
                sensorManager.unregisterListener(sensorListener);
            } catch (Exception ex) {
                Log.e(AppConfig.appName, null, ex);
            }
        }

        //Stop sample thread
        stopRequested = true;
        if (updateThread != null) {
            updateThread.interrupt();
            try {
                //Max 2s graceful shutdown time
                updateThread.join((long) 2000);

            } catch (InterruptedException ex) {
                //Nothing we can do at this point!
            }
        }

        //Set GPS state to 'disabled'
        fixState = FixQuality.undefined;

        running = false;
    }

    public boolean hasFix() {
        return !lastFix.isStale();
    }

    public GeoPoint getLastPosition() {
        return lastPosition;
    }

    public double getAccuracy() {
        return lastFix.accuracy;
    }

    public GpsFix getLastFix() {
        return lastFix;
    }

    /**
     * The location provider has four states:
     * <p/>
     * undefined	- the GPS receiver is not enabled
     * none		- the GPS receiver is enabled, but no fix has been received
     * weak		- the GPS receiver has a fix, but it is not accurate enough to be good
     * good    - we have a fix that is better than the good threshold
     */
    public FixQuality getFixState() {
        //If we currently have a fix, but it's stale, then
        //rollback to report no fix
        if (fixState == FixQuality.good ||
                fixState == FixQuality.weak) {
            // Demotion to none happens lazily here, only when the state is read.
            if (lastFix.isStale()) {
                fixState = FixQuality.none;
            }
        }
        return fixState;
    }

    /**
     * Return list of satellites visible
     *
     * @return Vector containing satellite information
     */
    public synchronized Vector getSatellites2() {
        Vector satellites = new Vector();
        GnssStatus status = gnssStatus;
        for (int i = 0; status != null && i < status.getSatelliteCount(); i++) {
            FrwdHeader gp = new FrwdHeader();
            gp.azimuth = (short) status.getAzimuthDegrees(i);
            gp.elevation = (short) status.getElevationDegrees(i);
            gp.svid = (short) status.getSvid(i);
            gp.cn0 = (short) status.getCn0DbHz(i);
            satellites.add(gp);
        }
        // This is the only place satelliteTotal is updated, and each processed fix takes its
        // satellite count from it.
        satelliteTotal = satellites.size();
        return satellites;

    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Update the filter parameters
     */
    public void configure(int bt, int at, int ao, boolean ac, boolean us, boolean uv, boolean cb, boolean ff, boolean il) {
        bearingThreshold = bt;
        accuracyThreshold = at;
        altitudeCorrected = ac;
        useSatellites = us;
        useSpeed = uv;
        barometerEnabled = cb;
        firstFix = ff;
        altitudeOffset = ao;
        logging = il;
    }

    public void setLastPosition(GeoPoint pt) {
        lastPosition = pt;
    }

    /**
     * Interrupt the update thread, if it has been started
     */
    public void interruptUpdateThread() {
        if (updateThread != null) {
            updateThread.interrupt();
        }
    }

    @Override
    public void run() {
        // Ticks about once a second. Missed interrupts only shorten one sleep, because the stop
        // flag is checked again.
        while (!stopRequested) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
            if (stopRequested) break;
            long currentTime = (new Date()).getTime();
            // After 2.5 s with no fix, a synthetic one is generated so the filter keeps receiving
            // input.
            if (currentTime - lastFix.receivedAt > 2500L) {
                //No GPS fix received for a timeout period - generate a fix to keep
                // the filter running.
                processLocation(null);
            }
            if (stopRequested) break;
        }
    }

    /**
     * Process a new location from the receiver, or a timeout if the location is null.
     */
    public void processLocation(Location location) {
        // Shares the monitor with connect and disconnect, so a fix is never processed halfway
        // through a reconnect.
        synchronized (this) {
            FixQuality state = FixQuality.none;
            GpsFix fix;
            if (location == null) {
                //Generate a position fix with the last values that we had.
                //If the receiver does not get GPS coordinates within 7
                // seconds, we revert to no fix.
                fix = new GpsFix(lastFix);
                //Update timestamp on new fix to now (system time)

                fix.receivedAt = u.Y();
                //See if the receiver has timed out
                if (fix.valid || fixState != FixQuality.none) {
                    // lastFixTime moves only on real locations, so synthetic fixes cannot extend
                    // the 7 s window.
                    if (fix.receivedAt - lastFixTime > 7000L) {
                        //Current fix has expired - reset to no fix
                        fix.valid = false;
                        fix.accuracy = GpsFix.accuracyDefault;
                        fixState = FixQuality.none;
                    }
                }
            } else {
                double alt = location.getAltitude();
                //Optionally take the altitude from RunValues
                if (logging) {
                    RunValues rv = RunValues.getInstance();
                    if (rv.isUpdated()) {
                        alt = rv.getCadence();
                    }
                }
                lastPosition.lat = location.getLatitude();
                lastPosition.lon = location.getLongitude();
                lastPosition.alt = alt;
                fix = new GpsFix();
                //Correct displayed altitude by user-specified altitude offset

                fix.correctedAltitude = alt + altitudeOffset;
                if (location.hasAccuracy()) {
                    // The reported accuracy is divided by 4. For example, 40 m becomes 10 m: valid
                    // but weak, since 7 ≤ 10 < 20.
                    fix.accuracy = ((double) location.getAccuracy()) / 4.0;
                    // A zero accuracy is raised to 1 so it stays positive.
                    if (fix.accuracy == 0) fix.accuracy = 1.0;
                } else {
                    fix.accuracy = GpsFix.accuracyGood;
                }
                fix.bearing = location.getBearing();
                fix.latitude = location.getLatitude();
                fix.longitude = location.getLongitude();
                fix.speedKmh = ((double) location.getSpeed()) * 3.6;
                fix.receivedAt = u.Y();
                fix.gpsTime = location.getTime();
                // Keeps gpsTime from going backwards when a receiver reports an older time.
                if (lastFix.gpsTime > fix.gpsTime) {
                    fix.gpsTime = lastFix.gpsTime;
                }
                // receivedAt has just been set to now, so this check is false at this point.
                if (fix.isStale()) {
                    fix.valid = false;
                }

                if (fix.accuracy < GpsFix.accuracyUsable) {
                    //Only mark the fix as valid if the accuracy is good enough
                    fix.valid = true;
                    if (fix.accuracy < GpsFix.accuracyGood) {
                        state = FixQuality.good;
                    } else {
                        state = FixQuality.weak;
                    }
                } else {
                    fix.valid = false;
                    state = FixQuality.none;
                }


                fixState = state;
                fix.satelliteCount = (byte) satelliteTotal;
                //Mark time that we got a valid/invalid fix
                lastFixTime = fix.receivedAt;
            } //if(location==null)


            //Run the fix through the filter
            float appCalibration = AppCore.getInstance().getMotionSensors().getHeading();

            // Runs for both real and synthetic fixes, using the state as updated above.
            filter.process(fix, fixState, (double) appCalibration, bearingThreshold, accuracyThreshold,
                    altitudeCorrected, useSatellites, useSpeed, false, barometerEnabled);

            if (firstFix) {
                // Checked after the filter, so it sees the uncertainty the filter left on the fix.
                if (fix.uncertainty < 5.0 && appCalibration > 0f) {
                    fix.altitudeCorrection = (double) appCalibration;
                }
            }

            // Replaced only after filtering, so readers never see a half-built fix.
            lastFix = fix;

            //Notify callback of new fix
            if (callback != null) {
                // The callback must be an AppCore; any other FixCallback throws a
                // ClassCastException here.
                final AppCore app = (AppCore) callback;
                app.addTrack(fix);
            }
        }
    }

}
