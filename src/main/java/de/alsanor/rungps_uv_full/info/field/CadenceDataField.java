/*
 * Parent of the cadence fields: it sets the skin's cadence value colour and reports type id 5 and
 * the unit "/min". Subclasses supply the value.
 */
package de.alsanor.rungps_uv_full.info.field;

import ui.skin.Skin;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class CadenceDataField extends InfoItem
{
	public CadenceDataField(String key, int titleLabelId)
	{
		super(key, titleLabelId);
		valueColor = Skin.getColor("infoButtonCadenceFG");
	}

	@Override
	public int getTypeId()
	{
		return 5;
	}
	
	@Override
	public String getUnit()
	{
		return "/min";
	}

}
