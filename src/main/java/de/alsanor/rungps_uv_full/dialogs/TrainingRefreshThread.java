/*
 * Reloads the owner's training from its own directory on a background thread, builds a route from
 * it using the owner's reverse flag, sets that as the navigator's route and then dismisses the
 * progress indicator.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.core.AppCore;
import app.map.navigation.RouteTrack;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

class TrainingRefreshThread extends Thread {
    final TrainingMenu2 owner;

    @Override
    public void run() {
        owner.training.loadFrom(owner.training.getTrainingDir());
        RouteTrack track = new RouteTrack(owner.training,
                owner.reverse, true);
        AppCore
                .getInstance().getRouteNavigator()
                .setRoute(track);
        ProgressUi.dismissProgress();
    }

    TrainingRefreshThread(final TrainingMenu2 owner) {
        this.owner = owner;
    }
}
