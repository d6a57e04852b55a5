/*
 * Combines four other test suites into one JUnit suite, and exposes a host read from the
 * jec.server system property.
 */
package ews.tests;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ExchangeTestSuite2 extends TestCase {
  /**
   * Reads the same property as ExchangeTestSuite1, so once that property is set both host
   * constants are equal.
   */
  public static final String secondaryHost = System.getProperty("jec.server", "192.168.0.102");

  public ExchangeTestSuite2(String testName) {
    super(testName);
  }

  public static Test buildSuite() throws Exception {
    TestSuite suite = new TestSuite();
    suite.addTest(ContactTest.suite());
    suite.addTest(EventsTest.suite());
    suite.addTest(EmailTest.suite());
    suite.addTest(FolderTest.suite());
    return suite;
  }
}
