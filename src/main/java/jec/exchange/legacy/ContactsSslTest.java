/*
 * JUnit 3 case that reruns the tests inherited from ContactsTest. setUp runs before each test,
 * overwrites the base class's connection fields with a fixed test account and replaces its service
 * with a new ExchangeConnector.
 */
package jec.exchange.legacy;

import junit.framework.Test;
import junit.framework.TestSuite;

import jec.ExchangeConnector;
import jec.exchange.ContactsTest;

public class ContactsSslTest extends ContactsTest {

	public ContactsSslTest(String testName) {
		super(testName);
	}

	public void setUp() {
		host = System.getProperty("jec.server", "10.13.1.2");
		username = "testuser2";
		password = "<password>";
		mailbox = "testuser2";
		exchangeType = "Exchange";
		service = new ExchangeConnector(host, username, password, exchangeType, true, mailbox, false);
	}

	public static Test createSuite() throws Exception {
		TestSuite suite = new TestSuite("ContactsSSLTest");
		suite.addTestSuite(ContactsSslTest.class);

		return suite;
	}
}
