/*
 * Carries one notification event: its type, watermark and time stamp, plus the id and change key
 * of the item and of its parent folder. All values are strings stored and returned unchanged, with
 * no parsing of the time stamp and no checks.
 */
package jec.dto;

public class EWSNotificationEventDTO {
/**
 * Free text. Nothing here checks it against the event type names in
 * EWSNotificationsSubscriptionDTO.
 */
private String notificationType;
private String watermark;
private String timeStamp;
private String itemId;
private String itemChangeKey;
private String parentFolderId; 
private String parentFolderChangeKey;
public String getNotificationType() {
	return notificationType;
}
public void setNotificationType(String notificationType) {
	this.notificationType = notificationType;
}
public String getWatermark() {
	return watermark;
}
public void setWatermark(String watermark) {
	this.watermark = watermark;
}
public String getTimeStamp() {
	return timeStamp;
}
public void setTimeStamp(String timeStamp) {
	this.timeStamp = timeStamp;
}
public String getItemId() {
	return itemId;
}
public void setItemId(String itemId) {
	this.itemId = itemId;
}
public String getItemChangeKey() {
	return itemChangeKey;
}
public void setItemChangeKey(String itemChangeKey) {
	this.itemChangeKey = itemChangeKey;
}
public String getParentFolderId() {
	return parentFolderId;
}
public void setParentFolderId(String parentFolderId) {
	this.parentFolderId = parentFolderId;
}
public String getParentFolderChangeKey() {
	return parentFolderChangeKey;
}
public void setParentFolderChangeKey(String parentFolderChangeKey) {
	this.parentFolderChangeKey = parentFolderChangeKey;
}

}
