package jec.utils;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * Helpers for mail addresses.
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
    if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
      name = name.substring(1, name.length() - 1);
    if (name.length() > 0) {
      try {
        name = MimeUtility.decodeText(name);
      }
      catch (UnsupportedEncodingException e) {
        AppLogger.getLogger().warn("display name not decoded: " + name, e);
      }
      result[1] = name;
    }
    if (result[0] != null && result[0].length() == 0)
      result[0] = null;
    return result;
  }
}
