/*
 * Declares a map item with focus level 18, against 14 in OverviewMapField; both report type id 9.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class DetailMapField extends InfoItem {
    public DetailMapField() {
        super("detailMap", 562);
    }

    @Override
    public int getFocusLevel() {
        return 18;
    }

    @Override
    public int getTypeId() {
        return 9;
    }

}
