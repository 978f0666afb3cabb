/*
 * Holds one shared set of the application's data objects, reached through getInstance. initialize
 * must run before most getters return anything but null: it creates the settings, gives skins the
 * base directory, then builds the profile, maps, activities, waypoints, navigator, plan, sensors,
 * tracker, interval training and trail index. GPS fixes come in through addTrack, which keeps the
 * largest raw distance seen. flushTracks later folds that distance into the profile's odometer and
 * saves settings, profile, route, plan and trail index.
 */
package app.core;

import app.activity.ActivityTypes;
import app.activity2.TrainingProfile;
import app.ant.session.HeartRateProvider;
import app.config.AppConfig;
import app.geo.units.GeoFormat;
import app.grid.TrailIndex;
import app.location.model.FixCallback;
import app.location.model.GeoPoint;
import app.location.model.GpsFix;
import app.location.model.Vec3Holder;
import app.location.provider.GpsProvider;
import app.map.images.MapImageList;
import app.map.navigation.RouteNavigator;
import app.motion.MotionSensors;
import app.places.search.WaypointList;
import app.run.RunValues;
import app.settings.AppSettings;
import app.settings.StoragePaths;
import app.settings2.UserProfile;
import app.text.StringResources;
import app.text.Strings;
import app.training.intervals.IntervalTraining;
import app.trainingplan.TrainingPlan;
import d.a.a.a.b.weather.TemperatureSensor;
import ui.skin.SkinManager;

import java.io.File;

/**
 * Beheer alle toepassingsdatastrukture (instellings, voorkeure, ens)
 * Bepaal die basispad met behulp van StoragePaths
 */
public class AppCore implements FixCallback {

    /**
     * Weergawe nommer van die toepassing
     */
public static String VERSION="0.0.0 ";

public static int launchCount;
    static AppCore instance;
    UserProfile userProfile;
    GpsProvider gpsProvider;
    MotionSensors motionSensors;
    RouteNavigator routeNavigator;
    TrailIndex trailIndex;
    /**
     * Largest rawDistance reported by addTrack since the last flush. flushTracks adds it to the
     * odometer and resets it to zero.
     */
    double totalDistance=0;
    /**
     * Resolved lazily by getBaseDir and then cached, so the storage lookup runs only once.
     */
    String baseDir=null;
    TrainingProfile tracker;
    /**
     * These three come from their own singletons when the core is constructed, so they exist even
     * before initialize runs.
     */
    HeartRateProvider heartRateProvider=HeartRateProvider.getInstance();
    TemperatureSensor temperatureSensor=TemperatureSensor.getInstance();
    RunValues preferences=RunValues.getInstance();
    AppSettings appSettings;
    MapImageList mapImages;
    ActivityTypes activityTypes;
    WaypointList waypoints;
    TrainingPlan trainingPlan;
    IntervalTraining intervalTraining;


    /**
     * Returns without doing anything until initialize has set these fields. The distance is moved
     * into the odometer and recordLocation runs before the profile is saved, so the saved profile
     * holds both the new odometer value and the last position.
     */
    public void flushTracks() {
        if( userProfile==null ) return;
        if( appSettings==null ) return;
        if( tracker==null ) return;
        if( trainingPlan==null ) return;
        userProfile.odoDistance+=totalDistance;
        totalDistance=0;
        recordLocation();
        appSettings.saveConfiguration();
        userProfile.save();
        // Training is stopped before the route is exported, then the current plan is written under
        // a fixed file name.
        tracker.stopTraining();
        tracker.exportRoute();
        if( trainingPlan!=null ) trainingPlan.saveFile("_current_.tml");
        if( trailIndex!=null ) trailIndex.save();
    }

    /**
     * Synchronized so that two threads calling at once cannot each create a separate core.
     */
    public static synchronized AppCore getInstance() {
        if( instance==null ) instance=new AppCore();
        return instance;
    }

    /**
     * Replacing the tracker also clears the trail index links, when a trail index exists.
     */
    public void setTracker(TrainingProfile t) {
        tracker=t;
        if( trailIndex!=null )
            trailIndex.clearLinks();
    }

