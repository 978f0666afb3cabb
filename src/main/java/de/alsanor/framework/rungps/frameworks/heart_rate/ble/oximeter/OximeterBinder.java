/*
 * Binder object that the oximeter service returns to clients from onBind.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter;

import android.os.Binder;

public class OximeterBinder extends Binder {

	public OximeterBinder(BluetoothLEOximeterService bluetoothLEOximeterService) {		
		super();
		
	}

}
