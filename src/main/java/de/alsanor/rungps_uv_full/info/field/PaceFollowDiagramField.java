/*
 * Configures a pace diagram item that reports descending order, with type id 10 like the altitude
 * and dilution diagram items.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class PaceFollowDiagramField extends InfoItem {

    public PaceFollowDiagramField() {
        super("paceFollowDiagram", 685);
    }

    @Override
    public boolean isDescending() {
        return true;
    }

    @Override
    public MetricType getValueType() {
        return MetricType.pace;
    }

    @Override
    public int getTypeId() {
        return 10;
    }
}
