/*
 * Closes the missing-dependency dialog when Cancel is pressed and does nothing more on click.
 */
package app.ant.bike;

import android.content.DialogInterface;

/**
 * Handle dialog button clicks.
 */
class SpeedDismissListener implements DialogInterface.OnClickListener {
        SpeedDismissListener(SpeedAccessResultReceiver receiver) {}
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
