/*
 * Records one training session, accumulates its statistics and persists it in a per-training
 * directory. Location fixes, sensor readings and manual or event points all go through
 * processPoint. That method updates the stopwatch, the totals, the lap and interval state and the
 * map trail, and appends each kept point to the entries list and to the append-only data.gpb
 * protocol. saveTrainingXml writes the summary to training.xml and then the quick-info file
 * training.quk. load replays data.gpb through the same processPoint path, and open reads only the
 * quick-info file. The exporters turn the entries into CSV, GPX, KML or TCX files in the export
 * directory.
 */
package app.activity2;

import android.os.Build;
import android.support.v4.media.session.u;
import android.util.Log;

import app.activity.MetCalculator;
import app.ant.session.HeartRateProvider;
import app.config.AppConfig;
import app.core.AppCore;
import app.gpx.GpxParser;
import app.export.KmlParser;
import app.geo.altitude.AscentDescentCalculator;
import app.geo.units.FileUtil;
import app.geo.units.GeoFormat;
import app.text.Strings;
import app.location.model.GeoPoint;
import app.location.model.GpsFix;
import app.location.model.Vector2D;
import app.location.tracker.LocationTracker;
import d.a.a.a.map.MapView;
import app.places.search.WaypointList;
import app.places.search.WaypointScope;
import app.run.RunValues;
import app.settings.AppSettings;
import app.settings2.UserProfile;
import app.fensanex.TcxWriter;
import d.a.a.a.b.timing.TripTimer;
import app.training.zones.HeartRateZones;
import app.util.TextBuilder;
import app.xml.XmlElement;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Holds the data of one training and reads and writes it in the training
 * directory.
 */
public class TrainingProfile {
    public static final int defaultState = 0;
    /**
     * Bounds that load uses to reject points whose timestamps lie outside a plausible range,
     * treating the rest of the file as corrupt.
     */
    public static long maxValidTimestamp = (new GregorianCalendar(2030, 1, 1))
            .getTime().getTime();
    public static long minValidTimestamp = (new GregorianCalendar(2007, 7, 1))
            .getTime().getTime();

    /**
     * Shortest duration, in milliseconds, an interval must exceed before it is added to
     * completedSegments; setMinSegmentMillis changes it for every instance.
     */
    static long minSegmentMillis = 5000;
    /**
     * Interval that is open while endTime is 0; processPoint opens it after slow points and closes
     * it once moving resumes.
     */
    Interval currentSegment;
    /**
     * Append streams on data.gpb; openProtocol opens them, writeProtocol writes through out_ds and
     * closeProtocol resets both to null.
     */
    FileOutputStream out_f;
    DataOutputStream out_ds;
    /**
     * The primary timer measures the whole training; a point counts as active only while the
     * primary timer runs and the secondary one does not.
     */
    TripTimer stopwatch = new TripTimer();
    String name;
    public String sport = "", description = "";
    /**
     * startTime is 0 until the first TrainingStart, and several methods return early while it is
     * 0; savedTime is the primary elapsed milliseconds at the last XML save or load.
     */
    public long startTime = 0, savedTime;
    /**
     * Offset of the default time zone at construction time, stored in training.xml in
     * milliseconds.
     */
    public int timezoneOffsetMs = TimeZone.getDefault().getOffset(
            new Date().getTime());
    /**
     * Manual values are added on top of recorded ones; saveState and summary treat manualDistance
     * as metres, the same unit as distance.
     */
    public double manualDistance = 0, savedDistance;
    public int manualDurationSec = 0;
    /**
     * Recorded distance in metres, summed from point-to-point or sensor differences in
     * processPoint.
     */
    public double distance = 0;
    /**
     * Speeds are in km/h; updateSpeeds derives both averages from metres and milliseconds.
     */
    public double maxSpeed = 0, avgSpeedActive = 0, avgSpeedTotal = 0;
    /**
     * Milliseconds spent moving, that is, after a point whose speed exceeded 2.0.
     */
    public long activeTime = 0;
    public double maxAltitude = Double.NEGATIVE_INFINITY,
            minAltitude = Double.POSITIVE_INFINITY;
    /**
     * Ascent and descent totals fed with (distance, altitude) samples from active Position points.
     */
    AscentDescentCalculator elevation = new AscentDescentCalculator();
    public double minSlope = 0, maxSlope = 0;
    public double minAscentRate = 0, maxAscentRate = 0;
    public double calories = 0;
    /**
     * Computes calories from sport, distance, duration and profile data unless setFixedValue was
     * given a fixed value.
     */
    MetCalculator calorieModel = new MetCalculator();
    /**
     * Holds the course of the latest point, updated only under the compass, auto-rotate or speed
     * conditions in processPoint.
     */
    public double lastSensorValue = 0;
    AppCore app = AppCore.getInstance();
    /**
     * currentPoint is the point being processed; previousPoint is the last accepted active
     * Position and drives active-time counting; lastPoint is the last entry used for distance
     * differences; firstPosition is the first usable fix.
     */
    TrackPoint currentPoint = new TrackPoint(PointType.Undefined),
            previousPoint = null, lastPoint = null, firstPosition = null;
    /**
     * Set by active points other than Stop; stopTraining writes training.xml only when it is set,
     * and load clears it after replaying.
     */
    boolean needsSave = false;
    /**
     * Flags written to and read from training.xml, one per upload or sync target; all start as
     * true for a new training.
     */
    public boolean pendingUploadMain = true, pendingUploadGpsies = true,
            pendingWearSync = true, pendingUploadOsm = true,
            pendingUploadFensanex = true, pendingUploadGoogleFit = true,
            pendingUploadDropbox = true;
    /**
     * All processed points other than Info and Undefined, in arrival order; it also serves as the
     * lock for writing, trimming and exporting.
     */
    Vector entries = new Vector();
    /**
     * Lap objects created by startLap, guarded by synchronizing on the vector itself.
     */
    Vector laps = new Vector();
    /**
     * Remaining-time value and its last non-zero change, used by automatic lap detection in
     * onSample.
     */
    double previousValue = 0, previousDelta = 0;

    /**
     * False once the remaining-time value has been above 50, so a lap can fire only after it left
     * that range and came back.
     */
    boolean wasInRange = true;
    public int lapCount = 0;
    /**
     * Distance mark of the last distance-based lap and the time it fired; the next lap needs both
     * more distance and a 10 s gap.
     */
    double nextLapDistance = 0;
    long lastLapTime = 0;
    public double lapMaxSpeed = 0;
    public long lapActiveTime = 0;
    public double lapMaxAltitude = Double.NEGATIVE_INFINITY,
            lapMinAltitude = Double.POSITIVE_INFINITY;
    AscentDescentCalculator lapElevation = new AscentDescentCalculator();
    /**
     * Running averages use avg = (avg * count + value) / ++count, so each count field must be kept
     * in step with its average.
     */
    public double avgHeartRate = 0;
    int heartRateCount = 0;
    public int maxHeartRate = Integer.MIN_VALUE,
            minHeartRate = Integer.MAX_VALUE;
    public double lapAvgHeartRate = 0;
    int lapHeartRateCount = 0;
    public int lapMaxHeartRate = Integer.MIN_VALUE, lapMinHeartRate = Integer.MAX_VALUE;
    /**
     * Timestamp of the previous heartbeat; 0 means no beat seen, so the first beat yields no
     * interval.
     */
    long lastHrTimestamp = 0;
    protected HeartRateZones heartRateZones = new HeartRateZones();
    /**
     * Raw beat timestamps, saved to hr-data.dat as offsets from startTime and replayed by
     * loadHeartRateData.
     */
    public Vector heartRateTimestamps = new Vector();
    /**
     * Statistics over accepted beat-to-beat intervals in milliseconds: count, sum, mean, sum of
     * successive differences, previous interval, sum of squares, standard deviation and counts of
     * differences of at least 50 and 100 ms.
     */
    int rrCount = 0;
    double rrSum = 0;
    public double rrMean = 0;
    double rrDiffSum = 0;
    int lastRrInterval = 0;
    double rrSquareSum = 0;
    public double rrStdDev = 0;
    double rrCountAbove50 = 0;
    double rrCountAbove100 = 0;
    /**
     * Cadence statistics for the whole training and for the current lap; minimum and maximum start
     * at the int extremes so the first reading replaces them.
     */
    public double avgCadence = 0;
    int cadenceCount = 0;
    public int maxCadence = Integer.MIN_VALUE,
            minCadence = Integer.MAX_VALUE;
    public double lapAvgCadence = 0;
    int lapCadenceCount = 0;
    public int lapMaxCadence = Integer.MIN_VALUE,
            lapMinCadence = Integer.MAX_VALUE;

    /**
     * Temperature statistics in degrees, derived from tenths; a reading of exactly 0 tenths is not
     * counted.
     */
    public double avgTemperature = 0;
    int temperatureCount = 0;
    public double maxTemperature = Integer.MIN_VALUE;
    public double minTemperature = Integer.MAX_VALUE;

    /**
     * Previous cumulative sensor distance and its timestamp; only differences between two readings
     * less than 5 s apart are added to distance.
     */
    double lastSensorDistance = 0;

    HeartRateProvider sensor = AppCore.getInstance().getHeartRateProvider();
    /**
     * Directory of this training; getTrainingDir creates it on first use once startTime is known,
     * and loadFrom and open set it directly.
     */
    String trainingDir = null;

    long lastSensorTime = 0;

    /**
     * Projected position of the current point, together with the geographic position it was
     * projected from.
     */
    Vector2D lastPlotPoint = null;

    GeoPoint lastGeoPoint = new GeoPoint();

    /**
     * plotPoints and plotEntries are parallel lists: each trail point is added with its source
     * entry at the same index.
     */
    Vector plotPoints = new Vector();
    Vector plotEntries = new Vector();

    /**
     * Intervals whose duration exceeded minSegmentMillis, guarded by synchronizing on the vector.
     */
    Vector completedSegments = new Vector();

    /**
     * Bounding box of plotPoints; these placeholder values are replaced once the first trail point
     * is added.
     */
    public double plotMinX = -100, plotMinY = -100, plotMaxX = 100,
            plotMaxY = 100;

    /**
     * Interval index from the previous onSample call; -1 means none yet, so the first index found
     * does not start a lap.
     */
    private int lastZone = -1;

    /**
     * Point format version written to new protocol files; load replaces it with the version read
     * from data.gpb.
     */
    int formatVersion = 230;

    /**
     * Points written since the last flush; writeProtocol flushes once it reaches 32.
     */
    int flushCounter = 0;

    /**
     * Weight from the profile at construction, replaced by the stored value when training.xml is
     * read.
     */
    public double userWeight;

