/*
 * Supplies a TrainingDiagramView as this item's view, creating it on the first getMapView call and
 * returning that same instance afterwards.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.ui.container.ComponentGroup;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.j.a.f.map.TrainingDiagramView;

public class DiagramField extends InfoItem {

    /**
     * Null until getMapView first runs.
     */
    TrainingDiagramView diagram;

    public DiagramField() {
        super("diagram", 415);
    }


    @Override
    public ComponentGroup getMapView() {
        if (diagram == null) {
            diagram = new TrainingDiagramView();
        }
        return diagram;
    }
}
