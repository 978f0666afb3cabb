/*
 * Forwards every scan result's device to its BleGatt, which keeps only the first and stops the
 * scan.
 */
package app.ble.sensor;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * Hands each device the scan finds to its sensor connection.
 */
class BleScanCallback extends ScanCallback {

	final BleGatt owner;

	BleScanCallback(BleGatt owner) {
		this.owner = owner;
	}

	@Override
	public void onScanResult(int callbackType, ScanResult result) {
		owner.onDeviceFound(result.getDevice());
	}
}
