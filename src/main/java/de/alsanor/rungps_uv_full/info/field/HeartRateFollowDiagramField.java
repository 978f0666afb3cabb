/*
 * Describes a heart-rate diagram entry with type id 10 whose isDescending is true.
 * HeartRateFullDiagramField returns false there.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class HeartRateFollowDiagramField extends InfoItem
{
	public HeartRateFollowDiagramField()
	{
		super("heartRateFollowDiagram", 643);

	}

	@Override
	public boolean isDescending()
	{
		return true;
	}

	@Override
	public MetricType getValueType()
	{
		return MetricType.heartRate;
	}

	@Override
	public int getTypeId()
	{
		return 10;
	}
}
