/*
 * Reads heart rate notifications, and a vendor step-count characteristic, into values that callers
 * poll. Each heart rate packet sets heartRate and adds its RR values to a list as running
 * timestamps. drainRrIntervals hands that list over and clears it under the same lock the
 * notification path uses. Step packets feed a SpeedAverager built with 30, and a steps-per-minute
 * cadence is computed from it. onServicesDiscovered turns on notifications only for the heart rate
 * measurement, stores the battery characteristic and just logs the step characteristic.
 */
package app.ble.sensor.profile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import app.ble.sensor.BleGatt;
import app.ble.sensor.SensorMode;
import app.config.AppConfig;
import app.filter.SpeedAverager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HeartRateProfile extends SensorProfile {

	public static final UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	
	int heartRate;
	private double epsonCadence;
	SpeedAverager stepSampler = new SpeedAverager(30);
	/**
	 * Every access to this list is synchronized on the list itself.
	 */
	ArrayList <Long> rrIntervals = new ArrayList<Long>();
	/**
	 * Running clock that RR values are added to. It is reset to the current time when it falls
	 * more than 5000 ms behind.
	 */
	private long rrClock = 0;
	
	/**
	 * True when the step cadence rounds to at least 1.
	 */
	public boolean isCadenceActive() {
		return (int) Math.round(epsonCadence) > 0;
	}
	
	public HeartRateProfile(BleGatt gatt, SensorMode mode) {
		super(gatt, mode);
		
		this.characteristicUuid = HEART_RATE_MEASUREMENT_UUID;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
		
		if ( HEART_RATE_MEASUREMENT_UUID.equals(characteristic.getUuid()) ) {
			int format = -1;
			int offset = 0;
			// Flags byte: bit 0 selects a UINT16 heart rate over a UINT8 one at offset 1, bit 3
			// means a 2-byte energy field follows, and bit 4 means RR values fill the rest.
			int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			boolean energyExpandedPresent = (flags & 0x08) != 0;
			boolean rrIntervalsPresent = (flags & 0x10) != 0;
			if ((flags & 0x01) != 0) {
				format = BluetoothGattCharacteristic.FORMAT_UINT16;
				// offset is placed just past the heart rate value: 3 for UINT16, 2 for UINT8.
				offset = 3;
			} else {
				format = BluetoothGattCharacteristic.FORMAT_UINT8;
				offset = 2;
			}
			heartRate = characteristic.getIntValue(format, 1);
			
			if (energyExpandedPresent) {
				offset +=2;
			}
			
			if (rrIntervalsPresent) {
				Integer rr;
				// Reads UINT16 values until getIntValue returns null past the end of the value.
				// For example, rrClock 0 at now 100000 resets to 100000, then RR values 800 and
				// 790 store 100800 and 101590.
				while ((rr = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset)) != null) {
					offset += 2;
					long now = System.currentTimeMillis();
					if (now - rrClock > 5000) {
						rrClock = now;
					}
					rrClock += rr;
					synchronized (rrIntervals) {
						rrIntervals.add(rrClock);
					}
				}
			}
			
			String logString = String.format("Received heart rate: %d", heartRate);
			Log.d(AppConfig.appName,  logString);
		} else if ( UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid()) ){
			byte[] bat = characteristic.getValue();
			if (bat != null && bat.length > 0) {
				batteryLevel = (int) bat[0];
			}
		} else if ( UUID.fromString("B5A60130-2ED3-E993-896B-CCEB986F8D73").equals(characteristic.getUuid()) ){
			byte[] steps = characteristic.getValue();
			if (steps != null && steps.length > 0) {
				String logString;
				
				// A step packet holds a UINT32 step count at byte 0 and a UINT32 distance at byte
				// 4. The distance is only logged.
				Integer currentSteps = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
				logString = "STEPS = " + currentSteps;
				Log.d(AppConfig.appName,  logString);
				Integer currentDistance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 4);
				logString = "DISTANCE = " + currentDistance;
				Log.d(AppConfig.appName,  logString);
				
				stepSampler.addSpeed(System.currentTimeMillis(), currentSteps);
				long timeDelta = stepSampler.getTimeSpan();
				// With no time span yet, the previous cadence stays as it is.
				if (timeDelta <= 0) {
					return;
				}
				// Steps per minute over the sampler's window. For example, 1200 steps now, 1100
				// oldest and a span of 40000 give 60000 * 100 / 40000 = 150.
				epsonCadence = 60000.0 * (currentSteps.doubleValue() - stepSampler.getOldestSpeed()) / timeDelta;
				
				logString = "Epson Cadence: " + epsonCadence;
				Log.d(AppConfig.appName,  logString);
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
			if (UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb").equals(service.getUuid()) ) {
				for (BluetoothGattCharacteristic currentChar : characteristics) {
					if(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb").equals(currentChar.getUuid())) {
						Log.d(AppConfig.appName,  "found heart rate characteristic");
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
			if (UUID.fromString("B5A60100-2ED3-E993-896B-CCEB986F8D73").equals(service.getUuid()) ) {
				for (BluetoothGattCharacteristic currentChar : characteristics) {
					if(UUID.fromString("B5A60130-2ED3-E993-896B-CCEB986F8D73").equals(currentChar.getUuid())) {
						Log.d(AppConfig.appName,  "found epson daily accumulation characteristic");
					}
				}
			}
		}
	}
	
	/**
	 * Returns every buffered RR timestamp in arrival order and empties the buffer in one locked
	 * step. A value added during the call therefore lands in exactly one result, this one or the
	 * next.
	 */
	public Long[] drainRrIntervals() {
		synchronized(rrIntervals) {
			Long[] returnValue = rrIntervals.toArray(new Long[0]);
			rrIntervals.clear();
			return returnValue;
		}
	}
	
	/**
	 * Rounded to the nearest whole number.
	 */
	public int getEpsonCadence() { return (int) Math.round(epsonCadence); }
	
	public int getHeartRate() { return heartRate; }
}
