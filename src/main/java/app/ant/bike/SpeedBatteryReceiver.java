/*
 * Passes battery status events from the speed plugin to the speed handler's shared battery level
 * mapping.
 */
package app.ant.bike;

import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * BatteryReceiver class.
 */
class SpeedBatteryReceiver implements AntPlusBikeSpdCadCommonPcc.IBatteryStatusReceiver {

    final SpeedDistanceHandler handler;

    SpeedBatteryReceiver(SpeedDistanceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onNewBatteryStatus(long l, EnumSet enumSet, BigDecimal bigDecimal, BatteryStatus batteryStatus) {
        // Only the status matters, and the other arguments are ignored; for example CRITICAL sets
        // the level to 10.
        handler.updateBatteryLevel(batteryStatus);
    }

}
