/*
 * Click handler that opens the Play Store listing through ProUpgradeHelper and then cancels the
 * shared upgrade dialog.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.content.DialogInterface;

final class ConfirmDismissListener implements android.content.DialogInterface.OnClickListener { 

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ProUpgradeHelper.openProInPlayStore();
		ProUpgradeHelper.dialog.cancel();
	}

}
