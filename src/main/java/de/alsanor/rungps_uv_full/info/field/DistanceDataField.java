/*
 * Parent of the distance fields: it applies the skin's distance value colour and type id 5. It
 * asks GeoFormat for the distance unit symbol on each getUnit call.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import ui.skin.Skin;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class DistanceDataField extends InfoItem
{
	public DistanceDataField(String key, int titleLabelId)
	{
		super(key, titleLabelId);
		valueColor = Skin.getColor("infoButtonDistanceFG");
	}

	@Override
	public int getTypeId()
	{
		return 5;
	}
	
	@Override
	public String getUnit()
	{
		return GeoFormat.distanceUnitSymbol();
	}
	
	
}
