/*
 * Builds a TCX XML tree from a TrainingProfile and serializes it, splitting the recorded entries
 * into laps. build walks getLaps in order. Each writeLap call consumes entries from the current
 * index up to and including the next Lap marker, then returns where the next lap begins, and a
 * final snapshot lap from newSnapshot takes whatever entries remain. Only Position entries become
 * trackpoints, and trackpointCount accumulates across all laps and is never reset, so each
 * conversion needs a new instance for the count to describe one activity.
 */
package app.fensanex;

import app.activity.MetCalculator;
import app.activity2.Lap;
import app.activity2.PointType;
import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.config.AppConfig;
import app.core.AppCore;
import app.settings2.UserProfile;
import app.xml.XmlElement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Garmin Training Center exchange format exporter class
 */
public class TcxWriter {
 	/**
 	 * The 'Z' in the pattern is a literal, so timestamps are correct UTC only after build sets the
 	 * UTC zone.
 	 */
 	final SimpleDateFormat timeFormat;

	/**
	 * Read by the uploader after toXml to detect an activity with no positions.
	 */
	private int trackpointCount = 0;

	/**
	 * Writes lap totals, then trackpoints from start until a Lap marker or the end of data.
	 * Returns the index after the marker, or data.size(). A lap without positions is dropped, but
	 * its entries are still consumed.
	 */
	private int writeLap(Lap lap, XmlElement root, Vector<TrackPoint> data, int start, String sport) {
		XmlElement tag;

		XmlElement xmllap = new XmlElement();
		xmllap.setName("Lap");

		tag = new XmlElement();
		tag.setName("TotalTimeSeconds");
		// elapsedTime is in milliseconds; 90500 becomes "90.500000000".
		tag.setText(formatDecimal((double) lap.elapsedTime / 1000f));
 		xmllap.addChild(tag);

		tag = new XmlElement();
		tag.setName("DistanceMeters");
		tag.setText(formatDecimal(lap.distance));
 		xmllap.addChild(tag);

		tag = new XmlElement();
		tag.setName("MaximumSpeed");
		tag.setText(formatDecimal(lap.maxSpeed));
 		xmllap.addChild(tag);

		tag = new XmlElement();
		tag.setName("Calories");
        UserProfile profile = AppCore.getInstance().getUserProfile();
        MetCalculator calculator = new MetCalculator();
        // Lap time is passed as whole seconds; 90500 ms truncates to 90.
        double calories = calculator.calculateCalories(sport,
                lap.distance, (int)(lap.elapsedTime / 1000), lap.ascent, profile.weight,
                lap.avgHeartRate, profile.isFemale, profile.age);
		// The calculator's result is divided by 1000, so 250000 is written as "250.000000000".
		tag.setText(formatDecimal(calories / 1000.0));
		xmllap.addChild(tag);

        // Values of 30 or below are treated as no reading and the element is left out.
        if (lap.avgHeartRate > 30) {
		    tag = new XmlElement();
		    tag.setName("AverageHeartRateBpm");
 		    xmllap.addChild(tag);
		    XmlElement value = new XmlElement();
		    value.setName("Value");
		    value.setText(String.valueOf((int) Math.round(lap.avgHeartRate)));
 		    tag.addChild(value);
        }

        if (lap.maxHeartRate > 30) {
		    tag = new XmlElement();
		    tag.setName("MaximumHeartRateBpm");
 		    xmllap.addChild(tag);
		    XmlElement value = new XmlElement();
		    value.setName("Value");
		    value.setText(String.valueOf((int) Math.round((double) lap.maxHeartRate)));
 		    tag.addChild(value);
        }

		tag = new XmlElement();
		tag.setName("Intensity");
		tag.setText("Active");
 		xmllap.addChild(tag);

		tag = new XmlElement();
		tag.setName("TriggerMethod");
		tag.setText("Location");
 		xmllap.addChild(tag);

		XmlElement track = new XmlElement();
		track.setName("Track");

		boolean first = true;
		int count = 0;

		int index;
		TrackPoint point = null;
		// index is declared outside the loop so its final value can be returned to the next call.
		for (index = start; index < data.size(); index ++) {
			point = data.get(index);

			if (point.type == PointType.Lap) {
				// Stepping past the marker keeps the next call from stopping on the same marker
				// and producing only empty laps.
				index ++;  // the next lap starts after the lap marker
				break;
			}

			// Non-position entries are consumed without output.
			if (point.type != PointType.Position)
				continue;

			if (first) {
				// StartTime comes from the first position point only.
				xmllap.setAttribute("StartTime", timeFormat.format(new Date(point.timestamp)));
				first = false;
			}
			count ++;
			trackpointCount ++;

			// Create trackpoint

			XmlElement trackpoint = new XmlElement();
			trackpoint.setName("Trackpoint");

			tag = new XmlElement();
			tag.setName("Time");
			tag.setText(timeFormat.format(new Date(point.timestamp)));
			trackpoint.addChild(tag);

			tag = new XmlElement();
			tag.setName("Position");
			XmlElement tag1 = new XmlElement();
			tag1.setName("LatitudeDegrees");
			tag1.setText(formatDecimal(point.position.lat));
			tag.addChild(tag1);
			tag1 = new XmlElement();
			tag1.setName("LongitudeDegrees");
			tag1.setText(formatDecimal(point.position.lon));
			tag.addChild(tag1);
			trackpoint.addChild(tag);

			tag = new XmlElement();
			tag.setName("AltitudeMeters");
			tag.setText(formatDecimal(point.position.alt));
			trackpoint.addChild(tag);

			tag = new XmlElement();
			tag.setName("DistanceMeters");
			tag.setText(formatDecimal(point.distance));
			trackpoint.addChild(tag);

            if (point.heartRate > 30) {
			    tag = new XmlElement();
			    tag.setName("HeartRateBpm");
			    trackpoint.addChild(tag);
			    tag1 = new XmlElement();
			    tag1.setName("Value");
			    tag1.setText(String.valueOf(point.heartRate));
			    tag.addChild(tag1);
            }

            if (point.cadenceTenths > 0) {
			    tag = new XmlElement();
			    tag.setName("Cadence");
			    trackpoint.addChild(tag);
			    tag1 = new XmlElement();
			    tag1.setName("Value");
			    // Integer division by 20, so 1700 is written as 85.
			    tag1.setText(String.valueOf(point.cadenceTenths / 20));
			    tag.addChild(tag1);
            }

			track.addChild(trackpoint);
		}

		xmllap.addChild(track);

		// trackpointCount has already been incremented even for laps that end up here.
		if (count > 0)  // do not write empty laps
			root.addChild(xmllap);

		return index;
	}

