/*
 * Edits one training-plan entry, either an existing TrainingItem or a new one, through a list of
 * sliders, selectors and buttons. The constructor copies the item's fields into the controls,
 * converting units and half-hour slots, and ends with readControls. readControls copies every
 * control back into the item, recomputes the calendar date labels from the plan start date, and
 * tightens the day-slider ranges. onClick calls readControls before paging, while clicks on the
 * save, delete, route and start buttons are handled first. saveItem builds a text summary and
 * speed and heart-rate limits from the item, selects its route if the file exists, stores the item
 * in the plan file and starts the training.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.activity.ActivityTypes;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.geo.units.DistanceUnit;
import app.geo.units.GeoFormat;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.map.navigation.RouteTrack;
import app.training.intervals.IntervalParams;
import app.training.intervals.IntervalTraining;
import app.trainingplan.TrainingFrequency;
import app.trainingplan.TrainingItem;
import app.trainingplan.TrainingPlan;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import java.io.File;
import java.util.GregorianCalendar;
import ui.select.CheckBox;
import ui.select.ChoiceButton;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.NumericSlider;
import ui.select.OptionSelector;
import app.util.TextBuilder;

public class TrainingPlanItemEditor extends ItemListView {

	/**
	 * Shared plan that new items are appended to and that is written to "_current_.tml" on save.
	 */
	TrainingPlan trainingPlans = AppCore.getInstance().getTrainingPlan();
	TrainingItem item;
	/**
	 * True only when the constructor received an item; it decides whether saving appends to the
	 * plan, whether delete asks for confirmation and whether the start button is shown.
	 */
	boolean existingItem;
	
	LabelButton nameField;
	LabelButton routeButton = new LabelButton("", null, "< ---->");
	/**
	 * Despite its name this selector holds the sport, stored in the item through originalName.
	 */
	ChoiceButton routeSpinner;
	OptionSelector startTimeSpinner;
	ChoiceButton repeatSpinner;
	OptionSelector endTimeSpinner;
	Divider startDateLabel;
	NumericSlider startDayField ;
	LabelButton startTrainingButton;
	Divider endDateLabel;
	NumericSlider endDayField; 
	NumericSlider distanceField;
	/**
	 * Holds the average speed, not an elevation, in the current speed unit.
	 */
	NumericSlider elevationField;
	NumericSlider breakPercentField;
	/**
	 * Carries the item's minHeartRate; minPulseField below carries maxHeartRate, and the
	 * constructor and readControls use the same pairing.
	 */
	NumericSlider maxPulseField;
	NumericSlider minPulseField;
	CheckBox modeCheckbox;
	
	public void saveItem() {
		// A new training is started before the profile is fetched, so the name and description
		// below go onto that new profile.
		MainController.getInstance().startNewTraining();
		TrainingProfile trainingProfile = AppCore.getInstance().getTracker();
		trainingProfile.setName(item.description);
		
		TrainingItem item = this.item; 
		StringBuilder msg = new StringBuilder();
		// Each optional value is added only when non-zero, and every line ends in "\n\r", e.g.
		// distance 5000 is shown as 5 followed by the unit symbol.
		if(item.isCompetition) msg.append(Strings.text(132).toUpperCase() + "!\n\r");
		msg.append(Strings.text(125) + ": ");
		msg.append(AppCore.getInstance().getActivityTypes().canonicalName(item.sport) + '\n' + '\r');
		
		StringBuilder sb = new StringBuilder();
		TextBuilder.appendLabel(126, sb, ": ");
		sb.append(item.description).append('\n').append('\r');
		msg.append(sb.toString());
		
		if(item.intensity != 0) {
			sb = new StringBuilder();
			TextBuilder.appendLabel(128, sb, ": ");
			TextBuilder.appendLabeledValue(sb, item.intensity, '%' + "\n\r", msg);	
		}
		if(item.distance != 0) {
			StringBuilder msg3 = new StringBuilder();
			TextBuilder.appendLabel(22, msg3, ": ");
			msg.append(msg3.append(GeoFormat.formatDistance(item.distance/1000.)).append(' ').append(GeoFormat.distanceUnitSymbol()).append('\n').append('\r').toString());
		}
		if(item.avgSpeed != 0.0) {
			StringBuilder msg3 = new StringBuilder();
			TextBuilder.appendLabel(230, msg3, ": ");
			msg.append(msg3.append(GeoFormat.formatDistanceOneDecimal(item.avgSpeed)).append(' ').append(GeoFormat.speedUnitSymbol()).append('\n').append('\r').toString());
		}
		if(item.minHeartRate != 0) {
			TextBuilder.appendLabeledValue(new StringBuilder().append(Strings.text(66)).append(' ').append(Strings.text(131)).append(": "), item.minHeartRate, ' ' + "bpm\n\r", msg);
		}
		if(item.maxHeartRate != 0) {
			TextBuilder.appendLabeledValue(new StringBuilder().append(Strings.text(130)).append(' ').append(Strings.text(131)).append(": "), item.maxHeartRate, ' ' + "bpm\n\r", msg);
		}
		if((item.routeFilename != null) && (item.routeFilename.length() > 0)) {
			StringBuilder msg3 = new StringBuilder();
			TextBuilder.appendLabel(595, msg3, ": ");
			msg.append(msg3.append(item.routeFilename).append('\n').append('\r').toString());
		}
		
		trainingProfile.description = msg.toString();
		
		// A non-zero average speed sets up interval training with a window of one unit either
		// side, e.g. speed 10 gives 9 to 11.
		if(item.avgSpeed != 0.0) {
			IntervalTraining trainingHandler = new IntervalTraining();
			IntervalParams param = trainingHandler.getInterval(0);
			param.minSpeed =  item.avgSpeed - 1.0;
			param.maxSpeed =  item.avgSpeed + 1.0;
			// Heart rates are copied only when they lie within 30 to 250; if the resulting minimum
			// is not below the maximum, the maximum becomes minimum plus one, e.g. 150 and 140
			// become 150 and 151.
			if(item.maxHeartRate >= 30 && item.maxHeartRate <= 250) param.maxHeartRate = item.maxHeartRate;
			if(item.minHeartRate >= 30 && item.minHeartRate <= 250) param.minHeartRate = item.minHeartRate;
			if(param.minHeartRate >= param.maxHeartRate) param.maxHeartRate = param.minHeartRate+1;
			AppCore.getInstance().setIntervalTraining(trainingHandler);
		}
		
		// The route is looked up in the route store's directory and selected only if that file
		// exists; a missing file is skipped without a message.
		if((item.routeFilename != null) && (item.routeFilename.length() > 0)) {
			String routeFileName = AppCore.getInstance().getRouteNavigator().getRouteStore().getDirectory() + File.separatorChar + item.routeFilename;
			if(TextBuilder.fileExists(routeFileName)) {
				AppCore.getInstance().getRouteNavigator().setRoute(
					new RouteTrack(item.routeFilename, true, false));
			}
		}
	
		TrainingLogScreen.getInstance().needsRefresh = true;
		// Only a new item is appended; an existing item is already in the list and was changed in
		// place through readControls.
		if(!existingItem) trainingPlans.items.add(item);
		trainingPlans.saveFile("_current_.tml");
		MainController.getInstance().startTraining(false);
	}
	
	@Override
	public void onClick(Widget w) {
		
		// The input screen gets this editor as its child so it can return here; the new text comes
		// back through setDescription.
		if(w == nameField) {
			String title = Strings.text(126);
			String description = item.description;
			Strings.text(148);
			TextInputItem tid = new TextInputItem("trainingPlanItemDialog", title, description);
			tid.setChild(this);
			MapView.getInstance().setScreen(tid, true);
			return;
		}
		
		// The first button saves without building a training: a new item is appended, the plan
		// file is written and the log is marked stale before the screen thread starts.
		if(w == firstButton) {
			if(!existingItem) trainingPlans.items.add(item);
			trainingPlans.saveFile("_current_.tml");
			TrainingLogScreen.getInstance().needsRefresh = true;
			ProgressUi.showProgress();
			ScreenStartThread t = new ScreenStartThread(this);
			t.start();
			return;
		}
		
		if(w == secondButton) {
			// Delete
			if(existingItem) {
				// The message key joins "deleteTrainingPlanItem:" with the item's position in the
				// plan list, so the confirmation identifies which entry to remove.
				MapView.getInstance().showErrorMessage(
					"deleteTrainingPlanItem:" + trainingPlans.items.indexOf(item),
					Strings.text(133),
					Strings.text(134));
			} else {
				// An unsaved item has nothing to delete, so the editor simply goes back to the
				// training log.
				MapView.getInstance().setScreen(TrainingLogScreen.getInstance(), true);
			}		
			return;
		}
		
		if(w == routeButton) {
			RouteSelectDialog pfs = new RouteSelectDialog();
			pfs.setChild(this);
			// The picker highlights the route already set on the item, when there is one.
			if(item.routeFilename != null && item.routeFilename.length() > 0)
				pfs.selectItem(item.routeFilename); 
			MapView.getInstance().setScreen(pfs, true);
			return;
		}
		
		if(w == startTrainingButton) {
			InputDialog dialog = new InputDialog(2, 
					"startTrainingFromPlan",
					Strings.text(602), 
					Strings.text(603));
			dialog.setChild(this);
			MapView.getInstance().setScreen(dialog, true);
			return;
		}
		
		// Reached for every widget not handled above, such as sliders, selectors and paging, so
		// the item and date labels always reflect the latest control values.
		readControls();
		if((w == upButton) || (w == downButton)) {
			super.onClick(w);
			return;
		}
	}
	
	public void setDescription(String s) {
		item.description = s;
		nameField.setLabel(s);
	}
	
	public void setRouteFile(String s) {
		item.routeFilename = s;
		// An empty name shows the "< ---->" placeholder; otherwise the file name is shown in angle
		// brackets.
		routeButton.setLabel("".equals(s)? "< ---->" :
			TextBuilder.builderOf("<").append(item.routeFilename).append('>').toString());
	}
	
	public TrainingPlanItemEditor(TrainingItem item) {
		// The first button reads text 88 for a new item and text 133 for an existing one.
		super("", Strings.text(115),  "-", Strings.text(148), 
				Strings.text((item == null) ? 88 : 133));
		
		if(item != null) {
			this.item = item;
			existingItem = true;
		} else {
			this.item = new TrainingItem();
			// A new item ends on the plan's last day by default.
			this.item.trainingEnd = trainingPlans.duration;
		}
		
		addItem(new Divider("", null, TextBuilder.labelWithString(
				126, new StringBuilder(), ":")));
		nameField = new LabelButton("", null, 
				this.item.description != null ? this.item.description : 
					Strings.text(75));
		addItem(nameField);
		ActivityTypes wpTypes = AppCore.getInstance().getActivityTypes();
		routeSpinner = new ChoiceButton("", Strings.text(125), 
				wpTypes.getActivityNames(), 0);
		// A missing sport defaults to "running" before it is mapped to its display name.
		if(this.item.sport == null) this.item.sport = "running";
		routeSpinner.selectOption(wpTypes.canonicalName(this.item.sport));
		addItem(routeSpinner);
		addItem(new Divider("", null, ""));
		
		addItem(new Divider("", null, TextBuilder.labelWithString(
				116, new StringBuilder(), ":")));
		startDayField = new NumericSlider("", Strings.text(117), "",
				1, 1, 1000);
		startDayField.setValue(this.item.trainingStart);
		startDateLabel=new Divider("", "dt", "");
		addItem(startDateLabel);
		addItem(startDayField);
		
		// 48 half-hour slots from "00:00" to "23:30"; minutes divided by 30 give the slot, e.g.
		// 450 minutes select index 15, which is "07:30".
		String[] timeChoice = new String[48];
		for(int h=0; h<24;h++) {
			timeChoice[h*2] = GeoFormat.pad2(h) + ":00";
			timeChoice[h*2+1] = GeoFormat.pad2(h) + ":30";
		}
		startTimeSpinner = new OptionSelector("", Strings.text(123), timeChoice, this.item.timeOfDay / 30);
		addItem(startTimeSpinner);
		addItem(new Divider("", null, ""));
		
		addItem(new Divider("", null, TextBuilder.labelWithString(
			118, new StringBuilder(), ":")));
		endDayField = new NumericSlider("", Strings.text(117), "",
				1, 1, 1000);
		endDayField.setValue(this.item.trainingEnd);
		endDateLabel=new Divider("", "dt", "");
		addItem(endDateLabel);
		addItem(endDayField);
		addItem(new Divider("", null, ""));
		
		String[] repeatChoice = new String[] { 
				Strings.text(119), 
				Strings.text(120), 
				Strings.text(121) 
		}; 
		repeatSpinner = new ChoiceButton("", Strings.text(122), repeatChoice, 0);
		if(this.item.frequency == TrainingFrequency.everyDay) repeatSpinner.setSelectedIndex(1);
		if(this.item.frequency == TrainingFrequency.everyWeek) repeatSpinner.setSelectedIndex(2);
		addItem(repeatSpinner);
		
		addItem(new Divider("", null, Strings.text(124)));
		endTimeSpinner = new OptionSelector("", Strings.text(103), timeChoice, this.item.duration / 30);
		addItem(endTimeSpinner);
		
		// Metres become kilometres or miles and are rounded, e.g. 10000 m gives 6.21 mi, shown as
		// 6; readControls turns 6 back into 9656 m, so the stored value can change just from
		// opening the editor.
		double v = this.item.distance / 1000.;
		if(GeoFormat.distanceUnit == DistanceUnit.MILES) v *= 0.621371;
		int i = (int) Math.round(v); 
		distanceField = new NumericSlider("", Strings.text(22),
				GeoFormat.distanceUnitSymbol(), i, 0, 1000);
		addItem(distanceField);	
		
		v = this.item.avgSpeed;
		if(GeoFormat.distanceUnit == DistanceUnit.MILES) v *= 0.621371;
		i = (int) Math.round(v); 
		elevationField = new NumericSlider("", Strings.text(127), 
				GeoFormat.speedUnitSymbol(), i, 0, 500);
		addItem(elevationField);	
		
		breakPercentField = new NumericSlider("", Strings.text(128), 
				" %", 0, 0, 100);
		breakPercentField.setValue(this.item.intensity);
		addItem(breakPercentField);	
		
		maxPulseField = new NumericSlider("", Strings.text(66) + 
				' ' + Strings.text(131), "", 0, 0, 200);
		maxPulseField.setValue(this.item.minHeartRate);
		addItem(maxPulseField);	
		
		minPulseField = new NumericSlider("", Strings.text(130) + 
				' ' + Strings.text(131), "", 0, 0, 200);
		minPulseField.setValue(this.item.maxHeartRate);
		addItem(minPulseField);	
		
		// The checkbox holds the competition flag; readControls copies it back into the item.
		modeCheckbox = new CheckBox("", Strings.text(132));
		modeCheckbox.setChecked(this.item.isCompetition);
		
		addItem(new Divider("", null, ""));
		
		addItem(new Divider("", null, TextBuilder.labelWithChar(
				595, new StringBuilder(), ':')));
		
		// Sets both the item's route field and the route button label from the stored file name.
		setRouteFile(this.item.routeFilename);
		addItem(routeButton);
		
		if(existingItem) {
			addItem(new Divider("", null, ""));
			startTrainingButton = new LabelButton("", "right", 
				TextBuilder.labelWithChar(602, TextBuilder.builderOf("<"), '>'));
			addItem(startTrainingButton);
		}
		
		// Runs once at the end so the date labels and slider ranges are filled from the start, and
		// the item is normalised to what the controls can show.
		readControls();
	}
	
	void readControls() {
		// Day numbers are 1-based offsets from the plan start, e.g. day 1 is the start date itself
		// and day 8 is a week later.
		item.trainingStart = (short)startDayField.getValue();
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(trainingPlans.startDate.getTime());
		gc.add(GregorianCalendar.DAY_OF_YEAR, item.trainingStart-1);
		startDateLabel.setLabel(TextBuilder.builderOf(" ").append(GeoFormat.formatDate(gc.getTimeInMillis())).toString());
		item.trainingEnd = (short)endDayField.getValue();
		gc.setTime(trainingPlans.startDate.getTime());
		gc.add(GregorianCalendar.DAY_OF_YEAR, item.trainingEnd-1);
		endDateLabel.setLabel(TextBuilder.builderOf(" ").append(GeoFormat.formatDate(gc.getTimeInMillis())).toString());
		// The end slider's lower bound follows the current start day, so the end day can't be set
		// before the start; both sliders stop at the plan duration.
		startDayField.setRange(1, trainingPlans.duration);	
		endDayField.setRange(item.trainingStart, trainingPlans.duration);

		// Each slot is 30 minutes, e.g. index 15 stores 450.
		item.timeOfDay = (short) (startTimeSpinner.getSelectedIndex() * 30);
		
		// Index 0, 1 and 2 map to once, every day and every week, the reverse of the constructor's
		// setSelectedIndex calls.
		int i = repeatSpinner.getSelectedIndex();
		if(i == 0) item.frequency = TrainingFrequency.once;
		if(i == 1) item.frequency = TrainingFrequency.everyDay;
		if(i == 2) item.frequency = TrainingFrequency.everyWeek;
		
		item.sport = AppCore.getInstance().getActivityTypes().originalName(routeSpinner.getSelectedOption());
		item.duration = (short) (endTimeSpinner.getSelectedIndex() * 30);
		
		double v = distanceField.getValue();
		// Values shown in miles are turned back into kilometres, then into whole metres for
		// distance; speed stays a double.
		if(GeoFormat.distanceUnit == DistanceUnit.MILES) v /= 0.621371;
		item.distance = (int)(1000. * v);
		v = elevationField.getValue();
		if(GeoFormat.distanceUnit == DistanceUnit.MILES) v /= 0.621371;
		item.avgSpeed = v;
		item.intensity = (short)breakPercentField.getValue();
		
		// These lines reverse the constructor's crossed pairing, so the minimum and maximum heart
		// rates keep their meaning.
		item.minHeartRate = (short)maxPulseField.getValue();
		item.maxHeartRate = (short)minPulseField.getValue();
		
		item.isCompetition = modeCheckbox.isChecked();
	}
}
