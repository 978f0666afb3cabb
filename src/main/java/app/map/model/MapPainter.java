/*
 * Keeps one view state: center, the reference position, scale, rotation and follow mode. setSource
 * and pan update it, and every draw method reads it through origin, which is center projected
 * against position. drawTrack rotates the canvas and paints the layers bottom to top. Along the
 * way it records marker hit boxes in entries, which findEntry later searches after undoing the
 * rotation. Every method that changes center or position recomputes origin before anything else
 * uses it.
 */
package app.map.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.media.session.u;

import app.activity2.Lap;
import app.activity2.Locatable;
import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.grid.EarthCell;
import app.grid.TrailIndex;
import app.location.model.GeoPoint;
import app.location.model.IntPoint;
import app.location.model.Vector2D;
import app.location.tracker.LocationTracker;
import app.map.images.AtlasMetadata;
import app.map.images.MapImage;
import app.map.images.MapImageList;
import app.map.images.MapSources;
import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import app.places.search.Waypoint;
import app.places.search.WaypointList;
import app.ui.geometry.SizedRect;
import d.a.a.a.map.MapView;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import ui.image.BitmapIcon;
import ui.image2.ImageManager;

import java.util.Vector;

/**
 * Draws a training on a map: tiles or calibrated map images, the trail index, the route, the
 * recorded track, pauses, laps, waypoints and the own position. Positions are planar offsets in
 * metres from a reference point (LocationTracker's current position), shown at getScale() metres
 * per pixel around the view centre. Pixel rows of the projection count from the bottom of the view.
 */
public class MapPainter implements ExtendedMapItem {
	/**
	 * Passed to every u call in this class, so all positions here are computed with the same
	 * value.
	 */
	static final double RADIUS = 6.3727955E06;
	/**
	 * Used only by tileScale. 40075016.686 / 256 gives about 156543 metres per pixel at zoom 0 on
	 * the equator with density 1.
	 */
	static final double EQUATOR = 40075016.686;

	/**
	 * Public switches read on each draw. setPosition sets dirty, setSource passes it to the
	 * route's buildTiles, and drawTrack clears it.
	 */
	public boolean showMapImages = true, showITM = true, showOpenStreetMap = true, osmAutomaticDownload = false,
			showPauses = true, showNaviInfo = true, showLaps = true, showWaypoints = true, showGrid = true,
			dirty = true, followEnabled = true, showTrack = true, showRoute = true, showMarkers = true,
			showHints = true, showCompass = true;
	/** Report images: track line, start/end flags, labels, axes, own position, single points. */
	public boolean showPath = true, showStartEnd = true, showLabels = true, showAxes = false, showCursor = true,
			showPoints = false;
	public String osmTilesType;

	/**
	 * left and top place the view on the canvas. screenX and screenY add them; toPixel and the hit
	 * boxes leave them out.
	 */
	int left, top, width, height;
	int controlX, controlY, controlSize;
	/**
	 * The mode decides in setSource where center goes.
	 */
	FollowMode mode = FollowMode.Focus;
	boolean autoRotate = false;
	/**
	 * When set, lap labels show the lap's start distance instead of its number.
	 */
	boolean valueLabels = false;
	/** Degrees the map is turned so that the course points up; 0 unless auto-rotating. */
	double rotation = 0;
	/** Metres per pixel. */
	double scale = 5;
	/** The geographic point in the middle of the view. */
	GeoPoint center = new GeoPoint();
	/** The reference point of the planar projection. */
	GeoPoint position = new GeoPoint();
	/** The view centre in metres from the reference point. */
	Vector2D origin = new Vector2D();
	/** The user's pans while the view follows a position, in metres. */
	Vector2D panOffset = new Vector2D();
	/**
	 * Set by setSource. userPosition reads it, so setSource must run before drawTrack,
	 * drawNaviInfo or drawPosition.
	 */
	TrainingProfile profile;
	LocationEntry selectedEntry;
	/** Hit boxes of the markers drawn last, in view pixels (y downwards, not rotated). */
	Vector entries = new Vector();

	Paint trackPaint = strokePaint(Color.BLUE, 3);
	Paint routePaint = strokePaint(Color.GREEN, 5);
	Paint itmPaint = strokePaint(Color.GRAY, 3);
	Paint gridPaint = strokePaint(Color.LTGRAY, 1);
	/**
	 * Shared by all markers and recoloured before each one is drawn.
	 */
	Paint markerPaint = new Paint();
	Paint textPaint = new Paint();
	Paint bitmapPaint = new Paint();

