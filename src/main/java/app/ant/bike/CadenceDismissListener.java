/*
 * Closes the missing-dependency dialog when Cancel is pressed and does nothing else on click.
 */
package app.ant.bike;

import android.content.DialogInterface;

/**
 * Handle dialog button clicks.
 */
class CadenceDismissListener implements DialogInterface.OnClickListener {
        CadenceDismissListener(CadenceAccessResultReceiver receiver) {}
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
