/*
 * Loads a skin from a zip archive named after the given path. The constructor sets both the static
 * resourcePrefix and skinName to that path. load marks the skin as archived and parses
 * "colors.txt" from the archive into the shared color map. It then runs the base load.
 */
package ui.skin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileSkin extends Skin {

	public FileSkin(String path) {
		resourcePrefix = path;
		skinName = path;
	}

	@Override
	public void load() {
		/* read colors from this archive */
		archived = true;
		// Because archived is already set, ImageManager uses archive lookups from here on. A
		// missing colors.txt keeps the existing colors, and super.load still runs.
		InputStream bis = openEntry("colors.txt");
		if (bis != null) {
			BufferedReader in = null;
			String csv = null;
			try {
				in = new BufferedReader(new InputStreamReader(bis));
				String line;
				StringBuilder sb = new StringBuilder();
				try {
					while ((line = in.readLine()) != null) {
						sb.append(line);
						sb.append('\n');
					}
					csv = sb.toString();
				} catch (IOException ioe) {
					ioe.printStackTrace(); // TODO: we do not show any message here yet
				}	
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioii) {
						ioii.printStackTrace();
					}
				}
			}
			try {
				bis.close();
			} catch (IOException ioi) {
				/* no more use */
			}
			// csv stays null if reading failed, and parseColors then does nothing.
			parseColors(csv);
		}
		super.load();
	}
}
