/*
 * Reads, creates, updates, deletes and searches contacts in an Exchange mailbox or public folder
 * over WebDAV. Each public operation opens its own ExchangeConnection through
 * ExchangeUtil.openWebdavResource, using the settings held in the fields. It builds the target URL
 * from url, prefix, mailbox and folder name, then sends property-read, PROPPATCH, SEARCH, MOVE,
 * DELETE or GET requests through that connection's HttpClient. addRequestedProperties fixes which
 * properties are fetched, and populateContact turns the returned property map into an
 * ExchangeContactDTO; both also cover the optional user-defined property names. Authentication
 * flags and user-defined names are read from the fields on every call, so they must be set before
 * the operations that need them.
 */
package jec.exchange.contact;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import cache.ExchangeConnection;
import jec.ExchangeGeneralException;
import jec.dto.ContactFields;
import jec.dto.ExchangeAddressDTO;
import jec.dto.ExchangeContactDTO;
import jec.dto.PropertyCondition;
import jec.dto.DistributionListMemberDTO;
import jec.dto.PropertyHolder;
import jec.dto.SortOrder;
import jec.framework.exchange.webdav.DeleteMethod;
import jec.framework.exchange.webdav.MoveMethod;
import jec.framework.exchange.webdav.PropPatchMethod;
import jec.framework.util.ExchangeUtil;
import jec.framework.util.XmlUtils;
import jec.httpclient.HttpClient;
import jec.httpclient.HttpException;
import jec.httpclient.HttpRecoverableException;
import jec.httpclient.HttpStatus;
import jec.httpclient.URIException;
import jec.httpclient.methods.GetMethod;
import jec.utils.AddressUtils;
import jec.utils.AppLogger;
import jec.utils.DateConverter;

import org.apache.webdav.lib.BaseProperty;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.methods.SearchMethod;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no open connection between calls: every method opens, uses and closes its own
 * ExchangeConnection, so setters take effect on the next call.
 */
public class ExchangeContactsConnector {
	private String url;
	/**
	 * Optional path segment between url and mailbox; when null or empty, the mailbox name follows
	 * the base URL directly.
	 */
	private String prefix;
	private String mailbox;
	/**
	 * Contacts folder inside the mailbox. Most URL builds pass it through normalizeUrl, the SEARCH
	 * builds only turn whitespace into %20, and galFind uses it as a server-relative path.
	 */
	private String contactsFolderName;
	/**
	 * Folder that deleteContact moves contacts into instead of deleting them outright.
	 */
	private String deletedFolderName;
	private String userName;
	private String password;
	private boolean useSSL;
	/**
	 * Prefix for ExchangeGeneralException messages; the method name and the cause's message are
	 * appended with no separator, e.g. "ExchangeContactsHandler.updateContact" followed directly
	 * by the message.
	 */
	private String handlerName = "ExchangeContactsHandler";

	/**
	 * Passed as the last argument of every openWebdavResource call; it is set through
	 * setSessionCookie.
	 */
	private String domain = null;
	/**
	 * Authentication path handed to openWebdavResource together with useFba and useSecureAuth;
	 * this default applies until setAuthPath replaces it.
	 */
	private String authPath = "/exchweb/bin/auth/owaauth.dll";
	/**
	 * Passed to openWebdavResource, and in galFind it also decides whether a sessionid cookie is
	 * copied into an explicit Cookie header.
	 */
	private boolean useFba = false;
	private boolean useSecureAuth = false;

	/**
	 * Names of extra contact properties. Null means none. Each name adds one requested property in
	 * addRequestedProperties and one lookup under "h:" plus the name in populateContact.
	 */
	private ArrayList userDefinedProperties = null;
	/**
	 * When true, deleteContact reports a 401 from the MOVE as it is instead of retrying with a
	 * DELETE.
	 */
	protected boolean disableDeleteFallback = false;

	public String getDeletedFolderName() {
		return this.deletedFolderName;
	}

	public void setDeletedFolderName(String deletedFolderName) {
		this.deletedFolderName = deletedFolderName;
	}

	public boolean isDisableDeleteFallback() {
		return this.disableDeleteFallback;
	}

	public void setDisableDeleteFallback(boolean disableDeleteFallback) {
		this.disableDeleteFallback = disableDeleteFallback;
	}

	public void setUserDefinedProperties(ArrayList userDefinedProperties) {
		this.userDefinedProperties = userDefinedProperties;
	}

	/**
	 * Only stores the settings and logs them at debug level with the password masked. No request
	 * is made until an operation is called.
	 */
	public ExchangeContactsConnector(String url, String prefix, String mailbox, String contactsFolderName,
			String deletedFolderName, String userName, String password, boolean useSSL) {
		this.url = url;
		this.prefix = prefix;
		this.mailbox = mailbox;
		this.contactsFolderName = contactsFolderName;
		this.deletedFolderName = deletedFolderName;
		this.userName = userName;
		this.password = password;
		this.useSSL = useSSL;

		AppLogger.getLogger().debug("============== Connector information ======================");
		AppLogger.getLogger().debug("base URL: " + this.url);
		AppLogger.getLogger().debug("userName: " + this.userName);
		AppLogger.getLogger().debug("password: " + "XXXXXXXX");
		AppLogger.getLogger().debug("prefix: " + this.prefix);
		AppLogger.getLogger().debug("mailbox: " + this.mailbox);
		AppLogger.getLogger().debug("contactsFolderName: " + this.contactsFolderName);
		AppLogger.getLogger().debug("deletedFolderName: " + this.deletedFolderName);
		AppLogger.getLogger().debug("useSSL: " + useSSL);
		AppLogger.getLogger().debug("===========================================================");
	}

	/**
	 * A null public mailbox makes getContactsInFolder use the configured mailbox and contacts
	 * folder.
	 */
	public ArrayList getContacts() throws ExchangeGeneralException {
		return getContactsInFolder(null, null);
	}

	/**
	 * Lists every non-folder item in the folder and reads its properties one by one. Items whose
	 * read fails, returns no properties or has a URL with no parsable unique id are skipped, so
	 * one bad item never stops the listing.
	 */
	public ArrayList getContactsInFolder(String publicMailbox, String publicFolder)
			throws ExchangeGeneralException {
		ArrayList contactsList = new ArrayList();
		try {
			ExchangeConnection wrFolder = null;
			// A null publicMailbox selects the user's own contacts folder; otherwise publicMailbox
			// and publicFolder name the folder to open.
			if (publicMailbox == null) {
				wrFolder = ExchangeUtil.openWebdavResource(this.url, this.prefix, this.mailbox,
						this.contactsFolderName, this.userName, this.password, this.useSSL, this.useFba,
						this.useSecureAuth, this.authPath, this.domain);
			} else {
				AppLogger.getLogger().debug("get public contacts");
				wrFolder = ExchangeUtil.openWebdavResource(this.url, this.prefix, publicMailbox, publicFolder,
						this.userName, this.password, this.useSSL, this.useFba, this.useSecureAuth, this.authPath,
						this.domain);
			}

			AppLogger.getLogger().debug("get contacts, wdr created.");
			ExchangeConnection[] resources = null;
			// Children are taken from the folder resource itself, so only direct members are
			// listed and no SEARCH query is involved.
			resources = wrFolder.getChildren();
			AppLogger.getLogger().debug("get contacts, wdr list ok." + resources.length);

			ExchangeConnection wr = null;
			Vector requestedProperties = null;

			// The property list is built once and reused for every child, because it does not
			// depend on the item.
			requestedProperties = new Vector();
			addRequestedProperties(requestedProperties);
			HttpClient httpClient = wrFolder.getHttpClient();
			AppLogger.getLogger().debug("get contacts; wdr.getHttpClient() passed.");
			for (int i = 0; i < resources.length; ++i) {
				wr = resources[i];

				// Drops the first character of the server-relative path, its leading slash, so the
				// rest joins the base URL that already ends in a slash, e.g.
				// "/ex/jdoe/Contacts/a.EML" becomes "ex/jdoe/Contacts/a.EML".
				String sContactPath = ExchangeUtil.normalizeUrl(wr.getPath().substring(1));

				String sContactUrl = this.url + sContactPath;

				// Collections are subfolders, not contacts, so they are passed over without a
				// property request.
				if (!(wr.isCollection())) {
					AppLogger.getLogger().debug("Contact URL: " + sContactUrl);

					HashMap map = null;
					// Failures are only logged: map stays null and this item is skipped while the
					// loop continues with the next child.
					try {
						map = ExchangeUtil.getPropertiesMap(httpClient, sContactUrl, requestedProperties);
					} catch (HttpException e) {
						AppLogger.getLogger().error(e.getMessage(), e);
					} catch (IOException e) {
						AppLogger.getLogger().error(e.getMessage(), e);
					} catch (ExchangeGeneralException e) {
						AppLogger.getLogger().error(e.getMessage(), e);
					}
					if (map != null) {
						AppLogger.getLogger().debug(
								"get contacts; propfind ok. " + map.size());
						// An empty map means the server returned none of the requested properties,
						// so no contact is built.
						if (map.size() > 0) {
							ExchangeContactDTO contact = new ExchangeContactDTO();
							// The unique id is both stored decoded on the DTO and used as a
							// validity check; a URL it cannot be parsed from is logged and left
							// out of the result.
							String uniqueIdForUrl = ExchangeUtil.getUniqueIdForUrl(sContactUrl);
							if (uniqueIdForUrl != null) {
								contact
										.setUniqueIdForUrl(ExchangeUtil.decodeUrlSafely(uniqueIdForUrl));
								contact.setUrl(ExchangeUtil.decodeUrlSafely(sContactUrl));
								populateContact(contact, map);
								contactsList.add(contact);
								AppLogger.getLogger().debug(
										"contact " + contact.getEmail()
												+ " added to list");
							} else {
								AppLogger.getLogger()
										.warn("can't parse uniquId from contactURL: " + sContactUrl
												+ " not adding to list.");
							}
						}
					}
				}

			}
			// Closing sits on the success path only, after all children are handled.
			wrFolder.close();
		} catch (URIException e) {
			// URI errors are handed to resolveRedirectUrl instead of being wrapped; if it returns
			// normally, the contacts gathered so far are returned.
			ExchangeUtil.resolveRedirectUrl(e, null);
		} catch (IOException e) {
			// Any other I/O failure becomes an ExchangeGeneralException carrying only the message
			// text.
			throw new ExchangeGeneralException(this.handlerName + "."
					+ "getContacts" + e.getMessage());
		}

		return contactsList;
	}

