/*
 * Forwards each mailbox operation (calendar events, contacts, email, tasks, folders, attachments,
 * notifications and item-level edits) to a fresh EWS client built for that one call. An operation
 * picks a client type, picks a folder name where that client takes one, gives the client the four
 * shared settings (sharing address, sharing type, mail domain, NTLM flag), then forwards its
 * arguments and returns the client's result unchanged. The connection fields with leading
 * underscores belong to ExchangeBaseConnector. The four settings and the folder override live here
 * and are read only when a call builds its client, so setters must run before the operations they
 * should affect. Shorter overloads fill in nulls or fixed EWS values and then delegate.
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
import jec.exchange2.EwsClientBase;
import jec.exchange2.EwsNotificationClient;
import jec.exchange.calendar.EwsCalendarService;
import jec.exchange.contact.ExchangeContactService;
import jec.ews.email.ExchangeEmailClient;
import jec.ews.tasks.EwsTaskClient;
import jec.utils.AppLogger;

/**
 * Exchange connector built on the EWS clients.
 *
 */
public class EWSConnector extends ExchangeBaseConnector implements EWSConnectorInterface { 
    /**
     * Static, so every instance logs the same string. It is only read by the two constructors'
     * debug lines.
     */
    private static String version = "1.20_35t1";
    /**
     * Folder override shared by all operation kinds that read it. Null means each operation uses
     * its own default: the base calendar, contacts or tasks folder, the literal "inbox" for email,
     * or the base inbox field for subscriptions. Setting it to a calendar folder also redirects
     * contact, task, email and subscription calls made afterwards.
     */
    private String folderName=null;
    /**
     * Defaults to true, so NTLM is requested unless setUseNtlm receives false from
     * setUseNTLMAuthentication before a call.
     */
    private boolean useNTLMAuthentication=true;
    /**
     * Null until setForcedSharingAddress runs. Each client receives it through setSharedMailbox,
     * null included.
     */
    private String forcedSharingAddress=null;
    /**
     * Handed unchanged to each client's setMailboxSharingType. Its meaning, including the initial
     * -1, is decided by the clients, not here.
     */
    private int mailboxSharingType=-1;
    
    
    /**
     * Passes everything straight to the base class and checks nothing itself. The four settings
     * and the folder override keep their field defaults until their setters are called.
     */
    public EWSConnector(String exchangeHost, String username, String password, String prefix,boolean useSSL,String mailbox,boolean skipCertInstall) {
        super(exchangeHost,username,password,prefix,useSSL,mailbox,skipCertInstall);

        
        // Logged at debug level once per constructed instance, not once per request.
        AppLogger.getLogger().debug("EWSJ Version: "+ version);
    }
    
    /**
     * Chooses which base constructor runs. After that, instances made by either constructor behave
     * the same in this class.
     */
    public EWSConnector(String exchangeHost, String username, String password, String prefix,boolean useSSL,String mailbox,boolean skipCertInstall, String privkeystoreFullPath) {

        // Same as the first constructor, plus the keystore the base class keeps the server's
        // certificate in.
        super(exchangeHost,username,password,prefix,useSSL,mailbox,skipCertInstall,privkeystoreFullPath);

        
        AppLogger.getLogger().debug("EWSJ Version: "+ version);
    }

    @Override
    public void setDomain(String domain) {
        // Writes the base class field _domain rather than a field of this class. Every client
        // built afterwards receives it through setMailDomain.
        _domain=domain;
    }

    @Override
    public void setUseNTLMAuthentication(boolean useNTLMAuthentication) {
        // No open connection is changed. The flag only reaches clients created by calls made after
        // this one.
        this.useNTLMAuthentication=useNTLMAuthentication;
    }
        
     //CALENDAR
     
    @Override
    public void setFolder(String folderName) {
        // Passing null restores the per-operation defaults. The value is not checked against the
        // server.
        this.folderName=folderName;
    }   
    
