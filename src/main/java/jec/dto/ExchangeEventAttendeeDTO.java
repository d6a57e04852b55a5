package jec.dto;

import java.io.Serializable;

import jec.utils.AddressUtils;

public class ExchangeEventAttendeeDTO implements Serializable
{

	/**
	 * Values 1 to 4 are stored in type, which defaults to ATTENDEE_TYPE_REQUIRED.
	 */
	public static final int ATTENDEE_TYPE_REQUIRED = 1;
	public static final int ATTENDEE_TYPE_ORGENIZER = 2;
	public static final int ATTENDEE_TYPE_OPTIONAL = 3;
	public static final int ATTENDEE_TYPE_RESOURCE = 4;

	private String displayName;
	private int type = ATTENDEE_TYPE_REQUIRED;
	private String emailAddr;
	private String displayNameAndEmailStr; // temp store for encoded email and name

	
	/**
	 * @return Returns the displayName.
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}
	
	
	/**
	 * @return Returns the emailAddr.
	 */
	public String getEmailAddr() {
		return emailAddr;
	}
	
	
	/**
	 * @param displayName The displayName to set.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * @param type The type to set.
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @param emailAddr The emailAddr to set.
	 */
	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}
	
	
	/**
	 * This is an encoded message para the key-value pair display-name and email-addr
	 */
	public String getDisplayNameAndEmailStr()
	{
		return displayNameAndEmailStr;
	}
	
	/**
	 * This is an encoded message para the key-value pair display-name and email-addr
	 * 
	 * If this message is set, the parseDisplayNameAndEmail will split the value and attempt to set the 
	 * two email & displayname fields seperately
	 */
	public void setDisplayNameAndEmailStr(String displayNameAndEmailStr)
	{
		this.displayNameAndEmailStr = displayNameAndEmailStr;
		parseDisplayNameAndEmail(this.displayNameAndEmailStr);
	}
	
	
	/**
	 * Splits the combined string into email address and display name and sets
	 * whichever of the two parts was found.
	 * 
	 * @param displayNameAndEmailStr
	 */
	private void parseDisplayNameAndEmail(String displayNameAndEmailStr)
	{
		
		
		// Index 0 is taken as the email address and index 1 as the display name.
		String[] emailAndName = AddressUtils.splitEmailAndDisplayName(displayNameAndEmailStr);
			
		if (emailAndName[0] != null) {
			setEmailAddr(emailAndName[0]);
		}
		if (emailAndName[1] != null) {
			setDisplayName(emailAndName[1]);
		}
		
		
	}
	
	
	/**
	 * Runs the split on a sample with an encoded display name. Nothing is printed.
	 */
	public static void main(String[] args)
	{
		ExchangeEventAttendeeDTO dto = new ExchangeEventAttendeeDTO();
		String displayNameAndEmailStr = "=?utf-8?B?UGxhemEgR8OzbWV6LCBDYXJsb3M=?= <attendee@company.example>";
		dto.parseDisplayNameAndEmail(displayNameAndEmailStr);
	}

	
	
}
