/*
 * Puts one of each select widget into a settings list shown through UiStart and drives them with
 * synthetic taps and drags, checking index, label and value after each. Right-end taps step the
 * option and slider up, a drag steps the slider by distance, and the choice button opens a popup
 * that must hand control back to the list after OK.
 */
package ui.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.UiStart;
import app.ui.calendar.ItemListView;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;

@RunWith(RobolectricTestRunner.class)
public class SelectWidgetsTest {

	/** A tap near the right end, where the steppers count up. */
	static void tapRight(Widget w) {
		// Taps 5 px in from the right edge, at half the widget's height.
		UiStart.tap(w.getLeft() + w.getWidth() - 5, w.getTop() + w.getHeight() / 2);
	}

	@Test
	public void selectWidgetsChangeTheirValueOnTouch() {
		UiStart.start();
		ItemListView list = new ItemListView("settings", "Settings", "-", "OK", null);
		ChoiceButton choice = new ChoiceButton("sport", "Sport", new String[] {"run", "bike", "ski"}, 0);
		OptionSelector option = new OptionSelector("mode", "Mode", new String[] {"a", "b", "c"}, 0);
		// Starts at 5 within 0 to 10, so one right-end tap gives 6.
		NumericSlider slider = new NumericSlider("volume", "Volume", "%", 5, 0, 10);
		CheckBox box = new CheckBox("sound", "Sound");
		list.addItem(choice);
		list.addItem(option);
		list.addItem(slider);
		list.addItem(box);
		UiStart.show(list);

		tapRight(option);
		assertEquals(1, option.getSelectedIndex());
		assertEquals("Mode: b", option.getLabel());
		tapRight(slider);
		assertEquals(6f, slider.getValue(), 0f);
		// a slow drag, 3 px a move at 4 px a step: three steps up, and the release is no tap
		int x0 = slider.getLeft() + 10, y = slider.getTop() + slider.getHeight() / 2;
		MapView.getInstance().onTouchDown(x0, y);
		// The slider stands at 6 after the tap above, so the drag must leave it at 9.
		for (int i = 1; i <= 4; i++)
			MapView.getInstance().onTouchMove(x0 + 3 * i, y);
		MapView.getInstance().onTouchUp(x0 + 12, y);
		assertEquals(9f, slider.getValue(), 0f);
		UiStart.tap(box);
		assertTrue(box.isChecked());

		// the choice opens its popup; picking the second row and OK returns to the list
		UiStart.tap(choice);
		assertSame(choice.popup, MapView.getInstance().currentScreen);
		// Drawing first gives the popup's rows their positions before a tap lands on one.
		UiStart.draw();
		// The y position is computed in dp and converted to pixels, so it hits the same row at any
		// screen density.
		UiStart.tap(100, MapView.dpToPixelsInt(24 + 28 + 14));
		UiStart.tap(choice.popup.firstButton);
		assertEquals(1, choice.getSelectedIndex());
		assertEquals("Sport: bike", choice.getLabel());
		assertSame(list, MapView.getInstance().currentScreen);
	}
}
