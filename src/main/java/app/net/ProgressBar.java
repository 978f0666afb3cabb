/*
 * A horizontal progress bar that receives percentages through ProgressListener. It draws a 1px
 * black outline, a bitmap fill whose width is proportional to progress, and an optional gray track
 * over the rest. setProgress clamps its input to 0–100 and ignores decreases other than a reset to
 * zero. It asks the map view to redraw only once the bar has a size.
 */
package app.net;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.geometry.SizedRect;
import ui.image.BitmapIcon;
import ui.image2.ImageManager;

public class ProgressBar extends Widget implements ProgressListener {
	boolean showTrack = true;
	BitmapIcon fillBitmap;
	Paint paint = new Paint();
	int progress = 0;
	
	public void setFillBitmapName(String progressResource) {
		fillBitmap = ImageManager.getInstance().loadImage(progressResource, false);
	}
	
	@Override
	public void onDraw(Canvas g) {
		if (width == 0 || height == 0) { return; }
		
		// The fill bitmap is loaded lazily on the first draw if none was set by name.
		if (fillBitmap == null) {
			fillBitmap = ImageManager.getInstance().loadImage("dbfr", false);
		}
		
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		
		g.drawRect(left, top, left + width - 1, top + height - 1, paint);
		
		int rect_w = width - 2;
		int rect_h = height - 2;
		// Fill width in pixels inside the 1px border. For example, progress 40 on a 102px-wide bar
		// gives rect_w 100 and a 40px fill.
		int numPixels = (progress * rect_w) / 100;
		if (numPixels > 0 && fillBitmap != null) {
			SizedRect dstRc = new SizedRect(left + 1, top + 1, numPixels, rect_h);
			fillBitmap.draw(g, dstRc);
		}
		// The gray track covers only the part not yet filled, so it disappears at 100 percent.
		if (showTrack && numPixels < rect_w) {
			paint.setColor(Color.GRAY);
			paint.setStyle(Paint.Style.FILL);
			g.drawRect(left + 1 + numPixels,top + 1,left + rect_w, top + rect_h, paint);
		}
	}
	
	public void setShowTrack(boolean showTrack) {
		this.showTrack = showTrack;
	}
	
	@Override
	public void setProgress(int progress) {
		if (progress < 0) { progress = 0; }
		if (progress > 100) { progress = 100; }
		
		// don't ever back-up
		// only back up if progress has been set to zero
		if (progress == 0 || progress > this.progress) {
			this.progress = progress;
		}
		if (width > 0 && height > 0) {
			MapView.getInstance().invalidateView();
		}
		
	}
	
}
