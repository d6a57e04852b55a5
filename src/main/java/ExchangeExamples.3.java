import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import jec.ExchangeGeneralException;
import jec.ExchangeService;
import jec.ExchangeServiceFactory;
import jec.InvalidSearchCriteriaException;
import jec.SearchCriteria;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.ExchangeTaskDTO;
import jec.httpclient.HttpException;

/**
 * Each example builds its own ExchangeService from the static connection fields below. The static
 * id fields carry values between examples, so the order in which the examples run matters.
 */
public class ExchangeExamples {

	//properties for connecting to the exchange server:
	static String serverAddress = "192.168.0.101";//* will be your server/ip address
	static String userName = "test1";
	static String password = "****";
	static String mailboxName = "test1";
	static String serviceName = "Exchange";
	static String domain = "domain1.com";
	static boolean useSsl = true;
	/**
	 * Ids handed from one example to a later one. Each stays null until the example that fills it
	 * has run in the same JVM.
	 */
	static String contactUid = null;
	static String createdTaskUid = null;
	static String draftEmailUid = null;
	
	
	public static void createTaskExample() throws ExchangeGeneralException{
		
		jec.ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();

		String serviceAddress = null;
		// Connects with literal account and mailbox values instead of userName and mailboxName, so
		// the task is created in that mailbox and assigned to the address set below.
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, "test2", password, serviceName, useSsl, "test2");
		
		ExchangeTaskDTO task = new ExchangeTaskDTO();
		task.setSubject("test task2");
		task.setDescription("test description2");
		task.setPriority("0");
		task.setIsCompleted(false);
		task.setPercentComplete("0");
		task.setStatus("0");
		
		// Parsing uses the JVM's default time zone. If a ParseException is caught, the date stays
		// null and null is passed to the setter.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date dueDate = null;
		try {
			dueDate = s.parse("2008-12-24 18:00:00");
		} catch (ParseException e) {
			e.printStackTrace();			
		}
		task.setDueDate(dueDate);
		
		Date startDate = null;
		try {
			startDate = s.parse("2008-10-22 13:00:00");
		} catch (ParseException e) {
			e.printStackTrace();			
		}
		task.setStartDate(startDate);

		Vector<String> cats = new Vector<String>();
		cats.add("cat-1");
		cats.add("cat-2");
		task.setCategories(cats);
		
		task.setAssignEmail("test1@domain1.com");
		task.setSendTask(true);
		
