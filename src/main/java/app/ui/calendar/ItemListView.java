/*
 * Shows a titled list of item widgets in a dialog-style container, with a slider track, up and
 * down arrow toggles, top and bottom bars, and one or two text buttons. Items are added with
 * addItem, placed by setBounds and layoutItems, and redrawn in onDraw. onDraw only draws the rows
 * from topIndex onward and moves the rest off-screen. The selection is an index into the item
 * vector. Keys and arrows step past Divider entries, and touches ignore them. Clicks go to the
 * inherited listener as onToggle calls keyed by the title.
 */
package app.ui.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;

import d.a.a.a.map.Widget;
import app.ui.listener.ClickListener;
import app.net.BitmapView;
import ui.select.Divider;
import ui.skin.Skin;
import app.ui.widget.BaseWidget;
import app.ui.widget.ImageToggle;
import app.ui.widget.TextWidget;

import java.util.Vector;

import static d.a.a.a.map.MapView.density;
import static d.a.a.a.map.MapView.dpToPixelsInt;
import static d.a.a.a.map.MapView.scaleFloat;

public class ItemListView extends ContainerWidget implements ClickListener {
	protected String title3;
	protected String initialName;
	protected BitmapView topBar;
	protected BitmapView bottomBar;
	public TextWidget firstButton;
	public TextWidget secondButton;
	protected int padding = dpToPixelsInt(24);
	protected ImageToggle upButton;
	protected ImageToggle downButton;
	/**
	 * Row height in pixels; the constructor starts it at 28 dp.
	 */
	protected int itemHeight;
	/**
	 * Width of each row: the view width minus the arrow column, set in setBounds.
	 */
	protected int sliderX;
	protected int topIndex = 0;
	/**
	 * Equals topIndex * itemHeight after scrollTo; while dragging it can fall between rows.
	 */
	protected int scrollOffset = 0;
	/**
	 * Never below 1, which keeps the pageCount division from dividing by zero.
	 */
	protected int visibleCount = 1;
	/**
	 * Ceiling of items / visibleCount; e.g. 10 items with 4 visible give (10+3)/4 = 3.
	 */
	protected int pageCount = 0;
	protected int selectedIndex = 0;
	protected Paint paint = new Paint();
	protected int sliderColor = Skin.getColor("sliderFG");
	protected int trackColor = Skin.getColor("sliderBG");
	protected int trackHeight;
	protected final Vector<BaseWidget> items = new Vector<BaseWidget>();
	/**
	 * Count of non-Divider items; when it is zero, moveNext and movePrevious return at once rather
	 * than recurse over dividers forever.
	 */
	protected int selectableCount = 0;
	
	/**
	 * The selection index is taken before the add, so it is the new item's position. Only an item
	 * whose title matches the constructor's selectedItem gets selected.
	 */
	public void addItem(BaseWidget item) {
		item.setBackgroundColor(backgroundColor);
		item.setListener(this);

		synchronized(items) {
			if (initialName != null && initialName.equals(item.getTitle())) {
				selectedIndex = items.size();
				scrollTo(selectedIndex);
			}
			items.add(item);
			pageCount = (items.size() + visibleCount - 1) / visibleCount;
			if (!(item instanceof Divider)) {
				selectableCount++;
			}
		}
	}
	
	/**
	 * count rises in step with i, so it is the vector index. After scrolling to the match, the top
	 * is moved back two rows when possible, so the item sits third from the top.
	 */
	public void selectItem(String title) {
		synchronized(items) {
			for (int i = 0, count = 0; i < items.size(); i++) {
				if (((BaseWidget) items.elementAt(i)).getTitle().equals(title)) {
					selectedIndex = count;
					scrollTo(selectedIndex);
					if (topIndex >= 2) {
						scrollTo(topIndex - 2);
					}
					break;
				}
				count++;
			}
		}
	}

	/**
	 * The arrows page by half a window. With 6 visible rows, topIndex 10 goes to 7 or 13, and the
	 * new top row becomes the selection. The down arrow does nothing if the new top would pass the
	 * last item.
	 */
	@Override
	public void onClick(Widget w) {
		if (w == upButton) {
			if (pageCount > 1) {
				scrollTo(topIndex - visibleCount / 2);
				if (topIndex < 0) scrollTo(0);
				selectedIndex = topIndex;
				if (((BaseWidget) items.elementAt(selectedIndex)) instanceof Divider) {
					selectNext();
				}
			}
		} else if (w == downButton) {
			if (pageCount > 1) {
				int next = topIndex + visibleCount / 2;
				if (next < items.size()) {
					scrollTo(next);
					selectedIndex = topIndex;
					if (((BaseWidget) items.elementAt(selectedIndex)) instanceof Divider) {
						selectNext();
					}
				}
			}
		} else {
			if (w == firstButton) {
				if (listener != null) listener.onToggle(title, true);
			} else if (w == secondButton) {
				if (listener != null) listener.onToggle(title, false);
			} else if (w instanceof BaseWidget) {
				if (listener != null) listener.onToggle(title + ":" + ((BaseWidget) w).getTitle(), true);
			}
		}
	}
	
