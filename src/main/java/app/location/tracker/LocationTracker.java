/*
 * Keeps a shared, lock-guarded current position for the app. getCurrentPosition derives it from
 * the training's first point, the route's first point or the latest GPS fix, and can fall back to
 * the midpoint of the controller's two map corners. setGpsService and setMapView supply these
 * sources. When the position changes after a nonzero one, the map painter, plot points, route
 * tiles and trail links are updated.
 */
package app.location.tracker;

import android.support.v4.media.session.u;

import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.grid.TrailIndex;
import app.location.model.GeoPoint;
import app.map.navigation.RouteTrack;
import de.alsanor.rungps_uv_full.gui.screens.map.MapView;
import de.alsanor.rungps_uv_full.app.workers.MainController;

public class LocationTracker
{
	/**
	 * Guards gpsService and both cached positions; getLock exposes it so callers can share it.
	 */
	static Object lock = new Object();
	static TrainingProfile gpsService;
	static MainController mapView;
	static GeoPoint lastPosition = new GeoPoint();
	static GeoPoint lastStablePosition = new GeoPoint();
	
	public static Object getLock() { return lock; }
	
	public static void setGpsService(TrainingProfile service)
	{
		synchronized(lock)
		{
			gpsService = service;
			// Resetting both caches makes the next call treat any position as new and rebuild the
			// stable point from scratch.
			lastPosition = new GeoPoint();
			lastStablePosition = new GeoPoint();
		}
	}
	
	public static MainController getMapView() { return mapView; }
	public static void setMapView(MainController mapView_)
	{
		mapView = mapView_;
	}
	
	public static GeoPoint getCurrentPosition(boolean discourceFollowLocationLocking)
	{
		// Passing false skips the lock and the recomputation and returns the cached position,
		// which may still be the zero point set at start or by setGpsService.
		if(!discourceFollowLocationLocking) return lastPosition;

		synchronized(lock)
		{
			GeoPoint currentPosition = new GeoPoint();
			AppCore core = AppCore.getInstance();
			TrainingProfile gs = gpsService;
			// Without an explicit service the core's tracker is used; the code below assumes one
			// of the two is non-null.
			if(gs == null) gs = core.getTracker();

			RouteTrack route = core.getRouteNavigator().getRoute();
			TrackPoint oldPosition = null;
			
			// first position of the training, else of the route
			oldPosition = gs.getFirstPosition();
			if (oldPosition != null && !oldPosition.position.isZero()) 
				currentPosition = oldPosition.position;
			else
			{
				if(route != null)
					currentPosition = route.getFirstPoint(); 
			}

			// fall back to the current GPS fix, moving the stable position only on large jumps
			if(currentPosition.isZero())
			{
				if(gs.getCurrentPoint() != null)
				{
					GeoPoint gpsGeoPoint = gs.getCurrentPoint().position;
					if(gpsGeoPoint.lat == 0 && gpsGeoPoint.lon == 0)
					{
						if (core.getGpsProvider() != null)
							currentPosition = core.getGpsProvider().getLastPosition();
					}
					else
					{
						// lastStablePosition moves only when u.a of the new fix and the stored
						// point exceeds 5000, so small changes in the fix leave the returned
						// position as it was.
						double deg = u.a(
								gpsGeoPoint.lat, gpsGeoPoint.lon,
								lastStablePosition.lat, lastStablePosition.lon);
						if(deg > 5000) lastStablePosition = gpsGeoPoint;
						currentPosition = lastStablePosition;
					}
				}
			}
 
			// without a GPS service, use the midpoint of the controller's two points when it is far away
			if(gpsService == null && mapView != null)
			{
				GeoPoint secondaryData = mapView.getMapTopLeft();
				GeoPoint primaryData = mapView.getMapBottomRight();
				if(secondaryData != null && primaryData != null)
				{
					// Only the first corner is tested for zero; a zero top-left corner means the
					// corners are not used.
					if(secondaryData.lat != 0 || secondaryData.lon != 0)
					{
						GeoPoint midpoint = new GeoPoint();
						midpoint.lat = (secondaryData.lat + primaryData.lat)/2;
						midpoint.lon = (secondaryData.lon + primaryData.lon)/2;
						// If the midpoint fails the same 5000 test against the derived position,
						// it replaces that position, unless the previous position is within the
						// test, which then stays.
						if(u.a(currentPosition.lat, currentPosition.lon, midpoint.lat, midpoint.lon) > 5000)
						{
							if(u.a(lastPosition.lat, lastPosition.lon, midpoint.lat, midpoint.lon) > 5000)
								currentPosition = midpoint;
							else
								currentPosition = lastPosition;
						}
					}
				}
			}
			
			// An unchanged position returns early, so none of the updates below run.
			if(lastPosition.lat == currentPosition.lat && lastPosition.lon == currentPosition.lon)
				return currentPosition;
			// Updates run only when the previous position had both coordinates nonzero, so the
			// first real position after a reset is stored without notifying the map, plot points
			// or route.
			if(lastPosition.lat != 0 && lastPosition.lon != 0 &&
				mapView != null)
			{
				lastPosition = currentPosition;
				
				MapView map = mapView.getCurrentMapScreen();
				if(map != null)
					map.mapPainter.setPosition(currentPosition);
				gs.updatePlotPoints(currentPosition);
				if(route != null)
					route.buildTiles(currentPosition, false);
				TrailIndex cb = core.getTrailIndex();
				if(cb != null) cb.clearLinks();
			}
			else
			{
				lastPosition = currentPosition;
			}
			
			return currentPosition;			
		}
	}
}