    public RunValues getPreferences() { return preferences; }

    /**
     * Builds baseDir/exports and creates it, with any missing parents, on every call; the path is
     * returned whether or not mkdirs succeeded.
     */
    public String getExportDir() { String r=getBaseDir()+File.separatorChar+"exports"; (new File(r)).mkdirs(); return r; }
    public HeartRateProvider getHeartRateProvider() { return heartRateProvider; }

    public IntervalTraining getIntervalTraining() { return intervalTraining; }

    public TemperatureSensor getTemperatureSensor() { return temperatureSensor; }

    public void setIntervalTraining(IntervalTraining d) { intervalTraining=d; }

    /**
     * Keeps the maximum rawDistance rather than a sum: after fixes of 1150 and 1200 it holds 1200,
     * and a later 900 leaves it at 1200.
     */
    public void addTrack(GpsFix l) {
        if (l.rawDistance>totalDistance) totalDistance=l.rawDistance;
        // The fix is passed to the tracker only while AppConfig.licenseChecked is false, and the
        // tracker must already be set.
        if (!AppConfig.licenseChecked) tracker.onSample(l);
    }
    public MotionSensors getMotionSensors() { return motionSensors; }

    public AppSettings getAppSettings() { return appSettings; }

    public String getBaseDir() {
        // StoragePaths picks the directory from AppConfig.dataFolder on the first call; later
        // calls return the cached value.
        if (baseDir==null) baseDir=StoragePaths.findConfigDir(AppConfig.dataFolder);
        return baseDir;
    }

    public GpsProvider getGpsProvider() { return gpsProvider; }
    public MapImageList getMapImages() { return mapImages; }
    public double getTotalDistance() { return totalDistance; }
    public RouteNavigator getRouteNavigator() { return routeNavigator; }
    public ActivityTypes getActivityTypes() { return activityTypes; }
    public TrailIndex getTrailIndex() { return trailIndex; }
    public TrainingPlan getTrainingPlan() { return trainingPlan; }
    public TrainingProfile getTracker() { return tracker; }
    public UserProfile getUserProfile() { return userProfile; }
    public WaypointList getWaypoints() { return waypoints; }

    /**
     * Laai die toepassingsinstellings en initialiseer die ander basiese strukture
    */
    public synchronized void initialize() {
        // Settings are created first and skins get the base path before any of the other
        // structures are built.
        appSettings=new AppSettings();
        SkinManager.setBasePath(getBaseDir());

Strings.init(980);
StringResources.init(980);

        userProfile=new UserProfile();
        mapImages=new MapImageList();
        activityTypes=new ActivityTypes();
        waypoints=new WaypointList(true);
        routeNavigator=new RouteNavigator();
        trainingPlan=new TrainingPlan(true);
        motionSensors=new MotionSensors();
        // The GPS provider is the shared Vec3Holder instance, not a new object.
        gpsProvider=Vec3Holder.getInstance();
        // Settings are pushed once the structures above exist; the tracker, interval training and
        // trail index are created after this.
        appSettings.pushSettings();
        tracker=new TrainingProfile();
        intervalTraining=new IntervalTraining();
        trailIndex=new TrailIndex();

    }

    /**
     * True as soon as initialize has begun, because appSettings is the first field it assigns.
     */
    public boolean isCacheReady() { return appSettings!=null; }

    /**
     * Stores the last GPS position in the user profile as three extended parameters formatted by
     * GeoFormat.formatPrecise. It uses gpsProvider and userProfile without null checks, so
     * initialize must have run first.
     */
    public void recordLocation() {
        GeoPoint l=gpsProvider.getLastPosition();
        userProfile.setExtendedParameter("latitude", GeoFormat.formatPrecise(l.lat));
        userProfile.setExtendedParameter("longitude", GeoFormat.formatPrecise(l.lon));
        userProfile.setExtendedParameter("altitude",GeoFormat.formatPrecise(l.alt));
    }

    /**
     * Despite its name, this replaces the training plan that flushTracks saves.
     */
    public void setTrackFile(TrainingPlan f) { trainingPlan=f; }


}
