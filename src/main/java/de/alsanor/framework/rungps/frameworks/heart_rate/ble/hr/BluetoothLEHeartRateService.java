/*
 * Decodes heart-rate notifications into a text extra holding the rate, followed by any RR
 * intervals separated by ';'. The inherited GATT callback calls broadcastUpdate for reads and
 * notifications, and unlike the cycling service, nothing is kept between calls. Battery level
 * becomes a percent string, one further characteristic becomes two counters, and anything else
 * becomes text plus hex.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.config.AppConfig;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEService;

import java.util.UUID;

@TargetApi(18)
public class BluetoothLEHeartRateService extends BluetoothLEService {

    private final static String TAG3 = BluetoothLEHeartRateService.class.getSimpleName();;

    public BluetoothLEHeartRateService() {
        actions = new BluetoothLEHeartRateActions();
    }

    public static final UUID heartRateMeasurementUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    @Override
    protected void broadcastUpdate(final String action,
                                   final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        // This is special handling for the Heart Rate Measurement profile. Data parsing is
        // carried out as per profile specifications.
        if (heartRateMeasurementUuid.equals(characteristic.getUuid())) {

            // Flag bit 0 selects an 8- or 16-bit rate, bit 3 marks an energy field and bit 4 marks
            // RR intervals; the rate always starts at byte 1.
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            boolean energyExpandedPresent = (flag & 0x08) != 0;
            boolean rrPresent = (flag & 0x10) != 0;

            int offset;
            // The offset points just past the rate: 2 after one byte, 3 after two.
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                Log.d(TAG3, "Heart rate format UINT16.");
                offset = 3;
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                Log.d(TAG3, "Heart rate format UINT8.");
                offset = 2;
            }

            int heartRate = characteristic.getIntValue(format, 1);
            if(energyExpandedPresent) offset +=2; // skip energy expended field
            String heartRateString = String.valueOf(heartRate);

            if(rrPresent) {

                // Reads 16-bit values until getIntValue returns null once the offset passes the
                // end. Example: flags 0x10 with six bytes read offsets 2 and 4, giving
                // "72;812;790" for rate 72, then stop at offset 6.
                while(true) {
                    // RR intervals
                    Integer rrInterval = characteristic.getIntValue(
                            BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset += 2;
                    if(rrInterval == null) break;
                    heartRateString += ";" + rrInterval;
                }
            }

            Log.d(TAG3, String.format("Received heart rate: %d", heartRate));
            intent.putExtra(actions.extraDataKey, heartRateString);
        } else {
            boolean batteryLevel = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid());
            // For all other profiles, writes the data formatted in HEX.
            final byte[] data = characteristic.getValue();
            if(batteryLevel)
            {
                // The first byte is printed as a signed Java byte plus '%', so 85 gives "85%".
                if (data != null && data.length > 0) {
                    intent.putExtra(actions.extraDataKey,
                            String.valueOf(data[0]) + "%");
                }
            }
            else if(UUID.fromString("B5A60130-2ED3-E993-896B-CCEB986F8D73").equals(characteristic.getUuid()))
            {
                // Reads two little-endian unsigned 32-bit values at bytes 0 and 4 and joins them
                // with '|' after a fixed prefix. If fewer than 8 bytes arrive, the missing value
                // is null and is written as "null".
                if (data != null && data.length > 0) {
                    Integer steps = characteristic.getIntValue(
                            BluetoothGattCharacteristic.FORMAT_UINT32, 0);

                    Log.d(AppConfig.appName, "STEPS = " + steps);
                    Integer distance = characteristic.getIntValue(
                            BluetoothGattCharacteristic.FORMAT_UINT32, 4);
                    Log.d(AppConfig.appName, "DISTANCE = " + distance);

                    intent.putExtra(actions.extraDataKey,
                            "epson|" + steps + "|" + distance);
                }
            }
            else
            {
                if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for(byte byteChar : data)
                        stringBuilder.append(String.format("%02X ", byteChar));
                    // Example: bytes {0x41, 0x42} give "AB", a newline, then "41 42 ".
                    intent.putExtra(actions.extraDataKey, new String(data) + "\n" +
                            stringBuilder.toString());
                }
            }
        }
        // The intent is broadcast even when no extra was set, for example when the battery data is
        // empty.
        sendBroadcast(intent);
    }

    private final IBinder binder = new BluetoothLEHeartRateBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        warnAdapterMissing();
        close();
        return super.onUnbind(intent);
    }
}
