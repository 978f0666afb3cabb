/*
 * Parent of the heart-rate fields: it applies the skin's heart-rate value colour and reports type
 * id 2 with the unit "bpm". Several subclasses in this package override that unit.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.CoordinateFormat;
import app.geo.units.GeoFormat;
import ui.skin.Skin;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class HeartRateDataField extends InfoItem
{
	public HeartRateDataField(String key, int titleLabelId)
	{
		super(key, titleLabelId);
		valueColor = Skin.getColor("infoButtonHeartRateFG");
	}

	@Override
	public int getTypeId()
	{
		return 2;
	}

	@Override
	public String getUnit()
	{
		CoordinateFormat coordFormat = GeoFormat.coordFormat;
		return "bpm";
	}
}
