/*
 * Chart metrics; each one selects a fill and line paint pair in setMetric.
 */
package app.graph.chart;

public enum MetricType
{
	speed,
	altitude,
	heartRate,
	dilution,
	cadence,
	temperature,
	pace
}
