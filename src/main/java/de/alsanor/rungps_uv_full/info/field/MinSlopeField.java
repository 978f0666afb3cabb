/*
 * Shows the tracker's minimum slope with one decimal under the unit "%", replacing the height unit
 * of UnitDataField.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

import java.text.DecimalFormat;

public class MinSlopeField extends UnitDataField
{
	public MinSlopeField()
	{
		super("minSlope", 719);
	}

	/**
	 * The "0.0" pattern keeps one decimal and a leading digit and rounds half-even, so -3.25
	 * prints as "-3.2".
	 */
	static final DecimalFormat oneDecimalFormat2 = new DecimalFormat("0.0");

	@Override
	public String getUnit()
	{
		return "%";
	}
	
	@Override
	public String getValueText()
	{
		TrainingProfile tracker = AppCore.getInstance().getTracker();
		// Reads minSlope from the tracker.
		return oneDecimalFormat2.format(tracker.minSlope);
	}

}
