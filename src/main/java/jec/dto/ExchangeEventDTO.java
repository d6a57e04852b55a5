/*
 * Carries one calendar event between callers and the server-facing code, holding its times, text,
 * attendees, recurrence data and display options. Most members are plain accessors. The logic lies
 * in the formatting methods, which turn startDate, endDate and the all-day flag into strings
 * through ExchangeUtil, and for short all-day events prefer an explicit GMT shift string over the
 * timezone. Attendees live in one AttendeeList, and the to and cc address strings are filtered
 * from it by attendee type. The NoTzShift dates fall back to the ordinary dates the first time
 * they are read and keep that value afterwards.
 */
package jec.dto;

import java.util.Date;
import java.util.Vector;

import jec.framework.util.ExchangeUtil;
import jec.utils.AppLogger;

public class ExchangeEventDTO extends ExchangeDTO  {
	
  /**
   * Values for busyStatus. A new event starts as Busy, and the setter accepts any string.
   */
  public static final String _calendarBusyStatus_BUSY ="Busy";
  public static final String _calendarBusyStatus_FREE ="Free";
  public static final String _calendarBusyStatus_TENTATIVE ="Tentative";
  public static final String _calendarBusyStatus_OUT_OF_OFFICE ="OOF";
  
  /**
   * Codes for instanceType. That field has no initialiser, so it starts at 0, the single-event
   * code.
   */
  public static final int EVENT_INSTANCE_TYPE_SINGLE = 0;
  public static final int EVENT_INSTANCE_TYPE_MASTER_RECURRING = 1;
  public static final int EVENT_INSTANCE_TYPE_INSTANCE_RECURRING = 2;
  public static final int EVENT_INSTANCE_TYPE_EXCEPTION_RECURRING = 3;	

  /**
   * Bounds of the range that setImportance accepts, from LOW to HIGH.
   */
  public static final int IMPORTANCE_LOW = 0;
  public static final int IMPORTANCE_NORMAL = 1;
  public static final int IMPORTANCE_HIGH = 2;

  private String eventId = null;
  private boolean allDayEvent = false;
  private boolean recurrent = false;
  private String description = null;
  private String location = null;
  private String subject = null;  
  private boolean reminderIsSet = false;
  /**
   * This default lead time is kept even while reminderIsSet is false, and the setter does not
   * check it.
   */
  private int reminderMinutesBeforeStart = 15;
  
  private Date startDate = null;  
  private Date endDate = null;  
  private Date lastModifiedDate = null;
  private boolean recurrenceExceptionConf = false;
  private boolean allDayEventManualConf = false;
  private Date startDateNoTzShift = null;
  private Date endDateNoTzShift = null;
  private String busyStatus = _calendarBusyStatus_BUSY;
  private int importance=IMPORTANCE_NORMAL;
  private int priority = 5;
  private String timezone;
  private String organizer;
  /**
   * When non-null, this replaces timezone as the zone argument for formatting short all-day
   * events.
   */
  private String allDayEventTimeShiftGMTString = null;
  private ExchangeEventAttendeeDTO fromAttendee = null;
  /**
   * Created empty for each event, so addTo works without a prior setTo. It holds attendees of
   * every type, which getToEmailAsStr and getCcEmailAsStr later filter.
   */
  private AttendeeList toAttendees = new AttendeeList();
  /**
   * 1000*60*60*24 = 86,400,000, which fits in an int before it widens to long.
   */
  private static long ONE_DAY_MILLIS =1000*60*60*24;
  private String sensitivity = "Normal";
  private Vector categories = null;
  private String rrule = null;
  private boolean recurrenceMasterRecord = false;
  private int instanceType;
  
  public boolean isRecurrenceExceptionConf() {
	return recurrenceExceptionConf;
  }

  public void setRecurrenceExceptionConf(boolean recurrenceExceptionConf) {
	this.recurrenceExceptionConf = recurrenceExceptionConf;
  }

  public boolean isAllDayEventManualConf() {
		return allDayEventManualConf;
  }

  public void setAllDayEventManualConf(boolean allDayEventManualConf) {
		this.allDayEventManualConf = allDayEventManualConf;
  }

  public Date getLastModifiedDate() {
	return lastModifiedDate;
  }

  public void setLastModifiedDate(Date lastModifiedDate) {
	this.lastModifiedDate = lastModifiedDate;
  }

  /**
   * Constructor
   */
  public ExchangeEventDTO() {
  }
  
  public int getInstanceType(){
	  return this.instanceType;
  }
  
  public void setInstanceType(int type){
	  this.instanceType = type;
  }

  /**
   * Getter
   */
  public Vector getCategories() {
    return this.categories;
  }

