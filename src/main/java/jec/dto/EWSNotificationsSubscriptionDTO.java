/*
 * Holds a subscription's id and watermark as strings, together with a set of event type name
 * constants.
 */
package jec.dto;

public class EWSNotificationsSubscriptionDTO {
	
	public static final String EVENT_TYPE_NewMailEvent = "NewMailEvent";
	public static final String EVENT_TYPE_DeletedEvent = "DeletedEvent";
	public static final String EVENT_TYPE_CopiedEvent = "CopiedEvent";
	public static final String EVENT_TYPE_CreatedEvent = "CreatedEvent";
	public static final String EVENT_TYPE_ModifiedEvent = "ModifiedEvent";
	public static final String EVENT_TYPE_MovedEvent = "MovedEvent";
	
	
	
	
	
	/**
	 * Both fields start null and are stored exactly as given.
	 */
	private String subscriptionId;
	private String watermark;
	public String getSubscriptionId() {
		return subscriptionId;
	}
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}
	public String getWatermark() {
		return watermark;
	}
	public void setWatermark(String watermark) {
		this.watermark = watermark;
	}

}
