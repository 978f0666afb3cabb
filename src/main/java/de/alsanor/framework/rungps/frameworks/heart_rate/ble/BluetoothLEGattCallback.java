/*
 * Turns GATT client callbacks into broadcasts named by the owning service's actions object.
 * Connection changes send intents with no extras, and a new connection also starts service
 * discovery. Successful discovery sends the services-discovered intent. Characteristic reads and
 * notifications go to the service's broadcastUpdate, which decodes the value for its profile.
 * Action names are read from the service each time a callback fires, so they match whatever
 * actions object the subclass installed.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class BluetoothLEGattCallback extends BluetoothGattCallback {

    final BluetoothLEService service;

    BluetoothLEGattCallback(BluetoothLEService service) {
        this.service = service;
    }

    @Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
												int newState) {
		String intentAction;
		// Only the connected and disconnected states are handled; connecting and disconnecting
		// states produce no broadcast.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			intentAction = service.actions.connectedAction;
            BluetoothLEService.broadcastAction(service, intentAction);
			// Discovery is started on the service's bluetoothGatt field, not on the gatt argument,
			// so that field must be assigned before the connection completes.
			Log.i(BluetoothLEService.TAG, "Connected to GATT server.");
			// Attempts to discover services after successful connection.
			Log.i(BluetoothLEService.TAG, "Attempting to start service discovery:" +
					service.bluetoothGatt.discoverServices());

		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			intentAction = service.actions.disconnectedAction;
			Log.i(BluetoothLEService.TAG, "Disconnected from GATT server.");
            BluetoothLEService.broadcastAction(service, intentAction);
		}
	}

    @Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothLEService.broadcastAction(service, service.actions.servicesDiscoveredAction);
        } else {
			Log.w(BluetoothLEService.TAG, "onServicesDiscovered received: " + status);
		}
	}

    @Override
	public void onCharacteristicRead(BluetoothGatt gatt,
										   BluetoothGattCharacteristic characteristic,
										   int status) {
		// Failed reads are dropped without a broadcast, while notifications below are forwarded
		// with no status check.
		if (status == BluetoothGatt.GATT_SUCCESS) {
            service.broadcastUpdate(service.actions.dataAvailableAction, characteristic);
        }
	}

    @Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
												  BluetoothGattCharacteristic characteristic) {
		service.broadcastUpdate(service.actions.dataAvailableAction, characteristic);
	}
}
