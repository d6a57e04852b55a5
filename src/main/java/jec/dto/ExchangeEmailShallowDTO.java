/*
 * Holds a lightweight summary of one mail item: identifiers, item class, subject, sender and
 * recipient strings, sensitivity, importance, read and attachment flags, and the received date.
 * Every member is a plain field with a getter and setter; nothing is parsed or derived.
 */
package jec.dto;

import java.io.Serializable;
import java.util.Date;

public class ExchangeEmailShallowDTO implements Serializable
{
	/**
	 * The Item Class defines the type of item. Ex. Note, Appointment, Contact, etc.
	 */
	private String itemClass;
	private String id;
	/**
	 * Set independently of id; nothing here ties the two together or clears one when the other
	 * changes.
	 */
	private String changeKey;
	private String subject;
	private Date dateReceived;
	/**
	 * Kept exactly as given, as single strings; there is no splitting into names and addresses,
	 * and no bcc field.
	 */
	private String to;
	private String cc;
	
	/**
	 * Free-form strings; nothing checks them against the importance constants in ExchangeEmailDTO
	 * or any other set of values.
	 */
	private String sensitivity;
	private String importance;
	
	private boolean read;
	
	private String from;

	
	
	private boolean hasAttachments;
	
	/**
	 * @return the itemClass
	 */
	public String getItemClass() {
		return itemClass;
	}
	/**
	 * @param itemClass the itemClass to set
	 */
	public void setItemClass(String itemClass) {
		this.itemClass = itemClass;
	}
	public String getId() {
		return id;
	}
	public String getSubject() {
		return subject;
	}
	public String getCc() {
		return cc;
	}
	public Date getDateReceived() {
		return dateReceived;
	}
	public String getTo() {
		return to;
	}
	public void setId(String itemId) {
		this.id = itemId;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setCc(String cc) {
		this.cc = cc;
	}
	public void setDateReceived(Date dateReceived) {
		this.dateReceived = dateReceived;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public String getChangeKey() {
		return changeKey;
	}
	public void setChangeKey(String changeKey) {
		this.changeKey = changeKey;
	}
	public String getSensitivity() {
		return sensitivity;
	}
	public void setSensitivity(String sensitivity) {
		this.sensitivity = sensitivity;
	}
	
	
	
	public String getImportance() {
		return importance;
	}
	public void setImportance(String importance) {
		this.importance = importance;
	}
	
	
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * @return the hasAttachments
	 */
	public boolean isHasAttachments() {
		return hasAttachments;
	}

	/**
	 * @param hasAttachments the hasAttachments to set
	 */
	public void setHasAttachments(boolean hasAttachments) {
		this.hasAttachments = hasAttachments;
	}
	
	
	
}
