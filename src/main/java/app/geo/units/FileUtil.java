/*
 * Static helpers for files and folders. copyFile wraps copy and turns its IOException into -1. The
 * two counting methods walk the tree once through scan, adding into one Stats. The name helpers
 * all leave the cleaning to GeoFormat.toSafeName and differ only in how they treat an extension.
 */
package app.geo.units;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: copying, renaming, counting and file names made from user texts.
 */
public class FileUtil {

	/** Replaces the extension after the last '.' of the file name by ext (given without dot). */
	public static String changeExtension(String path, String ext) {
		// The dot counts only when it lies after the last separator; otherwise it belongs to a
		// folder name. For example, "/a.b/run" has its dot at 2 and its separator at 4, so ".gpx"
		// is appended to give "/a.b/run.gpx", while "run.txt" becomes "run.gpx".
		int dot = path.lastIndexOf('.');
		if (dot <= path.lastIndexOf(File.separatorChar))
			return path + "." + ext;
		return path.substring(0, dot + 1) + ext;
	}

	/** Throws when name cannot be used as a file name; the message says why. */
	public static void checkName(String name) throws Exception {
		// Null, empty and blank names fail before the character scan.
		if (name == null || name.trim().length() == 0)
			throw new Exception("Empty file name");
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			// Rejects control characters below space and the listed reserved characters; the
			// message names the first offending one.
			if (ch < ' ' || "\\/:*?\"<>|".indexOf(ch) >= 0)
				throw new Exception("Invalid character '" + ch + "' in file name");
		}
	}

	/**
	 * Copies src to dst byte for byte. FileOutputStream truncates an existing dst, and any
	 * IOException reaches the caller.
	 */
	public static void copy(String src, String dst) throws IOException {
		InputStream in = new FileInputStream(src);
		// The nested try blocks close the output before the input, and close both even when
		// reading or writing fails.
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Copies src to dst; 0 on success, -1 when the copy failed. */
	public static int copyFile(String src, String dst) {
		try {
			copy(src, dst);
			return 0;
		} catch (IOException e) {
			// The caller learns only -1; the reason goes to the stack trace.
			e.printStackTrace();
			return -1;
		}
	}

	/** 0 when renamed, -1 otherwise. */
	public static int renameFile(String from, String to) {
		return new File(from).renameTo(new File(to)) ? 0 : -1;
	}

	/** misses: number of files below dir, counted recursively. */
	public static Stats countFiles(File dir) {
		// Gives the same walk and result as scanDirectory.
		return scanDirectory(dir);
	}

	/** timestamp: total bytes, misses: number of files below dir, counted recursively. */
	public static Stats scanDirectory(File dir) {
		// One Stats is filled by the whole recursive walk.
		Stats stats = new Stats();
		scan(dir, stats);
		return stats;
	}

	private static void scan(File dir, Stats stats) {
		// listFiles gives null when dir is not a readable folder, so a plain file or a missing
		// path adds nothing.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		// Folders themselves are not counted. Each file adds one to misses and its length to
		// timestamp. For example, a folder holding a 100-byte file and a sub folder with a 50-byte
		// file yields misses 2 and timestamp 150.
		for (File f : files) {
			if (f.isDirectory()) {
				scan(f, stats);
			} else {
				stats.misses++;
				stats.timestamp += f.length();
			}
		}
	}

	/** Deletes the file, or the folder with everything below it. */
	public static void deleteRecursively(File f) {
		// Children are deleted first because File.delete removes only empty folders. For a plain
		// file listFiles is null, so only the file itself is deleted.
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) deleteRecursively(files[i]);
		f.delete();
	}

		public static void ensureDirectory(String path) {
		// mkdirs also creates missing parent folders; its result is not checked, so an existing
		// folder passes quietly.
		new File(path).mkdirs();
	}

	/** A name for an export file; the caller adds the extension. */
	public static String toFileName(String name) {
		// Uses the same cleaning as toSafeFileName: both pass the whole text to
		// GeoFormat.toSafeName.
		return GeoFormat.toSafeName(name);
	}

	/** A name for a route file; the caller adds the extension. */
	public static String toSafeFileName(String title) {
		return GeoFormat.toSafeName(title);
	}

	/** Like toFileName, for a name that already ends in its extension: the last '.' is kept. */
	public static String safeFileName(String nameWithExt) {
		// Only the part before the last dot is cleaned, so "run 1.gpx" keeps its ".gpx" unchanged.
		// Without a dot, the whole name is cleaned.
		int dot = nameWithExt.lastIndexOf('.');
		if (dot < 0)
			return GeoFormat.toSafeName(nameWithExt);
		return GeoFormat.toSafeName(nameWithExt.substring(0, dot)) + nameWithExt.substring(dot);
	}
}
