/*
 * Runs a full task lifecycle against a live server. The test creates a task due tomorrow, copies
 * the returned id and change key back onto the same object, marks it completed and updates it,
 * then searches by subject expecting one match. Finally it deletes the task with the pair returned
 * by the update.
 */
package ews.tests;

import java.util.Date;

import jec.EWSConnectorFactory;
import jec.EWSConnectorInterface;
import jec.EWSSearchExpression;
import jec.dto.EWSTaskDTO;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class FolderTest extends TestCase {

	/*host vars*/
	protected String serverHost;
	protected String username;
	protected String password;
	protected String mailbox;
	protected String serverType;
	protected String domain;
	
	/*user vars*/
	protected EWSConnectorInterface connector;
	protected String emailAddress;

	protected static String sharedLabel;


	public FolderTest(String name) {
		super(name);
	}

	// Return the tests included in this test suite.
	
	public static Test suite() throws Exception {
		TestSuite suite = new TestSuite("TasksTest");
		suite.addTestSuite(FolderTest.class);
		return suite;
	}

	public void setUp() {
		
		serverHost = System.getProperty("jec.server", "192.168.0.102");
		username = "test1";
		password = "PASSWORD";
		mailbox = "test1";
		serverType = "Exchange";
		
		emailAddress = "user@mail.example";
		
		connector = new EWSConnectorFactory().createEWSConnector(serverHost, username, password, serverType, true, mailbox, false);
	}

	public void testTaskLifecycle() throws Exception {
		/*create a task*/
		EWSTaskDTO task_w = new EWSTaskDTO();
		
		String uniqueness = "test unit subject";
		
		task_w.setSubject(uniqueness);
		task_w.setBody("Text Body");
		Date now = new Date();
		
		// 86400 * 1000 is 86,400,000 ms, one day, which still fits in an int before it is added to
		// the long time.
		Date tomorrow = new Date(now.getTime() + 86400 * 1000);
		
		task_w.setDueDate(tomorrow);
		task_w.setStartDate(now);
		// The reminder is set 15 * 60 * 1000 = 900,000 ms, 15 minutes, after the due date.
		task_w.setReminderDueBy(new Date(tomorrow.getTime() + 15 * 60 * 1000));
		task_w.setPercentComplete("0");
		task_w.setStatus("NotStarted");
		
		/*create the task and get back id & change key */
		String[] pair = connector.createTask(task_w);

		/*fill the id&ck on type*/
		task_w.setId(pair[0]);
		task_w.setChangeKey(pair[1]);
		
		task_w.setIsCompleted(true);
		
		String[] result_pair = connector.updateTask(task_w);
	
		
		assertTrue(result_pair != null);
		
		
		
		/*find task by subject*/
		EWSSearchExpression.IsEqualTo se = new EWSSearchExpression.IsEqualTo("item:Subject", uniqueness);
		
		// One match is expected, so a task with the same subject left over from an earlier run
		// makes this fail.
		assertTrue(connector.getTasks(se).size() == 1);
		
		/*delete*/
		connector.deleteTask(result_pair[0],result_pair[1], "HardDelete", "SendToAllAndSaveCopy");

	}
}
