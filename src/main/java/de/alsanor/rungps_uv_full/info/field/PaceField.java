/*
 * Shows pace as 60 divided by the current speed, so a speed of 12 gives 5.0 and a speed of 0 gives
 * infinity.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;

public class PaceField extends PaceButtonItem {

    public PaceField() {
        super("pace", 330);
    }

    @Override
    public String getValueText() {
        return GeoFormat.formatPace(60.0 /
                AppCore.getInstance().getTracker().getCurrentPoint().speed);
    }
}
