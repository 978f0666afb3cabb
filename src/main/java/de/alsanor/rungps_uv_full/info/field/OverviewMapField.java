/*
 * Declares a map item with focus level 14, lower than DetailMapField's 18; both report type id 9.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class OverviewMapField extends InfoItem {
    public OverviewMapField() {
        super("overviewMap", 556);
    }

    @Override
    public int getFocusLevel() {
        return 14;
    }

    @Override
    public int getTypeId() {
        return 9;
    }
}
