/*
 * Main activity that starts the app. It fills AppConfig globals and static resource holders, shows
 * the splash once per process, records version and license trial data, installs the drawing view,
 * initializes the GPS, music, speech and upload helpers, and starts TrainerUVService. Location and
 * storage permissions gate the delayed refresh and the creation of a persisted id; when both are
 * granted later, onRequestPermissionsResult creates the id and connects GPS. onPause saves the
 * tracker, profile and settings, and onDestroy stops the service only when no training stopwatch
 * is running.
 */
package de.alsanor.rungps_uv_full;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.u;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.config.AppConfig;
import app.core.AppCore;
import app.settings.AppSettings;
import app.settings.StoragePaths;
import app.crash.CrashHandler;
import app.steps.StepCounter;
import app.gps.ActivityResultDispatcher;
import lib.trainer.framework.base.platform.gps.GpsHelper;
import app.gps.GpsStarter;
import app.gps.PhotoUploadTask;
import app.speech.SpeechSynthesizer;
import app.text.StringResources;
import app.text.Strings;
import lib.trainer.framework.base.platform.battery.BatteryState;
import lib.trainer.framework.base.platform.music.Music;
import lib.trainer.framework.base.platform.init.ActivityInit;
import app.tracking.LiveTracker;
import app.upload.TrackUploader;
import app.dropbox.DropboxExporter;
import app.fit.FitClient;
import license.LicenseChecker;
import help.HelpHost;
import help.HelpLauncher;
import ui.skin.Skin;
import ui.image2.ImageManager;
import d.a.a.a.map.MapView;

import de.alsanor.rungps_uv_full.app.workers.MainController;

import java.io.File;
import java.util.ArrayList;

public class TrainerUV extends Activity implements HelpHost {
	
	/**
	 * Static, so it survives activity recreation and the splash opens only on the first onCreate
	 * in a process.
	 */
	static boolean splashShown = false; 
		
	MapView core = MapView.getInstance();	
	BatteryState lifecycleHelper = new BatteryState();	
	FitClient trainingSession = FitClient.getInstance();	
	DropboxExporter activeServices = DropboxExporter.getInstance();
	
	/**
	 * Non-cancelable dialog built from numbered string resources. The view calls it when the GPS
	 * provider is off.
	 */
	static void showGpsDialog(TrainerUV trainer) {	

		AlertDialog.Builder builder = new AlertDialog.Builder(trainer);
		builder.setMessage(Strings.get(790))
		.setCancelable(false)
		.setPositiveButton(Strings.get(437), new LocationSettingsClickListener(trainer))
		.setNegativeButton(Strings.get(438), new DialogCancelListener(trainer));
		builder.create().show();
	}		
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// Must come before the setContentView call further down, or the window feature request
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// These globals are set before any helper below reads them. Edition 5 also decides the
		// userID branch.
		AppConfig.appName = getResources().getString(R.string.app_name);
		AppConfig.packageName = getApplicationContext().getPackageName();		
		AppConfig.dataFolder = "/Run.GPS/";		
		AppConfig.edition = 5;
		
		StoragePaths.setContext(this);
		
		if(!splashShown)
		{
			splashShown = true;
			Intent i = new Intent(this, Splash.class);
			startActivity(i);
		}
				
