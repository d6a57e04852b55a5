package jec.dto;

import java.io.Serializable;

/**
 * One member of a distribution list.
 */
public class DistributionListMemberDTO implements Serializable {

	private String displayName;
	private String emailAddress;
	private String memberId;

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
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}
