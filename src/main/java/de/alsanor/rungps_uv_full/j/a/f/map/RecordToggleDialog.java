/*
 * Hosts one text button that starts a training through MainController and shows whether the
 * tracker's primary stopwatch is running. updateColor runs on every draw and after each click. The
 * label and icon therefore follow the stopwatch even when it is started or stopped elsewhere.
 */
package de.alsanor.rungps_uv_full.j.a.f.map;

import android.graphics.Canvas;

import de.alsanor.rungps_uv_full.app.workers.MainController;
import app.core.AppCore;
import app.text.Strings;
import app.config.AppConfig;
import d.a.a.a.map.Widget;
import app.ui.widget.TextWidget;
import app.ui.container.ComponentGroup;
import app.ui.listener.ClickListener;
import ui.skin.Skin;

public class RecordToggleDialog extends ComponentGroup implements
		ClickListener {

	/**
	 * The initial text and icon match the not-recording state that updateColor produces.
	 */
	TextWidget recordButton = new TextWidget(Strings.getString(83));

	@Override
	public void onClick(Widget w) {

		if (AppConfig.licensed)
			return;

		if (w == recordButton) {
			MainController.getInstance().startTraining(false);
			updateColor();
		}
	}

	public RecordToggleDialog() {
		setBackgroundColor(Skin.getColor("dialogBG"));

		recordButton.setListener(this);
		recordButton.setNormalText("grbRecGreen");
		recordButton.setTextScale(0.3f);
		recordButton.setBackgroundColor(backgroundColor);
		addChild(recordButton);
	}

	/**
	 * A running stopwatch picks string 84 and grbRecRed; a stopped one picks 83 and grbRecGreen.
	 * Both are replaced only when the text reference differs, so an unchanged state does no work.
	 */
	void updateColor() {
		boolean recording = AppCore.getInstance().getTracker().getStopwatch()
				.isPrimaryRunning();
		
		String recordText = Strings.getString(recording ? 84 : 83);
		String iconFilename = recording ? "grbRecRed" : "grbRecGreen";
		
		if( recordButton.getText() != recordText ) {
			recordButton.setText(recordText);
			recordButton.setNormalText(iconFilename);
		}
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		// While AppConfig.licensed is set, touches are declined.
		if (AppConfig.licensed)
			return false;

		if (super.onTouchDown(x, y))
			return true;
		return false;
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if (AppConfig.licensed)
			return false;

		if (super.onTouchUp(x, y))
			return true;
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		updateColor();

		recordButton.onDraw(canvas);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		recordButton.setBounds(left, top, right, bottom);
	}

}
