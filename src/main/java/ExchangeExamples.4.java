import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import jec.ExchangeConnector;
import jec.ExchangeGeneralException;
import jec.ExchangeService;
import jec.ExchangeServiceFactory;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.FolderDTO;
import jec.dto.UserAvailabilityData;

/**
 * These are standalone examples. Each method builds a new service from the shared static settings.
 * Some of them store ids in statics so a later example in the same run can reuse them.
 */
public class ExchangeExamples {

	// settings and id used in shared form by all examples
	static String serverAddress = "192.168.0.101";
	static String userName = "test1";
	static String password = "PASSWORD";
	static String mailboxName = "test1";
	static String serviceName = "Exchange";
	static String domain = "domain1.com"; 
	static boolean useSsl = true;
	
	/**
	 * These stay null until an example assigns them. Each assignment replaces the previous value.
	 */
	static String contactUid = null;
	static String createdTaskUid = null;
	static String draftEmailUid = null;
	
	
  /**
   * This fetches availability for one address over a 13-hour window on one day, 08:00 to 21:00.
   */
  public static void getUserAvailabilityExample() throws ExchangeGeneralException {
	
	  System.out.println("======================= getUserAvalabilityExample start =================");

	  String availableEmail = "test1@domain1.com";
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

	  System.out.println("");
	  
	  System.out.println("Email Address:" + availableEmail);
	  
	  // SimpleDateFormat parses these strings in the JVM's default time zone, so the same text
	  // names a different instant on a machine set to another zone. Every example that parses
	  // dates behaves this way.
	  SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	  
	  Date startDate = null;
	  Date endDate = null;
	  // If parsing fails, only the stack trace is printed and the dates stay null. Execution
	  // continues, and the request is made with those null values.
	  try {
		  startDate = formatter.parse("2008-07-20 08:00:00");
		  endDate = formatter.parse("2008-07-20 21:00:00");
	  } catch (ParseException e) {
		  e.printStackTrace();
	  }
	  System.out.println("getting user availability from startDate: " + startDate + " to endDate: " + endDate);
	  ExchangeEventAttendeeDTO attendeeDTO = new ExchangeEventAttendeeDTO();
	  attendeeDTO.setEmailAddr(availableEmail);
	  UserAvailabilityData userAvailabilityData = myExchangeService.getUserAvailability(startDate, endDate, 30, attendeeDTO);
	  
	  System.out.println("userAvailabilityData.getSchedulingDataStr(): " + userAvailabilityData.getSchedulingDataStr());
	  
	  System.out.println("======================= getUserAvalabilityExample end =================");

  }
  
  /**
   * This sends an invitation from fromStr to two recipients. Start and end both take the current
   * moment.
   */
  public static void sendMeetingInvitationExample() throws ExchangeGeneralException {
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  String fromStr = "test2@domain1.com";
	  String toEmail = "test1@domain1.com";
	  
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
  
      ExchangeEventDTO exchangeEventDTO = new ExchangeEventDTO();
      exchangeEventDTO.setStartDate(new Date());
      exchangeEventDTO.setLocation("location 21");
      exchangeEventDTO.setEndDate(new Date());
      exchangeEventDTO.setSubject("Meet Me");
      exchangeEventDTO.setDescription("This is a test meeting");
      ExchangeEventAttendeeDTO fromAttendeeDTO = new ExchangeEventAttendeeDTO();
      fromAttendeeDTO.setEmailAddr(fromStr);
      exchangeEventDTO.setFrom(fromAttendeeDTO);
      ExchangeEventAttendeeDTO toAttendeeDTO = new ExchangeEventAttendeeDTO();
      toAttendeeDTO.setEmailAddr(toEmail);      
      exchangeEventDTO.addTo(toAttendeeDTO); 
      ExchangeEventAttendeeDTO toAttendeeDTO2 = new ExchangeEventAttendeeDTO();
      toAttendeeDTO2.setEmailAddr("test3@domain1.com");
      toAttendeeDTO2.setType(3);  
      exchangeEventDTO.addTo(toAttendeeDTO2);
      myExchangeService.sendMeetingInvitation(exchangeEventDTO);
      System.out.println("check out your inbox you should have received an invitation for a meeting");
  }
  
