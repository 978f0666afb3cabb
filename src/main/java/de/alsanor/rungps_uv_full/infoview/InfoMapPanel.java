/*
 * A widget that shows one metric, looked up in MetricRegistry by the key stored in title; the
 * lookup is repeated on every call, so a changed registry entry takes effect at once. If the
 * metric has a child view, drawing, keys, touches, scrolling, background color and bounds all go
 * to that view; type id 9 draws the shared map painter clipped to the panel, type id 10 builds and
 * draws a chart of the tracker's data, and anything else draws a background bitmap with title,
 * unit and the value in the largest font that fits. onTouchDown records where and when a press
 * began so onTouchUp can tell a long press, which opens the field's settings, from a tap.
 * applyStyle configures the static map painter shared by all panels.
 */
package de.alsanor.rungps_uv_full.infoview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.config.AppConfig;
import app.graph.chart.ChartBuilder;
import app.graph.chart.GraphPointBuilder;
import app.graph.chart.GraphRenderer;
import app.graph.chart.MetricType;
import app.graph.chart.XAxisMode;
import app.map.model.FollowMode;
import app.map.model.MapPainter;
import app.map.model.MarkerColors;
import app.map.navigation.RouteTrack;
import app.text.Strings;
import app.core.AppCore;
import app.settings2.UserProfile;
import app.map.images.MapSources;
import app.activity2.TrainingProfile;
import app.geo.units.CoordinateFormat;
import app.geo.units.GeoFormat;
import d.a.a.a.map.MapView;
import app.ui.container.ComponentGroup;
import app.ui.calendar.InputDialog;
import app.ui.geometry.SizedRect;
import app.net.BitmapView;
import ui.skin.Skin;
import app.ui.widget.BaseWidget;
import de.alsanor.rungps_uv_full.dialogs.ProUpgradeHelper;
import de.alsanor.rungps_uv_full.gui.route.EditRouteScreen;
import de.alsanor.rungps_uv_full.gui.main.infoview.menu.ReturnToParentMenu;

import java.util.Date;
import java.util.Vector;

public class InfoMapPanel extends BaseWidget {

	Paint cornerPaint = new Paint();
	int markerColor = Skin.getColor("infoButtonMarker");
	int buttonInvColor = Skin.getColor("infoButtonFGInv");
	int buttonColor = Skin.getColor("infoButtonFG");
	Paint titlePaint = new Paint();
	Paint valuePaint = new Paint();
	/**
	 * Five ever smaller fallbacks for valuePaint; setBounds sizes all six from the panel height,
	 * from 0.54 down to 0.17 of it.
	 */
	Paint valuePaint2 = new Paint();
	Paint valuePaint3 = new Paint();
	Paint valuePaint4 = new Paint();
	Paint valuePaint5 = new Paint();
	Paint valuePaint6 = new Paint();
	Paint blackPaint = new Paint();
	Paint backgroundPaint = new Paint();
	BitmapView bitmapView;
	String value;
	String title7, unit;
	BitmapView backgroundImage;
	/**
	 * Shared by every panel: the map branch of onDraw sets its bounds from the current panel
	 * before each draw, and applyStyle sets its display options for all panels at once.
	 */
	static MapPainter mapRenderer = new MapPainter();
	static GraphRenderer infoRenderer = new GraphRenderer();
	static int margin = (int) MapView.scaleFloat(9);

	MetricRegistry infoRegistry = MetricRegistry.getInstance();

	/**
	 * Type id whose background bitmap is loaded; starting at 0 means the bitmap is built on the
	 * first text draw and rebuilt only when the item's type id changes.
	 */
	int lastType = 0;
	/**
	 * Reset to MIN_VALUE, with pressTime reset to 0, after each touch up; with pressTime 0 the
	 * elapsed time is far above 15000 ms, so a release with no recorded press never counts as a
	 * long press.
	 */
	int downX = Integer.MIN_VALUE;
	int downY = Integer.MIN_VALUE;
	boolean pressed = false;
	long pressTime = 0;

	/**
	 * Opens the settings for this field unless ProUpgradeHelper shows its dialog (returns true):
	 * keys starting with "infoButtonUsc" get an EditRouteScreen, all others a ReturnToParentMenu
	 * without child; with licenseLevel 4 nothing opens.
	 */
	@Override
	public void notifyListener() {
		if(ProUpgradeHelper.showProUpgradeDialog()) return;

		if (AppConfig.licenseLevel != 4) {
			if(title.startsWith("infoButtonUsc")) {
				EditRouteScreen er = new EditRouteScreen(title,false, false);
				MapView.getInstance().setScreen(er, true);			
			}
			else 
			{
				ReturnToParentMenu menu = new ReturnToParentMenu(title, false);
				menu.setChild(null);
				MapView.getInstance().setScreen(menu, true);
			}

		}
	}

