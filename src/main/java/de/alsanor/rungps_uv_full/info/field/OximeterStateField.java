/*
 * Shows whether the oximeter is ready, and titles itself with the sensor's device name when one is
 * known.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.ant.session.HeartRateProvider;
import app.core.AppCore;
import app.text.Strings;
import app.ble.sensor.SensorMode;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class OximeterStateField extends InfoItem {

    public OximeterStateField() {
        super("oximeterState", 864);
    }

    @Override
    public String getTitle() {
        HeartRateProvider sensorSession = AppCore.getInstance().getHeartRateProvider();
        String name = null;
        // A device name is looked up only for a BLE selection; otherwise, or when that lookup
        // yields null, the item's own name is used.
        if (sensorSession.isBleSelected()) {
            name = sensorSession.getDeviceNameFor(SensorMode.oximeter);
        }
        if (name == null) {
            name = getName();
        }
        return name;
    }

    @Override
    public String getValueText() {
        int id;
        // One of two string ids is chosen by the readiness flag, and the text is fetched on each
        // call.
        if (AppCore.getInstance().getHeartRateProvider().isOximeterReady()) {
            id = 851;
        } else {
            id = 402;
        }
        return Strings.get(id);
    }
}
