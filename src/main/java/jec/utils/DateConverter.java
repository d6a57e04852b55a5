package jec.utils;

import java.util.Date;
import java.util.TimeZone;

/**
 * Shifts dates between time zones for formatting in the default zone.
 */
public class DateConverter
{
  /**
   * The date moved so that formatting it in the default zone shows its wall time in the given
   * zone; null means GMT.
   */
  public static Date convert(Date date, String timeZone)
  {
    // An unknown zone ID gives GMT, the same as null. A null date throws NullPointerException at
    // getTime.
    TimeZone zone = TimeZone.getTimeZone(timeZone == null ? "GMT" : timeZone);
    long time = date.getTime();
    // Both offsets are taken at the original instant. Example: in a UTC default zone with
    // "America/New_York" in winter (-5h), 15:00 UTC becomes 10:00 UTC and formats as New York's
    // 10:00.
    return new Date(time + zone.getOffset(time) - TimeZone.getDefault().getOffset(time));
  }

  /**
   * The inverse of convert: a date whose default-zone wall time is the wall time in the given
   * zone (null means GMT) moved back to the true instant.
   */
  public static Date convertFromTimezone(Date date, String timeZone)
  {
    TimeZone zone = TimeZone.getTimeZone(timeZone == null ? "GMT" : timeZone);
    long time = date.getTime();
    // This subtracts exactly what convert adds, using offsets at the instant it is given.
    return new Date(time - zone.getOffset(time) + TimeZone.getDefault().getOffset(time));
  }

  /** Stops request generation on a missing date: throws IllegalArgumentException for null. */
  public static void checkDate(Date date)
  {
    if (date == null)
      throw new IllegalArgumentException("date missing");
  }
}