  /**
   * Setter
   */
  public void setCategories(Vector categories) {
    this.categories = categories;
  }  
  
  /**
   * Scans the whole list with equals, so a null argument gives false, and every element must be a
   * String or the cast throws. Null or empty categories give false.
   */
  public boolean containsCategory(String category) {
	boolean result =false;
    if ( (this.categories != null) && (this.categories.size() > 0) ) {
      for (int i=0; i < this.categories.size();i++ ) {
    	if (((String)this.categories.get(i)).equals(category))
    	  result = true;
      }
    }
	  return result;
  }  
  
  /**
   * Returns "" when there is no start date. Otherwise, all-day events shorter than one day go
   * through formatAllDayStart and everything else through formatDate.
   */
  public String getFormattedStartDate() {
    String result = "";
    if (this.startDate == null)
      return result;
    else {
      // The span test is strict. An all-day event from midnight to the next midnight spans exactly
      // 86,400,000 ms, which is not less than ONE_DAY_MILLIS, so it is formatted by formatDate
      // like a timed event. A missing end date counts as short.
      if (this.allDayEvent && (this.endDate == null || (endDate.getTime() - startDate.getTime()) < ONE_DAY_MILLIS)) {
    	if (allDayEventTimeShiftGMTString != null)
    	    result = ExchangeUtil.formatAllDayStart(startDate, allDayEventTimeShiftGMTString);
    	else
          result = ExchangeUtil.formatAllDayStart(startDate, this.timezone);
      }
      else 
        result = ExchangeUtil.formatDate(this.startDate);}
    return result;
  }
  
  /**
   * Applies the same short all-day test as getFormattedStartDate, and startDate must be set for
   * all-day events because both the span test and the all-day branch read it. That branch passes
   * startDate to formatAllDayEnd.
   */
  public String getFormattedEndDate() {
    String result;
    if (this.allDayEvent && (this.endDate == null || (endDate.getTime() - startDate.getTime()) < ONE_DAY_MILLIS)) {
      if (allDayEventTimeShiftGMTString != null)
        result = ExchangeUtil.formatAllDayEnd(startDate, allDayEventTimeShiftGMTString);
      else
        result = ExchangeUtil.formatAllDayEnd(startDate, this.timezone);
    }
    else 
      result = ExchangeUtil.formatDate(this.endDate);
    return result;
  }
  
  /**
   * Encodes the all-day flag as "1" or "0".
   */
  public String getFormattedAllDayEvent() {
    String result = "0";
    if (this.allDayEvent)
      result = "1";
    return result;
  }
  
  public boolean getIsAllDayEvent() {
    return this.allDayEvent;
  }  
  
  public void setIsAllDayEvent(boolean allDayEvent) {
    this.allDayEvent = allDayEvent;
  }  
  
  public String getDescription() {
    return this.description;
  }  
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  public String getId() {
    return this.eventId;
  }  
  
  /**
   * Returns the same eventId as getId. Neither is tied to the uniqueIdForUrl that toString prints.
   */
  public String getUid() {
    return this.eventId;
  }  
  
  public void setId(String id) {
    this.eventId = id;
  }
  
  public String getLocation() {
    return this.location;
  }
  
  public void setLocation(String location) {
    this.location = location;
  }
  
