/*
 * Drives the calendar dialogs through UiStart. Each test builds a dialog, shows and draws it, taps
 * its rows or buttons, and checks the key and flag it reported. A row tap reports the dialog key
 * joined by a colon to the row key. The two buttons report the dialog key with true or false. A
 * paged menu's back button reports a null key with true.
 */
package app.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.UiStart;
import app.ui.container.ComponentGroup;
import app.ui.widget.ButtonWidget;
import d.a.a.a.map.MapView;
import ui.select.LabelButton;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Before
	public void setUp() {
		UiStart.start();
	}

	/**
	 * Reads the last report captured by UiStart's listener. The boolean is boxed for the
	 * comparison, so a missing report, which is null, fails.
	 */
	void assertReported(String key, boolean flag) {
		assertEquals(key, UiStart.key);
		assertEquals(flag, UiStart.flag);
	}

	@Test
	public void listDialogReportsRowsAndButtons() {
		ItemListView list = new ItemListView("pick", "Header", "-", "OK", "Back");
		LabelButton second = new LabelButton("second", null, "Second");
		list.addItem(new LabelButton("first", null, "First"));
		list.addItem(second);
		UiStart.show(list);
		assertEquals(list, MapView.getInstance().currentScreen);
		// A positive height shows the draw in show has laid the rows out, so the centre tap below
		// lands on this row.
		assertTrue(second.getHeight() > 0);

		UiStart.tap(second);
		assertReported("pick:second", true);
		UiStart.tap(list.firstButton);
		assertReported("pick", true);
		UiStart.tap(list.secondButton);
		assertReported("pick", false);
	}

	@Test
	public void pagedMenuReportsItemsPagesAndBack() {
		PagedListDialog menu = new PagedListDialog("Menu");
		for (int i = 0; i < 7; i++)
			menu.addItem("item" + i, "gps", "Item " + i + "|sub");
		UiStart.show(menu);
		ButtonWidget first = (ButtonWidget) menu.items.elementAt(0);

		UiStart.tap(first);
		assertReported("item0", true);
		// 2x3 grid: five items and the next-page button; the next page shows items 5 and 6
		UiStart.tap(menu.nextButton);
		UiStart.draw();
		// The same widget object now reports item5, so turning the page refills the existing
		// slots. The draw just before lays out the new page.
		UiStart.tap(first);
		assertReported("item5", true);
		UiStart.tap(menu.backButton);
		assertReported(null, true);
	}

	@Test
	public void yesNoDialogReportsWhichButton() {
		InputDialog dialog = new InputDialog(2, "quitApplication", "Quit", "Quit now?");
		UiStart.show(dialog);
		UiStart.tap(dialog.primaryField);
		assertReported("quitApplication", true);
		UiStart.tap(dialog.secondaryField);
		assertReported("quitApplication", false);
	}

	@Test
	public void pickerPanelWithOneButton() {
		// A null second label gives a panel with only the primary button, which leaves
		// secondaryField null.
		PickerPanel panel = new PickerPanel("choose", "Header", "OK", null, new ComponentGroup());
		UiStart.show(panel);
		assertNull(panel.secondaryField);
		UiStart.tap(panel.primaryField);
		assertReported("choose", true);
	}
}
