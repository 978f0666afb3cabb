/*
 * Fills a static table from key codes to strings using a '|'-separated string. setKeyMappings
 * reads only its last argument. It maps the first ten pieces to the keys 7 through 16. With fewer
 * than ten pieces it logs the input and leaves the table empty.
 */
package app.ui.keyboard;

import android.util.Log;

import app.config.AppConfig;
import app.ui.container.ComponentGroup;

import java.util.HashMap;
import java.util.Vector;

public class KeyboardView extends ComponentGroup {
	
	static HashMap keyMappings = new HashMap();
	public static void setKeyMappings(String m1, String m2, String m3, String m4, String m5, String m6, String m7, String m8) {
		keyMappings.clear();
		String mapping = m8;
		Vector arr = new Vector();
		// Splitting keeps empty pieces. Example: "a|b||c" gives "a", "b", "", "c", and a trailing
		// '|' adds an empty last piece.
		while(true) {
			int i = mapping.indexOf('|');
			if(i < 0) {
				arr.add(mapping);	
				break;
			}
			arr.add(mapping.substring(0, i));
			mapping = mapping.substring(i+1);
		}
		String[] k = (String[]) arr.toArray(new String[0]);
		if(k.length < 10) {
			Log.e(AppConfig.appName, "UVKeyboard: key mappings: " + m8);
			return;
		}	
		keyMappings.put(new Integer(7), k[0]);
		keyMappings.put(new Integer(8), k[1]);
		keyMappings.put(new Integer(9), k[2]);
		keyMappings.put(new Integer(10), k[3]);
		keyMappings.put(new Integer(11), k[4]);
		keyMappings.put(new Integer(12), k[5]);
		keyMappings.put(new Integer(13), k[6]);
		keyMappings.put(new Integer(14), k[7]);
		keyMappings.put(new Integer(15), k[8]);
		keyMappings.put(new Integer(16), k[9]);
	}

	

	
}
