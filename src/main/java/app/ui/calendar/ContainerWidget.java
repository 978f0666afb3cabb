/*
 * Abstract widget base that holds a ToggleListener and a single child container, with empty
 * configure and reset hooks for subclasses; PickerPanel reports its button clicks through the
 * listener.
 */
package app.ui.calendar;

import d.a.a.a.map.Widget;
import app.ui.listener.ToggleListener;

public abstract class ContainerWidget extends Widget {
	public ToggleListener listener;
	protected ContainerWidget child;

	public ContainerWidget getChild() {
		return child;
	}

	public void configure(String label, String fieldName, String value, boolean isNumeric) {
	}
	
	public void setListener(ToggleListener listener) {
		this.listener = listener;
	}
	
	public void setChild(ContainerWidget child) {
		this.child = child;
	}

	public void reset() {
	}
}
