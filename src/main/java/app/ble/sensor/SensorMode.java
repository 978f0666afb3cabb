/*
 * Each BleGatt holds one mode; getDeviceNameFor matches connected sensors by it.
 */
package app.ble.sensor;

/**
 * What a Bluetooth LE sensor connection measures; the profiles and the state fields tell their
 * sensors apart by it.
 */
public enum SensorMode
{
	heartRate, cadence, speed, speedAndCadence, runningSpeedAndCadence, oximeter
}
