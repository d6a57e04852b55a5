package jec.framework.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers for the answers of the server. Elements are matched by their qualified name, such as
 * "t:ItemId", as the server writes it.
 */
public class XmlUtils
{
  /** Parses the text and returns its document element; text that is not XML throws IllegalArgumentException. */
  public static Element parseXml(String xml)
  {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Even when namespace aware, getNodeName gives the prefixed name, so matching depends on the
      // prefix the server chose.
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }
    catch (Exception e) {
      // Any parser or configuration failure comes out as IllegalArgumentException, with the cause
      // kept.
      throw new IllegalArgumentException("not XML: " + e.getMessage(), e);
    }
  }

  /** The first element under the node, in document order, with the given qualified name; null if none. */
  public static Node findNode(Node node, String name)
  {
    // Depth-first in document order. The node itself is never tested, and text and other
    // non-element children are skipped.
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      if (name.equals(child.getNodeName()))
        return child;
      Node found = findNode(child, name);
      if (found != null)
        return found;
    }
    return null;
  }

  /** The node written out as XML, without a declaration. */
  public static String nodeToString(Node node)
  {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // The default transformer adds no indentation, so the text keeps its white space.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter writer = new StringWriter();
      transformer.transform(new DOMSource(node), new StreamResult(writer));
      return writer.toString();
    }
    catch (Exception e) {
      throw new IllegalStateException("node not written: " + e.getMessage(), e);
    }
  }
}
