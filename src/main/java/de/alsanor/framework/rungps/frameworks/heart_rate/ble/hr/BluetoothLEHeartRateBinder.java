/*
 * Binder returned from the heart-rate service's onBind; it keeps no reference to the service.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr;

import android.os.Binder;

public class BluetoothLEHeartRateBinder extends Binder {
    public BluetoothLEHeartRateBinder(BluetoothLEHeartRateService service) {
    }
}
