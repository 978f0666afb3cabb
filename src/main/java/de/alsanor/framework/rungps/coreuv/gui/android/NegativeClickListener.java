/*
 * Cancel button of a TextInputItem dialog; it reports the bare title with false to the owner's
 * listener, the same as a cancel.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {

	final TextInputItem owner;

	NegativeClickListener(TextInputItem owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int arg1) {
		if (owner.listener != null)
			owner.listener.onToggle(owner.title, false);
	}
}
