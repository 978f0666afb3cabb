/*
 * Gathers stateless static helpers that the sensor, route and drawing code call directly. The
 * typed XML readers all go through X, so any map value, whether an element or a plain object, is
 * first turned into text, and a missing key falls back to a default. The geometry works on a local
 * plane: l projects a geographic point to metres about an origin, m maps it back, and the bearing,
 * turn and segment methods measure on that plane. The haversine distance a is used only where a
 * ground distance between geo points is wanted. The bit helpers keep one order, most significant
 * bit first, so r/s and t/q are inverse pairs.
 */
package android.support.v4.media.session;

import app.core.AppCore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Vector;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import app.location.model.GeoPoint;
import app.location.model.Vector2D;
import app.xml.XmlElement;

/**
 * The app's static helpers: XML values, time, geometry (degrees, metres; plane x east, y north),
 * drawing and bit packing.
 */
public final class u {

	/**
	 * Mean earth radius in metres; a and e use it, while l and m take the radius as a parameter.
	 */
	private static final double EARTH_RADIUS = 6371007.0;

	private u() {
	}

	// ---- XML values: each value is a child element <name>value</name> ----

	/** Appends the child element &lt;name&gt;value&lt;/name&gt; to e. */
	public static void u(XmlElement e, String name, String value) {
		XmlElement child = new XmlElement();
		child.setName(name);
		child.setText(value);
		e.addChild(child);
	}

