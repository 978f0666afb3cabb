/*
 * Shows short toasts through a shared static Context, doing nothing until setContext supplies one.
 */
package app.ui.calendar;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {	
	static Context context;
	
	public static void showToast(String toast) {
		if (context == null) {
			return;
		}
		if (context != null) {
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void setContext(Context c) {
		ToastHelper.context = c;
	}
}
