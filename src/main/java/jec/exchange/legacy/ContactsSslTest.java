package jec.exchange.legacy;

import junit.framework.Test;
import junit.framework.TestSuite;

import jec.ExchangeConnector;
import jec.exchange.ContactsTest;

public class ContactsSslTest extends ContactsTest {

	public ContactsSslTest(String testName) {
		super(testName);
	}

	/**
	 * Runs before each test and replaces the inherited connection fields, so inherited tests use
	 * this server with the SSL flag set.
	 */
	public void setUp() {
		host = System.getProperty("jec.server", "10.13.1.2");
		username = "testuser2";
		password = "<password>";
		mailbox = "testuser2";
		exchangeType = "Exchange";
		service = new ExchangeConnector(host, username, password, exchangeType, true, mailbox, false);
	}

	/**
	 * JUnit 3 runners look for a static method named suite, so this one runs only when called
	 * directly.
	 */
	public static Test createSuite() throws Exception {
		TestSuite suite = new TestSuite("ContactsSSLTest");
		// Only the first call loads the class by name; later calls reuse the static field.
		suite.addTestSuite(class$jec$unit_tests$old$ContactsSSLTest != null ? class$jec$unit_tests$old$ContactsSSLTest
				: (class$jec$unit_tests$old$ContactsSSLTest = class$("jec.exchange.legacy.ContactsSslTest")));

		return suite;
	}

	// Loads the test class by name, failing with NoClassDefFoundError if it is missing.
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
			throw error;
		}
	}

	static Class class$jec$unit_tests$old$ContactsSSLTest;
}
