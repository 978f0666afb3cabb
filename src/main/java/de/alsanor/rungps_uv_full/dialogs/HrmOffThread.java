/*
 * Worker started by HrmDialog that stops sensor recording, then shows a confirmation dialog
 * holding the HrmDialog as its child and refreshes that dialog's toggle label.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.os.Looper;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import app.text.Strings;
import d.a.a.a.map.MapView;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;

class HrmOffThread extends Thread 
{
	final HrmDialog owner;
	@Override
	public void run()
	{
		// Android requires a prepared Looper on any thread that creates a Handler, so this comes
		// before the UI calls made from this worker.
		Looper.prepare();
		MainController.getInstance().toggleSensorRecording(false);
		// Progress is dismissed once recording has been switched off, before the confirmation
		// dialog is put on screen.
		ProgressUi.dismissProgress();
		ContainerWidget confirmDialog = new InputDialog(1, "returnToParent", 
				Strings.getString(402),
				Strings.getString(670));
		confirmDialog.setChild(owner);
        MapView.getInstance().setScreen(confirmDialog, true);
        owner.updateToggleLabel();
	}
	HrmOffThread(HrmDialog owner) {
		super();
		this.owner = owner;
	}
}
