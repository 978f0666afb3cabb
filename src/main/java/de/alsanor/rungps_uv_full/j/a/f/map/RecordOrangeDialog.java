/*
 * Hosts one text button that fills the dialog and, when clicked, asks MainController to record a
 * lap. The dialog's bounds are copied straight to the button. onDraw paints only the button, so
 * the group's own background is not filled here.
 */
package de.alsanor.rungps_uv_full.j.a.f.map;

import android.graphics.Canvas;

import de.alsanor.rungps_uv_full.app.workers.MainController;
import app.text.Strings;
import app.config.AppConfig;
import d.a.a.a.map.Widget;
import app.ui.widget.TextWidget;
import app.ui.container.ComponentGroup;
import app.ui.listener.ClickListener;
import ui.skin.Skin;

/**
 * Single full-size button that records a lap; every input is ignored while AppConfig.licensed
 * is set.
 */
public class RecordOrangeDialog extends ComponentGroup implements
		ClickListener {

	TextWidget recordButton = new TextWidget(Strings.getString(85));

	public RecordOrangeDialog() {
		setBackgroundColor(Skin.getColor("dialogBG"));

		recordButton.setListener(this);
		recordButton.setNormalText("grbRecOrange");
		recordButton.setTextScale(0.3f);
		recordButton.setBackgroundColor(backgroundColor);
		addChild(recordButton);
	}

	@Override
	public void onClick(Widget w) {

		// The licensed check comes first, so recordLap is never reached while it is set.
		if (AppConfig.licensed)
			return;

		if (w == recordButton) {
			MainController.getInstance().recordLap();
		}
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		if (AppConfig.licensed)
			return false;

		// Returns true only when a child consumed the touch; otherwise the touch passes on.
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

		recordButton.onDraw(canvas);

	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		recordButton.setBounds(left, top, right, bottom);
	}

}
