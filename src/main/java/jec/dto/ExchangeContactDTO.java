/*
 * Holds the fields of one Exchange contact, or of a distribution list through contentclass and
 * displayname, as a mutable, serializable bean. It adds names, company, three addresses, phones,
 * faxes, emails, IM addresses, categories and custom fields to the URL and unique id kept by
 * ExchangeDTO. Apart from three methods, the members are plain getters and setters that store or
 * return the reference given, with no copying or checks. The three are getUserDefinedFields, which
 * creates its map on first read, containsCategory, which scans the category vector, and
 * setMailingAddressIndex, which only takes 0 to 3 and logs a warning otherwise.
 */
package jec.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import jec.utils.AppLogger;

/**
 * <p>
 * Title: ExchangeContactDTO
 * </p>
 * <p>
 * Description: A class that represents the properties of a Contact item in
 * Exchange.
 * </p>
 * 
 */
public class ExchangeContactDTO extends ExchangeDTO implements Serializable {

	/* Content class of a distribution list. */
	public static String DISTRIBUTION_LIST = "urn:content-classes:group";


	/**
	 * Separate from the unique id in ExchangeDTO; setUid never changes uniqueIdForUrl and nothing
	 * here derives one from the other.
	 */
	private String uid = null;


	/* Name. */
	private String firstName = null;
	private String middleName = null;
	private String lastName = null;

	/* Company & employment. */
	private String company = null;
	private String webAddress = null;	//i.e. web-site
	private String jobTitle = null;
	private String personalTitle = null;

	/* Address. */
	private ExchangeAddressDTO businessAddress = null;
	/**
	 * The address objects are held by reference, so editing an ExchangeAddressDTO after passing it
	 * to a setter also changes this contact.
	 */
	private ExchangeAddressDTO homeAddress = null;
	private ExchangeAddressDTO otherAddress = null;
	/**
	 * -1 means no mailing address chosen yet; the setter rejects -1, so once 0 to 3 is stored the
	 * field cannot go back to -1 through it.
	 */
	private int mailingAddressIndex = -1;

	/* Phone numbers. */
	private String telBusiness = null;
	private String telBusiness2 = null;
	private String telMobile = null;
	private String telHome = null;
	private String telOther = null;
	
	private String fax = null;

	/* E-mail. */
	private String email = null;
	private String email2 = null;
	private String email3 = null;

	/**
	 * Each display string is independent of its email field; setting email neither fills nor
	 * clears emailDisplay, and likewise for email2 and email3.
	 */
	private String emailDisplay = null;
	private String email2Display = null;
	private String email3Display = null;

	private Date birthDay = null;
	private String telHome2 = null;
	private String homeFax = null;

	private String otherFax = null;
	private String fileAs = null;

	private String textDescription = null;
	private Date lastModified;

	/**
	 * fileAs and fileAsId are separate values and neither setter updates the other; as an int this
	 * one starts at 0 rather than null.
	 */
	private int fileAsId = 0;

	/**
	 * Must hold only non-null String elements, because containsCategory casts each element to
	 * String and calls equals on it.
	 */
	private Vector categories = null; //vector of strings

	private HashMap userDefinedFields = null; // Map of user defined fields

	private String imAddress1 = null;
	private String imAddress2 = null;
	private String imAddress3 = null;


	/* Distribution list. */
	private String contentclass = null;
	private String displayname = null;

	public String getPersonalTitle() {
		return this.personalTitle;
	}
	
	public void setPersonalTitle(String personalTitle) {
		this.personalTitle = personalTitle;
	}
	
	/**
	 * @return Returns the displayname.
	 */
	public String getDisplayname() {
		return displayname;
	}

	/**
	 * @param displayname
	 *            The displayname to set.
	 */
	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	/**
	 * @return Returns the contentclass.
	 */
	public String getContentclass() {
		return contentclass;
	}

	/**
	 * @param contentclass
	 *            The contentclass to set.
	 */
	public void setContentclass(String contentclass) {
		this.contentclass = contentclass;
	}

	/**
	 * @return Returns the userDefinedFields.
	 */
	public HashMap getUserDefinedFields() {

		// Creating the map on first read means this getter never returns null and callers can add
		// fields straight into the returned map, which is the stored object; after
		// setUserDefinedFields(null) the next call makes a fresh empty map.
		if (this.userDefinedFields == null)
			this.userDefinedFields = new HashMap();

		return userDefinedFields;
	}

