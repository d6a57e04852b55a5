/*
 * Exercises the calendar and meeting operations of ExchangeConnector, built through
 * ExchangeServiceFactory, against the ExchangeStub that WebDavConnectorTest starts and stops.
 * Event times come from at(day, hour), offsets from the fixed DAY0 instant, so every expected date
 * in an assertion is built the same way as the inputs. Meeting tests send from one connector and
 * read the other user's inbox through inbox(), which also switches on attachments. printed()
 * captures standard output so that a test can assert the meeting and reply code prints nothing.
 * The search tests combine SearchCriteria patterns with the AND operator by default and with OR
 * through the or() helper.
 */
package jec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cache.ExchangeConnection;
import exchangestub.ExchangeStub;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.RecurrenceDefaults;
import jec.dto.SortOrder;
import jec.framework.util.ExchangeUtil;

/**
 * The WebDAV calendar and meeting jobs through the factory-built service against the stand-in
 * server; each test works in mailboxes of its own. The meeting code sends SMTP to the connector's
 * host, taken without a port, and to port maxResults (25).
 */
public class WebDavCalendarTest {
    /**
     * One hour in milliseconds, 60 * 60 * 1000.
     */
    private static final long HOUR = 3600000L;
    /** 2030-03-04T00:00:00Z */
    private static final long DAY0 = 1898812800000L;

    /**
     * Delegates to WebDavConnectorTest, so this class shares its server and reads its static host
     * and stub fields; that class's start must have run before any service is built.
     */
    @BeforeClass
    public static void start() throws Exception {
        WebDavConnectorTest.start();
    }

    @AfterClass
    public static void stop() {
        WebDavConnectorTest.stop();
    }

    private static ExchangeConnector service(String user) {
        return service(WebDavConnectorTest.host, user);
    }

    private static ExchangeConnector service(String host, String user) {
        // The user name is passed twice, as the login and as the last argument; every test user
        // logs in with the password "secret".
        return new ExchangeServiceFactory().getExchangeService(host, user, "secret", "exchange", false, user);
    }

    private static Date at(int day, int hour) {
        // Uses long arithmetic via 24L so large offsets cannot overflow int. For example, at(1, 9)
        // is DAY0 + 33 * HOUR, that is DAY0 + 118800000.
        return new Date(DAY0 + (day * 24L + hour) * HOUR);
    }

    private static ExchangeEventDTO event(String id, String subject, String location, Date start, Date end) {
        ExchangeEventDTO e = new ExchangeEventDTO();
        e.setUniqueIdForUrl(id);
        e.setSubject(subject);
        e.setLocation(location);
        e.setDescription(subject + " notes");
        e.setStartDate(start);
        e.setEndDate(end);
        return e;
    }

    /**
     * Keeps the list's order, so assertions on the result check ordering as well as content.
     */
    private static List subjects(List events) {
        List l = new ArrayList();
        for (Object e : events)
            l.add(((ExchangeEventDTO) e).getSubject());
        return l;
    }

    /** The user's calendar with "Review" in Room 1, 10:00-11:00 on day 0, and an all-day "Holiday" at Home on day 1. */
    private static ExchangeConnector calendar(String user) throws Exception {
        // Fixture: a one-hour event on day 0 and an all-day event covering day 1, from at(1, 0) to
        // at(2, 0).
        ExchangeConnector s = service(user);
        s.updateEvent(event("e1", "Review", "Room 1", at(0, 10), at(0, 11)));
        ExchangeEventDTO day = event("a1", "Holiday", "Home", at(1, 0), at(2, 0));
        day.setIsAllDayEvent(true);
        s.updateEvent(day);
        return s;
    }

