import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jec.ExchangeGeneralException;
import jec.b_2;
import jec.c_2;
import jec.dto.AttachmentDTO;
import jec.dto.AttachmentInfoDTO;
import jec.dto.ExchangeAddressDTO;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.ExchangeTaskDTO;

// Example methods that add, read, update and delete events, contacts, tasks, emails and
// attachments on an Exchange server, along with the shared connection settings they use.
public class ExchangeExamples
{

    /**
     * These settings are read by every example. Each example builds its own factory and connection
     * from them, and nothing else is shared between examples.
     */
    static String serverAddress = "192.168.0.101";
    static String userName = "test1";
    static String password = "<PASSWORD>";
    static String mailboxName = "test1";
    static String serviceName = "Exchange";
    static boolean useSsl = true;
    /**
     * This is shared by every example and overwritten by each one that adds an event.
     * recurrenceExceptionExample reads it back right after its own add, so another add must not
     * run between those steps.
     */
    static String lastEventUid = null;
    
    /**
     * An example for adding an event to the calendar.
     * 
     * @throws ExchangeGeneralException 
     * if there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void addEventExample() throws ExchangeGeneralException
    {
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.a(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        
        // -- creating an ExchangeEventDTO
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;    
        // If parsing fails, only the stack trace is printed. The dates stay null and are passed to
        // the DTO as they are.
        try
        {
            // SimpleDateFormat reads these strings in the JVM default time zone, so the stored
            // instant depends on the machine running the example.
            startDate = sdf.parse("2009-06-19 13:00:00");
            // This makes a one-hour event, 13:00 to 14:00 on the same day.
            endDate = sdf.parse("2009-06-19 14:00:00");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        ExchangeEventDTO exchangeEventDTO = new ExchangeEventDTO();
        // -- creating a unique ID for the new event: 
        // note that this is a timeStamp wrapped in "";
        lastEventUid = "" + System.currentTimeMillis();
        // The id is the millisecond clock as a string, for example 1245416400000 becomes
        // "1245416400000". Two adds in the same millisecond get the same id.
        exchangeEventDTO.setUniqueIdForUrl(lastEventUid);
        exchangeEventDTO.setSubject("test event");
        exchangeEventDTO.setDescription("<b>updated body<b> <br> next line");
        exchangeEventDTO.setStartDate(startDate);
        exchangeEventDTO.setEndDate(endDate);
        // The reminder fires 15 minutes before the 13:00 start, at 12:45.
        exchangeEventDTO.setReminderMinutesBeforeStart(15);
        exchangeEventDTO.setReminderIsSet(true);
        exchangeEventDTO.setImportance(2);
        exchangeEventDTO.setLocation("test location");
        
        // -- setting the Time Zone
        String exchangeTimeZone = "GMT+06:00";
        // The zone string is passed on the connection before the event is added.
        // recurrenceExceptionExample adds its event without this call.
        exDAO.new__4(exchangeTimeZone);
        
        // -- adding the Event to the server.
        exDAO.a(exchangeEventDTO);
        
        System.out.println("look at: " + startDate + " events to see that the " +
        		"event was added.");
    }
    
    
    
    /**
     * This example gets the first contact, gets it again 
     * by its uid and prints its uid and display name.
     * 
     * @throws ExchangeGeneralException if there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void listContactsExample() throws ExchangeGeneralException
    {    
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.a(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        
        // -- getting the contacts list from the server.
        ArrayList contactsList = exDAO.a();
        
        // An empty list skips straight to the else branch, so get(0) is only reached when at least
        // one contact exists.
        if (contactsList.size() > 0)
        {
            ExchangeContactDTO contact = (ExchangeContactDTO) contactsList.get(0);
            // The contact is fetched a second time by its uid. That result may be null, so it is
            // checked before printing.
            ExchangeContactDTO contact2 = exDAO.for__7(contact.getUid());
            
            if (contact2 != null)
            {
                System.out.println("contact.getUid(): " + contact.getUid());
                System.out.println("contact2.getUid(): " + contact2.getUid());
                System.out.println("contact2.subject(): " + contact2.getDisplayname());
            }
        }
        else
        {
            System.out.println("you dont have tasks.");
        }
    }
    
    
    
    /**
     * This example adds an event, makes it a recurrence master 
     * and then updates one of its instances as a recurrence exception.
     * 
     * @throws ExchangeGeneralException if there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void recurrenceExceptionExample() throws ExchangeGeneralException
    {
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.a(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        
        // -- creating an ExchangeEventDTO
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;    
        try
        {
            startDate = sdf.parse("2009-06-13 11:00:00");
            endDate = sdf.parse("2009-06-13 12:00:00");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        ExchangeEventDTO exchangeEventDTO = new ExchangeEventDTO();
        // -- creating a unique ID for the new event: 
        // note that this is a timeStamp wrapped in "";
        lastEventUid = "" + System.currentTimeMillis();
        exchangeEventDTO.setUniqueIdForUrl(lastEventUid);
        exchangeEventDTO.setSubject("test event");
        exchangeEventDTO.setDescription("my test event");
        exchangeEventDTO.setStartDate(startDate);
        exchangeEventDTO.setEndDate(endDate);
        exchangeEventDTO.setReminderMinutesBeforeStart(15);
        exchangeEventDTO.setReminderIsSet(true);
        exchangeEventDTO.setImportance(2);
        exchangeEventDTO.setLocation("test location");
        
        // -- adding the Event to the server.
        exDAO.a(exchangeEventDTO);
        
        // -- getting the full event from the server
        ExchangeEventDTO event2 = exDAO.int__2(lastEventUid);
        
        // -- updating the returned event to be a recurrence Event
        jec.dto.d recurrenceRule = new jec.dto.d();
        // The update is addressed by the URL read back from the server, not by lastEventUid, so
        // the fetch into event2 must come first.
        exDAO.a(event2.getUrl(), recurrenceRule);
        
        // -- getting the full event
        ExchangeEventDTO event3 = exDAO.int__2(lastEventUid);
        if (event3.isRecurrenceMasterRecord())
        {
            System.out.println("event3 is Reccurence master recored, " +
            		           "event3.getRrule(): " + event3.getRrule());
        }
        
        Date newStartDate = null;
        Date newEndDate = null;    
        Date exceptionStartDate = null;
        Date exceptionEndDate = null;
        try
        {
            newStartDate = sdf.parse("2009-06-30 11:00:00");
            newEndDate = sdf.parse("2009-06-30 12:00:00");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        // -- getting a list of all the events on the server in the date range.
        ArrayList eventList = exDAO.a(newStartDate, newEndDate);
        // -- looking for the first event with instance type 2.
        for (int i = 0; i < eventList.size(); i++)
        {
            ExchangeEventDTO newExceptionEvent = (ExchangeEventDTO) eventList.get(i);
            
            // Only the first event in the window with this instance type is changed. The break
            // below ends the loop after one update.
            if (newExceptionEvent.getInstanceType() == 2)
            {
                System.out.println("Found an instance");
                System.out.println("============== updateing as recurrence exception start. =============");
                
                // -- setting the event to be a recurrence exception of the event
                //    recurrence master event.
                newExceptionEvent.setRecurrenceExceptionConf(true);
                newExceptionEvent.setSubject("Rec Exception");
                newExceptionEvent.setStartDate(exceptionStartDate);
                newExceptionEvent.setEndDate(exceptionEndDate);
                
                // -- updating the new exception event as a recurrence Exception event.
                exDAO.for_(newExceptionEvent);
                
                System.out.println("============== updateing as recurrence exception end. =============");
                break;
            }
        }
    }
    
    
    
    /**
     * This examples shows you how to init a connection with a keystore 
     * location to be used for ssl authentication.
     * Call the if_(...) method and pass it the keystore location.
     * 
     * @throws ExchangeGeneralException ExchangeGeneralException. 
     */
    public static void countContactsWithKeystore() throws ExchangeGeneralException
    {
        // -- creating a connector
        b_2 exchangeConnectorFactory = new b_2();
        
        // -- setting the KeyStore Path.
        String keyStorePath = "c:/temp/privkeystore";
        // The keystore path is given to the factory before the connection is created below, so it
        // is already set when a(...) runs.
        exchangeConnectorFactory.if_(keyStorePath);
        
        c_2 exDAO = null;
        exDAO = exchangeConnectorFactory.a(serverAddress, 
                                   userName, 
                                   password,
                                   serviceName,
                                   useSsl, 
                                   mailboxName);
        
        ArrayList contactsList = exDAO.a();
        System.out.println("num of contacts: " + contactsList.size());
    }
    
    
    