	/**
	 * timeFormat starts in the device's default zone; build switches it to UTC.
	 */
	public TcxWriter() {
		TimeZone tz = TimeZone.getDefault();
		timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	}

    /**
     * Always nine fractional digits with a '.' separator, regardless of device locale; 1.5 becomes
     * "1.500000000".
     */
    public static String formatDecimal(double x) {
        return String.format(Locale.ENGLISH, "%.9f", x);
    }

    /**
     * Sets the UTC zone on timeFormat before any timestamp is formatted, then adds the root, one
     * activity and its laps, followed by creator and author blocks with fixed values.
     */
    public XmlElement build(TrainingProfile data) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		timeFormat.setTimeZone(tz);

		XmlElement tag = null, tag1;
		XmlElement root = new XmlElement();
		root.setName("TrainingCenterDatabase");
		root.setAttribute("xmlns", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2");
		root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("xsi:schemaLocation", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd");

		XmlElement acts = new XmlElement();
		acts.setName("Activities");
		root.addChild(acts);

		XmlElement activity = new XmlElement();
		activity.setName("Activity");
		String sport;
		// Any sport string other than these four maps to "Other".
		if ("running".equals(data.sport))
			sport = "Running";
		else if ("cycling".equals(data.sport) || "mountainbiking".equals(data.sport) || "race-biking".equals(data.sport))
		    sport = "Biking";
		else
			sport = "Other";
		activity.setAttribute("Sport", sport);
		acts.addChild(activity);

		// getName2 must not return null because its length is read. A name of "Morning run" with
		// description "Easy" becomes "Morning run. Easy"; the separator is added only when both
		// parts are non-empty.
		String notes = data.getName2();
		if (notes.length() > 0 && data.description != null && data.description.length() > 0)
			notes += ". ";
		if (data.description != null)
			notes += data.description;
		if (!notes.isEmpty()) {
			tag = new XmlElement();
			tag.setName("Notes");
			tag.setText(notes);
			activity.addChild(tag);
		}

		tag = new XmlElement();
		tag.setName("Id");
		// The activity Id is its start time in the same UTC format as the trackpoints.
		tag.setText(timeFormat.format(new Date(data.startTime)));
		activity.addChild(tag);

		int start = 0;
		// start carries the entry index from one lap to the next.
		for (Lap lap : (Vector<Lap>) data.getLaps())
		    start = writeLap(lap, activity, data.getEntries(), start, sport);

		// The snapshot lap covers the entries after the last Lap marker.
		Lap lastLap = data.newSnapshot();
		writeLap(lastLap, activity, data.getEntries(), start, sport);

		XmlElement creator = new XmlElement();
		creator.setName("Creator");
		creator.setAttribute("xsi:type", "Device_t");
		tag = new XmlElement();
		tag.setName("Name");
		tag.setText("Trackhub.example Server");
		creator.addChild(tag);
		tag = new XmlElement();
		tag.setName("UnitId");
		tag.setText("8762387466");
		creator.addChild(tag);
		tag = new XmlElement();
		tag.setName("ProductID");
		tag.setText("897287");
		creator.addChild(tag);
		tag1 = new XmlElement();
		tag1.setName("Version");
		creator.addChild(tag1);
		tag = new XmlElement();
		tag.setName("VersionMajor");
		tag.setText("2");
		tag1.addChild(tag);
		tag = new XmlElement();
		tag.setName("VersionMinor");
		tag.setText("60");
		tag1.addChild(tag);
		tag = new XmlElement();
		tag.setName("BuildMajor");
		tag.setText("0");
		tag1.addChild(tag);
		tag = new XmlElement();
		tag.setName("BuildMinor");
		tag.setText("0");
		tag1.addChild(tag);
		activity.addChild(creator);

		// Attached to the root after Activities rather than inside the activity, with
		// AppCore.launchCount as BuildMajor.
		XmlElement author = new XmlElement();
		author.setName("Author");
		author.setAttribute("xsi:type", "Application_t");
		tag = new XmlElement();
		tag.setName("Name");
		tag.setText(AppConfig.appName);
		author.addChild(tag);
		tag = new XmlElement();
		tag.setName("Build");
		tag1 = new XmlElement();
		tag1.setName("Version");
		tag.addChild(tag1);
		author.addChild(tag);
		tag = new XmlElement();
		tag.setName("VersionMajor");
		tag.setText("3");
		tag1.addChild(tag);
		tag = new XmlElement();
		tag.setName("VersionMinor");
		tag.setText("0");
		tag1.addChild(tag);
		tag = new XmlElement();
		tag.setName("BuildMajor");
		tag.setText(String.valueOf(AppCore.launchCount));
		tag1.addChild(tag);
		tag = new XmlElement();
		tag.setName("BuildMinor");
		tag.setText("0");
 		tag1.addChild(tag);
		tag = new XmlElement();
		tag.setName("LangID");
		tag.setText("EN");
 		author.addChild(tag);
		tag = new XmlElement();
		tag.setName("PartNumber");
		tag.setText("001-B8584-00");
 		author.addChild(tag);
		root.addChild(author);

		return root;
    }

	public int getTrackpointCount() { return trackpointCount; }

	/**
	 * Any exception while building or serializing becomes "ERROR: " plus its message, which upload
	 * checks for.
	 */
	public String toXml(TrainingProfile data) {
		try {
			XmlElement root = build(data);
			return root.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
			return "ERROR: "+e.getMessage();
		}
	}
}