	/**
	 * Ignored when AppConfig.licensed is set. A release counts as a long press when 1500 to 15000
	 * ms passed since onTouchDown and, if a child view exists, the finger moved under 10 dp on
	 * each axis; e.g. down at 0 ms and up at 2000 ms with 4 dp drift opens settings, while up at
	 * 800 ms goes to the child view.
	 */
	@Override
	public boolean onTouchUp(int x, int y) {
		if(AppConfig.licensed) return false;
		boolean handled = false;

		long time = (new Date()).getTime();
		// A panel whose title has no registered metric is treated as a panel without a child
		// view.
		InfoItem info = infoRegistry.getMetricForPreference(title);

		ComponentGroup child = info != null ? info.getMapView() : null;

		if (pressed == true) {
			pressed = false;
		}

		// Only releases inside the panel act; outside ones just clear the touch state below.
		if (contains2(x, y)) {
			// a long press opens the settings of this field
			if (((time - pressTime > 1500 && (time - pressTime < 15000)))
					&& (child == null || (Math.abs(downX - x) < MapView
							.dpToPixelsInt(10) && Math.abs(downY - y) < MapView
							.dpToPixelsInt(10)))) {
				handled = true;
				notifyListener();
			} else if (child != null) {
				info.getMapView().onTouchUp(x, y);
				handled = true;
			} else {
				// A short tap on a plain text field shows the hint dialog once, then stores
				// "infoButtonHint" so later taps skip it; the tap is reported as handled either
				// way.
				UserProfile u_profile = AppCore.getInstance().getUserProfile();
				if(AppConfig.licenseLevel!=4) {
					if(!u_profile.getExtendedBoolean("infoButtonHint", false)) {
						MapView.getInstance().setScreen(new InputDialog(1, "", Strings.get(465), Strings.get(464)), true);
						handled = true;
						u_profile.setExtendedParameter("infoButtonHint", "true");
					}
				}
				handled = true;
			}

		}

		// Clearing the press data here keeps a later release from being matched against this
		// press.
		downX = Integer.MIN_VALUE;
		downY = Integer.MIN_VALUE;
		pressTime = 0;
		return handled;
	}

