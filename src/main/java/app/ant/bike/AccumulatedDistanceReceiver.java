/*
 * Receives accumulated distance from the speed plugin, which computes it from the wheel size
 * passed to the superclass, and stores it on the speed handler.
 */
package app.ant.bike;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Receive accumulated distance updates.
 */
class AccumulatedDistanceReceiver extends AntPlusBikeSpeedDistancePcc.CalculatedAccumulatedDistanceReceiver {
    final SpeedDistanceHandler handler;

    AccumulatedDistanceReceiver(SpeedDistanceHandler handler, BigDecimal roundradius) {
        super(roundradius);
        this.handler = handler;
    }

    @Override
    public void onNewCalculatedAccumulatedDistance(long l, EnumSet enumSet, BigDecimal
            calculatedAccumulatedDistance) {
        // The value replaces the previous one instead of being added to it, and the BigDecimal is
        // narrowed to a double.
        handler.distance = calculatedAccumulatedDistance.doubleValue();
    }

}
