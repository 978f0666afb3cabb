/*
 * Describes a speed diagram entry with type id 10 and isDescending false, built the same way as
 * the other full-diagram fields.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class SpeedFullDiagramField extends InfoItem
{
	public SpeedFullDiagramField()
	{
		super("speedFullDiagram", 559);

	}
	
	@Override
	public boolean isDescending()
	{
		return false;
	}

	@Override
	public MetricType getValueType()
	{
		return MetricType.speed;
	}

	@Override
	public int getTypeId()
	{
		return 10;
	}

}