	@Override
	public void setPressed(boolean pressed) {
		if (this.pressed != pressed) {
		}
		this.pressed = pressed;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Read once so every branch of this draw sees the same pressed state.
		boolean pressed = this.pressed;

		if (width == 0 || height == 0)
			return;

		InfoItem info = infoRegistry.getMetricForPreference(title);
		if (info != null) {
			if (info.getMapView() != null) {
				info.getMapView().onDraw(canvas);

				// While pressed, a child view gets 10 dp corner brackets in markerColor, each
				// inset 1 px from the panel edge.
				if (pressed) {
					int lineLength = MapView.dpToPixelsInt(10);
					cornerPaint.setColor(markerColor);
					canvas.drawLine(left + 1, top + 1, left + lineLength, top + 1, cornerPaint);
					canvas.drawLine(left + 1, top + 1, left + 1, top + lineLength, cornerPaint);
					canvas.drawLine(left + width - 2, top + 1, left + width - lineLength - 1, top + 1, cornerPaint);
					canvas.drawLine(left + width - 2, top + 1, left + width - 2, top + lineLength, cornerPaint);
					canvas.drawLine(left + 1, top + height - 2, left + 1, top + height - lineLength - 1, cornerPaint);
					canvas.drawLine(left + 1, top + height - 2, left + lineLength, top + height - 2, cornerPaint);
					canvas.drawLine(left + width - 2, top + height - 2, left + width - lineLength - 1, top + height - 2, cornerPaint);
					canvas.drawLine(left + width - 2, top + height - 2, left + width - 2, top + height - lineLength - 1, cornerPaint);
					
				}

				return;
			} else if (info.getTypeId() == 9) {
				if (width == 0 || height == 0)
					return;

				// A pressed map panel is just filled black.
				if (pressed) {
					Paint p = new Paint();
					p.setColor(0xff000000);
					p.setStyle(Paint.Style.FILL);
					canvas.drawRect(new android.graphics.Rect(left, top,
							left + width - 1, top + height - 1), p);
					return;
				}

				InfoItem item = infoRegistry.getMetricForPreference(title);
				int focusLevel = 15;
				if (item != null)
					focusLevel = item.getFocusLevel();

				AppCore appCore = AppCore.getInstance();
				mapRenderer.setLeft(left);
				mapRenderer.setTop(top);
				mapRenderer.setWidth(width);
				mapRenderer.setHeight(height);

				// A focus level of 0 shows the whole track in FollowMode.Full; any other value
				// follows in Focus mode at that zoom level.
				if (focusLevel == 0) {
						
						mapRenderer.followEnabled = true;
					mapRenderer.setMode(FollowMode.Full);
				} else {
					mapRenderer.followEnabled = true; 
					
					mapRenderer.setMode(FollowMode.Focus);
					mapRenderer.setZoomLevel(focusLevel);
				}

				mapRenderer.setSource(appCore.getTracker(),
						appCore.getRouteNavigator().getRoute());
				
				// The clip keeps map drawing inside the panel; restore removes it again for the
				// widgets drawn after this one.
				canvas.save();
				canvas.clipRect(left,top,left+width,top+height);
				mapRenderer.draw(appCore.getTracker(),
						appCore.getWaypoints(), appCore.getRouteNavigator(),
						appCore.getTrailIndex(), canvas);
				canvas.restore();

				return;

			} else if (info.getTypeId() == 10) {
				// The x axis shows time unless the value type below switches it to distance.
				XAxisMode mode = XAxisMode.time;

				if (width == 0 || height == 0)
					return;
				if (pressed) {
					canvas.drawRect(SizedRect.fromSize(left,top,width,height), blackPaint);
					return;
				}

				TrainingProfile tmpTrainingsProfile = AppCore.getInstance()
						.getTracker();
				ChartBuilder tmpTrainingChart = new ChartBuilder(
						tmpTrainingsProfile);

				InfoItem item = infoRegistry.getMetricForPreference(title);
				if (item == null)
					return;

				final MetricType fgeoprofile = MetricType.altitude;
				String unit = null;
				MetricType type = item.getValueType();
				int maxDistance = 300;
				boolean logX = false;
				String format;
				int divisor;

				// Picks unit, number format and divisor for drawGraph per value type, plus
				// maxDistance used when the item is descending; e.g. ordinal 1 gives the height
				// unit, a distance axis, window 1000, format "0" and divisor 1.
				switch (type.ordinal()) {
				case 0:
					unit = GeoFormat.speedUnitSymbol();
					format = "0.0";
					divisor = 10;
					maxDistance = 300;
					break;
				case 1:
					unit = GeoFormat.heightUnitSymbol();
					maxDistance = 1000;
					mode = XAxisMode.distance;
					format = "0";
					divisor = 1;
					break;
				case 2: {
					CoordinateFormat units = GeoFormat.coordFormat;
					unit = "bpm";
					format = "0";
					divisor = 1;
					break;
				}
				case 3:
					unit = Strings.get(386);
					format = "0.0";
					divisor = 10;
					maxDistance = 300;
					break;
				case 4:
					unit = Strings.get(652);
					format = "0.0";
					divisor = 10;
					maxDistance = 300;
					break;
				case 5: {
					CoordinateFormat units = GeoFormat.coordFormat;
					unit = "\u00b0C";
					format = "0.0";
					divisor = 10;
					maxDistance = 300;
					break;
				}
				case 6: {
					CoordinateFormat units = GeoFormat.coordFormat;
					unit = new StringBuilder("min/")
							.append(GeoFormat.distanceUnitSymbol())
							.toString();
					format = "0:00";
					divisor = 100;
					maxDistance = 300;
					break;
				}
				// Unlisted value types use a distance axis with window 0 and whole numbers.
				default:
					maxDistance = 0;
					mode = XAxisMode.distance;
					format = "0";
					divisor = 1;
					break;
				}
				// Descending items pass -1 and maxDistance as the two bounds to buildPoints,
				// others 0 and Integer.MAX_VALUE; e.g. a descending speed item passes (-1, 300).
				boolean descending = item.isDescending();

				Vector graphData = tmpTrainingChart.buildPoints(mode,
						type, descending ? -1 : 0,
						descending ? maxDistance : Integer.MAX_VALUE, logX);

				// The y range and x range start from the tracker chart and may be widened by the
				// route data below.
				int graphMax = tmpTrainingChart.getMaximum();
				int graphMin = tmpTrainingChart.getMinimum();
				int min_x = tmpTrainingChart.getCutoff();
				int max_x = tmpTrainingChart.getEndTime();

				Vector secondaryData = new Vector();

				// the altitude profile also shows the loaded route
				if (type == fgeoprofile) {
					RouteTrack loadedRoute = AppCore.getInstance()
							.getRouteNavigator().getRoute();
					TrainingProfile loadedTrainingsProfile = AppCore
							.getInstance().getTracker();

					GraphPointBuilder graphPointBuilder = new GraphPointBuilder(
							loadedRoute, loadedTrainingsProfile);
					secondaryData = graphPointBuilder.buildPoints(mode, type,
							descending ? -1 : 0,
							descending ? maxDistance : Integer.MAX_VALUE, logX);
					// Route points extend the chart: an x range of 0 to 0 from the tracker is
					// replaced by the route's, and with no tracker points the -100/8000 start
					// values let the route's extremes win; e.g. a route from 120 to 450 with no
					// track gives graphMin 120 and graphMax 450.
					if (secondaryData != null && secondaryData.size() > 0) {
						if (min_x == 0 && max_x == 0) {
							min_x = graphPointBuilder.getStartX();
							max_x = graphPointBuilder.getEndX();
						}

						if(graphData == null || graphData.size() == 0) {
							graphMax = -100;
							graphMin = 8000;
						}

						if (graphMax < graphPointBuilder.getMaxY())
							graphMax = graphPointBuilder.getMaxY();

						if (graphMin > graphPointBuilder.getMinY())
							graphMin = graphPointBuilder.getMinY();

					}
				}
				TrainingProfile tProfile = AppCore.getInstance().getTracker();

				// The current position on the x axis is the tracker's distance on a distance axis,
				// otherwise the stopwatch difference divided by 1000.
				int tmpActualX = mode == XAxisMode.distance ? (int) tProfile.distance
						: (int) (tProfile.getStopwatch().getPrimaryDifferenceNow() / 1000L);

				// The background is filled first, then the shared renderer gets this panel's
				// origin, metric and record limits before drawing, since other panels reuse it.
				canvas.drawRect(SizedRect.fromSize(left,top,width,height), backgroundPaint);
				infoRenderer.setOrigin(left, top);
				infoRenderer.setMetric(type);
				infoRenderer.setLimits(tmpTrainingChart.getRecordLow(),
						tmpTrainingChart.getRecordHigh(),
						tmpTrainingChart.getLastValue());
				infoRenderer.drawGraph(canvas, min_x, max_x,  graphMin,
						graphMax, tmpActualX, graphData, secondaryData, unit,
						width, height, margin, mode, format, divisor);

				return;
			}
		}

		// Without a registered metric the panel shows a "cannot load" placeholder, and the "empty"
		// metric supplies the value color.
		if (info == null) {
			title7 = "cannot load";
			value = "-";
			unit = "";
			info = MetricRegistry.getInstance().getMetric("empty");
		} else {
			// The bitmap name is "grb3_" plus the ViewNames entry at the type id, e.g. type id 1
			// loads "grb3_" + names[1]; it is rebuilt only when the type id changes.
			if (lastType != info.getTypeId()) {
				String n = new StringBuilder("grb3_")
						.append((ViewNames.names)[info.getTypeId()]).toString();
				bitmapView = new BitmapView(n, true);
				bitmapView.setBounds(left, top, width, height);
				lastType = info.getTypeId();
			}
			title7 = info.getTitle();
			value = info.getValueText();
			unit = info.getUnit();
		}
		canvas.save();
		canvas.clipRect(left,top,left+width,top+height);

		// Pressed panels show the black background image, others the type's bitmap once it is
		// loaded.
		drawBackground(canvas);
		if(pressed) backgroundImage.onDraw(canvas);
		else if(bitmapView != null) bitmapView.onDraw(canvas);

		if (valuePaint != null) {
			int color = info.getValueColor();

			Rect bounds = new Rect();
			// The title sits 8 dp from the left with its baseline one text height below the top;
			// ty also marks where the value area starts.
			titlePaint.getTextBounds(title7, 0, title7.length(), bounds);
			int ty = bounds.height();
			titlePaint.setColor(0xff888888);

			canvas.drawText(title7, left + MapView.dpToPixelsInt(8), top
					+ ty, titlePaint);
			// The unit is right-aligned 2 dp from the edge at mid height; with no unit a 3 dp gap
			// is kept in its place.
			int unitWidth = MapView.dpToPixelsInt(3);
			if (unit.length() > 0) {
				titlePaint.getTextBounds(unit, 0, unit.length(), bounds);
				unitWidth = bounds.width();
			}

			int tx = left + width - unitWidth	- MapView.dpToPixelsInt(2);
			canvas.drawText(unit, tx, top + height / 2, titlePaint);
			int maxWidth = width - MapView.dpToPixelsInt(3) - unitWidth;

			int maxHeight = height - ty;
			// Matches the dots the value would have in a locale that formats with commas.
			value = value.replace(',', '.');
			// use the next smaller font until the value fits
			Paint txp = this.valuePaint;
			txp.getTextBounds(this.value, 0, this.value.length(), bounds);
			int textWidth = bounds.width();
			int textHeight = bounds.height();

			// A font is kept when the value is narrower than maxWidth and no taller than the
			// panel; valuePaint6 is used even if the value still does not fit.
			if (textWidth >= maxWidth || textHeight > height) {
				txp = valuePaint2;
				txp.getTextBounds(this.value, 0, this.value.length(), bounds);
				textWidth = bounds.width();
				textHeight = bounds.height();
				if (textWidth >= maxWidth || textHeight > height) {
					txp = valuePaint3;
					txp.getTextBounds(this.value, 0, this.value.length(), bounds);
					textWidth = bounds.width();
					textHeight = bounds.height();
					if (textWidth >= maxWidth || textHeight > height) {
						txp = valuePaint4;
						txp.getTextBounds(this.value, 0, this.value.length(), bounds);
						textWidth =   bounds.width();
						textHeight = bounds.height();
						if (textWidth >= maxWidth || textHeight > height) {
							txp = valuePaint5;
							txp.getTextBounds(this.value, 0, this.value.length(), bounds);
							textWidth =   bounds.width();
							textHeight = bounds.height();
							if (textWidth >= maxWidth || textHeight > height) {
								txp = valuePaint6;
								txp.getTextBounds(this.value, 0, this.value.length(), bounds);
								textWidth = bounds.width();
								textHeight = bounds.height();
							}
						}
					}
				}
			}

			txp.setColor(color);
			// The value ends 2 dp left of the unit and is centered in the area below the title,
			// raised 1 dp; e.g. height 100, ty 12 and text height 40 put the baseline at top + 76
			// minus 1 dp, leaving 24 px above and below.
			canvas.drawText(this.value, tx - textWidth - MapView.dpToPixelsInt(2),
					(maxHeight - textHeight) / 2 + (top + ty + textHeight)
							- MapView.dpToPixelsInt(1), txp);

		}
		canvas.restore();
	}

