/*
 * Copies each computed heart rate from the plugin into the heart rate handler, where getHeartRate
 * reads it.
 */
package app.ant.bike;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Receive heart rate updates.
 */
class HeartRateDataReceiver implements AntPlusHeartRatePcc.IHeartRateDataReceiver {
    final HeartRateHandler handler;

    HeartRateDataReceiver(HeartRateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags, int computedHeartRate, long heartBeatCount, BigDecimal heartBeatEventTime, AntPlusHeartRatePcc.DataState dataState) {
        // Only the computed rate is kept; beat count, event time and dataState are dropped, so a
        // value is stored whatever its data state.
        handler.heartRate = computedHeartRate;
    }
}
