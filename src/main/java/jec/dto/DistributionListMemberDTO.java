package jec.dto;

import java.io.Serializable;

/**
 * One member of a distribution list: its display name is the label and its address the value.
 */
public class DistributionListMemberDTO extends PropertyHolder implements Serializable {

	private String memberId;

	/**
	 * The name and address share the PropertyHolder label and value, so each accessor pair reads
	 * and writes those same fields.
	 */
	public String getDisplayName() {
		return getLabel();
	}
	public void setDisplayName(String displayName) {
		setLabel(displayName);
	}
	public String getEmailAddress() {
		return getValue();
	}
	public void setEmailAddress(String emailAddress) {
		setValue(emailAddress);
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}
