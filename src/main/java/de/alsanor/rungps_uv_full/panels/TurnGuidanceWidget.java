/*
 * Paints a navigation panel with a heading dial turned by the last sensor value, an optional goal
 * marker, the next turn icon with its distance, and a route position counter, and may call for the
 * background light to be released. On each repaint, onDraw pulls its data from AppCore: the
 * tracker's current point and stopwatch, and the RouteNavigator's route and remaining distance. It
 * returns early as soon as one of these is missing. pickTurnIcon maps a signed turn value to one
 * of six preloaded icons, and onTouchUp opens NavigationMenu2 when the panel is tapped while
 * AppConfig.licensed is false.
 */
package de.alsanor.rungps_uv_full.panels;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.media.session.u;

import app.config.AppConfig;
import app.location.model.Vector2D;
import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import app.core.AppCore;
import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;
import d.a.a.a.map.MapView;
import app.ui.container.ComponentGroup;
import app.ui.geometry.SizedRect;
import ui.image.BitmapIcon;
import ui.image2.ImageManager;
import ui.skin.Skin;
import app.util.TextBuilder;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.dialogs.NavigationMenu2;

public class TurnGuidanceWidget extends ComponentGroup {

	Paint titlePaint, smallTextPaint, headingTextPaint, panelPaint, arrowPaint, highlightPaint; 
	Paint turnOrangePaint, turnLightOrangePaint, turnRedPaint, turnLightRedPaint;
	/**
	 * Set to the middle of the drawn square on every onDraw and passed to each u.k call.
	 */
	Vector2D center;
	
	BitmapIcon headingBackgroundIcon, turnLeftIcon, turnRightIcon, 
		turnSlightLeftIcon, turnSlightRightIcon, turnSharpLeftIcon, turnSharpRightIcon;
	
	public TurnGuidanceWidget() {
		titlePaint = new Paint();
		smallTextPaint = new Paint();
		headingTextPaint = new Paint();
		panelPaint = new Paint();
		arrowPaint = new Paint();
		highlightPaint = new Paint();
		turnOrangePaint = new Paint();
		turnLightOrangePaint = new Paint();
		turnRedPaint = new Paint();
		turnLightRedPaint = new Paint();
		headingBackgroundIcon = ImageManager.getInstance().loadImage("headingbg", false);
		turnLeftIcon = ImageManager.getInstance().loadImage("turnLeft", false);
		turnRightIcon = ImageManager.getInstance().loadImage("turnRight", false);
		turnSlightLeftIcon = ImageManager.getInstance().loadImage("turnSlightLeft", false);
		turnSlightRightIcon = ImageManager.getInstance().loadImage("turnSlightRight", false);
		turnSharpLeftIcon = ImageManager.getInstance().loadImage("turnSharpLeft", false);
		turnSharpRightIcon = ImageManager.getInstance().loadImage("turnSharpRight", false);
		
		titlePaint.setTextSize(MapView.scaleFloat(11));
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		titlePaint.setColor(Color.WHITE);
		
		smallTextPaint.setTextSize(MapView.scaleFloat(8));
		smallTextPaint.setColor(Color.WHITE);
		
		headingTextPaint.setTextSize(MapView.scaleFloat(14));
		headingTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		headingTextPaint.setColor(Color.WHITE);
		
		panelPaint.setStyle(Paint.Style.FILL);
		int s = Skin.getColor("headingPanelBG");
		panelPaint.setColor(s);
		
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(Color.WHITE);		
		
		arrowPaint.setStyle(Paint.Style.FILL);
		arrowPaint.setColor(Color.rgb(230, 230, 230));
		
		turnOrangePaint.setStyle(Paint.Style.FILL);
		turnOrangePaint.setColor(Color.rgb(255, 142, 0));		

		turnLightOrangePaint.setStyle(Paint.Style.FILL);
		turnLightOrangePaint.setColor(Color.rgb(255, 166, 51));		

		turnRedPaint.setStyle(Paint.Style.FILL);
		turnRedPaint.setColor(Color.rgb(234, 42, 22));		

		turnLightRedPaint.setStyle(Paint.Style.FILL);
		turnLightRedPaint.setColor(Color.rgb(238, 82, 66));		
		
	}


