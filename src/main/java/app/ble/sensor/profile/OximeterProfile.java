/*
 * Reads a pulse oximeter measurement characteristic into pulse and SpO2 values that callers poll.
 * onServicesDiscovered turns on notifications for that characteristic and keeps the battery
 * characteristic for the base class to poll. A measurement packet is accepted at most once per
 * 1000 units of u.Y(), and only when its byte 1 is positive. The getters return whatever the last
 * accepted packet held.
 */
package app.ble.sensor.profile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.support.v4.media.session.u;
import android.util.Log;

import app.ble.sensor.BleGatt;
import app.ble.sensor.SensorMode;
import app.config.AppConfig;

import java.util.List;
import java.util.UUID;

public class OximeterProfile extends SensorProfile {

	public static final UUID OXIMETER_MEASUREMENT_UUID = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
	
	private int spO2;
	private int pulse;
	
	/**
	 * u.Y() reading at the last packet that passed the throttle, whether or not its data was
	 * accepted.
	 */
	private long lastUpdateTime = 0;
	
	public OximeterProfile(BleGatt gatt, SensorMode mode) {
		super(gatt, mode);
		
		this.characteristicUuid = OXIMETER_MEASUREMENT_UUID;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
		
		if ( OXIMETER_MEASUREMENT_UUID.equals(characteristic.getUuid()) ) {
			long now = u.Y();
			// Packets within 1000 of the last one are dropped. The timestamp is updated before the
			// byte 1 check, so a rejected packet still starts a new window.
			if (now - lastUpdateTime < 1000) {
				return;
			}
			lastUpdateTime = now;
			
			int probeError = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
			// When byte 1 is zero, pulse and SpO2 keep their previous values.
			if (probeError <= 0) {
				return;
			}
			
			// Pulse comes from byte 3 and SpO2 from byte 4, both UINT8. An SpO2 above 100 is
			// stored as 0.
			pulse = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
			spO2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
			if (spO2 > 100) {
				spO2 = 0;
			}
			
			Log.d(AppConfig.appName, "Pulse " + pulse);
			Log.d(AppConfig.appName, "SpO2 " + spO2);
		} else if ( UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid()) ){
			byte[] bat = characteristic.getValue();
			if (bat != null && bat.length > 0) {
				batteryLevel = (int) bat[0];
			}
		} else {
			// Any other characteristic is only logged as space-separated hex bytes.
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
			// UUIDs are compared with UUID.equals after parsing, so letter case in these strings
			// does not matter.
			if (UUID.fromString("49535343-FE7D-4AE5-8Fa9-9FAFD205E455").equals(service.getUuid()) ) {
				for (BluetoothGattCharacteristic currentChar : characteristics) {
					if(UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616").equals(currentChar.getUuid())) {
						
						Log.d(AppConfig.appName,  "found oximeter characteristic");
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
	
	public int getPulse() { return pulse; }
	
	/**
	 * Time of the last packet that passed the throttle, not of the last valid reading.
	 */
	public long getLastUpdateTime() { return lastUpdateTime; }
	
	public int getSpO2() { return spO2; }

}
