/*
 * Describes a cadence diagram entry with type id 10 and isDescending false. It differs from the
 * follow-diagram field only in that flag, its key and its label id.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class CadenceFullDiagramField extends InfoItem
{
	public CadenceFullDiagramField()
	{
		super("cadenceFullDiagram", 660);

	}

	@Override
	public boolean isDescending()
	{
		return false;
	}

	@Override
	public MetricType getValueType()
	{
		return MetricType.cadence;
	}

	@Override
	public int getTypeId()
	{
		return 10;
	}
}
