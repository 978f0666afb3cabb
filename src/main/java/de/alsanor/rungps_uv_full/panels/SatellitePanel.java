/*
 * Draws a GPS satellite view in two parts: a sky plot over the stars image, with a coloured icon
 * and id for each satellite, and below it a signal bar for each satellite. onDraw reads the
 * receiver's satellite list from AppCore's GpsProvider on every frame, so the panel keeps no
 * satellite state of its own. Paints and icons are built once and reused on every draw.
 */
package de.alsanor.rungps_uv_full.panels;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Vector;

import app.core.AppCore;
import app.frwd.header.FrwdHeader;
import app.location.provider.GpsProvider;
import d.a.a.a.map.MapView;
import app.ui.container.ComponentGroup;
import app.ui.geometry.SizedRect;
import ui.image.BitmapIcon;
import ui.image2.ImageManager;

public class SatellitePanel extends ComponentGroup {
	
	BitmapIcon starsIcon = ImageManager.getInstance().loadImage("stars", false);
	BitmapIcon yellowIcon = ImageManager.getInstance().loadImage("sat4_yellow", false);
	BitmapIcon greenIcon = ImageManager.getInstance().loadImage("sat4_green", false);
	BitmapIcon redIcon = ImageManager.getInstance().loadImage("sat4_red", false);
	
	Paint textPaint = new Paint();
	Paint shadowPaint = new Paint();
	Paint barPaint = new Paint();
	Paint grayPaint = new Paint();
	Paint greenPaint = new Paint();
	float textSize = MapView.scaleFloat(7);
	
	public SatellitePanel() {
		setBackgroundColor
			(Color.rgb(0xE2, 0xED, 0xF4));
		
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);

		shadowPaint.setTextSize(textSize);
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(Color.BLACK);
		
		// Must come after setBackgroundColor, because the bar strip under the plot is filled with
		// the panel's background colour read here.
		barPaint.setColor(backgroundColor);
		barPaint.setStyle(Paint.Style.FILL);
		
		grayPaint.setColor(Color.GRAY);
		
		greenPaint.setColor(Color.rgb(0x90, 0xee, 0x90));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(width == 0 || height == 0) 
			return;
		
		AppCore core = AppCore.getInstance();
		if(core == null) return;
		GpsProvider locationSource = core.getGpsProvider();
		if(locationSource == null) return;
		
		// With or without a fix, the sky plot and the bars show the receiver's satellite list.
		Vector<FrwdHeader> satellites = locationSource.getSatellites2();
		
		int w = width;
		// The stars image is scaled to the full width with its aspect kept; a 100x50 image on a
		// 200 px wide panel gives h = 100.
		int h = w * starsIcon.getHeight() / starsIcon.getWidth();
		starsIcon.draw(canvas, new SizedRect(left, top, w, h));
		
		// These locals shadow the left/top fields and hold the plot centre relative to the panel;
		// the fields are added back when drawing.
		int left = w >> 1;
		int top = h >> 1;
		
		// The radius is the smaller half-dimension less 4 px; for 200x100 that is min(100, 50) - 4
		// = 46.
		int radius = left;
		if(top < radius) radius = top;
		radius -= 4;
		
		int x, y; 
		
		// Holding the Vector's monitor stops its synchronized mutators from changing the list
		// during iteration.
		synchronized (satellites) {
			int d = MapView.dpToPixelsInt(20);
		    for(FrwdHeader header : satellites) {
				// Elevation 90 puts a satellite at the centre and 0 on the rim, and azimuth 0 is
				// at the top, turning clockwise; elevation 0 and azimuth 90 with radius 46 give
				// centre x + 46 at centre y.
				x = (int)(left + Math.cos(header.elevation * Math.PI / 180) * radius 
								* Math.sin(header.azimuth * Math.PI / 180));
				y = (int)(top - Math.cos(header.elevation * Math.PI / 180) * radius 
								* Math.cos(header.azimuth * Math.PI / 180));
		    	BitmapIcon icon = redIcon;
		    	// Icon colour goes by header.cn0: red at 0 or below, yellow above 0, green
		    	// above 15.
		    	if(header.cn0 > 0) icon = yellowIcon;
		    	if(header.cn0 > 15) icon = greenIcon;

		    	icon.draw(canvas, new SizedRect
		    			(this.left + x - d / 2,
		    			this.top + y - d / 2,
		    			d, d));
		    	
		    	canvas.drawText("" + header.svid, 
				this.left + x + 6,
				this.top + y - 9 + textSize,
				textPaint);
		    	canvas.drawText("" + header.svid, 
					this.left + x + 7,
					this.top + y - 8 + textSize,
					shadowPaint);
		    }
		}
		
		int restHeight = height - h;
		// A stars image taller than the panel leaves no room for the bar strip.
		if(restHeight < 0) return;
		
		canvas.drawRect(SizedRect.
				fromSize(this.left, this.top + h, width, restHeight), barPaint);
		
		int n = satellites.size();
		// At least 12 slots are laid out; width 240 with 5 satellites gives w = 20 and bar centres
		// at 10, 30, 50 and so on.
		if(n <= 12) n = 12;
		w = width / n;
		y = w >> 1;
		n = 0;
		int h1 = (int) textSize;
		int barHeight = restHeight - h1 - 5;
		// h2 is the full-scale level at 90% of barHeight, and the gray block fills the gap between
		// the green bar and that level.
		int h2 = barHeight * 9 / 10;
		int barWidth = width / 20;
		// h1 now holds the y of the baseline, textSize plus 3 dp above the bottom, where the ids
		// sit below it.
		h1 = height - h1 - MapView.dpToPixelsInt(3);
		canvas.drawLine(this.left, this.top + h1, 
				this.left + width - 1, this.top + h1, shadowPaint);
		synchronized(satellites) {
			for(FrwdHeader header : satellites) {
				x = n * w + y;
				String s = "" + header.svid;
				int xOffset = (int)textPaint.measureText(s) >> 1;
				
				canvas.drawText(s, 
				this.left + x - xOffset,
				this.top + height - MapView.dpToPixelsInt(1),
				shadowPaint);
				
				// header.cn0 is read as a percentage of barHeight, e.g. 40 with barHeight 50
				// gives 20 px.
				int measure = barHeight * header.cn0 / 100;
				
				// With barHeight 50, h2 is 45, so cn0 40 gives measure 20 and a 25 px gray block
				// above the green one; a bar at or above h2 gets no gray.
				if(measure < h2)
					canvas.drawRect(SizedRect.fromSize
						(this.left + x - barWidth / 2, 
						this.top + height - (int)textSize - MapView.dpToPixelsInt(4) - h2,
						barWidth, h2 - measure),
						grayPaint);
				
				canvas.drawRect(SizedRect.fromSize
						(this.left + x - barWidth / 2, 
						this.top + height - (int)textSize - MapView.dpToPixelsInt(4) - measure,
						barWidth, measure),
						greenPaint);
				n++;
				}
			}
	}

}
