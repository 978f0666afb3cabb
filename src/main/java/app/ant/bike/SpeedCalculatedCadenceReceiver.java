/*
 * Feeds cadence values into the speed handler's averaging buffer and stores the average as speed,
 * together with the local arrival time.
 */
package app.ant.bike;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Receive calculated cadence updates.
 */
class SpeedCalculatedCadenceReceiver implements AntPlusBikeCadencePcc.ICalculatedCadenceReceiver {

    final SpeedDistanceHandler handler;

    SpeedCalculatedCadenceReceiver(SpeedDistanceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onNewCalculatedCadence(long l, EnumSet enumSet, BigDecimal bigDecimal) {
        // Uses the system clock at arrival, not the plugin's timestamp argument.
        handler.timestamp = System.currentTimeMillis();
        // intValue drops the fraction before averaging, so 31.6 enters as 31.
        handler.speed = handler.buffer.addSpeed(handler.timestamp,bigDecimal.intValue());
    }
}
