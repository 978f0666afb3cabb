/*
 * Shows a music control strip: a title line read from Music.getTitle on each draw, and four image
 * buttons that forward clicks to a Music controller. Children are placed by the LayoutSpec passed
 * to setLayout. setBounds then stretches a background bitmap frame and the title label over the
 * whole panel. onDraw paints the frame first, so the children are drawn on top of it.
 */
package de.alsanor.rungps_uv_full.j.a.f.map;

import android.graphics.Canvas;
import android.graphics.Color;

import app.text.Strings;
import lib.trainer.framework.base.platform.music.Music;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.widget.ImageToggle;
import app.net.BitmapView;
import app.ui.list.WrappedLabel;
import app.ui.container.LayoutContainer;
import app.ui.container.LayoutSpec;
import app.ui.listener.ClickListener;
import ui.skin.Skin;

public class MusicPlayerPanel extends LayoutContainer implements ClickListener {

	BitmapView frame = new BitmapView("ghf", false);
	WrappedLabel titleLabel = new WrappedLabel(Strings.getString(692));

	ImageToggle stopButton = new ImageToggle();
	ImageToggle pauseButton = new ImageToggle();
	ImageToggle nextButton = new ImageToggle();
	ImageToggle previousButton = new ImageToggle();

	Music controller = new Music();

	@Override
	public void onDraw(Canvas canvas) {
		String title = Music.getTitle();
		// An empty title falls back to a fixed label. The comparison below is by reference, so
		// setText runs whenever a different String object comes back.
		if (title.length() == 0)
			title = "Music Control";
		if (title != titleLabel.getText())
			titleLabel.setText(title);

		frame.onDraw(canvas);

		// The background is forced to white on every draw, before the container paints its
		// children.
		backgroundColor = Color.WHITE;
		super.onDraw(canvas);
	}

	/**
	 * The same dimensions and cell array are repeated in all three positions of the spec.
	 */
	LayoutSpec layout2 = new LayoutSpec("mp", 4, 2, new short[] {
			0, 0, 4, 1, 
			0, 1, 1, 1,
			1, 1, 1, 1,
			2, 1, 1, 1,
			3, 1, 1, 1,
			}, 4, 2, new short[] {
					0, 0, 4, 1, 
					0, 1, 1, 1,
					1, 1, 1, 1,
					2, 1, 1, 1,
					3, 1, 1, 1,
			}, 4, 2, new short[] {
					0, 0, 4, 1, 
					0, 1, 1, 1,
					1, 1, 1, 1,
					2, 1, 1, 1,
					3, 1, 1, 1,
			});

	public MusicPlayerPanel() {
		titleLabel.setBackgroundColor(backgroundColor);
		titleLabel.setTextSize(MapView.scaleFloat(10));
		titleLabel.setColor(Skin.getColor("musicPlayerPanelFG"));
		
		stopButton.loadImage("mpst");
		pauseButton.loadImage("mppa");
		previousButton.loadImage("mppr");
		nextButton.loadImage("mpne");

		setLayout(layout2);
		
		addChild(titleLabel);

		stopButton.setListener(this);
		addChild(stopButton);

		pauseButton.setListener(this);
		addChild(pauseButton);

		previousButton.setListener(this);
		addChild(previousButton);

		nextButton.setListener(this);
		addChild(nextButton);

	}

	@Override
	public void onClick(Widget w) {
		// Buttons are told apart by identity; any other widget is ignored.
		if (w == stopButton)
			controller.stop();
		else if (w == pauseButton)
			controller.pause();
		else if (w == nextButton)
			controller.next();
		else if (w == previousButton)
			controller.previous();
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		return super.onTouchDown(x, y);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		frame.setBounds(left, top, right, bottom);
		titleLabel.setBounds(left, top, right, bottom);
	}

}
