/*
 * Edits one manual training entry held in currentProfile, either loaded from training.xml in a
 * given folder or new with a one-hour duration. Name, description, duration, distance and calorie
 * rows open text inputs, and the public setters parse the entered text into the profile, refresh
 * the matching row and recompute the calorie row. The start time is held in two widgets, a date
 * from the calendar and a half-hour slot from the picker, and applyStartTime merges them. The
 * first button saves the profile, flags the training log for refresh and returns to the main
 * training menu.
 */
package de.alsanor.rungps_uv_full.dialogs;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import app.core.AppCore;
import app.activity.ActivityTypes;
import app.activity2.TrainingProfile;
import app.geo.units.DistanceUnit;
import app.geo.units.GeoFormat;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.CalendarWidget;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.ItemListView;
import app.ui.calendar.OnDateChangedListener;
import ui.select.ChoiceButton;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.OptionSelector;
import app.util.TextBuilder;

public class TrainingProfileDialog extends ItemListView implements OnDateChangedListener {

	/**
	 * Every edit in this dialog writes to this profile, and only the first button saves it.
	 */
	TrainingProfile currentProfile = new TrainingProfile();

	LabelButton nameRow = new LabelButton("", null, "< >");
	LabelButton descriptionRow = new LabelButton("", null, "< >");
	LabelButton startDateRow = new LabelButton("startDate", "dt", "< >");

	LabelButton durationRow = new LabelButton("", "time", "< >");
	LabelButton distanceRow = new LabelButton("", null, "< >");

	LabelButton caloriesRow = new LabelButton("", "food", "< >");

	/**
	 * The calendar screen opened from startDateRow; it starts at the current date, not the
	 * profile's date.
	 */
	CalendarWidget returnButton = new CalendarWidget(
			"returnToParent",
			Strings.getString(99),
			Strings.getString(224),
			Calendar.getInstance(),
			Strings.getString(148), null);

	ChoiceButton profileChooser;

	/**
	 * Only the year, month and day are used: applyStartTime takes the hour and minute from
	 * startTimePicker.
	 */
	Calendar currentDate = new GregorianCalendar();
	OptionSelector startTimePicker;

	public TrainingProfileDialog(String filename) {
		super("trainingLogDialog", Strings.getString(147), "-",
				Strings.getString(148),
				Strings.getString(88));

		returnButton.setChild(this);
		if (filename != null) {
			currentProfile.loadXml(TextBuilder.newBuilder(filename).append(File.separatorChar).append("training.xml").toString());
		} else {
			currentProfile.manualDurationSec = 3600;
		}
        addItem(new Divider("", "edti", TextBuilder.buildLabel(106, new StringBuilder(), ":")));
		String pn = currentProfile.getName2();
		// An empty or missing name shows a placeholder label, while the profile keeps its own
		// value.
		if (pn == null || pn.length() == 0) pn = Strings.getString(74);
        nameRow.setLabel(TextBuilder.newBuilder(" ").append(pn).toString());
		addItem(nameRow);

        addItem(new Divider("", "edde", TextBuilder.buildLabel(126, new StringBuilder(), ":")));
		String desc = currentProfile.description;
		if (desc == null || desc.length() == 0) desc = Strings.getString(75);
        descriptionRow.setLabel(TextBuilder.newBuilder(" ").append(desc).toString());
		addItem(descriptionRow);
        ActivityTypes gt = AppCore.getInstance().getActivityTypes();
		String[] tpValues = gt.getActivityNames();
		// The chooser lists display names; the sport is mapped to its canonical name for
		// preselection and mapped back with originalName whenever it is read.
		profileChooser = new ChoiceButton("",
				Strings.getString(125), tpValues, 0);
		profileChooser.selectOption(gt.canonicalName(currentProfile.sport));
		addItem(profileChooser);
		addItem(new Divider("", null, ""));

        addItem(new Divider("", null, TextBuilder.buildLabel(99, new StringBuilder(), ":")));
		// A start time of 0 is replaced by the current time, so the date label and picker always
		// have a value.
		if (currentProfile.startTime == 0)
			currentProfile.startTime = Calendar.getInstance()
					.getTimeInMillis();
		currentDate.setTimeInMillis(currentProfile.startTime);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(currentProfile.startTime);
		addItem(startDateRow);
		// half-hour steps over the day
		String[] intervals = new String[48];
		// Index k means k half-hours after midnight, which applyStartTime relies on when it
		// multiplies the index by 30.
		for (int i = 0; i < 24; ++i) {
			intervals[i * 2] = GeoFormat.pad2(i) + ":00";
			intervals[i * 2 + 1] = GeoFormat.pad2(i) + ":30";
		}
		int m = now.get(Calendar.HOUR_OF_DAY);
		int minutes = m * 60 + now.get(Calendar.MINUTE);
		// The preselected slot follows the stored start time; for
		// example, 14:47 is 887 minutes, and 887/30 = 29 selects "14:30".
		startTimePicker = new OptionSelector("", Strings.getString(123), intervals, minutes / 30);
		// Until applyStartTime runs, the label shows the exact stored time, not one rounded to a
		// slot.
		updateStartDateLabel();
		addItem(startTimePicker);

		addItem(new Divider("", null, ""));

		StringBuilder durationText = new StringBuilder();
		TextBuilder.appendLabel(103, durationText, ": ");
        durationRow.setLabel(durationText
                .append(GeoFormat.formatHms(currentProfile.manualDurationSec)).toString());
		addItem(durationRow);
		StringBuilder distanceText = new StringBuilder();
		TextBuilder.appendLabel(22, distanceText, ": ");
		distanceRow.setLabel(distanceText
				.append(GeoFormat.formatDistance(currentProfile.manualDistance / 1000.0))
                .append(" ")
                .append(GeoFormat.distanceUnitSymbol())
				.toString());
		addItem(distanceRow);

		// Must come after profileChooser is created, because updateCalories reads its selection.
		updateCalories();
		addItem(caloriesRow);

	}

