/*
 * Draws a scrolling chart of one tracked metric against distance or elapsed time, with a button in
 * the top-right corner that opens the diagram settings screen. loadSettings copies the axis
 * choices, window widths and follow/autoscale flags from the user profile into fields. onDraw
 * rebuilds the chart points from the tracker on every frame and hands them to a GraphRenderer. For
 * altitude it also overlays points built from the current route and widens the axis limits to fit
 * them. Arrow keys and horizontal drags move scrollOffset, which is only used when followCurrent
 * is off.
 */
package de.alsanor.rungps_uv_full.j.a.f.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import app.geo.units.DistanceUnit;
import app.geo.units.GeoFormat;
import app.config.AppConfig;
import app.core.AppCore;
import app.graph.chart.ChartBuilder;
import app.graph.chart.GraphPointBuilder;
import app.graph.chart.GraphRenderer;
import app.graph.chart.MetricType;
import app.graph.chart.XAxisMode;
import app.text.Strings;
import app.ui.container.ComponentGroup;
import app.ui.geometry.SizedRect;
import app.ui.listener.ClickListener;
import app.ui.widget.ImageToggle;
import app.settings2.UserProfile;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import de.alsanor.rungps_uv_full.gui.route.DiagramSettings;
import ui.skin.Skin;

import java.util.Vector;

