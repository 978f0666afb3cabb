/*
 * Watches the running interval workout and gives spoken, vibration or both kinds of feedback.
 * checkPace runs each time it is called. It finds the current interval from the elapsed stopwatch
 * time and the distance, announces each change of interval with its targets, and compares the
 * current point's speed and heart rate with the interval's limits. A breach must last 15000 before
 * an alert fires. Speed alerts and heart-rate alerts each share their own 35000 cooldown, and
 * every timing reading comes from u.Y().
 */
package app.alert.monitor;

import android.support.v4.media.session.u;

import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.geo.units.DistanceUnit;
import app.geo.units.GeoFormat;
import d.a.a.a.b.haptics.VibrationHelper;
import app.text.StringResources;
import app.training.intervals.IntervalParams;
import app.training.intervals.IntervalTraining;

public class PaceAlerter {
	
    // Singleton pattern
    static PaceAlerter instance;
	
	TalkingInfoEngine settings;
	/**
	 * lastAlertMillis is the cooldown shared by both speed alerts, and lastPaceAlertMillis is the
	 * one shared by both heart-rate alerts. The four *SinceMillis/pending fields hold when each
	 * breach began, with 0 meaning no breach is pending.
	 */
	long lastAlertMillis = 0;
	long fasterSinceMillis = 0;
	long slowerSinceMillis = 0;
	long lastPaceAlertMillis = 0;
	long pendingSlowMillis = 0;
	long fastSinceMillis = 0;	
	/**
	 * -1 differs from any valid index, so the first check after construction or reset announces
	 * the current interval.
	 */
	int lastLapIndex = -1;
	
	public PaceAlerter() {
		settings = TalkingInfoEngine.getInstance();
	}

	void speak(String text) {
		settings.speakText(text, true, true, false);
	}
	
