/*
 * Base for the average and maximum temperature fields, sharing type id 4 with the calorie and
 * power fields.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;
import app.geo.units.CoordinateFormat;
import app.geo.units.GeoFormat;

public class TemperatureItem extends InfoItem {

    public TemperatureItem(String code, int descriptionStringId) {
        super(code, descriptionStringId);
    }

    @Override
    public int getTypeId() {
        return 4;
    }

    /**
     * The label is always "°C", whatever the GeoFormat settings.
     */
    @Override
    public String getUnit() {
        CoordinateFormat coordFormat = GeoFormat.coordFormat;
        return "\u00b0C";
    }

}
