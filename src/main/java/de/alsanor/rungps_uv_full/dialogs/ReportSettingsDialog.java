/*
 * Lists the report types and records the user's choice for ReportExportDialog, which reads
 * selectedKey, individualPeriod, startDate and endDate straight from these fields. Clicking an
 * entry stores its title as the key. The comparison entry then opens a TrainingLogDialog, and
 * every other entry opens an InputDialog about a custom period. Both new screens get this dialog
 * as their child. The date setters also save each date in the user profile as a millisecond
 * string.
 */
package de.alsanor.rungps_uv_full.dialogs;

import java.util.Calendar;

import app.core.AppCore;
import app.ui.calendar.InputDialog;
import app.ui.calendar.PagedListDialog;
import app.util.TextBuilder;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.text.Strings;

public class ReportSettingsDialog extends PagedListDialog
{
    String selectedKey;
    boolean individualPeriod;
    Calendar startDate;
    Calendar endDate;

    @Override
    public void onClick(Widget command)
    {
        // The paging buttons are handled by PagedListDialog and leave selectedKey unchanged.
        if(command == backButton
                || command == nextButton)
        {
            super.onClick(command);
            return;
        }

        selectedKey = command.getTitle();

        // Comparison report opens the training log dialog first
        if("comparisonVectorDialog".equals(selectedKey)) {
            TrainingLogDialog dialog = new TrainingLogDialog();
            dialog.setChild(this);
            MapView.getInstance().setScreen(dialog, true);
            return;
        }

        // ask for custom period
        InputDialog d = new InputDialog(2, "setReportUseIndividualPeriod", Strings.get(270),
                Strings.get(271));
        d.setChild(this);
        MapView.getInstance().setScreen(d, true);
    }

    public ReportSettingsDialog()
    {
        super(Strings.get(195));
        // The first arguments are the keys that onClick and the export dialog's ReportType lookup
        // compare against.
        addItem("caloriesReport", "crp", Strings.get(196));
        addItem("sportsReport", "sportsReport", Strings.get(197));

        addItem("monthsReport", "atr", Strings.get(198));
        addItem("weeksReport", "atr", Strings.get(312));

        addItem("comparisonVectorDialog", "edde", Strings.get(344));
     }

    public void setEndDate(Calendar endDate)
    {
        this.endDate = endDate;
        // Stores the epoch millis as a decimal string. A null endDate throws NullPointerException
        // here after the field has already been set.
        AppCore.getInstance().getUserProfile().setExtendedParameter(
                "reportEndDateMillis", TextBuilder.newBuilder("").append(endDate.getTimeInMillis()).toString());
    }

    public void setStartDate(Calendar startDate)
    {
        this.startDate = startDate;
        AppCore.getInstance().getUserProfile().setExtendedParameter(
                "reportStartDateMillis", TextBuilder.newBuilder("").append(startDate.getTimeInMillis()).toString());
    }

    public void setIndividualPeriod(boolean individualPeriod) {
        this.individualPeriod = individualPeriod;
    }
}
