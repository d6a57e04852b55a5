/*
 * Holds one mail item's data, from raw header strings and the full message text to parsed names,
 * addresses, dates and meeting-request details. Many values are derived lazily: the name and
 * address getters parse the raw from and to strings with parseExchangeEmailField and cache the
 * result, and the date getters parse their stored strings on first read. Meeting fields come from
 * parseEmailStrSetMeetingReqFields reading emailStr, run either by setIsCalendarMessage when
 * emailStr is already set or later by isMeetingRequest. The EmailAddressDTO arrays set through the
 * overloaded setters are kept apart from the raw strings and are never synced with them.
 */
package jec.dto;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.mail.internet.MimeMultipart;

import jec.framework.util.ExchangeUtil;
import jec.utils.AppLogger;

public class ExchangeEmailDTO extends ExchangeDTO implements Serializable
{
	/*
	 * Constants
	 */
	public static final String IMPORTANCE_LOW = "Low";
	public static final String IMPORTANCE_NORMAL = "Normal";
	public static final String IMPORTANCE_HIGH = "High";

	/*
	 * Private Members
	 */
	
	private String importance = null;
	
	private String uid = null;
	/**
	 * Raw sender string; getFromEmailName and getFromEmailAddress parse it on demand and cache the
	 * pieces in fromEmailName and fromEmailAddress.
	 */
	private String fromRaw = null;
	private String toRaw = null;
	private Date dateReceived = null;
	private String lastModifiedDateStr = null;
	private int followUpFlag = -1;
	private Date lastModifiedDate = null;
	private String subject = null;
	private String body = null;
	private String htmlBody = null;
	/**
	 * Source for the lazy parse in getDateReceived; changing it after that getter has run has no
	 * effect, because the parsed Date is kept.
	 */
	private String dateReceivedStr = null;
	private String fromEmailName = null;
	private String fromEmailAddress = null;
	/**
	 * Filled from toRaw on first read, or directly by the setters; a value set here takes
	 * precedence because the getters parse only while the field is null.
	 */
	private String[] toEmailNames = null;
	private String[] toEmailAddresses = null;
	
	/**
	 * Cc and bcc names and addresses hold only what the setters store; ccRaw and bccRaw are never
	 * parsed into them.
	 */
	private String[] ccEmailNames = null;
	private String[] ccEmailAddresses = null;
	
	private String[] bccEmailNames = null;
	private String[] bccEmailAddresses = null;
	
	
	/**
	 * Structured recipients set through the array overloads of setTo, setCc and setBcc;
	 * independent of the raw strings and of the name and address arrays.
	 */
	private EmailAddressDTO[] toArray;
	private EmailAddressDTO[] ccArray;
	private EmailAddressDTO[] bccArray;
	
	private EmailAddressDTO fromAsAddressDTO;

	// meeting request fields
	private int meetingRequestState = -1;
	/**
	 * Along with meetingRequestState above (-1 undecided, 0 not a meeting request, 1 meeting
	 * request), the fields from here through meetingUid are written only by
	 * parseEmailStrSetMeetingReqFields and stay null until a text containing "METHOD:" is parsed.
	 */
	private String meetingReqLocation = null;
	private String meetingStartTimeStr = null;
	private String meetingEndTimeStr = null;
	private String meetingDescription = null;
	private String meetingOwner = null;
	private String meetingReqSummary = null;
	private String tzid = null;
	private String dtstart = null;
	private String tzoffsetfrom = null;
	private String tzoffsetto = null;
	private String dtstamp = null;
	private String meetingUid = null;
	
	private boolean read = false;
	private String attachmentName;
	private MimeMultipart mimeMultipart;
	/**
	 * Full message text; meeting-request detection needs it, so without it isMeetingRequest can
	 * only answer false for a calendar message.
	 */
	private String emailStr;

	private String ccRaw = null;
	private String bccRaw = null;

	private boolean hasAttachment = false;
	private boolean calendarMessage = false;
	/**
	 * Created on the first AddAttachemt call, so it stays null rather than empty when nothing was
	 * added; hasAttachment is a separate flag not tied to it.
	 */
	private ArrayList attachments = null;
	
	

