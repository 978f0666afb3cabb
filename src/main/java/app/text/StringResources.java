/*
 * Holds the voice-language texts in one static array that getString and get read through the
 * shared lookup of Strings. init and notifyChange replace the whole array in a single assignment,
 * so a reader sees either the old table or the new one.
 */
package app.text;

import android.content.res.Resources;

/**
 * The voice-language string table (the texts that are spoken), looked up by number like
 * {@link Strings}. A number with no text gives the marker "~" + id, never null.
 */
public class StringResources {

	/**
	 * Starts empty, so lookups made before init give the marker instead of failing.
	 */
	private static volatile String[] table = new String[0];
	private static Resources resources;

	public static String getString(int id) {
		return Strings.lookup(table, id);
	}

	public static String get(int id) {
		return getString(id);
	}

	/** Makes a table of count entries for the voice language; no text source is in the tree. */
	public static void init(int count) {
		table = new String[count];
	}

	/** The voice language changed: a new table is published in one step. */
	public static void notifyChange(int count) {
		init(count);
	}

	public static void setResources(Resources r) {
		resources = r;
	}
}
