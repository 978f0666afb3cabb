/*
 * Reports a cancelled TextInputItem dialog to the owner's listener, if one is set, as the bare
 * title with false.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.content.DialogInterface;

class InputCancelListener implements DialogInterface.OnCancelListener {
	final TextInputItem owner;

	InputCancelListener(TextInputItem owner) {
		this.owner = owner;
	}

	public void onCancel(DialogInterface dialog) {
		if (owner.listener != null)
			owner.listener.onToggle(owner.title, false);
	}
}
