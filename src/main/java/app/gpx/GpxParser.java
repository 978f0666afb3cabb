/*
 * Holds one track's data for GPX in both directions. For writing, the setters fill the points and
 * optional parallel lists, which write joins by point index into wpt, trk, trkseg and trkpt
 * elements. For reading, parseFile replaces points and waypoints and picks a name and description.
 * load adds a bounding box on top of parseFile. The XML tree comes from XmlElement, and write
 * hands it to u.l0 with the file name.
 */
package app.gpx;

import android.support.v4.media.session.u;
import app.config.AppConfig;
import app.location.model.GeoPoint;
import app.places.search.Waypoint;
import app.xml.XmlElement;

import java.io.FileReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Reads and writes GPX files: one track (segments, times, speeds, heart rates, powers) and
 * waypoints. Heart rate and speed go into the Garmin TrackPointExtension, power into a plain
 * power extension element.
 */
public class GpxParser {

	private String name, description;
	/**
	 * Starts empty, so write produces a file without a track until points are set; parseFile
	 * replaces it.
	 */
	private Vector<GeoPoint> points = new Vector<GeoPoint>();
	/**
	 * timestamps, speeds, segmentStarts, heartRates and powers are optional: null leaves the
	 * matching element out of every point. When set, each list is read at the point's index, so it
	 * must hold at least as many entries as there are points.
	 */
	private Vector<Long> timestamps;
	private Vector<Double> speeds;
	private ArrayList<Integer> segmentStarts, heartRates, powers;
	private Vector<Waypoint> waypoints = new Vector<Waypoint>();
	/**
	 * Filled only by load.
	 */
	private GeoPoint upperLeft, lowerRight;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setPoints(Vector<GeoPoint> points) {
		this.points = points;
	}

	/** The track and route points in file order. */
	public Vector getPoints() {
		return points;
	}

	/** Times of the points in ms. */
	public void setTimestamps(Vector<Long> timestamps) {
		this.timestamps = timestamps;
	}

	/** Speeds of the points in m/s. */
	public void setSpeeds(Vector<Double> speeds) {
		this.speeds = speeds;
	}

	/** Indices into the points where a new track segment starts. */
	public void setSegmentStarts(ArrayList<Integer> segmentStarts) {
		this.segmentStarts = segmentStarts;
	}

	/** Heart rates of the points in bpm. */
	public void setHeartRates(ArrayList<Integer> heartRates) {
		this.heartRates = heartRates;
	}

	/** Powers of the points in tenths of a watt. */
	public void setPowers(ArrayList<Integer> powers) {
		this.powers = powers;
	}

	public Vector getWaypoints() {
		return waypoints;
	}

	/** @return null on success, else the error text */
	public String write(String fileName) {
		// The literal 'Z' is correct only because the next line sets the format's zone to UTC.
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		XmlElement gpx = new XmlElement();
		gpx.setName("gpx");
		gpx.setAttribute("version", "1.1");
		gpx.setAttribute("creator", AppConfig.appName);
		gpx.setAttribute("xmlns", "http://www.topografix.com/GPX/1/1");
		gpx.setAttribute("xmlns:gpxtpx", "http://www.garmin.com/xmlschemas/TrackPointExtension/v2");

		// Waypoints are written before the track.
		for (Waypoint w : waypoints) {
			XmlElement wpt = point("wpt", w.position);
			wpt.addChild("name", w.name);
			gpx.addChild(wpt);
		}
		// With no points, no trk element is written at all.
		if (!points.isEmpty()) {
			XmlElement trk = new XmlElement();
			trk.setName("trk");
			if (name != null)
				trk.addChild("name", name);
			gpx.addChild(trk);
			XmlElement seg = null;
			for (int i = 0; i < points.size(); i++) {
				// The first point always opens a segment; after that, a point whose index is in
				// segmentStarts opens a new one. For example, 5 points with segmentStarts [0, 3]
				// give one segment of points 0 to 2 and another of points 3 to 4.
				if (seg == null || (segmentStarts != null && segmentStarts.contains(i))) {
					seg = new XmlElement();
					seg.setName("trkseg");
					trk.addChild(seg);
				}
				XmlElement pt = point("trkpt", points.get(i));
				if (timestamps != null)
					pt.addChild("time", time.format(new Date(timestamps.get(i))));
				// One extensions element holds power directly, and heart rate and speed inside the
				// TrackPointExtension.
				if (heartRates != null || speeds != null || powers != null) {
					XmlElement ext = pt.addChild("extensions", null);
					if (powers != null)
						ext.addChild("power", number(powers.get(i) / 10.0));
					if (heartRates != null || speeds != null) {
						XmlElement tpx = ext.addChild("gpxtpx:TrackPointExtension", null);
						if (heartRates != null)
							tpx.addChild("gpxtpx:hr", "" + heartRates.get(i));
						if (speeds != null)
							tpx.addChild("gpxtpx:speed", number(speeds.get(i)));
					}
				}
				seg.addChild(pt);
			}
		}
		try {
			// Any exception while writing becomes the returned text instead of reaching the
			// caller.
			u.l0(gpx, fileName);
		} catch (Exception ex) {
			return ex.getMessage();
		}
		return null;
	}

