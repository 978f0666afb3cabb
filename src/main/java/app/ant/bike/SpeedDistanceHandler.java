package app.ant.bike;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import app.ant.sensor.SensorType;
import app.filter.SpeedAverager;

/*
* Class that handles ANT+ speed sensors.
 */
public class SpeedDistanceHandler extends SensorHandler {
    /**
     * In metres, since the circumference passed to the plugin is in metres; stays 0 until the
     * first distance event.
     */
    double distance = 0;
    long timestamp;
    double speed;
    /**
     * Averages over a window of 15 readings.
     */
    SpeedAverager buffer = new SpeedAverager(15);
    /**
     * Built as a field so it is ready before requestAccess runs.
     */
    protected AntPluginPcc.IPluginAccessResultReceiver accessReceiver = new SpeedAccessResultReceiver(this);
    AntPlusBikeSpeedDistancePcc pcc = null;

    /**
     * Constructor
     * @param type First parameter is the sensor type
     * @param channel Second parameter the channel
     * @param context Third parameter is the activity context
     */
    public SpeedDistanceHandler(SensorType type, int channel, Context context) {
        super(type,channel,context);
    }

    @Override
    protected void requestAccess() {
        state = STATE_CONNECTING;

        // The two arguments 0 and false are passed to the plugin as they stand. The handle is kept
        // so restart and release can close the connection.
        releaseHandle = AntPlusBikeSpeedDistancePcc.requestAccess(context,
                channelNumber,0, false, accessReceiver, this.deviceStateReceiver); //Request access release handle is saved so resources can be released
    }

    /**
     * Returns the distance.
     * @return double
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Returns timestamp.
     * @return long
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the speed.
     * @return double
     */
    public double getSpeed() {
        return speed;
    }
}
