/*
 * Supplies a StartStopPanel as this item's view, created on the first getMapView call and returned
 * again on later calls.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.ui.container.ComponentGroup;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.panels.StartStopPanel;

public class TrainingStartStopField extends InfoItem {

    /**
     * Null until getMapView first runs.
     */
    StartStopPanel startStopButton;

    public TrainingStartStopField() {
        super("trainingStartStop", 584);
    }

    @Override
    public ComponentGroup getMapView() {
        if (startStopButton == null) {
            startStopButton = new StartStopPanel();
        }
        return startStopButton;
    }
}