		PackageManager pm = getPackageManager();
		PackageInfo pkgInfo;
		try {
			// Looks up the package by this class's Java package name. If no installed package has
			// that name, the exception is printed and VERSION and launchCount keep their previous
			// values. VERSION gets a trailing space.
			pkgInfo = pm.getPackageInfo(this.getClass().getPackage().getName(), 0);
			AppCore.VERSION = pkgInfo.versionName + " ";
			AppCore.launchCount = pkgInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		AppConfig.licenseChecked = false;
		
		Strings.setResources(getResources());
		StringResources.setResources(getResources());		
		Skin.setResources(getResources());
		
		SharedPreferences options = getPreferences(0);
		long userID = options.getLong("userID", 0);
		// With edition fixed at 5, this creates a userID whenever none is stored. commit writes it
		// synchronously, so later launches reuse it.
		if (userID == 0 && AppConfig.edition != 4 ) {
			userID = u.Y();
			SharedPreferences.Editor o = options.edit();
			o.putLong("userID", userID);
			o.commit();
		}
		// The license checker receives two trial anchors: the stored userID and, when the APK file
		// exists, its last-modified time.
		LicenseChecker.setTrialStartA(userID);
		String apk = getPackageCodePath();
		if (apk != null) {
			File file = new File (apk);
			if (file.exists())
				LicenseChecker.setTrialStartB(file.lastModified());
		}
		
		ImageManager.setResources(getResources());
		
		ActivityInit.init(this);		
		
		// The view constructor passes this context to many static helpers, so it runs after the
		// resources and ActivityInit are set up.
		setContentView(new TrainerUV$MyView(this, this));		
							
		Music.init(this);
		GpsStarter.setContext(this);
		TrackUploader.setContext(this);
		GpsHelper.init(this);
		LiveTracker.setActivity(this);
		StepCounter.setThreshold(36);		
		ActivityResultDispatcher.setActivity(this);
		PhotoUploadTask.init(this);
		SpeechSynthesizer.init(this);
		SpeechSynthesizer.setEnabled(true);
		
		try {
			Intent serviceIntent = new Intent(this, TrainerUVService.class);;
			serviceIntent.setAction("com.example.android.apis.FOREGROUND");
			startService(serviceIntent);
		} catch(Exception e) {
			Log.e(AppConfig.appName, "service creation", e);
		}
		
		HelpLauncher.setHost(this);		
		MainController.getInstance().setActivity(this);
		trainingSession.setActivity2(this);
		trainingSession.onCreate(savedInstanceState);
		activeServices.setActivity(this);
		
		// Music-player broadcasts go to SongInfoReceiver. onDestroy unregisters it only on its
		// no-training path.
		IntentFilter f = new IntentFilter();
		f.addAction("com.android.music.metachanged");
		f.addAction("com.android.music.playstatechanged");
		f.addAction("com.android.music.playbackcomplete");
		f.addAction("com.android.music.queuechanged");
		this.registerReceiver(musicReceiver, f);
		
		// Request code 4 is answered in onRequestPermissionsResult. While either permission is
		// missing, the refresh runnable and the id creation are skipped here.
		boolean have_permissions = true;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) 
		{		
		    ArrayList<String> permissions = new ArrayList<String>();
		    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);	
		    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		    have_permissions = false;	
		    
		    ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[0]),
                    4);	
		}
		
		if(have_permissions) {
		    new Handler().postDelayed(
                    new TrainerUVRefreshRunnable(this),
                    1000);
		}
		
		if(have_permissions) {
			loadOrCreateGpsCoreId();
		}
	}
		
	/**
	 * When no tracker exists or its primary stopwatch is idle, the music receiver is unregistered
	 * and the service stopped. During training, only the superclass teardown runs, and a crash
	 * report is filed if the default handler is a CrashHandler.
	 */
	@Override
	protected void onDestroy() {
		if(AppCore.getInstance().getTracker() == null
				|| !AppCore.getInstance().getTracker().getStopwatch().isPrimaryRunning()) {
			super.onDestroy();
			unregisterReceiver(musicReceiver);
			try {
				Intent serviceIntent = new Intent(this, TrainerUVService.class);
				serviceIntent.setAction("com.example.android.apis.BACKGROUND");
				stopService(serviceIntent);	
			} catch(Exception e) {
				Log.e(AppConfig.appName, "service termination", e);
			}
		}
		else {
			if(Thread.getDefaultUncaughtExceptionHandler()
					instanceof CrashHandler) {
				CrashHandler ex = (CrashHandler)Thread.getDefaultUncaughtExceptionHandler();
				ex.reportCrash(Thread.currentThread(),
								null,
								"onDestroy() called while training is running");
			}
			super.onDestroy();
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();		
		lifecycleHelper.register(this);
	}
	
	/**
	 * Enables MapView exactly while the window has focus. Hides the status bar when settings are
	 * loaded and request it.
	 */
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MapView.getInstance().setEnabled(hasFocus);        
        
        AppSettings cache = AppCore.getInstance().getAppSettings();
        if(cache != null) {
	        if(cache.isHideStatusBar()) {        
	            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	        }
        }
    }	
    
    private void showErrorDialog(String message, boolean recheck) {
        new AlertDialog.Builder(TrainerUV.this)
        .setTitle(Strings.get(938))
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.yes,
                new BackgroundLocationClickListener(this, recheck))
                .setIcon(android.R.drawable.stat_sys_warning).show();
    }

    /**
     * Applies only on API 29 and later: if background location is not granted, it shows the
     * warning dialog with recheck set and returns false. Otherwise it returns true.
     */
    public boolean checkBackgroundLocation() {
        if (Build.VERSION.SDK_INT >= 29
	        && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            showErrorDialog(
                    Strings.get(939)
                            + "\n\n"
                            + Strings.get(944)
                            + "\n\n"
                            + Strings.get(940),
                    true);

            return false;
        }
        else {
            return true;
        }
    }
	
	/**
	 * Codes 99, 101 and 102 route to speech, the training session and the result dispatcher. Any
	 * other code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     if (requestCode == 99) {
	          SpeechSynthesizer.setEnabled(true);
	          SpeechSynthesizer.getInstance();
	     }
	     else if(requestCode == 101)
	     {
	    	 trainingSession.onActivityResult(requestCode, resultCode);
	     }
	     else if(requestCode == 102) {
	    	 ActivityResultDispatcher.getInstance().dispatchResult(requestCode, resultCode, data);
	     }
	}	

	/**
	 * Saves state before pausing: the tracker protocol is flushed, the location recorded and the
	 * profile saved, and the configuration saved. Each step is skipped when its object is null.
	 */
	@Override
	protected void onPause() {
		AppCore tc = AppCore.getInstance();
		if (tc.getTracker() != null)
			tc.getTracker().flushProtocol();
		if (tc.getUserProfile() != null)
		{
			tc.recordLocation();
			tc.getUserProfile().save();
		}
		if (tc.getAppSettings() != null)
			tc.getAppSettings().saveConfiguration();

		super.onPause();		
		lifecycleHelper.unregister(this);
	}
	
	private BroadcastReceiver musicReceiver = new SongInfoReceiver(this);
	
	
	/**
	 * A stored id always wins and is copied into AppConfig.version. Otherwise an existing version
	 * is reused, or a 12-character alternating letter-digit string is generated; the result is
	 * then stored.
	 */
	private void loadOrCreateGpsCoreId() {

		SharedPreferences options = getPreferences(0);
		String id = options.getString("gpsCoreID", null);
		if (id != null) {
			AppConfig.version = id;
			return;
		}

		if(AppConfig.version == null) {
			StringBuilder sb = new StringBuilder();
			final String char_ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			final String digit = "0123456789";
			// Builds six letter-digit pairs. If Math.random() returned 0.5 for each pick, every
			// pair would use indexes 12 and 4, giving M4M4M4M4M4M4.
			for (int i = 0; i < 6; i++) {
				sb.append(char_.charAt(
						(int) (Math.random() * 25)));
				sb.append(digit.charAt(
						(int) (Math.random() * 9)));
			}
			AppConfig.version = sb.toString();
		}

		id = AppConfig.version;		
		SharedPreferences.Editor o = getPreferences(0).edit();
		o.putString("gpsCoreID", id);
		o.commit();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 4: {

			// Both grants are required. An empty result from a cancelled request shows nothing;
			// any denial shows the dialog without recheck.
			if (grantResults.length == 2 
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED 
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				
				// On success, the id is created and GPS connected before the background-location
				// check, which may show its own dialog.
				loadOrCreateGpsCoreId();
				AppCore.getInstance().getGpsProvider().connect();
				checkBackgroundLocation();
			} 
			else if(grantResults.length > 0) {
				showErrorDialog(new StringBuilder()
				.append(Strings.get(939))
				.append("\n\n")
				.append(Strings.get(944))
				.append("\n\n")
				.append(Strings.get(940))
				.toString(), false);
			}
			return;
		}

		// Single-permission variant: one grant connects GPS, and a denial shows the same dialog.
		case 5: {

			// If request is cancelled, the result arrays are empty.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				AppCore.getInstance().getGpsProvider().connect();

			} 
			else if(grantResults.length > 0) {
				showErrorDialog(new StringBuilder()
				.append(Strings.get(939))
				.append("\n\n")
				.append(Strings.get(944))
				.append("\n\n")
				.append(Strings.get(940))
				.toString(), false);
			}
		}
		}
	}	
	
	/**
	 * Lets the training session add its state to the bundle that it later receives in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	       super.onSaveInstanceState(outState);
	       trainingSession.onSaveInstanceState(outState);
	}
}
