/*
 * Diagram slot with type id 10 that charts the pace metric, with isDescending returning false; it
 * does not override the value text.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;
import app.graph.chart.MetricType;

public class PaceFullDiagramItem extends InfoItem {

	public PaceFullDiagramItem() {
		super("paceFullDiagram", 686);
	}

	@Override
	public int getTypeId() {
		return 10;
	}
	
	@Override
	public MetricType getValueType() {
		return MetricType.pace;
	}

	@Override
	public boolean isDescending() {
		return false;
	}

}
