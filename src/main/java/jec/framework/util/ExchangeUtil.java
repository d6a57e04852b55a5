package jec.framework.util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import cache.ExchangeConnection;
import jec.ExchangeGeneralException;
import jec.framework.exchange.exception.AuthenticationException;
import jec.framework.exchange.exception.ConnectException;
import jec.framework.exchange.exception.ForbiddenException;
import jec.httpclient.HttpClient;
import jec.httpclient.HttpException;
import jec.httpclient.HttpStatus;
import jec.httpclient.HttpURL;
import jec.httpclient.HttpsURL;
import jec.httpclient.URIException;
import jec.httpclient.methods.PostMethod;
import jec.httpclient.util.URIUtil;
import jec.utils.AppLogger;

import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.PropertyName;
import org.apache.webdav.lib.methods.DepthSupport;
import org.apache.webdav.lib.methods.PropFindMethod;
import org.w3c.dom.NodeList;

/**
 * Helpers shared by the WebDAV side: sessions, PROPFIND, status handling, URL encoding and
 * Exchange date strings.
 */
public class ExchangeUtil
{
  /**
   * The 'Z' is a literal, so this pattern must only be used through gmtFormat.
   */
  private static final String EXCHANGE_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

  /**
   * A new formatter on each call, since SimpleDateFormat is not safe to share between threads.
   */
  private static SimpleDateFormat gmtFormat(String pattern)
  {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format;
  }

  /** An Exchange date (GMT, with or without milliseconds); null for null or malformed input. */
  public static Date parseExchangeDate(String value)
  {
    if (value == null)
      return null;
    try {
      // A value with a '.' after its first character takes the millisecond pattern. Text after a
      // parsed date is ignored by parse.
      return gmtFormat(value.indexOf('.') > 0 ? EXCHANGE_DATE : "yyyy-MM-dd'T'HH:mm:ss'Z'").parse(value.trim());
    }
    catch (ParseException e) {
      return null;
    }
  }

  /** The instant as an Exchange date, in GMT. */
  public static String formatDate(Date date)
  {
    // Null gives "", not null.
    return date == null ? "" : gmtFormat(EXCHANGE_DATE).format(date);
  }

  /** Midnight starting the day of the date, in the given time zone (or GMT shift such as GMT+02:00). */
  public static String formatAllDayStart(Date date, String timeZone)
  {
    return formatDate(midnight(date, timeZone, 0));
  }

  /** Midnight ending the day of the date, in the given time zone (or GMT shift). */
  public static String formatAllDayEnd(Date date, String timeZone)
  {
    return formatDate(midnight(date, timeZone, 1));
  }

  /**
   * The fields are cleared in the calendar's own zone, and days moves on to the next midnight,
   * across month and year ends. In GMT+02:00, local midnight comes out as 22:00 of the day before
   * in GMT. A zone id Java does not know falls back to GMT.
   */
  private static Date midnight(Date date, String timeZone, int days)
  {
    Calendar cal = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
    cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    cal.add(Calendar.DATE, days);
    return cal.getTime();
  }

