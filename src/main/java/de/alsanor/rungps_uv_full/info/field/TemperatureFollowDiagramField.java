/*
 * Describes a temperature diagram entry with type id 10 whose isDescending is true.
 * TemperatureFullDiagramField returns false there.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class TemperatureFollowDiagramField extends InfoItem
{
	public TemperatureFollowDiagramField()
	{
		super("temperatureFollowDiagram", 655);

	}

	@Override
	public boolean isDescending()
	{
		return true;
	}

	@Override
	public MetricType getValueType()
	{
		return MetricType.temperature;
	}

	@Override
	public int getTypeId()
	{
		return 10;
	}
}