  /**
   * The factory receives a directory path, which the printed message treats as the license file
   * location. The result is held through ExchangeConnector, so createExchangeService's return type
   * must be assignable to it.
   */
  public static void createConnectorWithExplicitLicenseFileExample() throws ExchangeGeneralException {
	  
	  System.out.println("========== createConnectorWithExplicitLicenseFileLocationExample start =================");

	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory("C:/projects/JEC/jec/lib");
	  ExchangeConnector myExchangeConnector = null;
	 
	  myExchangeConnector = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

	  System.out.println("connector: " + myExchangeConnector + " created using explicit license file location.");

	  System.out.println("========== createConnectorWithExplicitLicenseFileLocationExample end =================");
  }
  

  public static void addContactExample2() throws ExchangeGeneralException {
  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

      // The space in the folder name is written as %20, the same encoding used for the public
      // email folder in getEmailsExample3.
      myExchangeService.setContactsFolder("Contacts/private%20contacts");
	  
	  ExchangeContactDTO exchangeContactDTO = new ExchangeContactDTO();
	  exchangeContactDTO.setFirstName("guy1");
	  exchangeContactDTO.setLastName("doe1");
	  exchangeContactDTO.setMiddleName("sample"); 
	  exchangeContactDTO.setEmail("contact1@mail.example"); 
	  // The millisecond clock serves as the contact id, and the id is kept in the shared static.
	  // Two contacts created within the same millisecond would get the same id. Each call
	  // overwrites contactUid, so it holds only the latest contact.
	  contactUid = System.currentTimeMillis() + "";
	  exchangeContactDTO.setUniqueIdForUrl(contactUid);
	  System.out.println("Adding contact: " + contactUid);
	  myExchangeService.createContact(exchangeContactDTO);  
	  System.out.println("look at the contact list to see that the contact is added.");
  }

  public static void listContactsExample2() throws ExchangeGeneralException {
	
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

      myExchangeService.setContactsFolder("Contacts/private%20contacts");

      // This is a raw list. Each element is cast to ExchangeContactDTO, so an element of any other
      // type throws ClassCastException. An empty list prints nothing.
      ArrayList contactsList = myExchangeService.getContacts();
      for(int i = 0; i < contactsList.size(); i++ ) {
    	  ExchangeContactDTO contact  = (ExchangeContactDTO) contactsList.get(i);
    	  System.out.println("contact.getUniqueIdForUrl: " + contact.getUniqueIdForUrl());
    	  System.out.println("contact.getFirstName(): " + contact.getFirstName());
    	  System.out.println("contact.getMiddleName(): " + contact.getMiddleName());
    	  System.out.println("contact.getLastName(): " + contact.getLastName());
    	  System.out.println("");
      }
      
  }

  public static void createEmailInFolderExample3() throws ExchangeGeneralException {
	  System.out.println("============== createEmailInFolderExample() start ===========");
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

      // The drafts folder is selected before saveEmail, and getEmailFolder below reports the same
      // folder.
      myExchangeService.setEmailFolder("drafts");
      myExchangeService.setEmailFolder("drafts");
      ExchangeEmailDTO exchangeEmailDTO = new ExchangeEmailDTO();
      // The id is stored in draftEmailUid for reuse. The printed message allows for saveEmail
      // having created or updated the draft.
      draftEmailUid = System.currentTimeMillis() + "";
      exchangeEmailDTO.setUniqueIdForUrl(draftEmailUid);
      exchangeEmailDTO.setSubject("test email for drafts");
      exchangeEmailDTO.setBody("test body");
      exchangeEmailDTO.setFrom("test2@domain1.com");
      exchangeEmailDTO.setTo(" user1@domain.com, user1@domain.com");
      exchangeEmailDTO.setCc("test1@domain1.com");
      exchangeEmailDTO.setBcc("bcc1@mail.example");
      myExchangeService.saveEmail(exchangeEmailDTO);
      System.out.println("email: " + exchangeEmailDTO.getUniqueIdForUrl() + " create or updated, check the folder: " + myExchangeService.getEmailFolder());
      System.out.println("============== createEmailInFolderExample() end ============");
  }

