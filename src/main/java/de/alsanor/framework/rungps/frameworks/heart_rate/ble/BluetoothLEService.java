/*
 * Base for profile-specific BLE services. It holds the GATT connection, one shared callback and
 * the actions object whose names every broadcast uses. Subclasses replace actions in their
 * constructor and implement broadcastUpdate to decode characteristic values.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.BluetoothLEHeartRateActions;

@TargetApi(18)
public abstract class BluetoothLEService extends Service {
	final static String TAG = BluetoothLEService.class.getSimpleName();

    /**
     * Field initializers run before a subclass constructor body, so a subclass that assigns
     * actions there overrides this heart-rate default.
     */
    protected BluetoothLEActions actions = new BluetoothLEHeartRateActions();

    BluetoothGatt bluetoothGatt;
    BluetoothLEGattCallback mGattCallback;

	public BluetoothLEService() {
        mGattCallback = new BluetoothLEGattCallback(this);
	}
	
	public void close()
	{
		
	}
	
	public void warnAdapterMissing()
	{	
		Log.w(TAG, "BluetoothAdapter not initialized");
	}
	
	protected abstract void broadcastUpdate(final String action,
            final BluetoothGattCharacteristic characteristic);

    /**
     * Sends an intent that carries only the action, with no extras.
     */
    static void broadcastAction(BluetoothLEService service, final String action) {
        Intent intent = new Intent(action);
        service.sendBroadcast(intent);
    }
}
