/*
 * Queries web services for places matching a name, for Wikipedia articles near a point and for
 * other users inside a bounding box, and turns each response into Place objects or entries in the
 * shared waypoint list. Each query builds a URL, fetches it through the HttpClient2 created in the
 * constructor, reports progress to the listener, treats a body starting with "ERROR:" as failure
 * and keeps that message for getError. Wikipedia results live in static fields, so every instance
 * shares the result list, the nearest place and the update time, which the static accessors read.
 */
package app.places.search;

import android.support.v4.media.session.u;

import app.config.AppConfig;
import app.core.AppCore;
import app.geo.units.Base64Codec;
import app.geo.units.GeoFormat;
import app.text.Strings;
import app.location.model.GeoPoint;
import app.net.ProgressBar;
import app.net.ProgressListener;
import app.settings2.UserProfile;
import app.upload.HttpClient2;
import app.upload.Place;
import app.upload.PlaceDistanceComparator;
import app.xml.XmlElement;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class PlaceSearch {
	/**
	 * The name query is appended Base64-encoded and followed by the "m" value computed in
	 * searchPlaces.
	 */
	static final String SEARCH_URL = AppConfig.webBaseUrl + "services/geoname/search.jsp?name=";
	static final String NEARBY_URL = AppConfig.webBaseUrl + "services/geoname/findPlaces.jsp?BBOX=";
	static final String USERS_URL = AppConfig.webBaseUrl + "services/findUsersV1.jsp?BBOX=";

	/**
	 * Filled once in the constructor; categoryCodes is derived from it there.
	 */
	public HashMap featureCodes = new HashMap();
	public HashMap categoryCodes = new HashMap();

	HttpClient2 fetcher;

	/**
	 * Static, so these are shared by all instances; only findNearbyWikipedia replaces them, and
	 * nearestTo also moves nearest.
	 */
	static long lastUpdateTime = 0;
	static Vector results = null;
	static Place nearest = null;

	/**
	 * Checked only by findNearbyWikipedia.
	 */
	boolean cancelled = false;

	String errorMessage;
	ProgressListener context;

	/**
	 * Set by findNearbyWikipedia to the farthest result distance, or 10000 when that is zero.
	 */
	double searchRadius = 0;


	@SuppressWarnings("unchecked")
	public Vector searchPlaces(String query) {
		try {
			Vector places = null;

			String encoded = null;
			try {
				encoded = Base64Codec.encode(query.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// cannot happen
			}
			// simple checksum over the encoded query, sent along as "m"
			int cs = 13 * encoded.length();
			// Each term is guarded by a length check so short strings skip it. For a 4-character
			// string c0..c3 the sum is 52 + 3*c0 + 2*c1 - 2*c2 + c3 + 3*c3, because the last
			// character is also c3; index 6 counts only from length 7.
			if (encoded.length() > 0) {
				cs += 3 * encoded.charAt(0);
			}
			if (encoded.length() > 1) {
				cs += 2 * encoded.charAt(1);
			}
			if (encoded.length() > 2) {
				cs -= 2 * encoded.charAt(2);
			}
			if (encoded.length() > 3) {
				cs += encoded.charAt(3);
			}
			if (encoded.length() > 6) {
				cs += 11 * encoded.charAt(6);
			}
			if (encoded.length() > 3) {
				cs += 3 * encoded.charAt(encoded.length() - 1);
			}

			String url = SEARCH_URL + encoded + "&m=" + cs;
			context.setProgress(10);

			String xml = "";
			// With no client the caller gets an empty list rather than null, so null always means
			// an error with errorMessage set.
			if (fetcher == null) {
				return new Vector();
			}
			// retrieve message from server
			xml = fetcher.get(url);

			context.setProgress(60);
			if (xml.startsWith("ERROR:")) {
				errorMessage = Strings.getString(508) + ": " + xml.substring(6);
				context.setProgress(100);
				return null;
			}

			places = new Vector();

			StringReader reader = new StringReader(xml);
			XmlElement xmlSource = new XmlElement();
			try {
				xmlSource.parse(reader, 1);
			}
			catch (Exception e) {
				errorMessage = Strings.getString(508) + ": " + e.getMessage();
				context.setProgress(100);
				return null;
			}
			context.setProgress(70);
			// process the result
			try {
				// Each child element becomes one Place; any exception while reading attributes
				// aborts the whole search and returns null.
				Vector v = xmlSource.getChildren();
				GeoPoint position = AppCore.getInstance().getGpsProvider().getLastPosition();
				for (Iterator i = v.iterator(); i.hasNext();) {
					XmlElement el = (XmlElement) i.next();
					Place place = new Place();

					Map attrs = el.getAttributes();

					place.name = u.X(attrs, "name");

					place.description = u.X(attrs, "countryName");

					place.position.lat = u.L(attrs, "lat");
					place.position.lon = u.L(attrs, "lng");
					place.distance = u.a(position.lat, position.lon, place.position.lat, place.position.lon);
					
					places.add(place);
				}
			}
			catch (Exception e) {
				errorMessage = Strings.getString(508) + ": " + e.getMessage();
				context.setProgress(100);
				return null;
			}

			reader.close();
			context.setProgress(100);

			// Results are returned sorted by PlaceDistanceComparator, using the distance stored
			// against the last GPS position.
			Collections.sort(places, new PlaceDistanceComparator());
			return places;
		}
		finally {
		}
	}

	public Vector findNearbyWikipedia(GeoPoint p, String language) {
		int radius = 20;
		try {
			String url = "http://api.geonames.org/findNearbyWikipedia?" + "maxRows=20&username=" + "YOUR_GEONAMES_USERNAME" + "&radius="
					+ radius + "&lat="
					+ GeoFormat.formatPrecise(p.lat) + "&lng=" + GeoFormat.formatPrecise(p.lon)
					+ "&lang=" + language.toLowerCase();

			context.setProgress(10);

			String xml = "";
			if (fetcher == null) {
				return new Vector();
			}
			// retrieve message from server
			xml = fetcher.get(url);

			context.setProgress(60);
			if (xml.startsWith("ERROR:")) {
				errorMessage = Strings.getString(508) + ": " + xml.substring(6);
				context.setProgress(100);
				return null;
			}

			// The shared list is replaced before the cancel check, so a cancelled search leaves
			// results empty.
			results = new Vector();

			if (cancelled) {
				return null;
			}

			StringReader reader = new StringReader(xml);
			XmlElement xmlSource = new XmlElement();
			try {
				xmlSource.parse(reader, 1);
			}
			catch (Exception e) {
				errorMessage = Strings.getString(508) + ": " + e.getMessage();
				context.setProgress(100);
				return null;
			}
			context.setProgress(70);

			// process the result
			try {
				Vector v = xmlSource.getChildren();
				
				// remove all old wikipedia waypoints
				WaypointList wl = AppCore.getInstance().getWaypoints();
				// Matches are collected first and removed in a second pass so the list is not
				// changed while it is being iterated.
				synchronized (wl) {
					Vector toBeRemoved = new Vector();
					for (Iterator wpi = wl.iterator(); wpi.hasNext();) {
						Waypoint wp = (Waypoint) wpi.next();
						if (wp.scope == WaypointScope.online && "WIK".equals(wp.kind)) {
							toBeRemoved.add(wp);
						}
					}
					for (Iterator i = toBeRemoved.iterator(); i.hasNext();) {
						wl.removeWaypoint((Waypoint) i.next());
					}
				}

				GeoPoint position = AppCore.getInstance().getGpsProvider().getLastPosition();
				int maxDistance = 0;
				synchronized (results) {
					for (Iterator i = v.iterator(); i.hasNext();) {
						if (cancelled) {
							break;
						}
						XmlElement el = (XmlElement) i.next();
						Place place = new Place();
	
						Map attributes = el.getAttributes();

						place.name = u.X(attributes, "title");
						// Entries without a title are skipped and produce neither a Place nor a
						// waypoint.
						if (place.name == null)
						continue;
						
						u.X(attributes, "feature");
						
						place.description = u.X(attributes, "summary");
						if (place.description == null)
							place.description = "";

						place.id = u.X(attributes, "wikipediaUrl");

						place.position.lat = u.L(attributes, "lat");
						place.position.lon = u.L(attributes, "lng");
						place.distance = u.a(position.lat, position.lon, place.position.lat, place.position.lon);

						// Unlike place.distance this is measured from the query point p, not the
						// GPS position, and is truncated to int before taking the maximum.
						maxDistance = Math.max((int)u.a(p.lat, p.lon, place.position.lat, place.position.lon), maxDistance);

						results.add(place);

						synchronized (wl) {
							Waypoint waypoint = new Waypoint();
							waypoint.kind = "WIK";
							waypoint.scope = WaypointScope.online;
							waypoint.name = place.name;
							waypoint.geonameId = place.id;
							waypoint.description = place.description;
							
							waypoint.position.lat = place.position.lat;
							waypoint.position.lon = place.position.lon;

							wl.add(waypoint);
						}
						
					}
				}
				// Zero covers both an empty response and results whose measured value truncates to
				// 0.
				searchRadius = (maxDistance == 0) ? 10 * 1000: maxDistance;
				
			}
			catch (Exception e) {
				errorMessage = Strings.getString(508) + ": " + e.getMessage();
				context.setProgress(100);
				return null;
			}

			reader.close();
			context.setProgress(95);

			Collections.sort(results, new PlaceDistanceComparator());

			if (results.size() > 0) {
				// After sorting, element 0 has the smallest distance from the GPS position; an
				// empty result keeps the previous nearest.
				nearest = (Place) results.elementAt(0);
			}

			context.setProgress(100);

			lastUpdateTime = u.Y();
			return results;
		}
		finally {
		}
	}

	public PlaceSearch(ProgressBar progressBar) {
		this.context = progressBar;
		fetcher = new HttpClient2(progressBar);
		featureCodes.put("S.CMP", "CMP");
		featureCodes.put("S.BUSTN", "CMP");
		featureCodes.put("S.BUSTP", "BUS");
		featureCodes.put("S.CH", "CHU");
		featureCodes.put("S.CRRL", "ANI");
		featureCodes.put("S.BDG", "BRI");
		featureCodes.put("S.CSTL", "CAS");
		featureCodes.put("H.HBR", "HAR");
		featureCodes.put("S.GHSE", "HOS");
		featureCodes.put("S.HSE", "HOS");
		featureCodes.put("S.HSP", "AID");
		featureCodes.put("S.HTL", "HOT");
		featureCodes.put("S.HUT", "HUT");
		featureCodes.put("S.HUTS", "HUT");
		featureCodes.put("S.MUS", "MUS");
		featureCodes.put("T.PK", "PEK");
		featureCodes.put("T.PKS", "PEK");
		featureCodes.put("T.MT", "PEK");
		featureCodes.put("T.MTS", "PEK");
		featureCodes.put("T.HLL", "PEK");
		featureCodes.put("S.PKLT", "PRK");
		featureCodes.put("S.RSTN", "TRA");
		featureCodes.put("S.REST", "RST");
		featureCodes.put("S.MALL", "SHO");
		featureCodes.put("V.FRST", "PLA");
		featureCodes.put("L.PRK", "PLA");
		featureCodes.put("S.FRM", "BRN");
		featureCodes.put("S.BLDG", "HOS");

		// Keeps the first code met for each category, so for categories with several codes, such
		// as PEK with five, the chosen code depends on HashMap iteration order.
		for (Iterator i = featureCodes.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			String value = (String) featureCodes.get(key);
			if (!categoryCodes.containsKey(value)) {
				categoryCodes.put(value, key);
			}
		}
		categoryCodes.put("PPL", "");
	}

	public static Place getNearest() {
		return nearest;
	}


	/**
	 * Recomputes every stored distance relative to p as a side effect and updates the shared
	 * nearest field; returns null when no search has produced results.
	 */
	public static Place nearestTo(GeoPoint p) {
		if (results == null || results.size() == 0) return null;
		double min = Double.MAX_VALUE;
		synchronized (results) {
			for (Iterator i = results.iterator(); i.hasNext();) {
				Place place = (Place) i.next();
				place.distance = u.a(p.lat, p.lon, place.position.lat, place.position.lon);
				if (place.distance < min) {
					min = place.distance;
					nearest = place;
				}
			}
		}
		return nearest;
	}

	public static String getNearestUrl() {
		return nearest == null ? null : nearest.id;
	}

	public static long getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	public double findUsers(double upperLeftLon, double upperLeftLat, double lowerRighttLon, double lowerRighttLat, int maxAgeOfRecordsMin, boolean withCredentials) {
		UserProfile settings = AppCore.getInstance().getUserProfile();

		// The box is sent as lowerRighttLat, upperLeftLon, lowerRighttLon, upperLeftLat. Because +
		// binds tighter than ^, m is (a + b) ^ (c + d): for upperLeftLon 10, lowerRighttLat 50,
		// upperLeftLat 51, lowerRighttLon 11 that is (2372 + 83) ^ (15486 + 625) = 2455 ^ 16111 =
		// 14200.
		String url = USERS_URL
			+ GeoFormat.formatPrecise(lowerRighttLat) + "," + GeoFormat.formatPrecise(upperLeftLon)
			+ "," + GeoFormat.formatPrecise(lowerRighttLon) + "," + GeoFormat.formatPrecise(upperLeftLat)
			+ "&maxAgeOfRecordMin=" + maxAgeOfRecordsMin
			+ "&m=" + ((int) (upperLeftLon * 237.2347)
				+ (int)(lowerRighttLat * 1.67527)
			^ (int)(upperLeftLat * 303.654834)
				+ (int)(lowerRighttLon * 56.8654));
		if (withCredentials) {
			url += "&usr=" + settings.getEncodedUserName() + "&pwd=" + settings.getEncodedPassword();
		}

		context.setProgress(10);

		String response = "";
		if (fetcher == null) {
			return 0;
		}
		// retrieve message from server
		response = fetcher.get(url);

		context.setProgress(60);
		if (response.startsWith("ERROR:")) {
			errorMessage = Strings.getString(508) + ": " + response.substring(6);
			context.setProgress(100);
			return 0;
		}

		String[] lines = GeoFormat.splitString(response, '\n');

		// process the result

		for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
			String line = lines[lineIndex];
			if (line == null) {
				break;
			}
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}

			String[] chunks = GeoFormat.splitString(line, '|');
			if (chunks.length < 6) {
				continue;
			}

			// 0 - username
			// 1 - latitude
			// 2 - longitude
			// 3 - timestamp
			String username = chunks[0];
			if (username == null || settings.userName.equals(username)) {
				continue;
			}
			double lat = GeoFormat.parseDoubleOrZero( chunks[1]);
			double lon = GeoFormat.parseDoubleOrZero( chunks[2]);
			// A non-numeric timestamp or sixth field throws NumberFormatException out of
			// findUsers, which does not catch it.
			long timestamp = Long.parseLong(chunks[3]);
			String height = chunks[4];
			Integer.parseInt(chunks[5]);

			WaypointList wl = AppCore.getInstance().getWaypoints();
			Waypoint user = null;
			synchronized (wl) {
				// An existing temporary USR waypoint with the same name is reused so each user
				// appears once; if several match, the last one wins.
				for (Iterator i = wl.iterator(); i.hasNext();) {
					Waypoint w = (Waypoint) i.next();
					if (w.scope == WaypointScope.temp && w.name.equals(username) && "USR".equals(w.kind)) {
						user = w;
					}
				}
				if (user == null) {
					user = new Waypoint();
					user.kind = "USR";
					user.scope = WaypointScope.temp;
					user.name = username;
					user.geonameId = AppConfig.webBaseUrl + "users/" + username;
					wl.add(user);
				}
			}
			
			// These updates run outside the lock on the waypoint list; resetCachedPoint follows
			// the position change.
			user.position.lat = lat;
			user.position.lon = lon;
			user.description = GeoFormat.formatDateTime(timestamp, false) + " " + Strings.getString(708) + " " + height;
			user.resetCachedPoint();
		}
			
		context.setProgress(100);
		// The return value is always 0 in this method; results are delivered only through the
		// waypoint list.
		return 0;
	}

	/**
	 * A fresh ProgressBar replaces the listener so later progress calls from a running search no
	 * longer reach the original one.
	 */
	public void cancel() {
		cancelled = true;
		context = new ProgressBar();
	}

	public String getError() {
		return errorMessage;
	}
}
