/*
 * Exercises the calendar-event calls of an EWS connector against a live server. Each test builds
 * an event DTO with fixed start and end times, creates it through the connector, checks the
 * server's copy, and then hard-deletes it. Create and update calls return a string array that the
 * tests use as id (index 0) and change key (index 1); each later update or delete is given the
 * most recent pair, so tests carry the returned array forward. The tests depend on server state: a
 * failed assertion skips the delete, and a leftover event with the same subject can break the
 * later count checks.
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

/**
 * JUnit 3 test case; the fields are filled again by setUp before every test method, so no
 * connector state carries over between tests.
 */
public class EventsTest extends TestCase {
	
	protected String serverHost;
	protected String username;
	protected String password ;
	protected String mailbox ;
	protected String domain ;
	protected String spareText ;
	protected EWSConnectorInterface connector ;
	protected String userEmail ;
	protected static String sharedText ;
	
	public EventsTest(String methodName) {
		super(methodName);
	}
	
	
	  /**
	   * Wraps this class in a named suite so runners that look for a static suite() method pick up
	   * every test method.
	   */
	  public static Test suite() throws Exception {
		    TestSuite suite = new TestSuite("EventsTest");
		    
		    suite.addTestSuite(EventsTest.class);
		    return suite;
		  }
	
	  /**
	   * The host comes from the jec.server system property and falls back to a fixed address; the
	   * other credentials are fixed test accounts.
	   */
	  public void setUp(){
		
		serverHost = System.getProperty("jec.server", "192.168.0.102");
		username="test1";
		password ="PASSWORD";
		mailbox ="test1";
		domain ="Exchange";
		userEmail = "tester@mail.example";
			
		connector = new EWSConnectorFactory().createEWSConnector(serverHost, username, password, domain,true,mailbox,false);
	}
	  
	  public void testCreateEvent() throws Exception{
		  
		  // Parses in the JVM default time zone, giving a one-hour event; if parsing failed, the
		  // dates would stay null and the event would be created without them, since the exception
		  // is only printed.
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  Date startDate=null;
		  Date endDate = null;
		  try {
			startDate = sdf.parse("2008-06-13 11:00:00");
			endDate = sdf.parse("2008-06-13 12:00:00");
		  } catch (ParseException e) {
			e.printStackTrace();
		  }
		  EWSEventDTO eventDTO = new EWSEventDTO();
		  
		  // set event parameters
		  eventDTO.setSubject("test event");
		  eventDTO.setDescription("my test event");
		  eventDTO.setStartDate(startDate);
		  eventDTO.setEndDate(endDate);
		  eventDTO.setLocation("test location");
		  
		  
		  
		  // Holds the create result; the assertion fetches by ew[0] and expects the same id back,
		  // and the delete passes ew[0] and ew[1].
		  String[] ew = null;
		
		// create the event on the server
		ew = connector.createEvent(eventDTO);
		
		
		// fetch the event we just created and check that it exists on the server
		assertTrue(connector.getEventFull(ew[0]).getId().equals(ew[0]));
		
		
		
		
		// delete the event we just created - clear test data after test
		connector.deleteEvent(ew[0], ew[1], "HardDelete", "SendToNone");
	  }
	  
	  
	  /**
	   * Applies three successive attendee appends to one event, each built from the id and change
	   * key that the previous step left, and checks the count after the second one.
	   */
	  public void testUpdateEventAddAttendees() throws Exception{
		  
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  Date startDate=null;
		  Date endDate = null;
		  try {
			startDate = sdf.parse("2008-06-13 11:00:00");
			endDate = sdf.parse("2008-06-13 12:00:00");
		  } catch (ParseException e) {
			e.printStackTrace();
		  }
		  EWSEventDTO eventDTO = new EWSEventDTO();
		  
		  // set event parameters
		  eventDTO.setSubject("test event");
		  eventDTO.setDescription("my test event");
		  eventDTO.setStartDate(startDate);
		  eventDTO.setEndDate(endDate);
		  eventDTO.setLocation("test location");
		  
		  String[] ew = connector.createEvent(eventDTO);
		  
		  ExchangeEventAttendeeDTO to = new ExchangeEventAttendeeDTO();
		  to.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED);
		  to.setEmailAddr("test1@domain1.com");
		  
		  
		  
		  // update event - add attendee to required attendees
		  eventDTO.setId(ew[0]);
		  // Reuses the DTO sent to createEvent, so the update also resends subject, times and
		  // location alongside the new attendee.
		  eventDTO.setChangeKey(ew[1]);
		  eventDTO.addTo(to);
	
