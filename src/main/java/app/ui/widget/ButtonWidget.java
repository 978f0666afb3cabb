/*
 * Draws an image button with up to two caption lines below the image, showing a glow bitmap while
 * pressed and a filled background otherwise. A down inside sets pressed, and the matching up
 * clears it and notifies the listener if it lands inside. Image and text sizes come from the
 * widget's size at draw time.
 */
package app.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import d.a.a.a.map.MapView;
import app.net.BitmapView;
import app.ui.geometry.SizedRect;
import app.util.TextBuilder;
import ui.image.BitmapIcon;
import ui.image2.ImageManager;
import ui.skin.Skin;

public class ButtonWidget extends BaseWidget {
	boolean pressed = false;
	BitmapIcon image;
	BitmapView glow = new BitmapView("grb1", true);
	int textColor, pressedTextColor;
	String topText, bottomText;
	Paint p = new Paint();

	public ButtonWidget(String title, String imageFile, String topText, String bottomText) {
		// Colours are read once here, so later skin changes do not reach an existing button.
		textColor = Skin.getColor("buttonFG");
		pressedTextColor = Skin.getColor("buttonPressedFG");
		// The image may be null; onDraw then draws only the text.
		image = ImageManager.getInstance().loadImage(imageFile, false);
		this.title = title;
		this.topText = topText;
		this.bottomText = bottomText;
		p.setAntiAlias(true);
	}

	@Override
	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	/**
	 * Sets pressed, and onTouchUp clears it again.
	 */
	public boolean onTouchDown(int x, int y) {
		if (!contains2(x, y))
			return false;
		pressed = true;
		return true;
	}
	/**
	 * An up outside the widget clears the pressed state without notifying the listener.
	 */
	public boolean onTouchUp(int x, int y) {
		pressed = false;
		if (!contains2(x, y))
			return false;
		notifyListener();
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (width == 0 || height == 0)
			return;
		canvas.save();
		// The clip keeps glow, image and text inside the button; canvas.restore at the end removes
		// it.
		canvas.clipRect(this.left, this.top, this.left + this.width, this.top + this.height);

		if (pressed)
			glow.onDraw(canvas);
		else {
			p.setColor(backgroundColor);
			p.setStyle(Paint.Style.FILL);
			canvas.drawRect(left, top, left + width, top + height, p);
		}

		// with a caption the image takes 60% of the height (at most 44dp), the rest holds the text lines
		int imageHeight, topTextOffsetY;
		if (topText != null) {
			imageHeight = this.height * 6 / 10;
			if (imageHeight > MapView.dpToPixelsInt(44))
				imageHeight = MapView.dpToPixelsInt(44);
			// The offset is half the height left under the image, capped at a fifth of the width;
			// it sets the font size (60 percent) and the gap to the second line. With height 100,
			// width 100 at density 1: image 44, offset 28 capped to 20, text size 12.
			topTextOffsetY = (this.height - imageHeight) / 2;
			if (topTextOffsetY > this.width/5)
				topTextOffsetY = this.width/5;
		}
		else {
			imageHeight = this.height;
			// Without a top caption the image takes the full height and the offset is 1, which
			// makes any bottom text tiny.
			topTextOffsetY = 1;
		}
		if (image != null) {
			// Scales the image width to keep its aspect ratio; this local hides the width field.
			int width = this.image.getWidth() * imageHeight / this.image.getHeight();
			this.image.draw(canvas, new SizedRect(TextBuilder.center(this.width, width, 2, this.left), this.top, width, imageHeight));
		}
		if (topText != null || bottomText != null) {
			p.setColor(pressed ? pressedTextColor : this.textColor);
			p.setTextSize(MapView.atLeastOne(topTextOffsetY * 0.6f));

			Rect bounds = new Rect();
			String text = topText != null ? topText : bottomText;
			p.getTextBounds(text, 0, text.length(), bounds);
			// The first line's glyph height is used to place both lines.
			int h1 = bounds.height(), w = bounds.width();
			if (topText != null)
				canvas.drawText(topText, TextBuilder.center(this.width, w, 2, this.left), this.top + imageHeight + h1, p);
			if (bottomText != null) {
				p.getTextBounds(bottomText, 0, bottomText.length(), bounds);
				w = bounds.width();
				// The second line's baseline is topTextOffsetY below the first's.
				canvas.drawText(bottomText, TextBuilder.center(this.width, w, 2, this.left), this.top + imageHeight + topTextOffsetY + h1, p);
			}
		}
		canvas.restore();
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// The glow bitmap follows the button's bounds.
		glow.setBounds(x, y, width, height);
	}

}
