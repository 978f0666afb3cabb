/*
 * Command xml.parse turns XML text or an InputStream into a tree of nested maps and assigns the
 * root map to the first argument's path. The source is taken literally or looked up from a path,
 * and a String is parsed from its UTF-8 bytes. parseStream builds a DOM with external entities and
 * external DTD loading switched off where the parser supports it. elementToMap then converts each
 * element recursively into a map with name, attributes, text and children keys, the same shape
 * xml.stringify reads.
 */
package com.prilaren.si.d.h.xml;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import app.util.TextBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements the Xml parser functionality.
 */
public class XmlParseCommand implements Command {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "xml.parse";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(PathContext context, Object[] objects) throws IOException, ParserConfigurationException, SAXException {
        PathExpression targetPathExpression = (PathExpression) objects[0];

        Object sourceData;
        if (objects[1] instanceof PathExpression) {
            sourceData = context.lookupExpression((PathExpression) objects[1]);
        } else {
            sourceData = objects[1];
        }

        // A source that is neither an InputStream nor a String leaves data null, and null is
        // assigned to the target without an error.
        Map data = null;

        if (sourceData instanceof InputStream) {
           data = parseStream((InputStream) sourceData);
        }
        else if (sourceData instanceof String ) {
            String sourceString = (String) sourceData;
            data = parseStream(new ByteArrayInputStream(sourceString.getBytes("utf-8")));
        }

        context.assignExpression(targetPathExpression, data);
    }

    /**
     * Parses the whole stream and returns the map for the document element only. Comments and
     * processing instructions outside the root are not carried over, and malformed XML reaches the
     * caller as SAXException.
     */
    public static Map parseStream(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // This must run before newDocumentBuilder, because factory features apply only to builders
        // created afterwards.
        disableExternalEntities(dbFactory);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document model = dBuilder.parse(inputStream);
        Element root = model.getDocumentElement();
        return elementToMap(root);
    }

    /**
     * Turns off the loading of external entities and DTDs where the parser supports it.
     * @param factory The factory to configure.
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        // Each feature is set separately, so one unsupported name does not stop the others from
        // being disabled.
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException ignored) {
                // this parser does not know the feature
            }
        }
    }

    /**
     * Converts a XML Element to a map.
     * @param element The XML Element.
     * @return The created map.
     */
    private static Map elementToMap(Element element) {
        // TreeMap keeps keys sorted, so attributes come out in name order whatever their order in
        // the document.
        TreeMap map = new TreeMap();

        NamedNodeMap attributes = element.getAttributes();
        TreeMap attribute = new TreeMap();
        for(int i = 0; i < attributes.getLength(); i++) {
            Node item = attributes.item(i);
            // With this default factory, xmlns declarations appear here as ordinary attributes.
            attribute.put(item.getNodeName(), item.getNodeValue());
        }

        map.put("attributes", attribute);
        map.put("name", element.getTagName());
        ArrayList<Map> children = new ArrayList<Map>();

        String text = "";
        NodeList nodes = element.getChildNodes();
        for(int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            short nodeType = child.getNodeType();
            // Only element and text children are kept; CDATA sections, comments and processing
            // instructions are dropped. Whitespace between child elements counts as text, so
            // indented XML yields newline and space text.
            if(nodeType == Element.ELEMENT_NODE) {
                  children.add(elementToMap((Element) child));
            } else if (nodeType == Node.TEXT_NODE) {
                // All direct text nodes are joined in order; for example <a>x<b/>y</a> gives 'xy'
                // as the text of a.
                text = TextBuilder.builderWith(text).append(child.getTextContent()).toString();
            }
        }

        map.put("text", text);

        // Children stay in document order, each a map of the same shape.
        map.put("children", children);

        return map;
    }
}
