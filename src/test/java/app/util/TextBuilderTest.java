/*
 * Checks small text helpers. The TextBuilder methods append a marked number to the builder passed
 * in and also return its text. FileUtil cleans file names and changes extensions. Base64Codec
 * decoding accepts an extra padding character.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.geo.units.Base64Codec;
import app.geo.units.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class TextBuilderTest {

	@Test
	public void idFormsAppendToTheBuilderPassedIn() {
		StringBuilder sb = TextBuilder.newBuilder("<");
		assertEquals("<~36>", TextBuilder.appendLabel(36, sb, ">"));
		// The return value is ignored, and the assertion reads sb. sb now holds both appends, so
		// every form writes into the same builder.
		TextBuilder.appendTo(627, sb, " m");
		assertEquals("<~36>~627 m", sb.toString());
		assertEquals("<~36>~627 m~33:", TextBuilder.labelWithChar(33, sb, ':'));
	}

	@Test
	public void safeFileNameKeepsTheDotOthersDoNot() {
		assertEquals("St__Moritz_Tour.kml", FileUtil.safeFileName("St. Moritz/Tour.kml"));
		// Unlike safeFileName, toFileName also replaces the dot.
		assertEquals("Run_2", FileUtil.toFileName("Run.2"));
		assertEquals("/maps/a.b.xml", FileUtil.changeExtension("/maps/a.b.png", "xml"));
		// Only a dot in the last path part counts as an extension. A dot in a folder name, with
		// none in the file name, gets the extension appended.
		assertEquals("/maps.d/a.gpx", FileUtil.changeExtension("/maps.d/a", "gpx"));
	}

	@Test
	public void decodeAcceptsSurplusPadding() {
		assertEquals("YWI=", Base64Codec.encode("ab".getBytes()));
		assertArrayEquals("ab".getBytes(), Base64Codec.decode("YWI=" + "="));
		// Input with no padding of its own, plus one surplus character, still decodes to the same
		// three bytes.
		assertArrayEquals("abc".getBytes(), Base64Codec.decode("YWJj" + "="));
	}
}
