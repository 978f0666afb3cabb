/*
 * UI-thread task behind ProgressUi.showProgressMessage that creates or retitles the shared dialog
 * under ProgressUi.lock.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.app.ProgressDialog;
import android.util.Log;

import app.config.AppConfig;

final class ShowProgressTask implements Runnable {
	final String message;

	ShowProgressTask(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		synchronized (ProgressUi.lock) {
			try {
				// Only the first call creates and counts a dialog; later calls while it is open
				// just replace the message.
				if (ProgressUi.dialog == null) {
					ProgressUi.dialog = new ProgressDialog(
							ProgressUi.context);
					ProgressUi.dialog.setMessage(message);
					ProgressUi.dialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Not cancelable, so only a dismiss task closes it.
					ProgressUi.dialog.setCancelable(false);
					ProgressUi.dialog.show();
					ProgressUi.openCount++;
				} else {
					ProgressUi.dialog.setMessage(message);
				}
			} catch (Exception e) {
				// Failures are logged and not rethrown, so the caller never learns of them.
				Log.e(AppConfig.appName, "ProgressDialog.show", e);
			}
		}
	}
}