  public static void sendExistingEmailExample() throws ExchangeGeneralException {
	  System.out.println("============== sendEmailThatExistsInExchangeExample() start ===========");	  
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

      myExchangeService.setEmailFolder("drafts");             
      // The id is a fixed literal, not draftEmailUid. It only names a draft whose uniqueIdForUrl
      // is exactly that value in the drafts folder selected above.
      myExchangeService.sendExistingEmail("1187875469932");
      System.out.println("============== sendEmailThatExistsInExchangeExample() end ===========");
	  
  }

  public static void sendEmailExample3() throws ExchangeGeneralException {
	  System.out.println("============== sendEmailExample() start ===========");
      String fromEmail = "test1@domain1.com";
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

      ExchangeEmailDTO exchangeEmailDTO = new ExchangeEmailDTO();
      // The id stays local; unlike the draft id, it is not kept in a static.
      String emailUid = System.currentTimeMillis() + "";
      exchangeEmailDTO.setUniqueIdForUrl(emailUid);
      exchangeEmailDTO.setSubject("test email for send2");
      exchangeEmailDTO.setImportance("High");
      exchangeEmailDTO.setBody("test body");
      exchangeEmailDTO.setFrom(fromEmail);
      exchangeEmailDTO.setTo("test2@domain1.com");  
      exchangeEmailDTO.setCc("test3@domain1.com");
      myExchangeService.sendEmail(exchangeEmailDTO);     
      System.out.println("==============email: " + emailUid + " sent, sendEmailExample() end ============");
  }



  /**
   * Errors from deleteTask are printed and not rethrown, so this method returns normally even when
   * the deletion fails.
   */
  public static void deleteTaskExample() throws ExchangeGeneralException {
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

      try {
     	 System.out.println("Deleting task: " + createdTaskUid);
     	 myExchangeService.deleteTask(createdTaskUid);
      } catch (ExchangeGeneralException e1) {
     	 e1.printStackTrace();
      }
  }
  
  
  public static void addEventWithMeetingRequestsExample() throws ExchangeGeneralException {
	  System.out.println("============= addEventWithMeetingReqsExample start. ==========");

	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

	  String organizerEmail = "test1@domain1.com";
	  String attendee1Email = "test2@domain1.com";
	  String attendee2Email = "test3@domain1.com";
	  // This is set on this service instance before createEvent. Each example builds its own
	  // service, so the setting never carries over to other examples.
	  myExchangeService.setSendMeetingRequests(true);

	  SimpleDateFormat fmt = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
      Date startDate = null;
      Date endDate = null;
      try {
    	  // This is a half-hour event, from 21:00 to 21:30 on the same day.
    	  startDate = fmt.parse("2008-07-23 21:00:00");
    	  endDate = fmt.parse("2008-07-23 21:30:00");
      } catch (ParseException e1) {
    	  e1.printStackTrace();
      }
      
	  ExchangeEventDTO exchangeEventDTO = new ExchangeEventDTO();
	  ExchangeEventAttendeeDTO organizerDTO = new ExchangeEventAttendeeDTO();
	  organizerDTO.setEmailAddr(organizerEmail);
	  exchangeEventDTO.setFrom(organizerDTO);
	  // same as from
	  exchangeEventDTO.setOrganizer(organizerDTO.getEmailAddr());
	  ExchangeEventAttendeeDTO attendeeDTO = new ExchangeEventAttendeeDTO();
	  attendeeDTO.setType(1); 
	  attendeeDTO.setEmailAddr("nobody1@nowhere.com");
	  attendeeDTO.setDisplayName("nobody1");
	  exchangeEventDTO.addTo(attendeeDTO);
	  ExchangeEventAttendeeDTO attendeeDTO2 = new ExchangeEventAttendeeDTO();
	  attendeeDTO2.setType(1); 
	  attendeeDTO2.setEmailAddr(attendee1Email);
	  exchangeEventDTO.addTo(attendeeDTO2);
	  ExchangeEventAttendeeDTO attendeeDTO3 = new ExchangeEventAttendeeDTO();
	  attendeeDTO3.setType(3); 
	  attendeeDTO3.setEmailAddr(attendee2Email);
	  exchangeEventDTO.addTo(attendeeDTO3);
	  ExchangeEventAttendeeDTO attendeeDTO4 = new ExchangeEventAttendeeDTO();
	  attendeeDTO4.setType(3); 
	  attendeeDTO4.setEmailAddr("nobody2@nowhere.com");
	  attendeeDTO4.setDisplayName("nobody2");
	  exchangeEventDTO.addTo(attendeeDTO4);
	  exchangeEventDTO.setSubject("test event1");
	  exchangeEventDTO.setLocation("test location1");
	  exchangeEventDTO.setDescription("test description");
	  exchangeEventDTO.setStartDate(startDate);
	  exchangeEventDTO.setEndDate(endDate);
	  // 2 is high, per the importance mapping printed in getEventsExample.
	  exchangeEventDTO.setImportance(2);

	  exchangeEventDTO.setBusyStatus("Busy");
	  // Only NoClassDefFoundError is caught here. The printed hint ties it to an optional package
	  // missing from the classpath. ExchangeGeneralException and other errors still propagate to
	  // the caller.
	  try {
		  myExchangeService.createEvent(exchangeEventDTO);
	  } catch (NoClassDefFoundError e) { 
		  e.printStackTrace();
		  System.out.println("you probelby missing the optional package,");
		  System.out.println("download from: http://downloads.example/optional1.1.zip");
	  }
	  System.out.println("look at: " + startDate  + " events to see that the event was added.");
  }
  
