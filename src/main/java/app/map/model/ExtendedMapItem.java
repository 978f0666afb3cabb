/*
 * The projection contract that MapPainter implements and passes to MapImage.getPixelRect. project
 * gives metres from a reference point, and toPixel turns such metres into a view pixel around
 * getOrigin at getScale metres per pixel.
 */
package app.map.model;

import app.location.model.GeoPoint;
import app.location.model.IntPoint;
import app.location.model.Vector2D;

/**
 * The projection of a map view: positions in metres east/north of a reference point, shown at
 * getScale() metres per pixel around getOrigin(). Pixel rows count from the bottom of the view.
 */
public interface ExtendedMapItem extends MapItem {
	Vector2D getOrigin();

	double getScale();

	int getViewWidth();

	int getViewHeight();

	IntPoint toPixel(Vector2D v);

	Vector2D project(GeoPoint p, GeoPoint reference);
}