	public MapPainter() {
		markerPaint.setAntiAlias(true);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(MapView.dpToPixels(11));
		bitmapPaint.setFilterBitmap(true);
	}

	/**
	 * Widths are given in dp and converted to pixels once, when the paint is made.
	 */
	static Paint strokePaint(int color, int widthDp) {
		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(MapView.dpToPixels(widthDp));
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setAntiAlias(true);
		return p;
	}

	// ---- view ----

	public void setLeft(int left) { this.left = left; }
	public void setTop(int top) { this.top = top; }
	public void setWidth(int width) { this.width = width; }
	public void setHeight(int height) { this.height = height; }
	public int getHeight() { return height; }
	@Override public int getViewWidth() { return width; }
	@Override public int getViewHeight() { return height; }

	/** Where the compass is drawn, relative to the view. */
	public void setControlBounds(int x, int y, int size) {
		controlX = x;
		controlY = y;
		controlSize = size;
	}

	public void setMode(FollowMode mode) {
		// A pan made in one follow mode is dropped on changing modes, so it does not shift the new
		// target.
		if (mode != this.mode) panOffset = new Vector2D();
		this.mode = mode;
	}

	public FollowMode getMode() { return mode; }

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
		// Turning auto-rotation off snaps the map back to north up.
		if (!autoRotate) rotation = 0;
	}

	public void setValueLabels(boolean valueLabels) { this.valueLabels = valueLabels; }

	/** The paint of the track in report images; drawn as a line whatever its style. */
	public void setPaint(Paint paint) {
		// A copy, so later changes to the caller's paint do not reach the track; the stroke style
		// keeps it drawn as a line.
		trackPaint = new Paint(paint);
		trackPaint.setStyle(Paint.Style.STROKE);
	}

	public void setColors(MarkerColor track, MarkerColor route, MarkerColor itm) {
		trackPaint.setColor(MarkerColors.toRgb(track));
		routePaint.setColor(MarkerColors.toRgb(route));
		itmPaint.setColor(MarkerColors.toRgb(itm));
	}

	// ---- zoom ----

	/** Metres per pixel of slippy-map tiles at zoom level z, 256 px per tile, scaled by density. */
	double tileScale(double z) {
		// The scale shrinks with the cosine of the centre latitude and halves with each zoom
		// level. For example, at latitude 60, density 2 and zoom 15: 40075016.686 * 0.5 / (256 * 2
		// * 32768) is about 1.19 metres per pixel.
		return EQUATOR * Math.cos(Math.toRadians(center.lat)) / (256 * MapView.density * Math.pow(2, z));
	}

	public void setZoomLevel(int zoom) {
		// Levels outside 1 to 21 are clamped, so 25 sets the scale of level 21.
		scale = tileScale(Math.max(1, Math.min(21, zoom)));
	}

	public int getZoomLevel() {
		// Inverts tileScale and rounds to the nearest level. At the equator with density 1, a
		// scale of 5 gives log2(156543 / 5), about 14.9, so level 15.
		return (int) Math.round(Math.log(tileScale(0) / scale) / Math.log(2));
	}

	@Override public double getScale() { return scale; }

	public void setScale(double scale) {
		// Zero and negative scales are ignored, which keeps the divisions in toPixel, screenX and
		// screenY valid.
		if (scale > 0) this.scale = scale;
	}

	// ---- position ----

	/** Moves the view by pixels; positive dy moves it north. */
	public void pan(int dx, int dy) {
		// Pixels times scale give metres. Rotating by the map's rotation turns a drag on the
		// turned view into the matching map direction.
		Vector2D d = new Vector2D(dx * scale, dy * scale);
		d.rotate(rotation);
		// Free mode moves center itself. The other modes keep the pan in panOffset, which
		// setSource adds to the followed target whenever it re-centres.
		if (mode == FollowMode.Free) {
			center = u.m(new Vector2D(origin.x + d.x, origin.y + d.y), position.lon, position.lat, RADIUS);
		} else {
			panOffset.x += d.x;
			panOffset.y += d.y;
		}
		// Outside Free mode center has not moved yet, so the pan becomes visible only after the
		// next setSource.
		origin = project(center, position);
	}

	public void setCenter(GeoPoint p) {
		// A clone, so later changes to the caller's point do not move the view.
		center = p.clone();
		origin = project(center, position);
	}

	/** The reference point of the planar positions changed. */
	public void setPosition(GeoPoint p) {
		position = p;
		origin = project(center, position);
		// The next setSource passes dirty to the route's buildTiles.
		dirty = true;
	}

	/**
	 * Takes the training and route to draw and places the view as the mode asks: Full fits the
	 * track and route, Focus and Follow centre on the user, FocusOnUser on the followed waypoint,
	 * Free stays where it was panned to.
	 */
	public void setSource(TrainingProfile profile, RouteTrack route) {
		this.profile = profile;
		// The reference becomes the tracker's current position on every call, so all planar values
		// below are measured from it.
		position = LocationTracker.getCurrentPosition(false);
		if (route != null) route.buildTiles(position, dirty);

		if (mode == FollowMode.Full) {
			double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			// Double.MAX_VALUE in plotMinX means the training has no plotted extent.
			if (profile.plotMinX != Double.MAX_VALUE) {
				minX = profile.plotMinX; minY = profile.plotMinY;
				maxX = profile.plotMaxX; maxY = profile.plotMaxY;
			}
			if (route != null && route.getPointCount() > 0) {
				minX = Math.min(minX, route.getMinX()); minY = Math.min(minY, route.getMinY());
				maxX = Math.max(maxX, route.getMaxX()); maxY = Math.max(maxY, route.getMaxY());
			}
			// minX <= maxX holds only when the training or the route supplied an extent. A view
			// without size is skipped, since width and height divide below.
			if (minX <= maxX && width > 0 && height > 0) {
				center = u.m(new Vector2D((minX + maxX) / 2, (minY + maxY) / 2), position.lon, position.lat, RADIUS);
				// Adds a 15% margin and never zooms finer than level 18. For example, an extent of
				// 2000 m by 1000 m in a 400 x 800 view needs max(5, 1.25) = 5 metres per pixel,
				// and times 1.15 that gives 5.75.
				scale = Math.max(tileScale(18), 1.15 * Math.max((maxX - minX) / width, (maxY - minY) / height));
			}
		} else if (mode != FollowMode.Free && followEnabled) {
			GeoPoint target = userPosition();
			if (mode == FollowMode.FocusOnUser) {
				Waypoint wp = MainController.getInstance().getFollowedWaypoint();
				if (wp != null) target = wp.position;
			}
			// A zero target means there is no fix yet, and center stays where it was.
			if (!target.isZero()) {
				Vector2D v = project(target, position);
				center = u.m(new Vector2D(v.x + panOffset.x, v.y + panOffset.y), position.lon, position.lat, RADIUS);
			}
		}
		// With auto-rotation the current course becomes the rotation, so the course points up.
		if (autoRotate && profile.getCurrentPoint() != null)
			rotation = profile.getCurrentPoint().course;
		// Any branch may have moved center or position, so origin is always refreshed last.
		origin = project(center, position);
	}

	/** The latest recorded position, else the last GPS position. */
	GeoPoint userPosition() {
		// A zero recorded position counts as no fix, and the GPS provider's last position is used
		// instead.
		if (profile.getCurrentPoint() != null && !profile.getCurrentPoint().position.isZero())
			return profile.getCurrentPoint().position;
		return AppCore.getInstance().getGpsProvider().getLastPosition();
	}

	// ---- projection ----

	@Override
	public Vector2D project(GeoPoint p, GeoPoint reference) {
		return u.l(p.lon, p.lat, reference.lon, reference.lat, RADIUS);
	}

	@Override public Vector2D getOrigin() { return origin; }

	@Override
	public IntPoint toPixel(Vector2D v) {
		// Columns grow east and rows grow north, both from the view's own corner without left and
		// top. For example, at scale 5 in a 400 x 800 view, a point 100 m east and 50 m north of
		// origin lands at column 220, row 410.
		return new IntPoint((int) Math.round((v.x - origin.x) / scale + width / 2.0),
				(int) Math.round((v.y - origin.y) / scale + height / 2.0));
	}

	/**
	 * Canvas coordinates: offset by left and top, with y growing downwards, unlike toPixel.
	 */
	float screenX(Vector2D v) { return (float) (left + width / 2.0 + (v.x - origin.x) / scale); }
	float screenY(Vector2D v) { return (float) (top + height / 2.0 - (v.y - origin.y) / scale); }

	/** A point of the view (y downwards) turned back into the unrotated map. */
	float[] unrotate(float x, float y) {
		// Rotates around the view centre by rotation, which undoes the canvas.rotate(-rotation) in
		// drawTrack. For example, at 90 a point 10 px right of the centre maps to 10 px below it.
		double a = Math.toRadians(rotation), dx = x - width / 2.0, dy = y - height / 2.0;
		return new float[] { (float) (width / 2.0 + dx * Math.cos(a) - dy * Math.sin(a)),
				(float) (height / 2.0 + dx * Math.sin(a) + dy * Math.cos(a)) };
	}

	/** The geographic point at a view pixel (row counted from the bottom). */
	public GeoPoint toGeoPoint(IntPoint p, GeoPoint reference) {
		// Rows count from the bottom, so height - row turns them into y downwards before
		// unrotating.
		float[] q = unrotate(p.column, height - p.row);
		// Projects center against the given reference instead of using origin, so a reference
		// other than position works too.
		Vector2D o = project(center, reference);
		Vector2D v = new Vector2D(o.x + (q[0] - width / 2.0) * scale, o.y + (height / 2.0 - q[1]) * scale);
		return u.m(v, reference.lon, reference.lat, RADIUS);
	}

	/** The cursor: the middle of the view, relative to the view. */
	public int getScreenX() { return width / 2; }
	public int getScreenY() { return height / 2; }

	// ---- hit tests ----

	/** The marker under a view point; a touch gets a wider margin than an exact pointer. */
	public LocationEntry findEntry(boolean touch, int x, int y) {
		// Hit boxes are stored unrotated, so the point is turned back first.
		float[] q = unrotate(x, y);
		int slop = MapView.dpToPixelsInt(touch ? 12 : 4);
		synchronized (entries) {
			// The search runs from the last drawn box, which lies on top, so overlapping markers
			// resolve to the visible one.
			for (int i = entries.size() - 1; i >= 0; i--) {
				LocationEntry e = (LocationEntry) entries.elementAt(i);
				SizedRect r = e.kind;
				if (q[0] >= r.left - slop && q[0] <= r.left + r.width + slop && q[1] >= r.top - slop
						&& q[1] <= r.top + r.height + slop)
					return e;
			}
		}
		return null;
	}

	/** The recorded point nearest to a view point, within 20 dp. */
	public TrackPoint findTrackPoint(TrainingProfile tp, int x, int y) {
		float[] q = unrotate(x, y);
		TrackPoint best = null;
		// Starts at 20 dp, so only points closer than that can win.
		double bestDistance = MapView.dpToPixels(20);
		Vector points = tp.getPlotPoints(), plotEntries = tp.getPlotEntries();
		synchronized (points) {
			// points and plotEntries are parallel lists; the loop stops at the shorter one.
			for (int i = 0; i < points.size() && i < plotEntries.size(); i++) {
				Vector2D v = (Vector2D) points.elementAt(i);
				double d = Math.hypot(screenX(v) - left - q[0], screenY(v) - top - q[1]);
				// Double.MAX_VALUE marks a break in the plot, not a point, so it is skipped.
				if (v.x != Double.MAX_VALUE && d < bestDistance) {
					bestDistance = d;
					best = (TrackPoint) plotEntries.elementAt(i);
				}
			}
		}
		return best;
	}

	public void setSelectedEntry(LocationEntry entry) { selectedEntry = entry; }

	// ---- drawing ----

	public void draw(TrainingProfile tp, WaypointList wl, RouteNavigator rn, TrailIndex ti, Canvas canvas) {
		drawTrack(tp, wl, rn, ti, canvas, position, true);
	}

	/**
	 * Draws the map of one training; the background layers (map, grid, trail index, route,
	 * waypoints) only when drawBackground, so several tracks can share one picture.
	 */
	public void drawTrack(TrainingProfile tp, WaypointList wl, RouteNavigator rn, TrailIndex ti, Canvas canvas,
			GeoPoint current, boolean drawBackground) {
		// A view without size draws nothing and leaves dirty as it was.
		if (width <= 0 || height <= 0) return;
		// position and origin are taken from the arguments first, since every screen coordinate
		// below is measured from them.
		position = current;
		origin = project(center, position);
		RouteTrack r = rn.getRoute();
		canvas.save();
		// Everything until restore is drawn turned around the view centre, which is why hit tests
		// need unrotate.
		canvas.rotate((float) -rotation, left + width / 2f, top + height / 2f);
		if (drawBackground) {
			// Hit boxes are cleared only with the background, so tracks drawn on top add their
			// markers to the same list.
			synchronized (entries) {
				entries.clear();
			}
			// Layers are painted in this order, so later ones cover earlier ones.
			if (showOpenStreetMap || showMapImages) drawMapImages(canvas);
			if (showGrid) drawGrid(canvas);
			if (showAxes) drawAxes(canvas);
			if (showITM) drawTrails(ti, canvas);
			if (showRoute && r != null) drawRoute(r, canvas);
		}
		if (showTrack && showPath) drawPath(tp.getPlotPoints(), canvas);
		if (showMarkers && showPauses) drawMarkers(tp.getCompletedSegments(), PointType.Pause, Color.YELLOW, canvas);
		if (showMarkers && showLaps) drawMarkers(tp.getLaps(), null, Color.WHITE, canvas);
		if (showMarkers && showStartEnd) drawStartEnd(tp, canvas);
		if (drawBackground && showMarkers && showWaypoints) drawWaypoints(wl, canvas);
		if (drawBackground && showNaviInfo && r != null && r.getPointCount() > 0) drawNaviInfo(r, canvas);
		if (showCursor) drawPosition(tp, canvas);
		if (selectedEntry != null) {
			SizedRect s = selectedEntry.kind;
			// Hit boxes are view-relative, so left and top are added back, with a 3 px margin
			// around the box.
			canvas.drawRect(left + s.left - 3, top + s.top - 3, left + s.left + s.width + 3, top + s.top + s.height + 3, strokePaint(Color.RED, 2));
		}
		canvas.restore();
		dirty = false;
	}

	/** Online or atlas tiles of the chosen source, then the finest calibrated map images. */
	void drawMapImages(Canvas canvas) {
		MapImageList list = AppCore.getInstance().getMapImages();
		// the rotated view needs the square around its circle
		double half = (autoRotate ? Math.hypot(width, height) : Math.max(width, height)) / 2.0 * scale;
		// half is in metres. For example, a 400 x 800 view at 5 metres per pixel gives 2000 m, or
		// about 2236 m with auto-rotation.
		GeoPoint upperLeft = u.m(new Vector2D(origin.x - half, origin.y + half), position.lon, position.lat, RADIUS);
		GeoPoint lowerRight = u.m(new Vector2D(origin.x + half, origin.y - half), position.lon, position.lat, RADIUS);
		if (showOpenStreetMap && osmTilesType != null) {
			Vector tiles = list.findImagesInArea(upperLeft, lowerRight, getZoomLevel(), false, true,
					osmAutomaticDownload, true, osmTilesType);
			for (int i = 0; i < tiles.size(); i++) {
				MapImage tile = (MapImage) tiles.elementAt(i);
				// Each tile is followed at once by its hill shade, which is drawn over it.
				drawImage(tile, tile.loadImage(), canvas);
				drawImage(tile, tile.loadHillShade(), canvas);
			}
		}
		Vector shown = new Vector();
		if (showMapImages) {
			Vector images = list.findImagesInArea(upperLeft, lowerRight, getZoomLevel(), true, false, false, true, osmTilesType);
			// Only the last max images are drawn. For example, with 10 found and a maximum of 3,
			// indices 7 to 9 are drawn.
			int max = AppCore.getInstance().getAppSettings().getMaxMapImagesShown();
			// sorted by ascending resolution: the finest ones are drawn last, on top
			for (int i = Math.max(0, images.size() - max); i < images.size(); i++) {
				MapImage image = (MapImage) images.elementAt(i);
				drawImage(image, image.loadImage(), canvas);
				shown.add(image);
			}
		}
		// shown holds only the calibrated images drawn in this pass, never the tiles.
		list.recycleImagesExcept(shown);
	}

	void drawImage(MapImage image, Bitmap bitmap, Canvas canvas) {
		// Bitmaps that could not be loaded are skipped.
		if (bitmap == null) return;
		SizedRect r = image.getPixelRect(position, this);
		canvas.drawBitmap(bitmap, null, new Rect(left + r.left, top + r.top, left + r.left + r.width, top + r.top + r.height), bitmapPaint);
	}

	/** A round distance in metres that takes about 100 dp on the screen. */
	double gridStep() {
		// target is the distance in metres covered by 100 dp, and the step is the largest 1, 2 or
		// 5 times a power of ten not above it. For example, a target of 350 m gives a power of
		// 100; 500 exceeds 350 but 200 does not, so the step is 200.
		double target = scale * MapView.dpToPixels(100);
		double step = Math.pow(10, Math.floor(Math.log10(target)));
		if (step * 5 <= target) return step * 5;
		if (step * 2 <= target) return step * 2;
		return step;
	}

	void drawGrid(Canvas canvas) {
		// Covering half the diagonal keeps the lines across the whole view even when it is
		// rotated.
		double step = gridStep(), half = Math.hypot(width, height) / 2.0 * scale;
		// Starting at a multiple of step keeps the grid lines on round distances from the
		// reference.
		for (double x = Math.floor((origin.x - half) / step) * step; x <= origin.x + half; x += step) {
			float sx = screenX(new Vector2D(x, 0));
			// Lines reach one view size beyond each edge, so their ends stay out of sight under
			// rotation.
			canvas.drawLine(sx, top - height, sx, top + 2 * height, gridPaint);
		}
		for (double y = Math.floor((origin.y - half) / step) * step; y <= origin.y + half; y += step) {
			float sy = screenY(new Vector2D(0, y));
			canvas.drawLine(left - width, sy, left + 2 * width, sy, gridPaint);
		}
	}

	/** A frame on the left and bottom edges with a tick per grid step, labelled when showLabels. */
	void drawAxes(Canvas canvas) {
		Paint axis = strokePaint(Color.BLACK, 1);
		float x0 = left + 1, y0 = top + height - 2;
		canvas.drawLine(x0, top, x0, y0, axis);
		canvas.drawLine(x0, y0, left + width, y0, axis);
		double step = gridStep();
		int tick = MapView.dpToPixelsInt(4);
		// Ticks are placed every step metres along the bottom until they pass the width; labels
		// get the distance in kilometres.
		for (int i = 1; i * step / scale < width; i++) {
			float x = (float) (x0 + i * step / scale);
			canvas.drawLine(x, y0, x, y0 - tick, axis);
			if (showLabels) canvas.drawText(GeoFormat.formatDistance(i * step / 1000), x + 2, y0 - tick - 2, textPaint);
		}
		// The left axis gets ticks but no labels.
		for (int i = 1; i * step / scale < height; i++) {
			float y = (float) (y0 - i * step / scale);
			canvas.drawLine(x0, y, x0 + tick, y, axis);
		}
	}

	/** The cells of the trail index in view, each a polyline broken at (-inf, -inf). */
	void drawTrails(TrailIndex ti, Canvas canvas) {
		double half = Math.hypot(width, height) / 2.0 * scale;
		// sw and ne come from offsets of half around origin, so a rotated view misses no cells.
		GeoPoint sw = u.m(new Vector2D(origin.x - half, origin.y - half), position.lon, position.lat, RADIUS);
		GeoPoint ne = u.m(new Vector2D(origin.x + half, origin.y + half), position.lon, position.lat, RADIUS);
		Vector cells = ti.getPointsInArea(sw, ne);
		for (int i = 0; i < cells.size(); i++)
			drawPath(((EarthCell) cells.elementAt(i)).getBoundary(position), itmPaint, canvas);
	}

	void drawRoute(RouteTrack r, Canvas canvas) {
		Path path = new Path();
		for (int i = 0; i < r.getPointCount(); i++) {
			Vector2D v = r.getTile(i);
			// The first point starts the path; an empty route draws an empty path.
			if (i == 0) path.moveTo(screenX(v), screenY(v));
			else path.lineTo(screenX(v), screenY(v));
		}
		canvas.drawPath(path, routePaint);
	}

	void drawPath(Vector points, Canvas canvas) {
		drawPath(points, trackPaint, canvas);
		// Single points skip breaks exactly as the line does.
		if (showPoints)
			synchronized (points) {
				for (int i = 0; i < points.size(); i++) {
					Vector2D v = (Vector2D) points.elementAt(i);
					if (!Double.isInfinite(v.x) && v.x != Double.MAX_VALUE)
						canvas.drawCircle(screenX(v), screenY(v), MapView.dpToPixels(2), trackPaint);
				}
			}
	}

	/** A polyline that breaks at infinite or Double.MAX_VALUE points. */
	void drawPath(Vector points, Paint paint, Canvas canvas) {
		Path path = new Path();
		boolean open = false;
		synchronized (points) {
			for (int i = 0; i < points.size(); i++) {
				Vector2D v = (Vector2D) points.elementAt(i);
				// A break ends the current stretch, and the next real point starts a new one with
				// moveTo. For example, A, B, break, C, D draws A to B and C to D, with no line
				// from B to C.
				if (Double.isInfinite(v.x) || v.x == Double.MAX_VALUE) {
					open = false;
				} else if (open) {
					path.lineTo(screenX(v), screenY(v));
				} else {
					path.moveTo(screenX(v), screenY(v));
					open = true;
				}
			}
		}
		canvas.drawPath(path, paint);
	}

	/** Pauses (intervals) or laps (numbered) as small squares. */
	void drawMarkers(Vector items, PointType type, int color, Canvas canvas) {
		int size = MapView.dpToPixelsInt(8);
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				Locatable l = (Locatable) items.elementAt(i);
				Vector2D v = l.projectPosition(position);
				float x = screenX(v), y = screenY(v);
				markerPaint.setColor(color);
				canvas.drawRect(x - size / 2f, y - size / 2f, x + size / 2f, y + size / 2f, markerPaint);
				// The second rect draws the outline with the grid's stroke paint.
				canvas.drawRect(x - size / 2f, y - size / 2f, x + size / 2f, y + size / 2f, gridPaint);
				if (l instanceof Lap && (showLabels || valueLabels)) {
					Lap lap = (Lap) l;
					// The start distance is divided by 1000 before formatting, as everywhere
					// GeoFormat.formatDistance is used here.
					String label = valueLabels ? GeoFormat.formatDistance(lap.startDistance / 1000) : String.valueOf(lap.index);
					canvas.drawText(label, x + size, y, textPaint);
				}
				// Laps pass a null type, so only pauses get hit boxes here.
				if (type != null) addEntry(x, y, size, type, l);
			}
		}
	}

	void drawStartEnd(TrainingProfile tp, Canvas canvas) {
		Vector points = tp.getPlotPoints();
		Vector2D first = null, last = null;
		synchronized (points) {
			for (int i = 0; i < points.size(); i++) {
				Vector2D v = (Vector2D) points.elementAt(i);
				// Breaks are skipped, so first and last are real points.
				if (v.x == Double.MAX_VALUE) continue;
				if (first == null) first = v;
				last = v;
			}
		}
		if (first == null) return;
		float r = MapView.dpToPixels(6);
		markerPaint.setColor(Color.RED);
		// The end is drawn before the start, so the start shows on top when the track returns to
		// its beginning.
		canvas.drawCircle(screenX(last), screenY(last), r, markerPaint);
		markerPaint.setColor(Color.GREEN);
		canvas.drawCircle(screenX(first), screenY(first), r, markerPaint);
		// Only the start gets a hit box, and it carries the training's first position.
		addEntry(screenX(first), screenY(first), (int) (2 * r), PointType.StartingPoint, tp.getFirstPosition());
	}

	void drawWaypoints(WaypointList wl, Canvas canvas) {
		int size = MapView.dpToPixelsInt(24);
		synchronized (wl) {
			for (int i = 0; i < wl.size(); i++) {
				Waypoint wp = (Waypoint) wl.elementAt(i);
				Vector2D v = wp.computeGeoFrom(position);
				float x = screenX(v), y = screenY(v);
				// Skips waypoints farther from the view centre than the view's diagonal; that
				// still covers every corner at any rotation.
				if (Math.hypot(x - left - width / 2f, y - top - height / 2f) > Math.hypot(width, height))
					continue;
				// Icons are looked up as "wp_" plus the waypoint's kind; without one, a magenta
				// dot is drawn instead.
				BitmapIcon icon = ImageManager.getInstance().loadImage("wp_" + wp.kind, false);
				if (icon != null) {
					icon.draw(canvas, new SizedRect((int) x - size / 2, (int) y - size / 2, size, size));
				} else {
					markerPaint.setColor(Color.MAGENTA);
					canvas.drawCircle(x, y, size / 4f, markerPaint);
				}
				if (showLabels) canvas.drawText(wp.name, x + size / 2f, y, textPaint);
				addEntry(x, y, size, PointType.Waypoint, wp);
			}
		}
	}

	/** A line from the own position to the point the route guides to, with its distance. */
	void drawNaviInfo(RouteTrack r, Canvas canvas) {
		Vector2D target = r.getCurrentTile();
		Vector2D me = project(userPosition(), position);
		// Without a fix nothing is drawn.
		if (userPosition().isZero()) return;
		Paint p = strokePaint(Color.RED, 2);
		canvas.drawLine(screenX(me), screenY(me), screenX(target), screenY(target), p);
		if (showHints)
			canvas.drawText(GeoFormat.formatDistance(Math.hypot(target.x - me.x, target.y - me.y) / 1000) + " "
					+ GeoFormat.distanceUnitSymbol(), screenX(target), screenY(target), textPaint);
	}

	/** The own position with a line along the course. */
	void drawPosition(TrainingProfile tp, Canvas canvas) {
		GeoPoint me = userPosition();
		if (me.isZero()) return;
		Vector2D v = project(me, position);
		float x = screenX(v), y = screenY(v), r = MapView.dpToPixels(7);
		if (tp.getCurrentPoint() != null) {
			double a = Math.toRadians(tp.getCurrentPoint().course);
			// Course 0 points up. x uses sine and y minus cosine because canvas y grows downwards;
			// the line is three radii long.
			canvas.drawLine(x, y, (float) (x + 3 * r * Math.sin(a)), (float) (y - 3 * r * Math.cos(a)), strokePaint(Color.BLACK, 2));
		}
		markerPaint.setColor(Color.RED);
		canvas.drawCircle(x, y, r, markerPaint);
	}

	void addEntry(float x, float y, int size, PointType type, Object data) {
		synchronized (entries) {
			// Boxes are stored relative to the view and centred on the marker, matching the
			// coordinates findEntry compares against.
			entries.add(new LocationEntry(new SizedRect((int) x - left - size / 2, (int) y - top - size / 2, size, size), type, data));
		}
	}

	/** Markers for a report: pauses or photo places, numbered when labels are shown. */
	public void drawOverlay(Canvas canvas, Vector items, int firstNumber, GeoPoint reference) {
		// Sets the reference as drawTrack does, but draws without rotating the canvas or recording
		// hit boxes.
		position = reference;
		origin = project(center, position);
		int size = MapView.dpToPixelsInt(8);
		markerPaint.setColor(Color.YELLOW);
		for (int i = 0; i < items.size(); i++) {
			Vector2D v = ((Locatable) items.elementAt(i)).projectPosition(position);
			canvas.drawCircle(screenX(v), screenY(v), size / 2f, markerPaint);
			// Numbers continue after firstNumber, so firstNumber 4 labels the items 5, 6 and so
			// on.
			if (showLabels) canvas.drawText(String.valueOf(firstNumber + i + 1), screenX(v) + size, screenY(v), textPaint);
		}
	}

	/** The compass: a needle pointing north in the control box. */
	public void drawOverlays(Canvas canvas) {
		// Nothing is drawn until setControlBounds has given a positive size.
		if (!showCompass || controlSize <= 0) return;
		float cx = left + controlX + controlSize / 2f, cy = top + controlY + controlSize / 2f, r = controlSize * 0.35f;
		// The needle turns against the map's rotation, so it keeps pointing north on a turned map.
		double a = Math.toRadians(-rotation);
		Point tip = new Point((int) (cx + r * Math.sin(a)), (int) (cy - r * Math.cos(a)));
		// The base points lie a third of the radius to each side, perpendicular to the needle.
		Point b1 = new Point((int) (cx + r / 3 * Math.cos(a)), (int) (cy + r / 3 * Math.sin(a)));
		Point b2 = new Point((int) (cx - r / 3 * Math.cos(a)), (int) (cy - r / 3 * Math.sin(a)));
		markerPaint.setColor(Color.RED);
		u.C(canvas, tip, b1, b2, markerPaint);
	}

	/** A scale bar and the copyright of the tile source along the bottom of the view. */
	public void drawFooter(Canvas canvas) {
		if (width <= 0 || height <= 0) return;
		float y = top + height - MapView.dpToPixels(4), x = left + MapView.dpToPixels(4);
		double step = gridStep();
		// The bar is step / scale pixels long, about 100 dp, since gridStep chose step for that
		// length.
		canvas.drawLine(x, y, (float) (x + step / scale), y, strokePaint(Color.BLACK, 2));
		canvas.drawText(GeoFormat.formatDistance(step / 1000) + " " + GeoFormat.distanceUnitSymbol(), x,
				y - MapView.dpToPixels(4), textPaint);
		if (showOpenStreetMap && osmTilesType != null) {
			AtlasMetadata source = MapSources.getInstance().getSource(osmTilesType);
			if (source != null && source.copyright != null) {
				float w = textPaint.measureText(source.copyright);
				// Right-aligned with a 4 dp margin, on the same baseline as the scale bar.
				canvas.drawText(source.copyright, left + width - w - MapView.dpToPixels(4), y, textPaint);
			}
		}
	}
}
