package jec.exchange.legacy;

import junit.framework.Test;
import junit.framework.TestSuite;

import jec.ExchangeConnector;
import jec.exchange.ExchangeTestBase;

public class CalendarEventSslTest extends ExchangeTestBase {
	public CalendarEventSslTest(String sTest) {
		super(sTest);
	}

	/**
	 * JUnit runs this before each test, so every test gets a new connector built from these
	 * fields.
	 */
	public void setUp() {
		serverHost = System.getProperty("jec.server", "10.13.1.2");
		userName = "testuser2";
		password = "<password>";
		mailboxUser = "testuser2";
		domain = "Exchange";

		client = new ExchangeConnector(serverHost, userName, password, domain, true, mailboxUser, false);
	}

	public static Test suite() throws Exception {
		TestSuite suite = new TestSuite("CalanderEventSSLTest");
		// The loaded class is kept in the static field, so only the first call looks it up by
		// name.
		suite.addTestSuite(class$jec$unit_tests$old$CalanderEventSSLTest != null ? class$jec$unit_tests$old$CalanderEventSSLTest
				: (class$jec$unit_tests$old$CalanderEventSSLTest = class$("jec.exchange.legacy.CalendarEventSslTest")));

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

	/**
	 * Null until suite() first runs.
	 */
	static Class class$jec$unit_tests$old$CalanderEventSSLTest;
}
