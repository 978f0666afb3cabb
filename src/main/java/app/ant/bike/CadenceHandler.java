/*
 * Connects to a cadence sensor through the ANT+ plugin and holds the latest averaged cadence for
 * callers. requestAccess starts the connection. The access result receiver then fills pcc and
 * subscribes receivers that write cadence and lastTime back into this object.
 */
package app.ant.bike;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import app.ant.sensor.SensorType;
import app.filter.SpeedAverager;

/*
* Connect to a bike cadence sensor.
 */
public class CadenceHandler extends SensorHandler {
    double cadence;
    /**
     * Averaging buffer that CadenceCalculatedReceiver feeds.
     */
    SpeedAverager buffer = new SpeedAverager(10);
    long lastTime = 0;
    /**
     * Built during field initialisation, so the receiver gets this handler before its constructor
     * body has run.
     */
    protected AntPluginPcc.IPluginAccessResultReceiver accessReceiver = new CadenceAccessResultReceiver(this);
    AntPlusBikeCadencePcc pcc = null;

    public CadenceHandler(SensorType type, int channel, Context context)
    {
        super(type,channel,context);
    }

    @Override
    protected void requestAccess()
    {
        state = STATE_CONNECTING;
        // The state is set to CONNECTING before the request, so a result that changes nothing,
        // such as a timeout, leaves it there.
        releaseHandle =AntPlusBikeCadencePcc.requestAccess(context, channelNumber, 0, false, accessReceiver, this.deviceStateReceiver); //Request access release handle is saved so resources can be released
    }

    public double getCadence() {
        return cadence;
    }

    public long getLastTime() {
        return lastTime;
    }
}
