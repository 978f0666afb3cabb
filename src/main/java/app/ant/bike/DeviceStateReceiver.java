/*
 * Watches plugin device state changes for any sensor handler and sets the handler to STATE_NONE
 * once the device is closed or dead.
 */
package app.ant.bike;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

/**
 * Marks the sensor as disconnected when the device is closed or dead.
 */
class DeviceStateReceiver implements AntPluginPcc.IDeviceStateChangeReceiver {
    final SensorHandler handler;

    DeviceStateReceiver(SensorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDeviceStateChange(final DeviceState newDeviceState) {
        // Any other state leaves the field unchanged, so only the access result receivers mark a
        // handler connected.
        if (newDeviceState == DeviceState.CLOSED || newDeviceState == DeviceState.DEAD) {
            handler.state = SensorHandler.STATE_NONE;
        }
    }
}
