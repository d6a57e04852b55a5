/*
 * Holds one mail message. It carries the sender and recipient arrays, sent and created dates,
 * subject, body with an HTML flag, read and attachment flags, size, importance, sensitivity, MIME
 * content, categories and a link to an associated calendar item. The id and change key are fields
 * declared in EWSDTO, reached here through getId/setId and getChangeKey/setChangeKey. Every setter
 * stores its argument unchanged, so arrays and Date objects are shared with the caller rather than
 * copied.
 */
package jec.dto;

import java.io.Serializable;
import java.util.Date;

public class EWSEmailDTO extends EWSDTO implements Serializable{

	
	/**
	 * These are instance fields, not static, so an object is needed to read them. setImportance
	 * does not compare against them and stores any string.
	 */
	public final String IMPORTANCE_high = "High";
	public final String IMPORTANCE_nornal = "Normal";
	public final String IMPORTANCE_low = "Low";
	
	private EmailAddressDTO from = null;
	/**
	 * Recipient arrays stay null until set, so readers must check for null as well as for length
	 * zero.
	 */
	private EmailAddressDTO[] to = null; 
	private EmailAddressDTO[] cc = null;
	private EmailAddressDTO[] bcc = null;
	
	private Date dateSent = null;
	private Date dateCreated = null;
	private String subject = null;
	private String sensitivity = null;
	private String body = null;
	/**
	 * Written through setIsHtmlBody and read through isHtmlBody.
	 */
	private boolean htmlBody = false;
	/**
	 * Set on its own, apart from the attachments array. Nothing in this class keeps the flag and
	 * the array in agreement.
	 */
	private boolean hasAttachment = false;
	private boolean read = false;
	/**
	 * Has no initializer, so it is 0 until set. As an int it holds at most Integer.MAX_VALUE
	 * bytes.
	 */
	private int sizeInBytes ;
	AttachmentInfoDTO [] attachments;
	/**
	 * The id and change key of a linked calendar item. Both are null until set and are set
	 * separately.
	 */
	private String associatedCalendarItemId = null;
	private String associatedCalendarItemChangeKey = null;
	private String itemClass = null;
	private String importance = null;
	private String mimeContent = null;
	private String categoriesStr = null;
	
	
	
	public String getCategoriesStr() {
		return categoriesStr;
	}
	public void setCategoriesStr(String categoriesStr) {
		this.categoriesStr = categoriesStr;
	}
	public String getMimeContent() {
		return mimeContent;
	}
	public void setMimeContent(String mimeContent) {
		this.mimeContent = mimeContent;
	}
	public String getImportance() {
		return importance;
	}
	public void setImportance(String importance) {
		this.importance = importance;
	}
	public String getItemClass() {
		return itemClass;
	}
	public void setItemClass(String itemClass) {
		this.itemClass = itemClass;
	}
	public String getAssociatedCalendarItemId() {
		return associatedCalendarItemId;
	}
	public void setAssociatedCalendarItemId(String associatedCalendarItemId) {
		this.associatedCalendarItemId = associatedCalendarItemId;
	}
	public String getAssociatedCalendarItemChangeKey() {
		return associatedCalendarItemChangeKey;
	}
	public void setAssociatedCalendarItemChangeKey(
			String associatedCalendarItemChangeKey) {
		this.associatedCalendarItemChangeKey = associatedCalendarItemChangeKey;
	}
	/**
	 * These accessors read and write the id and changeKey fields inherited from EWSDTO, not fields
	 * declared in this class.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getChangeKey() {
		return changeKey;
	}
	public void setChangeKey(String changeKey) {
		this.changeKey = changeKey;
	}
	public EmailAddressDTO getFrom() {
		return from;
	}
	public void setFrom(EmailAddressDTO from) {
		this.from = from;
	}
	public EmailAddressDTO[] getTo() {
		return to;
	}
	public void setTo(EmailAddressDTO[] to) {
		this.to = to;
	}
	public EmailAddressDTO[] getCc() {
		return cc;
	}
	public void setCc(EmailAddressDTO[] cc) {
		this.cc = cc;
	}
	public EmailAddressDTO[] getBcc() {
		return bcc;
	}
	public void setBcc(EmailAddressDTO[] bcc) {
		this.bcc = bcc;
	}
	public Date getDateSent() {
		return dateSent;
	}
	public void setDateSent(Date dateSent) {
		this.dateSent = dateSent;
	}
	public Date getDateCreated() {
		return dateCreated;
	}
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public boolean isHtmlBody() {
		return htmlBody;
	}
	public void setIsHtmlBody(boolean htmlBody) {
		this.htmlBody = htmlBody;
	}
	public boolean isHasAttachment() {
		return hasAttachment;
	}
	public void setHasAttachment(boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	public int getSizeInBytes() {
		return sizeInBytes;
	}
	public void setSizeInBytes(int sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}
	public String getSensitivity() {
		return sensitivity;
	}
	public void setSensitivity(String sensitivity) {
		this.sensitivity = sensitivity;
	}
	public AttachmentInfoDTO[] getAttachments() {
		return attachments;
	}
	public void setAttachments(AttachmentInfoDTO[] attachments) {
		this.attachments = attachments;
	}


}
