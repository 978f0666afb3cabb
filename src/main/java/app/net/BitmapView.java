/*
 * A widget that stretches one image icon over its bounds. The icon is either loaded by name
 * through the shared image manager or passed in directly. Nothing is drawn while the widget has no
 * size or no image.
 */
package app.net;

import android.graphics.Canvas;

import d.a.a.a.map.Widget;
import app.ui.geometry.SizedRect;
import ui.image.BitmapIcon;
import ui.image2.ImageManager;

public class BitmapView extends Widget {
	BitmapIcon bitmap;
	public void setBitmapName(String bitmapName) {
		// A null name clears the image, so onDraw draws nothing.
		if (bitmapName == null) {
			bitmap = null;
		} else {
			bitmap = ImageManager.getInstance().loadImage(bitmapName, false);
		}
	}
	public BitmapView(String resource, boolean fit) {
		bitmap = ImageManager.getInstance().loadImage(resource, false);
	}
	public BitmapView(BitmapIcon icon) {
		bitmap = icon;
	}
	@Override
	public void onDraw(Canvas g) {
		if (width != 0 && height != 0 && bitmap != null) {
			SizedRect dstRc = new SizedRect(left, top, width, height);
			bitmap.draw(g, dstRc);
		}
	}
}
