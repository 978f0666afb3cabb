/*
 * Base for the ANT+ sensor handlers. It holds the context, channel, connection state and battery
 * level that subclasses and their receivers update. Subclasses implement requestAccess and keep
 * the release handle it returns. restart closes that handle before asking again, and release only
 * closes it.
 */
package app.ant.bike;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import app.ant.sensor.SensorType;

public abstract class SensorHandler
{
    protected
    Context context;
    protected int channelNumber;
    protected PccReleaseHandle releaseHandle = null;

    /**
     * Holds one of the three STATE_ constants. requestAccess, the access result receivers and
     * DeviceStateReceiver write it, and isConnected reads it.
     */
    protected int state = STATE_NONE;
    protected int batteryLevel = 0;


    public static final int STATE_CONNECTED = 2;
    public static final int STATE_NONE = 0;
    protected static final int STATE_CONNECTING = 1;
    /**
     * Created for each instance during field initialisation; subclasses pass it to every access
     * request.
     */
    protected AntPluginPcc.IDeviceStateChangeReceiver deviceStateReceiver = new DeviceStateReceiver(this);

    /**
     * Explicitly close and restart connection to the sensor.
     */
    public void restart() {
        if (releaseHandle != null) {
            // Closes the previous plugin connection before the new request replaces the handle.
            releaseHandle.close();
        }
        requestAccess();
    }

    public SensorHandler(SensorType type, int channel, Context context) {
        this.channelNumber = channel;
        this.context = context;
    }

    /**
     * Release the sensor if connected.
     */
    public void release() {
        // The state is not changed here; it drops to STATE_NONE only when a device state event
        // reports closed or dead.
        if (releaseHandle != null) {
            releaseHandle.close();
        }
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public boolean isConnected() {
        return this.state == STATE_CONNECTED;
    }

    /**
     * Maps the plugin's coarse status to a rough level, for example LOW to 33; any status not
     * listed gives 0.
     */
    protected void updateBatteryLevel(BatteryStatus status) {
        switch (status) {
            case NEW:
                batteryLevel = 100;
                break;
            case GOOD:
                batteryLevel = 66;
                break;
            case LOW:
                batteryLevel =  33;
                break;
            case CRITICAL:
                batteryLevel =  10;
                break;
            default:
                batteryLevel =  0;
        }
    }
    protected abstract void requestAccess();
}
