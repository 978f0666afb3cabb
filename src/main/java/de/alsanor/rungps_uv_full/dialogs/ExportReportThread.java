/*
 * Creates a training report on a background thread and shows it. If the owner's training directory
 * equals the tracker's, the live tracker is used; otherwise the stored training is registered as
 * GPS service, loaded if it has no entries, and after the report unregistered and stopped. The
 * report file is then opened, a follow-up dialog with the owner as child is shown, and the
 * progress indicator is dismissed last.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.core.AppCore;
import app.location.tracker.LocationTracker;
import app.net.ProgressBar;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.text.Strings;
import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.report.ReportGenerator;
import help.HelpLauncher;

class ExportReportThread extends Thread {
    final TrainingMenu2 owner;

    @Override
    public void run() {

        String trackDir = AppCore.getInstance().getTracker().getTrainingDir();
        String trainingDir = owner.training.getTrainingDir();
        // This compares string contents, so equal directories match even when they are distinct objects.
        boolean isLiveTrack = trainingDir.equals(trackDir);
        owner.analyzer = new ReportGenerator(new ProgressBar());
        if (isLiveTrack) {
            owner.training = AppCore.getInstance().getTracker();
        } else {
            LocationTracker.setGpsService(owner.training);
            synchronized (owner.training) {
                if (owner.training.getEntries().size() == 0) {
                    owner.training.load();
                }
            }
        }

        // True is passed only when the owner's choice has index 1 selected.
        String path = owner.analyzer.createTrainingReport(owner.training,
                (owner.choice.getSelectedIndex() == 1));

        if (!isLiveTrack) {
            LocationTracker.setGpsService(null);
            owner.training.stopTraining();
        }

        // The random query value gives each opening a different URL.
        HelpLauncher.openUrl("file://" + path + "?rnd=" + Math.random(), true);
        ContainerWidget dialog = new InputDialog(2,
                "exportTrainingReportAsZip", Strings.get(222),
                Strings.get(255));
        dialog.setChild(owner);
        MapView.getInstance().setScreen(dialog, true);

        ProgressUi.dismissProgress();
    }

    ExportReportThread(final TrainingMenu2 owner) {
        this.owner = owner;
    }
}
