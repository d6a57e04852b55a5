/*
 * Declares the calls a mailbox client makes, grouped into contacts, tasks, calendar, mail, and
 * folders with session settings. Lists come back as a raw ArrayList, so each caller casts the
 * elements itself. Single items come back as the DTO types imported here. Every call that can
 * reach the server declares ExchangeGeneralException, so its subclasses (ItemNotFoundException,
 * InternalException, InvalidSearchCriteriaException) can all be caught through it. The folder,
 * time-zone, domain and flag setters declare none. Items are named either by a full URL or by a
 * uniqueIdForUrl.
 */
package jec;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import jec.dto.AttachmentDTO;
import jec.dto.AttachmentInfoDTO;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.ExchangeTaskDTO;
import jec.dto.PropertyCondition;
import jec.dto.RecurrenceDefaults;
import jec.dto.SortOrder;
import jec.dto.UserAvailabilityData;
import jec.httpclient.HttpException;

/**
 * A mailbox over WebDAV, as ExchangeServiceFactory hands it out: contacts, tasks, calendar, mail
 * and folders. ExchangeConnector implements it; see its methods for what each call does.
 */
public interface ExchangeService {

    // contacts
    ArrayList getContacts() throws ExchangeGeneralException;
    void createContact(ExchangeContactDTO contact) throws ExchangeGeneralException;
    void saveContact(ExchangeContactDTO contact) throws ExchangeGeneralException;
    void updateContact(ExchangeContactDTO contact) throws ExchangeGeneralException;
    void updatePersonalContact(ExchangeContactDTO contact) throws ExchangeGeneralException;
    ArrayList getPublicContacts() throws ExchangeGeneralException;
    /**
     * A uniqueIdForUrl is what ExchangeUtil.getUniqueIdForUrl takes from an item URL. For
     * …/Contacts/Ann.EML, the last '/' comes before the '.eml' (found without regard to case),
     * giving Ann. A URL with no .eml after its last '/' yields null.
     */
    ExchangeContactDTO getContactFromFolder(String uniqueIdForUrl, boolean isPublic) throws ExchangeGeneralException;
    ArrayList getContactsSince(Date date) throws ExchangeGeneralException;
    ArrayList getContactsRange(int start, int end) throws ExchangeGeneralException;
    ArrayList getContactsSorted(SortOrder sortOrder) throws ExchangeGeneralException;
    ArrayList findContacts(PropertyCondition condition) throws ExchangeGeneralException;
    ArrayList galFind(String query) throws ExchangeGeneralException;
    ArrayList getDistributionListMembers(String distributionListUrl) throws ExchangeGeneralException;
    void deleteContact(String uniqueIdForUrl) throws ExchangeGeneralException;
    ExchangeContactDTO getContactByUid(String uid) throws ExchangeGeneralException;
    ExchangeContactDTO getContactByHref(String url) throws ExchangeGeneralException;
    void setContactsFolder(String folderName);

    // tasks
    ArrayList getTasks() throws ExchangeGeneralException;
    void createTask(ExchangeTaskDTO task) throws ExchangeGeneralException;
    void updateTask(ExchangeTaskDTO task) throws ExchangeGeneralException;
    void deleteTask(String uniqueIdForUrl) throws ExchangeGeneralException;
    ArrayList findTasks(PropertyCondition condition, int start, int end, SortOrder sortOrder) throws ExchangeGeneralException;
    ArrayList getTasksDueFrom(Date date) throws ExchangeGeneralException;
    ExchangeTaskDTO getTaskByUid(String uid) throws ExchangeGeneralException;
    ExchangeTaskDTO getTaskByUrl(String url) throws ExchangeGeneralException;
    ExchangeTaskDTO getTaskByQuery(String uniqueIdForUrl) throws ExchangeGeneralException;

