/*
 * Builds a list screen of voice-announcement options and keeps it in step with the shared
 * TalkingInfoEngine singleton. The constructor reads the current engine settings, plus one flag
 * from the application settings, into checkboxes and selectors, and adds the widgets in display
 * order. onClick writes a changed widget straight back through the matching setter, so each change
 * takes effect at once with no separate save step. The frequency and volume widgets convert
 * between list positions and stored values through a lookup table and a five-percent step.
 */
package de.alsanor.rungps_uv_full.gui.route;

import app.core.AppCore;
import app.alert.monitor.TalkingInfoEngine;
import app.text.Strings;
import app.geo.units.GeoFormat;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ItemListView;
import ui.select.CheckBox;
import ui.select.ChoiceButton;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.OptionSelector;
import ui.skin.Skin;
import app.util.TextBuilder;

/**
 * A list screen whose widgets are instance fields created once, so onClick can recognise the
 * clicked widget by reference equality.
 */
public class VoiceSettingsScreen extends ItemListView {
	
	Divider titleLabel = new Divider ("", null,
			TextBuilder.appendLabel(320, new StringBuilder(), ":"));
	CheckBox masterSwitchItem = new CheckBox ("masterSwitch",
			Strings.get(321));
	LabelButton voiceLinkItem = new LabelButton ("", "vodl", 
			TextBuilder.appendLabel(322, TextBuilder.newBuilder("<"), ">"));
	Divider valueLabelItem = new Divider ("", null,
			"");
	Divider labelItemPlaceholder = new Divider ("", null,
			TextBuilder.appendLabel(323, new StringBuilder(), ":"));
	CheckBox speedItem = new CheckBox ("", Strings.get(63));
	CheckBox distanceItem = new CheckBox ("", Strings.get(127));
	CheckBox timeItem = new CheckBox ("", Strings.get(330));
	CheckBox paceItem = new CheckBox ("", Strings.get(331));
	CheckBox altitudeItem = new CheckBox ("", Strings.get(324));
	CheckBox splitItem = new CheckBox("", Strings.get(608));
	CheckBox calorieItem = new CheckBox ("", Strings.get(325));
	CheckBox heartRateItem = new CheckBox ("", Strings.get(326));
	CheckBox averageSpeedItem = new CheckBox ("", Strings.get(479));
	CheckBox maxSpeedItem = new CheckBox ("", Strings.get(481));
	CheckBox courseItem = new CheckBox ("", Strings.get(480));
	CheckBox averagePaceItem = new CheckBox ("", Strings.get(483));
	CheckBox cadenceItem = new CheckBox ("", Strings.get(22));
	CheckBox routeItem = new CheckBox ("", Strings.get(25));
	CheckBox gpsAccuracyItem = new CheckBox ("", Strings.get(196));
	CheckBox durationItem = new CheckBox ("", Strings.get(641));
	CheckBox elapsedTimeItem = new CheckBox ("", Strings.get(844));
	CheckBox totalDistanceItem = new CheckBox ("", Strings.get(248));
	CheckBox lapItem = new CheckBox ("", Strings.get(533));
	CheckBox lapDistanceItem = new CheckBox ("", Strings.get(327));
	CheckBox lapTimeItem = new CheckBox ("", Strings.get(328));
	CheckBox stepItem = new CheckBox ("", Strings.get(184));
	CheckBox strideItem = new CheckBox ("", Strings.get(334));
	CheckBox weatherItem = new CheckBox ("", Strings.get(59));
	CheckBox temperatureItem = new CheckBox ("", Strings.get(604));
	Divider labelItem = new Divider ("", null, Strings.get(705));
	Divider separatorItem = new Divider ("", null, "");
	Divider unitLabelItem = new Divider ("", null,
			TextBuilder.appendLabel(18, new StringBuilder(), ":"));
	CheckBox pulseItem = new CheckBox ("", Strings.get(532));
	CheckBox batteryItem = new CheckBox ("", Strings.get(520));
	CheckBox signalItem = new CheckBox ("", Strings.get(805));
	CheckBox sensorItem = new CheckBox ("", Strings.get(531));
	CheckBox announcerItem = new CheckBox("", Strings.get(701));
	/**
	 * Built in the constructor rather than here, because its option labels are generated at
	 * runtime.
	 */
	OptionSelector volumeItem;
	ChoiceButton frequencyItem;
	