    /**
     * Entry count read from a qi-1.1 quick-info file; hasData uses it when the entries have not
     * been loaded.
     */
    public int storedCount;

    // constructor
    public TrainingProfile() {
        // Sport defaults to the profile's last used sport, or to the first activity type when none
        // is stored.
        UserProfile data = AppCore.getInstance().getUserProfile();
        sport = data.getExtendedString("lastSport",
                (String) AppCore.getInstance().getActivityTypes().elementAt(0));
        name = "";
        userWeight = data.weight;
        // Returns at once here, because startTime is still 0.
        saveTrainingXml(null);
    }

    // XML file saving

    public void saveTrainingXml(String uploadUserName) {
        // Nothing is written before the training has started, since the directory name depends on
        // startTime.
        if (startTime == 0)
            return;

        UserProfile data = AppCore.getInstance().getUserProfile();
        // The profile keeps per-sport odometer keys, odo_km_<sport> in km and time_s_<sport> in
        // seconds, plus a calories total, and each save adds only the change since the last save.
        double oldDistance = data.getExtendedDouble("odo_km_"
                + GeoFormat.toSafeName(sport), 0);
        int oldTimeS = data.getExtendedInt("time_s_"
                + GeoFormat.toSafeName(sport), 0);
        double oldCal = data.getExtendedDouble("total_calories", 0);
        // Example: distance 5200 m with savedDistance 5000 m adds 0.2 km; 95000 ms elapsed with
        // savedTime 90000 adds 5 s. savedDistance and savedTime are reset below, so a repeated
        // save adds nothing more.
        double finalNewDistance = oldDistance +
                (distance - savedDistance) / 1000.0;
        int finalNewTimeS = oldTimeS +
                (int) ((stopwatch.getPrimaryDifferenceNow() - savedTime) /
                        1000);
        // The calorie delta uses the calories field, which holds the value at the last save or
        // load; it is updated here, so a repeated save only adds the change.
        double currentCal = getCalories();
        double finalNewCal = currentCal - calories + oldCal;
        calories = currentCal;

        // The profile totals are updated before the XML is written, so a later failure in the try
        // block does not undo them.
        data.setExtendedParameter("odo_km_" + GeoFormat.toSafeName(sport),
                GeoFormat.formatPrecise(finalNewDistance));
        data.setExtendedParameter("time_s_" + GeoFormat.toSafeName(sport),
                "" + finalNewTimeS);
        data.setExtendedParameter("total_calories",
                GeoFormat.formatPrecise(finalNewCal));

        // The XML is built as one training element with one child per property; readers look
        // children up by name.
        try {
            XmlElement xml = new XmlElement();
            xml.setName("training");

            u.u(xml, "name", "" + name);
            u.u(xml, "sport", "" + sport);
            u.u(xml, "distance", GeoFormat.formatPrecise(distance));
            // Updating savedDistance right after writing it keeps the next odometer delta relative
            // to this save.
            savedDistance = distance;
            // Ticks are milliseconds times 10000; for example 90000 ms is written as 900000000,
            // and loadXml divides by 10000 to get milliseconds back.
            long newSavedTime = stopwatch.getPrimaryDifferenceNow();
            /*
             * write the time as "ticks" (1 tick = 100 nanoseconds)
             */
            u.u(xml, "time", "" + (newSavedTime * 10000));
            savedTime = newSavedTime; // remember last saved time
            u.u(xml, "description", "" + description);
            /*
             * write the startDateTicks as "ticks" (1 tick = 100 nanoseconds)
             */
            u.u(xml, "startDateTicks",
                    "" + (GeoFormat.toDotNetTicks(startTime)));
            // Written as plain milliseconds, unlike the time fields, which use ticks.
            u.u(xml, "timezoneOffsetMS", "" + timezoneOffsetMs);
            u.u(xml, "manualDistance", GeoFormat.formatPrecise(manualDistance));
            u.u(xml, "manualDurationSec", "" + manualDurationSec);

            // Booleans are written with string concatenation, so the values are the text true or
            // false.
            u.u(xml, "hasNotBeenUploadedYet", "" + pendingUploadMain);
            u.u(xml, "hasNotBeenUploadedYetGPSIES", "" + pendingUploadGpsies);
            u.u(xml, "hasNotBeenSyncedToWearHost", "" + pendingWearSync);
            u.u(xml, "hasNotBeenUploadedYetOSM", "" + pendingUploadOsm);
            u.u(xml, "hasNotBeenUploadedYetFENSANEX", ""
                    + pendingUploadFensanex);
            u.u(xml, "hasNotBeenUploadedYetGOOGLEFIT", ""
                    + pendingUploadGoogleFit);
            u.u(xml, "hasNotBeenUploadedYetDROPBOX", ""
                    + pendingUploadDropbox);

            // Calories are computed again here, so they match the value just folded into the
            // profile total unless the stopwatch moved in between.
            u.u(xml, "calories", GeoFormat.formatPrecise(getCalories()));
            u.u(xml, "avgSpeedActive",
                    GeoFormat.formatPrecise(avgSpeedActive));
            u.u(xml, "avgSpeedTotal", GeoFormat.formatPrecise(avgSpeedTotal));
            // The lap count comes from the laps list, not from lapCount, so laps recorded while
            // replaying from file are included.
            u.u(xml, "numberOfLaps", "" + laps.size());
            u.u(xml, "maxAltitude", GeoFormat.formatPrecise(maxAltitude));
            u.u(xml, "minAltitude", GeoFormat.formatPrecise(minAltitude));
            u.u(xml, "elevationUp",
                    GeoFormat.formatPrecise(elevation.ascent));
            u.u(xml, "elevationDown",
                    GeoFormat.formatPrecise(elevation.descent));
            // activeTime is in milliseconds, so the same times-10000 tick conversion applies as
            // for time.
            u.u(xml, "activeTime", "" + (activeTime * 10000));
            u.u(xml, "heartRateZones",
                    heartRateZones.getZoneHeartRatesString());
            u.u(xml, "heartRateZoneStats",
                    heartRateZones.getZoneCountsString());
            // The pause threshold is taken from the current settings at save time, not from the
            // settings in force during the training.
            u.u(xml, "minRelevantPauseDurationSec", ""
                    + AppCore.getInstance().getAppSettings()
                            .getMinPauseDurationSec());
            // A non-null uploadUserName replaces the profile user name in the file.
            u.u(xml, "userName", uploadUserName == null ? data.userName
                    : uploadUserName);
            u.u(xml, "userWeight", "" + GeoFormat.formatPrecise(userWeight));
            u.u(xml, "userSize", "" + data.size);
            u.u(xml, "userSex", "" + (data.isFemale ? "female" : "male"));
            u.u(xml, "userAge", "" + data.age);
            u.u(xml, "userOdoDistance",
                    GeoFormat.formatPrecise(data.odoDistance));
            u.u(xml, "deviceID", "unknown");
            u.u(xml, "build", "" + AppCore.launchCount);
            String version = "Full Pro";
            // Edition values 4, 5 and 6 map straight to a label; any other edition falls back to
            // the license level, where 5 and 6 give Full or Full Pro and everything else gives
            // Trial.
            switch (AppConfig.edition) {
            case 5:
                version = "Full";
                break;
            case 6:
                version = "Full Pro";
                break;
            case 4: {
                version = "Light";
                break;
            }
            default: {
                switch (AppConfig.licenseLevel) {
                case 5:
                    version = "Full";
                    break;
                case 6:
                    version = "Full Pro";
                    break;
                default:
                    version = "Trial";
                    break;
                }
            }
            }
            // Lists the connected heart rate provider devices, or [] when there are none or the
            // call returns null.
            String devList = "[]";
            String[] devices = sensor.getConnectedDeviceNames();
            if (devices != null && devices.length > 0)
                devList = Arrays.toString(devices);
            // A pipe-separated string: platform, model, device, app version with edition label,
            // launch count and the device list.
            u.u(
                    xml,
                    "deviceType",
                    ((AppConfig.blackBerry) ? "blackberry" : "android")
                            + "|" + Build.MODEL + "|" + Build.DEVICE + "|"
                            + AppCore.VERSION + " " + version + "|"
                            + AppCore.launchCount + "|" + devList);

            // Coordinates are written only once a usable first fix exists.
            if (firstPosition != null) {
                u.u(xml, "latitude",
                        GeoFormat.formatPrecise(firstPosition.position.lat));
                u.u(xml, "longitude",
                        GeoFormat.formatPrecise(firstPosition.position.lon));
            }

            // This call may create the directory; new File(trainingDir).getParentFile() then
            // depends on it containing a separator, which the generated
            // trainings<year><month>/<timestamp> layout has.
            String trainingDir = getTrainingDir();
            u.u(xml, "trainingPath", "" + trainingDir);
            u.u(xml, "trainingDir", "" + new File(trainingDir).getName());
            // The parent directory name is the trainings<year><month> folder built in
            // getTrainingDir.
            u.u(xml, "trainingMonthDir",
                    "" + new File(trainingDir).getParentFile().getName());

            u.u(xml, "complement", "" + AppCore.getInstance().getAppSettings().getExtraText());
            u.u(xml, "versionInfo", "-9999");
            // training.xml is overwritten in place on each save.
            String fInf = trainingDir + File.separatorChar + "training.xml";

            // write to new file
            u.l0(xml, fInf);

        } catch (Exception ex) {
            Log.e(AppConfig.appName, "TrainingProfile.savexml", ex);
            MessageDialog.showMessage("Error writing to training profile file");
            return;
        }
        // The quick-info file is written only after the XML succeeded; the catch block returns
        // before this line.
        saveState();
    }

    // end of XML file saving------

