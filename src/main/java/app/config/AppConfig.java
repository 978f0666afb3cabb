package app.config;

import android.os.Build;

public class AppConfig
{
	// ### ------------
	// ### BRANDING
	// ### ------------
	public static String appName = "Run.GPS";                       
	public  static String packageName = "com.example.rungps";       
	public  static String dataFolder  =  "/Run.GPS/"; 
	
	
	
	
	// ############ LICENSE DATA ############
	
	public static boolean licenseChecked = false;
	public static boolean licensed = false;
	/**
	 * Read by CrashHandler to pick the edition name in crash reports.
	 */
	public static int edition = 0; // 4 = Light,  5 = Full,   6 = Full Pro, otherwise Trial
	public static int licenseLevel = 0; 
	// 5 = Full,  6 = Full Pro
	
	public static final boolean blackBerry;
	static {
		// Compares the device brand exactly and case-sensitively, once at class load.
		if ("BlackBerry".equals(Build.BRAND)) blackBerry = true;
		else  blackBerry = false;
	}

	
	
	
	// ### ---------------
	// ### URLs
	// ### ---------------

	public static String websiteUrl = "https://www.sports-tracker.example/";
	public static String webBaseUrl = "https://www.sports-tracker.example/";
	
 	public static String orderUrl;

	/**
	 * The device id, set by TrainerUV; the licence key is checked against it.
	 */
	public static String version;
}