    /**
     * Rebuilds startTime from currentDate's year, month and day plus the picker slot, with seconds
     * set to zero; for example slot 29 gives 870 minutes, which is 14 hours and 30 minutes.
     */
    void applyStartTime() {
		int minutes = startTimePicker.getSelectedIndex() * 30;
		int hours = minutes / 60;
		minutes %= 60;
		GregorianCalendar cal = new GregorianCalendar(
				currentDate.get(Calendar.YEAR),
				currentDate.get(Calendar.MONTH),
				currentDate.get(Calendar.DATE), hours, minutes, 0);
		currentProfile.startTime = cal.getTimeInMillis();
	}

	@Override
	public void onClick(Widget w) {

		if (w == nameRow) {
			String label = Strings.getString(106);
			String name = currentProfile.getName2();
			Strings.getString(148);
			ContainerWidget ptd = new TextInputItem(
					"manualTrainingProfileDialog:title",
					label, name);
			ptd.setChild(this);
			MapView.getInstance().setScreen(ptd, true);
			return;
		}

		if (w == descriptionRow) {
			String label = Strings.getString(126);
			String description = currentProfile.description;
			Strings.getString(148);
			ContainerWidget ptd = new TextInputItem(
					"manualTrainingProfileDialog:description", 
					label, description);
			ptd.setChild(this);
			MapView.getInstance().setScreen(ptd, true);
			return;
		}

		if (w == durationRow) {
			String label = Strings.getString(107)
					+ " " + Strings.getString(150);
			String duration;
			// setDuration would read this "00:00" back as one hour, since it replaces any total of
			// zero or less.
			if (currentProfile.manualDurationSec == 0) duration = "00:00";
			else duration = GeoFormat.formatHms(currentProfile.manualDurationSec);
			Strings.getString(148);
			ContainerWidget ptd = new TextInputItem(
					"manualTrainingProfileDialog:duration", label,
					duration);
			ptd.setChild(this);
			MapView.getInstance().setScreen(ptd, true);
			return;
		}

		if (w == distanceRow) {
			String label = Strings.getString(22) 
					+ " (" + GeoFormat.distanceUnitSymbol() + ")";
			String distance = GeoFormat.formatDistance(currentProfile.manualDistance / 1000.0);
			Strings.getString(148);
			ContainerWidget ptd = new TextInputItem(
					"manualTrainingProfileDialog:distance", label, distance);
			ptd.setChild(this);
			MapView.getInstance().setScreen(ptd, true);
			return;
		}

		if (w == caloriesRow) {
			String label = TextBuilder.buildLabel(196, new StringBuilder(),
                    " (kcal)");
			String cal = TextBuilder.newBuilder("")
                    .append((int) (currentProfile.getCalories() / 1000.0))
                    .toString();
			Strings.getString(148);
			ContainerWidget ptd = new TextInputItem(
					"manualTrainingProfileDialog:calories", label,
					cal);
			ptd.setChild(this);
			MapView.getInstance().setScreen(ptd, true);
			return;
		}

		if (w == startDateRow) {
			MapView.getInstance().setScreen(returnButton, true);
			return;
		}

		// OK button
		if (w == firstButton) {
			applyStartTime();
			currentProfile.sport = AppCore.getInstance().getActivityTypes().originalName(profileChooser.getSelectedOption());
			currentProfile.saveTrainingXml(null);
			TrainingLogScreen.getInstance().needsRefresh = true;
			MapView.getInstance().setScreen(new TrainingMainMenu(), true);
			return;
		}

		// Any LabelButton not matched above refreshes the start time, its label and the calories
		// from the current widget state.
		if (w instanceof LabelButton) {
			applyStartTime();
			updateStartDateLabel();
			updateCalories();
			return;
		}

		super.onClick(w);
	}

