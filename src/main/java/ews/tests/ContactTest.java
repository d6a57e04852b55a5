/*
 * Integration tests that round-trip a contact through a live server. Each test fills a contact
 * with every field, creates it, finds it again by an equality search on the given name, checks the
 * email address on the shallow result and the body on the full fetch, then deletes it with the
 * pair that the connector returned. The update test also sends a sparse contact holding only a new
 * body, the id and the change key, and checks that the stored body changed. The searches expect
 * exactly one contact with the fixed given name in the mailbox.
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

public class ContactTest extends TestCase {

	/*host vars*/
	protected String serverHost;
	protected String username;
	protected String password;
	protected String mailbox;
	protected String serverType;
	
	/*label*/
	protected String secondaryLabel;
	
	/*user vars*/
	protected EWSConnectorInterface connector;
	protected String emailAddress;
	
	/*shared id*/
	protected static String sharedLabel;
	
	public ContactTest(String name) {
		super(name);
	}

	// Return the tests included in this test suite.
	
	public static Test suite() throws Exception {
		TestSuite suite = new TestSuite("ContactsTest");
		suite.addTestSuite(ContactTest.class);
		return suite;
	}

	/**
	 * JUnit calls setUp before each test method, so every test works on a new connector built from
	 * these values.
	 */
	public void setUp() {
		
		serverHost = System.getProperty("jec.server", "192.168.0.102");
		username = "test1";
		password = "PASSWORD";
		mailbox = "test1";

		serverType = "Exchange";

		emailAddress = "user@mail.example";
		
	  // The connector is logged in as username and bound to mailbox; the two test methods reach
	  // the server only through this object.
	  connector = new EWSConnectorFactory().createEWSConnector(serverHost, username, password, serverType, true, mailbox, false);
	}

	public void testCreateContact() throws Exception {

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

		
			
		// The returned pair is kept so that deleteItem at the end can remove exactly this contact.
		String[] pair = connector.createContact(ewsContactWrite);

		
				
		// The search key is the fixed firstName, so the test depends on no other contact in the
		// mailbox having that given name.
		EWSSearchExpression.IsEqualTo se = new EWSSearchExpression.IsEqualTo("contacts:GivenName", firstName);
		ArrayList<EWSContactShallowDTO> array = connector.getContacts(se);
		
		// The size check fails if an earlier run stopped before its deleteItem call and left a
		// contact with the same given name behind.
		assertTrue(array.size() == 1);
		EWSContactShallowDTO cashdto = array.get(0);
		// The shallow result carries the email address but not the body, which is why the body
		// check below needs getFullContact with the item's id.
		assertTrue(cashdto.getEmailAddress1().equals(ewsContactWrite.getEmailAddress1()));
		
		EWSContactDTO contact = connector.getFullContact(cashdto.getId());
		assertTrue(contact.getBody().equals("bu test body"));

		// Deletion is the last step and is not in a finally block, so any failed assertion above
		// leaves the created contact in the mailbox.
		connector.deleteItem(pair[0], pair[1]);
		
	}
	
	
	
	public void testUpdateContact() throws Exception {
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

		
			
		String[] pair = connector.createContact(ewsContactWrite);

		
				
		EWSSearchExpression.IsEqualTo se = new EWSSearchExpression.IsEqualTo("contacts:GivenName", firstName);
		ArrayList<EWSContactShallowDTO> array = connector.getContacts(se);
		
		// Exactly one match is required here so that the update and the second search below act on
		// the same contact.
		assertTrue(array.size() == 1);
		EWSContactShallowDTO cashdto = array.get(0);
		assertTrue(cashdto.getEmailAddress1().equals(ewsContactWrite.getEmailAddress1()));
		
		EWSContactDTO contact = connector.getFullContact(cashdto.getId());
		assertTrue(contact.getBody().equals("bu test body"));
		
		//update the shit
		EWSContactDTO updateContact = new EWSContactDTO();
		// With the body read back as "bu test body", the update sends "bu test body updated".
		String uBody = contact.getBody() + " updated";
		
		updateContact.setBody(uBody);
		updateContact.setId(contact.getId());
		// The change key read from the full fetch is sent with the id, and the update contact
		// carries no other fields besides the body.
		updateContact.setChangeKey(contact.getChangeKey());
		
		// pair now holds what updateContact returned, and that pair, not the one from
		// createContact, is what deleteItem receives at the end.
		pair = connector.updateContact(updateContact);
		
		
		
		
		// Searching again by the same given name checks that the update did not add a second
		// contact.
		array = connector.getContacts(se);
		
		assertTrue(array.size() == 1);
		EWSContactShallowDTO updatedCashdto = array.get(0);
		
		// The contact is fetched again by the id found before the update, so the body compared
		// below is the stored one.
		contact = connector.getFullContact(cashdto.getId());
				
		// This passes only if the server stored the new body, "bu test body updated".
		assertTrue(contact.getBody().equals(updateContact.getBody()));

		connector.deleteItem(pair[0], pair[1]);
		
	}
}
