/*
 * Console program that adds one fully populated contact to an Exchange mailbox. main raises
 * library logging to ALL, builds an ExchangeService from the static settings and calls addContact,
 * which fills an ExchangeContactDTO, gives it a time-based unique id and saves it, with
 * createAddress supplying its three addresses. listContacts prints the main fields and categories
 * of every contact the service returns. An ExchangeGeneralException reaching main is printed, not
 * rethrown.
 */
package jec.exchange.legacy;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import jec.ExchangeGeneralException;
import jec.ExchangeService;
import jec.ExchangeServiceFactory;
import jec.dto.ExchangeAddressDTO;
import jec.dto.ExchangeContactDTO;
import jec.utils.AppLogger;

import org.apache.log4j.Level;

public class ContactTest {

	static String host = System.getProperty("jec.server", "192.168.0.102");
	static String username = "test1";
	static String password = "<password>";
	static String mailbox = "test1";
	static String serviceType = "Exchange";
	static String domain = "domain1.com";
	static boolean useSsl = true;
	static String email = "test1@domain1.com";

	public static void main(String[] args) {
		try {
			AppLogger.getLogger().setLevel(Level.ALL);
			ExchangeServiceFactory esf = new ExchangeServiceFactory();
			ExchangeService service = null;
			service = esf.getExchangeService(host, username, password, serviceType, useSsl, mailbox);
			addContact(service, "demo");

		} catch (ExchangeGeneralException e) {
			e.printStackTrace();
		}
	}

	private static void addContact(ExchangeService exchange, String namePrefix) throws ExchangeGeneralException {
		ExchangeContactDTO contact = new ExchangeContactDTO();
		contact.setJobTitle("Job title");
		contact.setCompany("Company");
		contact.setTelBusiness("555000223");
		contact.setTelBusiness2("555000224");
		contact.setTelHome("555000225");
		contact.setTelMobile("555000226");
		contact.setTelOther("555000227");
		contact.setEmail("user1@mail.example");
		contact.setEmail2("user2@mail.example");
		contact.setEmail3("user3@mail.example");
		contact.setWebAddress("Web address");
		contact.setBirthDay(new Date());
		// The first name ends in the current millisecond count, so repeated runs add contacts with
		// different names.
		contact.setFirstName(namePrefix + System.currentTimeMillis());
		contact.setLastName("Tester3");

		// This second setEmail call replaces the earlier user1 value, so the contact is saved with
		// this address as its first email.
		contact.setEmail("user@mail.example");
		contact.setFax("555000222");
		contact.setFileAsId(111);
		contact.setMiddleName("Middle Name");
		contact.setBusinessAddress(createAddress());
		contact.setHomeAddress(createAddress());
		contact.setOtherAddress(createAddress());

		// This value comes from a separate currentTimeMillis call, so its digits can differ from
		// those in the first name. Concatenating with the empty string turns the long into a
		// String.
		String uid = "" + System.currentTimeMillis();
		contact.setUniqueIdForUrl(uid);
		System.out.println("Adding contact: " + uid);
		exchange.saveContact(contact);

		System.out.println("look at the contact list to see that the contact is added.");

	}

	/**
	 * Each call returns a new address object, so the business, home and other addresses are
	 * separate instances holding equal values. Country, postcode and province are empty strings.
	 */
	private static ExchangeAddressDTO createAddress() {
		ExchangeAddressDTO address = new ExchangeAddressDTO();

		address.setAddress1("setAddress1");
		address.setAddress2("setAddress2");
		address.setCity("setCity");
		address.setCountryOrRegion("");
		address.setPostcode("");
		address.setProvinceOrState("");
		address.setStreet("setStreet");

		return address;
	}

	public static void listContacts(ExchangeService exchange) throws ExchangeGeneralException {
		ArrayList contacts = exchange.getContacts();
		for (int i = 0; i < contacts.size(); i++) {
			ExchangeContactDTO contact = (ExchangeContactDTO) contacts.get(i);
			System.out.println("contact.getUniqueIdForUrl(): " + contact.getUniqueIdForUrl());
			System.out.println("contact.getExchangeId(): " + contact.getUid());
			System.out.println("contact.getFirstName(): " + contact.getFirstName());
			System.out.println("contact.getLastName(): " + contact.getLastName());
			System.out.println("contact.getMiddleName(): " + contact.getMiddleName());
			System.out.println("contact.getEmail(): " + contact.getEmail());
			// Categories are printed only when the vector is present, and each element is read as
			// a String.
			Vector categories = contact.getCategories();
			if (null != categories) {
				for (String category : (Vector<String>) categories) {
					System.out.println("Category : " + category);
				}

			}
			System.out.println("");
		}
	}

}