		exchangeService.createTask(task);
		// The id is read only after createTask returns. updateTaskSubjectExample depends on it, so
		// that example must run after this one in the same run.
		createdTaskUid = task.getUniqueIdForUrl();
		System.out.println("task: "+createdTaskUid+" created.");
	}
	
	public static void updateTaskExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		
		ArrayList<ExchangeTaskDTO> tasks = exchangeService.getTasks();
		
		// Guards the empty list. Only the first task returned is changed.
		if(tasks.size()>0){
			ExchangeTaskDTO task = tasks.get(0);
			System.out.println("task.subject(): "+task.getSubject());
			System.out.println("task.isComplete(): "+task.isCompleted());
			System.out.println("task.getDueDate(): "+task.getDueDate());
			System.out.println("task.getStartDate(): "+task.getStartDate());
			System.out.println("task.getPercentComplete(): "+task.getPercentComplete());
			System.out.println("task.getPriority(): "+task.getPriority());
			System.out.println("task.getStatus(): "+task.getStatus());
			System.out.println("task.getUniqueIdForUrl(): "+task.getUniqueIdForUrl());
			
			// Appends to the existing subject, so repeated runs grow it: "test task2" becomes
			// "test task2 u", then "test task2 u u".
			task.setSubject(task.getSubject()+" u");
			task.setDescription("bla bla");
			task.setPriority("2");
			task.setIsCompleted(true);
			task.setPercentComplete("1");
			task.setStatus("2");
			
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dueDate = null;
			try {
				dueDate = s.parse("2007-01-16 18:00:00");
			} catch (ParseException e) {
				e.printStackTrace();			
			}
			task.setDueDate(dueDate);
			
			Date startDate = null;
			try {
				startDate = s.parse("2007-01-13 13:00:00");
			} catch (ParseException e) {
				e.printStackTrace();			
			}
			task.setStartDate(startDate);
			
			exchangeService.updateTask(task);
			System.out.println("task: "+task.getUniqueIdForUrl()+" updated.");
		}else{
			System.out.println("you dont have tasks.");
		}
	}
	
	public static void updateTaskSubjectExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		
		ExchangeTaskDTO task = new ExchangeTaskDTO();
		// Only the id, subject and status are set on a fresh DTO. If createTaskExample has not run
		// first, createdTaskUid is still null here.
		task.setUniqueIdForUrl(createdTaskUid);
		task.setSubject("subject updated");
		task.setStatus("2");
		
		exchangeService.updateTask(task);
		System.out.println("task: "+task.getUniqueIdForUrl()+" updated.");
	}
	
	public static void listPublicContactsExample() throws ExchangeGeneralException{
		System.out.println("========================= getPublicContactsExample ===================");
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		
		ArrayList<ExchangeContactDTO> contacts = exchangeService.getContacts();

			for(int i=0;i<contacts.size();i++){
				ExchangeContactDTO contact = contacts.get(i);
				System.out.println();
				System.out.println("contact.getUniqueIdForUrl(): "+contact.getUniqueIdForUrl());
				System.out.println("contact.getFirstName(): "+contact.getFirstName());
				System.out.println("contact.getFirstName(): "+contact.getLastName());
				System.out.println("contact.getEmail() "+contact.getEmail());
			}
	}
	
	public static void addContactExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		
		ExchangeContactDTO contact = new ExchangeContactDTO();
		contact.setFirstName("john1");
		contact.setLastName("doe1");
		contact.setEmail("contact1@mail.example");
		// The id is the current time in milliseconds as a decimal string, so two contacts added
		// within the same millisecond would get the same id.
		contactUid = ""+System.currentTimeMillis();
		contact.setUniqueIdForUrl(contactUid);
		System.out.println("Adding contact: "+contactUid);
		exchangeService.createContact(contact);
		System.out.println("look at the contact list to see that the contact is added.");
	}
	
	public static void updateContactExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		
		ArrayList<ExchangeContactDTO> contacts = exchangeService.getContacts();

			// Every contact whose email matches is updated, not only the first one.
			for(int i=0;i<contacts.size();i++){
				ExchangeContactDTO contact = (ExchangeContactDTO)contacts.get(i);
				// Each listed contact must have a non-null email, or calling equals on it throws a
				// NullPointerException.
				if(contact.getEmail().equals("a@a.com")){
					contact.setFirstName(contact.getFirstName()+" *changed*");
					exchangeService.updateContact(contact);
				}
			}
		System.out.println("look at the contact list to see that the contact was updated.");
	}
	
	
	public static void listEventsExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date startDate = null;
		Date endDate = null;
		try {
			startDate = s.parse("2007-02-01 08:00:00");
			endDate = s.parse("2007-02-01 21:00:00");
		} catch (ParseException e) {
			e.printStackTrace();			
		}

		System.out.println("getting events from startDate: "+  startDate +" to endDate: "+endDate);
		// A rejected SearchCriteria is caught below. It only prints a stack trace and leaves
		// events unprinted.
		ArrayList<ExchangeEventDTO> events = null;
		try {
			events = exchangeService.searchEvents(startDate, endDate,
					new SearchCriteria(".*test.*", ".*test.*", ".*test.*", -1, -1));
			for(int i=0;i<events.size();i++){
				System.out.println("event "+i+" subject: "+
						events.get(i).getSubject());
				System.out.println("event "+i+" location: "+
						events.get(i).getLocation());
				System.out.println("event "+i+" description: "+
						events.get(i).getDescription());
			}
		} catch (InvalidSearchCriteriaException e) {
			e.printStackTrace();
		}
	}	
	public static void deleteFirstEventExample() throws ExchangeGeneralException, HttpException{
		System.out.println("deleting the first event");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		
		// Only this example calls initialize() before querying.
		exchangeService.initialize();
	
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = s.parse("2007-01-24 21:00:00");
			endDate = s.parse("2007-02-14 21:00:00");
		} catch (ParseException e) {
			e.printStackTrace();			
		}
		
		ArrayList<ExchangeEventDTO> events = exchangeService.getEvents(startDate, endDate, 100);
		// Skips deletion when the range has no events. Otherwise it removes whichever event the
		// service lists first.
		if(events.size()>0){
			System.out.println("Trying to Delete the first event"+"event 0 subject: "+
					events.get(0).getSubject()+"event 0 subject: "+
					events.get(0).getUniqueIdForUrl());
			exchangeService.deleteEvent(events.get(0).getUniqueIdForUrl());
		}
		
	}
	
	public static void listEventsInFolderExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		// These locals hide the static domain and are not used in this method.
		String domain = "public";
		int impersonationType = 0;
		String folderName = "";
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		// The folder name is passed already percent-encoded.
		exchangeService.setCalendarFolder("%D7%99%D7%95%D7%9E%D7%9F");
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date startDate = null;
		Date endDate = null;
		try {
			startDate = s.parse("2007-06-07 06:00:00");
			endDate = s.parse("2007-06-07 21:00:00");
		} catch (ParseException e) {
			e.printStackTrace();			
		}

		System.out.println("getting events from startDate: "+  startDate +" to endDate: "+endDate);
		ArrayList<ExchangeEventDTO> events = exchangeService.getEvents(startDate, endDate, 100);
		for(int i=0;i<events.size();i++){
			System.out.println("event "+i+" subject: "+
					events.get(i).getSubject());
			System.out.println("event "+i+" location: "+
					events.get(i).getLocation());	
			System.out.println("event "+i+" all day event: "+
					events.get(i).getIsAllDayEvent());
			System.out.println("event "+i+" Is Recurrent event: "+
					events.get(i).getIsRecurrent());
		}
	}
	
	public static void listNestedFolderEventsExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		// This local hides the static domain. It is the value passed as the last factory argument,
		// in place of mailboxName.
		String domain = "public";
		int impersonationType = 0;
		// serviceName is passed as an empty string here.
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, "", useSsl, domain);
		// Nested folders are joined with '/', and spaces are percent-encoded as %20.
		exchangeService.setCalendarFolder("public%20events/nested%20events");
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date startDate = null;
		Date endDate = null;
		try {
			startDate = s.parse("2007-06-07 06:00:00");
			endDate = s.parse("2007-06-07 21:00:00");
		} catch (ParseException e) {
			e.printStackTrace();			
		}

		System.out.println("getting events from startDate: "+  startDate +" to endDate: "+endDate);
		ArrayList<ExchangeEventDTO> events = exchangeService.getEvents(startDate, endDate, 100);
		for(int i=0;i<events.size();i++){
			System.out.println("event "+i+" subject: "+
					events.get(i).getSubject());
			System.out.println("event "+i+" location: "+
					events.get(i).getLocation());	
			System.out.println("event "+i+" all day event: "+
					events.get(i).getIsAllDayEvent());
			System.out.println("event "+i+" Is Recurrent event: "+
					events.get(i).getIsRecurrent());

		}
	}
	
	public static void getEventByUniqueIdForUrlExample() throws ExchangeGeneralException{
		
		System.out.println("=========== getEventByUniqueIdForUrlExample start ===================");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		// The id must belong to an event in this mailbox's calendar. The returned event is
		// dereferenced without a null check.
		String eventUniquIdForUrl = "{081A7920-359B-413C-8BD7-0704E874C7E3}";
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		System.out.println("getting event by eventUniquIdForUrl: "+eventUniquIdForUrl);
		ExchangeEventDTO event  = exchangeService.getEventByUniqueIdForUrl(eventUniquIdForUrl);
		System.out.println("event subject: "+
				event.getSubject());
		System.out.println("event Organizer: "+
				event.getOrganizer());
		System.out.println("event location: "+
				event.getLocation());	
		System.out.println("event all day event: "+
				event.getIsAllDayEvent());
		System.out.println("event Is Recurrent event: "+
				event.getIsRecurrent());
		System.out.println("event ReminderMinutesBeforeStart: "+
				event.getReminderMinutesBeforeStart());
		System.out.println("event isReminderIsSet: "+
				event.isReminderIsSet());
		System.out.println("=========== getEventByUniqueIdForUrlExample end ====================");

	}
	
	public static void getEventAndUpdateItExample() throws ExchangeGeneralException{
		System.out.println("======================= getEventAndUpdateIt start =================");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		String eventSubjectToFindAndUpdate = "outlook";
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date startDate = null;
		Date endDate = null;
		try {
			startDate = s.parse("2008-10-20 06:00:00");
			endDate = s.parse("2008-10-23 21:00:00");
		} catch (ParseException e) {
			e.printStackTrace();			
		}

		System.out.println("getting events from startDate: "+  startDate +" to endDate: "+endDate);
		ArrayList<ExchangeEventDTO> events = exchangeService.getEvents(startDate, endDate, 5);
		for(int i=0;i<events.size();i++){
			ExchangeEventDTO event = events.get(i);
			// Each event must have a non-null subject, or equals throws. Every matching event is
			// updated.
			if(event.getSubject().equals(eventSubjectToFindAndUpdate)){
				String newDescription = event.getDescription();
				// Java string concatenation turns a null description into "null updated".
				newDescription = newDescription +" updated";
				System.out.println("event id: "+event.getUniqueIdForUrl()+" subject: "+ event.getSubject()+" found, updeting desctiption: "+event.getDescription()+" to new description: "+newDescription);
				event.setDescription(event.getDescription()+" updated");
				exchangeService.updateEvent(event);
			}
		}
		System.out.println("======================= getEventAndUpdateIt end =================");

	}
	
	public static void listEmailsWithFbaExample()throws ExchangeGeneralException{
		System.out.println("============== getEmailsWithFBAExample() start ===========");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		// These locals hide the static useSsl and domain for this method only.
		boolean useSsl = true;
		String domain = "domain1.com";
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		// Domain and form-based authentication are set after the service is created and before the
		// first getEmails call.
		exchangeService.setDomain(domain);
		exchangeService.setFormBasedAuthentication(true);
		ArrayList<ExchangeEmailDTO> emailsArrayList = exchangeService.getEmails(null, null, null, 10);
		System.out.println("emailsArrayList.size() : "+emailsArrayList.size());
		if(emailsArrayList.size()>0){
			// i <= size-1 covers the same indices as i < size. With an empty list size-1 is -1, so
			// the loop would not run even without the outer check.
			for(int i=0;i<=emailsArrayList.size()-1;i++){
				System.out.println("email "+i+" information: ");
				ExchangeEmailDTO email = (ExchangeEmailDTO)emailsArrayList.get(i);
				
				System.out.println("email.getUniqueIdForUrl(): "+email.getUniqueIdForUrl());
				System.out.println("email.getDateReceived(): "+email.getDateReceived());
				System.out.println("email.getSubject(): "+email.getSubject());
				System.out.println("email.getFromEmailName(): "+email.getFromEmailName());		
				
				// Checks for a null or empty recipient array before index 0 is read.
				if((email.getToEmailAddresses() != null) && email.getToEmailAddresses().length > 0){
					System.out.println("email.getToEmailNames()[0]: "+email.getToEmailNames()[0]);
				}
				
				// Only the second email (index 1) prints its full text body. Every other email
				// only reports which body form is present, and the HTML body is checked first.
				if(i==1){
					System.out.println("======================================================");
					System.out.println("email.getBody(): "+email.getBody());
					System.out.println("======================================================");
					
				}else{
					if(email.getHtmlBody() != null){
						System.out.println("----------the email is mimeOLE, use getHtmlBody() to get the body (as html)");
					}else if(email.getBody() != null){
						System.out.println("----------Text Body, use email.getBody() to get the body");
					}
				}
			}
		}

		System.out.println("============== getEmailsWithFBAExample() end ============");
	}
		
	public static void deleteEmailExample3() throws ExchangeGeneralException{
		System.out.println("============== deleteEmailExample() start ===========");
		System.out.println("Going to delete an email with subject jectest make sure you have one in your inbox");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);		
		// The folder name is percent-encoded, with %20 for the space.
		exchangeService.setEmailFolder("Deleted%20Items");
		Object o = null;
		ArrayList<ExchangeEmailDTO> emailsArrayList = exchangeService.getEmails(null, null, null, 10);
		ExchangeEmailDTO email_tbd = null;
		// Stops at the first email whose subject is exactly "jectest". Each email must have a
		// non-null subject, or equals throws.
		for(int i=0;i<emailsArrayList.size();i++){
			ExchangeEmailDTO email = (ExchangeEmailDTO)emailsArrayList.get(i);
			if(email.getSubject().equals("jectest")){
				email_tbd = email;
				break;
			}
		}
		// Nothing is deleted when no email matched.
		if(email_tbd != null){
			if(email_tbd.getUniqueIdForUrl().indexOf("jectest") <= 0){
				System.out.println("didnt find email with subject jectest");
			}
			exchangeService.deleteEmail(email_tbd.getUniqueIdForUrl());
			
		}
		System.out.println("============== deleteEmailExample() end ============");
	}
	
	public static void deleteEmailBySubjectExample() throws ExchangeGeneralException{
		System.out.println("============== deleteEmailExample() start ===========");
		System.out.println("Going to delete an email with subject jectest make sure you have one in your inbox");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);		
		exchangeService.setEmailFolder("Deleted%20Items");
		Object o = null;
		ArrayList<ExchangeEmailDTO> emailsArrayList = exchangeService.getEmails(null, null, null, 10);
		ExchangeEmailDTO email_tbd = null;
		// Same first-match search as deleteEmailExample3: it stops at the first exact "jectest"
		// subject.
		for(int i=0;i<emailsArrayList.size();i++){
			ExchangeEmailDTO email = (ExchangeEmailDTO)emailsArrayList.get(i);
			if(email.getSubject().equals("jectest")){
				email_tbd = email;
				break;
			}
		}
		// Nothing is deleted when no email matched.
		if(email_tbd != null){
			if(email_tbd.getSubject().indexOf("jectest") <= 0){
				System.out.println("didnt find email with subject jectest");
			}
			exchangeService.deleteEmail(email_tbd.getUniqueIdForUrl());
			
		}
		System.out.println("============== deleteEmailExample() end ============");
	}
	
	public static void deleteDraftEmailExample() throws ExchangeGeneralException{
		System.out.println("============== deleteEmailExample() start ===========");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		// Uses setFolder rather than setEmailFolder. draftEmailUid must be set before this runs,
		// or null is passed to deleteEmail.
		exchangeService.setFolder("drafts");
		exchangeService.deleteEmail(draftEmailUid);
		System.out.println("============== deleteEmailExample() end ============");
	}

}
