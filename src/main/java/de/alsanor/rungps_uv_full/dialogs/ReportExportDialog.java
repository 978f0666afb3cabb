/*
 * Shows a progress screen while a report is built on a background thread. startAnalysis stores the
 * report type and vector flag, clears cancelled and starts a new Thread that runs this object's
 * run(). run takes its settings from the child ReportSettingsDialog when no type was given, builds
 * a ReportGenerator that reports into progressBar, and chooses the date range. It then dispatches
 * on ReportType and, if the run succeeds, opens the result file and shows a follow-up InputDialog.
 * The cancelled, running and analyzer fields are written on one thread and read on the other.
 */
package de.alsanor.rungps_uv_full.dialogs;

import java.util.Calendar;

import app.ui.calendar.InputDialog;
import app.ui.calendar.PickerPanel;
import app.ui.container.ComponentGroup;
import app.ui.list.WrappedLabel;
import app.net.ProgressBar;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.text.Strings;
import de.alsanor.rungps_uv_full.report.ReportGenerator;
import help.HelpLauncher;
import ui.skin.Skin;

/**
 * Runs the report on a worker thread (this Runnable) and shows its progress in progressBar.
 */
public class ReportExportDialog extends PickerPanel implements Runnable
{
    Thread worker;
    ReportGenerator analyzer;

    Calendar startDate;
    Calendar endDate;
    String reportType;
    boolean vectorMode;

    boolean customPeriod = false;
    ProgressBar progressBar = new ProgressBar();
    WrappedLabel periodLabel = new WrappedLabel(Strings.get(274));

    boolean running = false;
    boolean cancelled = false;

    @Override
    public void onClick(Widget command)
    {
        // Acts only while a report is running; other clicks are not passed on to the superclass.
        if(command == primaryField && running)
        {
            // Set before the generator is cancelled so that run's check after generation sees it
            // and skips opening a result.
            cancelled = true;
            if(analyzer != null)
            {
                analyzer.cancel();
                if(worker != null)
                {
                    try {
                        worker.interrupt();
                        // Waits at most 5000 ms for the worker to end. Any exception from
                        // interrupt or join is swallowed, so the screen still switches back to
                        // child below.
                        worker.join(5000);
                    } catch(Exception e) {}
                }
            }
            if(child != null)
                MapView.getInstance().setScreen(child, true);
        }
    }

    @Override
    public void run()
    {
        running = true;
        // A null reportType means startAnalysis got none, so type, period and dates are read from
        // the child, which must then be a ReportSettingsDialog or the cast throws
        // ClassCastException.
        if(reportType == null)
        {
            ReportSettingsDialog d = (ReportSettingsDialog) child;
            reportType = d.selectedKey;
            customPeriod = d.individualPeriod;
            startDate = d.startDate;
            endDate = d.endDate;
        }

        // A new generator is made for each run and kept in the field so onClick can cancel it and
        // getAnalyzerStatus can query it.
        analyzer = new ReportGenerator(progressBar);

        String resultZip = null;
        // Without a custom period, the generator's full range replaces any dates read above.
        if(!customPeriod)
        {
            startDate = ReportGenerator.EARLIEST_DATE;
            endDate = ReportGenerator.LATEST_DATE;
        }
        try
        {
           // A key that names no ReportType constant makes valueOf throw IllegalArgumentException,
           // and run returns with no result and no dialog.
           ReportType rt = ReportType.valueOf(reportType);
            switch (rt) {
                case sportsReport:
                    resultZip = analyzer.createSportsReport(startDate, endDate);
                    break;
                case caloriesReport:
                    resultZip = analyzer.createCaloriesReport(startDate, endDate);
                    break;
                case monthsReport:
                    resultZip = analyzer.createMonthsReport(startDate, endDate);
                    break;
                case weeksReport:
                    resultZip = analyzer.createWeeksReport(startDate, endDate);
                    break;
                case trainingComparison:
                    // The comparison report uses only vectorMode and ignores the date range.
                    resultZip = analyzer.createComparisonReport(vectorMode);
                    break;
            }
        }catch(IllegalArgumentException e)
        {
            return;
        }

        // User has cancelled?
        if(cancelled || resultZip == null) return;

        // show final page
        HelpLauncher.openUrl("file://" + resultZip, true);

        // The follow-up dialog gets this screen as its child.
        InputDialog d = new InputDialog(2, "exportGeneralReportAsZip", Strings.get(222), Strings.get(255));
        d.setChild(this);
        MapView.getInstance().setScreen(d, true);
    }

    public ReportExportDialog()
    {
        super("returnToParent", Strings.get(273), Strings.get(88), null, new ComponentGroup());
        setBackgroundColor(Skin.bgColor);
        inputHandler.setBackgroundColor(Skin.bgColor);
        inputHandler.addChild(periodLabel);
        inputHandler.addChild(progressBar);
    }

    public String getAnalyzerStatus()
    {
        // Before any run has created a generator, this returns a fixed error text instead of
        // calling exportZip.
        if(analyzer == null) return "ERROR_analyzer null";
        return analyzer.exportZip();
    }

    public void startAnalysis(String reportType, boolean vectorMode)
    {
        this.reportType = reportType;
        this.vectorMode = vectorMode;
        // Clearing the flag lets the same dialog start again after a cancelled run.
        cancelled = false;

        // Each call starts a new thread that runs run(), and the earlier worker reference is
        // replaced.
        worker = new Thread(this);
        worker.start();
    }

    @Override
    public boolean onKeyUp(char inputChar, int keyCode, boolean keyDown)
    {
        // Back is handed to primaryField's listener, so it goes the same route as pressing that
        // field.
        if (keyCode == 4 /* Back on Android */) {
            if (primaryField != null) {
                primaryField.notifyListener();
                return true;
            }
        }
        return super.onKeyUp(inputChar, keyCode, keyDown);
    }

    @Override
    public void setBounds(int left, int top, int width, int height) {
        super.setBounds(left, top, width, height);
        // h is a 3 dp margin. The 40 dp label sits one margin below the top bar, and the 30 dp
        // progress bar sits one margin below the label at the label's width.
        int h = MapView.dpToPixelsInt(3);

        periodLabel.setBounds(left + h, top + topBar.getHeight() + h,
                width-2*h,  MapView.dpToPixelsInt(40));

        progressBar.setBounds(left + h, periodLabel.getTop() + periodLabel.getHeight() + h,
                periodLabel.getWidth(),  MapView.dpToPixelsInt(30));

    }
}
