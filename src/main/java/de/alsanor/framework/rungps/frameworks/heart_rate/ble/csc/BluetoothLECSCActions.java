/*
 * Supplies the cycling speed and cadence profile's action names and extra key. Each is prefixed
 * with this package, so receivers can tell them apart from the heart-rate service's otherwise
 * identical names.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEActions;

public class BluetoothLECSCActions extends BluetoothLEActions {

    public BluetoothLECSCActions() {
        connectedAction = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.ACTION_GATT_CONNECTED";
        disconnectedAction = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.ACTION_GATT_DISCONNECTED";
        servicesDiscoveredAction = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.ACTION_GATT_SERVICES_DISCOVERED";
        dataAvailableAction = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.ACTION_DATA_AVAILABLE";
        extraDataKey = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.EXTRA_DATA";
    }
}