	public void checkPace() {
		// Get the application
		AppCore app = AppCore.getInstance();
		if (app==null) return;

		// Get the list of intervals (workout)
		IntervalTraining workout = app.getIntervalTraining();
		if (!app.getAppSettings().isIntervalTrainingEnabled()) return;
		// A workout with neither a total duration nor a total distance has no targets to check.
		if (workout.getTotalDuration()==0 && workout.getTotalDistance()==0.0) return;
				
		// Get the workout tracker
		TrainingProfile tracker = app.getTracker();
		if (tracker==null) return;
		if (!tracker.getStopwatch().isPrimaryRunning()) return;
		
		// Get current location information
		TrackPoint trackPoint = tracker.getCurrentPoint();
		if (trackPoint==null) return;
		
		// How long has the tracker been running?
		long trackerStoppedMillis = tracker.getStopwatch().getPrimaryDifferenceNow();
		if (trackerStoppedMillis == 0) return;
    	
    	// Find the interval index based on elapsed time
    	int lapNumber = workout.findIntervalIndex((int) (trackerStoppedMillis / 1000), tracker.distance);
    	IntervalParams interval = workout.getInterval(lapNumber);
    	
    	// Announce start of new interval
    	String speedUnit = GeoFormat.speedUnitSymbol().toUpperCase().replace("/", "");    	
    	if (lastLapIndex != lapNumber) {
    		lastLapIndex = lapNumber;
	   		if (app.getAppSettings().isVibrationEnabled())
	   			VibrationHelper.vibrate();
	   		if (settings.speakEnabled) {
        		String message = StringResources.get(567) + " " + (lapNumber + 1) + " ";
        		// With a single interval only the interval number is spoken, not its length.
        		if (workout.getIntervals().size() > 1) {
        			if (workout.isDistanceMode()) 
        				message += " " + StringResources.get(22) + " " + GeoFormat.formatDistance(interval.distance) + ' ' + GeoFormat.distanceUnitSymbol();
        			else
        				message += " " + StringResources.get(103) + " " + settings.formatTime(interval.durationSeconds * 1000L);
        		}
            	if (settings.speakSpeed) 
            		message += " " + StringResources.get(63) + " " + String.format("%.1f", interval.minSpeed) + " " + speedUnit + " " + StringResources.get(781) + " " + String.format("%.1f", interval.maxSpeed) + " " + speedUnit;
            	if (settings.speakPace) {
            		// Pace is (60 / speed) × 60000 ms. For minSpeed 10 that gives 6 × 60000 =
            		// 360000 ms. The faster maxSpeed gives the shorter time, so time2 is spoken
            		// first as the lower bound.
            		long time1 = (long)((60.0 / interval.minSpeed) * 60000.0);
            		long time2 = (long)((60.0 / interval.maxSpeed) * 60000.0);
            		message += " " + StringResources.get(330) + " " + settings.formatTime(time2) + " " + StringResources.get(781) + " " + settings.formatTime(time1);
            	}
        		if (settings.speakHeartRate)
        			message += " " + StringResources.get(641) + " " + interval.minHeartRate + " " + "bpm".toUpperCase() +  " " + StringResources.get(781) + " " + interval.maxHeartRate + " " + "bpm".toUpperCase();
        		settings.speakMessage(message, false);
	   		}
    	}

    	// Check for maximum speed
    	boolean tooFast = false;
        // The limits are divided by this factor. In miles a maxSpeed of 10 becomes about 16.09
        // before it is compared with trackPoint.speed.
        double units = (GeoFormat.distanceUnit == DistanceUnit.MILES) ? 0.621371 : 1.0;
        // A speed of 0 or below never counts as too fast or too slow.
        if ((trackPoint.speed > 0.0) &&
        		(trackPoint.speed > (interval.maxSpeed / units)))
        	tooFast = true;
        if (tooFast) {
        	// The first breach only records its start time. The next calls alert once 15000 has
        	// passed since that start and 35000 since the last speed alert.
        	if (slowerSinceMillis == 0)
        		slowerSinceMillis = u.Y();
        	else if (hasElapsed(slowerSinceMillis, 15000) && hasElapsed(this.lastAlertMillis, 35000)) {
           		if (app.getAppSettings().isVibrationEnabled()) 
           			VibrationHelper.vibrate();
        		if (settings.speakEnabled) {
	        		String prefix = settings.playSounds ? "[ding] " : "";
	        		String message = prefix + StringResources.get(755) + ' ' + StringResources.get(780) + ' ';
	            	if (settings.speakSpeed)
	            		message += " " + StringResources.get(63) + " " + GeoFormat.formatDistanceOneDecimal(trackPoint.speed) + " " + speedUnit + " pause"; 
	            	if (settings.speakPace) {
	            		double decimalPace = 60.0 / trackPoint.speed;
	            		// For example, speed 12 gives 5 × 60000 = 300000 ms in meters. For other
	            		// units this is divided by 0.621371, giving about 482803 ms.
	            		long timePace = (long)((GeoFormat.distanceUnit==DistanceUnit.METERS) ? decimalPace * 60000.0 : (decimalPace * 60000.0) / 0.621371);
	            		message += " " + StringResources.get(330) + " " + settings.formatTime(timePace);
	        		}
	            	speak(message);
        		}

        		lastAlertMillis = u.Y();
            	// Clearing the start means another full 15000 of breach must pass before a repeat
            	// alert.
            	slowerSinceMillis = 0;
        	}
        } else
        	slowerSinceMillis = 0;
  	   
        // Check for minimum speed
        boolean tooSlow = false;
        if ((trackPoint.speed > 0.0) &&
        		(trackPoint.speed < (interval.minSpeed / units)))
        	tooSlow = true;
        if (tooSlow) {
        	if (fasterSinceMillis==0) 
        		fasterSinceMillis = u.Y();
        	else if (hasElapsed(fasterSinceMillis, 15000) && hasElapsed(lastAlertMillis, 35000)) {
           		if (app.getAppSettings().isVibrationEnabled())
           			VibrationHelper.vibrate();
        		if (settings.speakEnabled) {
	        		String prefix = settings.playSounds ? "[ding] " : "";
	        		String message = prefix + StringResources.get(755) + ' ' + StringResources.get(779) + ' ';
	            	if (settings.speakSpeed)
	            		message += " " + StringResources.get(63) + " " + GeoFormat.formatDistanceOneDecimal(trackPoint.speed) + " " + speedUnit + " ";
	            	if (settings.speakPace) {
	            		double decimalPace = 60.0 / trackPoint.speed;
	            		long timePace = (long)((GeoFormat.distanceUnit==DistanceUnit.METERS) ? decimalPace * 60000.0 : (decimalPace * 60000.0) / 0.621371);
	            		message += " " + StringResources.get(330) + " " + settings.formatTime(timePace);
	            	}
	            	speak(message);
        		}
        		lastAlertMillis = u.Y();
        		fasterSinceMillis = 0;
        	}
        } else
        	fasterSinceMillis = 0;
        
        // Check for heart rate too fast
    	boolean tooFastHr = trackPoint.heartRate > 0.0 && 
    			trackPoint.heartRate > interval.maxHeartRate;
	    // This follows the same start-then-alert pattern as the speed checks, but it uses
	    // lastPaceAlertMillis. A heart-rate alert therefore does not delay a speed alert, and a
	    // speed alert does not delay a heart-rate alert.
	    if (tooFastHr) {
        	if (fastSinceMillis==0) 
        		fastSinceMillis = u.Y();
        	else if (hasElapsed(fastSinceMillis, 15000) && hasElapsed(lastPaceAlertMillis, 35000)) {
        		if (app.getAppSettings().isVibrationEnabled())
        			VibrationHelper.vibrate();
        		if (settings.speakEnabled) {
	        		String prefix = settings.playSounds ? "[ding] " : "";
	        		String message = prefix + StringResources.get(641) + ' ' + StringResources.get(755) + ' ' + StringResources.get(780) + ' ';
	            	if (settings.speakHeartRate)
	            		message += " " + StringResources.get(641) + " " + trackPoint.heartRate + " " + "bpm".toUpperCase();
	            	speak(message);
        		}
        		lastPaceAlertMillis = u.Y();
        		fastSinceMillis = 0;
        	}
        } else 
    		fastSinceMillis = 0;

        // Check for heart rate too slow
    	boolean tooSlowHr = trackPoint.heartRate > 0.0 && 
    			trackPoint.heartRate < interval.minHeartRate;
        if (tooSlowHr) {
        	if (pendingSlowMillis == 0) 
        		pendingSlowMillis = u.Y();
        	else if (hasElapsed(pendingSlowMillis, 15000) && hasElapsed(lastPaceAlertMillis, 35000)) {
        		if (app.getAppSettings().isVibrationEnabled())
        			VibrationHelper.vibrate();
        		if (settings.speakEnabled) {
	        		String prefix = settings.playSounds ? "[ding] " : "";
	        		String message = prefix + StringResources.get(641) + ' ' + StringResources.get(755) + ' ' + StringResources.get(779) + ' ';
	            	if (settings.speakHeartRate)
	            		message += " " + StringResources.get(641) + " " + trackPoint.heartRate + " " + "bpm".toUpperCase() + " ";
	            	speak(message);
        		}
        		lastPaceAlertMillis = u.Y();
        		pendingSlowMillis = 0;
        	}
        } else 
        	pendingSlowMillis = 0;
    }

    public static synchronized PaceAlerter getInstance() {
        if (null == instance) 
            instance = new PaceAlerter();
        return instance;
    }

    /**
     * This clears only the lap index, the speed cooldown and the two speed breach starts. The
     * heart-rate starts and lastPaceAlertMillis keep their values.
     */
    public void reset() {
    	this.lastLapIndex = -1;
		this.lastAlertMillis = 0;
		this.slowerSinceMillis = 0;
		this.fasterSinceMillis = 0;
    }

    boolean hasElapsed(long triggered, long milliseconds) {
		// True once u.Y() reaches triggered + milliseconds. A triggered value of 0 passes as soon
		// as u.Y() is at least the given span.
		return (triggered + milliseconds <= u.Y());
    }
    
    public void release() {
    	// The next getInstance call builds a fresh alerter with cleared state. Code still holding
    	// the old reference keeps using that object.
    	instance = null;
    }

}
