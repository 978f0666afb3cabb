/*
 * Supplies a RecordOrangeDialog as this item's view, created on the first getMapView call and
 * returned again on later calls.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.ui.container.ComponentGroup;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.j.a.f.map.RecordOrangeDialog;

public class TrainingSplitButtonField extends InfoItem {

    /**
     * Null until getMapView first runs.
     */
    RecordOrangeDialog splitButton;

    public TrainingSplitButtonField() {
        super("trainingSplitButton", 753);
    }

    @Override
    public ComponentGroup getMapView() {
        if (splitButton == null) {
            splitButton = new RecordOrangeDialog();
        }
        return splitButton;
    }
}
