/*
 * Keeps an ordered list of interval settings, loads it from and saves it to XML files in the
 * intervals directory, and maps elapsed time or covered distance onto the interval that is
 * currently active. The constructor resets to a single default interval and then calls
 * loadIntervals, which replaces the list only after the file parses. findIntervalIndex wraps time
 * or distance around the total of all intervals, so the plan repeats. It stores the seconds or
 * meters left in fields that the getters read. Methods that touch the list lock on the list object
 * itself.
 */
package app.training.intervals;

import android.support.v4.media.session.u;

import app.geo.units.DistanceUnit;
import app.geo.units.GeoFormat;
import app.util.TextBuilder;
import app.xml.XmlElement;

import de.alsanor.framework.rungps.coreuv.gui.android.MessageDialog;

import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the configured intervals manages operations load, save, add and delete
 */
public class IntervalTraining {

	/**
	 * When true, intervals are matched by distance and durations are ignored; when false, they are
	 * matched by seconds and distances are ignored, because each total getter returns 0 for the
	 * inactive mode.
	 */
	boolean distanceMode = false;
	Vector intervals = new Vector();
	String title;
	/**
	 * In time mode this holds the seconds left in the current interval, not a list position;
	 * distance mode sets it to 0.
	 */
	int currentIntervalIndex = 0;
	double remainingDistance = 0.0; // in meters

	public int findIntervalIndex(final int seconds, final double totalDistance) {
		synchronized (intervals) {
			if (distanceMode == false) {
				remainingDistance = 0.0;
				final int total = getTotalDuration();
				if (total == 0)
					return 0;
				// Example: durations 60 and 120 give a total of 180, so seconds 200 wraps to 20,
				// falls in 0..60 and returns 0 with 40 seconds left. Both ends are inclusive, so
				// s=60 matches interval 0 with 0 left.
				final int s = seconds % total; // recycle if needed
				int l = 0;
				int e = 0;
				int i = 0;
				for (final IntervalParams ip : (Vector<IntervalParams>) intervals) {
					l = e;
					e = l + ip.durationSeconds;
					if (s >= l && s <= e) {
						currentIntervalIndex = e - s;
						return i;
					}
					i++;
				}
			} else {
				currentIntervalIndex = 0;
				double total = getTotalDistance();
				// Distances are stored in the user's unit; dividing miles by 0.621371 gives
				// kilometers, and multiplying by 1000 gives meters.
				if (GeoFormat.distanceUnit == DistanceUnit.MILES)
					total = total / 0.621371;
				total *= 1000; // meters
				if (total == 0) // no distance configured
					return 0;
				// Example: intervals of 1.0 and 0.5 km give 1500 m, so 1700 m covered wraps to 200
				// m and returns 0 with 800 m remaining.
				final double s = totalDistance % total; // recycle if needed
				double l = 0.0;
				double e = 0.0;
				int i = 0;
				for (final IntervalParams ip : (Vector<IntervalParams>) intervals) {
					double ald = ip.distance;
					if (GeoFormat.distanceUnit == DistanceUnit.MILES)
						ald = ald / 0.621371;
					ald *= 1000; // meters
					l = e;
					e = l + ald;
					if (s >= l && s <= e) {
						remainingDistance = e - s;
						return i;
					}
					i++;
				}
			}
		}
		// Reached when the list is empty or no range matched.
		return 0;
	}

	public void loadIntervals() {
		synchronized (intervals) {

			final XmlElement xmlDoc = new XmlElement();
			// Only this fixed name is read back, while saveIntervals writes whatever name it is
			// given.
			String f = getIntervalsDirectory() + File.separatorChar
				+ "_current_.iml";
			final File sf = new File(f);
			boolean ok = sf.exists();
			// A missing file keeps the current list, such as the default interval set by reset.
			if (!ok) {
				return;
			}

			try {
				final FileReader sr = new FileReader(f);
				xmlDoc.parse(sr, 1);
			} catch (Exception e) {
				MessageDialog.showMessage("Error reading in interval training file '"
					+ f + "', message: " + e.getMessage());
				return;
			}
			// The list is cleared only after a successful parse, so a read error leaves the
			// previous list intact.
			intervals.clear();

			final Map<String, String> d = xmlDoc.getAttributes();
			title = u.X(d, "title");
			String s = u.X(d, "distanceMode");
			// Only the exact text "true" enables distance mode; an absent or different value gives
			// time mode.
			distanceMode = s == null ? false : (s.equals("true") ? true : false);

			for (final XmlElement e : (Vector<XmlElement>) xmlDoc.getChildren()) {
				// Children with other names are skipped, so a file without interval elements
				// leaves the list empty.
				if ("interval".equals(e.getName())) {
					final Map<String, String> dl = e.getAttributes();
					final IntervalParams il = new IntervalParams();
					il.durationSeconds = u.M(dl, "durationSec");
					il.distance = u.L(dl, "distanceKmOrMi");
					il.minHeartRate = u.W(dl, "minHeartRate");
					il.maxHeartRate = u.W(dl, "maxHeartRate");
					il.minSpeed = u.L(dl, "minSpeed");
					il.maxSpeed = u.L(dl, "maxSpeed");
					intervals.add(il);
				}

			}
		}
	}

