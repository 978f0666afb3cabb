/*
 * Passes battery status events from the cadence plugin to the handler, which turns each status
 * into a battery level.
 */
package app.ant.bike;

import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Receive Battery Updates
 */
class CadenceBatteryReceiver implements AntPlusBikeSpdCadCommonPcc.IBatteryStatusReceiver {
    final CadenceHandler handler;

    CadenceBatteryReceiver(CadenceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onNewBatteryStatus(long estTimestamp, EnumSet<EventFlag> eventFlags,
                                   BigDecimal cumulativeOperatingTime, BatteryStatus batteryStatus) {
        // Only the status is used, and the timestamp, flags and operating time are ignored; for
        // example GOOD sets the level to 66.
        handler.updateBatteryLevel(batteryStatus);
    }
}
