import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jec.ExchangeGeneralException;
import jec.ExchangeService;
import jec.ExchangeServiceFactory;
import jec.dto.ContactFields;
import jec.dto.DistributionListMemberDTO;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.ExchangeTaskDTO;
import jec.dto.PropertyCondition;
import jec.dto.SortOrder;

// Sample calls that read contacts, distribution lists, emails, calendar events, tasks and
// directory entries from an Exchange server and print them.
public class ExchangeExamples {

	// ==
	// ==
	// == TO RUN THIS EXAMPLE CLASS YOU ONLY NEED TO CHANGE THE BELOW
	// STRINGS
	// == IN ORDER TO POINT TO A WORKING EXCHANGE SERVER
	// ==
	// ==

	static String serverAddress = "192.168.0.101";

	static String userName = "test1";

	static String password = "YOUR_PASSWORD";

	static String mailboxName = "test1";

	static String serviceName = "Exchange";

	static boolean useSsl = true;

	static String contactUid = null;

	/**
	 * Every example builds its own factory and service from the static settings above. Changing
	 * those fields changes the target for all of them, and no service object is shared between
	 * methods.
	 */
	public static void printContacts()
			throws ExchangeGeneralException
	{

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService contactService = null;

		contactService = serviceFactory
				.getExchangeService(serverAddress, userName, password, serviceName,
						useSsl, mailboxName);
		
		ArrayList list = null;
		
		// Contacts come back in ascending order of SortOrder.contactSortProperty. Each element is
		// cast to ExchangeContactDTO.
		list = contactService.getContactsSorted(new SortOrder(SortOrder.sortAscendingCustom,
				SortOrder.contactSortProperty));

		ExchangeContactDTO contact;

		for (int i = 0; i < list.size(); i++)
		{
			contact = (ExchangeContactDTO) list.get(i);

			System.out.println("contact.getUniqueIdForUrl(): "
					+ contact.getUniqueIdForUrl());
			System.out.println("contact.getFileAs(): "
					+ contact.getFileAs());
			System.out.println("contact.getExchangeId(): "
					+ contact.getUid());
			System.out.println("contact.getFirstName(): "
					+ contact.getFirstName());
			System.out.println("contact.getLastName(): "
					+ contact.getLastName());
			System.out.println("contact.getMiddleName(): "
					+ contact.getMiddleName());
			System.out.println("contact.getEmail(): "
					+ contact.getEmail());
			System.out.println("contact.getLastModified(): "
					+ contact.getLastModified());
			System.out.println("contact.getBusinessAddress()getPostcode(): "
					+ contact.getBusinessAddress().getPostcode());
			System.out.println("");
		}
	}
	
	/**
	 * Changes mailbox options instead of reading data. It is the only example here besides the
	 * move that writes to the server.
	 */
	public static void updateSignature()
			throws ExchangeGeneralException
	{

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService contactService = null;

		contactService = serviceFactory
				.getExchangeService(serverAddress, userName, password, serviceName,
						useSsl, mailboxName);
		
		// The options command is sent before the signature text is set. Both arguments are written
		// already URL-encoded, and nothing in this method encodes them, so keep that form when
		// editing either string.
		contactService.sendOptionsCommand("Cmd=options&http%3A%2F%2F" +
				"schemas.microsoft.com%2Fexchange%2F" +
				"autoaddsignature=0");
		
		contactService.setSignatureText("oof+first3%0D%0Anext+line");
	}
	
	
	/**
	 * getContacts returns contacts and distribution lists together. Only distribution lists are
	 * expanded, with one getDistributionListMembers call per list, keyed by the list's URL.
	 */
	public static void printDistributionLists()
			throws ExchangeGeneralException
	{

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService contactService = null;

		contactService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

		ArrayList list = contactService.getContacts();

		ExchangeContactDTO exchangeContactDTO;
		DistributionListMemberDTO distributionListMemberDTO;

		for (int i = 0; i < list.size(); i++)
		{
			exchangeContactDTO = (ExchangeContactDTO) list.get(i);

			// we are interested only in distribution lists and not contacts
			if (exchangeContactDTO.getContentclass().equals(ExchangeContactDTO.DISTRIBUTION_LIST))
			{
				ArrayList distributionListMemberArrayList = contactService.getDistributionListMembers(exchangeContactDTO.getUrl());

				for (int j = 0; j < distributionListMemberArrayList.size(); j++)
				{
					distributionListMemberDTO = (DistributionListMemberDTO) distributionListMemberArrayList.get(j);

					System.out.println("distributionListMemberDTO.getDisplayName(): " + distributionListMemberDTO.getDisplayName());
					System.out.println("distributionListMemberDTO.getEmailAddress(): " + distributionListMemberDTO.getEmailAddress());
					System.out.println("distributionListMemberDTO.getMemberId(): " + distributionListMemberDTO.getMemberId());
					System.out.println("");
				}
			}
		}
	}

