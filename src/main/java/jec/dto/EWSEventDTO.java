/*
 * Holds one calendar event: start and end Dates, location, description, busy status, reminder,
 * importance, priority, recurrence data, organizer and an attendee list. Attendees added through
 * addTo pass through AttendeeList.add, so the list records whether required or optional attendees
 * are present. Importance is stored as an int code and turned into text by getImportanceAsString.
 * The created and sent times are kept as strings rather than Dates.
 */
package jec.dto;

import java.io.Serializable;
import java.util.Date;

public class EWSEventDTO extends EWSDTO implements Serializable{
	/**
	 * Busy-status strings. setBusyStatus does not check against them and stores any string.
	 */
	public static final String _calendarBusyStatus_BUSY = "Busy";
	public static final String _calendarBusyStatus_FREE = "Free";
	public static final String _calendarBusyStatus_TENTATIVE = "Tentative";
	public static final String _calendarBusyStatus_OUT_OF_OFFICE = "OOF";
	
	
	/**
	 * Importance codes read by getImportanceAsString. The importance field defaults to -1, which
	 * matches none of them.
	 */
	public static final int _importance_NORMAL = 1;
	public static final int _importance_LOW = 0;
	public static final int _importance_HIGH = 2;	
	
private String busyStatus = null; //like _calendarBusyStatus = Used in Calendar Item								
private String description = null;
private String location = null;
private boolean recurrent = false;
private boolean recurrenceMasterRecord = false;
private EWSRecurrence recurrenceRule = null;
private String categoriesStr;
	
	/**
	 * Package-private, unlike the fields around it, so classes in jec.dto can read it directly.
	 */
	boolean htmlDescription = false;
	private boolean appendDescription  = false;
	
	private String allDayEventTimeZoneStr = null;
	private String calendarItemType = null;
	private String dateTimeCreated = null; 
	AttachmentInfoDTO [] attachments;
	private String sensitivity = null;
	
	private String dateTimeSent = null;
private String timezoneStr = null;
private boolean reminderIsSet = false;
/**
 * The reminder is off by default, with 15 minutes of lead time. The minutes are stored and
 * returned whatever reminderIsSet holds.
 */
private int reminderMinutesBeforeStart = 15;
private Date startDate = null;
private Date endDate = null;
/**
 * -1 means not set. getImportanceAsString reports it as Normal, as it does any code other than 0
 * or 2.
 */
private int importance = -1;
/**
 * Defaults to 5. setPriority stores any int with no range check.
 */
private int priority = 5;
private  String organizer;
private ExchangeEventAttendeeDTO attendee = null; 
/**
 * Created empty for each event so addTo works at once. setTo replaces this list, and passing null
 * there makes a later addTo throw NullPointerException.
 */
private AttendeeList to = new AttendeeList();
							
private boolean allDayEvent = false;



public String getDateTimeSent() {
	return dateTimeSent;
}
public void setDateTimeSent(String dateTimeSent) {
	this.dateTimeSent = dateTimeSent;
}
public String getDateTimeCreated() {
	return dateTimeCreated;
}
public void setDateTimeCreated(String dateTimeCreated) {
	this.dateTimeCreated = dateTimeCreated;
}
public String getCalendarItemType() {
	return calendarItemType;
}
public void setCalendarItemType(String calendarItemType) {
	this.calendarItemType = calendarItemType;
}
public String getAllDayEventTimeZoneStr() {
	return allDayEventTimeZoneStr;
}
public void setAllDayEventTimeZoneStr(String allDayEventTimeZoneStr) {
	this.allDayEventTimeZoneStr = allDayEventTimeZoneStr;
}
public String getTimezoneStr() {
	return timezoneStr;
}
public void setTimezoneStr(String timezoneStr) {
	this.timezoneStr = timezoneStr;
}
public boolean isAppendDescription() {
	return appendDescription;
}
public void setAppendDescription(boolean appendDescription) {
	this.appendDescription = appendDescription;
}


public boolean isHtmlDescription() {
	return htmlDescription;
}
public void setHtmlDescription(boolean htmlDescription) {
	this.htmlDescription = htmlDescription;
}


public String getCategoriesStr() {
	return categoriesStr;
}
public void setCategoriesStr(String categoriesStr) {
	this.categoriesStr = categoriesStr;
}
public EWSRecurrence getRecurrenceRule() {
	return recurrenceRule;
}
public void setRecurrenceRule(EWSRecurrence recurrenceRule) {
	this.recurrenceRule = recurrenceRule;
}
public String getOrganizer(){
	
	return this.organizer;
}
public void setOrganizer(String organizer){
	this.organizer = organizer;
}

public String getBusyStatus() {
	return busyStatus;
}
public void setBusyStatus(String busyStatus) {
	this.busyStatus = busyStatus;
}
/**
 * Goes through AttendeeList.add, so the required and optional flags seen through getTo() update as
 * each attendee arrives.
 */
public void addTo(ExchangeEventAttendeeDTO dto){
	this.to.add(dto);
}
public boolean isAllDayEvent(){
	return this.allDayEvent;
}
public void setAllDayEvent(boolean allDayEvent){
	this.allDayEvent = allDayEvent;
}
public boolean isRecurrent(){
	return this.recurrent;
}
public void setRecurrent(boolean recurrent){
	this.recurrent = recurrent;
}
public String getDescription() {
	return description;
}
public void setDescription(String description) {
	this.description = description;
}
public String getLocation() {
	return location;
}
public void setLocation(String location) {
	this.location = location;
}
public boolean isReminderIsSet() {
	return reminderIsSet;
}
public void setReminderIsSet(boolean reminderIsSet) {
	this.reminderIsSet = reminderIsSet;
}
public int getReminderMinutesBeforeStart() {
	return reminderMinutesBeforeStart;
}
public void setReminderMinutesBeforeStart(int reminderMinutesBeforeStart) {
	this.reminderMinutesBeforeStart = reminderMinutesBeforeStart;
}
public Date getStartDate() {
	return startDate;
}
public void setStartDate(Date startDate) {
	this.startDate = startDate;
}
public Date getEndDate() {
	return endDate;
}
public void setEndDate(Date endDate) {
	this.endDate = endDate;
}
public int getImportance() {
	return importance;
}
/**
 * Maps 2 to High and 0 to Low; every other code gives Normal. For example, the default -1, the
 * code 1, or setImportance(7) all return Normal.
 */
public String getImportanceAsString() {
	if (this.importance == _importance_HIGH){
		return "High";
	}
	if (this.importance == _importance_LOW){
		return "Low";
	}
	return "Normal";
}
public void setImportance(int importance) {
	this.importance = importance;
}
public int getPriority() {
	return priority;
}
public void setPriority(int priority) {
	this.priority = priority;
}
public String getSensitivity() {
	return sensitivity;
}
public void setSensitivity(String sensitivity) {
	this.sensitivity = sensitivity;
}
/**
 * Returns the live list, not a copy, so changes made through it affect this event.
 */
public AttendeeList getTo() {
	return to;
}
public void setTo(AttendeeList to) {
	this.to = to;
}
public boolean isRecurrenceMasterRecord() {
	return recurrenceMasterRecord;
}
public void setRecurrenceMasterRecord(boolean recurrenceMasterRecord) {
	this.recurrenceMasterRecord = recurrenceMasterRecord;
}
public AttachmentInfoDTO[] getAttachments() {
	return attachments;
}
public void setAttachments(AttachmentInfoDTO[] attachments) {
	this.attachments = attachments;
}
}
