/*
 * A label button that flips a checked state on each activation and swaps its icon between the on
 * and off images. It then passes the activation on to the inherited listener notification. From
 * the keyboard, only the left and right D-pad keys toggle it.
 */
package ui.select;

import android.view.KeyEvent;

import ui.image2.ImageManager;
import app.util.TextBuilder;

public class CheckBox extends LabelButton {
	boolean checked = false;
	@Override
	public void notifyListener() {
		setChecked(!checked);
		super.notifyListener();
	}
	public CheckBox(String id, String label) {
		super(id, "cb_off", label);
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		// The icon is reloaded only when the state actually changes.
		if (this.checked != checked) {
			this.checked = checked;
			this.icon = ImageManager.getInstance().getImage(TextBuilder.withPrefix("cb_").append(checked ? "on" : "off").toString(), true);
		}
	}
	@Override
	public boolean onKeyUp(char keyCode, int virtualKeyCode, boolean down) {
		switch (virtualKeyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			break;
		default:
			return false;
		}
		notifyListener();
		return true;
	}
}
