/*
 * Callback that CalendarWidget calls with its Calendar whenever the shown date is rebuilt.
 */
package app.ui.calendar;

import java.util.Calendar;

public interface OnDateChangedListener {
	public void onDateChanged(Calendar calendar);
}