	public static void moveFirstEmailToDrafts()
			throws ExchangeGeneralException
	{

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService contactService = null;

		contactService = serviceFactory
				.getExchangeService(serverAddress, userName, password, serviceName,
						useSsl, mailboxName);

		ArrayList emailsArrayList = contactService.getEmails();

		String movedItemUrl;

		// Only the first listed email is moved, and an empty list moves nothing. The guard keeps
		// get(0) from throwing on an empty list.
		if (emailsArrayList.size() > 0)
		{
			ExchangeEmailDTO exchangeEmailDTO = (ExchangeEmailDTO) emailsArrayList.get(0);

			// moveItem returns a URL for the item after the move. It is printed here because the
			// URL read before the move came from the old folder.
			movedItemUrl = contactService
					.moveItem(exchangeEmailDTO.getUrl(),
							"drafts");

			System.out.println("movedItemUrl: " + movedItemUrl);
		}
	}

	public static void printContactsByEmail()
			throws ExchangeGeneralException
	{

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService contactService = null;

		contactService = serviceFactory
				.getExchangeService(serverAddress, userName, password, serviceName,
						useSsl, mailboxName);
		
		// Only contacts meeting the emailAddress condition are returned. No match leaves the list
		// empty and prints nothing.
		ArrayList list = contactService.findContacts(new PropertyCondition(PropertyCondition.emailAddress,"a@a.com"));
		
		ExchangeContactDTO contact;

		for (int i = 0; i < list.size(); i++)
		{
			contact = (ExchangeContactDTO) list.get(i);

			System.out.println("contact.getUniqueIdForUrl(): "
					+ contact.getUniqueIdForUrl());
			System.out.println("contact.getFileAs(): "
					+ contact.getFileAs());
			System.out.println("contact.getExchangeId(): "
					+ contact.getUid());
			System.out.println("contact.getFirstName(): "
					+ contact.getFirstName());
			System.out.println("contact.getLastName(): "
					+ contact.getLastName());
			System.out.println("contact.getMiddleName(): "
					+ contact.getMiddleName());
			System.out.println("contact.getEmail(): "
					+ contact.getEmail());
			System.out.println("contact.getLastModified(): "
					+ contact.getLastModified());
			System.out.println("contact.getBusinessAddress()getPostcode(): "
					+ contact.getBusinessAddress().getPostcode());
			System.out.println("");
		}
	}

	public static void printEmailByUrl()
			throws ExchangeGeneralException
	{
		ExchangeEmailDTO exchangeEmailDTO;

		System.out.println("============== getEmailUsingItsURLExample() start ===========");

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;

		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password,
						serviceName, useSsl, mailboxName);

		ArrayList emailsArrayList = exchangeService.getEmails();

		System.out.println("emailsArrayList.size() : " + emailsArrayList.size());

		// The list is used only to get the URL of its first entry. The email printed below is the
		// one fetched again by that URL, not the list element.
		if (emailsArrayList.size() > 0)
		{
			exchangeEmailDTO = exchangeService.getEmailByUrl(((ExchangeEmailDTO)emailsArrayList.get(0)).getUrl());

			System.out.println("email.getUniqueIdForUrl(): " + exchangeEmailDTO.getUniqueIdForUrl());
			System.out.println("email.getSubject(): " + exchangeEmailDTO.getSubject());
			System.out.println("email.getBody(): " + exchangeEmailDTO.getBody());
			System.out.println("email.getDateReceived(): " + exchangeEmailDTO.getDateReceived());
			System.out.println("email.getTo(): " + exchangeEmailDTO.getTo());
			System.out.println("email.getFrom(): " + exchangeEmailDTO.getFrom());
			System.out.println("email.isRead: " + exchangeEmailDTO.isRead());
			System.out.println("email.getCc: " + exchangeEmailDTO.getCc());
			System.out.println("email.getBcc: " + exchangeEmailDTO.getBcc());
			System.out.println("email.getImportance: " + exchangeEmailDTO.getImportance());

			System.out.println("");
		}

