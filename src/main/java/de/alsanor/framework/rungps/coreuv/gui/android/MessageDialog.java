/*
 * Alert dialog whose single OK button dismisses it; showMessage builds one on the MapView UI
 * thread from the static context and does nothing until setContext supplies one.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.app.AlertDialog;
import android.content.Context;

import d.a.a.a.map.MapView;

public class MessageDialog extends AlertDialog {

	static Context context;

	public MessageDialog(Context context) {
		super(context);
		setButton("OK", new DismissClickListener(this));
	}

	public static void setContext(Context context) {
		MessageDialog.context = context;
	}

	public static void showMessage(CharSequence message) {
		if (context == null)
			return;
		MapView
				.getInstance().runOnUiThread(
						new ShowMessageTask(message));
	}
}
