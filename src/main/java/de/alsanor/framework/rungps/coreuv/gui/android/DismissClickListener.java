/*
 * Dialog button handler that dismisses the MessageDialog it was built for and ignores the
 * interface passed to onClick.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final MessageDialog dialog;

	DismissClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
