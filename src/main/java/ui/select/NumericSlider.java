/*
 * A label button that edits a float between a minimum and a maximum. It shows the prefix, ": ",
 * the value formatted by a DecimalFormat pattern, and the suffix. The right key, a tap right of
 * the label centre, or notifyListener adds one step. The left key or a tap left of the centre
 * subtracts one. Dragging adds or subtracts one step per 2dp of travel. Key, tap and drag changes
 * wrap around at the range ends, while setValue and setRange clamp. Each change calls the
 * inherited notifyListener so the listener sees the new value.
 */
package ui.select;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;

import java.text.DecimalFormat;

import d.a.a.a.map.MapView;
import app.ui.geometry.SizedRect;
import ui.image.BitmapIcon;
import ui.image2.ImageManager;
import ui.skin.Skin;

public class NumericSlider extends LabelButton {
	String prefix;
	String suffix;
	float value;
	float minValue;
	float maxValue;
	float step = 1;
	/**
	 * The left arrow is the inherited icon; this right arrow is drawn after the label.
	 */
	BitmapIcon rightArrow = ImageManager.getInstance().loadImage("selectRight", false);
	/**
	 * The label centre relative to left, recomputed on every draw. Taps are split at this point,
	 * so before the first draw nearly every tap increments.
	 */
	int labelCenterX = 0;
	
	public NumericSlider(String id, String prefix, String suffix, float value, float min, float max) {
		super(id, "selectLeft", "");
		this.prefix = prefix;
		this.suffix = suffix;
		this.value = value;
		this.minValue = min;
		this.maxValue = max;
		updateLabel();
	}

	@Override
	public void notifyListener() {
		// Overriding notifyListener turns every activation through the base class into a one-step
		// increment. The real listener is reached through super.
		value += step * 1;
		wrapValue();
		updateLabel();
		super.notifyListener();
	}
	@Override
	public void setPressed(boolean b) {
		// Releasing the press ends drag tracking, so no further moves change the value.
		if (!b) {
			dragStartX = -1;
		}
		toggled = b;
	}
	void decrement() {
		value += step * -1;
		wrapValue();
		updateLabel();
		super.notifyListener();
	}
	
	int dragStartX = -1;
	int lastTouchX = -1;
	boolean dragged = false;
	@Override
	public boolean onTouchMove(int x, int y) {
		// Ignores moves of 2 pixels or less since the last touch. Each 2dp of travel from the drag
		// anchor is one step, and the anchor advances by the travel those steps consumed. lastTouchX
		// is never updated during the drag.
		if (dragStartX != -1 && Math.abs(x - lastTouchX) > 2) {
			int dx = x - dragStartX;
			// A move back exactly onto the anchor is reported as unhandled.
			if (dx == 0) {
				 return false;
			}
			
			if (dx > 0) {
				// A move smaller than 2dp gives zero steps and leaves the anchor in place.
				int nSteps = dx / MapView.dpToPixelsInt(2);
				value += step * nSteps;
				wrapValue();
				updateLabel();
				super.notifyListener();
				
			} else {
				int nSteps = -dx / MapView.dpToPixelsInt(2);
				value -= step * nSteps;
				wrapValue();
				updateLabel();
				super.notifyListener();

			} 
			// The anchor moves only by whole 2dp units in the direction of dx. Integer division
			// truncates toward zero, so with 2dp equal to 2px, dx -7 moves the anchor by -6 and
			// leaves -1 for the next move.
			dragStartX += (dx / MapView.dpToPixelsInt(2)) * MapView.dpToPixelsInt(2);
			// Marks the gesture as a drag so that onTouchUp does not also apply a tap step.
			dragged = true;
			return true;
		}
		return false;
	}
	public float getValue() {
		return value;
	}
	String format = "0";
	/**
	 * set the DecimalFormat pattern used for the numeric value.
	 * The default pattern is "0", e.g. "000", "0.0", "0.000".
	 * 
	 * @param format
	 */
	public void setFormat(String format) {
		this.format = format;
		updateLabel();
	}
	/**
	 * Clamps the current value into the new range. The label is refreshed only if clamping changed
	 * the value.
	 */
	public void setRange(float min, float max) {
		this.minValue = min;
		if (value < min) {
			value = min;
			updateLabel();
		}
		this.maxValue = max;
		if (value > max) {
			value = max;
			updateLabel();
		}
	}
	public void setStep(float step) {
		this.step = step;
	}
	void updateLabel() {
		// With the default pattern "0", a value of 2.4 shows as "2" while the field keeps the
		// fraction.
		DecimalFormat df = new DecimalFormat(format);
		setLabel(prefix + ": " + df.format(value) + suffix);
	}
	public void setValue(float value) {
		if (value > maxValue) {
			value = maxValue;
		}
		if (value < minValue) {
			value = minValue;
		}
		this.value = value;
		updateLabel();
	}
	/**
	 * Going past either end jumps to the opposite end instead of stopping. With range 0–10 and
	 * step 1, 10 plus one becomes 0 and 0 minus one becomes 10. A multi-step drag past an end also
	 * lands exactly on the opposite end, dropping the excess; for example, 9 plus 3 gives 0.
	 */
	void wrapValue() {
		if (value < minValue) {
			value = maxValue;
		}
		if (value > maxValue) {
			value = minValue;
		}
	}


