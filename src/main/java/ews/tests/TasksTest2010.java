/*
 * Runs one live round trip against an Exchange server. setUp builds a fresh connector before each
 * test, and the test creates a task, marks it completed, finds it by subject and deletes it. The
 * ids passed between these calls come from the string arrays the connector returns, so each step
 * depends on the one before it.
 */
package ews.tests;

import java.util.ArrayList;
import java.util.Date;

import jec.EWSConnectorFactory;
import jec.EWSConnectorInterface;
import jec.EWSSearchExpression;
import jec.dto.EWSTaskDTO;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class TasksTest2010 extends TestCase {
    protected String host;
    protected String username;
    protected String password;
    protected String mailbox;
    protected String prefix;
    protected String domain;
    protected EWSConnectorInterface connector;
    protected String emailAddress;
    protected static String sharedLabel;

    public TasksTest2010(String testName) {
        super(testName);
    }

    public static Test buildSuite() throws Exception {
        TestSuite suite = new TestSuite("TasksTest2010");
        suite.addTestSuite(TasksTest2010.class);
        return suite;
    }

    public void setUp() {
        this.host = System.getProperty("jec.server", "192.168.0.101");
        this.username = "test1";
        this.password = "PASSWORD";
        this.mailbox = "test1";
        this.prefix = "Exchange";
        this.emailAddress = "tester@mail.example";
        EWSConnectorFactory ewsConnectorFactory = new EWSConnectorFactory();
        this.connector = ewsConnectorFactory.createEWSConnector(this.host, this.username, this.password, this.prefix, true, this.mailbox, false);
        this.connector.setUseNTLMAuthentication(false);
    }

    public void testTaskLifecycle() throws Exception {
        EWSTaskDTO task = new EWSTaskDTO();
        String expectedSubject = "test unit subject";
        task.setSubject(expectedSubject);
        task.setBody("Text Body");
        Date start = new Date();
        // 86400000 ms is one day, so the task is due 24 hours after it starts, and the reminder
        // below is set 900000 ms, or 15 minutes, after that due time.
        Date due = new Date(start.getTime() + 86400000);
        task.setDueDate(due);
        task.setStartDate(start);
        task.setReminderDueBy(new Date(due.getTime() + 900000));
        task.setPercentComplete("0");
        task.setStatus("NotStarted");
        String[] result = this.connector.createTask(task);
        // Index 0 of the returned array is stored as the task id and index 1 as its change key,
        // and updateTask then receives both with the DTO.
        task.setId(result[0]);
        task.setChangeKey(result[1]);
        task.setIsCompleted(true);
        String[] result2 = this.connector.updateTask(task);
        assertTrue(result2 != null);
        EWSSearchExpression.IsEqualTo searchExpression = new EWSSearchExpression.IsEqualTo("item:Subject", expectedSubject);
        ArrayList tasks = this.connector.getTasks(searchExpression);
        // Passes only if exactly one task in the mailbox has this subject, so any other task with
        // the same subject makes the test fail.
        assertTrue(tasks.size() == 1);
        // Deletes with the id and change key that the update returned, not with the ones from the
        // create.
        this.connector.deleteTask(result2[0], result2[1], "HardDelete", "SendToAllAndSaveCopy");
    }
}