	/** Reads name, description, track/route points and waypoints of a GPX file. */
	public void parseFile(String fileName) throws Exception {
		XmlElement gpx = new XmlElement();
		FileReader reader = new FileReader(fileName);
		try {
			gpx.parse(reader, 1);
		} finally {
			reader.close();
		}
		// Replaced only after the XML has parsed, so a file that fails to parse leaves the earlier
		// points and waypoints as they were.
		points = new Vector<GeoPoint>();
		waypoints = new Vector<Waypoint>();
		// The first name and description found win. They are looked up directly under gpx, then in
		// metadata, then in each trk or rte in file order.
		name = text(gpx, "name");
		description = text(gpx, "desc");
		XmlElement meta = gpx.getChild("metadata");
		if (meta != null) {
			if (name == null)
				name = text(meta, "name");
			if (description == null)
				description = text(meta, "desc");
		}
		for (XmlElement e : gpx.getChildren()) {
			if (e.getName().equals("wpt")) {
				Waypoint w = new Waypoint();
				w.position = readPoint(e);
				// A waypoint without a name element keeps whatever name a new Waypoint has.
				String n = text(e, "name");
				if (n != null)
					w.name = n;
				waypoints.add(w);
			} else if (e.getName().equals("trk") || e.getName().equals("rte")) {
				if (name == null)
					name = text(e, "name");
				if (description == null)
					description = text(e, "desc");
				for (XmlElement c : e.getChildren()) {
					if (c.getName().equals("rtept"))
						points.add(readPoint(c));
					else if (c.getName().equals("trkseg"))
						for (XmlElement p : c.getChildren())
							if (p.getName().equals("trkpt"))
								points.add(readPoint(p));
				}
			}
		}
	}

	/**
	 * Reads a map calibration file: the corners are the extent of all its points and waypoints.
	 *
	 * @return false if the file cannot be read or holds no position
	 */
	public boolean load(String fileName) {
		try {
			parseFile(fileName);
		} catch (Exception ex) {
			return false;
		}
		// The extent covers track and route points and waypoints alike.
		Vector<GeoPoint> all = new Vector<GeoPoint>(points);
		for (Waypoint w : waypoints)
			all.add(w.position);
		if (all.isEmpty())
			return false;
		upperLeft = new GeoPoint();
		lowerRight = new GeoPoint();
		// The start values lie beyond any real position, so the first point sets all four. For
		// example, points (48.1, 11.5) and (48.3, 11.2) give upperLeft (48.3, 11.2) and lowerRight
		// (48.1, 11.5).
		upperLeft.lat = lowerRight.lon = -Double.MAX_VALUE;
		upperLeft.lon = lowerRight.lat = Double.MAX_VALUE;
		for (GeoPoint p : all) {
			upperLeft.lat = Math.max(upperLeft.lat, p.lat);
			upperLeft.lon = Math.min(upperLeft.lon, p.lon);
			lowerRight.lat = Math.min(lowerRight.lat, p.lat);
			lowerRight.lon = Math.max(lowerRight.lon, p.lon);
		}
		return true;
	}

	public GeoPoint getUpperLeft() {
		return upperLeft;
	}

	public GeoPoint getLowerRight() {
		return lowerRight;
	}

	private static XmlElement point(String tag, GeoPoint p) {
		XmlElement e = new XmlElement();
		e.setName(tag);
		e.setAttribute("lat", number(p.lat));
		e.setAttribute("lon", number(p.lon));
		// NaN altitude means there is none, and then no ele element is written.
		if (!Double.isNaN(p.alt))
			e.addChild("ele", number(p.alt));
		return e;
	}

	private static GeoPoint readPoint(XmlElement e) {
		GeoPoint p = new GeoPoint();
		p.lat = Double.parseDouble(e.getAttribute("lat"));
		p.lon = Double.parseDouble(e.getAttribute("lon"));
		String ele = text(e, "ele");
		// Without an ele child, the altitude keeps the value a new GeoPoint has.
		if (ele != null)
			p.alt = Double.parseDouble(ele);
		return p;
	}

	private static String text(XmlElement parent, String tag) {
		XmlElement e = parent.getChild(tag);
		// Returns null for a missing child, so callers can test for absence.
		return e == null ? null : e.getText();
	}

	/** Plain decimal text that reads back as the same double. */
	static String number(double d) {
		// BigDecimal.valueOf goes through Double.toString, and toPlainString avoids exponent
		// notation: 1.0E-5 is written as "0.000010".
		return BigDecimal.valueOf(d).toPlainString();
	}
}
