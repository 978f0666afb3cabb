/*
 * Places children on a grid described by a LayoutSpec, which is either looked up by name in
 * LayoutRegistry or set directly. setBounds picks one of the spec's three grid variants from
 * MapView's landscape and square flags. It splits the area into equal cells with a 2 dp gap and
 * gives child i the rectangle from the four span values that start at index 4*i. Children without
 * spans get zero bounds.
 */
package app.ui.container;

import java.util.Map;
import java.util.Vector;

import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;

public class LayoutContainer extends ComponentGroup {

	LayoutSpec layout;
	
	public void applyLayout(String name) {
		LayoutSpec result = null;
		
		Map reg = LayoutRegistry.registry;
		
		// An unknown name leaves the current layout unchanged.
		if(reg.containsKey(name)) result = (LayoutSpec) reg.get(name);
		
		if(result != null) {
			setLayout(result);
		}
	}

	@Override
	public void setBounds(int left, int top, int width, int height) {
		super.setBounds(left, top, width, height);
		
		if(layout == null) return;
		
		Vector children = this.children;
		
		LayoutSpec l = layout;			
		
		int cols;
		int rows;
		short[] spans;
		
		
		// select layout agent against landscape/non-square
		
		boolean isWide = MapView.landscape;
		boolean isSquare = MapView.square;
	
		// Square screens use the alt variant. Other screens use wide in landscape and default
		// otherwise.
		cols = l.altColumns;
		rows = l.altRows;
		spans = l.altSpans;

		if(!isSquare) {
			if(isWide) {
				cols = l.wideColumns;
				rows = l.wideRows;
				spans = l.wideSpans;
			} else {
				cols = l.defaultColumns;
				rows = l.defaultRows;
				spans = l.defaultSpans;				
			}
		}
		
		
		int gap = MapView.dpToPixelsInt(2);
		
		// Example: width 300, 3 columns and a 2 px gap give (300-4)/3 = 98.
		int childW = (width - (cols-1)*gap) / cols;
		int childH = (height - (rows-1) * gap) / rows;
		
		int i;
		
		for(i=0;i<children.size();i++) {
			// si is i*4, where child i's [x,y,w,h] starts. Layout stops when spans has no entry
			// for the child.
			int si = i<<2;
			if(si >= spans.length) break;
			Widget child = (Widget) children.elementAt(i);
			
			short x = spans[si];
			short y = spans[si+1];
			short w = spans[si+2];
			short h = spans[si+3];
			
			boolean extendRight = (x+w == cols);
			boolean extendDown = (y+h == rows);
			
			int offX = x * (childW + gap);
			int offY = y * (childH + gap);
			
			int cx = left + offX;
			int cy = top + offY;
			// A span includes the gaps between its cells. Example: w=2 gives 2*(98+2)-2 = 198.
			int cw = w * (childW + gap) - gap;
			int ch = h * (childH + gap) - gap;

			
			// Cells that touch the right or bottom edge take up the pixels left over by integer
			// division, but only above 100 px. Example: width 300, x=2 gives offX 200 and cw 100
			// instead of 98.
			if(extendRight && width > 100) cw = width - offX;
			if(extendDown && height > 100) ch = height - offY;

			
			child.setBounds(cx, cy, cw, ch);
			
		}
		
		// clear bounds of remaining child layout components
		for(;i<children.size();i++) {
			Widget child = (Widget) children.elementAt(i);
			// With zero bounds, ComponentGroup skips these children when moving focus.
			child.setBounds(0,0,0,0);
		}
	}

	public void setLayout(LayoutSpec layout) {
		this.layout = layout;
		// Layout is applied now only if the container already has a size; otherwise it waits for
		// setBounds.
		if(width != 0 && height != 0) setBounds(left, top, width, height);
	}
	
	
}