    @Test
    public void eventsAreCreatedUpdatedAndListedInTheirWindow() throws Exception {
        ExchangeConnector s = calendar("cal");
        ArrayList all = s.getEvents(at(0, 0), at(3, 0), 10);
        assertEquals(Arrays.asList("Review", "Holiday"), subjects(all));
        ExchangeEventDTO e = (ExchangeEventDTO) all.get(0);
        // Fields are joined into one string so a failure shows all of them at once.
        assertEquals("Room 1 " + at(0, 10) + " " + at(0, 11), e.getLocation() + " " + e.getStartDate() + " " + e.getEndDate());
        ExchangeEventDTO a = (ExchangeEventDTO) all.get(1);
        assertTrue(a.getIsAllDayEvent());
        assertEquals(at(1, 0) + " " + at(2, 0), a.getStartDate() + " " + a.getEndDate());

        e.setLocation("Room 2");
        s.updateEvent(e);
        // This DTO carries only the id and the new description; the read-back below shows subject
        // and location are kept rather than cleared.
        ExchangeEventDTO d = new ExchangeEventDTO();
        d.setUniqueIdForUrl("e1");
        d.setDescription("new notes");
        s.updateEventDescription(d);
        ExchangeEventDTO back = s.getEventByUid("e1");
        assertEquals("Review Room 2 new notes", back.getSubject() + " " + back.getLocation() + " " + back.getDescription());
    }

    @Test
    public void eventsAreListedLimitedSortedSinceADateNextAndByUid() throws Exception {
        ExchangeConnector s = calendar("lists");
        s.updateEvent(event("a", "Alpha", "Room 2", at(0, 9), at(0, 10)));
        // The third argument caps the three events in the window at two.
        assertEquals(2, s.getEvents(at(0, 0), at(3, 0), 2).size());
        assertEquals(3, s.getEvents(at(0, 0), at(3, 0)).size());
        // Ascending by start time: Alpha at 9:00 and Review at 10:00 on day 0, then Holiday on day
        // 1.
        assertEquals(Arrays.asList("Alpha", "Review", "Holiday"), subjects(s.getEventsSorted(at(0, 0), at(3, 0),
                new SortOrder(SortOrder.sortAscendingCustom, "urn:schemas:calendar:dtstart"))));
        long now = System.currentTimeMillis();
        // The cutoff one minute before the run counts all three events and one minute after counts
        // none; the minute either side absorbs the time taken by the test itself.
        assertEquals(3, s.getEventsBetween(at(0, 0), at(3, 0), new Date(now - 60000)).size());
        assertEquals(0, s.getEventsBetween(at(0, 0), at(3, 0), new Date(now + 60000)).size());
        assertEquals(1, s.getNextEvents(1).size());
        String uid = s.getEventByUid("e1").getUid();
        // The sixth argument restricts the all-matching patterns to the event with this uid, so
        // only Review remains.
        assertEquals(Arrays.asList("Review"), subjects(s.searchEvents(at(0, 0), at(3, 0), new SearchCriteria(".*", ".*", ".*", -1, -1, uid))));
    }

    @Test
    public void eventIsFoundByIdByUidByUrlAndAllWithItsUid() throws Exception {
        ExchangeConnector s = service("finds");
        s.updateEvent(event("f1", "Find me", "Lab", at(0, 9), at(0, 10)));
        ExchangeEventDTO byId = s.getEventByUid("f1");
        assertEquals("Find me", byId.getSubject());
        // The event URL is the host, prefix "exchange", mailbox, "calendar" folder and the id for
        // the URL with ".EML" appended.
        assertEquals("http://" + WebDavConnectorTest.host + "/exchange/finds/calendar/f1.EML", byId.getUrl());
        assertEquals("f1", s.getEventByHref(byId.getUid()).getUniqueIdForUrl());
        assertEquals("Lab", s.getEventByQuery(byId.getUrl()).getLocation());
        assertEquals(Arrays.asList("Find me"), subjects(s.getEventsByUid(byId.getUid())));
    }