    @Override
    public boolean onTouchUp(int x, int y) {

    	// When AppConfig.licensed is set, the tap is left unhandled; otherwise only taps inside
    	// the panel open the menu and are consumed.
    	if (AppConfig.licensed) return false;

    	if (!this.contains2(x, y)) return false;
    	MapView.getInstance().setScreen(new NavigationMenu2(), true);
    	return true;
    }

    
	/**
	 * Negative values pick left icons, and zero or positive values pick right ones; the sharp
	 * check runs before the straight check, so a value that passes both gets the sharp icon.
	 */
	BitmapIcon pickTurnIcon(int diff) {
		
		boolean isSharpTurn = RouteTrack.isSharpTurn(diff);

		if (diff < 0) {
			// links
			if (isSharpTurn) return turnSharpLeftIcon;
			if (RouteTrack.isStraight(diff)) return turnSlightLeftIcon;
			return turnLeftIcon;
		}
		
		// rechts 
		if (isSharpTurn) return turnSharpRightIcon;
		if (RouteTrack.isStraight(diff)) return turnSlightRightIcon;
		return turnRightIcon;
	}


	
	@Override
	public void onDraw(Canvas canvas) {
	
		if(width== 0) return;
		if(height== 0) return;
		AppCore app = AppCore.getInstance();
		if(app == null) return;
		// Without settings, or below 50 pixels in either dimension, only the background is painted
		// and no route data is read.
		if(app.getAppSettings() == null || width < 50 || height < 50) {
			drawBackground(canvas);
			return;
		}

		TrainingProfile training = app.getTracker();
		if(training == null) return;
		TrackPoint trackPoint = training.getCurrentPoint();
		if(trackPoint == null) return;
		
		RouteNavigator nav = app.getRouteNavigator();
		if(nav == null) return;
		RouteTrack routeTrack = nav.getRoute();
		
		double routeRadius = 0;
	 	boolean guidanceActive = false;
	 	boolean screenOnForGuidance = false;
	 	// Without a route, routeRadius stays 0, guidance stays off, and the route header and turn
	 	// icons are skipped.
	 	if(routeTrack != null) {
	 		routeRadius = routeTrack.getSpeed();
	 		guidanceActive = routeTrack.isGuided();
	 		screenOnForGuidance = guidanceActive;
	 	}
	 	
		double heading = training.lastSensorValue;

		canvas.drawRect(SizedRect.fromSize(left, top, width, height), panelPaint);
		
		// The dial uses the largest centred square; x and y are half of what is left over on the
		// longer side.
		int size = Math.min(width, height);

		int x = (width - size) >> 1;
		int y = (height - size) >> 1;

		headingBackgroundIcon.draw(canvas, new SizedRect(left + x, top + y, size, size));

		// Lengths are integer-divided before they become doubles; example: size 120 gives arrowLen
		// 34 and cardLen 54.
		double arrowLen = size / 3 - 6;
		double cardLen = size / 2 - 6;
		center = new Vector2D(size / 2.0, size / 2.0);

		// Angles start from 360 minus heading; C and D use offsets 200 and 160, which are 20
		// either side of the 180 offset shared by B and the label point.
		Vector2D pointA = u.k(360 - heading, cardLen - 5, center);
		Vector2D pointC = u.k(360 - heading + 200, arrowLen, center);
		Vector2D pointD = u.k(360 - heading + 160, arrowLen, center);
		Vector2D pointB = u.k(360 - heading + 180, arrowLen - 4, center);
		Vector2D pointNorth = u.k(360 - heading + 180, arrowLen - 20, center);

		// Computed y values are subtracted from the square's bottom edge top2, so a larger y lands
		// higher on screen, while x is added to the square's left edge.
		int top2 = top + y + size;
		int left2 = left + x;

		// Two triples that share A and B are passed to u.C, the first with the gray paint and the
		// second with the white one.
		u.C(canvas,  
			new Point((int) pointA.x + left2, top2 - (int) pointA.y),
			new Point((int) pointC.x + left2, top2 - (int) pointC.y),
			new Point((int) pointB.x + left2, top2 - (int) pointB.y), 
			arrowPaint);
		
		u.C(canvas,  
			new Point((int) pointA.x + left2, top2 - (int) pointA.y),
			new Point((int) pointD.x + left2, top2 - (int) pointD.y),
			new Point((int) pointB.x + left2, top2 - (int) pointB.y), 
			highlightPaint);
		
		Rect r = new Rect();
		// Text bounds centre the N label on pointNorth, and r is reused for later text
		// measurements.
		smallTextPaint.getTextBounds("N", 0, 1, r);
		canvas.drawText("N", (int) (pointNorth.x - r.width() / 2) + left2, top2 - (int) (pointNorth.y - r.height() / 2), smallTextPaint);

		double goalDistance = nav.getRemainingDistance();
		
		// A result of NEGATIVE_INFINITY from getRemainingDistance skips the goal marker entirely.
		if (goalDistance != Double.NEGATIVE_INFINITY) {
			
			double goalHeading = goalDistance - heading;
	
			pointA = u.k(goalHeading, cardLen, center);
			pointC = u.k(goalHeading + 200, cardLen - 10, center);
			pointD = u.k(goalHeading + 160, cardLen - 10, center);
			pointB = u.k(goalHeading + 180, arrowLen - 10, center);
			pointNorth = u.k(goalHeading + 180, arrowLen - 8 - 10, center);

			// Red paints are used while the route is guided, and orange paints otherwise.
			u.C(canvas,  
				new Point((int) pointA.x + left2, top2 - (int) pointA.y),
				new Point((int) pointC.x + left2, top2 - (int) pointC.y),
				new Point((int) pointB.x + left2, top2 - (int) pointB.y), 
				guidanceActive ? turnRedPaint : turnOrangePaint);
			
			u.C(canvas,  
				new Point((int) pointA.x + left2, top2 - (int) pointA.y),
				new Point((int) pointD.x + left2, top2 - (int) pointD.y),
				new Point((int) pointB.x + left2, top2 - (int) pointB.y), 
				guidanceActive ? turnLightRedPaint : turnLightOrangePaint);

			smallTextPaint.getTextBounds("go", 0, 2, r);
			canvas.drawText("go", left2 + (int) (pointNorth.x - r.width() / 2), top2 - (int) (pointNorth.y - r.height() / 2), smallTextPaint);
		}	 

		if(routeTrack != null && !routeTrack.isFlagged()) {
			
			int turnDiff = routeTrack.findTurnAhead(trackPoint.position, trackPoint.course);
			
			double turnDistance = routeTrack.getDistanceFromTurn(trackPoint.position);
			
			// A distance of exactly 0 falls back to the route's offset.
			if(turnDistance == 0) turnDistance = routeTrack.getOffset();
		
			// Turn icons appear only when the turn value passes the route's threshold and the
			// distance is below 9999.
			if (RouteTrack.exceedsThreshold(turnDiff, routeTrack.getTurnThreshold())) {
				if(turnDistance < 9999) {
					
					BitmapIcon bitmapIcon = pickTurnIcon(turnDiff);
	
					// The 40 dp icon spans 2 to 42 dp from the left, so the distance text starting
					// at 44 dp leaves a 2 dp gap.
					int turnDimension = MapView.dpToPixelsInt(40);
					bitmapIcon.draw(canvas, new SizedRect(
						left + MapView.dpToPixelsInt(2), 
						top + height - turnDimension - MapView.dpToPixelsInt(1),
						turnDimension, turnDimension));
					String turnDistanceString = GeoFormat.heightWhole(turnDistance) + " " + GeoFormat.heightUnitSymbol();
					headingTextPaint.getTextBounds(turnDistanceString, 0, turnDistanceString.length(), r);
					canvas.drawText(turnDistanceString, left + MapView.dpToPixelsInt(44), top + height -
							MapView.dpToPixelsInt(4), headingTextPaint);
					
					// A turn closer than 250 also sets screenOnForGuidance when guidance is off,
					// unless AppConfig.licensed is set.
					if(turnDistance < 250 && !AppConfig.licensed) screenOnForGuidance = true;
					
					int nextTurnDiff = routeTrack.getNextTurnIndex();
					double nextTurnDistance = routeTrack.getActiveTurnSpan();
					
					// The next turn is previewed only for a nonzero value and a span strictly
					// between 5 and 9999.
					if(nextTurnDiff != 0
							&& nextTurnDistance > 5
							&& nextTurnDistance < 9999) {
						bitmapIcon = pickTurnIcon(nextTurnDiff);
						
						int turnDimension2 = turnDimension >> 1;
						
						// The half-size preview sits 2 dp above the main icon: its bottom is
						// turnDimension plus 3 dp above the panel bottom, while the main icon's
						// top is turnDimension plus 1 dp above it.
						bitmapIcon.draw(canvas, new SizedRect(
							left + MapView.dpToPixelsInt(2), 
							top + height - turnDimension - turnDimension2 - MapView.dpToPixelsInt(3),
							turnDimension2, turnDimension2));
					}
				}
			} 
		}
		
		if(routeTrack != null) {
			
			// The counter shows the 1-based current point over the point count in the top right
			// corner.
			String dist = TextBuilder.newBuilder("").append(routeTrack.getCurrentIndex() + 1).append("/").
				append(routeTrack.getPointCount()).toString();
			titlePaint.getTextBounds(dist, 0, dist.length(), r);
			int m = MapView.dpToPixelsInt(2);
			// The routeRadius text is drawn at the top left only when it is below 10,000,000; both
			// header texts share a baseline at the margin plus the counter's measured height.
			if(routeRadius < 10000000) {
				String s = GeoFormat.heightWhole(routeRadius) + " " + GeoFormat.heightUnitSymbol();
				canvas.drawText(s, left + m, top + m + r.height(), titlePaint);
			}
			canvas.drawText(dist, left + width - m - r.width(), top + m + r.height(), titlePaint);
		}
		
		
		// The activity counts as on while the primary stopwatch runs and the secondary one does
		// not.
		boolean activityOn = training.getStopwatch().isPrimaryRunning() && !training.getStopwatch().isSecondaryRunning();
		
		// releaseBackgroundLight is called only when screenOnForGuidance was set by guidance or a
		// near turn and the activity is on.
		if(screenOnForGuidance) {
			if(activityOn) {
				MainController.getInstance().releaseBackgroundLight();
			}
		}
	}
	
	
	
}
