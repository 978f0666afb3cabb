/*
 * A scrolling text view: a WrappedLabel with up and down ImageToggle buttons in a column on its
 * right. The scroll position is held in scrollY and copied into the label's scrollOffset. The
 * buttons and the D-pad up and down keys move it by half the height. Dragging on the label moves
 * it by twice the finger movement. clampScroll bounds it after each of these moves. The list
 * listens to the clicks of both its buttons.
 */
package app.ui.list;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.container.ComponentGroup;
import app.ui.listener.ClickListener;
import app.ui.widget.ImageToggle;

import java.util.Iterator;

public class ScrollableList extends ComponentGroup implements ClickListener {

	WrappedLabel label;
	ImageToggle upButton, downButton;
	/**
	 * The label does not receive this starting value; the first clamped scroll brings it to 0 or
	 * below.
	 */
	int scrollY = 12;
	boolean dragging = false;
	int downY;
	
	public ScrollableList(String text) {
		label = new WrappedLabel("");
		
		setBackgroundColor(Color.WHITE);
				
		label.text = text;
		label.setBackgroundColor(backgroundColor);
		
		addChild(label);
		
		upButton = new ImageToggle();
		upButton.loadImage("up");
		upButton.setListener(this);
		upButton.setBackgroundColor(backgroundColor);
		addChild(upButton);
		
		downButton = new ImageToggle();
		downButton.loadImage("down");
		downButton.setListener(this);
		downButton.setBackgroundColor(backgroundColor);
		addChild(downButton);
		
	}
	
	void clampScroll() {
		// lineCount and lineHeight come from the label's last draw. Example: 20 lines of 15 px,
		// height 200, and 20 dp = 40 px give min = -(300-200+40) = -140.
		int min = -(label.lineCount * label.lineHeight - height + MapView.dpToPixelsInt(20));
		if(scrollY > 0) scrollY = 0;
		if(scrollY < min) scrollY = min;
	}
	
	public void setTextSize(float textSize) {
		label.setTextSize(textSize);
	}

	/**
	 * This bypasses clampScroll.
	 */
	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
		label.scrollOffset = scrollY;		
	}
	
	public void setText(String text) {
		label.setText(text);
	}
	
	@Override
	public void onClick(Widget child) {
		if(child == upButton) {
			scrollY += height/2;
			clampScroll();
			
			label.scrollOffset = scrollY;
		}
		if(child == downButton) {
			scrollY -= height/2;
			clampScroll();
			label.scrollOffset = scrollY;
		}
		
	}
	
	@Override
	public boolean onKeyDown(char key, int code, boolean longPress) {
		if(code == KeyEvent.KEYCODE_DPAD_UP) {
			scrollY += height/2;
			clampScroll();
			
			label.scrollOffset = scrollY;
			return true;
		}
		if(code == KeyEvent.KEYCODE_DPAD_DOWN) {
			scrollY -= height/2;
			clampScroll();
			label.scrollOffset = scrollY;
			
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onTouchMove(int x, int y) {
		if(dragging) {
			
			// Moving the finger down raises scrollY, so the content moves down. Example: downY 100
			// and y 110 add 20. downY is reset so each move counts only the distance since the
			// last event.
			scrollY -= (downY-y)*2;
			clampScroll();
			label.scrollOffset = scrollY;
			downY = y;
			
			return true;
		}
		return super.onTouchMove(x,y);
	}
	
	@Override
	public boolean onTouchDown(int x, int y) {
		// A touch on the label starts a drag and is not passed on. The buttons lie outside the
		// label, because its width excludes the button column.
		if(label.contains2(x,y)) {
			dragging = true;
			
			downY = y;
			return true;
		}
		return super.onTouchDown(x,y);
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		// Ends the drag and consumes the touch-up, so the children do not see it.
		if(dragging) { 
			dragging = false;
			return true;
		}
		return super.onTouchUp(x,y);
	}
		
	
	@Override
	public void onDraw(Canvas canvas) {
		drawBackground(canvas);

		// Children are drawn while the lock is held, rather than from a copied array.
		synchronized(children) {
			Iterator i = children.iterator();
			while(i.hasNext()) {
				Widget child = (Widget)i.next();
				child.onDraw(canvas);
			}	
		}
	}
	
	
	@Override
	public void setBounds(int left, int top, int width, int height) {
		super.setBounds(left, top, width, height);
		
		int btnWidth = MapView.dpToPixelsInt(20);
		int padding = MapView.dpToPixelsInt(2);
		
		// The label's width leaves room for the 20 dp button column and 2 dp of padding on each
		// side.
		label.setBounds(left, top, width - padding - padding - btnWidth, height);
	
		upButton.setBounds(
				left+width-padding-btnWidth, 
				top+padding, 
				btnWidth, 
				btnWidth);
		
		downButton.setBounds(
				left+width-padding-btnWidth, 
				top+height-padding-btnWidth, 
				btnWidth, 
				btnWidth);
		
	}
	
	
}
