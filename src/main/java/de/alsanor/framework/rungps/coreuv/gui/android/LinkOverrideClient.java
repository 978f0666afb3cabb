/*
 * Intercepts navigation in HTMLViewerActivity: if FensanexUploader accepts the URL as a token, the
 * activity closes and the load is cancelled; otherwise the WebView loads it normally.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.fensanex.FensanexUploader;

class LinkOverrideClient extends WebViewClient {
	final HTMLViewerActivity activity;

	LinkOverrideClient(HTMLViewerActivity activity) {
		this.activity = activity;
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if ((FensanexUploader.getInstance().storeToken(url))) {
			activity.finish();
			return true;
		}

		return false;
	}
}
