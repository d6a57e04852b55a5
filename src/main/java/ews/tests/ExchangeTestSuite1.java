/*
 * Combines four test suites into one JUnit suite, and exposes the server host read from the
 * jec.server system property.
 */
package ews.tests;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ExchangeTestSuite1 extends TestCase {

  /**
   * The fixed fallback host is used only when jec.server is unset.
   */
  public static final String primaryHost = System.getProperty("jec.server", "192.168.0.101");

  public ExchangeTestSuite1(String testName) {
    super(testName);
  }

  public static Test buildSuite() throws Exception {
    TestSuite suite = new TestSuite();

    suite.addTest(MailTest.suite());
    suite.addTest(EventTests.suite());
    suite.addTest(EmailTest2010.suite());
    suite.addTest(TasksTest2010.buildSuite());
    return suite;
  }
}
