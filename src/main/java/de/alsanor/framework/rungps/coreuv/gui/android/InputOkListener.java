/*
 * Sends the edited text of a TextInputItem dialog to the owner's listener as title:value with
 * true.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.content.DialogInterface;
import android.widget.EditText;

class InputOkListener implements DialogInterface.OnClickListener {
	final TextInputItem owner;
	final EditText input;

	InputOkListener(TextInputItem owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		// Colons become &colon;, so the first colon stays the separator; quotes and angle brackets
		// are dropped, so a<b:c gives ab&colon;c.
		String value = input.getText().toString()
				.replace(":", "&colon;")
				.replace("\"", "").replace("'", "").replace("<", "")
				.replace(">", "");
		if (owner.listener != null)
			owner.listener.onToggle(owner.title + ":"
					+ value, true);
	}
}
