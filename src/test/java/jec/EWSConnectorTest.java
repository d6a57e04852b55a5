/*
 * Exercises EWSConnector end to end against one ExchangeStub started for the whole class, with
 * ports read back from the stub rather than fixed. Each test builds connectors through connector()
 * on a named mailbox (tester, bob, carol, fiona or test1), and items made in one test stay in the
 * stub for the others. Tests keep apart by giving their items their own subjects and January 2030
 * dates, and by checking with containsAll or anyMatch where other tests' items may also appear.
 * Tests that change JVM-wide settings (user.home, the default time zone, jec.server) restore them
 * in finally blocks.
 */
package jec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ews.samples.EventCreator;
import ews.tests.EventTests;
import ews.tests.EventsTest;
import exchangestub.ExchangeStub;
import jec.dto.AttachmentDTO;
import jec.dto.EWSContactDTO;
import jec.dto.EWSDTO;
import jec.dto.EWSEmailDTO;
import jec.dto.EWSEventDTO;
import jec.dto.EWSFolderDTO;
import jec.dto.EWSNotificationEventDTO;
import jec.dto.EWSNotificationsSubscriptionDTO;
import jec.dto.EWSRecurrence;
import jec.dto.EWSSorter;
import jec.dto.EWSTaskDTO;
import jec.dto.EWSUpdateEventConfiguration;
import jec.dto.EmailAddressDTO;
import jec.dto.ExchangeEmailShallowDTO;
import jec.dto.ExchangeEventAttendeeDTO;

/** The EWS connector, built by its factory, against the stand-in server started in-process. */
public class EWSConnectorTest {

    /**
     * One temporary folder for the whole class, deleted after the last test; it holds the keystore
     * of ssl() and the home folder of eventCreatorSample.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared by every test, so its mailboxes accumulate state across tests.
     */
    private static ExchangeStub stub;

    @BeforeClass
    public static void start() throws Exception {
        stub = new ExchangeStub(0, 0);
        stub.start();
    }

    @AfterClass
    public static void stop() {
        stub.stop();
    }

    /** A connector on the login user's mailbox, or, for another mailbox, on that mailbox by impersonation. */
    private static EWSConnector connector(String mailbox) {
        // The connection flag is false here for plain HTTP on the stub's HTTP port; ssl() passes
        // true with the HTTPS port instead.
        EWSConnector c = new EWSConnectorFactory().createEWSConnector("127.0.0.1:" + stub.getHttpPort(), "tester", "secret", "Exchange", false, mailbox);
        // NTLM is off and the sharing type is set to 1 on every connector built here; ssl() builds
        // its own without the sharing type.
        c.setUseNTLMAuthentication(false);
        c.setMailboxSharingType(1);
        return c;
    }

