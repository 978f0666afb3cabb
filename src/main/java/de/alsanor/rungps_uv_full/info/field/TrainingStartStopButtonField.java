/*
 * Supplies a RecordToggleDialog as this item's view, created on the first getMapView call and
 * returned again on every later call.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.ui.container.ComponentGroup;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.j.a.f.map.RecordToggleDialog;

public class TrainingStartStopButtonField extends InfoItem {

    /**
     * Null until getMapView first runs.
     */
    RecordToggleDialog startStopButton;

    public TrainingStartStopButtonField() {
        super("trainingStartStopButton", 752);
    }

    @Override
    public ComponentGroup getMapView() {
        if (startStopButton == null) {
            startStopButton = new RecordToggleDialog();
        }
        return startStopButton;
    }
}
