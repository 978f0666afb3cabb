/*
 * Holds the app's user preferences as fields with built-in defaults, fills them in the constructor
 * from configuration.xml under the base directory, and writes them all back in saveConfiguration.
 * Loading and some setters also copy values into static fields of other classes (the GpsFix
 * accuracy limits, RouteTrack.SPEED_THRESHOLD, the GeoFormat units and TrainingProfile) and into
 * the heart-rate provider. The nine values that drive GPS smoothing and source selection reach the
 * GPS provider through pushSettings, which their setters call after each change. Setters change
 * memory only; nothing reaches disk until saveConfiguration runs, and the XML keys it writes are
 * the ones the constructor reads back.
 */
package app.settings;

import android.support.v4.media.session.u;

import app.activity2.TrainingProfile;
import app.ant.session.HeartRateProvider;
import app.core.AppCore;
import app.geo.units.CoordinateFormat;
import app.geo.units.DistanceUnit;
import app.geo.units.FileUtil;
import app.geo.units.GeoFormat;
import app.geo.units.HeightUnit;
import app.location.model.GpsFix;
import app.location.provider.GpsProvider;
import app.map.navigation.RouteTrack;
import app.tracking.LiveTracker;
import app.util.TextBuilder;
import app.xml.XmlElement;

import de.alsanor.framework.rungps.coreuv.gui.android.MessageDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Map;

public class AppSettings {

    // general settings
    String textLanguage = "EN";
    String voiceLanguage = "EN";
    String skin = "modern";
    boolean autoConnectGps = true;
    boolean useSpeedValueFromGps = false;
    boolean useHeadingValueFromGps = false;
    boolean useMagneticCompassHeading = true;
    /**
     * Sample count handed to the GPS provider as its speed smoothing buffer; a loaded value
     * replaces it only when above 0, so a 0 or negative entry in the file keeps 35.
     */
    int speedSmoothingBufferSize = 35;
    /**
     * Same rule as the speed buffer: only a positive loaded value replaces the default of 60.
     */
    int altitudeSmoothingBufferSize = 60;
    boolean useBarometricAltitude = false;
    /**
     * Loaded without any check, so whatever the file gives overwrites this default, negative
     * corrections included.
     */
    int manualAltitudeCorrection = 0;
    boolean automaticLapDetection = true;
    boolean splitOnIntervalChange = true;
    boolean distanceLapDetection = false;
    /**
     * A loaded value at or below 0 falls back to 1000.
     */
    double distanceLapDetectionDistance = 1000;
    double swimLaneLength = 50;
    /**
     * A loaded value outside the open range 0.1 to 3 resets to 1.0, so 0.1 and 3.0 are both
     * rejected while 2.9 is kept.
     */
    double stepLengthRunning = 1.0;
    /**
     * Same open range 0.1 to 3 as running, but the fallback is 0.75.
     */
    double stepLengthWalking = 0.75;
    /**
     * Also handed to TrainingProfile.setMinSegmentMillis whenever it changes, both on load and in
     * its setter.
     */
    int minPauseDurationSec = 5;
    /**
     * Initialized from whatever GpsFix.accuracyUsable holds when this object is created, so the
     * field and that static agree until a value is loaded or set.
     */
    double maxAcceptedDop = GpsFix.accuracyUsable;
    /**
     * Mirrored into RouteTrack.SPEED_THRESHOLD on load, when positive, and in
     * setBringMeBackDistance.
     */
    int bringMeBackDistance = 70;
    boolean doCrossroadsBasedRouting = true;

    // HRM settings
    String hrmType = "Bluetooth Low Energy";
    String hrmPortName = "COM7";
    /**
     * A loaded baud rate at or below 0 keeps 19200.
     */
    int hrmBaudRate = 19200;
    boolean autoConnectHrm = false;
    boolean fastAutoConnectBle = false;
    boolean useDistanceFromSensor = false;
    boolean useSpeedFromSensor = false;
    boolean bleHrSensorIsActive = true;
    boolean bleCscSensorIsActive = false;
    boolean useHeartRateFromAndroidWear = false;
    boolean useHeartRateInBackground = true;
        /**
         * The only private field; the rest are package-private and so visible to other classes in
         * app.settings.
         */
        private boolean keepScreenOnAndroidWear = true;
    boolean doAndroidWearNotificationUpdates = false;
		boolean bleOximeterSensorIsActive = false;
    /**
     * A loaded value at or below 0 keeps 2220.
     */
    int wheelCircumference = 2220;
    boolean useAndroidWearNotifications = false;
    boolean useAndroidWearApp = true;
    /**
     * Only an exact 0 loaded from the file reverts to 5; negative values are kept as they are.
     */
    int androidWearUpdateFrequency = 5;
    int androidWearDisplayIndex = 0;
    /**
     * Held in memory only: neither the constructor nor saveConfiguration touches it, so each new
     * instance starts with an empty string.
     */
    String extraText = "";
    boolean instantTrailMapping = true;
    boolean autoActivateMapImage = true;
    /**
     * A loaded value at or below 0 resets to 3.
     */
    int maxMapImagesShown = 3;

