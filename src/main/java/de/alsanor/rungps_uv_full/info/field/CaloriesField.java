/*
 * Shows the tracker's running calorie total divided by 1000 and truncated, labelled kcal with type
 * id 4. For example, 1234567 becomes 1234.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import app.util.TextBuilder;

public class CaloriesField extends InfoItem
{

	public CaloriesField()
	{
		super("calories", 196);
	}

	@Override
	public int getTypeId()
	{
		return 4;
	}
	
	@Override
	public String getUnit()
	{
		return "kcal";
	}
	
	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		// Appending to an empty builder is how the int is turned into a String.
		return TextBuilder.start("").append(
				(int)(tracker.getCalories() / 1000d)).toString();
	}

}
