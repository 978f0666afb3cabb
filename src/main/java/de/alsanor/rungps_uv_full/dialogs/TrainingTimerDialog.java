/*
 * Lets the user pick a duration for a training folder with hour, minute and second sliders. The
 * first button converts the duration to seconds and hands it to a TrainingPlanSelectThread while a
 * progress indicator shows. The second button returns to TrainingMenu2 for the same folder.
 */
package de.alsanor.rungps_uv_full.dialogs;

import java.io.File;

import app.activity2.TrainingProfile;
import app.ui.calendar.ItemListView;
import app.util.TextBuilder;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import ui.select.Divider;
import ui.select.NumericSlider;

public class TrainingTimerDialog extends ItemListView 
{
	/**
	 * The ranges are 0-23 hours and 0-59 minutes and seconds, all starting at 0.
	 */
	NumericSlider hoursPicker = new NumericSlider ("", "Hours", "", 0, 0,  23);
	NumericSlider minutesPicker = new NumericSlider ("", "Minutes", "", 0, 0, 59);
	NumericSlider secondsPicker = new NumericSlider ("", "Seconds", "", 0, 0, 59);	
	TrainingProfile trainingFolder;
	
	public TrainingTimerDialog(TrainingProfile trainingFolder) 
	{
		super ("", Strings.get(874),  
				"-", 
				Strings.get(133),
				Strings.get(88)); 
		this.trainingFolder = trainingFolder;
		TrainingProfile trainingTemplate = new TrainingProfile();
		String tn = trainingFolder.getTrainingDir() + File.separatorChar + "training.xml";
		trainingTemplate.loadXml(tn);
		
		addItem(new Divider("", null, 
				TextBuilder.localizeWithChar(875, new StringBuilder(), ':')));
		addItem(hoursPicker);
		addItem(minutesPicker);
		addItem(secondsPicker);	
		addItem(new Divider ("", null, ""));
		addItem(new Divider ("", null, Strings.get(876)));
	}

	@Override
	public void onClick(Widget w) 
	{
		if(w == firstButton)
		{
			// Total seconds: 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725.
			int val = (int) hoursPicker.getValue() * 3600;
			val += (int) minutesPicker.getValue() * 60;
			val += (int) secondsPicker.getValue();
			ProgressUi.showProgress();
			TrainingPlanSelectThread th = new TrainingPlanSelectThread (this, val);
			th.start();	
			return;
		}
		else if(w == secondButton)
		{
			TrainingMenu2 tm = new TrainingMenu2(trainingFolder);
			MapView.getInstance().setScreen(tm, true);
			return;
		}
		else if(w instanceof NumericSlider) return;
		// NumericSlider taps return just above, so only other widgets reach the base handler.
		super.onClick(w);
	}

}
