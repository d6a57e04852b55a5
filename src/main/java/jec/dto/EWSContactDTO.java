/*
 * Extends the shallow contact with three addresses, extra phone and fax numbers, IM addresses, a
 * body, categories and attachment info. Two setters check their input against the class constants.
 * An unknown postal address index is logged and ignored, while an unknown body type is logged and
 * replaced by text. All other setters store values as given.
 */
package jec.dto;

import java.io.Serializable;

import jec.utils.AppLogger;

public class EWSContactDTO extends EWSContactShallowDTO implements Serializable{

	/**
	 * Body type codes accepted by setBodyType. Any other value falls back to BODY_TYPE_TEXT.
	 */
	public static final int BODY_TYPE_TEXT = 0;
	public static final int BODY_TYPE_HTML = 1;
	
	/**
	 * Postal address index codes accepted by setPostalAddressIndex.
	 */
	public static final int POSTAL_ADDRESS_INDEX_NONE = 0;
	public static final int POSTAL_ADDRESS_INDEX_HOME = 1;
	public static final int POSTAL_ADDRESS_INDEX_BUSINESS = 2;
	public static final int POSTAL_ADDRESS_INDEX_OTHER = 3;
	
	
	private String fileAs;
	
	private ExchangeAddressDTO businessAddress;
	private ExchangeAddressDTO homeAddress;
	private ExchangeAddressDTO otherAddress;
	
	private String homePhone2;
	private String homeFax;
	private String businessFax;
	
	private String imAddress1;
	private String imAddress2;
	private String imAddress3;
	/**
	 * Starts at -1, which matches none of the accepted codes, so the getter returns -1 until a
	 * value from 0 to 3 is set. Because the setter rejects -1, the field cannot go back to it once
	 * set.
	 */
	private int postalAddressIndex = -1;
	
	private String body;
	private int bodyType = BODY_TYPE_TEXT;
	private String categoriesStr;
	/**
	 * Package-private, so classes in jec.dto can read it directly as well as through the
	 * accessors.
	 */
	AttachmentInfoDTO[] attachments;
	
	
	

	public AttachmentInfoDTO[] getAttachments() {
		return attachments;
	}

	public void setAttachments(AttachmentInfoDTO[] attachments) {
		this.attachments = attachments;
	}

	public String getCategoriesStr() {
		return categoriesStr;
	}

	public void setCategoriesStr(String categoriesStr) {
		this.categoriesStr = categoriesStr;
	}
	
	public String getFileAs() {
		return fileAs;
	}

	public void setFileAs(String fileAs) {
		this.fileAs = fileAs;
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

	public String getHomePhone2() {
		return homePhone2;
	}

	public void setHomePhone2(String homePhone2) {
		this.homePhone2 = homePhone2;
	}

	public String getHomeFax() {
		return homeFax;
	}

	public void setHomeFax(String homeFax) {
		this.homeFax = homeFax;
	}

	public String getBusinessFax() {
		return businessFax;
	}

	public void setBusinessFax(String businessFax) {
		this.businessFax = businessFax;
	}

	public String getImAddress1() {
		return imAddress1;
	}

	public void setImAddress1(String imAddress1) {
		this.imAddress1 = imAddress1;
	}

	public String getImAddress2() {
		return imAddress2;
	}

	public void setImAddress2(String imAddress2) {
		this.imAddress2 = imAddress2;
	}

	public String getImAddress3() {
		return imAddress3;
	}

	public void setImAddress3(String imAddress3) {
		this.imAddress3 = imAddress3;
	}

	public int getPostalAddressIndex() {
		return postalAddressIndex;
	}

	/**
	 * Accepts only 0 to 3. For example, setPostalAddressIndex(5) logs a warning and leaves the
	 * previous value in place, which is -1 if nothing valid was set before.
	 */
	public void setPostalAddressIndex(int postalAddressIndex) {
		if ((postalAddressIndex == POSTAL_ADDRESS_INDEX_NONE) || 
				(postalAddressIndex == POSTAL_ADDRESS_INDEX_HOME) ||
				(postalAddressIndex == POSTAL_ADDRESS_INDEX_BUSINESS) ||
				(postalAddressIndex == POSTAL_ADDRESS_INDEX_OTHER)
				){
			this.postalAddressIndex = postalAddressIndex;
		}else{
			AppLogger.getLogger().warn("mailingAddressIndex should be 0, 1, 2 or 3. mailingAddressIndex is not set.");
		}
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getBodyType() {
		return bodyType;
	}

	/**
	 * Unlike setPostalAddressIndex, an invalid value is not ignored but overwrites the field with
	 * BODY_TYPE_TEXT. For example, setBodyType(1) then setBodyType(7) leaves 0 and logs a warning.
	 */
	public void setBodyType(int bodyType) {
		if ((bodyType == BODY_TYPE_TEXT) || (bodyType == BODY_TYPE_HTML)){
			this.bodyType = bodyType;
		}else{
			AppLogger.getLogger().warn(new StringBuffer().
					append("bodyType: ").
					append(bodyType).
					append(" is invalid, should be 0 or 1 (0 = Text; 1= Html)").toString());
			this.bodyType = BODY_TYPE_TEXT;
		}
	}
	
}
