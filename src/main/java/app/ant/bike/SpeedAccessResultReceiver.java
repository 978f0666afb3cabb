/*
 * Turns the result of a speed and distance access request into handler state and feedback for the
 * user. On success it keeps the handle, marks the handler connected and subscribes battery, speed
 * and distance receivers. The speed and distance receivers are built with the wheel circumference
 * read from the app settings. Most failures reset the state and show a toast. A missing plugin
 * service shows a store-or-cancel dialog, and a search timeout changes nothing.
 */
package app.ant.bike;

import android.app.AlertDialog;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import java.math.BigDecimal;

import app.core.AppCore;

/**
 * Distance Receiver. Contains logic to sort out what to do.
 */
class SpeedAccessResultReceiver implements AntPluginPcc.IPluginAccessResultReceiver {

    final SpeedDistanceHandler handler;

    SpeedAccessResultReceiver(SpeedDistanceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResultReceived(
            AntPluginPcc antPluginPcc, RequestAccessResult resultCode,
            DeviceState initialDeviceState) {
        // Cast before the switch for every result; a null reference casts without error, and ptv
        // is used only in the success branch.
        AntPlusBikeSpeedDistancePcc ptv = (AntPlusBikeSpeedDistancePcc) antPluginPcc;
        // Filled by each branch that breaks to the toast and left null by branches that return.
        String result = null;
        switch (resultCode) {
            case SUCCESS:
                // Stored before the subscriptions so that readers of handler.pcc see the handle as
                // soon as the state says connected.
                handler.pcc = ptv;
                handler.state = SensorHandler.STATE_CONNECTED;
                // The battery receiver writes the battery level through updateBatteryLevel on the
                // same handler.
                ptv.subscribeBatteryStatusEvent(new SpeedBatteryReceiver(handler));
                // Wheel setting, divided by 1000 for the speed and distance calculations
                AppCore app = AppCore.getInstance();
                // The setting is an int, and after the division it becomes, for example, 2096 to
                // 2.096. new BigDecimal of a double keeps the double's exact binary value, so the
                // result is not exactly 2.096, and each receiver gets its own instance.
                int localradius = app.getAppSettings().getWheelCircumference();
                //Register for speed receiver
                ptv.subscribeCalculatedSpeedEvent(new SpeedEventReceiver(handler,new BigDecimal((double)(((double)localradius)/1000))));
                //Register for distance receiver
                ptv.subscribeCalculatedAccumulatedDistanceEvent(new AccumulatedDistanceReceiver(handler,new BigDecimal((double)(((double)localradius)/1000))));
                // Success returns before the toast, so it shows no message.
                return;
            case CHANNEL_NOT_AVAILABLE:
                handler.state = SensorHandler.STATE_NONE;
                result = "Channel Not Available";
                break;

            case OTHER_FAILURE:
                handler.state = SensorHandler.STATE_NONE;
                result = "RequestAccess failed. See logcat for details.";
                break;

            case DEPENDENCY_NOT_INSTALLED:
                handler.state = SensorHandler.STATE_NONE;
                // The dialog is built on the handler's context, which therefore has to be able to
                // show a dialog.
                AlertDialog.Builder adlgBldr = new AlertDialog.Builder(handler.context);
                adlgBldr.setTitle("Missing Dependency");
                adlgBldr.setMessage("The required service\n\"" + AntPluginPcc.getMissingDependencyName()
                        + "\"\n was not found. You need to install the ANT+ Plugins service or you may need to update your existing version if you already have it. Do you want to launch the Play Store to get it?");
                adlgBldr.setCancelable(true);
                // The store listener uses this receiver to reach the handler's context; the
                // dismiss listener ignores it.
                adlgBldr.setPositiveButton("Go to Store", new SpeedStoreClickListener(this));
                adlgBldr.setNegativeButton("Cancel", new SpeedDismissListener(this));

                AlertDialog waitDialog = adlgBldr.create();
                waitDialog.show();
                return;

            // Resets the state without showing a toast.
            case USER_CANCELLED:
                handler.state = SensorHandler.STATE_NONE;
                return;

            // Leaves the state unchanged, typically STATE_CONNECTING, and shows no message.
            case SEARCH_TIMEOUT:
                return;

            case UNRECOGNIZED:
                handler.state  = SensorHandler.STATE_NONE;
                result = "Failed: UNRECOGNIZED. PluginLib Upgrade Required?";
                break;

            case ADAPTER_NOT_DETECTED:
                handler.state = SensorHandler.STATE_NONE;
                result = "ANT Adapter Not Available. Built-in ANT hardware or external adapter required.";
                break;

            case BAD_PARAMS:
                handler.state = SensorHandler.STATE_NONE;
                result = "Bad request parameters.";
                break;

            // Any code not matched above still resets the state and names the code in the toast.
            default:
                handler.state = SensorHandler.STATE_NONE;
                result = "Unrecognized result: " + resultCode;
                break;
        }

        // Only branches that break reach this line, and each has set result.
        Toast.makeText(handler.context, result, Toast.LENGTH_SHORT).show();
    }
}