public class TrainingDiagramView extends ComponentGroup implements
		ClickListener {

	ImageToggle mapButton = new ImageToggle();
	GraphRenderer series = new GraphRenderer();
	XAxisMode xAxisType = XAxisMode.distance;
	MetricType yAxisType = MetricType.speed;

	/**
	 * When true, onDraw passes -1 instead of scrollOffset to the point builders, and onTouchMove
	 * ignores drags.
	 */
	boolean followCurrent = true;
	boolean autoscale = false;
	/**
	 * Width of the visible x window: timeRange in time mode, distanceRange in distance mode;
	 * loadSettings overwrites both.
	 */
	int timeRange = 3 * 60, distanceRange = 500;
	/**
	 * scrollOffset is in x-axis units; touchStartX holds the pointer x of the last drag step, so
	 * each move applies only the new delta.
	 */
	int scrollOffset = 0, touchStartX, buttonSize;
	boolean dragging = false;
	int textSize = (int) MapView.scaleFloat(10);
	Paint paint = new Paint();

	public TrainingDiagramView() {
		buttonSize = MapView.dpToPixelsInt(36);
		setBackgroundColor(Skin.getColor("diagramBG"));

		mapButton.loadImage("mapConfig");
		mapButton.setListener(this);
		this.addChild(mapButton);
		loadSettings();
		
		// This runs after setBackgroundColor, so the fill paint takes the diagram background
		// color.
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Re-read from the profile at construction, and available to be called again after the
	 * settings change.
	 */
	public void loadSettings() {
		UserProfile p = AppCore.getInstance().getUserProfile();
		XAxisMode t0 = xAxisType;
		xAxisType = (p.getExtendedInt(
				"diagramXTypeInt", 0) == 0) ? XAxisMode.distance
				: XAxisMode.time;
		// The offset is measured in the old axis's units, so it is meaningless after switching
		// between distance and time.
		if (t0 != xAxisType)
			scrollOffset = 0;
		// Codes 0 to 6 select a metric; any other code leaves yAxisType as it was.
		int y = p.getExtendedInt("diagramYTypeInt", 0);
		if (y == 0)
			yAxisType = MetricType.speed;
		if (y == 1)
			yAxisType = MetricType.altitude;
		if (y == 2)
			yAxisType = MetricType.heartRate;
		if (y == 3)
			yAxisType = MetricType.cadence;
		if (y == 4)
			yAxisType = MetricType.temperature;
		if (y == 5)
			yAxisType = MetricType.dilution;
		if (y == 6)
			yAxisType = MetricType.pace;
		
		int v = p.getExtendedInt("diagramXRangeTimeInt", 0);
		timeRange = DiagramSettings.getIntervalSeconds(v);
		v = p.getExtendedInt("diagramXRangeDistanceInt", 0);
		distanceRange = 500;
		// Code 2 and any unlisted code fall to the default of 1000; code 8 gives
		// Integer.MAX_VALUE, which onDraw treats as an unbounded window.
		switch (v) {
		case 0:
			distanceRange = 250;
			break;
		case 1:
			distanceRange = 500;
			break;
		case 3:
			distanceRange = 2000;
			break;
		case 4:
			distanceRange = 3 * 1000;
			break;
		case 5:
			distanceRange = 5 * 1000;
			break;
		case 6:
			distanceRange = 10 * 1000;
			break;
		case 7:
			distanceRange = 20 * 1000;
			break;
		case 8:
			distanceRange = Integer.MAX_VALUE;
			break;
		default:
			distanceRange = 1000;
			break;
		}
		// In miles mode the preset is divided by 0.621371, for example 500 becomes (int) 804.67 =
		// 804; the unbounded value is skipped.
		if(GeoFormat.distanceUnit == DistanceUnit.MILES) {
			if(distanceRange != Integer.MAX_VALUE)
		distanceRange = 	(int)(distanceRange / 0.621371);
		}

		followCurrent = p
				.getExtendedBoolean("diagramFollowBool", true);
		autoscale = p.getExtendedBoolean(
				"diagramAutoscaleBool", false);
	}

	@Override
	public void onClick(Widget w) {
		if (w == mapButton)
			MapView.getInstance().setScreen(
					new DiagramSettings(this), true);
	}

	@Override
	public boolean onKeyUp(char unicode, int keyCode, boolean alt) {
		// Key 8 opens the same settings screen as the corner button.
		if (keyCode == KeyEvent.KEYCODE_8) {
			MapView.getInstance().setScreen(
					new DiagramSettings(this), true);
			return true;
		}
		return false;
	}
	
	@Override
	public void onDraw(Canvas g) {
		fillRect(g, backgroundColor); 

		ChartBuilder b = new ChartBuilder(AppCore.getInstance().getTracker());

		int maxRange = ((xAxisType == XAxisMode.distance) ? distanceRange : timeRange);
		// An offset of -1 asks the builder for the newest window instead of a scrolled position.
		Vector v = b.buildPoints(xAxisType, yAxisType, 
				followCurrent ? -1 : scrollOffset, maxRange, autoscale);
		int ymax = b.getMaximum(), ymin = b.getMinimum(), xmin = b.getCutoff(), xmax = b.getEndTime();
		Vector v2 = new Vector();
		// Only the altitude chart gets a second series, built from the route the navigator
		// currently holds.
		if (yAxisType == MetricType.altitude) {
		GraphPointBuilder b2 = new GraphPointBuilder(AppCore.getInstance().getRouteNavigator()
				.getRoute(), AppCore.getInstance().getTracker());
		v2 = b2.buildPoints(xAxisType, yAxisType, 
				followCurrent ? -1 : scrollOffset, maxRange, autoscale);
		if(v2 != null && v2.size() > 0) {
		
		// If the tracker chart has no x range (both limits 0), the route's x range is used
		// instead.
		if(xmin == 0 && xmax == 0) {
			xmin = b2.getStartX();
			xmax = b2.getEndX();
		}
		
		// With an unbounded window, the x range becomes the union of the track and route ranges.
		if(maxRange == Integer.MAX_VALUE) {
			xmin = Math.min(xmin, b2.getStartX());
			xmax = Math.max(xmax, b2.getEndX());			
		}

		// With no tracker points, these inverted limits (-100 above, 8000 below) make the next two
		// checks take the route's maximum and minimum Y unless they fall outside those limits.
		if(v == null || v.size()==0) {
			ymax = -100;
			ymin = 8000;
		}

		// extend again below highest point and over lowest point of Elevation 
		if(ymax<b2.getMaxY()) ymax = b2.getMaxY();
		if(ymin> b2.getMinY()) ymin = b2.getMinY();

		} // minimum size >0
			
		}
		
		String yunit;
		// unit label by metric declaration order
		switch (yAxisType.ordinal()) {
		case 0:
			yunit = Strings.get(63) + " "
					+ GeoFormat.speedUnitSymbol();
			break;
		case 1:
			yunit = Strings.get(25)
					+ " " + GeoFormat.heightUnitSymbol();
			break;
		case 2:
			yunit = Strings.get(641) + " " + "bpm";
			break;
		case 3:
			yunit = Strings.get(386);
			break;
		case 4:
			yunit = Strings.get(
					652);
			break;
		case 5:
			yunit = Strings.get(642) + " " + "\u00b0C";
			break;
		case 6:
			yunit = Strings.get(330) + " " + "min/"
					+ GeoFormat.distanceUnitSymbol();
			break;
		default:
			yunit = "";
			break;
		}

		// Speed, dilution, temperature and cadence are passed with divisor 10 and one decimal;
		// pace with divisor 100 and a "0:00" format; all other metrics with divisor 1.
		int ypdiv = 1;
		String yFormat = "0";
		if (yAxisType == MetricType.speed || yAxisType == MetricType.dilution
				|| yAxisType == MetricType.temperature || yAxisType == MetricType.cadence) {
			ypdiv = 10;
			yFormat = "0.0";
		}
		if (yAxisType == MetricType.pace) {
			ypdiv = 100;
			yFormat = "0:00";
		}

		int xCurrent = 0;
		// Marker position: tracker distance in distance mode, or stopwatch elapsed milliseconds
		// divided by 1000 in time mode.
		if (xAxisType == XAxisMode.distance) {
			xCurrent = (int) AppCore.getInstance().getTracker().distance;
		} else
			xCurrent = (int) (AppCore.getInstance().getTracker().getStopwatch()
					.getPrimaryDifferenceNow() / 1000);

		g.drawRect(SizedRect.fromSize(
				left, top, width, height), paint);
		g.save();
		// The clip keeps the graph and the button inside this view; restore undoes it for later
		// drawing.
		g.clipRect(left, top, width + left, height + top);

		series.setMetric(yAxisType);
		series.setOrigin(left, top);
		// Record low, record high and last value come from the same builder that produced the main
		// points.
		series.setLimits(b.getRecordLow(), b.getRecordHigh(), b
				.getLastValue());
		series.drawGraph(g, xmin, xmax, ymin, ymax, xCurrent, v, v2,
				yunit, width, height, textSize, xAxisType,
				yFormat, ypdiv);

		mapButton.onDraw(g);

		g.restore();

	}

	@Override
	public boolean onKeyDown(char unicode, int keyCode, boolean alt) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			int range = xAxisType == XAxisMode.distance ? distanceRange
					: timeRange;
			// Each arrow press moves the window by half its width, for example 250 for a 500
			// window.
			scrollOffset -= range / 2;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			int range = xAxisType == XAxisMode.distance ? distanceRange
					: timeRange;
			scrollOffset += range / 2;
			return true;
		} else
			return false;
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		// While AppConfig.licensed is set (the lock button on TrainingProfileScreen writes it),
		// touch input is refused.
		if (AppConfig.licensed)
			return false;

		// The child button gets the touch first; a drag only starts inside this view's bounds.
		if (super.onTouchDown(x, y))
			return true;
		if (!contains2(x, y))
			return false;
		dragging = true;
		touchStartX = x;
		return true;
	}

	@Override
	public boolean onTouchMove(int x, int y) {
		if (AppConfig.licensed)
			return false;

		if (super.onTouchMove(x, y))
			return true;

		if (dragging && !followCurrent) {
			int dx = x - touchStartX;
			// The pixel delta is divided by the renderer's x scale to turn it into axis units;
			// dragging right lowers the offset.
			scrollOffset -= (int) (dx / series.getXScale());
			touchStartX = x;
		}
		return true;
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if (AppConfig.licensed)
			return false;

		dragging = false;
		return super.onTouchUp(x, y);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// The settings button is a square of buttonSize pixels at the top-right corner.
		mapButton.setBounds(x + w - buttonSize, y, buttonSize,
				buttonSize);
	}

}