	@Override
	public boolean onKeyUp(char keyCode, int virtualKeyCode, boolean down) {
		switch (virtualKeyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			notifyListener();
			return true;
			
		case KeyEvent.KEYCODE_DPAD_LEFT:
			decrement();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onTouchDown(int x, int y) {
		if (!contains2(x, y)) {
			return false;
		}
		dragStartX = x;
		lastTouchX = x;
		dragged = false;
		return true;
	}
	@Override
	public boolean onTouchUp(int x, int y) {
		dragStartX = -1;
		lastTouchX = -1;
		
		boolean contained = contains2(x, y);
		if (contained && !dragged) {
			// The tap side is judged against the label centre stored by the last draw.
			if (x > left + labelCenterX) {
				notifyListener();
			} else {
				decrement();
			}
		}
		// A release inside the slider is reported as handled even after a drag.
		return contained;
	}
	@Override
	public void onDraw(Canvas g) {
		if (width == 0 || height == 0) {
			return;
		}
		g.save();
		g.clipRect(left, top, left+width, top+height);
		fillRect(g, toggled ? highlightColor : backgroundColor);
		
		int x0 = 0;
		int maxTextX = this.width;
		
		// Unlike the base class, this layout requires an icon and always scales it to the row
		// height less 2dp.
		int iconHeight = (height - MapView.dpToPixelsInt(2));
		int iconWidth = (icon.getWidth() * iconHeight) / icon.getHeight();
		int iconY = 0;
		SizedRect iconDst = new SizedRect(left + x0, top + iconY, iconWidth, iconHeight);
		icon.draw(g, iconDst);
		
		x0 += iconWidth + MapView.dpToPixelsInt(3);
		maxTextX -= x0;
		
		// maxTextX has already been reduced by x0, so the text gets width minus twice x0. For
		// example, width 200 with a 30px arrow and 3dp equal to 3px gives x0 33 and a text width
		// of 134.
		Rect bounds = fitTextWidth(maxTextX - x0);
		labelCenterX = x0 + bounds.width() / 2;
		textPaint.setColor(toggled ? backgroundColor : Skin.getColor("horizButtonFG"));
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		int lineHeight = (int)(metrics.bottom - metrics.top);
		g.drawText(label, left+x0, top + lineHeight, textPaint);
		
		x0 += MapView.dpToPixelsInt(3) + bounds.width();
		// For a long label the right arrow is pinned to the right edge, where it may overlap the
		// text.
		if (x0 + iconWidth > width) { x0 = width - iconWidth; }
		
		SizedRect arrowDst = new SizedRect(left + x0, top, iconWidth, iconHeight);
		rightArrow.draw(g, arrowDst);
		
		// While dragging, a red tick marks the absolute drag anchor; when only pressed, it marks
		// the label centre. Two gray lines underline the row.
		if (dragStartX != -1 || toggled) {
			int centerX = dragStartX == -1 ? left + labelCenterX : dragStartX;
			{ // draw control point
				textPaint.setColor(Color.RED);
				g.drawLine(centerX, top+height - MapView.dpToPixelsInt(5), centerX, top+height, textPaint);
				textPaint.setColor(Color.rgb(196, 196, 196));
				g.drawLine(left, top+height-2, left + width, top+height-2, textPaint);
				textPaint.setColor(Color.rgb(64, 64, 64));
				g.drawLine(left, top+height-1, left + width, top+height-1, textPaint);
			}
		}
		g.restore();
	}
}
