package jec.exchange;

import jec.ExchangeService;

import junit.framework.TestCase;

/**
 * Base of the WebDAV contact suites: the connection settings, and the service a subclass's setUp
 * builds from them.
 */
public class ContactsTest extends TestCase {
	protected String host;
	protected String username;
	protected String password;
	protected String mailbox;
	protected String exchangeType;
	/**
	 * Left null here; each subclass's setUp must assign it before a test uses it.
	 */
	protected ExchangeService service;

	public ContactsTest(String testName) {
		super(testName);
	}
}
