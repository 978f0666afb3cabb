/*
 * Turns the ANT+ plugin's calculated wheel speed into the handler's speed, stamping the handler
 * with the wall-clock arrival time.
 */
package app.ant.bike;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Receive calculated speed updates.
 */
class SpeedEventReceiver extends AntPlusBikeSpeedDistancePcc.CalculatedSpeedReceiver {
    /**
     * Written by the speed callback and read through SpeedDistanceHandler.getSpeed.
     */
    final SpeedDistanceHandler handler;

    SpeedEventReceiver(SpeedDistanceHandler handler, BigDecimal wheelCircumference) {
        super(wheelCircumference);
        this.handler = handler;
    }

    @Override
    public void onNewCalculatedSpeed(long l, EnumSet enumSet, BigDecimal calculatedSpeed) {
        // The timestamp is written first so the buffer gets the same time readers see as the last
        // update; 5 m/s enters as 18 km/h.
        handler.timestamp = System.currentTimeMillis();
        // The plugin gives m/s; the app's speeds are km/h, averaged over the handler's window.
        handler.speed = handler.buffer.addSpeed(handler.timestamp, calculatedSpeed.doubleValue() * 3.6);
    }
}
