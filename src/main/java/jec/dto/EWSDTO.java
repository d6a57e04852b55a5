/*
 * Holds the identity an EWS item carries, an id with its change key, plus a subject. EWSFolderDTO
 * extends it, and all three fields are protected, so subclasses reach them directly.
 */
package jec.dto;

import java.io.Serializable;

/**
 * An EWS item: its id, change key and subject.
 */
public class EWSDTO implements Serializable {

	protected String id;
	protected String changeKey;
	protected String subject;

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
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
}