	public IntervalTraining() {
		// reset runs first so that a default interval exists when loading finds no file or fails.
		reset();
		loadIntervals();
	}

	/**
	 * @return the path where interval training files are stored
	 */
	public static String getIntervalsDirectory() {
		final StringBuilder sb = new StringBuilder();
		TextBuilder.appendBaseDirectory(sb);
		final String f = TextBuilder.appendAndBuild(sb, File.separatorChar, "intervals");
		File dir = new File(f);
		// Creating the directory here lets both loading and saving rely on it existing.
		if (!dir.exists())
			dir.mkdirs();
		return f;
	}

	public void addInterval() {
		synchronized (intervals) {
			IntervalParams ip = new IntervalParams();
			ip.durationSeconds = 60;
			ip.distance = 1.0;
			intervals.add(ip);
		}
	}

	public IntervalParams getInterval(int x) {
		return (IntervalParams) intervals.elementAt(x);
	}

	public double getRemainingDistance() {
		return remainingDistance;
	}

	public int getCurrentIntervalIndex() {
		return currentIntervalIndex;
	}

	/**
	 * Returns the shared list itself, the same object this class uses as its lock.
	 */
	public Vector getIntervals() {
		return intervals;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The sum is in the user's distance unit, not meters, and is 0 in time mode.
	 */
	public double getTotalDistance() {
		if (distanceMode == false)
			return 0.0;
		double r = 0.0;
		synchronized (intervals) {
			for (final IntervalParams ip : (Vector<IntervalParams>) intervals) {
				r += ip.distance;
			}
		}
		return r;
	}

	public int getTotalDuration() {
		if (distanceMode == true)
			return 0;
		int r = 0;
		synchronized (intervals) {
			for (final IntervalParams ip : (Vector<IntervalParams>) intervals) {
				r += ip.durationSeconds;
			}
		}
		return r;
	}

	public boolean isDistanceMode() {
		return distanceMode;
	}

	public void removeInterval(int row) {
		synchronized (intervals) {
			// row is one-based: row 1 gives index 0, which the check rejects, so the first
			// interval is never removed, and rows past the end are ignored.
			int i = row - 1;
			if (i <= 0 || i >= intervals.size())
				return;
			intervals.remove(i);
		}
	}

	public void reset() {
		title = "";
		distanceMode = false;
		intervals.clear();
		// Leaves exactly one interval, with the IntervalParams defaults.
		intervals.add(new IntervalParams());
	}

	public void saveIntervals(String fileName) {
		final XmlElement xmlDoc = new XmlElement();
		xmlDoc.setName("intervalTraining");
		u.u(xmlDoc, "title", title);
		// Written as "true" or "false" to match the exact comparison in loadIntervals.
		u.u(xmlDoc, "distanceMode", (distanceMode == true ? "true" : "false"));

		synchronized (intervals) {
			for (final IntervalParams ip : (Vector<IntervalParams>) intervals) {
				final XmlElement e = new XmlElement();
				e.setName("interval");
				xmlDoc.addChild(e);
				u.u(e, "durationSec", "" + ip.durationSeconds);
				u.u(e, "distanceKmOrMi", "" + ip.distance);
				u.u(e, "minHeartRate", "" + ip.minHeartRate);
				u.u(e, "maxHeartRate", "" + ip.maxHeartRate);
				u.u(e, "minSpeed", "" + ip.minSpeed);
				u.u(e, "maxSpeed", "" + ip.maxSpeed);
			}
		}

		String f = TextBuilder.appendAndBuild(TextBuilder.builderOf(getIntervalsDirectory()),
				File.separatorChar, fileName);
		
		// Write failures are shown in a dialog and are not passed to the caller.
		try {
			u.l0(xmlDoc, f);
		} catch (Exception e) {
			MessageDialog.showMessage("Error writing to interval training file '" + f
				+ "', message: " + e.getMessage());
		}

	}

	public void setDistanceMode(boolean b) {
		distanceMode = b;
	}

	public void setTitle(String newTitle) {
		title = newTitle;
	}
}