  /**
   * Opens a session on the folder prefix/mailbox/folder under the base url for the user. With
   * useFba the user first signs in at the OWA authPath (the user name prefixed by the domain, if any),
   * which must answer 302; its sessionid cookie then goes with every request of the session. The
   * folder is read once (PROPFIND, depth 0), so bad credentials or a missing folder fail here.
   * The connection is held in ExchangeConnection.OPEN until it is closed.
   */
  public static ExchangeConnection openWebdavResource(String url, String prefix, String mailbox, String folder,
      String userName, String password, boolean useSSL, boolean useFba, boolean useSecureAuth, String authPath,
      String domain) throws ExchangeGeneralException
  {
    // The url must end with '/', since nothing is inserted before the prefix or the mailbox.
    // normalizeUrl keeps parts that are already encoded from being encoded twice.
    String folderUrl = normalizeUrl(url + (prefix == null || prefix.length() == 0 ? "" : prefix + "/") + mailbox
        + "/" + folder);
    try {
      HttpURL httpUrl = useSSL ? new HttpsURL(folderUrl.toCharArray()) : new HttpURL(folderUrl.toCharArray());
      httpUrl.setUserinfo(userName, password);
      ExchangeConnection connection = new ExchangeConnection(httpUrl);
      if (useFba) {
        PostMethod login = new PostMethod(authPath);
        login.addParameter("destination", folderUrl);
        login.addParameter("username", domain == null || domain.length() == 0 ? userName : domain + "\\" + userName);
        login.addParameter("password", password);
        // Only 302 counts as a signed-in session; any other status throws.
        if (connection.getHttpClient().executeMethod(login) != HttpStatus.SC_MOVED_TEMPORARILY)
          throw new AuthenticationException("forms-based login refused at " + authPath);
      }
      connection.setProperties(DepthSupport.DEPTH_0);
      // The connection is registered only after the folder read succeeds, so a failed open leaves
      // nothing in OPEN.
      ExchangeConnection.OPEN.registerConnection(connection);
      return connection;
    }
    catch (HttpException e) {
      // 401 and 403 get their own exception types; any other status becomes
      // ExchangeGeneralException.
      if (e.getReasonCode() == HttpStatus.SC_UNAUTHORIZED)
        throw new AuthenticationException("not authorized at " + folderUrl);
      if (e.getReasonCode() == HttpStatus.SC_FORBIDDEN)
        throw new ForbiddenException("access denied to " + folderUrl);
      throw new ExchangeGeneralException("can't open " + folderUrl + ": " + e.getReasonCode() + " " + e.getMessage());
    }
    catch (IOException e) {
      throw new ConnectException("can't connect to: " + folderUrl + " " + e.getMessage());
    }
  }

  /** Closes a session opened by openWebdavResource; a failure to close is only logged, the work being done. */
  public static void closeConnection(ExchangeConnection connection)
  {
    try {
      connection.close();
    }
    catch (IOException e) {
      AppLogger.getLogger().warn("failed to close " + connection.getKey() + ": " + e.getMessage());
    }
  }

  /** A status of 400 or more throws HttpException, with the status as reason code. */
  public static void handleStatusCode(int status, String url) throws HttpException
  {
    // Statuses under 400, including redirects and 207, pass without a throw.
    if (status >= 400) {
      HttpException e = new HttpException("HTTP status " + status + (url == null ? "" : " at " + url));
      e.setReasonCode(status);
      throw e;
    }
  }

  /** Reports a request that failed on its URL or status, as ExchangeGeneralException. */
  public static void resolveRedirectUrl(URIException e, String url) throws ExchangeGeneralException
  {
    // Always throws; it never returns normally.
    throw new ExchangeGeneralException((url == null ? "" : url + ": ") + e.getMessage());
  }

