/*
 * Holds one directory user's names, account, e-mail, phones, a free-text user-defined value,
 * distinguished name and group list. Each field starts null and is filled through setters that
 * store the value as given, with no checks.
 */
package jec.dto;

public class ADUserDTO {
	private String commonName = null;
	private String accountName = null;
	private String displayName = null;
	private String emailAddress = null;
	private String forename = null;
	private String surname = null;
	
	private String homePhone;
	private String mobilePhone;
	
	private String userDefined;
	
	
	private String distinguishedName = null;
	/**
	 * Stored by reference. The setter assigns the caller's array without copying it, so later
	 * changes to that array show through here.
	 */
	private  String [] memberOf = null;
	
	
	public String getUserDefined() {
		return userDefined;
	}
	public void setUserDefined(String userDefined) {
		this.userDefined = userDefined;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getHomePhone() {
		return homePhone;
	}
	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}
	public void setMemberOf(String [] memberOf){
		this.memberOf = memberOf;
	}
	public void setDistinguishedName(String distinguishedName){
		this.distinguishedName = distinguishedName;
	}
	public String getDistinguishedName(){
		return this.distinguishedName ;
	}
	/**
	 * Returns accountName, the same field as getAccountName, so setAccountName also decides what
	 * this returns.
	 */
	public String getMailBoxName(){
		return this.accountName ;
	}
	/**
	 * The CN getter and setter read and write commonName.
	 */
	public String getCN(){
		return this.commonName  ;
	}
	public void setCN(String commonName ){
		this.commonName = commonName ;
	}

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getAccountName() {
		
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
		
		
	}
	public String getForename() {
		return forename;
	}
	public void setForename(String forename) {
		this.forename = forename;
	}
	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	
	
	
}
