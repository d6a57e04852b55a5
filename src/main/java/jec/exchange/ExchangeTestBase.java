/*
 * Integration tests for the connector's calendar operations against a live server: each test
 * creates an event with sendMeetingInvitation, reads it back by uid or by date range, and checks a
 * field. Before sending, each creating test stores its event id in the shared static eventUid and
 * later passes it to setEventStatus as cleanup; testFindEventsInRange is the only test that
 * creates nothing and needs no cleanup. A failed assertion throws before the cleanup line, so the
 * event stays on the server. The last test also switches the mail folder to find the invitation as
 * a sent message.
 */
package jec.exchange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import jec.ExchangeConnector;
import jec.ExchangeGeneralException;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.RecurrenceDefaults;
import jec.utils.AppLogger;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ExchangeTestBase extends TestCase
{


	//member variables
	protected String serverHost;
	protected String userName;
	protected String password;
	protected String mailboxUser;
	protected String domain;
	protected String userAlias;


	protected ExchangeConnector client;

	protected String attendeeAddress;
	/**
	 * JUnit creates a new instance for each test method, so only a static field keeps a value
	 * across them; each test assigns it before use.
	 */
	protected static String  eventUid;
	
    public ExchangeTestBase(String testName)
    {
        super(testName);
    }

    /**
     * Creates the test suite
     */
    public static Test suite() throws Exception
    {
       TestSuite  s = new TestSuite( "CalanderEventRegularTest" );

       s.addTestSuite( ExchangeTestBase.class );

       return s;
    }

    /*(non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    public void setUp()
    {
        serverHost = System.getProperty("jec.server", "192.168.0.101");
      
        //user name for login
        userName = "test1";
        
        password = "PASSWORD";

       
		mailboxUser = "test1";
        domain = "Exchange";
        //for attendee test
        attendeeAddress = "attendee@mail.example";

        client = new ExchangeConnector(serverHost, userName, password, domain, true, mailboxUser, false);

    }

    public void testAddEvent() throws Exception
    {
        AppLogger.getLogger().info("testAddEvent");
        ExchangeEventDTO event = new ExchangeEventDTO();

        // Concatenating with an empty string turns the millisecond timestamp into the id, keeping
        // ids distinct across runs.
        eventUid = ""+ System.currentTimeMillis();

        event.setUniqueIdForUrl(eventUid);

        event.setSubject("test event");
        event.setDescription("test event");
        event.setStartDate(new Date());
        event.setEndDate(new Date());

        client.sendMeetingInvitation(event);

        // The event is read back by the same id it was stored under, so a match on subject shows
        // the id round-trips.
        ExchangeEventDTO  unit = client.getEventByUid(eventUid);
		assertTrue( unit.getSubject().equals("test event"));

		//cleanup
		client.setEventStatus(eventUid);
    }

	public void testEventCategories() throws Exception
    {
        ExchangeEventDTO event = new ExchangeEventDTO();

        eventUid = ""+ System.currentTimeMillis();

        event.setUniqueIdForUrl(eventUid);

        event.setSubject("test event");
        event.setDescription("test event");
        event.setStartDate(new Date());
        event.setEndDate(new Date());

		Vector<String> cats = new Vector<String>();
		cats.add("cat-1");
		cats.add("cat-2");

        event.setCategories( cats );

        client.sendMeetingInvitation(event);

        ExchangeEventDTO  unit = client.getEventByUid(eventUid);

		// Exactly the two categories added above must come back.
		assertTrue( unit.getCategories().size() == 2);
		//cleanup
		client.setEventStatus(eventUid);
    }


	//test event start date is correct!
    public void testEventStartAndEnd() throws Exception
    {
        ExchangeEventDTO event = new ExchangeEventDTO();

        eventUid = ""+ System.currentTimeMillis();

        event.setUniqueIdForUrl(eventUid);

        event.setSubject("test event");
        event.setDescription("test event");

        SimpleDateFormat format;
        format  = new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        Date date1 = null;
        Date date2 = null;
        try 
        {
            date1 = format.parse("2008-10-27 11:00:00");
            // Both values are parsed in the default time zone; the end is ninety minutes after the
            // start.
            date2 = format.parse("2008-10-27 12:30:00");

        } 
        catch (ParseException e)
        {
            e.printStackTrace();
        } 
        
        event.setStartDate(date1);
      
        event.setEndDate(date2);

        client.sendMeetingInvitation(event);

        ExchangeEventDTO  unit = client.getEventByUid(eventUid);

		assertTrue(unit.getSubject().equals("test event"));
        // Date.equals compares millisecond values, so the start must come back unchanged, with no
        // time zone shift or rounding.
        assertTrue(unit.getStartDate().equals(date1));

		//cleanup
		client.setEventStatus(eventUid);
    }




	public void testAddEventWithBraces() throws Exception
    {
        AppLogger.getLogger().info("testAddEvent");
        ExchangeEventDTO event = new ExchangeEventDTO();

        // Brackets and braces in the id check that lookup by uid works with non-alphanumeric
        // characters.
        eventUid = System.currentTimeMillis() + "[ ] { }";

        event.setUniqueIdForUrl(eventUid);

        event.setSubject("test event");
        event.setDescription("test event");
        event.setStartDate(new Date());
        event.setEndDate(new Date());

        //send the meeting invitation
        client.sendMeetingInvitation(event);

        ExchangeEventDTO  unit = client.getEventByUid(eventUid);

		assertTrue( unit.getSubject().equals("test event"));

		//cleanup
		client.setEventStatus(eventUid);

    }

	public void testFindEventsInRange() throws Exception
    {
		SimpleDateFormat format;
        format  = new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Unlike the other tests, a ParseException here is not caught and fails the test.
        Date date1 = format.parse("2008-10-26 05:00:00");
		Date date2 = format.parse("2008-10-26 21:00:00");
		// The result is discarded; the test only checks that the ranged query completes without
		// throwing.
		client.getEvents(date1, date2, 20);
	}

	public void testRecurringEvents() throws Exception
    {
        ExchangeEventDTO event = new ExchangeEventDTO();

        eventUid = ""+ System.currentTimeMillis();

        event.setUniqueIdForUrl(eventUid);

        event.setSubject("test event");
        event.setDescription("test event");
        event.setStartDate(new Date());
        event.setEndDate(new Date());

        //send the meeting invitation
        client.sendMeetingInvitation(event);

        ExchangeEventDTO  unit = client.getEventByUid(eventUid);
        assertTrue( unit.getSubject().equals("test event"));

        //add the recurrence to event
		client.addAttachment(unit.getUrl(),new RecurrenceDefaults());


		// 1000*60*60*24 = 86,400,000 ms, small enough to compute in int arithmetic before widening
		// to long.
		long oneday = 1000*60*60*24;
		int foundEvents = 0;

		Date startDate = new Date();
		// 5 * 86,400,000 = 432,000,000 ms, so the window runs from now to five days later.
		Date endDate = new Date(startDate.getTime() + (5 * oneday ));

		ArrayList<ExchangeEventDTO> events = client.getEvents(startDate,endDate);

		for(int i=0; i < events.size(); i++)
        {
            ExchangeEventDTO e = events.get(i);
            // Every event in the window flagged as recurrent is counted, including ones from other
            // recurring items, and the test needs at least three.
            if (e.getIsRecurrent())
			{
				foundEvents++;
			}
        }

		System.out.println(foundEvents);

		assertTrue(foundEvents >= 3);

		client.setEventStatus(eventUid);

        System.out.println(foundEvents);


    }

	public void testFindEventByUniqueId() throws Exception
    {
        AppLogger.getLogger().info("testAddEvent");
        ExchangeEventDTO event = new ExchangeEventDTO();

		//now we create a known uid in test event, and make sure the id is static
		//and the searach is also based on heavy chars!!!
		eventUid = "{D4D07292-B376-4782-9815-C775CA287F93}";

        event.setUniqueIdForUrl(eventUid);

        event.setSubject("test event unique");
        event.setDescription("test event");

        SimpleDateFormat format;
        format  = new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date1 = null;
        Date date2 = null;
		Date date3 = null;
        Date date4 = null;
        try
        {
            date1 = format.parse("2008-12-27 11:00:00");
            date2 = format.parse("2008-12-27 12:30:00");

			date3 = format.parse("2008-12-27 10:00:00");
			// The search window is one hour wider than the event on each side, so the event lies
			// fully inside it.
			date4 = format.parse("2008-12-27 13:30:00");

        } 
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        event.setStartDate(date1);

        event.setEndDate(date2);

        //send the meeting invitation
        client.sendMeetingInvitation(event);

		String uniqueIdForUrl  = null;

		ArrayList<ExchangeEventDTO> events = client.getEvents(date3, date4);

		if(events.size() > 0)
		{
			// The first event in the window is assumed to be this test's, and its server-reported
			// id drives the lookup below instead of eventUid.
			ExchangeEventDTO curEvent = events.get(0);
			uniqueIdForUrl = curEvent.getUniqueIdForUrl();
		}
		else
        {
			// Fails the test when the window holds no event, so the lookup below never runs with a
			// null id.
			assertTrue(false);
        }

		//get event by unique id test let's lookup the event
		ExchangeEventDTO  unit =  client.getEventByUid(uniqueIdForUrl);

		assertTrue( unit.getSubject().equals("test event unique"));

		// The subject is changed before updateEvent, so the stored event differs from the
		// original.
		unit.setSubject(unit.getSubject() + "u");

		//now let's update it!
		client.updateEvent(unit);

		//delete the event
		client.setEventStatus(eventUid);
		

		//let's make sure it deleted
		ArrayList<ExchangeEventDTO> eventList = client.getEvents(date3, date4);
		// After cleanup the window must be empty; any remaining event fails the test.
		if (eventList.size() > 0)
		{
			assertTrue(false);
		}

    }

	public void testSendInvitationWithAttendee() throws ExchangeGeneralException
    {
        String fromAddress = "test1@domain1.com";
        String toAddress = "test2@domain1.com";
        String ccAddress = "test3@domain1.com";

        // Turning this on makes the invitation go out as a message, which the test later finds in
        // the sent folder.
        client.setSendMeetingRequests(true);

        SimpleDateFormat format;
        format  = new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date startDate = null;
        Date sinceDate = null;
        Date endDate = null;
        try
        {
            startDate = format.parse("2009-01-23 21:00:00");
            // The listing cutoff is a year before the start, so the sent invitation falls well
            // inside it.
            sinceDate = format.parse("2008-01-23 21:00:00");
            endDate = format.parse("2009-01-23 21:30:00");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        ExchangeEventDTO event = new ExchangeEventDTO();

        eventUid = "{" + System.currentTimeMillis() + "}";

        event.setUniqueIdForUrl(eventUid);

        //organizer
        ExchangeEventAttendeeDTO organizer = new ExchangeEventAttendeeDTO();
        organizer.setEmailAddr(fromAddress);
        event.setFrom(organizer);
        // The organizer field is set from the same address as the from attendee.
        event.setOrganizer(organizer.getEmailAddr());

        //attendee
        ExchangeEventAttendeeDTO attendee = new ExchangeEventAttendeeDTO();
        attendee.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED);
        attendee.setEmailAddr(toAddress);
        event.addTo(attendee);

        event.setSubject("unit test inv att");
        event.setLocation("test location");
        event.setDescription("test description");
        event.setStartDate(startDate);
        event.setEndDate(endDate);
        event.setImportance(ExchangeEventDTO.IMPORTANCE_HIGH);
        event.setBusyStatus("Busy");

        //send the meeting invitation
        try
        {
            client.sendMeetingInvitation(event);
        }
        catch (NoClassDefFoundError e)
        {
            e.printStackTrace();
            System.out.println("you probelby missing the optional package,");
            System.out.println("download from: http://files.example/optional1.1.zip");
        }

        //give the server time to process the invitation
        try
        {
            // A three-second pause gives the server time to place the invitation in the sent
            // folder before listing.
            Thread.sleep(3000L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        //look for the invitation in the sent items
        client.setEmailFolder("Sent%20Items");

        ArrayList<ExchangeEmailDTO> emails = client.getEmailsSince(sinceDate);
        assertTrue(emails.size() > 0);

        boolean foundEmail = false;
        ExchangeEmailDTO sentEmail = null;

        for(int i=0; i < emails.size(); i++)
        {
            sentEmail = (ExchangeEmailDTO)emails.get(i);
            // The break leaves sentEmail pointing at the matching message, which the cleanup below
            // relies on.
            if (sentEmail.getSubject().equals("unit test inv att"))
            {
                foundEmail = true;
                break;
            }
        }

        assertTrue(foundEmail);

        //cleanup
        client.setEventStatus(event.getUniqueIdForUrl());
        // Reaching this line means foundEmail was true, so sentEmail is the matched invitation.
        client.moveMailItem(sentEmail.getUniqueIdForUrl());
    }




}
