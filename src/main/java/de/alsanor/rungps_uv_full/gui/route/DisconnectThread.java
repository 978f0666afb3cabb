package de.alsanor.rungps_uv_full.gui.route;

import android.os.Looper;
import app.text.Strings;
import d.a.a.a.map.MapView;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.dialogs.HrmDialog;

/**
 * Stops sensor recording off the UI thread and then reports it in a dialog that returns to a new
 * HrmDialog.
 */
class DisconnectThread extends Thread {
	@Override
	public void run() {
		// Looper.prepare is needed because the dialog is created on this thread, which has no
		// looper yet.
		Looper.prepare();
		MainController.getInstance().toggleSensorRecording(false);
		ProgressUi.dismissProgress();
		ContainerWidget dialog = new InputDialog(1,
				"returnToParent",
				Strings.getString(402),
				Strings.getString(670));
		dialog.setChild(new HrmDialog());
		MapView.getInstance().setScreen(dialog,
				true);
	}

	/**
	 * The screen argument is ignored; the dialog always returns to a fresh HrmDialog.
	 */
	DisconnectThread(HrmDialog screen) {
	}
}
