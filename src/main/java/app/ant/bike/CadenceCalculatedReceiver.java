/*
 * Feeds each calculated cadence into the handler's averaging buffer and stores the averaged result
 * together with its arrival time.
 */
package app.ant.bike;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Cadence calculated update.
 */
class CadenceCalculatedReceiver implements AntPlusBikeCadencePcc.ICalculatedCadenceReceiver {

    final CadenceHandler handler;

    CadenceCalculatedReceiver(CadenceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onNewCalculatedCadence(long l, EnumSet enumSet, BigDecimal bigDecimal) {
        // Uses the local clock at arrival, not the plugin's timestamp argument.
        handler.lastTime = System.currentTimeMillis();
        // intValue drops the fraction, so 87.9 is added as 87.
        handler.cadence = handler.buffer.addSpeed(handler.lastTime,bigDecimal.intValue());
    }
};
