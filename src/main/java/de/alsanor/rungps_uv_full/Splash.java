/*
 * Shows a title-less splash screen labelled with the app name, AppCore's version string and its
 * launchCount as the build number. It then posts two runnables to a main-thread Handler, which
 * fire 3000 ms and 6000 ms later.
 */
package de.alsanor.rungps_uv_full;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import app.config.AppConfig;

import app.core.AppCore;

public class Splash extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		TextView logo = (TextView)findViewById(R.id.splash_logo);
		logo.setText(AppConfig.appName + " " + AppCore.VERSION 
				+ " build " + AppCore.launchCount);
		
		new Handler().postDelayed(new SplashFinishRunnable(this), 3000);
		new Handler().postDelayed(new SplashCloseRunnable(this), 6000);
	}
}