	protected void skipDividers() {
		synchronized(items) {
			// skip dividers
			if (items.size() > 0) {
				if (selectedIndex >= 0 && selectedIndex < items.size() - 1) {
					if (items.elementAt(selectedIndex) instanceof Divider) {
						selectNext();
					}
				}
			}
		}
	}
	
	/**
	 * Stacks every item one row apart below the top bar, shifted up by scrollOffset; when all
	 * items fit, the scroll is reset first.
	 */
	protected void layoutItems() {
		if (items.size() <= visibleCount) {
			scrollTo(0);
		}
		int y = topBar.getHeight() - scrollOffset;
		synchronized(items) {
			for (int i = 0; i < items.size(); i++) {
				((BaseWidget) items.elementAt(i)).setBounds(0, y, sliderX, itemHeight);
				((BaseWidget) items.elementAt(i)).setPressed(i == selectedIndex);
				y += itemHeight;
			}
		}
	}
	
	protected void setSelected(int index) {
		selectedIndex = index;
	}
	
	public void setItemHeight(int height) {
		itemHeight = dpToPixelsInt(height);
	}
	
	public void setPadding(int padding) {
		this.padding = padding;
	}

	/**
	 * With fewer than two pages the list is pinned at row 0 whatever index is asked for; the index
	 * is not clamped here.
	 */
	protected void scrollTo(int i) {
		if (pageCount < 2) {
			i = 0;
		}
		topIndex = i;
		scrollOffset = i * itemHeight;
	}
	
	protected void selectNext() {
		moveNext(topIndex, selectedIndex);
	}
	
	/**
	 * Wraps from the last item to the first and scrolls to the top, or scrolls down one row when
	 * the selection passes the window bottom. It recurses while it lands on a Divider.
	 */
	protected void moveNext(int start, int end) {
		if (items.size() == 0 || selectableCount == 0) return;
		selectedIndex++;
		if (selectedIndex >= items.size()) {
			selectedIndex = 0;
			scrollTo(0);
		} else {
			if (selectedIndex >= topIndex + visibleCount) {
				scrollTo(topIndex + 1);
			}
		}
		if (items.elementAt(selectedIndex) instanceof Divider) {
			moveNext(start, end);
		}
	}

	/**
	 * On wrapping below 0, scrolls so the last item is the top row, or to 0 when it fits; e.g. 3
	 * items with 5 visible scroll to 0, and 20 items scroll to 19.
	 */
	protected void movePrevious(int start, int end) {
		if (items.size() == 0 || selectableCount == 0) return;
		selectedIndex--;
		if (selectedIndex < 0) {
			selectedIndex = items.size() - 1;
			scrollTo(selectedIndex < visibleCount ? 0 : selectedIndex);
		} else {
			if (selectedIndex < topIndex) {
				scrollTo(topIndex - 1);
			}
		}
		if (items.elementAt(selectedIndex) instanceof Divider) {
			movePrevious(start, end);
		}
	}
	
