/*
 * Holds one message text and its immediate flag in static fields; show replaces both.
 */
package de.alsanor.rungps_uv_full.ui.account;

/**
 * The message line of the account pages; they clear it as they close. Nothing draws it yet.
 */
class MessageBar {
	static String text = "";
	static boolean immediate;

	static void show(String text, boolean immediate) {
		MessageBar.text = text;
		MessageBar.immediate = immediate;
	}
}
