/*
 * Base for clickable widgets: keeps one ClickListener and hands the widget itself to it from
 * notifyListener, while setPressed is an empty hook subclasses override.
 */
package app.ui.widget;

import d.a.a.a.map.Widget;
import app.ui.listener.ClickListener;

public abstract class BaseWidget extends Widget {
	protected ClickListener listener;

	public void setListener(ClickListener listener) {
		this.listener = listener;
	}
	public void setPressed(boolean pressed) {
	}

	public void notifyListener() {
		// Does nothing when no listener has been set.
		if (listener != null)
			listener.onClick(this);
	}
}
