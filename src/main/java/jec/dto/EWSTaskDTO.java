/*
 * Extends the shallow task with a body, categories and attachment info, and can be built from an
 * existing shallow task by copying its fields.
 */
package jec.dto;

import java.io.Serializable;

public class EWSTaskDTO extends EWSTaskShallowDTO implements Serializable{
	private String body;
	private String categoriesStr;
	AttachmentInfoDTO [] attachments;
	
	
	
	public String getCategoriesStr() {
		return categoriesStr;
	}

	public void setCategoriesStr(String categoriesStr) {
		this.categoriesStr = categoriesStr;
	}

	public EWSTaskDTO() {
		super();
	}

	/**
	 * Copies field by field, so the new object shares any referenced objects with dto, and body,
	 * categories and attachments stay null. A null dto throws NullPointerException. A field added
	 * to EWSTaskShallowDTO is not copied unless it is listed here.
	 */
	public EWSTaskDTO(EWSTaskShallowDTO dto) {
		this.id = dto.id;
		this.changeKey =dto.changeKey; 
		this.subject =dto.subject; 
		this.reminderDueBy =dto.reminderDueBy; 
		this._status =dto._status;
		this._startDate =dto._startDate; 
		this._percentComplete =dto._percentComplete; 
		this._importance =dto._importance;
		this._dueDate = dto._dueDate; 
		this._creationDate =dto._creationDate; 
		this.sensitivity = dto.sensitivity;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public AttachmentInfoDTO[] getAttachments() {
		return attachments;
	}

	public void setAttachments(AttachmentInfoDTO[] attachments) {
		this.attachments = attachments;
	}
	

}