	public String getImportance() {
		return importance;
	}
	public void setImportance(String importance) {
		this.importance = importance;
	}
	
	
	public int getFollowUpFlag() {
		return followUpFlag;
	}
	public void setFollowUpFlag(int followUpFlag) {
		this.followUpFlag = followUpFlag;
	}
	public String getLastModifiedDateStr() {
		return lastModifiedDateStr;
	}
	public void setLastModifiedDateStr(String lastModifiedDateStr) {
		this.lastModifiedDateStr = lastModifiedDateStr;
	}
	/**
	 * Parses lastModifiedDateStr once and caches the Date; after that a new string is ignored
	 * unless setLastModifiedDate(null) clears the cache.
	 */
	public Date getLastModifiedDate() {
		if (lastModifiedDate == null && lastModifiedDateStr != null) {
			lastModifiedDate = ExchangeUtil.parseExchangeDate(lastModifiedDateStr);
		}
		return lastModifiedDate;
	}
	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
	/**
	 * Same parse-once-and-cache scheme as getLastModifiedDate, using dateReceivedStr.
	 */
	public Date getDateReceived() {
		
		if (dateReceived == null && dateReceivedStr != null) {
			
			dateReceived = ExchangeUtil.parseExchangeDate(dateReceivedStr);			
		}		
		return dateReceived;
	}
	public void setDateReceived(Date dateReceived) {
		this.dateReceived = dateReceived;
	}
	public String getFromEmailName() {
		if (fromEmailName == null) {
			EmailAddressDTO[] emails = parseExchangeEmailField(fromRaw);
			
			if (emails != null && emails.length > 0) {
				fromEmailName = emails[0].getName();
			}
			if(emails == null && fromRaw != null)
			{
				String[] parts = fromRaw.split("<");
				fromEmailName = parts[0].trim();
				if(parts.length > 1)
				{
					String addressAndBracket = parts[1];
					fromEmailAddress = addressAndBracket.substring(0, addressAndBracket.length()-1);
				}
			}
		}
		return fromEmailName;
	}
	
	/**
	 * Mirrors getFromEmailName; its fallback path sets name and address together, so afterwards
	 * the other getter returns the cached value, while the quoted-form path caches only the field
	 * asked for.
	 */
	public String getFromEmailAddress() {
		if (fromEmailAddress == null) {
			EmailAddressDTO[] emails = parseExchangeEmailField(fromRaw);
			if (emails != null && emails.length > 0) {
				fromEmailAddress = emails[0].getEmailAddress();
			}
			if(emails == null && fromRaw != null)
			{
				String[] parts = fromRaw.split("<");
				fromEmailName = parts[0].trim();
				if(parts.length > 1)
				{
					String addressAndBracket = parts[1];
					fromEmailAddress = addressAndBracket.substring(0, addressAndBracket.length()-1);
				}
			}
		}
		return fromEmailAddress;
	}
	
	/**
	 * Names set here are returned as they are by getToEmailNames, which then no longer parses
	 * toRaw.
	 */
	public void setToEmailNames(String[] names)
	{
		toEmailNames = names;
	}
	
	
	public void setToEmailAddresses(String[] addresses)
	{
		toEmailAddresses = addresses;
	}
	
	
	public void setCcEmailNames(String[] names)
	{
		ccEmailNames = names;
	}
	
	public void setCcEmailAdresses(String[] addresses)
	{
		ccEmailAddresses = addresses;
	}
	
	
	public String[] getCcEmailNames()
	{
		return ccEmailNames;
	}
	
	public String[] getCcEmailAddresses()
	{
		return ccEmailAddresses;
	}
	
	
	
	public void setBccEmailNames(String[] names)
	{
		bccEmailNames = names;
	}
	
	public void setBccEmailAddresses(String[] addresses)
	{
		bccEmailAddresses = addresses;
	}
	
	
	public String[] getBccEmailNames()
	{
		return bccEmailNames;
	}
	
	public String[] getBccEmailAddresses()
	{
		return bccEmailAddresses;
	}
	
	
	
	
	/**
	 * Parses toRaw into one name per quoted entry; when nothing matches the result is null and
	 * parsing is retried on each call.
	 */
	public String[] getToEmailNames()
	{
		if(toEmailNames == null)
		{
			EmailAddressDTO[] emails = parseExchangeEmailField(toRaw);
			if (emails != null && emails.length > 0)
			{
				toEmailNames = new String[emails.length];
				for(int i = 0; i < emails.length; i++)
				{
					toEmailNames[i] = emails[i].getName();
				}
			}
		}
		return toEmailNames;
	}
	