  public Date getEndDate() {
    return this.endDate;
  }
  
  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }
  
  public Date getStartDate() {
     return this.startDate;
  }
  
  public void setStartDate(Date startDate) {
     this.startDate = startDate;
  }
  
  public String getSubject() {
    return this.subject;
  }  
  
  public void setSubject(String subject) {
    this.subject = subject;
  }
  
  public String getBusyStatus() {
    return this.busyStatus;
  }
  
  public void setBusyStatus(String busyStatus) {
     this.busyStatus = busyStatus;
  }

  public boolean getIsRecurrent() {
	  return this.recurrent;
  }
  
  public void setIsRecurrent(boolean recurrent) {
	  this.recurrent = recurrent;
  }
  
  /**
   * The id part uses the inherited URL id rather than eventId, and null fields print as "null".
   */
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("id: ").append(this.getUniqueIdForUrl());
    result.append(" subject: ").append(this.getSubject());
    result.append(" startDate: ").append(this.getStartDate());
    result.append(" endDate: ").append(this.getEndDate());

    return result.toString();
  }  
  
  public int getImportance() {
    return this.importance;
  }

  /**
   * Out-of-range values are logged and replaced, so 5 or -1 becomes IMPORTANCE_NORMAL (1) and the
   * field stays within 0 to 2.
   */
  public void setImportance(int importance) {
    if (importance <= IMPORTANCE_HIGH && importance >= IMPORTANCE_LOW)
      this.importance = importance;
    else {
     AppLogger.getLogger().error("importance field is not valid setting default (1).");
     this.importance = IMPORTANCE_NORMAL;
    }
  }
  
  public void setTimezone(String timeZone) {
    this.timezone = timeZone;
  }

  public void setAllDayEventTimeShiftGMTString(String gmtShift) {
    this.allDayEventTimeShiftGMTString = gmtShift;
  }
  
  public ExchangeEventAttendeeDTO getFrom(){
	  return this.fromAttendee;
  }
  
  public void setFrom(ExchangeEventAttendeeDTO from){
	  this.fromAttendee = from;
  }
    
  public AttendeeList getTo(){
	  return this.toAttendees;
  }
  
  /**
   * Replaces the list outright, so attendees added earlier through addTo go with the old list.
   */
  public void setTo(AttendeeList to){
	  this.toAttendees = to;
  }
  
  public void addTo(ExchangeEventAttendeeDTO to){
      this.toAttendees.add(to);
  }

  public int getPriority() {
	return priority;
  }

  public void setPriority(int priority) {
	this.priority = priority;
  }
  
  /**
   * Joins the addresses of required attendees in list order with " ," between them, giving "A ,B"
   * for two, or "" when there are none.
   */
  public String getToEmailAsStr() {
    StringBuffer list = new StringBuffer();
    for (int i=0;i < this.toAttendees.size();i++) {
      // type 1: "to" attendee
      if (((ExchangeEventAttendeeDTO)this.toAttendees.get(i)).getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED) {
        if (list.length() != 0){
          list.append(" ,");
          list.append(((ExchangeEventAttendeeDTO)this.toAttendees.get(i)).getEmailAddr());
        }
        else
          list.append(((ExchangeEventAttendeeDTO)this.toAttendees.get(i)).getEmailAddr());
      }
    }
    return list.toString();
  }
  
  /**
   * Uses the same join as getToEmailAsStr, but for optional attendees.
   */
  public String getCcEmailAsStr(){
    StringBuffer list = new StringBuffer();
    for (int i=0;i < this.toAttendees.size();i++) {
      // type 3: "cc" attendee
      if (((ExchangeEventAttendeeDTO)this.toAttendees.get(i)).getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL) {
        if (list.length() != 0){
          list.append(" ,");
          list.append(((ExchangeEventAttendeeDTO)this.toAttendees.get(i)).getEmailAddr());
        }
        else
          list.append(((ExchangeEventAttendeeDTO)this.toAttendees.get(i)).getEmailAddr());
      }
    }
    return list.toString();
  }
  
  public void setEndDateNoTzShift(Date endDateNoTzShift) {
    this.endDateNoTzShift = endDateNoTzShift;
  }

  public void setStartDateNoTzShift(Date startDateNoTzShift) {
    this.startDateNoTzShift = startDateNoTzShift;
  }
  
  /**
   * Falls back to endDate once and stores it, so a later setEndDate no longer changes this value
   * unless setEndDateNoTzShift is called again.
   */
  public Date getEndDateNoTzShift() {
    if (this.endDateNoTzShift == null)
      this.endDateNoTzShift = this.endDate;
    return this.endDateNoTzShift;
  }

  /**
   * Uses the same one-time fallback, to startDate.
   */
  public Date getStartDateNoTzShift() {
    if (this.startDateNoTzShift == null)
      this.startDateNoTzShift = this.startDate;
    return this.startDateNoTzShift;
  }  
  
  public String getOrganizer() {
    return organizer;
  }

  public void setOrganizer(String organizer) {
    this.organizer = organizer;
  }  
  
  public String getTimezone() {
	return timezone;
  }

  public boolean isReminderIsSet() {
	return reminderIsSet;
  }

  public int getReminderMinutesBeforeStart() {
	return reminderMinutesBeforeStart;
  }

  public void setReminderIsSet(boolean reminderIsSet) {
	this.reminderIsSet = reminderIsSet;
  }

  public void setReminderMinutesBeforeStart(int reminderMinutesBeforeStart) {
	this.reminderMinutesBeforeStart = reminderMinutesBeforeStart;
  }	
  
  public String getSensitivity() {
	  return this.sensitivity;
  }
  
  public void setSensitivity(String sensitivity) {
	  this.sensitivity = sensitivity;
  }
  
  public String getRrule() {
	return rrule;
  }
  
  public void setRrule(String rrule) {
	this.rrule = rrule;
  }
  
  public boolean isRecurrenceMasterRecord(){
	  return this.recurrenceMasterRecord;
  }
  
  public void setRecurrenceMasterRecord(boolean isMasterRecord){
	  this.recurrenceMasterRecord = isMasterRecord;
  }

}
