/*
 * Parent of the time fields: it applies the skin's time value colour and type id 3, with no unit
 * override of its own.
 */
package de.alsanor.rungps_uv_full.info.field;

import ui.skin.Skin;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class TimeDataField extends InfoItem
{
	public TimeDataField(String key, int titleLabelId)
	{
		super(key, titleLabelId);
		valueColor = Skin.getColor("infoButtonTimeFG");
	}

	@Override
	public int getTypeId()
	{
		return 3;
	}

}
