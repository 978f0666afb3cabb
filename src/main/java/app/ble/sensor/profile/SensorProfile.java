/*
 * Base class for every sensor profile. It holds the GATT wrapper, the sensor mode and the battery
 * state. Subclasses set characteristicUuid in their constructors, store batteryCharacteristic when
 * services are discovered, and write batteryLevel when a battery notification arrives.
 * getBatteryLevel ties these together.
 */
package app.ble.sensor.profile;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.support.v4.media.session.u;

import app.ble.sensor.BleGatt;
import app.ble.sensor.SensorMode;

import java.util.List;
import java.util.UUID;

public abstract class SensorProfile {

	protected BleGatt gatt;
	protected SensorMode mode;
	/**
	 * Written only by subclasses, from the first byte of a battery value. It stays 0 until one
	 * arrives.
	 */
	protected int batteryLevel;
	protected UUID characteristicUuid;
	protected BluetoothGattCharacteristic batteryCharacteristic;
	/**
	 * u.Y() value at the last battery request.
	 */
	private long lastBatteryReadTime = 0;
	
	public SensorProfile(BleGatt gatt, SensorMode mode) {
		this.gatt = gatt;
		this.mode = mode;
	}
	
	public abstract void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
	public abstract void onServicesDiscovered(List<BluetoothGattService> services);
	
	public int getBatteryLevel() {
		// re-request the battery level at most once a minute
		if (batteryCharacteristic != null && u.Y() - lastBatteryReadTime > 60000) {
			// These calls only send requests. batteryLevel changes only when a subclass's
			// onCharacteristicChanged handles the battery characteristic, so this call returns the
			// cached value.
			gatt.readCharacteristic(batteryCharacteristic);
			gatt.setNotification(batteryCharacteristic, characteristicUuid, true);
			lastBatteryReadTime = u.Y();
		}
		return batteryLevel;
	}
}
