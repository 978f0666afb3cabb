/*
 * Holds one route's name, description, extra text fields and points. toXml writes them as a KML
 * 2.2 document, and parse fills them by walking an XmlElement tree depth first. name and
 * description come from the first matching element, while Data values are overwritten by later
 * ones with the same name.
 */
package app.export;

import app.location.model.GeoPoint;
import app.xml.XmlElement;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads and writes a KML route: a document with a name, a description and one line string.
 * Author, creator, source and category are read from the document's ExtendedData (Data elements
 * of that name); the author also from atom:author.
 */
public class KmlParser {

	private String name, description;
	private Vector<GeoPoint> points = new Vector<GeoPoint>();
	private final HashMap<String, String> data = new HashMap<String, String>();

	public void setName(String name) {
		this.name = name;
	}

	public void setPoints(Vector<GeoPoint> points) {
		this.points = points;
	}

	public XmlElement toXml() {
		XmlElement kml = new XmlElement();
		kml.setName("kml");
		kml.setAttribute("xmlns", "http://www.opengis.net/kml/2.2");
		XmlElement doc = kml.addChild("Document", null);
		if (name != null)
			doc.addChild("name", name);
		XmlElement placemark = doc.addChild("Placemark", null);
		if (name != null)
			placemark.addChild("name", name);
		XmlElement line = placemark.addChild("LineString", null);
		line.addChild("tessellate", "1");
		StringBuilder sb = new StringBuilder();
		for (GeoPoint p : points) {
			// One lon,lat,alt tuple per line, in KML's longitude-first order; a NaN altitude is
			// written as 0.
			sb.append(number(p.lon)).append(',').append(number(p.lat)).append(',')
					.append(number(Double.isNaN(p.alt) ? 0 : p.alt)).append('\n');
		}
		line.addChild("coordinates", sb.toString());
		return kml;
	}

	/** Reads the document; the points only when withPoints is set. */
	public void parse(XmlElement root, boolean withPoints) {
		points = new Vector<GeoPoint>();
		data.clear();
		// Everything is reset, so one parser can read several documents without mixing their
		// values.
		name = description = null;
		read(root, withPoints);
	}

	private void read(XmlElement e, boolean withPoints) {
		String tag = e.getName();
		// The first name element met wins, which is the Document's before the Placemark's in the
		// layout toXml writes.
		if (tag.equals("name") && name == null)
			name = e.getText();
		else if (tag.equals("description") && description == null)
			description = e.getText();
		else if (tag.equals("atom:author") && e.getChild("atom:name") != null)
			data.put("author", e.getChild("atom:name").getText());
		else if (tag.equals("Data") && e.getChild("value") != null)
			data.put(e.getAttribute("name"), e.getChild("value").getText());
		else if (tag.equals("coordinates") && withPoints) {
			// Tuples are separated by whitespace; one with fewer than two values is skipped, so
			// empty coordinates give no points, while a non-numeric value throws
			// NumberFormatException.
			for (String c : e.getText().trim().split("\\s+")) {
				String[] v = c.split(",");
				if (v.length < 2)
					continue;
				GeoPoint p = new GeoPoint();
				p.lon = Double.parseDouble(v[0]);
				p.lat = Double.parseDouble(v[1]);
				if (v.length > 2)
					p.alt = Double.parseDouble(v[2]);
				points.add(p);
			}
		}
		// Children are visited even below a matched element.
		for (XmlElement c : e.getChildren())
			read(c, withPoints);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return data.get("author");
	}

	public String getCreator() {
		return data.get("creator");
	}

	public String getSource() {
		return data.get("source");
	}

	public String getCategory() {
		return data.get("category");
	}

	/**
	 * The live vector, not a copy; a later parse replaces it with a new one.
	 */
	public Vector getPoints() {
		return points;
	}

	private static String number(double d) {
		// toPlainString avoids exponent notation, so 1.0E-5 is written as 0.000010.
		return BigDecimal.valueOf(d).toPlainString();
	}
}
