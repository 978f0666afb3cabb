/*
 * Shows one lap at a time with its number, distance range and time range, and lets the user step
 * through laps with two arrow buttons or the D-pad left and right keys. The selected position
 * lives in a static index shared by all instances. Each step wraps around, is passed to InfoItem
 * and triggers a view refresh through MainController. setBounds lays out the buttons, station
 * image and start flag that onDraw paints.
 */
package de.alsanor.rungps_uv_full.panels;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import app.core.AppCore;
import app.activity2.Lap;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.container.ComponentGroup;
import app.ui.geometry.SizedRect;
import app.ui.listener.ClickListener;
import app.net.BitmapView;
import app.ui.widget.ImageToggle;
import app.util.TextBuilder;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class RoutePagerWidget extends ComponentGroup implements ClickListener {
	
	/**
	 * Static, so the selection survives the creation of a new widget and is shared by every
	 * instance.
	 */
	static int currentIndex = 0;
	ImageToggle leftButton = new ImageToggle(), rightButton = new ImageToggle();
	BitmapView stationWidget, startFlag = new BitmapView("startflag", true);
	
	Paint titlePaint = new Paint();
	Paint detailPaint = new Paint();
	Paint backgroundPaint = new Paint();

	
	public RoutePagerWidget() {
		
		setBackgroundColor(Color.rgb(226, 237, 244));

		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Paint.Style.FILL);

		titlePaint.setTextSize(MapView.scaleFloat(11));
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAntiAlias(true);

		detailPaint.setTextSize(MapView.scaleFloat(10));
		detailPaint.setColor(Color.WHITE);
		detailPaint.setAntiAlias(true);

		stationWidget = new BitmapView("bhf", true);
		
		leftButton.loadImage("left");
		leftButton.setListener(this);
		this.addChild(leftButton);

		rightButton.loadImage("right");
		rightButton.setListener(this);
		this.addChild(rightButton);

	}

	@Override
	public void onClick(Widget widget) {
		
		AppCore app = AppCore.getInstance();
		TrainingProfile training = app.getTracker();

		// The count is one more than the number of laps; example: with 3 laps the index cycles 0,
		// 1, 2, 3, right from 3 wraps to 0 and left from 0 wraps to 3.
		int lapCount = training.getLaps().size() + 1;

		if(widget == rightButton) {
			currentIndex ++;
			if(currentIndex >= lapCount) currentIndex = 0;
			InfoItem.setSelectedIndex(currentIndex);
			MainController.getInstance().invalidateView();
		}
		
		if(widget == leftButton) {
			currentIndex --;
			if(currentIndex < 0) currentIndex = lapCount - 1;
			InfoItem.setSelectedIndex(currentIndex);
			MainController.getInstance().invalidateView();
		}
	}
	
	@Override
	public boolean onKeyDown(char keyCharacter, int keyCode, boolean shift) {
		
		// D-pad keys reuse the click path, so key and touch navigation update the same index and
		// selection.
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			onClick(leftButton);
			return true;
		}
		
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			onClick(rightButton);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		canvas.drawRect(SizedRect.fromSize(left, top, width, height), backgroundPaint);
		// Background, station image and start flag are painted before the lap lookup, so they
		// still appear when getLap returns null; the early return then also skips the arrow
		// buttons.
		stationWidget.onDraw(canvas);
		startFlag.onDraw(canvas);
		
		AppCore app = AppCore.getInstance();
		TrainingProfile training = app.getTracker();
		
		Lap lap = training.getLap(currentIndex);		
		if(lap == null) return;
		
		
		StringBuilder titleBuilder = new StringBuilder();
		TextBuilder.appendTo(61, titleBuilder, " ");
		// The title shows the 1-based index over the lap count plus one, matching the wrap range
		// used in onClick.
		String title = titleBuilder.append(currentIndex + 1).append(" / ").append(
				training.getLaps().size() + 1).toString();
		int titleLength = (int)titlePaint.measureText(title);
		// spaceTop centres a block three title lines tall; example: height 120 and text size 30
		// give 15, and the three lines sit 8, 22 and 35 dp below that.
		int spaceTop = (height - (int)(titlePaint.getTextSize() * 3)) / 2;
		canvas.drawText(title, TextBuilder.centerOffset(width, titleLength, 2, left), top + spaceTop + MapView.dpToPixelsInt(8), titlePaint);
			
		// The distance range runs from startDistance minus distance up to startDistance, each
		// divided by 1000 before formatting.
		String detail =	GeoFormat.formatDistance((lap.startDistance - lap.distance) / 1000.0) + " " + GeoFormat.distanceUnitSymbol() + " - " + 
				GeoFormat.formatDistance(lap.startDistance / 1000.0) + " " + GeoFormat.distanceUnitSymbol();
		canvas.drawText(detail, TextBuilder.centerOffset(width, (int)detailPaint.measureText(detail), 2, left), top + spaceTop + MapView.dpToPixelsInt(22), detailPaint);
		
		// The time range runs from duration to duration plus elapsedTime.
		detail = GeoFormat.formatElapsed(lap.duration) + " - " + GeoFormat.formatElapsed(lap.duration + lap.elapsedTime); 
		canvas.drawText(detail, TextBuilder.centerOffset(width, (int)detailPaint.measureText(detail), 2, left), top + spaceTop + MapView.dpToPixelsInt(35), detailPaint);
		
		// Buttons are painted last so they sit on top of the text.
		leftButton.onDraw(canvas);
		rightButton.onDraw(canvas);
		
	}
	
	
	@Override
	public void setBounds(int left, int top, int width, int height) {
		super.setBounds(left, top, width, height);
		int m = MapView.dpToPixelsInt(2);
		// Each button is half the widget height tall and three quarters of that wide, pinned to
		// the left and right edges 20 dp below the top; example: height 80 gives buttons 40 pixels
		// tall and 30 wide.
		leftButton.setBounds(left, top + MapView.dpToPixelsInt(20), 3 * (height / 2) / 4, height / 2);
		rightButton.setBounds(left + width - 3 * (height / 2) / 4, top + MapView.dpToPixelsInt(20), 3 * (height / 2) / 4, height / 2);
		stationWidget.setBounds(left, top, width, height);
		int ds = MapView.dpToPixelsInt(36);
		// The 36 dp start flag is offset 36 dp plus two margins from the left, and two margins
		// below the station image's top.
		startFlag.setBounds(left + ds + 2 * m, stationWidget.getTop() + 2 * m, ds, ds);
	}
}
