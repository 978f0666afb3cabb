/*
 * Writes one training profile to Google Fit as a session with sampled data sets. The host must
 * call setActivity2 and then onCreate to build the API client, and must forward onActivityResult
 * and onSaveInstanceState. insertSession connects, waiting up to about 60 seconds while an
 * authorization resolution runs. The wait ends when the listeners or onActivityResult move state
 * away from unknown. doInsertSession then maps the sport, samples track points into speed,
 * distance, cadence, heart-rate and location sets, and inserts them, blocking up to one minute.
 */
package app.fit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import app.activity2.PointType;
import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;
import app.net.ProgressBar;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class FitClient {
    private static final FitClient instance = new FitClient();
    Activity activity;
    /**
     * Written by the connection listeners and onActivityResult, and polled by insertSession while
     * it waits.
     */
    AuthState state = AuthState.unknown;
    ProgressBar progressListener;
    /**
     * True while a resolution activity is open, so the failure listener does not start a second
     * one. It is kept across activity recreation through the saved bundle.
     */
    boolean authPending = false;
    /**
     * Request code passed to the resolution activity and matched in onActivityResult.
     */
    final int authRequestId = 101;
    /**
     * Null until onCreate runs with an activity set. insertSession, onActivityResult and
     * disconnect all dereference it.
     */
    private GoogleApiClient client = null;
    
    /**
     * Restores the pending flag first. The client is built only if setActivity2 already supplied
     * an activity, with write scopes for activity, location and body data.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            authPending = savedInstanceState.getBoolean("auth_state_pending");
        }
        if (activity != null) {
        	client = new GoogleApiClient.Builder(activity)
	                .addApi(Fitness.SESSIONS_API)
	                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
	                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
	                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
	                .addConnectionCallbacks(new FitConnectionCallbacks(this))
	                .addOnConnectionFailedListener(new FitConnectionFailedListener(this))
	                .build();
        }
    }
    
	/**
	 * Maps the app's sport names to Fit activity strings; filled only by the constructor.
	 */
	HashMap sportNames = new HashMap();
	/**
	 * Entries pair by position with the semicolon list in the constructor. For example, index 4,
	 * cycling, maps to biking, and index 1, canoeing, maps to rowing.
	 */
	private String[] sportCodes = {//ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;ebike;fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;nordic-walking;promenading;race-biking;resting;riding;rollerblading;rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;snowboarding;snowshoeing;soaring;spinning;stand-up-paddling;stretching;swimming;walking;weightlifting;windsurfing
			"other", "rowing", "rock_climbing", "skiing.cross_country", "biking", "other", "other", "other", "crossfit", "other", "golf", "hiking", "ice_skating", 
			"other", "biking.mountain", "other", "walking.nordic", "walking", "biking.road", "other", "horseback_riding",  "skating.inline", "rowing", "running", "sailing", 
			"other", "skiing", "skiing.back_country", "sledding", "snowboarding", "snowshoeing", "other", "biking.spinning",  "standup_paddleboarding", "crossfit", "swimming", "walking", "weightlifting", "windsurfing", };
    
    /**
     * If the split list and the code array differ in length, the mismatch is logged and the map
     * stays empty, so every sport falls back to other in doInsertSession.
     */
    private FitClient() {
    	String[] sports = GeoFormat.splitString("ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;ebike;fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;nordic-walking;promenading;race-biking;resting;riding;rollerblading;rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;snowboarding;snowshoeing;soaring;spinning;stand-up-paddling;stretching;swimming;walking;weightlifting;windsurfing", ';');
    	if (sports.length != sportCodes.length)
    		Log.e("Google Fit Client", "Number of sports do not match!");
    	else 
	    	for (int i = 0; i < sports.length; i++) {
	    		sportNames.put(sports[i], sportCodes[i]);
	    	}
    }

	/**
	 * Builds a raw data source labelled with the app package and stream name. It needs a non-null
	 * activity.
	 */
	private DataSource createDataSource(String dataStreamName2, DataType dataType) {
		DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(this.activity.getPackageName())
                .setDataType(dataType)
                .setStreamName(dataStreamName2)
                .setType(DataSource.TYPE_RAW)
                .build();
		return dataSource;
	}

	/**
	 * Runs on the caller's thread and returns false without an activity. It assumes insertSession
	 * has already connected the client and set the progress listener.
	 */
	private boolean doInsertSession(TrainingProfile p) {
        if (activity == null)
			return false;
		progressListener.setProgress(30);
		// Sports with no mapping are sent as other.
		String sportFit = (String) sportNames.get(p.sport);
        if (sportFit == null)
        	sportFit = "other";
        // Each data set's stream name is this prefix plus a suffix, for example "running Evening
        // loop speeds".
        String dataStreamName = p.sport + " " + p.getName2();
        final long startTime = p.startTime, endTime = p.getEndTime();
        
		double calories = p.getCalories(); 
        
		// A single segment spans the whole session from start to end time.
		DataSet activitySegmentDataSet = DataSet.create(createDataSource(dataStreamName  + " activity segments", DataType.TYPE_ACTIVITY_SEGMENT));
        DataPoint segment = activitySegmentDataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        segment.getValue(Field.FIELD_ACTIVITY).setActivity(sportFit);
        activitySegmentDataSet.add(segment);		
        DataSet speedDataSet = DataSet.create(createDataSource(dataStreamName + " speeds", DataType.TYPE_SPEED));
        DataSet distanceDataSet = DataSet.create(createDataSource(dataStreamName + " distances", DataType.TYPE_DISTANCE_DELTA));
        DataSet cadenceDataSet = DataSet.create(createDataSource(dataStreamName + " cadences", DataType.TYPE_CYCLING_PEDALING_CADENCE));
        DataSet heartRateDataSet = DataSet.create(createDataSource(dataStreamName + " heartRates", DataType.TYPE_HEART_RATE_BPM));
        DataSet locationDataSet = DataSet.create(createDataSource(dataStreamName + " locations", DataType.TYPE_LOCATION_TRACK));

        // A point is sampled when distance has grown more than distStep or time more than minTime
        // since the last sampled point. distStep is a 1/80 share of total distance, floored at 200
        // m: 40000 m gives 500, and 10000 m gives 125, raised to 200.
        double lastDistance = -100, distStep = p.distance / 80;
        if (distStep < 200)
        	distStep = 200;
        // Starting at 0 lets the first point pass the time test unless its timestamp lies within
        // minTime of zero.
        long lastTime = 0;
        // Elapsed stopwatch time divided by 80, floored at 30 s. Two hours, or 7,200,000 ms, gives
        // 90,000 ms.
        long minTime = p.getStopwatch().getPrimaryDifferenceNow() / 80;
        if (minTime < 30000)
        	minTime = 30000;//every 30 sec
        float distanceLast = 0;
        for (TrackPoint tp2 : (Vector<TrackPoint>) p.getEntries()) {
            PointType type = tp2.type;
            // Only position and no-position points are considered; other point types are ignored.
            if (type == PointType.Position || type == PointType.NoPosition) {
            	if (tp2.distance - lastDistance > distStep || tp2.timestamp - lastTime > minTime) {
            		lastTime = tp2.timestamp;
            		DataPoint dp = speedDataSet.createDataPoint().setTimestamp(tp2.timestamp, TimeUnit.MILLISECONDS);
            		// Dividing by 3.6 converts km/h to m/s, so 10.8 becomes 3.0.
            		dp.getValue(Field.FIELD_SPEED).setFloat((float) tp2.speed / 3.6f);
                    speedDataSet.add(dp);
                    dp = distanceDataSet.createDataPoint().setTimestamp(tp2.timestamp, TimeUnit.MILLISECONDS);
                    // Each value is the distance since the previous sampled point, so the deltas
                    // add up to the last sampled distance.
                    dp.getValue(Field.FIELD_DISTANCE).setFloat((float)tp2.distance - distanceLast);
                    distanceLast = (float) tp2.distance;
                    distanceDataSet.add(dp);
                    
                    // Cadence is added only when the profile average is positive. Tenths are
                    // divided by 10, so 855 becomes 85.5.
                    if (p.avgCadence > 0) {
                        dp = cadenceDataSet.createDataPoint().setTimestamp(tp2.timestamp, TimeUnit.MILLISECONDS);
                        dp.getValue(Field.FIELD_RPM).setFloat((float)tp2.cadenceTenths / 10);
                        cadenceDataSet.add(dp);
                    }
                    
                    if (p.avgHeartRate > 0) {
                        dp = heartRateDataSet.createDataPoint().setTimestamp(tp2.timestamp, TimeUnit.MILLISECONDS);
                        dp.getValue(Field.FIELD_BPM).setFloat(tp2.heartRate);
                        heartRateDataSet.add(dp);
                    }
                    
                    // Points with a zero position get no location sample but still contribute
                    // speed and distance. Accuracy tenths are passed through unscaled.
                    if (!tp2.position.isZero()) {
                        dp = locationDataSet.createDataPoint().setTimestamp(tp2.timestamp, TimeUnit.MILLISECONDS);
                        dp.getValue(Field.FIELD_LATITUDE).setFloat((float) tp2.position.lat);
                        dp.getValue(Field.FIELD_LONGITUDE).setFloat((float) tp2.position.lon);
                        dp.getValue(Field.FIELD_ALTITUDE).setFloat((float) tp2.position.alt);
                        dp.getValue(Field.FIELD_ACCURACY).setFloat(tp2.accuracyTenths);
                        locationDataSet.add(dp);
                    }
                    // Updated only for sampled points, so the distance test measures from the last
                    // sample.
                    lastDistance = tp2.distance;
            	}
            }
        }
        
        progressListener.setProgress(40);
        DataSet caloriesDataSet = DataSet.create(createDataSource(dataStreamName + " calories", DataType.TYPE_CALORIES_EXPENDED));
        DataPoint segment2 = caloriesDataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        // The profile value is divided by 1000 before it is stored, so 450000 is stored as 450.
        segment2.getValue(Field.FIELD_CALORIES).setFloat((float)calories / 1000);
        caloriesDataSet.add(segment2);

        progressListener.setProgress(50);
        Session session = new Session.Builder()
                .setName(dataStreamName)
                .setDescription(p.description)
                .setIdentifier(p.getTrainingDir())
                .setActivity(sportFit)
                .setStartTime(startTime, TimeUnit.MILLISECONDS)
                .setEndTime(endTime, TimeUnit.MILLISECONDS)
                .build();
        // The segment set is always included, while the others are added only when non-empty. The
        // calories set always holds one point.
        SessionInsertRequest.Builder insertRequestBuilder = new SessionInsertRequest.Builder().setSession(session).addDataSet(activitySegmentDataSet);
        if (!speedDataSet.isEmpty())
        	insertRequestBuilder.addDataSet(speedDataSet);
        if (!caloriesDataSet.isEmpty())
        	insertRequestBuilder.addDataSet(caloriesDataSet);
        if (!cadenceDataSet.isEmpty())
        	insertRequestBuilder.addDataSet(cadenceDataSet);
        if (!locationDataSet.isEmpty())
        	insertRequestBuilder.addDataSet(locationDataSet);
        if (!heartRateDataSet.isEmpty())
        	insertRequestBuilder.addDataSet(heartRateDataSet);
        if (!distanceDataSet.isEmpty())
        	insertRequestBuilder.addDataSet(distanceDataSet);
        Log.i("Google Fit Client", "Speed data set points: " + speedDataSet.getDataPoints().size());
        progressListener.setProgress(60);
        SessionInsertRequest insertRequest = insertRequestBuilder.build();

        // Call the API to insert the session
        Log.i("Google Fit Client", "Inserting the session in the History API");
        // await blocks for up to one minute, so this must run off the main thread.
        com.google.android.gms.common.api.Status insertStatus =
                Fitness.SessionsApi.insertSession(client, insertRequest)
                        .await(1, TimeUnit.MINUTES);

        // Check to see if the insert succeeded.
        if (!insertStatus.isSuccess()) {
            // On failure, progress stays at 60 and false is returned.
            Log.i("Google Fit Client", "There was a problem inserting the session: " +
                    insertStatus.getStatusMessage());
            return false;
        }

        progressListener.setProgress(100);
        // At this point, the session has been inserted and can be read.
        Log.i("Google Fit Client", "Session insert was successful!");
        return true;
	}

	public static FitClient getInstance() {
		return instance;
	}

	/**
	 * The lock makes inserts run one at a time, since they share progressListener and state. state
	 * is reset so a previous outcome cannot end the wait early. If the client is already
	 * connecting, the wait is skipped and the insert proceeds directly.
	 */
	public boolean insertSession(TrainingProfile p, ProgressBar progressListener) {
		synchronized (this) {
			state = AuthState.unknown;
			progressListener.setProgress(20);
			this.progressListener = progressListener;
	        if (!client.isConnected() && !client.isConnecting() && !client.blockingConnect().isSuccess()) {
				// wait for the authorization result
				int sleepTimeMs = 500;
				int timeoutMs = 60000; 
				// 60000 / 500 gives 120 sleeps, about one minute in total.
				int iters = timeoutMs / sleepTimeMs;
				// The loop exits on connection, on notAuthenticated set by a failure without
				// resolution or a cancelled result, or when the iterations run out.
				while (state == AuthState.unknown && !client.isConnected()) {
					if (iters-- <= 0) {
						break;
					}
					try {
						Thread.sleep(sleepTimeMs);
					} catch (InterruptedException localInterruptedException) {
					}
				}
				if (!client.isConnected()) {
					return false;
				}
			}
			// Any exception from building or inserting the session is logged and reported as
			// false.
			try {
				return doInsertSession(p);
			} catch (Exception e) {
				Log.e("Google Fit Client", "doInsertSession threw exception", e);
				return false;
			}
		}
	}

	/**
	 * A successful result connects an idle client, and onConnected later marks it authenticated.
	 * Any other result ends insertSession's wait by marking it notAuthenticated.
	 */
	public void onActivityResult(int requestCode, int resultCode) {
	    if (requestCode == authRequestId) {
	        authPending = false;
	        if (resultCode == Activity.RESULT_OK) {
	    		if (!client.isConnecting() && !client.isConnected()) {
	                client.connect();
	            }
	        } else {
	        	state = AuthState.notAuthenticated;
	        }
	    }
	}

	/**
	 * Lets onCreate restore the flag, so a recreated activity does not launch a second resolution.
	 */
	public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("auth_state_pending", authPending);
	}

	public void setActivity2(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Calls disconnect only when connected; the client must already have been built by onCreate.
	 */
	public void disconnect() {
		if (this.client.isConnected())
			this.client.disconnect();
	}
}
