/*
 * Builds a query of user name, both endpoints, the fastest flag, a check value and the vehicle
 * type, posts it to the route planner service and returns the answer text unchanged. The instance
 * lock serializes requests because they share one HTTP client and its progress listener.
 */
package app.routing.planner;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import app.net.ProgressListener;
import app.upload.HttpClient2;

public class RouteRequest
{
	HttpClient2 httpClient = null;
	
	public RouteRequest(ProgressListener progress)
	{
		httpClient = new HttpClient2(progress);
	}
	
	public String requestRoute(GeoPoint from, GeoPoint to, String vehicleType, boolean plotPlausible)
	{
        synchronized(this)
        {
	        AppCore core = AppCore.getInstance();
			
	        // check value sent to the server in the maxSpeed parameter
	        int i = core.getUserProfile().userName.length() * 3;
	        // The check value XORs two sums: one from the user name length and the start
	        // coordinates, the other from the vehicle type length and the destination coordinates.
	        // The int cast truncates each scaled coordinate toward zero.
	        i += ((int) (from.lat * 237.2347));
	        i += ((int) (from.lon * 1.67527));
	        int j = vehicleType.length() * 11;
	        j += ((int) (to.lat * 303.654834));
	        j += ((int) (to.lon * 56.8654));
	        int maxSpeed = i ^ j;
	        
	        String query = "usr=" + core.getUserProfile().getEncodedUserName() +
				"&flat=" + GeoFormat.formatPrecise(from.lat) +
		        "&flon=" + GeoFormat.formatPrecise(from.lon) +
		        "&tlat=" + GeoFormat.formatPrecise(to.lat) +
		        "&tlon=" + GeoFormat.formatPrecise(to.lon) +
		        "&fastest=" + plotPlausible +
		        "&maxSpeed=" + maxSpeed +
		        "&vehicle=" + vehicleType;

	        return httpClient.request("https://www.routeservice.example/routePlanner/services/routeV3.jsp", query);
        }		
	}


}