    @Test
    public void eventIsMadeRecurrentAndDeleted() throws Exception {
        ExchangeConnector s = service("recur");
        s.updateEvent(event("r1", "Standup", "Hall", at(0, 9), at(0, 10)));
        RecurrenceDefaults r = new RecurrenceDefaults();
        // Applying RecurrenceDefaults turns the single event into a recurrence master whose rule
        // equals the defaults' rule.
        s.addAttachment(s.getEventByUid("r1").getUrl(), r);
        ExchangeEventDTO e = s.getEventByUid("r1");
        assertTrue(e.isRecurrenceMasterRecord());
        assertEquals(r.getRecurrenceRule(), e.getRrule());
        // A separate raw connection opened on the calendar folder, so properties can be read
        // without going through the connector.
        ExchangeConnection c = ExchangeUtil.openWebdavResource("http://" + WebDavConnectorTest.host + "/", "exchange", "recur", "calendar",
                "recur", "secret", false, false, false, "", "");
        // The returned keys carry the namespace prefixes d:, e: and f: in the order the property
        // names are requested.
        HashMap p = ExchangeUtil.getPropertiesMap(c.getHttpClient(), e.getUrl(), new Vector(Arrays.asList(
                "http://schemas.microsoft.com/mapi/recurtype", "urn:schemas:calendar:timezoneid", "http://schemas.microsoft.com/exchange/patternend")));
        c.close();
        assertEquals("1 10 " + r.getUntilDate(), p.get("d:recurtype") + " " + p.get("e:timezoneid") + " " + p.get("f:patternend"));
        ArrayList week = s.getEvents(at(0, 0), at(7, 0));
        // With the default rule, the seven-day window holds five instances, each recurrent with
        // instance type 2.
        assertEquals(5, week.size());
        for (Object o : week)
            assertTrue(((ExchangeEventDTO) o).getIsRecurrent() && ((ExchangeEventDTO) o).getInstanceType() == 2);
        // Index 1 is the day-1 occurrence, 9:00 to 10:00.
        ExchangeEventDTO tue = (ExchangeEventDTO) week.get(1);
        assertEquals(at(1, 9) + " " + at(1, 10), tue.getStartDate() + " " + tue.getEndDate());
        tue.setSubject("Moved");
        // Marked as a recurrence exception, so updateEvent changes only this instance and not the
        // series.
        tue.setRecurrenceExceptionConf(true);
        s.updateEvent(tue);
        // Deleting by the day-2 instance's id removes just that occurrence.
        s.setEventStatus(((ExchangeEventDTO) week.get(2)).getUniqueIdForUrl());
        week = s.getEvents(at(0, 0), at(7, 0));
        // Four instances remain, and the changed one is listed last.
        assertEquals(Arrays.asList("Standup", "Standup", "Standup", "Moved"), subjects(week));
        ExchangeEventDTO moved = (ExchangeEventDTO) week.get(3);
        assertEquals("3 " + at(1, 9), moved.getInstanceType() + " " + moved.getStartDate());
        // Deleting by the master's id removes the whole series, so even day 0 is empty.
        s.setEventStatus("r1");
        assertEquals(0, s.getEvents(at(0, 0), at(1, 0)).size());
    }

    /** From boss to ann, "Plan" 14:00-15:00 on day 0. */
    private static ExchangeEventDTO meeting(String id, String boss, String ann) {
        // The organizer has only an address; the single attendee also has a display name and type
        // 1.
        ExchangeEventDTO m = event(id, "Plan", "Room 9", at(0, 14), at(0, 15));
        ExchangeEventAttendeeDTO who = new ExchangeEventAttendeeDTO();
        who.setEmailAddr(boss + "@example.com");
        m.setFrom(who);
        who = new ExchangeEventAttendeeDTO();
        who.setEmailAddr(ann + "@example.com");
        who.setDisplayName(ann);
        who.setType(1);
        m.addTo(who);
        return m;
    }

    /**
     * Unlike Runnable, this allows the lambdas passed to printed() to throw checked exceptions.
     */
    private interface Job {
        void run() throws Exception;
    }

