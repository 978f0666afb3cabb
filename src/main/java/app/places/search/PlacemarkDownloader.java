/*
 * Polls the map view every four seconds on its own thread and keeps three groups of waypoints in
 * the shared WaypointList in step with the visible map: Wikipedia entries, online placemarks and
 * other athletes. Each group has a boolean switch in the user profile. While a switch is on, a new
 * search runs once the map centre has moved far enough from where the last one ran. On the pass
 * where a switch goes from on to off, that group's waypoints are removed and its search state is
 * reset. All state lives in local variables of run, and every change to the list is made while
 * holding the list's own monitor.
 */
package app.places.search;

import android.support.v4.media.session.u;

import app.config.AppConfig;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import app.location.tracker.LocationTracker;
import app.net.ProgressBar;
import app.settings2.UserProfile;
import app.text.Strings;
import app.upload.HttpClient2;
import app.xml.XmlElement;

import de.alsanor.rungps_uv_full.app.workers.MainController;

import java.io.StringReader;
import java.util.Map;
import java.util.Vector;

/**
 * Starts itself from the constructor; stopRequested is read only at the top of each pass, so a
 * stop takes effect once the current pass ends.
 */
public class PlacemarkDownloader implements Runnable {
	Thread thread;
	boolean stopRequested = false;
	
