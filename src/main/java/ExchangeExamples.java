import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import jec.ExchangeGeneralException;
import jec.InvalidSearchCriteriaException;
import jec.b_2;
import jec.c_2;
import jec.e;
import jec.dto.ExchangeAddressDTO;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEventDTO;

// interactive examples that exercise the Exchange connector
public class ExchangeExamples {

  // exchange connection parameters
  static String serverAddress = "192.168.0.101"; // the Exchange server address (can be IP or host name)
  /**
   * These defaults are used whenever the matching prompt in run gets an empty line. serviceName,
   * domain and userEmail have no prompt and always keep these values.
   */
  static String userName = "test1"; // the mail user name
  static String password = "password"; // the mail user password
  static String mailboxName = "test1"; // the mailbox name (in most cases its the same as the mail user name)
  static String serviceName = "Exchange"; // the service name
  static String domain = "domain1.com"; // the domain name
  static boolean useSsl = true; // indicates if SSL/HTTPS should be used
  static String userEmail = "test1@domain1.com"; // the primary email of the user

  // the ids of entities (assigned to in the add methods and used by the get/modify methods)
  static String contactUid = null; // the Uid of contact we will work with (will be assigned to in the add method)
  /**
   * Both addEvent and addAllDayEvent assign this, and updateEvent and deleteEvent read it, so
   * their target depends on which add ran last.
   */
  static String lastEventUid = null; // the Uid of event we will work with (will be assigned to in the add method)
  static String createdTaskUid = null;
  static String draftEmailUid = null;

