package jec.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>Title: EWSTaskShallowDTO</p>
 * <p>Description: A class that represents the shallow properties of a Task
 * item in Exchange.</p>
 *
 */

public class EWSTaskShallowDTO extends EWSDTO implements Serializable {
  
  //Constants
  public static final String STATUS_NotStarted      = "NotStarted";
  /**
   * Status and importance values are compared with equals, so they must match these strings
   * exactly, including case.
   */
  public static final String STATUS_InProgress      = "InProgress";
  public static final String STATUS_Completed       = "Completed";
  public static final String STATUS_WaitingOnOthers = "WaitingOnOthers";
  public static final String STATUS_Deferred        = "Deferred";
  public static final String IMPORTANCE_Low         = "Low";
  public static final String IMPORTANCE_Normal      = "Normal";
  public static final String IMPORTANCE_High        = "High";
  
  // Properties
  
  protected Date _creationDate;
  protected Date _dueDate;
  protected Date _startDate;
  /**
   * Kept as text, such as "100", with no range or number check. setIsCompleted writes only "100"
   * or "50".
   */
  protected String _percentComplete;
  protected String _importance;
  protected String _status;
  protected Date reminderDueBy;
  protected String sensitivity;
  
  public String getSensitivity() {
    return sensitivity;
  }
  
  public void setSensitivity(String sensitivity) {
    this.sensitivity = sensitivity;
  }
  
  //Constructors
  
  /**
   * Create a new instance of this object.
   */
  public EWSTaskShallowDTO() {
    super();
  } 
  
  
  // Methods
  
  public void setSubject(String subject) {
    this.subject = subject;
  } 
  
  /**
   * Set if complete or not.
   * @param isCompleted
   */
  public void setIsCompleted(boolean isCompleted) { 
    
    // Overwrites both status and percent complete together: true gives Completed and "100", false
    // gives InProgress and "50". A false call therefore replaces any other status, such as
    // Deferred, and any earlier percentage.
    if (isCompleted) {
      this._status = STATUS_Completed;   
      this._percentComplete = "100";
    }
    else {
      this._status = STATUS_InProgress;   
      this._percentComplete = "50";
    }
  }
  
  
  /**
   * Get the subject.
   * @return a String
   */
  public String getSubject() {
    return this.subject;
  } 
 

  /**
   * Returns boolean if complete.
   * @return boolean
   */
  public boolean isCompleted() {
    // Only the status decides completion. A task with percent complete "100" but another status
    // reports false, and a null status also reports false.
    return STATUS_Completed.equals(_status);
  } 
  
  
  /**
   * Set the date this was created.
   * @param date
   */
  public void setCreationDate(Date date) {
    this._creationDate = date;
  }
  
  /**
   * Get the date this was created.
   * @return a Date
   */
  public Date getCreationDate() {
    return this._creationDate;
  } 
  
  
  /**
   * Set the due date.
   * @param date
   */
  public void setDueDate(Date date) {
    this._dueDate = date;
  }
  
  /**
   * Set the start date.
   * @param date
   */
  public void setStartDate(Date date) {
    this._startDate = date;
  }
  
  /**
   * Set the percentage complete.
   * @param percentComplete
   */
  public void setPercentComplete(String percentComplete) {
    this._percentComplete = percentComplete;
  }
  
  /**
   * Set the importance.
   * @param importance
   */
  public void setImportance(String importance) {
    this._importance = importance;
  }
  
  
  /**
   * Get the due date.
   * @return a Date
   */
  public Date getDueDate() {
    return this._dueDate;
  } 
  
  
  /**
   * Get the start date.
   * @return a Date
   */
  public Date getStartDate() {
    return this._startDate;
  }
  
  /**
  * Get the percentage complete.
  * @return a String
  */
  public String getPercentComplete() {
    return this._percentComplete;
  }  
  
  /**
   * Get the importance.
   * @return a String
   */
  public String getImportance() {
    return this._importance;
  } 
  
  
  /**
  * Get the status.
  * @return a String
  */
  public String getStatus() {
    return this._status;
  } 
  
  /**
  * Set the status.
  * @param status
  */
  public void setStatus(String status) {
    this._status=status;
  }

/**
 * @return Returns the reminderDueBy.
 */
public Date getReminderDueBy() {
    return this.reminderDueBy;
}
/**
 * @param reminderDueBy The reminderDueBy to set.
 */
public void setReminderDueBy(Date reminderDueBy) {
    this.reminderDueBy = reminderDueBy;
}
  

}