    private static Date at(int day, int hour) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes every field, seconds and milliseconds included, so equal arguments give
        // equal Dates and assertEquals on start and due dates can compare exactly.
        cal.clear();
        // Uses the default time zone, for example at(10, 10) is 10 January 2030 10:00 local time.
        // Calendar is lenient by default, so hour 24 rolls over to 00:00 of the next day.
        cal.set(2030, Calendar.JANUARY, day, hour, 0);
        return cal.getTime();
    }

    private static EWSEventDTO event(String subject, int day, int hour) {
        EWSEventDTO e = new EWSEventDTO();
        e.setSubject(subject);
        e.setStartDate(at(day, hour));
        // One-hour events; event(s, d, 23) would end at 00:00 of day d + 1.
        e.setEndDate(at(day, hour + 1));
        return e;
    }

    private static EWSEmailDTO mail(String subject, String to, AttachmentDTO attachment) {
        EWSEmailDTO m = new EWSEmailDTO();
        m.setSubject(subject);
        // textWithMarkupCharacters relies on this exact body text when it reads a draft back.
        m.setBody("body of " + subject);
        EmailAddressDTO address = new EmailAddressDTO();
        address.setEmailAddress(to);
        m.setTo(new EmailAddressDTO[] { address });
        if (attachment != null)
            m.setAttachments(new AttachmentDTO[] { attachment });
        return m;
    }

    private static AttachmentDTO attachment(String name, String text) {
        AttachmentDTO a = new AttachmentDTO();
        a.setName(name);
        // Encodes with the platform charset, and the tests decode with new String the same way, so
        // plain ASCII text round-trips.
        a.setByteData(text.getBytes());
        return a;
    }

    private static ExchangeEventAttendeeDTO attendee(String address, int type) {
        ExchangeEventAttendeeDTO a = new ExchangeEventAttendeeDTO();
        a.setEmailAddr(address);
        a.setType(type);
        return a;
    }

    private static List<String> subjects(List<?> items) {
        List<String> out = new ArrayList<>();
        for (Object o : items)
            out.add(o instanceof EWSDTO ? ((EWSDTO) o).getSubject() : ((ExchangeEmailShallowDTO) o).getSubject());
        return out;
    }

    private static List<String> types(List<?> events) {
        List<String> out = new ArrayList<>();
        for (Object o : events)
            out.add(((EWSEventDTO) o).getCalendarItemType());
        return out;
    }

    private static ExchangeEmailShallowDTO mailIn(EWSConnector c, String subject) throws Exception {
        // Searches whatever folder the connector is currently set to, which is why setFolder
        // changes what this finds in email(). It returns the first match, or null when nothing
        // matches.
        List<?> found = c.getEmailsShallow(new EWSSearchExpression.IsEqualTo("item:Subject", subject));
        return found.isEmpty() ? null : (ExchangeEmailShallowDTO) found.get(0);
    }

    @Test
    public void calendar() throws Exception {
        EWSConnector c = connector("tester");
        EWSEventDTO review = event("Cal review", 10, 10);
        review.setLocation("Room 1");
        // Returns the new item's id and change key, used as ids[0] and ids[1] when the event is
        // deleted at the end.
        String[] ids = c.createEvent(review);
        EWSEventDTO planning = event("Cal planning", 11, 9);
        planning.addTo(attendee("bob@localhost", 1));
        // The event with an attendee, whose request bob later finds in his mail and calendar.
        String[] planningIds = c.createEvent(planning, true);

        // The window from 00:00 to 23:00 on day 10 holds only the review event, so get(0) is that
        // event.
        EWSEventDTO found = (EWSEventDTO) c.getEvents(at(10, 0), at(10, 23)).get(0);
        assertEquals("Cal review", found.getSubject());
        assertEquals("Room 1", found.getLocation());
        assertEquals(at(10, 10), found.getStartDate());
        assertEquals(List.of("Cal planning"), subjects(c.getEvents(new EWSSearchExpression.IsEqualTo("item:Subject", "Cal planning"))));
        // The test expects the lowercase "cal " to match both "Cal" subjects; "Cal standup" is
        // created later in this test, so only two events can match here.
        EWSSearchExpression cal = new EWSSearchExpression.Contains(1, 1, "item:Subject", "cal ");
        // Descending by start puts planning (day 11) before review (day 10).
        assertEquals(List.of("Cal planning", "Cal review"), subjects(c.getEvents(cal, new EWSSorter(EWSSorter.ORDER_DESCENDING, "calendar:Start"))));
        // containsAll, because other tests add events to the same mailbox.
        assertTrue(subjects(c.getAllEvents()).containsAll(List.of("Cal planning", "Cal review")));
        assertEquals("bob@localhost", ((ExchangeEventAttendeeDTO) c.getEventFull(planningIds[0]).getTo().get(0)).getEmailAddr());

        // A partial change: only id, change key and the changed fields are set.
        EWSEventDTO change = new EWSEventDTO();
        change.setId(planningIds[0]);
        change.setChangeKey(planningIds[1]);
        change.setLocation("Room 2");
        change.addTo(attendee("carol@localhost", 1));
        // APPEND_ATTENDEES keeps bob and adds carol, hence two attendees below. Sending to all is
        // how carol first gets the meeting she finds at 683.
        c.updateEvent(change, new EWSUpdateEventConfiguration(EWSUpdateEventConfiguration.APPEND_ATTENDEES, "SendToAllAndSaveCopy"));
        EWSEventDTO full = c.getEventFull(planningIds[0]);
        assertEquals("Room 2", full.getLocation());
        assertEquals(2, full.getTo().size());

        // the attendees find the request and the event, and answer; the organizer finds the replies
        EWSConnector bob = connector("bob"), carol = connector("carol");
        assertEquals("tester", mailIn(bob, "Cal planning").getFrom());
        EWSEventDTO bobs = (EWSEventDTO) bob.getEvents(new EWSSearchExpression.IsEqualTo("item:Subject", "Cal planning")).get(0);
        assertEquals("Room 2", bobs.getLocation());
        // Bob's busy status follows his answer: Tentative after this, Busy after accepting;
        // carol's decline leaves Free.
        bob.meetingReqTentativelyAccept(bobs.getId(), bobs.getChangeKey());
        assertEquals("Tentative", bob.getEventFull(bobs.getId()).getBusyStatus());
        // The second response passes null for the change key, and the test expects it to work
        // without one.
        bob.meetingReqAccept(bobs.getId(), null);
        assertEquals("Busy", bob.getEventFull(bobs.getId()).getBusyStatus());
        EWSEventDTO carols = (EWSEventDTO) carol.getEvents(at(11, 0), at(11, 23)).get(0);
        carol.meetingReqDecline(carols.getId(), null);
        assertEquals("Free", carol.getEventFull(carols.getId()).getBusyStatus());
        // Each reply reaches the organizer's mailbox with the answer as a subject prefix and the
        // attendee as sender.
        assertEquals("bob", mailIn(c, "Tentative: Cal planning").getFrom());
        assertEquals("bob", mailIn(c, "Accepted: Cal planning").getFrom());
        assertEquals("carol", mailIn(c, "Declined: Cal planning").getFrom());
        // 9:00 to 12:00 in 60-minute steps gives three characters, one per hour; only the middle
        // one, the hour of "Cal review", differs.
        assertEquals("020", c.getUserAvailabilityData(at(10, 9), at(10, 12), 60, attendee("tester@localhost", 1)));

        EWSEventDTO daily = event("Cal standup", 12, 9);
        // Three daily occurrences starting 12 January, at 9:00 on the 12th, 13th and 14th.
        daily.setRecurrenceRule(new EWSRecurrence("<Recurrence><DailyRecurrence><Interval>1</Interval></DailyRecurrence>"
                + "<NumberedRecurrence><StartDate>2030-01-12</StartDate><NumberOfOccurrences>3</NumberOfOccurrences></NumberedRecurrence></Recurrence>"));
        c.createEvent(daily, false);
        // getRecurrentEvents returns the series itself, once, rather than its occurrences.
        assertEquals(List.of("Cal standup"), subjects(c.getRecurrentEvents(at(12, 0), at(12, 23))));
        List<?> occurrences = c.getEvents(at(12, 0), at(14, 23));
        assertEquals(List.of("Occurrence", "Occurrence", "Occurrence"), types(occurrences));
        // The second occurrence (13 January) is fetched in full and renamed; saving it turns it
        // into an exception of the series.
        EWSEventDTO moved = c.getEventFull(((EWSEventDTO) occurrences.get(1)).getId());
        moved.setSubject("Cal standup moved");
        c.updateEvent(moved);
        assertEquals(List.of("Cal standup moved"), subjects(c.getRecurrentEventsExceptions(at(12, 0), at(14, 23), null)));
        assertEquals(List.of("Occurrence", "Exception", "Occurrence"), types(c.getEvents(at(12, 0), at(14, 23))));
        // The master keeps its original subject even though one occurrence was changed.
        assertEquals(List.of("Cal standup"), subjects(c.getRecurrentEvents(at(12, 0), at(14, 23))));
        EWSEventDTO last = (EWSEventDTO) occurrences.get(2);
        // Deleting the third occurrence removes it from the expansion, leaving two entries.
        c.deleteEvent(last.getId(), last.getChangeKey(), "HardDelete", "SendToNone");
        assertEquals(2, c.getEvents(at(12, 0), at(14, 23)).size());

        c.deleteEvent(ids[0], ids[1], "HardDelete", "SendToNone");
        // full is the planning event after the update, so its change key is the current one.
        c.deleteItem(full.getId(), full.getChangeKey());
        // Both single events are gone from days 10 and 11, so the test leaves nothing on those
        // days.
        assertTrue(c.getEvents(at(10, 0), at(11, 23)).isEmpty());
    }

    @Test
    public void contacts() throws Exception {
        EWSConnector c = connector("tester");
        EWSContactDTO ada = new EWSContactDTO();
        ada.setFirstName("Ada");
        ada.setSurname("Lovelace");
        ada.setCompanyName("Engines");
        ada.setEmailAddress1("ada@engines.example");
        String[] ids = c.createContact(ada);

        // anyMatch on the id, because other tests also create contacts in tester's mailbox.
        assertTrue(c.getContacts().stream().anyMatch(o -> ids[0].equals(((EWSContactDTO) o).getId())));
        List<?> byName = c.getContacts(new EWSSearchExpression.IsEqualTo("contacts:GivenName", "Ada"));
        assertEquals(ids[0], ((EWSContactDTO) byName.get(0)).getId());
        EWSContactDTO full = c.getFullContact(ids[0]);
        assertEquals("ada@engines.example", full.getEmailAddress1());
        assertEquals("Engines", full.getCompanyName());

        EWSContactDTO change = new EWSContactDTO();
        change.setId(ids[0]);
        change.setChangeKey(ids[1]);
        change.setJobTitle("Countess");
        // updateContact returns a fresh id and change key. The field removal uses that pair
        // because an EWS change key changes with each update.
        String[] changed = c.updateContact(change);
        // The field to remove is given as a raw FieldURI fragment; removing CompanyName makes it
        // read back as null.
        c.updateItemRemoveField(changed[0], changed[1], "<t:FieldURI FieldURI=\"contacts:CompanyName\"/>");
        full = c.getFullContact(ids[0]);
        assertEquals("Countess", full.getJobTitle());
        assertNull(full.getCompanyName());
        assertEquals("Lovelace", ((EWSContactDTO) c.resolveNames("Ada").get(0)).getSurname());

        // The first subfolder of the public folder root. Making it the current folder sends the
        // next createContact there.
        EWSFolderDTO pub = (EWSFolderDTO) c.getAllSubFoldersByParentFolderName("publicfoldersroot", false).get(0);
        c.setFolder(pub.getId());
        EWSContactDTO grace = new EWSContactDTO();
        grace.setFirstName("Grace");
        c.createContact(grace);
        // Resetting the folder to null still lets getPublicContacts find Grace; get(0) assumes she
        // is the only or first public contact.
        c.setFolder(null);
        assertEquals("Grace", ((EWSContactDTO) c.getPublicContacts().get(0)).getFirstName());
    }

    @Test
    public void email() throws Exception {
        EWSConnector c = connector("tester");
        EWSConnector bob = connector("bob");
        String[] draft = c.createEmailInDrafts(mail("Mail draft", "bob@localhost", null));
        // Adding an attachment keeps the item id but gives a new change key, so the draft is sent
        // with the returned pair.
        String[] withNote = c.addAttachments(draft[0], draft[1], new AttachmentDTO[] { attachment("note.txt", "a note") });
        assertEquals(draft[0], withNote[0]);
        c.sendItem(withNote, null, false);
        c.sendEmail(mail("Mail plain", "bob@localhost", null));
        c.sendEmail(mail("Mail attached", "bob@localhost", attachment("report.txt", "the report")));

        // Bob's default folder holds all three, including the draft sent with its attachment.
        assertTrue(subjects(bob.getEmailsShallow()).containsAll(List.of("Mail draft", "Mail plain", "Mail attached")));
        c.setFolder("drafts");
        // Once sent, the draft is no longer in tester's drafts folder.
        assertNull(mailIn(c, "Mail draft"));
        ExchangeEmailShallowDTO attached = mailIn(bob, "Mail attached");
        assertTrue(attached.isHasAttachments());
        // The last argument requests MIME content, which comes as Base64; the MIME decoder used
        // here skips line breaks.
        EWSEmailDTO full = bob.getFullEmail(attached.getId(), attached.getChangeKey(), true);
        assertTrue(new String(Base64.getMimeDecoder().decode(full.getMimeContent())).contains("Subject: Mail attached"));
        // The full email lists attachments by id; getFullAttachment fetches their bytes and
        // content type.
        AttachmentDTO report = bob.getFullAttachment(full.getAttachments()[0].getId());
        assertEquals("the report", new String(report.getByteData()));
        assertEquals("text/plain", report.getContentType());
        assertEquals("a note", new String(bob.getFullAttachment(bob.getFullEmail(mailIn(bob, "Mail draft").getId()).getAttachments()[0].getId()).getByteData()));

        bob.updateEmailReadFlag(attached.getId(), attached.getChangeKey(), true);
        // Fetched again because attached still holds the state from before the read flag changed.
        attached = mailIn(bob, "Mail attached");
        assertTrue(attached.isRead());
        // Moving to deleteditems removes the mail from the folder searched before; after switching
        // folders it is found under the same id.
        bob.moveItem(attached.getId(), attached.getChangeKey(), "deleteditems");
        assertNull(mailIn(bob, "Mail attached"));
        bob.setFolder("deleteditems");
        assertEquals(attached.getId(), mailIn(bob, "Mail attached").getId());
        // Deleted with a null change key, after which even the deleteditems folder no longer holds
        // it.
        bob.deleteItem(attached.getId(), null);
        assertNull(mailIn(bob, "Mail attached"));
    }

    @Test
    public void tasks() throws Exception {
        EWSConnector c = connector("tester");
        EWSTaskDTO task = new EWSTaskDTO();
        task.setSubject("Task report");
        task.setDueDate(at(20, 17));
        String[] ids = c.createTask(task);
        assertTrue(subjects(c.getTasks()).contains("Task report"));
        assertEquals(at(20, 17), c.getFullTask(ids[0]).getDueDate());

        EWSTaskDTO change = new EWSTaskDTO();
        change.setId(ids[0]);
        change.setChangeKey(ids[1]);
        // Marking the task completed makes the server report status Completed and percent complete
        // "100", as text.
        change.setIsCompleted(true);
        String[] changed = c.updateTask(change);
        EWSTaskDTO full = c.getFullTask(ids[0]);
        assertEquals("Completed", full.getStatus());
        assertEquals("100", full.getPercentComplete());
        // "Hard" is not a delete type the server accepts, so the call fails with
        // ExchangeGeneralException and the task stays, as the next line checks.
        assertThrows(ExchangeGeneralException.class, () -> c.deleteTask(changed[0], changed[1], "Hard", "SendToNone"));
        assertTrue(subjects(c.getTasks()).contains("Task report"));
        c.deleteTask(changed[0], changed[1], "HardDelete", "SendToNone");
        assertTrue(!subjects(c.getTasks()).contains("Task report"));
    }

    @Test
    public void textWithMarkupCharacters() throws Exception {
        EWSConnector c = connector("tester");
        // &, < and > are the characters that must be escaped in the XML requests; every value
        // below must come back unchanged.
        String fish = "Fish & Chips <deluxe>";
        EWSEmailDTO m = mail(fish, "bob@localhost", attachment("Q&A <1>.txt", "a"));
        EWSEmailDTO html = mail(fish + " html", "bob@localhost", null);
        html.setIsHtmlBody(true);
        html.setBody("<p><b>Fish</b> and Chips</p>");
        String[] draft = c.createEmailInDrafts(m);
        EWSEmailDTO full = c.getFullEmail(draft[0]);
        assertEquals(fish, full.getSubject());
        assertEquals("body of " + fish, full.getBody());
        assertEquals("Q&A <1>.txt", full.getAttachments()[0].getName());
        // full's change key is current, since the draft has not changed since it was created.
        c.updateCustomProperty(draft[0], full.getChangeKey(), "Message", "R&D", "String", "Apollo & Gemini");
        assertEquals("Apollo & Gemini", c.getCustomProperty(draft[0], "R&D", "String"));
        // An HTML body must come back with its tags as they were sent, not escaped twice or
        // stripped.
        assertEquals("<p><b>Fish</b> and Chips</p>", c.getFullEmail(c.createEmailInDrafts(html)[0]).getBody());

        EWSContactDTO contact = new EWSContactDTO();
        contact.setSurname("Smith & Sons");
        contact.setCompanyName("Engines <Analytical>");
        contact.setBody("1 < 2 & 3 > 2");
        String[] ids = c.createContact(contact);
        EWSContactDTO change = new EWSContactDTO();
        change.setId(ids[0]);
        change.setChangeKey(ids[1]);
        change.setJobTitle("R&D <lead>");
        c.updateContact(change);
        EWSContactDTO read = c.getFullContact(ids[0]);
        assertEquals(List.of("Smith & Sons", "Engines <Analytical>", "1 < 2 & 3 > 2", "R&D <lead>"),
                List.of(read.getSurname(), read.getCompanyName(), read.getBody(), read.getJobTitle()));
        // Markup characters also pass through the text given to resolveNames, which matches the
        // surname by its start.
        assertEquals("Engines <Analytical>", ((EWSContactDTO) c.resolveNames("Smith & S").get(0)).getCompanyName());

        EWSTaskDTO task = new EWSTaskDTO();
        task.setSubject(fish);
        task.setBody("a < b & c");
        String[] taskIds = c.createTask(task);
        assertEquals(List.of(fish, "a < b & c"), List.of(c.getFullTask(taskIds[0]).getSubject(), c.getFullTask(taskIds[0]).getBody()));

        EWSEventDTO daily = event("Fish & Chips \"daily\"", 25, 12);
        daily.setRecurrenceRule(new EWSRecurrence("<Recurrence><DailyRecurrence><Interval>1</Interval></DailyRecurrence>"
                + "<NumberedRecurrence><StartDate>2030-01-25</StartDate><NumberOfOccurrences>2</NumberOfOccurrences></NumberedRecurrence></Recurrence>"));
        c.createEvent(daily, false);
        // The third argument filters the series by subject text that contains a quote; it too must
        // reach the server intact.
        assertEquals(List.of("Fish & Chips \"daily\""), subjects(c.getRecurrentEvents(at(25, 0), at(26, 23), "Chips \"daily")));
        c.createFolder("R&D <team>", "Folder");
        assertTrue(c.getAllFolders().stream().anyMatch(f -> "R&D <team>".equals(((EWSFolderDTO) f).getDisplayName())));
    }

    @Test
    public void folders() throws Exception {
        // Fiona's mailbox is used by no other test, so her folder tree holds only what this test
        // creates.
        EWSConnector c = connector("fiona");
        String[] projects = c.createFolder("Projects", "Folder");
        // The first argument is the parent folder id, which nests Alpha under Projects.
        String[] alpha = c.createFolder(projects[0], "Alpha", "Folder");
        EWSFolderDTO top = null;
        for (Object f : c.getAllSubFoldersByParentFolderName("msgfolderroot", false))
            if ("Projects".equals(((EWSFolderDTO) f).getDisplayName()))
                top = (EWSFolderDTO) f;
        // createFolder returns the id and change key that the folder listing reports.
        assertArrayEquals(projects, new String[] { top.getId(), top.getChangeKey() });
        EWSFolderDTO sub = (EWSFolderDTO) c.getAllSubFoldersByParentFolderId(projects[0], false).get(0);
        assertEquals("Alpha", sub.getDisplayName());
        assertEquals(alpha[0], sub.getId());
        List<String> all = new ArrayList<>();
        for (Object f : c.getAllFolders())
            all.add(((EWSFolderDTO) f).getDisplayName());
        // The stub's mailbox already holds default folders such as Inbox and Calendar, next to the
        // created ones.
        assertTrue(all.containsAll(List.of("Inbox", "Calendar", "Projects", "Alpha")));
    }

    @Test
    public void notifications() throws Exception {
        EWSConnector c = connector("tester");
        EWSNotificationsSubscriptionDTO subscription = c.pullSubscriptionRequest("CreatedEvent", 10);
        // Creating mail in tester's own inbox triggers the CreatedEvent the subscription was made
        // for.
        String[] ids = c.createEmail(mail("Notified", "tester@localhost", null), "inbox");
        EWSNotificationEventDTO event = (EWSNotificationEventDTO) c.getNotificationEvents(subscription).get(0);
        assertEquals("CreatedEvent", event.getNotificationType());
        assertEquals(ids[0], event.getItemId());
        c.unSubscriptionRequest(subscription);
        // After unsubscribing, polling the same subscription throws InternalException instead of
        // returning an empty list.
        assertThrows(InternalException.class, () -> c.getNotificationEvents(subscription));
    }

    @Test
    public void customProperty() throws Exception {
        EWSConnector c = connector("tester");
        String[] ids = c.createEmailInDrafts(mail("Props", "bob@localhost", null));
        c.updateCustomProperty(ids[0], ids[1], "Message", "Project", "String", "Apollo");
        // Read back by the same name and type it was written with.
        assertEquals("Apollo", c.getCustomProperty(ids[0], "Project", "String"));
    }

    @Test
    public void remotePowerShellScript() throws Exception {
        String answer = connector("tester").runRemotePowerShellScript("Get-Mailbox bob", "127.0.0.1", stub.getHttpPort(), false, 5000);
        // The answer is the assertion message, so a failure shows what the server returned.
        assertTrue(answer, answer.endsWith("Get-Mailbox bob"));
    }

    @Test
    public void ssl() throws Exception {
        EWSConnectorFactory factory = new EWSConnectorFactory();
        File keystore = new File(tmp.getRoot(), "keystore");
        // The keystore goes to the temporary folder, which is removed after the class.
        factory.setPrivkeystoreFullPath(keystore.getPath());
        EWSConnector c = factory.createEWSConnector("127.0.0.1:" + stub.getHttpsPort(), "tester", "secret", "Exchange", true, "tester");
        c.setUseNTLMAuthentication(false);
        EWSContactDTO contact = new EWSContactDTO();
        contact.setFirstName("Secure");
        assertEquals("Secure", c.getFullContact(c.createContact(contact)[0]).getFirstName());
        // The first HTTPS request leaves a keystore file at the path given to the factory.
        assertTrue(keystore.isFile());
    }

    @Test
    public void eventCreatorSample() throws Exception {
        String home = System.getProperty("user.home");
        TimeZone zone = TimeZone.getDefault();
        System.setProperty("user.home", tmp.newFolder().getPath());
        // The sample runs in a fresh home folder and in UTC. Both settings are JVM-wide and at()
        // relies on the default zone, so the finally block restores them.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            EventCreator.main(new String[] { "127.0.0.1:" + stub.getHttpsPort() });
        }
        finally {
            System.setProperty("user.home", home);
            TimeZone.setDefault(zone);
        }
        List<EWSEventDTO> events = connector("test1").getEvents(new EWSSearchExpression.IsEqualTo("item:Subject", "bla bla"));
        // Exactly one, since no other test in this class creates an event with this subject.
        assertEquals(1, events.size());
        // midnight New York, 21 June 2009
        assertEquals(1245556800000L, events.get(0).getStartDate().getTime());
    }

    /** The JUnit 3 event suites, against a server that does not answer, fail with the connector's error. */
    @Test
    public void eventSuitesReportTheServerError() {
        String server = System.getProperty("jec.server");
        // Port 1 on the loopback address, where nothing is expected to answer, so every suite test
        // hits a connection error.
        System.setProperty("jec.server", "127.0.0.1:1");
        try {
            for (junit.framework.TestCase t : new junit.framework.TestCase[] { new EventsTest("testCreateEvent"),
                    new EventsTest("testGetEventWithSearchExpression"), new EventTests("testCreateEvent"), new EventTests("testSearchExpression") })
                assertTrue(t.run().errors().nextElement().thrownException() instanceof ExchangeConnectionException);
        }
        finally {
            // clearProperty when the property was unset, because setProperty does not accept a
            // null value.
            if (server == null)
                System.clearProperty("jec.server");
            else
                System.setProperty("jec.server", server);
        }
    }

    @Test
    public void unknownIdsAndNamesAreNotFound() {
        EWSConnector c = connector("tester");
        String unknown = "AAMkADk0unknownItemIdOfTheStandInThatIsLongerThanFiftyCharacters";
        // Lookups by an unknown id, and a name that resolves to nobody, throw
        // ItemNotFoundException rather than returning null.
        assertThrows(ItemNotFoundException.class, () -> c.getEventFull(unknown));
        assertThrows(ItemNotFoundException.class, () -> c.getFullContact(unknown));
        assertThrows(ItemNotFoundException.class, () -> c.getFullTask(unknown));
        assertThrows(ItemNotFoundException.class, () -> c.resolveNames("nobody-by-this-name"));
    }

    @Test
    public void restrictionsThatMatchNothingGiveEmptyLists() throws Exception {
        EWSConnector c = connector("tester");
        // Unlike lookups by id, a search that matches nothing returns an empty list without
        // throwing.
        EWSSearchExpression none = new EWSSearchExpression.IsEqualTo("item:Subject", "no such subject");
        assertTrue(c.getEvents(none).isEmpty());
        assertTrue(c.getContacts(none).isEmpty());
        assertTrue(c.getTasks(none).isEmpty());
        assertTrue(c.getEmailsShallow(none).isEmpty());
    }
}
