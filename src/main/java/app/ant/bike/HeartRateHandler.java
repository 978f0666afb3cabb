/*
 * Connects to a heart rate sensor and exposes the latest heart rate plus a queue of beat times.
 * After requestAccess, the access result receiver subscribes two receivers. One writes heartRate;
 * the other appends times to rrIntervals, which callers empty through drainRrIntervals.
 */
package app.ant.bike;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import java.util.ArrayList;

import app.ant.sensor.SensorType;

/*
* Connect to a heart rate sensor.
 */
public class HeartRateHandler extends SensorHandler{
    protected AntPluginPcc.IPluginAccessResultReceiver accessReceiver = new HeartRateAccessResultReceiver(this);
    int heartRate;
    /**
     * Raw list shared with RrIntervalReceiver; both the add there and the drain here lock on the
     * list itself.
     */
    ArrayList rrIntervals = new ArrayList();
    /**
     * Running beat clock in milliseconds, which only RrIntervalReceiver moves forward or resets.
     */
    long accumulatedTime = 0;
    AntPlusHeartRatePcc pcc = null;

    public HeartRateHandler(SensorType type, int channel, Context context) {
        super(type,channel,context);
    }

    @Override
    protected void requestAccess() {
        state = SensorHandler.STATE_CONNECTING;
        releaseHandle = AntPlusHeartRatePcc.requestAccess(context, channelNumber, 0, accessReceiver, this.deviceStateReceiver); //Request access release handle is saved so resources can be released
    }

    public Long[] drainRrIntervals() {
        synchronized (rrIntervals) {
            // Copying and clearing under one lock means each stored value is returned by exactly
            // one drain; an empty list gives an empty array.
            Long[] longs = (Long[]) rrIntervals.toArray(new Long[0]);
            rrIntervals.clear();
            return longs;
        }
    }

    public int getHeartRate() {
        return heartRate;
    }
}
