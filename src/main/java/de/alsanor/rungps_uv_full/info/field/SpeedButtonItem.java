/*
 * Base for speed fields: sets the value color from the skin's speed color, reports type id 2 like
 * the pace fields, and labels values with GeoFormat's current speed unit symbol.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;
import app.geo.units.GeoFormat;
import ui.skin.Skin;

public class SpeedButtonItem extends InfoItem {

	public SpeedButtonItem(String code, int descriptionStringId) {
		super(code, descriptionStringId);
		valueColor = Skin.getColor("infoButtonSpeedFG");
	}

	@Override
	public int getTypeId() {
		return 2;
	}

	@Override
	public String getUnit() {
		return GeoFormat.speedUnitSymbol();
	}

}
