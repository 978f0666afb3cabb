/*
 * Draws five vertical bars, one per heart-rate zone from 1 to 5, each scaled against the largest
 * zone percentage so that the biggest bar fills the plotting area. The constructor prepares the
 * text, fill and bar paints. On every repaint, onDraw reads the percentages, colors and names from
 * the tracker's HeartRateZones, so the chart follows the current values.
 */
package de.alsanor.rungps_uv_full.panels;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.training.zones.HeartRateZones;
import d.a.a.a.map.MapView;
import app.ui.container.ComponentGroup;
import app.ui.geometry.SizedRect;
import ui.image2.ImageManager;

public class PercentageBarWidget extends ComponentGroup {
	
	Paint whiteTextPaint, blackTextPaint, backgroundPaint, emptyBarPaint, barPaint;  
	float textSize;
	
	public PercentageBarWidget() {
		
		ImageManager.getInstance().loadImage("stars", false);
		ImageManager.getInstance().loadImage("sat4_yellow", false);
		ImageManager.getInstance().loadImage("sat4_green", false);
		ImageManager.getInstance().loadImage("sat4_red", false);
		whiteTextPaint = new Paint();
		blackTextPaint = new Paint();
		backgroundPaint = new Paint();
		emptyBarPaint = new Paint();
		barPaint = new Paint();
		// Text size is scaled through MapView, and onDraw subtracts the same value from the height
		// to reserve a strip for the percentage labels.
		textSize = MapView.scaleFloat(7);
		setBackgroundColor(Color.rgb(226, 237, 244));

		whiteTextPaint.setTextSize(textSize);
		whiteTextPaint.setAntiAlias(true);
		whiteTextPaint.setColor(Color.WHITE);

		blackTextPaint.setTextSize(textSize);
		blackTextPaint.setAntiAlias(true);
		blackTextPaint.setColor(Color.BLACK);

		// backgroundColor is read after setBackgroundColor above, so the fill paint takes the
		// color just set.
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Paint.Style.FILL);

		emptyBarPaint.setColor(Color.GRAY);

		barPaint.setColor(Color.rgb(144, 238, 144));

	}

	
	@Override
	public void onDraw(Canvas canvas) {
				
		if(width == 0) return;
		if(height == 0) return;

		AppCore app = AppCore.getInstance();
		if(app == null) return;
		
		TrainingProfile training = app.getTracker();
		HeartRateZones heartRateSettings = training.getHeartRateZones();
		
		int i; 

        // height100 is the largest of the five percentages; raising it to at least 1 keeps the
        // bar-height division from dividing by zero when every zone is 0%.
        int height100 = 0;
        for (i = 1; i <= 5; i++) {
            height100 = Math.max(height100, heartRateSettings.getZonePercentage(i));
        }
        if (height100 == 0) height100 = 1;
        
		int maxHeight = height - (int)textSize - 5;
		int width5 = width / 5;
		int halfWidth5 = width5 / 2;
		int barWidth = 3 * width5 / 4;
        // The tallest bar reaches 90% of maxHeight, which leaves room above it for the zone name.
        int abstandOben = maxHeight * 9 / 10;
        int abstandUnten = height - (int)textSize - MapView.dpToPixelsInt(3);
        
        canvas.drawLine(left, top + abstandUnten, left + width - 1, top + abstandUnten, blackTextPaint);
            
        for (i = 0; i < 5; i++) {
    		int zone = i + 1;
            int pos = i * width5;
            int posWithWidth = pos + halfWidth5;
            
            int prozent = heartRateSettings.getZonePercentage(zone);
            String percentage = String.valueOf(prozent) + "%";
            
            // Half the measured width centres the label on its column; the white and black paints
            // share one text size, so measuring with either gives the same width.
            int textLen = (int)whiteTextPaint.measureText(percentage) >> 1;
            canvas.drawText(percentage, left + posWithWidth - textLen, top + height - MapView.dpToPixelsInt(1), blackTextPaint);

            // Example: with percentages 40, 30, 20, 10, 0 and abstandOben 90, height100 is 40 and
            // the bars are 90, 67, 45, 22 and 0, with the last raised to 1 so a sliver still
            // shows.
            int thisHeight = prozent * abstandOben / height100;
            if (thisHeight == 0) thisHeight  = 1;
            
            // The gray rectangle fills the unreached part of the column above the colored bar,
            // ending where that bar begins; both use the bottom line textSize plus 4 dp above the
            // widget's bottom, so a full-height bar needs no gray part.
            if (thisHeight < abstandOben) {
	        	canvas.drawRect(SizedRect.fromSize(
	        			left + posWithWidth - barWidth / 2, 
	                    top + height - (int)textSize - MapView.dpToPixelsInt(4) - abstandOben, barWidth, abstandOben - thisHeight), 
	                    emptyBarPaint); 
            }

            int zoneColor = heartRateSettings.getZoneColor(zone);
            // barPaint is recolored for each zone, so its constructor color is overwritten on
            // every draw.
            barPaint.setColor(zoneColor);
        	canvas.drawRect(SizedRect.fromSize(
        			left + posWithWidth - barWidth / 2, 
                    top + height - (int)textSize - MapView.dpToPixelsInt(4) - thisHeight, barWidth, thisHeight), 
                    barPaint);
            
            String zoneName = heartRateSettings.getZoneName(zone);
            // Zone names are cut to their first two characters so they fit the column.
            if (zoneName.length() > 2) zoneName = zoneName.substring(0, 2);
                                   
            textLen = (int)whiteTextPaint.measureText(zoneName) >> 1;
            canvas.drawText(zoneName, left + posWithWidth - textLen, top + abstandOben - MapView.dpToPixelsInt(4),
                    whiteTextPaint);
        }

	}


}
