/*
 * Robolectric tests that fix the results expected from static calls on u, using coordinates, XML
 * attributes written and parsed back, and boolean arrays.
 */
package android.support.v4.media.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.location.model.GeoPoint;
import app.location.model.Vector2D;
import app.xml.XmlElement;

@RunWith(RobolectricTestRunner.class)
public class UTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void distanceInMetres() {
		// Expects one degree of latitude along the 11° meridian to give 111195 within 10, and
		// exactly 0 for two identical points.
		assertEquals(111195, u.a(48.0, 11.0, 49.0, 11.0), 10);
		assertEquals(0, u.a(48.0, 11.0, 48.0, 11.0), 1e-9);
	}

	@Test
	public void projectionAndInverse() {
		// The point lies 0.01° east and 0.005° north of the origin; the reverse call must give it
		// back within 1e-9 degrees.
		Vector2D v = u.l(11.01, 48.005, 11.0, 48.0, 6371007);
		assertTrue(v.x > 0 && v.y > 0); // north-east of the origin
		// A vector (1, 1) is expected to give 45.
		assertEquals(45, u.j(new Vector2D(1, 1)), 1e-9);
		GeoPoint p = u.m(v, 11.0, 48.0, 6371007);
		assertEquals(48.005, p.lat, 1e-9);
		assertEquals(11.01, p.lon, 1e-9);
	}

	@Test
	public void xmlValuesReadBackAfterWriteAndParse() throws Exception {
		XmlElement root = new XmlElement();
		root.setName("configuration");
		u.u(root, "skin", "a<b & \"c\"");
		u.u(root, "distance", "" + 12.5);
		u.u(root, "buffer", "" + 35);
		u.u(root, "ticks", "" + 900000000L);
		u.u(root, "useGps", "" + true);
		// "x" is not a number, so the numeric read of it further down must fall back to 0.
		u.u(root, "broken", "x");
		File f = new File(tmp.getRoot(), "configuration.xml");
		// The file goes to a temporary folder and is parsed back with XmlElement, so the <, & and
		// quotes in skin are checked by a full round trip.
		u.l0(root, f.getPath());

		XmlElement read = new XmlElement();
		try (FileReader r = new FileReader(f)) {
			read.parse(r, 1);
		}
		Map<String, XmlElement> m = read.getAttributes();
		assertEquals("a<b & \"c\"", u.X(m, "skin"));
		assertEquals(12.5, u.L(m, "distance"), 0);
		// The same attribute is read through two different calls, and both must give 35.
		assertEquals(35, u.M(m, "buffer"));
		assertEquals(35, u.W(m, "buffer"));
		assertEquals(900000000L, u.O(m, "ticks"));
		assertTrue(u.H(m, "useGps"));
		// absent or unparsable values
		assertNull(u.X(m, "missing"));
		assertEquals(0, u.L(m, "broken"), 0);
		assertEquals(0, u.M(m, "missing"));
		assertFalse(u.H(m, "missing"));
	}

	@Test
	public void bitsPackAndUnpack() {
		boolean[] stream = new boolean[80];
		// Writes the sixteen 5-bit values 1, 3, …, 31 one after another into 80 booleans, which
		// must pack into 10 bytes and unpack to the same array.
		for (int i = 0; i < 16; i++) u.g(u.r(i * 2 + 1, 5), stream, i * 5);
		assertEquals(10, u.t(stream).length);
		boolean[] back = u.q(u.t(stream));
		assertArrayEquals(stream, back);
		assertEquals(0x08, u.t(u.r(1, 5))[0]); // most significant bit first
		for (int i = 0; i < 16; i++) assertEquals(i * 2 + 1, u.s(u.p(back, i * 5, 5)));
		// past the end the slice is padded with false: bits 78, 79 are "11" of 31
		assertEquals(0b11000, u.s(u.p(back, 78, 5)));
	}
}
