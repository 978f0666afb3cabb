/*
 * Horizontal axis quantity; time labels use hours, minutes and seconds, distance labels use units.
 */
package app.graph.chart;

public enum XAxisMode
{
	distance,
	time,
}
