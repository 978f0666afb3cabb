/*
 * Holds the five intent action names and the extra key that one BLE profile's service broadcasts
 * with.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble;

public abstract class BluetoothLEActions {
    public String connectedAction;
    public String disconnectedAction;
    public String servicesDiscoveredAction;
    public String dataAvailableAction;
    public String extraDataKey;
}
