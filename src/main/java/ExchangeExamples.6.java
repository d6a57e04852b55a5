import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jec.ExchangeGeneralException;
import jec.ExchangeService;
import jec.ExchangeServiceFactory;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.RecurrenceDefaults;
import jec.dto.SortOrder;

/**
 * Connection settings shared by every example; each example builds its own service from them, so a
 * change here applies to all of them.
 */
public class ExchangeExamples {
	static String serverAddress = "192.168.0.101";
	static String userName = "test1";
	static String password = "your-password";
	static String mailboxName = "test1";
	static String serviceName = "Exchange";
	static boolean useSsl = true;
	/**
	 * Stays null until createAndUpdateEventExample runs, then keeps the last generated id for the
	 * rest of the JVM's life.
	 */
	static String lastEventUid = null;

	/**
	 * Lists the emails returned by getEmailsPaged for a three-day window, 2008-03-05 to
	 * 2008-03-08, with arguments 0 and 9.
	 */
	public static void getEmailsUsingRangeExample3()
			throws ExchangeGeneralException {
		System.out
				.println("============== getEmailsUsingRangeExample() start ===========");
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		// The pattern uses HH, so hours are 0-23, and the text is read in the JVM's default time
		// zone. The same strings give different instants on machines in other zones.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		// SimpleDateFormat is lenient by default, so an out-of-range field such as day 32 rolls
		// into the next month instead of throwing. Only text that does not match the pattern
		// reaches the catch.
		try {
			startDate = formatter.parse("2008-03-05 00:00:00");
			endDate = formatter.parse("2008-03-08 00:00:00");
		} catch (ParseException e) {
			// After a parse failure the date stays null and is still passed to the service call
			// below.
			e.printStackTrace();
		}

		// The list is raw, so each element is cast to ExchangeEmailDTO when read. Any other
		// element type throws ClassCastException in the loop.
		ArrayList emailsArrayList = exService
				.getEmailsPaged(startDate, endDate, 0, 9);

		System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
		for (int i = 0; i < emailsArrayList.size(); i++) {
			ExchangeEmailDTO email1 = (ExchangeEmailDTO) emailsArrayList.get(i);
			System.out.println("email1.getSubject(): " + email1.getSubject());
			System.out.println("email1.getUid(): " + email1.getUid());
		}
		System.out
				.println("============== getEmailsUsingRangeExample() end ============");
	}