		System.out.println("============== getEmailUsingItsURLExample() end ============");
	}

	public static void printEmailByUniqueId()
			throws ExchangeGeneralException
	{
		ExchangeEmailDTO exchangeEmailDTO;

		System.out.println("============== getEmailUsingItsUniqueIdForURLExample() start ===========");

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;

		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password,
						serviceName, useSsl, mailboxName);

		ArrayList emailsArrayList = exchangeService.getEmails();

		System.out.println("emailsArrayList.size() : " + emailsArrayList.size());

		// Same flow as printEmailByUrl, but the second lookup is keyed by getUniqueIdForUrl
		// instead of the URL.
		if (emailsArrayList.size() > 0)
		{
			exchangeEmailDTO = exchangeService.getEmailByUniqueId(((ExchangeEmailDTO) emailsArrayList.get(0)).getUniqueIdForUrl());

			System.out.println("email.getUniqueIdForUrl(): " + exchangeEmailDTO.getUniqueIdForUrl());
			System.out.println("email.getSubject(): " + exchangeEmailDTO.getSubject());
			System.out.println("email.getBody(): " + exchangeEmailDTO.getBody());
			System.out.println("email.getDateReceived(): " + exchangeEmailDTO.getDateReceived());
			System.out.println("email.getTo(): " + exchangeEmailDTO.getTo());
			System.out.println("email.getFrom(): " + exchangeEmailDTO.getFrom());
			System.out.println("email.isRead: " + exchangeEmailDTO.isRead());
			System.out.println("email.getCc: " + exchangeEmailDTO.getCc());
			System.out.println("email.getBcc: " + exchangeEmailDTO.getBcc());
			System.out.println("email.getImportance: " + exchangeEmailDTO.getImportance());

			System.out.println("");
		}

		System.out.println("============== getEmailUsingItsUniqueIdForURLExample() end ============");
	}

	/**
	 * galFind returns ContactFields entries, and each one is printed with a blank line after it.
	 * An empty result prints nothing.
	 */
	public static void printGalFind()
			throws ExchangeGeneralException
	{
		ContactFields exchangeGalFindDTO;

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;

		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password,
						serviceName, useSsl, mailboxName);
						
		// setDirectory runs before galFind so that the search is made with the "public" setting.
		// Moved after the call, it would only affect later searches on this service.
		exchangeService.setDirectory("public");

		ArrayList galFindArrayList = exchangeService.galFind("fn=t");

		for (int i = 0; i < galFindArrayList.size(); i++)
		{
			exchangeGalFindDTO = (ContactFields) galFindArrayList.get(i);

			System.out.println("galFindDTO.getAccountName(): " + exchangeGalFindDTO.getMobile());
			System.out.println("galFindDTO.getCompany(): " + exchangeGalFindDTO.getFax());
			System.out.println("galFindDTO.getDisplayName(): " + exchangeGalFindDTO.getFirstName());
			System.out.println("galFindDTO.getEmail(): " + exchangeGalFindDTO.getPager());
			System.out.println("galFindDTO.getOffice(): " + exchangeGalFindDTO.getEmail());
			System.out.println("galFindDTO.getTelephone(): " + exchangeGalFindDTO.getLastName());
			System.out.println("galFindDTO.getTitle(): " + exchangeGalFindDTO.getPhone());

			System.out.println("");
		}
	}

	public static void printJournalEmails()
			throws ExchangeGeneralException
	{
		ExchangeEmailDTO exchangeEmailDTO;

		System.out.println("============== getEmailsFromJournalExample() start ===========");

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;

		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password,
						serviceName, useSsl, mailboxName);

		// The folder is switched before getEmails so that the listing below comes from "Journal".
		// Called after it, the folder change would only apply to later calls on this service.
		exchangeService.setFolder("Journal");

		ArrayList emailsArrayList = exchangeService.getEmails();

		System.out.println("emailsArrayList.size() : " + emailsArrayList.size());

		for (int i = 0; i < (emailsArrayList.size()); i++)
		{
			exchangeEmailDTO = (ExchangeEmailDTO) emailsArrayList.get(i);

			System.out.println("email1.getSubject(): " + exchangeEmailDTO.getSubject());
			System.out.println("email1.getUid(): " + exchangeEmailDTO.getUid());
			
		}

		System.out.println("============== getEmailsFromJournalExample() end ============");
	}

	public static void printCalendarEvents()
			throws ExchangeGeneralException
	{

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;

		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password,
						serviceName, useSsl, mailboxName);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		
		
		// SimpleDateFormat parses leniently by default, so a one-digit month is accepted even
		// though the pattern says MM. If parsing fails, the stack trace is printed and the date
		// stays null, and that null is still passed to getEvents.
		try {
			startDate = format.parse("2009-1-07 06:00:00");
			endDate = format.parse("2009-1-14 21:00:00");			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		System.out.println("getting events from startDate: " + startDate + " to endDate: " + endDate);
		
		ArrayList allEvents;

		allEvents = exchangeService.getEvents(startDate, endDate);
		
		// Returning early on an empty result also keeps the get(0) calls below from throwing
		// IndexOutOfBoundsException.
		if(allEvents.size() == 0)
		{
			System.out.println("No events found");
			return;
		}


		System.out.println("getting event uid: " + ((ExchangeEventDTO)allEvents.get(0)).getUid());
		System.out.println("original event subject: " + ((ExchangeEventDTO)allEvents.get(0)).getSubject());

		// The uid of the first event in the range is the key for a second lookup. getEventsByUid
		// returns a list, so one uid can map to several events. The loop prints the recurrence
		// master flag and instance type to tell them apart.
		String eventUid = ((ExchangeEventDTO)allEvents.get(0)).getUid();

		System.out.println("========= using uid: " + eventUid + " to get the events. ========");

		ArrayList events = exchangeService.getEventsByUid(eventUid);

		System.out.println("===========================================================");

		// Every event sharing the uid is printed, including any that are not the recurrence
		// master.
		for (int i = 0; i < events.size(); i++)
		{
			System.out.println("event getSubject: " + ((ExchangeEventDTO)events.get(i)).getSubject());
			System.out.println("event getUid: " + ((ExchangeEventDTO)events.get(i)).getUid());
			System.out.println("event getUniqueIdForUrl: " + ((ExchangeEventDTO)events.get(i)).getUniqueIdForUrl());
			System.out.println("event getStartDate: " + ((ExchangeEventDTO)events.get(i)).getStartDate());
			System.out.println("event isRecurrenceMasterRecord: " + ((ExchangeEventDTO)events.get(i)).isRecurrenceMasterRecord());
			System.out.println("event getInstanceType: " + ((ExchangeEventDTO)events.get(i)).getInstanceType());

			if(((ExchangeEventDTO)events.get(i)).isRecurrenceMasterRecord())
			{
				((ExchangeEventDTO)events.get(i)).getRrule();
			}
		}
	}

	/**
	 * Lists tasks due from the parsed date onward. If parsing fails, null is passed as the lower
	 * bound.
	 */
	public static void printTasks2()
			throws ExchangeGeneralException
	{
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;

		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password,
						serviceName, useSsl, mailboxName);

		Date taskDueDateFrom;
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		taskDueDateFrom = null;

		try {
			taskDueDateFrom = format.parse("2009-02-06 03:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		ArrayList allTasks = exchangeService.getTasksDueFrom(taskDueDateFrom);
	

		if (allTasks.size() > 0)
		{
			// size works like Math.min(allTasks.size(), 10): 4 tasks print all 4, and 25 tasks
			// print the first 10.
			int size;

			// print at most the first 10 tasks
			if (allTasks.size() < 10)
			{
				size = allTasks.size();
			}
			else
				size = 10;

			ExchangeTaskDTO exchangeTaskDTO;

			for (int i = 0; i < size; i++)
			{
				exchangeTaskDTO = (ExchangeTaskDTO) allTasks.get(i);

				System.out.println("============ task " + i + " start =============================");
				System.out.println("task.getUid(): " + exchangeTaskDTO.getUid());
				System.out.println("task.subject(): " + exchangeTaskDTO.getSubject());
				System.out.println("task.isComplete(): " + exchangeTaskDTO.isCompleted());
				System.out.println("task.getDueDate(): " + exchangeTaskDTO.getDueDate());
				System.out.println("task.getPercentComplete(): " + exchangeTaskDTO.getPercentComplete());
				System.out.println("task.getPriority(): " + exchangeTaskDTO.getPriority());
				System.out.println("task.getFrom(): " + exchangeTaskDTO.getFrom());
				System.out.println("task.getCreationDate(): " + exchangeTaskDTO.getCreationDate());
				System.out.println("task.getLastModifiedDate(): " + exchangeTaskDTO.getLastModifiedDate());
				System.out.println("task.getStatus(): " + exchangeTaskDTO.getStatus());
				System.out.println("task.getTextDescription(): " + exchangeTaskDTO.getDescription());
				
				// The category list is read only when it is not null, and only its first entry is
				// printed.
				if(exchangeTaskDTO.getCategories() != null)
				{
					System.out.println("task " + i + " categories (the first one): " + 
							exchangeTaskDTO.getCategories().get(0));
				}
				
				System.out.println("task.getUniqueIdForUrl(): " + exchangeTaskDTO.getUniqueIdForUrl());
				
				System.out.println("============ task " + i + " end =============================");
			}
		}
		else
			System.out.println("you dont have tasks.");
	}

	/**
	 * Reads all tasks only to take the uid of the first one, then fetches that task again by uid.
	 */
	public static void printTaskByUid()
			throws ExchangeGeneralException
	{
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;

		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password,
						serviceName, useSsl, mailboxName);
		
		ArrayList allTasks = exchangeService.getTasks();

		if (allTasks.size() > 0)
		{
			ExchangeTaskDTO exchangeTaskDTO = exchangeService.getTaskByUid(((ExchangeTaskDTO)allTasks.get(0)).getUid());

			// The result of getTaskByUid is checked before use, so a null result prints nothing.
			if (exchangeTaskDTO != null)
			{
				System.out.println("task.getUid(): " + exchangeTaskDTO.getUid());
				System.out.println("task.subject(): " + exchangeTaskDTO.getSubject());
			}
		}
		else
			System.out.println("you dont have tasks.");
	}

	/**
	 * Tasks are matched by subject with a PropertyCondition and sorted ascending by
	 * SortOrder.taskSortProperty. The two -1 arguments are passed through to findTasks as given.
	 */
	public static void createTaskAndPrintTasks()
			throws ExchangeGeneralException
	{
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;

		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password,
						serviceName, useSsl, mailboxName);

		PropertyCondition propertyCondition = new PropertyCondition(PropertyCondition.taskSubject, "test task3");

		// An empty result falls through to the "you dont have tasks." message instead of the loop.
		ArrayList allTasks = exchangeService.findTasks(propertyCondition, -1, -1, new SortOrder(SortOrder.sortAscendingCustom, SortOrder.taskSortProperty));

		if (allTasks.size() > 0)
		{
			// size is the smaller of the match count and 10: 3 matches print 3, and 12 print the
			// first 10.
			int size;

			// print at most the first 10 tasks
			if (allTasks.size() < 10)
			{
				size = allTasks.size();
			}
			else
				size = 10;

			ExchangeTaskDTO exchangeTaskDTO;

			for (int i = 0; i < size; i++)
			{
				exchangeTaskDTO = (ExchangeTaskDTO) allTasks.get(i);

				System.out.println("============ task " + i + " start =============================");
				System.out.println("task.getUid(): " + exchangeTaskDTO.getUid());
				System.out.println("task.subject(): " + exchangeTaskDTO.getSubject());
				System.out.println("task.isComplete(): " + exchangeTaskDTO.isCompleted());
				System.out.println("task.getDueDate(): " + exchangeTaskDTO.getDueDate());
				System.out.println("task.getPercentComplete(): " + exchangeTaskDTO.getPercentComplete());
				System.out.println("task.getPriority(): " + exchangeTaskDTO.getPriority());
				System.out.println("task.getFrom(): " + exchangeTaskDTO.getFrom());
				System.out.println("task.getCreationDate(): " + exchangeTaskDTO.getCreationDate());
				System.out.println("task.getLastModifiedDate(): " + exchangeTaskDTO.getLastModifiedDate());
				System.out.println("task.getStatus(): " + exchangeTaskDTO.getStatus());
				System.out.println("task.getTextDescription(): " + exchangeTaskDTO.getDescription());
				
				if(exchangeTaskDTO.getCategories() != null)
				{
					System.out.println("task " + i + " categories (the first one): " + 
							exchangeTaskDTO.getCategories().get(0));
				}
				
				System.out.println("task.getUniqueIdForUrl(): " + exchangeTaskDTO.getUniqueIdForUrl());
				
				System.out.println("============ task " + i + " end =============================");
			}
		}
		else
			System.out.println("you dont have tasks.");
	}
}
