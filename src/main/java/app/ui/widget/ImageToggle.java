/*
 * Image button holding two bitmaps that trade places on each toggle, with the alternate one shown
 * while a touch is held. A down inside arms it and shows the alternate image; the up restores the
 * current image and notifies the listener if it was armed. The toggled flag and the image swap
 * share the instance lock.
 */
package app.ui.widget;

import android.graphics.Canvas;
import app.ui.geometry.SizedRect;
import ui.image.BitmapIcon;
import ui.image2.ImageManager;

public class ImageToggle extends BaseWidget {
	BitmapIcon image, alternateImage, activeImage;
	boolean toggled = false, armed = false;


	public ImageToggle() {
	}

	public void loadImage(String name) {
		image = ImageManager.getInstance().loadImage(name, false);
		// The alternate is the same name with a _p suffix, fetched with getImage rather than
		// loadImage.
		alternateImage = ImageManager.getInstance().getImage(name + "_p", true);
		// activeImage is the bitmap onDraw actually paints.
		activeImage = image;
	}

	public void loadImagePair(String name1, String name2) {
		image = ImageManager.getInstance().loadImage(name1, false);
		alternateImage = ImageManager.getInstance().loadImage(name2, false);
		activeImage = image;
	}

	public ImageToggle(String title, String imageName, String highlightName) {
		this.title = title;
		if (highlightName == null)
			loadImage(imageName);
		else
			loadImagePair(imageName, highlightName);
	}

	@Override
	public void setPressed(boolean pressed) {
		// Toggles only when the state differs, so repeating the same value changes nothing.
		if (pressed != toggled)
			toggle();
	}

	public boolean isToggled() {
		synchronized (this) {
			return toggled;
		}
	}

	public void toggle() {
		synchronized (this) {
			toggled = !toggled;
			BitmapIcon temp = alternateImage;
			alternateImage = image;
			image = temp;
			// After the swap, image holds the former alternate and the display follows it.
			activeImage = temp;
		}
	}

	public boolean onTouchDown(int x, int y) {
		if (!contains2(x, y)) {
			armed = false;
			return false;
		}
		armed = true;
		activeImage = alternateImage;
		return true;
	}
	public boolean onTouchUp(int x, int y) {
		// The shown image is restored even when the toggle was not armed.
		if (activeImage != image)
			activeImage = image;
		// No hit test on up: an armed toggle fires wherever the finger lifts.
		if (!armed)
			return false;
		armed = false;
		notifyListener();
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (activeImage != null) {
			SizedRect target;
			int width = activeImage.getWidth(), height = activeImage.getHeight();

			// fit the image into the widget, keeping its aspect ratio, centered on the free axis
			if (((double) width / height) > ((double) this.width / this.height)) {
				int width1 = this.width;
				int height1 = (int) (height/((double)width/width1));
				int top1 = top + (this.height - height1) / 2;
				target = new SizedRect(left, top1, width1, height1);
			}
			else {
				int height1 = this.height;
				int width1 = (int) (width/((double)height/height1));
				int left1 = left + (this.width - width1)/2;
				target = new SizedRect(left1, top, width1, height1);
			}
			activeImage.draw(canvas, target);
		}
	}
}