  public static void acceptMeetingRequestsExample() throws ExchangeGeneralException {
	  System.out.println("============== acceptMeetingExample() start ===========");		  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
	  
	  SimpleDateFormat fmt = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
      Date startDate = null;

      try {
    	  startDate = fmt.parse("2007-01-25 06:00:00");  	  	  
      } catch (ParseException e1) {
    	  e1.printStackTrace();
      }
      
      // This is an upper bound on emails fetched. The loop handles however many come back,
      // including none.
      int numOfEmails2Process = 100; 
      
      // This is turned on before getEmails, the call whose results are then checked with
      // isMeetingRequest.
      myExchangeService.setDetectMeetingRequests(true);
      ArrayList emailsArrayList = myExchangeService.getEmails(startDate, null, null ,numOfEmails2Process);
      System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
      for(int i=0; i<emailsArrayList.size(); i++){
   	   ExchangeEmailDTO exchangeEmailDTO = (ExchangeEmailDTO) emailsArrayList.get(i);
   	   System.out.println("subject: " + exchangeEmailDTO.getSubject());
   	   if(exchangeEmailDTO.isMeetingRequest()) {
   		   System.out.println("found meeting request email accepting ...");
   		   System.out.println(exchangeEmailDTO.getEmailStr());
   		   System.out.println("getMeetingStartTimeStr: " + exchangeEmailDTO.getMeetingStartTimeStr());
   		   System.out.println("getMeetingDescription: " + exchangeEmailDTO.getMeetingDescription());
   		   System.out.println("getMeetingReqLocation: " + exchangeEmailDTO.getMeetingReqLocation());
   		   myExchangeService.acceptMeetingRequest(exchangeEmailDTO);
   	   } 
      }
  }

