/*
 * Declares the mailbox operations a connector must provide, grouped by name into events, contacts,
 * e-mails, tasks, folders, notification subscriptions and a few utilities. The setters configure
 * the connector and declare no checked exception. Every other method declares
 * ExchangeGeneralException, whose shown subtypes cover authentication and connection failures.
 * Items are addressed by an id, often paired with a change key, and several create and update
 * calls hand such pairs back for use in later calls.
 */
package jec;

import java.util.ArrayList;
import java.util.Date;

import jec.dto.AttachmentDTO;
import jec.dto.EWSContactDTO;
import jec.dto.EWSEmailDTO;
import jec.dto.EWSEventDTO;
import jec.dto.EWSNotificationsSubscriptionDTO;
import jec.dto.EWSSorter;
import jec.dto.EWSTaskDTO;
import jec.dto.EWSUpdateEventConfiguration;
import jec.dto.ExchangeEventAttendeeDTO;

/**
 * Lists come back as raw ArrayList, so callers cast the elements themselves.
 */
public abstract interface EWSConnectorInterface {
	/**
	 * This setter, like setUseNTLMAuthentication, setFolder, setForcedSharingAddress and
	 * setMailboxSharingType, declares no checked exception.
	 */
	public abstract void setDomain(String domain);
  
	public abstract void setUseNTLMAuthentication(boolean useNTLM);
  
	public abstract void setFolder(String folder);
  
	public abstract ArrayList getAllEvents()
			throws ExchangeGeneralException;
  
	/**
	 * Takes an EWSSearchExpression, whose searchXmlStr holds the restriction XML;
	 * getEmailsShallow, getContacts and getTasks have matching overloads.
	 */
	public abstract ArrayList getEvents(EWSSearchExpression searchExpression)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getEvents(Date startDate, Date endDate)
			throws ExchangeGeneralException;
  
	/**
	 * Identifies the item by its id alone; an overload further down also takes a change key.
	 */
	public abstract EWSEventDTO getEventFull(String itemId)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getContacts()
			throws ExchangeGeneralException;
  
	public abstract ArrayList getPublicContacts()
			throws ExchangeGeneralException;
  
	public abstract ArrayList getEmailsShallow()
			throws ExchangeGeneralException;
  
	public abstract ArrayList getEmailsShallow(EWSSearchExpression searchExpression)
			throws ExchangeGeneralException;
  
	/**
	 * Like the other create and update methods, returns a String array, which TasksTest2010 reads
	 * for tasks as the id at index 0 and the change key at index 1.
	 */
	public abstract String[] createEvent(EWSEventDTO event)
			throws ExchangeGeneralException;
  
	public abstract String[] updateEvent(EWSEventDTO event)
			throws ExchangeGeneralException;
  
	/**
	 * Deletion comes in three shapes: id and change key, those plus a delete type, and, for events
	 * and tasks, a send mode as well.
	 */
	public abstract void deleteItem(String itemId, String changeKey)
			throws ExchangeGeneralException;
  
	public abstract void deleteItem(String itemId, String changeKey, String deleteType)
			throws ExchangeGeneralException;
  
	public abstract void deleteEvent(String itemId, String changeKey, String deleteType, String sendMode)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getAllFolders()
			throws ExchangeGeneralException;
  
	public abstract ArrayList getAllSubFoldersByParentFolderName(String parentFolderName, boolean recursive)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getAllSubFoldersByParentFolderId(String parentFolderId, boolean recursive)
			throws ExchangeGeneralException;
  
	public abstract EWSEmailDTO getFullEmail(String itemId)
			throws ExchangeGeneralException;
	
	public abstract AttachmentDTO getFullAttachment(String attachmentId)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getContacts(EWSSearchExpression searchExpression)
			throws ExchangeGeneralException;
  
	public abstract void updateEmailReadFlag(String itemId, String changeKey, boolean isRead)
			throws ExchangeGeneralException;
  
	public abstract void setForcedSharingAddress(String address);
  
	public abstract void setMailboxSharingType(int sharingType);
  
	public abstract String getUserAvailabilityData(Date startDate, Date endDate, int interval, ExchangeEventAttendeeDTO attendee)
			throws ExchangeGeneralException;
  
	public abstract void sendEmail(EWSEmailDTO email)
			throws ExchangeGeneralException;
  
	public abstract void sendEmail(EWSEmailDTO email, String folderName)
			throws ExchangeGeneralException;
  
	public abstract String[] updateEvent(EWSEventDTO event, EWSUpdateEventConfiguration configuration)
			throws ExchangeGeneralException;
  
	public abstract String[] createContact(EWSContactDTO contact)
			throws ExchangeGeneralException;
  
	public abstract EWSContactDTO getFullContact(String itemId)
			throws ExchangeGeneralException;
  
	public abstract String[] createTask(EWSTaskDTO task)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getRecurrentEvents(Date startDate, Date endDate, String subject)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getRecurrentEvents(Date startDate, Date endDate)
			throws ExchangeGeneralException;
  
	public abstract String[] createEvent(EWSEventDTO event, boolean sendInvitations)
			throws ExchangeGeneralException;
  
