/*
 * Decodes cycling speed and cadence values into a text extra. It keeps the previous wheel and
 * crank counters and event times between calls, so each notification becomes a set of deltas. The
 * inherited GATT callback calls broadcastUpdate, and the result is broadcast as
 * "cadence|speed|distance", with -1.0 for any value not computed. Battery level becomes a percent
 * string, and any other characteristic becomes a text-plus-hex dump.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.core.AppCore;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEService;

import java.util.UUID;

@TargetApi(18)
public class BluetoothLECSCService extends BluetoothLEService {


    private final static String TAG2 = BluetoothLECSCService.class.getSimpleName();;

    public BluetoothLECSCService() {
        actions = new BluetoothLECSCActions();
    }

    public static final UUID cscMeasurementUuid = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");

    /**
     * Previous values start at 0, so the first notification's delta equals the raw reading and is
     * usually zeroed by the jump limits below.
     */
    int lastWheelRevolutions = 0;
    int lastWheelEventTime = 0;
    long wheelDistance = 0;

    int lastCrankRevolutions = 0;
    int lastCrankEventTime = 0;

    @Override
    protected void broadcastUpdate(final String action,
                                   final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        // This is special handling for the Cycling Speed and Cadence Measurement profile. Data parsing is
        // carried out as per profile specifications.
        if (cscMeasurementUuid.equals(characteristic.getUuid())) {

            // Bit 0 of the flags byte marks wheel data and bit 1 marks crank data; either may be
            // absent.
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            boolean crankPresent = (flag & 0x02) != 0;
            boolean wheelPresent = (flag & 0x01) != 0;
            // Crank fields start right after the flags byte unless the six wheel bytes come before
            // them, which moves the offset to 7.
            int offset = 1;

            double speed = -1.0;
            double wheelDistanceMeters = -1.0;
            if (wheelPresent) {
                // Wheel revolutions
                int wheelEventTime = characteristic.getIntValue(
                            BluetoothGattCharacteristic.FORMAT_UINT32, 1);
                int wheelRevolutions = characteristic.getIntValue(
                            BluetoothGattCharacteristic.FORMAT_UINT16, 5);
                offset = 7;

                int deltaRevolutions = wheelRevolutions - lastWheelRevolutions;
                lastWheelRevolutions = wheelRevolutions;
                // Example: a counter moving from 1200 to 1203 gives 3. A drop to 0 gives -1200,
                // and a jump of 6000 exceeds 5000; both count as no movement, so no speed is
                // computed.
                if((deltaRevolutions > 5000) || (deltaRevolutions < 0))
                    deltaRevolutions = 0; // ignore big jumps

                int deltaTime = wheelEventTime - lastWheelEventTime;
                lastWheelEventTime = wheelEventTime;
                if((deltaTime > 100) || (deltaTime < 0))
                    deltaTime = 0; // ignore big jumps

                // Circumference is read from the app settings on every notification, so a settings
                // change applies from the next reading.
                int wheelCircumference = AppCore.getInstance().getAppSettings().getWheelCircumference(); // mm

                // speed in km/h
                if (deltaRevolutions > 0) {
                    speed = ((double) deltaTime) * 3.6864 * ((double) wheelCircumference) / (double) deltaRevolutions;
                    if(speed < 0) speed = 0;
                    Log.d(TAG2, String.format("Received cycle speed: %f", speed));
                }
                // Distance is updated whenever wheel data is present, even when speed stays -1.0
                // because the counter did not advance.
                wheelDistance += deltaTime;
                wheelDistanceMeters = ((double) wheelDistance) / 1000.0 * (double) wheelCircumference;
            }
            double crankCadence = -1.0;
            if(crankPresent) {
                // Crank revolutions
                int crankEventTime = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                int crankRevolutions = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, offset + 2);

                int deltaRevolutions = crankRevolutions - lastCrankRevolutions;
                lastCrankRevolutions = crankRevolutions;
                // Example: a 16-bit counter wrapping from 65535 to 2 gives -65533, which is
                // zeroed, so cadence stays -1.0 for that notification.
                if((deltaRevolutions > 32000) || (deltaRevolutions < 0))
                    deltaRevolutions = 0; // ignore big jumps

                int deltaTime = crankEventTime - lastCrankEventTime;
                lastCrankEventTime = crankEventTime;
                if((deltaTime > 100) || (deltaTime < 0))
                    deltaTime = 0; // ignore big jumps

                // cadence per minute
                if (deltaRevolutions > 0) {
                    crankCadence = ((double) deltaTime) * 1024.0 * 60.0 / (double) deltaRevolutions;
                    if(crankCadence < 0) crankCadence = 0;
                    Log.d(TAG2, String.format("Received cycle crank cadence: %f", crankCadence));
                }
            }

            // Receivers split on '|'. For example, crank-only data sends "<cadence>|-1.0|-1.0".
            intent.putExtra(actions.extraDataKey, String.valueOf(crankCadence) + "|" +
                                String.valueOf(speed) + "|" + String.valueOf(wheelDistanceMeters));
        } else {
            boolean batteryLevel = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid());
            // For all other profiles, writes the data formatted in HEX.
            final byte[] data = characteristic.getValue();
            if(batteryLevel)
            {
                // The first byte is printed as a signed Java byte followed by '%', so 85 becomes
                // "85%". Null or empty data adds no extra.
                if (data != null && data.length > 0) {
                    intent.putExtra(actions.extraDataKey,
                            String.valueOf(data[0]) + "%");
                }
            }
            else  {
                if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for(byte byteChar : data)
                        stringBuilder.append(String.format("%02X ", byteChar));
                    // Example: bytes {0x41, 0x42} give "AB", a newline, then "41 42 ", with the
                    // text decoded using the platform charset.
                    intent.putExtra(actions.extraDataKey, new String(data) + "\n" +
                            stringBuilder.toString());
                }
            }
        }
        // The intent is broadcast even when no extra was added.
        sendBroadcast(intent);
    }

    private final IBinder binder = new BluetoothLECSCBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding always logs the adapter warning before calling close.
        warnAdapterMissing();
        close();
        return super.onUnbind(intent);
    }
}
