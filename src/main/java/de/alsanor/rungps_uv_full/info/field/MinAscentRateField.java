/*
 * Info field showing the tracker's minAscentRate with one decimal and a unit of the height symbol
 * followed by "/min".
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.geo.units.HeightUnit;
import java.text.DecimalFormat;

public class MinAscentRateField extends UnitDataField {
	static final DecimalFormat decimalFormat = new DecimalFormat("0.0");

	@Override
	public String getUnit() {
		return GeoFormat.heightUnitSymbol() + "/min";
	}

	public MinAscentRateField() {
		super("minAscentRate", 722);
	}

	@Override
	public String getValueText() {
		double y = AppCore.getInstance().getTracker().minAscentRate;
		// The value is scaled by 3.280948 when heightUnit is FEET, e.g. 2.0 becomes "6.6"; with
		// any other unit it is shown unchanged.
		return decimalFormat.format(y * (GeoFormat.heightUnit == HeightUnit.FEET ? 3.280948 : 1));
	}
}