	/**
	 * Semicolon-separated list stored and saved as one string; a loaded value replaces it whole,
	 * with no merging into this default.
	 */
	String sports = "ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;ebike;fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;nordic-walking;promenading;race-biking;resting;riding;rollerblading;rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;snowboarding;snowshoeing;soaring;spinning;stand-up-paddling;stretching;swimming;walking;weightlifting;windsurfing";
    boolean selectSportOnProgramStartup = false;

    // map settings
    boolean hideStatusBar = true;
    boolean keepBacklightTurnedOn = false;

	// live tracking settings
	String liveTrackingUrl = LiveTracker.defaultPingUrl;

	// interval training settings
	boolean intervalTrainingEnabled = false;
	boolean vibrationEnabled = true;
	/**
	 * Seconds value read with Integer.parseInt on load, with no range check; only an absent
	 * element gives 10.
	 */
	int trainingStartDelay = 10;

    /**
     * Starts from the field defaults and overrides each setting found in the file; a missing file,
     * an empty file or a read error all leave the defaults in place. A successful load calls
     * AppCore.getInstance() to reach the GPS and heart-rate providers, so AppCore must be usable
     * by then.
     */
    public AppSettings() {
        XmlElement conf = new XmlElement();
        StringBuilder configFn = new StringBuilder();
        TextBuilder.appendBaseDir(configFn);
        // saveConfiguration builds this path the same way; both must stay in step or saved
        // settings are not found at the next start.
        String configFileName = TextBuilder.buildPath(configFn, File.separatorChar, "configuration.xml");

        File f = new File(configFileName);
        if (f.exists()) {

            // back up and delete the file if it has a size of 0 bytes
            if (f.length() == 0) {
                // A zero-length file is renamed with a .bak suffix and deleted only when
                // renameFile returns 0; in either case nothing is parsed and every default stands.
                int r = FileUtil.renameFile(f.getPath(), f.getPath() + ".bak");
                if (r == 0)
                    f.delete();
            } else {
                // open and read configuration file
                try {
                    LineNumberReader reader = new LineNumberReader(
                            new InputStreamReader(new FileInputStream(configFileName)));

                    conf.parse(reader, 1);

                    reader.close();

                } catch (Exception ex) {
                    // On any I/O or parse failure the message is shown and the constructor returns
                    // early, so no field is overridden and pushSettings is not called from here.
                    MessageDialog.showMessage(TextBuilder
                            .joinText("Error reading in configuration file '", configFileName, "', message: ")
                            .append(ex.getMessage()).toString());
                    return;
                }

                // Every setting comes from this one map keyed by element name; the lookups below
                // use the exact keys saveConfiguration writes, suffixes such as _v2, _V2 and _v3
                // included, so a rename on one side breaks the round trip.
                Map<String, XmlElement> sm = conf.getAttributes();

                // general
                String tl = u.X(sm, "textLanguage");
                // A null result keeps the field's default; the other string settings below follow
                // the same pattern.
                if (tl != null)
                    textLanguage = tl;
                String vl = u.X(sm, "voiceLanguage");
                if (vl != null)
                    voiceLanguage = vl;
                String sk = u.X(sm, "skin");
                if (sk != null)
                    skin = sk;
                // Each boolean passes its fallback to parseBoolean explicitly, and that argument,
                // not the field initializer, is what a missing entry yields.
                autoConnectGps = parseBoolean(u.X(sm, "autoConnectGPS"), true);
                useSpeedValueFromGps = parseBoolean(u.X(sm, "useSpeedValueFromGPS_v2"), false);
                useHeartRateFromAndroidWear = parseBoolean(u.X(sm, "useHeartRateFromAndroidWear"), false);
                useHeartRateInBackground = parseBoolean(u.X(sm, "useHeartRateFromAndroidWearInBackground"), true);
                doAndroidWearNotificationUpdates = parseBoolean(u.X(sm, "doAndroidWearNotificationUpdates"), false);
                keepScreenOnAndroidWear = parseBoolean(u.X(sm, "keepScreenOnAndroidWear"), true);
                useHeadingValueFromGps = parseBoolean(u.X(sm, "useHeadingValueFromGPS"), false);
                useMagneticCompassHeading = parseBoolean(u.X(sm, "useMagneticCompassHeading"), true);
                // Only positive sizes are taken, so 0 or a negative number leaves 35.
                int buffSize = u.M(sm, "speedSmoothingBufferSize_v3");
                if (buffSize > 0)
                    speedSmoothingBufferSize = buffSize;
                int ws = u.M(sm, "wheelCircumference");
                if (ws > 0)
                    wheelCircumference = ws;
                int ab = u.M(sm, "altitudeSmoothingBufferSize");
                if (ab > 0)
                    altitudeSmoothingBufferSize = ab;
                manualAltitudeCorrection = u.M(sm, "manualAltitudeCorrection");
                useBarometricAltitude = parseBoolean(u.X(sm, "useBarometricAltitude"), false);
                int pbt = u.M(sm, "minRelevantPauseDurationSec");
                // A positive duration updates the field and TrainingProfile together; 0 or below
                // leaves both untouched.
                if (pbt > 0) {
                    minPauseDurationSec = pbt;
                    TrainingProfile.setMinSegmentMillis(pbt);
                }
                double maxDOP = u.L(sm, "maxAcceptedDOP");
                // Only values from 4 to 50 inclusive are applied, and the three GpsFix statics are
                // derived from them: 10 gives usable 10, good 5 and default 15. Anything outside
                // the range keeps the current GpsFix values.
                if (maxDOP >= 4 && maxDOP <= 50) {
                    maxAcceptedDop = maxDOP;
                    GpsFix.accuracyUsable = maxDOP;
                    GpsFix.accuracyGood = maxDOP / 2.0;
                    GpsFix.accuracyDefault = maxDOP + 5.0;
                }
                // This runs before the HRM and sensor flags below are read; AppCore.initialize
                // pushes the settings again once they are all loaded and the GPS provider exists.
                pushSettings();

                // HRM
                String hm = u.X(sm, "hrmType_V2");
                if (hm != null)
                    hrmType = hm;
                String pn = u.X(sm, "hrmPortName");
                if (pn != null)
                    hrmPortName = pn;
                int br = u.M(sm, "hrmBaudRate");
                if (br > 0)
                    hrmBaudRate = br;
                autoConnectHrm = parseBoolean(u.X(sm, "autoConnectHRM"), false);
                fastAutoConnectBle = parseBoolean(u.X(sm, "fastAutoConnectBLE"), false);
                useDistanceFromSensor = parseBoolean(u.X(sm, "useDistanceFromSensor"), false);
                useSpeedFromSensor = parseBoolean(u.X(sm, "useSpeedFromSensor"), false);
				this.bleHrSensorIsActive = parseBoolean(u.X(sm, "bleHRSensorIsActive"), true);
				this.bleCscSensorIsActive = parseBoolean(u.X(sm, "bleCSCSensorIsActive"), false);
				this.bleOximeterSensorIsActive = parseBoolean(u.X(sm, "bleOximeterSensorIsActive"), false);

				// Runs after hrmType is loaded so the provider gets the stored type; with no
				// provider yet the selection is skipped.
				HeartRateProvider pt = AppCore.getInstance().getHeartRateProvider();
                if (pt != null) pt.selectDevice(hrmType);

                useAndroidWearNotifications = parseBoolean(u.X(sm, "useAndroidWearNotifications"), false);
                useAndroidWearApp = parseBoolean(u.X(sm, "useAndroidWearApp"), true);
                androidWearUpdateFrequency = u.M(sm, "androidWearUpdateFrequency");
                // Only 0 is replaced by 5; a negative entry is kept.
                if (androidWearUpdateFrequency == 0) androidWearUpdateFrequency = 5;
                androidWearDisplayIndex = u.M(sm, "androidWearDisplayIndex");
                instantTrailMapping = parseBoolean(u.X(sm, "instantTrailMapping"), true);

                autoActivateMapImage = parseBoolean(u.X(sm, "autoActivateMapImage"), true);
                maxMapImagesShown = u.M(sm, "maxNumberOfMapImagesShown");
                // Catches 0 and negative values alike, giving 3.
                if (maxMapImagesShown <= 0) maxMapImagesShown = 3;

                // formats
                String lf = u.X(sm, "lonLatFormat");
                if (lf != null) {
                    try {
                        // valueOf needs the exact constant name, case included; an unknown name
                        // throws IllegalArgumentException, which is swallowed so the current
                        // GeoFormat setting stays.
                        GeoFormat.coordFormat = CoordinateFormat.valueOf(lf);
                    } catch (IllegalArgumentException ex) {
                    }
                }

                String df = u.X(sm, "distanceFormat");
                if (df != null) {
                    try {
                        // Same exact-name rule as the coordinate format; a bad name leaves
                        // GeoFormat.distanceUnit as it was.
                        GeoFormat.distanceUnit = DistanceUnit.valueOf(df);
                    } catch (IllegalArgumentException ex) {
                    }
                }

                String hf = u.X(sm, "altitudeFormat");
                if (hf != null) {
                    try {
                        // Same exact-name rule; a bad name leaves GeoFormat.heightUnit as it was.
                        GeoFormat.heightUnit = HeightUnit.valueOf(hf);
                    } catch (IllegalArgumentException ex) {
                    }
                }

                String sp = u.X(sm, "sports");
                if (sp != null)
                    sports = sp;

                // map
                int btbd = u.M(sm, "bringMeBackToRouteDistanceFromRoute");
                // A positive distance updates the field and RouteTrack.SPEED_THRESHOLD together; 0
                // or below leaves both as they were.
                if (btbd > 0) {
                    bringMeBackDistance = btbd;
                    RouteTrack.SPEED_THRESHOLD = bringMeBackDistance;
                }
                doCrossroadsBasedRouting = parseBoolean(u.X(sm, "doCrossroadsBasedRouting"), true);
                selectSportOnProgramStartup = parseBoolean(u.X(sm, "selectSportOnProgramStartup"), false);
                keepBacklightTurnedOn = parseBoolean(u.X(sm, "keepBacklightTurnedOn"), false);
                hideStatusBar = parseBoolean(u.X(sm, "hideStatusBar"), true);
                automaticLapDetection = parseBoolean(u.X(sm, "automaticLapDetection"), false);
                splitOnIntervalChange = parseBoolean(u.X(sm, "splitOnIntervalChange"), false);
                distanceLapDetection = parseBoolean(u.X(sm, "distanceLapDetection"), false);
                distanceLapDetectionDistance = u.L(sm, "distanceLapDetectionDistance");
                // 0 or a negative distance falls back to 1000.
                if (distanceLapDetectionDistance <= 0) distanceLapDetectionDistance = 1000.0;
                swimLaneLength = u.L(sm, "swimLaneLength");
                if (swimLaneLength <= 0) swimLaneLength = 50.0; // default value
                stepLengthRunning = u.L(sm, "stepLengthRunning");
                // Both bounds are exclusive: 0.1 and 3 reset to 1.0, while 0.11 and 2.99 are kept.
                if (stepLengthRunning <= 0.1 || stepLengthRunning >= 3) stepLengthRunning = 1.0; // default value
                stepLengthWalking = u.L(sm, "stepLengthWalking");
                if (stepLengthWalking <= 0.1 || stepLengthWalking >= 3) stepLengthWalking = 0.75; // default value

				// live tracking
				String tu = u.X(sm, "liveTrackingURL");
				// A null result keeps the LiveTracker default URL.
				if (tu != null) liveTrackingUrl = tu;

				// interval training
				this.intervalTrainingEnabled =  parseBoolean(u.X(sm, "intervalTrainingEnabled"), false);
				this.vibrationEnabled =  parseBoolean(u.X(sm, "vibrationEnabled"), true);
				// Read from the element itself instead of the int lookup used elsewhere; a missing
				// element gives 10, otherwise the text goes to Integer.parseInt, and non-numeric
				// text makes it throw NumberFormatException out of the constructor, since this
				// sits outside the try above.
				XmlElement xml = sm.get("trainingStartDelay");
				trainingStartDelay = (xml == null) ? 10 : Integer.parseInt(xml.getText());
            }
        }
    }

