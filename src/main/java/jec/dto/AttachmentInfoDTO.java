package jec.dto;

import java.io.Serializable;

/**
 * What is known of an attachment without its content: its name, its WebDAV path, its EWS id and
 * its content type.
 */
public class AttachmentInfoDTO implements Serializable{

	private String name;
	/**
	 * getAttachmentData decodes and then re-encodes this path before its GET, so the path may
	 * arrive percent-encoded.
	 */
	private String path;
	private String id;
	private String contentType;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