    @Override
    
    public ArrayList getAllEvents() throws ExchangeGeneralException {
        // Example: with folderName null the service opens _calendarFolderName; after
        // setFolder("Team") it opens "Team" instead.
        EwsCalendarService connector=null;

        if (folderName==null) {
            connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);
        }
        else {
            connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }

        // These four setters must run before the request call below, because the request is what
        // uses them. Each method in this class repeats the same block, so a new shared setting has
        // to be added to every one of them.
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        // No date range, expression or sorter is given; getEvents decides what "all" covers.
        return connector.getEvents();
    }
    
    
    
    @Override
    
    public ArrayList getEvents(Date startDate, Date endDate) throws ExchangeGeneralException {
        // Same client setup as getAllEvents. Only the findEvents arguments differ between the
        // event-search overloads.
        EwsCalendarService connector=null;

        if (folderName==null) {
            connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);
        }
        else {
            connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        // Dates are passed with a null expression and sorter. The -1 first argument is the same in
        // every findEvents call here.
        return connector.findEvents(-1, startDate, endDate, null, null);
    }

    @Override
    
    public ArrayList getEvents(EWSSearchExpression expression) throws ExchangeGeneralException {
        EwsCalendarService connector=null;

        if (folderName==null) {
            connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);
        }
        else {
            connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        // Expression-only search: both dates and the sorter are null.
        return connector.findEvents(-1, null, null, expression, null);
    }

    @Override
    
    public ArrayList getEvents(EWSSearchExpression expression,EWSSorter sorter) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
        
        if (folderName==null) {
            connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);
        }        
        else {
            connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }         
          
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
                  
        // Like the one-argument form, but the caller's sorter decides the result order.
        return connector.findEvents(-1, null, null, expression, sorter);
    }        
   
    //CONTACTS
        @Override
        
    public ArrayList getContacts(EWSSearchExpression expression) throws ExchangeGeneralException {    
        // Contacts use the base class _contactsFolderName when no override is set.
        ExchangeContactService connector=null;
        
        if (folderName==null) {
            connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_contactsFolderName);
        }        
        else {
            connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // A null sorter is passed. A null expression arrives here from getContacts(), giving
        // findContacts(null, null).
        return (connector.findContacts(expression, null));
        
    }

    @Override
    
    public ArrayList getContacts(EWSSearchExpression expression, EWSSorter sorter) throws ExchangeGeneralException {
        ExchangeContactService connector=null;
        
        if (folderName==null) {
            connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_contactsFolderName);
        }        
        else {
            connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        // Same as the single-argument form except that the sorter is forwarded.
        return (connector.findContacts(expression, sorter));
        
    }


    @Override
    
    public EWSContactDTO getFullContact(String id) throws ExchangeGeneralException {
        ExchangeContactService connector=null;
        
        if (folderName==null) {
            connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_contactsFolderName);
        }        
        else {
            connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Looks the id up through a client opened on the chosen contacts folder. No change key is
        // taken by this method.
        return (connector.getContactById(id));
    }

    @Override
    
    public ArrayList getContacts() throws ExchangeGeneralException {
    
        // The chain is getContacts() to getContacts(null) to findContacts(null, null) in the
        // default or overridden contacts folder.
        return getContacts(null);
    }

    @Override
    
    public ArrayList getPublicContacts() throws ExchangeGeneralException {
        ExchangeContactService connector=null;
        
        // A null folder name is passed whatever setFolder holds, so the folder override never
        // affects public contacts.
        connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,null);
        
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        return (connector.getPublicContacts());
        
    }
    
    
    

    //EMAILS
    
    @Override
    
    public ArrayList getEmailsShallow(EWSSearchExpression expression) throws ExchangeGeneralException {
        ExchangeEmailClient connector=null;
        
        // The test is the inverse of the calendar and contact methods, but the result is the same:
        // the override wins, otherwise the literal "inbox" is used rather than a base class field.
        if (folderName!=null) {
            connector=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        else {
            connector=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,"inbox");
        }
        
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Shallow listing with no sorter. The no-argument overload reaches this with a null
        // expression too.
        return (connector.findEmails(expression, null));
        
    }

    @Override
    
    public ArrayList getEmailsShallow(EWSSearchExpression expression, EWSSorter sorter) throws ExchangeGeneralException {
        ExchangeEmailClient connector=null;
        
        if (folderName!=null) {
            connector=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        else {
           connector=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,"inbox");
        }
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Same folder and settings as the one-argument form, with the sorter forwarded.
        return (connector.findEmails(expression, sorter));
    }



    @Override
    
    public ArrayList getEmailsShallow() throws ExchangeGeneralException {
        // Ends as findEmails(null, null) on "inbox" or the override folder.
        return getEmailsShallow(null);
    }
    


    @Override
    
    public EWSEmailDTO getFullEmail(String id) throws ExchangeGeneralException {
        ExchangeEmailClient connector=null;
        
        if (folderName!=null) {
            connector=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        else {
            connector=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,"inbox");
        }
        
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Passes a null change key and false for includeMimeContent.
        return (connector.getEmail(id, null,false)) ;
       
    }

    @Override
    
    public EWSEmailDTO getFullEmail(String id, String changeKey) throws ExchangeGeneralException {
        ExchangeEmailClient connector=null;
        
        if (folderName!=null) {
            connector=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        else {
             connector=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,"inbox");
        }
         
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
         
        // Same as getFullEmail(id), but with the caller's change key; includeMimeContent is still false.
        return (connector.getEmail(id, changeKey,false)) ;
    }

    @Override
    
    public EWSEmailDTO getFullEmail(String id, String changeKey, boolean includeMimeContent) throws ExchangeGeneralException {
        ExchangeEmailClient connector=null;
        
        if (folderName!=null) {
            connector=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        else {
             connector=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,"inbox");
        }
         
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
         
        // The only getFullEmail overload that lets the caller ask for MIME content. The shorter
        // two pass false.
        return (connector.getEmail(id, changeKey,includeMimeContent)) ;
    }

    @Override
    
    public AttachmentDTO getFullAttachment(String id) throws ExchangeGeneralException {
        EwsClientBase client=null;
            
        // A folder-less base client is enough because only the attachment id is sent.
        client= new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);

        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);
        
        // Returns whatever getAttachment builds for that id; nothing is checked here.
        return (client.getAttachment(id));

    }
    
        
  
    
    //events
    @Override
    
    public String[] createEvent(EWSEventDTO event) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
        
        // Event creation follows the same override-else-_calendarFolderName rule as the event
        // searches, written with the test inverted.
        if (folderName!=null) {
            connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        else {
             connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);
        }

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        // Calls createEvent on the service. The two-argument overload calls createEventItem
        // instead.
        return(connector.createEvent(event));
     }
    
      @Override
      
    public String[] createEvent(EWSEventDTO event, boolean sendInvitations) throws ExchangeGeneralException {
          EwsCalendarService connector=null;
        
        if (folderName!=null) {
            connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        else {
            connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);
        }

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // createEventItem receives the caller's sendInvitations flag. The one-argument overload
        // calls a different service method and passes no flag.
        return(connector.createEventItem(event, sendInvitations));
    }
    
    @Override
    
    public void deleteItem(String id, String changeKey) throws ExchangeGeneralException {
 
        // Example: deleteItem(id, ck) becomes deleteItemInternal(id, ck, "HardDelete",
        // "SendToNone", "SpecifiedOccurrenceOnly").
        deleteItem(id,changeKey,"HardDelete");
    }
    
    @Override
    
    public void deleteItem(String id, String changeKey,String deleteType) throws ExchangeGeneralException {
 
        // Fixes the meeting-cancellation mode to "SendToNone" and the task scope to
        // "SpecifiedOccurrenceOnly"; only the delete type comes from the caller.
        deleteItemInternal(id,changeKey,deleteType,"SendToNone","SpecifiedOccurrenceOnly");
    }
    
    @Override
    
    public void deleteEvent(String id, String changeKey,String deleteType,String sendType) throws ExchangeGeneralException {
 
        // Like deleteItem, but the caller chooses the send mode, as an event deletion may notify
        // attendees.
        deleteItemInternal(id,changeKey,deleteType,sendType,"SpecifiedOccurrenceOnly");
    }
    
    @Override
    
    public void deleteTask(String id, String changeKey,String deleteType,String sendType) throws ExchangeGeneralException {
 
        // Differs from deleteEvent only in passing "AllOccurrences" as the task-occurrence scope.
        deleteItemInternal(id,changeKey,deleteType,sendType,"AllOccurrences");
    }    
    
    /**
     * All four public delete methods end here. It uses a folder-less base client, so setFolder has
     * no effect on deletions.
     */
    private void deleteItemInternal(String id, String changeKey,String deleteType,String sendType,String affectedTaskOccurrences) throws ExchangeGeneralException {
        EwsClientBase client=null;
        
        client= new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);
        
        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);
 
        // The five strings are forwarded without checks, and their meaning is left to the client's
        // deleteItem.
        client.deleteItem(id,changeKey,deleteType,sendType,affectedTaskOccurrences);
    }    
      
    @Override
    
    public String[] updateEvent(EWSEventDTO event) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
        
        // Uses the base class calendar folder whatever setFolder holds.
        connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        // A null configuration is passed. The two-argument overload forwards the caller's
        // EWSUpdateEventConfiguration instead.
        return(connector.updateEvent(event,null));
    }
  
    @Override
    
    public String[] updateEvent(EWSEventDTO event,EWSUpdateEventConfiguration configuration) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
        
        connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        // Identical setup to the one-argument form; only the configuration object differs.
        return(connector.updateEvent(event,configuration));
    }
  
    @Override
    
    public EWSEventDTO getEventFull(String id) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
        
        connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);
     
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        // Fetches by id with a null change key.
        return (connector.getEvent(id,null));
    }

    @Override
    
    public EWSEventDTO getEventFull(String id,String changeKey) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
        
        connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        // Same as getEventFull(id), but the caller's change key is forwarded to getEvent.
        return (connector.getEvent(id,changeKey));
    }

    @Override
    
    public ArrayList getAllFolders() throws ExchangeGeneralException {
        EwsClientBase client=null;
            
        client= new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);
        
        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);

        // Returns getRootFolders' list from a client that has no folder name.
        return (client.getRootFolders());
    }
    

    @Override
    
    public ArrayList getAllSubFoldersByParentFolderName(String parentFolderName,boolean deep) throws ExchangeGeneralException {
        EwsClientBase client=null;
        
        client= new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);
        
        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);
        
        // Looks the parent up by name; deep is forwarded as given.
        return (client.getFolders(parentFolderName,deep));
    }

    @Override
    
    public ArrayList getAllSubFoldersByParentFolderId(String parentFolderId,boolean deep) throws ExchangeGeneralException {
        EwsClientBase client=null;
            
        client= new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);
        
        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);

        // Looks the parent up by id through getDeepFolders, a different client method from the
        // by-name overload, with deep forwarded.
        return (client.getDeepFolders(parentFolderId,deep));
    }
    
    @Override
    
    public void updateEmailReadFlag(String id,String changeKey,boolean read) throws ExchangeGeneralException {
        ExchangeEmailClient emailClient=null;
             
        // Email folder rule: the override if set, else "inbox".
        if (folderName!=null) {
            emailClient=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        else {
            emailClient=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,"inbox");
        }
             
        emailClient.setSharedMailbox(forcedSharingAddress);
        emailClient.setMailboxSharingType(mailboxSharingType);
        emailClient.setMailDomain(_domain);
        emailClient.setUseNtlm(useNTLMAuthentication);
             
        // Sends the id, change key and read flag through sendVoidRequest. Nothing is returned to
        // the caller.
        emailClient.sendVoidRequest(id,changeKey,read);
             
    }
      
    
    
    @Override
    
    public String getUserAvailabilityData(Date startDate, Date endDate, int interval,ExchangeEventAttendeeDTO attendee) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
        
        // Availability always goes through a service opened on the base calendar folder.
        connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        // The window, the interval and the attendee are forwarded unchanged, and the result comes
        // back as a single String.
        return (connector.getAvailability(startDate, endDate, interval,attendee));
    }



    @Override
    
    public void sendEmail(EWSEmailDTO email,String folderId) throws ExchangeGeneralException {
        ExchangeEmailClient emailClient=null;
             
        if (folderName!=null) {
             emailClient=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        else {
            emailClient=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,"inbox");
        }
             
        emailClient.setSharedMailbox(forcedSharingAddress);
        emailClient.setMailboxSharingType(mailboxSharingType);
        emailClient.setMailDomain(_domain);
        emailClient.setUseNtlm(useNTLMAuthentication);
             
        // Third argument false. createEmail calls the same saveEmail with true, so sending and
        // creating differ only in that flag and in the return value.
        emailClient.saveEmail(email,folderId,false);           
        
    }



    @Override
    
    public void sendEmail(EWSEmailDTO email) throws ExchangeGeneralException {
        ExchangeEmailClient emailClient=null;
             
        if (folderName!=null) {
            emailClient=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        else {
            emailClient=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,"inbox");
        }
             
        emailClient.setSharedMailbox(forcedSharingAddress);
        emailClient.setMailboxSharingType(mailboxSharingType);
        emailClient.setMailDomain(_domain);
        emailClient.setUseNtlm(useNTLMAuthentication);
             
        // Same as the two-argument form with a null folder id.
        emailClient.saveEmail(email,null,false);           
        
    }    
    
    

    @Override
    public void setForcedSharingAddress(String forcedSharingAddress) {
        // Read by every client built afterwards; null clears the setting.
        this.forcedSharingAddress=forcedSharingAddress;
    }

    @Override
    public void setMailboxSharingType(int mailboxSharingType) {
        // Stored unchanged and passed to each client built afterwards.
        this.mailboxSharingType=mailboxSharingType;
    }

    @Override
    
    public String[] createContact(EWSContactDTO contact) throws ExchangeGeneralException {
        ExchangeContactService connector=null;
        
        // New contacts go to the override folder if set, else _contactsFolderName, the same rule
        // as the contact searches.
        if (folderName==null) {
            connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_contactsFolderName);
        }        
        else {
            connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }      
        
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Returns the String[] from createContact without inspecting it.
        return (connector.createContact(contact));
    }





    @Override
    
    public String[] createTask(EWSTaskDTO task) throws ExchangeGeneralException {
        EwsTaskClient connector=null;
        
         // Task creation uses _tasksFolderName unless setFolder holds a name.
         if (folderName==null) {
            connector=new EwsTaskClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_tasksFolderName);
        }        
        else {
            connector=new EwsTaskClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }      
        
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        
        // The String[] comes back from createTask unchanged.
        return (connector.createTask(task));
    }

    @Override
    
    public ArrayList getRecurrentEvents(Date startDate, Date endDate, String subject) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
        
        connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);
     
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Restricts the search to subjects containing this text. The overload below passes null for it.
        return (connector.findRecurrenceMasters(startDate,endDate,subject));
    }

    @Override
    
    public ArrayList getRecurrentEvents(Date startDate, Date endDate) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
        
        connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);
     
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Same search as the three-argument form, with a null subject.
        return (connector.findRecurrenceMasters(startDate,endDate,null));
    }


    @Override
    
    public String[] updateContact(EWSContactDTO contact) throws ExchangeGeneralException {
        ExchangeContactService connector=null;
        
        // Same folder rule as createContact, so an update resolves through the same folder choice
        // as the contact's creation.
        if (folderName==null) {
            connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_contactsFolderName);
        }        
        else {
            connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }      
       
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
       
        // The whole DTO goes to updateContact, and its String[] result is returned as is.
        return (connector.updateContact(contact));
    }    

    @Override
    
    public String[] updateTask(EWSTaskDTO task) throws ExchangeGeneralException {
        EwsTaskClient connector=null;
        
        connector=new EwsTaskClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);
     
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        // Returns updateTask's String[] result unchanged.
        return (connector.updateTask(task));
    }
    
    
    @Override
    
    public ArrayList getTasks() throws ExchangeGeneralException {
        // Ends as findTasks(null, null) in the default or overridden tasks folder.
        return getTasks(null);
    }    
    
    
    @Override
    
    public ArrayList getTasks(EWSSearchExpression expression) throws ExchangeGeneralException {
        EwsTaskClient connector=null;
        
        if (folderName==null) {
            connector=new EwsTaskClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_tasksFolderName);
        }        
        else {
            connector=new EwsTaskClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // A null sorter is passed.
        return (connector.findTasks(expression, null));
        
    }

    @Override
    
    public ArrayList getTasks(EWSSearchExpression expression, EWSSorter sorter) throws ExchangeGeneralException {
        EwsTaskClient connector=null;

        
        if (folderName==null) {
            connector=new EwsTaskClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_tasksFolderName);
        }        
        else {
            connector=new EwsTaskClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Like the one-argument form, with the sorter forwarded.
        return (connector.findTasks(expression, sorter));
        
    }

    @Override
    
    public EWSTaskDTO getFullTask(String id) throws ExchangeGeneralException {
            EwsTaskClient connector=null;
        
        if (folderName==null) {
            connector=new EwsTaskClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_tasksFolderName);
        }        
        else {
            connector=new EwsTaskClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Fetches by id with a null change key.
        return (connector.getTask(id,null));
    }

    @Override
    
    public EWSTaskDTO getFullTask(String id, String changeKey) throws ExchangeGeneralException {
        EwsTaskClient connector=null;
    
        if (folderName==null) {
            connector=new EwsTaskClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_tasksFolderName);
        }        
        else {
            connector=new EwsTaskClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Same as getFullTask(id) except that the caller's change key is forwarded.
        return (connector.getTask(id,changeKey));    
    }

    @Override
    
    public String runRemotePowerShellScript(String script, String serverHost, int port,boolean isScriptName,int timeout) throws ExchangeGeneralException {
        EwsClientBase client=null;
        
        client=new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);
   
        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);
        
        // Every argument, including port and timeout, is forwarded unchanged; nothing is
        // checked or defaulted here.
        return (client.runPsbScript(script, serverHost, port, isScriptName, timeout));
    }

    @Override
    
    public String getCustomProperty(String itemId, String propertyName, String propertyType) throws ExchangeGeneralException {
        EwsClientBase client=null;
        
        client=new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);
        
        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);
        
        // Reads one named property of the given type from the item; the folder override is
        // not used.
        return (client.getPropertyValue(itemId, propertyName, propertyType)); 
    }

    @Override
    
    public void meetingReqAccept(String id, String changeKey) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
    
        connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
       
        // The three meeting-response methods differ only in this literal: "accept", "decline" or
        // "tentative".
        connector.respondToMeetingRequest(id,changeKey,"accept");
    }

    @Override
    
    public void meetingReqDecline(String id, String changeKey) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
       
        connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
       
        // Same as meetingReqAccept but with "decline".
        connector.respondToMeetingRequest(id,changeKey,"decline");
    }
    
    
    @Override
    
    public void meetingReqTentativelyAccept(String id, String changeKey) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
      
        connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);

        
        // Same as meetingReqAccept but with "tentative".
        connector.respondToMeetingRequest(id,changeKey,"tentative");
    }    
 
    
    @Override
    
    public EWSNotificationsSubscriptionDTO pullSubscriptionRequest(String eventTypes,int timeout) throws ExchangeGeneralException {
        EwsNotificationClient connector=null;
               
        if (folderName==null) {
            // Subscriptions default to the base class _inboxFolderName, not the literal "inbox"
            // that the email methods use.
            connector=new EwsNotificationClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_inboxFolderName);
        }
        else {
            connector=new EwsNotificationClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // The returned DTO is what unSubscriptionRequest and getNotificationEvents take later, so
        // callers must keep it.
        return (connector.subscribe(eventTypes,timeout));
    }
    
    
    @Override
    
    public void unSubscriptionRequest(EWSNotificationsSubscriptionDTO subscription) throws ExchangeGeneralException {
        EwsNotificationClient connector=null;
        
        if (folderName==null) {
            connector=new EwsNotificationClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_inboxFolderName);
        }
        else {
            connector=new EwsNotificationClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }

        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Ends the subscription using only the DTO from pullSubscriptionRequest; nothing is
        // returned.
        connector.unsubscribe(subscription);
    }    
    
    @Override
    
    public ArrayList getNotificationEvents(EWSNotificationsSubscriptionDTO subscription) throws ExchangeGeneralException {
           EwsNotificationClient connector=null;
 
           connector=new EwsNotificationClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
 
           connector.setSharedMailbox(forcedSharingAddress);
           connector.setMailboxSharingType(mailboxSharingType);
           connector.setMailDomain(_domain);
           connector.setUseNtlm(useNTLMAuthentication);

           // Returns the list that getEvents yields for the given subscription DTO.
           return (connector.getEvents(subscription));

    }

    
    @Override
    
    public EWSEmailDTO parseFullEmailRFC822MsgFromXMLString(String xmlString) throws ExchangeGeneralException {
         ExchangeEmailClient emailClient=null;
             
         if (folderName!=null) {
            emailClient=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
         }
         else {
             emailClient=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,"inbox");
         }
             
         emailClient.setSharedMailbox(forcedSharingAddress);
         emailClient.setMailboxSharingType(mailboxSharingType);
         emailClient.setMailDomain(_domain);
         emailClient.setUseNtlm(useNTLMAuthentication);

         // The XML string goes to parseEmailNode, whose DTO is returned. The client still gets the
         // full folder and settings setup.
         return emailClient.parseEmailNode(xmlString);
     }
    

    @Override
    
    public String[] updateCustomProperty(String itemId,String changeKey,String elementName,String propertyName,String propertyType,String value) throws ExchangeGeneralException {
        EwsClientBase client=null;
        
        client=new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);
        
        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);
        
        // Calls setExtendedProperty with the item id, change key, element name, property name, type
        // and value, all as given.
        return (client.setExtendedProperty(itemId,changeKey,elementName,propertyName,propertyType,value));
    }
    

   @Override
   
    public String[] createEmail(EWSEmailDTO email, String folderId) throws ExchangeGeneralException {
        ExchangeEmailClient connector=null;
              
        if (folderName!=null) {
            connector=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        else {
            connector=new ExchangeEmailClient(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,"inbox");
        }
            
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
            
        // Unlike sendEmail, this passes true as the third saveEmail argument and returns
        // saveEmail's String[] result.
        return connector.saveEmail(email,folderId,true);
    }

    @Override
    
    public String[] createEmailInDrafts(EWSEmailDTO email) throws ExchangeGeneralException {
        // The chain is createEmail(email, null) to saveEmail(email, null, true); no folder id is
        // given here.
        return(createEmail(email,null));
    }


    @Override
    
    public ArrayList getRecurrentEventsExceptions(Date startDate, Date endDate, String subject) throws ExchangeGeneralException {
        EwsCalendarService connector=null;
        
        // The exception search uses the same fixed calendar folder as getRecurrentEvents.
        connector=new EwsCalendarService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_calendarFolderName);
     
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Always the base class calendar folder; the window and subject text are passed through
        // unchanged.
        return (connector.findRecurrenceExceptions(startDate,endDate,subject));
    }

    @Override
    
    public String[] createFolder(String parentFolderId, String folderName,String folderClass) throws ExchangeGeneralException {
        EwsClientBase client=null;
               
        client= new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);
        
        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);

        // The parent id, name and class are forwarded unchanged.
        return (client.createFolder(parentFolderId, folderName,folderClass));
    }
    
    @Override
    
    public String[] createFolder(String folderName,String folderClass) throws ExchangeGeneralException {
        EwsClientBase client=null;
               
        client= new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);
        
        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);
        
        // "msgfolderroot" is the EWS distinguished id for the top of the message folder tree, so
        // this equals createFolder("msgfolderroot", name, class).
        return (client.createFolder("msgfolderroot", folderName,folderClass));
    }   
    
    
    @Override
    
    public void sendItem(String[] idAndChangeKey,String saveToFolderId,boolean folderIdIsFolderId) throws ExchangeGeneralException {
        EwsClientBase client=null;
        
        client= new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);

        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);
        
        // The id and change key, the save folder and its id/distinguished-name switch are passed
        // on.
        client.sendItem(idAndChangeKey,saveToFolderId,folderIdIsFolderId);
    }    
    
    @Override
    
    public void moveItem(String itemId, String changeKey, String destinationFolderId) throws ExchangeGeneralException {
        EwsClientBase client=null;
        
        client= new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);
        
        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);
        
        // The argument order changes here: the destination folder comes first, then the item id
        // and change key.
        client.moveItem(destinationFolderId, itemId, changeKey);
    }

    @Override
    
    public ArrayList resolveNames(String unresolvedName) throws ExchangeGeneralException {
        ExchangeContactService connector=null;
        
        // Names are resolved through a contact client opened on the contacts folder or the
        // override.
        if (folderName==null) {
            connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,_contactsFolderName);
        }        
        else {
            connector=new ExchangeContactService(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox,folderName);
        }
        
        connector.setSharedMailbox(forcedSharingAddress);
        connector.setMailboxSharingType(mailboxSharingType);
        connector.setMailDomain(_domain);
        connector.setUseNtlm(useNTLMAuthentication);
        
        // Returns the list that resolveNames produces for the given text.
        return connector.resolveNames(unresolvedName);
    }


    @Override
    
    public String[] addAttachments(String itemId,String changeKey,AttachmentDTO[] attachments) throws ExchangeGeneralException {
        EwsClientBase client=null;
        
        client= new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);
 
        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);
        
        // The whole array goes to createAttachments with the item id and change key; an empty or
        // null array is not checked here.
        return client.createAttachments(itemId,changeKey,attachments);
    }


    @Override
    
    public String[] updateItemRemoveField(String itemId,String changeKey,String fieldUri) throws ExchangeGeneralException {
        EwsClientBase client=null;
        
        client= new EwsClientBase(_url,_exchangeHost,_username,_password,_prefix,_useSSL,_mailbox);
 
        client.setSharedMailbox(forcedSharingAddress);
        client.setMailboxSharingType(mailboxSharingType);
        client.setMailDomain(_domain);
        client.setUseNtlm(useNTLMAuthentication);
        
        // Removes the single field named by fieldUri from the item; the id, change key and URI are
        // passed unchanged.
        return client.deleteItemFields(itemId,changeKey, fieldUri);
    }

    
    
    
}
