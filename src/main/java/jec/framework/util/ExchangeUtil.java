package jec.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helpers shared by the WebDAV side: Exchange date strings.
 */
public class ExchangeUtil
{
  private static final String EXCHANGE_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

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
      return gmtFormat(value.indexOf('.') > 0 ? EXCHANGE_DATE : "yyyy-MM-dd'T'HH:mm:ss'Z'").parse(value.trim());
    }
    catch (ParseException e) {
      return null;
    }
  }

  /** The instant as an Exchange date, in GMT. */
  public static String formatDate(Date date)
  {
    return gmtFormat(EXCHANGE_DATE).format(date);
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
}
