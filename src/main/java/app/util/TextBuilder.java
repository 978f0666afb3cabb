/*
 * Gathers small static helpers. Factories return a new StringBuilder seeded with one to three
 * texts, and joiners return a String. The id forms append Strings.getString(id) and a suffix, and
 * the path forms append a separator and a name. Others append the base folder, check whether a
 * file exists, centre one integer inside another or set one profile value. Forms that take a
 * builder change it in place and return its whole content, so repeated calls on one builder build
 * up a text. A null builder fails on its first append, while a null String argument is written as
 * the text "null".
 */
package app.util;

import java.io.File;

import app.core.AppCore;
import app.settings2.UserProfile;
import app.text.Strings;

/**
 * Static helpers that build texts, labels and file paths. The id forms append the text of the id
 * (and a suffix) to the builder they are given, so callers can go on using that builder, and
 * return its whole content.
 */
public class TextBuilder {

	// new builders holding a start text

	public static StringBuilder newBuilder(String s) {
		// Copies s into a new builder, so later appends never change s; a null s makes the
		// constructor throw.
		return new StringBuilder(s);
	}

	public static StringBuilder builderOf(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder builder(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder builderWith(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder create(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder of(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder start(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder startBuilder(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder startText(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder startWith(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder withPrefix(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder builderFrom(String a, String b) {
		// builderFrom("a", "b") gives a builder holding "ab" that is still open for more appends.
		return new StringBuilder(a).append(b);
	}

	public static StringBuilder builderWithPair(String a, String b) {
		return new StringBuilder(a).append(b);
	}

	public static StringBuilder joinText(String a, String b, String c) {
		return new StringBuilder(a).append(b).append(c);
	}

	public static StringBuilder joinToBuilder(String a, String b, String c) {
		return new StringBuilder(a).append(b).append(c);
	}

	public static StringBuilder buildTitle(String a, String b, String c) {
		return new StringBuilder(a).append(b).append(c);
	}

	// joining texts

	public static String concat(String a, String b) {
		// Returns a String, while the three-text overload below returns a StringBuilder, so the
		// result type depends on how many arguments are passed.
		return a + b;
	}

	public static StringBuilder concat(String a, String b, String c) {
		return new StringBuilder(a).append(b).append(c);
	}

	public static String concat(StringBuilder sb, String a, String b) {
		// Appends to sb itself: with sb "x" and the texts "y" and "z", the call returns "xyz" and
		// sb now holds "xyz" as well.
		return sb.append(a).append(b).toString();
	}

	public static String join(String a, String b) {
		return a + b;
	}

	public static String join(String a, String b, String c) {
		return a + b + c;
	}

	public static String join(StringBuilder sb, String a, String b) {
		return sb.append(a).append(b).toString();
	}

	public static String join(StringBuilder sb, char sep, String name) {
		// sep is a char, so it is appended as one character and not as its number.
		return sb.append(sep).append(name).toString();
	}

	public static String surround(StringBuilder sb, String a, String b) {
		return sb.append(a).append(b).toString();
	}

	public static String finishPath(StringBuilder sb, String a, String b) {
		return sb.append(a).append(b).toString();
	}

	public static String withExtension(String name, String ext) {
		return name + ext;
	}

	public static String indexedKey(String s, int n) {
		// The number is written in decimal: indexedKey("col", 3) gives "col3".
		return s + n;
	}

	public static String appendText(String a, String b) {
		return a + b;
	}

	// file paths: separator and name appended to the builder

	public static String appendAndBuild(StringBuilder sb, char sep, String name) {
		// The separator is added even if sb already ends with one, so sb "a/" with '/' and "b"
		// gives "a//b".
		return sb.append(sep).append(name).toString();
	}

	public static String appendPath(StringBuilder sb, char sep, String name) {
		return sb.append(sep).append(name).toString();
	}

	public static String appendSeparated(StringBuilder sb, char sep, String name) {
		return sb.append(sep).append(name).toString();
	}

	public static String buildPath(StringBuilder sb, char sep, String name) {
		return sb.append(sep).append(name).toString();
	}

	public static String joinPath(StringBuilder sb, char sep, String name) {
		return sb.append(sep).append(name).toString();
	}

	public static String path(StringBuilder sb, char sep, String name) {
		return sb.append(sep).append(name).toString();
	}

	// id forms: text of the id, then the suffix, appended to sb

	public static String appendText(int id, StringBuilder sb, String suffix) {
		// An id without text appends the marker: id 7 with suffix ": " on an empty sb gives "~7: "
		// when the table has no text for 7.
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String appendText(int id, StringBuilder sb) {
		return sb.append(Strings.getString(id)).toString();
	}

	public static String appendLabel(int id, StringBuilder sb, String suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String buildLabel(int id, StringBuilder sb, String suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String buildLabel(int id, StringBuilder sb, char suffix) {
		// The char suffix is appended as a single character, for example ':'.
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String labelText(int id, StringBuilder sb, String suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String labelWithString(int id, StringBuilder sb, String suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String labelWithChar(int id, StringBuilder sb, char suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String localize(int id, StringBuilder sb, String suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String localizeWithChar(int id, StringBuilder sb, char suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String appendString(int id, StringBuilder sb, String suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String appendChar(int id, StringBuilder sb, char suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String appendEnclosed(int id, StringBuilder sb, char suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String buildCharLabel(int id, StringBuilder sb, char suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String wrapResource(int id, StringBuilder sb, String suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static String appendResource(int id, StringBuilder sb, String suffix) {
		return sb.append(Strings.getString(id)).append(suffix).toString();
	}

	public static void appendTo(int id, StringBuilder sb, String suffix) {
		// Unlike the forms above, it returns nothing, and the caller reads the result from sb.
		sb.append(Strings.getString(id)).append(suffix);
	}

	public static void localizeInto(int id, StringBuilder sb, String suffix) {
		sb.append(Strings.getString(id)).append(suffix);
	}

	public static String unitText(int id, StringBuilder sb) {
		// There is no suffix: only the text of the id is appended.
		return sb.append(Strings.getString(id)).toString();
	}

	public static String buildString(int id, StringBuilder sb) {
		return sb.append(Strings.getString(id)).toString();
	}

	public static String appendRes(int id, StringBuilder sb) {
		return sb.append(Strings.getString(id)).toString();
	}

	public static String finishLabel(int id, StringBuilder sb) {
		return sb.append(Strings.getString(id)).toString();
	}

	public static String format(int id, String s) {
		// The text goes after s: format(3, "x") gives "x" followed by the text of 3.
		return s + Strings.getString(id);
	}

	public static String formatQuery(int id, String s, char c) {
		return s + Strings.getString(id) + c;
	}

	// value rows: prefix, value and suffix appended to the target

	public static void appendValue(StringBuilder prefix, int v, String suffix, StringBuilder target) {
		// prefix is changed as well, because v and suffix are appended to it before it is copied
		// into target, so reusing one prefix repeats the earlier values.
		target.append(prefix.append(v).append(suffix));
	}

	public static void appendLabeledValue(StringBuilder prefix, int v, String suffix, StringBuilder target) {
		target.append(prefix.append(v).append(suffix));
	}

	public static void appendRow(StringBuilder prefix, int v, String suffix, StringBuilder target) {
		target.append(prefix.append(v).append(suffix));
	}

	// base folder of the app's files

	public static void appendBaseDir(StringBuilder sb) {
		// Appends what getBaseDir returns with no separator, so a path form has to add the next
		// separator.
		sb.append(AppCore.getInstance().getBaseDir());
	}

	public static void appendBaseDirectory(StringBuilder sb) {
		sb.append(AppCore.getInstance().getBaseDir());
	}

	public static void appendDataDir(StringBuilder sb) {
		sb.append(AppCore.getInstance().getBaseDir());
	}

	public static void appendStorageRoot(StringBuilder sb) {
		sb.append(AppCore.getInstance().getBaseDir());
	}

	public static void prepare(StringBuilder sb) {
		sb.append(AppCore.getInstance().getBaseDir());
	}

	public static boolean fileExists(String path) {
		// Also true for folders, since File.exists does not tell files and folders apart.
		return new File(path).exists();
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean hasText(String path) {
		// Tests only that the path exists, as the two methods above do, and does not look at the
		// content.
		return new File(path).exists();
	}

	// centring: (outer - inner) / div + offset

	public static int align(int outer, int inner, int div, int offset) {
		// Integer division truncates toward zero: align(100, 31, 2, 4) gives 69 / 2 = 34, plus 4 =
		// 38; a difference of -5 with div 2 gives -2; div 0 throws ArithmeticException.
		return (outer - inner) / div + offset;
	}

	public static int center(int outer, int inner, int div, int offset) {
		return (outer - inner) / div + offset;
	}

	public static int centerOffset(int outer, int inner, int div, int offset) {
		return (outer - inner) / div + offset;
	}

	public static int baselineFor(int outer, int inner, int div, int offset) {
		return (outer - inner) / div + offset;
	}

	public static void storeBoolean(String prefix, boolean v, UserProfile p, String key) {
		// Stores the boolean as text after prefix: prefix "v=" and true give "v=true".
		p.setExtendedParameter(key, prefix + v);
	}
}