    // setters that also pass the new value on to dependent components
    public void setHrmType(String hrmType) {
        // The new type is stored first so selectDevice receives it; the change reaches disk only
        // when saveConfiguration runs.
        this.hrmType = hrmType;
        HeartRateProvider pt = AppCore.getInstance().getHeartRateProvider();
        if (pt != null) pt.selectDevice(this.hrmType);
    }

    public void setBringMeBackDistance(int bringMeBackDistance) {
        // Accepts any value, including 0 or negatives, whereas loading applies only positive ones.
        this.bringMeBackDistance = bringMeBackDistance;
        RouteTrack.SPEED_THRESHOLD = bringMeBackDistance;
    }

    public void setMaxAcceptedDop(double maxAcceptedDop) {
        // Recomputes the three GpsFix limits the same way as loading, so 20 gives usable 20, good
        // 10 and default 25; the 4 to 50 range check applied on load is not done here.
        this.maxAcceptedDop = maxAcceptedDop;
        GpsFix.accuracyUsable = maxAcceptedDop;
        GpsFix.accuracyGood = maxAcceptedDop / 2.0;
        GpsFix.accuracyDefault = maxAcceptedDop + 5.0;
    }
		
	public String getLiveTrackingUrl() {
		return liveTrackingUrl;
	}
	public void setStepLengthRunning(double stepLengthRunning) {
        // No range check here; the 0.1 to 3 limit is applied only on load, so an out-of-range
        // value is saved and then reset to 1.0 at the next start.
        this.stepLengthRunning = stepLengthRunning;
    }
    public int getManualAltitudeCorrection() {
        return manualAltitudeCorrection;
    }
    public void setStepLengthWalking(double stepLengthWalking) {
        // Same as running: no check here, and the next load resets values outside 0.1 to 3 to
        // 0.75.
        this.stepLengthWalking = stepLengthWalking;
    }
    public int getMaxMapImagesShown() {
        return maxMapImagesShown;
    }
    public void setSwimLaneLength(double swimLaneLength) {
        // No check here; a value at or below 0 is saved and then reset to 50 at the next start.
        this.swimLaneLength = swimLaneLength;
    }

