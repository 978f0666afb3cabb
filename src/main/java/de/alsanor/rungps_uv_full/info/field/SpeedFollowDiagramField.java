/*
 * Info field with type id 10 that reports MetricType.speed as its value type and returns true from
 * isDescending. It supplies no value text of its own.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class SpeedFollowDiagramField extends InfoItem {
	public SpeedFollowDiagramField() {
		super("speedFollowDiagram", 558);
	}

	@Override
	public boolean isDescending() {
		return true;
	}

	@Override
	public MetricType getValueType() {
		return MetricType.speed;
	}

	@Override
	public int getTypeId() {
		return 10;
	}
}
