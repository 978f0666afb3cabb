/*
 * Lays out a panel with a title strip, a bottom bar holding one or two text buttons, and an
 * optional ComponentGroup filling the space between them. Touch events go to the buttons first and
 * then to the group, while keys, scrolling, drawing and background colour are forwarded to the
 * group. Button clicks come back through onClick, which reports to the ToggleListener the panel
 * title and whether the primary button was hit; the menu key counts as a primary press. Button
 * positions depend on the panel size, so placement is redone in setBounds and setFields.
 */
package app.ui.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.net.BitmapView;
import app.ui.container.ComponentGroup;
import app.ui.listener.ClickListener;
import app.ui.widget.TextWidget;
import ui.skin.Skin;

public class PickerPanel extends ContainerWidget implements ClickListener {
	protected TextWidget primaryField, secondaryField;
	protected BitmapView topBar, bottomBar;
	protected String title2;
	Paint paint = new Paint();
	/**
	 * May be null; every use below checks for that.
	 */
	protected ComponentGroup inputHandler;

	public PickerPanel(String title, String title2, String primaryButton, String secondaryButton, ComponentGroup inputHandler) {
		this.title = title;
		this.title2 = title2;
		this.inputHandler = inputHandler;
		// Runs after inputHandler is assigned, so the overridden setBackgroundColor also colours
		// the group.
		this.setBackgroundColor(Skin.bgColor);
		this.topBar = new BitmapView("gr1", false);
		this.bottomBar = new BitmapView("gr1", false);
		this.primaryField = new TextWidget(primaryButton);
		primaryField.setListener(this);
		if (secondaryButton != null) {
			this.secondaryField = new TextWidget(secondaryButton);
			secondaryField.setListener(this);
		}
		paint.setTextSize(MapView.scaleFloat(MapView.defaultTextSize));
		paint.setAntiAlias(true);
	}

	public void setFields(String primaryButton, String secondaryButton) {
		this.primaryField.setText(primaryButton);
		// A null secondaryButton drops the second button; a non-null one relabels it or creates it
		// with this panel as listener. Either way the buttons are laid out again for one or two.
		if (secondaryField != null)
			if (secondaryButton == null)
				secondaryField = null;
			else
				secondaryField.setText(secondaryButton);
		else if (secondaryButton != null) {
			secondaryField = new TextWidget(secondaryButton);
			secondaryField.setListener(this);
		}
		placeButtons();
	}

	public void onClick(Widget widget) {
		// True for the primary button, false for any other widget, including the secondary one.
		boolean primaryField = widget == this.primaryField;
		if (listener != null)
			listener.onToggle(title, primaryField);
	}

	public boolean onKeyUp(char ch, int keyCode, boolean altPressed) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Goes through the primary button's listener, which is this panel, so it ends in
			// onClick with true.
			primaryField.notifyListener();
			return true;
		}
		if (inputHandler != null)
			inputHandler.onKeyUp(ch, keyCode, altPressed);
		// Returns false even when the group has handled the key.
		return false;
	}

	public boolean onTouchDown(int x, int y) {
		// Both buttons and the group all see the down; each button decides by its own hit test.
		primaryField.onTouchDown(x, y);
		if (secondaryField != null)
			secondaryField.onTouchDown(x, y);
		if (inputHandler != null)
			inputHandler.onTouchDown(x, y);
		return true;
	}

	public boolean onTouchMove(int x, int y) {
		if (inputHandler != null)
			return inputHandler.onTouchMove(x, y);
		return false;

	}

	public boolean onTouchUp(int x, int y) {
		// The first button that accepts the up consumes it and the group never sees it; otherwise
		// the group gets it, and the panel reports the event as handled in every case.
		if (primaryField.onTouchUp(x, y))
			return true;
		if (secondaryField != null)
			if (secondaryField.onTouchUp(x, y))
				return true;
		if (inputHandler != null)
			inputHandler.onTouchUp(x, y);
		return true;
	}

	@Override
	public boolean onScroll(float delta) {
		return inputHandler != null ? inputHandler.onScroll(delta) : false;
	}



	@Override
	public void onDraw(Canvas canvas) {
		if (width == 0 || height == 0)
			return;
		synchronized (canvas) {
		
		// The group is drawn first so the bars, buttons and title paint over it.
		if (inputHandler != null) {
			inputHandler.onDraw(canvas);
		}
		topBar.onDraw(canvas);
		bottomBar.onDraw(canvas);
		primaryField.onDraw(canvas);
		if (secondaryField != null)
			secondaryField.onDraw(canvas);
		paint.setColor(Color.WHITE);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The title baseline sits one full font line height below the top, inset 3dp from the
		// left.
		int h = (int) (metrics.bottom - metrics.top);
		canvas.drawText(title2, MapView.dpToPixelsInt(3), h, paint);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		if (inputHandler != null)
			inputHandler.setBackgroundColor(color);
	}
	void placeButtons() {
		// Buttons are 110 by 27 dp, 2 px above the bottom; two buttons take the left and right
		// corners, one is centred. At density 2 and width 480, bw is 220 and a single button
		// starts at x 130.
		int bw = (int) (110 * MapView.density);
		int bh = (int) (27 * MapView.density);
		if (secondaryField != null) {
			primaryField.setBounds(2, height - bh - 2, bw, bh);
			secondaryField.setBounds(width - bw - 2, height - bh - 2, bw, bh);
		}
		else
			primaryField.setBounds((width - bw)/ 2, height - bh - 2, bw, bh);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// placeButtons reads the width and height just stored by super.setBounds.
		placeButtons();
		topBar.setBounds(0, 0, width, (int) (24 * MapView.density));
		// The 32dp bottom bar is taller than the 27dp buttons plus 2 px gap, so the buttons sit
		// inside it.
		int bh = (int) (32 * MapView.density);
		bottomBar.setBounds(0, height - bh, width, bh);
		// the input area fills the space between the title bar and the button bar
		if (inputHandler != null)
			inputHandler.setBounds(x, y + topBar.getHeight(), width, height - topBar.getHeight() - bottomBar.getHeight());
		
	}
}
