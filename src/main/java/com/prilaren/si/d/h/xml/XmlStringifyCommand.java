/*
 * Command xml.stringify is the inverse of xml.parse. It converts a map tree with name, attributes,
 * text and children keys into a DOM and serialises it to a string assigned to the first argument's
 * path. mapToElement builds the elements recursively from one shared document, the result is
 * appended as the root, and a default Transformer writes it without an XML declaration.
 */
package com.prilaren.si.d.h.xml;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements the Xml stringifier functionality.
 */
public class XmlStringifyCommand implements Command {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "xml.stringify";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(PathContext context, Object[] objects) throws ParserConfigurationException, TransformerException {
        PathExpression targetPathExpression = (PathExpression) objects[0];

        // The source may be a map or a path to one; any other type fails with ClassCastException.
        Map data = (Map) ((objects[1] instanceof PathExpression) ? context.lookupExpression((PathExpression) objects[1]) : objects[1]);

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = dbFactory.newDocumentBuilder();
        Document document = builder.newDocument();

        Element element = mapToElement(data, document);
        // A Document holds one root element, so the top map becomes the root and every descendant
        // is nested beneath it.
        document.appendChild(element);

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Only the declaration is suppressed and no indentation is requested, so the output
        // contains line breaks only where the text itself has them.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        String output = writer.getBuffer().toString();
        context.assignExpression(targetPathExpression, output);
    }

    /**
     * Converts a map to a XML Element.
     * @param data The source map.
     * @param document The XML document to be used to create all the elements.
     * @return The root XML Element of the map.
     */
    private static Element mapToElement(Map data, Document document) {
        // name must be a String that is a valid XML name, or createElement throws DOMException,
        // for example for '1a'.
        Element element = document.createElement((String) data.get("name"));

        Map attributes = (Map) data.get("attributes");

        // The attributes, text and children keys are optional, and a missing key is skipped.
        // Attribute keys and values must be Strings, or a ClassCastException is thrown.
        if (attributes != null) {
            for (Object entry : attributes.entrySet()) {
                element.setAttribute((String)((Map.Entry) entry).getKey(), (String)((Map.Entry) entry).getValue());
            }
        }

        String text = (String)data.get("text");

        // Text is written as one node before all children. So <a>x<b/>y</a>, once parsed, comes
        // back as <a>xy<b/></a>.
        if ( text != null ) {
            element.appendChild(document.createTextNode(text));
        }

        List children = (List) data.get("children");

        if (children != null) {
            for (Object child : children) {
                // Children are appended in list order, and each is built with the same document so
                // that it can be attached to this element.
                Element childElement = mapToElement((Map) child, document);
                element.appendChild(childElement);
            }
        }

        return element;
    }
}
