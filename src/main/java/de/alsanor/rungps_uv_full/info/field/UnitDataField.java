/*
 * Parent of the fields measured in height units: it asks GeoFormat for the height unit symbol on
 * each getUnit call, and subclasses supply the values.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class UnitDataField extends InfoItem
{
	public UnitDataField(String key, int titleLabelId)
	{
		super(key, titleLabelId);
	}

	@Override
	public String getUnit()
	{
		return GeoFormat.heightUnitSymbol();
	}
}
