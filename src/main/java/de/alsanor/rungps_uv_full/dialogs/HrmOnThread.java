/*
 * Worker started by HrmDialog that starts sensor recording, then shows a confirmation dialog whose
 * text depends on the outcome, holding the HrmDialog as its child, and refreshes that dialog's
 * toggle label.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.os.Looper;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import app.text.Strings;
import d.a.a.a.map.MapView;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;

class HrmOnThread extends Thread 
{
	final HrmDialog owner;
	@Override
	public void run()
	{
		Looper.prepare();
		// The result picks both title and message: strings 671 and 672 on success, 405 and 673 on
		// failure.
		boolean ok = MainController.getInstance().toggleSensorRecording(true);
		ProgressUi.dismissProgress();
		ContainerWidget confirmDialog = new InputDialog(1, "returnToParent", 
				Strings.getString(ok ? 671 : 405),
				Strings.getString(ok ? 672 : 673));
		confirmDialog.setChild(owner);
        MapView.getInstance().setScreen(confirmDialog, true);
        // Refreshed last, so the label matches whatever state the toggle left.
        owner.updateToggleLabel();
	}
	HrmOnThread(HrmDialog owner) {
		super();
		this.owner = owner;
	}
}