	/**
	 * Joins with a bare comma and no space: names "Ann" and "Bob" give "Ann,Bob"; no names gives
	 * "".
	 */
	public String getToEmailNamesForDisplay()
	{
		String toEmailNamesForDisplay = "";
		String[] names = getToEmailNames();
		if(names != null)
		{
			for(int i = 0; i < names.length; i++)
			{
				String toEmailName = names[i];
				if(i > 0)
				{
					toEmailNamesForDisplay += ",";
				}
				toEmailNamesForDisplay += toEmailName;
			}
		}
		return toEmailNamesForDisplay;
	}
	
	/**
	 * Same parse-and-cache as getToEmailNames, taking each entry's address; when both arrays are
	 * parsed from the same toRaw, index i in each refers to the same entry.
	 */
	public String[] getToEmailAddresses()
	{
		
		if(toEmailAddresses == null)
		{
			EmailAddressDTO[] emails = parseExchangeEmailField(toRaw);
			
			if (emails != null && emails.length > 0)
			{
				toEmailAddresses = new String[emails.length];
				for(int i = 0; i < emails.length; i++)
				{
					toEmailAddresses[i] = emails[i].getEmailAddress();
				}
			}
		}
		return toEmailAddresses;
	}
	
	
	/**
	 * Same comma join as getToEmailNamesForDisplay, applied to the addresses.
	 */
	public String getToEmailAddressesForDisplay()
	{
		String toEmailAddressesForDisplay = "";
		String[] addresses = getToEmailAddresses();
		if(addresses != null)
		{
			for(int i = 0; i < addresses.length; i++)
			{
				String toEmailAddress = addresses[i];
				if(i > 0)
				{
					toEmailAddressesForDisplay += ",";
				}
				toEmailAddressesForDisplay += toEmailAddress;
			}
		}
		return toEmailAddressesForDisplay;
	}


	/*
	 * Parses an exchange address field of the form
	 *   "name" <address>, "name" <address>, ...
	 * into EmailAddressDTOs. Returns null if no address was found.
	 */
	public static EmailAddressDTO[] parseExchangeEmailField(String exchangeEmailField) {
		
		Vector addressVec = new Vector();
		
		EmailAddressDTO[] addressArr = null;
		
		
		int begIndex = 0;
		int endIndex = 0;

		if (exchangeEmailField != null) {
			
			while (begIndex >= 0 && endIndex >= 0) {
				
				// get chunk between quotes				
				begIndex = exchangeEmailField.indexOf('"', endIndex); 
				if (begIndex >= 0) {					
					endIndex = exchangeEmailField.indexOf('"', begIndex+1); 
					if (endIndex >= 0) {					
						
						// The quotes themselves are excluded; the angle brackets are excluded the
						// same way below.
						String name = exchangeEmailField.substring(begIndex+1, endIndex);
						
						
						// get chunk between angle brackets
						begIndex = exchangeEmailField.indexOf("<", endIndex+1);
						if (begIndex >=0) {
							
							endIndex = exchangeEmailField.indexOf('>', begIndex+1);
							if (endIndex >= 0) {
								
								String emailAddress = exchangeEmailField.substring(begIndex+1, endIndex);
								
								EmailAddressDTO emailDto = new EmailAddressDTO();
								emailDto.setName(name);
								emailDto.setEmailAddress(emailAddress);
								
								
								
								addressVec.add(emailDto);
								
							}
						}						
					}				
				}
			}
		
			
		}
		
		// An empty result becomes null, not an empty array, so callers test for null.
		if (addressVec.size() > 0) {
			addressArr = new EmailAddressDTO[addressVec.size()];
			for (int i = 0; i < addressVec.size(); i++) {
				addressArr[i]  = (EmailAddressDTO)addressVec.get(i);
			}
		}
		
		return addressArr;
	}
	
	
	
