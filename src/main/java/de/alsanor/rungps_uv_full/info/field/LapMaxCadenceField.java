/*
 * Shows the maximum cadence of the lap at selectedIndex.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class LapMaxCadenceField extends CadenceDataField
{

	public LapMaxCadenceField()
	{
		super("lapMaxCadence", 681);
	}

	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		int mc = tracker.getLap(selectedIndex).maxCadence;
		// Integer.MIN_VALUE is treated as having no value and is shown as "- " rather than a large
		// negative number.
		if(mc == Integer.MIN_VALUE) return "- ";
		else return String.valueOf(mc);
	}

}
