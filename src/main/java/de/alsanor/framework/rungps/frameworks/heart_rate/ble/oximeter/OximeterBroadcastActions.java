/*
 * Fills the inherited action and extra-key fields with oximeter-specific strings.
 * BluetoothLEOximeterService creates one in its constructor and reads extraDataKey for each
 * payload it broadcasts.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEActions;

public class OximeterBroadcastActions extends BluetoothLEActions {

	public OximeterBroadcastActions() {
		super();
		connectedAction = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter.ACTION_GATT_CONNECTED";
		disconnectedAction = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter.ACTION_GATT_DISCONNECTED";
		servicesDiscoveredAction = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter.ACTION_GATT_SERVICES_DISCOVERED";
		dataAvailableAction = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter.ACTION_DATA_AVAILABLE";
		// Receivers read the "spo2|pulse" string, or another payload string, under this key.
		extraDataKey = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter.EXTRA_DATA";
	}

}