    public int getMinPauseDurationSec() {
        return minPauseDurationSec;
    }
    public void setTextLanguage(String textLanguage) {
        this.textLanguage = textLanguage;
    }
    public boolean isSelectSportOnProgramStartup() {
        return selectSportOnProgramStartup;
    }
    public void setTrainingStartDelay(int trainingStartDelay) {
        // Saved as a plain integer so that Integer.parseInt in the constructor can read it back.
        this.trainingStartDelay = trainingStartDelay;
    }
    public void setUseAndroidWearApp(boolean useAndroidWearApp) {
        this.useAndroidWearApp = useAndroidWearApp;
    }

    public void setUseAndroidWearNotifications(boolean useAndroidWearNotifications) {
        this.useAndroidWearNotifications = useAndroidWearNotifications;
    }
    public void setUseBarometricAltitude(boolean useBarometricAltitude) {
        this.useBarometricAltitude = useBarometricAltitude;
        // Each of the nine values handed to the GPS provider has a setter that calls pushSettings
        // right away; the other setters only store their value.
        pushSettings();
    }
    public void setUseDistanceFromSensor(boolean useDistanceFromSensor) {
        this.useDistanceFromSensor = useDistanceFromSensor;
        pushSettings();
    }
    public void setUseHeadingValueFromGps(boolean useHeadingValueFromGps) {
        this.useHeadingValueFromGps = useHeadingValueFromGps;
        pushSettings();
    }
    public void setUseHeartRateFromAndroidWear(boolean useHeartRateFromAndroidWear) {
        // Only stores the flag; no provider is notified here.
        this.useHeartRateFromAndroidWear = useHeartRateFromAndroidWear;
    }
    public void setUseHeartRateInBackground(boolean useHeartRateInBackground) {
        this.useHeartRateInBackground = useHeartRateInBackground;
    }
    public void setUseMagneticCompassHeading(boolean useMagneticCompassHeading) {
        this.useMagneticCompassHeading = useMagneticCompassHeading;
        pushSettings();
    }
    public void setUseSpeedFromSensor(boolean useSpeedFromSensor) {
        this.useSpeedFromSensor = useSpeedFromSensor;
        pushSettings();
    }
    public void setUseSpeedValueFromGps(boolean useSpeedValueFromGps) {
        this.useSpeedValueFromGps = useSpeedValueFromGps;
        pushSettings();
    }
    public String getVoiceLanguage() {
        return voiceLanguage;
    }
    public int getWheelCircumference() {
        return wheelCircumference;
    }
    public String getHrmType(){
        return hrmType;
    }

