/*
 * Checks whether Bluetooth LE can be used and caches a positive answer in a static flag. When LE
 * can't be used, it warns the user with a short toast. setContext must be called first. Without a
 * context the feature check is skipped, false is returned and nothing is cached, so a later call
 * after setContext can still succeed.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import app.text.Strings;

@SuppressLint("NewApi")
public abstract class BluetoothLESupport {
	
	protected static Context context = null;
	protected static boolean bluetoothLeSupported = false;
	
	public static boolean isBluetoothLeSupported() {
		
		boolean supported = (android.os.Build.VERSION.SDK_INT >= 18);  // Android >= 4.3

		if(supported)
		{
			supported = bluetoothLeSupported;
			if(supported) return true;
			
			if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
			    bluetoothLeSupported = true;
			    supported = true;
			}
		}
		else supported = false; // LE nicht möglich. Zeige Fehlermeldung/Hinweis
		
		if(!supported) {
		    if(context != null)
		    {
		    	Toast.makeText(context, Strings.getString(819), Toast.LENGTH_SHORT).show();
		    }
		    return false;
		}

		return true;
	}
	
	public static void setContext(Context context)
	{
		BluetoothLESupport.context = context;
	}
}
