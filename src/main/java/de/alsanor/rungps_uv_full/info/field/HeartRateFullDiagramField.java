/*
 * Describes a heart-rate diagram entry with type id 10 and isDescending false. Apart from its key
 * and label id, it otherwise matches the follow-diagram field.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class HeartRateFullDiagramField extends InfoItem
{
	public HeartRateFullDiagramField()
	{
		super("heartRateFullDiagram", 644);

	}

	@Override
	public boolean isDescending()
	{
		return false;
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
