/*
 * JUnit 3 case that runs the tests inherited from ExchangeTestBase against a fixed test account.
 * setUp runs before each test, fills the base class's connection fields and builds a fresh
 * ExchangeConnector from them.
 */
package jec.exchange.legacy;

import junit.framework.Test;
import junit.framework.TestSuite;

import jec.ExchangeConnector;
import jec.exchange.ExchangeTestBase;

public class CalendarEventSslTest extends ExchangeTestBase {
	public CalendarEventSslTest(String sTest) {
		super(sTest);
	}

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
		suite.addTestSuite(CalendarEventSslTest.class);

		return suite;
	}
}
