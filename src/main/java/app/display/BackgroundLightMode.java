/*
 * Three modes whose declaration order must stay aligned with the option list.
 */
package app.display;

/**
 * How the screen light is kept while the app runs. The order is the order of the options of text
 * 907 and of the footer images bp, bp_p, bp_p2.
 */
public enum BackgroundLightMode {
	system,
	alwaysOn,
	onEvents
}
