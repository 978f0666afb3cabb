/*
 * Mirrors WebView loading into the HTMLViewerActivity window as its progress bar and title.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
	final HTMLViewerActivity activity;

	ProgressChromeClient(HTMLViewerActivity activity) {
		this.activity = activity;
	}

	public void onProgressChanged(WebView view, int progress) {
		// WebView reports 0 to 100, while the window progress feature takes 0 to 10000, so 50
		// becomes 5000.
		activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				progress * 100);
		// Cookies are flushed once the page has fully loaded.
		if (progress == 100)
			CookieSyncManager.getInstance().sync();
	}

	public void onReceivedTitle(WebView view, String title) {
		activity.setTitle(title);
	}
}
