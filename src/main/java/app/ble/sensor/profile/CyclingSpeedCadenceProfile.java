/*
 * Turns cycling speed and cadence notifications into speed, cadence and distance values that
 * callers poll. onServicesDiscovered turns on notifications for the measurement characteristic and
 * keeps the battery characteristic. Each later notification reaches onCharacteristicChanged, which
 * compares the cumulative counters and event times with the previous packet's raw readings, kept
 * in the int fields. Speed and cadence each carry a timestamp. Both the update path and the
 * getters set them to zero once 3000 ms pass without a fresh value.
 */
package app.ble.sensor.profile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import app.ble.sensor.BleGatt;
import app.ble.sensor.SensorMode;
import app.config.AppConfig;
import app.core.AppCore;

import java.util.List;
import java.util.UUID;

public class CyclingSpeedCadenceProfile extends SensorProfile {

	public static final UUID CSC_MEASUREMENT_UUID = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");
	
	/**
	 * After each wheel packet, the delta steps below leave the raw event time in this field and
	 * the raw cumulative revolution count in lastWheelEventTime. The crank pair works the same
	 * way.
	 */
	int lastWheelRevolutions = 0;
	int lastWheelEventTime = 0;
	/**
	 * Sum of the accepted per-packet wheel revolution deltas. Distance comes from this sum, so
	 * revolutions clamped to zero are never counted.
	 */
	long totalWheelRevolutions = 0;
	
	int lastCrankRevolutions = 0;
	int lastCrankEventTime = 0;
	
	// CALCULATED CYCLING METRICS
	private double distance = 0;
	private double speed, crankCadence;
	/**
	 * Wall-clock times of the last packet that gave a fresh speed or cadence. They are zero before
	 * that, so isExpired reports them as expired.
	 */
	private long speedTime, crankCadenceTime;
	
	private long lastUpdateTime = 0;
	
	public CyclingSpeedCadenceProfile(BleGatt gatt, SensorMode mode) {
		super(gatt, mode);
		
		this.characteristicUuid = CSC_MEASUREMENT_UUID;
	}
	
	/**
	 * True when more than 3000 ms (30000 ms when extended) have passed since time, measured with
	 * System.currentTimeMillis. A time 10000 ms old is expired for the short window but not for
	 * the extended one.
	 */
	private boolean isExpired(long time, boolean extended) {
		long delta = extended ? 30000 : 3000;
		long timeDiff = System.currentTimeMillis() - time;
		return timeDiff > delta;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
		
		String logString;
		
		if ( CSC_MEASUREMENT_UUID.equals(characteristic.getUuid()) ) {
			int offset = 0;
			// The flags byte is at offset 0: bit 0 means wheel data follows and bit 1 means crank
			// data follows. offset then moves past it to 1.
			int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset++);
			boolean wheelRevsPresent = (flags & 0x01) != 0;
			boolean crankRevsPresent = (flags & 0x02) != 0;
			
			// -1 means this packet gave no new value, so the merge step below can keep or decay
			// the previous one.
			double tempSpeed = -1;
			double tempDistance = -1;
			double tempCrankCadence = -1;
			if (wheelRevsPresent) {
				// The wheel block is a UINT32 cumulative revolution count followed by a UINT16
				// event time, 6 bytes in all.
				int wheelRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
				int eventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset+4);
				offset+=6;
				
				// Takes the difference from the previous raw event time, then stores the raw
				// value. For example, previous 1000 and raw 2024 give 1024. A 16-bit rollover
				// (65000 then 500) gives a negative delta, and gaps over 5000 are rejected; both
				// become 0 and give no speed.
				eventTime -= lastWheelRevolutions;
				lastWheelRevolutions += eventTime;
				if (eventTime > 5000 || eventTime < 0 ) {
					eventTime = 0;
				}
				// Same delta step for revolutions. The first packet is compared with 0, so a large
				// cumulative count is over 100 and is set to 0, adding no distance.
				wheelRevolutions -= lastWheelEventTime;
				lastWheelEventTime += wheelRevolutions;
				if (wheelRevolutions > 100 || wheelRevolutions < 0 ) {
					wheelRevolutions = 0;
				}
				int circumference = AppCore.getInstance().getAppSettings().getWheelCircumference();
				totalWheelRevolutions += wheelRevolutions;
				// For example, 500 accepted revolutions with circumference 2100 give 500 / 1000.0
				// * 2100 = 1050.
				tempDistance = totalWheelRevolutions / 1000.0 * circumference;
				if (eventTime > 0) {
					// For example, 2 revolutions over 1024 ticks with circumference 2100 give 2 *
					// 3.6864 * 2100 / 1024 = 15.12.
					tempSpeed = wheelRevolutions * 3.6864 * circumference / eventTime; // kph
					if (tempSpeed < 0)
						tempSpeed = 0;
					logString = String.format("Received cycle speed: %f", tempSpeed);
					Log.d(AppConfig.appName,  logString);
				}
			}

