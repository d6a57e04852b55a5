/*
 * Exposes mail, calendar, contact, task and folder operations on an Exchange mailbox. Each call
 * hands the URL, prefix, mailbox, folder names, credentials, time zone and SSL flag from its
 * fields to one of five helper types (ExchangeWebDavConnector, ExchangeCalendarHandler,
 * ExchangeContactsConnector, TaskConnector, ExchangeConnector2) and makes one call on it. Most
 * paths first copy the same four authentication values, basicAuth, useIisAuth, authPath and
 * _domain, through setters that each helper names differently. Many public methods are thin
 * wrappers that pass fixed arguments to a broader sibling, such as the contact savers to
 * saveContactInFolder or the event readers to getEvents. Meeting writes branch on recipients,
 * exchangeVersion and a mode value, and the version-2 branch sends the event, polls the calendar
 * until it appears and then rewrites its dates and flags.
 */
package jec;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Pattern;

import jec.dto.AttachmentDTO;
import jec.dto.AttachmentInfoDTO;
import jec.dto.ContactQueryBuilder;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.ExchangeTaskDTO;
import jec.dto.PropertyCondition;
import jec.dto.RecurrenceDefaults;
import jec.dto.SortOrder;
import jec.dto.UserAvailabilityData;
import jec.exchange.ExchangeConnector2;
import jec.exchange.calendar.ExchangeCalendarHandler;
import jec.exchange.contact.ExchangeContactsConnector;
import jec.ews.email.ExchangeWebDavConnector;
import jec.ews.tasks.TaskConnector;
import jec.framework.exchange.exception.AuthenticationException;
import jec.framework.exchange.exception.ConnectException;
import jec.framework.util.ExchangeUtil;
import jec.httpclient.HttpException;
import jec.utils.AppLogger;

/**
 * Each public call builds a fresh connector or handler from the current field values, so a setter
 * takes effect on the next call and no connection is kept between calls. Only getEmailById
 * changes a field as a side effect of an operation.
 */
public class ExchangeConnector extends ExchangeBaseConnector implements ExchangeService {

    /**
     * Written to the debug log by both constructors after the base constructor returns; no other
     * code in this class reads it.
     */
    protected static final String VERSION = "1.64_25";

    /**
     * Passed to the constructor of each calendar handler, contact connector and task connector. It
     * is also set as the delete target on the four delete paths: deleteContact, moveMailItem,
     * setEventStatus and deleteTask.
     */
    protected String deletedItemsFolderName = "Deleted Items";
    /**
     * Used by sendEmail as the mail connector's folder. It is also handed to the calendar handler
     * by the drafts-based meeting responses: submitEmail with a nonzero transport,
     * declineInvitation, acceptTentatively and removeFromCalendar.
     */
    protected String draftsFolderName = "drafts";
    /**
     * Root passed together with publicContactsPath whenever a contact is saved or read as public,
     * and by getPublicContacts.
     */
    protected String publicRootFolder = "public";
    /**
     * Kept in percent-encoded form, with %20 for the space. setPublicContactsPath replaces it as
     * given. saveContactInFolder takes its own path parameter, which overrides this field for that
     * call.
     */
    protected String publicContactsPath = "Public%20Contacts";
    /**
     * Read only by setEventStatus, which passes it to the calendar handler as the move retry
     * count.
     */
    protected int retryCount = 2;
    /**
     * Read only by setEventStatus, which hands it to the calendar handler's setTimeout. The
     * searchEmails methods take their own pageSize parameter and do not read this field.
     */
    protected int pageSize = 50;
    /**
     * There is no setter in this class. When non-null, it is passed to setAllDayTimeShift on the
     * calendar write paths: sendMeetingRequests, updateEvent, updateEventDescription,
     * createMeetingEvent and addAttachment.
     */
    protected String delegateMailbox = null;
    /**
     * Default OWA form-login path. It is passed to every helper that receives auth settings, to
     * initialize, and to listEmailsFromHost in search mode 2.
     */
    protected String authPath = "/exchweb/bin/auth/owaauth.dll";
    /**
     * Set by setFormBasedAuthentication. Each helper receives it through its first auth setter:
     * setFormAuth on the calendar handler, setUseBasicAuth on the mail connector, setUseFba on the
     * contact connector and ExchangeConnector2, and setIgnoreCertErrors on the task connector.
     */
    protected boolean basicAuth = false;
    /**
     * In search mode 2 this value goes to listEmailsFromHost. On every other mail read that
     * applies fetch options, it is passed to setUnreadOnly.
     */
    protected boolean useCache = false;
    /**
     * Passed to every calendar handler constructor. The value 2 also makes routeMeetingInvitation
     * choose updateMeetingEvent over createMeetingEvent.
     */
    private int exchangeVersion = 1;
    /**
     * Only the value 2 has a special meaning, in getEmails; every other value takes the standard
     * listing path.
     */
    private int searchMode = 1;
    /**
     * When false, sendMeetingRequests builds its handler and logs but sends nothing.
     * createMeetingEvent still saves the event before it checks this flag.
     */
    protected boolean sendMeetingRequests = true;
    /**
     * Only the false value has an effect: the response methods then call
     * setMoveAfterAccept(false). Otherwise no value is set, and the handler keeps whatever it
     * starts with.
     */
    protected boolean useAccessCheck = true;
    /**
     * Null unless setSenderAddress is called. It is used only on the mode-0 syncEvent paths of
     * sendMeetingRequests and createMeetingEvent.
     */
    private String senderAddress = null;
    /**
     * Read by submitEmail with transport 0 and by the two mode-0 syncEvent calls; no listing
     * method uses it.
     */
    private boolean sendUpdates = false;
    /**
     * Default 25. It is read only by acceptMeeting on transport 0 and by the two mode-0 syncEvent
     * calls; the email and event listings never receive it.
     */
    private int maxResults = 25;
    /**
     * Passed to setFetchFullEmail on the standard mail reads. Search mode 2, updateEmail,
     * sendEmail, sendExistingEmail and getEmailById do not use it.
     */
    private boolean includeAttachments = false;
    /**
     * Set by setUseIisAuth. Each helper receives it through its second auth setter: setNtlmAuth,
     * setUseFormAuth, setUseSecureAuth, setUseCookieAuth, or setTrustAll on the task connector.
     */
    protected boolean useIisAuth = false;
    /**
     * Null until setExtraProperties is called. The list reference itself is stored, so changes the
     * caller later makes to that list show up in later contact reads. saveContactInFolder,
     * deleteContact, getPublicContacts, getContactByUid and getContactByHref do not pass it on.
     */
    private ArrayList extraProperties = null;
    /**
     * Besides its getter and setter, this flag is the delete-mode switch passed by deleteContact,
     * moveMailItem, setEventStatus and deleteTask.
     */
    private boolean includeHidden = false;


    public boolean isIncludeHidden() {
        return includeHidden;
    }

    public void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    /**
     * Storing null returns contact reads to passing null to setUserDefinedProperties, the state
     * the object starts in.
     */
    public void setExtraProperties(ArrayList contactProperties) {
        this.extraProperties = contactProperties;
    }

    /**
     * Leaves the private keystore path to the base class defaults; otherwise the same as the
     * eight-argument constructor.
     */
    public ExchangeConnector(String exchangeHost, String username,
                             String password, String prefix, boolean useSSL,
                             String mailbox, boolean skipCertInstall) {
        super(exchangeHost, username, password,
                prefix, useSSL, mailbox, skipCertInstall);
        AppLogger.getLogger().debug("JEC Version: " + VERSION);
    }

    /**
     * privkeystoreFullPath is given only to the base constructor; no method in this class reads it
     * afterwards.
     */
    public ExchangeConnector(String exchangeHost, String username,
                             String password, String prefix, boolean useSSL,
                             String mailbox, boolean skipCertInstall, String privkeystoreFullPath) {
        super(exchangeHost, username, password,
                prefix, useSSL, mailbox, skipCertInstall, privkeystoreFullPath);
        AppLogger.getLogger().debug("JEC Version: " + VERSION);
    }