		  // APPEND_ATTENDEES asks the update to add the listed attendees to the existing ones
		  // rather than replace them.
		  EWSUpdateEventConfiguration configuration = new EWSUpdateEventConfiguration(EWSUpdateEventConfiguration.APPEND_ATTENDEES);
		  // The second update is given this returned pair rather than ew, because ew holds the
		  // values from before the first update.
		  String[] idAndChangeKey = connector.updateEvent(eventDTO, configuration);
		  
		  
		  
		  // try to add a second attendee to the event and see if works
		  EWSEventDTO eventDTWithUpdatesSecond = new EWSEventDTO();
		  // A fresh DTO, so its only attendee is test2; keeping test1 depends on the append mode.
		  eventDTWithUpdatesSecond.setSubject("test event");
		  eventDTWithUpdatesSecond.setDescription("my test event");
		  eventDTWithUpdatesSecond.setStartDate(startDate);
		  eventDTWithUpdatesSecond.setEndDate(endDate);
		  eventDTWithUpdatesSecond.setLocation("test location");
		  
		  ExchangeEventAttendeeDTO to2 = new ExchangeEventAttendeeDTO();
		  to2.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED);
		  to2.setEmailAddr("test2@domain1.com");
		  
		  
		  // update event - add attendee to required attendees
		  eventDTWithUpdatesSecond.setId(idAndChangeKey[0]);
		  eventDTWithUpdatesSecond.setChangeKey(idAndChangeKey[1]);
		  eventDTWithUpdatesSecond.addTo(to2);

		  // The returned pair is discarded; the code re-reads the current change key from the
		  // server copy below instead.
		  connector.updateEvent(eventDTWithUpdatesSecond, new EWSUpdateEventConfiguration(EWSUpdateEventConfiguration.APPEND_ATTENDEES));
		  
		  
		  // get the event from the server 
		  EWSEventDTO eventFullDTO = connector.getEventFull(idAndChangeKey[0]);
		  
		  // Expects two attendees: test1 from the first append plus test2 from the second, which
		  // holds only if appending kept test1.
		  assertTrue(eventFullDTO.getTo().size()==2);
		  
		  
		  // Sets only a changed subject and a third attendee, showing that a partial DTO can be
		  // sent with APPEND_ATTENDEES.
		  EWSEventDTO eventDTOUpdateField = new EWSEventDTO();
		  eventDTOUpdateField.setSubject(eventFullDTO.getSubject()+"u");
		 
		  
		  ExchangeEventAttendeeDTO to3 = new ExchangeEventAttendeeDTO();
		  to3.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED);
		  to3.setEmailAddr("test3@domain1.com");
		  
		  eventDTOUpdateField.addTo(to3);
		  
		  eventDTOUpdateField.setId(eventFullDTO.getId());
		  // Uses the change key read back from the server, which reflects the second update.
		  eventDTOUpdateField.setChangeKey(eventFullDTO.getChangeKey());
		  
		  
		  // ew is overwritten so the delete uses the id and change key from this third update;
		  // this update's effect is not asserted.
		  ew = connector.updateEvent(eventDTOUpdateField, new EWSUpdateEventConfiguration(EWSUpdateEventConfiguration.APPEND_ATTENDEES));
		  
		  // delete the event we just created - clear test data after test
		  connector.deleteEvent(ew[0], ew[1], "HardDelete", "SendToNone");
	  }
	  
	  /**
	   * Creates an event with a distinctive subject and checks that a subject search finds exactly
	   * that one event.
	   */
	  public void testGetEventWithSearchExpression() throws Exception{
		  
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  Date startDate=null;
		  Date endDate = null;
		  try {
			startDate = sdf.parse("2008-06-13 11:00:00");
			endDate = sdf.parse("2008-06-13 12:00:00");
		  } catch (ParseException e) {
			e.printStackTrace();
		  }
		  EWSEventDTO eventDTO = new EWSEventDTO();
		  
		  // set event parameters
		  eventDTO.setSubject("testGetEventWithSearchExpSimpleEvent");
		  eventDTO.setDescription("my test event");
		  eventDTO.setStartDate(startDate);
		  eventDTO.setEndDate(endDate);
		  eventDTO.setLocation("test location");
		  
		  
		  
		  String[] ew = null;
		
		// create the event on the server
		ew = connector.createEvent(eventDTO);
		
		// Exact-phrase match on the subject that ignores case and non-spacing characters; the long
		// unique subject keeps other calendar items out of the result.
		EWSSearchExpression.Contains sqe = new EWSSearchExpression.Contains(EWSSearchExpression.Contains.ContainmentMode.ExactPhrase,
				EWSSearchExpression.Contains.ContainmentComparison.IgnoreCaseAndNonSpacingCharacters, "item:Subject", "testGetEventWithSearchExpSimpleEvent");

		
		ArrayList<EWSEventDTO> events = this.connector.getEvents(sqe);
		// Fails if an event with this subject was left behind by an earlier run, because the count
		// would then be 2.
		assertTrue(events.size()==1);
		EWSEventDTO fetchedEvent = events.get(0);
		assertTrue(fetchedEvent.getSubject().equals(eventDTO.getSubject()));
		
		
		
		// delete the event we just created - clear test data after test
		connector.deleteEvent(ew[0], ew[1], "HardDelete", "SendToNone");
	  

}
	  
	  /**
	   * Updates three text fields at once by reusing the created DTO, with its id and change key
	   * set, and appending " updated" to each value.
	   */
	  public void testUpdateEventSubjectLocationDescription() throws Exception{
		  
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  Date startDate=null;
		  Date endDate = null;
		  try {
			startDate = sdf.parse("2009-04-13 11:00:00");
			endDate = sdf.parse("2009-04-13 12:00:00");
		  } catch (ParseException e) {
			e.printStackTrace();
		  }
		  EWSEventDTO eventDTO1 = new EWSEventDTO();
		  
		  // create new event
		  // set event parameters
		  eventDTO1.setSubject("unit test event");
		  // Plain-text description, so the fetched description can be compared with equals.
		  eventDTO1.setHtmlDescription(false);
		  eventDTO1.setDescription("unit my test event");
		  eventDTO1.setStartDate(startDate);
		  eventDTO1.setEndDate(endDate);
		  eventDTO1.setLocation("unit test location");
		  
		  String[] ew = connector.createEvent(eventDTO1);
		  
		  
		  // set updated field values
		  eventDTO1.setId(ew[0]);
		  eventDTO1.setChangeKey(ew[1]);
		  eventDTO1.setSubject(eventDTO1.getSubject()+" updated");
		  eventDTO1.setLocation(eventDTO1.getLocation()+" updated");
		  eventDTO1.setDescription(eventDTO1.getDescription()+" updated");
		  
		  // Update without a configuration object; the fetch below uses the id returned by this
		  // call.
		  String[] ew2 = connector.updateEvent(eventDTO1);
		  
		  //get the updated event from the server
		  EWSEventDTO eventUpdatd = connector.getEventFull(ew2[0]);
		  
		  // check that all fields have been updated
		  assertTrue(eventUpdatd.getSubject().equals("unit test event updated"));
		  assertTrue(eventUpdatd.getDescription().equals("unit my test event updated"));
		  assertTrue(eventUpdatd.getLocation().equals("unit test location updated"));
		  
		  
		  // Deletes with the id and change key read back after the update, which are the latest
		  // values.
		  connector.deleteEvent(eventUpdatd.getId(), eventUpdatd.getChangeKey(), "HardDelete", "SendToNone");
	  }
	  
	  /**
	   * Checks that an update with append mode adds text to the stored description instead of
	   * replacing it.
	   */
	  public void testUpdateEventAppendDescription() throws Exception{
		  
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  Date startDate=null;
		  Date endDate = null;
		  try {
			startDate = sdf.parse("2009-04-13 11:00:00");
			endDate = sdf.parse("2009-04-13 12:00:00");
		  } catch (ParseException e) {
			e.printStackTrace();
		  }
		  EWSEventDTO eventDTO1 = new EWSEventDTO();
		  
		  // create new event
		  // set event parameters
		  eventDTO1.setSubject("unit test event");
		  eventDTO1.setHtmlDescription(true);
		  // The HTML description is given with escaped entities; the check below expects them back
		  // as literal tags, as in "updated body<b>".
		  eventDTO1.setDescription("&lt;b&gt;updated body&lt;b&gt;");
		  eventDTO1.setStartDate(startDate);
		  eventDTO1.setEndDate(endDate);
		  eventDTO1.setLocation("unit test location");
		  
		  String[] ew = connector.createEvent(eventDTO1);		  
		  
		  //get the  event from the server
		  EWSEventDTO eventDTO = connector.getEventFull(ew[0]);
		  
		  // The DTO from getEventFull already carries the current id and change key, and with
		  // append on, " updated" is added to the stored description.
		  eventDTO.setAppendDescription(true);
		  eventDTO.setDescription(" updated");
		  
		  String[] ew2 = connector.updateEvent(eventDTO);
		  
		  EWSEventDTO fetchedEventDTO = connector.getEventFull(ew2[0]);
		  
		  // Uses contains rather than equals, so only the stored text followed by the appended "
		  // updated" is checked.
		  assertTrue(fetchedEventDTO.getDescription().contains("updated body<b> updated"));
		  
		  
		  connector.deleteEvent(fetchedEventDTO.getId(), fetchedEventDTO.getChangeKey(), "HardDelete", "SendToNone");
	  }
	  
	  
	  
	  
	  
	  
	  
	

}
