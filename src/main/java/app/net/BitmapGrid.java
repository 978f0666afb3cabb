/*
 * Lays out bitmaps as square cells of a fixed size, filling rows left to right and then top to
 * bottom with 2dp gaps. setBitmaps replaces every child with a view wrapping each bitmap and then
 * lays them out. setBounds lays the cells out again whenever the grid's area changes.
 */
package app.net;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Vector;

import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.image.BitmapIcon;
import app.ui.container.ComponentGroup;

public class BitmapGrid extends ComponentGroup {
	int cellSize = 100;
	public BitmapGrid(int cellSize) {
		this.cellSize = cellSize;
	}
	public void layoutCells() {
		int spc = MapView.dpToPixelsInt(2);
		int xi = 0;
		int yi = 0;
		for (Widget bg : (Vector<Widget>) children) {
			// A cell wider than the grid wraps at once, leaving the first row empty. For example,
			// with cellSize 100 and width 80, the first cell lands at y = 100 plus the gap.
			if (xi + cellSize > width) {
				yi += cellSize + spc;
				xi = 0;
				// Once a row would start below the grid's height, the loop stops, so the remaining
				// children are not positioned.
				if (yi + cellSize > height) {
					break;
				}
			}
			bg.setBounds(left + xi, top + yi, cellSize, cellSize);
			xi += cellSize + spc;
		}
	}
	public void setBitmaps(List<Bitmap> bitmaps) {
		children.clear();
		for (Bitmap b : bitmaps) {
			BitmapIcon bicon = new BitmapIcon(b);
			BitmapView bv = new BitmapView(bicon);
			addChild(bv);
		}
		layoutCells();
	}
	@Override
	public void setBounds(int left, int top, int width, int height) {
		super.setBounds(left, top, width, height);
		layoutCells();
	}
}
