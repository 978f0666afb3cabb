/*
 * Holds an XML tree in memory, reads a document into it and writes it back as text. parse walks
 * pull-parser events with a stack of open elements, and the first start tag fills this object
 * itself rather than a new child. toString walks the tree recursively, escaping attribute values
 * and leaf text. Attribute order is kept as inserted. Text is stored only on elements without
 * children.
 */
package app.xml;

import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

/**
 * A small XML document: an element with a name, its attributes, its text and its child
 * elements in order. The settings and data files hold their values in child elements.
 */
public class XmlElement {

	/**
	 * Empty until setName or parse sets it; write emits it as the tag name without checking.
	 */
	private String name = "";
	private String text = "";
	/**
	 * A LinkedHashMap, so write emits attributes in the order they were first put; putting the
	 * same key again replaces the value and keeps its first position.
	 */
	private final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	private final Vector<XmlElement> children = new Vector<XmlElement>();

	public XmlElement() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setText(String text) {
		// Null becomes the empty string, so write and getText never see null text.
		this.text = text == null ? "" : text;
	}

	public String getText() {
		return text;
	}

	public void addChild(XmlElement child) {
		children.add(child);
	}

	/** A new child element with the given name and text (none when null); returns it. */
	public XmlElement addChild(String name, String text) {
		XmlElement e = new XmlElement();
		e.setName(name);
		e.setText(text);
		addChild(e);
		return e;
	}

	/** An XML attribute of this element. */
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public Vector<XmlElement> getChildren() {
		return children;
	}

	/** The first child of that name, or null. */
	public XmlElement getChild(String childName) {
		for (XmlElement c : children) {
			// Compares the child's name to the argument, so a null childName never matches and
			// gives null.
			if (c.name.equals(childName)) return c;
		}
		return null;
	}

	/** The child elements by name (the first of each name). */
	public HashMap getAttributes() {
		// Raw HashMap return type: callers must cast the values to XmlElement. A later child with
		// a name already in the map is skipped, so the first one in document order wins.
		HashMap<String, XmlElement> map = new HashMap<String, XmlElement>();
		for (XmlElement c : children) {
			if (!map.containsKey(c.name)) map.put(c.name, c);
		}
		return map;
	}

	/** Reads a whole document into this element (its root). */
	public void parse(Reader reader, int mode) throws Exception {
		XmlPullParser p = Xml.newPullParser();
		// With namespace processing off, a prefixed tag keeps its full written name, such as
		// "a:b", as its element name.
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		p.setInput(reader);
		Vector<XmlElement> stack = new Vector<XmlElement>();
		StringBuilder sb = new StringBuilder();
		for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG) {
				// The stack is empty only for the root start tag, so the root fills this object
				// and every deeper element becomes a child of the innermost open element.
				XmlElement e = stack.isEmpty() ? this : new XmlElement();
				if (!stack.isEmpty()) stack.lastElement().addChild(e);
				e.name = p.getName();
				for (int i = 0; i < p.getAttributeCount(); i++) {
					e.attributes.put(p.getAttributeName(i), p.getAttributeValue(i));
				}
				stack.add(e);
				// Clears text gathered before this start tag, so text between a parent's start tag
				// and its first child is dropped.
				sb.setLength(0);
			} else if (ev == XmlPullParser.TEXT) {
				sb.append(p.getText());
			} else if (ev == XmlPullParser.END_TAG) {
				XmlElement e = stack.remove(stack.size() - 1);
				// Only a leaf keeps its text, trimmed; for <a> <b>x</b> </a>, b gets "x" and a
				// keeps its earlier text.
				if (e.children.isEmpty()) e.text = sb.toString().trim();
				sb.setLength(0);
			}
		}
	}

	/** The element as XML text, without a declaration: the writer of a whole file adds it. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		sb.append('>');
		// A leaf writes its text inline; a parent writes a newline and its children, so <a> with
		// child <b>x</b> gives "<a>\n<b>x</b>\n</a>\n".
		if (children.isEmpty()) {
			sb.append(escape(text));
		} else {
			sb.append('\n');
			for (XmlElement c : children) {
				c.write(sb);
			}
		}
		sb.append("</").append(name).append(">\n");
	}

	private static String escape(String s) {
		// The ampersand is replaced first; otherwise the ampersands the later replacements add
		// would be escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
