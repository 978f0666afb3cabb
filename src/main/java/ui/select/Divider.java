/*
 * A list row that takes no input: it rejects keys and touches and its listener action does
 * nothing. It draws as a label button in the ruler color. When its label is empty, it also draws a
 * horizontal line across its vertical middle in the highlight color.
 */
package ui.select;

import android.graphics.Canvas;

import ui.skin.Skin;

public class Divider extends LabelButton {
	public Divider(String id, String iconBitmap, String label) {
		super(id, iconBitmap, label);
		textColor = Skin.getColor("horizButtonRuler");
	}
	@Override
	public void notifyListener() {
	}

	@Override
	public boolean onKeyUp(char keyCode, int virtualKeyCode, boolean down) {
		return false;
	}
	@Override
	public boolean onTouchDown(int x, int y) {
		return false;
	}
	@Override
	public boolean onTouchUp(int x, int y) {
		return false;
	}
	@Override
	public void onDraw(Canvas g) {
		super.onDraw(g);
		// A non-empty label replaces the ruler line rather than sitting beside it.
		if (width == 0 || height == 0 || (label != null && label.length() > 0)) {
			return;
		}
		int y = top + height / 2;
		textPaint.setColor(highlightColor);
		g.drawLine(left, y, left + width, y, textPaint);
	}
}
