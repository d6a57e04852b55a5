/*
 * Checks that two mailboxes can each hold their own calendar event at the same time. setUp logs in
 * two connectors as different users; the test creates one event through each, reads each back by
 * the id it got from create, asserts that the ids match, and hard deletes both. Both events use
 * the same start and end times, and each connector only touches its own event.
 */
package ews.tests;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jec.EWSConnectorFactory;
import jec.EWSConnectorInterface;
import jec.dto.EWSEventDTO;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class EventIntegrationTest extends TestCase {

	/*host vars*/
	protected String serverHost;
	protected String username2;
	protected String username1;
	
	protected String password;
	protected String mailbox1;
	protected String mailbox2;
	protected String serverType;
	
	/*label*/
	protected String label;
	
	/*user vars*/
	protected EWSConnectorInterface connector1;
	
	protected EWSConnectorInterface connector2;
	
	protected String emailAddress;

	protected static String sharedLabel;
	
	
	public EventIntegrationTest(String name) {
		super(name);
	}

	// Return the tests included in this test suite.
	
	public static Test suite() throws Exception {
		TestSuite suite = new TestSuite("ConcurrencyTest");
		suite.addTestSuite(EventIntegrationTest.class);
		return suite;
	}

	public void setUp() {
		
		serverHost = System.getProperty("jec.server", "192.168.0.102");
		username1 = "test1";
		username2 = "test2";
		password = "PASSWORD";
		mailbox1 = "test1";
		mailbox2 = "test2";
		serverType = "Exchange";
		emailAddress = "user@mail.example";
		

		// One factory builds both connectors, and each is bound to its own user and mailbox.
		EWSConnectorFactory factory = new EWSConnectorFactory();
		connector1 = factory.createEWSConnector(serverHost, username1, password, serverType, true, mailbox1, false);
	
		connector2 = factory.createEWSConnector(serverHost, username2, password, serverType, true, mailbox2, false);
	
		
	}

	public void testEventCreateAndFetch() throws Exception {
		
		// The pattern is parsed in the JVM's default time zone, so the instant sent for 11:00
		// depends on where the test runs.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		
		Date begin_w = null, end_w = null;
				
		try{
			// Both literals match the formatter's pattern, so the parse succeeds and the dates are
			// not left null.
			begin_w = formatter.parse("2008-06-13 11:00:00");
			end_w = formatter.parse("2008-06-13 12:00:00");
		} catch (ParseException pe){
			pe.printStackTrace();
		}
		
		/*create a event*/
		EWSEventDTO event1_w = new EWSEventDTO();
		event1_w.setSubject("test event 1");
		event1_w.setDescription("my test event");
		event1_w.setStartDate(begin_w);
		event1_w.setEndDate(end_w);
		event1_w.setLocation("test location");
		
		EWSEventDTO event2_w = new EWSEventDTO();
		event2_w.setSubject("test event 2");
		event2_w.setDescription("my test event");
		event2_w.setStartDate(begin_w);
		event2_w.setEndDate(end_w);
		event2_w.setLocation("test location");
		
		EWSEventDTO event1_r = null;
		EWSEventDTO event2_r = null;
			
		String[] pair1 =  null;
		String[] pair2 = null;
		
		// Each create returns a pair; index 0 is used as the event id for the fetch below, and
		// both entries go to deleteEvent.
		pair1 = connector1.createEvent(event1_w);
		
		pair2 = connector2.createEvent(event2_w);
		
		/*fetch them*/
		event1_r = connector1.getEventFull(pair1[0]);
		event2_r = connector2.getEventFull(pair2[0]);
		
		// Comparing the fetched id with the id from create shows that each connector read back its
		// own event.
		assertTrue(event1_r.getId().equals(pair1[0]));
		assertTrue(event2_r.getId().equals(pair2[0]));
		
		/*delete*/
		connector1.deleteEvent(pair1[0], pair1[1], "HardDelete", "SendToNone");
		connector2.deleteEvent(pair2[0], pair2[1], "HardDelete", "SendToNone");
		
	}
}
