/*
 * Builds a screen's grid of eighteen info panels from its saved screen entry and lets each widget
 * key in panelNames appear on one panel only. Each setBounds pass scans the panels in index order,
 * writes an empty preference for later duplicates, lays out the children and then releases any
 * pressed focus.
 */
package de.alsanor.rungps_uv_full.j.a.f.map;

import android.graphics.Canvas;

import java.util.Vector;

import de.alsanor.rungps_uv_full.screens.Preferences;
import de.alsanor.rungps_uv_full.screens.RouteEntry;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.infoview.InfoMapPanel;
import de.alsanor.rungps_uv_full.infoview.MetricRegistry;
import app.config.AppConfig;
import app.ui.container.LayoutContainer;
import ui.skin.Skin;

public class DashboardPanel extends LayoutContainer {

	/**
	 * Keys that may sit on one panel only; this stays empty when the screen entry is missing, so
	 * no duplicate check ever fires.
	 */
	Vector panelNames = new Vector();
	Vector panels = new Vector();

	public DashboardPanel(String screenName) {

		setBackgroundColor(Skin.bgColor);

		RouteEntry screenInfo = Preferences.getInstance().findScreen(
				screenName);

		if (screenInfo == null) {
			return;
		}

		applyLayout(screenInfo.getLayout());

		// One panel per info button index from 0 to 17, in the same order in panels and among the
		// children.
		for (int i = 0; i < 18; ++i) {
			InfoMapPanel panel = new InfoMapPanel(
					screenInfo.getInfoButtonKey(i));
			panel.setBackgroundColor(backgroundColor);
			panels.add(panel);
			addChild(panel);
		}

		panelNames.add("diagram");
		panelNames.add("map");
		panelNames.add("heading");
		panelNames.add("trainingStartStop");
		panelNames.add("lapSelect");

	}

	@Override
	public boolean onTouchDown(int x, int y) {
		// While AppConfig.licensed is set, touches are declined and never reach the child panels.
		if (AppConfig.licensed)
			return false;

		return super.onTouchDown(x, y);
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if (AppConfig.licensed)
			return false;

		return super.onTouchUp(x, y);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (width == 0 || height == 0)
			return;

		fillRect(canvas, backgroundColor);
		super.onDraw(canvas);

	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// check duplicates

		// make sure the same panel only can be shown if once!

		Vector usedPanels = new Vector();

		InfoMapPanel panel;

		for (int i = 0; i < panels.size(); i++)
		{
			panel = (InfoMapPanel) panels.elementAt(i);

			InfoItem de = panel.getInfo();

			if (de == null)
				continue;

			String key = de.getKey();

			// The first panel holding a once-only key claims it. If panels 2 and 7 both show map,
			// panel 7's metric key is set to empty, while keys outside panelNames may repeat.
			if (panelNames.contains(key)) {

				if (usedPanels.contains(key)) {

					MetricRegistry mr = MetricRegistry.getInstance();

					mr.setPreference(panel.getMetricKey(), "empty", true);

				} else {
					usedPanels.add(key);

				}
			}

		}

		super.setBounds(left, top, right, bottom);
		// focusIndex is read as an index into panels, so the pressed panel is released before the
		// focus is cleared.
		if (focusIndex != -1) {
			InfoMapPanel panel2 = ((InfoMapPanel) panels.elementAt(focusIndex));
			panel2.setPressed(false);

		}
		focusIndex = -1;

	}

}
