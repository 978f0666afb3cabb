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
    UserProfile dataStore;
    GpsProvider sensorSource;
    MotionSensors syncManager;
    RouteNavigator photoStore;
    TrailIndex listener;
    double totalDistance=0;
    String userId=null;
    TrainingProfile tracker;
    HeartRateProvider sessionTime=HeartRateProvider.getInstance();
    TemperatureSensor sensorSettings=TemperatureSensor.getInstance();
    RunValues preferences=RunValues.getInstance();
    AppSettings cache;
    MapImageList statsTracker;
    ActivityTypes wayPointStore;
    WaypointList locationSource;
    TrainingPlan trackFile;
    IntervalTraining dataHandler;


    public void flushTracks() {
        if( dataStore==null ) return;
        if( cache==null ) return;
        if( tracker==null ) return;
        if( trackFile==null ) return;
        dataStore.odoDistance+=totalDistance;
        totalDistance=0;
        recordLocation();
        cache.saveConfiguration();
        dataStore.save();
        tracker.stopTraining();
        tracker.exportRoute();
        if( trackFile!=null ) trackFile.saveFile("_current_.tml");
        if( listener!=null ) listener.save();
    }

    public static synchronized AppCore getInstance() {
        if( instance==null ) instance=new AppCore();
        return instance;
    }

    public void setTracker(TrainingProfile t) {
        tracker=t;
        if( listener!=null )
            listener.clearLinks();
    }

    public RunValues getPreferences() { return preferences; }

    public String getExportDir() { String r=getBaseDir()+File.separatorChar+"exports"; (new File(r)).mkdirs(); return r; }
    public HeartRateProvider getSessionTime() { return sessionTime; }

    public IntervalTraining getDataHandler() { return dataHandler; }

    public TemperatureSensor getSensorSettings() { return sensorSettings; }

    public void setDataHandler(IntervalTraining d) { dataHandler=d; }

    public void addTrack(GpsFix l) {
        if (l.rawDistance>totalDistance) totalDistance=l.rawDistance;
        if (!AppConfig.licenseChecked) tracker.onSample(l);
    }
    public MotionSensors getStatsStore() { return syncManager; }

    public AppSettings getCache() { return cache; }

    public String getBaseDir() {
        if (userId==null) userId=StoragePaths.findConfigDir(AppConfig.dataFolder);
        return userId;
    }

    public GpsProvider getSensorSource() { return sensorSource; }
    public MapImageList getStatsTracker() { return statsTracker; }
    public double getTotalDistance() { return totalDistance; }
    public RouteNavigator getPhotoStore() { return photoStore; }
    public ActivityTypes getWayPointStore() { return wayPointStore; }
    public TrailIndex getListener() { return listener; }
    public TrainingPlan getTrackFile() { return trackFile; }
    public TrainingProfile getTracker() { return tracker; }
    public UserProfile getDataStore() { return dataStore; }
    public WaypointList getLocationSource() { return locationSource; }

    /**
     * Laai die toepassingsinstellings en initialiseer die ander basiese strukture
    */
    public synchronized void initialize() {
        cache=new AppSettings();
        SkinManager.setBasePath(getBaseDir());

Strings.init(980);
StringResources.init(980);

        dataStore=new UserProfile();
        statsTracker=new MapImageList();
        wayPointStore=new ActivityTypes();
        locationSource=new WaypointList(true);
        photoStore=new RouteNavigator();
        trackFile=new TrainingPlan(true);
        syncManager=new MotionSensors();
        sensorSource=Vec3Holder.getInstance();
        cache.pushSettings();
        tracker=new TrainingProfile();
        dataHandler=new IntervalTraining();
        listener=new TrailIndex();

    }

    public boolean isCacheReady() { return cache!=null; }

    public void recordLocation() {
        GeoPoint l=sensorSource.getLastPosition();
        dataStore.setExtendedParameter("latitude", GeoFormat.formatPrecise(l.lat));
        dataStore.setExtendedParameter("longitude", GeoFormat.formatPrecise(l.lon));
        dataStore.setExtendedParameter("altitude",GeoFormat.formatPrecise(l.alt));
    }

    public void setTrackFile(TrainingPlan f) { trackFile=f; }


}
