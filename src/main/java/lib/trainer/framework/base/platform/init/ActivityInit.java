/*
 * Runs for every activity. The instanceof check means a later activity's call leaves the first
 * handler in place, and that handler keeps the first activity it was given.
 */
package lib.trainer.framework.base.platform.init;

import android.app.Activity;

import app.core.AppCore;
import app.crash.CrashHandler;

/**
 * Per-activity start-up: installs the crash handler as the default handler for uncaught
 * exceptions, once per process.
 */
public class ActivityInit {

	public static void init(Activity activity) {
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler))
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(AppCore.getInstance().getBaseDir(),
					"https://www.crashreports.example/services/logAppError.jsp", activity));
	}
}
