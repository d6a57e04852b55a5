/*
 * Adds a folder's display name, class, and its item, subfolder and unread counts to the id, change
 * key and subject inherited from EWSDTO.
 */
package jec.dto;

import java.io.Serializable;

/**
 * An EWS folder as FindFolder lists it.
 */
public class EWSFolderDTO extends EWSDTO implements Serializable {

	private String displayName;
	private String folderClass;
	/**
	 * The counts are primitive ints, so each is 0 until its setter runs.
	 */
	private int totalCount;
	private int childFolderCount;
	private int unreadCount;

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setFolderClass(String folderClass) {
		this.folderClass = folderClass;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public void setChildFolderCount(int childFolderCount) {
		this.childFolderCount = childFolderCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
