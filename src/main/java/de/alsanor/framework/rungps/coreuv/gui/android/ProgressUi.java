/*
 * Static front end for one shared progress dialog: each public call only posts a task to the
 * MapView UI thread, and those tasks read and write dialog and openCount while holding lock. The
 * first show creates the dialog and later shows just change its message; dismissal closes and
 * nulls it so the next show starts fresh. setContext must run before the first show, because the
 * dialog is built from context.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.app.ProgressDialog;
import android.content.Context;

import app.text.Strings;
import d.a.a.a.map.MapView;

/**
 * Keeps one progress dialog and a counter of how often it was opened.
 *
 */
public class ProgressUi {
	static Context context;
	/**
	 * Goes up once per created dialog and down once per dismissal, both under lock.
	 */
	static Integer openCount = 0;
	static final Object lock = new Object();
	static ProgressDialog dialog;

	/**
	 * Dismisses the open progress dialog on the UI thread.
	 */
	public static synchronized void dismissProgress() {
		MapView.getInstance().runOnUiThread(new DismissProgressTask());
	}

	public static void setContext(Context context) {
		ProgressUi.context = context;
	}

	/**
	 * Shows the progress dialog with the default progress message.
	 */
	public static synchronized void showProgress() {
		showProgressMessage(Strings.get(274));
	}

	/**
	 * Shows a progress dialog with the given message, or updates the message
	 * of the one already open.
	 *
	 * Can be called from a non-ui thread.
	 * 
	 * @param message
	 *            the message to display
	 */
	public static void showProgressMessage(String message) {
		MapView.getInstance()
				.runOnUiThread(new ShowProgressTask(message));
	}

	/**
	 * Updates the text of the open progress (if not already dismissed)
	 * 
	 * @param message
	 *            the text to display during the progress.
	 */
	public static synchronized void updateProgress(String message) {
		MapView.getInstance()
				.runOnUiThread(new UpdateProgressTask(message));
	}
}
