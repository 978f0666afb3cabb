/*
 * Text button that draws one of two background bitmaps by pressed state with its label centred on
 * top. The font size is set in setBounds from the height times textScale, so setTextScale only
 * takes effect at the next setBounds. When disabled, the text is gray and up events are neither
 * reported nor clear pressed.
 */
package app.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import d.a.a.a.map.MapView;
import app.net.BitmapView;

public class TextWidget extends BaseWidget {
	String text = "";
	int textColor = Color.WHITE, disabledColor = Color.GRAY;
	BitmapView normalBackground, pressedBackground;
	Paint p = new Paint();
	float textScale = 0.42f;
	boolean pressed = false, enabled = true;

	public TextWidget(String text) {
		this(null, text);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
	}
	public TextWidget(String title, String text) {
		// A null title keeps the inherited title.
		if (title != null)
			this.title = title;
		this.text = text;
		normalBackground = new BitmapView("grb2", true);
		pressedBackground = new BitmapView("grb1black", true);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
	public String getText() {
		return text;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setTextScale(float scale) {
		this.textScale = scale;
	}

	public void setNormalText(String text) {
		// Changes the normal background bitmap, not the label text.
		normalBackground.setBitmapName(text);
	}
	public void setTexts(String normal, String pressed) {
		normalBackground.setBitmapName(normal);
		pressedBackground.setBitmapName(pressed);
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setTextColor(int color) {
		this.textColor = color;
	}

	public boolean onTouchDown(int x, int y) {
		if (!contains2(x, y))
			return false;
		pressed = true;
		return true;
	}
	public boolean onTouchUp(int x, int y) {
		if (!enabled)
			return false;
		if (pressed) {
			pressed = false;
		}
		// pressed is not checked, so an up inside notifies even if the down started elsewhere.
		if (contains2(x, y))
		{
			notifyListener();
			return true;
		}
		return false;
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		if (normalBackground != null)
			normalBackground.setBackgroundColor(color);
		if (pressedBackground != null)
			pressedBackground.setBackgroundColor(color);
	}

	@Override
	public void onDraw(Canvas canvas) {
		boolean pressed = this.pressed;
		if (width == 0 || height == 0)
			return;
		canvas.save();
		canvas.clipRect(this.left, this.top, this.left + this.width, this.top + this.height);
		(pressed ? pressedBackground : normalBackground).onDraw(canvas);
		Rect bounds = new Rect();
		p.getTextBounds(text, 0, text.length(), bounds);
		p.setColor(enabled ? textColor : disabledColor);
		// Glyph bounds, not font metrics, centre the text: height 40 with text 20 by 10 gives a
		// baseline at top plus 25, so glyphs span top plus 15 to top plus 25.
		int h2 = bounds.height(), w = bounds.width();
		// text centered both ways
		canvas.drawText(text, left + (width - w)/2f, top + h2 + (height - h2)/2f, p);
		canvas.restore();
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		normalBackground.setBounds(x, y, width, height);
		pressedBackground.setBounds(x, y, width, height);
		// With the default scale 0.42, a height of 50 gives a 21 px font.
		p.setTextSize(MapView.atLeastOne(height * textScale));
	}
}