    // with a default of true only "false" disables, otherwise only "true" enables
    boolean parseBoolean(String s, boolean defaultValue) {
        // null gives the default back unchanged.
        if (s == null)
            return defaultValue;
        // Lowercasing makes the match case-insensitive: with default true, "FALSE" gives false and
        // "yes" gives true; with default false, "TRUE" gives true and "yes" gives false.
        s = s.toLowerCase();
        if (defaultValue)
            return !"false".equals(s);
        return "true".equals(s);
    }

    public boolean isIntervalTrainingEnabled () {
		return intervalTrainingEnabled;
	}

    public void setAltitudeSmoothingBufferSize(int altitudeSmoothingBufferSize) {
        this.altitudeSmoothingBufferSize = altitudeSmoothingBufferSize;
        // Pushes at once so the GPS provider picks up the new buffer size.
        pushSettings();
    }

    public double getMaxAcceptedDop() {
        return maxAcceptedDop;
    }

    public void setAndroidWearDisplayIndex(int androidWearDisplayIndex) {
        this.androidWearDisplayIndex = androidWearDisplayIndex;
    }

    public boolean isVibrationEnabled () {
		return vibrationEnabled;
	}

    public void setAndroidWearUpdateFrequency(int androidWearUpdateFrequency) {
        this.androidWearUpdateFrequency = androidWearUpdateFrequency;
    }

