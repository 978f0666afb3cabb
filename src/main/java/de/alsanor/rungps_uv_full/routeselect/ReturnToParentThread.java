/*
 * Sends a live-tracking update off the UI thread, then shows the result in a dialog that returns
 * to the given LiveTrackingMenu. It re-enables that menu's two buttons, which were disabled before
 * the thread started, and dismisses the progress indicator.
 */
package de.alsanor.rungps_uv_full.routeselect;

import app.tracking.LiveTracker;
import app.text.Strings;
import d.a.a.a.map.MapView;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

class ReturnToParentThread extends Thread {

    final LiveTrackingMenu parentScreen;

    ReturnToParentThread(LiveTrackingMenu parentScreen) {
        this.parentScreen = parentScreen;
    }

    public void run() {

        String result = LiveTracker.getInstance().sendUpdate();
        ContainerWidget dialog = new InputDialog(
                1,
                "returnToParent", Strings.getString(212), result);
        dialog.setChild(parentScreen);
        parentScreen.firstButton.setEnabled(true);
        parentScreen.secondButton.setEnabled(true);
        MapView.getInstance().setScreen(dialog, true);
        ProgressUi.dismissProgress();
    }
}
