/*
 * Draws the "recorder" dashboard onto a Robolectric canvas and collects every string the shadow
 * canvas recorded. Each laid-out panel whose item is text-only must have painted its value text.
 * Panels left at zero width count as not laid out. It then checks that a field whose stored slot
 * names an unknown metric still accepts a tap.
 */
package de.alsanor.rungps_uv_full.j.a.f.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.ui.UiStart;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.infoview.InfoMapPanel;
import de.alsanor.rungps_uv_full.screens.Preferences;

@RunWith(RobolectricTestRunner.class)
public class DashboardPanelTest {

	@Test
	public void recorderScreenLaysOutItsFieldsWithTheTrainingValues() {
		UiStart.start();
		TrainingProfile training = AppCore.getInstance().getTracker();
		training.distance = 5000;
		DashboardPanel dashboard = new DashboardPanel("recorder");
		// The bounds are 736 px high inside an 800 px bitmap, and the dashboard lays its panels
		// out within them.
		dashboard.setBounds(0, 0, 480, 736);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		dashboard.onDraw(canvas);

		Set<String> drawn = new HashSet<String>();
		// Drawn strings are gathered into a set so each panel's value can be looked up whatever
		// its position on screen.
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		int shown = 0;
		for (Object o : dashboard.panels) {
			InfoMapPanel panel = (InfoMapPanel) o;
			if (panel.getWidth() == 0)
				continue;
			shown++;
			InfoItem info = panel.getInfo();
			// Commas in the value text are turned into points before the lookup.
			if (info.isTextOnly())
				assertTrue(info.getKey(), drawn.contains(info.getValueText().replace(',', '.')));
		}
		// "1h+2x5": the start/stop panel and ten fields; the two names past them are not shown
		assertEquals(11, shown);
		// The distance of 5000 set above appears on screen as "5.00".
		assertTrue(drawn.contains("5.00"));

		// a field whose stored key names no metric takes a tap
		InfoMapPanel field = (InfoMapPanel) dashboard.panels.get(1);
		// The unknown key is stored under this panel's title; both touch down and touch up must
		// still report the event as handled.
		Preferences.getInstance().setSlotValue(field.getTitle(), "noSuchMetric", false);
		int x = field.getLeft() + 5, y = field.getTop() + 5;
		assertTrue(field.onTouchDown(x, y));
		assertTrue(field.onTouchUp(x, y));
	}
}