	/**
	 * Items are copied out under the lock so widget callbacks run without holding it. Drag
	 * tracking is armed only for a press left of the arrow column, between the bars, when there
	 * are several pages.
	 */
	@Override
	public boolean onTouchDown(int x, int y) {
		firstButton.onTouchDown(x, y);
		if (secondButton != null) {
			secondButton.onTouchDown(x, y);
		}
		upButton.onTouchDown(x, y);
		downButton.onTouchDown(x, y);
		BaseWidget[] array;
		synchronized(items) {
			array = (BaseWidget[]) items.toArray(new BaseWidget[items.size()]);
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i].contains2(x, y) && !(array[i] instanceof Divider)) {
				selectedIndex = i;
			}
			array[i].onTouchDown(x, y);
		}
		if (pageCount > 1 && x < width - upButton.getWidth() && y > topBar.getHeight() && y < height - bottomBar.getHeight() - 0) {
			touchStartX = x;
			touchStartY = y;
			lastTouchY = y;
			touchActive = true;
			dragging = false;
		}
		return true;
	}

	int touchStartX;
	int touchStartY;
	int lastTouchY;

	/**
	 * After a drag, onTouchUp swallows the release.
	 */
	boolean touchActive = false;
	boolean dragging = false;
	
	@Override
	public boolean onTouchMove(int x, int y) {
		int dx = Math.abs(touchStartX - x);
		int dy = Math.abs(touchStartY - y);
		// A move counts as a drag past 4 dp and when it is more vertical than horizontal; the list
		// then scrolls at twice the finger's motion.
		if (touchActive && dy > dpToPixelsInt(4) && dy > dx) {
			dragging = true;
			int change = (y - lastTouchY)*2;
			int ho = scrollOffset - change;
			// Clamped to [0, (n-1)*itemHeight - 1]; e.g. 10 rows of 28 px give at most 251, so
			// topIndex is at most 8.
			if (ho < 0) ho = 0;
			else if (ho >= (items.size() - 1) * itemHeight) ho = (items.size() - 1) * itemHeight - 1;
			topIndex = ho / itemHeight;
			scrollOffset = ho;
		    lastTouchY = y;
			return true;
		}
		BaseWidget[] array;
		synchronized(items) {
			array = (BaseWidget[]) items.toArray(new BaseWidget[items.size()]);
		}
		boolean result  = false;
		for (int i = 0; i < array.length; i++) {
			boolean d = array[i].onTouchMove(x, y);
			result |= d;
		}
		return result;
	}

	/**
	 * The first button, second button and arrows get the release in that order, and the first that
	 * handles it ends the call. Only if none does are the items checked.
	 */
	@Override
	public boolean onTouchUp(int x, int y) {
		if (touchActive) {
			touchActive = false;
			if (dragging) {
				return true;
			}
		}
		if (firstButton.onTouchUp(x, y)) return true;
		if (secondButton != null) {
			if (secondButton.onTouchUp(x, y)) return true;
		}
		if (upButton.onTouchUp(x, y)) return true;
		if (downButton.onTouchUp(x, y)) return true;
		
		BaseWidget[] array;
		synchronized(items) {
			array = (BaseWidget[]) items.toArray(new BaseWidget[items.size()]);
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i].contains2(x, y) && !(array[i] instanceof Divider)) {
				selectedIndex = i;
			}
			array[i].onTouchUp(x, y);
		}
		return true;
	}
		
	/**
	 * title2 is the text drawn in the top bar. selectedItem is kept so addItem can select the item
	 * with that title when it arrives.
	 */
	public ItemListView(String title, String title2, String selectedItem, String leftButton, String rightButton) {
		this.title = title;
		this.title3 = title2;
		this.initialName = selectedItem;
		setBackgroundColor(Skin.getColor("dialogBG"));
		topBar = new BitmapView("gr1", false);
		bottomBar = new BitmapView("gr1", false);

		firstButton = new TextWidget(leftButton);

		firstButton.setListener(this);
		if (rightButton != null) {
			secondButton = new TextWidget(rightButton);

			secondButton.setListener(this);
		}
// up/down buttons
		upButton = new ImageToggle();
		upButton.loadImage("up");
		upButton.setListener(this);
		upButton.setBackgroundColor(backgroundColor);
		
		downButton = new ImageToggle();
		downButton.loadImage("down");
		downButton.setListener(this);
		downButton.setBackgroundColor(backgroundColor);
		
		itemHeight = dpToPixelsInt(28);
	}
	
	/**
	 * Left and right return the selected item's key-up result, or false when the index is out of
	 * range.
	 */
	@Override
	public boolean onKeyDown(char p, int keyCode, boolean ctrlDown) {
		switch (keyCode) {
		case 21: // directionpad left
		case 22: // directionpad right
			BaseWidget[] array;
			synchronized(items) {
				array = (BaseWidget[]) items.toArray(new BaseWidget[items.size()]);
			}
			if (selectedIndex >= 0 && selectedIndex < array.length) {
				// the selected item handles left/right in its key-up handler
				return array[selectedIndex].onKeyUp(p, keyCode, ctrlDown);
			}
			break;
		case 20: // directionpad down
			selectNext();
			return true;
		case 19: // directionpad up
			movePrevious(topIndex, selectedIndex);
			return true;
		}
		return false;
	}
	
	/**
	 * The menu key fires the first button; the centre key fires the selected item.
	 */
	@Override
	public boolean onKeyUp(char p, int keyCode, boolean ctrlDown) {
		switch (keyCode) {
		case 82: // menu
			firstButton.notifyListener();
			return true;
		case 23: // directionpad center
			BaseWidget[] array;
			synchronized(items) {
				array = (BaseWidget[]) items.toArray(new BaseWidget[items.size()]);
			}
			if (selectedIndex >= 0 && selectedIndex < array.length) {				
				array[selectedIndex].notifyListener();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (width == 0 || height == 0) return;
		
		BaseWidget[] array;
		synchronized(items) {
			array = (BaseWidget[]) items.toArray(new BaseWidget[items.size()]);
		}
		// Pressed state is refreshed here, so selection changes show without a layout pass.
		for (int i = 0; i < array.length; i++) {
			array[i].setPressed(i == selectedIndex);
		}

		int y = 0;
		int i = 0;
		for (; i < topIndex && i < items.size(); i++) {
			array[i].setBounds(0, -100, sliderX, itemHeight);
		}
		
		// Draws visibleCount + 2 rows from topIndex, covering the partly shown rows at both edges
		// while dragging.
		for (; i <= topIndex + visibleCount + 1 && i < array.length; i++) {
			y = topBar.getHeight() + i * itemHeight - scrollOffset;
			array[i].setBounds(left, y, sliderX, itemHeight);
			array[i].onDraw(canvas);
		}
		
		for (; i < array.length; i++) {
			array[i].setBounds(0, -100, sliderX, itemHeight);
		}

		y += itemHeight; // top of empty space following last item

		int h = height - bottomBar.getHeight();
		if (y < h) {
			paint.setColor(backgroundColor);
			canvas.drawRect(0, y, width - upButton.getWidth(), h, paint);
		}
		
		paint.setColor(trackColor); // slider background
		paint.setStyle(Style.FILL);
		canvas.drawRect(left + width - upButton.getWidth(), top + topBar.getHeight(), left + width, top + topBar.getHeight() + trackHeight, paint);

		// The thumb's share of the track equals the visible share of the items. E.g. a 300 px
		// track with 5 of 20 visible gives sh 75, and at topIndex 8, sy = 225*8/20 = 90.
		if (pageCount > 1 && items.size() > 0) {
			int sh = trackHeight * visibleCount / items.size();
			int sy = (trackHeight - sh) * topIndex / items.size();
			
			paint.setColor(sliderColor); // slider
			canvas.drawRect(left + width - upButton.getWidth(), top + topBar.getHeight() + sy, left + width, top + topBar.getHeight() + sy + sh, paint);
		}

		upButton.onDraw(canvas);
		downButton.onDraw(canvas);
		
		// Bars and buttons are drawn after the rows, so rows scrolled under them are hidden.
		topBar.onDraw(canvas);
		bottomBar.onDraw(canvas);

		firstButton.onDraw(canvas);
		if (secondButton != null) {
			secondButton.onDraw(canvas);
		}
		paint.setColor(Color.WHITE);
		paint.setTextSize(scaleFloat(15));
		FontMetrics fm = paint.getFontMetrics();
		int fontHeight = (int) (fm.bottom - fm.top);
		canvas.drawText(title3, dpToPixelsInt(3), fontHeight, paint);
	}

	@Override
	public void setBounds(int l, int t, int w, int h) {
		super.setBounds(l, t, w, h);
		
		int bw = (int) (110 * density);
		int bh = (int) (27 * density);
		firstButton.setBounds(dpToPixelsInt(3), h - bh - 2, bw, bh);
		if (secondButton != null) {
			secondButton.setBounds(w - bw - dpToPixelsInt(3), h - bh - 2, bw, bh);
		}

		topBar.setBounds(0, 0, w, padding);
		int bbh = (int) (32 * density);
		bottomBar.setBounds(0, h - bbh, w, bbh);

		// The arrow column is 15 dp wide, and the up and down arrows split the height between the
		// bars.
		int bsh = dpToPixelsInt(15);
		int upButtonHeight = (h - topBar.getHeight() - bottomBar.getHeight() - 0) / 2;
		upButton.setBounds(w - bsh, topBar.getHeight(), bsh, upButtonHeight);
		downButton.setBounds(w - bsh, topBar.getHeight() + upButtonHeight, bsh, upButtonHeight);
		
		trackHeight = h - topBar.getHeight() - bottomBar.getHeight() - 0;
		sliderX = w - bsh;
		
		// Divides by itemHeight in pixels; a list shorter than one item still counts one visible
		// item, so the page count division below always has a divisor above zero.
		this.visibleCount = Math.max(1, trackHeight / itemHeight);
				
		pageCount = (items.size() + visibleCount - 1) / visibleCount;
		if (pageCount == 1) scrollTo(0);
		
		// Moves the selection off a Divider before placing the rows.
		skipDividers();
		layoutItems();
	}
}
