/*
 * Shows the heart-rate zones read from the tracker once, at construction: five coloured zone rows,
 * the resting and maximum rates, then three edit buttons. Unless the pro-upgrade dialog takes
 * over, each button opens a TextInputItem filled in with the current value: the resting rate, the
 * maximum rate, or the zone rates string. Clicks on other widgets go to the superclass.
 */
package de.alsanor.rungps_uv_full.dialogs;

import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import app.text.Strings;
import app.core.AppCore;
import app.training.zones.HeartRateZones;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ItemListView;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.skin.Skin;

public class HrmZonesDialog extends ItemListView
{
	/**
	 * Zone data taken from the tracker when the dialog is built; the row texts are not refreshed
	 * later, so changed values appear only in a new dialog.
	 */
	HeartRateZones hrmZoneModel;
	Divider zonesHeader;
	/**
	 * Holds the five zone rows, index i for zone i+1.
	 */
	Divider zoneFields[];	
	/**
	 * Clickable edit button; the constructor's local minHrField and maxHrField are separate
	 * read-only rows.
	 */
	LabelButton minHrField;
	LabelButton maxHrField;
	LabelButton zonesButton;
	
	@Override
	public void onClick(Widget widget)
	{
		// Every edit button does nothing while the pro-upgrade dialog is shown instead.
		if(widget == minHrField)
		{
			if(ProUpgradeHelper.showProUpgradeDialog()) return;
			String title = minHrField.getTitle();
			String prompt = Strings.getString(840);
			// The input starts with the current resting rate as decimal text.
			String value = String.valueOf(hrmZoneModel.getRestingHeartRate());
			Strings.getString(148);
			MapView.getInstance().setScreen(new TextInputItem(title, prompt, value), true);
		}
		else if(widget == maxHrField)
		{
			if(ProUpgradeHelper.showProUpgradeDialog()) return;
			String title = maxHrField.getTitle();
			String prompt = Strings.getString(840);
			// The input starts with the current maximum rate as decimal text.
			String value = String.valueOf(hrmZoneModel.getMaximumHeartRate());
			Strings.getString(148);
			MapView.getInstance().setScreen(new TextInputItem(title, prompt, value), true);
		}
		else if(widget == zonesButton)
		{
			if(ProUpgradeHelper.showProUpgradeDialog()) return;
			String title = zonesButton.getTitle();
			String prompt = Strings.getString(846);
			String value = String.valueOf(hrmZoneModel.getZoneHeartRatesString());
			Strings.getString(148);
			MapView.getInstance().setScreen(new TextInputItem(title, prompt, value), true);
		}
		else super.onClick(widget);
	}
	
	public HrmZonesDialog()
	{
		super("hrmZones", Strings.getString(836), "-",
				Strings.getString(148), null);
		AppCore appCore = AppCore.getInstance();
		appCore.getHeartRateProvider();
		hrmZoneModel = appCore.getTracker().getHeartRateZones();
		zonesHeader = new Divider("", null, 
				Strings.getString(836) + ":");
		zoneFields = new Divider[5];
		minHrField = new LabelButton("editMinHR", null, 
				"<" + Strings.getString(840) + '>');
		maxHrField = new LabelButton("editMaxHR", null, 
				"<" + Strings.getString(841) + '>');
		zonesButton = new LabelButton("editHRZones", null, 
				"<" + Strings.getString(846) + '>');
		addItem(zonesHeader);
		// Example: i = 0 names the row "zone1" and labels it with zone 1's name and bounds, such
		// as "<name>: 120 - 140 bpm", coloured with zone 1's colour.
		for (int i = 0; i < 5; i++) {
			String zoneFieldName = new StringBuilder().append("zone").append(i + 1).toString();
			String zoneLabel = hrmZoneModel.getZoneName(i + 1) + ": " + hrmZoneModel.getZoneLowerBound(i + 1) + " - " + 
					hrmZoneModel.getZoneUpperBound(i + 1) + " bpm";
			Divider divider = new Divider(zoneFieldName, null, zoneLabel);
			divider.setTextColor(hrmZoneModel.getZoneColor(i + 1));
			zoneFields[i] = divider;
			zoneFields[i].setLeftInset(5);
			addItem(divider);
		}
		addItem(new Divider("", null, ""));
		addItem(new Divider("", null, 
				Strings.getString(843) + ":"));
		// This local shadows the field: it is a read-only Divider row showing the resting rate,
		// while this.minHrField is the edit button added further down.
		LabelButton minHrField = new Divider("", null,
				Strings.getString(838) + ": " + hrmZoneModel.getRestingHeartRate() + " bpm");
		minHrField.setLeftInset(5);
		minHrField.setTextColor(Skin.getColor("labelFG"));
		addItem(minHrField);
		LabelButton maxHrField = new Divider("", null,
				Strings.getString(839) + ": " + hrmZoneModel.getMaximumHeartRate() + " bpm");
		maxHrField.setLeftInset(5);
		maxHrField.setTextColor(Skin.getColor("labelFG"));
		addItem(maxHrField);
		addItem(new Divider("", null, ""));
		addItem(new Divider("", null, 
				Strings.getString(108) + ":")
                );
		// The three edit buttons come last, below the section header.
		addItem(this.minHrField);
		addItem(this.maxHrField);
		addItem(zonesButton);
	}
}
