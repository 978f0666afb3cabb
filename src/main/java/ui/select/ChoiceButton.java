/*
 * A label button that shows one option from a fixed string array and opens a selection popup over
 * the current screen when activated. The button is also the popup's click listener. onClick takes
 * the chosen title, selects the matching option, refreshes the label and notifies its own
 * listener. It then returns to the remembered screen, or clears the screen if none was remembered.
 * The label is either the bare option or the prefix, ": " and the option.
 */
package ui.select;

import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.listener.ClickListener;
import app.ui.calendar.ContainerWidget;

public class ChoiceButton extends LabelButton implements ClickListener {
	String menuTitle;
	SelectPopup popup;
	String labelPrefix = null;
	String options[];
	int selectedIndex;
	ContainerWidget previousScreen;
	@Override
	public void notifyListener() {
		// The return screen is captured again on every open, so a screen set earlier through
		// setReturnScreen is replaced here.
		previousScreen = MapView.getInstance().currentScreen;
		popup = new SelectPopup(title, menuTitle, options, options[selectedIndex], this);
		MapView.getInstance().setScreen(popup, true);
	}
	public ChoiceButton(String id, String labelPrefix, String menuTitle, String options[], int selectedIndex) {
		super(id, "select_button_down_arrow", "< >");
		// With this constructor the label shows only the option text, and menuTitle titles the
		// popup.
		this.labelPrefix = null;
		this.menuTitle = menuTitle;
		this.selectedIndex = selectedIndex;
		this.options = options;
		clampIndex();
		updateText();
	}

	public ChoiceButton(String id, String labelPrefix, String options[], int selectedIndex) {
		super(id, "select_button_down_arrow", "< >");
		this.labelPrefix = labelPrefix;
		this.menuTitle = labelPrefix;
		this.selectedIndex = selectedIndex;
		this.options = options;
		clampIndex();
		updateText();
	}
	/**
	 * Any index below zero or past the end falls back to the first option. For example, index 5
	 * with three options becomes 0, not 2.
	 */
	private void clampIndex() {
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
		if (selectedIndex >= options.length) {
			selectedIndex = 0;
		}
	}
	public int getSelectedIndex() {
		return selectedIndex;
	}
	public String getSelectedOption() {
		clampIndex();
		return options[selectedIndex];
	}
	/**
	 * change selected index and update label
	 * @param selectedIndex
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		clampIndex();
		updateText();
	}
	/**
	 * find option, set selectedIndex, and update label
	 * @param selectedItem
	 */
	public void selectOption(String selectedItem) {
		// If no option equals the item, the previous selection stays and the label is only
		// refreshed.
		if (selectedItem == null) { return; }
		for (int i = 0; i < options.length; i++) {
			if (selectedItem.equals(options[i])) {
				selectedIndex = i;
				break;
			}
		}
		updateText();
	}
	public void setReturnScreen(ContainerWidget prevScreen) {
		this.previousScreen = prevScreen;
	}
	void updateText() {
		setLabel(labelPrefix == null ? (getSelectedOption()) :
			(labelPrefix + ": " + getSelectedOption()));
	}
	@Override
	public void onClick(Widget w) {
		// Clicks from anything other than the open popup are ignored.
		if (w == popup) {
			selectOption(popup.selectedItem.getTitle());
			updateText();
			if (listener != null) {
				listener.onClick(this);
			}
			if (previousScreen != null) {
				MapView.getInstance().setScreen(previousScreen, true);
			} else {
				MapView.getInstance().clearScreen();
			}
		}
	}
}