	/** Writes the document e to the file, after the XML declaration. */
	public static void l0(XmlElement e, String path) throws IOException {
		// The writer is UTF-8 to match the encoding the declaration announces; try-with-resources
		// closes and flushes it even when a write throws, though the file may then hold only part
		// of the document.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			w.write(e.toString());
		}
	}

	/** The text of the value under key (an XmlElement or a String), or null when absent. */
	public static String X(Map<?, ?> m, String key) {
		Object v = m.get(key);
		if (v == null) return null;
		// An element gives its text content, and any other object its toString, so a number stored
		// directly also reads back as text.
		if (v instanceof XmlElement) return ((XmlElement) v).getText();
		return v.toString();
	}

	/** The value as a double; 0 when absent or not a number. */
	public static double L(Map<?, ?> m, String key) {
		try {
			// Double.parseDouble throws NullPointerException on null, unlike the integer parsers,
			// so both exceptions are caught: "2.5" gives 2.5, and a missing key gives 0.
			return Double.parseDouble(X(m, key));
		} catch (NullPointerException | NumberFormatException ex) {
			return 0.0;
		}
	}

	/** The value as an int; 0 when absent or not a number. */
	public static int M(Map<?, ?> m, String key) {
		try {
			// Integer.parseInt reports a null string as NumberFormatException, so one catch covers
			// both a missing key and text like "12a"; out-of-range text such as "3000000000" also
			// gives 0.
			return Integer.parseInt(X(m, key));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/** The value as a short; 0 when absent or not a number. */
	public static short W(Map<?, ?> m, String key) {
		try {
			return Short.parseShort(X(m, key));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/** The value as a long; 0 when absent or not a number. */
	public static long O(Map<?, ?> m, String key) {
		try {
			return Long.parseLong(X(m, key));
		} catch (NumberFormatException ex) {
			return 0L;
		}
	}

	/** True only for the value "true". */
	public static boolean H(Map<?, ?> m, String key) {
		// Boolean.parseBoolean ignores case and returns false on null, so "TRUE" is true, while a
		// missing key, "1" or "yes" are false.
		return Boolean.parseBoolean(X(m, key));
	}

	// ---- time and sensors ----

	/**
	 * The wall clock, as the rest of the app reads it. (Through Date: a host that instruments the
	 * android.* packages, as Robolectric does, would give this class a different clock.)
	 */
	public static long Y() {
		return new java.util.Date().getTime();
	}

	/** The live cadence in rpm from the connected sensors; 0 when none reports. */
	public static double J() {
		return AppCore.getInstance().getHeartRateProvider().getCadence();
	}

	// ---- geometry ----

	/** Great-circle distance in metres. */
	public static double a(double lat1, double lon1, double lat2, double lon2) {
		// Haversine form with h the squared half-chord: for (0,0) to (0,1), dLon is 0.017453 rad,
		// h is about 7.615e-5 and the result about 111195 m.
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// The min keeps asin defined when rounding pushes sqrt(h) just above 1 for nearly opposite
		// points.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	/** Plane position in metres of (lon, lat) about the origin, for an earth of radius r. */
	public static Vector2D l(double lon, double lat, double originLon, double originLat, double r) {
		// A degree of longitude is shortened by the cosine of the origin latitude: with
		// EARTH_RADIUS, 1 degree east at latitude 60 gives x of about 55598 m, while 1 degree
		// north gives about 111195 m.
		double x = r * Math.toRadians(lon - originLon) * Math.cos(Math.toRadians(originLat));
		double y = r * Math.toRadians(lat - originLat);
		return new Vector2D(x, y);
	}

	/** The inverse of l: the point v metres from the origin. */
	public static GeoPoint m(Vector2D v, double originLon, double originLat, double r) {
		GeoPoint p = new GeoPoint();
		p.lat = originLat + Math.toDegrees(v.y / r);
		p.lon = originLon + Math.toDegrees(v.x / (r * Math.cos(Math.toRadians(originLat))));
		return p;
	}

	/** Azimuth of v in degrees [0, 360), clockwise from north. */
	public static double j(Vector2D v) {
		// atan2 takes x first, so the angle runs from the north axis toward east: (1,0) gives 90,
		// (0,-1) gives 180, and (-1,0) gives -90, which is shifted to 270.
		double deg = Math.toDegrees(Math.atan2(v.x, v.y));
		return deg < 0 ? deg + 360 : deg;
	}

	/** Bearing from one point to the other in degrees [0, 360) from north. */
	public static double e(GeoPoint from, GeoPoint to) {
		return j(l(to.lon, to.lat, from.lon, from.lat, EARTH_RADIUS));
	}

	/** Signed change of direction at b in degrees (-180..180], positive to the right. */
	public static int f(GeoPoint a, GeoPoint b, GeoPoint c) {
		// The outgoing bearing minus the incoming one, wrapped into (-180, 180]: incoming 350 and
		// outgoing 10 give -340, corrected to +20, a right turn of 20 degrees.
		double d = e(b, c) - e(a, b);
		if (d > 180) d -= 360;
		if (d <= -180) d += 360;
		return (int) Math.round(d);
	}

	/** Plane distance. */
	public static double b(double x1, double y1, double x2, double y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * Distance in metres from P to the segment AB; pa, pb, pp are the same points as geo
	 * positions, used when the nearest point is an end of the segment.
	 */
	public static double c(double ax, double ay, double bx, double by, double px, double py,
			GeoPoint pp, GeoPoint pa, GeoPoint pb) {
		// Before A or past B, an end point is nearest and the haversine distance between the geo
		// points is returned; inside, the plane distance to the foot is returned, which is metres
		// only if the plane coordinates are.
		double t = segmentFraction(ax, ay, bx, by, px, py);
		if (t <= 0) return a(pp.lat, pp.lon, pa.lat, pa.lon);
		if (t >= 1) return a(pp.lat, pp.lon, pb.lat, pb.lon);
		return b(px, py, ax + t * (bx - ax), ay + t * (by - ay));
	}

	/** The point of the segment AB nearest to P. */
	public static Vector2D d(double ax, double ay, double bx, double by, double px, double py) {
		double t = Math.max(0, Math.min(1, segmentFraction(ax, ay, bx, by, px, py)));
		return new Vector2D(ax + t * (bx - ax), ay + t * (by - ay));
	}

	/** Where the foot of the perpendicular from P falls along AB (0 at A, 1 at B). */
	private static double segmentFraction(double ax, double ay, double bx, double by, double px, double py) {
		double dx = bx - ax;
		double dy = by - ay;
		double len2 = dx * dx + dy * dy;
		// A zero-length segment has no direction, so 0 makes A stand for the whole segment.
		if (len2 == 0) return 0;
		// For A(0,0), B(10,0) and P(4,3), the dot product 40 over len2 100 gives 0.4, a foot at
		// (4,0), 3 from P.
		return ((px - ax) * dx + (py - ay) * dy) / len2;
	}

	public static double i(double deg) {
		return Math.toRadians(deg);
	}

	public static double n(double rad) {
		return Math.toDegrees(rad);
	}

	/** center moved len along the angle (0 up, clockwise). */
	public static Vector2D k(double angleDeg, double len, Vector2D center) {
		// Sine goes to x and cosine to y because the angle is taken from up, clockwise: 90 degrees
		// with len 5 moves center 5 along +x.
		double t = Math.toRadians(angleDeg);
		return new Vector2D(center.x + len * Math.sin(t), center.y + len * Math.cos(t));
	}

	// ---- drawing ----

	/** Fills the triangle abc. */
	public static void C(Canvas canvas, Point a, Point b, Point c, Paint paint) {
		Vector<Point> pts = new Vector<Point>();
		pts.add(a);
		pts.add(b);
		pts.add(c);
		B(canvas, pts, paint);
	}

	/** Fills the closed polygon through the points. */
	public static void B(Canvas canvas, Vector<Point> points, Paint paint) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point p = points.get(i);
			if (i == 0) path.moveTo(p.x, p.y);
			else path.lineTo(p.x, p.y);
		}
		path.close();
		canvas.drawPath(path, paint);
	}

	/** The line segments between consecutive points, for Canvas.drawLines. */
	public static float[] k0(Vector<Point> points) {
		// n points make n-1 segments of four floats each (x0, y0, x1, y1), as drawLines reads
		// them: 3 points give 8 floats, and one point gives an empty array.
		float[] f = new float[(points.size() - 1) * 4];
		for (int i = 1; i < points.size(); i++) {
			Point p0 = points.get(i - 1);
			Point p1 = points.get(i);
			f[i * 4 - 4] = p0.x;
			f[i * 4 - 3] = p0.y;
			f[i * 4 - 2] = p1.x;
			f[i * 4 - 1] = p1.y;
		}
		return f;
	}

	// ---- bits, most significant first ----

	/** The n low bits of value. */
	public static boolean[] r(int value, int n) {
		boolean[] bits = new boolean[n];
		for (int i = 0; i < n; i++) {
			// Bit n-1 of value goes to index 0, so r(5, 3) reads 101 and gives [true, false,
			// true].
			bits[i] = ((value >> (n - 1 - i)) & 1) != 0;
		}
		return bits;
	}

	/** The bits as an int (inverse of r). */
	public static int s(boolean[] bits) {
		int v = 0;
		for (boolean bit : bits) {
			v = (v << 1) | (bit ? 1 : 0);
		}
		return v;
	}

	/** Copies all of src into dst at pos. */
	public static void g(boolean[] src, boolean[] dst, int pos) {
		System.arraycopy(src, 0, dst, pos, src.length);
	}

	public static void h(boolean[] src, boolean[] dst, int srcPos, int dstPos, int len) {
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	/** len bits from position from; bits past the end of a are false. */
	public static boolean[] p(boolean[] a, int from, int len) {
		boolean[] out = new boolean[len];
		// The copy is cut at the end of a: with a of 10 bits, from 8 and len 4, two bits are
		// copied and the last two stay false.
		System.arraycopy(a, from, out, 0, Math.max(0, Math.min(len, a.length - from)));
		return out;
	}

	/** Packs 8 bits per byte. */
	public static byte[] t(boolean[] bits) {
		// Rounds up to whole bytes: 10 bits need 2 bytes, bit 9 lands in byte 1 under mask 0x40,
		// and the unused low bits stay 0.
		byte[] out = new byte[(bits.length + 7) / 8];
		for (int i = 0; i < bits.length; i++) {
			if (bits[i]) out[i / 8] |= (byte) (0x80 >> (i % 8));
		}
		return out;
	}

	/** Unpacks 8 bits per byte (inverse of t). */
	public static boolean[] q(byte[] bytes) {
		// Always yields a multiple of 8 bits, so unpacking t's 2 bytes for 10 bits gives 16, the
		// last 6 false.
		boolean[] bits = new boolean[bytes.length * 8];
		for (int i = 0; i < bits.length; i++) {
			bits[i] = (bytes[i / 8] & (0x80 >> (i % 8))) != 0;
		}
		return bits;
	}
}
