package ews.tests;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ExchangeTestSuite1 extends TestCase {

  public static final String primaryHost = "192.168.0.101";

  public ExchangeTestSuite1(String testName) {
    super(testName);
  }

  public static Test buildSuite() throws Exception {
    TestSuite suite = new TestSuite();

    suite.addTest(MailTest.buildSuite());
    suite.addTest(EventTests2.suite());
    suite.addTest(EmailTest2010.suite());
    suite.addTest(TasksTest2010.buildSuite());
    return suite;
  }
}