	/**
	 * Creates or updates one contact with a single PROPPATCH. A non-empty uid triggers a SEARCH
	 * for an item with that DAV:uid. A match is patched in place; otherwise a new item is written
	 * at a URL built from uniqueIdForUrl, along with the class properties a new contact needs.
	 */
	public void updateContact(ExchangeContactDTO contactDTO, boolean isPublic, String publicMailbox,
			String publicFolder) throws ExchangeGeneralException {
		String strContactUrl = null;

		String sContactUrl = null;

		int iReturnCode = 0;

		int useUniqueID = 0;

		// useUniqueID works as a flag: 0 means write a new contact, 1 means look for (and then
		// patch) an existing one. A null or empty uid goes straight to creation.
		if ((contactDTO.getUid() == null) || (contactDTO.getUid().length() == 0)) {
			useUniqueID = 0;
		} else {
			useUniqueID = 1;
		}
		ExchangeConnection wrFolder = null;

		boolean newContact = false;
		try {
			// The connection is opened on the same folder the contact will be written to, own
			// mailbox or public folder, and its HttpClient carries both the SEARCH and the
			// PROPPATCH.
			if (!(isPublic))
				wrFolder = ExchangeUtil.openWebdavResource(this.url, this.prefix, this.mailbox,
						this.contactsFolderName, this.userName, this.password, this.useSSL, this.useFba,
						this.useSecureAuth, this.authPath, this.domain);
			else
				wrFolder = ExchangeUtil.openWebdavResource(this.url, this.prefix, publicMailbox, publicFolder,
						this.userName, this.password, this.useSSL, this.useFba, this.useSecureAuth, this.authPath,
						this.domain);
			HttpClient httpClient = wrFolder.getHttpClient();

			// With prefix "exchange" this yields "exchange/"; with no prefix the mailbox follows
			// the base URL directly.
			String sPrefix = "";
			if ((this.prefix != null) && (this.prefix.length() > 0)) {
				sPrefix = this.prefix + "/";
			}

			String sFolderUrl = null;
			if (!(isPublic)) {
				sFolderUrl = this.url + sPrefix + this.mailbox
						+ "/"
						+ ExchangeUtil.normalizeUrl(this.contactsFolderName);
			} else {
				sFolderUrl = this.url
						+ ExchangeUtil.normalizeUrl(publicMailbox) + "/"
						+ ExchangeUtil.normalizeUrl(publicFolder);
			}

			// The folder URL is placed inside the XML search body, where a bare ampersand would
			// break the XML, so "Tom & Jerry" becomes "Tom %26 Jerry".
			String sFolderUrl_ESCAPED_FOR_QUERY = sFolderUrl.replaceAll("&", "%26");

			// look for an existing contact with the same uid in the folder
			if (useUniqueID != 0) {
				// Single quotes in the uid are doubled for the SQL string literal and the result
				// is XML-escaped for the request body, e.g. O'Brien ends up as 'O''Brien'.
				String sContactQuery =
						"<?xml version=\"1.0\"?><D:searchrequest xmlns:D = \"DAV:\"><D:sql>SELECT \"DAV:uid\" FROM \""
						+ sFolderUrl_ESCAPED_FOR_QUERY + "\" " + "WHERE \"DAV:uid\" = '"
						+ AddressUtils.escapeXml(contactDTO.getUid().replace("'", "''"))
						+ "'" + "</D:sql>" + "</D:searchrequest>";
				SearchMethod sm = new SearchMethod(sFolderUrl_ESCAPED_FOR_QUERY, sContactQuery);

				iReturnCode = httpClient.executeMethod(sm);
				ExchangeUtil.handleStatusCode(iReturnCode, null);
				Enumeration definedResources = sm.getAllResponseURLs();
				// Reset before reading the results, so the contact counts as existing only when a
				// returned uid matches exactly; an empty result falls through to creation.
				useUniqueID = 0;
				while (definedResources.hasMoreElements()) {
					sContactUrl = (String) definedResources.nextElement();

					AppLogger.getLogger()
							.debug("sContactUrl: " + sContactUrl);

					// Only the first property of each response is read, which is the uid selected
					// by the query.
					Enumeration elem = sm.getResponseProperties(sContactUrl);
					Property prop = ((Property) elem.nextElement());

					// A case-sensitive match stops the loop with sContactUrl still holding the
					// matching item's URL, which the PROPPATCH below then targets.
					if (prop.getPropertyAsString().equals(contactDTO.getUid())) {
						useUniqueID = 1;
						AppLogger.getLogger().debug("contact exists.");
						break;
					}

				}

			}

			// No match or no uid: the new item's name is the encoded uniqueIdForUrl plus ".EML",
			// e.g. uniqueIdForUrl "abc" gives <folder>/abc.EML.
			if (useUniqueID == 0) {
				newContact = true;
				sContactUrl = sFolderUrl + "/"
						+ ExchangeUtil.encodePath(contactDTO.getUniqueIdForUrl()) + ".EML";
				AppLogger.getLogger().debug("adding new contact: "
						+ sContactUrl);
			}

			// The URL is passed through escapeBrackets before it is used as the PROPPATCH target.
			strContactUrl = ExchangeUtil.escapeBrackets(sContactUrl);
			PropPatchMethod patch = new PropPatchMethod(strContactUrl);
			// Short namespace prefixes for the patch body; each is paired with its namespace URI
			// on every addProperty call.
			String sContactNS = "e";
			String sExchangeNS = "f";
			String sMAPINS = "g";

			// the first and the last name that are given, a space between them
			String fullName = ((contactDTO.getFirstName() == null ? "" : contactDTO.getFirstName()) + " "
					+ (contactDTO.getLastName() == null ? "" : contactDTO.getLastName())).trim();
			// Without an explicit fileas value, the combined first and last name is filed as the
			// contact's fileas.
			if (contactDTO.getFileAs() == null) {
				patch.addProperty("fileas", AddressUtils.escapeXml(
						fullName),
						sContactNS, "urn:schemas:contacts:");
			} else {
				patch.addProperty("fileas", AddressUtils.escapeXml(contactDTO.getFileAs()), sContactNS,
						"urn:schemas:contacts:");
			}
			// subject is always rewritten from the combined name, even when fileas was given
			// explicitly.
			patch.addProperty("subject",
					AddressUtils.escapeXml(fullName),
					"m", "urn:schemas:httpmail:");
			// cn is sent only when a display name exists, so an update without one leaves the
			// stored cn alone.
			if (contactDTO.getDisplayname() != null)
				patch.addProperty("cn", AddressUtils.escapeXml(contactDTO.getDisplayname()), sContactNS, "urn:schemas:contacts:");
			// Unlike cn and bday, these name, company, web and title properties are sent on every
			// write whatever their value.
			patch.addProperty("givenName", AddressUtils.escapeXml(contactDTO.getFirstName()), sContactNS,
					"urn:schemas:contacts:");
			patch.addProperty("personaltitle", AddressUtils.escapeXml(contactDTO.getPersonalTitle()),
					sContactNS, "urn:schemas:contacts:");
			patch.addProperty("middlename", AddressUtils.escapeXml(contactDTO.getMiddleName()),
					sContactNS, "urn:schemas:contacts:");

			// The birthday string is parsed by DateConverter and reformatted with formatDate. A
			// null or empty value skips the property, leaving any stored birthday untouched.
			if ((contactDTO.getBirthDay() != null) && (!(contactDTO.getBirthDay().equals("")))) {
				Date birthDay = DateConverter.convert(contactDTO.getBirthDay(), null);
				patch.addProperty("bday", AddressUtils
						.escapeXml(ExchangeUtil.formatDate(birthDay)), sContactNS, "urn:schemas:contacts:");
			}

			patch.addProperty("sn", AddressUtils.escapeXml(contactDTO.getLastName()), sContactNS,
					"urn:schemas:contacts:");
			patch.addProperty("o", AddressUtils.escapeXml(contactDTO.getCompany()), sContactNS,
					"urn:schemas:contacts:");
			patch.addProperty("businesshomepage", AddressUtils.escapeXml(contactDTO.getWebAddress()),
					sContactNS, "urn:schemas:contacts:");
			patch.addProperty("title", AddressUtils.escapeXml(contactDTO.getJobTitle()), sContactNS,
					"urn:schemas:contacts:");

			// Each address group is written only when its DTO exists, and then all five of its
			// fields are sent together.
			if (contactDTO.getBusinessAddress() != null) {
				patch.addProperty("street", AddressUtils
						.escapeXml(contactDTO.getBusinessAddress().getStreet()), sContactNS, "urn:schemas:contacts:");
				patch.addProperty("l", AddressUtils.escapeXml(contactDTO.getBusinessAddress().getCity()),
						sContactNS, "urn:schemas:contacts:");
				patch.addProperty("st", AddressUtils
						.escapeXml(contactDTO.getBusinessAddress().getProvinceOrState()), sContactNS,
						"urn:schemas:contacts:");
				patch.addProperty("postalcode", AddressUtils
						.escapeXml(contactDTO.getBusinessAddress().getPostcode()), sContactNS, "urn:schemas:contacts:");
				patch.addProperty("co", AddressUtils
						.escapeXml(contactDTO.getBusinessAddress().getCountryOrRegion()), sContactNS,
						"urn:schemas:contacts:");
			}

			if (contactDTO.getHomeAddress() != null) {
				patch.addProperty("homeStreet", AddressUtils
						.escapeXml(contactDTO.getHomeAddress().getStreet()), sContactNS, "urn:schemas:contacts:");
				patch.addProperty("homeCity", AddressUtils.escapeXml(contactDTO.getHomeAddress().getCity()),
						sContactNS, "urn:schemas:contacts:");
				patch.addProperty("homeState", AddressUtils
						.escapeXml(contactDTO.getHomeAddress().getProvinceOrState()), sContactNS, "urn:schemas:contacts:");
				patch.addProperty("homePostalCode", AddressUtils
						.escapeXml(contactDTO.getHomeAddress().getPostcode()), sContactNS, "urn:schemas:contacts:");
				patch.addProperty("homeCountry", AddressUtils
						.escapeXml(contactDTO.getHomeAddress().getCountryOrRegion()), sContactNS,
						"urn:schemas:contacts:");
			}
			if (contactDTO.getOtherAddress() != null) {
				patch.addProperty("otherstreet", AddressUtils
						.escapeXml(contactDTO.getOtherAddress().getStreet()), sContactNS, "urn:schemas:contacts:");
				patch.addProperty("othercity", AddressUtils
						.escapeXml(contactDTO.getOtherAddress().getCity()), sContactNS, "urn:schemas:contacts:");
				patch.addProperty("otherstate", AddressUtils
						.escapeXml(contactDTO.getOtherAddress().getProvinceOrState()), sContactNS, "urn:schemas:contacts:");
				patch.addProperty("otherpostalcode", AddressUtils
						.escapeXml(contactDTO.getOtherAddress().getPostcode()), sContactNS, "urn:schemas:contacts:");
				patch.addProperty("othercountry", AddressUtils
						.escapeXml(contactDTO.getOtherAddress().getCountryOrRegion()), sContactNS,
						"urn:schemas:contacts:");
			}

			// All phone and fax numbers are sent on every write, whether or not the DTO holds a
			// value.
			patch.addProperty("telephoneNumber", AddressUtils.escapeXml(contactDTO.getTelBusiness()),
					sContactNS, "urn:schemas:contacts:");
			patch.addProperty("telephonenumber2", AddressUtils.escapeXml(contactDTO.getTelBusiness2()),
					sContactNS, "urn:schemas:contacts:");
			patch.addProperty("mobile", AddressUtils.escapeXml(contactDTO.getTelMobile()), sContactNS,
					"urn:schemas:contacts:");
			patch.addProperty("homePhone", AddressUtils.escapeXml(contactDTO.getTelHome()), sContactNS,
					"urn:schemas:contacts:");
			patch.addProperty("otherTelephone", AddressUtils.escapeXml(contactDTO.getTelOther()),
					sContactNS, "urn:schemas:contacts:");
			patch.addProperty("facsimiletelephonenumber", AddressUtils.escapeXml(contactDTO.getFax()),
					sContactNS, "urn:schemas:contacts:");
			patch.addProperty("homephone2", AddressUtils.escapeXml(contactDTO.getTelHome2()), sContactNS,
					"urn:schemas:contacts:");
			patch.addProperty("homefax", AddressUtils.escapeXml(contactDTO.getHomeFax()), sContactNS,
					"urn:schemas:contacts:");
			patch.addProperty("otherfax", AddressUtils.escapeXml(contactDTO.getOtherFax()), sContactNS,
					"urn:schemas:contacts:");

			// -1 marks "not set" and skips the property; index 2, for example, is sent as the text
			// "2".
			if (contactDTO.getMailingAddressIndex() != -1) {
				patch.addProperty("mailingaddressid", AddressUtils
						.escapeXml(Integer.toString(contactDTO.getMailingAddressIndex())), sContactNS,
						"urn:schemas:contacts:");
			}
			// Fixed MAPI values go out on every write: list type "1" and SMTP as the address type
			// of all three email slots.
			patch.addProperty("emaillisttype", "1", sMAPINS, "http://schemas.microsoft.com/mapi/");
			patch.addProperty("email3addrtype", "SMTP", sMAPINS, "http://schemas.microsoft.com/mapi/");
			patch.addProperty("email2addrtype", "SMTP", sMAPINS, "http://schemas.microsoft.com/mapi/");
			patch.addProperty("email1addrtype", "SMTP", sMAPINS, "http://schemas.microsoft.com/mapi/");
			patch.addProperty("email1emailaddress", AddressUtils.escapeXml(contactDTO.getEmail()), sMAPINS,
					"http://schemas.microsoft.com/mapi/");

			if (contactDTO.getEmailDisplay() != null) {
				patch.addProperty("email1originaldisplayname",
						AddressUtils.escapeXml(contactDTO.getEmailDisplay()), sMAPINS,
						"http://schemas.microsoft.com/mapi/");
			} else if (((contactDTO.getEmailDisplay() == null) || (contactDTO.getEmailDisplay().equals("")))
					&& (contactDTO.getEmail() != null)) {
				patch.addProperty("email1originaldisplayname", AddressUtils
						.escapeXml(contactDTO.getEmail()), sMAPINS, "http://schemas.microsoft.com/mapi/");
			} else {
				patch.addProperty("email1originaldisplayname",
						AddressUtils.escapeXml(contactDTO.getEmailDisplay()), sMAPINS,
						"http://schemas.microsoft.com/mapi/");
			}

			// The second and third slots follow the same address and display-name rule as the
			// first.
			patch.addProperty("email2emailaddress", AddressUtils.escapeXml(contactDTO.getEmail2()),
					sMAPINS, "http://schemas.microsoft.com/mapi/");

			if (contactDTO.getEmail2Display() != null) {
				patch.addProperty("email2originaldisplayname",
						AddressUtils.escapeXml(contactDTO.getEmail2Display()), sMAPINS,
						"http://schemas.microsoft.com/mapi/");
			} else if (((contactDTO.getEmail2Display() == null) || (contactDTO.getEmail2Display().equals("")))
					&& (contactDTO.getEmail2() != null)) {
				patch.addProperty("email2originaldisplayname", AddressUtils
						.escapeXml(contactDTO.getEmail2()), sMAPINS, "http://schemas.microsoft.com/mapi/");
			} else {
				patch.addProperty("email2originaldisplayname",
						AddressUtils.escapeXml(contactDTO.getEmail2Display()), sMAPINS,
						"http://schemas.microsoft.com/mapi/");
			}

			patch.addProperty("email3emailaddress", AddressUtils.escapeXml(contactDTO.getEmail3()),
					sMAPINS, "http://schemas.microsoft.com/mapi/");

			if (contactDTO.getEmail3Display() != null) {
				patch.addProperty("email3originaldisplayname",
						AddressUtils.escapeXml(contactDTO.getEmail3Display()), sMAPINS,
						"http://schemas.microsoft.com/mapi/");
			} else if (((contactDTO.getEmail3Display() == null) || (contactDTO.getEmail3Display().equals("")))
					&& (contactDTO.getEmail3() != null)) {
				patch.addProperty("email3originaldisplayname", AddressUtils
						.escapeXml(contactDTO.getEmail3()), sMAPINS, "http://schemas.microsoft.com/mapi/");
			} else {
				patch.addProperty("email3originaldisplayname",
						AddressUtils.escapeXml(contactDTO.getEmail3Display()), sMAPINS,
						"http://schemas.microsoft.com/mapi/");
			}

			// The description goes under the httpmail namespace with its own prefix, separate from
			// the "m" prefix used for subject.
			patch.addProperty("textdescription", AddressUtils.escapeXml(contactDTO.getTextDescription()),
					"ee", "urn:schemas:httpmail:");

			// Categories become one raw XML fragment, e.g. ["A", "B"] gives
			// <ex:keywords-utf8><x:v>A</x:v><x:v>B</x:v></ex:keywords-utf8>. A null or empty
			// vector sends nothing.
			if ((contactDTO.getCategories() != null) && (!(contactDTO.getCategories().isEmpty()))) {
				Vector categories = contactDTO.getCategories();
				String fullString = "<ex:keywords-utf8>";

				for (int i = 0; i < categories.size(); ++i) {
					fullString = fullString + "<x:v>" + AddressUtils.escapeXml(String.valueOf(categories.get(i))) + "</x:v>";
				}

				fullString = fullString + "</ex:keywords-utf8>";
				// This overload takes a prebuilt fragment, so each category's text is escaped here
				// rather than by addProperty.
				patch.addProperty(fullString);
			}

			// Each user-defined field is written as <ud:key>value</ud:key>. Only the value is
			// escaped, so keys have to be valid XML element names. The write order follows HashMap
			// iteration.
			if ((contactDTO.getUserDefinedFields() != null) && (contactDTO.getUserDefinedFields().size() > 0)) {
				HashMap userDefinedFields = contactDTO.getUserDefinedFields();

				Set udKeys = userDefinedFields.keySet();
				Iterator it = udKeys.iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = (String) userDefinedFields.get(key);

					patch.addProperty("<ud:" + key + ">"
							+ AddressUtils.escapeXml(value) + "</ud:" + key + ">");
				}
			}

			// Content class and message class are set only when creating, so an existing contact
			// keeps its own.
			if (newContact) {
				patch.addProperty("contentclass", "urn:content-classes:person", "D", "DAV:");
				patch.addProperty("outlookmessageclass", "IPM.Contact", "f",
						"http://schemas.microsoft.com/exchange/");
			}

			// fileasid is written on every call from the DTO's numeric value via String.valueOf.
			patch.addProperty("fileasid", String.valueOf(contactDTO.getFileAsId()), sContactNS, "urn:schemas:contacts:");

			// All properties go to the server in one request; handleStatusCode decides whether the
			// returned status counts as failure.
			iReturnCode = httpClient.executeMethod(patch);
			ExchangeUtil.handleStatusCode(iReturnCode, null);
			wrFolder.close();
		} catch (URIException ue) {
			// As in the read methods, URI errors go to resolveRedirectUrl; the close above is
			// skipped on this path.
			ExchangeUtil.resolveRedirectUrl(ue, null);
		} catch (IOException e) {
			throw new ExchangeGeneralException(
					this.handlerName + "." + "updateContact"
							+ e.getMessage());
		}
	}

	/**
	 * Moves the contact to the deleted folder, and falls back to a direct DELETE when the move is
	 * refused with 401 and the fallback is enabled. The uid argument is used directly as the
	 * item's file name plus ".EML", so it must match the name in the contact's URL; no search is
	 * made.
	 */
	public void deleteContact(String uid) throws ExchangeGeneralException {
		String mailbox = this.mailbox;
		ExchangeConnection wrFolder = null;
		HttpClient httpClient = null;
		try {
			// An open failure is rethrown unchanged before the try block whose finally closes the
			// connection, since there is nothing to close yet.
			wrFolder = ExchangeUtil.openWebdavResource(this.url, this.prefix, mailbox, this.contactsFolderName,
					this.userName, this.password, this.useSSL, this.useFba, this.useSecureAuth, this.authPath, this.domain);
		} catch (ExchangeGeneralException e1) {
			throw e1;
		}

		int statusCode = 0;
		try {
			String sPrefix = "";
			if ((this.prefix != null) && (this.prefix.length() > 0)) {
				sPrefix = this.prefix + "/";
			}
			String sContactURL = this.url + sPrefix
					+ mailbox + "/"
					+ ExchangeUtil.normalizeUrl(this.contactsFolderName)
					+ "/"
					+ ExchangeUtil
							.encodePath(uid)
					+ ".EML";

			// The destination ends with a slash, naming the deleted-items folder as the MOVE
			// target.
			String sDestinationURL = this.url + sPrefix
					+ mailbox + "/"
					+ ExchangeUtil.normalizeUrl(this.deletedFolderName)
					+ "/";
			// Server-relative form of the contacts folder path, with no scheme or host, passed to
			// MoveMethod along with the two absolute URLs.
			String sReferer = "/" + sPrefix + mailbox
					+ "/"
					+ ExchangeUtil.normalizeUrl(this.contactsFolderName);
			MoveMethod move = new MoveMethod(sReferer, sContactURL, sDestinationURL);
			httpClient = wrFolder.getHttpClient();
			httpClient.executeMethod(move);
			// The status is read from the method object after execution and is what the fallback
			// check and handleStatusCode act on.
			statusCode = move.getStatusCode();
			// when moving to the deleted items folder is refused, delete the contact directly
			if (statusCode == HttpStatus.SC_UNAUTHORIZED && !this.disableDeleteFallback) {
				AppLogger.getLogger().warn("failed move trying delete");
				AppLogger.getLogger().warn("trying delete");
				DeleteMethod delete = new DeleteMethod(sContactURL);
				wrFolder.getHttpClient().executeMethod(delete);
				// The DELETE's status replaces the MOVE's, so handleStatusCode judges only the
				// fallback's outcome.
				statusCode = delete.getStatusCode();
			}

			// Reached whether or not the fallback ran; a failing status here ends the method with
			// an exception, decided by handleStatusCode.
			ExchangeUtil.handleStatusCode(statusCode, null);
		} catch (HttpRecoverableException e) {
			// Recoverable HTTP errors are logged as warnings first; this and the two handlers
			// after it wrap the cause into ExchangeGeneralException.
			AppLogger.getLogger().warn(e.getMessage());
			throw new ExchangeGeneralException(this.handlerName + ".deleteContact" + e.getMessage(), e);
		} catch (HttpException e) {
			throw new ExchangeGeneralException(this.handlerName + ".deleteContact" + e.getMessage(), e);
		} catch (IOException e) {
			throw new ExchangeGeneralException(this.handlerName + ".deleteContact" + e.getMessage(), e);
		} finally {
			// Runs on success and on failure, so the connection is released even when the move or
			// delete throws.
			ExchangeUtil.closeConnection(wrFolder);
		}
	}

	/**
	 * Same as getContactsInFolder; a null publicMailbox falls back to the user's own contacts
	 * folder.
	 */
	public ArrayList getPublicContacts(String publicMailbox, String subFolderName)
			throws ExchangeGeneralException {
		return getContactsInFolder(publicMailbox, subFolderName);
	}

	private String getUniqueIdFromUrl(String contactUrl) {
		String UniqueIDForUrl = null;

		String[] s = contactUrl.split(this.contactsFolderName);

		if (s.length > 1) {
			String[] s_2 = s[1].toLowerCase().split(".eml");
			String tmp = s_2[0].substring(1);
			UniqueIDForUrl = tmp;
		} else {
			String strtolower = contactUrl.toLowerCase();
			AppLogger.getLogger().debug("getting UniqueIDForUrl try2");
			String u = strtolower.substring(strtolower.lastIndexOf("/") + 1, strtolower.lastIndexOf("."));

			UniqueIDForUrl = u;

			AppLogger.getLogger().debug("UniqueIDForUrl is: "
					+ UniqueIDForUrl);
		}

		return UniqueIDForUrl;
	}

	public void setSessionCookie(String domain) {
		this.domain = domain;
	}

	public void setAuthPath(String authPath) {
		this.authPath = authPath;
	}

	public void setUseFba(boolean useFba) {
		this.useFba = useFba;
	}

	public void setUseSecureAuth(boolean useSecureAuth) {
		this.useSecureAuth = useSecureAuth;
	}

	/**
	 * Copies values from a property map into the DTO. Keys are prefixed names such as d:fileas,
	 * which must match the prefixes in the map getPropertiesMap returns. Absent keys come back
	 * from getMapValue as the DTO's value for that field.
	 */
	private void populateContact(ExchangeContactDTO contact, HashMap map) {
		contact.setUid(ExchangeUtil.getMapValue(map, "a:uid"));

		contact.setFileAs(ExchangeUtil.getMapValue(map, "d:fileas"));
		contact.setFirstName(ExchangeUtil.getMapValue(map, "d:givenName"));
		contact.setPersonalTitle(ExchangeUtil.getMapValue(map, "d:personaltitle"));
		contact.setMiddleName(ExchangeUtil.getMapValue(map, "d:middlename"));
		contact.setLastName(ExchangeUtil.getMapValue(map, "d:sn"));
		contact.setDisplayname(ExchangeUtil.getMapValue(map, "d:cn"));
		contact.setContentclass(ExchangeUtil.getMapValue(map, "a:contentclass"));

		contact.setCompany(ExchangeUtil.getMapValue(map, "d:o"));
		contact.setJobTitle(ExchangeUtil.getMapValue(map, "d:title"));
		contact.setWebAddress(ExchangeUtil.getMapValue(map, "d:businesshomepage"));

		// Missing address DTOs are created first, so the setters below never run on null and every
		// read contact carries all three address objects.
		if (contact.getBusinessAddress() == null) {
			contact.setBusinessAddress(new ExchangeAddressDTO());
		}
		contact.getBusinessAddress().setStreet(ExchangeUtil.getMapValue(map, "d:street"));
		contact.getBusinessAddress().setCity(ExchangeUtil.getMapValue(map, "d:l"));
		contact.getBusinessAddress().setProvinceOrState(ExchangeUtil.getMapValue(map, "d:st"));
		contact.getBusinessAddress().setPostcode(ExchangeUtil.getMapValue(map, "d:postalcode"));
		contact.getBusinessAddress().setCountryOrRegion(ExchangeUtil.getMapValue(map, "d:co"));

		if (contact.getHomeAddress() == null) {
			contact.setHomeAddress(new ExchangeAddressDTO());
		}
		contact.getHomeAddress().setStreet(ExchangeUtil.getMapValue(map, "d:homeStreet"));
		contact.getHomeAddress().setCity(ExchangeUtil.getMapValue(map, "d:homeCity"));
		contact.getHomeAddress().setProvinceOrState(ExchangeUtil.getMapValue(map, "d:homeState"));
		contact.getHomeAddress().setPostcode(ExchangeUtil.getMapValue(map, "d:homePostalCode"));
		contact.getHomeAddress().setCountryOrRegion(ExchangeUtil.getMapValue(map, "d:homeCountry"));

		if (contact.getOtherAddress() == null) {
			contact.setOtherAddress(new ExchangeAddressDTO());
		}
		contact.getOtherAddress().setStreet(ExchangeUtil.getMapValue(map, "d:otherstreet"));
		contact.getOtherAddress().setCity(ExchangeUtil.getMapValue(map, "d:othercity"));
		contact.getOtherAddress().setProvinceOrState(ExchangeUtil.getMapValue(map, "d:otherstate"));
		contact.getOtherAddress().setPostcode(ExchangeUtil.getMapValue(map, "d:otherpostalcode"));
		contact.getOtherAddress().setCountryOrRegion(ExchangeUtil.getMapValue(map, "d:othercountry"));

		// e.g. "2" is stored as 2. "7" parses but falls outside 0 to 3 and is ignored. "x" logs a
		// warning and leaves -1, which is ignored too, so the DTO keeps its own value.
		if (ExchangeUtil.getMapValue(map, "d:mailingaddressid") != null) {
			String sMailingAddressIndex = ExchangeUtil.getMapValue(map, "d:mailingaddressid");
			int iMailingAddressIndex = -1;
			try {
				iMailingAddressIndex = Integer.parseInt(sMailingAddressIndex);
			} catch (NumberFormatException e) {
				AppLogger.getLogger().warn(
						"Faild to parse mailingaddressid: "
								+ sMailingAddressIndex);
			}

			if ((iMailingAddressIndex == 0) || (iMailingAddressIndex == 1) || (iMailingAddressIndex == 2)
					|| (iMailingAddressIndex == 3)) {
				contact.setMailingAddressIndex(iMailingAddressIndex);
			}
		}
		contact.setTelBusiness(ExchangeUtil.getMapValue(map, "d:telephoneNumber"));
		contact.setTelBusiness2(ExchangeUtil.getMapValue(map, "d:telephonenumber2"));
		contact.setTelMobile(ExchangeUtil.getMapValue(map, "d:mobile"));
		contact.setTelHome(ExchangeUtil.getMapValue(map, "d:homePhone"));
		contact.setTelOther(ExchangeUtil.getMapValue(map, "d:otherTelephone"));
		contact.setFax(ExchangeUtil.getMapValue(map, "d:facsimiletelephonenumber"));

		contact.setEmail(ExchangeUtil.getMapValue(map, "e:email1emailaddress"));
		contact.setEmail2(ExchangeUtil.getMapValue(map, "e:email2emailaddress"));
		contact.setEmail3(ExchangeUtil.getMapValue(map, "e:email3emailaddress"));

		// The displayname property is preferred and originaldisplayname is the fallback; the same
		// rule applies to all three email slots.
		if (ExchangeUtil.getMapValue(map, "e:email1displayname") != null) {
			contact.setEmailDisplay(ExchangeUtil.getMapValue(map, "e:email1displayname"));
		} else {
			contact.setEmailDisplay(ExchangeUtil.getMapValue(map, "e:email1originaldisplayname"));
		}

		if (ExchangeUtil.getMapValue(map, "e:email2displayname") != null) {
			contact.setEmail2Display(ExchangeUtil.getMapValue(map, "e:email2displayname"));
		} else {
			contact.setEmail2Display(ExchangeUtil.getMapValue(map, "e:email2originaldisplayname"));
		}

		if (ExchangeUtil.getMapValue(map, "e:email3displayname") != null) {
			contact.setEmail3Display(ExchangeUtil.getMapValue(map, "e:email3displayname"));
		} else {
			contact.setEmail3Display(ExchangeUtil.getMapValue(map, "e:email3originaldisplayname"));
		}

		// The birthday text is turned into the DTO value by parseExchangeDate.
		contact.setBirthDay(ExchangeUtil.parseExchangeDate(ExchangeUtil.getMapValue(map, "d:bday")));
		contact.setTelHome2(ExchangeUtil.getMapValue(map, "d:homephone2"));
		contact.setHomeFax(ExchangeUtil.getMapValue(map, "d:homefax"));
		contact.setOtherFax(ExchangeUtil.getMapValue(map, "d:otherfax"));
		contact.setTextDescription(ExchangeUtil.getMapValue(map, "f:textdescription"));
		// Read straight from the map with toString, not through getMapValue, and set only when
		// present.
		if (map.get("a:getlastmodified") != null)
			contact.setLastModified(ExchangeUtil.parseExchangeDate(map.get("a:getlastmodified").toString()));

		// The keywords property is split into the categories collection by parseValues.
		contact.setCategories(ExchangeUtil.parseValues(ExchangeUtil.getMapValue(map, "g:keywords-utf8")));
		HashMap userDefinedFields = contact.getUserDefinedFields();

		// For each configured name, only non-null, non-empty values are put into the map returned
		// by getUserDefinedFields, so absent fields leave no key.
		if (this.userDefinedProperties != null) {
			for (int i = 0; i < this.userDefinedProperties.size(); ++i) {
				String udName = this.userDefinedProperties.get(i).toString();
				String udValue = ExchangeUtil.getMapValue(map, "h:" + udName);
				if ((udValue != null) && (!(udValue.equals("")))) {
					userDefinedFields.put(udName, udValue);
				}
			}
		}
	}

	/**
	 * Fills the property list for reads. Every item read with it also fetches the user-defined
	 * names, which are the only variable part.
	 */
	private void addRequestedProperties(Vector requestedProperties) {
		// The one entry without a namespace URI; getModifiedContacts requests just this entry when
		// onlyUids is set.
		requestedProperties.add("uid");

		requestedProperties.add("urn:schemas:contacts:fileas");
		requestedProperties.add("urn:schemas:contacts:givenName");
		requestedProperties.add("urn:schemas:contacts:middlename");
		requestedProperties.add("urn:schemas:contacts:sn");
		requestedProperties.add("urn:schemas:contacts:o");
		requestedProperties.add("urn:schemas:contacts:personaltitle");
		requestedProperties.add("urn:schemas:contacts:title");
		requestedProperties.add("urn:schemas:contacts:businesshomepage");

		requestedProperties.add("urn:schemas:contacts:street");
		requestedProperties.add("urn:schemas:contacts:l");
		requestedProperties.add("urn:schemas:contacts:st");
		requestedProperties.add("urn:schemas:contacts:postalcode");
		requestedProperties.add("urn:schemas:contacts:co");

		requestedProperties.add("urn:schemas:contacts:homeStreet");
		requestedProperties.add("urn:schemas:contacts:homeCity");
		requestedProperties.add("urn:schemas:contacts:homeState");
		requestedProperties.add("urn:schemas:contacts:homePostalCode");
		requestedProperties.add("urn:schemas:contacts:homeCountry");

		requestedProperties.add("urn:schemas:contacts:otherstreet");
		requestedProperties.add("urn:schemas:contacts:othercity");
		requestedProperties.add("urn:schemas:contacts:otherstate");
		requestedProperties.add("urn:schemas:contacts:otherpostalcode");
		requestedProperties.add("urn:schemas:contacts:othercountry");

		requestedProperties.add("urn:schemas:contacts:telephoneNumber");
		requestedProperties.add("urn:schemas:contacts:telephonenumber2");
		requestedProperties.add("urn:schemas:contacts:mobile");
		requestedProperties.add("urn:schemas:contacts:homePhone");
		requestedProperties.add("urn:schemas:contacts:homephone2");
		requestedProperties.add("urn:schemas:contacts:homefax");
		requestedProperties.add("urn:schemas:contacts:otherfax");
		requestedProperties.add("urn:schemas:contacts:otherTelephone");
		requestedProperties.add("urn:schemas:contacts:bday");

		requestedProperties.add("urn:schemas:contacts:facsimiletelephonenumber");

		// Addresses, original display names and display names are all requested so that
		// populateContact can prefer displayname and fall back to originaldisplayname.
		requestedProperties.add("http://schemas.microsoft.com/mapi/email1emailaddress");
		requestedProperties.add("http://schemas.microsoft.com/mapi/email2emailaddress");
		requestedProperties.add("http://schemas.microsoft.com/mapi/email3emailaddress");

		requestedProperties.add("http://schemas.microsoft.com/mapi/email1originaldisplayname");
		requestedProperties.add("http://schemas.microsoft.com/mapi/email2originaldisplayname");
		requestedProperties.add("http://schemas.microsoft.com/mapi/email3originaldisplayname");

		requestedProperties.add("http://schemas.microsoft.com/mapi/email1displayname");
		requestedProperties.add("http://schemas.microsoft.com/mapi/email2displayname");
		requestedProperties.add("http://schemas.microsoft.com/mapi/email3displayname");

		requestedProperties.add("urn:schemas:contacts:mailingaddressid");
		requestedProperties.add("urn:schemas:httpmail:textdescription");
		requestedProperties.add("DAV:getlastmodified");

		requestedProperties.add("urn:schemas:contacts:cn");
		requestedProperties.add("DAV:displayname");
		requestedProperties.add("DAV:contentclass");

		requestedProperties.add("http://schemas.microsoft.com/exchange/keywords-utf8");

		// User-defined names are requested under the fixed property-set namespace shown, one entry
		// per configured name, matching the "h:" lookups in populateContact.
		if (this.userDefinedProperties != null)
			for (int i = 0; i < this.userDefinedProperties.size(); ++i)
				requestedProperties
						.add("http://schemas.microsoft.com/mapi/string/{00020329-0000-0000-C000-000000000046}/"
								+ this.userDefinedProperties.get(i).toString());
	}

	/**
	 * Builds one contact's URL from its unique id and reads it. Returns null when the read fails
	 * or returns nothing. The connection is always opened on the user's contacts folder; for
	 * public lookups only its HttpClient is reused for the public URL.
	 */
	public ExchangeContactDTO getContactByUniqueIdForUrl(String uniqueIdForUrl, String publicMailbox,
			String subFolder) throws ExchangeGeneralException {
		ExchangeContactDTO contact = null;

		String contactUrl = null;
		try {
			ExchangeConnection wrFolder = null;

			wrFolder = ExchangeUtil.openWebdavResource(this.url, this.prefix, this.mailbox,
					this.contactsFolderName, this.userName, this.password, this.useSSL, this.useFba,
					this.useSecureAuth, this.authPath, this.domain);
			AppLogger.getLogger().debug("get contacts, wdr created.");

			// The id goes through encodeId here and through encodePath when the URL is built
			// below.
			String uniqueID = AddressUtils.encodeId(uniqueIdForUrl);

			if (publicMailbox == null) {
				AppLogger.getLogger().debug("getting contact:" + uniqueID
						+ " from regular contacts folder");

				String sPrefix = "";
				if ((this.prefix != null) && (this.prefix.length() > 0)) {
					sPrefix = this.prefix + "/";
				}
				String sFolderUrl = null;
				sFolderUrl = this.url + sPrefix + this.mailbox
						+ "/"
						+ ExchangeUtil.normalizeUrl(this.contactsFolderName);
				contactUrl = sFolderUrl + "/"
						+ ExchangeUtil.encodePath(uniqueID) + ".EML";
			} else {
				AppLogger.getLogger().debug("getting contact:" + uniqueID
						+ " from public folder");
				// The public URL is base URL + mailbox + "/" + folder, with no prefix segment.
				String sPrefix = ExchangeUtil.normalizeUrl(publicMailbox) + "/";

				String sFolderUrl = null;
				sFolderUrl = this.url + sPrefix
						+ ExchangeUtil.normalizeUrl(subFolder);

				contactUrl = sFolderUrl + "/"
						+ ExchangeUtil.encodePath(uniqueID) + ".EML";
			}

			AppLogger.getLogger().debug("contactUrl before encoding: "
					+ contactUrl);

			Vector requestedProperties = null;

			requestedProperties = new Vector();
			addRequestedProperties(requestedProperties);
			HttpClient httpClient = wrFolder.getHttpClient();
			AppLogger.getLogger().debug("get contacts; wdr.getHttpClient() passed.");
			AppLogger.getLogger().debug(
					"Contact URL: " + contactUrl);

			HashMap map = null;
			try {
				// Read failures are logged only; map stays null and the method returns null.
				map = ExchangeUtil.getPropertiesMap(httpClient, contactUrl, requestedProperties);
			} catch (HttpException e) {
				AppLogger.getLogger().error(e.getMessage(), e);
			} catch (IOException e) {
				AppLogger.getLogger().error(e.getMessage(), e);
			}
			if (map != null) {
				AppLogger.getLogger().debug(
						"get contacts; propfind ok. " + map.size());
				// An empty map is treated the same as a missing contact.
				if (map.size() > 0) {
					contact = new ExchangeContactDTO();
					contact.setUniqueIdForUrl(ExchangeUtil.decodeUrlSafely(ExchangeUtil.getUniqueIdForUrl(contactUrl)));
					// The URL is stored as built, without the decodeUrlSafely call used in
					// getContactsInFolder.
					contact.setUrl(contactUrl);
					populateContact(contact, map);
				}
			}

			wrFolder.close();
		} catch (URIException e) {
			ExchangeUtil.resolveRedirectUrl(e, null);
		} catch (IOException e) {
			throw new ExchangeGeneralException(
					this.handlerName + "." + "getContactByUniqueIdForURL"
							+ e.getMessage());
		}

		return contact;
	}

	/**
	 * Runs a SEARCH for uids, optionally limited to items modified since a date, ordered and
	 * row-ranged, then reads each returned URL separately. With onlyUids set, each read requests
	 * just the uid, so the DTOs carry little beyond their URL and uid.
	 */
	public ArrayList getModifiedContacts(Date sinceDateTime, int iStartRow, int iEndRow, SortOrder order,
			boolean onlyUids) throws ExchangeGeneralException {
		ExchangeConnection wrFolder = null;

		ArrayList contactsList = new ArrayList();

		HttpClient httpClient = null;
		try {
			AppLogger.getLogger().info("======== get contacts info start =========");
			AppLogger.getLogger().info("_url: " + this.url);
			AppLogger.getLogger().info("_prefix: " + this.prefix);
			AppLogger.getLogger()
					.info("_mailbox: " + this.mailbox);
			AppLogger.getLogger().info("_contactsFolderName: "
					+ this.contactsFolderName);
			AppLogger.getLogger().info("_username: " + this.userName);
			AppLogger.getLogger().info("_useSSL: " + this.useSSL);
			AppLogger.getLogger().info("======== get contacts info end   =========");

			wrFolder = ExchangeUtil.openWebdavResource(this.url, this.prefix, this.mailbox,
					this.contactsFolderName, this.userName, this.password, this.useSSL, this.useFba,
					this.useSecureAuth, this.authPath, this.domain);
			AppLogger.getLogger().info("got wrFolder");

			httpClient = wrFolder.getHttpClient();

			String sPrefix = "";
			if ((this.prefix != null) && (this.prefix.length() > 0)) {
				sPrefix = this.prefix + "/";
			}
			// Whitespace is the only thing encoded here, e.g. "Contacts Archive" becomes
			// "Contacts%20Archive".
			String sFolderUrl = (this.url + sPrefix + this.mailbox
					+ "/"
					+ this.contactsFolderName)
					.replaceAll("\\s", "%20");

			// The query selects only DAV:uid; it serves to list matching item URLs, and the full
			// properties come from the per-item reads below.
			String sQuery =
					"<?xml version=\"1.0\"?><D:searchrequest xmlns:D = \"DAV:\" xmlns:e = \"http://schemas.microsoft.com/exchange/\"><D:sql>SELECT \"DAV:uid\" FROM \""
					+ sFolderUrl + "\"";

			// The date is converted by DateConverter and then formatted. The comparison operator
			// is written as &gt; because the SQL sits inside an XML body.
			if (sinceDateTime != null) {
				Date sinceDateTime_UTC = DateConverter.convert(sinceDateTime, null);
				sQuery = sQuery + " WHERE";
				sQuery = sQuery + " \"DAV:getlastmodified\"&gt;=\'"
						+ ExchangeUtil.formatDateTime(sinceDateTime_UTC) + "\'";
			}

			if (order != null) {
				sQuery = sQuery + order.toOrderByClause();
			}

			sQuery = sQuery + "</D:sql></D:searchrequest>";
			AppLogger.getLogger().debug("sQuery: " + sQuery);
			AppLogger.getLogger().info("sFolderUrl: " + sFolderUrl);

			SearchMethod sm = new SearchMethod(sFolderUrl, sQuery);

			// A start row of -1 means no Range header, and iEndRow is then ignored; 0 and 49 give
			// "rows=0-49".
			if (iStartRow != -1) {
				sm.addRequestHeader("Range", "rows=" + iStartRow + "-"
						+ iEndRow);
			}
			ExchangeUtil.handleStatusCode(httpClient.executeMethod(sm), null);

			Enumeration definedResources = sm.getAllResponseURLs();

			int iNumFound = 0;
			while ((definedResources != null) && (definedResources.hasMoreElements())) {
				String sContactUrl = (String) definedResources.nextElement();

				iNumFound++;

				HashMap map = null;
				Vector requestedProperties = new Vector();

				// The property list is rebuilt for every URL, either the full set or just the uid.
				if (!onlyUids)
					addRequestedProperties(requestedProperties);
				else
					requestedProperties.add("uid");

				AppLogger.getLogger()
						.debug("sContactUrl before encoding: " + sContactUrl);

				// The returned URL is passed through escapeBrackets and used in that form for the
				// read and stored on the DTO.
				String encodedUrl = ExchangeUtil.escapeBrackets(sContactUrl);

				AppLogger.getLogger().debug("encodedUrl: " + encodedUrl);

				try {
					map = ExchangeUtil.getPropertiesMap(httpClient, encodedUrl, requestedProperties);
				} catch (HttpException e) {
					AppLogger.getLogger().warn(e.getMessage(), e);
				} catch (IOException e) {
					AppLogger.getLogger().warn(e.getMessage(), e);
				}
				// Unlike getContactsInFolder there is no size check here: any non-null map, even
				// an empty one, yields a contact.
				if (map != null) {
					ExchangeContactDTO contact = new ExchangeContactDTO();
					contact.setUniqueIdForUrl(ExchangeUtil.decodeUrlSafely(ExchangeUtil.getUniqueIdForUrl(encodedUrl)));
					contact.setUrl(encodedUrl);
					populateContact(contact, map);

					contactsList.add(contact);
				}
			}

			// The count includes URLs whose read failed, so it can exceed the size of the returned
			// list.
			AppLogger.getLogger()
					.debug("found " + iNumFound + " contacts ");

			wrFolder.close();
		} catch (URIException ue) {
			ExchangeUtil.resolveRedirectUrl(ue, null);
		} catch (IOException e) {
			throw new ExchangeGeneralException(
					this.handlerName + "." + "getContacts"
							+ e.getMessage());
		}

		return contactsList;
	}

	/**
	 * Fetches the member list of a distribution list with a GET. Returns null when the status is
	 * not 200 or a URI error occurs.
	 */
	public ArrayList getDistributionList(String distributionListUrl)
			throws ExchangeGeneralException {
		ExchangeConnection wrFolder = null;

		ArrayList contactsList = null;

		HttpClient httpClient = null;
		try {
			wrFolder = ExchangeUtil.openWebdavResource(this.url, this.prefix, this.mailbox,
					this.contactsFolderName, this.userName, this.password, this.useSSL, this.useFba,
					this.useSecureAuth, this.authPath, this.domain);
			httpClient = wrFolder.getHttpClient();

			// The list URL is normalized and given the viewmembers command as its query string.
			String encodedUrl = ExchangeUtil.normalizeUrl(distributionListUrl);
			GetMethod get_xml = new GetMethod(
					encodedUrl + "?Cmd=viewmembers");
			// The request carries browser-style headers; they are set on every call.
			get_xml.setRequestHeader("Accept", "*/*");
			get_xml.setRequestHeader("Accept-Language", "en-us");
			get_xml.setRequestHeader("Connection", "Keep-Alive");
			get_xml.setRequestHeader("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");

			// Only status 200 is parsed. Other statuses are not passed to handleStatusCode, so
			// they give null rather than an exception.
			if (httpClient.executeMethod(get_xml) == HttpStatus.SC_OK) {
				String xmlAddresses = get_xml.getResponseBodyAsString();

				contactsList = parseDistributionList(xmlAddresses);
			}
			wrFolder.close();

		} catch (URIException ue) {
			ExchangeUtil.resolveRedirectUrl(ue, null);
		} catch (IOException e) {
			throw new ExchangeGeneralException(this.handlerName + "."
					+ "getDistributionList" + e.getMessage());
		}

		return contactsList;
	}

	/**
	 * Reads members by position. For each member element, the first child's text is the level, the
	 * third gives the label and the fourth the value. Returns null when there is no cdldata node.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList parseDistributionList(String xmlAddresses) {
		ArrayList contactsList = null;
		String responseXML = xmlAddresses.trim();
		AppLogger.getLogger().debug("xml: " + responseXML);

		// parseXml returns a node whose owner document is searched for the cdldata element.
		Node n = XmlUtils.findNode(XmlUtils.parseXml(responseXML).getOwnerDocument(), "cdldata");

		if (n != null) {
			contactsList = new ArrayList();
			NodeList nl = n.getChildNodes();

			for (int i = 0; i < nl.getLength(); ++i) {
				Node child1 = nl.item(i);

				// Children other than member elements, such as whitespace text nodes, are passed
				// over.
				if (child1.getNodeName().equals("member")) {
					System.out.println("got member");
					PropertyHolder ph = new DistributionListMemberDTO();

					NodeList nl2 = child1.getChildNodes();

					// A missing or non-numeric first child makes this line throw, ending the
					// parse.
					ph.setLevel(
							Integer.parseInt(nl2.item(0).getFirstChild().getNodeValue()));

					// Label and value are optional and stay unset when their element has no text.
					if (nl2.item(2).getFirstChild() != null) {
						ph.setLabel(nl2.item(2).getFirstChild().getNodeValue());
					}

					if (nl2.item(3).getFirstChild() != null) {
						ph.setValue(nl2.item(3).getFirstChild().getNodeValue());
					}

					contactsList.add(ph);
				}
			}
		}

		return contactsList;
	}

	/**
	 * Same flow as getModifiedContacts, except the WHERE text comes from the PropertyCondition and
	 * the full property set is always read.
	 */
	public ArrayList getContactsByQuery(PropertyCondition condition, int iStartRow, int iEndRow, SortOrder order)
			throws ExchangeGeneralException {
		ExchangeConnection wrFolder = null;

		ArrayList contactsList = new ArrayList();

		HttpClient httpClient = null;
		try {
			AppLogger.getLogger().info("======== get contacts info start =========");
			AppLogger.getLogger().info("_url: " + this.url);
			AppLogger.getLogger().info("_prefix: " + this.prefix);
			AppLogger.getLogger()
					.info("_mailbox: " + this.mailbox);
			AppLogger.getLogger().info("_contactsFolderName: "
					+ this.contactsFolderName);
			AppLogger.getLogger().info("_username: " + this.userName);
			AppLogger.getLogger().info("_useSSL: " + this.useSSL);
			AppLogger.getLogger().info("======== get contacts info end   =========");

			wrFolder = ExchangeUtil.openWebdavResource(this.url, this.prefix, this.mailbox,
					this.contactsFolderName, this.userName, this.password, this.useSSL, this.useFba,
					this.useSecureAuth, this.authPath, this.domain);
			AppLogger.getLogger().info("got wrFolder");

			httpClient = wrFolder.getHttpClient();

			String sPrefix = "";
			if ((this.prefix != null) && (this.prefix.length() > 0)) {
				sPrefix = this.prefix + "/";
			}
			String sFolderUrl = (this.url + sPrefix + this.mailbox
					+ "/"
					+ this.contactsFolderName)
					.replaceAll("\\s", "%20");

			String sQuery =
					"<?xml version=\"1.0\"?><D:searchrequest xmlns:D = \"DAV:\" xmlns:e = \"http://schemas.microsoft.com/exchange/\"><D:sql>SELECT \"DAV:uid\" FROM \""
					+ sFolderUrl + "\"";

			// The condition's toWhereClause output is appended directly after the FROM clause, so
			// it must supply its own WHERE keyword and spacing.
			if (condition != null) {
				sQuery = sQuery + condition.toWhereClause();
			}

			if (order != null) {
				sQuery = sQuery + order.toOrderByClause();
			}

			sQuery = sQuery + "</D:sql></D:searchrequest>";
			AppLogger.getLogger().debug("sQuery: " + sQuery);
			AppLogger.getLogger().info("sFolderUrl: " + sFolderUrl);

			SearchMethod sm = new SearchMethod(sFolderUrl, sQuery);

			if (iStartRow != -1) {
				sm.addRequestHeader("Range", "rows=" + iStartRow + "-"
						+ iEndRow);
			}
			ExchangeUtil.handleStatusCode(httpClient.executeMethod(sm), null);

			Enumeration definedResources = sm.getAllResponseURLs();

			int iNumFound = 0;
			while ((definedResources != null) && (definedResources.hasMoreElements())) {
				String sContactUrl = (String) definedResources.nextElement();

				iNumFound++;

				HashMap map = null;
				Vector requestedProperties = new Vector();

				// The full property set is requested for every matching item.
				addRequestedProperties(requestedProperties);

				AppLogger.getLogger()
						.debug("sContactUrl before encoding: " + sContactUrl);

				String encodedUrl = ExchangeUtil.escapeBrackets(sContactUrl);

				AppLogger.getLogger().debug("encodedUrl: " + encodedUrl);

				try {
					map = ExchangeUtil.getPropertiesMap(httpClient, encodedUrl, requestedProperties);
				} catch (HttpException e) {
					AppLogger.getLogger().warn(e.getMessage(), e);
				} catch (IOException e) {
					AppLogger.getLogger().warn(e.getMessage(), e);
				}
				// Any non-null map becomes a contact, the same as in getModifiedContacts.
				if (map != null) {
					ExchangeContactDTO contact = new ExchangeContactDTO();
					contact.setUniqueIdForUrl(ExchangeUtil.decodeUrlSafely(ExchangeUtil.getUniqueIdForUrl(encodedUrl)));
					contact.setUrl(encodedUrl);
					populateContact(contact, map);

					contactsList.add(contact);
				}
			}

			AppLogger.getLogger()
					.debug("found " + iNumFound + " contacts ");

			wrFolder.close();
		} catch (URIException ue) {
			ExchangeUtil.resolveRedirectUrl(ue, null);
		} catch (IOException e) {
			throw new ExchangeGeneralException(
					this.handlerName + "." + "getContacts"
							+ e.getMessage());
		}

		return contactsList;
	}

	/**
	 * Runs a global address list lookup through a GET with Cmd=galfind and parses the XML reply
	 * into ContactFields. Returns null when the body is empty or has no address list.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList galFind(String query) throws ExchangeGeneralException {
		ExchangeConnection wrFolder = null;
		ArrayList contactsList = null;

		HttpClient httpClient = null;
		try {
			AppLogger.getLogger().info("======== galFind info start =========");

			AppLogger.getLogger().info("methodName: galFind");
			AppLogger.getLogger().info("_url: " + this.url);
			AppLogger.getLogger().info("_prefix: " + this.prefix);
			AppLogger.getLogger()
					.info("_mailbox: " + this.mailbox);
			AppLogger.getLogger().info("_username: " + this.userName);
			AppLogger.getLogger().info("_contactsFolderName: "
					+ this.contactsFolderName);
			AppLogger.getLogger().info("_useSSL: " + this.useSSL);
			AppLogger.getLogger().info("_useFba: " + this.useFba);
			AppLogger.getLogger().info("======== galFind info end   =========");

			// The connection is opened with an empty folder name; the request path is built
			// separately from contactsFolderName.
			wrFolder = ExchangeUtil.openWebdavResource(this.url, this.prefix, this.mailbox, "", this.userName,
					this.password, this.useSSL, this.useFba, this.useSecureAuth, this.authPath, this.domain);
			AppLogger.getLogger().info("got wrFolder");

			String sFolderPath = "/" + this.contactsFolderName;
			httpClient = wrFolder.getHttpClient();
			// The query is appended verbatim after "&", so the caller must pass already-encoded
			// name=value pairs, e.g. folder "Contacts" and query "x=y" give
			// "/Contacts/?Cmd=galfind&x=y".
			GetMethod meth = new GetMethod(
					sFolderPath + "/?Cmd=galfind&" + query);
			meth.setRequestHeader("Accept", "*/*");
			meth.setRequestHeader("Accept-Language", "en-us");
			meth.setRequestHeader("Connection", "Keep-Alive");
			meth.setRequestHeader("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");

			// with forms based authentication the session cookie is passed on explicitly
			if ((this.useFba)
					&& (httpClient.getState().getCookies()[0] != null) &&
					(httpClient.getState().getCookies()[0].getName().equals("sessionid"))) {
				// Only the first cookie in the client state is examined, and only one named
				// sessionid is copied.
				String sessionid = httpClient.getState().getCookies()[0].getValue();
				meth.setRequestHeader("Cookie", "sessionid=" + sessionid);
			}

			int iReturnCode = httpClient.executeMethod(meth);
			ExchangeUtil.handleStatusCode(iReturnCode, null);

			// A null body leaves contactsList null; otherwise the parse decides the result.
			String xmlAddresses = meth.getResponseBodyAsString();

			if (xmlAddresses != null) {
				contactsList = parseAddressList(xmlAddresses);
			}
			wrFolder.close();
		} catch (URIException ue) {
			// Unlike the other methods, a URI error here is only logged, and the method returns
			// null.
			AppLogger.getLogger().error(ue.getMessage(), ue);
		} catch (IOException e) {
			throw new ExchangeGeneralException(
					this.handlerName + "." + "galFind" + e.getMessage());
		}

		return contactsList;
	}

	/**
	 * Reads one contact at an absolute URL supplied by the caller. The connection is opened on the
	 * user's contacts folder and its HttpClient is used for that URL. Returns null when the read
	 * fails or returns nothing.
	 */
	@SuppressWarnings("unchecked")
	public ExchangeContactDTO getContactByUrl(String url) throws ExchangeGeneralException {
		String methodName = "getContactByURL";

		ExchangeContactDTO contact = null;

		String contactUrl = null;
		try {
			ExchangeConnection wrFolder = null;

			wrFolder = ExchangeUtil.openWebdavResource(this.url, this.prefix, this.mailbox,
					this.contactsFolderName, this.userName, this.password, this.useSSL, this.useFba,
					this.useSecureAuth, this.authPath, this.domain);
			AppLogger.getLogger().debug("get contacts, wdr created.");

			String encodedUrl = url;

			AppLogger.getLogger().debug("contactUrl before encoding: "
					+ encodedUrl);

			Vector requestedProperties = null;

			requestedProperties = new Vector();
			addRequestedProperties(requestedProperties);
			HttpClient httpClient = wrFolder.getHttpClient();
			AppLogger.getLogger().debug("get contacts; wdr.getHttpClient() passed.");
			// Only the request uses the normalized URL; the DTO below gets the caller's URL and
			// the unique id parsed from it.
			encodedUrl = ExchangeUtil.normalizeUrl(encodedUrl);
			AppLogger.getLogger().debug(
					"Contact URL: " + encodedUrl);

			HashMap map = null;
			try {
				map = ExchangeUtil.getPropertiesMap(httpClient, encodedUrl, requestedProperties);
			} catch (HttpException e) {
				AppLogger.getLogger().error(e.getMessage(), e);
			} catch (IOException e) {
				AppLogger.getLogger().error(e.getMessage(), e);
			}
			if (map != null) {
				AppLogger.getLogger().debug(
						"get contacts; propfind ok. " + map.size());
				if (map.size() > 0) {
					contact = new ExchangeContactDTO();
					contact.setUniqueIdForUrl(ExchangeUtil.decodeUrlSafely(ExchangeUtil.getUniqueIdForUrl(url)));
					// The URL is stored exactly as passed in.
					contact.setUrl(url);
					populateContact(contact, map);
				}
			}

			wrFolder.close();
		} catch (URIException e) {
			ExchangeUtil.resolveRedirectUrl(e, null);
		} catch (IOException e) {
			throw new ExchangeGeneralException(
					this.handlerName + "." + methodName
							+ e.getMessage());
		}

		return contact;
	}

	/**
	 * Turns a galfind reply into ContactFields. Each child of the a:addresslist element is one
	 * entry, and its child elements are matched by tag name; unknown tags are ignored, and a
	 * repeated tag overwrites the earlier value.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList parseAddressList(String xmlAddresses) {
		ArrayList contactsList = null;
		String responseXML = xmlAddresses.trim();
		// Newlines and tabs are removed before parsing, and a reply that is empty after trimming
		// gives null.
		responseXML = responseXML.replaceAll("\n", "");
		responseXML = responseXML.replaceAll("\t", "");
		AppLogger.getLogger().debug("responseXML: " + responseXML);
		if ((responseXML == null) || (responseXML.equals(""))) {
			return null;
		}

		// No a:addresslist node means no result, so null is returned rather than an empty list.
		Node n = XmlUtils.findNode(XmlUtils.parseXml(responseXML).getOwnerDocument(), "a:addresslist");

		if ((n == null))
			return null;
		Node child2;
		if (n.getNodeName().equals("a:addresslist")) {
			contactsList = new ArrayList();
			NodeList nl = n.getChildNodes();
			// Each child node becomes a candidate entry; one whose children set none of the nine
			// fields is dropped below.
			for (int i = 0; i < nl.getLength(); ++i) {
				Node child1 = nl.item(i);

				ContactFields cf = new ContactFields();

				NodeList nl2 = child1.getChildNodes();

				for (int a = 0; a < nl2.getLength(); ++a) {
					child2 = nl2.item(a);
					String value = null;

					// An element with no text child leaves value null, so an empty tag sets its
					// field to null.
					if (child2.getFirstChild() != null) {
						value = child2.getFirstChild().getNodeValue();
					}

					if (child2.getNodeName().equals("a:DN")) {
						cf.setDisplayName(value);
					}

					if (child2.getNodeName().equals("a:FN")) {
						cf.setFirstName(value);
					}

					if (child2.getNodeName().equals("a:LN")) {
						cf.setLastName(value);
					}

					if (child2.getNodeName().equals("a:PH")) {
						cf.setPhone(value);
					}

					if (child2.getNodeName().equals("a:OF")) {
						cf.setOffice(value);
					}

					if (child2.getNodeName().equals("a:TL")) {
						cf.setTitle(value);
					}

					if (child2.getNodeName().equals("a:CP")) {
						cf.setCompany(value);
					}

					if (child2.getNodeName().equals("a:AN")) {
						cf.setAccountName(value);
					}

					if (child2.getNodeName().equals("a:EM")) {
						cf.setEmail(value);
					}
				}

				// entries without any field are skipped
				if ((cf.getAccountName() == null) && (cf.getCompany() == null)
						&& (cf.getDisplayName() == null) && (cf.getFirstName() == null)
						&& (cf.getLastName() == null) && (cf.getOffice() == null) && (cf.getEmail() == null)
						&& (cf.getTitle() == null) && (cf.getPhone() == null))
					continue;
				contactsList.add(cf);
			}
		}

		return contactsList;
	}

	/**
	 * Runs the same SEARCH as getModifiedContacts but reads the selected values straight from the
	 * SEARCH response instead of making one request per item. Since the query selects only
	 * DAV:uid, the list holds uid strings.
	 */
	public ArrayList getContactUids(Date sinceDateTime, int iStartRow, int iEndRow, SortOrder order, boolean onlyUids)
			throws ExchangeGeneralException {
		ExchangeConnection wrFolder = null;

		ArrayList contactsList = null;
		try {
			AppLogger.getLogger().info("======== get contacts uids start =========");
			AppLogger.getLogger().info("_url: " + this.url);
			AppLogger.getLogger().info("_prefix: " + this.prefix);
			AppLogger.getLogger()
					.info("_mailbox: " + this.mailbox);
			AppLogger.getLogger().info("_contactsFolderName: "
					+ this.contactsFolderName);
			AppLogger.getLogger().info("_username: " + this.userName);
			AppLogger.getLogger().info("_useSSL: " + this.useSSL);
			AppLogger.getLogger().info("======== get contacts uids end   =========");

			wrFolder = ExchangeUtil.openWebdavResource(this.url, this.prefix, this.mailbox,
					this.contactsFolderName, this.userName, this.password, this.useSSL, this.useFba,
					this.useSecureAuth, this.authPath, this.domain);
			AppLogger.getLogger().info("got wrFolder");

			HttpClient httpClient = wrFolder.getHttpClient();

			String sPrefix = "";
			if ((this.prefix != null) && (this.prefix.length() > 0)) {
				sPrefix = this.prefix + "/";
			}
			String sFolderUrl = (this.url + sPrefix + this.mailbox
					+ "/"
					+ this.contactsFolderName)
					.replaceAll("\\s", "%20");

			String sQuery =
					"<?xml version=\"1.0\"?><D:searchrequest xmlns:D = \"DAV:\" xmlns:e = \"http://schemas.microsoft.com/exchange/\"><D:sql>SELECT \"DAV:uid\" FROM \""
					+ sFolderUrl + "\"";

			if (sinceDateTime != null) {
				Date sinceDateTime_UTC = DateConverter.convert(sinceDateTime, null);
				sQuery = sQuery + " WHERE";
				sQuery = sQuery + " \"DAV:getlastmodified\"&gt;=\'"
						+ ExchangeUtil.formatDateTime(sinceDateTime_UTC) + "\'";
			}

			if (order != null) {
				sQuery = sQuery + order.toOrderByClause();
			}

			sQuery = sQuery + "</D:sql></D:searchrequest>";
			AppLogger.getLogger().debug("sQuery: " + sQuery);
			AppLogger.getLogger().info("sFolderUrl: " + sFolderUrl);

			SearchMethod sm = new SearchMethod(sFolderUrl, sQuery);

			if (iStartRow != -1) {
				sm.addRequestHeader("Range", "rows=" + iStartRow + "-"
						+ iEndRow);
			}
			ExchangeUtil.handleStatusCode(httpClient.executeMethod(sm), null);

			// Full response entities are used here, not just URLs, so the properties each one
			// carries can be read without a further request.
			Enumeration definedResources = sm.getResponses();

			// The list is created only after a successful SEARCH; a URI error before this point
			// leaves it null, and null is returned.
			contactsList = new ArrayList();
			while ((definedResources != null) && (definedResources.hasMoreElements())) {
				ResponseEntity msresponse = (ResponseEntity) definedResources.nextElement();

				Enumeration nodes = msresponse.getProperties();
				while ((nodes != null) && (nodes.hasMoreElements())) {
					BaseProperty prop = (BaseProperty) nodes.nextElement();
					String value = prop.getPropertyAsString();
					contactsList.add(value);
				}
			}

			wrFolder.close();
		} catch (URIException ue) {
			ExchangeUtil.resolveRedirectUrl(ue, null);
		} catch (IOException e) {
			throw new ExchangeGeneralException(
					this.handlerName + "." + "getContacts"
							+ e.getMessage());
		}
		return contactsList;
	}
}
