/*
 * Configures an altitude diagram item whose isDescending returns false, the one difference from
 * AltitudeFollowDiagramField; both report type id 10 and MetricType.altitude.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class AltitudeFullDiagramField extends InfoItem {

    public AltitudeFullDiagramField() {
        super("altitudeFullDiagram", 561);
    }

    @Override
    public boolean isDescending() {
        return false;
    }

    @Override
    public MetricType getValueType() {
        return MetricType.altitude;
    }

    @Override
    public int getTypeId() {
        return 10;
    }
}