    /**
     * Getting a contact by url.
     * 
     * @throws ExchangeGeneralException if there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void getContactByUrlExample() throws ExchangeGeneralException
    {
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.a(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        ArrayList addressBookArrayList = exDAO.a();
        if (addressBookArrayList.size() > 0)
        {
            ExchangeContactDTO exchangeContactDTO = (ExchangeContactDTO) addressBookArrayList.get(0);
            System.out.println("orig contact.getUniqueIdForUrl(): " + 
                                exchangeContactDTO.getUniqueIdForUrl());
            System.out.println("orig contact.getEmail(): " + exchangeContactDTO.getEmail());
            
            // The contact is fetched again by the URL of the listed one. The result is used with
            // no null check.
            ExchangeContactDTO exchangeContactDTO2 = exDAO.d(exchangeContactDTO.getUrl());
            
            System.out.println("contact.getUrl(): " + exchangeContactDTO2.getUrl());
            System.out.println("contact.getEmail(): " + exchangeContactDTO2.getEmail());
        }
    }
    
    
    
    /**
     * Getting event by url.
     * 
     * @throws ExchangeGeneralException if there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void getEventByUrlExample() throws ExchangeGeneralException
    {
        System.out.println("=========== getEventByUrlExample start ===================");
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;
        // This URL repeats the host, service name and mailbox as literals, so changing
        // serverAddress, serviceName or mailboxName above does not change the event fetched here.
        String eventUrl = 
            "https://192.168.0.101/Exchange/test1/calendar/{081A7920-359B-413C-8BD7-0704E874C7E3}.eml";
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.a(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        System.out.println("getting event by URL: " + eventUrl);
        ExchangeEventDTO exchangeEventDTO = exDAO.else__2(eventUrl);
        
        System.out.println("event subject: " + exchangeEventDTO.getSubject());
        System.out.println("event Organizer: " + exchangeEventDTO.getOrganizer());
        System.out.println("event location: " + exchangeEventDTO.getLocation());
        System.out.println("event all day event: " + exchangeEventDTO.getIsAllDayEvent());
        System.out.println("event Is Recurrent event: " + exchangeEventDTO.getIsRecurrent());
        System.out.println("event ReminderMinutesBeforeStart: " + 
                           exchangeEventDTO.getReminderMinutesBeforeStart());
        System.out.println("event isReminderIsSet: " + exchangeEventDTO.isReminderIsSet());
        System.out.println("=========== getEventByUrlExample end ====================");
    }
    
    
    
    /**
     * This example gets a task and then prints its subject.
     * 
     * @throws ExchangeGeneralException ExchangeGeneralException.
     */
    public static void getTaskExample() throws ExchangeGeneralException
    {
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.a(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        ArrayList taskList = exDAO.byte__2();
        
        if (taskList.size() > 0)
        {
            ExchangeTaskDTO bean2 = (ExchangeTaskDTO) taskList.get(0);
            ExchangeTaskDTO task = exDAO.l(bean2.getUrl());
            
            System.out.println("task.subject(): " + task.getSubject());
            System.out.println("task.getUniqueIdForUrl(): " + task.getUniqueIdForUrl());
        }
        else
        {
            System.out.println("you dont have tasks.");
        }
    }
    
    
    
    /**
     * This examples shows you how to init a connection with a log4j 
     * properties file location.
     * Call the a(...) method of the factory and pass 
     * it the log4j properties file location.
     * 
     * @throws ExchangeGeneralException If there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void countContactsWithLog4j() throws ExchangeGeneralException
    {
        // -- creating a connector
        b_2 exchangeConnectorFactory = new b_2();
        
        // -- setting  the log4j properties file
        String log4jPropertiesFilePath = "c:/temp/log4j.properties";
        // This one-argument a(...) takes the log4j file path. It is called before the six-argument
        // a(...) that creates the connection.
        exchangeConnectorFactory.a(log4jPropertiesFilePath);
        
        c_2 exDAO = null;
        exDAO = exchangeConnectorFactory.a(serverAddress, userName, 
                                           password, serviceName,
                                           useSsl, mailboxName);
        
        ArrayList contactsList = exDAO.a();
        System.out.println("num of contacts: " + contactsList.size());
    }
    
    
    
    /**
     * This example finds the first email in the inbox 
     * folder that has attachments and removes its 
     * first attachment.
     * 
     * @throws ExchangeGeneralException if there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void removeAttachmentFromDraftExample() throws ExchangeGeneralException
    {
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;
        exDAO = exchangeConnectorFactory.a(serverAddress,
                                           userName, 
                                           password, 
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        // -- creating a date in the past to look for emails after this date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        try
        {
            startDate = sdf.parse("2007-03-02 13:00:00");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        // "inbox" is passed before the list is fetched. getAttachmentsInfoExample2 calls do__8
        // without this step.
        exDAO.h("inbox");
        
        // -- getting the email list
        ArrayList emailsArrayList = exDAO.do__8(startDate);
        System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
        
        // -- looking in the list for an email with an attachment
        for (int i = 0; i < emailsArrayList.size(); i++)
        {
            ExchangeEmailDTO email1 = (ExchangeEmailDTO) emailsArrayList.get(i);
            System.out.println("email1.getUrl(): " + email1.getUrl());
            System.out.println("email1.hasAttachment(): " + email1.hasAttachment());
            if (email1.hasAttachment())
            {
                System.out.println("getting attachments for: " + email1.getUrl());
                
                // -- getting attachment
                AttachmentDTO[] attachments = exDAO.a(email1.getUrl());
                
                System.out.println("attachments[0].getName(): " + attachments[0].getName());
                System.out.println("attachments[0].getPath(): " + attachments[0].getPath());
                
                // The attachment is removed by the path from the array fetched above. The break
                // that follows makes sure only one email is changed.
                exDAO.case__2(attachments[0].getPath());
                
                break;
            }
        }
        
        System.out.println("============== removeAttachmentFromDraftEmailExample() end ============");
    }
    
    
    /**
     * This example prints the attachment info of the 
     * first email received since a given date.
     * 
     * @throws ExchangeGeneralException if there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void getAttachmentsInfoExample2() throws ExchangeGeneralException
    {
        System.out.println("============== getAttachmentsInfoExample() start ===========");
        
        // -- creating a connection
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;        
        exDAO = exchangeConnectorFactory.a(serverAddress,
                                           userName, 
                                           password, 
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        // -- creating a date in the past to look for emails after this date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        try
        {
            startDate = sdf.parse("2009-01-02 13:00:00");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        // -- getting email list
        ArrayList emailsArrayList = exDAO.do__8(startDate);
        System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
        
        System.out.println("For this example getting only the first item");
        if (emailsArrayList.size() > 0)
        {
            ExchangeEmailDTO email1 = (ExchangeEmailDTO) emailsArrayList.get(0);
            System.out.println("email1.getUrl(): " + email1.getUrl());
            
            System.out.println("getting attachments info for: " + email1.getUrl());
            
            // -- getting attachment info
            AttachmentInfoDTO[] attachmentInfo = exDAO.k(email1.getUrl());
            // The info array is checked for entries before index 0 is read. An email with no
            // attachments prints only the blank line.
            if (attachmentInfo.length > 0)
            {
                String name = attachmentInfo[0].getName();
                String path = attachmentInfo[0].getPath();
                
                System.out.println("attachments[0].getName(): " + attachmentInfo[0].getName());
                System.out.println("path: " + path);
                System.out.println("getContentType: " + attachmentInfo[0].getContentType());
            }
            
            System.out.println("");
        }
        
        System.out.println("============== getAttachmentsInfoExample() end ============");
    }
    

    /**
     * This example permanently deletes 
     * the first email from the Exchange 
     * server.
     *  
     * @throws ExchangeGeneralException If there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void deleteItemPermanentlyExample2() throws ExchangeGeneralException
    {
    	System.out.println("============== deleteItemPermanentlyExample() start ===========");
        
        // -- creating a connection.
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;
        exDAO = exchangeConnectorFactory.a(serverAddress,
                                           userName, 
                                           password, 
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        // Only the first email of this list is deleted, and an empty list deletes nothing. Per the
        // method description, the deletion is permanent.
        ArrayList emailsArrayList = exDAO.long__2();
        
        // -- deleting the first email from the list:
        if (emailsArrayList.size() > 0)
        {
            ExchangeEmailDTO email2delete =  (ExchangeEmailDTO) emailsArrayList.get(0);
            exDAO.n(email2delete.getUrl());
        }
        
        System.out.println("============== deleteItemPermanentlyExample() end ============");
    }
    
    
    
    /**
     * This methods prints all the existing folders names.
     * 
     * @throws ExchangeGeneralException If there is a problem with the 
     * connection or the data, you would get an Exception.
     */
    public static void printFolderNames() throws ExchangeGeneralException
    {
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;
        
        String[] folderNames = null;
        exDAO = exchangeConnectorFactory.a(serverAddress,
                                            userName, 
                                            password, 
                                            serviceName,
                                            useSsl, 
                                            mailboxName);
        folderNames = exDAO.char__2();
        
        for (int i = 0; i < folderNames.length; i++)
        {
            System.out.println(folderNames[i]);
        }
    }
    
    

    /**
     * This example updates a contact with the 
     * email "test_email1@domain1.com" to have 
     * a new business city and country.
     * 
     * @throws ExchangeGeneralException if there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void updateContactsExample() throws ExchangeGeneralException
    {
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.a(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        ArrayList addressBookArrayList = exDAO.a();
        
        // -- setting the exchangeContactDTO that has 
        //    the Email "test_email1@domain1.com"
        for (int i = 0; i < addressBookArrayList.size(); i++)
        {
            ExchangeContactDTO exchangeContactDTO = (ExchangeContactDTO) addressBookArrayList.get(i);
            // The literal is on the left of equals(), so a contact with a null email does not
            // throw and just takes the else branch.
            if("test_email1@domain1.com".equals(
                    exchangeContactDTO.getEmail()))
            {
                ExchangeAddressDTO address = new ExchangeAddressDTO();
                address.setCity("test update city");
                address.setCountryOrRegion("test update Country");
                exchangeContactDTO.setBusinessAddress(address);
                
                // -- updating the contacts.
                exDAO.do__2(exchangeContactDTO);
                
                System.out.println("look at the contact list to see that the contact was updated.");
            }
            else
            {
                System.out.println("contact was not updated.");
            }
        }
    }
    
    
    
    /**
     * This example prints a list of 
     * events using their Uids and 
     * updates an event and then gets 
     * it and prints its description. 
     * 
     * @throws ExchangeGeneralException if there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void getEventsByUidExample() throws ExchangeGeneralException
    {
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.a(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        
        try
        {
            // Parsing with "MM" also accepts the one-digit month here, because the '-' separates
            // the fields. "2009-1-01 06:00:00" is read as January 1, 2009, 06:00 local time.
            startDate = sdf.parse("2009-1-01 06:00:00");
            endDate = sdf.parse("2009-1-05 21:00:00");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        System.out.println("getting events from startDate: " + startDate + " to endDate: " + endDate);

        ArrayList eventList = exDAO.a(startDate, endDate);
        String uniqueId4url = null;
        // The method returns early on an empty range, so the get(0) calls below always have an
        // entry.
        if (eventList.size() == 0)
        {
            System.out.println("No events found");
            return;
        }
        else
        {
            System.out.println("getting event uid: " + ((ExchangeEventDTO) eventList.get(0)).getUid());
            System.out.println("original event subject: " + ((ExchangeEventDTO) eventList.get(0)).getSubject());
        }
        
        
        String uid = ((ExchangeEventDTO) eventList.get(0)).getUid();
        System.out.println("========= using uid: " + uid + " to get the events. ========");
        ArrayList eventsArrayList2 = exDAO.u(uid);
        System.out.println("===========================================================");
        for (int i = 0; i < eventsArrayList2.size(); i++)
        {
            System.out.println("event getSubject: " + ((ExchangeEventDTO) eventsArrayList2.get(i)).getSubject());
            System.out.println("event getUid: " + ((ExchangeEventDTO) eventsArrayList2.get(i)).getUid());
            System.out.println("event getUniqueIdForUrl: " + 
                                ((ExchangeEventDTO) eventsArrayList2.get(i)).getUniqueIdForUrl());
            System.out.println("event getStartDate: " + ((ExchangeEventDTO) eventsArrayList2.get(i)).getStartDate());
            System.out.println("event isRecurrenceMasterRecord: " + 
                    ((ExchangeEventDTO) eventsArrayList2.get(i)).isRecurrenceMasterRecord());
            System.out.println("event getInstanceType: " + ((ExchangeEventDTO) eventsArrayList2.get(i)).getInstanceType());
            if (((ExchangeEventDTO) eventsArrayList2.get(i)).isRecurrenceMasterRecord())
            {
                System.out.println("event recurrence getRrule: " + ((ExchangeEventDTO) eventsArrayList2.get(i)).getRrule());
            }
            
            System.out.println("===========================================");
            
            // Only the second entry (index 1) is updated. With fewer than two entries no update
            // runs, and uniqueId4url is still null when int__2 is called after the loop.
            if (i == 1)
            {
                ExchangeEventDTO event4update = (ExchangeEventDTO) eventsArrayList2.get(i);
                // A new DTO is sent that carries only the URL id copied from the listed event and
                // a new description. event4update is used only for the printout below.
                ExchangeEventDTO bean = new ExchangeEventDTO();
                bean.setUniqueIdForUrl(((ExchangeEventDTO) eventsArrayList2.get(i)).getUniqueIdForUrl());
                
                System.out.println("event4update.getInstanceType(): " + event4update.getInstanceType() + 
                                   " event4update.isRecurrenceMasterRecord():" + 
                                   event4update.isRecurrenceMasterRecord());
                
                bean.setDescription("test description1");
                exDAO.if__12(bean);
        		
        		// -- getting the full Uid for url of the updated item
        		uniqueId4url = bean.getUniqueIdForUrl();
        		System.out.println("uniqueId4url: " + uniqueId4url);
            }
        }

        // -- getting the item that was updated:
        ExchangeEventDTO updatedEvent = exDAO.int__2(uniqueId4url);
        System.out.println("updatedEvent.getDescription(): " + updatedEvent.getDescription());
    }
    
    
    
    /**
     * This example updates the first event found in the date range startDate to endDate and 
     * prints on the console the updated event description.
     * 
     * @throws ExchangeGeneralException if there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void updateEventExample() throws ExchangeGeneralException
    {
        b_2 exchangeConnectorFactory = new b_2();
        c_2 exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.a(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        
        try
        {
            startDate = sdf.parse("2009-1-01 06:00:00");
            endDate = sdf.parse("2009-1-05 21:00:00");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        System.out.println("getting events from startDate: " + startDate + " to endDate: " + endDate);

        ArrayList eventList = exDAO.a(startDate, endDate);
        String uniqueId4url = null;
        if (eventList.size() == 0)
        {
            System.out.println("No events found");
            return;
        }
        else
        {
            System.out.println("getting event uid: " + ((ExchangeEventDTO) eventList.get(0)).getUid());
            System.out.println("original event subject: " + ((ExchangeEventDTO) eventList.get(0)).getSubject());
        }
        
        
        String uid = ((ExchangeEventDTO) eventList.get(0)).getUid();
        System.out.println("========= using uid: " + uid + " to get the events. ========");
        
        // -- getting an event by the uid.
        ExchangeEventDTO event4update = exDAO.s(uid);
        System.out.println("===========================================================");
        
        // -- updating the event
        event4update.setDescription("test description1");
        // This is the same update call used for the recurrence exception. Here the whole fetched
        // event is sent back with only its description changed.
        exDAO.for_(event4update);
        
        // -- getting the full Uid for url of the updated item
        uniqueId4url = event4update.getUniqueIdForUrl();
        System.out.println("uniqueId4url: " + uniqueId4url);

        // -- getting the updated Event:
        ExchangeEventDTO updatedEvent = exDAO.int__2(uniqueId4url);
        System.out.println("updatedEvent.getDescription(): " + updatedEvent.getDescription());
    }
}