    /**
     * Builds a fresh element named configuration holding every persisted setting and writes it to
     * the path the constructor reads. Fields changed through setters reach disk only through this
     * method.
     */
    public void saveConfiguration() {

        XmlElement conf = new XmlElement();
        conf.setName("configuration");

        u.u(conf, "textLanguage", TextBuilder.startText("").append(textLanguage).toString());
        u.u(conf, "voiceLanguage", "" + voiceLanguage);
        u.u(conf, "skin", "" + skin);

        // One builder is reused for most values, and each use must end with setLength(0);
        // otherwise the next value would be appended to the previous text and saved as one
        // combined string.
        StringBuilder valueSb = TextBuilder.startText("");

        valueSb.append(instantTrailMapping);
        u.u(conf, "instantTrailMapping", "" + valueSb);

        valueSb.setLength(0);

        valueSb.append(autoConnectGps);
        u.u(conf, "autoConnectGPS", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(useSpeedValueFromGps);
        u.u(conf, "useSpeedValueFromGPS_v2", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(useHeartRateFromAndroidWear);
        u.u(conf, "useHeartRateFromAndroidWear", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(useHeartRateInBackground);
        u.u(conf, "useHeartRateFromAndroidWearInBackground", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(doAndroidWearNotificationUpdates);
        u.u(conf, "doAndroidWearNotificationUpdates", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(keepScreenOnAndroidWear);
        u.u(conf, "keepScreenOnAndroidWear", "" + valueSb);

        valueSb.setLength(0);

        valueSb.append(useHeadingValueFromGps);
        u.u(conf, "useHeadingValueFromGPS", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(useMagneticCompassHeading);
        u.u(conf, "useMagneticCompassHeading", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(speedSmoothingBufferSize);
        u.u(conf, "speedSmoothingBufferSize_v3", "" + valueSb);
        valueSb.setLength(0);

        // valueSb was just cleared, and these numbers bypass it by direct string concatenation.
        u.u(conf, "wheelCircumference", "" + wheelCircumference);
        u.u(conf, "altitudeSmoothingBufferSize", "" + altitudeSmoothingBufferSize);
        u.u(conf, "manualAltitudeCorrection", "" + manualAltitudeCorrection);

        valueSb.append(useDistanceFromSensor);
        u.u(conf, "useDistanceFromSensor", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(useBarometricAltitude);
        u.u(conf, "useBarometricAltitude", "" + valueSb);
        valueSb.setLength(0);

        // Doubles go through GeoFormat.formatPrecise instead of default conversion; on the next
        // load this value is applied only if it lies between 4 and 50.
        u.u(conf, "maxAcceptedDOP", GeoFormat.formatPrecise(maxAcceptedDop));

        valueSb.append(autoActivateMapImage);
        u.u(conf, "autoActivateMapImage", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(maxMapImagesShown);
        u.u(conf, "maxNumberOfMapImagesShown", "" + valueSb);
        valueSb.setLength(0);

        // Written under hrmType_V2, the key the constructor reads, not under the field name.
        u.u(conf, "hrmType_V2", "" + hrmType);
        u.u(conf, "hrmPortName", "" + hrmPortName);
        u.u(conf, "hrmBaudRate", "" + hrmBaudRate);

        valueSb.append(autoConnectHrm);
        u.u(conf, "autoConnectHRM", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(fastAutoConnectBle);
        u.u(conf, "fastAutoConnectBLE", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(useSpeedFromSensor);
        u.u(conf, "useSpeedFromSensor", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(useDistanceFromSensor);
        u.u(conf, "useDistanceFromSensor", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(bleHrSensorIsActive);
        u.u(conf, "bleHRSensorIsActive", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(bleCscSensorIsActive);
        u.u(conf, "bleCSCSensorIsActive", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(bleOximeterSensorIsActive);
        u.u(conf, "bleOximeterSensorIsActive", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(bringMeBackDistance);
        u.u(conf, "bringMeBackToRouteDistanceFromRoute", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(doCrossroadsBasedRouting);
        u.u(conf, "doCrossroadsBasedRouting", "" + valueSb);
        valueSb.setLength(0);

        // Enums are written with their toString and read back with valueOf, so the two round-trip
        // only while toString returns the constant name.
        valueSb.append(GeoFormat.coordFormat);
        u.u(conf, "lonLatFormat", "" + valueSb);
        valueSb.setLength(0);

        u.u(conf, "distanceFormat", "" + GeoFormat.distanceUnit);
        u.u(conf, "altitudeFormat", "" + GeoFormat.heightUnit);
        u.u(conf, "sports", "" + sports);

        valueSb.append(selectSportOnProgramStartup);
        u.u(conf, "selectSportOnProgramStartup", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(keepBacklightTurnedOn);
        u.u(conf, "keepBacklightTurnedOn", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(hideStatusBar);
        u.u(conf, "hideStatusBar", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(automaticLapDetection);
        u.u(conf, "automaticLapDetection", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(splitOnIntervalChange);
        u.u(conf, "splitOnIntervalChange", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(distanceLapDetection);
        u.u(conf, "distanceLapDetection", "" + valueSb);
        valueSb.setLength(0);
        u.u(conf, "distanceLapDetectionDistance", GeoFormat.formatPrecise(distanceLapDetectionDistance));
        u.u(conf, "swimLaneLength", GeoFormat.formatPrecise(swimLaneLength));
        u.u(conf, "stepLengthRunning", GeoFormat.formatPrecise(stepLengthRunning));
        u.u(conf, "stepLengthWalking", GeoFormat.formatPrecise(stepLengthWalking));

		// Written as the bare field value, without the builder or concatenation used for the
		// entries above.
		u.u(conf, "liveTrackingURL", liveTrackingUrl);

		// interval training
		valueSb.append(intervalTrainingEnabled);
		u.u(conf, "intervalTrainingEnabled", "" + valueSb);
		valueSb.setLength(0);

		valueSb.append(vibrationEnabled);
		u.u(conf, "vibrationEnabled", "" + valueSb);
		valueSb.setLength(0);

		valueSb.append(trainingStartDelay);
		u.u(conf, "trainingStartDelay", "" + valueSb);
		valueSb.setLength(0);

        valueSb.append(useAndroidWearNotifications);
        u.u(conf, "useAndroidWearNotifications", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(useAndroidWearApp);
        u.u(conf, "useAndroidWearApp", "" + valueSb);
        valueSb.setLength(0);

        valueSb.append(minPauseDurationSec);
        u.u(conf, "minRelevantPauseDurationSec", "" + valueSb);
        valueSb.setLength(0);

        u.u(conf, "androidWearUpdateFrequency", "" + androidWearUpdateFrequency);

        u.u(conf, "androidWearDisplayIndex", "" + androidWearDisplayIndex);

        // Built exactly as in the constructor; both must stay in step so the saved file is the one
        // loaded next time.
        StringBuilder configFn = new StringBuilder();
        TextBuilder.appendBaseDir(configFn);
        String configFileName = TextBuilder.buildPath(configFn, File.separatorChar, "configuration.xml");

        try {
            u.l0(conf, configFileName);
        } catch (Exception ex) {
            // A write failure only shows a message; the settings in memory are unaffected and no
            // retry follows.
            MessageDialog.showMessage(TextBuilder
                .joinText("Error writing to configuration file '", configFileName, "', message: ")
                .append(ex.getMessage()).toString());
            return;
        }
    }

    public void setAutoConnectGps(boolean autoConnectGps) {
        this.autoConnectGps = autoConnectGps;
    }

    /**
     * Hands the nine GPS-related values to the provider in this fixed parameter order, which must
     * match the configure signature. If AppCore has no GPS provider yet, nothing happens, and the
     * values reach the provider only on a later push.
     */
    public void pushSettings() {
        GpsProvider p = AppCore.getInstance().getGpsProvider();
        if (p != null) {
            p.configure(
                speedSmoothingBufferSize,
                altitudeSmoothingBufferSize,
                manualAltitudeCorrection,
                useSpeedValueFromGps,
                useSpeedFromSensor,
                useDistanceFromSensor,
                useHeadingValueFromGps,
                useMagneticCompassHeading,
                useBarometricAltitude
            );
        }
    }



    public void setAutoConnectHrm(boolean autoConnectHrm) {
        this.autoConnectHrm = autoConnectHrm;
    }

    public void setAutomaticLapDetection(boolean automaticLapDetection) {
        this.automaticLapDetection = automaticLapDetection;
    }

    public void setIntervalTrainingEnabled (boolean intervalTrainingEnabled) {
		this.intervalTrainingEnabled = intervalTrainingEnabled;
	}

    public void setDistanceLapDetection(boolean distanceLapDetection) {
        this.distanceLapDetection = distanceLapDetection;
    }

    public void setVibrationEnabled (boolean vibrationEnabled) {
		this.vibrationEnabled = vibrationEnabled;
	}

    public void setDistanceLapDetectionDistance(double distanceLapDetectionDistance) {
        this.distanceLapDetectionDistance = distanceLapDetectionDistance;
    }

    public int getAltitudeSmoothingBufferSize() {
        return altitudeSmoothingBufferSize;
    }

    public void setDoAndroidWearNotificationUpdates(boolean doAndroidWearNotificationUpdates) {
        this.doAndroidWearNotificationUpdates = doAndroidWearNotificationUpdates;
    }

    public int getAndroidWearDisplayIndex() {
        return androidWearDisplayIndex;
    }

    public void setDoCrossroadsBasedRouting(boolean doCrossroadsBasedRouting) {
        this.doCrossroadsBasedRouting = doCrossroadsBasedRouting;
    }

    public int getAndroidWearUpdateFrequency() {
        return androidWearUpdateFrequency;
    }

    public void setFastAutoConnectBle(boolean fastAutoConnectBle) {
        this.fastAutoConnectBle = fastAutoConnectBle;
    }

    public boolean isAutoConnectGps() {
        return autoConnectGps;
    }

    public void setHideStatusBar(boolean hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
    }

    public boolean isAutoConnectHrm() {
        return autoConnectHrm;
    }

    public void setInstantTrailMapping(boolean instantTrailMapping) {
        this.instantTrailMapping = instantTrailMapping;
    }

    public boolean isAutomaticLapDetection() {
        return automaticLapDetection;
    }

    public void setKeepScreenOnAndroidWear(boolean keepScreenOnAndroidWear) {
        this.keepScreenOnAndroidWear = keepScreenOnAndroidWear;
    }

    public int getBringMeBackDistance() {
        return bringMeBackDistance;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public boolean isDistanceLapDetection() {
        return distanceLapDetection;
    }

    public void setLiveTrackingUrl(String liveTrackingUrl) {
        this.liveTrackingUrl = liveTrackingUrl;
    }

    public double getDistanceLapDetectionDistance() {
        return distanceLapDetectionDistance;
    }

    public void setManualAltitudeCorrection(int manualAltitudeCorrection) {
        this.manualAltitudeCorrection = manualAltitudeCorrection;
        // Pushes at once so the GPS provider applies the new correction.
        pushSettings();
    }

    public void setMaxMapImagesShown(int maxMapImagesShown) {
        this.maxMapImagesShown = maxMapImagesShown;
    }

    public void setMinPauseDurationSec(int minPauseDurationSec) {
        this.minPauseDurationSec = minPauseDurationSec;
        // Passes the value to TrainingProfile with no positivity check, unlike loading, which
        // ignores 0 and below.
        TrainingProfile.setMinSegmentMillis(minPauseDurationSec);
    }

    public boolean isDoAndroidWearNotificationUpdates() {
        return doAndroidWearNotificationUpdates;
    }

    public boolean isDoCrossroadsBasedRouting() {
        return doCrossroadsBasedRouting;
    }

    public boolean isFastAutoConnectBle() {
        return fastAutoConnectBle;
    }

    public void setSelectSportOnProgramStartup(boolean selectSportOnProgramStartup) {
        this.selectSportOnProgramStartup = selectSportOnProgramStartup;
    }

    public boolean isHideStatusBar() {
        return hideStatusBar;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public boolean isInstantTrailMapping() {
        return instantTrailMapping;
    }

    public void setSpeedSmoothingBufferSize(int speedSmoothingBufferSize) {
        this.speedSmoothingBufferSize = speedSmoothingBufferSize;
        // Pushes at once so the GPS provider applies the new smoothing size.
        pushSettings();
    }

    public boolean isKeepScreenOnAndroidWear() {
        return keepScreenOnAndroidWear;
    }

    public void setSplitOnIntervalChange(boolean splitOnIntervalChange) {
        this.splitOnIntervalChange = splitOnIntervalChange;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setSports(String sports) {
        // Stores the list string as given; no splitting or checking happens here or on save.
        this.sports = sports;
    }

    public String getSkin() {
        return skin;
    }

    public int getSpeedSmoothingBufferSize() {
        return speedSmoothingBufferSize;
    }

    public boolean isSplitOnIntervalChange() {
        return splitOnIntervalChange;
    }

    public String getSports() {
        return sports;
    }

    public double getStepLengthRunning() {
        return stepLengthRunning;
    }

    public double getStepLengthWalking() {
        return stepLengthWalking;
    }

    public double getSwimLaneLength() {
        return swimLaneLength;
    }

    public String getTextLanguage() {
        return textLanguage;
    }

    public int getTrainingStartDelay() {
        return trainingStartDelay;
    }

    public boolean isUseAndroidWearApp() {
        return useAndroidWearApp;
    }

    public boolean isUseAndroidWearNotifications() {
        return useAndroidWearNotifications;
    }

    public void setVoiceLanguage(String voiceLanguage) {
        this.voiceLanguage = voiceLanguage;
    }

    public boolean isUseBarometricAltitude() {
        return useBarometricAltitude;
    }

    public void setWheelCircumference(int wheelCircumference) {
        this.wheelCircumference = wheelCircumference;
    }

    public boolean isUseDistanceFromSensor() {
        return useDistanceFromSensor;
    }

    public boolean isUseHeadingValueFromGps() {
        return useHeadingValueFromGps;
    }

    public boolean isUseHeartRateFromAndroidWear() {
        return useHeartRateFromAndroidWear;
    }

    public boolean isUseHeartRateInBackground() {
        return useHeartRateInBackground;
    }

    public boolean isUseMagneticCompassHeading() {
        return useMagneticCompassHeading;
    }

    public boolean isUseSpeedFromSensor() {
        return useSpeedFromSensor;
    }

    public boolean isUseSpeedValueFromGps() {
        return useSpeedValueFromGps;
    }

}
