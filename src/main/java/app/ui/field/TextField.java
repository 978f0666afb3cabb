/*
 * Draws one line of text, with an optional "|" cursor after it, on the textFieldBG skin color. The
 * text size starts at 80% of the height. If the text is too wide it shrinks in proportion, down to
 * minTextSize. If it still does not fit, it shifts left so the end stays visible.
 */
package app.ui.field;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.skin.Skin;

public class TextField extends Widget {

	String text;
	Paint paint;
	float minTextSize = MapView.scaleFloat(9.0F);
	boolean cursorVisible = true;
	
	public TextField(String text) {
		this.text = text;
		paint = new Paint();
		
		setBackgroundColor(Skin.getColor("textFieldBG"));
		
		paint.setAntiAlias(true);
	}
	
	public void setCursorVisible(boolean cursorVisible) {
		this.cursorVisible = cursorVisible;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(width == 0 || height == 0) return;
		
		drawBackground(canvas);

		int pad = MapView.dpToPixelsInt(1);
		int contentW = width - pad - pad;
		
		canvas.save();
		canvas.clipRect(left+pad, top+pad, left+pad+contentW, top+height-pad);

		float ts = height * .8f;
		
		paint.setTextSize(MapView.atLeastOne(ts));
		Rect bounds = new Rect();
		// The cursor is always included in the measurement, so the chosen size does not depend on
		// cursorVisible. text must not be null, since its length is read.
		paint.getTextBounds(this.text + "|", 0, this.text.length() + 1, bounds);
		
		int offset = 0;
		if(bounds.width() > contentW) {
			// Example: contentW 100, measured width 125 and size 16 give 16*0.8-1 = 11.8.
			ts *= (float)contentW / (float)bounds.width();
			ts -= 1f;
			
			if(ts < minTextSize) ts = minTextSize;

			paint.setTextSize(MapView.atLeastOne(ts));
			
			// check whether we need to move content to left
			paint.getTextBounds(this.text + "|", 0, this.text.length() + 1, bounds);
			if(bounds.width() > contentW)
				offset = contentW - bounds.width();
		}
		
		String message = this.text;
		
		if(cursorVisible) {
			message = this.text + "|";
		}
		
		paint.setColor(Color.BLACK);
		// The text is centered vertically by its measured height. Subtracting bounds.bottom moves
		// the baseline up by the descent.
		int dH = (height-pad-pad-bounds.height());
		int offsetTop = dH / 2;
		
		canvas.drawText(
				message, 
				left+pad+offset, 
				top+height-pad-offsetTop-bounds.bottom,  
				paint);		
		
		canvas.restore();
	}
	
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		
	}
	
	
}
