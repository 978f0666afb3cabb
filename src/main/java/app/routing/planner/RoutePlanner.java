/*
 * Plans a route between two points by asking RouteRequest for a text answer, then parsing its
 * comma-separated lines into GeoPoints wrapped in a RouteTrack. planRoute does this synchronously.
 * startPlanning restarts from the last GPS position on a new thread, whose run installs the result
 * in the navigator only if it still has the current route's track id. Rerouting thresholds come
 * from per-vehicle defaults, overridden by user profile values keyed by vehicle type.
 */
package app.routing.planner;

import android.support.v4.media.session.u;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import app.net.ProgressBar;
import app.settings2.UserProfile;

import java.util.Vector;

public class RoutePlanner implements Runnable
{
	GeoPoint startPoint;
	GeoPoint endPoint;
	
	RouteRequest requestor;
	
	String errorMessage;
	/**
	 * Also prefixes the profile keys in loadPreferences; "motorcar" additionally asks for the
	 * fastest route.
	 */
	String vehicleType = "motorcar";
	
	int reroutingTimeSec = 30;
	double reroutingDistanceFromLastM = 100;
	double reroutingDistanceFromRouteM = 80;

	public boolean isOffRoute()
	{
		if(startPoint == null) return false;
		// A zero latitude or longitude counts as no start point, so no off-route state is
		// reported.
		if(startPoint.lat == 0) return false;
		if(startPoint.lon == 0) return false;
		
		GeoPoint pos = AppCore.getInstance().getGpsProvider().getLastPosition();
		    
        double distance = u.a(
        		startPoint.lat, startPoint.lon, pos.lat, pos.lon);
        
        // Off route means u.a of the start point and the last GPS position exceeds
        // reroutingDistanceFromLastM, which defaults to 100 unless the profile overrides it.
        if(distance > reroutingDistanceFromLastM) return true;
        return false;
	}
	
	public boolean isBeyondRerouteDistance()
	{
		RouteTrack r = AppCore.getInstance().getRouteNavigator().getRoute();
		if (r.getSpeed() > reroutingDistanceFromRouteM) return true;
		return false;
	}

	public int getReroutingTimeSec() {
		return reroutingTimeSec;
	}
	
	public RouteTrack planRoute(GeoPoint start, GeoPoint end, ProgressBar progress)
	{
		// The coordinates are copied into new points, so later changes to the caller's objects do
		// not affect the plan.
		startPoint = new GeoPoint();
		startPoint.lat = start.lat;
		startPoint.lon = start.lon;
		endPoint = new GeoPoint();
		endPoint.lat = end.lat;
		endPoint.lon = end.lon;

		// The given bar is attached to the request's client before computeRoute uses it.
		requestor.httpClient.setProgress(progress);
		return computeRoute();
	}
	
	public void cancelPlanning()
	{
		requestor.httpClient.resetProgress();
	}

	public void run()
	{
		RouteTrack route2 = computeRoute();
		if(route2 == null) return;

		RouteNavigator photoStore = AppCore.getInstance().getRouteNavigator();
		// The route is replaced only if the navigator's route has the same track id, so a route
		// changed in the meantime is not overwritten.
		if(photoStore.getRoute().getTrackId().equals(route2.getTrackId()))
		{
			photoStore.setRoute(route2);
		}
	}
	
	public RoutePlanner()
	{
		requestor = new RouteRequest(new ProgressBar());
		loadPreferences();
	}

	public RouteTrack computeRoute()
	{
        // Shares its lock with startPlanning, so startPoint cannot be replaced while a request is
        // using it.
        synchronized(this)
		{
        	String answer = requestor.requestRoute(
					startPoint, endPoint, vehicleType, vehicleType.equals("motorcar"));

			// An "ERROR:" answer from the client gets a generic message; other answers starting
			// with "ERROR", checked after trimming, are passed on as they are.
			if(answer.startsWith("ERROR:"))
			{
				errorMessage = "ERROR: cannot get route - unknown error";
				return null;
			}
				
			answer = answer.trim();
			if(answer.startsWith("ERROR"))
			{
				errorMessage = answer;
				return null;
			}
			
			String[] lines = GeoFormat.splitString(answer, '\n');
			// Fewer than three lines count as an empty route before any parsing.
			if(lines.length < 3)
			{
				errorMessage = "ERROR: route contains no nodes";
				return null;
			}
		
			Vector routeList = new Vector();
			for(String line : lines)
			{
				String[] values = GeoFormat.splitString(line, ',');
				// Each node line needs latitude, longitude, fix type and altitude; shorter lines
				// and lines with an unparsable fix type are skipped.
				if(values.length < 4) continue;
				
				int i = 0;
				try
				{
					GeoPoint p = new GeoPoint();
					p.lat = GeoFormat.parseDoubleOrZero(values[i++]);
					p.lon = GeoFormat.parseDoubleOrZero(values[i++]);
					p.fixType = (byte)Integer.parseInt(values[i++]);
					p.alt = GeoFormat.parseDoubleOrZero(values[i++]);
					// A latitude at or beyond ±85, or a longitude at or beyond ±180, ends parsing
					// and drops all later points; for example, the line "90,10,1,0" stops the
					// loop.
					if(p.lat >= 85 || p.lat <= -85) break;
					if(p.lon >= 180 || p.lon <= -180) break;
					routeList.add(p);
				}
				catch(Exception e)
				{
					continue;
				}
			}
			
			return new RouteTrack(routeList, endPoint, true);
		}
	}
	
	public synchronized void startPlanning()
	{
		// endPoint must already be set, as planRoute does; a zero coordinate cancels planning.
		if(endPoint.lat == 0 || endPoint.lon == 0) return;

		GeoPoint pos = AppCore.getInstance().getGpsProvider().getLastPosition();
		startPoint = new GeoPoint();
		startPoint.lat = pos.lat;
		startPoint.lon = pos.lon;
		
		Thread planer = new Thread(this);
		planer.start();
	}
	
	public void setVehicleType(String type)
	{
        vehicleType = type;
		loadPreferences();
	}
	
	public void loadPreferences()
	{
		reroutingTimeSec = 30;
		// motorcar reroutes after 20 seconds, other types after 30.
		if (vehicleType.equals("motorcar")) reroutingTimeSec = 20;
		reroutingDistanceFromRouteM = 80;
		if (vehicleType.equals("foot")) reroutingDistanceFromRouteM = 70;
		reroutingDistanceFromRouteM = 100;

		UserProfile p = AppCore.getInstance().getUserProfile();
		// Each key is the vehicle type plus a suffix, such as "footReroutingOffrouteTimeSec", and
		// the value set above is the default; distance defaults are truncated to int for the
		// lookup.
		reroutingTimeSec = p.getExtendedInt(vehicleType + "ReroutingOffrouteTimeSec", reroutingTimeSec);
		reroutingDistanceFromLastM = p.getExtendedInt(vehicleType + "ReroutingRequiredDistanceFromLastReroutingM",
				(int)reroutingDistanceFromLastM);
		reroutingDistanceFromRouteM = p.getExtendedInt(vehicleType + "ReroutingRequiredDistanceFromRouteM",
				(int)reroutingDistanceFromRouteM);
	}
	
	public String getErrorMessage() { return errorMessage; }

}
