package app.activity2;

import android.support.v4.media.session.u;

import app.location.model.GeoPoint;
import app.location.model.Vector2D;

public class Locatable {

	public double offset = 0.0;
	Vector2D projection = new Vector2D();
	GeoPoint 
		position = new GeoPoint(),
		lastPosition = new GeoPoint();

	/** Projects the given point relative to this position; the result is cached until the point changes */
	public Vector2D projectPosition(GeoPoint position) {
		// Exact coordinate comparison; any change, however small, recomputes the projection.
		if(position.lat != this.lastPosition.lat || position.lon != this.lastPosition.lon) {
			this.projection = u.l(this.position.lon, this.position.lat, position.lon, position.lat, 6.3727955E06);
			// Stores the reference itself, so later changes to that object are not seen by the
			// check above.
			this.lastPosition = position;
		}
		return this.projection;
	}

	public void restoreState(GeoPoint p, Vector2D pp, GeoPoint lp) {
		// Sets the cache directly; the projection is trusted to match lp.
		this.position = p;
		this.projection = pp;
		this.lastPosition = lp;
	}
}
