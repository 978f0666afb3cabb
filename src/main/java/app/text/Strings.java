/*
 * Keeps the display-language texts in one static array that every getter reads through lookup,
 * which StringResources also uses. init swaps in a new array whose entries are all unset.
 */
package app.text;

import android.content.res.Resources;

/**
 * The display-language string table, looked up by number. The texts are not part of this
 * source tree: a number with no text gives the marker "~" + id, never null, also before init.
 */
public class Strings {

	/**
	 * volatile, so a table published by init on one thread is seen by lookups on other threads.
	 */
	private static volatile String[] table = new String[0];
	private static Resources resources;

	public static String getString(int id) {
		return lookup(table, id);
	}

	/** The text of a number in a table, else the marker. */
	static String lookup(String[] t, int id) {
		// Negative or too-large ids and unset entries all reach the marker: id 5 in a 3-entry
		// table gives "~5".
		String s = id >= 0 && id < t.length ? t[id] : null;
		return s != null ? s : "~" + id;
	}

	public static String get(int id) {
		return getString(id);
	}

	public static String text(int id) {
		return getString(id);
	}

	public static String d(int id) {
		return getString(id);
	}

	/** Makes a table of count entries for the text language; no text source is in the tree. */
	public static void init(int count) {
		table = new String[count];
	}

	public static void setResources(Resources r) {
		resources = r;
	}
}