    boolean processPoint(TrackPoint point, long lastTimestamp, boolean fromFile,
            boolean dropDistance) {
        PointType info = PointType.Info;
        PointType position = PointType.Position;
        AppSettings cache = app.getAppSettings();
        // Sensor distance is used only when both the setting is on and the provider reports a
        // speed source; the same pairing gates sensor speed.
        boolean fromSensor = cache.isUseDistanceFromSensor() && sensor.hasSpeedSource();
        boolean useSensorSpeed = cache.isUseSpeedFromSensor() && sensor.hasSpeedSource();
        // Computed before the event handling below, which may override it for the TrainingStop and
        // TrainingStart types.
        boolean active = stopwatch.isPrimaryRunning() && !stopwatch.isSecondaryRunning();
        // accuracyTenths is compared against an accuracy limit: the position error in tenths. The
        // first usable Info fix is promoted so that it can become firstPosition.
        if (firstPosition == null
                && point.accuracyTenths <= GpsFix.accuracyUsable * 10.0
                && point.type == info)
            point.type = position; // upgrade Info to Position if no other
                                   // Position yet

        if (point.type == PointType.TrainingStop) {
            // Stopping resets previousPoint and lastPoint so no distance or active time is counted
            // across the pause.
            stopwatch.stopAll(lastTimestamp);
            previousPoint = null;
            synchronized (plotPoints) {
                // A point at Double.MAX_VALUE marks a break in the trail; its entry is added too
                // so both plot lists keep the same length.
                plotPoints.add(new Vector2D(Double.MAX_VALUE, Double.MAX_VALUE));
                synchronized (plotEntries) {
                    plotEntries.add(currentPoint);
                }
            }
            lastPoint = null;

            // close also the open (moving) segment
            if (currentSegment != null && currentSegment.endTime == 0) {
                currentSegment.endTime = lastTimestamp;
                // Intervals no longer than minSegmentMillis are ended but not kept.
                if (currentSegment.getDuration() > minSegmentMillis)
                    synchronized (completedSegments) {
                        completedSegments.add(currentSegment);
                    }
            }

            active = false;
        }
        // The first TrainingStart fixes startTime; later starts after a stop only restart the
        // stopwatch.
        if (point.type == PointType.TrainingStart) {
            stopwatch.startAll(lastTimestamp);
            if (startTime == 0)
                startTime = lastTimestamp;
            active = true;
        }

        // The position is fetched once per point here; it is the reference for projecting the
        // trail and for route updates.
        GeoPoint currentPosition = LocationTracker.getCurrentPosition(true);

        // A Lap point before the stopwatch has ever started does not create a Lap record.
        if (point.type == PointType.Lap
                && stopwatch.getFirstStartTime() != 0)
            startLap(lastTimestamp, currentPosition);

        // The incoming point becomes currentPoint before its sequence is set, so getters see it
        // from here on.
        currentPoint = point;

        // calculate training sequence, starting from 0
        currentPoint.sequence = stopwatch.getPrimaryDifference(lastTimestamp);

        // calculate values range
        if (currentPoint.slope < minSlope)
            minSlope = currentPoint.slope;
        if (currentPoint.slope > maxSlope)
            maxSlope = currentPoint.slope;
        if (currentPoint.ascentRate < minAscentRate)
            minAscentRate = currentPoint.ascentRate;
        if (currentPoint.ascentRate > maxAscentRate)
            maxAscentRate = currentPoint.ascentRate;

        // calculate additional values
        if (currentPoint.type == PointType.NoPosition
                || currentPoint.type == PointType.Position) {
            // all heart rate related additional values
            if (currentPoint.heartRate > 0) {
                // Zone time is updated for every heart rate reading, and the active flag is passed
                // through; the averages below change only while active.
                heartRateZones.updateZone(currentPoint.timestamp,
                        currentPoint.heartRate, active);

                // Example of the running average: avg 120 over 3 samples plus a reading of 140
                // gives (360 + 140) / 4 = 125, and the count becomes 4.
                if (active) {

                    // update avg Values
                    avgHeartRate = (avgHeartRate * heartRateCount
                            + currentPoint.heartRate) / ++heartRateCount;
                    if (currentPoint.heartRate > maxHeartRate)
                        maxHeartRate = currentPoint.heartRate;
                    if (currentPoint.heartRate < minHeartRate)
                        minHeartRate = currentPoint.heartRate;

                    lapAvgHeartRate = (lapAvgHeartRate * lapHeartRateCount +
                            currentPoint.heartRate) / ++lapHeartRateCount;
                    if (currentPoint.heartRate > lapMaxHeartRate)
                        lapMaxHeartRate = currentPoint.heartRate;
                    if (currentPoint.heartRate < lapMinHeartRate)
                        lapMinHeartRate = currentPoint.heartRate;
                }
            }
            // additional cadence related values
            if (active) {
                // cadenceTenths is the cadence in tenths; 2505 gives 250.5. Only
                // positive values change the average and the maximum.
                double cadence = currentPoint.cadenceTenths / 10.0;
                // maxCadence and the lap extremes store the value truncated to int, so 87.9
                // becomes 87.
                if (cadence > 0) {
                    avgCadence = (avgCadence * cadenceCount + cadence) / ++cadenceCount;
                    if (cadence > maxCadence)
                        maxCadence = (int) cadence;

                    lapAvgCadence = (lapAvgCadence * lapCadenceCount + cadence) /
                            ++lapCadenceCount;
                    if (cadence > lapMaxCadence)
                        lapMaxCadence = (int) cadence;
                    if (cadence < lapMinCadence)
                        lapMinCadence = (int) cadence;
                }
                // This check runs outside the cadence > 0 test, so a zero reading can set minCadence
                // to 0.
                if (cadence < minCadence)
                    minCadence = (int) cadence;

                // additional temperature values
                if (currentPoint.temperatureTenths != 0) {
                    // Example: temperatureTenths 215 gives 21.5 degrees.
                    double tmp = currentPoint.temperatureTenths / 10.0;
                    avgTemperature = (avgTemperature * temperatureCount + tmp) /
                            ++temperatureCount;
                    if (tmp > maxTemperature)
                        maxTemperature = tmp;
                    if (tmp < minTemperature)
                        minTemperature = tmp;
                }
            }
        }
        // Info points also move the live plot point and update the route, though only Position
        // points can enter the trail.
        if (currentPoint.type == PointType.Info ||
                currentPoint.type == PointType.Position) {
            // The point is projected relative to the current position, so trail coordinates are
            // relative to where the user is now.
            lastPlotPoint = currentPoint.projectFrom(currentPosition);
            lastGeoPoint = currentPosition;

            // update the photo store with the new position
            app.getRouteNavigator().updateRoute(currentPoint.position,
                    currentPosition);

            // Gathering trail points

            if (currentPoint.type == PointType.Position && active) {
                // multiple position events with > acceptable position error
                // should be ignored
                if (point.accuracyTenths > GpsFix.accuracyUsable * 10.0) {
                    // do nothing
                } else {
                    // The first usable active fix becomes firstPosition, and the position is read
                    // again so the projection starts from the latest reference.
                    if (firstPosition == null) {
                        firstPosition = currentPoint;
                        currentPosition = LocationTracker
                                .getCurrentPosition(true);
                        lastPlotPoint = currentPoint
                                .projectFrom(currentPosition);
                        lastGeoPoint = currentPosition;

                    }

                    // put points to the array to draw the trail, only when
                    // the position is far enough from the last stored point
                    synchronized (plotPoints) {
                        // A point joins the trail only when x or y differs by at least 10
                        // projected units from the last added point, which thins out dense fixes.
                        Vector2D lastAddedPoint = null;
                        if (plotPoints.size() > 0) {
                            lastAddedPoint = (Vector2D) plotPoints
                                    .elementAt(plotPoints
                                            .size() - 1);
                        } else {
                            // An empty trail resets the bounds to inverted extremes so the first
                            // added point sets all four.
                            plotMinX = Double.MAX_VALUE;
                            plotMaxX = -Double.MAX_VALUE;
                            plotMinY = Double.MAX_VALUE;
                            plotMaxY = -Double.MAX_VALUE;
                        }
                        if (lastAddedPoint == null
                                || Math.abs(lastAddedPoint.x -
                                        lastPlotPoint.x) >= 10
                                || Math.abs(lastAddedPoint.y -
                                        lastPlotPoint.y) >= 10) {
                            plotPoints.add(lastPlotPoint);
                            synchronized (plotEntries) {
                                plotEntries.add(currentPoint);
                            }
                            if (lastPlotPoint.x < plotMinX)
                                plotMinX = lastPlotPoint.x;
                            if (lastPlotPoint.y < plotMinY)
                                plotMinY = lastPlotPoint.y;
                            if (lastPlotPoint.x > plotMaxX)
                                plotMaxX = lastPlotPoint.x;
                            if (lastPlotPoint.y > plotMaxY)
                                plotMaxY = lastPlotPoint.y;
                        }
                    }

                    // count the active time while moving
                    if (previousPoint != null && previousPoint.speed > 2.0) {
                        // The time from the previous accepted Position counts as active only if
                        // that point's speed exceeded 2.0; time after a slow point is not counted.
                        long time = previousPoint
                                .timeDifference(currentPoint);
                        activeTime += time;
                        lapActiveTime += time;

                        // Movement closes an open interval; it goes into completedSegments only if
                        // it lasted longer than minSegmentMillis.
                        if (currentSegment != null &&
                                currentSegment.endTime == 0) {
                            currentSegment.endTime = lastTimestamp;
                            if (currentSegment.getDuration() >
                                    minSegmentMillis)
                                synchronized (completedSegments) {
                                    completedSegments.add(currentSegment);
                                }
                        }
                    } else {
                        // A slow point opens a new interval, but only after more than 20 s of
                        // training and when no interval is open.
                        if (lastPlotPoint != null &&
                                stopwatch.getPrimaryDifference(lastTimestamp) >
                                        20 * 1000
                                && (currentSegment == null ||
                                        currentSegment.endTime > 0)) {
                            currentSegment = new Interval();
                            currentSegment.startTime = lastTimestamp;
                            currentSegment.distance = distance;
                            currentSegment.restoreState(point.position,
                                    lastPlotPoint, currentPosition);
                        }
                    }

                    // NaN altitudes are skipped for the extremes but still passed to the elevation
                    // calculators below.
                    if (!Double.isNaN(currentPoint.position.alt)) {
                        if (currentPoint.position.alt > maxAltitude)
                            maxAltitude = currentPoint.position.alt;
                        if (currentPoint.position.alt < minAltitude)
                            minAltitude = currentPoint.position.alt;

                        if (currentPoint.position.alt > lapMaxAltitude)
                            lapMaxAltitude = currentPoint.position.alt;
                        if (currentPoint.position.alt < lapMinAltitude)
                            lapMinAltitude = currentPoint.position.alt;
                    }
                    elevation.addSample(distance, currentPoint.position.alt);
                    lapElevation.addSample(distance, currentPoint.position.alt);

                    if (currentPoint.speed > maxSpeed)
                        maxSpeed = currentPoint.speed;

                    if (currentPoint.speed > lapMaxSpeed)
                        lapMaxSpeed = currentPoint.speed;

                    // Only accepted active Position points become previousPoint, so active time is
                    // always measured between two such points.
                    previousPoint = currentPoint;
                }
            }
        }

        // update the course
        if (cache.isUseMagneticCompassHeading()
                || app.getUserProfile().getExtendedBoolean("autoRotateMap", false)
                || currentPoint.speed > 2.0)
            lastSensorValue = currentPoint.course;

        // add the point to the entries; positions only while the training
        // is active
        if (currentPoint.type != PointType.Info
                && currentPoint.type != PointType.Undefined) {
            // Position points enter the entries list and the protocol only while the training is
            // active.
            if (currentPoint.type == position) {
                if (!active)
                    ; // do nothing
                else {
                    // add the point to the entries
                    synchronized (entries) {
                        // The first Position after a start or stop has no lastPoint, so it adds no
                        // distance.
                        if (lastPoint != null) {
                            // cumulativeDistance is the distance so far. Gains of 800 or
                            // more between two points, and any decrease, are ignored as jumps, and
                            // GPS distance is not added when a sensor supplies the distance.
                            double dAlt = currentPoint.cumulativeDistance
                                    - lastPoint.cumulativeDistance;
                            if (dAlt > 0 && !fromSensor && dAlt < 800)
                                distance += dAlt;
                        }
                        // Each entry stores the cumulative training distance reached at that
                        // point.
                        currentPoint.distance = distance;
                        entries.add(currentPoint);
                        // Points replayed from data.gpb are not written back to it.
                        if (!fromFile) {
                            // write just the last point
                            writeProtocol(currentPoint);
                        }
                    }

                    // lastPoint is set only from active Position points; TrainingStop resets it.
                    lastPoint = currentPoint;

                    // update average speeds
                    updateSpeeds(lastTimestamp);
                }
            } else {
                // compute distance added from previous entries
                if (lastPoint == null && !entries.isEmpty()) {
                    // For a non-Position point, distance is added only when no lastPoint exists,
                    // that is, before the first active Position or after a stop, and only from
                    // sensor or manual sources.
                    TrackPoint previousPoint = (TrackPoint) entries
                            .elementAt(entries.size() - 1);
                    double dAlt = currentPoint.cumulativeDistance -
                            previousPoint.cumulativeDistance;
                    // Example: a manual point built with cumulativeDistance 500 above the last
                    // entry adds 500 m when dropDistance is true; a gain of 800 or more is
                    // dropped.
                    if (dAlt > 0 && (fromSensor || dropDistance) &&
                            dAlt < 800)
                        distance += dAlt;
                }

                currentPoint.distance = distance;

                // NoPosition points are stored only while active, while events such as Lap, Stop
                // or TrainingStop are stored in any state.
                if (active || currentPoint.type != PointType.NoPosition) {
                    synchronized (entries) {
                        entries.add(currentPoint);
                        if (!fromFile) {
                            // write just the last point
                            writeProtocol(currentPoint);
                        }
                    }
                }
            }

            // needs save if active
            if (active && currentPoint.type != PointType.Stop)
                needsSave = true;
        }

        // handle heart rate sensor events
        if (active) {
            // Beat times collected by the sensor since the last drain are turned into heart rate
            // samples only while active; inactive points leave them in the sensor.
            Vector beats = sensor.drainBeatTimes();
            Iterator i = beats.iterator();
            while (i.hasNext()) {
                Long t = (Long) i.next();
                addHeartRateSample(t.longValue());
            }
        }

        // Sensor speed and distance apply to non-Position points such as NoPosition samples, so
        // GPS points keep their own speed.
        if (currentPoint.type != position && sensor.isConnected() &&
                sensor.hasSpeedSource()) {
            // take speed and distance from the sensor
            if (useSensorSpeed)
                currentPoint.speed = sensor.getSpeed();

            if (fromSensor) {
                // A reading of 0 or less is ignored and does not update the stored reading or
                // time.
                double newSensorDistance = sensor.getDistance();
                if (newSensorDistance > 0) {

                    // Example: the previous reading is 1200 m at time T and the new one is 1215 m
                    // at T + 1000 ms, so 15 m is added; a gap of 5000 ms or more adds nothing but
                    // rebases the reading.
                    long timeDelta = lastTimestamp - lastSensorTime;

                    if (active && lastSensorDistance > 0 &&
                            timeDelta < 5000) {
                        double dSensor = newSensorDistance -
                                lastSensorDistance;
                        if (dSensor > 0)
                            distance += dSensor;

                        if (currentPoint.speed > 2.0) {
                            activeTime += timeDelta;
                            lapActiveTime += timeDelta;

                            if (currentSegment != null &&
                                    currentSegment.endTime == 0) {
                                currentSegment.endTime = lastTimestamp;
                                if (currentSegment
                                        .getDuration() > minSegmentMillis) {
                                    synchronized (completedSegments) {
                                        completedSegments
                                                .add(currentSegment);
                                    }
                                }
                            }
                        }
                    }

                    // The reading is stored even while inactive, so distance covered during a
                    // pause is not added after resuming.
                    lastSensorDistance = newSensorDistance;
                    lastSensorTime = lastTimestamp;
                }

            }
        }

        // update average speeds
        if (active)
            updateSpeeds(lastTimestamp);
        
        // Always returns true; callers such as addPoint pass this value through.
        return true;
    }

