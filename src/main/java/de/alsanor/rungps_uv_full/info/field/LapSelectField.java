/*
 * Supplies a RoutePagerWidget as this item's view, built on the first getMapView call and reused
 * afterwards.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.ui.container.ComponentGroup;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.panels.RoutePagerWidget;

public class LapSelectField extends InfoItem {

    /**
     * Null until getMapView first runs.
     */
    RoutePagerWidget lapSelect;

    public LapSelectField() {
        super("lapSelect", 585);
    }

    @Override
    public ComponentGroup getMapView() {
        if (lapSelect == null) {
            lapSelect = new RoutePagerWidget();
        }
        return lapSelect;
    }
}
