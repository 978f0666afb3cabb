/*
 * One static instance keeps the set-up step, the register page's choice and a stack of pages left
 * behind. next moves the step 1 → 2 → 3 → 0 and clears the screen at the end. close opens the
 * account or login page from the register page and pushes the page it left, otherwise it calls
 * next. back pops that stack, or calls next when the stack is empty.
 */
package de.alsanor.rungps_uv_full.ui.account;

import app.ui.calendar.ContainerWidget;
import d.a.a.a.map.MapView;

import java.util.Vector;

/**
 * Steps through the set-up pages (language, OSM prompt, register or connect), one at a time on the
 * UI root. A page ends itself with close() (on to the next page, or out of the pages) or back()
 * (to the page it came from, else on to the next set-up page).
 */
public class ScreenNavigator {
	static ScreenNavigator instance = new ScreenNavigator();

	/**
	 * The set-up page shown: 1 language, 2 OSM prompt, 3 register or connect; 0 for none.
	 */
	int step;

	/**
	 * Shows the first set-up page; the app calls it at its first start.
	 */
	public static void showSetup() {
		instance.step = 1;
		MapView.getInstance().setScreen(new ConfigSelectPage(), true);
	}

	/**
	 * Ends the set-up page shown: on to the next one, after the last out of the set-up.
	 */
	void next() {
		// Moving to another set-up step discards the stack, so back never returns across steps.
		previous.clear();
		ContainerWidget page = null;
		if (step == 1) page = new OsmSetupScreen();
		else if (step == 2) page = new RegisterChoicePage();
		// Example: at step 2 the register page is shown and step becomes 3; at step 3 no page is
		// made, so step becomes 0 and the screen is cleared.
		step = page == null ? 0 : step + 1;
		if (page == null) MapView.getInstance().clearScreen();
		else MapView.getInstance().setScreen(page, true);
	}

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
		// Cleared on every close, so a stale choice cannot open a page on a later close.
		result = 0;
		if (next != null) {
			previous.add(page);
			root.setScreen(next, true);
		} else {
			next();
		}
	}

	void back() {
		MapView root = MapView.getInstance();
		if (previous.isEmpty()) {
			next();
		} else {
			root.setScreen(previous.remove(previous.size() - 1), true);
		}
	}
}
