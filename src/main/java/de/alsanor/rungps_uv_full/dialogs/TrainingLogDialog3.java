/*
 * Edits the shared training plan taken from AppCore: its title, start date, duration in days, and
 * new, load and save actions. The constructor fills the controls from the plan. Changes to the
 * day, month or year sliders go through readControls, which rebuilds the plan's startDate, and
 * then through updateDateLabel, which shows it. The duration slider is applied only when
 * firstButton is pressed. That button saves the plan as "_current_.tml", marks TrainingLogScreen
 * for refresh and opens TrainingMainMenu. The save button writes the plan to a file named after
 * its title.
 */
package de.alsanor.rungps_uv_full.dialogs;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.trainingplan.TrainingPlan;
import app.ui.calendar.ItemListView;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.NumericSlider;
import ui.select.OptionSelector;
import app.util.TextBuilder;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.text.Strings;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;

public class TrainingLogDialog3 extends ItemListView
{
    /**
     * The plan is fetched once when the dialog is built, and all edits write into that same
     * object.
     */
    TrainingPlan trainingPlan = AppCore.getInstance().getTrainingPlan();

    LabelButton editNameButton = new LabelButton("", null, "");
    Divider dateLabel = new Divider("", "dt", "");
    /**
     * The day range starts at 1 to 31 and is narrowed to the month's length by readControls. The
     * year range is 2000 to 2100 and the day count is 1 to 365.
     */
    NumericSlider dayField = new NumericSlider("", Strings.get(100), "", 1.0F, 1.0F, 31.0F);
    NumericSlider yearField = new NumericSlider("", Strings.get(102), "", 2000.0F, 2000.0F, 2100.0F);
    NumericSlider dayNumberField = new NumericSlider("",
            Strings.get(103), TextBuilder.appendRes(104, TextBuilder.newBuilder(" ")), 1.0F, 1.0F, 365.0F);

    LabelButton newPlanButton =  new LabelButton("", "newDoc",
            TextBuilder.appendText(109, TextBuilder.newBuilder("<"), ">"));
    LabelButton loadPlanButton = new LabelButton("", "TML",
            TextBuilder.appendText(111, TextBuilder.newBuilder("<"), ">"));
    LabelButton savePlanButton = new LabelButton("", "TML",
            TextBuilder.appendText(110, TextBuilder.newBuilder("<"), ">"));
    OptionSelector monthField;

    public TrainingLogDialog3()
    {
        super("trainingLogDialog", Strings.get(98), "-", Strings.get(148),  null);

        Divider h0 = new Divider("", null,
                TextBuilder.appendText(106, new StringBuilder(), ":") );
        addItem(h0);

        editNameButton.setLabel(TextBuilder.newBuilder(" ").
                append(trainingPlan.title == null ? Strings.get(74) : trainingPlan.title).toString());
        addItem(editNameButton);

        Divider h01 = new Divider("", null,
                TextBuilder.newBuilder(" ").append(trainingPlan.items.size()).append(" ").
                append(Strings.get(114)).toString() );
        addItem(h01);

        Divider h02 = new Divider("", null, "");
        addItem(h02);

        // Start date
        Divider h1 = new Divider("", null,
                TextBuilder.appendText(99, new StringBuilder(), ":") );
        addItem(h1);

        Calendar startDate = (Calendar) trainingPlan.startDate.clone();

        yearField.setValue(startDate.get(GregorianCalendar.YEAR));

        String months[] = new String[12];
        // %tb gives each month's abbreviated name in the default locale, for example "Jan" for
        // index 0 in English. The year 2000 only serves to build a date for each month.
        for(int k=0; k<12; k++)  months[k] = String.format("%tb", new GregorianCalendar(2000, k, 1));
        // Calendar.JANUARY is 0, so the month index runs 0 to 11 and matches the positions in the
        // months array.
        monthField = new OptionSelector("", Strings.get(101), months,
                startDate.get(GregorianCalendar.MONTH) - GregorianCalendar.JANUARY);

        dayField.setValue(startDate.get(GregorianCalendar.DAY_OF_MONTH));
        // Called before the label is added so it already shows the plan's start date.
        updateDateLabel();
        addItem(dateLabel);

        addItem(dayField);

        addItem(monthField);

        addItem(yearField);

        // Number of training days
        addItem(new Divider("", null, "" ));
        Divider h2 = new Divider("", null,
                TextBuilder.appendText(107, new StringBuilder(), ":") );
        addItem(h2);

        dayNumberField.setValue(trainingPlan.duration);
        addItem(dayNumberField);

        // IO
        addItem(new Divider("", null, "" ));
        Divider h3 = new Divider("", null,
                TextBuilder.appendText(108, new StringBuilder(), ":") );
        addItem(h3);

        addItem(newPlanButton);

        addItem( loadPlanButton );
        addItem( savePlanButton );

   }

