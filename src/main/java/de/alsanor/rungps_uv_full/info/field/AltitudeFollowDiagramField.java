/*
 * Configures an altitude diagram item that reports descending order; AltitudeFullDiagramField
 * differs only in returning false there, and both report type id 10 with MetricType.altitude.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class AltitudeFollowDiagramField extends InfoItem {

    public AltitudeFollowDiagramField() {
        super("altitudeFollowDiagram", 560);
    }

    @Override
    public boolean isDescending() {
        return true;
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