    // calendar
    void updateEvent(ExchangeEventDTO event) throws ExchangeGeneralException;
    void updateEventDescription(ExchangeEventDTO event) throws ExchangeGeneralException;
    void sendMeetingInvitation(ExchangeEventDTO event) throws ExchangeGeneralException;
    void setEventStatus(String uniqueIdForUrl) throws ExchangeGeneralException;
    ArrayList getEvents(Date start, Date end, int limit) throws ExchangeGeneralException;
    ArrayList getEvents(Date start, Date end) throws ExchangeGeneralException;
    ArrayList getEventsBetween(Date start, Date end, Date modifiedAfter) throws ExchangeGeneralException;
    ArrayList getEventsSorted(Date start, Date end, SortOrder sortOrder) throws ExchangeGeneralException;
    /**
     * The criteria were checked when they were built: each pattern compiled, and each filter is -1
     * (off), 0 or 1. Their operator is always AND, so an event must meet every part.
     */
    ArrayList searchEvents(Date start, Date end, SearchCriteria criteria) throws ExchangeGeneralException;
    ExchangeEventDTO getEventByUid(String uniqueIdForUrl) throws ExchangeGeneralException;
    ExchangeEventDTO getEventByHref(String uid) throws ExchangeGeneralException;
    ExchangeEventDTO getEventByQuery(String url) throws ExchangeGeneralException;
    ArrayList getEventsByUid(String uid) throws ExchangeGeneralException;
    void addAttachment(String eventUrl, RecurrenceDefaults recurrence) throws ExchangeGeneralException;
    UserAvailabilityData getUserAvailability(Date start, Date end, int durationMinutes, ExchangeEventAttendeeDTO attendee) throws ExchangeGeneralException;
    void setCalendarFolder(String folderName);
    void setSendMeetingRequests(boolean sendRequests);
    /**
     * The all-day helpers in ExchangeUtil take a zone id or a GMT shift such as GMT+02:00, and use
     * the JVM default zone on null; java.util.TimeZone reads an unknown id as GMT.
     */
    void setTimeZone(String timeZone);

    // mail
    ArrayList getEmails(Date since, HashSet fromAddresses, HashSet toAddresses, int numEmails) throws ExchangeGeneralException;
    ArrayList getEmails() throws ExchangeGeneralException;
    ArrayList getEmailsSince(Date since) throws ExchangeGeneralException;
    ArrayList getEmailsPaged(Date from, Date to, int offset, int limit) throws ExchangeGeneralException;
    ArrayList searchEmails(Date from, Date to, HashSet fromAddresses, HashSet toAddresses, String subject, int offset, int limit, int pageSize, SortOrder sortOrder) throws ExchangeGeneralException;
    ArrayList searchEmailsUntil(Date from, Date to, HashSet fromAddresses, HashSet toAddresses, String subject, int offset, int limit, int pageSize, SortOrder sortOrder, Date modifiedAfter) throws ExchangeGeneralException;
    ExchangeEmailDTO getEmailByUrl(String url) throws ExchangeGeneralException;
    ExchangeEmailDTO getEmailByUniqueId(String uniqueIdForUrl) throws ExchangeGeneralException;
    void updateEmail(ExchangeEmailDTO email) throws ExchangeGeneralException;
    void sendEmail(ExchangeEmailDTO email) throws ExchangeGeneralException;
    void acceptMeetingRequest(ExchangeEmailDTO email) throws ExchangeGeneralException;
    void sendExistingEmail(String uniqueIdForUrl) throws ExchangeGeneralException;
    void moveMailItem(String uniqueIdForUrl) throws ExchangeGeneralException;
    String moveItem(String url, String folderName) throws ExchangeGeneralException;
    AttachmentDTO[] getAttachments(String url) throws ExchangeGeneralException;
    /**
     * Unlike getAttachments, this answers AttachmentInfoDTO, which holds only the name, WebDAV
     * path, EWS id and content type and has no field for the content.
     */
    AttachmentInfoDTO[] getAttachmentInfo(String url) throws ExchangeGeneralException;
    void sendOptionsCommand(String command) throws ExchangeGeneralException;
    void setSignatureText(String signature) throws ExchangeGeneralException;
    void setEmailFolder(String folderName);
    String getEmailFolder();

    // folders and session
    ArrayList getFolders() throws ExchangeGeneralException;
    ArrayList getSubfolders(String folderUrl) throws ExchangeGeneralException;
    void setDomain(String domain);
    void setFormBasedAuthentication(boolean useFba);
    /**
     * Besides ExchangeGeneralException, this declares jec.httpclient's HttpException.
     * ExchangeUtil.handleStatusCode throws that type for any status of 400 or more, with the
     * status as reason code, so a caller can read that code.
     */
    void initialize() throws ExchangeGeneralException, HttpException;
}