	/**
	 * Maps each frequency choice index to the value stored in the engine; the order must match the
	 * option labels split from string 329.
	 */
	int intervalSeconds[];
	
	public VoiceSettingsScreen() {
		super("", Strings.get(321),  "-", Strings.get(73), null);
		
		new Divider ("", null, "");
		
		TalkingInfoEngine engine = TalkingInfoEngine.getInstance();
		
		addItem(titleLabel);
		
		// Every checkbox is set from the engine before it is added, so the list opens showing the
		// stored state rather than all unchecked.
		masterSwitchItem.setChecked(engine.getSpeakEnabled());
		addItem(masterSwitchItem);
		
		// Sixteen entries, nine positive and seven negative; they are stored and compared exactly
		// as written, with no conversion in either direction.
		intervalSeconds = new int[] {1, 2, 4, 6, 10, 20, 40, 60, 2 * 60, 
				-250, -500, -1000, -2000, -5000, -10000, -20000};
		
		// The "$u" placeholder becomes the current distance unit symbol before splitting, and the
		// pipe is escaped because split takes a regular expression in which a bare "|" means
		// alternation.
		String frequencyOptions[] = Strings.get(329).replace("$u", GeoFormat.distanceUnitSymbol()).split("\\|");
		frequencyItem = new ChoiceButton ("frequency", Strings.get(122), 
				frequencyOptions, 0);
		// Reverse lookup from the stored value to its index; if no entry matches, the selection
		// stays at the default index 0.
		for (int i = 0; i < intervalSeconds.length; i++) {
			if (engine.getSpeakIntervalHalfMinutes() == intervalSeconds[i])
				frequencyItem.setSelectedIndex(i);
		}
		
		addItem(frequencyItem);
		
		// Twenty labels from "5%" to "100%": i runs 5, 10, ..., 100 while j runs 0 to 19, so label
		// j is (j + 1) * 5 percent.
		String percentOptions[] = new String[20];
		for (int i = 5, j = 0; i <= 100; i += 5, j++)
			percentOptions[j] = i + "%";
		volumeItem = new OptionSelector ("volume", Strings.get(333), 
				percentOptions, 0);
		// Rounds the stored volume to a multiple of five so it matches a label: 42 gives (45 / 5)
		// * 5 = 45, while 41 gives (44 / 5) * 5 = 40 through integer division.
		int mediaVolumePercent = (engine.getSpeakerVolume() + 3) / 5 * 5;
		volumeItem.selectOption(mediaVolumePercent + "%");
		addItem(volumeItem);
		
		addItem(voiceLinkItem);
		addItem(valueLabelItem);
		addItem(labelItemPlaceholder);
		
		speedItem.setChecked(engine.getSpeakSpeed());
		addItem(speedItem);
		
		distanceItem.setChecked(engine.getSpeakAverageSpeed());
		addItem(distanceItem);

		timeItem.setChecked(engine.getSpeakPace());
		addItem(timeItem);
		
		paceItem.setChecked(engine.getSpeakAveragePace());
		addItem(paceItem);

		gpsAccuracyItem.setChecked(engine.getSpeakCalories());
		addItem(gpsAccuracyItem);
		
		durationItem.setChecked(engine.getSpeakHeartRate());
		addItem(durationItem);

		elapsedTimeItem.setChecked(engine.getSpeakHeartRateZone());
		addItem(elapsedTimeItem);
		
		altitudeItem.setChecked(engine.getSpeakDirection());
		addItem(altitudeItem);
		
		splitItem.setChecked(engine.getSpeakDirectionOnlyOffRoute());
		// Indented and given a different text style, this box is shown as a sub-option of the item
		// added just before it.
		splitItem.setLeftInset(MapView.dpToPixelsInt(10));
		splitItem.setTextStyle(2);
		addItem(splitItem);

		calorieItem.setChecked(engine.getSpeakNaviRoute());
		addItem(calorieItem);
		
		heartRateItem.setChecked(engine.getSpeakDistanceToWaypoint());
		addItem(heartRateItem);

		averageSpeedItem.setChecked(engine.getSpeakRemainingTime());
		addItem(averageSpeedItem);

		maxSpeedItem.setChecked(engine.getSpeakEstimatedDuration());
		addItem(maxSpeedItem);
		
		averagePaceItem.setChecked(engine.getSpeakVirtualLead());
		addItem(averagePaceItem);

		courseItem.setChecked(engine.getSpeakArrivalTime());
		addItem(courseItem);
		
		cadenceItem.setChecked(engine.getSpeakDistance());
		addItem(cadenceItem);

		routeItem.setChecked(engine.getSpeakAltitude());
		addItem(routeItem);

		totalDistanceItem.setChecked(engine.getSpeakTime());
		addItem(totalDistanceItem);

		lapItem.setChecked(engine.getSpeakLap());
		addItem(lapItem);

		lapDistanceItem.setChecked(engine.getSpeakTimeOfDay());
		addItem(lapDistanceItem);

		lapTimeItem.setChecked(engine.getSpeakGpsInfo());
		addItem(lapTimeItem);

		stepItem.setChecked(engine.getSpeakSensorInfo());
		addItem(stepItem);

		strideItem.setChecked(engine.getSpeakBatteryWarning());
		addItem(strideItem);
			
		addItem(separatorItem);

		weatherItem.setChecked(engine.getSpeakPlacemarks());
		addItem(weatherItem);

		temperatureItem.setChecked(engine.getSpeakWikipediaArticles());
		addItem(temperatureItem);
		
		// Styled, indented and coloured as a note rather than a selectable row.
		labelItem.setTextStyle(2);
		labelItem.setLeftInset(MapView.dpToPixelsInt(20));
		labelItem.setTextColor(Skin.getColor("labelFG"));
		addItem(labelItem);

		addItem(separatorItem);

		addItem(unitLabelItem);
		
		// Unlike the others, this checkbox reflects the application-wide vibration setting and not
		// an engine setting.
		announcerItem.setChecked(AppCore.getInstance().getAppSettings().isVibrationEnabled());
		addItem(announcerItem);
		
		pulseItem.setChecked(engine.getOnlyDuringTraining());
		addItem(pulseItem);
		
		batteryItem.setChecked(engine.getPlaySounds());
		addItem(signalItem);
		
		signalItem.setChecked(engine.getMuteMusic());
		addItem(batteryItem);
		
		sensorItem.setChecked(engine.getSummaryOnStop());
		addItem(sensorItem);
	}

