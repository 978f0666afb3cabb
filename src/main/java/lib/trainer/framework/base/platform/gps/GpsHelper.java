/*
 * Stores the activity given to init in a static field, replacing any earlier one.
 */
package lib.trainer.framework.base.platform.gps;

import android.app.Activity;

/**
 * Keeps the activity that location prompts are shown on.
 */
public class GpsHelper {

	static Activity activity;

	public static void init(Activity a) {
		activity = a;
	}
}
