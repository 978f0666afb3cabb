/*
 * Describes a temperature diagram entry with type id 10 and isDescending false. It matches the
 * follow-diagram field except for its key and label id.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.graph.chart.MetricType;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class TemperatureFullDiagramField extends InfoItem
{
	public TemperatureFullDiagramField()
	{
		super("temperatureFullDiagram", 656);

	}

	@Override
	public boolean isDescending()
	{
		return false;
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
