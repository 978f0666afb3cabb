/*
 * Builds a settings list for a training diagram: x and y axis types, time and distance spans for
 * the x axis, and follow and autoscale flags. The constructor fills each control from extended
 * parameters of the user profile. The first button writes the selections back under the same keys,
 * asks the owning diagram to reload them, then moves to the child screen or falls back to the
 * default handling. getIntervalSeconds turns a stored time range index into seconds.
 */
package de.alsanor.rungps_uv_full.gui.route;

import android.view.KeyEvent;
import app.core.AppCore;
import app.settings2.UserProfile;
import app.geo.units.GeoFormat;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ItemListView;
import ui.select.CheckBox;
import ui.select.ChoiceButton;
import app.util.TextBuilder;
import de.alsanor.rungps_uv_full.j.a.f.map.TrainingDiagramView;

public class DiagramSettings extends ItemListView {
	/**
	 * Each choice holds an index into the label array built for it in the constructor, and that
	 * index is what gets stored.
	 */
	ChoiceButton xTypeChoice, yTypeChoice, xRangeTimeChoice, xRangeDistanceChoice;
	CheckBox followBox = new CheckBox("",
			Strings.getString(69));
	CheckBox autoscaleBox = new CheckBox("", Strings.getString(70));

	TrainingDiagramView owner;

	/**
	 * Filled on the first getIntervalSeconds call and reused afterwards.
	 */
	static int[] intervalSeconds = null;

	// Seconds shown for each entry of the time range choice; the last entry covers the whole track.
	public static int getIntervalSeconds(int mode) {
		if(intervalSeconds == null) {
			intervalSeconds = new int[7];
			intervalSeconds[0] = 1 * 60;
			intervalSeconds[1] = 2 * 60;
			intervalSeconds[2] = 3 * 60;
			intervalSeconds[3] = 5 * 60;
			intervalSeconds[4] = 15 * 60;
			intervalSeconds[5] = 30 * 60;
			intervalSeconds[6] = Integer.MAX_VALUE;
		}
		// Valid modes are 0 to 6, matching the seven time range entries; e.g. mode 3 gives 5 * 60
		// = 300 seconds and mode 6 gives Integer.MAX_VALUE. Any other value throws
		// ArrayIndexOutOfBoundsException.
		return intervalSeconds[mode];
	}