	public static void getEmailsInRangeSortedExample()
			throws ExchangeGeneralException {
		System.out
				.println("============== getEmailsUsingRangeWithSortExample() start ===========");
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = formatter.parse("2008-03-05 00:00:00");
			endDate = formatter.parse("2010-01-08 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Unlike the paged call above, this one also passes 1000 and a descending-date SortOrder.
		ArrayList emailsArrayList = exService.searchEmails(startDate, endDate, null, null, null,
				0, 9, 1000, new SortOrder(SortOrder.sortDescendingDate));

		System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
		for (int i = 0; i < emailsArrayList.size(); i++) {
			ExchangeEmailDTO email1 = (ExchangeEmailDTO) emailsArrayList.get(i);
			System.out.println("email1.getSubject(): " + email1.getSubject());
			System.out.println("email1.getUid(): " + email1.getUid());
		}
		System.out
				.println("============== getEmailsUsingRangeWithSortExample() end ============");
	}

	public static void searchEmailsBySubjectExample()
			throws ExchangeGeneralException {
		System.out
				.println("============== getEmailsUsingRangeWithSortExample() start ===========");
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = formatter.parse("2007-03-05 00:00:00");
			endDate = formatter.parse("2009-01-08 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Only the string "test" is given. The date and other criteria arguments are null, the
		// numeric ones are -1, and no sort order is passed.
		ArrayList emailsArrayList = exService.searchEmails(null, null, null, null, "test",
				-1, -1, -1, null);

		System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
		for (int i = 0; i < emailsArrayList.size(); i++) {
			ExchangeEmailDTO email1 = (ExchangeEmailDTO) emailsArrayList.get(i);
			System.out.println("email1.getSubject(): " + email1.getSubject());
			System.out.println("email1.getUid(): " + email1.getUid());
		}
		System.out
				.println("============== getEmailsUsingRangeWithSortExample() end ============");
	}

	public static void getCalendarEventsExample(
			) throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);
		// The folder name is set on this service instance before getAllEvents. Other examples
		// create fresh services and do not inherit it.
		exService.setCalendarFolderName("Calendar/calendarTest/sub");

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		try {
			// A 15-hour window on a single day, 06:00 to 21:00 local time.
			startDate = formatter.parse("2008-04-30 06:00:00");
			endDate = formatter.parse("2008-04-30 21:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println("getting events from startDate: " + startDate
				+ " to endDate: " + endDate);
		ArrayList events = exService.getAllEvents(startDate, endDate);
		for (int i = 0; i < events.size(); i++) {
			System.out.println("event " + i + " getUniqueIdForUrl: "
					+ ((ExchangeEventDTO) events.get(i)).getUniqueIdForUrl());
			System.out.println("event " + i + " uid: "
					+ ((ExchangeEventDTO) events.get(i)).getUid());
			System.out.println("event " + i + " subject: "
					+ ((ExchangeEventDTO) events.get(i)).getSubject());
			System.out.println("");
		}
	}

	public static void createAndUpdateEventExample()
			throws ExchangeGeneralException {

		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		try {
			// A one-hour meeting, 11:00 to 12:00. With the 15-minute reminder below, the reminder
			// falls at 10:45.
			startDate = formatter.parse("2008-11-13 11:00:00");
			endDate = formatter.parse("2008-11-13 12:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		ExchangeEventDTO event1 = new ExchangeEventDTO();
		// The millisecond clock as a string, for example "1226574000000". Two runs within the same
		// millisecond would produce the same id.
		lastEventUid = "" + System.currentTimeMillis();
		event1.setUniqueIdForUrl(lastEventUid);
		event1.setSubject("test event");
		event1.setDescription("my test event");
		event1.setStartDate(startDate);
		event1.setEndDate(endDate);
		event1.setReminderMinutesBeforeStart(15);
		event1.setReminderIsSet(true);
		event1.setImportance(2);
		event1.setLocation("test location");
		// The event must be sent first, because both lookups below search for it by the id stored
		// in lastEventUid.
		exService.sendMeetingInvitation(event1);

		// Fetched again to get the server URL, which the locally built event1 does not hold.
		ExchangeEventDTO event2 = exService.getEventByUid(lastEventUid);
		RecurrenceDefaults attachmentDefaults = new RecurrenceDefaults();
		exService.addAttachment(event2.getUrl(), attachmentDefaults);

		// Re-read after addAttachment so that the recurrence flags reflect the server's current
		// state rather than the earlier copy.
		ExchangeEventDTO event3 = exService.getEventByUid(lastEventUid);
		if (event3.isRecurrenceMasterRecord())
			System.out
					.println("event3 is Reccurence master recored, event3.getRrule(): "
							+ event3.getRrule());
	}

	public static void getContactByUidExample() throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		ArrayList contactsArrayList = exService.getContacts();
		// The size check keeps get(0) from throwing when the mailbox has no contacts.
		if (contactsArrayList.size() > 0) {
			ExchangeContactDTO origContact = (ExchangeContactDTO) contactsArrayList
					.get(0);
			System.out.println("orig contact.getUniqueIdForUrl(): "
					+ origContact.getUniqueIdForUrl());
			System.out.println("orig contact.getEmail(): "
					+ origContact.getEmail());

			// The flag is false here, where the id came from getContacts. It is true in
			// getContactsExample, where the id came from getPublicContacts. Keep each flag paired
			// with the list its id came from.
			ExchangeContactDTO contact = exService.getContactFromFolder(origContact
					.getUniqueIdForUrl(), false);

			System.out.println("contact.getUniqueIdForUrl(): "
					+ contact.getUniqueIdForUrl());
			System.out.println("contact.getEmail(): " + contact.getEmail());
		}
	}

	public static void getContactsExample() throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		ArrayList contactsArrayList = exService.getPublicContacts();
		if (contactsArrayList.size() > 0) {
			ExchangeContactDTO origContact = (ExchangeContactDTO) contactsArrayList
					.get(0);
			System.out.println("orig contact.getUniqueIdForUrl(): "
					+ origContact.getUniqueIdForUrl());
			System.out.println("orig contact.getEmail(): "
					+ origContact.getEmail());

			ExchangeContactDTO contact = exService.getContactFromFolder(origContact
					.getUniqueIdForUrl(), true);

			System.out.println("contact.getUniqueIdForUrl(): "
					+ contact.getUniqueIdForUrl());
			System.out.println("contact.getEmail(): " + contact.getEmail());
		}
	}

	public static void updateContactUserDefinedFieldExample()
			throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		ArrayList contactsArrayList = exService.getContacts();
		// The else branch prints once for every contact whose address differs, so the message can
		// repeat many times in one run.
		for (int i = 0; i < contactsArrayList.size(); i++) {
			ExchangeContactDTO contact = (ExchangeContactDTO) contactsArrayList
					.get(i);
			// Calls equals on getEmail(), so every returned contact needs a non-null email. A null
			// stops the loop with a NullPointerException.
			if(contact.getEmail().equals("testUserDefined1@domain1.com")) {
				HashMap userDefinedFields = new HashMap();
				// The value is stored as the string "13", not as a number.
				userDefinedFields.put("testUserDefined1", "13");
				contact.setUserDefinedFields(userDefinedFields);
				exService.updatePersonalContact(contact);
				System.out.println("look at the contact list to see that the contact was updated.");
			} else {
				System.out.println("contact was not updated.");
			}
		}
	}

	
	public static void getEventsModifiedSinceExample()
			throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		Date lastModifiedDate = null;
		try {
			// Parsed in source order: a failure on lastModifiedDate leaves endDate null as well.
			// The modified-since instant, 2009-01-26, falls inside the 2008-12-24 to 2009-02-01
			// window.
			startDate = formatter.parse("2008-12-24 08:00:00");
			lastModifiedDate = formatter.parse("2009-01-26 06:00:00");
			endDate = formatter.parse("2009-02-01 21:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println("getting events from startDate: " + startDate
				+ " to endDate: " + endDate + " and after lastModifiedDate: "
				+ lastModifiedDate);
		ArrayList events = exService.getEventsBetween(startDate, endDate,
				lastModifiedDate);
		for (int i = 0; i < events.size(); i++) {
			System.out.println("event " + i + " getUniqueIdForUrl: "
					+ ((ExchangeEventDTO) events.get(i)).getUniqueIdForUrl());
			System.out.println("event " + i + " uid: "
					+ ((ExchangeEventDTO) events.get(i)).getUid());
			System.out.println("event " + i + " subject: "
					+ ((ExchangeEventDTO) events.get(i)).getSubject());
			System.out.println("event " + i + " location: "
					+ ((ExchangeEventDTO) events.get(i)).getLocation());
			System.out.println("event " + i + " busy status: "
					+ ((ExchangeEventDTO) events.get(i)).getBusyStatus());
			System.out.println("event " + i + " all day event: "
					+ ((ExchangeEventDTO) events.get(i)).getIsAllDayEvent());
			System.out.println("event " + i + " StartDate: "
					+ ((ExchangeEventDTO) events.get(i)).getStartDate());
			System.out.println("event " + i + " EndDate: "
					+ ((ExchangeEventDTO) events.get(i)).getEndDate());
			// Every field read in this loop repeats the cast. An element that is not an
			// ExchangeEventDTO fails on the first read.
			System.out
					.println("event "
							+ i
							+ " LastModifiedDate: "
							+ ((ExchangeEventDTO) events.get(i))
									.getLastModifiedDate());
			System.out.println("");
		}
	}

