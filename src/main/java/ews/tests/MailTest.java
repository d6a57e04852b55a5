/*
 * Repeats the contact create and update round-trips on a connector set up differently: it uses the
 * six-argument factory overload, a different default host, a domain, and NTLM authentication
 * turned off. Each test fills a contact with every field, creates it, finds it by given name,
 * checks the email address and body, and deletes it. The update test also sends a sparse body-only
 * change. Unlike the other contact tests, neither search asserts a result count; each takes the
 * first element returned.
 */
package ews.tests;

import java.util.ArrayList;

import jec.EWSConnectorFactory;
import jec.EWSConnectorInterface;
import jec.EWSSearchExpression;
import jec.dto.EWSContactDTO;
import jec.dto.EWSContactShallowDTO;
import jec.dto.ExchangeAddressDTO;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class MailTest extends TestCase {

	/*host vars*/
	protected String serverHost;
	protected String username;
	protected String password;
	protected String mailbox;
	protected String serverType;
	
	/*label*/
	protected String sharedLabel;
	
	/*user vars*/
	protected EWSConnectorInterface connector;
	protected String tertiaryLabel;
	
	public MailTest(String name) {
		super(name);
	}

	// Return the tests included in this test suite.
	
	public static Test suite() throws Exception {
		TestSuite suite = new TestSuite("ContactsTest2010");
		suite.addTestSuite(MailTest.class);
		return suite;
	}

	/**
	 * JUnit runs setUp before each test, so each test method gets its own connector with these
	 * settings.
	 */
	public void setUp() {
		
		serverHost = System.getProperty("jec.server", "192.168.0.101");
		username = "test1";
		password = "PASSWORD";
		serverType = "Exchange";
		
		mailbox = "test1";

		
	
		// This overload takes one argument fewer than the factory calls in the other tests.
		connector = new EWSConnectorFactory().createEWSConnector(serverHost, username, password, serverType, true, mailbox);
		connector.setDomain("domain1.com");
		// NTLM is switched off after construction but before any test makes a request, so every
		// call in this class runs with it disabled.
		connector.setUseNTLMAuthentication(false);
	}

	public void testCreateContactByName() throws Exception {
		
		EWSContactDTO ewsContactWrite = new EWSContactDTO();
		
		/*contact info*/
		String companyName = "test company";
		String jobTitle = "test job title";
		String emailAddress = "test_email@domain1.com";
		String fileAs = "test file as";
		String body = "bu test body";
		String firstName = "unit test firstName";
		String lastName = "test lastName";
		
		/*business info*/
		String telBusiness = "test telBusiness";
		String city = "test bu city";
		String coutry = "test bu country";
		String state_province = "test bu province or state";
		String postcode = "bu postcode";
		String street = "test bu street";
		
		ewsContactWrite.setCompanyName(companyName);
		ewsContactWrite.setJobTitle(jobTitle);
		ewsContactWrite.setEmailAddress1(emailAddress);
		ewsContactWrite.setFileAs(fileAs);
		ewsContactWrite.setBody(body);
		ewsContactWrite.setFirstName(firstName);
		ewsContactWrite.setSurname(lastName);
		ewsContactWrite.setBusinessPhone(telBusiness);
		
		ExchangeAddressDTO addr = new ExchangeAddressDTO();
		addr.setStreet(street);
		addr.setCity(city);
		addr.setCountryOrRegion(coutry);
		addr.setProvinceOrState(state_province);
		addr.setPostcode(postcode);
		ewsContactWrite.setBusinessAddress(addr);
		
		/*home info*/
		String ho_street = "test ho street";
		String ho_city = "test ho city";
		String ho_coutry = "test ho country";
		String ho_state_province = "test ho province or state";
		String ho_postcode = "ho postcode";


		ExchangeAddressDTO addr2 = new ExchangeAddressDTO();
		addr2.setStreet(ho_street);
		addr2.setCity(ho_city);
		addr2.setCountryOrRegion(ho_coutry);
		addr2.setProvinceOrState(ho_state_province);
		addr2.setPostcode(ho_postcode);
		ewsContactWrite.setHomeAddress(addr2);
		
		/*other info*/
		String ot_street = "test ot street";
		String ot_city = "test ot city";
		String ot_coutry = "test ot country";
		String ot_state_province = "test ot province or state";
		String ot_postcode = "ot postcode";
		
		ExchangeAddressDTO addr3 = new ExchangeAddressDTO();
		addr3.setStreet(ot_street);
		addr3.setCity(ot_city);
		addr3.setCountryOrRegion(ot_coutry);
		addr3.setProvinceOrState(ot_state_province);
		addr3.setPostcode(ot_postcode);
		
		ewsContactWrite.setOtherAddress(addr3);
		
		String telHome = "telHome";
		String telHome2 = "telHome2";
		String telMobile = "Mobile phone";
		String telBusiness2 = "telBusiness2";
		String telBusinessFax = "business fax";
		String telHomeFax = "homeFax";
		String iM1 = "test imAddress1";
		int postalAddressIndex = 3;
	
		ewsContactWrite.setHomePhone(telHome);
		ewsContactWrite.setMobilePhone(telMobile);
		ewsContactWrite.setHomePhone2(telHome2);
		ewsContactWrite.setBusinessPhone2(telBusiness2);
		ewsContactWrite.setBusinessFax(telBusinessFax);
		ewsContactWrite.setHomeFax(telHomeFax);
		ewsContactWrite.setImAddress1(iM1);
		ewsContactWrite.setPostalAddressIndex(postalAddressIndex);

		
			
		// The returned pair is kept for the deleteItem call at the end of the test.
		String[] pair = connector.createContact(ewsContactWrite);

		
				
		// The search matches on the fixed firstName, so other contacts with that given name in the
		// mailbox would also be returned.
		EWSSearchExpression.IsEqualTo se = new EWSSearchExpression.IsEqualTo("contacts:GivenName", firstName);
		ArrayList<EWSContactShallowDTO> array = connector.getContacts(se);
	
		// With no size check, get(0) throws IndexOutOfBoundsException when nothing matches, and
		// when several match it uses whichever the server lists first.
		EWSContactShallowDTO cashdto = array.get(0);
		assertTrue(cashdto.getEmailAddress1().equals(ewsContactWrite.getEmailAddress1()));
		
		// The body is not on the shallow DTO, so it is read through getFullContact using the found
		// contact's id.
		EWSContactDTO contact = connector.getFullContact(cashdto.getId());
		assertTrue(contact.getBody().equals("bu test body"));

		// Cleanup comes last and is not in a finally block, so a failed assertion above leaves the
		// contact in place.
		connector.deleteItem(pair[0], pair[1]);
		
	}
	
	
	public void testUpdateContactByName() throws Exception {
		EWSContactDTO ewsContactWrite = new EWSContactDTO();
		
		String companyName = "test company";
		String jobTitle = "test job title";
		String emailAddress = "test_email@domain1.com";
		String fileAs = "test file as";
		String body = "bu test body";
		String firstName = "unit test firstName";
		String lastName = "test lastName";
		
		/*business info*/
		String telBusiness = "test telBusiness";
		String city = "test bu city";
		String coutry = "test bu country";
		String state_province = "test bu province or state";
		String postcode = "bu postcode";
		String street = "test bu street";
		
		ewsContactWrite.setCompanyName(companyName);
		ewsContactWrite.setJobTitle(jobTitle);
		ewsContactWrite.setEmailAddress1(emailAddress);
		ewsContactWrite.setFileAs(fileAs);
		ewsContactWrite.setBody(body);
		ewsContactWrite.setFirstName(firstName);
		ewsContactWrite.setSurname(lastName);
		ewsContactWrite.setBusinessPhone(telBusiness);
		
		ExchangeAddressDTO addr = new ExchangeAddressDTO();
		addr.setStreet(street);
		addr.setCity(city);
		addr.setCountryOrRegion(coutry);
		addr.setProvinceOrState(state_province);
		addr.setPostcode(postcode);
		ewsContactWrite.setBusinessAddress(addr);
		
		/*home info*/
		String ho_street = "test ho street";
		String ho_city = "test ho city";
		String ho_coutry = "test ho country";
		String ho_state_province = "test ho province or state";
		String ho_postcode = "ho postcode";


		ExchangeAddressDTO addr2 = new ExchangeAddressDTO();
		addr2.setStreet(ho_street);
		addr2.setCity(ho_city);
		addr2.setCountryOrRegion(ho_coutry);
		addr2.setProvinceOrState(ho_state_province);
		addr2.setPostcode(ho_postcode);
		ewsContactWrite.setHomeAddress(addr2);
		
		/*other info*/
		String ot_street = "test ot street";
		String ot_city = "test ot city";
		String ot_coutry = "test ot country";
		String ot_state_province = "test ot province or state";
		String ot_postcode = "ot postcode";
		
		ExchangeAddressDTO addr3 = new ExchangeAddressDTO();
		addr3.setStreet(ot_street);
		addr3.setCity(ot_city);
		addr3.setCountryOrRegion(ot_coutry);
		addr3.setProvinceOrState(ot_state_province);
		addr3.setPostcode(ot_postcode);
		
		ewsContactWrite.setOtherAddress(addr3);
		
		String telHome = "telHome";
		String telHome2 = "telHome2";
		String telMobile = "Mobile phone";
		String telBusiness2 = "telBusiness2";
		String telBusinessFax = "business fax";
		String telHomeFax = "homeFax";
		String iM1 = "test imAddress1";
		int postalAddressIndex = 3;
	
		ewsContactWrite.setHomePhone(telHome);
		ewsContactWrite.setMobilePhone(telMobile);
		ewsContactWrite.setHomePhone2(telHome2);
		ewsContactWrite.setBusinessPhone2(telBusiness2);
		ewsContactWrite.setBusinessFax(telBusinessFax);
		ewsContactWrite.setHomeFax(telHomeFax);
		ewsContactWrite.setImAddress1(iM1);
		ewsContactWrite.setPostalAddressIndex(postalAddressIndex);

		
			
		// The create result is replaced later by the update result, and only the latter is used
		// for deletion.
		String[] pair = connector.createContact(ewsContactWrite);

		
				
		EWSSearchExpression.IsEqualTo se = new EWSSearchExpression.IsEqualTo("contacts:GivenName", firstName);
		ArrayList<EWSContactShallowDTO> array = connector.getContacts(se);
		// As in the create test, the first search result is taken without checking how many
		// contacts matched.
		EWSContactShallowDTO cashdto = array.get(0);
		assertTrue(cashdto.getEmailAddress1().equals(ewsContactWrite.getEmailAddress1()));
		
		EWSContactDTO contact = connector.getFullContact(cashdto.getId());
		assertTrue(contact.getBody().equals("bu test body"));
		
		//update the shit
		EWSContactDTO updateContact = new EWSContactDTO();
		// The full fetch gives "bu test body", so the new body sent is "bu test body updated".
		String uBody = contact.getBody() + " updated";
		
		updateContact.setBody(uBody);
		updateContact.setId(contact.getId());
		// The update carries only the body, the id and the change key from the full fetch.
		updateContact.setChangeKey(contact.getChangeKey());
		
		// pair now holds what updateContact returned, and that pair is the one passed to
		// deleteItem below.
		pair = connector.updateContact(updateContact);
		
		
		
		
		array = connector.getContacts(se);
		EWSContactShallowDTO updatedCashdto = array.get(0);
		// The body is fetched again through the original id and must equal "bu test body updated"
		// for the test to pass.
		assertTrue(connector.getFullContact(cashdto.getId()).getBody().equals(updateContact.getBody()));
	
		connector.deleteItem(pair[0], pair[1]);
		
	}
}
