/*
 * Full-map slot marked by type id 9 and a focus level of 0; it does not override the value text.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class FullMapItem extends InfoItem {

    public FullMapItem() {
        super("fullMap", 557);
    }

    @Override
    public int getTypeId() {
        return 9;
    }

    @Override
    public int getFocusLevel() {
        return 0;
    }
}
