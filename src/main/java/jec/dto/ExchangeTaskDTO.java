/*
 * Carries one task with its text, dates, completion and priority data, assignment details and
 * reminder settings, all as plain properties with no checks or links between fields. Each new
 * instance gets a URL id made from the current time in milliseconds, which the inherited setter
 * can overwrite. Priority, importance, status and percentComplete are kept as strings and are not
 * validated, while sensitivity is an int with a -1 default.
 */
package jec.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class ExchangeTaskDTO extends ExchangeDTO implements Serializable 
{
	/**
	 * Suggested priority strings. setPriority stores any string, so these values are not enforced.
	 */
	public static final String PRIORITY_LOW = "Low";
	public static final String PRIORITY_NORMAL = "Normal";
	public static final String PRIORITY_HIGH = "High";

	/**
	 * Sensitivity codes. The field starts at -1, which matches neither, so reading -1 back means
	 * setSensitivity was never called or was given -1.
	 */
	public static final int SENSITIVITY_PUBLIC = 0;
	public static final int SENSITIVITY_PRIVATE = 2;
	private String subject;
	private String contentClass;
	private String fromAddress;
	private String description;
	private boolean completed ;
	private String uid;
	private Date creationDate;
	private Date lastModifiedDate;
	private Date dueDate;
	private Date startDate;
	/**
	 * Stored as text, so a value such as "50" is neither parsed nor range-checked here.
	 */
	private String percentComplete;
	private String priority;
	private String status;
	private Vector categories =null;
	/**
	 * assignEmail stays null until it is set, independently of the sendTask flag.
	 */
	private String assignEmail =null;
	private boolean sendTask=false;
	private boolean reminder = false;
	/**
	 * Kept apart from the reminder flag, and setting one does not change the other.
	 */
	private Date reminderDate=null;
	private String importance;
	private int sensitivity = -1;

	/**
	 * The id is just the current time as a decimal string, so two tasks built in the same
	 * millisecond get the same id.
	 */
	public ExchangeTaskDTO() {
	  this.setUniqueIdForUrl((new Long(System.currentTimeMillis())).toString());
	}
	
	public String getContentClass() {
		return contentClass;
	}

	public void setContentClass(String contentClass) {
		this.contentClass = contentClass;
	}

	public Vector getCategories() {
		return categories;
	}

	public void setCategories(Vector categories) {
		this.categories = categories;
	}

	public void setSubject(String subject) {
		this.subject=subject;
	}
	
	public int getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	public String getImportance() {
		return importance;
	}

	public void setImportance(String importance) {
		this.importance = importance;
	}

	public void setFrom(String from) {
		this.fromAddress=from;
	}
	
	public void setDescription(String description) {
		this.description=description;
	}
	
	public void setUid(String uid) {
		this.uid=uid;
	}

	/**
	 * The setter name differs from the isCompleted getter, but both use the completed field.
	 */
	public void setIsCompleted(boolean completed) {
		this.completed=completed;
	}

	public String getSubject(){
	  return this.subject;
	}
	
	public String getFrom(){
	  return this.fromAddress;
	}
	
	public String getDescription(){
	  return this.description;
	}
	
	public boolean isCompleted(){
	  return this.completed;
	}
	
	public String getUid(){
	  return this.uid;
	}
	
	public void setCreationDate(Date d){
	  this.creationDate=d;
	}
	
	public Date getCreationDate(){
	  return this.creationDate;
	}
	
	public void setLastModifiedDate(Date d){
	  this.lastModifiedDate=d;
	}
	
	public Date getLastModifiedDate(){
	  return this.lastModifiedDate;
	}

	public void setDueDate(Date dueDate){
	  this.dueDate=dueDate;
	}
	
	public void setStartDate(Date startDate){
	  this.startDate=startDate;
	}
	
	public void setPercentComplete(String percentComplete){
	  this.percentComplete=percentComplete;
	}
	
	public void setPriority(String priority){
	  this.priority=priority;
	}
	
	public Date getDueDate(){
	  return this.dueDate;
	}
	
	public Date getStartDate(){
	  return this.startDate;
	}
	
	public String getPercentComplete(){
	  return this.percentComplete;
	}

	public String getPriority(){
	  return this.priority;
	}
	
	public String getStatus(){
	  return this.status;
	}

	public void setStatus(String status) {
		this.status=status;
	}

	public String getAssignEmail() {
		return assignEmail;
	}

	public void setAssignEmail(String assignEmail) {
		this.assignEmail = assignEmail;
	}

	public boolean isSendTask() {
		return sendTask;
	}

	public void setSendTask(boolean sendTask) {
		this.sendTask = sendTask;
	}
	
	public boolean isReminder() {
		return reminder;
	}

	public void setReminder(boolean reminder) {
		this.reminder = reminder;
	}
	
	public Date getReminderDate() {
		return reminderDate;
	}

	public void setReminderDate(Date reminderDate) {
		this.reminderDate = reminderDate;
	}
}