	public abstract String[] updateContact(EWSContactDTO contact)
			throws ExchangeGeneralException;
  
	/**
	 * TasksTest2010 passes HardDelete as the delete type and SendToAllAndSaveCopy as the send
	 * mode.
	 */
	public abstract void deleteTask(String itemId, String changeKey, String deleteType, String sendMode)
			throws ExchangeGeneralException;
  
	/**
	 * TasksTest2010 treats a non-null result as success and uses its first two entries for the
	 * delete that follows.
	 */
	public abstract String[] updateTask(EWSTaskDTO task)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getTasks()
			throws ExchangeGeneralException;
  
	public abstract ArrayList getTasks(EWSSearchExpression searchExpression)
			throws ExchangeGeneralException;
  
	/**
	 * Sorter overloads exist for e-mails, events, contacts and tasks, and each is paired with a
	 * search expression.
	 */
	public abstract ArrayList getEmailsShallow(EWSSearchExpression searchExpression, EWSSorter sorter)
			throws ExchangeGeneralException;
  
	public abstract EWSTaskDTO getFullTask(String itemId)
			throws ExchangeGeneralException;
  
	/**
	 * Takes a server host and port of its own, separate from the host the connector was built
	 * with.
	 */
	public abstract String runRemotePowerShellScript(String script, String serverHost, int port, boolean isScriptName, int timeout)
			throws ExchangeGeneralException;
  
	public abstract String getCustomProperty(String itemId, String propertyName, String propertyType)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getEvents(EWSSearchExpression searchExpression, EWSSorter sorter)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getContacts(EWSSearchExpression searchExpression, EWSSorter sorter)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getTasks(EWSSearchExpression searchExpression, EWSSorter sorter)
			throws ExchangeGeneralException;
  
	public abstract void meetingReqAccept(String itemId, String changeKey)
			throws ExchangeGeneralException;
  
	public abstract void meetingReqDecline(String itemId, String changeKey)
			throws ExchangeGeneralException;
  
	public abstract void meetingReqTentativelyAccept(String itemId, String changeKey)
			throws ExchangeGeneralException;
  
	/**
	 * The returned subscription DTO is what getNotificationEvents and unSubscriptionRequest take,
	 * so it has to be obtained first.
	 */
	public abstract EWSNotificationsSubscriptionDTO pullSubscriptionRequest(String eventType, int timeout)
			throws ExchangeGeneralException;
  
	public abstract void unSubscriptionRequest(EWSNotificationsSubscriptionDTO subscription)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getNotificationEvents(EWSNotificationsSubscriptionDTO subscription)
			throws ExchangeGeneralException;
  
	public abstract EWSEmailDTO parseFullEmailRFC822MsgFromXMLString(String xml)
			throws ExchangeGeneralException;
  
	/**
	 * Events, e-mails and tasks each have a full-fetch overload that accepts a change key next to
	 * the item id.
	 */
	public abstract EWSEventDTO getEventFull(String itemId, String changeKey)
			throws ExchangeGeneralException;
	
	public abstract EWSEmailDTO getFullEmail(String itemId, String changeKey)
			throws ExchangeGeneralException;
  
	public abstract EWSTaskDTO getFullTask(String itemId, String changeKey)
			throws ExchangeGeneralException;
  
	public abstract String[] updateCustomProperty(String itemId, String changeKey, String elementName, String propertyName, String propertyType, String value)
			throws ExchangeGeneralException;
  
	public abstract String[] createEmail(EWSEmailDTO email, String folderName)
			throws ExchangeGeneralException;
  
	public abstract String[] createEmailInDrafts(EWSEmailDTO email)
			throws ExchangeGeneralException;
  
	public abstract ArrayList getRecurrentEventsExceptions(Date startDate, Date endDate, String subject)
			throws ExchangeGeneralException;
  
	public abstract String[] createFolder(String parentFolderId, String folderName, String folderClass)
			throws ExchangeGeneralException;
  
	public abstract String[] createFolder(String folderName, String folderClass)
			throws ExchangeGeneralException;
  
	/**
	 * Takes the id and change key together in a String array, the same shape the create methods
	 * return.
	 */
	public abstract void sendItem(String[] idAndChangeKey, String saveToFolderId, boolean folderIdIsFolderId)
			throws ExchangeGeneralException;
  
	public abstract void moveItem(String itemId, String changeKey, String targetFolderId)
			throws ExchangeGeneralException;
  
	public abstract ArrayList resolveNames(String name)
			throws ExchangeGeneralException;
  
	public abstract EWSEmailDTO getFullEmail(String itemId, String changeKey, boolean includeMimeContent)
			throws ExchangeGeneralException;

	/**
	 * Unlike its neighbours it is written without the abstract keyword, but interface methods are
	 * implicitly abstract, so implementers must provide it all the same.
	 */
	public String[] addAttachments(String itemId, String changeKey, AttachmentDTO[] attachments) throws ExchangeGeneralException;
	
	public abstract String[] updateItemRemoveField(String itemId, String changeKey, String fieldURI) throws ExchangeGeneralException;
}
