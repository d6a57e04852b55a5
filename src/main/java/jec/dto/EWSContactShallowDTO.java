/*
 * Holds a contact's identity (id, change key, item class) and its core fields: names, company,
 * home page, job title, three e-mail addresses with their display names, and phone numbers.
 * Accessors only store and return values, with no validation and no derived state. The identity
 * fields are protected, so subclasses such as EWSContactDTO can use them without the accessors.
 */
package jec.dto;

import java.io.Serializable;

public class EWSContactShallowDTO implements Serializable {
	/**
	 * Protected rather than private, so subclasses can set or copy the identity fields directly.
	 */
	protected String id;
	protected String changeKey;
	protected String itemClass;
	
	/**
	 * Several private fields share each of these lines. Each one has a plain getter and setter
	 * below.
	 */
	private String firstName;	private String middleName;	private String surname;	private String companyName;	private String businessHomePage;	private String jobTitle;
	private String emailAddress1;	private String emailAddress2;	private String emailAddress3;	private String businessPhone;	private String businessPhone2;	private String homePhone;
	private String mobilePhone;

	/**
	 * These display names pair by number with emailAddress1 to emailAddress3. Nothing links a
	 * display name to its address beyond the matching number, so setting one never changes the
	 * other.
	 */
	private String emailAddress1DisplayName;	private String emailAddress2DisplayName;	private String emailAddress3DisplayName;
	
	
	
	
	
	
	
	public String getItemClass() {
		return itemClass;
	}
	public void setItemClass(String itemClass) {
		this.itemClass = itemClass;
	}
	public String getEmailAddress1DisplayName() {
		return emailAddress1DisplayName;
	}
	public void setEmailAddress1DisplayName(String emailAddress1DisplayName) {
		this.emailAddress1DisplayName = emailAddress1DisplayName;
	}
	public String getEmailAddress2DisplayName() {
		return emailAddress2DisplayName;
	}
	public void setEmailAddress2DisplayName(String emailAddress2DisplayName) {
		this.emailAddress2DisplayName = emailAddress2DisplayName;
	}
	public String getEmailAddress3DisplayName() {
		return emailAddress3DisplayName;
	}
	public void setEmailAddress3DisplayName(String emailAddress3DisplayName) {
		this.emailAddress3DisplayName = emailAddress3DisplayName;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getChangeKey() {
		return changeKey;
	}
	public void setChangeKey(String changeKey) {
		this.changeKey = changeKey;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getMiddleName() {
		return middleName;
	}
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}
	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getBusinessHomePage() {
		return businessHomePage;
	}
	public void setBusinessHomePage(String businessHomePage) {
		this.businessHomePage = businessHomePage;
	}
	public String getJobTitle() {
		return jobTitle;
	}
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}
	public String getEmailAddress1() {
		return emailAddress1;
	}
	public void setEmailAddress1(String emailAddress1) {
		this.emailAddress1 = emailAddress1;
	}
	public String getEmailAddress2() {
		return emailAddress2;
	}
	public void setEmailAddress2(String emailAddress2) {
		this.emailAddress2 = emailAddress2;
	}
	public String getEmailAddress3() {
		return emailAddress3;
	}
	public void setEmailAddress3(String emailAddress3) {
		this.emailAddress3 = emailAddress3;
	}
	public String getBusinessPhone() {
		return businessPhone;
	}
	public void setBusinessPhone(String businessPhone) {
		this.businessPhone = businessPhone;
	}
	public String getBusinessPhone2() {
		return businessPhone2;
	}
	public void setBusinessPhone2(String businessPhone2) {
		this.businessPhone2 = businessPhone2;
	}
	public String getHomePhone() {
		return homePhone;
	}
	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	
	
	
	
}
