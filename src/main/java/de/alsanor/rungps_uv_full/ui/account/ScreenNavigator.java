package de.alsanor.rungps_uv_full.ui.account;

import app.ui.calendar.ContainerWidget;
import d.a.a.a.map.MapView;

import java.util.Vector;

/**
 * Steps through the account pages, one at a time on the UI root. A page ends itself with close()
 * (on to the next page, or out of the pages) or back() (to the page it came from).
 */
class ScreenNavigator {
	static ScreenNavigator instance = new ScreenNavigator();

	/**
	 * Set by RegisterChoicePage before close(): 200 registers a new account, 300 connects an
	 * existing one.
	 */
	int result;

	/**
	 * Pages that were left for a next page, the latest last.
	 */
	Vector<ContainerWidget> previous = new Vector<ContainerWidget>();

	void close() {
		MapView root = MapView.getInstance();
		ContainerWidget page = root.currentScreen;
		ContainerWidget next = null;
		if (page instanceof RegisterChoicePage) {
			if (result == 200) next = new AccountPage();
			else if (result == 300) next = new LoginScreen();
		}
		result = 0;
		if (next != null) {
			previous.add(page);
			root.setScreen(next, true);
		} else {
			previous.clear();
			root.clearScreen();
		}
	}

	void back() {
		MapView root = MapView.getInstance();
		if (previous.isEmpty()) {
			root.clearScreen();
		} else {
			root.setScreen(previous.remove(previous.size() - 1), true);
		}
	}
}
