package app.alert.monitor;

import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.geo.units.HeightUnit;
import d.a.a.a.b.haptics.VibrationHelper;
import app.location.model.GeoPoint;
import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import app.text.StringResources;

import java.util.Calendar;

/**
 * Speaks finish, heading sector, route speed and upcoming turns, each with its own spacing.
 */
public class WorkoutAlerter 
{
    // Singleton pattern
    static WorkoutAlerter instance;

	TalkingInfoEngine settings;
	long lastHeadingMillis = 0;
	long lastFastMillis = 0;	
	long lastSlowMillis = 0;
	double lastAverageSpeed = 0; 
	int lastSectorIndex = -1;
	long lastTurnMillis = 0;
	int lastBand = 0;
	boolean announcedFirst = false;
	boolean announcedSecond = false;
	boolean announcedThird = false;
	int lastCadence = -1;
	boolean wasMoving = false;
	
	public WorkoutAlerter() {
		settings = TalkingInfoEngine.getInstance();
	}

	void speak(String text) {
		settings.speakText(text, true, true, false);
		Calendar.getInstance().getTimeInMillis();
	}
	
	public void checkWorkout() {
		// Get the application
		AppCore app = AppCore.getInstance();
		if (app==null) return;

		// Interval counter at 30 second
		long intervalMillis = settings.speakIntervalHalfMinutes * 30L * 1000L;
		if (intervalMillis < 0)
			intervalMillis = 5 * 60 * 1000; // Default to 5 mins

		// Get the navigation handler
		RouteNavigator navigator = app.getRouteNavigator();
		if (navigator==null) return;
		
		// Get the navigation object
		RouteTrack nav = navigator.getRoute();
		if (nav==null) return;
		
		// Get the workout tracker
		TrainingProfile tracker = app.getTracker();
		if (tracker==null) return;
		
		// Get current location information
		TrackPoint trackPoint = tracker.getCurrentPoint();
		if (trackPoint==null) return;
		
		// Check if workout is active
		boolean isWorkoutActive = tracker.getStopwatch().isPrimaryRunning() &&
			!tracker.getStopwatch().isSecondaryRunning();

		// Speak only during an active workout if so configured
		if (settings.onlyDuringTraining && !isWorkoutActive) return;

		// Check if activity finished notification
		if (settings.speakEnabled && nav.finished) {
			// The flag is stored on the route, so the finish is said once per route object.
			if (!nav.finishAnnounced) {
				nav.finishAnnounced = true;
				speak(StringResources.get(757));
			}
    	}
		
		// Announce direction
		if (settings.speakEnabled && settings.speakDirection &&
				(!settings.speakDirectionOnlyOffRoute || nav.isGuided() || nav.getPointCount() == 1)) {
			
			// Get direction to destination relative to current heading
			double relative = 0.0, cameraBearing = 0.0;
			appLoop: {
				// Get the application
				AppCore theCore2 = AppCore.getInstance();
				if (theCore2 == null) break appLoop;
				// Get the current training profile
				TrainingProfile tracker2 = theCore2.getTracker();
				if (tracker2 == null) break appLoop;
				// Get current compass heading
				double heading = tracker2.lastSensorValue; 
				cameraBearing = navigator.getRemainingDistance();
				// Negative infinity means no bearing; relative stays 0 and the band becomes 12.
				if (cameraBearing == Double.NEGATIVE_INFINITY) break appLoop;
				relative = (((cameraBearing - heading)));
				// Localize to between 0 and 360 degrees
				while (relative < 0.0) relative += 360.0;
				while (relative >= 360.0) relative -= 360.0;
			}
			
			// Round to the nearest band
			int band = (int)((relative + 15.0) / 30.0);
			// Both 0 and 360 degree ends map to 12, so bands run 1 to 12.
			if (band == 0) band = 12;
			// A new band must hold for 2 s, differ from the last spoken one, and come 10 s after
			// the last heading speech.
			if (band != lastBand) {
				lastBand = band;
				lastTurnMillis  = Calendar.getInstance().getTimeInMillis();
			} else if (hasElapsed(lastTurnMillis, 2000) && lastSectorIndex != band &&
					hasElapsed(lastHeadingMillis, 10000)) {
				// Remember the sector index
				lastSectorIndex = band;
				
				// Say the sector index
				speak(StringResources.get(758) + " " + band);
				
				// Remember when we have most recently spoken
				lastHeadingMillis = Calendar.getInstance().getTimeInMillis();			}
		}

		// Get the current speed along the route
		double speed = nav.getSpeed();

    	// Announce speed
        if (nav.getPointCount() > 1) {
        	
        	if (settings.speakNaviRoute) { 

	    		boolean fast = false;
	    		if (nav.isGuided()) {
	            	wasMoving = true;
	            	double factor = 1.0;
	            	if (lastAverageSpeed != 0.0 && speed != 0.0) {
	            		// The ratio is flipped to be at least 1, so a 1.5 change either way
	            		// triggers early; below 1 means speed rose.
	            		factor = lastAverageSpeed / speed;
	            		if (factor < 1) {
	            			factor = 1 / factor;
	            			fast = true;
	            		}
	            	}
	            	// Speech comes every interval, or after only 10 s when speed changed by over
	            	// half.
	            	if (hasElapsed(lastFastMillis, intervalMillis) || 
	            			(factor > 1.5 && hasElapsed(lastFastMillis, 10000))) {
	               		if (app.getAppSettings().isVibrationEnabled()) 
	               			VibrationHelper.vibrate();
	            		if (settings.speakEnabled) {
		            		String prefix = settings.playSounds && fast ? "[ding] " : "";
		                	speak(prefix + StringResources.get(368) + ' ' + GeoFormat.heightWhole(speed) + " " + GeoFormat.heightUnitSymbol()); 
	            		}
	            		lastFastMillis = Calendar.getInstance().getTimeInMillis();
	            		lastAverageSpeed = speed;
	            	}
	        	}
	        	else {
	        		// Zeroing forces a speed report as soon as guidance resumes.
	        		lastFastMillis = 0;
	        		// Says the stopped message once per switch from guided to not guided, at most
	        		// every 10 s.
	        		if (wasMoving && hasElapsed(lastSlowMillis, 10000)) {
	            		if (settings.speakEnabled)
	                		speak(StringResources.get(943)); 
	            		lastSlowMillis = Calendar.getInstance().getTimeInMillis();
	            	}
	        		wasMoving = false;
	        	}
        	}
         
			// Announce turn if required
	    	if (settings.speakEnabled && settings.speakNaviRoute && 
	    			!nav.isFlagged()) {
	    		
	    		// See if we have arrived at a segment change
	    		int segmentIndex = nav.getActiveTurnIndex();
	    		// Each new segment re-arms all three turn warnings.
	    		if (lastCadence != segmentIndex) {
	    			lastCadence = segmentIndex;
	    			announcedFirst = false;
	    			announcedSecond = false;
	    			announcedThird = false;
	    		}
	    		
	    		// See what the cadence factor should be
				int cadence = 1;
		    	// Spoken distances are multiplied by 3 when the unit is feet, so 100 becomes 300.
		    	if (GeoFormat.heightUnit == HeightUnit.FEET)
		    		cadence = 3;

				// Get the current position
				GeoPoint point = trackPoint.position;
				
				// See if we are close to a turn
				int angle = nav.findTurnAhead(point, trackPoint.course);
				int distance = (int)nav.getDistanceFromTurn(point);
				if (RouteTrack.exceedsThreshold(angle, nav.getTurnThreshold())) {
					
					// Assemble words for this turn
					String directionText = "--";
					if (angle > 0) 
						directionText = StringResources.get(759);
					else
						directionText = StringResources.get(760);
					
					// Decide on sharp words for this turn
					String sharpText = "";
					if (RouteTrack.isSharpTurn(angle))
						sharpText = StringResources.get(761); 
					if (RouteTrack.isStraight(angle))
						sharpText = StringResources.get(762);
					
					// See if we should announce the next turn
					int previousSpan = (int)nav.getActiveTurnSpan();
					int previousAngle = nav.getNextTurnIndex();
					String previousDirectionText = "--";
					if (previousAngle > 0) 
						previousDirectionText = StringResources.get(759);
					else
						previousDirectionText = StringResources.get(760);
					String previousSharpText = "";
					if (RouteTrack.isSharpTurn(previousAngle))
						previousSharpText = StringResources.get(761); 
					if (RouteTrack.isStraight(previousAngle))
						previousSharpText = StringResources.get(762);
					String secondTurnText = "";
					boolean sayNextTurn = false;
					// A following turn is added only if it lies between 5 and 100 away and has a
					// nonzero angle.
					if (previousSpan < 100 && previousSpan > 5 && previousAngle != 0)
						sayNextTurn = true;
					if (sayNextTurn) 
						secondTurnText = " " + StringResources.get(764) + ' ' + 
							 StringResources.get(763) + ' ' + previousSharpText + " " + previousDirectionText + " ";
					
					// See if we should announce the third interval
					if (!announcedThird && distance < 35 && distance > 0) {
						announcedThird = true;
						announcedSecond = true;
						announcedFirst = true;
						speak(" " + StringResources.get(763) + ' ' + 
							sharpText + " " + directionText + secondTurnText); 
					}
					
					// See if we should announce the second interval
					else if (!announcedSecond && distance < 100 && distance > 65) {
						announcedSecond = true;
						announcedFirst = true;
						speak(StringResources.get(765) + " " + (100 * cadence) + 
							" " + GeoFormat.heightUnitSymbol() + " " + StringResources.get(763) + " " + 
							sharpText + " " + directionText + secondTurnText);
					}
					
					// See if we should announce the first interval
					else if (!announcedFirst && distance < 200 && distance > 165) {
						announcedFirst = true;
						speak(StringResources.get(765) + " " + (200 * cadence) + 
							" " + GeoFormat.heightUnitSymbol() + " " + StringResources.get(763) + " " +
							sharpText + " " + directionText + secondTurnText);
					}
				}
	        }
    	}
    }
	
    public static synchronized WorkoutAlerter getInstance() {
        if (null == instance) 
            instance = new WorkoutAlerter();
        return instance;
    }

    boolean hasElapsed(long triggered, long milliseconds) {
		long deadline = triggered + milliseconds;
		long now = Calendar.getInstance().getTimeInMillis();
		return deadline <= now;
    }
    
    public void release() {
    	instance = null;
    }

}
