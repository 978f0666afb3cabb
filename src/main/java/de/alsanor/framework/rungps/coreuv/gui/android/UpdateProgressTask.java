/*
 * UI-thread task that replaces the message of the shared progress dialog under ProgressUi.lock,
 * doing nothing when no dialog is open.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.app.ProgressDialog;

final class UpdateProgressTask implements Runnable {
	final String message;

	UpdateProgressTask(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		synchronized (ProgressUi.lock) {
			ProgressDialog dialog = ProgressUi.dialog;
			if (dialog != null) {
				dialog.setMessage(message);
			}
		}
	}
}
