/*
 * A callback that receives the widget that was clicked, as ScrollableList does for its buttons.
 */
package app.ui.listener;

import d.a.a.a.map.Widget;

public interface ClickListener {
	public void onClick(Widget toggle);
}
