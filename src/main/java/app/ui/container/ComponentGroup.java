/*
 * A container widget that keeps child widgets in a Vector and passes key, touch, scroll and draw
 * events on to them. Each handler copies the children into an array while holding the Vector's
 * lock, then dispatches outside the lock. Most handlers stop at the first child that reports the
 * event handled, but touch-down reaches every child. Key-up also moves a focus marker over
 * children that are BaseWidget instances with a positive height, and shows the focused one as
 * pressed.
 */
package app.ui.container;

import android.graphics.Canvas;

import d.a.a.a.map.Widget;
import app.ui.widget.BaseWidget;

import java.util.Vector;

public class ComponentGroup extends Widget {
	
	/**
	 * Insertion order is both the drawing order and the event dispatch order.
	 */
	protected final Vector children = new Vector();
	/**
	 * Only addChild sets this, once any BaseWidget child has been added.
	 */
	protected boolean hasFocusable = false; 
	/**
	 * -1 means no child has focus; otherwise it is an index into children.
	 */
	protected int focusIndex = -1;
	
	@Override
	public boolean onKeyUp(char key, int code, boolean longPress) {
		if(hasFocusable) {
			// app key codes: 13 = focus next, 11 = focus previous, 12 = activate
			if(code == 13) {
				// The old focus is unpressed before moving, so at most one child shows as pressed.
				if(focusIndex != -1)
					((BaseWidget)children.elementAt(focusIndex)).setPressed(false);
				
				synchronized(children) {
					if(children.size() != 0) {
						// The search skips children that are not BaseWidget, and children with
						// zero height, such as those zeroed by a layout. Running past the end
						// leaves no focus, so the next press starts again at index 0. Example: for
						// [label, button with height 0, button], a search from -1 lands on index
						// 2.
						do {
							focusIndex++;
							if(focusIndex >= children.size()) {
								focusIndex = -1;
								break;
							}
						} while(!(children.elementAt(focusIndex) instanceof BaseWidget) || ((Widget)children.elementAt(focusIndex)).getHeight() <= 0);
					}
				}
				
				if(focusIndex != -1)
					((BaseWidget)children.elementAt(focusIndex)).setPressed(true);
				
				return true;
			} else if(code == 11) {
				if(focusIndex != -1)
					((BaseWidget)children.elementAt(focusIndex)).setPressed(false);
				// Stepping back from -1 gives -2, which wraps to the last child. Stepping back
				// from index 0 reaches -1 and clears focus. Example: with 3 children, -1 becomes
				// -2 and then 2.
				if(children.size() != 0) {
					do {
						focusIndex--;
						if(focusIndex == -1) break;
						if(focusIndex < -1) focusIndex = children.size() - 1;
					} while(!(children.elementAt(focusIndex) instanceof BaseWidget) || ((Widget)children.elementAt(focusIndex)).getHeight() <= 0);
				}
				if(focusIndex != -1)
					((BaseWidget)children.elementAt(focusIndex)).setPressed(true);
				
				return true;
			}
		}
		// Other codes, and every code when there is no focusable child, go to the children first.
		Widget[] children;
		synchronized(this.children) {
			children = (Widget[]) this.children.toArray(new Widget[0]);
		}
		
		for(Widget child : children) {
			if(child.onKeyUp(key, code, longPress)) return true;
		}
		// The focused child is activated only when no child took the key.
		if(code == 12) {
			if(focusIndex != -1) {
				((BaseWidget)this.children.elementAt(focusIndex)).notifyListener();
				return true;
			}
		}
		return false;
	}
	
	public void addChild(Widget child) {
		children.add(child);
		if(child instanceof BaseWidget) hasFocusable = true;
	}
	
	@Override
	public boolean onKeyDown(char key, int code, boolean longPress) {
		Widget[] children;
		synchronized(this.children) {
			children = (Widget[]) this.children.toArray(new Widget[0]);
		}
		
		for(Widget child : children) {
			if(child.onKeyDown(key, code, longPress)) return true;
		}
		return false;
	}
	
	@Override
	public boolean onTouchDown(int x, int y) {
		// Touches outside this group, as tested by contains2, are not passed on.
		if(!contains2(x, y)) return false;
		Widget[] children;
		synchronized(this.children) {
			children = (Widget[]) this.children.toArray(new Widget[0]);
		}
		boolean handle = false;
		// Every child gets the touch-down. The result is true if any child handled it.
		for(Widget child : children) {
			handle |= child.onTouchDown(x, y);
		}
		return handle;
	}

	@Override
	public boolean onTouchMove(int x, int y) {
		Widget[] children;
		synchronized(this.children) {
			children = (Widget[]) this.children.toArray(new Widget[0]);
		}
		for(Widget child : children) {
			if(child.onTouchMove(x, y)) return true;
		}
		return false;
	}
	
	@Override
	public boolean onTouchUp(int x, int y) {
		Widget[] children;
		synchronized(this.children) {
			children = (Widget[]) this.children.toArray(new Widget[0]);
		}
		for(Widget child : children) {
			if(child.onTouchUp(x, y)) return true;
		}
		return false;
	}
	
	@Override
	public boolean onScroll(float diffX) {
		Widget[] children;
		synchronized(this.children) {
			children = (Widget[]) this.children.toArray(new Widget[0]);
		}
		for(Widget child : children) {
			if(child.onScroll(diffX)) return true;
		}
		return false;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// A zero size means the group is not laid out yet, or a layout zeroed it, so nothing is
		// drawn.
		if(width == 0 || height == 0) return;

		Widget[] children;
		synchronized(this.children) {
			children = (Widget[]) this.children.toArray(new Widget[0]);
		}

		
		// The background is drawn first so the children paint over it.
		drawBackground(canvas);
		
		for(Widget child : children) {
			child.onDraw(canvas);
		}
	}
	

}
