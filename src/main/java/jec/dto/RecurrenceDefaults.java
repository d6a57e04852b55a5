/*
 * Holds default recurrence settings: a rule string, an occurrence count of 10, an interval of 1
 * and an until date, each replaceable through its setter.
 */
package jec.dto;

import java.io.Serializable;

public class RecurrenceDefaults implements Serializable {

  /**
   * These are public instance ints, not static constants, so each object has its own mutable copy.
   */
  public int repeatNone = 0;
  public int repeatDaily = 1;
  public int repeatWeekly = 2;
  public int repeatMonthly = 3;
  public int repeatYearly = 4;

  private String recurrenceRule = "FREQ=DAILY;BYDAY=MO,TU,WE,TH,FR;WKST=MO"; //weekdays by default
  private int occurrenceCount = 10;
  private int interval = 1;
  /**
   * Kept as a string and never parsed here.
   */
  private String untilDate = "9999-12-31T05:00:00.000Z";

  public String getRecurrenceRule() {
    return recurrenceRule;
  }

  public void setRecurrenceRule(String recurrenceRule) {
    this.recurrenceRule = recurrenceRule;
  }

  public int getOccurrenceCount() {
    return occurrenceCount;
  }

  public void setOccurrenceCount(int occurrenceCount) {
    this.occurrenceCount = occurrenceCount;
  }

  public int getInterval() {
    return interval;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public String getUntilDate() {
    return untilDate;
  }

  public void setUntilDate(String date) {
    this.untilDate = date;
  }
}
