/*
 * Supplies the heart-rate profile's action names and extra key. BluetoothLEService also uses this
 * as its default, so any subclass that doesn't replace actions broadcasts these names.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEActions;

public class BluetoothLEHeartRateActions extends BluetoothLEActions {

    public BluetoothLEHeartRateActions() {
        connectedAction = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.ACTION_GATT_CONNECTED";
        disconnectedAction = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.ACTION_GATT_DISCONNECTED";
        servicesDiscoveredAction = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.ACTION_GATT_SERVICES_DISCOVERED";
        dataAvailableAction = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.ACTION_DATA_AVAILABLE";
        extraDataKey = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.EXTRA_DATA";
    }
}
