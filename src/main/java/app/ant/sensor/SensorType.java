/*
 * The three ANT+ kinds; HeartRateProvider also prints them in device labels.
 */
package app.ant.sensor;

/**
 * Kind of an ANT+ sensor, as given to the handler that connects it.
 */
public enum SensorType
{
	heartRate, bikeCadence, bikeSpeedDistance
}