	/**
	 * @return Returns the body.
	 */
	public String getBody() {
		return body;
	}
	/**
	 * @param body The body to set.
	 */
	public void setBody(String body) {
		this.body = body;
	}
	/**
	 * @return Returns the from.
	 */
	public String getFrom() {
		return fromRaw;
	}
	/**
	 * @param from The from to set.
	 */
	public void setFrom(String from) {
		this.fromRaw = from;
	}
	/**
	 * @return Returns the subject.
	 */
	public String getSubject() {
		return subject;
	}
	/**
	 * @param subject The subject to set.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * @return Returns the to.
	 */
	public String getTo() {
		return toRaw;
	}
	/**
	 * @param to The to to set.
	 */
	public void setTo(String to) {
		toRaw = to;
	}
	
	
	
	public String getDateReceivedStr() {
		return dateReceivedStr;
	}
	public void setDateReceivedStr(String dateReceivedStr) {
		this.dateReceivedStr = dateReceivedStr;
	}
	
	/**
	 * @return Returns the htmlBody.
	 */
	public String getHtmlBody() {
		return htmlBody;
	}
	/**
	 * @param htmlBody The htmlBody to set.
	 */
	public void setHtmlBody(String htmlBody) {
		this.htmlBody = htmlBody;
	}
	
	
	public boolean isMeetingRequest() {
		
		// -1 means not yet decided; once parsing has set 0 or 1 this branch answers every later
		// call, even if emailStr or the calendar flag change afterwards.
		if (meetingRequestState != -1) {
			return meetingRequestState == 1;
		}
		
		else if (!calendarMessage) {
			return false;
		}
		
		
		
		else if (calendarMessage && emailStr != null ) {
			parseEmailStrSetMeetingReqFields(emailStr);
			return meetingRequestState == 1;
		}
		
		else if (emailStr == null && calendarMessage) {
			
			// The state stays -1 here, so once emailStr is set a later call can still parse and
			// answer.
			AppLogger.getLogger().warn("ExchangeEmailDTO cant determine isMeetingRequest. set getFullEmail in Connector to True");
			AppLogger.getLogger().warn("Returning false");
			return false;
		}
		
		else { // should not get here
			AppLogger.getLogger().warn("Should not get here ExchangeEmailDTO isMeetingRequest() returning false.");
			return false;
		}
		
	}
	
	
	
