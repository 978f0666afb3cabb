/*
 * Edits the interval-training plan held by the app core as a list of widgets and writes it back.
 * The constructor builds, for each interval in order, either a distance slider or a time selector
 * plus speed and heart-rate controls, and keeps each control in a per-kind vector; storeFields
 * later reads those vectors by the same position to copy values into the intervals. Structural
 * actions (add, delete, mode switch) store the fields, change the model and open a fresh dialog,
 * so the widgets are rebuilt from the model. Saved plans in the intervals directory are offered as
 * load buttons.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.core.AppCore;
import app.geo.units.CoordinateFormat;
import app.geo.units.GeoFormat;
import app.training.intervals.IntervalParams;
import app.training.intervals.IntervalTraining;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import app.util.TextBuilder;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import ui.select.CheckBox;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.NumericSlider;
import ui.select.OptionSelector;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Vector;

public class IntervalTrainingDialog extends ItemListView {
	/**
	 * Shared model instance; storeFields writes widget values straight into its interval objects.
	 */
	IntervalTraining intervalModel = AppCore.getInstance().getIntervalTraining();

	CheckBox nameField;
	/**
	 * Each vector holds one control per interval, in interval order; timeValues holds the distance
	 * sliders and distanceValues the time selectors, and only the one matching the current mode is
	 * filled.
	 */
	Vector timeValues, distanceValues, maxDistances, minDistances, maxHeartRates, minHeartRates;
	LabelButton switchModeButton, addButton, resetButton, saveButton;

	public IntervalTrainingDialog() {
		super("", Strings.get(565), "-", Strings.get(73), null);

		nameField = new CheckBox("", Strings.get(689));
		timeValues = new Vector();
		distanceValues = new Vector();
		maxDistances = new Vector();
		minDistances = new Vector();
		maxHeartRates = new Vector();
		minHeartRates = new Vector();
		
		nameField.setChecked(AppCore.getInstance().getAppSettings().isIntervalTrainingEnabled()); 
		addItem(nameField);

		addItem(new Divider("", null, ""));

		// 180 duration choices in 10-second steps from 00:10 to 30:00; entry i-1 stands for i*10
		// seconds, e.g. i=7 gives t=70, m=1 and "01:10".
		String[] times = new String[180];
		for (int i = 1; i <= 180; i++) {
			int t = i * 10;
			int m = t / 60;
			times[i - 1] = pad2(m) + ":" + pad2(t - m * 60);
		}
		// speed values 0.0 .. 149.9, each with the matching pace
		String[] distances = new String[1500];
		DecimalFormat decimal = new DecimalFormat("0.0");
		// Index i means i/10 speed units, so a speed maps to index speed*10; e.g. index 85 is 8.5,
		// with pace 60/8.5*60 = 423.5 seconds, rounded to 424 and passed to formatHms.
		for (int i = 0; i < 1500; i++) {
			double d = i / 10.0;
			String s = decimal.format(d);
			CoordinateFormat cf = GeoFormat.coordFormat;
			String minPKM = GeoFormat.formatHms((int) Math.round(60.0 / d
					* 60.0));
			distances[i] = s + " (" + minPKM + ")";
		}

		// Holding the intervals vector's lock keeps other code that locks it from changing the
		// list while the widgets are built.
		synchronized (intervalModel.getIntervals()) {
			int counter = 1;
			for (IntervalParams i : (Vector<IntervalParams>) intervalModel.getIntervals()) {
				String intervalName = Strings.get(567) + " " + counter;
				addItem(new Divider("", null, intervalName));

				if (intervalModel.isDistanceMode()) {
					NumericSlider distanceSlider = new NumericSlider("", 
							Strings.get(22), " " + GeoFormat.distanceUnitSymbol(), (float) i.distance, 0.1f, 100.0f);
					distanceSlider.setStep(0.1f);
					distanceSlider.setFormat("0.0");
					distanceSlider.setValue((float) i.distance);
					addItem(distanceSlider);
					timeValues.add(distanceSlider);
				} else {
					// The initial index durationSeconds/10 - 1 inverts the table above: 70 seconds
					// selects index 6, "01:10".
					OptionSelector timeSlider = new OptionSelector("", 
							Strings.get(103) + " (mm:ss)", times, i.durationSeconds / 10 - 1);
					addItem(timeSlider);
					distanceValues.add(timeSlider);
					
				}

				// Control titles carry the 1-based interval number (min_3, maxHR_3, del_3), which
				// onClick parses to find the interval.
				OptionSelector minDistance = new OptionSelector("min_"
						+ counter, Strings.get(590) + " " + GeoFormat.speedUnitSymbol(), distances,
						(int) (i.minSpeed * 10));
				addItem(minDistance);
				minDistances.add(minDistance);
				OptionSelector maxDistance = new OptionSelector("max_"
						+ counter, Strings.get(591) + " " + GeoFormat.speedUnitSymbol(), distances,
						(int) (i.maxSpeed * 10));
				addItem(maxDistance);
				maxDistances.add(maxDistance);

				CoordinateFormat coordFormat = GeoFormat.coordFormat;
				NumericSlider minHrSlider = new NumericSlider("minHR_"
						+ counter, Strings.get(648), "bpm", (float) i.minHeartRate,
						0.0f, 250.0f);
				addItem(minHrSlider);
				minHeartRates.add(minHrSlider);
				NumericSlider maxHrSlider = new NumericSlider("maxHR_"
						+ counter, Strings.get(649), "bpm", (float) i.maxHeartRate,
						0.0f, 250.0f);
				addItem(maxHrSlider);
				maxHeartRates.add(maxHrSlider);


				// The dialog offers no delete button for the first interval.
				if (counter > 1) {
					addItem(new LabelButton("del_" + counter, "del", Strings.get(133)));
				}
				addItem(new Divider("", null, ""));
				counter++;
			}

		}

		addItem(new Divider("", null, TextBuilder.buildLabel(108, new StringBuilder(), ':')));
        
        String modeButtonText = (intervalModel.isDistanceMode()) ? "time" : "dist";
        String modeButtonLabel = (intervalModel.isDistanceMode()) ? Strings.get(598) : Strings.get(597);
		switchModeButton = new LabelButton(
				"switchMode", modeButtonText, modeButtonLabel);
		addItem(switchModeButton);
		
		addButton = new LabelButton("addInt", "add", Strings.get(569));
		addItem(addButton);

		resetButton = new LabelButton("reset", "newdoc", Strings.get(570));
		addItem(resetButton);

		saveButton = new LabelButton("save", "disk", Strings.get(572));
		addItem(saveButton);

		// Saved plans are names ending in "iml" other than the working file "_current_.iml", with
		// the last four characters cut off for display and for the lod_ title.
		String intervalsDir = IntervalTraining.getIntervalsDirectory();
		Vector fileNames = new Vector();
		File idir = new File(intervalsDir);
		if (idir.exists()) {
			File[] files = idir.listFiles();
			for (File file : files) {
				if (file.isFile()) {
					String fileName = file.getName();
					if (fileName.endsWith("iml")
							&& !"_current_.iml".equals(fileName))
						fileNames.add(fileName.substring(0,
								fileName.length() - 4));
				}
			}
		}

		if (fileNames.size() > 0) {
			addItem(new Divider("", null, ""));
			
			addItem(new Divider("", null, TextBuilder.buildLabel(573, new StringBuilder(), ':')));
			for (Object o : fileNames) {
				String fileName = (String) o;
				addItem(new LabelButton("lod_" + fileName, "itvl",
						fileName));
			}
		}
	}

	@Override
	public void onClick(Widget item) {
		// Fixed buttons are matched by identity, per-interval controls by title prefix. Range
		// edits call storeFields(false) so the model matches the widgets without writing the file;
		// actions that rebuild or leave the dialog call storeFields(true) first so edits are
		// written to _current_.iml.
		String title = item.getTitle();

		if (item == nameField) {
			AppCore.getInstance().getAppSettings().setIntervalTrainingEnabled(nameField.isChecked());
		} else if (title != null && title.startsWith("del_")) {
			storeFields(true);
			int num = Integer.parseInt(title.substring(4));
			// num is the 1-based number from the title and is passed unchanged, while the range
			// branches below call getInterval with num - 1.
			intervalModel.removeInterval(num);
			MapView.getInstance().setScreen(new IntervalTrainingDialog(), true);
		} else if (title != null && title.startsWith("lod_")) {
			storeFields(true);
			String fileName = title.substring(4);
			MapView.getInstance().setScreen(
					new IntervalEditDialog(fileName), true);
		} else if (title != null && title.startsWith("max_")) {
			storeFields(false);
			int num = Integer.parseInt(title.substring(4));
			IntervalParams i = intervalModel.getInterval(num - 1);
			// Keeps max speed at least 1.5 above min: with min 8.0 and max 9.0 the max becomes 9.5
			// and the selector moves to index 95.
			if (i.maxSpeed < i.minSpeed + 1.5) {
				i.maxSpeed = i.minSpeed + 1.5;
				((OptionSelector)maxDistances.elementAt(num - 1)).setSelectedIndex((int)(i.maxSpeed * 10));
			}
		} else if (title != null && title.startsWith("min_")) {
			storeFields(false);
			int num = Integer.parseInt(item.getTitle().substring(4));
			IntervalParams i = intervalModel.getInterval(num - 1);
			// Mirror rule: with max 9.0 and min 8.0 the min becomes 7.5, index 75.
			if (i.minSpeed > i.maxSpeed - 1.5) {
				i.minSpeed = i.maxSpeed - 1.5;
				((OptionSelector)minDistances.elementAt(num - 1)).setSelectedIndex((int)(i.minSpeed * 10));
			}
		} else if (title != null && title.startsWith("maxHR_")) {
			storeFields(false);
			int num = Integer.parseInt(title.substring(6));
			IntervalParams i = intervalModel.getInterval(num - 1);
			// Keeps max heart rate strictly above min: min 150 and max 140 give max 151.
			if (i.maxHeartRate <= i.minHeartRate) {
				i.maxHeartRate = i.minHeartRate + 1;
				((NumericSlider)maxHeartRates.elementAt(num - 1)).setValue(i.maxHeartRate);
			}
		} else if (title != null && title.startsWith("minHR_")) {
			storeFields(false);
			int num = Integer.parseInt(title.substring(6));
			IntervalParams i = intervalModel.getInterval(num - 1);
			// Here the min is lowered instead: max 140 and min 150 give min 139.
			if (i.maxHeartRate <= i.minHeartRate) {
				i.minHeartRate = i.maxHeartRate - 1;
				((NumericSlider)minHeartRates.elementAt(num - 1)).setValue(i.minHeartRate);
			}
		} else if (item == saveButton) {
			storeFields(true);
			String dialogTitle = Strings.get(572);
			String intervalsTitle = intervalModel.getTitle();
			Strings.get(148);
			TextInputItem dialog = new TextInputItem(
					"saveIntervals", dialogTitle, intervalsTitle);
			MapView.getInstance().setScreen(dialog, true);
		} else if (item == switchModeButton) {
			storeFields(true);
			intervalModel.setDistanceMode(!intervalModel.isDistanceMode());
			MapView.getInstance().setScreen(
					new IntervalTrainingDialog(), true);
		} else if (item == addButton) {
			storeFields(true);
			intervalModel.addInterval();
			MapView.getInstance().setScreen(new IntervalTrainingDialog(), true);
		} else if (item == resetButton) {
			// Reset only opens a confirmation input dialog identified as resetIntervalTraining;
			// the model is not changed here.
			MapView.getInstance().setScreen(
					new InputDialog(2,
							"resetIntervalTraining", Strings.get(570),
							Strings.get(571)), true);
		} else if (item == firstButton) {
			storeFields(true);
			super.onClick(item);
		}

		// Up and down buttons match none of the branches above, so they reach the base class only
		// here.
		if (item == upButton || item == downButton) {
			super.onClick(item);
		}
	}

	/**
	 * Copies every widget value back into the intervals by position, so the interval count and
	 * order must still match those the dialog was built from. Durations use index*10 + 10 (index 6
	 * gives 70 s), speeds index/10, distances rounded to one decimal, heart rates truncated to
	 * int.
	 */
	void storeFields(boolean saveToFile) {
		synchronized (intervalModel.getIntervals()) {
			int counter = 0;
			for (IntervalParams i : (Vector<IntervalParams>) intervalModel.getIntervals()) {


				if (intervalModel.isDistanceMode()) {
					i.distance = ((double) Math
							.round(((NumericSlider) timeValues
									.elementAt(counter)).getValue() * 10.0)) / 10.0;
				} else {
					i.durationSeconds = ((OptionSelector) distanceValues.elementAt(counter)).getSelectedIndex()*10 + 10;
				}

				i.minSpeed = ((double) ((OptionSelector) minDistances
						.elementAt(counter)).getSelectedIndex()) / 10.0;

				i.maxSpeed = ((double) ((OptionSelector) maxDistances
						.elementAt(counter)).getSelectedIndex()) / 10.0;

				i.minHeartRate = (int) ((NumericSlider) minHeartRates
						.elementAt(counter)).getValue();

				i.maxHeartRate = (int) ((NumericSlider) maxHeartRates
						.elementAt(counter)).getValue();

				counter++;
			}
		}

		if (saveToFile)
			intervalModel.saveIntervals("_current_.iml");
	}

	/**
	 * Zero-pads to two digits: 5 gives "05", values of 10 and above are unchanged.
	 */
	public static String pad2(int i) {
		if (i < 10)
			return "0" + i;
		return "" + i;
	}

	@Override
	public boolean onKeyUp(char ch, int code, boolean virtual) {

		// Key code 4 fires firstButton's listener instead of the base handling, when that button
		// exists.
		if (code == 4 && firstButton != null) {
			firstButton.notifyListener();
			return true;
		}
		return super.onKeyUp(ch, code, virtual);
	}

}
