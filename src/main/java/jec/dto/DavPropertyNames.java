/*
 * Gathers the full names of the message, contact and calendar properties used in searches, each
 * written with its namespace prefix so it can be quoted straight into a query. The fields are
 * static but not final, so assigning one changes it for every reader, including subclasses.
 */
package jec.dto;

public class DavPropertyNames {
  
  public static String  dateReceivedProperty = "urn:schemas:httpmail:datereceived" ;
  public static String  lastModifiedProperty = "DAV:getlastmodified";
  public static String  subjectProperty = "urn:schemas:httpmail:subject" ;
  public static String  givenNameProperty = "urn:schemas:contacts:givenName" ;
  public static String  middleNameProperty = "urn:schemas:contacts:middlename" ;
  public static String  surnameProperty = "urn:schemas:contacts:sn" ;
  public static String  fileAsProperty = "urn:schemas:contacts:fileas" ;
  public static String  postalCodeProperty = "urn:schemas:contacts:postalcode" ;
  public static String  homePostalCodeProperty = "urn:schemas:contacts:homePostalCode" ;
  public static String  otherPostalCodeProperty = "urn:schemas:contacts:otherPostalCode" ;
  public static String  emailAddressProperty = "http://schemas.microsoft.com/mapi/email1emailaddress" ;
  public static String  calendarStartProperty = "urn:schemas:calendar:dtstart";
  public static String  calendarEndProperty = "urn:schemas:calendar:dtend";

  public DavPropertyNames() {
  }
  
}
