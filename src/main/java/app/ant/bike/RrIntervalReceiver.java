/*
 * Turns each calculated RR interval into an estimated beat time and queues it on the heart rate
 * handler.
 */
package app.ant.bike;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * RR interval updates.
 */
class RrIntervalReceiver implements AntPlusHeartRatePcc.ICalculatedRrIntervalReceiver {

    final HeartRateHandler handler;

    RrIntervalReceiver(HeartRateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onNewCalculatedRrInterval(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal calculatedRrInterval, AntPlusHeartRatePcc.RrFlag dataState) {
        long now = System.currentTimeMillis();
        // If more than 5000 ms have passed since the running time, it restarts from the current
        // clock; this includes the first event, when it is 0.
        if ( now - handler.accumulatedTime > 5000)
            handler.accumulatedTime = now;
        // The interval is then added, truncated by longValue: now 10000 and interval 812.5 give
        // 10812.
        handler.accumulatedTime += calculatedRrInterval.longValue();
        synchronized (handler.rrIntervals) {
            handler.rrIntervals.add(handler.accumulatedTime);
        }
    }
}
