/*
 * Map layer of the route planner that turns touches into edits on a shared RouteHistory. In eraser
 * mode, each touch move converts the touch to a map position and erases route points near it. The
 * last touch position is also kept so onDraw can show the erase circle. In the other modes, a
 * touch release that the base view does not handle becomes a point insert with the profile's
 * vehicle.
 */
package de.alsanor.rungps_uv_full.j.a.d.route.task;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import app.core.AppCore;
import app.location.tracker.LocationTracker;
import app.location.model.GeoPoint;
import app.location.model.IntPoint;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.gui.screens.map.MapView;

public class RouteOverlay extends MapView {

    RouteHistory editHistory = null;
    Point lastPoint = null;
    Paint paint = new Paint();
    /**
     * Erase circle radius in screen pixels, from 15 dp. It is drawn as is, and scaled by the
     * painter's scale for the erase distance.
     */
    float radius = d.a.a.a.map.MapView.dpToPixels(15.0F);
	
    public RouteOverlay(RouteHistory editHistory) {
    	this.editHistory = editHistory;
        mapPainter.dirty = true;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(128, 255, 128, 32));
		GeoPoint start = MainController.getInstance().getMapCenter();
		mapPainter.setCenter(start);
	}

	@Override
	public boolean onTouchMove(int x, int y) {
        // Every move event erases, so one drag adds one undo entry per event.
        if (editHistory.getMode() == EditMode.eraser) {
        	lastPoint = new Point(x, y);
        	GeoPoint currentPosition = LocationTracker.getCurrentPosition(false);
            // The screen y is flipped against the painter height. For example, with height 800,
            // top 100 and y 150, the painter y is 800 - 150 + 100 = 750.
            GeoPoint geoPoint = mapPainter.toGeoPoint(
            		new IntPoint(x - left, mapPainter.getHeight() - y + top), currentPosition);
            
        	// Converts the pixel radius with the current map scale, then truncates it to int for
        	// eraseNear.
        	float r = radius * (float) mapPainter.getScale(); 
        	editHistory.eraseNear(geoPoint, (int) r);
        	
        	return contains2(x, y);        		        	
        }
		return super.onTouchMove(x, y);
	}

	@Override
	public boolean onTouchUp(int x, int y) 
    {
        // A point is inserted only when the base view did not consume the release and the touch
        // lies inside this view. The vehicle defaults to "foot" when the profile has none.
        if (!super.onTouchUp(x, y) && contains2(x, y)) {
        	if (editHistory.getMode() == EditMode.eraser)
        		return contains2(x, y);
        	
        	GeoPoint currentPosition = LocationTracker.getCurrentPosition(false);
            GeoPoint geoPoint = mapPainter.toGeoPoint(
            		new IntPoint(x - left, mapPainter.getHeight() - y + top), currentPosition);
            
            String vehicle = AppCore.getInstance().getUserProfile().getExtendedString("vehicle", "foot");
           	editHistory.insertPoint(geoPoint, vehicle, this);
        }
        return contains2(x, y);
    }

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// lastPoint is never reset here, so the circle stays at the last erase position while
		// eraser mode lasts.
		if (lastPoint == null) 
			return;
		if (editHistory.getMode() != EditMode.eraser)
			return;
		
		canvas.drawCircle(lastPoint.x, lastPoint.y, radius, paint);
	}

}
