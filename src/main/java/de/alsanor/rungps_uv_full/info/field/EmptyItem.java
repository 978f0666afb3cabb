/*
 * Placeholder slot with type id 1 and an empty title, so no label is drawn; value and unit are
 * left to InfoItem.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class EmptyItem extends InfoItem {

    public EmptyItem() {
        super("empty", 475);
    }

    @Override
    public int getTypeId() {
        return 1;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
