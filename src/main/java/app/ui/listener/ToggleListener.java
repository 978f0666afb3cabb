/*
 * A callback that reports a named toggle and its new on or off state.
 */
package app.ui.listener;

public interface ToggleListener {

	public void onToggle(String toggleName, boolean on);
}
