/*
 * Configures a dilution diagram item that reports descending order; DilutionFullDiagramField
 * differs only in returning false there, with the same type id 10 and metric.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class DilutionFollowDiagramField extends InfoItem {

    public DilutionFollowDiagramField() {
        super("dilutionFollowDiagram", 657);
    }

    @Override
    public boolean isDescending() {
        return true;
    }

    @Override
    public MetricType getValueType() {
        return MetricType.dilution;
    }

    @Override
    public int getTypeId() {
        return 10;
    }
}
