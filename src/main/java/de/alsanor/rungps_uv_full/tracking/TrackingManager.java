/*
 * Singleton that holds the current tracking mode and turns location updates into track points.
 * applyMode connects or disconnects GPS and the motion sensors to suit the mode and sets the sport
 * for swimming; only setMode also stores the mode in the user profile. restoreSavedMode reloads
 * stride and lane settings and the stored mode without saving it again. On each location update,
 * swimming books one lane length per step that StepCounter detects from the heading, the pedometer
 * books distance from the step count change, and every other case calls tracker.update() when GPS
 * is off.
 */
package de.alsanor.rungps_uv_full.tracking;

import app.core.AppCore;
import app.activity2.PointType;
import app.activity2.TrainingProfile;
import app.settings2.UserProfile;
import app.location.provider.GpsProvider;
import app.motion.MotionSensors;
import d.a.a.a.b.steps.StepCounter;

import de.alsanor.rungps_uv_full.app.workers.MainController;

public class TrackingManager
{

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static TrackingManager instance = new TrackingManager ();
	/**
	 * Stays outdoor until restoreSavedMode or setMode runs; outdoor is also the fallback when the
	 * profile holds no stored mode.
	 */
	TrackingMode mode = TrackingMode.outdoor;
	int lastStepCount = 0;
    double runningStrideLength = 1.0;
    double walkingStrideLength = 0.75;

	private void applyMode(TrackingMode m, boolean save)
	{
		if (save)
		{
			UserProfile dataStore = AppCore.getInstance().getUserProfile();
			dataStore.setExtendedParameter("trackingModePhone", m.toString());
			dataStore.save();
		}

		boolean useGps = m == TrackingMode.outdoor;
		GpsProvider gps = AppCore.getInstance().getGpsProvider();
		// GPS is switched only when its running state differs from what the mode needs.
		if (gps.isRunning () && (!useGps)) gps.disconnect ();
		if ((!gps.isRunning ()) && useGps) gps.connect ();
		
		// All three TrackingMode values match here, so the motion sensors are connected whatever
		// the mode.
		boolean useMotion = m == TrackingMode.indoorPedometer || m == TrackingMode.indoorSwimming || m == TrackingMode.outdoor;
		MotionSensors motion = AppCore.getInstance().getMotionSensors();
		if (useMotion) motion.connect (); else motion.disconnect ();
		
		if (m == TrackingMode.indoorSwimming) 
		{
			TrainingProfile training = AppCore.getInstance().getTracker();
			training.sport = "swimming";
		}
		
		mode = m;
	}

	public void restoreSavedMode ()
	{
		double savedStepLength = AppCore.getInstance().getAppSettings().getSwimLaneLength ();
		StepCounter.getInstance().setStepLength(savedStepLength);
        runningStrideLength =AppCore.getInstance().getAppSettings().getStepLengthRunning();
        walkingStrideLength =AppCore.getInstance().getAppSettings().getStepLengthWalking();
		// valueOf throws IllegalArgumentException if the stored string names no constant; save is
		// false because the value was just read from the profile.
		applyMode(TrackingMode.valueOf(AppCore.getInstance().getUserProfile().
						getExtendedString("trackingModePhone", TrackingMode.outdoor.toString())), false);
	}
	
	private TrackingManager() {}
	
	public static TrackingManager getInstance() { return instance; }

	public TrackingMode getMode() { return mode; }
	
	public void setMode(TrackingMode m)
	{
		applyMode(m, true);
	}
	
	public void onLocationUpdate()
	{
		PointType NO_POSITION = PointType.NoPosition;

		AppCore core = AppCore.getInstance();
		TrainingProfile tracker = core.getTracker();
		boolean running = tracker.getStopwatch().isPrimaryRunning();
		// Steps counted while no pedometer training runs are not booked later as distance.
		if (!running || mode != TrackingMode.indoorPedometer)
			lastStepCount = core.getMotionSensors().getStepCount();
		
		if (mode == TrackingMode.indoorSwimming && running)
		{
            double direction = AppCore.getInstance().getMotionSensors().getHeading();
            boolean stepDetected  = StepCounter.getInstance().detectStep (direction);
            if (stepDetected)
            {
                // Each detected step adds one lane length as distance, with speed 0, and records a
                // lap.
                tracker.addManualPoint(NO_POSITION, core.getAppSettings().getSwimLaneLength (), 0);
                MainController.getInstance().recordLap();
            }
		}
		else if (mode == TrackingMode.indoorPedometer && running)
		{
			MotionSensors motion = AppCore.getInstance().getMotionSensors();
			int s = motion.getStepCount ();

            // Any sport other than "running", including null, takes the walking stride, so the 1.0
            // start value is always replaced.
            double stridelength = 1.0;
            if ("running".equals(tracker.sport))
                stridelength = runningStrideLength;
            else
                stridelength = walkingStrideLength;

			// speed in km/h from steps per second
			double speed = motion.getStepRate() * 60.0 * stridelength / 1000.0;
			
			// The distance is the step difference since the last call, for example (1200 - 1000) *
			// 0.75 = 150. lastStepCount follows the count while no pedometer training
			// runs.
			tracker.addManualPoint(NO_POSITION, (s - lastStepCount) * stridelength, speed);
			// Storing s means the next call books only the steps counted after this one.
			lastStepCount = s;
		}
		else
		{
			// Reached in outdoor mode, and in either indoor mode while the primary stopwatch is
			// stopped.
			GpsProvider gps = AppCore.getInstance().getGpsProvider();
			if (! gps.isRunning ()) tracker.update();
		}
	}
}