	public static void getContactsModifiedSinceExample()
			throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date since = null;
		try {
			// A single instant. Every contact listed here comes from getContactsSince for
			// 2009-01-06 03:00 local time.
			since = formatter.parse("2009-01-06 03:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		ArrayList contactsArrayList = exService.getContactsSince(since);

		for (int i = 0; i < contactsArrayList.size(); i++) {
			ExchangeContactDTO contact = (ExchangeContactDTO) contactsArrayList
					.get(i);

			System.out.println("contact.getUniqueIdForUrl(): "
					+ contact.getUniqueIdForUrl());
			System.out.println("contact.getFileAs(): " + contact.getFileAs());
			System.out.println("contact.getExchangeId(): " + contact.getUid());
			System.out
					.println("contact.getFirstName(): " + contact.getFirstName());
			System.out.println("contact.getLastName(): " + contact.getLastName());
			System.out.println("contact.getMiddleName(): "
					+ contact.getMiddleName());
			System.out.println("contact.getEmail(): " + contact.getEmail());
			System.out.println("contact.getBirthDay(): " + contact.getBirthDay());
			System.out.println("contact.getTelMobile(): "
					+ contact.getTelMobile());
			System.out.println("contact.getTelHome2(): " + contact.getTelHome2());
			System.out.println("contact.getHomeFax(): " + contact.getHomeFax());
			System.out
					.println("contact.getOtherFax(): " + contact.getOtherFax());
			System.out.println("contact.getEmailDisplay(): "
					+ contact.getEmailDisplay());
			System.out.println("contact.getEmail2Display(): "
					+ contact.getEmail2Display());
			System.out.println("contact.getEmail3Display(): "
					+ contact.getEmail3Display());

			System.out.println("contact.getMailingAddressIndex(): "
					+ contact.getMailingAddressIndex());
			System.out.println("contact.getTextDescription(): "
					+ contact.getTextDescription());
			System.out.println("contact.getLastModified(): "
					+ contact.getLastModified());

			// The null check alone does not guard get(0). A non-null but empty category list still
			// throws IndexOutOfBoundsException.
			if (contact.getCategories() != null) {
				System.out.println("event " + i + " categories (the first one): "
						+ contact.getCategories().get(0));
			}
			System.out.println("");
		}
	}

	public static void getContactsInBulksExample()
			throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		System.out
				.println("=========================== First bulk ================");
		// Each range is fetched by its own call, and the second call replaces the list reference.
		// The second range begins at 3, above the first range's upper bound of 2.
		ArrayList contactsArrayList = exService.getContactsRange(0, 2);
		for (int i = 0; i < contactsArrayList.size(); i++) {
			ExchangeContactDTO contact = (ExchangeContactDTO) contactsArrayList
					.get(i);

			System.out
					.println("contact.getFirstName(): " + contact.getFirstName());
			System.out.println("contact.getLastName(): " + contact.getLastName());
			System.out.println("contact.getEmail(): " + contact.getEmail());
			System.out.println("");
		}
		System.out
				.println("=========================== Second bulk ================");
		contactsArrayList = exService.getContactsRange(3, 4);
		for (int i = 0; i < contactsArrayList.size(); i++) {
			ExchangeContactDTO contact = (ExchangeContactDTO) contactsArrayList
					.get(i);

			System.out
					.println("contact.getFirstName(): " + contact.getFirstName());
			System.out.println("contact.getLastName(): " + contact.getLastName());
			System.out.println("contact.getEmail(): " + contact.getEmail());
			System.out.println("");
		}
	}

	
	public static void getEmailsLastModifiedFilterExample()
		throws ExchangeGeneralException {

		System.out
				.println("============== getEmailsWithLastModifiedDateFilterExample() start ===========");
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		Date lastModifiedDate = null;
		try {
			startDate = formatter.parse("2007-03-05 00:00:00");
			endDate = formatter.parse("2010-01-08 00:00:00");
			// Of the three dates parsed here, only lastModifiedDate is handed to
			// searchEmailsUntil, as its final argument. The other criteria are null or -1.
			lastModifiedDate = formatter.parse("2009-01-07 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		ArrayList emailsArrayList = exService.searchEmailsUntil(null, null, null, null,
				null, -1, -1, -1, new SortOrder(SortOrder.sortDescendingDate),
				lastModifiedDate);

		System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
		for (int i = 0; i < emailsArrayList.size(); i++) {
			ExchangeEmailDTO email1 = (ExchangeEmailDTO) emailsArrayList.get(i);
			System.out.println("email1.getSubject(): " + email1.getSubject());
			System.out.println("email1.getDateReceivedStr(): "
					+ email1.getDateReceivedStr());
			System.out.println("email1.getUid(): " + email1.getUid());
			System.out.println("email1.getLastModifiedDate(): "
					+ email1.getLastModifiedDate());
		}
		System.out
				.println("============== getEmailsWithLastModifiedDateFilterExample() end ============");
	}


	public static void getEventsFilteredExample() throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		Object connector = null;
		ExchangeService exService = factory.createService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = formatter.parse("2009-02-24 08:00:00");
			endDate = formatter.parse("2009-03-12 21:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println("getting events from startDate: " + startDate
				+ " to endDate: " + endDate);
		// Sorted with SortOrder.sortAscendingCustom followed by SortOrder.sortDefault, over a
		// window from 2009-02-24 08:00 to 2009-03-12 21:00.
		ArrayList events = exService.getEventsByCriteriaInRange(startDate, endDate,
				new SortOrder(SortOrder.sortAscendingCustom,
						SortOrder.sortDefault));
		for (int i = 0; i < events.size(); i++) {
			System.out.println("event " + i + " getUniqueIdForUrl: "
					+ ((ExchangeEventDTO) events.get(i)).getUniqueIdForUrl());
			System.out.println("event " + i + " getLastModifiedDate: "
					+ ((ExchangeEventDTO) events.get(i)).getLastModifiedDate());
			System.out.println("event " + i + " subject: "
					+ ((ExchangeEventDTO) events.get(i)).getSubject());
			System.out.println("event " + i + " Description: "
					+ ((ExchangeEventDTO) events.get(i)).getDescription());
			System.out.println("event " + i + " location: "
					+ ((ExchangeEventDTO) events.get(i)).getLocation());
			System.out.println("");
		}
	}


}
