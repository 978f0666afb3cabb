/*
 * Plain record of one waypoint; its defaults (global scope, kind GEN, empty name and description,
 * construction time) hold unless a loader or the downloader sets them.
 */
package app.places.search;

import android.support.v4.media.session.u;

import app.location.model.GeoPoint;
import app.location.model.Vector2D;

import java.util.Date;

public class Waypoint {
	public GeoPoint position = new GeoPoint();
	public WaypointScope scope = WaypointScope.global;
	public String kind = "GEN";
	public String name = "";
	public String description = "";
	public String geonameId;
	public long creationTimestamp = new Date().getTime();

	Vector2D cachedGeo;
	GeoPoint cachedPoint;
	
	/**
	 * The result is cached and recomputed only when the source point's coordinates differ from
	 * those cached last.
	 */
	public Vector2D computeGeoFrom(GeoPoint sourcePoint) {
		if(cachedGeo == null || sourcePoint.lat != cachedPoint.lat ||
										sourcePoint.lon != cachedPoint.lon) {
			cachedGeo =  u.l(position.lon, position.lat, 
					sourcePoint.lon, sourcePoint.lat, 6371007); // meters
			cachedPoint = sourcePoint;
		}
		return cachedGeo;
	}
	
	/**
	 * A fresh cached point forces recomputation unless the next source equals a new GeoPoint.
	 */
	public void resetCachedPoint() { cachedPoint = new GeoPoint(); }
}
