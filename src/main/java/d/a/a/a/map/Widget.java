/*
 * Base for UI elements. It holds an integer rectangle given by left, top, width and height, a
 * background colour painted through its own fill paint, a title and a free tag. Every input
 * handler returns false, meaning unhandled, unless a subclass overrides it; only onDraw must be
 * supplied. MapView sizes widgets through setBounds and clears them with resetBounds.
 */
package d.a.a.a.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * User interface widget class
 * 
 */
public abstract class Widget {

	protected int left;
	protected int top;
	protected int width;
	protected int height;
	
	protected int backgroundColor;

	public String title;    
	
	Object tag;

	protected Paint fillPaint;
	
	public void setTitle(String title) 
	{
		this.title = title;
	}
	
	public Widget() {
		fillPaint = new Paint();
		this.backgroundColor = Color.WHITE;
		fillPaint.setColor(this.backgroundColor);
	};
	
	public void drawBackground(Canvas canvas) 
	{
		// White counts as no background, so nothing is filled for it.
		if(this.backgroundColor != Color.WHITE)
			fillRect(canvas, this.backgroundColor);
	}

	/**
	 * Recolours the fill paint, which keeps color afterwards. The rectangle spans left to
	 * left+width and top to top+height.
	 */
	public void fillRect(Canvas canvas, int color) 
	{
		fillPaint.setColor(color);		
		canvas.drawRect(new Rect(left, top, left + width, top + height), fillPaint);
	}
	
	public abstract void onDraw(Canvas canvas);
	public void resetBounds() { top = left = width = height = 0; }
	
	public int getBackgroundColor() {
    	return backgroundColor;
    }
	
	public void setBackgroundColor(int color) 
	{
    	this.backgroundColor = color;
    	fillPaint.setColor(color);
    }
	
	/**
	 * The casts truncate toward zero, so 10.9 becomes 10 and -0.5 becomes 0.
	 */
	public void setBoundsFromDoubles(double left, double top, double width, double height)
	{
		this.left = (int)left;
		this.top = (int)top;
		this.width = (int)width;
		this.height = (int)height;
	}
	
	public void setBounds(int left, int top, int width, int height)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	public boolean onKeyDown(final char Character, final int KeyCode, 
			final boolean Up) 
	{
		return false;
	}
	
	public boolean onKeyUp(final char Character, final int KeyCode, 
			final boolean Up) 
	{
		return false;
	}

	public boolean onTouchDown(int x, int y) {
		return false;
	}
	
	public boolean onTouchMove(int x, int y) {
		return false;
	}
	
	public boolean onTouchUp(int x, int y) {
		return false;
	}
	
	public boolean onScroll(float f) {
		return false;
	}
	
	/**
	 * Left and top edges are inside, right and bottom edges outside: left 0 with width 100 holds x
	 * from 0 to 99. A widget with zero size contains no point.
	 */
	public boolean contains2(int x, int y)
	{
		return 
		x >= left && x < left + width &&
		y >= top && y < top + height;
	}
	
	public void setTag(Object o)
	{
		this.tag  = o;
	}
	
	public Object getTag()
	{
		return this.tag;
	}
	public int getHeight() {
		return this.height;
	}

	public String getTitle() {
		return this.title;
	}

	public int getWidth() {
		return this.width;
	}

	public int getLeft() {
		return this.left;
	}
	public int getTop() {
		return this.top;
	}
}
