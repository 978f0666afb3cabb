/*
 * Holds a rectangle as origin plus size and turns such a size into an Android Rect whose right and
 * bottom are inclusive corners.
 */
package app.ui.geometry;

import android.graphics.Rect;

public class SizedRect {
	public int left;
	public int top;
	public int width;
	public int height;

	public SizedRect() {

	}

	public SizedRect(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * The last covered pixel is the corner: x 10 with width 5 gives right 14.
	 */
	public static Rect fromSize(int x, int y, int width, int height) {
		return new Rect(x, y, x + width - 1, y + height - 1);
	}

	public boolean contains(int x, int y) {
		if ((x < left) || (x > left + width))
			return false;
		if ((y < top) || (y > top + height))
			return false;
		return true;
	}

}