	@Override
	public void run() {
		
		UserProfile dataStore = AppCore.getInstance().getUserProfile();
		PlaceSearch ps = new PlaceSearch(new ProgressBar());
		
		long lastUserSearch = 0;
		
		GeoPoint lastCenter = new GeoPoint();
		GeoPoint newMapCenter;
		MainController mv;

		boolean oldWikipediaDownloadEnabled = false;
		boolean newWikipediaDownloadEnabled;

		GeoPoint onlineCenter1 = new GeoPoint();
		boolean oldOnlineDownload = false;
		boolean newOnlineDownload;
		double onlineRadius = 0;

		GeoPoint onlineCenter2 = new GeoPoint();
		boolean oldOnlineAthletesDownload = false;
		boolean newOnlineAthletesDownload;
		boolean newOnlyLiveUsers;
		boolean oldOnlyLiveUsers = false;
		boolean newOnlyFriends;
		boolean oldOnlyFriends = false;
		double onlineAthletesRadius = 0;
		
		// The loop also ends as soon as AppConfig.licenseChecked is true, tested before and after
		// the sleep so no pass starts once it is set.
		while(!stopRequested) {
			if(AppConfig.licenseChecked) break;
			// see if map changed

			try { 
				// An interrupt, as sent by WaypointList.stopDownloader, only cuts this wait short;
				// the loop condition then decides whether to go on.
				Thread.sleep(4000);
				} catch (InterruptedException e) {};

			if(AppConfig.licenseChecked) break;

			mv = LocationTracker.getMapView();
			// Without a map view the old* flags are not updated, so switch changes made meanwhile
			// are still seen as changes on a later pass.
			if(mv == null) continue;

			newWikipediaDownloadEnabled = dataStore.getExtendedBoolean(
					"wikipediaAutomaticDownload", false);
			
			newOnlineDownload = dataStore.getExtendedBoolean(
					"onlinePlacemarksAutomaticDownload", false);

			newOnlineAthletesDownload = dataStore.getExtendedBoolean(
					"onlineAthletesDownload", false);		
			newOnlyLiveUsers = dataStore.getExtendedBoolean(
					"onlineAthletesDownloadOnlyLiveUsers", false);
			newOnlyFriends = dataStore.getExtendedBoolean(
					"onlineAthletesDownloadOnlyFriends", false);
			
			// Wikipedia Search
			if(newWikipediaDownloadEnabled == true) {
				GeoPoint topLeft = mv.getMapTopLeft();
				GeoPoint bottomRight = mv.getMapBottomRight();

				// Nothing is searched unless both corners exist and the top-left is not exactly
				// (0,0).
				if(topLeft != null && bottomRight != null)
				if((topLeft.lat != 0)||(topLeft.lon != 0))
				{
					// The centre is the corners' midpoint, e.g. (48.2, 11.5) and (48.1, 11.7) give
					// (48.15, 11.6).
					newMapCenter  = new GeoPoint();
					newMapCenter.lat = (topLeft.lat + bottomRight.lat) / 2.0;
					newMapCenter.lon = (topLeft.lon + bottomRight.lon) / 2.0;

					// new search needed?
					if(u.a(newMapCenter.lat, newMapCenter.lon, 
							lastCenter.lat, lastCenter.lon) > 
					ps.searchRadius * 0.7
					) {
						String lang = AppCore.getInstance().getUserProfile().getExtendedString("wikipediaLanguage", null);
						// A wikipediaLanguage value that is null or shorter than two characters
						// falls back to the app's text language.
						if(lang == null || lang.length() < 2) lang = AppCore.getInstance().getAppSettings().getTextLanguage();
						ps.findNearbyWikipedia(newMapCenter, lang);
						lastCenter = newMapCenter;
					}
				}
			}
			else if(oldWikipediaDownloadEnabled == true)
			{
				WaypointList wpList = AppCore.getInstance().getWaypoints();
				synchronized(wpList)
				{
					Vector<Waypoint> toBeDeletedList = new Vector<Waypoint>();
					for(Waypoint wp : (Iterable<Waypoint>) wpList)
								if(wp.scope == WaypointScope.online)
								if(wp.kind.equals("WIK"))
									toBeDeletedList.add(wp);
					for(Waypoint wp : toBeDeletedList)
						wpList.removeWaypoint(wp);
				}
				lastCenter = new GeoPoint(); // trigger new search next time enabled
			}
			
			// Online Search
			if(newOnlineDownload == true) {
				GeoPoint topLeft = mv.getMapTopLeft();
				GeoPoint bottomRight = mv.getMapBottomRight();

				if(topLeft != null && bottomRight != null)
				if((topLeft.lat != 0)||(topLeft.lon != 0))
				{
					newMapCenter  = new GeoPoint();
					newMapCenter.lat = (topLeft.lat + bottomRight.lat) / 2.0;
					newMapCenter.lon = (topLeft.lon + bottomRight.lon) / 2.0;

					// new search needed?
					if(u.a(newMapCenter.lat, newMapCenter.lon, 
							onlineCenter1.lat, onlineCenter1.lon) > 
							onlineRadius * 0.7
					) {
						// The box is the visible area grown by its own extent on every side, each
						// extent first raised to at least 0.2. E.g. corners (48.2, 11.5) and
						// (48.1, 11.7) give extents of 0.2 each and a box of 47.9 to 48.4 by 11.3
						// to 11.9.
						double latExtend = topLeft.lat - bottomRight.lat;
						double lonExtend = bottomRight.lon - topLeft.lon;
						// minimum extent of the search box
						if(latExtend < 0.2) latExtend = 0.2;
						if(lonExtend < 0.2) lonExtend = 0.2;

						double minLat = bottomRight.lat - latExtend;
						double maxLat = topLeft.lat + latExtend;
						double minLon = topLeft.lon - lonExtend;
						double maxLon = bottomRight.lon + lonExtend;

						// checksum over the search box, sent along with the request
						int m = (int)(maxLat * 303.654834) + (int)(maxLon * 56.8654) ^
						(int)(minLat * 237.2347) + (int)(minLon * 1.67527);
						UserProfile dataStore2 = AppCore.getInstance().getUserProfile();
						// Bounds go in the order minLon, minLat, maxLon, maxLat, followed by m and
						// the profile's encoded user name and password.
						String url = PlaceSearch.NEARBY_URL + 
								GeoFormat.formatPrecise(minLon) + 
								"," + 
								GeoFormat.formatPrecise(minLat) + 
								"," + 
								GeoFormat.formatPrecise(maxLon) + 
								"," + 
								GeoFormat.formatPrecise(maxLat) + 
								"&m=" + 
								m + 
								"&usr=" + 
								dataStore2.getEncodedUserName() +
								"&pwd=" +
								dataStore2.getEncodedPassword();
						// Progress on ps.context moves through 10, 60, 70 and 100 as the request,
						// reply, parse and insertion finish.
						ps.context.setProgress(10);
						HttpClient2 fetcher = ps.fetcher;
						if(fetcher != null) {
							String xml = fetcher.get(url);
							ps.context.setProgress(60);

							// The text after the ERROR: prefix is shown through ps.errorMessage;
							// onlineRadius 0 hands over to the fallback radius below.
							if(xml.startsWith("ERROR:")) {
								ps.errorMessage = Strings.get(508) + ": " + 
								xml.substring(6);
								ps.context.setProgress(100);
								onlineRadius = 0;
							}
							else {
								// parse results		    		
								StringReader stringReader = new StringReader(
										xml);

								XmlElement root = new XmlElement();
								try {
									root.parse(stringReader, 1);

									ps.context.setProgress(70);

									Vector<XmlElement> geonames = root.getChildren();
									WaypointList wpList = AppCore.getInstance().getWaypoints();
									// The previous batch of online non-WIK waypoints is removed
									// only after the reply has parsed, so a failed request leaves
									// the old placemarks in place.
									synchronized(wpList)
									{
										Vector<Waypoint> toBeDeletedList = new Vector<Waypoint>();
										for(Waypoint wp : (Iterable<Waypoint>) wpList)
											if(wp.scope == WaypointScope.online)
											if(!"WIK".equals(wp.kind))
												toBeDeletedList.add(wp);
										for(Waypoint wp : toBeDeletedList)
											wpList.removeWaypoint(wp);
									}
									// An empty reply sets onlineRadius to 10000.0, so the next
									// request waits until the centre's u.a value exceeds 7000.
									// Otherwise the radius becomes the largest u.a value from the
									// centre to any returned place.
									if(geonames.size() == 0) 
										onlineRadius = 10000.0;
									else 
										onlineRadius = 0;
									
									for(XmlElement findNearbyElement : geonames) {
										Map<String, String> pl = findNearbyElement.getAttributes();
										String placeName = u.X(pl, "name");
										if(placeName == null) placeName = "";
										String fcl = u.X(pl, "fcl"); // feature class
										String fcode = u.X(pl, "fcode"); // feature code
										String fc = fcl + "." + fcode;
										String geonameId = u.X(pl, "geonameId");
										double placeLat = u.L(pl, "lat");
										double placeLon = u.L(pl, "lng");
										double distance = u.a(newMapCenter.lat, newMapCenter.lon, 
												placeLat,
												placeLon);
										if(distance > onlineRadius) onlineRadius = distance;
										
										// Classes A and H add nothing, P becomes PPL, GSU uses
										// fcode directly, other pairs are looked up as "fcl.fcode"
										// in ps.featureCodes, and unknown ones stay UNK.
										String category = "UNK";
										if(fcl.equals("A") || fcl.equals("H"))
											continue;
										else if(fcl.equals("P"))
											category = "PPL";
										else if("GSU".equals(fcl))
											category  = fcode;
										else if(ps.featureCodes.containsKey(fc))
											category = (String) ps.featureCodes.get(fc);
										
										// The lock is taken per waypoint, so other threads can use
										// the list between insertions.
										synchronized(wpList) {
											Waypoint waypoint = new Waypoint();
											waypoint.kind = category;
											waypoint.scope = WaypointScope.online;
											waypoint.name = placeName;
											waypoint.geonameId = geonameId;
											waypoint.position.lat = placeLat;
											waypoint.position.lon = placeLon;
											wpList.add(waypoint);
										}
									}

									stringReader.close();
									ps.context.setProgress(100);

								} catch(Exception e) {
									// Any failure here ends the batch: places added so far stay,
									// progress is closed and radius 0 triggers the fallback.
									ps.errorMessage = Strings.get(508) + ": " + e.getMessage();
									ps.context.setProgress(100);
									onlineRadius = 0;
								}
							}
						}
						else
							onlineRadius = 0;
						// The fallback radius is half the u.a value between the two corners. The
						// centre is recorded whether or not the request succeeded, so a failed
						// request is not repeated until the map moves.
						if(!(onlineRadius > 0)) // if not set above
							onlineRadius = u.a(bottomRight.lat, bottomRight.lon, 
									topLeft.lat, topLeft.lon) / 2.0;
						onlineCenter1 = newMapCenter;
					}
				}
			}
			else if(oldOnlineDownload == true)
			{
				WaypointList wpList = AppCore.getInstance().getWaypoints();
				synchronized(wpList)
				{
					Vector<Waypoint> toBeDeletedList = new Vector<Waypoint>();
					for(Waypoint wp : (Iterable<Waypoint>) wpList)
								if(wp.scope == WaypointScope.online)
								if(ps.categoryCodes.containsKey(wp.kind))
									toBeDeletedList.add(wp);
					for(Waypoint wp : toBeDeletedList)
						wpList.removeWaypoint(wp);
				}
				onlineRadius = 0;
				onlineCenter1 = new GeoPoint(); // trigger new search next time enabled
			}
			
			// Online Athletes Search
			if(newOnlineAthletesDownload == true &&
					(oldOnlyLiveUsers == newOnlyLiveUsers &&
					oldOnlyFriends == newOnlyFriends)) { 
				GeoPoint topLeft = mv.getMapTopLeft();
				GeoPoint bottomRight = mv.getMapBottomRight();

				if(topLeft != null && bottomRight != null)
				if((topLeft.lat != 0)||(topLeft.lon != 0))
				{
					newMapCenter  = new GeoPoint();
					newMapCenter.lat = (topLeft.lat + bottomRight.lat) / 2.0;
					newMapCenter.lon = (topLeft.lon + bottomRight.lon) / 2.0;

					// new search needed?
					if(u.a(newMapCenter.lat, newMapCenter.lon, 
							onlineCenter2.lat, onlineCenter2.lon) > 
					onlineAthletesRadius * 0.7
					|| 
						(u.Y() - lastUserSearch) > 1000 * 60 * 2
						) {
						lastUserSearch = u.Y();

						double latExtend = topLeft.lat - bottomRight.lat;
						double lonExtend = bottomRight.lon - topLeft.lon;
						// minimum extent of the search box
						if(latExtend < 0.2) latExtend = 0.2;
						if(lonExtend < 0.2) lonExtend = 0.2;

						double minLat = bottomRight.lat - latExtend;
						double maxLat = topLeft.lat + latExtend;
						double minLon = topLeft.lon - lonExtend;
						double maxLon = bottomRight.lon + lonExtend;

						// The box is built as for online placemarks. The third argument is 60 when
						// only live users are wanted, otherwise 5000000.
						ps.findUsers(minLat, maxLat, minLon, maxLon, 
								newOnlyLiveUsers ? 60 : 5000000,	
								newOnlyFriends);
						onlineAthletesRadius = u.a(bottomRight.lat, bottomRight.lon, 
								topLeft.lat, topLeft.lon) / 2.0;
						onlineCenter2 = newMapCenter;
					}
				}
			}
			else if(oldOnlineAthletesDownload)
			{
				WaypointList wpList = AppCore.getInstance().getWaypoints();
				synchronized(wpList)
				{
					Vector<Waypoint> toBeDeletedList = new Vector<Waypoint>();
					for(Waypoint wp : (Iterable<Waypoint>) wpList)
								if(wp.scope == WaypointScope.temp)
								if("USR".equals(wp.kind))
									toBeDeletedList.add(wp);
					for(Waypoint wp : toBeDeletedList)
						wpList.removeWaypoint(wp);
				}
				onlineAthletesRadius = 0;
				onlineCenter2 = new GeoPoint(); // trigger new search next time enabled
				lastUserSearch = 0;
			}
				
			// Copying the flags last makes each else-if clean-up run only on the single pass where
			// its switch changed from on to off.
			oldOnlyLiveUsers = newOnlyLiveUsers;
			oldWikipediaDownloadEnabled = newWikipediaDownloadEnabled;
			oldOnlineDownload = newOnlineDownload;
			oldOnlineAthletesDownload = newOnlineAthletesDownload;
			oldOnlyFriends = newOnlyFriends;
		}
	}
	
	/**
	 * Starts the polling thread immediately; WaypointList creates one during construction when its
	 * download flag is set.
	 */
	public PlacemarkDownloader(WaypointList list) {	
		thread = new Thread(this);	
		thread.setName("onlinePlacemarksDownloader");
		thread.start();		
	}
}
