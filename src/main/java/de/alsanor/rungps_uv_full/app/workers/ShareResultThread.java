/*
 * Worker that runs the config file migration, dismisses progress, shows a toast titled with string
 * 867 and finally passes the ShareResult to backgroundLightMode.handleShareResult.
 */
package de.alsanor.rungps_uv_full.app.workers;

import app.settings.ConfigFileMigrator;
import app.text.Strings;
import app.base.shared.core.platform.device.ShareResult;
import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

class ShareResultThread extends Thread {
	final MainController app;
	final ShareResult result;

	ShareResultThread(MainController app, ShareResult result) {
		this.app = app;
		this.result = result;
	}

	@Override
	public void run() {
		String migrationResult = ConfigFileMigrator.migrateToNewLocation();

		ProgressUi.dismissProgress();

		// $d is the base directory, $e the migration result
		String message = migrationResult == null ?
									 Strings.getString(869).replace("$d", app.appState.getBaseDir()) :
									 Strings.getString(870).replace("$d", app.appState.getBaseDir())
											 .replace("$e", migrationResult);
		// Turns literal backslash-n pairs from the string table into real line breaks, e.g.
		// "a\\nb" becomes two lines.
		message = message.replace("\\n", "\n");

		String title = Strings.getString(867);

		MapView.getInstance().showToast(title, message);

		app.backgroundLightMode.handleShareResult(result);
	}

}
