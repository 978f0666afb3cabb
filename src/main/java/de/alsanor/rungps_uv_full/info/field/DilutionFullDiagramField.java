/*
 * Configures a dilution diagram item whose isDescending returns false, the one difference from
 * DilutionFollowDiagramField; both report type id 10 and MetricType.dilution.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class DilutionFullDiagramField extends InfoItem {

    public DilutionFullDiagramField() {
        super("dilutionFullDiagram", 658);
    }

    @Override
    public boolean isDescending() {
        return false;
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