    /**
     * Each fix is wrapped as a TrackPoint, processed, and then checked for automatic,
     * distance-based and interval-based lap triggers; at most one lap is added per call.
     */
    public boolean onSample(GpsFix ld) {
        if (AppConfig.licenseChecked)
            return false;

        TrackPoint currentPoint = new TrackPoint(ld);
        long now = u.Y();

        // The timestamp from u.Y() is used both for the point and for the lap timing below.
        addPoint(currentPoint, now, false);

        // Lap triggers are evaluated only while active, after the point itself was processed.
        boolean active = stopwatch.isPrimaryRunning() && !stopwatch.isSecondaryRunning();
        if (!active)
            return true;

        boolean newLap = false;
        // A lap fires when the remaining-time value, at or below 50 after having been above 50,
        // turns from falling to rising. Example: 80, 60, 40, 30, 35 gives changes 20, 20, 10, -5,
        // so the lap fires at 35.
        if (app.getAppSettings().isAutomaticLapDetection()) {
            double currentValue = app.getRouteNavigator().getRemainingTime();
            double delta = previousValue - currentValue;
            boolean suddenDrop = previousDelta > 0 && delta < 0;
            boolean isLower = currentValue <= 50;
            if (!wasInRange && isLower && suddenDrop) {
                newLap = true;
                wasInRange = true;
            }
            if (!isLower)
                wasInRange = false;

            // The stored value and change move only when the value changes, so repeated equal
            // readings do not hide a turn.
            if (delta != 0) {
                previousValue = currentValue;
                previousDelta = delta;
            }
        }
        // Example with a 1000 lap distance: distance 2010 exceeds nextLapDistance 1000 + 1000, so
        // a lap fires, laps rounds to 2 and nextLapDistance becomes 2000; a further lap also needs
        // 10 s since the last one.
        if (app.getAppSettings().isDistanceLapDetection()) {
            double lm = app.getAppSettings().getDistanceLapDetectionDistance();
            if (distance > nextLapDistance + lm &&
                    (now - lastLapTime) > 10000) {
                lastLapTime = now;
                // Rounding realigns the mark to a multiple of the lap distance, so several laps
                // missed at once still yield only one lap.
                int laps = (int) Math.round(distance / lm);
                nextLapDistance = lm * laps;
                newLap = true;
            }
        }
        if (app.getAppSettings().isSplitOnIntervalChange() &&
                app.getAppSettings().isIntervalTrainingEnabled()) {
            // The interval index is looked up from whole elapsed seconds and the current distance.
            int zone = app.getIntervalTraining().findIntervalIndex((int) (stopwatch.getPrimaryDifferenceNow() / 1000),
                    distance);
            if (lastZone != zone) {
                if (lastZone != -1)
                    newLap = true;
                lastZone = zone;
            }
        }
        // lapCount counts only these automatic laps; the Lap event then goes through processPoint,
        // which calls startLap.
        if (newLap) {
            lapCount++;
            addEvent(PointType.Lap, true);
        }
        return true;
    }

    /**
     * Resets the per-lap figures after recording the lap. The lap heart rate average is reset too, so
     * lapAvgHeartRate is a value per lap.
     */
    void startLap(long timestamp, GeoPoint currentPosition) {
        // The Lap object is built from this instance before the per-lap fields are reset, so it
        // captures the values of the finished lap.
        synchronized (laps) {
            laps.add(new Lap(this, timestamp, currentPosition));

            lapMaxSpeed = 0;
            lapActiveTime = 0;
            lapMaxAltitude = Double.NEGATIVE_INFINITY;
            lapMinAltitude = Double.POSITIVE_INFINITY;
            lapElevation.reset();
            // The secondary timer restarts at the lap timestamp.
            stopwatch.resetSecondary(timestamp);
            lapAvgHeartRate = 0;
            lapHeartRateCount = 0;
            lapMaxHeartRate = Integer.MIN_VALUE;
            lapMinHeartRate = Integer.MAX_VALUE;
            lapAvgCadence = 0;
            lapCadenceCount = 0;
            lapMaxCadence = Integer.MIN_VALUE;
            lapMinCadence = Integer.MAX_VALUE;
        }
    }

    /**
     * Should be called when training is stopped
     */
    public void stopTraining() {
        // Adds a TrainingStop only if the stopwatch is running, so a second call does not add
        // another stop.
        synchronized (entries) {
            if (stopwatch.isPrimaryRunning())
                addEvent(PointType.TrainingStop, false);
            // The protocol is closed before the XML is saved, which also removes the lock file.
            closeProtocol();
            WaypointList waypointStore = AppCore.getInstance()
                    .getWaypoints();
            waypointStore.saveWaypoints(
                    WaypointScope.training, trainingDir);
            // training.xml is written only if an active point changed the data since the last
            // load; the heart rate file is written in every case.
            if (needsSave)
                saveTrainingXml(null);
            saveHeartRateData();
        }
    }