  // runs the examples
  public static void run(String[] args) {
    // Any ExchangeGeneralException that escapes an example lands in the catch at the end, so every
    // example after the failing one is skipped. Only examples that catch internally, such as
    // deleteContact and deleteEvent, let the sequence go on.
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
      String s = null;

      System.out.println("Welcome to JEC example!");
      System.out.println("To use the main default values just press <Enter>");
      System.out.println("");
      System.out.println("Please insert Exchange IP or host name: ");
      try {
        s = br.readLine();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      // An empty line or end of input (null) keeps the default from the field declaration.
      if ((s != null) && (!(s.equals("")))) {
        serverAddress = s;
      }
      System.out.println("Exchange Host:" + serverAddress);
      System.out.println("");
      System.out.println("Please insert Exchange user name: ");
      try {
        s = br.readLine();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      if ((s != null) && (!(s.equals("")))) {
        userName = s;
      }
      System.out.println("");
      System.out.println("Application User Account Name:" + userName);
      System.out.print("Please insert Exchange password: ");
      try {
        s = br.readLine();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      if ((s != null) && (!(s.equals("")))) {
        password = s;
      }
      System.out.println("");
      // The password is never echoed; only a fixed mask is printed.
      System.out.println("Application User Password:" + "********");
      System.out
          .print("Please insert mailbox name (in most cases its the same as the user name): ");
      try {
        s = br.readLine();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      if ((s != null) && (!(s.equals("")))) {
        mailboxName = s;
      }
      System.out.println("");
      System.out.println("Mailbox Name:" + mailboxName);
      System.out
          .print("If your exchange is configured to use SSL/HTTPS write true, if not write false:");
      try {
        s = br.readLine();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      if ((s != null) && (!(s.equals("")))) {
        // Only the exact spellings "true", "True", "false" and "False" change the flag. Any other
        // answer, such as "TRUE" or "yes", keeps the current value, which starts as true.
        if ((s.equals("true")) || (s.equals("True"))) {
          useSsl = true;
        } else if ((s.equals("false")) || (s.equals("False"))) {
          useSsl = false;
        }
      }
      System.out.println("");
      System.out.println("useSSL:" + useSsl);

      // contacts examples:
      listContacts();
      getContactByUidExample();
      getContactByUrlExample();
      listContactsExample();
      getContactsExample();
      addContact();
      updateContacts();
      updateContactsExample();
      updateContactUserDefinedFieldExample();
      printContactUserDefinedFields();
      deleteContact();
      listPublicContactsExample();
      getContactAttachments();
      getContactsInBulksExample();
      printContactsByEmail();
      getContactsModifiedSinceExample();
      printContacts();
      printDistributionLists();
      printGalFind();
      printFolderNames();

      addEvent();

      createAndUpdateEventExample();
      recurrenceExceptionExample();
      addEventWithMeetingRequestsExample();
      updateEvent();
      printCalendarEvents2();
      getEventsFilteredExample();
      getEventByUid();
      getEventByUrlExample();
      printCalendarEvents();
      eventsExample();
      deleteEvent();

      getEventsWithCriteria();
      getUserAvailabilityExample();
      getEventAttachments();
      getCalendarEventsExample();
      listEventsInFolderExample();
      getEventsModifiedSinceExample();

      printEmails();

      createAndListEvents();
      getEventByUniqueIdForUrlExample();
      sendMeetingInvitationExample();
      searchEmailsBySubjectExample();
      printSentItems();
      getEmailsInRangeSortedExample();
      printJournalEmails();
      createEmailInFolderExample3();
      deleteDraftEmailExample();
      sendEmailExample3();
      sendEmailWithAttachments();
      getEmailAttachments();
      createEmailInFolder();
      getEmailByUid();
      printEmailByUrl();
      printEmailByUniqueId();
      getEmailsUsingRangeExample3();
      getEmailsLastModifiedFilterExample();
      moveFirstEmailToDrafts();

      printTasks();
      printTasks2();
      printTaskByUid();
      createTaskAndPrintTasks();
      createTask();
      createTaskExample();
      updateTaskSubjectExample();
      deleteTaskExample();
      printFirstTaskDetails();
      getTaskExample();
      getTaskAttachments();

      printContacts2();
      listFoldersExample();
      updateSignature();
      addEventExample();
      countContactsWithKeystore();
      createConnectorWithExplicitLicenseFileExample();
      deleteFirstEventExample();
      createFolder();

    } catch (ExchangeGeneralException e) {
      e.printStackTrace();
    }
  }

  // a simple example of adding a contact to the exchange server
  public static void addContact() throws ExchangeGeneralException {
    b_2 exchangeServiceFactory = new b_2();

    c_2 exchangeService = exchangeServiceFactory.a(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    ExchangeContactDTO dto = new ExchangeContactDTO();
    // The millisecond suffix keeps the file-as name distinct between runs.
    dto.setFileAs("test contact" + System.currentTimeMillis());
    dto.setFirstName("testFirst");
    dto.setLastName("testLast");
    dto.setMiddleName("testMiddle");
    dto.setPersonalTitle("Mr.");
    dto.setJobTitle("Job title");
    dto.setCompany("Company");
    dto.setDisplayname("Display Name");
    dto.setEmail("test_email1@domain1.com");
    dto.setEmailDisplay("test1_email_display_name");
    dto.setEmail2("test_email2@domain1.com");
    dto.setEmail2Display("test2_email_display_name");
    dto.setEmail3("test_email3@domain1.com");
    dto.setEmail3Display("test3_email_display_name");
    dto.setBirthDay(new Date());
    dto.setTelMobile("111111111");
    dto.setTelHome2("222222222");
    dto.setHomeFax("333333333");
    dto.setOtherFax("444444444");
    dto.setWebAddress("web address");
    ExchangeAddressDTO businessAddress = new ExchangeAddressDTO();
    businessAddress.setAddress1("setAddress1");
    businessAddress.setAddress2("setAddress2");
    businessAddress.setCity("setCity");
    businessAddress.setCountryOrRegion("Country");
    businessAddress.setPostcode("42445");
    businessAddress.setProvinceOrState("Prov");
    businessAddress.setStreet("setStreet");
    dto.setBusinessAddress(businessAddress);
    // The same address object is passed for both the business and the other address.
    dto.setOtherAddress(businessAddress);
    dto.setMailingAddressIndex(2);
    dto.setTextDescription("textDescription");
    Vector categoriesVector = new Vector();
    categoriesVector.add("cat-1");
    categoriesVector.add("cat-2");
    dto.setCategories(categoriesVector);

    // The id is the millisecond clock as a decimal string, so 1234567890123 becomes
    // "1234567890123". Two adds within the same millisecond would get the same id. It is kept in a
    // static field so deleteContact can remove this contact later.
    contactUid = "" + System.currentTimeMillis();
    dto.setUniqueIdForUrl(contactUid);
    System.out.println("Adding contact: " + contactUid);
    exchangeService.a(dto);
    System.out
        .println("look at the contact list to see that the contact is added.");
  }

  public static void updateContacts() throws ExchangeGeneralException {
    b_2 exchangeServiceFactory = new b_2();
    c_2 exchangeService = exchangeServiceFactory.a(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);
    ArrayList contacts = exchangeService.a();
    for (int i = 0; i < contacts.size(); i++) {
      ExchangeContactDTO contact = (ExchangeContactDTO) contacts.get(i);
      // Only contacts whose primary email is exactly this address are changed. Every other contact
      // prints its own "not updated" line, so the output has one line per contact. The suffix is
      // appended to the current first name, so repeated runs keep adding it.
      if ("testUserDefined1@domain1.com".equals(contact.getEmail())) {
        contact.setFirstName(contact.getFirstName() + " *changed*");
        Vector categoriesVector = new Vector();
        categoriesVector.add("cat-1");
        categoriesVector.add("cat-2");
        contact.setCategories(categoriesVector);
        // The whole contact object read from the list is sent back, with only the first name and
        // categories altered.
        exchangeService.do__2(contact);
        System.out.println("look at the contact list to see that the contact was updated.");
      } else {
        System.out.println("contact was not updated.");
      }
    }
  }

  // deletes the contact added by addContact
  public static void deleteContact() throws ExchangeGeneralException {
    b_2 exchangeServiceFactory = new b_2();
    c_2 exchangeService = exchangeServiceFactory.a(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    try {
      System.out.println("Deleting Contact: " + contactUid);
      // contactUid is null until addContact has run. In run, addContact comes before this call, so
      // the contact created there is the one removed. The exception is caught so the remaining
      // examples still run.
      exchangeService.byte_(contactUid);
    } catch (ExchangeGeneralException e) {
      e.printStackTrace();
    }
  }

  // gets all contacts
  public static void listContacts() throws ExchangeGeneralException {
    b_2 exchangeServiceFactory = new b_2();
    c_2 exchangeService = exchangeServiceFactory.a(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    ArrayList contacts = exchangeService.a();

    // run over the contacts and print their data
    for (int i = 0; i < contacts.size(); i++) {
      ExchangeContactDTO contact = (ExchangeContactDTO) contacts.get(i);
      System.out.println("contact.getUniqueIdForUrl(): "
          + contact.getUniqueIdForUrl());
      System.out
          .println("contact.getDisplayname(): " + contact.getFileAs());
      System.out.println("contact.getContentclass(): "
          + contact.getContentclass());
      System.out.println("contact.getFileAs(): " + contact.getDisplayname());
      System.out.println("contact.getExchangeId(): " + contact.getUid());
      System.out.println("contact.PersonalTitle(): "
          + contact.getPersonalTitle());
      System.out.println("contact.getFirstName(): " + contact.getFirstName());
      System.out.println("contact.getLastName(): " + contact.getLastName());
      System.out
          .println("contact.getMiddleName(): " + contact.getMiddleName());
      System.out.println("contact.getEmail(): " + contact.getEmail());
      System.out.println("contact.getBirthDay(): " + contact.getBirthDay());
      System.out.println("contact.getTelMobile(): " + contact.getTelMobile());
      System.out.println("contact.getTelHome2(): " + contact.getTelHome2());
      System.out.println("contact.getHomeFax(): " + contact.getHomeFax());
      System.out.println("contact.getOtherFax(): " + contact.getOtherFax());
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

      // a contact may have no categories, so check for that first
      if (contact.getCategories() != null) {
        // Only the first category is printed, even when the contact has several.
        System.out.println("event " + i + " categories (the first one): "
            + contact.getCategories().get(0));
      }
      System.out.println("");
    }
  }

  // this example shows how to create a new event (make an appointment) from the given parameters.
  public static void addEvent() throws ExchangeGeneralException {
    b_2 exchangeServiceFactory = new b_2();
    c_2 exchangeService = exchangeServiceFactory.a(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    // this is solely for the sake of the example, normally a date object already exists so no need to do all of this.
    // what is does is that it creates two dates which are taken from the parsing the date string that was passed to
    // the parse method.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Create date format object
    Date startDate = null;
    Date endDate = null;
    try {
      // Both strings are parsed in the JVM's default time zone, so the stored instant depends on
      // where this runs. With the 15-minute reminder below, a 13:00 start gives a reminder at
      // 12:45 local time.
      startDate = sdf.parse("2009-03-02 13:00:00"); // Parse the date string according to format
      endDate = sdf.parse("2009-03-02 14:00:00");
    } catch (ParseException e) {
      e.printStackTrace();
    }
    ExchangeEventDTO event = new ExchangeEventDTO();

    // This overwrites the id from any earlier add, so the later update and delete examples act
    // only on the most recent event.
    lastEventUid = "" + System.currentTimeMillis();
    event.setUniqueIdForUrl(lastEventUid);
    event.setSubject("test event");
    // The description carries HTML markup rather than plain text.
    event.setDescription("<b>updated body<b> <br> next line");
    event.setStartDate(startDate);
    event.setEndDate(endDate);
    event.setReminderMinutesBeforeStart(15);
    event.setReminderIsSet(true);
    event.setImportance(2);
    event.setLocation("test location");
    Vector categoriesVector = new Vector();
    categoriesVector.add("cat-1");
    categoriesVector.add("cat-2");
    event.setCategories(categoriesVector);

    exchangeService.a(event);

    System.out.println("look at: " + startDate
        + " events to see that the event was added.");
  }

  public static void addAllDayEvent() throws ExchangeGeneralException {
    System.out
        .println("============ addEventAllDayExample start =============");
    b_2 exchangeServiceFactory = new b_2();
    c_2 exchangeService = exchangeServiceFactory.a(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    ExchangeEventDTO event = new ExchangeEventDTO();

    // Start and end both come from the current time, a separate Date for each.
    Date startDate = new Date();
    Date endDate = new Date();

    lastEventUid = "" + System.currentTimeMillis();
    event.setUniqueIdForUrl(lastEventUid);
    event.setSubject("test all day event");
    event.setDescription("my allday test event");
    event.setStartDate(startDate);
    event.setEndDate(endDate);
    event.setIsAllDayEvent(true);
    event.setId(lastEventUid);
    exchangeService.a(event);
    System.out
        .println("look at the todays events to see that the event was added.");
    System.out
        .println("============ addEventAllDayExample end =============");
  }

  // updates the event added last, identified by its unique id for url.
  public static void updateEvent() throws ExchangeGeneralException {
    b_2 exchangeServiceFactory = new b_2();
    c_2 exchangeService = exchangeServiceFactory.a(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    ExchangeEventDTO event = new ExchangeEventDTO();
    // using the lastEventUid we update only the event added last.
    event.setUniqueIdForUrl(lastEventUid);
    event.setDescription("my event2");
    event.setSubject("sam test2 updated");

    Vector categoriesVector = new Vector();
    categoriesVector.add("cat-1");
    categoriesVector.add("cat-2");
    event.setReminderIsSet(true);
    event.setReminderMinutesBeforeStart(30);
    event.setCategories(categoriesVector);

    System.out.println("updating event: " + event);
    exchangeService.for_(event);
  }

  // deletes the event added last
  public static void deleteEvent() throws ExchangeGeneralException {
    System.out
        .println("============= delete event example start. =========================");
    b_2 exchangeServiceFactory = new b_2();
    c_2 exchangeService = exchangeServiceFactory.a(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);
    try {
      // This deletes whatever lastEventUid holds when it runs. The exception is caught here so the
      // examples after this one in run still execute.
      exchangeService.x(lastEventUid);
      System.out.println("event (eventUniqueId): " + lastEventUid
          + " deleted.");
    } catch (ExchangeGeneralException e) {
      e.printStackTrace();
    }
    System.out
        .println("============= delete event example end. =========================");
  }

  public static void deleteFirstEventInRange()
      throws ExchangeGeneralException {
    b_2 exchangeServiceFactory = new b_2();
    c_2 exchangeService = exchangeServiceFactory.a(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    // the date range of the events we ask for.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Create date format object
    Date startDate2 = null;
    Date endDate2 = null;
    try {
      // When parsing, SimpleDateFormat ignores the pattern's digit count for numbers, so the
      // single-digit day "5" is read as the 5th.
      startDate2 = sdf.parse("2006-12-5 21:00:00"); // Parse the date string according to the  format
      endDate2 = sdf.parse("2006-12-7 21:00:00");
    } catch (ParseException e) {
      e.printStackTrace();
    }
    System.out.println("getting events from startDate: " + startDate2
        + " to endDate: " + endDate2);
    ArrayList events = exchangeService.a(
        startDate2, endDate2, 5);
    for (int i = 0; i < events.size(); i++) {
      System.out.println("event " + i + " subject: "
          + ((ExchangeEventDTO) events.get(i)).getSubject());
      System.out.println("event " + i + " location: "
          + ((ExchangeEventDTO) events.get(i)).getLocation());
      System.out.println("event " + i + " location: "
          + ((ExchangeEventDTO) events.get(i)).getLocation());
      try {
        // Only the first event returned is deleted. The catch sits inside the loop so the
        // remaining events are still printed.
        if (i == 0) {
          System.out.println("trying to delete event: "
              + ((ExchangeEventDTO) events.get(i)).getUniqueIdForUrl());
          exchangeService.x(((ExchangeEventDTO) events.get(i))
              .getUniqueIdForUrl());
        }
      } catch (ExchangeGeneralException e) {
        e.printStackTrace();
      }
    }
  }

  public static void getEventsWithCriteria() throws ExchangeGeneralException {
    System.out.println("====== getEventsFilteredExample start ==========");
    b_2 exchangeServiceFactory = new b_2();
    c_2 exchangeService = exchangeServiceFactory.a(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    // the date range of the events we ask for.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Create date format object
    Date startDate2 = null;
    Date endDate2 = null;
    try {
      startDate2 = sdf.parse("2008-12-24 08:00:00"); // Parse the date string according to the  format
      endDate2 = sdf.parse("2009-02-01 21:00:00");
    } catch (ParseException e) {
      e.printStackTrace();
    }
    System.out.println("getting events from startDate: " + startDate2
        + " to endDate: " + endDate2);
    try {
      e searchCriteria = new e(".*", ".*", ".*", -1, -1,
          "{68081702-F998-4665-8D5D-27D84397CAA9}");

      // Only InvalidSearchCriteriaException is caught here. An ExchangeGeneralException propagates
      // to the caller and, from run, stops the later examples.
      ArrayList events = exchangeService
          .a(startDate2, endDate2, searchCriteria);
      System.out.println("Events size:" + events.size());
      for (int i = 0; i < events.size(); i++) {
        System.out.println("event " + i + " subject: "
            + ((ExchangeEventDTO) events.get(i)).getSubject());
        System.out.println("event " + i + " location: "
            + ((ExchangeEventDTO) events.get(i)).getLocation());
        System.out.println("event " + i + " StartDate: "
            + ((ExchangeEventDTO) events.get(i)).getStartDate());
        System.out.println("event " + i + " EndDate: "
            + ((ExchangeEventDTO) events.get(i)).getEndDate());
        System.out.println("event " + i + " exchange id: "
            + ((ExchangeEventDTO) events.get(i)).getUniqueIdForUrl());
        System.out.println("event " + i + " description: "
            + ((ExchangeEventDTO) events.get(i)).getDescription());
      }
      System.out.println("====== getEventsFilteredExample end ==========");
    } catch (InvalidSearchCriteriaException e) {
      e.printStackTrace();
    }
  }

}
