/*
 * Describes a cadence diagram entry with type id 10 and isDescending true; the full-diagram
 * counterpart returns false there.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class CadenceFollowDiagramField extends InfoItem
{
	public CadenceFollowDiagramField()
	{
		super("cadenceFollowDiagram", 659);

	}

	@Override
	public boolean isDescending()
	{
		return true;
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