    /**
     * Removes the points recorded in the last secondsAtEnd seconds, rewrites data.gpb from the
     * remaining entries with a backup of the old file, and returns a freshly loaded instance; the
     * caller should use the returned object, since this one keeps the old totals.
     */
    public TrainingProfile trimEntries(int secondsAtEnd) {
        if (entries.isEmpty())
            load();
        // With no entries even after loading, this instance is returned unchanged.
        if (entries.isEmpty())
            return this;

        boolean ok = false;
        int i = entries.size() - 1;
        // Example: a last point at 100000 ms and secondsAtEnd 30 gives a cut-off of 70000, so
        // every trailing entry at or after 70000 ms is removed.
        long firstStripTimestamp = ((TrackPoint) entries.get(i)).timestamp -
                secondsAtEnd * 1000L;
        // The loop stops at index 1, so the first entry is always kept even if it lies inside the
        // cut-off window.
        while (!entries.isEmpty() &&
                i > 0 &&
                ((TrackPoint) entries.get(i)).timestamp >=
                firstStripTimestamp) {
            entries.remove(i--);
            ok = true;
        }
        if (!ok)
            return this;

        Log.d(AppConfig.appName, "firstStripTimestamp: " +
                new Date(firstStripTimestamp));

        TrackPoint lastEntry = (TrackPoint) entries
                .elementAt(entries.size() - 1);
        Log.d(AppConfig.appName, "lastTrainingEntryTimestamp: " +
                new Date(lastEntry.timestamp));
        Log.d(AppConfig.appName,
                "lastTrainingEntry: " + lastEntry.toLine());
        // The stop is added with the last remaining entry's timestamp, so the new end matches the
        // trimmed data.
        addEvent(PointType.TrainingStop, true); // mark the new end of the
                                                // training
        closeProtocol();

        // data.gpb is overwritten only when startTime is known; otherwise only the backup step is
        // skipped too and the reload below still runs.
        String fName = trainingDir + File.separatorChar + "data.gpb";

        // write (overwrite)

        if (startTime != 0) {
            try {
                // back up old file
                int counter = 1;
                // The backup takes the first free name data.gpb.N.bak, counting from 1; a copy
                // failure is printed and the rewrite still goes ahead.
                while (new File(fName + "." + counter + ".bak").exists())
                    counter++;
                FileUtil.copyFile(fName,
                        fName + "." + counter + ".bak");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // then write file

            synchronized (entries) {
                FileOutputStream outputStream = null;
                DataOutputStream out = null;
                try {
                    // The header has the same layout openProtocol writes: a length-prefixed magic
                    // string, the format version and eight zero ints.
                    outputStream = new FileOutputStream(fName, false);
                    out = new DataOutputStream(outputStream);
                    // write header information
                    String magicString = "rungps_uv";
                    out.writeByte((byte) magicString.length());
                    out.write(magicString.getBytes("iso-8859-1"));
                    // The version is written as formatVersion, the same version used to write
                    // the points.
                    out.writeInt(formatVersion);
                    int manualDistance = 0;
                    int manualDuration = 0;
                    int speed = 0;
                    int dummy1 = 0;
                    int dummy2 = 0;
                    int dummy3 = 0;
                    int dummy4 = 0;
                    int dummy5 = 0;

                    out.writeInt(manualDistance);
                    out.writeInt(manualDuration);
                    out.writeInt(speed);
                    out.writeInt(dummy1);
                    out.writeInt(dummy2);
                    out.writeInt(dummy3);
                    out.writeInt(dummy4);
                    out.writeInt(dummy5);

                    // Each entry is written with formatVersion, the same version recorded in the
                    // header.
                    for (TrackPoint position : (Vector<TrackPoint>) entries) {
                        position.write(out, formatVersion); // one profilePoint = one
                                                            // position
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    MessageDialog
                            .showMessage("Error occurred while writing to training file '"
                                    + fName
                                    + "', message: "
                                    + ex.getMessage());
                }

                try {
                    if (out != null)
                        out.close();
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                    Log.e(AppConfig.appName, "TrainingProfile.save", e);
                }
            }
        }

        // reload
        TrainingProfile nt = new TrainingProfile();
        // The new instance reads the rewritten file, so its totals are recomputed from the trimmed
        // points before its XML is saved.
        nt.trainingDir = trainingDir;
        nt.load();
        nt.saveTrainingXml(null);

        return nt;
    }

    /**
     * Save the entire training to a CSV file.
     * 
     * @return the export file full path or an error string (starting with
     *         '<ERROR>')
     */
    public String exportCsv() {
        // Writes one header line and then one toLine() line per entry to <export dir>/<name>.csv,
        // using Strings.get(219) as the base name when the training has no name.
        String fileName;
        synchronized (entries) {
            try {
                if (entries.size() == 0)
                    load();

                fileName = name;
                if (fileName == null || fileName.length() == 0) {
                    fileName = Strings.get(219);
                }
                // FileUtil.toFileName turns the name into the file base name.
                fileName = AppCore.getInstance().getExportDir() +
                        File.separatorChar + FileUtil.toFileName(fileName)
                        + ".csv";
                OutputStreamWriter ostWrite = new OutputStreamWriter(
                        new FileOutputStream(fileName));
                ostWrite.write("type;latitude;longitude;speed;heading;" +
                        "altitude;slope;ascentRate;distance;timestamp;" +
                        "heartRate;gpsDilution;temperature;cadence;\n");
                // The nested lock on entries is already held by the outer block, so it only
                // re-enters the same monitor.
                synchronized (entries) {
                    for (Iterator iter = entries.iterator(); iter
                            .hasNext();) {
                        TrackPoint entry = (TrackPoint) iter.next();
                        ostWrite.write(entry.toLine() + "\n");
                    }
                }
                ostWrite.flush();
                ostWrite.close();

            } catch (Exception ex) {
                fileName = "<ERROR>" + ex.getMessage();
            }
        }
        return fileName;
    }

    /**
     * Collects Position points with their timestamps, speeds, heart rates and cadence values and
     * writes them to the given file; returns that file name or <ERROR> followed by the exception
     * message.
     */
    public String exportGpx(String fileName) {
        synchronized (entries) {
            try {
                if (entries.size() == 0)
                    load();

                Vector geoPoints = new Vector();
                Vector geoPointTimestamps = new Vector();
                Vector geoPointSpeedsMps = new Vector();
                ArrayList laps = new ArrayList();
                ArrayList heartRates = new ArrayList();
                ArrayList powers = new ArrayList();

                // pos counts all entries, not only positions, so a TrainingStart as the very first
                // entry starts no new segment.
                int pos = 0;
                for (TrackPoint e : (Vector<TrackPoint>) entries) {
                    if (e.type == PointType.Position) {
                        geoPoints.add(e.position);
                        geoPointTimestamps.add(e.timestamp);
                        // Speeds are stored in km/h, so dividing by 3.6 gives metres per second;
                        // for example 18 km/h becomes 5 m/s.
                        geoPointSpeedsMps.add(e.speed / 3.6);
                        heartRates.add(e.heartRate);
                        powers.add(e.cadenceTenths);
                    } else if (e.type == PointType.TrainingStart) {
                        // A TrainingStart after the first entry marks a GPX segment break before
                        // the next Position point.
                        if (pos > 0)
                            laps.add(geoPoints.size());
                    }
                    pos++;
                }

                GpxParser ge = new GpxParser();
                String n = name;
                if (n == null || n.length() == 0)
                    n = Strings.get(219) + " - " + sport;
                ge.setName(n);
                ge.setPoints(geoPoints);
                ge.setTimestamps(geoPointTimestamps);
                ge
                        .setSpeeds(geoPointSpeedsMps);
                ge.setSegmentStarts(laps);
                // Heart rates are included only when the training average exceeds 30, and cadence
                // values only when the average cadence is positive.
                if (avgHeartRate > 30) {
                    ge.setHeartRates(heartRates);
                }
                if (avgCadence > 0) {
                    ge.setPowers(powers);
                }
                ge.write(fileName);

            } catch (Exception ex) {
                fileName = "<ERROR>" + ex.getMessage();
            }
        }
        return fileName;
    }

    /**
     * Save the entire training as KML file.
     * 
     * @return the export file full path or an error string (starting with
     *         '<ERROR>')
     */
    public String exportKml() {
        // Builds a KML document from the Position points alone and writes it to <export
        // dir>/<name>.kml.
        String fileName;
        synchronized (entries) {
            try {
                if (entries.size() == 0)
                    load();

                Vector geoPointSet = new Vector();
                for (TrackPoint e : (Vector<TrackPoint>) entries) {
                    if (e.type == PointType.Position)
                        geoPointSet.add(e.position);
                }

                KmlParser gt = new KmlParser();
                fileName = name;
                if (fileName == null || fileName.length() == 0)
                    fileName = Strings.get(219);
                gt.setName(fileName);
                gt.setPoints(geoPointSet);
                XmlElement x = gt.toXml();

                // The chosen display name also serves as the file base name, after conversion with
                // FileUtil.toFileName.
                fileName = AppCore.getInstance().getExportDir() +
                        File.separatorChar + FileUtil.toFileName(fileName) +
                        ".kml";
                u.l0(x, fileName);

            } catch (Exception ex) {
                fileName = "<ERROR>" + ex.getMessage();
            }
        }
        return fileName;
    }

    public String exportTcx() {
        // Unlike the other exporters, Strings.get(219) is used as the file name without
        // toFileName, and the error text is <ERROR> followed by a space.
        String fileName = AppCore.getInstance().getExportDir() +
                File.separatorChar
                + (name == null || name.length() == 0 ? 
                        Strings.get(219)
                        : FileUtil.toFileName(name))
                + ".tcx";
        if (entries.size() == 0)
            load();
        TcxWriter writer = new TcxWriter();
        String errorMessage = null;
        try {
            XmlElement x = writer.build(this);
            u.l0(x, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }

        // Returns the file path on success or the error marker with the message.
        return errorMessage != null ? "<ERROR> " + errorMessage : fileName;
    }

    /**
     * Reads training.xml (or the given file) into the summary fields; returns false if parsing
     * fails, the root has no children, or a value cannot be read.
     */
    public boolean loadXml(String fName) {
        XmlElement xml = new XmlElement();
        // With a null argument the file in the training directory is used, which needs trainingDir
        // to be set.
        if (fName == null)
            fName = trainingDir + File.separatorChar + "training.xml";
        try {
            LineNumberReader lnr = new LineNumberReader(
                    new InputStreamReader(new FileInputStream(fName)));
            xml.parse(lnr, 1);
            lnr.close();
        } catch (Exception ex) {
            Log.e(AppConfig.appName, "save XML", ex);
            return false;
        }

        Vector elements = xml.getChildren();
        if (elements == null || elements.size() == 0)
            return false;

        // Children are indexed by element name; if a name occurs twice, the later element wins.
        HashMap elementsHash = new HashMap();
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            XmlElement e = (XmlElement) iterator.next();
            elementsHash.put(e.getName(), e);
        }

        // now we can import elements from hash map

        try {
            name = u.X(elementsHash, "name");
            if (name == null)
                name = "";
            sport = u.X(elementsHash, "sport");
            savedDistance = u.L(elementsHash, "distance");
            // The stored ticks are divided by 10000 to get milliseconds, the reverse of
            // saveTrainingXml.
            savedTime = u.O(elementsHash, "time") / 10000;
            description = u.X(elementsHash, "description");
            if (description == null)
                description = "";
            // startDateTicks is converted back with GeoFormat.fromDotNetTicks, the reverse of the
            // conversion used when saving.
            startTime = GeoFormat.fromDotNetTicks(u.O(
                    elementsHash, "startDateTicks"));
            timezoneOffsetMs = u.M(elementsHash, "timezoneOffsetMS");
            manualDistance = u.L(elementsHash, "manualDistance");
            manualDurationSec = u.M(elementsHash,
                    "manualDurationSec");
            // When manualDurationSec is 0, a manualDuration value in minutes is used instead; for
            // example 45 gives 2700 s.
            if (manualDurationSec == 0)
                manualDurationSec = u.M(elementsHash, "manualDuration") *
                        60;

            calories = u.L(elementsHash, "calories");
            // For manual-only trainings a stored non-zero calorie value is kept fixed, so
            // getCalories does not recompute it from the profile.
            if (isManualDuration() && calories != 0)
                calorieModel.setFixedValue(calories);

            pendingUploadMain = u.H(elementsHash,
                    "hasNotBeenUploadedYet");
            pendingUploadGpsies = u.H(elementsHash,
                    "hasNotBeenUploadedYetGPSIES");
            pendingWearSync = u.H(elementsHash,
                    "hasNotBeenSyncedToWearHost");
            pendingUploadOsm = u.H(elementsHash,
                    "hasNotBeenUploadedYetOSM");
            pendingUploadFensanex = u.H(elementsHash,
                    "hasNotBeenUploadedYetFENSANEX");
            pendingUploadGoogleFit = u.H(elementsHash,
                    "hasNotBeenUploadedYetGOOGLEFIT");
            pendingUploadDropbox = u.H(elementsHash,
                    "hasNotBeenUploadedYetDROPBOX");
            u.X(elementsHash, "deviceType");
            userWeight = u.L(elementsHash, "userWeight");

        } catch (Exception ex) {
            ex.printStackTrace();
            MessageDialog.showMessage("Error reading training profile file "
                    + "'" + fName + "', message: "
                    + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Sets the minimum length of a moving segment.
     * Has to be multiplied with 1000 to get milliseconds.
     * 
     * @param seconds
     *            the value to set
     */
    public static void setMinSegmentMillis(int seconds) {
        // Example: 30 seconds gives 30000 ms; the long literal avoids int overflow for large
        // values.
        TrainingProfile.minSegmentMillis = seconds * 1000L;
    }

    /**
     * Writes one line per beat to hr-data.dat: the offset from startTime in ms and the interval to
     * the previous beat, with 0 when that interval is outside 250 to 2000 ms.
     */
    public void saveHeartRateData() {
        synchronized (heartRateTimestamps) {
            if (heartRateTimestamps == null ||
                    heartRateTimestamps.size() == 0)
                return;

            String fileName = getTrainingDir() +
                    File.separatorChar + "hr-data.dat";

            try {
                FileWriter fw = new FileWriter(fileName, false);
                PrintWriter pw = new PrintWriter(fw);

                // firstT holds the previous beat, so the first beat gets interval 0.
                long firstT = 0;
                for (Iterator i = heartRateTimestamps.iterator(); i
                        .hasNext();) {
                    long t2 = ((Long) i.next()).longValue();

                    long rr = firstT != 0 ? t2 - firstT : 0;
                    if (rr < 250 || rr > 2000)
                        rr = 0;

                    // Beats at or before startTime give an offset of 0 or less and are not
                    // written.
                    int t2Delta = (int) (t2 - startTime);
                    if (t2Delta > 0)
                        pw.println(String.valueOf(t2Delta) + " " +
                                String.valueOf(rr));

                    firstT = t2;
                }

                pw.close();
                fw.close();
            } catch (Exception e) {
                MapView.getInstance()
                        .showToast("Exception",
                                "Error writing '" + fileName +
                                        "', message: " + e.getMessage());
            }

        }
    }

    /**
     * Writes training.quk in qi-1.1 layout: version, name, sport, total distance, total seconds,
     * startTime, calories and entry count; open reads it back in the same order.
     */
    public void saveState() {
        // save the last state
        String dataFileName = getTrainingDir() +
                File.separatorChar + "training.quk";
        try {
            FileOutputStream outputStream = new FileOutputStream(dataFileName, false);
            DataOutputStream out = new DataOutputStream(outputStream);

            out.writeUTF("qi-1.1"); // format version
            out.writeUTF(name == null ? "" : name);
            out.writeUTF(sport != null ? sport : "");
            // Distance and duration include the manual values, so the quick-info file holds
            // totals.
            out.writeDouble(distance + manualDistance);
            // Example: 125400 ms elapsed and manualDurationSec 60 give 125 + 60 = 185 s.
            int saveTimeSec = (int) (stopwatch.getPrimaryDifferenceNow() / 1000) +
                    manualDurationSec;
            out.writeInt(saveTimeSec);
            out.writeLong(startTime);
            out.writeDouble(getCalories());
            out.writeInt(entries.size());

            out.close();
            outputStream.close();
        } catch (Exception e) {
            MapView.getInstance()
                    .showToast("Exception",
                            "Error writing '" + dataFileName +
                                    "', message: " + e.getMessage());
        }

    }

    // temporary protocol of current entry
    void writeProtocol(TrackPoint te) {
        // Opens the protocol on first use; if it cannot be opened, for example because startTime
        // is still 0, the point is not written.
        synchronized (entries) {
            // create protocol if stream not yet open
            if (out_ds == null) {
                openProtocol();
                if (out_ds == null)
                    return;
            }

            try {
                synchronized (out_ds) {
                    te.write(out_ds, formatVersion);
                    // Flushing every 32 points limits how many points stay buffered when the
                    // process ends without closeProtocol.
                    if (++flushCounter >= 32) {
                        out_ds.flush();
                        flushCounter = 0;
                    }
                }
            } catch (Exception e) {
                MapView.getInstance().showToast("Exception",
                        "Error writing to training protocol, message: " +
                                e.getMessage() + ", training dir: " +
                                getTrainingDir());
            }
        }
    }

    /**
     * Saves the training XML file.
     */
    public void updateStats() {
        saveTrainingXml(null);
    }

    /**
     * Retrieves short identifying information.
     * 
     * @return start time, duration, sport, distance and name
     */
    public String summary() {
        // Builds a line such as start time as HH:MM, elapsed duration in brackets, sport name,
        // distance with unit symbol and training name, all from the saved or loaded values.
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(startTime);

        String time = String.format("%tR", c);
        // savedTime is in ms and the manual duration in s, so the manual part is scaled by 1000.
        long duration = savedTime + manualDurationSec * 1000L;
        return time + " (" + GeoFormat.formatElapsed(duration) + ") " +
                app.getActivityTypes().canonicalName(sport) + " " +
                GeoFormat.formatDistance((savedDistance +
                        manualDistance) / 1000)
                + GeoFormat.distanceUnitSymbol() + " " + getName2();
    }

    /**
     * Entry point for ordinary points; dropDistance is false, so non-Position points add distance
     * only from a sensor.
     */
    boolean addPoint(TrackPoint te, long lastTimestamp, boolean fromFile) {
        return processPoint(te, lastTimestamp, fromFile, false);
    }

    /**
     * Adds a point of the given type whose cumulative distance is the previous entry's plus
     * distance, so processPoint turns it into a training distance gain.
     */
    public void addManualPoint(PointType type, double distance, double speed) {
        synchronized (entries) {
            // The last entry is the base when there is one; otherwise the current point is.
            TrackPoint previousPoint = currentPoint;
            if (entries.size() > 0)
                previousPoint = (TrackPoint) entries
                        .elementAt(entries.size() - 1);

            // create new manual point
            TrackPoint newPoint = new TrackPoint(previousPoint, type, true);
            newPoint.loadState();
            if (app.getAppSettings().isUseBarometricAltitude()) {
                RunValues rv = RunValues.getInstance();
                if (rv.isUpdated())
                    newPoint.position.alt = rv.getCadence() +
                            app.getAppSettings().getManualAltitudeCorrection();
            }
            // set the default accuracy
            newPoint.accuracyTenths =
                    (int) (GpsFix.accuracyDefault * 10.0);
            // The manual distance is added to the
            // previous value, and processPoint turns the difference into training distance.
            newPoint.cumulativeDistance = previousPoint.cumulativeDistance + distance;
            newPoint.speed = speed;
            // Passing dropDistance true allows the manual distance to count even without a
            // distance sensor.
            processPoint(newPoint, u.Y(), false, true);
        }
    }

    /**
     * Records a beat time and, from the gap to the previous beat, updates the interval statistics.
     */
    void addHeartRateSample(long t) {
        if (lastHrTimestamp != 0) {
            int rr = (int) (t - lastHrTimestamp);
            // Only gaps strictly between 250 and 2000 ms count as intervals; other gaps still move
            // lastHrTimestamp but keep the previous interval.
            if (rr < 2000 && rr > 250) {
                if (lastRrInterval != 0) {
                    int delta = Math.abs(lastRrInterval - rr);
                    // Successive intervals differing by 300 ms or more are treated as artefacts
                    // and left out of the statistics, though the new interval still becomes the
                    // reference.
                    if (delta < 300) {
                        rrCount++;
                        rrSum += rr;
                        rrMean = rrSum / rrCount;
                        rrDiffSum += delta;
                        rrSquareSum += rr * rr;
                        // Standard deviation from the mean of squares minus the squared mean.
                        // Example: intervals 800 and 850 give mean 825 and squares mean 681250, so
                        // sqrt(681250 - 680625) = 25.
                        rrStdDev = Math.sqrt(rrSquareSum / rrCount -
                                rrMean * rrMean);

                        // count successive differences of at least 50 ms
                        // and of at least 100 ms
                        if (delta >= 50)
                            rrCountAbove50++;
                        if (delta >= 100)
                            rrCountAbove100++;
                    }
                }
                lastRrInterval = rr;
            }
        }
        // Every beat is stored, including those rejected for the statistics, so saveHeartRateData
        // can write them all.
        lastHrTimestamp = t;
        heartRateTimestamps.add(Long.valueOf(t));
    }

    /**
     * Creates an event point of the given type from the last entry, or from currentPoint when
     * there are no entries, and processes it like any other point.
     */
    public void addEvent(PointType type, boolean keepTimestamp) {
        synchronized (entries) {
            TrackPoint previousPoint;
            long timestamp;

            if (entries.size() > 0) {
                TrackPoint lastEntry = (TrackPoint) entries
                        .elementAt(entries.size() - 1);
                // With keepTimestamp the event reuses the last entry's time, which trimEntries and
                // load use to place the stop exactly at the end of the data.
                if (keepTimestamp) {
                    previousPoint = new TrackPoint(lastEntry,
                            type, false);
                    timestamp = lastEntry.timestamp;
                } else {
                    previousPoint = new TrackPoint(lastEntry,
                            type, true);
                    timestamp = u.Y();
                }
            } else {
                // With no entries yet, the current time from u.Y() is used whatever keepTimestamp
                // says.
                previousPoint = new TrackPoint(currentPoint,
                        type, true);
                timestamp = u.Y();
            }

            addPoint(previousPoint, timestamp, false);
        }
    }

    /**
     * The returned vector is the live list; readers should synchronize on it, as the writers here
     * do.
     */
    public Vector getPlotPoints() {
        return plotPoints;
    }

    public Vector getPlotEntries() {
        return plotEntries;
    }

    /**
     * A Lap built from the current state at the current time, used as a value for the running lap.
     */
    public Lap newSnapshot() {
        long now = u.Y();
        GeoPoint currentPosition = LocationTracker
                .getCurrentPosition(false);
        return new Lap(this, now, currentPosition);
    }

    public TrackPoint getCurrentPoint() {
        return currentPoint;
    }

    public AscentDescentCalculator getElevation() {
        return elevation;
    }

    /**
     * The last entry's timestamp when points are loaded; otherwise start time plus the manual
     * duration, for example start plus 2700 s for a 45 minute manual entry.
     */
    public long getEndTime() {
        if (!entries.isEmpty())
            return ((TrackPoint) entries.lastElement()).timestamp;
        return startTime + manualDurationSec * 1000L;
    }

    public TrackPoint getFirstPosition() {
        return firstPosition;
    }

    public HeartRateZones getHeartRateZones() {
        return heartRateZones;
    }

    public TripTimer getStopwatch() {
        return stopwatch;
    }

    public Vector getLaps() {
        return laps;
    }

    public String getName2() {
        return name;
    }

    public Vector getCompletedSegments() {
        return completedSegments;
    }

    /**
     * Calories from total distance and total seconds, including manual values, with ascent and
     * average heart rate; weight, sex and age come from the current profile, not from the stored
     * userWeight.
     */
    public double getCalories() {

        UserProfile data = AppCore.getInstance().getUserProfile();
        return calorieModel.calculateCalories(sport, distance +
                manualDistance,
                (int) (stopwatch.getPrimaryDifferenceNow() / 1000) +
                        manualDurationSec,
                elevation.ascent,
                data.weight, avgHeartRate, data.isFemale,
                data.age);

    }

    /**
     * Update positions and timers (can be called when session is paused).
     */
    public void update() {
        // While GPS is off but the heart rate provider is connected, a NoPosition point keeps
        // timers, sensor distance and heart rate statistics moving.
        AppCore core = AppCore.getInstance();
        if (!core.getGpsProvider().isRunning() &&
                core.getHeartRateProvider().isConnected()) {

            TrackPoint trackPoint = new TrackPoint(PointType.NoPosition);
            trackPoint.loadState();
            if (core.getAppSettings().isUseBarometricAltitude()) {
                RunValues rv = RunValues.getInstance();
                if (rv.isUpdated())
                    trackPoint.position.alt = rv.getCadence() +
                            core.getAppSettings().getManualAltitudeCorrection();
            }
            // set the default accuracy
            trackPoint.accuracyTenths =
                    (int) (GpsFix.accuracyDefault * 10.0);
            // The point is processed with its own timestamp.
            addPoint(trackPoint, trackPoint.timestamp, false);
        }
    }

    /**
     * Returns the cached directory, or builds and creates <profile
     * dir>/trainings<YYYY><MM>/<yy><mm><dd>_<HH><MM><SS>_<suffix> from startTime; returns null
     * before the training has started.
     */
    public String getTrainingDir() {
        if (trainingDir != null)
            return trainingDir;

        // Without a start time no directory name can be built, and callers such as openProtocol
        // and saveTrainingXml check startTime first.
        if (startTime == 0)
            return null;

        String exportDir = UserProfile.getProfileDirectory();

        // create subdirectory trainings<year><month>
        Date startDate = new Date(startTime);
        // The year and month folder is derived from the start date.
        String yearMonthDirName = "trainings"
                + String.format("%tY%tm", startDate, startDate);
        String p = exportDir + File.separatorChar + yearMonthDirName;
        File exportDir2 = new File(p);
        exportDir2.mkdirs();

        // create subdirectory <yy><mm><dd>_<HH><MM><SS>_<last 6 digits of epoch seconds>
        long sec = new Date().getTime() / 1000;
        // The suffix is the last six digits of the current epoch seconds, taken at creation time;
        // this keeps two trainings with the same start second apart.
        String secString = "" + sec;
        if (secString.length() > 6)
            secString = secString.substring(secString.length() - 6);
        String timeString = "" + String.format("%ty%tm%td_%tH%tM%tS",
                startDate, startDate, startDate, startDate, startDate,
                startDate) + "_" + secString;
        // The result is cached, so later calls return the same path even if startTime changes.
        trainingDir = exportDir + File.separatorChar +
                yearMonthDirName + File.separatorChar + timeString;

        try {
            new File(trainingDir).mkdirs();
        } catch (Exception ex) {
        }

        return trainingDir;
    }

    /**
     * Passes the entries and the first position to the trail index when instant trail mapping is
     * on and a first position exists; failures are ignored.
     */
    public void exportRoute() {
        if (!app.getAppSettings().isInstantTrailMapping())
            return;
        if (firstPosition != null)
            try {
                app.getTrailIndex().mapTrails(entries,
                        firstPosition.position);
            } catch (Exception ex) {
            }
    }

    /**
     * Gets the recorded data points.
     * 
     * @return the entries in chronological order
     */
    public Vector getEntries() {
        return entries;
    }

    /**
     * Retrieves whether the training contains data.
     * 
     * @return true if there is recorded data, or stored data from a previous session
     */
    public boolean hasData() {
        // A training counts as having data with manual duration, a first fix, more than 30
        // entries, saved distance, elapsed time, or more than 30 stored entries from the
        // quick-info file.
        return isManualDuration() ||
                firstPosition != null ||
                entries.size() > 30 ||
                savedDistance > 0 ||
                stopwatch.getPrimaryDifferenceNow() > 0 ||
                storedCount > 30;
    }

    public boolean hasFirstPosition() {
        return firstPosition != null;
    }

    /**
     * @return whether only a manually entered duration exists
     */
    public boolean isManualDuration() {
        // True when no recorded time was saved or loaded but a manual duration exists.
        return savedTime == 0 && manualDurationSec > 0;
    }

    /**
     * Loads all data (individual points) from disk.
     * 
     * @return null if success, else an error message
     */
    public String load() {
        // Replays data.gpb through addPoint, recomputing all statistics, then loads heart rate
        // data, waypoints and training.xml; returns null or an error text.
        String fileName = trainingDir + File.separatorChar + "data.gpb";

        String errorMessage = null;

        // make sure filename exists before we try to open it
        if (TextBuilder.fileExists(fileName)) {
            // The entries are cleared only when the data file exists; the other totals are not
            // reset, so this is meant for a fresh instance.
            synchronized (entries) {
                entries.clear();
                FileInputStream inputStream = null;
                DataInputStream in = null;

                try {
                    inputStream = new FileInputStream(fileName);
                    in = new DataInputStream(inputStream);

                    // read magic string
                    byte len = in.readByte();
                    // The magic string is skipped, not checked; its length comes from the first
                    // byte.
                    for (int i = 0; i < len; i++)
                        in.readByte();

                    // read format version
                    formatVersion = in.readInt();
                    // skip the reserved header fields
                    in.readInt();
                    // The eight reserved header ints written by openProtocol and trimEntries are
                    // skipped.
                    in.readInt();
                    in.readInt();
                    in.readInt();
                    in.readInt();
                    in.readInt();
                    in.readInt();
                    in.readInt();

                    // now add all points as entries
                    long lastTimestamp = 0;
                    boolean startEventAdded = false;
                    // Reads points until the end marker, an Undefined point with timestamp -1; an
                    // Undefined point with any other timestamp means the data is incomplete.
                    while (true) {
                        TrackPoint te = new TrackPoint(in, formatVersion);
                        if (te.type == PointType.Undefined &&
                                te.timestamp == -1) {

                            // success, all data read:
                            break;
                        } else if (te.type == PointType.Undefined) {
                            // incomplete data
                            errorMessage = "Cannot read training fully. Corrupt data in file "
                                    + fileName;
                            break;
                        }
                        // Reading stops at the first point outside the valid time range; the
                        // points read before it are kept.
                        if (te.timestamp < minValidTimestamp ||
                                te.timestamp > maxValidTimestamp) {
                            // timestamp out of the valid range
                            errorMessage = "Cannot read training fully. Corrupt data in file "
                                    + fileName;
                            break;
                        }
                        if (te.timestamp < lastTimestamp) {
                            // found time shift. Repair this point.
                            te.timestamp = lastTimestamp;
                        }
                        // If the file does not begin with TrainingStart, one is inserted at the
                        // first point's time, so the stopwatch and startTime get set during
                        // replay.
                        if (!startEventAdded &&
                                te.type != PointType.TrainingStart) {
                            TrackPoint trainingStartPoint = new TrackPoint(
                                    PointType.TrainingStart);
                            addPoint(trainingStartPoint, te.timestamp, true);
                        }
                        startEventAdded = true;

                        // fromFile true prevents the replayed points from being written into the
                        // protocol again.
                        addPoint(te, te.timestamp, true);
                        lastTimestamp = te.timestamp;
                    }
                } catch (Exception ex) {
                    errorMessage = "Cannot read training"
                            + "Exception: " + ex.toString() +
                            " " + ex.getStackTrace().toString() +
                            " in file " + fileName;
                }

                try {
                    if (in != null)
                        in.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // stop a training that is still running
                if (stopwatch.isPrimaryRunning()) {
                    // A file without a final stop is closed with a stop at its last timestamp, and
                    // stopTraining then saves the XML and heart rate data.
                    addEvent(PointType.TrainingStop, true);
                    loadXml(null);
                    stopTraining();
                }

                // Replaying sets needsSave, so it is cleared to avoid rewriting unchanged data.
                needsSave = false;

                // load heart rate timestamps
                loadHeartRateData();
            }
        }

        // load the waypoints of the training
        WaypointList pois = AppCore.getInstance()
                .getWaypoints();
        // Waypoints and training.xml are loaded even when data.gpb is missing.
        pois.loadWaypoints(
                WaypointScope.training, trainingDir);

        // read the training properties
        loadXml(null);

        return errorMessage;
    }

    public String loadFrom(String dir) {
        // Sets the directory, then loads from it.
        trainingDir = dir;

        return load();
    }

    /**
     * Replaces the beat list with the offsets in hr-data.dat, each added to startTime and fed
     * through addHeartRateSample, so the interval statistics are rebuilt; the stored interval
     * column is not read.
     */
    public void loadHeartRateData() {
        synchronized (heartRateTimestamps) {
            String fileName = getTrainingDir() +
                    File.separatorChar + "hr-data.dat";
            File f = new File(fileName);
            if (!f.exists())
                return;
            // The list is cleared only if the file exists, so without a file the current beats
            // stay.
            heartRateTimestamps.clear();

            try {
                FileReader fr = new FileReader(fileName);
                LineNumberReader lnr = new LineNumberReader(fr);
                String line;
                while ((line = lnr.readLine()) != null) {
                    String[] record = line.split(" ");
                    if (record.length < 2)
                        continue;
                    // startTime must already be set, which load ensures by replaying data.gpb
                    // first.
                    addHeartRateSample(Long.parseLong(record[0]) +
                            startTime);
                }
                lnr.close();
                fr.close();
            } catch (Exception e) {
                MapView.getInstance()
                        .showToast("Exception",
                                "Error reading '" + fileName +
                                        "', message: " + e.getMessage());
            }
        }
    }

    /**
     * Restores basic properties of a training that was saved before the app was stopped.
     * 
     * @return true if there is a training.quk file
     */
    public boolean open(String dirName) {
        // Reads only the quick-info fields for listings, without loading the points; returns false
        // when neither training.quk nor training.xml exists.
        trainingDir = dirName;

        String qukFileName = dirName + File.separatorChar +
                "training.quk";

        // Without training.quk the full data is loaded once and a quick-info file is written, then
        // read below like any other.
        if (!TextBuilder.fileExists(qukFileName)) {
            // fall back to the full data if there is no quick-info file
            if (!TextBuilder.fileExists(dirName +
                    File.separatorChar + "training.xml"))
                return false;
            try {
                load();
                saveState();
            } catch (Exception ex) {
                return false;
            }
        }
        boolean saved = false;
        int savedTimeSec = 0;
        try {
            FileInputStream inputStream = new FileInputStream(qukFileName);
            DataInputStream in = new DataInputStream(inputStream);

            String formatVersion = in.readUTF();
            // qi-1.0 files lack the entry count at the end, so storedCount is read only for
            // qi-1.1.
            if (formatVersion.equals("qi-1.0") ||
                    formatVersion.equals("qi-1.1")) {
                name = in.readUTF();
                sport = in.readUTF();
                savedDistance = in.readDouble();
                savedTimeSec = in.readInt();
                savedTime = savedTimeSec * 1000L;
                startTime = in.readLong();
                calories = in.readDouble();
                if (formatVersion.equals("qi-1.1"))
                    storedCount = in.readInt();
                saved = true;
            }

            in.close();
            inputStream.close();
        } catch (Exception e) {
            return saved;
        }

        // Example: savedDistance 10000 m and savedTimeSec 3600 give 10000 * 3.6 / 3600 = 10 km/h.
        if (savedTimeSec > 0)
            avgSpeedTotal = (savedDistance * 3.6) / savedTimeSec;

        return true;
    }

    /**
     * Opens data.gpb for appending, writes the header if the file is new, and writes the lock
     * file; nothing happens before the training has started.
     */
    void openProtocol() {
        if (startTime == 0)
            return;
        synchronized (entries) {
            String fileName = getTrainingDir() +
                    File.separatorChar + "data.gpb";
            try {
                // Appending to an existing file adds no second header, so load sees one header
                // followed by all points.
                boolean newFile = !new File(fileName).exists();
                out_f = new FileOutputStream(fileName, true);
                out_ds = new DataOutputStream(out_f);

                // write header if new file
                if (newFile) {
                    String magicString = "rungps_uv";
                    out_ds.writeByte((byte) magicString.length());
                    out_ds.write(magicString.getBytes("iso-8859-1"));
                    out_ds.writeInt(formatVersion);
                    int manualDistance = 0;
                    int manualDuration = 0;
                    int speed = 0;
                    int dummy1 = 0;
                    int dummy2 = 0;
                    int dummy3 = 0;
                    int dummy4 = 0;
                    int dummy5 = 0;

                    out_ds.writeInt(manualDistance);
                    out_ds.writeInt(manualDuration);
                    out_ds.writeInt(speed);
                    out_ds.writeInt(dummy1);
                    out_ds.writeInt(dummy2);
                    out_ds.writeInt(dummy3);
                    out_ds.writeInt(dummy4);
                    out_ds.writeInt(dummy5);
                }
            } catch (Exception e) {
                // After a failure the streams can stay null, and writeProtocol then skips the
                // point.
                MapView.getInstance().showToast("Exception",
                        "Error writing '" + fileName +
                                "', message: " + e.getMessage());
            }
            // write a lock file naming the training directory
            writeLockFile();
        }
    }

    /**
     * When the reference position changes, reprojects every plot entry relative to it and
     * recomputes the bounds; one trail point is produced per entry.
     */
    public void updatePlotPoints(GeoPoint currentPosition) {
        if (currentPosition.lat != lastGeoPoint.lat ||
                currentPosition.lon != lastGeoPoint.lon) {
            synchronized (plotEntries) {
                plotMinX = Double.MAX_VALUE;
                plotMaxX = -Double.MAX_VALUE;
                plotMinY = Double.MAX_VALUE;
                plotMaxY = -Double.MAX_VALUE;
                synchronized (plotPoints) {
                    plotPoints.clear();
                    // The last projected entry becomes lastPlotPoint; with no entries it is a new
                    // default Vector2D.
                    Vector2D lastPlotPoint2 = new Vector2D();
                    for (Iterator i = plotEntries.iterator(); i
                            .hasNext();) {
                        TrackPoint te = (TrackPoint) i.next();
                        lastPlotPoint2 = te.projectFrom(currentPosition);
                        plotPoints.add(lastPlotPoint2);
                        if (lastPlotPoint2.x < plotMinX)
                            plotMinX = lastPlotPoint2.x;
                        if (lastPlotPoint2.y < plotMinY)
                            plotMinY = lastPlotPoint2.y;
                        if (lastPlotPoint2.x > plotMaxX)
                            plotMaxX = lastPlotPoint2.x;
                        if (lastPlotPoint2.y > plotMaxY)
                            plotMaxY = lastPlotPoint2.y;
                    }
                    lastPlotPoint = lastPlotPoint2;
                }
                lastGeoPoint = currentPosition;
            }
        }
    }

    /**
     * Removes the lock file in the base directory; errors are ignored.
     */
    void deleteLockFile() {
        StringBuilder builder = new StringBuilder();
        TextBuilder.appendBaseDir(builder);
        String fName = builder.append(File.separatorChar).append("lock").toString();
        try {
            if (new File(fName).exists())
                new File(fName).delete();
        } catch (Exception ex) {
        }
    }

    /** Sets a fixed calorie value. */
    public void addManualCalories(double mcal) {
        // The fixed value replaces the calorie calculation in getCalories from now on.
        calorieModel.setFixedValue(mcal);
    }

    /**
     * The lock file in the base directory holds the path of the training whose protocol is open;
     * closeProtocol deletes it.
     */
    void writeLockFile() {
        StringBuilder builder = new StringBuilder();
        TextBuilder.appendBaseDir(builder);
        String fName = builder.append(File.separatorChar).append("lock").toString();
        try {
            FileOutputStream fos = new FileOutputStream(fName, false);
            PrintWriter pw = new PrintWriter(fos);
            pw.print(getTrainingDir());
            pw.close();
            fos.close();
        } catch (IOException ex) {
        }
    }

    /** Exports the training as GPX file into the export directory. */
    public String exportGpxFile() {
        // The file name follows the same rule as exportTcx: toFileName on the name, or
        // Strings.get(219) as is.
        return exportGpx(AppCore.getInstance()
                .getExportDir() +
                File.separatorChar
                + (name == null || name.length() == 0 ? 
                        Strings.get(219)
                        : FileUtil.toFileName(name))
                + ".gpx");
    }

    /**
     * Forces buffered protocol points to disk and resets the flush counter; does nothing while no
     * protocol is open.
     */
    public void flushProtocol() {
        synchronized (entries) {
            if (out_ds == null)
                return;

            try {
                synchronized (out_ds) {
                    out_ds.flush();
                    flushCounter = 0;
                }
            } catch (Exception e) {
                MapView.getInstance()
                        .showToast("Exception",
                                "Error writing to training protocol, message: " +
                                        e.getMessage() + ", training dir: " +
                                        getTrainingDir());
            }
        }
    }

    /**
     * Reprojects only the current point, and only when the reference position has changed since
     * the last projection.
     */
    public Vector2D getPlotPoint(GeoPoint currentPosition) {
        if (currentPosition.lat != lastGeoPoint.lat ||
                currentPosition.lon != lastGeoPoint.lon) {
            lastPlotPoint = currentPoint.projectFrom(currentPosition);
            lastGeoPoint = currentPosition;
        }
        return lastPlotPoint;
    }

    /**
     * @return the training segment with the passed index (starting at 0)
     */
    public Lap getLap(int index) {
        // An index outside the laps list returns a snapshot of the running lap instead of failing.
        synchronized (laps) {
            if (index < 0 || index >= laps.size()) {
                return newSnapshot();
            }
            return (Lap) laps.elementAt(index);
        }
    }

    public boolean isFirstPositionValid() {
        // accuracyTenths holds the position error in tenths, so this requires an error above 0 and
        // below 50.0.
        return firstPosition != null &&
                firstPosition.accuracyTenths > 0 &&
                firstPosition.accuracyTenths < 500;
    }

    public void setNeedsSave(boolean needsSave) {
        this.needsSave = needsSave;
    }

    /**
     * Closes the protocol and deletes the lock file; the stream fields are set to null so the next
     * writeProtocol opens a fresh append stream.
     */
    void closeProtocol() {
        synchronized (entries) {
            try {
                if (out_ds != null)
                    out_ds.close();
                if (out_f != null)
                    out_ds.close();
            } catch (IOException e) {
                MapView.getInstance().showToast("Exception",
                        "Error closing training protocol, message: " +
                                e.getMessage());
            }
            deleteLockFile();
            out_ds = null;
            out_f = null;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Calculates the average speeds (active and total) from current values.
     */
    public void updateSpeeds(long lastTimestamp) {
        // calculate average speeds
        if (activeTime > 0) {
            // distance in metres divided by milliseconds, times 3600, gives km/h; for example 5000
            // m in 1800000 ms gives 10 km/h.
            avgSpeedActive = (distance) / activeTime * 3600;
        } else
            avgSpeedActive = 0;

        // The total average is 0 only when neither elapsed nor manual time exists; otherwise both
        // are combined, for example 6000 m over 1800000 ms gives 12 km/h.
        if (stopwatch.getPrimaryDifference(lastTimestamp) <= 0 &&
                manualDurationSec <= 0)
            avgSpeedTotal = 0;
        else
            avgSpeedTotal = (this.distance + manualDistance) /
                    (manualDurationSec * 1000L + stopwatch.getPrimaryDifference(
                            lastTimestamp)) *
                    3600;

    }

}
