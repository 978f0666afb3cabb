/*
 * Wraps an optional Bitmap so callers can draw it scaled into a rectangle and read its size, with
 * a null bitmap drawing nothing and reporting zero size.
 */
package ui.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.ui.geometry.SizedRect;

public class BitmapIcon {
  Bitmap bitmap;

  public BitmapIcon(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public void draw(Canvas c, SizedRect rect) {
    if (bitmap == null || rect.height <= 0 || rect.width <= 0) return;
    Rect from = new Rect(rect.left, rect.top, rect.left + rect.width, rect.top + rect.height);
    Rect to = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    // The source is the bitmap's full bounds and the destination is rect, so the whole image is
    // stretched to fill rect.
    c.drawBitmap(bitmap, to, from, null);
  }

  public int getHeight() {
    return bitmap != null ? bitmap.getHeight() : 0;
  }

  public int getWidth() {
    return bitmap != null ? bitmap.getWidth() : 0;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }
}
