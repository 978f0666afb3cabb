/*
 * Receives battery-changed broadcasts between register and unregister. It stores the level as a
 * percent, and whether the battery is charging or full, in static fields for other code to read.
 */
package lib.trainer.framework.base.platform.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Keeps the device battery level (percent) and charging state current while the activity is
 * resumed.
 */
public class BatteryState extends BroadcastReceiver {

	public static int level;
	public static boolean charging;

	public void register(Activity activity) {
		activity.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public void unregister(Activity activity) {
		activity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int l = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Example: level 37 with scale 50 gives 74. A missing level or a scale of zero or less
		// leaves the previous value, and a missing scale counts as 100.
		if (l >= 0 && scale > 0) level = l * 100 / scale;
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		charging = status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;
	}
}
