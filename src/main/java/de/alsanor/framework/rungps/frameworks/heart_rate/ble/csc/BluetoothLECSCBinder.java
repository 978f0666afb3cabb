/*
 * Binder returned from the cycling service's onBind; it keeps no reference to the service.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc;

import android.os.Binder;

public class BluetoothLECSCBinder extends Binder {
    public BluetoothLECSCBinder(BluetoothLECSCService service) {
    }
}