  public static void getEmailsExample3() throws ExchangeGeneralException {
	  System.out.println("============== getEmailsExample() start ===========");		  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  // This passes an empty service name and the mailbox "public" in place of the shared
	  // serviceName and mailboxName, so it does not use the test1 mailbox.
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, "", useSsl, "public");
      // The space is written as %20, as in the contacts folder path.
      myExchangeService.setEmailFolder("public%20email");
	  SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Date startDate = null;
      try {
    	  startDate = fmt.parse("2007-10-03 17:00:00");
      } catch (ParseException e1) {
    	  e1.printStackTrace();
      }
      // At most 10 emails are requested.
      ArrayList emailsArrayList = myExchangeService.getEmails(startDate, null, null ,10);
      System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
      for(int i=0; i<emailsArrayList.size(); i++){
    	   ExchangeEmailDTO exchangeEmailDTO = (ExchangeEmailDTO) emailsArrayList.get(i);
    	   System.out.println("email1.getUniqueIdForUrl(): " + exchangeEmailDTO.getUniqueIdForUrl());
    	   System.out.println("email1.getSubject(): " + exchangeEmailDTO.getSubject());
    	   System.out.println("email1.getDateReceived(): " + exchangeEmailDTO.getDateReceived());
    	   System.out.println("email1.getTo(): " + exchangeEmailDTO.getTo());
    	   System.out.println("email1.getFrom(): " + exchangeEmailDTO.getFrom());
    	   System.out.println("email1.isRead: " + exchangeEmailDTO.isRead());
    	   System.out.println("email1.getCc: " + exchangeEmailDTO.getCc());
    	   System.out.println("email1.getBcc: " + exchangeEmailDTO.getBcc());
    	   System.out.println("");
	  }
	  System.out.println("============== getEmailsExample() end ============");
  }

  public static void listFoldersExample() throws ExchangeGeneralException {
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
  
      // This is a raw list. Each element is cast to FolderDTO on every access.
      ArrayList folderList = myExchangeService.getFolders();
      String folderUrl, folderName;
      for (int i=0; i<folderList.size(); i++){
     	 folderUrl = ((FolderDTO)folderList.get(i)).getUrl();
     	 folderName = ((FolderDTO)folderList.get(i)).getName();
     	 System.out.println("folder getId: " + ((FolderDTO)folderList.get(i)).getId());
     	 System.out.println("folder getType: "+ ((FolderDTO)folderList.get(i)).getType());
     	 System.out.println("folder Url: " + folderUrl);
     	 System.out.println("folder name: " + folderName);
     	 ArrayList subfolderList = null;
     	 // Subfolders are listed only for the folder whose name is exactly "emails_test"; the
     	 // match is case-sensitive. equals is called on folderName, so a folder with a null name
     	 // would throw here.
     	 if(folderName.equals("emails_test")) {
     		subfolderList = myExchangeService.getSubfolders(folderUrl);
     		for (int j=0; j<subfolderList.size(); j++) {
     			String subFolderUrl = ((FolderDTO)subfolderList.get(j)).getUrl();
     			System.out.println("subfolder Url: " + subFolderUrl);
     			System.out.println("subfolder getId: " + ((FolderDTO)subfolderList.get(j)).getId());
     			System.out.println("subfolder getType: "+ ((FolderDTO)subfolderList.get(j)).getType());
     		}
     	 }
      }
  }
  
  
  public static void getEventsExample() throws ExchangeGeneralException  {
	 
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
	  SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	  Date startDate = null;
	  Date endDate = null;
	  try {
		  startDate = formatter.parse("2008-02-27 06:00:00");
		  endDate = formatter.parse("2008-02-27 21:00:00");
	  } catch (ParseException e) {
		  e.printStackTrace();
	  }

	  // The domain and the extended query flag are set on this instance before getEvents so that
	  // they apply to that call.
	  myExchangeService.setDomain(domain);
	  myExchangeService.setExtendedEventQuery(true);

	  System.out.println("getting events from startDate: " + startDate + " to endDate: " + endDate);

	  ArrayList eventsAl = myExchangeService.getEvents(startDate, endDate, 5);
		  
	  for(int i=0; i<eventsAl.size(); i++) {
		  System.out.println("event " + i + " subject: " + ((ExchangeEventDTO)eventsAl.get(i)).getSubject());
		  System.out.println("event " + i + " location: " + ((ExchangeEventDTO)eventsAl.get(i)).getLocation());
		  System.out.println("event " + i + " StartDate: " + ((ExchangeEventDTO)eventsAl.get(i)).getStartDate());
		  System.out.println("event " + i + " EndDate: " + ((ExchangeEventDTO)eventsAl.get(i)).getEndDate());
		  System.out.println("event " + i + " isAllDay: " + ((ExchangeEventDTO)eventsAl.get(i)).getIsAllDayEvent());
		  System.out.println("event " + i + " priority: " + ((ExchangeEventDTO)eventsAl.get(i)).getPriority());
		  System.out.println("event " + i + " getUniqueIdForUrl: " + ((ExchangeEventDTO)eventsAl.get(i)).getUniqueIdForUrl());
		  // By this mapping, the value 2 passed to setImportance in the event-creation examples
		  // means high.
		  System.out.println("event " + i + " importance (0-> low, 1-> normal, 2->high): " + ((ExchangeEventDTO)eventsAl.get(i)).getImportance());
	  }

  }

  public static void addContactWithCategoriesExample() throws ExchangeGeneralException {

	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

	  ExchangeContactDTO exchangeContactDTO = new ExchangeContactDTO();
	  exchangeContactDTO.setFirstName("cat1 " + System.currentTimeMillis());
	  exchangeContactDTO.setLastName("last");
	  exchangeContactDTO.setEmail("cat@mail.example"); 
	  // This calls currentTimeMillis separately from the first-name line above, so the number in
	  // the name and the id can differ by a millisecond or more.
	  contactUid = System.currentTimeMillis() + "";
	  exchangeContactDTO.setUniqueIdForUrl(contactUid);
		  
	  // This is a raw Vector of category names, holding the single category "Gifts".
	  Vector categoriesVectorCard1 = new Vector();
	  categoriesVectorCard1.add("Gifts");
	  exchangeContactDTO.setCategories(categoriesVectorCard1);

	  System.out.println("Adding contact: " + contactUid);
	  myExchangeService.createContact(exchangeContactDTO);  
	  System.out.println("look at the contact list to see that the contact is added.");
  }
  
   /**
    * This is a round trip: create an event under a chosen id, read it back by that id, then update
    * the returned object.
    */
   public static void createEventGetItByIdAndUpdateExample() throws ExchangeGeneralException {	 
	  System.out.println("======================= createEventGetItByIDAndUpdateIt start =================");	
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  myExchangeService = myExchangeServiceFactory.createExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

	  SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");  
	  Date startDate = null;
	  Date endDate = null;
	  try {
		  startDate = formatter.parse("2008-05-29 11:00:00");
		  System.out.println("Add startDate: " + startDate);
		  endDate = formatter.parse("2008-05-29 12:00:00");
	  } catch (ParseException e) {
		  e.printStackTrace();
	  }
	  
	  // The id is chosen on the client side and reused unchanged for getEventById, so creating and
	  // fetching refer to the same event.
	  String eventId = System.currentTimeMillis() + ""; 
	  ExchangeEventDTO exchangeEventDTO = new ExchangeEventDTO();
	  exchangeEventDTO.setUniqueIdForUrl(eventId);
	  exchangeEventDTO.setSubject("alex test event");
	  exchangeEventDTO.setDescription("my test event");
	  exchangeEventDTO.setStartDate(startDate);
	  exchangeEventDTO.setEndDate(endDate);
	  // 2 is high, per the importance mapping printed in getEventsExample.
	  exchangeEventDTO.setImportance(2);
	  exchangeEventDTO.setLocation("location");
	  myExchangeService.createEvent(exchangeEventDTO);
	  System.out.println("======== Event Added =========");
	  
	  ExchangeEventDTO retExchangeEventDTO = myExchangeService.getEventById(eventId);
	  System.out.println("======== Event retrieved by Id =========");
	  System.out.println("get startDate: " + retExchangeEventDTO.getStartDate());
	  retExchangeEventDTO.setDescription("my test event updated");
	  retExchangeEventDTO.setStartDate(null);
	  retExchangeEventDTO.setEndDate(null);
	  myExchangeService.updateEvent(retExchangeEventDTO);
	  System.out.println("======== Event updated =========");  
	  System.out.println("======================= createEventGetItByIDAndUpdateIt end =================");
	  
  }

  
}