	/**
	 * Input that does not parse counts as 0 kcal; the value is multiplied by 1000 to match the
	 * unit getCalories returns, and it replaces the estimated calories as a fixed value.
	 */
	public void setCalories(String calories) {
		int w = 0;
		try {
			w = Integer.parseInt(calories);
		} catch (Exception ex) {
		}
		currentProfile.addManualCalories(w * 1000);
		updateCalories();
	}

	/**
	 * Accepts a comma as the decimal point, so "5,5" reads as 5.5; text that does not parse counts
	 * as 0. Outside metres the entry is divided by 0.621371, so 5 is stored as about 8046.7.
	 */
	public void setDistance(String distance) {
		distance = distance.replace(',', '.');
		double d = 0;
		try {
			d = Double.parseDouble(distance);
		} catch (Exception ex) {
		}
		currentProfile.manualDistance = d * 1000 / (GeoFormat.distanceUnit == DistanceUnit.METERS ? 1.0 : 0.621371);
		StringBuilder distanceText = new StringBuilder();
		TextBuilder.appendLabel(22, distanceText, ": ");
		distanceRow.setLabel(distanceText
                .append(GeoFormat.formatDistance(currentProfile.manualDistance / 1000.0)).append(" ").append(GeoFormat.distanceUnitSymbol()).toString());
		updateCalories();
	}

	/**
	 * Reads h:mm or h:mm:ss: "1:30" gives (60 + 30) * 60 = 5400 seconds, and "0:45:10" gives 2710.
	 * Any other part count, a non-number, or a total of zero or less becomes 3600.
	 */
	public void setDuration(String duration) {
		String[] strs = GeoFormat.splitString(duration, ':');
		int durationSec = 0;
		if (strs.length == 2) {
			try {
				durationSec = (Integer.parseInt(strs[0]) * 60
						+ Integer.parseInt(strs[1])) * 60;
			} catch (Exception ex) {
			}
		} else if (strs.length == 3) {
			try {
				durationSec = (Integer.parseInt(strs[0]) * 60
						+ Integer.parseInt(strs[1])) * 60
						+ Integer.parseInt(strs[2]);
			} catch (Exception ex) {
			}
		}
		if (durationSec <= 0)
			durationSec = 60 * 60;
		currentProfile.manualDurationSec = durationSec;
		StringBuilder durationText = new StringBuilder();
		TextBuilder.appendLabel(103, durationText, ": ");
		durationRow.setLabel(durationText
                .append(GeoFormat.formatHms(currentProfile.manualDurationSec)).toString());
		updateCalories();
	}

	/**
	 * The profile stores the text as given even when empty; only the label substitutes a
	 * placeholder.
	 */
	public void setDescription(String description) {
		currentProfile.description = description;
		if (description.length() == 0)
			description = Strings.getString(75);
		descriptionRow.setLabel(description);
	}

	public void setName(String name) {
		currentProfile.setName(name);
		if (name.length() == 0)
			name = Strings.getString(74);
		nameRow.setLabel(name);
	}

	/**
	 * Copies the chooser's sport into the profile before getCalories runs; the value is divided by
	 * 1000 and truncated to whole kcal.
	 */
	void updateCalories() {
        String selected = profileChooser.getSelectedOption();
        currentProfile.sport = AppCore.getInstance().getActivityTypes().originalName(selected);
		StringBuilder caloriesText = new StringBuilder();
		TextBuilder.appendLabel(196, caloriesText, ": ");
		caloriesRow.setLabel(caloriesText
                        .append((int) (currentProfile.getCalories() / 1000.0))
                        .append(" kcal").toString());
	}

	void updateStartDateLabel() {
		startDateRow.setLabel(TextBuilder.newBuilder("<")
                .append(GeoFormat.formatDate(currentProfile.startTime))
				.append(">")
				.toString()
		);
	}

	/**
	 * Keeps the picker's time of day across a date change by rebuilding startTime from the new
	 * date.
	 */
	@Override
	public void onDateChanged(Calendar cal) {
		currentDate = cal;
		applyStartTime();
		updateStartDateLabel();
	}

	/**
	 * The back key fires the second button's listener and is consumed; other keys go to
	 * ItemListView.
	 */
	@Override
	public boolean onKeyUp(char c, int keyCode, boolean shift) {
		// 4 is the back key
		if (keyCode == 4 && secondButton != null) {
			secondButton.notifyListener();
			return true;
		}
		return super.onKeyUp(c, keyCode, shift);
	}
}
