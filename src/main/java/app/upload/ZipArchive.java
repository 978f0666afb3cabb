/*
 * Writes or reads a ZIP file at the path given at construction using the java.util.zip streams,
 * copying data through an 8 KB buffer. Both methods catch every failure, keep the exception text
 * for getError and return false, so callers must check the result. An archive from addFiles is
 * complete only when it returns true.
 */
package app.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A ZIP file: written from a list of files (training upload, report export) or unpacked (a
 * training sent by the watch).
 */
public class ZipArchive {
	String zipPath;
	String errorMessage;

	public ZipArchive(String zipPath) {
		this.zipPath = zipPath;
	}

	/**
	 * Writes the files, named relative to baseDir, into the archive. With keepPaths the entries keep
	 * those relative names (sub-folders included), else only the bare file name. times maps a name
	 * to its entry time (Long milliseconds); names without one take the file's own time.
	 */
	public boolean addFiles(String baseDir, Vector<String> names, boolean keepPaths, Map times) {
		byte[] buffer = new byte[8192];
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
			for (String name : names) {
				File file = new File(baseDir, name);
				// ZIP names use '/', so local separators are swapped; without keepPaths, two files
				// of the same name in different folders give duplicate entries, which putNextEntry
				// rejects.
				ZipEntry entry = new ZipEntry(keepPaths ? name.replace(File.separatorChar, '/') : file.getName());
				// times must not be null; a name missing from it falls back to the file's
				// modification time.
				Long time = (Long) times.get(name);
				entry.setTime(time != null ? time : file.lastModified());
				out.putNextEntry(entry);
				try (InputStream in = new FileInputStream(file)) {
					for (int n; (n = in.read(buffer)) > 0;)
						out.write(buffer, 0, n);
				}
				out.closeEntry();
			}
			return true;
		} catch (Exception e) {
			errorMessage = e.toString();
			return false;
		}
	}

	/** Unpacks every entry into dir, keeping the entries' folders. */
	public boolean extractTo(String dir) {
		byte[] buffer = new byte[8192];
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
			// The trailing separator stops a sibling folder with a longer name, such as "out2"
			// against "out", from passing the prefix test.
			String base = new File(dir).getCanonicalPath() + File.separator;
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File file = new File(dir, entry.getName());
				// An entry whose name resolves outside dir, for example through "..", aborts the
				// whole extraction; files already written stay in place.
				if (!(file.getCanonicalPath() + File.separator).startsWith(base))
					throw new IOException("Entry outside target folder: " + entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made for every file entry, because an archive need not list
				// its folders as entries.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					for (int n; (n = in.read(buffer)) > 0;)
						out.write(buffer, 0, n);
				}
			}
			return true;
		} catch (Exception e) {
			errorMessage = e.toString();
			return false;
		}
	}

	public String getError() {
		return errorMessage;
	}
}