	/**
	 * The key is kept in title and used for every registry lookup; text sizes are set later in
	 * setBounds, and backgroundPaint takes the background color current at construction.
	 */
	public InfoMapPanel(final String key) {
		this.title = key;
		backgroundImage = new BitmapView("grb3black", true);

		titlePaint.setAntiAlias(true);
		valuePaint.setAntiAlias(true);
		valuePaint2.setAntiAlias(true);
		valuePaint3.setAntiAlias(true);
		valuePaint4.setAntiAlias(true);
		valuePaint5.setAntiAlias(true);
		valuePaint6.setAntiAlias(true);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint2.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint3.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint4.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint5.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint6.setTypeface(Typeface.DEFAULT_BOLD);

		blackPaint.setColor(0xff000000);
		blackPaint.setStyle(Paint.Style.FILL);

		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Applies to every panel through the static painter: track, route, grid, hints and compass
	 * show only with licenseLevel 4, markers never, and the map tile and color settings come from
	 * the user profile with defaults true, the default map source, blue, green and gray.
	 */
	static public void applyStyle() {
		boolean visible = AppConfig.licenseLevel == 4;
		mapRenderer.showTrack = visible;
		mapRenderer.showRoute = visible;
		mapRenderer.showMarkers = false;
		mapRenderer.showGrid = visible;
		mapRenderer.showHints = visible;
		mapRenderer.showCompass = visible;

		UserProfile dataStore = AppCore.getInstance().getUserProfile();
		mapRenderer.showOpenStreetMap = dataStore.getExtendedBoolean(
				"showOpenStreetMap", true);
		mapRenderer.osmAutomaticDownload = dataStore.getExtendedBoolean(
				"osmAutomaticDownload", true);
		mapRenderer.osmTilesType = dataStore.getExtendedString("osmTilesType",
				MapSources.getInstance().getDefault().dirName);
		mapRenderer.showMapImages = dataStore.getExtendedBoolean(
				"showMapImages", true);

		mapRenderer.setColors(MarkerColors.fromName(dataStore
				.getExtendedString("trackColor", "blue")),MarkerColors.fromName(dataStore
				.getExtendedString("routeColor", "green")),MarkerColors.fromName(dataStore
				.getExtendedString("itmColor", "gray")));
	}

	/**
	 * Looked up afresh on each call, like everywhere else in this panel.
	 */
	public InfoItem getInfo() {
		return infoRegistry.getMetricForPreference(title);
	}

	public String getMetricKey() {
		return title;
	}

	/**
	 * Keys reach only a child view; returning false lets other widgets handle them.
	 */
	@Override
	public boolean onKeyDown(char key, int keyCode, boolean ctrl) {
		InfoItem info = infoRegistry.getMetricForPreference(title);
		if (info != null && info.getMapView() != null)
			return info.getMapView().onKeyDown(key, keyCode, ctrl);
		return false;
	}

	@Override
	public boolean onKeyUp(char key, int keyCode, boolean ctrl) {
		InfoItem info = infoRegistry.getMetricForPreference(title);
		if (info != null && info.getMapView() != null)
			return info.getMapView().onKeyUp(key, keyCode, ctrl);
		return false;

	}

	/**
	 * Ignored when licensed or outside the panel; otherwise marks the panel pressed and records
	 * position and time for onTouchUp, and a child view gets the press too.
	 */
	@Override
	public boolean onTouchDown(int x, int y) {
		if(AppConfig.licensed) return false;
		if (!contains2(x, y)) return false;

		pressed = true;
		downX = x;
		downY = y;

		InfoItem item = infoRegistry.getMetricForPreference(title);
		if (item != null && item.getMapView() != null) {
			item.getMapView().onTouchDown(x, y);
			pressTime = (new Date()).getTime();
			return true;
		}
		pressTime = (new Date()).getTime();
		return true;
	}

	/**
	 * Moves and scrolls reach only a child view; plain and chart panels report them unhandled.
	 */
	@Override
	public boolean onTouchMove(int x, int y) {

		InfoItem item = infoRegistry.getMetricForPreference(title);
		if (item != null && item.getMapView() != null) {
			boolean b = item.getMapView().onTouchMove(x, y);

			return b;
		}
		return false;
	}

	@Override
	public boolean onScroll(float distance) {
		InfoItem item = infoRegistry.getMetricForPreference(title);
		if (item != null && item.getMapView() != null) {
			boolean b = item.getMapView().onScroll(distance);

			return b;
		}
		return false;

	}

	/**
	 * The color is passed on to a child view so both keep the same background.
	 */
	@Override
	public void setBackgroundColor(int c) {
		super.setBackgroundColor(c);
		InfoItem item = infoRegistry.getMetricForPreference(title);
		if (item == null)
			return;
		ComponentGroup view = item.getMapView();
		if (view != null)
			view.setBackgroundColor(c);
	}

	/**
	 * A zero width or height leaves the layout as is; a child view takes the bounds itself and the
	 * text paints stay unsized, while other panels size their fonts from the height, e.g. 100 px
	 * gives 54, 47, 39, 31, 23 and 17 px.
	 */
	@Override
	public void setBounds(int t, int t1, int ft, int ft1) {
		super.setBounds(t, t1, ft, ft1);
		if (ft == 0 || ft1 == 0)
			return;

		InfoItem item = infoRegistry.getMetricForPreference(title);
		if (item != null && item.getMapView() != null) {
			item.getMapView().setBounds(t, t1, ft, ft1);
			return;
		}
		if (bitmapView != null) {
			bitmapView.setBounds(t, t1, ft, ft1);
		}

		backgroundImage.setBounds(t, t1, ft, ft1);
		titlePaint.setTextSize(MapView.scaleFloat(10));
		valuePaint.setTextSize(MapView.atLeastOne(ft1 * (float) 0.54));
		valuePaint2.setTextSize(MapView.atLeastOne(ft1 * (float) 0.47));
		valuePaint3.setTextSize(MapView.atLeastOne(ft1 * (float) 0.39));
		valuePaint4.setTextSize(MapView.atLeastOne(ft1 * (float) 0.31));
		valuePaint5.setTextSize(MapView.atLeastOne(ft1 * (float) 0.23));
		valuePaint6.setTextSize(MapView.atLeastOne(ft1 * (float) 0.17));
	}
}
