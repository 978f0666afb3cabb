/*
 * Shows the GPS provider's accuracy value with two decimals, with type id 3 like the other GPS
 * status items.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.location.provider.GpsProvider;
import app.core.AppCore;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class DilutionField extends InfoItem {

    public DilutionField() {
        super("dilution", 386);
    }

    @Override
    public int getTypeId() {
        return 3;
    }

    @Override
    public String getValueText() {
        GpsProvider s = AppCore.getInstance().getGpsProvider();
        // String.format uses the default locale, so 1.5 may appear as 1.50 or 1,50.
        return String.format("%.2f", s.getAccuracy());
    }
}
