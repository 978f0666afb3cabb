/*
 * Dismisses the missing-dependency dialog on Cancel and takes no other action on click.
 */
package app.ant.bike;

import android.content.DialogInterface;

/**
 * Handle dialog button clicks.
 */
class HeartRateDismissListener implements DialogInterface.OnClickListener {
    HeartRateDismissListener(HeartRateAccessResultReceiver receiver) {}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
