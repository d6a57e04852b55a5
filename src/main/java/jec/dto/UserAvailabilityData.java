/*
 * Describes an availability window as start and end dates, a slot length in minutes and the
 * scheduling data as one string. The int constants name per-slot status codes, and they are static
 * but not final.
 */
package jec.dto;

import java.util.Date;

public class UserAvailabilityData {
  
  //http x dav representation of free/busy statuses  
  public static int FREE = 0;
  public static int TENTATIVE = 1;
  public static int BUSY = 2;
  public static int VALUE_OUT_OF_OFFICE = 3;
  public static int NO_INFO = 4;
  
  private Date startDate;
  private Date endDate;
  private int intervalMins;
  private String schedulingDataStr;
  
  public UserAvailabilityData () {
  }
  
  /**
   * Leaves schedulingDataStr null until setSchedulingDataStr is called, and does not check that
   * start precedes end or that the interval is positive.
   */
  public UserAvailabilityData (Date startDate, Date endDate, int intervalMins) {
    this.startDate = startDate;
    this.endDate = endDate;
    this.intervalMins = intervalMins;
  }

  public String getSchedulingDataStr() {
    return schedulingDataStr;
  }

  public void setSchedulingDataStr(String schedulingDataStr) {
    this.schedulingDataStr = schedulingDataStr;
  }

  public Date getStartDate() {
    return startDate;
  }
  
  public Date getEndDate() {
    return endDate;
  }

  public int getIntervalMins() {
    return intervalMins;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public void setIntervalMins(int intervalMins) {
    this.intervalMins = intervalMins;
  }

}
