/*
 * UI-thread task that builds and shows a new MessageDialog with the stored message on the static
 * MessageDialog context.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.app.AlertDialog;

final class ShowMessageTask implements Runnable {
	final CharSequence message;

	ShowMessageTask(CharSequence message) {
		this.message = message;
	}

	@Override
	public void run() {
		AlertDialog alert = new MessageDialog(MessageDialog.context);
		alert.setMessage(message);
		alert.show();
	}
}
