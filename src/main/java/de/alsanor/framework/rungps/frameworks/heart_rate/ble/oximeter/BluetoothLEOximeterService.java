/*
 * Turns GATT characteristic updates from a Bluetooth LE pulse oximeter into broadcast intents.
 * broadcastUpdate handles three cases: it throttles the oximeter characteristic and unpacks it
 * into pulse and SpO2, writes one other fixed-UUID characteristic as a percentage, and dumps
 * anything else as text plus hex. The constructor installs OximeterBroadcastActions, whose
 * extraDataKey carries each payload.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.u;
import android.util.Log;

import app.config.AppConfig;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEService;

import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLEOximeterService extends BluetoothLEService {


	public static final UUID OXIMETER_SERVICE_UUID = UUID
			.fromString("49535343-1E4D-4BD9-BA61-23C647249616");

	/**
	 * Holds the u.Y() value of the last reading that passed the 1000-unit gap check.
	 */
	private long lastUpdateTime = 0;

	private final IBinder binder = new OximeterBinder(this);

	private int pulse, spo2;

	@Override
	protected void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

		if (OXIMETER_SERVICE_UUID.equals(characteristic.getUuid())) {

			long ts = u.Y();
			// Readings that come too soon are dropped with no broadcast at all. The timer is reset
			// before the status check, so zero-status readings also restart the gap.
			if ((ts - lastUpdateTime) < 1000)
				return; // too many updates
			lastUpdateTime = ts;

			// getIntValue returns null past the end of the value, so unboxing throws on a payload
			// shorter than 2 bytes, or on a plausible one shorter than 5.
			boolean plausibleData = characteristic.getIntValue(
					BluetoothGattCharacteristic.FORMAT_UINT8, 1) > 0;
			// readings with a zero status byte are ignored
			if (plausibleData) {

				pulse = characteristic.getIntValue(
						BluetoothGattCharacteristic.FORMAT_UINT8, 3);
				spo2 = characteristic.getIntValue(
						BluetoothGattCharacteristic.FORMAT_UINT8, 4);

				// Example: status 1, byte 3 = 72 and byte 4 = 97 give the extra "97|72". A byte 4
				// above 100 gives "0|72".
				if (spo2 > 100)
					spo2 = 0;

				Log.d(AppConfig.appName, "Pulse " + pulse);
				Log.d(AppConfig.appName, "SpO2 " + spo2);

				intent.putExtra(actions.extraDataKey, String.valueOf(spo2) + "|"
						+ String.valueOf(pulse));
			}
		} else if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid())) {
			final byte[] data = characteristic.getValue();
			if (data != null && data.length > 0) {
				intent.putExtra(actions.extraDataKey, String
						.valueOf(data[0])
						+ "%");
			}
		} else {

			// For all other profiles, writes the data formatted in HEX.
			final byte[] data = characteristic.getValue();
			if (data != null && data.length > 0) {
				final StringBuilder stringBuilder = new StringBuilder(
						data.length);
				for (byte byteChar : data)
					stringBuilder.append(String.format("%02X ", byteChar));
				// Example: bytes 0x48 0x69 give "Hi", a newline, then "48 69 ".
				intent.putExtra(actions.extraDataKey, new String(data) + "\n"
						+ stringBuilder.toString());
			}
		}
		sendBroadcast(intent);
	}

	public BluetoothLEOximeterService() {
		actions = new OximeterBroadcastActions();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		warnAdapterMissing();
		close();
		return super.onUnbind(intent);
	}
}
