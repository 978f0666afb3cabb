/*
 * Turns the result of a cadence sensor access request into handler state and feedback for the
 * user. On success it keeps the plugin handle, marks the handler connected and subscribes battery
 * and cadence receivers that write into the same handler. Most failures reset the state to
 * STATE_NONE and show a short toast. A missing plugin service opens a dialog whose buttons either
 * open the store or close the dialog. A search timeout changes nothing.
 */
package app.ant.bike;

import android.app.AlertDialog;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

/**
 * Cadence Receiver. Contains logic to sort out what to do.
 */
class CadenceAccessResultReceiver implements AntPluginPcc.IPluginAccessResultReceiver {

    final CadenceHandler handler;


    CadenceAccessResultReceiver(CadenceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResultReceived(
            AntPluginPcc antPluginPcc, RequestAccessResult resultCode,
            DeviceState initialDeviceState) {
        // The cast runs before the switch for every result code; a null reference casts without
        // error, and ptv is used only in the success branch.
        AntPlusBikeCadencePcc ptv = (AntPlusBikeCadencePcc) antPluginPcc;
        // Each branch that reaches the toast at the end sets this; branches that return early
        // leave it null.
        String result = null;
        switch (resultCode) {
            case SUCCESS:
                // The handle is stored before subscribing because the cadence subscription below
                // goes through handler.pcc.
                handler.pcc = ptv;
                handler.state = SensorHandler.STATE_CONNECTED;
                ptv.subscribeBatteryStatusEvent(new CadenceBatteryReceiver(handler));
                handler.pcc.subscribeCalculatedCadenceEvent(new CadenceCalculatedReceiver(handler));
                // Returns before the toast, so a successful connection shows no message.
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
                // The dialog is built on the handler's context, so that context has to be one that
                // can show a dialog.
                AlertDialog.Builder adlgBldr = new AlertDialog.Builder(handler.context);
                adlgBldr.setTitle("Missing Dependency");
                adlgBldr.setMessage("The required service\n\"" + AntPluginPcc.getMissingDependencyName()
                        + "\"\n was not found. You need to install the ANT+ Plugins service or you may need to update your existing version if you already have it. Do you want to launch the Play Store to get it?");
                adlgBldr.setCancelable(true);
                // Both listeners get this receiver; only the store listener uses it, to reach the
                // handler's context.
                adlgBldr.setPositiveButton("Go to Store", new CadenceStoreClickListener(this));
                adlgBldr.setNegativeButton("Cancel", new CadenceDismissListener(this));

                AlertDialog waitDialog = adlgBldr.create();
                waitDialog.show();
                return;

            // A cancel by the user resets the state but shows no toast.
            case USER_CANCELLED:
                handler.state = SensorHandler.STATE_NONE;
                return;

            // A timeout keeps whatever state was set before, for example STATE_CONNECTING from
            // requestAccess, and shows no toast.
            case SEARCH_TIMEOUT:
                return;

            case UNRECOGNIZED:
                handler.state = SensorHandler.STATE_NONE;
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

            // Any code not listed above also resets the state and names the code in the toast.
            default:
                handler.state = SensorHandler.STATE_NONE;
                result = "Unrecognized result: " + resultCode;
                break;
        }

        // Reached only by branches that break, and each of them has set result.
        Toast.makeText(handler.context, result, Toast.LENGTH_SHORT).show();
    }
}
