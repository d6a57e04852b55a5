/*
 * Stand-in for an Exchange server, used to run and test the connector here.
 * XML helpers: DOM reading by local name, compact writing with the t: prefix, escaping, EWS dates.
 */
package exchangestub;

import java.io.StringReader;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

final class Xml
{
	static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
	static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";
	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

	private Xml()
	{
	}

	static Document parse(String xml) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** Parses one element written with the t: prefix, e.g. {@code <t:IsRead>false</t:IsRead>}. */
	static Element frag(String xml)
	{
		try
		{
			return kids(parse("<x xmlns:t=\"" + T + "\">" + xml + "</x>").getDocumentElement()).get(0);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	static List<Element> kids(Node n)
	{
		List<Element> out = new ArrayList<>();
		for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling())
		{
			if (c instanceof Element)
			{
				out.add((Element) c);
			}
		}
		return out;
	}

	/** First child element with the given local name, or null. */
	static Element kid(Node n, String local)
	{
		for (Element e : kids(n))
		{
			if (local.equals(e.getLocalName()))
			{
				return e;
			}
		}
		return null;
	}

	/** First descendant element with the given local name, in document order, or null. */
	static Element find(Node n, String local)
	{
		for (Element e : kids(n))
		{
			Element r = local.equals(e.getLocalName()) ? e : find(e, local);
			if (r != null)
			{
				return r;
			}
		}
		return null;
	}

	static String text(Element e)
	{
		return e == null ? null : e.getTextContent();
	}

	static String esc(String s)
	{
		if (s == null)
		{
			return "";
		}
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray())
		{
			switch (c)
			{
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	/** An element with text content, prefixed t:. */
	static String el(String name, String text)
	{
		return "<t:" + name + ">" + esc(text) + "</t:" + name + ">";
	}

	/** Writes the element as types markup: t: prefix, no namespace declarations, no whitespace between elements. */
	static String ser(Element e)
	{
		StringBuilder b = new StringBuilder("<t:").append(e.getLocalName());
		NamedNodeMap as = e.getAttributes();
		for (int i = 0; i < as.getLength(); i++)
		{
			Attr a = (Attr) as.item(i);
			if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()))
			{
				b.append(' ').append(a.getName()).append("=\"").append(esc(a.getValue())).append('"');
			}
		}
		b.append('>');
		boolean elements = !kids(e).isEmpty();
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
		{
			if (c instanceof Element)
			{
				b.append(ser((Element) c));
			}
			else if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				if (!elements || !c.getNodeValue().isBlank())
				{
					b.append(esc(c.getNodeValue()));
				}
			}
		}
		return b.append("</t:").append(e.getLocalName()).append('>').toString();
	}

	/** Reads yyyy-MM-ddTHH:mm:ss with an optional zone (none means UTC); null when the text is no such date. */
	static Instant time(String s)
	{
		if (s == null || s.length() < 19)
		{
			return null;
		}
		try
		{
			return OffsetDateTime.parse(s.trim()).toInstant();
		}
		catch (RuntimeException e)
		{
			try
			{
				return LocalDateTime.parse(s.substring(0, 19)).toInstant(ZoneOffset.UTC);
			}
			catch (RuntimeException e2)
			{
				return null;
			}
		}
	}

	static String stamp(Instant t)
	{
		return STAMP.format(t);
	}
}