    /** What the job prints to standard output. */
    private static String printed(Job job) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes everything printed reach the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            job.run();
        } finally {
            // Restored in finally so a failing job does not leave standard output redirected for
            // later tests.
            System.setOut(out);
        }
        return printed.toString();
    }

    private static ArrayList inbox(ExchangeConnector s) throws Exception {
        // The flag is set on the given connector and stays on for its later calls.
        s.setIncludeAttachments(true);
        return s.getEmails();
    }

    @Test
    public void meetingInvitationIsSavedAndSentUnlessSendingIsOff() throws Exception {
        ExchangeConnector boss = service("boss6");
        boss.sendMeetingInvitation(meeting("m1", "boss6", "ann6"));
        // The invitation is also saved in the organizer's own calendar.
        ExchangeEventDTO e = (ExchangeEventDTO) boss.getEvents(at(0, 0), at(1, 0)).get(0);
        assertEquals("Plan Room 9 " + at(0, 14) + " " + at(0, 15), e.getSubject() + " " + e.getLocation() + " " + e.getStartDate() + " " + e.getEndDate());
        ExchangeConnector smtp = service("127.0.0.1", "boss6");
        smtp.setMaxResults(WebDavConnectorTest.stub.getSmtpPort());
        // An empty capture means the SMTP path printed nothing while sending.
        assertEquals("", printed(() -> smtp.sendMeetingRequests(meeting("m2", "boss6", "ann6"), 0)));
        ArrayList requests = inbox(service("ann6"));
        // One request from sendMeetingInvitation and one from sendMeetingRequests.
        assertEquals(2, requests.size());
        for (Object o : requests) {
            ExchangeEmailDTO req = (ExchangeEmailDTO) o;
            assertTrue(req.isMeetingRequest());
            assertEquals("Plan Room 9", req.getMeetingReqSummary() + " " + req.getMeetingReqLocation());
            assertTrue(req.getEmailStr().contains("METHOD:REQUEST"));
            // (?s) lets "." cross line breaks, while [^\r\n]* keeps the parameters on the ATTENDEE
            // line itself.
            assertTrue(req.getEmailStr().matches("(?s).*ATTENDEE;ROLE=REQ-PARTICIPANT;[^\\r\\n]*:MAILTO:ann6@example.com.*"));
            assertTrue(req.getEmailStr().contains("ORGANIZER:MAILTO:boss6@example.com"));
            assertEquals("boss6@example.com", req.getMeetingOwner());
            assertTrue(req.getMeetingUid().matches("[0-9A-F]+"));
        }
        // With sending turned off, the invitation is still saved: the organizer's calendar grows
        // to two events, yet the inbox keeps its two requests.
        boss.setSendMeetingRequests(false);
        smtp.setSendMeetingRequests(false);
        boss.sendMeetingInvitation(meeting("m3", "boss6", "ann6"));
        smtp.sendMeetingRequests(meeting("m4", "boss6", "ann6"), 0);
        assertEquals(2, boss.getEvents(at(0, 0), at(1, 0)).size());
        assertEquals(2, inbox(service("ann6")).size());
    }

    @Test
    public void meetingRequestIsAcceptedTentativelyAcceptedDeclinedAndRemoved() throws Exception {
        ExchangeConnector boss = service("boss7"), ann = service("ann7");
        boss.sendMeetingInvitation(meeting("m1", "boss7", "ann7"));
        // Each reply below is mailed to the organizer; removeFromCalendar sends none, which is why
        // only four replies are expected.
        ExchangeEmailDTO req = (ExchangeEmailDTO) inbox(ann).get(0);
        ann.acceptMeetingRequest(req);
        ExchangeEventDTO e = (ExchangeEventDTO) ann.getEvents(at(0, 0), at(1, 0)).get(0);
        assertEquals("Plan Room 9 " + at(0, 14) + " BUSY", e.getSubject() + " " + e.getLocation() + " " + e.getStartDate() + " " + e.getBusyStatus());
        ann.acceptTentatively(req);
        assertEquals("TENTATIVE", ((ExchangeEventDTO) ann.getEvents(at(0, 0), at(1, 0)).get(0)).getBusyStatus());
        // Declining removes the event from the attendee's calendar.
        ann.declineInvitation(req);
        assertEquals(0, ann.getEvents(at(0, 0), at(1, 0)).size());
        // The event is accepted again first so that removeFromCalendar has something to remove.
        ann.acceptMeetingRequest(req);
        ann.removeFromCalendar(req);
        assertEquals(0, ann.getEvents(at(0, 0), at(1, 0)).size());
        List replies = new ArrayList();
        for (Object o : inbox(boss))
            replies.add(((ExchangeEmailDTO) o).getSubject());
        assertEquals(Arrays.asList("Accepted: Plan", "Tentative: Plan", "Declined: Plan", "Accepted: Plan"), replies);
    }

    @Test
    public void meetingIsAcceptedWithTheReplyOverSmtpOnTheStandardPorts() throws Exception {
        // acceptMeeting reaches HTTP and SMTP through the connector's host, which then has no port
        ExchangeStub standard = new ExchangeStub(80, 0, 25);
        standard.start();
        try {
            ExchangeConnector boss = service("127.0.0.1", "boss8"), ann = service("127.0.0.1", "ann8");
            boss.sendMeetingInvitation(meeting("m1", "boss8", "ann8"));
            ExchangeEmailDTO req = (ExchangeEmailDTO) inbox(ann).get(0);
            assertTrue(req.isMeetingRequest());
            // the recipient entry begins with the user's alias
            req.setTo("ann8 <ann8@example.com>");
            // Submitting a meeting request accepts it: the event shows as BUSY and an acceptance
            // reply reaches the organizer.
            assertEquals("", printed(() -> ann.submitEmail(req, 0)));
            // The SMTP send must not leave a password in the system properties.
            assertNull(System.getProperty("mail.smtp.password"));
            assertEquals("BUSY", ((ExchangeEventDTO) ann.getEvents(at(0, 0), at(1, 0)).get(0)).getBusyStatus());
            ExchangeEmailDTO reply = (ExchangeEmailDTO) inbox(boss).get(0);
            assertEquals("Accepted: Plan", reply.getSubject());
            assertTrue(reply.getEmailStr().contains("METHOD:REPLY"));
            assertTrue(reply.getEmailStr().matches("(?s).*Content-Type: text/calendar;\\s*method=REPLY;.*"));
            // The display name from the To entry becomes the CN of the replying attendee.
            assertTrue(reply.getEmailStr().contains("PARTSTAT=ACCEPTED;RSVP=TRUE;CN=\"ann8\":MAILTO:ann8@example.com"));
            // a bare address as the recipient
            req.setTo("ann8@example.com");
            ann.submitEmail(req, 0);
            assertTrue(((ExchangeEmailDTO) inbox(boss).get(1)).getEmailStr().contains(":MAILTO:ann8@example.com"));
        } finally {
            standard.stop();
        }
    }

    @Test
    public void meetingRequestsWithoutLocationDescriptionOrUidAreReadAsSuch() throws Exception {
        ExchangeEventDTO m = meeting("m1", "boss9", "ann9");
        // Null location and description must come back as empty text, as "Plan||" below shows.
        m.setLocation(null);
        m.setDescription(null);
        service("boss9").sendMeetingInvitation(m);
        ExchangeConnector smtp = service("127.0.0.1", "boss9");
        smtp.setMaxResults(WebDavConnectorTest.stub.getSmtpPort());
        smtp.sendMeetingRequests(m, 0);
        // another mail client's request, with neither UID nor DESCRIPTION
        Properties p = new Properties();
        p.put("mail.smtp.host", "127.0.0.1");
        p.put("mail.smtp.port", "" + WebDavConnectorTest.stub.getSmtpPort());
        MimeMessage mail = new MimeMessage(Session.getInstance(p));
        mail.setFrom(new InternetAddress("boss9@example.com"));
        mail.setRecipients(Message.RecipientType.TO, "ann9@example.com");
        mail.setSubject("Lunch");
        // A bare calendar body with only SUMMARY and LOCATION, sent directly over SMTP to the
        // stub.
        mail.setDataHandler(new DataHandler(new ByteArrayDataSource("BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\n"
                + "SUMMARY:Lunch\r\nLOCATION:Cafe\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n", "text/calendar; method=REQUEST")));
        Transport.send(mail);
        List read = new ArrayList();
        for (Object o : inbox(service("ann9"))) {
            ExchangeEmailDTO req = (ExchangeEmailDTO) o;
            assertTrue(req.isMeetingRequest());
            read.add(req.getMeetingReqSummary() + "|" + req.getMeetingReqLocation() + "|" + req.getMeetingDescription());
        }
        // Both connector requests and the third-party one are recognised; missing fields read as
        // empty strings.
        assertEquals(Arrays.asList("Plan||", "Plan||", "Lunch|Cafe|"), read);
    }

    /**
     * The two-minute limit leaves room for the failing lookup, which the test name says gives up
     * after a minute.
     */
    @Test(timeout = 120000)
    public void meetingUpdateFindsItsEventBySubjectOrFailsAfterAMinute() throws Exception {
        ExchangeConnector boss = service("boss10");
        // The parentheses in the subject check that matching by subject works with such
        // characters.
        boss.updateEvent(event("e1", "Plan (v2)", "Room 9", at(0, 14), at(0, 15)));
        ExchangeEventDTO m = meeting("m1", "boss10", "ann10");
        m.setSubject("Plan (v2)");
        m.setStartDate(at(0, 16));
        m.setEndDate(at(0, 17));
        // The meeting has no stored event of its own, so the event is found by its subject "Plan
        // (v2)" and moved to 16:00-17:00.
        boss.updateMeetingEvent(m);
        ExchangeEventDTO e = boss.getEventByUid("e1");
        assertEquals(at(0, 16) + " " + at(0, 17), e.getStartDate() + " " + e.getEndDate());
        m.setSubject("Nothing like it");
        // With no event of that subject, the update throws instead of returning.
        assertThrows(ExchangeGeneralException.class, () -> boss.updateMeetingEvent(m));
    }

    @Test
    public void failedDeletesAndRepliesReachTheCaller() throws Exception {
        ExchangeConnector s = service("gone");
        s.updateEvent(event("g", "Gone", "", at(0, 9), at(0, 10)));
        // The first delete succeeds, so the second one below has nothing to delete.
        s.setEventStatus("g");
        ExchangeConnector ann = service("ann11");
        service("boss11").sendMeetingInvitation(meeting("m1", "boss11", "ann11"));
        ExchangeEmailDTO req = (ExchangeEmailDTO) inbox(ann).get(0);
        assertTrue(req.isMeetingRequest());
        // deleting it again, deleting on a server that is not there, and a reply over SMTP to the
        // connector's host, which here has a port
        assertThrows(ExchangeGeneralException.class, () -> s.setEventStatus("g"));
        // Nothing listens on port 1, so the connection failure must reach the caller as
        // ExchangeGeneralException.
        assertThrows(ExchangeGeneralException.class, () -> service("127.0.0.1:1", "gone").setEventStatus("g"));
        assertThrows(ExchangeGeneralException.class, () -> ann.submitEmail(req, 0));
    }

    @Test
    public void availabilityIsComputedFromTheAttendeesCalendar() throws Exception {
        ExchangeConnector s = service("busy");
        s.updateEvent(event("b", "Busy", "Desk", at(0, 10), at(0, 11)));
        ExchangeEventDTO t = event("t", "Maybe", "Desk", at(0, 11), at(0, 12));
        t.setBusyStatus(ExchangeEventDTO._calendarBusyStatus_TENTATIVE);
        s.updateEvent(t);
        ExchangeEventAttendeeDTO who = new ExchangeEventAttendeeDTO();
        who.setEmailAddr("busy@example.com");
        // One digit per 60-minute slot from 9:00 to 13:00: free 9-10 gives 0, the busy event 10-11
        // gives 2, the tentative one 11-12 gives 1, free 12-13 gives 0.
        assertEquals("0210", service("asker").getUserAvailability(at(0, 9), at(0, 13), 60, who).getSchedulingDataStr());
    }

    @Test
    public void dateWindowTakesStartOnlyEndOnlyOrBoth() throws Exception {
        ExchangeConnector s = service("window");
        s.updateEvent(event("a", "Early", "", at(0, 9), at(0, 10)));
        s.updateEvent(event("b", "Late", "", at(2, 9), at(2, 10)));
        // A null end leaves the window open after the start, so only the day-2 event is listed.
        assertEquals(Arrays.asList("Late"), subjects(s.getEvents(at(1, 0), null, 10)));
        // A null start leaves it open before the end, so only the day-0 event is listed.
        assertEquals(Arrays.asList("Early"), subjects(s.getEvents(null, at(1, 0), 10)));
        assertEquals(Arrays.asList("Early", "Late"), subjects(s.getEvents(at(0, 0), at(3, 0), 10)));
    }

    @Test
    public void allDayEventsSpanWholeDaysOfTheConnectorsTimeZone() throws Exception {
        // raw is a second connector on the same mailbox without setTimeZone, so it reads back the
        // stored instants.
        ExchangeConnector s = service("allday"), raw = service("allday");
        s.setTimeZone("GMT-05:00");
        ExchangeEventDTO one = event("one", "One", "", at(1, 0), at(2, 0)), three = event("three", "Three", "", at(1, 0), at(4, 0));
        one.setIsAllDayEvent(true);
        three.setIsAllDayEvent(true);
        s.updateEvent(one);
        s.updateEvent(three);
        ExchangeEventDTO e = raw.getEventByUid("one");
        // at(d, 5) in UTC is midnight of day d in GMT-05:00, so the stored bounds fall on whole
        // local days.
        assertEquals(at(0, 5) + " " + at(1, 5), e.getStartDate() + " " + e.getEndDate());
        e = raw.getEventByUid("three");
        assertEquals(at(0, 5) + " " + at(4, 5), e.getStartDate() + " " + e.getEndDate());
    }

    @Test
    public void criteriaMatchAllPartsWithAndAnyPartWithOr() throws Exception {
        ExchangeConnector s = calendar("criteria");
        // The default operator needs every part to match, and no event has both a subject like
        // "Rev.*" and location "Home".
        assertEquals(0, s.searchEvents(at(0, 0), at(3, 0), new SearchCriteria("Rev.*", "Home", ".*", -1, -1)).size());
        // With OR, a single matching part is enough; "x^" never matches, because ^ can only stand
        // at the start of the input.
        assertEquals(Arrays.asList("Review", "Holiday"), subjects(s.searchEvents(at(0, 0), at(3, 0), or("Rev.*", "Home", "x^", -1))));
        // Only the all-day flag can match here, and 1 selects Holiday.
        assertEquals(Arrays.asList("Holiday"), subjects(s.searchEvents(at(0, 0), at(3, 0), or("x^", "x^", "x^", 1))));
        // 0 in the fourth argument selects the event that is not all-day.
        assertEquals(Arrays.asList("Review"), subjects(s.searchEvents(at(0, 0), at(3, 0), new SearchCriteria(".*", ".*", ".*", 0, -1))));
        assertEquals(0, s.searchEvents(at(0, 0), at(3, 0), new SearchCriteria(".*", ".*", ".*", -1, 1)).size());
    }

    private static SearchCriteria or(String subject, String location, String description, int allDay) throws Exception {
        // The anonymous subclass only overrides getOperator, so every other part of the criteria
        // is built as usual.
        return new SearchCriteria(subject, location, description, allDay, -1) {
            public String getOperator() {
                return "OR";
            }
        };
    }
}
