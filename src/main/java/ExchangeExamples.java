/*
 * Drives the jec Exchange connector from the console. run asks for the server, user, password,
 * mailbox and SSL settings, writes any non-blank answer over the static default, then calls dozens
 * of example methods in one set order. Every example method builds its own ExchangeServiceFactory
 * and service from those shared static settings, makes one or a few requests for contacts, events,
 * emails, tasks or folders, and prints what comes back. Besides the settings, the only state
 * passed between examples is four static id fields. Create methods write them and update, move and
 * delete methods read them, so the call order in run decides which item each one acts on. The
 * attachment examples write downloaded files into the working directory through attachmentFile. An
 * ExchangeGeneralException or HttpException that escapes any example stops the rest of the run.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jec.ExchangeConnector;
import jec.ExchangeGeneralException;
import jec.ExchangeService;
import jec.ExchangeServiceFactory;
import jec.InvalidSearchCriteriaException;
import jec.SearchCriteria;
import jec.dto.AttachmentDTO;
import jec.dto.AttachmentInfoDTO;
import jec.dto.ContactFields;
import jec.dto.DistributionListMemberDTO;
import jec.dto.ExchangeAddressDTO;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.ExchangeTaskDTO;
import jec.dto.FolderDTO;
import jec.dto.PropertyCondition;
import jec.dto.RecurrenceDefaults;
import jec.dto.SortOrder;
import jec.dto.UserAvailabilityData;
import jec.httpclient.HttpException;

// interactive examples that exercise the Exchange connector
public class ExchangeExamples {

  // exchange connection parameters
  static String serverAddress = "192.168.0.101"; // the Exchange server address (can be IP or host name)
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
   * Also reassigned by createAndUpdateEventExample, recurrenceExceptionExample, addEventExample
   * and addAllDayEvent. Within run, the value read by updateEvent and deleteEvent is the id
   * written by recurrenceExceptionExample, the last of those setters to run before them.
   */
  static String lastEventUid = null; // the Uid of event we will work with (will be assigned to in the add method)
  /**
   * Holds the id read from the task DTO after createTask or createTaskExample.
   * updateTaskSubjectExample and deleteTaskExample pass it back to the server, so they act on
   * whichever of those two create methods ran last.
   */
  static String createdTaskUid = null;
  /**
   * Set by createEmailInFolderExample3 to the millisecond-timestamp id it gives the new draft.
   * deleteDraftEmailExample reads it to address that same draft again.
   */
  static String draftEmailUid = null;

  // runs the examples
  public static void main(String[] args) {
    // The arguments are handed on to run, which takes its settings from standard input through the
    // prompts.
    run(args);
  }

  /**
   * Prompts for five settings in turn: server, user, password, mailbox and SSL. Each static
   * default is overwritten only when a non-blank answer is given, and then the examples are called
   * in a set order. The order matters for the shared id fields: the examples that store an id run
   * before the examples that read it, so each update or delete acts on the item created earlier in
   * the same run.
   */
  public static void run(String[] args) {
    try {
      // One reader wraps standard input for every prompt, so answers are consumed one line per
      // prompt in prompt order. For example, piping a file of five lines fills all five settings
      // without typing.
      BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
      String s = null;

      System.out.println("Welcome to JEC example!");
      System.out.println("To use the main default values just press <Enter>");
      System.out.println("");
      System.out.println("Please insert Exchange IP or host name: ");
      try {
        // readLine returns null at end of input; the test below then keeps the default, just as it
        // does for an empty line.
        s = br.readLine();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      // Only a non-null, non-empty answer replaces the default, so pressing Enter keeps the server
      // address already in the field. The same test guards each of the settings read after this
      // one.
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
      // Only a constant mask is printed here, while the other settings echo the value that was
      // read.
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
        // Only the exact spellings true, True, false and False are recognised. An answer such as
        // TRUE or yes matches neither branch and leaves useSsl at its previous value.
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
      // Each example below opens its own service from the static settings just read. No connection
      // object is shared between the calls.
      getContactByUidExample();
      getContactByUrlExample();
      listContactsExample();
      getContactsExample();
      // Must run before deleteContact further down, because it stores the id of the contact it
      // creates in contactUid and deleteContact deletes by that id.
      addContact();
      updateContacts();
      updateContactsExample();
      updateContactUserDefinedFieldExample();
      printContactUserDefinedFields();
      // Deletes the contact that addContact created. A failed delete is caught inside
      // deleteContact, so the sequence continues.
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

      // Sets lastEventUid. The two calls that follow set it again, so the event that updateEvent
      // and deleteEvent act on is the one from recurrenceExceptionExample.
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
      getEventsExample();
      // Catches its own ExchangeGeneralException around the status call, so a missing event does
      // not end the run.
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
      // Stores the draft id in draftEmailUid. deleteDraftEmailExample, called next, moves that
      // same draft, so the two calls must stay in this order.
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
      // createTask and createTaskExample both write createdTaskUid. The update and delete examples
      // that follow use the value from createTaskExample, because it runs later.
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

    } catch (ExchangeGeneralException | HttpException e) {
      // Only these two checked types are caught. One thrown by any example ends the remaining
      // sequence at that point, and runtime exceptions propagate out of main uncaught.
      e.printStackTrace();
    }
  }

  // a simple example of adding a contact to the exchange server
  public static void addContact() throws ExchangeGeneralException {
    // Fills in nearly every contact field the DTO offers, including three emails with display
    // names, phones, faxes, a postal address, a description and two categories. It then creates
    // the contact under an id chosen on the client. The file-as name carries the current time in
    // milliseconds, so repeated runs create entries that can be told apart.
    ExchangeServiceFactory exchangeServiceFactory = new ExchangeServiceFactory();

    ExchangeService exchangeService = exchangeServiceFactory.getExchangeService(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    ExchangeContactDTO dto = new ExchangeContactDTO();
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
    // The same address object is set as both the business and the other address, so both are sent
    // with identical values.
    dto.setOtherAddress(businessAddress);
    dto.setMailingAddressIndex(2);
    dto.setTextDescription("textDescription");
    Vector categoriesVector = new Vector();
    categoriesVector.add("cat-1");
    categoriesVector.add("cat-2");
    dto.setCategories(categoriesVector);

    // Concatenating with an empty string turns the long timestamp into its decimal digits; for
    // example 1234567890123 becomes the string "1234567890123". It is stored before createContact,
    // so contactUid holds the new id even if the creation then fails.
    contactUid = "" + System.currentTimeMillis();
    dto.setUniqueIdForUrl(contactUid);
    System.out.println("Adding contact: " + contactUid);
    exchangeService.createContact(dto);
    System.out
        .println("look at the contact list to see that the contact is added.");
  }

  /**
   * Fetches every contact and rewrites those whose primary email equals one literal address. The
   * first name gets a suffix and the categories are replaced with a new two-entry list. A line is
   * printed for every contact, so each non-matching contact produces its own not-updated message.
   */
  public static void updateContacts() throws ExchangeGeneralException {
    ExchangeServiceFactory exchangeServiceFactory = new ExchangeServiceFactory();
    ExchangeService exchangeService = exchangeServiceFactory.getExchangeService(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);
    ArrayList contacts = exchangeService.getContacts();
    for (int i = 0; i < contacts.size(); i++) {
      ExchangeContactDTO contact = (ExchangeContactDTO) contacts.get(i);
      // Calling equals on the literal lets a contact with no email simply count as a non-match
      // instead of throwing.
      if ("testUserDefined1@domain1.com".equals(contact.getEmail())) {
        contact.setFirstName(contact.getFirstName() + " *changed*");
        Vector categoriesVector = new Vector();
        categoriesVector.add("cat-1");
        categoriesVector.add("cat-2");
        contact.setCategories(categoriesVector);
        // The modified DTO taken from the list is sent back whole, so apart from the two changed
        // fields it carries the values getContacts returned.
        exchangeService.updateContact(contact);
        System.out.println("look at the contact list to see that the contact was updated.");
      } else {
        System.out.println("contact was not updated.");
      }
    }
  }

  // deletes the contact added by addContact
  public static void deleteContact() throws ExchangeGeneralException {
    // Builds its own service. A failure here still propagates to the caller, because only the
    // delete call below is guarded.
    ExchangeServiceFactory exchangeServiceFactory = new ExchangeServiceFactory();
    ExchangeService exchangeService = exchangeServiceFactory.getExchangeService(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    // The try covers only the delete. A contact that cannot be deleted is reported as a stack
    // trace, and the caller's sequence goes on.
    try {
      System.out.println("Deleting Contact: " + contactUid);
      // If no add method has run, contactUid is still null, and null is what is passed here.
      exchangeService.deleteContact(contactUid);
    } catch (ExchangeGeneralException e) {
      e.printStackTrace();
    }
  }

  // gets all contacts
  public static void listContacts() throws ExchangeGeneralException {
    // Prints every contact field this class knows how to read, one line each, followed by a blank
    // line between contacts.
    ExchangeServiceFactory exchangeServiceFactory = new ExchangeServiceFactory();
    ExchangeService exchangeService = exchangeServiceFactory.getExchangeService(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    // Returned as a raw ArrayList, so each element is cast to ExchangeContactDTO in the loop.
    ArrayList contacts = exchangeService.getContacts();

    // run over the contacts and print their data
    for (int i = 0; i < contacts.size(); i++) {
      ExchangeContactDTO contact = (ExchangeContactDTO) contacts.get(i);
      System.out.println("contact.getUniqueIdForUrl(): "
          + contact.getUniqueIdForUrl());
      System.out
          .println("contact.getDisplayname(): " + contact.getDisplayname());
      System.out.println("contact.getContentclass(): "
          + contact.getContentclass());
      System.out.println("contact.getFileAs(): " + contact.getFileAs());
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
        System.out.println("event " + i + " categories (the first one): "
            + contact.getCategories().get(0));
      }
      System.out.println("");
    }
  }

  // this example shows how to create a new event (make an appointment) from the given parameters.
  public static void addEvent() throws ExchangeGeneralException {
    // Creates a one-hour event with a reminder, high importance, a location and two categories,
    // and records its id for the later update and delete examples.
    ExchangeServiceFactory exchangeServiceFactory = new ExchangeServiceFactory();
    ExchangeService exchangeService = exchangeServiceFactory.getExchangeService(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    // this is solely for the sake of the example, normally a date object already exists so no need to do all of this.
    // what is does is that it creates two dates which are taken from the parsing the date string that was passed to
    // the parse method.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Create date format object
    // These stay null only if parsing fails. The literal strings below match the pattern, so both
    // are set.
    Date startDate = null;
    Date endDate = null;
    try {
      // SimpleDateFormat parses in the JVM's default time zone, so the same string denotes
      // different instants on machines with different zone settings.
      startDate = sdf.parse("2009-03-02 13:00:00"); // Parse the date string according to format
      endDate = sdf.parse("2009-03-02 14:00:00");
    } catch (ParseException e) {
      e.printStackTrace();
    }
    ExchangeEventDTO event = new ExchangeEventDTO();

    // The event id is a client-side millisecond timestamp. Keeping it in lastEventUid lets
    // updateEvent and deleteEvent address the event later without searching for it.
    lastEventUid = "" + System.currentTimeMillis();
    event.setUniqueIdForUrl(lastEventUid);
    event.setSubject("test event");
    // The description carries HTML markup and is handed to the DTO as written.
    event.setDescription("<b>updated body<b> <br> next line");
    event.setStartDate(startDate);
    event.setEndDate(endDate);
    // Fifteen minutes goes together with setReminderIsSet(true) on the next line. Every example in
    // this class that sets a reminder time also sets that flag.
    event.setReminderMinutesBeforeStart(15);
    event.setReminderIsSet(true);
    event.setImportance(ExchangeEventDTO.IMPORTANCE_HIGH);
    event.setLocation("test location");
    Vector categoriesVector = new Vector();
    categoriesVector.add("cat-1");
    categoriesVector.add("cat-2");
    event.setCategories(categoriesVector);

    // The event is created through sendMeetingInvitation even though no attendees are added. Every
    // event-creating example in this class uses this same call.
    exchangeService.sendMeetingInvitation(event);

    System.out.println("look at: " + startDate
        + " events to see that the event was added.");
  }

  /**
   * Creates an event flagged all-day whose start and end both come from the current clock, and
   * stores its id in lastEventUid. The two Date objects are created one after the other, so they
   * can differ by a millisecond or so.
   */
  public static void addAllDayEvent() throws ExchangeGeneralException {
    System.out
        .println("============ addEventAllDayExample start =============");
    ExchangeServiceFactory exchangeServiceFactory = new ExchangeServiceFactory();
    ExchangeService exchangeService = exchangeServiceFactory.getExchangeService(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    ExchangeEventDTO event = new ExchangeEventDTO();

    Date startDate = new Date();
    Date endDate = new Date();

    lastEventUid = "" + System.currentTimeMillis();
    event.setUniqueIdForUrl(lastEventUid);
    event.setSubject("test all day event");
    event.setDescription("my allday test event");
    event.setStartDate(startDate);
    event.setEndDate(endDate);
    event.setIsAllDayEvent(true);
    // The same timestamp string is given both as the unique id for URL and as the id.
    event.setId(lastEventUid);
    exchangeService.sendMeetingInvitation(event);
    System.out
        .println("look at the todays events to see that the event was added.");
    System.out
        .println("============ addEventAllDayExample end =============");
  }

  // updates the event added last, identified by its unique id for url.
  public static void updateEvent() throws ExchangeGeneralException {
    // Sends changes for the event created last without fetching it first.
    ExchangeServiceFactory exchangeServiceFactory = new ExchangeServiceFactory();
    ExchangeService exchangeService = exchangeServiceFactory.getExchangeService(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    // A fresh DTO is sent rather than one read from the server. Only the id, description, subject,
    // reminder and categories are set, so every other field holds the DTO's initial value when
    // updateEvent receives it.
    ExchangeEventDTO event = new ExchangeEventDTO();
    // using the lastEventUid we update only the event added last.
    event.setUniqueIdForUrl(lastEventUid);
    event.setDescription("my event2");
    event.setSubject("sam test2 updated");

    Vector categoriesVector = new Vector();
    categoriesVector.add("cat-1");
    categoriesVector.add("cat-2");
    event.setReminderIsSet(true);
    // Thirty minutes here against fifteen in addEvent, so a successful update shows up as a
    // changed reminder time.
    event.setReminderMinutesBeforeStart(30);
    event.setCategories(categoriesVector);

    System.out.println("updating event: " + event);
    exchangeService.updateEvent(event);
  }

  // deletes the event added last
  public static void deleteEvent() throws ExchangeGeneralException {
    // Passes the stored event id to setEventStatus and reports it as a deletion, printing banners
    // around the attempt.
    System.out
        .println("============= delete event example start. =========================");
    ExchangeServiceFactory exchangeServiceFactory = new ExchangeServiceFactory();
    ExchangeService exchangeService = exchangeServiceFactory.getExchangeService(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);
    // Only setEventStatus is inside the try. The success line prints only when it returns
    // normally, and a failure prints its stack trace and still reaches the end banner.
    try {
      exchangeService.setEventStatus(lastEventUid);
      System.out.println("event (eventUniqueId): " + lastEventUid
          + " deleted.");
    } catch (ExchangeGeneralException e) {
      e.printStackTrace();
    }
    System.out
        .println("============= delete event example end. =========================");
  }

  /**
   * Lists events in a two-day window and prints each one. It passes the first event's id to
   * setEventStatus, the same call deleteEvent uses. The try sits inside the loop, so a failure on
   * the first event is printed and the remaining events are still listed.
   */
  public static void deleteFirstEventInRange()
      throws ExchangeGeneralException {
    ExchangeServiceFactory exchangeServiceFactory = new ExchangeServiceFactory();
    ExchangeService exchangeService = exchangeServiceFactory.getExchangeService(
        serverAddress, userName, password, serviceName, useSsl, mailboxName);

    // the date range of the events we ask for.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Create date format object
    Date startDate2 = null;
    Date endDate2 = null;
    try {
      // The day field holds a single digit. SimpleDateFormat still parses it, because a numeric
      // field followed by a literal separator is read by value, not by width.
      startDate2 = sdf.parse("2006-12-5 21:00:00"); // Parse the date string according to the  format
      endDate2 = sdf.parse("2006-12-7 21:00:00");
    } catch (ParseException e) {
      e.printStackTrace();
    }
    System.out.println("getting events from startDate: " + startDate2
        + " to endDate: " + endDate2);
    // The third argument, 5, is passed together with the window. printCalendarEvents2 calls the
    // two-argument form without it.
    ArrayList events = exchangeService.getEvents(
        startDate2, endDate2, 5);
    for (int i = 0; i < events.size(); i++) {
      System.out.println("event " + i + " subject: "
          + ((ExchangeEventDTO) events.get(i)).getSubject());
      System.out.println("event " + i + " location: "
          + ((ExchangeEventDTO) events.get(i)).getLocation());
      System.out.println("event " + i + " location: "
          + ((ExchangeEventDTO) events.get(i)).getLocation());
      try {
        // Only the element at index zero is acted on. With an empty list the loop body never runs
        // and nothing is changed.
        if (i == 0) {
          System.out.println("trying to delete event: "
              + ((ExchangeEventDTO) events.get(i)).getUniqueIdForUrl());
          exchangeService.setEventStatus(((ExchangeEventDTO) events.get(i))
              .getUniqueIdForUrl());
        }
      } catch (ExchangeGeneralException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Searches events in a window of 39 days and 13 hours with a SearchCriteria built from three
   * match-anything patterns, two -1 values and a literal braced id string, then prints each match.
   * An InvalidSearchCriteriaException is caught, so the end banner prints only when the search
   * succeeded.
   */
  public static void getEventsWithCriteria() throws ExchangeGeneralException {
    System.out.println("====== getEventsFilteredExample start ==========");
    ExchangeServiceFactory exchangeServiceFactory = new ExchangeServiceFactory();
    ExchangeService exchangeService = exchangeServiceFactory.getExchangeService(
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
      // The three patterns are written in regular-expression form, where .* matches any text.
      // Building the criteria and running the search both sit inside the try that catches
      // InvalidSearchCriteriaException.
      SearchCriteria searchCriteria = new SearchCriteria(".*", ".*", ".*", -1, -1,
          "{68081702-F998-4665-8D5D-27D84397CAA9}");

      ArrayList events = exchangeService
          .searchEvents(startDate2, endDate2, searchCriteria);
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


    /**
     * Lists events in a thirteen-hour window of one day and prints nearly every event field, a
     * name for the instance type, and the attendees. Every field is read through a fresh cast of
     * events.get(i); the loop does not modify the list, so each cast yields the same event.
     */
    public static void printCalendarEvents2() throws ExchangeGeneralException {
        //create exchange service
        ExchangeServiceFactory sef = new ExchangeServiceFactory();
        ExchangeService exchangeService = null;
        exchangeService = sef.getExchangeService(serverAddress, userName, password, serviceName, useSsl,mailboxName);

        //prepare start_date and end_date
        java.text.SimpleDateFormat sdg = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date start_date = null;
        java.util.Date end_date = null;

        try {
            start_date = sdg.parse("2009-01-06 08:00:00");
            end_date = sdg.parse("2009-01-06 21:00:00");
        } catch (java.text.ParseException e) { e.printStackTrace(); }

        //get events

        System.out.println("getting events from startDate: "+ start_date + " to endDate: "+ end_date);
        // This overload takes only the window, with no third count argument as in several other
        // examples.
        ArrayList events = exchangeService.getEvents(start_date, end_date);

        //print events
        for (int i=0; i<events.size(); i++) {
            System.out.println("event " + i + " getUniqueIdForUrl: " + ((ExchangeEventDTO)events.get(i)).getUniqueIdForUrl());
            System.out.println("event " + i + " uid: " + ((ExchangeEventDTO)events.get(i)).getUid());
            System.out.println("event " + i + " subject: " + ((ExchangeEventDTO)events.get(i)).getSubject());
            System.out.println("event " + i + " Description: " + ((ExchangeEventDTO)events.get(i)).getDescription());
            System.out.println("event " + i + " location: " + ((ExchangeEventDTO)events.get(i)).getLocation());
            System.out.println("event " + i + " busy status: " + ((ExchangeEventDTO)events.get(i)).getBusyStatus());
            System.out.println("event " + i + " all day event: " +((ExchangeEventDTO)events.get(i)).getIsAllDayEvent());
            System.out.println("event " + i + " StartDate: "+ ((ExchangeEventDTO)events.get(i)).getStartDate());
            System.out.println("event " + i + " EndDate: "+ ((ExchangeEventDTO)events.get(i)).getEndDate());
            System.out.println("event " + i + " Last Modified Date: "+ ((ExchangeEventDTO)events.get(i)).getLastModifiedDate());

            System.out.println("event " + i + " ReminderMinutesBeforeStart: "+ ((ExchangeEventDTO)events.get(i)).getReminderMinutesBeforeStart());            
            System.out.println("event " + i + " isReminderIsSet: "+ ((ExchangeEventDTO)events.get(i)).isReminderIsSet());
            System.out.println("event " + i + " Is Recurrent event: "+ ((ExchangeEventDTO)events.get(i)).getIsRecurrent());
            System.out.println("event " + i + " isRecurrenceMasterRecord: "+ ((ExchangeEventDTO)events.get(i)).isRecurrenceMasterRecord());

            System.out.println("event Organizer: "+ ((ExchangeEventDTO)events.get(i)).getOrganizer());
            System.out.println("event " + i + " priority: "+ ((ExchangeEventDTO)events.get(i)).getPriority());
            System.out.println("event " + i + " importance: "+ ((ExchangeEventDTO)events.get(i)).getImportance());
            System.out.println("event " + i + " sensitivity: "+ ((ExchangeEventDTO)events.get(i)).getSensitivity());
            
            // Only the first category is shown. When the list is null, nothing is printed for
            // categories.
            if ( ((ExchangeEventDTO)events.get(i)).getCategories() != null)
                System.out.println("event " + i + " categories (the first one): "+ ((ExchangeEventDTO)events.get(i)).getCategories().get(0));
            
            System.out.println("event " + i + " instance type: "+ ((ExchangeEventDTO)events.get(i)).getInstanceType());
            // The instance type is compared against four constants in turn. A value equal to none
            // of them falls through to the not-valid message instead of throwing.
            if(  ((ExchangeEventDTO)events.get(i)).getInstanceType() == ExchangeEventDTO.EVENT_INSTANCE_TYPE_SINGLE)
                System.out.println("event " + i + " instance type: single");
            
            else if(  ((ExchangeEventDTO)events.get(i)).getInstanceType() == ExchangeEventDTO.EVENT_INSTANCE_TYPE_INSTANCE_RECURRING)
                System.out.println("event " + i + " instance type: instance of a recurring event");

            else if(  ((ExchangeEventDTO)events.get(i)).getInstanceType() == ExchangeEventDTO.EVENT_INSTANCE_TYPE_MASTER_RECURRING)
                System.out.println("event " + i + " instance type: master recurring");

            else if(  ((ExchangeEventDTO)events.get(i)).getInstanceType() == ExchangeEventDTO.EVENT_INSTANCE_TYPE_EXCEPTION_RECURRING)
                System.out.println("event " + i + " instance type: exception of a recurring event");

            else System.out.println("event " + i + " instance type: not valid value");
                
           
            
            // Attendees are read from getTo. When it is null, both the count and the per-attendee
            // lines are skipped.
            if (((ExchangeEventDTO)events.get(i)).getTo() != null ) {
                System.out.println("event " + i + " number of attendees: "+ ((ExchangeEventDTO)events.get(i)).getTo().size());
                for (int j=0; j < ((ExchangeEventDTO)events.get(i)).getTo().size(); j++)  {
                    System.out.println("attendee " + j + ":" + ((ExchangeEventAttendeeDTO)((ExchangeEventDTO)events.get(i)).getTo().get(j)).getDisplayName() + " " + ((ExchangeEventAttendeeDTO)((ExchangeEventDTO)events.get(i)).getTo().get(j)).getEmailAddr());
                    System.out.println("attendee " + j + " type (ATTENDEE_TYPE_REQUIRED=1, ATTENDEE_TYPE_=3)" + j + ":" + ((ExchangeEventAttendeeDTO)((ExchangeEventDTO)events.get(i)).getTo().get(j)).getType());
                    System.out.println("attendee " + j + ":" + ((ExchangeEventAttendeeDTO)((ExchangeEventDTO)events.get(i)).getTo().get(j)).getDisplayNameAndEmailStr() );
                }
            }
            System.out.println("");
        
        }

    }
    //end of printCalendarEvents2()



    public static void printCalendarEventsLimited() throws ExchangeGeneralException {
        //create exchange service
        ExchangeServiceFactory sef = new ExchangeServiceFactory();
        // Reads events for a fifteen-hour window of one day, passes 5 as the third argument to
        // getEvents, and prints a short summary of each event. Nothing else is done with the
        // results.
        ExchangeService exchangeService=null;
        exchangeService = sef.getExchangeService(serverAddress, userName, password, serviceName, useSsl,mailboxName);

         //prepare start_date and end_date
        java.text.SimpleDateFormat sdg = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date start_date=null;
        java.util.Date end_date=null;

        try {
            start_date = sdg.parse("2008-02-07 06:00:00");
            end_date = sdg.parse("2008-02-07 21:00:00");
        }
        catch (java.text.ParseException e) { e.printStackTrace(); }

        //get events
        System.out.println("getting events from startDate: "+ start_date + " to endDate: "+ end_date);
        ArrayList events = exchangeService.getEvents(start_date, end_date, 5);

       //print events
        for (int i=0; i<events.size(); i++) {

            System.out.println("event " + i + " subject: " + ((ExchangeEventDTO)events.get(i)).getSubject());
            System.out.println("event " + i + " location: " + ((ExchangeEventDTO)events.get(i)).getLocation());
            System.out.println("event " + i + " StartDate: "+ ((ExchangeEventDTO)events.get(i)).getStartDate());
            System.out.println("event " + i + " EndDate: "+ ((ExchangeEventDTO)events.get(i)).getEndDate());
            System.out.println("event " + i + " isAllDay: " +((ExchangeEventDTO)events.get(i)).getIsAllDayEvent());
            System.out.println("event " + i + " priority: "+ ((ExchangeEventDTO)events.get(i)).getPriority());
            System.out.println("event " + i + " getUniqueIdForUrl: "+ ((ExchangeEventDTO)events.get(i)).getUniqueIdForUrl());
            System.out.println("event " + i + " importance (0-> low, 1-> normal, 2->high): "+ ((ExchangeEventDTO)events.get(i)).getImportance());
        }
    }
    //end of printCalendarEventsLimited()

  

    public static void authenticate() throws ExchangeGeneralException, HttpException  {
         // Builds a service, turns on form-based login for the configured domain, and then calls
         // initialize, so the login is attempted right away instead of with a data request.
         ExchangeServiceFactory sef = new ExchangeServiceFactory();
         ExchangeService exchangeService=null;
         // It sets domain and the flag on the service before calling initialize().
         exchangeService = sef.getExchangeService(serverAddress, userName, password,serviceName, useSsl, mailboxName);
         
         // set authentication parameters
         exchangeService.setDomain(domain);
         // Called after setDomain(domain) and before initialize(), matching the order of the two existing
         // comments.
         exchangeService.setFormBasedAuthentication(true);

          //test authentication
          exchangeService.initialize();

          // Reached only when initialize returns normally. A failed login leaves through one of
          // the declared exceptions before this line.
          System.out.println("authenticated.");
    }


      /**
       * Requests emails from the folder the service uses when none is selected, starting at one
       * literal time, and prints the header fields, body, importance and follow-up flag of every
       * email returned.
       */
      public static void printEmails()  throws ExchangeGeneralException {
        System.out.println("============== getEmailsExample() start ===========");

        //create ExchangeService
        ExchangeServiceFactory sef = new ExchangeServiceFactory();
        ExchangeService exchangeService=null;
        exchangeService = sef.getExchangeService(serverAddress, userName, password, serviceName, useSsl,mailboxName);

        java.text.SimpleDateFormat sdg = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date start_date = null;

        try {
            start_date = sdg.parse("2008-07-19 13:00:00");
        }
        catch (java.text.ParseException e) {e.printStackTrace(); }

        //get emails
        ArrayList emailsArrayList = null;

         // Null is passed for both middle arguments and 100 as the last. Each element of the
         // returned list is cast to ExchangeEmailDTO in the loop below.
         emailsArrayList = exchangeService.getEmails(start_date, null, null, 100);

        
        System.out.println("emailsArrayList.size() : "+ emailsArrayList.size());

        //print every email's details
        for(int i=0; i< emailsArrayList.size(); i++) {
            ExchangeEmailDTO email1 = (ExchangeEmailDTO) emailsArrayList.get(i);
            System.out.println("email1.getUniqueIdForUrl(): " + email1.getUniqueIdForUrl());
            System.out.println("email1.getSubject(): " + email1.getSubject());
            System.out.println("email1.getBody(): " + email1.getBody());
            System.out.println("email1.getDateReceived(): " + email1.getDateReceived());
            System.out.println("email1.getTo(): " + email1.getTo());
            System.out.println("email1.getFrom(): " + email1.getFrom());
            System.out.println("email1.isRead: " + email1.isRead());
            System.out.println("email1.getCc: " + email1.getCc());
            System.out.println("email1.getBcc: " + email1.getBcc());
            System.out.println("email1.getImportance: " + email1.getImportance());
            System.out.println("email1.getFollowUpFlag: " + email1.getFollowUpFlag());
            System.out.println("");
        }
        
        System.out.println("============== getEmailsExample() end ============");
    }
    //end of printEmails()



    public static void printSentItems()  throws ExchangeGeneralException {
        // Runs the same query shape as printEmails, but against the sent-items folder, whose name
        // is given URL-encoded with %20 for the space, and with 10 as the last argument and fewer
        // fields printed. The end banner sits inside the non-empty branch, so an empty result
        // prints only the size line.
        System.out.println("============= getEmailsSentItemsExample start ================");
        //create ExchangeService
        ExchangeServiceFactory sef = new ExchangeServiceFactory();
        ExchangeService exchangeService=null;
        exchangeService = sef.getExchangeService(serverAddress, userName, password, serviceName, useSsl,mailboxName);
        
        // set sent items
        exchangeService.setEmailFolder("Sent%20Items");

        java.text.SimpleDateFormat sdg = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date start_date = null;

        try {
            start_date = sdg.parse("2007-01-25 06:00:00");
        }
        catch (java.text.ParseException e) { e.printStackTrace(); }

        //get emails
        ArrayList emailsArrayList = null;

        // This call comes after setEmailFolder("Sent%20Items") on the same service object. printEmails makes
        // the same call without setEmailFolder().
        emailsArrayList = exchangeService.getEmails(start_date, null, null,10);

        
        System.out.println("emailsArrayList.size() : " + emailsArrayList.size());

        if (emailsArrayList.size() > 0) {
            //print every email's details
            for(int i=0; i< emailsArrayList.size(); i++) {
                ExchangeEmailDTO email1 = (ExchangeEmailDTO) emailsArrayList.get(i);
                System.out.println("email1 email1.getSubject(): " + email1.getSubject());
                System.out.println("email1.getDateReceived(): " + email1.getDateReceived());
                System.out.println("email1.getTo(): " + email1.getTo());
                System.out.println("email1.getFrom(): " + email1.getFrom());
                System.out.println("email1.isRead: " + email1.isRead());
                System.out.println("email1.getCc: " + email1.getCc());
                System.out.println("email1.getBcc: " + email1.getBcc());
                System.out.println("");
            }

            System.out.println("============= getEmailsSentItemsExample end ================");
        }

    }
    //end of printSentItems()



    public static void printTasks()  throws ExchangeGeneralException {
        // Fetches all tasks and prints the details of at most the first ten, including sensitivity
        // and the first category. With no tasks it prints a single message instead.
        ExchangeServiceFactory sef = new ExchangeServiceFactory();
        ExchangeService exchangeService=null;
        exchangeService = sef.getExchangeService(serverAddress, userName, password, serviceName, useSsl,mailboxName);
        // The list from getTasks() is read by index and each element is cast to ExchangeTaskDTO.
        ArrayList tasks = exchangeService.getTasks();
        
        if (tasks.size() > 0) {
            // Caps the loop count: 25 tasks give 10, 3 tasks give 3, and exactly 10 tasks give 10.
            int arraySize = tasks.size() < 10 ?  tasks.size() : 10;   //print  a maximum of 10 tasks
            for (int i=0; i<arraySize ; i++) {
                ExchangeTaskDTO task = (ExchangeTaskDTO) tasks.get(i);
                System.out.println("============ task " + i + " start =============================");
                System.out.println("task.getUid(): " + task.getUid());
                System.out.println("task.subject(): " + task.getSubject());
                System.out.println("task.isComplete(): " + task.isCompleted());
                System.out.println("task.getDueDate(): " + task.getDueDate());
                System.out.println("task.getPercentComplete(): " + task.getPercentComplete());
                System.out.println("task.getPriority(): " + task.getPriority());
                System.out.println("task.getFrom(): " + task.getFrom());
                System.out.println("task.getCreationDate(): " + task.getCreationDate());
                System.out.println("task.getLastModifiedDate(): " + task.getLastModifiedDate());
                System.out.println("task.getStatus(): " + task.getStatus());

                System.out.println("task.getTextDescription(): " + task.getDescription());

                // Only the private and public sensitivity constants print a line. Any other value
                // prints nothing for this field.
                if (task.getSensitivity() == ExchangeTaskDTO.SENSITIVITY_PRIVATE)
                  System.out.println("task.getSensitivity(): SENSITIVITY_PRIVATE");
                if (task.getSensitivity() == ExchangeTaskDTO.SENSITIVITY_PUBLIC)
                  System.out.println("task.getSensitivity(): SENSITIVITY_PUBLIC");

                if ( task.getCategories() != null)
                    System.out.println("task " + i + " categories (the first one): "+  task.getCategories().get(0));
                System.out.println("task.getUniqueIdForUrl(): " + task.getUniqueIdForUrl());
                System.out.println("task.getContentClass(): " + task.getContentClass());
                System.out.println("============ task " + i + " end =============================");
            }

        }
        else System.out.println("you dont have tasks.");
    }
    //end of printTasks()

    public static void printFirstTaskDetails() throws ExchangeGeneralException {
        // Prints the details of the first task returned by getTasks, or a message when the list is
        // empty.
        ExchangeServiceFactory sef = new ExchangeServiceFactory();
        ExchangeService exchangeService = sef.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
        ArrayList tasks = exchangeService.getTasks();
        
        if (tasks.size() > 0) {
            // The id of the first listed task is passed to getTaskByQuery(). The details printed below come
            // from that returned object, not from the list entry.
            String taskHref = ((ExchangeTaskDTO)tasks.get(0)).getUniqueIdForUrl(); // unique id of the first task

            //print details of the first task
            ExchangeTaskDTO task = exchangeService.getTaskByQuery(taskHref) ;

            System.out.println("task.subject(): " + task.getSubject());
            System.out.println("task.isComplete(): " + task.isCompleted());
            System.out.println("task.getDueDate(): " + task.getDueDate());
            System.out.println("task.getPercentComplete(): " + task.getPercentComplete());
            System.out.println("task.getPriority(): " + task.getPriority());
            System.out.println("task.getFrom(): " + task.getFrom());
            System.out.println("task.getCreationDate(): " + task.getCreationDate());
            System.out.println("task.getLastModifiedDate(): " + task.getLastModifiedDate());
            System.out.println("task.getStatus(): " + task.getStatus());

            if ( task.getCategories() != null)
                System.out.println("task " +  " categories (the first one): "+  task.getCategories().get(0));
            System.out.println("task.getUniqueIdForUrl(): " + task.getUniqueIdForUrl());
        }
        else System.out.println("you dont have tasks.");
    }
    // end of printFirstTaskDetails()



    public static void createTask()  throws ExchangeGeneralException {
        // Builds a task with subject, description, priority, progress, status, due and start
        // times, a reminder one day before the start, two categories and private sensitivity. It
        // creates the task and records its id in createdTaskUid.
        ExchangeServiceFactory sef = new ExchangeServiceFactory();
        ExchangeService exchangeService=null;
        exchangeService = sef.getExchangeService(serverAddress, userName, password, serviceName, useSsl,mailboxName);

        //create and save a ExchangeTaskDTO object
        ExchangeTaskDTO task = new ExchangeTaskDTO();
        task.setSubject("test task4");
        task.setDescription("test desc2 &amp;");
        task.setPriority("High");
        // Progress is given as a fractional string and status as a digit string. Both go to the
        // DTO as text.
        task.setPercentComplete("0.35");
        task.setStatus("0");

        //set dueDate
        java.text.SimpleDateFormat sdg = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date=null;
        try {
             // Due two days and five hours after the start time set below.
             date = sdg.parse("2009-10-24 18:00:00");           
        }
        catch (java.text.ParseException e1) {
            e1.printStackTrace();
        }
        task.setDueDate(date);

        //set startDate
        java.util.Date startDate = null;
        try {
            startDate = sdg.parse("2009-10-22 13:00:00");
        }
        catch (java.text.ParseException e1) {
            e1.printStackTrace();
        }
        task.setStartDate(startDate);

        //set reminder date
        task.setReminder(true);
        // The offset is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day, and the L suffixes make the
        // multiplication use long arithmetic. If the start parse had failed, startDate would be
        // null and getTime would throw NullPointerException.
        java.util.Date reminderDate = new java.util.Date(startDate.getTime() - 1000L * 60L *60L *24L); //reminder at 1 day before
        task.setReminderDate(reminderDate);

        //set categories
        Vector categories = new Vector();categories.add("cat-1"); categories.add("cat-2");
        task.setCategories(categories);

        // set sensitivity
        task.setSensitivity(ExchangeTaskDTO.SENSITIVITY_PRIVATE);
        
        //save task
        exchangeService.createTask(task);
        // This code sets no id on the task before createTask, so the value read here is whatever
        // the DTO holds after that call returns.
        createdTaskUid = task.getUniqueIdForUrl();
        System.out.println("task: " + createdTaskUid + " created.");
    }
   //end of createTask()



	public static void createTaskExample() throws ExchangeGeneralException{
		
		// Creates a task through a login and mailbox both set to test2 instead of the configured
		// user; only the password, server, service name and SSL flag come from the shared
		// settings. The task is assigned to an email address with sending turned on, and its id is
		// stored in createdTaskUid.
		jec.ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();

		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, "test2", password, serviceName, useSsl, "test2");
		
		ExchangeTaskDTO task = new ExchangeTaskDTO();
		task.setSubject("test task2");
		task.setDescription("test description2");
		// Priority, progress and status are all digit strings here, whereas createTask uses a word
		// for priority and a fraction for progress.
		task.setPriority("0");
		task.setIsCompleted(false);
		task.setPercentComplete("0");
		task.setStatus("0");
		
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
		
		// The assign address and setSendTask(true) are set together. No other example in this
		// class sets either one.
		task.setAssignEmail("test1@domain1.com");
		task.setSendTask(true);
		
		exchangeService.createTask(task);
		// Overwrites the value createTask stored. In run this call comes second, so the later
		// update and delete examples receive this id.
		createdTaskUid = task.getUniqueIdForUrl();
		System.out.println("task: "+createdTaskUid+" created.");
	}
	
	/**
	 * Takes the first task from a typed list and prints it. It then changes subject, description,
	 * priority, completion, progress, status and both dates on that same object and sends it back
	 * with updateTask. Because the object came from getTasks, every field not changed here is sent
	 * with the value read from the server.
	 */
	public static void updateTaskExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		
		ArrayList<ExchangeTaskDTO> tasks = exchangeService.getTasks();
		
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
			
			// Appends a suffix instead of replacing the subject, so each run lengthens it by two
			// characters.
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
	
	/**
	 * Sends a DTO that carries only the stored task id, a new subject and status "2", without
	 * reading the task first. If no create example has run, createdTaskUid is null and that null
	 * becomes the id.
	 */
	public static void updateTaskSubjectExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		
		ExchangeTaskDTO task = new ExchangeTaskDTO();
		task.setUniqueIdForUrl(createdTaskUid);
		task.setSubject("subject updated");
		task.setStatus("2");
		
		exchangeService.updateTask(task);
		System.out.println("task: "+task.getUniqueIdForUrl()+" updated.");
	}
	
	/**
	 * Reads getContacts, the same call listContacts uses, and prints the id, the names and the
	 * email of each entry. getContactsExample is the one that calls getPublicContacts.
	 */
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
	
	/**
	 * Creates a contact with only first name, last name and email set. Its millisecond-timestamp
	 * id is also stored in contactUid, where a later deleteContact would pick it up.
	 */
	public static void addContactExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		
		ExchangeContactDTO contact = new ExchangeContactDTO();
		contact.setFirstName("john1");
		contact.setLastName("doe1");
		contact.setEmail("contact1@mail.example");
		contactUid = ""+System.currentTimeMillis();
		contact.setUniqueIdForUrl(contactUid);
		System.out.println("Adding contact: "+contactUid);
		exchangeService.createContact(contact);
		System.out.println("look at the contact list to see that the contact is added.");
	}
	
	/**
	 * Walks all contacts and, for each whose email equals one literal address, appends a suffix to
	 * the first name and sends that contact back; several matches are each updated. The closing
	 * message prints once after the loop, whether or not anything matched.
	 */
	public static void updateContactExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		
		ArrayList<ExchangeContactDTO> contacts = exchangeService.getContacts();

			for(int i=0;i<contacts.size();i++){
				ExchangeContactDTO contact = contacts.get(i);
				// A contact without an email is not the one looked for.
				if("a@a.com".equals(contact.getEmail())){
					contact.setFirstName(contact.getFirstName()+" *changed*");
					exchangeService.updateContact(contact);
				}
			}
		System.out.println("look at the contact list to see that the contact was updated.");
	}
	
	
	/**
	 * Searches events in a thirteen-hour window using three patterns that each wrap the word test
	 * in .*, and prints subject, location and description of each result. An
	 * InvalidSearchCriteriaException is printed rather than passed on.
	 */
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
		ArrayList<ExchangeEventDTO> events = null;
		try {
			// This SearchCriteria takes five arguments, while getEventsWithCriteria uses a
			// six-argument form that adds a braced id string.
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
	/**
	 * Logs in explicitly and lists events in a three-week window, passing 100 as the third
	 * argument. The first event's id is handed to setEventStatus. With an empty list nothing is
	 * changed.
	 */
	public static void deleteFirstEventExample() throws ExchangeGeneralException, HttpException{
		System.out.println("deleting the first event");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		
		// initialize is called before any data request, so a login problem surfaces here as one of
		// the two exceptions this method declares.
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
		if(events.size()>0){
			System.out.println("Trying to Delete the first event"+"event 0 subject: "+
					events.get(0).getSubject()+"event 0 subject: "+
					events.get(0).getUniqueIdForUrl());
			exchangeService.setEventStatus(events.get(0).getUniqueIdForUrl());
		}
		
	}
	
	/**
	 * Switches this service's calendar folder before reading a fifteen-hour window, then prints
	 * the subject, location, all-day flag and recurrence flag of each event.
	 */
	public static void listEventsInFolderExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		// The folder name is passed in percent-encoded form exactly as written.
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
	
	/**
	 * Opens the mailbox named public with an empty service name and selects a calendar folder two
	 * levels down. It then prints the same four fields as listEventsInFolderExample for a
	 * fifteen-hour window.
	 */
	public static void listNestedFolderEventsExample() throws ExchangeGeneralException{
		
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		// This local domain shadows the static field and is passed in the mailbox position, not to
		// setDomain. The static domain stays as it was.
		String domain = "public";
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, "", useSsl, domain);
		// A slash separates the parent folder from the nested one, and %20 stands for a space in
		// each name.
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
	
	/**
	 * Fetches one event through getEventByUid by a literal braced id and prints its organizer,
	 * location, all-day, recurrence and reminder fields. Because the id is a literal, the mailbox
	 * must hold an event with exactly that id for the lookup to find one.
	 */
	public static void getEventByUniqueIdForUrlExample() throws ExchangeGeneralException{
		
		System.out.println("=========== getEventByUniqueIdForUrlExample start ===================");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		String eventUniquIdForUrl = "{081A7920-359B-413C-8BD7-0704E874C7E3}";
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		System.out.println("getting event by eventUniquIdForUrl: "+eventUniquIdForUrl);
		ExchangeEventDTO event  = exchangeService.getEventByUid(eventUniquIdForUrl);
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
	
	/**
	 * Lists events in a window of three days and fifteen hours, passing 5 as the third argument.
	 * For each event whose subject equals one literal word, it appends " updated" to the
	 * description and sends that event back. Each match is updated separately, and events with
	 * other subjects are left untouched.
	 */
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
			if(event.getSubject().equals(eventSubjectToFindAndUpdate)){
				// Built only for the printed message. setDescription below recomputes the same
				// text, so what is printed matches what is sent. A null description becomes the
				// text "null updated", since string concatenation renders null that way.
				String newDescription = event.getDescription();
				newDescription = newDescription +" updated";
				System.out.println("event id: "+event.getUniqueIdForUrl()+" subject: "+ event.getSubject()+" found, updeting desctiption: "+event.getDescription()+" to new description: "+newDescription);
				event.setDescription(event.getDescription()+" updated");
				exchangeService.updateEvent(event);
			}
		}
		System.out.println("======================= getEventAndUpdateIt end =================");

	}
	
	/**
	 * Reads emails with form-based login turned on for a literal domain, passing null for the
	 * first three arguments of getEmails and 10 for the last, and prints each email's id, date,
	 * subject, sender and first recipient name. The second email (index 1) has its whole body
	 * printed; every other email only reports which body getter holds its content.
	 */
	public static void listEmailsWithFbaExample()throws ExchangeGeneralException{
		System.out.println("============== getEmailsWithFBAExample() start ===========");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		// The local useSsl and domain shadow the static fields, so this example uses SSL whatever
		// was answered at the prompt.
		boolean useSsl = true;
		String domain = "domain1.com";
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		// Both the domain and form-based login are set before the first data request on this
		// service.
		exchangeService.setDomain(domain);
		exchangeService.setFormBasedAuthentication(true);
		ArrayList<ExchangeEmailDTO> emailsArrayList = exchangeService.getEmails(null, null, null, 10);
		System.out.println("emailsArrayList.size() : "+emailsArrayList.size());
		if(emailsArrayList.size()>0){
			// Stopping at size minus one is the same bound as i < size. With a list of 3 the
			// indices visited are 0, 1 and 2.
			for(int i=0;i<=emailsArrayList.size()-1;i++){
				System.out.println("email "+i+" information: ");
				ExchangeEmailDTO email = emailsArrayList.get(i);
				
				System.out.println("email.getUniqueIdForUrl(): "+email.getUniqueIdForUrl());
				System.out.println("email.getDateReceived(): "+email.getDateReceived());
				System.out.println("email.getSubject(): "+email.getSubject());
				System.out.println("email.getFromEmailName(): "+email.getFromEmailName());		
				
				if((email.getToEmailAddresses() != null) && email.getToEmailAddresses().length > 0){
					System.out.println("email.getToEmailNames()[0]: "+email.getToEmailNames()[0]);
				}
				
				if(i==1){
					System.out.println("======================================================");
					System.out.println("email.getBody(): "+email.getBody());
					System.out.println("======================================================");
					
				}else{
					// The HTML body is tested first, so an email that has both bodies is reported
					// as HTML. One with neither prints nothing here.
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
		
	/**
	 * Looks in the deleted-items folder for the first email whose subject is exactly jectest and
	 * passes its id to moveMailItem. When no such email is in the list returned, where 10 is
	 * passed as the last argument, nothing is moved.
	 */
	public static void deleteEmailExample3() throws ExchangeGeneralException{
		System.out.println("============== deleteEmailExample() start ===========");
		System.out.println("Going to delete an email with subject jectest make sure you have one in your inbox");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);		
		// The folder is selected before getEmails, so the list comes from it; %20 stands for the
		// space in its name.
		exchangeService.setEmailFolder("Deleted%20Items");
		ArrayList<ExchangeEmailDTO> emailsArrayList = exchangeService.getEmails(null, null, null, 10);
		ExchangeEmailDTO email_tbd = null;
		// Stops at the first email whose subject is exactly "jectest"; one without a subject is
		// passed over.
		for(int i=0;i<emailsArrayList.size();i++){
			ExchangeEmailDTO email = emailsArrayList.get(i);
			if("jectest".equals(email.getSubject())){
				email_tbd = email;
				break;
			}
		}
		if(email_tbd != null){
			if(email_tbd.getUniqueIdForUrl().indexOf("jectest") <= 0){
				System.out.println("didnt find email with subject jectest");
			}
			exchangeService.moveMailItem(email_tbd.getUniqueIdForUrl());
			
		}
		System.out.println("============== deleteEmailExample() end ============");
	}
	
	/**
	 * Runs the same search as deleteEmailExample3, the first email in the deleted-items folder
	 * whose subject is exactly jectest, and passes its id to moveMailItem. The extra check before
	 * the move reads the subject here instead of the id.
	 */
	public static void deleteEmailBySubjectExample() throws ExchangeGeneralException{
		System.out.println("============== deleteEmailExample() start ===========");
		System.out.println("Going to delete an email with subject jectest make sure you have one in your inbox");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);		
		exchangeService.setEmailFolder("Deleted%20Items");
		ArrayList<ExchangeEmailDTO> emailsArrayList = exchangeService.getEmails(null, null, null, 10);
		ExchangeEmailDTO email_tbd = null;
		for(int i=0;i<emailsArrayList.size();i++){
			ExchangeEmailDTO email = emailsArrayList.get(i);
			if("jectest".equals(email.getSubject())){
				email_tbd = email;
				break;
			}
		}
		if(email_tbd != null){
			if(email_tbd.getSubject().indexOf("jectest") <= 0){
				System.out.println("didnt find email with subject jectest");
			}
			exchangeService.moveMailItem(email_tbd.getUniqueIdForUrl());
			
		}
		System.out.println("============== deleteEmailExample() end ============");
	}
	
	/**
	 * Selects the drafts folder and moves the draft whose id createEmailInFolderExample3 stored,
	 * with banners printed around the call.
	 */
	public static void deleteDraftEmailExample() throws ExchangeGeneralException{
		System.out.println("============== deleteEmailExample() start ===========");
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;
		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		// draftEmailUid must be set before this runs, or null is passed to moveMailItem.
		exchangeService.setEmailFolder("drafts");
		exchangeService.moveMailItem(draftEmailUid);
		System.out.println("============== deleteEmailExample() end ============");
	}


  /**
   * Asks for the availability of one literal email address over a thirteen-hour window. It passes
   * 30 as the third argument and the address wrapped in an attendee DTO, then prints the
   * scheduling data string returned.
   */
  public static void getUserAvailabilityExample() throws ExchangeGeneralException {
	
	  System.out.println("======================= getUserAvalabilityExample start =================");

	  String availableEmail = "test1@domain1.com";
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

	  System.out.println("");
	  
	  System.out.println("Email Address:" + availableEmail);
	  
	  SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	  
	  Date startDate = null;
	  Date endDate = null;
	  try {
		  startDate = formatter.parse("2008-07-20 08:00:00");
		  endDate = formatter.parse("2008-07-20 21:00:00");
	  } catch (ParseException e) {
		  e.printStackTrace();
	  }
	  System.out.println("getting user availability from startDate: " + startDate + " to endDate: " + endDate);
	  // Only the email address is set on the attendee. That address is all getUserAvailability
	  // receives to identify the user.
	  ExchangeEventAttendeeDTO attendeeDTO = new ExchangeEventAttendeeDTO();
	  attendeeDTO.setEmailAddr(availableEmail);
	  UserAvailabilityData userAvailabilityData = myExchangeService.getUserAvailability(startDate, endDate, 30, attendeeDTO);
	  
	  System.out.println("userAvailabilityData.getSchedulingDataStr(): " + userAvailabilityData.getSchedulingDataStr());
	  
	  System.out.println("======================= getUserAvalabilityExample end =================");

  }
  
  /**
   * Sends an invitation from a literal sender to two attendees, the second marked optional. Start
   * and end both come from the current clock, so the meeting spans only the moment between the two
   * Date calls.
   */
  public static void sendMeetingInvitationExample() throws ExchangeGeneralException {
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  String fromStr = "test2@domain1.com";
	  String toEmail = "test1@domain1.com";
	  
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
  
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
      // The first attendee gets no setType call and keeps the DTO's initial type; only the second
      // is set to optional explicitly.
      exchangeEventDTO.addTo(toAttendeeDTO); 
      ExchangeEventAttendeeDTO toAttendeeDTO2 = new ExchangeEventAttendeeDTO();
      toAttendeeDTO2.setEmailAddr("test3@domain1.com");
      toAttendeeDTO2.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL);  
      exchangeEventDTO.addTo(toAttendeeDTO2);
      myExchangeService.sendMeetingInvitation(exchangeEventDTO);
      System.out.println("check out your inbox you should have received an invitation for a meeting");
  }
  
  /**
   * Builds the factory from a directory path string instead of with the no-argument constructor,
   * creates a service through it, and prints the object. The result is held in an
   * ExchangeConnector variable, the same kind of return value the other examples hold as
   * ExchangeService.
   */
  public static void createConnectorWithExplicitLicenseFileExample() throws ExchangeGeneralException {
	  
	  System.out.println("========== createConnectorWithExplicitLicenseFileLocationExample start =================");

	  // The directory is an absolute path on one machine, so running elsewhere means changing this
	  // string.
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory("C:/projects/JEC/jec/lib");
	  ExchangeConnector myExchangeConnector = null;
	 
	  myExchangeConnector = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

	  System.out.println("connector: " + myExchangeConnector + " created using explicit license file location.");

	  System.out.println("========== createConnectorWithExplicitLicenseFileLocationExample end =================");
  }
  

  /**
   * Creates a minimal contact in a nested contacts folder and stores its timestamp id in
   * contactUid.
   */
  public static void addContactExample2() throws ExchangeGeneralException {
  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

      // The folder is selected on this service before createContact, so it is already in effect
      // when the contact is created.
      myExchangeService.setContactsFolder("Contacts/private%20contacts");
	  
	  ExchangeContactDTO exchangeContactDTO = new ExchangeContactDTO();
	  exchangeContactDTO.setFirstName("guy1");
	  exchangeContactDTO.setLastName("doe1");
	  exchangeContactDTO.setMiddleName("sample"); 
	  exchangeContactDTO.setEmail("contact1@mail.example"); 
	  contactUid = System.currentTimeMillis() + "";
	  exchangeContactDTO.setUniqueIdForUrl(contactUid);
	  System.out.println("Adding contact: " + contactUid);
	  myExchangeService.createContact(exchangeContactDTO);  
	  System.out.println("look at the contact list to see that the contact is added.");
  }

  /**
   * Lists the contacts of the same nested folder that addContactExample2 writes to, printing the
   * id and the three name parts of each.
   */
  public static void listContactsExample2() throws ExchangeGeneralException {
	
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

      myExchangeService.setContactsFolder("Contacts/private%20contacts");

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

  /**
   * Saves a new email with subject, body, sender and To, Cc and Bcc values into the drafts folder
   * through updateEmail. The new email gets a fresh timestamp id, kept in draftEmailUid.
   */
  public static void createEmailInFolderExample3() throws ExchangeGeneralException {
	  System.out.println("============== createEmailInFolderExample() start ===========");
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

      // The drafts folder is selected before updateEmail, and getEmailFolder below reports the same
      // folder.
      myExchangeService.setEmailFolder("drafts");
      ExchangeEmailDTO exchangeEmailDTO = new ExchangeEmailDTO();
      // The id is stored in draftEmailUid for reuse. The printed message allows for updateEmail
      // having created or updated the draft.
      draftEmailUid = System.currentTimeMillis() + "";
      exchangeEmailDTO.setUniqueIdForUrl(draftEmailUid);
      exchangeEmailDTO.setSubject("test email for drafts");
      exchangeEmailDTO.setBody("test body");
      exchangeEmailDTO.setFrom("test2@domain1.com");
      // The To value is one string holding a comma-separated list with a leading space, and it is
      // passed as written.
      exchangeEmailDTO.setTo(" user1@domain.com, user1@domain.com");
      exchangeEmailDTO.setCc("test1@domain1.com");
      exchangeEmailDTO.setBcc("bcc1@mail.example");
      myExchangeService.updateEmail(exchangeEmailDTO);
      System.out.println("email: " + exchangeEmailDTO.getUniqueIdForUrl() + " create or updated, check the folder: " + myExchangeService.getEmailFolder());
      System.out.println("============== createEmailInFolderExample() end ============");
  }

  /**
   * Selects the drafts folder and asks the server to send an email already stored there,
   * identified by a literal id string; nothing is built on the client.
   */
  public static void sendExistingEmailExample() throws ExchangeGeneralException {
	  System.out.println("============== sendEmailThatExistsInExchangeExample() start ===========");	  
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

      myExchangeService.setEmailFolder("drafts");             
      myExchangeService.sendExistingEmail("1187875469932");
      System.out.println("============== sendEmailThatExistsInExchangeExample() end ===========");
	  
  }

  /**
   * Builds a new email with a timestamp id, importance "High", a body, a sender, one To address
   * and one Cc address, and sends it with sendEmail. The id is only printed afterwards, not
   * stored.
   */
  public static void sendEmailExample3() throws ExchangeGeneralException {
	  System.out.println("============== sendEmailExample() start ===========");
      String fromEmail = "test1@domain1.com";
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

      ExchangeEmailDTO exchangeEmailDTO = new ExchangeEmailDTO();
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
   * Deletes the task whose id createdTaskUid holds. A failed delete is caught and printed so the
   * run goes on, but a failure while building the service propagates.
   */
  public static void deleteTaskExample() throws ExchangeGeneralException {
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

      try {
     	 System.out.println("Deleting task: " + createdTaskUid);
     	 myExchangeService.deleteTask(createdTaskUid);
      } catch (ExchangeGeneralException e1) {
     	 e1.printStackTrace();
      }
  }
  
  
  /**
   * Turns on meeting requests for this service, then creates a half-hour event with an organizer
   * and four attendees, two required and two optional, and sends it through sendMeetingInvitation.
   */
  public static void addEventWithMeetingRequestsExample() throws ExchangeGeneralException {
	  System.out.println("============= addEventWithMeetingReqsExample start. ==========");

	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

	  String organizerEmail = "test1@domain1.com";
	  String attendee1Email = "test2@domain1.com";
	  String attendee2Email = "test3@domain1.com";
	  // This is set on this service instance before sendMeetingInvitation. Each example builds its own
	  // service, so the setting never carries over to other examples.
	  myExchangeService.setSendMeetingRequests(true);

	  SimpleDateFormat fmt = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
      Date startDate = null;
      Date endDate = null;
      try {
    	  startDate = fmt.parse("2008-07-23 21:00:00");
    	  endDate = fmt.parse("2008-07-23 21:30:00");
      } catch (ParseException e1) {
    	  e1.printStackTrace();
      }
      
	  ExchangeEventDTO exchangeEventDTO = new ExchangeEventDTO();
	  ExchangeEventAttendeeDTO organizerDTO = new ExchangeEventAttendeeDTO();
	  organizerDTO.setEmailAddr(organizerEmail);
	  // setFrom takes the attendee DTO, while setOrganizer just below takes only its address
	  // string.
	  exchangeEventDTO.setFrom(organizerDTO);
	  // same as from
	  exchangeEventDTO.setOrganizer(organizerDTO.getEmailAddr());
	  ExchangeEventAttendeeDTO attendeeDTO = new ExchangeEventAttendeeDTO();
	  attendeeDTO.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED); 
	  attendeeDTO.setEmailAddr("nobody1@nowhere.com");
	  attendeeDTO.setDisplayName("nobody1");
	  exchangeEventDTO.addTo(attendeeDTO);
	  ExchangeEventAttendeeDTO attendeeDTO2 = new ExchangeEventAttendeeDTO();
	  attendeeDTO2.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED); 
	  attendeeDTO2.setEmailAddr(attendee1Email);
	  exchangeEventDTO.addTo(attendeeDTO2);
	  ExchangeEventAttendeeDTO attendeeDTO3 = new ExchangeEventAttendeeDTO();
	  attendeeDTO3.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL); 
	  attendeeDTO3.setEmailAddr(attendee2Email);
	  exchangeEventDTO.addTo(attendeeDTO3);
	  ExchangeEventAttendeeDTO attendeeDTO4 = new ExchangeEventAttendeeDTO();
	  attendeeDTO4.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL); 
	  attendeeDTO4.setEmailAddr("nobody2@nowhere.com");
	  attendeeDTO4.setDisplayName("nobody2");
	  exchangeEventDTO.addTo(attendeeDTO4);
	  exchangeEventDTO.setSubject("test event1");
	  exchangeEventDTO.setLocation("test location1");
	  exchangeEventDTO.setDescription("test description");
	  exchangeEventDTO.setStartDate(startDate);
	  exchangeEventDTO.setEndDate(endDate);
	  exchangeEventDTO.setImportance(ExchangeEventDTO.IMPORTANCE_HIGH);

	  // The busy status is given as text.
	  exchangeEventDTO.setBusyStatus("Busy");
	  // NoClassDefFoundError is an Error, not an exception, so it needs its own catch. Catching it
	  // lets the example print its final line even when a class the send needs is missing at run
	  // time.
	  try {
		  myExchangeService.sendMeetingInvitation(exchangeEventDTO);
	  } catch (NoClassDefFoundError e) { 
		  e.printStackTrace();
		  System.out.println("you probelby missing the optional package,");
		  System.out.println("download from: http://downloads.example/optional1.1.zip");
	  }
	  System.out.println("look at: " + startDate  + " events to see that the event was added.");
  }
  
  /**
   * Turns on attachment loading and reads emails since a literal time, passing 100 as the last
   * argument. For every email flagged as a meeting request it prints the meeting fields and calls
   * acceptMeetingRequest on it; ordinary emails only have their subject printed.
   */
  public static void acceptMeetingRequestsExample() throws ExchangeGeneralException {
	  System.out.println("============== acceptMeetingExample() start ===========");		  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeConnector myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
	  
	  SimpleDateFormat fmt = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
      Date startDate = null;

      try {
    	  startDate = fmt.parse("2007-01-25 06:00:00");  	  	  
      } catch (ParseException e1) {
    	  e1.printStackTrace();
      }
      
      int numOfEmails2Process = 100; 
      
      // Set before getEmails, so the flag is already in effect when the list is read.
      myExchangeService.setIncludeAttachments(true);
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

  /**
   * Reads emails from a folder in the public store, reached through an empty service name and the
   * mailbox name public, and prints the header fields and read flag of each.
   */
  public static void getEmailsExample3() throws ExchangeGeneralException {
	  System.out.println("============== getEmailsExample() start ===========");		  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, "", useSsl, "public");
      // The folder name is URL-encoded, with %20 standing for the space.
      myExchangeService.setEmailFolder("public%20email");
	  SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Date startDate = null;
      try {
    	  startDate = fmt.parse("2007-10-03 17:00:00");
      } catch (ParseException e1) {
    	  e1.printStackTrace();
      }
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

  /**
   * Prints the id, type, URL and name of every folder from getFolders. For a folder named exactly
   * emails_test, it also fetches and prints that folder's direct subfolders; deeper levels are not
   * listed.
   */
  public static void listFoldersExample() throws ExchangeGeneralException {
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
  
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
     	 // Subfolders are requested by the parent's URL, not its name, and only this one named
     	 // folder triggers the extra request.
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
  
  
  /**
   * Reads events in a fifteen-hour window, passing 5 as the third argument, after setting the
   * domain on the service, and prints a summary line for each field of each event.
   */
  public static void getEventsExample() throws ExchangeGeneralException  {
	 
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
	  SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	  Date startDate = null;
	  Date endDate = null;
	  try {
		  startDate = formatter.parse("2008-02-27 06:00:00");
		  endDate = formatter.parse("2008-02-27 21:00:00");
	  } catch (ParseException e) {
		  e.printStackTrace();
	  }

	  // The domain is set on this instance before getEvents so that it applies to that call.
	  myExchangeService.setDomain(domain);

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
		  System.out.println("event " + i + " importance (0-> low, 1-> normal, 2->high): " + ((ExchangeEventDTO)eventsAl.get(i)).getImportance());
	  }

  }

  /**
   * Creates a contact with a single category and stores its id in contactUid. The first name and
   * the id each call currentTimeMillis separately, so the two numbers can differ by a millisecond.
   */
  public static void addContactWithCategoriesExample() throws ExchangeGeneralException {

	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

	  ExchangeContactDTO exchangeContactDTO = new ExchangeContactDTO();
	  exchangeContactDTO.setFirstName("cat1 " + System.currentTimeMillis());
	  exchangeContactDTO.setLastName("last");
	  exchangeContactDTO.setEmail("cat@mail.example"); 
	  contactUid = System.currentTimeMillis() + "";
	  exchangeContactDTO.setUniqueIdForUrl(contactUid);
		  
	  Vector categoriesVectorCard1 = new Vector();
	  categoriesVectorCard1.add("Gifts");
	  exchangeContactDTO.setCategories(categoriesVectorCard1);

	  System.out.println("Adding contact: " + contactUid);
	  myExchangeService.createContact(exchangeContactDTO);  
	  System.out.println("look at the contact list to see that the contact is added.");
  }
  
   /**
    * Creates a one-hour event under a client-chosen id and reads it back by that id. It then
    * changes the description and clears start and end on the fetched DTO before calling
    * updateEvent.
    */
   public static void createEventGetItByIdAndUpdateExample() throws ExchangeGeneralException {	 
	  System.out.println("======================= createEventGetItByIDAndUpdateIt start =================");	
	  
	  ExchangeServiceFactory myExchangeServiceFactory = new ExchangeServiceFactory();
	  ExchangeService myExchangeService = null;
	  
	  myExchangeService = myExchangeServiceFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);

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
	  
	  // The id is chosen on the client side and reused unchanged for getEventByUid, so creating and
	  // fetching refer to the same event.
	  String eventId = System.currentTimeMillis() + ""; 
	  ExchangeEventDTO exchangeEventDTO = new ExchangeEventDTO();
	  exchangeEventDTO.setUniqueIdForUrl(eventId);
	  exchangeEventDTO.setSubject("alex test event");
	  exchangeEventDTO.setDescription("my test event");
	  exchangeEventDTO.setStartDate(startDate);
	  exchangeEventDTO.setEndDate(endDate);
	  exchangeEventDTO.setImportance(ExchangeEventDTO.IMPORTANCE_HIGH);
	  exchangeEventDTO.setLocation("location");
	  myExchangeService.sendMeetingInvitation(exchangeEventDTO);
	  System.out.println("======== Event Added =========");
	  
	  ExchangeEventDTO retExchangeEventDTO = myExchangeService.getEventByUid(eventId);
	  System.out.println("======== Event retrieved by Id =========");
	  System.out.println("get startDate: " + retExchangeEventDTO.getStartDate());
	  retExchangeEventDTO.setDescription("my test event updated");
	  // With both dates nulled on the fetched copy, the DTO that is sent carries the new
	  // description and no start or end values.
	  retExchangeEventDTO.setStartDate(null);
	  retExchangeEventDTO.setEndDate(null);
	  myExchangeService.updateEvent(retExchangeEventDTO);
	  System.out.println("======== Event updated =========");  
	  System.out.println("======================= createEventGetItByIDAndUpdateIt end =================");
	  
  }

  



	/**
	 * Logs in as "test2" but opens the "test1" mailbox in the given domain.
	 */
	public static void printContacts2() throws ExchangeGeneralException{
		
		// The service is created with the login and mailbox named in the comment above, and the
		// domain is set on it before the first request.
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		ExchangeConnector connector = null;
		connector  = connectorFactory.getExchangeService(serverAddress, "test2", password, serviceName, useSsl, "test1"); 	
		connector.setDomain(domain);
		// Each element is cast to ExchangeContactDTO, and only id, uid, the three name parts and
		// the email are printed.
		ArrayList contactsArrayList = connector.getContacts();
		
		ExchangeContactDTO contact = null;
		
		for (int i = 0; i < contactsArrayList.size(); i++) {
			contact = (ExchangeContactDTO) contactsArrayList.get(i);
			
			System.out.println("contact.getUniqueIdForUrl(): "+ contact.getUniqueIdForUrl());
			System.out.println("contact.getExchangeId(): "+ contact.getUid());
			System.out.println("contact.getFirstName(): "+ contact.getFirstName());
			System.out.println("contact.getLastName(): "+ contact.getLastName());
			System.out.println("contact.getMiddleName(): "+ contact.getMiddleName());
			System.out.println("contact.getEmail(): "+ contact.getEmail());
			
			System.out.println("");
			
		}
		
			
	}
   
	/**
	 * create new mail and add an attachments
	 * @throws ExchangeGeneralException 
	 */
	public static void sendEmailWithAttachments() throws ExchangeGeneralException {
		// Builds an email with two attachments and sends it with sendEmail. The first attachment
		// is read from a file path and the second from an open input stream.
		System.out.println("============== sendEmailWithAttachmentsExample() start ===========");
		String email = "test1@domain1.com";
		//create connector
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		ExchangeConnector connector = null;
		connector  = connectorFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	

		// The drafts folder name is set on the connector before sendEmail. This is the only
		// example here that calls setDraftsFolderName.
		connector.setDraftsFolderName("drafts");
		
		ExchangeEmailDTO  newMail = new ExchangeEmailDTO();
		
		newMail.setUniqueIdForUrl(""+System.currentTimeMillis());
		newMail.setSubject("test email for send");
		newMail.setBody("test body for send");
		
		// add 1. attachment
		AttachmentDTO attachment = new AttachmentDTO();
		// The attachment's name and the path it is read from are set separately, and here the name
		// differs from the file at that path.
		attachment.setName("ExchangeConnectorExamples.java");
		attachment.setPath("src/main/java/ExchangeExamples.java");
		newMail.AddAttachemt(attachment);
		
		 // add 2. attachment
		 AttachmentDTO attachment2 = new AttachmentDTO();
		 attachment2.setName("1.png");

		 FileInputStream contentStream = null;
		 try {
			 // The system property jec.file overrides the sample image path.
			 // countContactsWithKeystore and countContactsWithLog4j read the same property for
			 // their own files, so one -Djec.file value feeds all three.
			 File file = new File(System.getProperty("jec.file", "samples/1.png"));
			 contentStream = new FileInputStream(file);
		 } catch (FileNotFoundException e1) {
			 // If the file is missing, the error is printed and contentStream stays null, and that
			 // null is what the attachment then receives.
			 e1.printStackTrace();
		 }
		 attachment2.setInputStreamContent(contentStream);
		 newMail.AddAttachemt(attachment2);
		 
		newMail.setFrom(email);
		newMail.setTo("test2@domain1.com");
		newMail.setCc("test3@domain1.com");
		
		connector.sendEmail(newMail);
		
		System.out.println("============== sendEmailWithAttachmentsExample() end ============");
	}
	
	
    /**
     * this example calls getContacts() from connector
     */
    public static void printContactUserDefinedFields()  throws ExchangeGeneralException {
        //Create connector
        ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
        // Sets the domain and a one-entry list of extra property names on the connector before
        // getContacts. It then prints each contact's email and every entry of its user-defined
        // field map.
        ExchangeConnector connector = null;
        connector  = connectorFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName); 
        connector.setDomain(domain);
        
        // set user defined fields list
        ArrayList userDefinedFields = new ArrayList();
        userDefinedFields.add("testUserDefined1");
        // This property name is the key that updateContactUserDefinedFieldExample writes. In run
        // that example comes just before this one, so a matching contact has a value to print.
        connector.setExtraProperties(userDefinedFields);
        
        ArrayList contactsArrayList = connector.getContacts();
        ExchangeContactDTO contact = null;
        for (int i = 0; i < contactsArrayList.size(); i++) {
            contact = (ExchangeContactDTO) contactsArrayList.get(i);
           
            System.out.println("contact.getEmail(): "+ contact.getEmail());
            
            HashMap userDefinedFieldsMap = contact.getUserDefinedFields();
            if (userDefinedFieldsMap.size() > 0){
        		for (Iterator iter = userDefinedFieldsMap.keySet().iterator(); iter.hasNext();) {
    				Object key = iter.next();
    				// Each value is printed through toString, so values that are not strings print
    				// their string form.
    				String value = userDefinedFieldsMap.get(key).toString();
    				System.out.println("user defined field name:"+key);
    				System.out.println("user defined field value:"+value);
    				
    			}
            }
            
            System.out.println("");
            
        }
    
    }

	

	
	/**
	 * Creates a service with the seven-argument factory method, whose extra argument is true, and
	 * makes one getContacts call whose result is discarded. Success means the call returned
	 * without throwing.
	 */
	public static void testConnection()  throws ExchangeGeneralException
	{
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		  ExchangeConnector connector  = null;
		connector  = connectorFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName, true); 	
		connector.getContacts();
		
	}

	/**
	 * Creates a one-hour event, then lists events over a wider window with 1000 as the third
	 * argument and prints their ids and subjects. The new event lies inside that window.
	 */
	public static void createAndListEvents() throws ExchangeGeneralException{
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		ExchangeConnector connector  = null;
		connector  = connectorFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = formatter.parse("2008-10-22 11:00:00");
			endDate = formatter.parse("2008-10-22 12:00:00");
			
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		//create event
		ExchangeEventDTO event = new ExchangeEventDTO();
		String eventUniqueIdForURL = ""+System.currentTimeMillis();
		System.out.println("!!!!!!!!!!!!!!!!eventUniqueIdForURL: "+ eventUniqueIdForURL);
		event.setUniqueIdForUrl(eventUniqueIdForURL);
		event.setSubject("test event");
		event.setDescription("my test event");
		event.setStartDate(startDate);
		event.setEndDate(endDate);
		event.setImportance(ExchangeEventDTO.IMPORTANCE_HIGH);
		event.setLocation("test location");
		//add the event
		connector.sendMeetingInvitation(event);
		
		System.out.println("look at: " + startDate + " events to see that the event was added.");
		
		//get events by date range
		Date findStartDate = null;
		Date findEndDate = null;
		try {
			// The search runs from 11:00 two days before the event to 12:00 the day after, so the
			// event's 11:00 to 12:00 slot sits inside it.
			findStartDate = formatter.parse("2008-10-20 11:00:00");
			findEndDate = formatter.parse("2008-10-23 12:00:00");
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		System.out.println("getting events from startDate: " + findStartDate + " to endDate: " +findEndDate);
		
		//get the events between the given dates
		ArrayList eventsArrayList = connector.getEvents(findStartDate, findEndDate, 1000);
		
		for (int i = 0; i < eventsArrayList.size(); i++) {
			System.out.println("event "+ i +" getUniqueIdForUrl: " + ((ExchangeEventDTO)eventsArrayList.get(i)).getUniqueIdForUrl());
			System.out.println("event "+ i +" subject: " + ((ExchangeEventDTO)eventsArrayList.get(i)).getSubject());
		}
		
	}
	
	/**
	 * Reads emails from the inbox since a literal time, passing 10 as the last argument. For the
	 * first email only, it sends a small DTO back through updateEmail with isRead set to false.
	 */
	public static void createEmailInFolder() throws ExchangeGeneralException{

		System.out.println("============== createEmailInFolderExample() start ===========");
		
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		ExchangeConnector connector = null;
		connector  = connectorFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	
		
		connector.setEmailFolder("inbox");
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		try {
			startDate = formatter.parse("2008-02-19 13:00:00");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		ArrayList emailsArrayList = connector.getEmails(startDate, null, null, 10);
		
		System.out.println("emailsArrayList.size() : " + emailsArrayList.size() );
		
		for (int i = 0; i < emailsArrayList.size(); i++) {
			ExchangeEmailDTO email = (ExchangeEmailDTO)emailsArrayList.get(i);
			
			// Only index zero is acted on; the loop passes over the rest without doing anything.
			if (i==0) {
				System.out.println("updating email: "+ email.getUniqueIdForUrl() +" " +email.getSubject()) ;
				
				// A fresh DTO carries only the id and URL of the existing email plus the read
				// flag. Only these values are set before updateEmail.
				ExchangeEmailDTO  newMail = new ExchangeEmailDTO();
				newMail.setUniqueIdForUrl(email.getUniqueIdForUrl());
				newMail.setUrl(email.getUrl());
				newMail.setIsRead(false);
		
		
				//create or update the mail
				
				connector.updateEmail(newMail);
				System.out.println("email: "+ newMail.getUniqueIdForUrl() +" create or updated, check the folder: " +connector.getEmailFolder()) ;
			}
			
		}
		
		
	
		System.out.println("============== createEmailInFolderExample() end ============");
	}
	
	/**
	 * Lists events over a window of about thirteen months, passing 5 as the third argument. For
	 * the first event it prints the uid and subject and passes that uid to getEventsByUid.
	 */
	public static void getEventByUid() throws ExchangeGeneralException{
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		ExchangeConnector connector = null;
		connector  = connectorFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date findStartDate = null;
		Date findEndDate = null;
		
		
		try {
			// The single-digit month still parses, since SimpleDateFormat reads the numeric field
			// up to the next literal separator.
			findStartDate = formatter.parse("2008-9-20 06:00:00");
			findEndDate = formatter.parse("2009-10-21 21:00:00");
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		System.out.println("getting events from startDate: " + findStartDate + " to endDate: " + findEndDate);
		//get the events between the given dates
		ArrayList eventsArrayList = connector.getEvents(findStartDate, findEndDate, 5);
		
		for (int i = 0; i < eventsArrayList.size(); i++) {
			if (i==0) {
				System.out.println("getting event uid: "+((ExchangeEventDTO)eventsArrayList.get(i)).getUid());
				System.out.println("original event subject: "+((ExchangeEventDTO)eventsArrayList.get(i)).getSubject());
				
				String uid = ((ExchangeEventDTO)eventsArrayList.get(i)).getUid();
				System.out.println("========= using uid: "+ uid + " to get the event. ========");
				
				connector.getEventsByUid(uid);
				System.out.println("===========================================================");
				System.out.println("event getSubject: "+((ExchangeEventDTO)eventsArrayList.get(i)).getSubject());
			}
		}
		
	}

	/**
	 * Creates a folder at a path built from a literal first segment, the mailbox name and
	 * testfolder3, passing 0 as the second argument. With mailboxName test1 the path is
	 * /Exchange/test1/testfolder3. The first segment is the literal Exchange, which equals the
	 * default serviceName.
	 */
	public static void createFolder() throws ExchangeGeneralException{
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		ExchangeConnector connector = null;
		connector  = connectorFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	
		connector.createFolder("/Exchange/" + mailboxName + "/testfolder3",0);
		
	}
	
	/**
	 * Saves the first attachment of the first email with attachments to the file system.
	 */
	public static void getEmailAttachments() throws ExchangeGeneralException{
		
		// Reads emails received since a literal time. For the first email that has attachments, it
		// downloads them and saves the first one under its own name in the working directory. If
		// that attachment's path ends in EML or eml, it is also fetched and printed as an email.
		// Later emails with attachments are only listed.
		System.out.println("============== getAttachmensExample() start ===========");
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		ExchangeConnector connector = null;
		connector  = connectorFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	
	
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		try {
			startDate = formatter.parse("2007-03-02 13:00:00");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// getEmailsSince takes only the start time, unlike the four-argument getEmails used in
		// other examples.
		ArrayList emailsArrayList = connector.getEmailsSince(startDate);
	
		System.out.println("emailsArrayList.size() : " + emailsArrayList.size() );
		// Cleared after the first download, so at most one email's attachments are fetched per
		// run.
		boolean getAttachments = true;
		for (int i = 0; i < emailsArrayList.size(); i++) {
			ExchangeEmailDTO email1 = (ExchangeEmailDTO)emailsArrayList.get(i);
			System.out.println("email1.getUrl(): " + email1.getUrl());
			System.out.println("email1.hasAttachment(): " +email1.hasAttachment());
			
			//now get the attachments
			if (email1.hasAttachment() && getAttachments) {
				
				System.out.println("getting attachments for: " +email1.getUrl());
				AttachmentDTO[] attachments = connector.getAttachments(email1.getUrl()); 
				getAttachments = false;
				//save first attachment file to file system
				String attachmentName = attachments[0].getName();
				byte[] attchmentByteData = attachments[0].getByteData();
				System.out.println("attachments[0].getName(): "+ attachments[0].getName());
				System.out.println("attachments[0].getByteData().length: "+ attchmentByteData.length);
				try {
					// attachmentFile throws IOException for a name that resolves outside the
					// working directory. The catch below then prints the error instead of writing
					// a file.
					File f = attachmentFile(attachmentName);
					FileOutputStream fos = new FileOutputStream(f);
					fos.write(attchmentByteData);
					System.out.println("saved attachment to file system successfully." +f.getAbsolutePath());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				String attachmentPath = attachments[0].getPath();
				// Only these two casings match, so a path ending in Eml matches neither and is not
				// fetched as an email.
				if (attachmentPath.endsWith("EML") || attachmentPath.endsWith("eml")) {
					
					System.out.println("attachments[0].getPath(): " + attachments[0].getPath());
					System.out.println("handling msg attachment case (email attachment)");
					// The attachment path is handed to getEmailById, so an attached message is
					// read back as an email of its own.
					ExchangeEmailDTO emailAttachment = connector.getEmailById(attachmentPath);
					System.out.println("emailAttachment.getSubject(): "+emailAttachment.getSubject());
					System.out.println("emailAttachment.getBody(): "+emailAttachment.getBody());
					System.out.println("emailAttachment.getUid(): "+emailAttachment.getUid());
				}
				
				
				

			}
			System.out.println("");
			
		}
		System.out.println("============== getEmailAttachmensExample() end ============");		
		
	
	}
	
	/**
	 * Saves the first attachment of the first event with attachments to the file system.
	 */
	public static void getEventAttachments() throws ExchangeGeneralException{
		
		// Lists events in a fifteen-hour window and requests each event's attachments in turn
		// until one has any. That event's first attachment is saved into the working directory,
		// and later events are only listed.
		System.out.println("============== getEventAttachmensExample() start ===========");
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		ExchangeConnector connector  = null;
		connector  = connectorFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date findStartDate = null;
		Date findEndDate = null;
		try {
			findStartDate = formatter.parse("2008-10-23 06:00:00");
			findEndDate = formatter.parse("2008-10-23 21:00:00");
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		System.out.println("getting events from startDate: " + findStartDate + " to endDate: " +findEndDate);
		
		//get the events between the given dates
		ArrayList eventsArrayList = connector.getEvents(findStartDate, findEndDate);
		ExchangeEventDTO event1 = null;
		// Unlike the email example, this flag is cleared only once attachments are found. For
		// example, with events A without attachments and B and C with them, A prints No
		// Attachments, B is saved, and C is only listed.
		boolean getAttachments = true;
		for (int i = 0; i < eventsArrayList.size(); i++) {
			event1 = (ExchangeEventDTO)eventsArrayList.get(i);
			System.out.println("event "+ i +" getUniqueIdForUrl: " + event1.getUniqueIdForUrl());
			System.out.println("event "+ i +" uid: " + event1.getUid());
			
			//now get the attachments
			if (getAttachments) {
				
				System.out.println("getting attachments for: " +event1.getUrl());
				AttachmentDTO[] attachments = connector.getAttachments(event1.getUrl()); 
				// Both a null result and an empty array count as no attachments.
				if (attachments != null && attachments.length > 0) {
					//save first attachment file to file system
					String attachmentName = attachments[0].getName();
					byte[] attchmentByteData = attachments[0].getByteData();
					System.out.println("attachments[0].getName(): "+ attachments[0].getName());
					System.out.println("attachments[0].getByteData().length: "+ attchmentByteData.length);
					getAttachments = false;
					try {
						File f = attachmentFile(attachmentName);
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(attchmentByteData);
						System.out.println("saved attachment to file system successfully.");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("No Attachments");
				}
			}

			System.out.println("");
			

		}
		
	
		System.out.println("============== getEventAttachmensExample() end ============");		

	}
	
	/**
	 * Applies the same first-with-attachments pattern as getEventAttachments to the contact list.
	 * Each contact's attachments are requested until one contact has any, and that contact's first
	 * attachment is saved in the working directory.
	 */
	public static void getContactAttachments() throws ExchangeGeneralException{
		
		
		System.out.println("============== getEventAttachmensExample() start ===========");
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		ExchangeConnector connector = null;
		connector  = connectorFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	

		ArrayList contactsArrayList = connector.getContacts();
		ExchangeContactDTO contact = null;
		boolean getAttachments = true;
		for (int i = 0; i < contactsArrayList.size(); i++) {
			contact = (ExchangeContactDTO)contactsArrayList.get(i);
			System.out.println("event "+ i +" getUniqueIdForUrl: " + contact.getUniqueIdForUrl());
			
			//now get the attachments
			if (getAttachments) {
				
				System.out.println("getting attachments for: " +contact.getUrl());
				AttachmentDTO[] attachments = connector.getAttachments(contact.getUrl()); 
				if (attachments != null && attachments.length > 0) {
					//save first attachment file to file system
					String attachmentName = attachments[0].getName();
					byte[] attchmentByteData = attachments[0].getByteData();
					System.out.println("attachments[0].getName(): "+ attachments[0].getName());
					System.out.println("attachments[0].getByteData().length: "+ attchmentByteData.length);
					getAttachments = false;
					try {
						File f = attachmentFile(attachmentName);
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(attchmentByteData);
						System.out.println("saved attachment to file system successfully.");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("No Attachments");
				}
			}

			System.out.println("");
			

		}
		
	
		System.out.println("============== getEventAttachmensExample() end ============");		

	}
	
	
	/**
	 * Applies the same first-with-attachments pattern to the task list. Tasks are asked for
	 * attachments in order until one has any, its first attachment is written to the working
	 * directory, and the remaining tasks only print their ids.
	 */
	public static void getTaskAttachments() throws ExchangeGeneralException{
		
		
		System.out.println("============== getTaskAttachmensExample() start ===========");
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		ExchangeConnector connector = null;
		connector  = connectorFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName);
		ArrayList tasksArrayList = connector.getTasks();
		ExchangeTaskDTO task = null;
		boolean getAttachments = true;
		for (int i = 0; i < tasksArrayList.size(); i++) {
			task = (ExchangeTaskDTO)tasksArrayList.get(i);
			System.out.println("task "+ i +" getUniqueIdForUrl: " + task.getUniqueIdForUrl());
			System.out.println("task "+ i +" uid: " + task.getUid());
			
			//now get the attachments
			if (getAttachments) {
				
				System.out.println("getting attachments for: " + task.getUrl());
				AttachmentDTO[] attachments = connector.getAttachments(task.getUrl());
				if (attachments != null && attachments.length > 0) {
					//save first attachment file to file system
					String attachmentName = attachments[0].getName();
					byte[] attchmentByteData = attachments[0].getByteData();
					System.out.println("attachments[0].getName(): "+ attachments[0].getName());
					System.out.println("attachments[0].getByteData().length: "+ attchmentByteData.length);
					getAttachments = false;
					try {
						File f = attachmentFile(attachmentName);
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(attchmentByteData);
						System.out.println("saved attachment to file system successfully.");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("No Attachments");
				}
			}

			System.out.println("");
			

		}
		
	
		System.out.println("============== getTaskAttachmensExample() end ============");		

	}
	
	
	/**
	 * Resolves an attachment name against the canonical working directory and returns the file
	 * only if it stays inside that directory. getCanonicalFile removes . and .. segments and
	 * resolves symbolic links. Path.startsWith compares whole name elements, so a base of
	 * /work/dir accepts /work/dir/a.png but rejects /work/dirx/a.png. A name such as ../a.png
	 * resolves to the parent directory and triggers the IOException.
	 */
	private static File attachmentFile(String attachmentName) throws IOException {
		// new File("") denotes the current working directory, and its canonical form is that
		// directory's absolute path.
		File base = new File("").getCanonicalFile();
		File target = new File(base, attachmentName).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("Attachment name resolves outside the working directory: " + attachmentName);
		}
		return target;
	}
	
	/**
	 * Lists emails since a literal time and, for the first one, looks it up again by its uid
	 * through getEmailsByQuery. It prints the subject, uid and last-modified date of the first
	 * result.
	 */
	public static void getEmailByUid() throws ExchangeGeneralException{
		
		System.out.println("============== getEmailByUidExample() start ===========");
		
		ExchangeServiceFactory connectorFactory = new ExchangeServiceFactory();
		ExchangeConnector connector = null;
		connector  = connectorFactory.getExchangeService(serverAddress, userName, password, serviceName, useSsl, mailboxName); 	
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		try {
			startDate = formatter.parse("2008-07-19 13:00:00");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		ArrayList emailsArrayList = connector.getEmailsSince(startDate);
	
		System.out.println("emailsArrayList.size() : " + emailsArrayList.size() );
		for (int i = 0; i < emailsArrayList.size(); i++) {
			ExchangeEmailDTO email1 = (ExchangeEmailDTO)emailsArrayList.get(i);
			System.out.println("email1.getSubject(): " + email1.getSubject());
			System.out.println("email1.getUid(): " + email1.getUid());
			
			if (i==0) {
				ArrayList emailArrayList = connector.getEmailsByQuery(email1.getUid());
				// Only element zero of the query result is read.
				ExchangeEmailDTO email2 = (ExchangeEmailDTO)emailArrayList.get(0);
				System.out.println("email2.getSubject(): " + email2.getSubject());
				System.out.println("email2.getUid(): " + email2.getUid());
				System.out.println("email2.getLastModifiedDate(): " + email2.getLastModifiedDate());
			}
			System.out.println("");
			
		}
		System.out.println("============== getEmailByUidExample() end ============");		
	}

	/**
	 * Reads a page of emails received in a three-day window through getEmailsPaged, passing 0 and
	 * 9 as the paging arguments, and prints the subject and uid of each.
	 */
	public static void getEmailsUsingRangeExample3()
			throws ExchangeGeneralException {
		System.out
				.println("============== getEmailsUsingRangeExample() start ===========");
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = formatter.parse("2008-03-05 00:00:00");
			endDate = formatter.parse("2008-03-08 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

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

	/**
	 * Searches emails over a window of about twenty-two months and prints the subject and uid of
	 * each result. The call passes three null filters, paging arguments 0 and 9, 1000 as the next
	 * number, and a descending-date sort order.
	 */
	public static void getEmailsInRangeSortedExample()
			throws ExchangeGeneralException {
		System.out
				.println("============== getEmailsUsingRangeWithSortExample() start ===========");
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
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
		
		// The arguments in order are start, end, three nulls, 0, 9, 1000 and the sort order.
		// searchEmailsBySubjectExample calls the same method with null dates and a text in the
		// fifth position.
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

	/**
	 * Calls searchEmails with every argument null or -1 except the text test in the fifth
	 * position, and with no sort order. It prints the subject and uid of each result.
	 */
	public static void searchEmailsBySubjectExample()
			throws ExchangeGeneralException {
		System.out
				.println("============== getEmailsUsingRangeWithSortExample() start ===========");
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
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

	/**
	 * Reads events in a fifteen-hour window from a calendar folder two levels below the top
	 * calendar folder, and prints the id, uid and subject of each.
	 */
	public static void getCalendarEventsExample(
			) throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);
		// The folder name is set on this service instance before getEvents. Other examples
		// create fresh services and do not inherit it.
		exService.setCalendarFolder("Calendar/calendarTest/sub");

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = formatter.parse("2008-04-30 06:00:00");
			endDate = formatter.parse("2008-04-30 21:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println("getting events from startDate: " + startDate
				+ " to endDate: " + endDate);
		ArrayList events = exService.getEvents(startDate, endDate);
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

	/**
	 * Creates a one-hour event under a new id stored in lastEventUid and fetches it back by that
	 * id to learn its URL. It passes that URL and a default RecurrenceDefaults object to
	 * addAttachment, then fetches the event again and prints its rule if it is now a recurrence
	 * master.
	 */
	public static void createAndUpdateEventExample()
			throws ExchangeGeneralException {

		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = formatter.parse("2008-11-13 11:00:00");
			endDate = formatter.parse("2008-11-13 12:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		ExchangeEventDTO event1 = new ExchangeEventDTO();
		lastEventUid = "" + System.currentTimeMillis();
		event1.setUniqueIdForUrl(lastEventUid);
		event1.setSubject("test event");
		event1.setDescription("my test event");
		event1.setStartDate(startDate);
		event1.setEndDate(endDate);
		event1.setReminderMinutesBeforeStart(15);
		event1.setReminderIsSet(true);
		event1.setImportance(ExchangeEventDTO.IMPORTANCE_HIGH);
		event1.setLocation("test location");
		exService.sendMeetingInvitation(event1);

		// This first fetch supplies the server URL, which the client-chosen id on its own does not
		// give.
		ExchangeEventDTO event2 = exService.getEventByUid(lastEventUid);
		RecurrenceDefaults recurrenceRule = new RecurrenceDefaults();
		exService.addAttachment(event2.getUrl(), recurrenceRule);

		// event2 was read before addAttachment, so a fresh read is needed to see the result of
		// that call.
		ExchangeEventDTO event3 = exService.getEventByUid(lastEventUid);
		if (event3.isRecurrenceMasterRecord())
			System.out
					.println("event3 is Reccurence master recored, event3.getRrule(): "
							+ event3.getRrule());
	}

	/**
	 * Takes the first contact from getContacts and reads it again through getContactFromFolder
	 * with its unique id and false, printing the id and email of both copies.
	 */
	public static void getContactByUidExample() throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		ArrayList contactsArrayList = exService.getContacts();
		if (contactsArrayList.size() > 0) {
			ExchangeContactDTO origContact = (ExchangeContactDTO) contactsArrayList
					.get(0);
			System.out.println("orig contact.getUniqueIdForUrl(): "
					+ origContact.getUniqueIdForUrl());
			System.out.println("orig contact.getEmail(): "
					+ origContact.getEmail());

			ExchangeContactDTO contact = exService.getContactFromFolder(origContact
					.getUniqueIdForUrl(), false);

			System.out.println("contact.getUniqueIdForUrl(): "
					+ contact.getUniqueIdForUrl());
			System.out.println("contact.getEmail(): " + contact.getEmail());
		}
	}

	/**
	 * Follows the same steps as getContactByUidExample, but starts from getPublicContacts and
	 * passes true as the second argument.
	 */
	public static void getContactsExample() throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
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

	/**
	 * For every contact whose email equals one literal address, replaces the user-defined fields
	 * with a one-entry map and sends the contact through updatePersonalContact. Every other
	 * contact prints a not-updated line.
	 */
	public static void updateContactUserDefinedFieldExample()
			throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		ArrayList contactsArrayList = exService.getContacts();
		for (int i = 0; i < contactsArrayList.size(); i++) {
			ExchangeContactDTO contact = (ExchangeContactDTO) contactsArrayList
					.get(i);
			// A contact without an email is not the one looked for.
			if("testUserDefined1@domain1.com".equals(contact.getEmail())) {
				// A new map replaces whatever user-defined fields the contact carried, so only
				// this one key is on the DTO that is sent.
				HashMap userDefinedFields = new HashMap();
				userDefinedFields.put("testUserDefined1", "13");
				contact.setUserDefinedFields(userDefinedFields);
				exService.updatePersonalContact(contact);
				System.out.println("look at the contact list to see that the contact was updated.");
			} else {
				System.out.println("contact was not updated.");
			}
		}
	}

	
	/**
	 * Lists events in a window of 39 days and 13 hours, passing a third time that lies inside that
	 * window as the last-modified bound. It prints each event's main fields, including the
	 * last-modified date.
	 */
	public static void getEventsModifiedSinceExample()
			throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		Date lastModifiedDate = null;
		try {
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
			System.out
					.println("event "
							+ i
							+ " LastModifiedDate: "
							+ ((ExchangeEventDTO) events.get(i))
									.getLastModifiedDate());
			System.out.println("");
		}
	}

	/**
	 * Reads the contacts returned by getContactsSince for one literal time and prints the same
	 * fields as listContacts, including the first category when a list is present.
	 */
	public static void getContactsModifiedSinceExample()
			throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date since = null;
		try {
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

			if (contact.getCategories() != null) {
				System.out.println("event " + i + " categories (the first one): "
						+ contact.getCategories().get(0));
			}
			System.out.println("");
		}
	}

	/**
	 * Reads contacts in two separate requests through getContactsRange, first with 0 and 2 and
	 * then with 3 and 4, and prints the names and email of each. Both bounds are passed as
	 * written, so what each range covers is up to getContactsRange.
	 */
	public static void getContactsInBulksExample()
			throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		System.out
				.println("=========================== First bulk ================");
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

	
	/**
	 * Calls searchEmailsUntil with every filter null, every number -1, a descending-date sort and
	 * one last-modified time. It prints the subject, received-date string, uid and last-modified
	 * date of each result.
	 */
	public static void getEmailsLastModifiedFilterExample()
		throws ExchangeGeneralException {

		System.out
				.println("============== getEmailsWithLastModifiedDateFilterExample() start ===========");
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
				password, serviceName, useSsl, mailboxName);

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		Date lastModifiedDate = null;
		try {
			startDate = formatter.parse("2007-03-05 00:00:00");
			endDate = formatter.parse("2010-01-08 00:00:00");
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


	/**
	 * Reads sorted events through getEventsSorted and prints the id, last-modified date, subject,
	 * description and location of each.
	 */
	public static void getEventsFilteredExample() throws ExchangeGeneralException {
		ExchangeServiceFactory factory = new ExchangeServiceFactory();
		ExchangeService exService = factory.getExchangeService(serverAddress, userName,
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
		// Sorted with SortOrder.sortAscendingCustom followed by SortOrder.dateReceivedProperty, over a
		// window from 2009-02-24 08:00 to 2009-03-12 21:00.
		ArrayList events = exService.getEventsSorted(startDate, endDate,
				new SortOrder(SortOrder.sortAscendingCustom,
						SortOrder.dateReceivedProperty));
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



	/**
	 * Reads all contacts through getContactsSorted and prints the ids, names, email, last-modified
	 * date and business postcode of each.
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
		
		// Contacts come back in ascending order of SortOrder.surnameProperty. Each element is
		// cast to ExchangeContactDTO.
		list = contactService.getContactsSorted(new SortOrder(SortOrder.sortAscendingCustom,
				SortOrder.surnameProperty));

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
	 * Changes mailbox options instead of reading data.
	 */
	public static void updateSignature()
			throws ExchangeGeneralException
	{

		// Sends an options command built from a prebuilt query string, then sets the signature
		// text. Both values are handed over already encoded, exactly as written, and nothing is
		// read back.
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService contactService = null;

		contactService = serviceFactory
				.getExchangeService(serverAddress, userName, password, serviceName,
						useSsl, mailboxName);
		
		// The three literals are joined into one query string; splitting them only keeps the
		// source line short.
		contactService.sendOptionsCommand("Cmd=options&http%3A%2F%2F" +
				"schemas.microsoft.com%2Fexchange%2F" +
				"autoaddsignature=0");
		
		contactService.setSignatureText("oof+first3%0D%0Anext+line");
	}
	
	
	/**
	 * Walks all contacts and keeps those whose content class equals the distribution-list
	 * constant. For each kept list, it prints the display name, email and member id of every
	 * member returned for that list's URL.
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

	/**
	 * Moves the first email from getEmails into the drafts folder by its URL and prints the URL
	 * that moveItem returns. With no emails, nothing happens.
	 */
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

		if (emailsArrayList.size() > 0)
		{
			ExchangeEmailDTO exchangeEmailDTO = (ExchangeEmailDTO) emailsArrayList.get(0);

			movedItemUrl = contactService
					.moveItem(exchangeEmailDTO.getUrl(),
							"drafts");

			System.out.println("movedItemUrl: " + movedItemUrl);
		}
	}

	/**
	 * Finds contacts through a PropertyCondition on the email-address property with one literal
	 * value, and prints their main fields and business postcode.
	 */
	public static void printContactsByEmail()
			throws ExchangeGeneralException
	{

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService contactService = null;

		contactService = serviceFactory
				.getExchangeService(serverAddress, userName, password, serviceName,
						useSsl, mailboxName);
		
		ArrayList list = contactService.findContacts(new PropertyCondition(PropertyCondition.emailAddressProperty,"a@a.com"));
		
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
	 * Reads the email list, then fetches the first email again by its URL through getEmailByUrl
	 * and prints the fetched copy rather than the list entry.
	 */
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

	/**
	 * Fetches the first email again by its unique id for URL through getEmailByUniqueId and prints
	 * the fetched copy, following the same steps as printEmailByUrl.
	 */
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
	 * Runs a galFind query after selecting the public contacts folder, and prints the account
	 * name, company, display name, email, office, phone and title of each result.
	 */
	public static void printGalFind()
			throws ExchangeGeneralException
	{
		ContactFields exchangeGalFindDTO;

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;

		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password,
						serviceName, useSsl, mailboxName);
						
		// setContactsFolder runs before galFind so that the search is made with the "public" setting.
		// Moved after the call, it would only affect later searches on this service.
		exchangeService.setContactsFolder("public");

		// The query is the literal fn=t, passed as written, and each result is cast to
		// ContactFields rather than to a contact DTO.
		ArrayList galFindArrayList = exchangeService.galFind("fn=t");

		for (int i = 0; i < galFindArrayList.size(); i++)
		{
			exchangeGalFindDTO = (ContactFields) galFindArrayList.get(i);

			System.out.println("galFindDTO.getAccountName(): " + exchangeGalFindDTO.getAccountName());
			System.out.println("galFindDTO.getCompany(): " + exchangeGalFindDTO.getCompany());
			System.out.println("galFindDTO.getDisplayName(): " + exchangeGalFindDTO.getDisplayName());
			System.out.println("galFindDTO.getEmail(): " + exchangeGalFindDTO.getEmail());
			System.out.println("galFindDTO.getOffice(): " + exchangeGalFindDTO.getOffice());
			System.out.println("galFindDTO.getTelephone(): " + exchangeGalFindDTO.getPhone());
			System.out.println("galFindDTO.getTitle(): " + exchangeGalFindDTO.getTitle());

			System.out.println("");
		}
	}

	/**
	 * Switches the email folder to Journal and prints the subject and uid of every email returned
	 * by the no-argument getEmails.
	 */
	public static void printJournalEmails()
			throws ExchangeGeneralException
	{
		ExchangeEmailDTO exchangeEmailDTO;

		System.out.println("============== getEmailsFromJournalExample() start ===========");

		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;

		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password,
						serviceName, useSsl, mailboxName);

		exchangeService.setEmailFolder("Journal");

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

	/**
	 * Lists events in a window of seven days and fifteen hours and returns early with a message
	 * when there are none. Otherwise it fetches every event sharing the first event's uid through
	 * getEventsByUid and prints their ids, start, recurrence flag and instance type.
	 */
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
		
		
		try {
			// The single-digit month is accepted, since the numeric field is parsed up to the next
			// hyphen.
			startDate = format.parse("2009-1-07 06:00:00");
			endDate = format.parse("2009-1-14 21:00:00");			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		System.out.println("getting events from startDate: " + startDate + " to endDate: " + endDate);
		
		ArrayList allEvents;

		allEvents = exchangeService.getEvents(startDate, endDate);
		
		// An empty list returns here, so allEvents.get(0) below always has an element to read.
		if(allEvents.size() == 0)
		{
			System.out.println("No events found");
			return;
		}


		System.out.println("getting event uid: " + ((ExchangeEventDTO)allEvents.get(0)).getUid());
		System.out.println("original event subject: " + ((ExchangeEventDTO)allEvents.get(0)).getSubject());

		String eventUid = ((ExchangeEventDTO)allEvents.get(0)).getUid();

		System.out.println("========= using uid: " + eventUid + " to get the events. ========");

		// The uid of the first listed event selects the whole list printed below.
		ArrayList events = exchangeService.getEventsByUid(eventUid);

		System.out.println("===========================================================");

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
	 * Reads tasks through getTasksDueFrom for one literal time and prints at most ten of them, or
	 * a single message when there are none.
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

	/**
	 * Looks up the first listed task again by its uid through getTaskByUid, and prints the uid and
	 * subject when a task comes back. A null result prints nothing.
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
	 * SortOrder.subjectProperty. The two -1 arguments are passed through to findTasks as given.
	 */
	public static void createTaskAndPrintTasks()
			throws ExchangeGeneralException
	{
		ExchangeServiceFactory serviceFactory = new ExchangeServiceFactory();
		ExchangeService exchangeService = null;

		exchangeService = serviceFactory.getExchangeService(serverAddress, userName, password,
						serviceName, useSsl, mailboxName);

		// The condition holds the subject text test task3. The create examples in this class use
		// test task4 and test task2, so the tasks they create do not carry that subject.
		PropertyCondition propertyCondition = new PropertyCondition(PropertyCondition.subjectProperty, "test task3");

		ArrayList allTasks = exchangeService.findTasks(propertyCondition, -1, -1, new SortOrder(SortOrder.sortAscendingCustom, SortOrder.subjectProperty));

		if (allTasks.size() > 0)
		{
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

    
    /**
     * An example for adding an event to the calendar.
     * 
     * @throws ExchangeGeneralException 
     * if there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void addEventExample() throws ExchangeGeneralException
    {
        // Opens the service with the shared settings. A time zone string is set on the service
        // further down, just before the event is sent.
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeService exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress, 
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
            startDate = sdf.parse("2009-06-19 13:00:00");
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
        // Stored in lastEventUid. In run this is the last example that sets the field, so any
        // later reader of lastEventUid addresses this event.
        exchangeEventDTO.setUniqueIdForUrl(lastEventUid);
        exchangeEventDTO.setSubject("test event");
        exchangeEventDTO.setDescription("<b>updated body<b> <br> next line");
        exchangeEventDTO.setStartDate(startDate);
        exchangeEventDTO.setEndDate(endDate);
        exchangeEventDTO.setReminderMinutesBeforeStart(15);
        exchangeEventDTO.setReminderIsSet(true);
        exchangeEventDTO.setImportance(ExchangeEventDTO.IMPORTANCE_HIGH);
        exchangeEventDTO.setLocation("test location");
        
        // -- setting the Time Zone
        String exchangeTimeZone = "GMT+06:00";
        // setTimeZone acts on the service only. The start and end above were already parsed by
        // SimpleDateFormat in the JVM's default zone and are not changed by this call.
        exDAO.setTimeZone(exchangeTimeZone);
        
        // -- adding the Event to the server.
        exDAO.sendMeetingInvitation(exchangeEventDTO);
        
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
        // Opens the service with the shared settings and reads the whole contact list before any
        // lookup by uid.
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeService exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        
        // -- getting the contacts list from the server.
        ArrayList contactsList = exDAO.getContacts();
        
        if (contactsList.size() > 0)
        {
            ExchangeContactDTO contact = (ExchangeContactDTO) contactsList.get(0);
            // The uid of the first listed contact is passed to getContactByUid. The two uids and
            // the display name are printed only when a contact comes back.
            ExchangeContactDTO contact2 = exDAO.getContactByUid(contact.getUid());
            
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
        // Opens the service with the shared settings. The same service is used for the create, the
        // two reads, the recurrence change and the exception update.
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeService exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress, 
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
        exchangeEventDTO.setImportance(ExchangeEventDTO.IMPORTANCE_HIGH);
        exchangeEventDTO.setLocation("test location");
        
        // -- adding the Event to the server.
        exDAO.sendMeetingInvitation(exchangeEventDTO);
        
        // -- getting the full event from the server
        ExchangeEventDTO event2 = exDAO.getEventByUid(lastEventUid);
        
        // -- updating the returned event to be a recurrence Event
        RecurrenceDefaults recurrenceRule = new RecurrenceDefaults();
        // The URL comes from the fetched event, since the event was created with only a
        // client-chosen id. The default RecurrenceDefaults object is passed with that URL to
        // addAttachment.
        exDAO.addAttachment(event2.getUrl(), recurrenceRule);
        
        // -- getting the full event
        ExchangeEventDTO event3 = exDAO.getEventByUid(lastEventUid);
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
            // The search window keeps the original 11:00 to 12:00 time of day but on a later day,
            // where an occurrence of the series is looked for. The exception is moved to 13:00 to
            // 14:00 on that same day.
            newStartDate = sdf.parse("2009-06-30 11:00:00");
            newEndDate = sdf.parse("2009-06-30 12:00:00");
            exceptionStartDate = sdf.parse("2009-06-30 13:00:00");
            exceptionEndDate = sdf.parse("2009-06-30 14:00:00");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        // -- getting a list of all the events on the server in the date range.
        ArrayList eventList = exDAO.getEvents(newStartDate, newEndDate);
        // -- looking for the first event with instance type 2.
        for (int i = 0; i < eventList.size(); i++)
        {
            ExchangeEventDTO newExceptionEvent = (ExchangeEventDTO) eventList.get(i);
            
            // Only an event whose type equals the recurring-instance constant is changed; masters,
            // single events and existing exceptions are skipped. If none is found, the loop ends
            // without any update.
            if (newExceptionEvent.getInstanceType() == ExchangeEventDTO.EVENT_INSTANCE_TYPE_INSTANCE_RECURRING)
            {
                System.out.println("Found an instance");
                System.out.println("============== updateing as recurrence exception start. =============");
                
                // -- setting the event to be a recurrence exception of the event
                //    recurrence master event.
                newExceptionEvent.setRecurrenceExceptionConf(true);
                // Subject and both dates are changed on the DTO returned by getEvents, so its
                // other fields go back as they were read.
                newExceptionEvent.setSubject("Rec Exception");
                newExceptionEvent.setStartDate(exceptionStartDate);
                newExceptionEvent.setEndDate(exceptionEndDate);
                
                // -- updating the new exception event as a recurrence Exception event.
                exDAO.updateEvent(newExceptionEvent);
                
                System.out.println("============== updateing as recurrence exception end. =============");
                // Stops after the first converted instance, so at most one exception is created
                // per run.
                break;
            }
        }
    }
    
    
    
    /**
     * This examples shows you how to init a connection with a keystore 
     * location to be used for ssl authentication.
     * Call the setPrivkeystoreFullPath(...) method and pass it the keystore location.
     * 
     * @throws ExchangeGeneralException ExchangeGeneralException. 
     */
    public static void countContactsWithKeystore() throws ExchangeGeneralException
    {
        // -- creating a connector
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        
        // -- setting the KeyStore Path.
        String keyStorePath = System.getProperty("jec.file", "c:/temp/privkeystore");
        // The keystore path is given to the factory before the connection is created below, so it
        // is already set when getExchangeService(...) runs.
        exchangeConnectorFactory.setPrivkeystoreFullPath(keyStorePath);
        
        ExchangeService exDAO = null;
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress, 
                                   userName, 
                                   password,
                                   serviceName,
                                   useSsl, 
                                   mailboxName);
        
        // The printed count is the size of the full contact list read over the connection that was
        // set up with the keystore path.
        ArrayList contactsList = exDAO.getContacts();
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
        // Opens the service with the shared settings; the contact is then looked up twice, once in
        // the list and once by its URL.
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeService exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        ArrayList addressBookArrayList = exDAO.getContacts();
        if (addressBookArrayList.size() > 0)
        {
            ExchangeContactDTO exchangeContactDTO = (ExchangeContactDTO) addressBookArrayList.get(0);
            System.out.println("orig contact.getUniqueIdForUrl(): " + 
                                exchangeContactDTO.getUniqueIdForUrl());
            System.out.println("orig contact.getEmail(): " + exchangeContactDTO.getEmail());
            
            // The second read goes through getContactByHref with the first contact's URL, so the
            // printed URL and email show what that lookup returns.
            ExchangeContactDTO exchangeContactDTO2 = exDAO.getContactByHref(exchangeContactDTO.getUrl());
            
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
        // Fetches one calendar item by a URL assembled on the client instead of one returned by
        // the server.
        System.out.println("=========== getEventByUrlExample start ===================");
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeService exDAO = null;
        // The URL is built from the host, service name and mailbox above.
        String eventUrl = (useSsl ? "https://" : "http://") + serverAddress + "/" + serviceName + "/" + mailboxName
            + "/calendar/{081A7920-359B-413C-8BD7-0704E874C7E3}.eml";
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        System.out.println("getting event by URL: " + eventUrl);
        // The URL goes to getEventByQuery. With useSsl true the scheme is https, followed by the
        // server address, service name, mailbox, the calendar segment and the braced id with an
        // .eml ending; with useSsl false the scheme is http.
        ExchangeEventDTO exchangeEventDTO = exDAO.getEventByQuery(eventUrl);
        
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
        // Opens the service with the shared settings and reads the task list before looking up a
        // single task by its URL.
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeService exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        ArrayList taskList = exDAO.getTasks();
        
        if (taskList.size() > 0)
        {
            ExchangeTaskDTO bean2 = (ExchangeTaskDTO) taskList.get(0);
            // The first task's URL is passed to getTaskByUrl, and the subject and id printed come
            // from the fetched copy.
            ExchangeTaskDTO task = exDAO.getTaskByUrl(bean2.getUrl());
            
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
     * Call the setLog4jPropFilePath(...) method of the factory and pass 
     * it the log4j properties file location.
     * 
     * @throws ExchangeGeneralException If there is a problem with the connection 
     * or the data, you would get an Exception.
     */
    public static void countContactsWithLog4j() throws ExchangeGeneralException
    {
        // -- creating a connector
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        
        // -- setting  the log4j properties file
        String log4jPropertiesFilePath = System.getProperty("jec.file", "c:/temp/log4j.properties");
        // This setLog4jPropFilePath(...) takes the log4j file path. It is called before the six-argument
        // getExchangeService(...) that creates the connection.
        exchangeConnectorFactory.setLog4jPropFilePath(log4jPropertiesFilePath);
        
        ExchangeService exDAO = null;
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress, userName, 
                                           password, serviceName,
                                           useSsl, mailboxName);
        
        // The call goes over the service created after the logging path was given to the factory,
        // and only the size of the result is printed.
        ArrayList contactsList = exDAO.getContacts();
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
        // Opens the connector with the shared settings; the inbox is then selected on it before
        // the email list is read.
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeConnector exDAO = null;
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress,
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
        
        // "inbox" is passed before the list is fetched. getAttachmentsInfoExample2 calls getEmailsSince
        // without this step.
        exDAO.setEmailFolder("inbox");
        
        // -- getting the email list
        ArrayList emailsArrayList = exDAO.getEmailsSince(startDate);
        System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
        
        // -- looking in the list for an email with an attachment
        for (int i = 0; i < emailsArrayList.size(); i++)
        {
            ExchangeEmailDTO email1 = (ExchangeEmailDTO) emailsArrayList.get(i);
            System.out.println("email1.getUrl(): " + email1.getUrl());
            System.out.println("email1.hasAttachment(): " + email1.hasAttachment());
            // The break below ends the search at the first email with attachments; emails before
            // it are only printed.
            if (email1.hasAttachment())
            {
                System.out.println("getting attachments for: " + email1.getUrl());
                
                // -- getting attachment
                AttachmentDTO[] attachments = exDAO.getAttachments(email1.getUrl());
                
                System.out.println("attachments[0].getName(): " + attachments[0].getName());
                System.out.println("attachments[0].getPath(): " + attachments[0].getPath());
                
                // setEmailStatus receives the first attachment's path, not the email's own URL.
                exDAO.setEmailStatus(attachments[0].getPath());
                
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
        // Opens the service with the shared settings and reads emails received since one literal
        // time.
        System.out.println("============== getAttachmentsInfoExample() start ===========");
        
        // -- creating a connection
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeService exDAO = null;        
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress,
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
        ArrayList emailsArrayList = exDAO.getEmailsSince(startDate);
        System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
        
        System.out.println("For this example getting only the first item");
        if (emailsArrayList.size() > 0)
        {
            ExchangeEmailDTO email1 = (ExchangeEmailDTO) emailsArrayList.get(0);
            System.out.println("email1.getUrl(): " + email1.getUrl());
            
            System.out.println("getting attachments info for: " + email1.getUrl());
            
            // -- getting attachment info
            AttachmentInfoDTO[] attachmentInfo = exDAO.getAttachmentInfo(email1.getUrl());
            // Only the name, path and content type are read from the first entry, and no
            // attachment bytes are read or saved here. A zero-length result prints only the blank
            // line.
            if (attachmentInfo.length > 0)
            {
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
    	// Opens the connector with the shared settings and acts on the first email of the default
    	// list.
    	System.out.println("============== deleteItemPermanentlyExample() start ===========");
        
        // -- creating a connection.
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeConnector exDAO = null;
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress,
                                           userName, 
                                           password, 
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        ArrayList emailsArrayList = exDAO.getEmails();
        
        // -- deleting the first email from the list:
        if (emailsArrayList.size() > 0)
        {
            ExchangeEmailDTO email2delete =  (ExchangeEmailDTO) emailsArrayList.get(0);
            // The first email's URL is passed to updateEmailStatus. An empty list skips this step
            // and leaves the mailbox untouched.
            exDAO.updateEmailStatus(email2delete.getUrl());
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
        // Opens the connector with the shared settings, then prints the string array it returns
        // from one call.
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeConnector exDAO = null;
        
        String[] folderNames = null;
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress,
                                            userName, 
                                            password, 
                                            serviceName,
                                            useSsl, 
                                            mailboxName);
        // The strings printed come from getContactNames, each on its own line in the order
        // returned.
        folderNames = exDAO.getContactNames();
        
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
        // Opens the service with the shared settings and walks the whole contact list.
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeService exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress, 
                                           userName, 
                                           password,
                                           serviceName,
                                           useSsl, 
                                           mailboxName);
        
        ArrayList addressBookArrayList = exDAO.getContacts();
        
        // -- setting the exchangeContactDTO that has 
        //    the Email "test_email1@domain1.com"
        for (int i = 0; i < addressBookArrayList.size(); i++)
        {
            ExchangeContactDTO exchangeContactDTO = (ExchangeContactDTO) addressBookArrayList.get(i);
            if("test_email1@domain1.com".equals(
                    exchangeContactDTO.getEmail()))
            {
                // A new address with only city and country set replaces the contact's business
                // address object, so any street, postcode or other parts it had are not on the DTO
                // that is sent.
                ExchangeAddressDTO address = new ExchangeAddressDTO();
                address.setCity("test update city");
                address.setCountryOrRegion("test update Country");
                exchangeContactDTO.setBusinessAddress(address);
                
                // -- updating the contacts.
                exDAO.updateContact(exchangeContactDTO);
                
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
        // Opens the service with the shared settings for the lookup, the description update and
        // the read-back.
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeService exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress, 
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

        ArrayList eventList = exDAO.getEvents(startDate, endDate);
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
        // Every event sharing the first event's uid is listed and printed, together with its rule
        // when it is a recurrence master.
        ArrayList eventsArrayList2 = exDAO.getEventsByUid(uid);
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
            
            // Only the second entry (index 1) is updated, or the only one when the uid gives one
            // event.
            if (i == Math.min(1, eventsArrayList2.size() - 1))
            {
                ExchangeEventDTO event4update = (ExchangeEventDTO) eventsArrayList2.get(i);
                // A new DTO holding only the chosen entry's id and a description is sent through
                // updateEventDescription, not the fetched entry. Three entries give min(1, 2) = 1,
                // so the second is updated; one entry gives min(1, 0) = 0.
                ExchangeEventDTO bean = new ExchangeEventDTO();
                bean.setUniqueIdForUrl(((ExchangeEventDTO) eventsArrayList2.get(i)).getUniqueIdForUrl());
                
                System.out.println("event4update.getInstanceType(): " + event4update.getInstanceType() + 
                                   " event4update.isRecurrenceMasterRecord():" + 
                                   event4update.isRecurrenceMasterRecord());
                
                bean.setDescription("test description1");
                exDAO.updateEventDescription(bean);
        		
        		// -- getting the full Uid for url of the updated item
        		uniqueId4url = bean.getUniqueIdForUrl();
        		System.out.println("uniqueId4url: " + uniqueId4url);
            }
        }

        // -- getting the item that was updated:
        ExchangeEventDTO updatedEvent = exDAO.getEventByUid(uniqueId4url);
        // The description printed comes from a fresh read by id after the update, not from the DTO
        // that was sent.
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
        // Opens the service with the shared settings. The first event in the window is then
        // fetched, changed and read back.
        ExchangeServiceFactory exchangeConnectorFactory = new ExchangeServiceFactory();
        ExchangeService exDAO = null;
        
        // -- creating a connection
        exDAO = exchangeConnectorFactory.getExchangeService(serverAddress, 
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

        ArrayList eventList = exDAO.getEvents(startDate, endDate);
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
        
        
        // This uid of the first listed event is passed to getEventByHref below, and the DTO that
        // call returns is the one changed and sent back.
        String uid = ((ExchangeEventDTO) eventList.get(0)).getUid();
        System.out.println("========= using uid: " + uid + " to get the events. ========");
        
        // -- getting an event by the uid.
        ExchangeEventDTO event4update = exDAO.getEventByHref(uid);
        System.out.println("===========================================================");
        
        // -- updating the event
        event4update.setDescription("test description1");
        // The whole fetched DTO is sent, with only its description changed.
        exDAO.updateEvent(event4update);
        
        // -- getting the full Uid for url of the updated item
        uniqueId4url = event4update.getUniqueIdForUrl();
        System.out.println("uniqueId4url: " + uniqueId4url);

        // -- getting the updated Event:
        ExchangeEventDTO updatedEvent = exDAO.getEventByUid(uniqueId4url);
        // Read back by unique id after the update, so the printed description comes from a new
        // read rather than from event4update.
        System.out.println("updatedEvent.getDescription(): " + updatedEvent.getDescription());
    }
}
