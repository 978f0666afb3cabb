/*
 * Turns sensor recording on from a worker thread, then shows a result dialog that returns to the
 * given HrmDialog and refreshes that dialog's toggle label.
 */
package de.alsanor.rungps_uv_full.gui.route;

import android.os.Looper;
import app.text.Strings;
import d.a.a.a.map.MapView;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.dialogs.HrmDialog;

class ConnectThread extends Thread {
	final HrmDialog listener;
	
	@Override
	public void run() {
		Looper.prepare();
		// b is the toggle's success flag; it picks both the title and the message string below.
		boolean b = MainController.getInstance().toggleSensorRecording(true);
		ProgressUi.dismissProgress();
		ContainerWidget dialog = new InputDialog(
				1, "returnToParent",
				Strings.getString(b ? 671
						: 405),
				Strings
						.getString(b ? 672
								: 673));
		dialog.setChild(listener);
		MapView.getInstance().setScreen(dialog,
				true);
		listener.updateToggleLabel();
	}

	ConnectThread(HrmDialog listener) {
		this.listener = listener;
	}
}
