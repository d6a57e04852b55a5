/*
 * JUnit 3 tests that run event create, read, update, search and delete calls against a live EWS
 * server. setUp builds a fresh connector before each test method. Each test creates its own event,
 * works on it through the id and change-key pair the connector returns, and deletes it with
 * HardDelete and SendToNone at the end. A failed assertion or an exception skips that final
 * delete, so the event stays in the mailbox and can affect later runs, notably the search test
 * that expects exactly one match.
 */
package ews.tests;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jec.EWSConnectorFactory;
import jec.EWSConnectorInterface;
import jec.EWSSearchExpression;
import jec.dto.EWSEventDTO;
import jec.dto.EWSUpdateEventConfiguration;
import jec.dto.ExchangeEventAttendeeDTO;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class EventTests extends TestCase {

	protected String serverHost;
	protected String userName;
	protected String password;
	protected String mailbox;
	protected String serviceName;
	protected String domain;
	protected EWSConnectorInterface connector;
	protected String emailAddress;
	protected static String sharedValue;

	/**
	 * Get the test suite for the EventsTest2010
	 * 
	 * @return the test suite
	 * @throws Exception
	 */
	public static Test suite() throws Exception {
		TestSuite suite = new TestSuite("EventsTest2010");
		suite.addTestSuite(EventTests.class);

		return suite;
	}

	/**
	 * Constructs a test case with the given name.
	 */
	public EventTests(String name) {
		super(name);
	}

	/**
	 * Initialize the test case
	 */
	public void setUp() {

		// The server comes from the jec.server system property when it is set, so a run can point
		// elsewhere without editing code.
		this.serverHost = System.getProperty("jec.server", "192.168.0.101");
		this.userName = "test1";
		this.password = "<password>";
		this.mailbox = "test1";
		this.serviceName = "Exchange";

		this.emailAddress = "jdoe@company.example";

		EWSConnectorFactory exchangeServiceFactory = new EWSConnectorFactory();
		// The sixth argument passes true for NTLM, but the call below sets NTLM to false on the
		// connector afterwards.
		connector = exchangeServiceFactory.createEWSConnector(serverHost, userName, password, serviceName, true, mailbox, false);

		connector.setUseNTLMAuthentication(false);
	}

	/**
	 * Test creating a new simple event the event should be stored on the
	 * exchange, and retrieved by its id
	 * 
	 * @throws Exception
	 */
	public void testCreateEvent() throws Exception {

		Date startDate = null;
		Date endDate = null;

		// With no zone set, the formatter reads these times in the JVM's default time zone, so the
		// stored instant depends on the machine running the test.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			startDate = formatter.parse("2008-06-13 11:00:00");
			endDate = formatter.parse("2008-06-13 12:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		EWSEventDTO eventDTO = new EWSEventDTO();

		eventDTO.setSubject("test event");
		eventDTO.setDescription("my test event");
		eventDTO.setStartDate(startDate);
		eventDTO.setEndDate(endDate);
		eventDTO.setLocation("test location");
		String creationResult[] = null;
		// createEvent returns a pair: index 0 is the new item's id and index 1 is its change key.
		// deleteEvent needs both.
		creationResult = this.connector.createEvent(eventDTO);
		EWSEventDTO event = this.connector.getEventFull(creationResult[0]);
		assertTrue(event.getId().equals(creationResult[0]));

		// Reached only when creation and the check succeeded.
		this.connector.deleteEvent(creationResult[0], creationResult[1], "HardDelete", "SendToNone");

	}

	/**
	 * Test creating a new simple event the event should be stored on the
	 * exchange, update its attendees without removing the previous
	 * 
	 * @throws Exception
	 */
	public void testUpdateEvent() throws Exception {

		Date startDate = null;
		Date endDate = null;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			startDate = formatter.parse("2008-06-13 11:00:00");
			endDate = formatter.parse("2008-06-13 12:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		EWSEventDTO eventDTO = new EWSEventDTO();

		eventDTO.setSubject("test event");
		eventDTO.setDescription("my test event");
		eventDTO.setStartDate(startDate);
		eventDTO.setEndDate(endDate);
		eventDTO.setLocation("test location");
		String creationResult[] = null;
		creationResult = this.connector.createEvent(eventDTO);

		ExchangeEventAttendeeDTO attendeDTO1 = new ExchangeEventAttendeeDTO();
		attendeDTO1.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED);
		attendeDTO1.setEmailAddr("test1@domain1.example");

		// Each update is keyed by the id and change key from the step before it: the creation
		// result here, updateResult for the second update, and the freshly fetched event for the
		// third.
		eventDTO.setId(creationResult[0]);
		eventDTO.setChangeKey(creationResult[1]);

		eventDTO.addTo(attendeDTO1);
		// APPEND_ATTENDEES adds the listed attendee to those already on the event. After this call
		// and the next, the count is 1 + 1 = 2, which the assertion below checks.
		String updateResult[] = this.connector.updateEvent(eventDTO, new EWSUpdateEventConfiguration(EWSUpdateEventConfiguration.APPEND_ATTENDEES));

		EWSEventDTO eventDTO2 = new EWSEventDTO();

		eventDTO2.setSubject("test event");
		eventDTO2.setDescription("my test event");
		eventDTO2.setStartDate(startDate);
		eventDTO2.setEndDate(endDate);
		eventDTO2.setLocation("test location");

		ExchangeEventAttendeeDTO attendeDTO2 = new ExchangeEventAttendeeDTO();
		attendeDTO2.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED);
		attendeDTO2.setEmailAddr("test2@domain1.example");

		eventDTO2.setId(updateResult[0]);
		eventDTO2.setChangeKey(updateResult[1]);

		eventDTO2.addTo(attendeDTO2);
		this.connector.updateEvent(eventDTO2, new EWSUpdateEventConfiguration(EWSUpdateEventConfiguration.APPEND_ATTENDEES));

		EWSEventDTO event = this.connector.getEventFull(updateResult[0]);
		assertTrue(event.getTo().size() == 2);

		// eventDTO3 carries only a new subject and a third attendee. The delete uses the id and
		// change key that this last update returns, not the older ones.
		EWSEventDTO eventDTO3 = new EWSEventDTO();
		// Appends "u" to the stored subject, so "test event" becomes "test eventu".
		String newSubject = event.getSubject() + "u";
		eventDTO3.setSubject(newSubject);

		ExchangeEventAttendeeDTO attendeDTO3 = new ExchangeEventAttendeeDTO();
		attendeDTO3.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED);
		attendeDTO3.setEmailAddr("test3@domain1.example");

		eventDTO3.addTo(attendeDTO3);
		eventDTO3.setId(event.getId());
		eventDTO3.setChangeKey(event.getChangeKey());
		String finalUpdate[] = this.connector.updateEvent(eventDTO3, new EWSUpdateEventConfiguration(EWSUpdateEventConfiguration.APPEND_ATTENDEES));
		this.connector.deleteEvent(finalUpdate[0], finalUpdate[1], "HardDelete", "SendToNone");
	}

	/**
	 * Test search expression for exchange items
	 * 
	 * @throws Exception
	 */
	public void testSearchExpression() throws Exception {

		Date startDate = null;
		Date endDate = null;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			startDate = formatter.parse("2008-06-13 11:00:00");
			endDate = formatter.parse("2008-06-13 12:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		EWSEventDTO eventDTO = new EWSEventDTO();

		eventDTO.setSubject("testGetEventWithSearchExpSimpleEvent");
		eventDTO.setDescription("my test event");
		eventDTO.setStartDate(startDate);
		eventDTO.setEndDate(endDate);
		eventDTO.setLocation("test location");
		String creationResult[] = null;
		creationResult = this.connector.createEvent(eventDTO);

		// Matches events whose Subject contains this exact text.
		EWSSearchExpression.Contains searchExp = new EWSSearchExpression.Contains(EWSSearchExpression.Contains.ContainmentMode.ExactPhrase,
				EWSSearchExpression.Contains.ContainmentComparison.IgnoreCaseAndNonSpacingCharacters,
				"item:Subject", "testGetEventWithSearchExpSimpleEvent");

		// getEvents returns every event matching the subject phrase. A leftover event with the
		// same subject from an earlier run would raise the count above 1 and fail the assertion.
		ArrayList events = this.connector.getEvents(searchExp);
		assertTrue(events.size() == 1);

		assertTrue(((EWSEventDTO) events.get(0)).getSubject().equals(eventDTO.getSubject()));

		this.connector.deleteEvent(creationResult[0], creationResult[1], "HardDelete", "SendToNone");
	}

	/**
	 * Test that updating of subject, description and location work
	 * 
	 * @throws Exception
	 */
	public void testUpdateFields() throws Exception {

		Date startDate = null;
		Date endDate = null;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			startDate = formatter.parse("2009-04-13 11:00:00");
			endDate = formatter.parse("2009-04-13 12:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		EWSEventDTO eventDTO = new EWSEventDTO();

		eventDTO.setSubject("unit test event");
		// The description is sent as plain text here, in contrast to testHtmlDescription.
		eventDTO.setHtmlDescription(false);
		eventDTO.setDescription("unit my test event");
		eventDTO.setStartDate(startDate);
		eventDTO.setEndDate(endDate);
		eventDTO.setLocation("unit test location");

		String creationResult[] = null;
		creationResult = this.connector.createEvent(eventDTO);

		eventDTO.setId(creationResult[0]);
		eventDTO.setChangeKey(creationResult[1]);
		// Each field gets " updated" appended, so the expected values are "unit test event
		// updated", "unit my test event updated" and "unit test location updated".
		eventDTO.setSubject(eventDTO.getSubject() + " updated");
		eventDTO.setLocation(eventDTO.getLocation() + " updated");
		eventDTO.setDescription(eventDTO.getDescription() + " updated");

		// Uses the one-argument updateEvent overload, with the id and change key from creation
		// copied into the same DTO.
		creationResult = this.connector.updateEvent(eventDTO);
		EWSEventDTO event = this.connector.getEventFull(creationResult[0]);
		assertTrue(event.getSubject().equals("unit test event updated"));
		assertTrue(event.getDescription().equals("unit my test event updated"));
		assertTrue(event.getLocation().equals("unit test location updated"));
		// Deletes with the id and change key from the fetched event, which are the ones current
		// after the update.
		this.connector.deleteEvent(event.getId(), event.getChangeKey(), "HardDelete", "SendToNone");
	}

	/**
	 * Test the HTML description parameter for events
	 * 
	 * @throws Exception
	 */
	public void testHtmlDescription() throws Exception {

		Date startDate = null;
		Date endDate = null;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			startDate = formatter.parse("2009-04-13 11:00:00");
			endDate = formatter.parse("2009-04-13 12:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		EWSEventDTO eventDTO = new EWSEventDTO();

		eventDTO.setSubject("unit test event");
		eventDTO.setHtmlDescription(true);
		// The body is sent as HTML containing escaped entities. The assertion below expects them
		// to read back as literal <b> tags.
		eventDTO.setDescription("&lt;b&gt;updated body&lt;b&gt;");
		eventDTO.setStartDate(startDate);
		eventDTO.setEndDate(endDate);
		eventDTO.setLocation("unit test location");

		String creationResult[] = null;
		creationResult = this.connector.createEvent(eventDTO);
		EWSEventDTO event = this.connector.getEventFull(creationResult[0]);
		// With append on, the description " updated" goes after the stored body instead of
		// replacing it, which gives the expected fragment "updated body<b> updated".
		event.setAppendDescription(true);
		event.setDescription(" updated");
		creationResult = this.connector.updateEvent(event);

		EWSEventDTO updatedEvent = this.connector.getEventFull(creationResult[0]);
		assertTrue(updatedEvent.getDescription().contains("updated body<b> updated"));
		this.connector.deleteEvent(updatedEvent.getId(), updatedEvent.getChangeKey(), "HardDelete", "SendToNone");
	}
}