    public void acceptMeetingRequest(ExchangeEmailDTO dto) throws ExchangeGeneralException {
        submitEmail(dto, 1);
    }

    /**
     * The response methods share one setup. They build a handler with the calendar, inbox and
     * deleted-items folders, apply the four auth values, and call setMoveAfterAccept(false) only
     * when useAccessCheck is off. Any transport other than 0 takes the acceptInvitation branch, so
     * 1, -1 and 7 all behave alike.
     */
    public void submitEmail(ExchangeEmailDTO emailDTO, int transport) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        // This must run before the response call below, because the handler is used once and then
        // dropped.
        if (!useAccessCheck) {
            calendarHandler.setMoveAfterAccept(false);
        }

        // transport 0 goes through the exchange host, otherwise through the drafts folder
        if (transport == 0) {
            // Only this path uses sendUpdates and maxResults. acceptMeetingRequest always passes 1, so it
            // never reaches this branch.
            calendarHandler.acceptMeeting(emailDTO, _exchangeHost, sendUpdates, maxResults);
        } else {
            // The drafts folder is set only on this branch; the transport-0 acceptMeeting call
            // never receives it.
            calendarHandler.setDraftsFolder(this.draftsFolderName);
            calendarHandler.acceptInvitation(emailDTO);
        }
    }

    /**
     * Uses the same setup as submitEmail and always goes through the drafts folder.
     * acceptTentatively and removeFromCalendar differ from it only in the response string passed
     * to respondToMeeting.
     */
    public void declineInvitation(ExchangeEmailDTO emailDTO) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone,this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        if (!useAccessCheck) {
            calendarHandler.setMoveAfterAccept(false);
        }

        calendarHandler.setDraftsFolder(this.draftsFolderName);
        calendarHandler.respondToMeeting(emailDTO, "decline");
    }

    public void acceptTentatively(ExchangeEmailDTO emailDTO) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone,this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        if (!useAccessCheck) {
            calendarHandler.setMoveAfterAccept(false);
        }

        calendarHandler.setDraftsFolder(this.draftsFolderName);
        calendarHandler.respondToMeeting(emailDTO, "tentative");
    }

    public void removeFromCalendar(ExchangeEmailDTO emailDTO) throws ExchangeGeneralException {
        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone,this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        if (!useAccessCheck) {
            calendarHandler.setMoveAfterAccept(false);
        }

        calendarHandler.setDraftsFolder(this.draftsFolderName);
        // "decline", "tentative" and this value are the three response strings this class passes
        // to respondToMeeting. Each reaches the handler unchanged, with the drafts folder already
        // set.
        calendarHandler.respondToMeeting(emailDTO, "removefromcalendar");
    }

    /**
     * get the emails from the inbox.
     *
     * @param filter date filter
     * @return ArrayList containing ExchangeEmailDTOs.
     * @throws ExchangeGeneralException
     */
    public ArrayList getEmailsSince(Date filter) throws ExchangeGeneralException {

        // A null filter with no address sets and no limit (0). In search mode 2 the date filter is
        // not used at all.
        return this.getEmails(filter, null, null, 0);
    }

    /**
     * numEmails reaches both branches unchanged. getEmailsSince and the no-argument getEmails both
     * pass 0 together with null address sets.
     */
    public ArrayList getEmails(Date since, HashSet fromAddresses, HashSet toAddresses, int numEmails)
            throws ExchangeGeneralException {

        ArrayList emails;
        ExchangeWebDavConnector mailConnector =
                new ExchangeWebDavConnector(this._url, this._prefix, this._mailbox, this._inboxFolderName,
                        this._username, this._password, this._useSSL);

        // Mode 2 hands the host, domain, auth path, numEmails limit and useCache straight to
        // listEmailsFromHost. The date and the address sets are not passed on,
        // and none of the auth setters below are applied on this path. Any other mode value takes
        // the standard path.
        if (this.searchMode == 2) {
            emails = mailConnector.listEmailsFromHost(this._exchangeHost, this._domain, this.authPath,
                    numEmails, this.useCache);
        } else {
            // The standard branch applies the four auth values first and the two fetch options
            // after them, all before the single query below runs.
            mailConnector.setUseBasicAuth(this.basicAuth);
            mailConnector.setUseFormAuth(this.useIisAuth);
            mailConnector.setOwaAuthPath(this.authPath);
            mailConnector.setAuthCookie(this._domain);
            mailConnector.setFetchFullEmail(this.includeAttachments);
            mailConnector.setUnreadOnly(this.useCache);
            // The date, both address sets and the count are forwarded as given. How null sets or a
            // zero count are read is left to the connector's getEmailsSince.
            emails = mailConnector.getEmailsSince(since, fromAddresses, toAddresses, numEmails);
        }
        return emails;
    }

    /**
     * update email information
     *
     * @param emailDTO
     * @throws ExchangeGeneralException
     */
    public void updateEmail(ExchangeEmailDTO emailDTO) throws ExchangeGeneralException {

        // Uses the inbox folder and the four auth values but not the includeAttachments or
        // useCache options. createOrUpdateEmail receives the DTO exactly as the caller passed it.
        ExchangeWebDavConnector mailConnector =
                new ExchangeWebDavConnector(this._url, this._prefix, this._mailbox, this._inboxFolderName,
                        this._username, this._password, this._useSSL);

        mailConnector.setUseBasicAuth(this.basicAuth);
        mailConnector.setUseFormAuth(this.useIisAuth);
        mailConnector.setOwaAuthPath(this.authPath);
        mailConnector.setAuthCookie(this._domain);

        mailConnector.createOrUpdateEmail(emailDTO);
    }

    /**
     * No auth setter is applied here, unlike the other mail methods; the connector gets only the
     * constructor arguments and the id.
     */
    public void sendExistingEmail(String uniqueIdForUrl) throws ExchangeGeneralException {

        ExchangeWebDavConnector mailConnector =
                new ExchangeWebDavConnector(this._url, this._prefix, this._mailbox, this._inboxFolderName,
                        this._username, this._password, this._useSSL);

        mailConnector.sendEmail(uniqueIdForUrl);
    }

    public void sendEmail(ExchangeEmailDTO emailDTO) throws ExchangeGeneralException {

        // The mail is saved in the drafts folder and sent from there; the service's own folder stays.
        ExchangeWebDavConnector mailConnector =
                new ExchangeWebDavConnector(this._url, this._prefix, this._mailbox, this.draftsFolderName,
                        this._username, this._password, this._useSSL);

        mailConnector.setUseBasicAuth(this.basicAuth);
        mailConnector.setUseFormAuth(this.useIisAuth);
        mailConnector.setOwaAuthPath(this.authPath);
        mailConnector.setAuthCookie(this._domain);

        mailConnector.saveAndSendEmail(emailDTO);
    }

    /**
     * Saves the contact as public: isPublic is true and both paths come from the fields.
     */
    public void saveContact(ExchangeContactDTO contactDTO) throws ExchangeGeneralException {
        saveContactToFolder(contactDTO, true);
    }

    /**
     * Reads publicRootFolder and publicContactsPath from the fields on each call, so
     * setPublicContactsPath affects the next save. The two paths are passed even when isPublic is
     * false.
     */
    public void saveContactToFolder(ExchangeContactDTO contactDTO, boolean isPublic) throws ExchangeGeneralException {

        saveContactInFolder(contactDTO, isPublic, this.publicRootFolder, this.publicContactsPath);
    }

    /**
     * Passes isPublic false. Whether a new item is created or an existing one replaced is left to
     * the connector's updateContact.
     */
    public void createContact(ExchangeContactDTO contactDTO) throws ExchangeGeneralException {
        saveContactToFolder(contactDTO, false);
    }

    /**
     * get all contacts from the user's contact folder
     *
     * @return
     * @throws ExchangeGeneralException
     */
    public ArrayList getContacts() throws ExchangeGeneralException {

        // The contact read paths set extraProperties as user-defined properties before querying.
        // This method is the only one that calls the connector's no-argument getContacts.
        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        //get all the contacts, no start or end specified...
        return contactsConnector.getContacts();
    }

    /**
     * Filters by date only: -1 and -1 as start and end, no sort order, and false as the last flag.
     * getContactsRange and getContactsSorted use the same call with other slots filled.
     */
    public ArrayList getContactsSince(Date date) throws ExchangeGeneralException {

        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        return contactsConnector.getModifiedContacts(date, -1, -1, null, false);
    }

    /**
     * Filters by range only, with a null date and no sort. start and end are forwarded unchecked,
     * so an end below start reaches the connector as is.
     */
    public ArrayList getContactsRange(int start, int end) throws ExchangeGeneralException {

        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        return contactsConnector.getModifiedContacts(null, start, end, null, false);
    }

    /**
     * The full form of getModifiedContacts. The other getContacts* variants call it with null and
     * -1 in the slots they leave out.
     */
    public ArrayList getContactsFiltered(Date changeDate, int start, int end, SortOrder sortOrder) throws ExchangeGeneralException {

        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        return contactsConnector.getModifiedContacts(changeDate, start, end, sortOrder, false);
    }

    /**
     * The only contact call that passes true as the final flag, and it asks for UIDs instead of
     * DTOs. toArray with a String[0] template returns a String[] of the list's size, so the cast
     * holds. A non-String element in the list would raise ArrayStoreException.
     */
    public String[] getContactNames() throws ExchangeGeneralException {

        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        return (String[]) contactsConnector.getContactUids(null, -1, -1, null, true).toArray(new String[0]);
    }

    /**
     * Query with paging and sort. The one-argument overload below passes -1, -1 and null in those
     * slots.
     */
    public ArrayList findContacts(PropertyCondition condition, int start, int end, SortOrder sortOrder) throws ExchangeGeneralException {

        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        return contactsConnector.getContactsByQuery(condition, start, end, sortOrder);
    }

    /**
     * Unpaged and unsorted: -1, -1 and null follow the condition in the getContactsByQuery call.
     */
    public ArrayList findContacts(PropertyCondition sql) throws ExchangeGeneralException {

        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        return contactsConnector.getContactsByQuery(sql, -1, -1, null);
    }

    /**
     * Sorts only; there is no date filter or range.
     */
    public ArrayList getContactsSorted(SortOrder sortOrder) throws ExchangeGeneralException {

        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);


        return contactsConnector.getModifiedContacts(null, -1, -1, sortOrder, false);
    }

    /**
     * Makes the same call as getContactsFiltered with a null date.
     */
    public ArrayList getContactsMatchingRange(int start, int end, SortOrder sortOrder) throws ExchangeGeneralException {

        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        return contactsConnector.getModifiedContacts(null, start, end, sortOrder, false);
    }

    /**
     * Public save through saveContactInFolder, with the same arguments saveContact reaches through
     * saveContactToFolder.
     */
    public void updateContact(ExchangeContactDTO contactDTO) throws ExchangeGeneralException {
        saveContactInFolder(contactDTO, true, publicRootFolder, publicContactsPath);
    }

    public void updatePersonalContact(ExchangeContactDTO contactDTO) throws ExchangeGeneralException {
        // Same call as createContact.
        saveContactInFolder(contactDTO, false, publicRootFolder, publicContactsPath);
    }

    /**
     * Every contact save in this class ends here. The rootFolder and publicContactsPath parameters
     * shadow the fields, so the caller decides both paths. The wrappers above pass the field
     * values.
     */
    public void saveContactInFolder(ExchangeContactDTO contactDTO, boolean isPublic, String rootFolder, String publicContactsPath) throws ExchangeGeneralException {
        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        contactsConnector.updateContact(contactDTO, isPublic, rootFolder, publicContactsPath);
    }

    /**
     * Base event query. start, end and limit pass through, with no sort order and no
     * modified-after date. getEvents(Date, Date) passes Integer.MAX_VALUE as the limit, and
     * getNextEvents passes null dates.
     */
    public ArrayList getEvents(Date start, Date end, int limit) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        return calendarHandler.getEvents(start, end, limit, null, null);
    }

    /**
     * The limit is fixed at 999999 here and in getFilteredEvents and getEventsSorted, while
     * getEvents(Date, Date) uses Integer.MAX_VALUE. modifiedAfter is forwarded as the fifth
     * argument.
     */
    public ArrayList getEventsBetween(Date fromDate, Date toDate, Date modifiedAfter) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        return calendarHandler.getEvents(fromDate, toDate, 999999, null, modifiedAfter);
    }

    /**
     * get calendar events in specified date range
     *
     * @param fromDate
     * @param toDate
     * @return ArrayList of ExchangeEventDTOs
     * @throws ExchangeGeneralException
     */
    public ArrayList getFilteredEvents(Date fromDate, Date toDate, SortOrder sortOrder, Date modifiedAfter) throws ExchangeGeneralException {

        // The only event read that forwards both a sort order and a modifiedAfter date.
        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        return calendarHandler.getEvents(fromDate, toDate, 999999, sortOrder, modifiedAfter);
    }

    /**
     * Makes the same call as getFilteredEvents with modifiedAfter set to null.
     */
    public ArrayList getEventsSorted(Date fromDate, Date toDate, SortOrder sortOrder) throws ExchangeGeneralException {
        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        return calendarHandler.getEvents(fromDate, toDate, 999999, sortOrder, null);
    }

    /**
     * Folder and item calls use ExchangeConnector2, whose auth setters are setUseFba,
     * setUseCookieAuth, setAuthPath and setAuthSuffix. _domain goes in as the auth suffix.
     */
    public ArrayList getFolders() throws ExchangeGeneralException {

        ExchangeConnector2 exchange = new ExchangeConnector2(this._url,
                this._prefix, this._mailbox, this._username,
                this._password, this._useSSL);

        exchange.setUseFba(this.basicAuth);
        exchange.setUseCookieAuth(this.useIisAuth);

        exchange.setAuthPath(this.authPath);
        exchange.setAuthSuffix(this._domain);

        return exchange.getAllFolders();
    }

    /**
     * rootFolderPath is passed to getFolders as given. getFolders() takes no root and calls
     * getAllFolders instead.
     */
    public ArrayList getSubfolders(String rootFolderPath) throws ExchangeGeneralException {

        ExchangeConnector2 exchange = new ExchangeConnector2(this._url,
                this._prefix, this._mailbox, this._username,
                this._password, this._useSSL);

        exchange.setUseFba(this.basicAuth);
        exchange.setUseCookieAuth(this.useIisAuth);

        exchange.setAuthPath(this.authPath);
        exchange.setAuthSuffix(this._domain);

        return exchange.getFolders(rootFolderPath);
    }

    /**
     * Passes Integer.MAX_VALUE, the largest int, as the limit, so this class places no count cap
     * on the range.
     */
    public ArrayList getEvents(Date fromDate, Date toDate) throws ExchangeGeneralException {
        return getEvents(fromDate, toDate, Integer.MAX_VALUE);
    }

    /**
     * Passes null start and end dates with the caller's limit. How an open range is read is up to
     * the handler.
     */
    public ArrayList getNextEvents(int maxEvents) throws ExchangeGeneralException {
        return getEvents(null, null, maxEvents);
    }

    /**
     * Passes null dates, so at this level only the criteria narrow the search.
     */
    public ArrayList getEventsByCriteria(SearchCriteria criteria) throws ExchangeGeneralException {
        return searchEvents(null, null, criteria);
    }

    /**
     * Called by updateMeetingEvent's poll loop as well as by outside callers. A new handler, with
     * its full setup, is built on every poll.
     */
    public ArrayList searchEvents(Date start, Date end, SearchCriteria criteria) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        return calendarHandler.searchEvents(start, end, criteria);
    }

    /**
     * There are three outcomes. A null or empty To list saves through updateEvent and ignores
     * mode. Recipients with exchangeVersion 2 go to updateMeetingEvent, which also ignores mode.
     * Any other version goes to createMeetingEvent with the mode. A null event throws
     * NullPointerException at getTo().
     */
    public void routeMeetingInvitation(ExchangeEventDTO event, int mode) throws ExchangeGeneralException {
        if (event.getTo() == null || event.getTo().size() < 1) {
            updateEvent(event);
        } else {
            if (exchangeVersion == 2) {
                updateMeetingEvent(event);
            } else {
                createMeetingEvent(event, mode);
            }
        }
    }

    /**
     * Passes mode 1, so when the createMeetingEvent branch is taken it sends with sendEvent, not
     * the host sync.
     */
    public void sendMeetingInvitation(ExchangeEventDTO event) throws ExchangeGeneralException {
        routeMeetingInvitation(event, 1);
    }

    /**
     * Sends directly in mode 1 and bypasses routeMeetingInvitation. An event with no recipients is
     * still handed to the handler's sendEvent, and nothing is saved first.
     */
    public void sendEvent(ExchangeEventDTO event) throws ExchangeGeneralException {
        sendMeetingRequests(event, 1);
    }

    /**
     * Sends without saving. Mode 0 synchronizes through the host, passing maxResults, the
     * password, _timeZone, senderAddress and sendUpdates; any other mode calls sendEvent. When
     * sendMeetingRequests is false, the info log line is still written but nothing is sent.
     */
    public void sendMeetingRequests(ExchangeEventDTO event, int mode) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);


        if (this.delegateMailbox != null) {
            calendarHandler.setAllDayTimeShift(this.delegateMailbox);
        }

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);

        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        AppLogger.getLogger().info("trying to send meeting requests");
        if (this.sendMeetingRequests) {
            if (mode == 0) {
                calendarHandler.syncEvent(this._exchangeHost, this.maxResults, this._password,
                        event, this._timeZone, this.senderAddress, this.sendUpdates);
            } else {
                calendarHandler.sendEvent(event);
            }
        }
    }

    /**
     * Saves without sending. routeMeetingInvitation uses it for events with no recipients, and
     * updateMeetingEvent uses it to store the found calendar copy.
     */
    public void updateEvent(ExchangeEventDTO event) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        if (this.delegateMailbox != null) {
            calendarHandler.setAllDayTimeShift(this.delegateMailbox);
        }

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);

        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        calendarHandler.updateEvent(event);
    }

    /**
     * Same setup as updateEvent, including the delegate setting, but the DTO goes to the handler's
     * updateEventDescription.
     */
    public void updateEventDescription(ExchangeEventDTO event) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        if (this.delegateMailbox != null) {
            calendarHandler.setAllDayTimeShift(this.delegateMailbox);
        }

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);

        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        calendarHandler.updateEventDescription(event);
    }

    /**
     * Runs in three stages: send with sendEvent in mode 1, wait for the calendar to list a match,
     * then save the found copy with updateEvent. A failure in the send stage throws before any
     * polling starts.
     */
    public void updateMeetingEvent(ExchangeEventDTO event) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        if (this.delegateMailbox != null) {
            calendarHandler.setAllDayTimeShift(this.delegateMailbox);
        }

        sendEvent(event);

        // Both stay null if the block below throws, and they are then passed to searchEvents as
        // null.
        Date dStart = null;
        Date dEnd = null;

        try {
            // Widens the search window to whole days. A start at 14:30 becomes 00:00 of that day.
            // An end at 15:00 gets hour 24, which the lenient default Calendar rolls to 00:00 of
            // the next day. Seconds and milliseconds of the original times are left unchanged.
            Date startDate = event.getStartDate();
            Calendar startDay = Calendar.getInstance();
            Calendar endDay = Calendar.getInstance();
            startDay.setTime(startDate);
            startDay.set(Calendar.HOUR_OF_DAY, 00);
            startDay.set(Calendar.MINUTE, 00);
            endDay.setTime(event.getEndDate());
            endDay.set(Calendar.HOUR_OF_DAY, 24);
            endDay.set(Calendar.MINUTE, 00);
            dStart = startDay.getTime();
            dEnd = endDay.getTime();
        } catch (Exception e) {
            AppLogger.getLogger().error(e.getMessage(), e);
        }


        // get the meeting event so that we can update the status
        SearchCriteria criteria = null;
        try {
            // Matches events whose subject starts with this event's subject, because ".*" is
            // appended; the other two patterns accept anything. The subject is quoted, so
            // characters such as '(' or '+' in it match themselves; a null subject is searched as
            // the text "null".
            criteria = new SearchCriteria(
                    Pattern.quote(String.valueOf(event.getSubject())) + ".*", ".*", ".*", -1, -1);
        } catch (InvalidSearchCriteriaException e) {
            // If construction fails, criteria stays null and the loop below searches with null
            // criteria.
            AppLogger.getLogger().error(e.getMessage(), e);
        }

        // Start of the one-minute limit. The elapsed time counts query time as well as the sleeps.
        Date pollStart = new Date();
        ArrayList events = new ArrayList();

        // The loop ends once the search returns at least one event. When none has shown up a
        // minute after the start, the call fails. Each pass queries first and then sleeps 5000 ms,
        // so even a first-pass hit costs five seconds before the update below runs.
        while (events.size() < 1) {
            // If each query returned at once, passes would run at about 0, 5, 10 and so on up to
            // 60 seconds. The pass at 60 seconds is the first that can throw, so at most thirteen
            // searches run.
            events = searchEvents(dStart, dEnd, criteria);
            if (events.size() < 1 && new Date().getTime() - pollStart.getTime() >= 60000) {
                throw new ExchangeGeneralException("meeting event not found in the calendar: " + event.getSubject());
            }
            try {
                Thread.sleep(5000);
                AppLogger.getLogger().info(
                        "wating for exchange to respond : " +
                        (new Date().getTime() - pollStart.getTime()) + " ms");
            } catch (InterruptedException e) {
                // Thread.sleep clears the interrupt status when it throws. After logging, the loop
                // keeps polling.
                AppLogger.getLogger().error("this should not happen", e);
            }
        }

        AppLogger.getLogger().info("Found event, updating...");

        // copy all-day flag, importance, priority, busy status and dates
        ExchangeEventDTO existingEvent = (ExchangeEventDTO) events.get(0);

        existingEvent.setIsAllDayEvent(event.getIsAllDayEvent());
        existingEvent.setImportance(event.getImportance());
        existingEvent.setPriority(event.getPriority());
        existingEvent.setBusyStatus(event.getBusyStatus());
        existingEvent.setStartDate(event.getStartDate());
        existingEvent.setEndDate(event.getEndDate());

        // save existing event
        updateEvent(existingEvent);
    }

    /**
     * Saves first with updateEvent, then sends as sendMeetingRequests would. The difference is
     * that mode 0 passes the fixed zone GMT+00:00 where sendMeetingRequests passes _timeZone. The
     * save happens even when sendMeetingRequests is false.
     */
    public void createMeetingEvent(ExchangeEventDTO event, int mode) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        if (this.delegateMailbox != null) {
            calendarHandler.setAllDayTimeShift(this.delegateMailbox);
        }

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);

        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        calendarHandler.updateEvent(event);

        AppLogger.getLogger().info("trying to send meeting requests");
        if (this.sendMeetingRequests) {
            if (mode == 0) {
                calendarHandler.syncEvent(this._exchangeHost, this.maxResults, this._password,
                        event, "GMT+00:00", this.senderAddress, this.sendUpdates);
            } else {
                calendarHandler.sendEvent(event);
            }
        }
    }

    /**
     * remove a contact from exchange
     *
     * @param uniqueIdForUrl
     * @throws ExchangeGeneralException
     */
    public void deleteContact(String uniqueIdForUrl) throws ExchangeGeneralException {

        // On top of the four auth values, deletedItemsFolderName goes to setDeletedFolderName and
        // includeHidden goes to setDisableDeleteFallback.
        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        contactsConnector.setDeletedFolderName(this.deletedItemsFolderName);
        contactsConnector.setDisableDeleteFallback(this.includeHidden);
        contactsConnector.deleteContact(uniqueIdForUrl);
    }

    /**
     * Mail counterpart of deleteContact: deleteEmail runs with the deleted-items folder set and
     * includeHidden passed as setHardDelete.
     */
    public void moveMailItem(String uniqueIdForUrl) throws ExchangeGeneralException {

        ExchangeWebDavConnector mailConnector =
                new ExchangeWebDavConnector(this._url, this._prefix, this._mailbox, this._inboxFolderName,
                        this._username, this._password, this._useSSL);

        mailConnector.setUseBasicAuth(this.basicAuth);
        mailConnector.setUseFormAuth(this.useIisAuth);
        mailConnector.setOwaAuthPath(this.authPath);
        mailConnector.setAuthCookie(this._domain);

        mailConnector.setDeletedItemsFolder(this.deletedItemsFolderName);
        mailConnector.setHardDelete(this.includeHidden);
        mailConnector.deleteEmail(uniqueIdForUrl);
    }

    /**
     * remove an event from the calendar
     *
     * @param uniqueIdForUrl
     * @throws ExchangeGeneralException
     */
    public void setEventStatus(String uniqueIdForUrl) throws ExchangeGeneralException {

        // retryCount and pageSize are read here and nowhere else. includeHidden is passed to
        // setSkipMove before deleteEvent runs.
        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        calendarHandler.setMoveRetryCount(retryCount);
        calendarHandler.setTimeout(pageSize);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);

        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);
        calendarHandler.setDeletedFolder(this.deletedItemsFolderName);
        calendarHandler.setSkipMove(includeHidden);
        calendarHandler.deleteEvent(uniqueIdForUrl);
    }

    // utility

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Read by every calendar handler built afterwards and by initialize.
     */
    public void setCalendarFolder(String calendarFolderName) {
        this._calendarFolderName = calendarFolderName;
    }

    /**
     * Read by every contact connector built afterwards, including the one in getPublicContacts.
     */
    public void setContactsFolder(String _contactsFolderName) {
        this._contactsFolderName = _contactsFolderName;
    }

    /**
     * Takes effect on the next public save, public read and getPublicContacts call.
     * saveContactInFolder callers can still pass a different path.
     */
    public void setPublicContactsPath(String publicContactsPath) {
        this.publicContactsPath = publicContactsPath;
    }

    /**
     * Folder for all inbox-based mail reads and for updateEmail, sendExistingEmail and
     * moveMailItem; sendEmail uses the drafts folder instead. Every calendar handler receives it
     * too.
     */
    public void setEmailFolder(String inboxFolderName) {
        this._inboxFolderName = inboxFolderName;
    }

    public String getEmailFolder() {
        return this._inboxFolderName;
    }

    /**
     * Changes both the constructor argument of each later calendar, contact and task helper and
     * the delete target used by the four delete paths.
     */
    public void setDeletedItemsFolderName(String deletedItemsFolderName) {
        this.deletedItemsFolderName = deletedItemsFolderName;
    }

    /**
     * Read by every TaskConnector built afterwards.
     */
    public void setTasksFolderName(String tasksFolderName) {
        this._tasksFolderName = tasksFolderName;
    }

    /**
     * Opens a WebDAV resource on the calendar folder with the current credentials and all four
     * auth values, and returns nothing. Unlike the other methods, it also declares
     * AuthenticationException, ConnectException and HttpException.
     */
    public void initialize() throws ExchangeGeneralException,
            AuthenticationException, ConnectException, HttpException {

        ExchangeUtil.openWebdavResource(
                this._url, this._prefix, this._mailbox, this._calendarFolderName,
                this._username, this._password, this._useSSL, this.basicAuth,
                this.useIisAuth, this.authPath, this._domain);
    }


    /**
     * Task setup passes basicAuth to setIgnoreCertErrors, useIisAuth to setTrustAll, authPath to
     * setAuthPath and _domain to setSessionToken. searchTasks then gets no condition, no date, -1
     * and -1, and no sort.
     */
    public ArrayList getTasks() throws ExchangeGeneralException {

        TaskConnector taskConnector = new TaskConnector(_url, _prefix, _mailbox,
                this._tasksFolderName,
                deletedItemsFolderName, _username, _password, _timeZone, _useSSL);

        taskConnector.setIgnoreCertErrors(this.basicAuth);
        taskConnector.setTrustAll(this.useIisAuth);
        taskConnector.setAuthPath(this.authPath);
        taskConnector.setSessionToken(this._domain);
        return taskConnector.searchTasks(null, null, -1, -1, null);
    }

    /**
     * startDate fills the second searchTasks argument, the same slot getTasksFiltered fills.
     */
    public ArrayList getTasksDueFrom(Date startDate) throws ExchangeGeneralException {
        TaskConnector taskConnector = new TaskConnector(_url, _prefix, _mailbox, this._tasksFolderName,
                deletedItemsFolderName, _username, _password, _timeZone, _useSSL);

        taskConnector.setIgnoreCertErrors(this.basicAuth);
        taskConnector.setTrustAll(this.useIisAuth);
        taskConnector.setAuthPath(this.authPath);
        taskConnector.setSessionToken(this._domain);
        return taskConnector.searchTasks(null, startDate, -1, -1, null);
    }

    /**
     * Uses a condition with paging and sort but no date.
     */
    public ArrayList findTasks(PropertyCondition condition, int start, int end, SortOrder sortOrder) throws ExchangeGeneralException {
        TaskConnector taskConnector = new TaskConnector(_url, _prefix, _mailbox, this._tasksFolderName,
                deletedItemsFolderName, _username, _password, _timeZone, _useSSL);

        taskConnector.setIgnoreCertErrors(this.basicAuth);
        taskConnector.setTrustAll(this.useIisAuth);
        taskConnector.setAuthPath(this.authPath);
        taskConnector.setSessionToken(this._domain);
        return taskConnector.searchTasks(condition, null, start, end, sortOrder);
    }


    /**
     * Uses a date with paging and sort but no condition; findTasks fills the other slot.
     */
    public ArrayList getTasksFiltered(Date startDate, int start, int end, SortOrder sortOrder) throws ExchangeGeneralException {
        TaskConnector taskConnector = new TaskConnector(_url, _prefix, _mailbox, this._tasksFolderName, deletedItemsFolderName, _username, _password, _timeZone, _useSSL);

        taskConnector.setIgnoreCertErrors(this.basicAuth);
        taskConnector.setTrustAll(this.useIisAuth);
        taskConnector.setAuthPath(this.authPath);
        taskConnector.setSessionToken(this._domain);
        return taskConnector.searchTasks(null, startDate, start, end, sortOrder);
    }


    /**
     * Looks tasks up by the DAV:uid property. A null or empty result throws ItemNotFoundException,
     * and when several tasks match, the first is returned.
     */
    public ExchangeTaskDTO getTaskByUid(String taskID) throws ExchangeGeneralException {
        ExchangeTaskDTO task = null;

        TaskConnector taskConnector = new TaskConnector(_url, _prefix, _mailbox, this._tasksFolderName, deletedItemsFolderName, _username, _password, _timeZone, _useSSL);

        taskConnector.setIgnoreCertErrors(this.basicAuth);
        taskConnector.setTrustAll(this.useIisAuth);
        taskConnector.setAuthPath(this.authPath);
        taskConnector.setSessionToken(this._domain);

        ArrayList tasks = taskConnector.searchTasks(new PropertyCondition("DAV:uid", taskID), null, -1, -1, null);

        if ((tasks != null) && (tasks.size() > 0)) {
            task = (ExchangeTaskDTO) tasks.get(0);
        } else {
            throw new ItemNotFoundException("Task not found");
        }

        return task;
    }

    /**
     * Makes the same updateTaskExtended call as updateTask, with the same setup.
     */
    public void createTask(ExchangeTaskDTO task) throws ExchangeGeneralException {
        TaskConnector taskConnector = new TaskConnector(_url, _prefix, _mailbox, this._tasksFolderName, deletedItemsFolderName, _username, _password, _timeZone, _useSSL);

        taskConnector.setIgnoreCertErrors(this.basicAuth);
        taskConnector.setTrustAll(this.useIisAuth);
        taskConnector.setAuthPath(this.authPath);
        taskConnector.setSessionToken(this._domain);

        taskConnector.updateTaskExtended(task);
    }

    /**
     * includeHidden is passed as setSkipDeleteFallback, and the deleted-items folder as the delete
     * target, before deleteTask runs.
     */
    public void deleteTask(String uniqueIdForUrl) throws ExchangeGeneralException {
        TaskConnector taskConnector = new TaskConnector(_url, _prefix, _mailbox, this._tasksFolderName, deletedItemsFolderName, _username, _password, _timeZone, _useSSL);

        taskConnector.setIgnoreCertErrors(this.basicAuth);
        taskConnector.setTrustAll(this.useIisAuth);
        taskConnector.setAuthPath(this.authPath);
        taskConnector.setSessionToken(this._domain);
        taskConnector.setSkipDeleteFallback(includeHidden);
        taskConnector.setDeletedFolderName(this.deletedItemsFolderName);

        taskConnector.deleteTask(uniqueIdForUrl);
    }

    public void updateTask(ExchangeTaskDTO task) throws ExchangeGeneralException {
        TaskConnector taskConnector = new TaskConnector(_url, _prefix, _mailbox, this._tasksFolderName, deletedItemsFolderName, _username, _password, _timeZone, _useSSL);

        taskConnector.setIgnoreCertErrors(this.basicAuth);
        taskConnector.setTrustAll(this.useIisAuth);
        taskConnector.setAuthPath(this.authPath);
        taskConnector.setSessionToken(this._domain);

        taskConnector.updateTaskExtended(task);
    }


    /**
     * Reads the folder named by publicRootFolder and publicContactsPath as they stand when the
     * call is made.
     */
    public ArrayList getPublicContacts() throws ExchangeGeneralException {

        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                this._contactsFolderName,
                deletedItemsFolderName, _username,
                _password, _useSSL);

        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        return contactsConnector.getPublicContacts(this.publicRootFolder, this.publicContactsPath);
    }

    /**
     * The argument goes to the handler's getEventById, while getEventByHref below calls
     * getEventByUid.
     */
    public ExchangeEventDTO getEventByUid(String uniqueIdForUrl) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        return calendarHandler.getEventById(uniqueIdForUrl);
    }

    /**
     * get the event whose DAV:uid is given
     *
     * @param uid
     * @return
     * @throws ExchangeGeneralException
     */
    public ExchangeEventDTO getEventByHref(String uid) throws ExchangeGeneralException {

        // The uid is forwarded unchanged to the handler's getEventByUid.
        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        return calendarHandler.getEventByUid(uid);
    }


    /**
     * folderName and folderType are passed unchecked to ExchangeConnector2.createFolder.
     */
    public void createFolder(String folderName, int folderType) throws ExchangeGeneralException {

        ExchangeConnector2 exchange = new ExchangeConnector2(this._url,
                this._prefix, this._mailbox, this._username,
                this._password, this._useSSL);

        exchange.setUseFba(this.basicAuth);
        exchange.setUseCookieAuth(this.useIisAuth);

        exchange.setAuthPath(this.authPath);
        exchange.setAuthSuffix(this._domain);
        exchange.createFolder(folderName, folderType);
    }

    /**
     * Read by every helper on its next construction, by initialize, and by search mode 2.
     */
    public void setAuthPath(String path) {
        this.authPath = path;
    }

    /**
     * set authentication domain / cookie
     *
     * @param domain
     */
    public void setDomain(String domain) {
        // _domain is passed on as the auth cookie, session cookie, auth suffix or session token,
        // depending on the helper, and as the domain argument of listEmailsFromHost.
        this._domain = domain;
    }

    public void setFormBasedAuthentication(boolean basicAuth) {
        // Sets basicAuth, the value each helper receives through its first auth setter.
        this.basicAuth = basicAuth;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setMaxResults(int max) {
        // Affects only transport-0 acceptance and the mode-0 sync calls.
        this.maxResults = max;
    }

    /**
     * The booking window, the duration in minutes and the attendee are passed unchanged to
     * getUserAvailabilityData.
     */
    public UserAvailabilityData getUserAvailability(Date bookingDate, Date endTime, int bookingDurationMinutes, ExchangeEventAttendeeDTO attendee) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        return calendarHandler.getUserAvailabilityData(bookingDate, endTime, bookingDurationMinutes, attendee);
    }

    public int getExchangeVersion() {
        return exchangeVersion;
    }

    public void setExchangeVersion(int version) {
        // Read by the next calendar handler. It also decides the branch routeMeetingInvitation
        // takes for events with recipients.
        this.exchangeVersion = version;
    }

    public boolean isSendMeetingRequests() {
        return sendMeetingRequests;
    }

    public void setSendMeetingRequests(boolean sendRequests) {
        // With false, createMeetingEvent still saves the event, and sendMeetingRequests stops
        // after its log line.
        this.sendMeetingRequests = sendRequests;
    }

    public void setIncludeAttachments(boolean includeAttachments) {
        this.includeAttachments = includeAttachments;
    }

    public boolean isIncludeAttachments() {
        return includeAttachments;
    }

    public boolean isUseAccessCheck() {
        return useAccessCheck;
    }

    /**
     * turn on/off the check used when responding to invitations
     *
     * @param useAccessCheck
     */
    public void setUseAccessCheck(boolean useAccessCheck) {
        this.useAccessCheck = useAccessCheck;
    }

    /**
     * set sender address used when meeting requests go through the exchange host
     * @param senderAddress
     */
    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public String getDraftsFolderName() {
        return draftsFolderName;
    }

    public void setDraftsFolderName(String draftsFolderName) {
        this.draftsFolderName = draftsFolderName;
    }

    public void setUseIisAuth(boolean useIisAuth) {
        this.useIisAuth = useIisAuth;
    }

    /**
     * set search mode; mode 2 lists emails through the exchange host
     *
     * @param mode
     */
    public void setSearchMode(int mode) {
        this.searchMode = mode;
    }

    public ExchangeEmailDTO getEmailById(String emailId) throws ExchangeGeneralException {

        // The search mode is 2 only while the email is fetched; the mode before the call is then
        // restored, so later getEmails and getEmailsSince calls list as they did before.
        int previousSearchMode = this.searchMode;
        setSearchMode(2);

        ExchangeWebDavConnector mailConnector =
                new ExchangeWebDavConnector();

        try {
            return mailConnector.fetchEmailByUrl(emailId);
        } finally {
            setSearchMode(previousSearchMode);
        }

    }

    public boolean isSendUpdates() {
        return sendUpdates;
    }

    public void setSendUpdates(boolean sendUpdates) {
        this.sendUpdates = sendUpdates;
    }

    /**
     * get binary data of file attachment
     *
     * @param url
     * @return
     * @throws ExchangeGeneralException
     */
    public AttachmentDTO[] getAttachments(String url) throws ExchangeGeneralException {
        // Same setup as getAttachmentInfo; the only difference is getAttachmentData instead of
        // getAttachmentInfos.
        ExchangeConnector2 exchange = new ExchangeConnector2(this._url,
                this._prefix, this._mailbox, this._username,
                this._password, this._useSSL);

        exchange.setUseFba(this.basicAuth);
        exchange.setUseCookieAuth(this.useIisAuth);

        exchange.setAuthPath(this.authPath);
        exchange.setAuthSuffix(this._domain);

        return exchange.getAttachmentData(url);
    }

    /**
     * get attachment metadata
     *
     * @param url
     * @return
     * @throws ExchangeGeneralException
     */
    public AttachmentInfoDTO[] getAttachmentInfo(String url) throws ExchangeGeneralException {

        ExchangeConnector2 exchange = new ExchangeConnector2(this._url,
                this._prefix, this._mailbox, this._username,
                this._password, this._useSSL);

        exchange.setUseFba(this.basicAuth);
        exchange.setUseCookieAuth(this.useIisAuth);

        exchange.setAuthPath(this.authPath);
        exchange.setAuthSuffix(this._domain);

        return exchange.getAttachmentInfos(url);
    }

    public ArrayList getEmailsByQuery(String uid) throws ExchangeGeneralException {
        // uid is forwarded to getEmailsByUid after the same auth values and fetch options as the
        // standard getEmails branch.
        ExchangeWebDavConnector mailConnector =
                new ExchangeWebDavConnector(this._url, this._prefix, this._mailbox, this._inboxFolderName,
                        this._username, this._password, this._useSSL);


        mailConnector.setUseBasicAuth(this.basicAuth);
        mailConnector.setUseFormAuth(this.useIisAuth);
        mailConnector.setOwaAuthPath(this.authPath);
        mailConnector.setAuthCookie(this._domain);
        mailConnector.setFetchFullEmail(this.includeAttachments);
        mailConnector.setUnreadOnly(this.useCache);
        return mailConnector.getEmailsByUid(uid);
    }

    public ArrayList getEmailsPaged(Date from, Date to, int offset, int limit) throws ExchangeGeneralException {

        // from, to, offset and limit pass unchanged to getEmailsPaged.
        ExchangeWebDavConnector mailConnector =
                new ExchangeWebDavConnector(this._url, this._prefix, this._mailbox, this._inboxFolderName,
                        this._username, this._password, this._useSSL);


        mailConnector.setUseBasicAuth(this.basicAuth);
        mailConnector.setUseFormAuth(this.useIisAuth);
        mailConnector.setOwaAuthPath(this.authPath);
        mailConnector.setAuthCookie(this._domain);
        mailConnector.setFetchFullEmail(this.includeAttachments);
        mailConnector.setUnreadOnly(this.useCache);
        return mailConnector.getEmailsPaged(from, to, offset, limit);
    }


    /**
     * @param eventUrl        - url of existing event to which recurrence data will be added
     * @param recurrenceInfo
     * @throws ExchangeGeneralException
     */
    public void addAttachment(String eventUrl, RecurrenceDefaults recurrenceInfo) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);


        if (this.delegateMailbox != null) {
            calendarHandler.setAllDayTimeShift(this.delegateMailbox);
        }

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);

        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        // The event must already exist under eventUrl. The delegate setting is applied as on the
        // other calendar writes.
        calendarHandler.updateEventAsRecurrent(eventUrl, recurrenceInfo);
    }


    /**
     * isPublic true reads with the public root and path fields; false passes null for both.
     * Whatever the connector returns, including null, is passed back unchanged.
     */
    public ExchangeContactDTO getContactFromFolder(String uniqueIdForUrl, boolean isPublic) throws ExchangeGeneralException {
        ExchangeContactDTO contactDTO = null;

        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        //get contact by Unique Identifier
        if (isPublic) {
            contactDTO = contactsConnector.getContactByUniqueIdForUrl(uniqueIdForUrl, publicRootFolder, publicContactsPath);
        } else {
            contactDTO = contactsConnector.getContactByUniqueIdForUrl(uniqueIdForUrl, null, null);
        }

        return contactDTO;
    }


    /**
     * The pageSize parameter shadows the field of the same name. The caller's value is used, and
     * setPageSize has no effect here.
     */
    public ArrayList searchEmails(Date from, Date to, HashSet fromAddresses, HashSet toAddresses, String subject, int offset, int limit, int pageSize, SortOrder sortOrder) throws ExchangeGeneralException {
        ExchangeWebDavConnector mailConnector =
                new ExchangeWebDavConnector(this._url, this._prefix, this._mailbox, this._inboxFolderName,
                        this._username, this._password, this._useSSL);

        mailConnector.setUseBasicAuth(this.basicAuth);
        mailConnector.setUseFormAuth(this.useIisAuth);
        mailConnector.setOwaAuthPath(this.authPath);
        mailConnector.setAuthCookie(this._domain);
        mailConnector.setFetchFullEmail(this.includeAttachments);
        mailConnector.setUnreadOnly(this.useCache);

        // Same call as searchEmailsUntil except that the final modifiedAfter argument is null.
        return mailConnector.getEmailsInRange(from, to, fromAddresses, toAddresses, subject, offset, limit, pageSize, sortOrder, null);
    }

    /**
     * Full form with modifiedAfter as the tenth argument. Its pageSize parameter shadows the field
     * in the same way as in searchEmails.
     */
    public ArrayList searchEmailsUntil(Date from, Date to, HashSet fromAddresses, HashSet toAddresses, String subject, int offset, int limit, int pageSize, SortOrder sortOrder, Date modifiedAfter) throws ExchangeGeneralException {
        ExchangeWebDavConnector mailConnector =
                new ExchangeWebDavConnector(this._url, this._prefix, this._mailbox, this._inboxFolderName,
                        this._username, this._password, this._useSSL);

        mailConnector.setUseBasicAuth(this.basicAuth);
        mailConnector.setUseFormAuth(this.useIisAuth);
        mailConnector.setOwaAuthPath(this.authPath);
        mailConnector.setAuthCookie(this._domain);
        mailConnector.setFetchFullEmail(this.includeAttachments);
        mailConnector.setUnreadOnly(this.useCache);

        return mailConnector.getEmailsInRange(from, to, fromAddresses, toAddresses, subject, offset, limit, pageSize, sortOrder, modifiedAfter);
    }


    public ExchangeTaskDTO getTaskByQuery(String taskId) throws ExchangeGeneralException {

        TaskConnector taskConnector = new TaskConnector(_url, _prefix, _mailbox, this._tasksFolderName, deletedItemsFolderName, _username, _password, _timeZone, _useSSL);

        taskConnector.setIgnoreCertErrors(this.basicAuth);
        taskConnector.setTrustAll(this.useIisAuth);
        taskConnector.setAuthPath(this.authPath);
        taskConnector.setSessionToken(this._domain);

        // Unlike getTaskByUid, the result is returned without a check, so a missing task surfaces
        // however getTaskById reports it.
        return taskConnector.getTaskById(taskId);
    }


    /**
     * optionName goes to ExchangeConnector2.setOptions after the usual four auth values.
     */
    public void sendOptionsCommand(String optionName) throws ExchangeGeneralException {

        ExchangeConnector2 exchange = new ExchangeConnector2(this._url,
                this._prefix, this._mailbox, this._username,
                this._password, this._useSSL);

        exchange.setUseFba(this.basicAuth);
        exchange.setUseCookieAuth(this.useIisAuth);

        exchange.setAuthPath(this.authPath);
        exchange.setAuthSuffix(this._domain);
        exchange.setOptions(optionName);
    }

    /**
     * The signature text is passed to setSignature as given.
     */
    public void setSignatureText(String signature) throws ExchangeGeneralException {

        ExchangeConnector2 exchange = new ExchangeConnector2(this._url,
                this._prefix, this._mailbox, this._username,
                this._password, this._useSSL);

        exchange.setUseFba(this.basicAuth);
        exchange.setUseCookieAuth(this.useIisAuth);

        exchange.setAuthPath(this.authPath);
        exchange.setAuthSuffix(this._domain);
        exchange.setSignature(signature);
    }

    /**
     * update existing mail item.
     *
     * @param emailId
     * @throws ExchangeGeneralException
     */
    public void setEmailStatusById(String emailId) throws ExchangeGeneralException {

        ExchangeConnector2 exchange = new ExchangeConnector2(this._url,
                this._prefix, this._mailbox, this._username,
                this._password, this._useSSL);

        exchange.setUseFba(this.basicAuth);
        exchange.setUseCookieAuth(this.useIisAuth);

        exchange.setAuthPath(this.authPath);
        exchange.setAuthSuffix(this._domain);
        exchange.updateItem(emailId);
    }

    /**
     * distributionListUrl is forwarded to getDistributionList, with extraProperties applied first
     * as on the other contact reads.
     */
    public ArrayList getDistributionListMembers(String distributionListUrl) throws ExchangeGeneralException {

        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);


        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);


        return contactsConnector.getDistributionList(distributionListUrl);
    }

    /**
     * Returns the string from ExchangeConnector2.moveItem unchanged.
     */
    public String moveItem(String url, String folderName) throws ExchangeGeneralException {

        ExchangeConnector2 exchange = new ExchangeConnector2(this._url,
                this._prefix, this._mailbox, this._username,
                this._password, this._useSSL);

        exchange.setUseFba(this.basicAuth);
        exchange.setUseCookieAuth(this.useIisAuth);

        exchange.setAuthPath(this.authPath);
        exchange.setAuthSuffix(this._domain);
        return exchange.moveItem(url, folderName);
    }

    public ArrayList getEmails() throws ExchangeGeneralException {
        // Same call as getEmailsSince(null): no date filter, no address sets, limit 0.
        return getEmails(null, null, null, 0);
    }

    /**
     * uidUrl goes to getEmailByUrl. getEmailByUniqueId below uses the same setup with the
     * connector's getEmailByUniqueId.
     */
    public ExchangeEmailDTO getEmailByUrl(String uidUrl) throws ExchangeGeneralException {

        ExchangeWebDavConnector mailConnector =
                new ExchangeWebDavConnector(this._url, this._prefix, this._mailbox, this._inboxFolderName,
                        this._username, this._password, this._useSSL);

        mailConnector.setUseBasicAuth(this.basicAuth);
        mailConnector.setUseFormAuth(this.useIisAuth);
        mailConnector.setOwaAuthPath(this.authPath);
        mailConnector.setAuthCookie(this._domain);
        mailConnector.setFetchFullEmail(this.includeAttachments);
        mailConnector.setUnreadOnly(this.useCache);

        return mailConnector.getEmailByUrl(uidUrl);
    }

    public ExchangeEmailDTO getEmailByUniqueId(String uniqueIdForUrl) throws ExchangeGeneralException {

        ExchangeWebDavConnector mailConnector =
                new ExchangeWebDavConnector(this._url, this._prefix, this._mailbox, this._inboxFolderName,
                        this._username, this._password, this._useSSL);

        mailConnector.setUseBasicAuth(this.basicAuth);
        mailConnector.setUseFormAuth(this.useIisAuth);
        mailConnector.setOwaAuthPath(this.authPath);
        mailConnector.setAuthCookie(this._domain);
        mailConnector.setFetchFullEmail(this.includeAttachments);
        mailConnector.setUnreadOnly(this.useCache);

        return mailConnector.getEmailByUniqueId(uniqueIdForUrl);
    }

    /**
     * The filter goes to the connector's galFind as given. getContactsByCriteria builds the same
     * argument from a ContactQueryBuilder.
     */
    public ArrayList galFind(String filter) throws ExchangeGeneralException {
        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        return contactsConnector.galFind(filter);
    }

    public ArrayList getContactsByCriteria(ContactQueryBuilder query) throws ExchangeGeneralException {
        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        // The builder's query string goes to the same galFind call as galFind(String).
        return contactsConnector.galFind(query.toQueryString());
    }

    /**
     * The list from the handler's getEventsByUid is returned as is.
     */
    public ArrayList getEventsByUid(String uid) throws ExchangeGeneralException {

        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        return calendarHandler.getEventsByUid(uid);
    }

    public void setTimeZone(String timeZone) {
        // Read by every calendar handler and task connector built afterwards, and by
        // sendMeetingRequests in mode 0. createMeetingEvent's mode-0 sync passes GMT+00:00
        // whatever this value is.
        this._timeZone = timeZone;
    }

    /**
     * get contact by the uid
     *
     * @param contactID
     * @return
     * @throws ExchangeGeneralException
     */
    public ExchangeContactDTO getContactByUid(String contactID) throws ExchangeGeneralException {
        // Same DAV:uid query as findContactsByUid, but only the first match is returned, and a
        // null or empty result throws ItemNotFoundException. User-defined properties are not set
        // first.
        ExchangeContactDTO contact = null;

        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        ArrayList contacts = contactsConnector.getContactsByQuery(new PropertyCondition("DAV:uid", contactID), -1, -1, null);

        if ((contacts != null) && (contacts.size() > 0)) {
            contact = (ExchangeContactDTO) contacts.get(0);
        } else {
            throw new ItemNotFoundException("Contact not found");
        }

        return contact;
    }

    /**
     * get contact by the uid
     *
     * @param contactID
     * @return
     * @throws ExchangeGeneralException
     */
    public ArrayList findContactsByUid(String contactID) throws ExchangeGeneralException {

        // Returns every DAV:uid match, possibly an empty list, while getContactByUid keeps only
        // the first.
        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);
        contactsConnector.setUserDefinedProperties(this.extraProperties);
        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        return contactsConnector.getContactsByQuery(new PropertyCondition("DAV:uid", contactID), -1, -1, null);
    }

    /**
     * get the contact for an exchange href
     *
     * @param contactHref
     * @return ExchangeContactDTO
     */
    public ExchangeContactDTO getContactByHref(String contactHref) throws ExchangeGeneralException {

        // contactHref goes to getContactByUrl; no user-defined properties are set on this path.
        ExchangeContactsConnector contactsConnector = new ExchangeContactsConnector(_url, _prefix, _mailbox,
                _contactsFolderName, this.deletedItemsFolderName, _username, _password, _useSSL);

        contactsConnector.setUseFba(this.basicAuth);
        contactsConnector.setUseSecureAuth(this.useIisAuth);
        contactsConnector.setAuthPath(this.authPath);
        contactsConnector.setSessionCookie(this._domain);

        return contactsConnector.getContactByUrl(contactHref);
    }

    public ExchangeEventDTO getEventByQuery(String eventUrl) throws ExchangeGeneralException {

        // eventUrl is forwarded unchanged to the handler's getEventByUrl.
        ExchangeCalendarHandler calendarHandler =
                new ExchangeCalendarHandler(this._url, this._prefix, this._mailbox, this._calendarFolderName,
                        this._inboxFolderName, this.deletedItemsFolderName, this._username,
                        this._password, this._timeZone, this._useSSL, exchangeVersion);

        calendarHandler.setFormAuth(this.basicAuth);
        calendarHandler.setNtlmAuth(this.useIisAuth);
        calendarHandler.setOwaAuthPath(this.authPath);
        calendarHandler.setAuthPath(this._domain);

        return calendarHandler.getEventByUrl(eventUrl);
    }

    public ExchangeTaskDTO getTaskByUrl(String url) throws ExchangeGeneralException {

        // url goes to the task connector's getTaskByUrl as given.
        TaskConnector taskConnector = new TaskConnector(_url, _prefix, _mailbox, this._tasksFolderName, deletedItemsFolderName, _username, _password, _timeZone, _useSSL);


        taskConnector.setIgnoreCertErrors(this.basicAuth);
        taskConnector.setTrustAll(this.useIisAuth);
        taskConnector.setAuthPath(this.authPath);
        taskConnector.setSessionToken(this._domain);

        return taskConnector.getTaskByUrl(url);
    }

    /**
     * alter email status
     *
     * @param itemUrl
     * @throws ExchangeGeneralException
     */
    public void setEmailStatus(String itemUrl) throws ExchangeGeneralException {
        ExchangeConnector2 exchange = new ExchangeConnector2(this._url,
                this._prefix, this._mailbox, this._username,
                this._password, this._useSSL);

        exchange.setUseFba(this.basicAuth);
        exchange.setUseCookieAuth(this.useIisAuth);

        exchange.setAuthPath(this.authPath);
        exchange.setAuthSuffix(this._domain);
        exchange.deleteItem(itemUrl);
    }

    public void updateEmailStatus(String itemUrl) throws ExchangeGeneralException {
        ExchangeConnector2 exchange = new ExchangeConnector2(this._url,
                this._prefix, this._mailbox, this._username,
                this._password, this._useSSL);

        exchange.setUseFba(this.basicAuth);
        exchange.setUseCookieAuth(this.useIisAuth);

        exchange.setAuthPath(this.authPath);
        exchange.setAuthSuffix(this._domain);
        exchange.deleteItem(itemUrl);
    }
}
