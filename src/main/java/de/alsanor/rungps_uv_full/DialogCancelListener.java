/*
 * Dialog button handler that only cancels the dialog it belongs to; the activity passed to the
 * constructor is not kept.
 */
package de.alsanor.rungps_uv_full;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    DialogCancelListener(TrainerUV activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
