/*
 * Speaks the name, kind, distance and description of the nearest stored waypoint within 150 of the
 * GPS position. Spoken positions are remembered, as the last point and a list of the four newest,
 * so the same place is not announced again. A 3000 gap measured with u.Y() spaces out
 * announcements. Callers share one instance through getInstance.
 */
package app.alert.monitor;

import android.support.v4.media.session.u;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import app.places.search.Waypoint;
import app.places.search.WaypointList;
import app.text.StringResources;
import app.text.Strings;

import java.util.LinkedList;
import java.util.List;

public class PointOfInterestAnnouncer 
{
	// Singleton instance
	static PointOfInterestAnnouncer instance;
	
	// State variables 
	private List announcedPoints = new LinkedList();
	private long lastAnnounceMillis = 0;
	private Waypoint lastPoint;
	
	public synchronized void announceNearby() {
       	TalkingInfoEngine settings = TalkingInfoEngine.getInstance();
       	if (!settings.speakEnabled || !settings.speakPlacemarks) return;
       	long nowMillis = u.Y();
       	// lastAnnounceMillis advances only after speaking, so empty checks do not delay the next
       	// announcement.
       	if (nowMillis - lastAnnounceMillis < 3000) return;
		GeoPoint loc = AppCore.getInstance().getGpsProvider().getLastPosition();
		WaypointList wptList = AppCore.getInstance().getWaypoints();
		Waypoint wp = wptList.nearestWaypoint(loc, 150);
		if (wp!=null) {
			// Matching is by position, so two waypoints at the same position count as one.
			if ((lastPoint != null) && (wp.position.equals(lastPoint.position))) return;
			if (announcedPoints.contains(wp.position)) return;
			announcedPoints.add(wp.position);
			// Adding a fifth position drops the oldest, so a place can be announced again once
			// four newer ones have been spoken.
			if (announcedPoints.size() > 4)
				announcedPoints.remove(0);
			lastPoint = wp;
	       	
			String text = Strings.get(153);
	       	text += wptList.valueFor(wp.kind) + ": \"" + wp.name + "\", " + GeoFormat.heightWhole(loc.distanceTo(wp.position)) + " " + GeoFormat.heightUnitSymbol() + " " + StringResources.get(512);
	       	text += " . " + wp.description;
	       	// Doubled apostrophes in the name or description become a double quote before
	       	// speaking.
	       	text = text.replace("''", "\"");

	       	settings.speakText(text, false, true, false);
	    	lastAnnounceMillis = nowMillis;
		}
}

    public static synchronized PointOfInterestAnnouncer getInstance() {
        if (instance == null) 
            instance = new PointOfInterestAnnouncer();
        return instance;
    }

}
