/*
 * Holds the contact details of one address-book search result as twelve independent string
 * properties, each with a plain getter and setter. Nothing is copied, trimmed or checked: a setter
 * stores exactly the reference it is given, and a getter returns it unchanged. Every field starts
 * as null, so callers must expect null for any detail the search did not supply. No field depends
 * on another, so setters can run in any order and any number of times, with the last call winning.
 */
package jec.dto;

/**
 * Plain contact fields with no validation, as an address-book search (galfind) gives them.
 */
public class ContactFields {

  /**
   * firstName and lastName are stored apart from displayName, and setting the first two does not
   * fill in the third.
   */
  private String firstName;
  private String lastName;
  private String email;
  private String phone;
  private String fax;
  private String mobile;
  private String pager;
  private String displayName;
  private String office;
  private String title;
  private String company;
  private String accountName;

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

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }


  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getFax() {
    return fax;
  }

  public void setFax(String fax) {
    this.fax = fax;
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public String getPager() {
    return pager;
  }

  public void setPager(String pager) {
    this.pager = pager;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getOffice() {
    return office;
  }

  public void setOffice(String office) {
    this.office = office;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getCompany() {
    return company;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public String getAccountName() {
    return accountName;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }
}