	public DiagramSettings(TrainingDiagramView owner) {
		super("", Strings.getString(64), "-",
				Strings.getString(148), null);

		this.owner = owner;
		
		// Each control reads its saved value from here with a default: index 0 for every choice,
		// true for follow and false for autoscale.
		UserProfile cache = AppCore.getInstance().getUserProfile();

		String[] vals1 = new String[2];
		vals1[0] = Strings.getString(22);
		vals1[1] = Strings.getString(86);

		xTypeChoice = new ChoiceButton("", Strings
				.getString(93), vals1, cache					
					.getExtendedInt("diagramXTypeInt", 0)
					);
		addItem(xTypeChoice);

		String[] vals2 = new String[7];
		vals2[0] = Strings.getString(63);
		vals2[1] = Strings.getString(25);
		vals2[2] = Strings.getString(641);
		vals2[3] = Strings.getString(652);
		vals2[4] = Strings.getString(642);
		vals2[5] = Strings.getString(386);
		vals2[6] = Strings.getString(330);
		yTypeChoice = new ChoiceButton("", Strings.getString(65),
				vals2, cache.getExtendedInt("diagramYTypeInt", 0));
		addItem(yTypeChoice);

		// The order must match getIntervalSeconds: entry i here labels intervalSeconds[i], so
		// reordering one without the other shifts the displayed span.
		String[] vals3 = new String[7];
		vals3[0] = TextBuilder.unitText(66, TextBuilder.newBuilder("1 "));
		vals3[1] = TextBuilder.unitText(66, TextBuilder.newBuilder("2 "));
		vals3[2] = TextBuilder.unitText(66, TextBuilder.newBuilder("3 "));
		vals3[3] = TextBuilder.unitText(66, TextBuilder.newBuilder("5 "));
		vals3[4] = TextBuilder.unitText(66, TextBuilder.newBuilder("15 "));
		vals3[5] = TextBuilder.unitText(66, TextBuilder.newBuilder("30 "));
		vals3[6] = Strings.getString(67);
		
		xRangeTimeChoice = new ChoiceButton("", Strings.getString(68), vals3,
				cache.getExtendedInt("diagramXRangeTimeInt", 0));
		addItem(xRangeTimeChoice);

		// Distance labels take the current distance unit symbol, so the same stored index means a
		// different span when the unit setting changes; the ninth entry reuses the label of the
		// last time entry.
		String[] vals4 = new String[9];
		vals4[0] = "0.25 " + GeoFormat.distanceUnitSymbol();
		vals4[1] = "0.5 " + GeoFormat.distanceUnitSymbol();
		vals4[2] = "1.0 " + GeoFormat.distanceUnitSymbol();
		vals4[3] = "2.0 " + GeoFormat.distanceUnitSymbol();
		vals4[4] = "3.0 " + GeoFormat.distanceUnitSymbol();
		vals4[5] = "5.0 " + GeoFormat.distanceUnitSymbol();
		vals4[6] = "10.0 " + GeoFormat.distanceUnitSymbol();
		vals4[7] = "20.0 " + GeoFormat.distanceUnitSymbol();
		vals4[8] = Strings.getString(67);

		xRangeDistanceChoice = new ChoiceButton("",
				Strings.getString(94), vals4, cache.getExtendedInt(
						"diagramXRangeDistanceInt", 0));
		addItem(xRangeDistanceChoice);

		followBox.setChecked(cache.getExtendedBoolean(
				"diagramFollowBool", true));
		addItem(followBox);

		autoscaleBox.setChecked(cache.getExtendedBoolean(
				"diagramAutoscaleBool", false));
		addItem(autoscaleBox);
	}

	@Override
	public void onClick(Widget w) {
		// Only the first button is handled here; clicks on any other widget do nothing in this
		// method.
		if (w == firstButton) {
			UserProfile cache = AppCore.getInstance().getUserProfile();
			// Values are written as decimal strings so getExtendedInt and getExtendedBoolean can
			// read them back under the same keys in the constructor.
			cache.setExtendedParameter("diagramXTypeInt", TextBuilder.newBuilder("")
					.append(xTypeChoice.getSelectedIndex()).toString());
			cache.setExtendedParameter("diagramYTypeInt", "" + yTypeChoice.getSelectedIndex());
			cache.setExtendedParameter("diagramXRangeTimeInt", "" + xRangeTimeChoice.getSelectedIndex());
			cache.setExtendedParameter("diagramXRangeDistanceInt", ""
					+ xRangeDistanceChoice.getSelectedIndex());
			cache.setExtendedParameter("diagramFollowBool", "" + followBox.isChecked());
			cache.setExtendedParameter("diagramAutoscaleBool", ""
					+ autoscaleBox.isChecked());
			// The reload comes after every key is written, so the diagram never reads a mix of old
			// and new values.
			if(owner!= null) owner.loadSettings();
			if (child != null) {
				MapView.getInstance().setScreen(child, true);
			} else {
				super.onClick(w);
			}
		}
	}

	@Override
	public boolean onKeyUp(char keyCode, int modifier, boolean isRepeat) {
		// The back key is matched against the modifier argument and runs the same save path as the
		// first button. Without a first button, the event goes to the base class.
		if (modifier == KeyEvent.KEYCODE_BACK) {
			if(firstButton != null) {
				firstButton.notifyListener();
				return true;	
			}
		}
		return super.onKeyUp(keyCode, modifier, isRepeat);
	}
}
