package jec.utils;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * Helpers for mail addresses and the values written into WebDAV and EWS requests.
 */
public class AddressUtils
{
  /**
   * Splits "Display Name &lt;address&gt;" into { address, display name }; either may be null.
   * A display name in RFC 2047 encoding is decoded, and surrounding quotes are dropped.
   */
  public static String[] splitEmailAndDisplayName(String value)
  {
    String[] result = new String[2];
    if (value == null)
      return result;
    // The last '<' and '>' are used, so "Sales <s@x>" gives { "s@x", "Sales" }.
    int lt = value.lastIndexOf('<');
    int gt = value.lastIndexOf('>');
    String name = value;
    if (lt >= 0 && gt > lt) {
      result[0] = value.substring(lt + 1, gt).trim();
      name = value.substring(0, lt);
    }
    else if (value.indexOf('@') > 0) {
      result[0] = value.trim();
      name = "";
    }
    name = name.trim();
    // The length above 1 keeps a lone '"' from being cut down to nothing.
    if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
      name = name.substring(1, name.length() - 1);
    if (name.length() > 0) {
      try {
        // Text that is not encoded comes back as it is. On failure the raw name is logged and
        // kept.
        name = MimeUtility.decodeText(name);
      }
      catch (UnsupportedEncodingException e) {
        AppLogger.getLogger().warn("display name not decoded: " + name, e);
      }
      result[1] = name;
    }
    // "<>" gives an empty address, which is returned as null.
    if (result[0] != null && result[0].length() == 0)
      result[0] = null;
    return result;
  }

  /** The text with &amp;, &lt;, &gt;, quotes and apostrophes escaped for XML; "" for null. */
  public static String escapeXml(String value)
  {
    if (value == null)
      return "";
    // '&' must go first, or the '&' of the entities added afterwards would be escaped again.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        .replace("'", "&apos;");
  }

  /** An item id made fit for a URL segment: '/' becomes "xF8FF", as ExchangeDTO stores it. */
  public static String encodeId(String id)
  {
    // "a/b" becomes "axF8FFb".
    return id.replace("/", "xF8FF");
  }

  /** The code in an HTTP status line such as "HTTP/1.1 201 Created" (text before "HTTP/" is skipped). */
  public static int parseStatusCode(String statusLine)
  {
    // "HTTP/1.1 201 Created" splits into "HTTP/1.1", "201" and "Created", giving 201. A line
    // without "HTTP/" throws StringIndexOutOfBoundsException, and a code that is not a number
    // throws NumberFormatException.
    return Integer.parseInt(statusLine.substring(statusLine.indexOf("HTTP/")).split(" ")[1].trim());
  }

  /** "1" for true, "0" for false, as Exchange writes booleans. */
  public static String booleanToString(boolean value)
  {
    return value ? "1" : "0";
  }

  /** The HTML body with surrounding white space removed; null stays null. */
  public static String normalizeHtml(String html)
  {
    return html == null ? null : html.trim();
  }
}
