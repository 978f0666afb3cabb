/*
 * Turns running speed and cadence notifications into speed, cadence and distance values that
 * callers poll. Each measurement packet carries speed and cadence directly, and optionally a total
 * distance. Speed and cadence are stored with the time the packet arrived. The getters set them to
 * zero after 3000 ms without a packet, and the staleness checks use a 30000 ms window.
 */
package app.ble.sensor.profile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import app.ble.sensor.BleGatt;
import app.ble.sensor.SensorMode;
import app.config.AppConfig;

import java.util.List;
import java.util.UUID;

public class RunningSpeedCadenceProfile extends SensorProfile {

	public static final UUID RSC_MEASUREMENT_UUID = UUID.fromString("00002a53-0000-1000-8000-00805f9b34fb");
	
	// CALCULATED RUNNING METRICS
	private double speed, cadence;
	/**
	 * Arrival times of the last speed and cadence. They are zero until the first packet, so
	 * isExpired reports them as expired before then.
	 */
	private long speedTime, cadenceTime;
	
	private double distance = 0;
	
	private long lastUpdateTime = 0;
	
	public RunningSpeedCadenceProfile(BleGatt gatt, SensorMode mode) {
		super(gatt, mode);
		
		this.characteristicUuid = RSC_MEASUREMENT_UUID;
	}
		
	/**
	 * 3000 ms normally, 30000 ms when extended. For example, a time 5000 ms old is expired only
	 * for the short window.
	 */
	private boolean isExpired(long time, boolean extended) {
		long delta = extended ? 30000 : 3000;
		long timeDiff = System.currentTimeMillis() - time;
		return (timeDiff > delta);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
		
		if ( RSC_MEASUREMENT_UUID.equals(characteristic.getUuid()) ) {
			// Flags byte: bit 0 means a 2-byte stride length follows the cadence, and bit 1 means
			// a UINT32 total distance follows that.
			int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			boolean strideLengthPresent = (flags & 0x01) != 0;
			boolean totalDistancePresent = (flags & 0x02) != 0;
			
			double speedRaw = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
			// For example, raw 768 gives 768 / 256 * 3.6 = 10.8.
			speedRaw = (speedRaw/256) * 3.6; // kph
			
			int cadence = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
			
			// Speed (2 bytes) and cadence (1 byte) follow the flags, so the optional fields start
			// at byte 4. The stride length is skipped, not read.
			int offset = 4;
			
			if(strideLengthPresent) {
				offset += 2;
			}
			
			// -1 means this packet has no distance. A raw value of 12345 becomes 1234.5.
			double distance = -1.0f;
			if(totalDistancePresent) {
				distance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset) / 10.0;
			}
			
			long updateTime = System.currentTimeMillis();
			lastUpdateTime = updateTime;
			
			// The local cadence hides the field, so the field is written as this.cadence.
			if (cadence >= 0) {
				this.cadence = cadence;
				cadenceTime = updateTime;
			} else if ( (updateTime - cadenceTime) > 3000 ) {
				this.cadence = 0;
			}
			
			if(speedRaw >= 0) {
				speed = speedRaw;
				speedTime = updateTime;
			} else if ( (updateTime - speedTime) > 3000 ) {
				speed = 0;
			}
			
			// A missing or zero distance leaves the stored distance unchanged.
			if(distance > 0) {
				this.distance = distance;
			}
			
			Log.d(AppConfig.appName, "RSC Speed " + speed);
			Log.d(AppConfig.appName, "RSC Cad " + this.cadence);
			// Logs this packet's distance, which is -1 when absent, not the stored one.
			Log.d(AppConfig.appName, "RSC Distance " + distance);
		} else if ( UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid()) ){
			byte[] bat = characteristic.getValue();
			if (bat != null && bat.length > 0) {
				batteryLevel = (int) bat[0];
			}
		} else {
			byte[] data = characteristic.getValue();
			if (data != null && data.length > 0) {
				final StringBuilder stringBuilder = new StringBuilder(data.length);
				for(byte byteChar : data)
					stringBuilder.append(String.format("%02X ", byteChar));
				Log.d(AppConfig.appName, "Unsupported characteristic found: " + stringBuilder.toString());
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onServicesDiscovered(List<BluetoothGattService> services) {
		if (services == null) return;
		for (BluetoothGattService service : services) {
			List <BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			// Turns on notifications only for the measurement characteristic inside the matching
			// service. The battery level characteristic is stored for polling, and the last match
			// wins.
			if (UUID.fromString("00001814-0000-1000-8000-00805f9b34fb").equals(service.getUuid()) ) {
				for (BluetoothGattCharacteristic currentChar : characteristics) {
					if(UUID.fromString("00002a53-0000-1000-8000-00805f9b34fb").equals(currentChar.getUuid())) {
						Log.d(AppConfig.appName,  "found rsc characteristic");
						gatt.setNotification(currentChar, characteristicUuid, true);
					}
				}
			}
			if (UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb").equals(service.getUuid()) ) {
				for (BluetoothGattCharacteristic currentChar : characteristics) {
					if(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(currentChar.getUuid())) {
						Log.d(AppConfig.appName,  "found battery characteristic");
						batteryCharacteristic = currentChar;
					}
				}
			}
		}
	}
	
	/**
	 * Sets cadence to zero and returns it when no packet arrived in the last 3000 ms, so it decays
	 * without new notifications.
	 */
	public double getCadence() {
		if ( isExpired(cadenceTime, false) ) { cadence = 0.0; }
		return cadence; 
	}
	
	public double getDistance() { return distance; }
	
	public long getLastUpdateTime() { return lastUpdateTime; }
	
	public double getSpeed() {
		if ( isExpired(speedTime, false) ) { speed = 0.0; }
		return speed;
	}
	
	/**
	 * True when the mode is not speed and a cadence arrived within the last 30000 ms.
	 */
	public boolean isCadenceStale() { return ( (this.mode != SensorMode.speed) && !isExpired(cadenceTime, true) ); }
	
	public boolean hasDistance() { return ( (this.mode != SensorMode.cadence) && distance > 0.0 ); }
	
	/**
	 * True when the mode is not cadence and a speed arrived within the last 30000 ms.
	 */
	public boolean isSpeedStale() { return ( (this.mode != SensorMode.cadence) && !isExpired(speedTime, true) ); }
}
