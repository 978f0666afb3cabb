/*
 * Shows the latitude of the GPS provider's last position in the short coordinate format, with type
 * id 3 like the other GPS status items.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class LatitudeField extends InfoItem {

    public LatitudeField() {
        super("latitude", 392);
    }

    @Override
    public int getTypeId() {
        return 3;
    }

    @Override
    public String getValueText() {
        return GeoFormat.formatCoordinateShort(AppCore.getInstance().getGpsProvider().getLastPosition().lat);
    }
}
