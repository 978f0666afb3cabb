/*
 * Loads two semicolon-separated strings from Strings.d when the class loads, splits them, and
 * pairs them by position into a code-to-name map and a name-to-code map. forwardLookup and
 * reverseLookup read those maps and return null for unknown keys. toSortedNames maps an array of
 * codes to a sorted list of names.
 */
package app.geo.units;

import android.util.Log;

import app.config.AppConfig;
import app.text.Strings;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AltLanguageCodes {

	static Map forwardMap = new HashMap();

	static Map reverseMap = new HashMap();

	static boolean initialized = false;

	static {
		if (!initialized) {
			String codes;
			String names;

			codes = Strings.d(727);
			names = Strings.d(728);

			String codeArray[] = GeoFormat.splitString(codes, ';');
			String nameArray[] = GeoFormat.splitString(names, ';');

			// Element i of the code list is paired with element i of the name list, so both
			// strings must list their entries in the same order.
			for (int i = 0; i < codeArray.length; i++) {
				String code = codeArray[i];
				String name = nameArray[i];

				forwardMap.put(code, name);
				reverseMap.put(name, code);
			}
		}
		initialized = true;
	}

	public static String reverseLookup(String language) {
		return (String) reverseMap.get(language);
	}

	public static String forwardLookup(String languageCode) {
		return (String) forwardMap.get(languageCode);
	}

	/**
	 * Codes with no name are dropped and repeated names are kept once, so codes {A, B} that both
	 * map to "X" give ["X"].
	 */
	public static String[] toSortedNames(String[] codeArray) {
		List result = new LinkedList();
		for (int i = 0; i < codeArray.length; i++) {
			String name = forwardLookup(codeArray[i]);
			if (name != null) {
				if (!result.contains(name)) {
					result.add(name);
				} else {
					Log.d(AppConfig.appName, "language code " + codeArray[i] + " not found");
				}
			}
		}
		Collections.sort(result);
		return (String[]) result.toArray(new String[0]);
	}
}