	/**
	 * @param userDefinedFields
	 *            The userDefinedFields to set.
	 */
	public void setUserDefinedFields(HashMap userDefinedFields) {
		this.userDefinedFields = userDefinedFields;
	}


		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}


	/**
	 * Public instantiation ...
	 */
	public ExchangeContactDTO() {

	}


	// Accessors

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}




	public ExchangeAddressDTO getBusinessAddress() {
		return businessAddress;
	}
	public void setBusinessAddress(ExchangeAddressDTO businessAddress) {
		this.businessAddress = businessAddress;
	}

	public ExchangeAddressDTO getHomeAddress() {
		return homeAddress;
	}
	public void setHomeAddress(ExchangeAddressDTO homeAddress) {
		this.homeAddress = homeAddress;
	}

	public ExchangeAddressDTO getOtherAddress() {
		return otherAddress;
	}
	public void setOtherAddress(ExchangeAddressDTO otherAddress) {
		this.otherAddress = otherAddress;
	}

	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}

	public String getWebAddress() {
		return this.webAddress;
	}
	public void setWebAddress(String webAddress) {
		this.webAddress = webAddress;
	}

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail2() {
		return email2;
	}
	public void setEmail2(String email2) {
		this.email2 = email2;
	}

	public String getEmail3() {
		return email3;
	}
	public void setEmail3(String email3) {
		this.email3 = email3;
	}

	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getJobTitle() {
		return jobTitle;
	}
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getMiddleName() {
		return middleName;
	}
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getTelBusiness() {
		return telBusiness;
	}
	public void setTelBusiness(String telBusiness) {
		this.telBusiness = telBusiness;
	}

	public String getTelBusiness2() {
		return telBusiness2;
	}
	public void setTelBusiness2(String telBusiness2) {
		this.telBusiness2 = telBusiness2;
	}

	public String getTelHome() {
		return telHome;
	}
	public void setTelHome(String telHome) {
		this.telHome = telHome;
	}

	public String getTelMobile() {
		return telMobile;
	}
	public void setTelMobile(String telMobile) {
		this.telMobile = telMobile;
	}

	public String getTelOther() {
		return this.telOther;
	}
	public void setTelOther(String telOther) {
		this.telOther = telOther;
	}

	/**
	 * Returns the stored Vector itself, or null if none was set, unlike getUserDefinedFields;
	 * changes to the returned Vector change this contact.
	 */
	public Vector getCategories() {
		return categories;
	}

	public void setCategories(Vector categories) {
		this.categories = categories;
	}


	/**
	 * Uses String.equals, so matching is exact and case-sensitive; e.g. categories "Work" and
	 * "Home" with "home" gives false. A null argument never matches, a null or empty vector gives
	 * false, and the loop keeps scanning after a match.
	 */
	public boolean containsCategory(String category) {
		boolean found = false;
		
		if (this.categories != null) {
			if (this.categories.size() > 0) {
				
				for (int i = 0; i < this.categories.size(); i++) {
					if (((String) this.categories.get(i)).equals(category)) {
						found = true;
					}
				}
			}
		}
		
		return found;
	}

	
	public int getFileAsId() {
		return this.fileAsId;
	}

	public void setFileAsId(int fileAsId) {
		this.fileAsId = fileAsId;
	}


	public Date getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(Date birthDay) {
		this.birthDay = birthDay;
	}

	public String getTelHome2() {
		return telHome2;
	}

	public void setTelHome2(String homePhone2) {
		this.telHome2 = homePhone2;
	}

	public String getHomeFax() {
		return homeFax;
	}

	public void setHomeFax(String homeFax) {
		this.homeFax = homeFax;
	}

	public String getOtherFax() {
		return otherFax;
	}

	public void setOtherFax(String otherFax) {
		this.otherFax = otherFax;
	}

	public String getFileAs() {
		return this.fileAs;
	}

	public void setFileAs(String fileAs) {
		this.fileAs = fileAs;
	}

	public String getEmailDisplay() {
		return this.emailDisplay;
	}

	public void setEmailDisplay(String emailDisplay) {
		this.emailDisplay = emailDisplay;
	}

	public String getEmail2Display() {
		return this.email2Display;
	}

	public void setEmail2Display(String email2Display) {
		this.email2Display = email2Display;
	}

	public String getEmail3Display() {
		return this.email3Display;
	}

	public void setEmail3Display(String email3Display) {
		this.email3Display = email3Display;
	}


	public int getMailingAddressIndex() {
		return mailingAddressIndex;
	}

	/* Only 0, 1, 2 and 3 are accepted; other values are logged and ignored. */
	public void setMailingAddressIndex(int mailingAddressIndex) {

		if ((mailingAddressIndex == 0) || (mailingAddressIndex == 1)
				|| (mailingAddressIndex == 2) || (mailingAddressIndex == 3)) {
			this.mailingAddressIndex = mailingAddressIndex;
		} 
		else {
			// The warning is the only sign of rejection; the method returns normally and the
			// earlier index stays, e.g. calling with 4 after 2 leaves 2.
			AppLogger.getLogger().warn(
					"mailingAddressIndex should be 0, 1, 2 or 3. "
							+ "mailingAddressIndex is not set.");
		}
	}
	
	public String getTextDescription() {
		return textDescription;
	}

	public void setTextDescription(String textDescription) {
		this.textDescription = textDescription;
	}

	/**
	 * @return the lastModified
	 */
	public Date getLastModified() {
		return lastModified;
	}

	/**
	 * @param lastModified the lastModified to set
	 */
	public void setLastModified(Date lastModified) {
		// Holds the caller's Date object itself, so changing that Date afterwards also changes
		// what getLastModified returns; setBirthDay behaves the same way.
		this.lastModified = lastModified;
	}

	/**
	 * The three IM addresses are independent slots; nothing fills them in order or moves values
	 * between them.
	 */
	public String getImAddress1() {
		return this.imAddress1;
	}
	
	public void setImAddress1(String s) {
		this.imAddress1 = s;
	}
	
	public String getImAddress2() {
		return this.imAddress2;
	}
	
	public void setImAddress2(String s) {
		this.imAddress2 = s;
	}

	public String getImAddress3() {
		return this.imAddress3;
	}
	
	public void setImAddress3(String s) {
		this.imAddress3 = s;
	}


}