	/**
	 * Every checkbox, the volume and frequency selectors and the voice link are handled here. Only
	 * the two buttons are passed on to the superclass; other widgets fall through with no
	 * action.
	 */
	@Override
	public void onClick(Widget w) {
		// Fetched on every click, so writes always reach the current singleton; each branch
		// compares by identity, and since every widget is a distinct object at most one branch
		// runs.
		TalkingInfoEngine engine = TalkingInfoEngine.getInstance();
		if (w == speedItem)
			engine.setSpeakSpeed(speedItem.isChecked());
		else if (w == distanceItem)
			engine.setSpeakAverageSpeed(distanceItem.isChecked());
		else if (w == timeItem)
			engine.setSpeakPace(timeItem.isChecked());		
		else if (w == paceItem)
			engine.setSpeakAveragePace(paceItem.isChecked());
		else if (w == gpsAccuracyItem)
			engine.setSpeakCalories(gpsAccuracyItem.isChecked());
		else if (w == durationItem)
			engine.setSpeakHeartRate(durationItem.isChecked());
		else if (w == elapsedTimeItem)
			engine.setSpeakHeartRateZone(elapsedTimeItem.isChecked());
		else if (w == altitudeItem)
			engine.setSpeakDirection(altitudeItem.isChecked());
		else if (w == splitItem)
			engine.setSpeakDirectionOnlyOffRoute(splitItem.isChecked());			
		else if (w == calorieItem)
			engine.setSpeakNaviRoute(calorieItem.isChecked());	
		else if (w == heartRateItem)
			engine.setSpeakDistanceToWaypoint(heartRateItem.isChecked());
		else if (w == averageSpeedItem)
			engine.setSpeakRemainingTime(averageSpeedItem.isChecked());	
		else if (w == maxSpeedItem)
			engine.setSpeakEstimatedDuration(maxSpeedItem.isChecked());
		else if (w == courseItem)
			engine.setSpeakArrivalTime(courseItem.isChecked());
		else if (w == averagePaceItem)
			engine.setSpeakVirtualLead(averagePaceItem.isChecked());
		else if (w == cadenceItem)
			engine.setSpeakDistance(cadenceItem.isChecked());
		else if (w == routeItem)
			engine.setSpeakAltitude(routeItem.isChecked());
		else if (w == totalDistanceItem)
			engine.setSpeakTime(totalDistanceItem.isChecked());
		else if (w == lapItem)
			engine.setSpeakLap(lapItem.isChecked());
		else if (w == lapDistanceItem)
			engine.setSpeakTimeOfDay(lapDistanceItem.isChecked());
		else if (w == lapTimeItem)
			engine.setSpeakGpsInfo(lapTimeItem.isChecked());
		else if (w == stepItem)
			engine.setSpeakSensorInfo(stepItem.isChecked());
		else if (w == strideItem)
			engine.setSpeakBatteryWarning(strideItem.isChecked());
		else if (w == temperatureItem)
			engine.setSpeakWikipediaArticles(temperatureItem.isChecked());
		else if (w == weatherItem)
			engine.setSpeakPlacemarks(weatherItem.isChecked());
		else if (w == sensorItem)
			engine.setSummaryOnStop(sensorItem.isChecked());
		else if (w == signalItem)
			engine.setMuteMusic(signalItem.isChecked());
		else if (w == batteryItem)
			engine.setPlaySounds(batteryItem.isChecked());
		else if (w == pulseItem)
			engine.setOnlyDuringTraining(pulseItem.isChecked());
		else if (w == announcerItem)
			AppCore.getInstance().getAppSettings().setVibrationEnabled(announcerItem.isChecked());
		else if (w == masterSwitchItem)
			engine.setSpeakEnabled(masterSwitchItem.isChecked());
		else if (w == volumeItem) {
			// Inverse of the rounding in the constructor: index 8 is the label "45%", giving 8 * 5
			// + 5 = 45.
			engine.setSpeakerVolume(volumeItem.getSelectedIndex() * 5 + 5);	
		} else if (w == frequencyItem) {
			// The index goes straight into intervalSeconds, so the option list from string 329
			// must have no more than sixteen entries or this lookup throws
			// ArrayIndexOutOfBoundsException.
			int k = frequencyItem.getSelectedIndex();
			engine.setSpeakIntervalHalfMinutes(intervalSeconds[k]);
		} else if (w == voiceLinkItem)
			engine.speakText("1 2 3 4 5", true, true, true);
		else if (w == firstButton || w == secondButton || w == upButton || w == downButton)
			super.onClick(w);
	}

	/**
	 * Treats the back key as a press of the first button when that button exists, and leaves every
	 * other key, or back without that button, to the superclass.
	 */
	@Override
	public boolean onKeyUp(char key, int keyCode, boolean handled) {
		// 4 is the back key
		if (keyCode == 4) {
			// notifyListener fires the button's listener just as a tap would, and returning true
			// reports the key as consumed so the superclass does not act on it as well.
			if (firstButton != null) {
				firstButton.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(key, keyCode, handled);
	}
}
