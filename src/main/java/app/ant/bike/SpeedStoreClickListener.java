/*
 * Opens the store page for the missing ANT+ dependency when the dialog's store button is pressed.
 * It reaches a context through the receiver's speed handler.
 */
package app.ant.bike;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

/**
 * Handle dialog button clicks.
 */
class SpeedStoreClickListener implements DialogInterface.OnClickListener {
    final SpeedAccessResultReceiver receiver;

    SpeedStoreClickListener(SpeedAccessResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Open the ANT+ Plugins Play Store page
        Intent startStore = new Intent(Intent.ACTION_VIEW, Uri.parse
                ("market://details?id=" + AntPluginPcc.getMissingDependencyPackageName()));
        // The new-task flag is needed to start an activity from a context that is not an activity.
        startStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts from the same context that built the dialog.
        receiver.handler.context.startActivity(startStore);
    }
}