			if (crankRevsPresent) {
				// The crank block is a UINT16 cumulative count followed by a UINT16 event time.
				// offset already points past any wheel block.
				int crankRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset+=2;
				int eventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				
				// Same raw-value differencing as the wheel block, but the time delta is capped at
				// 32000.
				eventTime -= lastCrankRevolutions;
				lastCrankRevolutions += eventTime;
				if (eventTime > 32000 || eventTime < 0 ) {
					eventTime = 0;
				}
				crankRevolutions -= lastCrankEventTime;
				lastCrankEventTime += crankRevolutions;
				if (crankRevolutions > 100 || crankRevolutions < 0 ) {
					crankRevolutions = 0;
				}
				
				if (eventTime > 0) {
					// For example, 1 revolution over 768 ticks gives 60 * 1024 * 1 / 768 = 80.
					tempCrankCadence = 60.0 * 1024.0 * crankRevolutions / eventTime; // RPM
					if (tempCrankCadence < 0)
						tempCrankCadence = 0;
					logString = String.format("Received cycle crank cadence: %f", tempCrankCadence);
					Log.d(AppConfig.appName, logString);
				}
			}
			
			long updateTime = System.currentTimeMillis();
			lastUpdateTime = updateTime;
			
			// A packet without a fresh cadence keeps the old value until 3000 ms after the last
			// fresh one, then sets it to zero. Speed below follows the same rule.
			if (tempCrankCadence >= 0) {
				crankCadence = tempCrankCadence;
				crankCadenceTime = updateTime;
			} else if ((updateTime - crankCadenceTime) > 3000 ) {
				crankCadence = 0;
			}
			
			if (tempSpeed >= 0) {
				speed = tempSpeed;
				speedTime = updateTime;
			} else if ((updateTime - speedTime) > 3000 ) {
				speed = 0;
			}
			// A packet without wheel data (-1), or one before any accepted revolution (0), leaves
			// distance unchanged.
			if (tempDistance > 0) {
				distance = tempDistance;
			}
		} else if ( UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid()) ){
			byte[] bat = characteristic.getValue();
			if (bat != null && bat.length > 0) {
				batteryLevel = (int) bat[0];
			}
		} else {
			// Other characteristics are only logged as a hex dump. For example, bytes 0x01 and
			// 0xFF print as "01 FF ".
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
			// Notifications are turned on only for the measurement characteristic inside the
			// matching service. The battery level characteristic is only stored so getBatteryLevel
			// can poll it; if there are several matches, the last one wins.
			if (UUID.fromString("00001816-0000-1000-8000-00805f9b34fb").equals(service.getUuid()) ) {
				for (BluetoothGattCharacteristic currentChar : characteristics) {
					if(UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb").equals(currentChar.getUuid())) {
						
						Log.d(AppConfig.appName,  "found csc characteristic");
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
	 * Sets cadence to zero and returns it when no fresh value arrived in the last 3000 ms, so the
	 * value decays even when no packets come in.
	 */
	public double getCrankCadence() {
		if ( isExpired(crankCadenceTime, false) ) { crankCadence = 0.0; }
		return crankCadence;
	}
	
	public double getDistance() { return distance; }
	
	public long getLastUpdateTime() { return lastUpdateTime; }
	
	public double getSpeed() {
		if ( isExpired(speedTime, false) ) { speed = 0.0; }
		return speed;
	}
	
	/**
	 * True when the mode is not speed and a fresh cadence arrived within the last 30000 ms.
	 */
	public boolean isCrankCadenceStale() { return ( (this.mode != SensorMode.speed) && !isExpired(crankCadenceTime, true) ); }
	
	/**
	 * False in cadence mode, and also before any positive distance has been stored.
	 */
	public boolean hasDistance() { return ( (this.mode != SensorMode.cadence) && distance > 0.0 ); }
	
	/**
	 * True when the mode is not cadence and a fresh speed arrived within the last 30000 ms.
	 */
	public boolean isSpeedStale() { return ( (this.mode != SensorMode.cadence) && !isExpired(speedTime, true) ); }
}
