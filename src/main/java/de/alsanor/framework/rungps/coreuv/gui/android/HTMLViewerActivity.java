/*
 * Activity that shows one WebView with JavaScript, file access and network loads enabled;
 * ProgressChromeClient drives its progress bar and title, and LinkOverrideClient may close it on a
 * token URL. On first creation the intent data picks the page: file paths containing
 * android_asset/ after their first character are read from a raw resource and loaded as HTML text,
 * other file URIs load directly, and any other scheme loads with the intent type appended as
 * query. A recreated activity restores the saved WebView state instead.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.config.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class HTMLViewerActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sync manager must exist before onResume and onStop call getInstance.
		CookieSyncManager.createInstance(this);
		// Window features must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(webView = new WebView(this));
		webView.setWebChromeClient(new ProgressChromeClient(this));
		webView.setWebViewClient(new LinkOverrideClient(this));

		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setSavePassword(false);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkLoads(false);

		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			Intent intent = getIntent();
			if (intent.getData() != null) {
				Uri data = intent.getData();

				if ("file".equals(data.getScheme())) {
					if (data.getPath().indexOf("android_asset/") > 0) {
						// asset pages are served from the raw resources by file name
						String filename = data.getPath();
						// Only the last path segment, lowercased, names the resource:
						// /android_asset/Help gives help.
						int i = filename.lastIndexOf('/');
						if (i > 0)
							filename = filename.substring(i + 1);
						else
							filename = "";
						filename = filename.toLowerCase();
						int resId = getResources().getIdentifier(filename,
								"raw", AppConfig.packageName);

						InputStream inputStream = getResources()
								.openRawResource(resId);
						InputStreamReader inputreader = new InputStreamReader(
								inputStream);
						StringWriter buffreader = new StringWriter();
						try {
							char[] buf = new char[1024];
							int l;
							while ((l = inputreader.read(buf)) > 0) {
								buffreader.write(buf, 0, l);
							}
						} catch (IOException e) {
							// A read error is logged and whatever text was read so far is still
							// shown.
							Log.e(AppConfig.appName, "HTMLViewer", e);
						}

						String htmlText = buffreader.toString();
						webView.loadDataWithBaseURL(
								"https://www.trackapp.example/", htmlText,
								"text/html", "UTF-8", null);
					} else
						webView.loadUrl(data.toString());
				} else
					webView.loadUrl(intent.getData().toString() + "?"
							+ intent.getType());
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	protected void onSaveInstanceState(Bundle outState) {
		webView.saveState(outState);
	}

	protected void onStop() {
		super.onStop();
		CookieSyncManager.getInstance().stopSync();
		webView.stopLoading();
	}

}
