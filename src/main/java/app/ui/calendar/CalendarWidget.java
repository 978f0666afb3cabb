/*
 * Builds a date-entry list from a day slider, a month selector and a year slider, topped by a
 * divider that shows the formatted date. The constructor seeds the controls from the given
 * Calendar. Each click rebuilds the Calendar from the three controls, first narrowing the day
 * slider to the chosen month's length. updateDate then refreshes the divider and hands the
 * Calendar to a child that implements OnDateChangedListener.
 */
package app.ui.calendar;

import app.geo.units.GeoFormat;
import d.a.a.a.map.Widget;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.NumericSlider;
import ui.select.OptionSelector;
import app.util.TextBuilder;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarWidget extends ItemListView {
	/**
	 * dayTitle and yearTitle are read by the field initialisers and monthTitle by the constructor,
	 * so setTitles must run before the first instance is created or the controls get null titles.
	 */
	static String monthTitle, dayTitle, yearTitle;
	Divider dateField = new Divider("", "dt", "");
	NumericSlider dayField = new NumericSlider("", dayTitle, "", 1, 1, 31);
	/**
	 * Years are limited to 2000 through 2100.
	 */
	NumericSlider yearField = new NumericSlider("", yearTitle, "", 2000, 2000, 2100);
	OptionSelector monthField;
	Calendar calendar;

	@Override
	public void onClick(Widget button) {
		int month = monthField.getSelectedIndex();
		int year = (int) yearField.getValue();
		int day = 1;
		// clamp the day slider to the length of the selected month
		GregorianCalendar temp = new GregorianCalendar(year, month, day);
		// Day 1 keeps the probe date valid for every month; for February the maximum comes out as
		// 29 in a leap year and 28 otherwise.
		int maxDay = temp.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayField.setRange(1, maxDay);
		// The day is read only after the range is set, so it comes from the updated slider.
		day = (int) dayField.getValue();
		this.calendar = new GregorianCalendar(year, month, day);
		updateDate();
		// A LabelButton click only updates the date; any other widget is also passed on to the
		// inherited click handling.
		if (!(button instanceof LabelButton))
			super.onClick(button);
	}

	public CalendarWidget(String coreTitle, String title, String label, Calendar calendar, String forward, String back) {
		super(coreTitle, title, "-", forward, back);
		this.calendar = calendar;

		addItem(new Divider("", null, TextBuilder.concat(label, ":")));
		yearField.setValue(calendar.get(Calendar.YEAR));
		dayField.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		
		addItem(dateField);
		addItem(dayField);
		String[] months = new String[12];
		for (int n = 0; n < 12; n++)
			months[n] = String.format("%tb", new GregorianCalendar(2000, n, 1));
		// The starting selection is the Calendar's 0-based month, matching both the array index
		// and getSelectedIndex in onClick.
		monthField = new OptionSelector("", monthTitle, months, calendar.get(Calendar.MONTH));
		addItem(monthField);
		addItem(yearField);
		// Fills the divider label before any click happens.
		updateDate();
	}

	public static void setTitles(String day, String month, String year) {
		dayTitle = day;
		monthTitle = month;
		yearTitle = year;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	void updateDate() {
		dateField.setLabel(GeoFormat.formatDate(calendar.getTimeInMillis()));
		// The listener receives the same Calendar object this widget holds.
		if (child != null && child instanceof OnDateChangedListener)
			((OnDateChangedListener)child).onDateChanged(calendar);
	}
}