  /**
   * PROPFIND (depth 0) of the named properties of the item at url. A name is namespace + local
   * name (a bare name is in DAV:). The map holds each returned property under its prefixed name as
   * the server wrote it, such as "a:uid"; a multi-valued one as its values joined by commas.
   */
  public static HashMap getPropertiesMap(HttpClient client, String url, Vector names)
      throws HttpException, IOException, ExchangeGeneralException
  {
    Vector propertyNames = new Vector();
    for (int i = 0; i < names.size(); i++) {
      String name = (String) names.get(i);
      // The split comes after the last ':' or '/'. "urn:schemas:calendar:dtstart" gives namespace
      // "urn:schemas:calendar:" and name "dtstart". A name with neither character, such as
      // "displayname", goes in DAV:.
      int split = Math.max(name.lastIndexOf(':'), name.lastIndexOf('/')) + 1;
      propertyNames.add(new PropertyName(split == 0 ? "DAV:" : name.substring(0, split), name.substring(split)));
    }
    PropFindMethod method = new PropFindMethod(url, DepthSupport.DEPTH_0, propertyNames.elements());
    // An error status throws before any response is read.
    handleStatusCode(client.executeMethod(method), url);
    HashMap map = new HashMap();
    Enumeration urls = method.getAllResponseURLs();
    while (urls.hasMoreElements()) {
      Enumeration properties = method.getResponseProperties((String) urls.nextElement());
      while (properties.hasMoreElements()) {
        Property property = (Property) properties.nextElement();
        // "*" matches child elements at every depth. All their texts are joined in document order,
        // and a property without child elements keeps its own string value. A value that itself
        // holds a comma comes back from parseValues as two values.
        NodeList values = property.getElement().getElementsByTagName("*");
        String value = values.getLength() == 0 ? property.getPropertyAsString() : "";
        for (int i = 0; i < values.getLength(); i++)
          value += (i == 0 ? "" : ",") + values.item(i).getTextContent();
        // A name seen again overwrites the earlier value.
        map.put(property.getName(), value);
      }
    }
    return map;
  }

  /** The value held under the prefixed name, or null. */
  public static String getMapValue(HashMap map, String name)
  {
    Object value = map.get(name);
    return value == null ? null : value.toString();
  }

  /** A comma-separated list of values (as getPropertiesMap joins them); null when there is none. */
  public static Vector parseValues(String values)
  {
    // Empty gives null, not an empty Vector. "a,b" gives [a, b].
    return values == null || values.length() == 0 ? null : new Vector(Arrays.asList(values.split(",")));
  }

  /** The item id in an item URL: the last segment without ".EML"; null if there is none. */
  public static String getUniqueIdForUrl(String url)
  {
    int slash = url.lastIndexOf('/');
    int dot = url.toLowerCase().lastIndexOf(".eml");
    // "…/Inbox/abc.EML" gives "abc". A ".eml" that sits before the last '/' gives null.
    return dot > slash ? url.substring(slash + 1, dot) : null;
  }

  /** Escapes the characters a URL path may not hold, '/' and ':' kept. */
  public static String encodePath(String path) throws URIException
  {
    return URIUtil.encodePath(path, "UTF-8");
  }

  /** The URL, or a path or folder name, decoded and encoded again, so it is encoded once. */
  public static String normalizeUrl(String url)
  {
    try {
      // "a%20b c" decodes to "a b c" and is encoded again as "a%20b%20c". If it cannot be encoded,
      // the input comes back unchanged.
      return encodePath(decodeUrlSafely(url));
    }
    catch (URIException e) {
      return url;
    }
  }

  /** The decoded URL; the URL itself when it does not decode. */
  public static String decodeUrlSafely(String url)
  {
    try {
      return URIUtil.decode(url, "UTF-8");
    }
    catch (URIException e) {
      return url;
    }
  }

  /** The URL with '[' and ']' percent-encoded, as a request line needs. */
  public static String escapeBrackets(String url)
  {
    return url.replace("[", "%5B").replace("]", "%5D");
  }

  /** The date literal of the SEARCH SQL, in the default zone (callers shift dates to GMT first). */
  public static String formatDateTime(Date date)
  {
    // No zone is set and there are no milliseconds, unlike formatDate; the 'Z' is written whatever
    // the zone.
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(date);
  }

  public static boolean isEmailAddress(String address)
  {
    // Exactly one '@', no white space, and text on both sides; no dot is required, so "a@b"
    // passes.
    return address != null && address.matches("[^@\\s]+@[^@\\s]+");
  }

  /** length random hex digits. */
  public static String randomHexString(int length)
  {
    Random random = new Random();
    StringBuffer hex = new StringBuffer();
    // One hex digit per draw, so the result has exactly length digits; a length of 0 or less gives
    // "".
    while (hex.length() < length)
      hex.append(Integer.toHexString(random.nextInt(16)));
    return hex.toString();
  }
}
