/*
 * Draws text wrapped to its width by MapView.wrapLines, clipped to its bounds and moved up or down
 * by scrollOffset. Each draw stores lineCount and lineHeight, which ScrollableList reads to clamp
 * scrolling. Both stay 0 until the first draw. A maxLines of 1 skips wrapping.
 */
package app.ui.list;

import android.graphics.Canvas;
import android.graphics.Paint;

import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.skin.Skin;

import java.util.Vector;

public class WrappedLabel extends Widget {

	String text;
	Paint paint;
	int color = Skin.getColor("labelFG");
	int scrollOffset = 0;
	int lineHeight = 0;
	int lineCount = 0;
	int topPadding = MapView.dpToPixelsInt(5);
	int maxLines = 999;
	
	
	public WrappedLabel(String text) {
		this.text = text;
		
		paint = new Paint();
		paint.setTextSize(MapView.scaleFloat(MapView.defaultTextSize));
		paint.setAntiAlias(true);
	}
	
	public String getText() { return text; }

	public void setTextSize(float textSize) {
		paint.setTextSize(textSize);
	}
	public void setColor(int color) {
		this.color = color;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(width == 0 || height == 0) return;
		
		drawBackground(canvas);
		
		if(text == null) return;
		
		canvas.save();
		canvas.clipRect(left,top,left+width,top+height);		
		
		int pad = MapView.dpToPixelsInt(3);
		// 3 raw pixels are added to the dp-based padding on each side.
		int paddingLeft = pad+3;
		
		// assume paint has set size
		int textW = width - (int)(2f * paddingLeft);
		
		Vector lines;
		if(maxLines == 1) {
			lines = new Vector();
			lines.add(text);
		} else {
			lines = MapView.wrapLines(textW, paint, text);
		}
		
		lineCount = lines.size();
		
		int x = left + paddingLeft;
		int y = top + topPadding + scrollOffset;
		paint.setColor(color);
		
		Paint.FontMetrics metrics = paint.getFontMetrics();
		
		// The line height runs from the font's top to its bottom, with no extra leading.
		lineHeight = (int)(metrics.bottom - metrics.top);

		int count = 0;
		
		for(int i=0;i<lines.size();i++) {
			String line = (String) lines.elementAt(i);
			// y is moved down before drawing, because drawText places the baseline at y. The first
			// baseline is lineHeight below top+topPadding+scrollOffset.
			y += lineHeight;
			canvas.drawText(line, x, y, paint);
			
			// Drawing stops after the first line that reaches the bottom edge. Lines above the top
			// are still drawn, but the clip hides them.
			if(y >= top+height) break;
			count++;
			if(count >= maxLines) break;
		}
		
		canvas.restore();
	}
	
}