	public boolean isRead() {
		return read;
	}
	public void setIsRead(boolean read) {
		this.read = read;
	}
	
	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}
	
	public String getAttachmentName() {
		return this.attachmentName;
	}
	
	public MimeMultipart getMimeMultipart() {
		return mimeMultipart;
	}
	public void setMimeMultipart(MimeMultipart mimeMultipart) {
		this.mimeMultipart = mimeMultipart;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getCc() {
		return ccRaw;
	}
	public String getBcc() {
		return bccRaw;
	}
	public void setCc(String cc) {
		this.ccRaw = cc;
		
	}
	public void setBcc(String bcc) {
		this.bccRaw = bcc;
	}
	public String getEmailStr() {
		return emailStr;
	}
	/**
	 * Setting new text does not reset meetingRequestState or the meeting fields; a decision
	 * already made stays in place.
	 */
	public void setEmailStr(String emailStr) {
		this.emailStr = emailStr;
	}
	public boolean hasAttachment() {
		return hasAttachment;
	}
	public void setHasAttachment(boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}
	public boolean isCalendarMessage() {
		return calendarMessage;
	}
	/**
	 * Call order matters for eager parsing: with emailStr set first, passing true parses at once;
	 * otherwise isMeetingRequest parses later. Passing false does not clear a state already
	 * decided.
	 */
	public void setIsCalendarMessage(boolean calendarMessage) {
		this.calendarMessage = calendarMessage;
		if (this.calendarMessage && emailStr != null ) {
			
			parseEmailStrSetMeetingReqFields(emailStr);
			
		}
		
	}
	
	
	public String getMeetingReqLocation() {
		return meetingReqLocation;
	}

	public String getMeetingStartTimeStr() {
		return meetingStartTimeStr;
	}

	public String getMeetingEndTimeStr() {
		return meetingEndTimeStr;
	}
	
	/**
	 * Marks the item as a meeting request or not from the text and, if it is one, reads its
	 * "KEY:value" lines through java.util.Properties, then takes UID and DESCRIPTION again by
	 * scanning the raw text directly.
	 */
	void parseEmailStrSetMeetingReqFields(String exchangeEmailStr) {
		
		final int indexOfMethod = exchangeEmailStr.indexOf("METHOD:");
		
		
		// A match at index 0 does not count.
		if (indexOfMethod > 0) {
			
			// The state is set before loading, so a load failure still leaves the item marked as a
			// meeting request with whatever properties were read.
			meetingRequestState = 1;
			
			// parse and set all the data every time
			Properties props = new Properties();
			ByteArrayInputStream bais = new ByteArrayInputStream(exchangeEmailStr.getBytes());
			
			
			try {
				// Properties.load splits each line at the first '=', ':' or whitespace, skips
				// leading whitespace, and lets a later duplicate key replace an earlier one; the
				// lookups below depend on those rules.
				props.load(bais);
			} catch (IOException e) {				
				AppLogger.getLogger().error(e.getMessage(), e);		
			}			
			
			
			meetingReqLocation = props.getProperty("LOCATION");
			AppLogger.getLogger().debug("Location: " + meetingReqLocation);
			
			meetingReqSummary = props.getProperty("SUMMARY");
			AppLogger.getLogger().debug("SUMMARY: " + meetingReqSummary);
			
			
			// Because '=' splits first, "DTSTART;TZID=Zone:20240101T090000" becomes key
			// "DTSTART;TZID" with value "Zone:20240101T090000", so this string holds the zone and
			// the time together.
			meetingStartTimeStr = props.getProperty("DTSTART;TZID");
			AppLogger.getLogger().debug("_meetingStartTimeStr: " + meetingStartTimeStr);
			
			meetingEndTimeStr = props.getProperty("DTEND;TZID");
			AppLogger.getLogger().debug("_meetingEndTimeStr: " + meetingEndTimeStr);
			
			
			
			
			
			tzid = props.getProperty("TZID");
			AppLogger.getLogger().debug("_tzid: " + tzid);
			
			// Only lines of the plain form "DTSTART:..." land here; when several exist, the last
			// one in the text wins. The same holds for the keys below.
			dtstart = props.getProperty("DTSTART");
			AppLogger.getLogger().debug("_tdstart: " + dtstart);
			
			tzoffsetfrom = props.getProperty("TZOFFSETFROM");
			AppLogger.getLogger().debug("_tzoffsetfrom: " + tzoffsetfrom);
			
			tzoffsetto = props.getProperty("TZOFFSETTO");
			AppLogger.getLogger().debug("_tzoffsetto: " + tzoffsetto);
			
			dtstamp = props.getProperty("DTSTAMP");
			AppLogger.getLogger().debug("_dtstamp: " + dtstamp);
			
			meetingUid = props.getProperty("UID");
			
			// A missing UID stays null. A UID starting with "{", or one of 100 or more characters, is
			// taken as complete. Anything else is rejoined with the next line if that continues it.
			if (meetingUid != null && !meetingUid.startsWith("{") && meetingUid.length() < 100) { // the UID line is broken into two lines
				meetingUid = parseMeetingUid(exchangeEmailStr);
				
				AppLogger.getLogger().debug("merging the 2 parts of the line break, _meetingUid after merge: " + meetingUid);
			}
			AppLogger.getLogger().debug("_meetingUid: " + meetingUid);
			
			// "ORGANIZER:MAILTO:address" gives the address.
			meetingOwner = props.getProperty("ORGANIZER");
			// Only a parameter-less "ORGANIZER:" line fills this; a line like
			// "ORGANIZER;CN=Ann:MAILTO:..." is stored under "ORGANIZER;CN" and leaves the owner
			// null.
			if (meetingOwner != null) {
				meetingOwner = meetingOwner.replaceFirst("(?i)^MAILTO:", "");
			}
			AppLogger.getLogger().debug("_meetingOwner: " + meetingOwner);
			
			
			// Only the first physical line after "DESCRIPTION:" is kept, up to the next CRLF; without
			// a DESCRIPTION line the description is empty.
			int descriptionLabelIndex = exchangeEmailStr.indexOf("DESCRIPTION:");
			// With no label, indexOf gives -1 and this start is meaningless, which is why the
			// check below tests the label index.
			int descriptionStartIndex = descriptionLabelIndex + "DESCRIPTION:".length();
			int descriptionEndIndex = exchangeEmailStr.indexOf("\r\n", descriptionStartIndex);
			
			meetingDescription = descriptionLabelIndex < 0 ? "" : exchangeEmailStr.substring(descriptionStartIndex, descriptionEndIndex);
			AppLogger.getLogger().debug("_meetingDescription: " + meetingDescription);
		}
		else {
			// Recording 0 stops isMeetingRequest from parsing again.
			meetingRequestState = 0;
		}
		
		
	}
	
	
	
	
	public String getDtstamp() {
		return dtstamp;
	}

	public String getDtstart() {
		return dtstart;
	}

	public String getTzid() {
		return tzid;
	}

	public String getTzoffsetfrom() {
		return tzoffsetfrom;
	}

	public String getTzoffsetto() {
		return tzoffsetto;
	}
	
	
	
	public String getMeetingUid() {
		return meetingUid;
	}

	public String getMeetingDescription() {
		return meetingDescription;
	}
	public String getMeetingReqSummary() {
		return meetingReqSummary;
	}

	public String getMeetingOwner() {
		return meetingOwner;
	}

	/**
	 * The list is created on first use; items keep insertion order and duplicates are allowed.
	 */
	public void AddAttachemt(AttachmentDTO att) {
		if (attachments == null)
		{
			attachments = new ArrayList();
		}
		attachments.add(att);
	}

	/**
	 * Returns the internal list itself, or null when nothing was added.
	 */
	public ArrayList getAttachmentsAsAttachmentDTOArrayList()
	{
		return attachments;
	}

	public EmailAddressDTO[] getToArray()
	{
		return toArray;
	}
	
	public EmailAddressDTO[] getCcArray()
	{
		return ccArray;
	}
	public EmailAddressDTO[] getBccArray()
	{
		return bccArray;
	}

	/**
	 * These overloads set only the structured arrays; getTo, getToEmailNames and
	 * getToEmailAddresses keep working from toRaw.
	 */
	public void setTo(EmailAddressDTO[] to)
	{
		toArray = to;
	}
	public void setCc(EmailAddressDTO[] cc)
	{
		ccArray = cc;
	}
	public void setBcc(EmailAddressDTO[] bcc)
	{
		bccArray = bcc;
	}

		
	/**
	 * Stores the structured sender only; getFrom and the from name and address getters still use
	 * fromRaw.
	 */
	public void setFrom(EmailAddressDTO from)
	{
		fromAsAddressDTO = from;
	}
	
	public EmailAddressDTO getFromAsAddressDTO()
	{
		return fromAsAddressDTO;
	}

	
	// split string and recombine
	private String parseMeetingUid(String meetingEmailStr) {

		// parse out the UID:.........
		String fromUid = meetingEmailStr.substring(meetingEmailStr.indexOf("UID:"));
			
		// Works from the first "UID:" in the raw text; lines must end in CRLF for these searches
		// to find the line end.
		int newlineIndex = fromUid.indexOf("\r\n");

		// Skips the four characters of "UID:".
		String firstPart = fromUid.substring(4, newlineIndex);

		// A next line that starts with no space or tab does not continue the UID.
		if (!fromUid.startsWith(" ", newlineIndex + 2) && !fromUid.startsWith("\t", newlineIndex + 2)) {
			return firstPart;
		}

		// Adding 3 skips the CRLF and the one leading space or tab of the folded line:
		// "UID:abc\r\n def\r\n" gives "abc" + "def" = "abcdef". Only one continuation line is
		// joined, and it too must end in CRLF.
		String continuation = fromUid.substring(newlineIndex+3);

		newlineIndex = continuation.indexOf("\r\n");

		String secondPart = continuation.substring(0, newlineIndex);

		return firstPart + secondPart;

	}

	
	/**
	 * Reads the file named by the jec.file system property, or a built-in default path, and prints
	 * the UID that parseMeetingUid extracts from it.
	 */
	public static void main(String arg[]) {
		FileInputStream fis;
		try {
			
			fis = new FileInputStream(System.getProperty("jec.file", "C:/projects/JEC/jec/exchange_sniff/meeting_requests/meetint_request_from_outlook_uid.txt"));				
						
			byte[] barr = new byte[fis.available()];
			
			fis.read(barr);
			
			String emailStr = new String(barr);
			
			ExchangeEmailDTO dto = new ExchangeEmailDTO();
				
			String uid = dto.parseMeetingUid(emailStr);
			
			System.out.println(uid);
			
			
			
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
