/*
 * Lists stored training profiles and checks file names. listTracks scans the profile directory for
 * subfolders whose names start with "trainings" and have at least 15 characters. It opens every
 * file inside as a TrainingProfile, keeps those whose start time lies in the inclusive range, and
 * returns them sorted by start time.
 */
package app.activity2;

import app.settings2.UserProfile;
import app.geo.units.FileUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

public class TrackFiles {

	/** Return null if file name is valid, else the error message */
	public static String validateFileName(String text) {
		String error = null;
		try {
			FileUtil.checkName(text);
		} catch(Exception e) {
			// Any exception from checkName counts as invalid; its message becomes the result.
			error = e.getMessage();
		}
		return error;
	}

	/** Loads the profiles from the "trainings" folders whose start time lies in the given range, sorted by start time */
	public static Vector listTracks(Calendar startTime, Calendar endTime) {
		// A null bound leaves that side open: 0 and Long.MAX_VALUE admit every start time.
		final long minTime = startTime != null? startTime.getTimeInMillis() : 0;
		final long maxTime = endTime != null? endTime.getTimeInMillis() : Long.MAX_VALUE;
		Vector storage = new Vector();
		String root = UserProfile.getProfileDirectory();
		File file = new File(root);
		String[] folders = file.list();
		// File.list returns null when the directory is missing or unreadable, giving an empty
		// result.
		if(folders == null) return storage;
		for(int i=0; i<folders.length; i++) {
			String folder = folders[i];
			if(folder.startsWith("trainings") && folder.length() >= 15) {
				File dir = new File(new StringBuilder(root).append(File.separatorChar).append(folder).toString());
				String[] files = dir.list();
				if(files == null) continue;
				for(int j=0; j<files.length; j++) {
					String profile = files[j];
					TrainingProfile p = new TrainingProfile();
					// Files that fail to open are skipped.
					if(p.open(new StringBuilder(root).append(File.separatorChar).append(folder).append(File.separatorChar).append(profile).toString())) {
						if(p.startTime >= minTime && p.startTime <= maxTime) {
							storage.add(p);
						}
					}
				}
			}
		}
		Collections.sort(storage, new TimeComparator());
		return storage;
	}
}
