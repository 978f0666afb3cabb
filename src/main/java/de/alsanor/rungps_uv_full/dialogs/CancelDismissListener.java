/*
 * Click handler that cancels the shared upgrade dialog held in ProUpgradeHelper.dialog, whichever
 * button fired.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.content.DialogInterface;

final class CancelDismissListener implements android.content.DialogInterface.OnClickListener { 

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ProUpgradeHelper.dialog.cancel();
	}

}