    @Override
    public void onClick(Widget command)
    {
        if(command == editNameButton)
        {
            String caption = Strings.get(106);
            String planTitle = trainingPlan.title;
            Strings.get(148);
            MapView.getInstance().setScreen(new TextInputItem("trainingPlanDialog", caption,
                    planTitle),
                    true);
            return;
        }
        // Every date slider change updates the plan's startDate at once, not only when the dialog
        // is left.
        if(command == dayField
                || command == monthField
                || command == yearField)
        {
            readControls();
            updateDateLabel();
            return;
        }
        // The duration is not applied here; it is committed only through firstButton.
        if(command == dayNumberField)
        {
            return;
        }
        if(command == firstButton)
        {
            // readControls runs first so the saved file holds the current date. The duration is
            // then cast to short before the plan is saved.
            readControls();
            trainingPlan.duration = (short) dayNumberField.getValue();
            trainingPlan.saveFile("_current_.tml");
            TrainingLogScreen dialog = TrainingLogScreen.getInstance();
            dialog.needsRefresh = true;
            MapView.getInstance().setScreen(new TrainingMainMenu(), true);
            return;
        }
        if(command == newPlanButton)
        {
            MapView.getInstance().showErrorMessage("newTrainingPlan",
                    Strings.get(98), Strings.get(144));
            return;
        }
        if(command == loadPlanButton)
        {
            MapView.getInstance().showErrorMessage("loadTrainingPlan",
                    Strings.get(98), Strings.get(145));
            return;
        }
        if(command == savePlanButton)
        {
             String filename = trainingPlan.title;
            // With no title, a message is shown and nothing is saved.
            if(filename == null || filename.length() == 0)
                MapView.getInstance().showTitledMessage("trainingPlanDialog", Strings.get(98),
                        Strings.get(142));
            else
            {
                // The title is cut to 80 characters before ".tml" is applied.
                if (filename.length() > 80) filename = filename.substring(0, 80);
                filename = TextBuilder.withExtension(filename, ".tml");
                trainingPlan.saveFile(filename);

                String path = TextBuilder.appendSeparated(
                        new StringBuilder().append(TrainingPlan.getPlanDirectory()), File.separatorChar, filename);
                // Separators are replaced by "/ ", so with '/' as separator "plans/run.tml" is
                // shown as "plans/ run.tml".
                String s = Strings.get(143) + ": " + path.replace(File.separator, "/ ");
                MapView.getInstance().showTitledMessage("trainingPlanDialog", Strings.get(98), s);
            }
            return;
        }
        super.onClick(command);
    }

    void readControls()
    {
        int month = monthField.getSelectedIndex();
        int year = (int) yearField.getValue();
        GregorianCalendar d = new GregorianCalendar(year, month, 1);
        // The day range is set from the real month length before the day is read, for example 28
        // for February 2001 or 29 for February 2000. If the value still exceeded it, the lenient
        // GregorianCalendar would roll over, so 31 April would become 1 May.
        int maxdays = d.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        dayField.setRange(1.0F, maxdays);
        int day = (int) dayField.getValue();

        GregorianCalendar startDate = new GregorianCalendar(year, month, day);
        trainingPlan.startDate = startDate;
    }

    void updateDateLabel()
    {
        dateLabel.setLabel(TextBuilder.newBuilder("  ").
                append(GeoFormat.formatDate(trainingPlan.startDate.getTimeInMillis())).toString());
    }

    @Override
    public boolean onKeyUp(char inputChar, int keyCode, boolean keyDown)
    {
        // Back is routed through firstButton, so it saves and leaves the dialog just as that
        // button does.
        if (keyCode == 4 /* Back on Android */) {
            if (firstButton != null) {
                firstButton.notifyListener();
                return true;
            }
        }
        return super.onKeyUp(inputChar, keyCode, keyDown);
    }
}
