/*
 * Reads and writes calendar items in one Exchange mailbox folder over Exchange Web Services by
 * posting SOAP XML to baseUrl + "ews/Exchange.asmx". Each public operation follows the same path:
 * get an HttpClient from ExchangeEWSUtils.getEWSFolder, build the request from the inherited
 * requestBuilder plus XML built here, post it, fail on any status other than 200, then parse the
 * body. Search and get responses go through parseEvents, which flattens each item's child elements
 * into a map that populateEvent copies onto an EWSEventDTO. Create and update return the item's
 * {id, changeKey} through parseCreatedItemId. The only state of its own is the calendar folder
 * name, which every method passes to getEWSFolder.
 */
package jec.exchange.calendar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jec.EWSSearchExpression;
import jec.ExchangeConnectionException;
import jec.ExchangeGeneralException;
import jec.InternalException;
import jec.ItemNotFoundException;
import jec.dto.AttendeeList;
import jec.dto.EWSEventDTO;
import jec.dto.EWSRecurrence;
import jec.dto.EWSSorter;
import jec.dto.EWSUpdateEventConfiguration;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.exchange2.EwsClientBase;
import jec.framework.util.ExchangeEWSUtils;
import jec.framework.util.XmlUtils;
import jec.httpclient3.HttpClient;
import jec.httpclient3.HttpStatus;
import jec.httpclient3.methods.PostMethod;
import jec.utils.AppLogger;
import jec.utils.DateConverter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Connection settings and requestBuilder come from EwsClientBase; this class adds the calendar
 * folder and the calendar-specific request and response handling.
 */
public class EwsCalendarService extends EwsClientBase {
	
	
	/**
	 * May hold either a folder name or a folder id; each request method asks
	 * ExchangeEWSUtils.isExchange2007Id which one it is and passes the answer to the request
	 * builder as a boolean.
	 */
	private String _calendarFolderName;

	/**
	 * All settings but the folder go unchanged to the base class, which keeps them in the fields
	 * the request methods read.
	 */
	public EwsCalendarService(String baseUrl, String exchangeHost, String userName, String password, String domain, boolean useSSL, String mailboxName, String calendarFolderName) {
		super(baseUrl, exchangeHost, userName, password, domain, useSSL, mailboxName);
		_calendarFolderName = calendarFolderName;
	}
	

	/**
	 * Turns a FindItem or GetItem response into a list of EWSEventDTOs. Each child of the Items
	 * node is one item, and each child element of that item is stored in a map under its tag name,
	 * which populateEvent then reads. Some elements also get extra keys so their structure or
	 * attributes are not lost.
	 */
	private ArrayList parseEvents(String resultStr) {
		ArrayList events =null;
		Element root = XmlUtils.parseXml(resultStr);
		// The Items element is looked for with the t: prefix first and then with the m: prefix, so
		// responses using either prefix are accepted.
		Node eventsNode = XmlUtils.findNode(root, "t:Items");
		if(eventsNode == null) {
			eventsNode = XmlUtils.findNode(root, "m:Items");
		}
		if(eventsNode != null) {

			events = new ArrayList();
			NodeList eventNodes = eventsNode.getChildNodes();
			AppLogger.getLogger().debug("number of events: " + eventNodes.getLength());
			
			for (int i=0; i<eventNodes.getLength(); i++) {
				EWSEventDTO event = new EWSEventDTO();
				Node eventNode = eventNodes.item(i);
				NodeList fieldNodes = eventNode.getChildNodes();
				
				HashMap fields = new HashMap();
				for (int j=0; j<fieldNodes.getLength(); j++) {
					Node fieldNode = fieldNodes.item(j);

				    // The substring offsets 4 and 11 equal the lengths of Id=" and ChangeKey=", so
				    // the code expects each attribute's toString() to be name="value" and keeps
				    // the text between the quotes. It also expects ChangeKey to be attribute 0 and
				    // Id attribute 1.
				    if (fieldNode.getNodeName().equals("t:ItemId")) {
				    	
				    	String idAttribiteStr = fieldNode.getAttributes().item(1).toString();
				    	String changeKeyAttribiteStr = fieldNode.getAttributes().item(0).toString();
				    	
				    	AppLogger.getLogger().debug(idAttribiteStr);
				    	AppLogger.getLogger().debug(changeKeyAttribiteStr);
				    	
				    	// For Id="AAA" (length 8), substring(4, 7) gives AAA.
				    	String id = idAttribiteStr.substring(4, idAttribiteStr.length()-1);
				    	
				    	// For ChangeKey="CK1" (length 15), substring(11, 14) gives CK1.
				    	String changeKey = changeKeyAttribiteStr.substring(11, changeKeyAttribiteStr.length()-1);
				    	fields.put("Id", id);
				    	fields.put("ChangeKey", changeKey);
				    }

				    if (fieldNode.getNodeName().equals("t:Body")) {
				    	
				    	// Plain text content of the body; the same value is stored again under the
				    	// same key by the generic put at the end of the loop.
				    	fields.put("t:Body", fieldNode.getTextContent());
				    	
				    	String bodyTypeAttribiteStr = fieldNode.getAttributes().item(0).toString();
				    	
				    	// The offset 10 is the length of BodyType="; for BodyType="HTML" (length
				    	// 15), substring(10, 14) gives HTML.
				    	String bodyType = bodyTypeAttribiteStr.substring(10, bodyTypeAttribiteStr.length()-1);
				    	AppLogger.getLogger().debug(bodyType);
				    	
				    	fields.put("bodyType", bodyType);
				    }
				    
				    // Categories and Recurrence are also kept as serialized XML under separate
				    // keys, because the generic put stores only text content, which drops the
				    // child element structure that EWSRecurrence and setCategoriesStr need.
				    if (fieldNode.getNodeName().equals("t:Categories")) {
				    	fields.put("t:CategoriesStr", XmlUtils.nodeToString(fieldNode));
				    }
				    if (fieldNode.getNodeName().equals("t:Recurrence")) {
				    	fields.put("t:RecurrenceStr", XmlUtils.nodeToString(fieldNode));
				    }
				    if (fieldNode.getNodeName().equals("t:Attachments")) {
				    	// Attachments go straight onto the DTO instead of through the field map.
				    	event.setAttachments(ExchangeEWSUtils.getAttachmentDTOArrayFromXML(fieldNode.getChildNodes()));
				    }
				    
				    // Every child element, including those handled above, is also stored by tag
				    // name with its text content; if a tag repeats, the last one wins.
				    fields.put(fieldNode.getNodeName(), fieldNode.getTextContent());
				}
				
				// Fields are copied only after the whole item has been read, so the order of child
				// elements does not matter.
				populateEvent(fields, event);
				events.add(event);
			}
			
		} else {
			// Without an Items node, ErrorItemNotFound gives an empty list; any other code gives
			// null, which callers report as a failed parse.
			Node responseNode = XmlUtils.findNode(root, "m:ResponseCode");
			// The response code is read only here, when neither Items node was found.
			String responseCode = responseNode.getTextContent();
			if(responseCode.equals("ErrorItemNotFound")) {
				return new ArrayList();
			}
			return null;
		}
		
		return events;
	}

	
	/**
	 * Copies the known keys from the field map onto the event. A key that is missing leaves the
	 * DTO's own default for that property untouched, so the result holds only what the response
	 * contained.
	 */
	void populateEvent(HashMap fields, EWSEventDTO event) {
		
		if(fields.get("Id") != null) {
			event.setId(fields.get("Id").toString());
		}
		if(fields.get("ChangeKey") != null) {
			event.setChangeKey(fields.get("ChangeKey").toString());
		}
		

		// Any body type other than exactly Text, for example HTML, marks the description as HTML.
		if(fields.get("bodyType") != null) {
			
			if(fields.get("bodyType").equals("Text")) {
				event.setHtmlDescription(false);
			} else {
				event.setHtmlDescription(true);
			}
		}
		
		if(fields.get("t:DateTimeSent") != null) {
			event.setDateTimeSent(fields.get("t:DateTimeSent").toString());
		}
		if(fields.get("t:DateTimeCreated") != null) {
			event.setDateTimeCreated(fields.get("t:DateTimeCreated").toString());
		}
		
		if(fields.get("t:Sensitivity") != null) {
			event.setSensitivity(fields.get("t:Sensitivity").toString());
		}
		if(fields.get("t:CategoriesStr") != null) {
			event.setCategoriesStr(fields.get("t:CategoriesStr").toString());
		}
		
		if(fields.get("t:End") != null) {
			// Dates are turned from EWS text into the DTO's date form by
			// ExchangeEWSUtils.getDateEWS.
			event.setEndDate(ExchangeEWSUtils.getDateEWS(fields.get("t:End").toString()));
		}
		
		if(fields.get("t:Start") != null) {
			event.setStartDate(ExchangeEWSUtils.getDateEWS(fields.get("t:Start").toString()));
		}
		
		if(fields.get("t:Subject") != null) {
			event.setSubject(fields.get("t:Subject").toString());
		}
		
		if(fields.get("t:ReminderMinutesBeforeStart") != null) {
			String reminderMinebeforeStart = fields.get("t:ReminderMinutesBeforeStart").toString();
			try {
				// A reminder value that is not an integer is logged and skipped; the DTO keeps its
				// previous minutes value.
				event.setReminderMinutesBeforeStart(Integer.parseInt(reminderMinebeforeStart));
			} catch(NumberFormatException nfe) {
				AppLogger.getLogger().warn("Failed to parse ReminderMinutesBeforeStart: " + reminderMinebeforeStart);
			}
		}
		if(fields.get("t:ReminderIsSet") != null) {
			// Only the exact text true sets the reminder flag; any other text, such as True,
			// clears it.
			if(fields.get("t:ReminderIsSet").equals("true")) {
				event.setReminderIsSet(true);
			} else {
				event.setReminderIsSet(false);
			}
		}

		
		if(fields.get("t:Location") != null) {
			event.setLocation(fields.get("t:Location").toString());
		}
		
		if(fields.get("t:IsRecurring") != null) {
			// Here the test is the other way round: only the exact text false clears the flag, and
			// any other value, such as False, sets it.
			if(fields.get("t:IsRecurring").toString().equals("false")) {
				event.setRecurrent(false);
			} else {
				event.setRecurrent(true);
			}
		}
		
		if(fields.get("t:CalendarItemType") != null) {
			event.setCalendarItemType(fields.get("t:CalendarItemType").toString());
			// RecurringMaster is the only item type that sets the master flag, and
			// findRecurrenceMasters filters on that flag.
			if(fields.get("t:CalendarItemType").toString().equals("RecurringMaster")) {
				event.setRecurrenceMasterRecord(true);
			} else {
				event.setRecurrenceMasterRecord(false);
			}
		}
		
		if(fields.get("t:IsAllDayEvent") != null) {
			// As with IsRecurring, only the exact text false clears the all-day flag.
			if(fields.get("t:IsAllDayEvent").toString().equals("false")) {
				event.setAllDayEvent(false);
			} else {
				event.setAllDayEvent(true);
			}
		}
		
		if(fields.get("t:Importance") != null) {
			String importanceStr = fields.get("t:Importance").toString();
			// Normal and High map to their constants; any other text, Low included, maps to LOW.
			if(importanceStr.equals("Normal")) {
				event.setImportance(EWSEventDTO._importance_NORMAL);
			} else if(importanceStr.equals("High")) {
				event.setImportance(EWSEventDTO._importance_HIGH);
			} else {
				event.setImportance(EWSEventDTO._importance_LOW);
			}
		}
		
		if(fields.get("t:LegacyFreeBusyStatus") != null) {
			event.setBusyStatus(fields.get("t:LegacyFreeBusyStatus").toString());
		}
		
		if(fields.get("t:Body") != null) {
			event.setDescription(fields.get("t:Body").toString());
		}

		// The serialized Recurrence XML is handed to EWSRecurrence, which builds the rule from it.
		if(fields.get("t:RecurrenceStr") != null) {
			String xmlStr = fields.get("t:RecurrenceStr").toString();
			EWSRecurrence rec = new EWSRecurrence(xmlStr);
			event.setRecurrenceRule(rec);
		}
	}



	/**
	 * Passes maxEntries -1 and no date range, search expression or sorter; the request builder
	 * decides what those values mean in the FindItem request.
	 */
	public ArrayList getEvents() throws ExchangeGeneralException {
		return findEvents(-1, null, null, null, null);
	}
	
	/**
	 * Runs a FindItem on the calendar folder and returns every parsed item. A status other than
	 * 200 throws ExchangeGeneralException carrying the response body, a response that cannot be
	 * parsed throws InternalException, and an IOException becomes ExchangeConnectionException.
	 */
	public ArrayList findEvents(int maxEntries, Date start, Date end, EWSSearchExpression expression, EWSSorter sorter) throws ExchangeGeneralException {
		PostMethod mPost = null;
		HttpClient client = null;
		try {
			String urlStr = baseUrl + "ews/Exchange.asmx";
			
			client = ExchangeEWSUtils.getEWSFolder(urlStr, exchangeHost, domain, mailboxName, _calendarFolderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			mPost = new PostMethod(urlStr);
			mPost.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			
			String startStr = null;
			String endStr = null;
			// Only start is tested: when start is given, end is formatted too, and when start is
			// null both strings stay null and no range is sent.
			if(start != null) {
				startStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(DateConverter.convert(start, null));
				endStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(DateConverter.convert(end, null));
			}
			String request = null;
			// Only the folder flag differs between the two calls, so the builder can address the
			// folder by name or by id.
			if(!ExchangeEWSUtils.isExchange2007Id(_calendarFolderName)) {
				request = requestBuilder.findCalendarItems(maxEntries, startStr, endStr, _calendarFolderName, false, expression, sorter);
			} else {
				AppLogger.getLogger().debug("_calendarFolderName: " + _calendarFolderName + " is Id");
				request = requestBuilder.findCalendarItems(maxEntries, startStr, endStr, _calendarFolderName, true, expression, sorter);
			}
			
			mPost.setRequestBody(request);
			
			client.executeMethod(mPost);
			if(mPost.getStatusCode() != HttpStatus.SC_OK) {
				String responseStr = mPost.getResponseBodyAsString();
				AppLogger.getLogger().error(responseStr);
				throw new ExchangeGeneralException(responseStr);
			} 
			
			String resultStr = mPost.getResponseBodyAsString();
			AppLogger.getLogger().debug(resultStr);
			
			ArrayList ewsEvents = parseEvents(resultStr);

			// Null from parseEvents means no Items node and a response code other than
			// ErrorItemNotFound, so the whole body is passed on for diagnosis.
			if(ewsEvents == null) {
				throw new InternalException(resultStr);
			}
			
			return ewsEvents;
		} catch (IOException e) {
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
	}
	
	/**
	 * Sends the same range request as findRecurrenceExceptions and keeps only items whose
	 * CalendarItemType was RecurringMaster. Unlike findEvents, a bad status or a failed parse
	 * gives a short message instead of the response body.
	 */
	public ArrayList findRecurrenceMasters(Date start, Date end, String search) throws ExchangeGeneralException {
		PostMethod mPost = null;
		HttpClient client = null;
		String urlStr = baseUrl + "ews/Exchange.asmx";
		
		
		try {
			client = ExchangeEWSUtils.getEWSFolder(urlStr, exchangeHost, domain, mailboxName, _calendarFolderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			mPost = new PostMethod(urlStr);
			mPost.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			
			String startStr = null;
			String endStr = null;
			if(start != null) {
				startStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(DateConverter.convert(start, null));
				endStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(DateConverter.convert(end, null));
			}
			
			String request = null;
			
			if(!ExchangeEWSUtils.isExchange2007Id(_calendarFolderName)) {
				request = requestBuilder.findCalendarItemsInRange(startStr, endStr, _calendarFolderName, false, search);
			} else {
				AppLogger.getLogger().debug("_calendarFolderName: " + _calendarFolderName + " is Id");
				request = requestBuilder.findCalendarItemsInRange(startStr, endStr, _calendarFolderName, true, search);
			}
			
			mPost.setRequestBody(request);
			
			client.executeMethod(mPost);
			int status = mPost.getStatusCode();
			if(status != HttpStatus.SC_OK) {
				String responseStr = mPost.getResponseBodyAsString();
				AppLogger.getLogger().error(responseStr);
				throw new ExchangeGeneralException("status: " + status);
			} 
			
			String resultStr = mPost.getResponseBodyAsString();
			AppLogger.getLogger().debug(resultStr);
			
			ArrayList ewsEvents = parseEvents(resultStr);

			if(ewsEvents == null) {
				throw new ExchangeGeneralException("response parse failed");
			}
			
			// The filter runs on the client, and removal goes through the iterator so the list is
			// not changed during a plain for-each.
			Iterator iter = ewsEvents.iterator();
			while(iter.hasNext()) {
				EWSEventDTO event = (EWSEventDTO)iter.next();
				if(!event.isRecurrenceMasterRecord()) {
					iter.remove();
				}
			}
			
			return ewsEvents;
		} catch (IOException e) {
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
	}

	/**
	 * Always asks for invitations to be sent; call createEventItem directly to choose otherwise.
	 */
	public String[] createEvent(EWSEventDTO event) throws ExchangeGeneralException {
		return createEventItem(event, true);
	}


	
	/**
	 * Creates the event in the calendar folder and returns {id, changeKey} of the new item.
	 * sendInvitations is passed on to the header builder.
	 */
	public String[] createEventItem(EWSEventDTO event, boolean sendInvitations) throws ExchangeGeneralException {
		PostMethod mPost = null;
		HttpClient client = null;
		try {
			String urlStr = baseUrl + "ews/Exchange.asmx";
			client = ExchangeEWSUtils.getEWSFolder(urlStr, exchangeHost, domain, mailboxName, _calendarFolderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			
			mPost = new PostMethod(urlStr);
			mPost.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			
			
			// The envelope opening from createCalendarItem is closed by the literal CreateItem,
			// Body and Envelope end tags added below, so the two must stay in step.
			String requestStr = null; 
			if(!ExchangeEWSUtils.isExchange2007Id(_calendarFolderName)) {
				requestStr = requestBuilder.createCalendarItem(sendInvitations, _calendarFolderName, false);
			} else {
				AppLogger.getLogger().debug("The folder name: " + _calendarFolderName + " is Id");
				requestStr = requestBuilder.createCalendarItem(sendInvitations, _calendarFolderName, true);
			}
			
			
			// Start and end are required for creation, unlike update, where each is optional.
			if(event.getStartDate() == null || event.getEndDate() == null) {
				throw new InternalException("meesing start/end date");
			}
			
			// Each date goes through DateConverter before the Exchange formatting, the same
			// conversion the search methods use.
			Date start = DateConverter.convert(event.getStartDate(), null);
			Date end = DateConverter.convert(event.getEndDate(), null);
			
			String startStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(start);
			String endStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(end);
			
			
			String itemData = buildCalendarItemXml(event, startStr, endStr);
			
			mPost.setRequestBody(requestStr + itemData + "</CreateItem></soap:Body></soap:Envelope>");
			client.executeMethod(mPost);
			int status = mPost.getStatusCode();
			if(status != HttpStatus.SC_OK) {
				AppLogger.getLogger().error("status: " + status);
				String responseStr = mPost.getResponseBodyAsString();
				AppLogger.getLogger().error(responseStr);
				throw new ExchangeGeneralException(responseStr);
			} 
			
			String resultStr = mPost.getResponseBodyAsString();
			AppLogger.getLogger().debug(resultStr);
			
			// The id and change key are taken from the first t:ItemId in the response.
			String[] idAndChangeKey = parseCreatedItemId(resultStr);
			
			// Null means the response had no ItemId, so the full body goes into the exception.
			if(idAndChangeKey == null) {
				throw new InternalException(mPost.getResponseBodyAsString());
			}
			return idAndChangeKey;
			
		} catch (IOException e) {
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
	}


	/**
	 * Sends an UpdateItem for one event and returns the item's new {id, changeKey}. Only fields
	 * the DTO has set are changed on the server; cfg picks the invitation setting and whether
	 * attendees are replaced or appended.
	 */
	public String[] updateEvent(EWSEventDTO event, EWSUpdateEventConfiguration cfg) throws ExchangeGeneralException {
		PostMethod mPost = null;
		HttpClient client = null;
		try {
		String urlStr = baseUrl + "ews/Exchange.asmx";
		
			client = ExchangeEWSUtils.getEWSFolder(urlStr, exchangeHost, domain, mailboxName, _calendarFolderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			
			mPost = new PostMethod(urlStr);
			mPost.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
	
			String requestStr = null;
			
			// Without a cfg the plain UpdateItem opening is used; with one, its
			// send-invitations-or-cancellations value is passed to the builder.
			if(cfg == null) {
				requestStr = requestBuilder.startUpdateItem();
			} else {
				requestStr = requestBuilder.startUpdateItemWithInvitations(cfg.getSendMeetingInvitationsOrCancellations());
			}
			
			// Start and end are formatted only when present, and a null string makes
			// buildUpdateItemXml leave that field out of the update.
			String startStr = null;
			if(event.getStartDate() != null) {
				Date start = DateConverter.convert(event.getStartDate(), null);
				startStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(start);
			}

			String endStr = null;
			if(event.getEndDate() != null) {
				Date end = DateConverter.convert(event.getEndDate(), null);
				endStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(end);
			}
			
	
			String itemData = buildUpdateItemXml(event, startStr, endStr, cfg);
	
			// buildUpdateItemXml closes t:ItemChange itself, so the ItemChanges opening and the
			// ItemChange opening must come from requestStr for these end tags to balance.
			mPost.setRequestBody(requestStr + itemData + "</ItemChanges></UpdateItem></soap:Body></soap:Envelope>");
	
			client.executeMethod(mPost);
			int status = mPost.getStatusCode();
			if(status != HttpStatus.SC_OK) {
				AppLogger.getLogger().error("status: " + status);
				String responseStr = mPost.getResponseBodyAsString();
				AppLogger.getLogger().error(responseStr);
				throw new ExchangeGeneralException(responseStr);
			} 
			
			String resultStr = mPost.getResponseBodyAsString();
			AppLogger.getLogger().debug(resultStr);
			
			String[] idAndChangeKey = parseCreatedItemId(resultStr);
			
			if(idAndChangeKey == null) {
				throw new InternalException(mPost.getResponseBodyAsString());
			}
			return idAndChangeKey;
		} catch (IOException e) {
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
	}
	
	
	/**
	 * Builds the Items/CalendarItem block for CreateItem. The default namespace is set to the
	 * types namespace so the unprefixed child elements fall in it. Free text is escaped, while the
	 * start and end strings, recurrence XML and time zone text are inserted as they are.
	 */
	private String buildCalendarItemXml(EWSEventDTO event, String startStr, String endStr) {
		StringBuffer xml = new StringBuffer();
		
		xml.append("<Items>");
		xml.append("<t:CalendarItem xmlns=\"http://schemas.microsoft.com/exchange/services/2006/types\">");

		// note: order of XML elements is important so don't change order below unless know what you are doing
		if(event.getSubject() != null) {
			xml.append("<Subject>");
			xml.append(escapeXml(event.getSubject()));
			xml.append("</Subject>");
		}
		
		if(event.getSensitivity() != null) {
			xml.append("<t:Sensitivity>");
			xml.append(escapeXml(event.getSensitivity()));
			xml.append("</t:Sensitivity>");
		}
		
		if(event.getDescription() != null) {
			if(!event.isHtmlDescription()) {
				xml.append("<Body BodyType=\"Text\">");
			} else {
				xml.append("<Body BodyType=\"HTML\">");
			}
			xml.append(escapeXml(event.getDescription()));
			xml.append("</Body>");
		}
		
		// ReminderIsSet is always written; the minutes value follows only when the reminder is on.
		if(event.isReminderIsSet()) {
			xml.append("<ReminderIsSet>");
			xml.append(event.isReminderIsSet());
			xml.append("</ReminderIsSet>");
			xml.append("<ReminderMinutesBeforeStart>");
			xml.append(event.getReminderMinutesBeforeStart());
			xml.append("</ReminderMinutesBeforeStart>");
		} else {
			xml.append("<ReminderIsSet>");
			xml.append(event.isReminderIsSet());
			xml.append("</ReminderIsSet>");
		}
		xml.append("<Start>");
		xml.append(startStr);
		xml.append("</Start>");
		
		xml.append("<End>");
		xml.append(endStr);
		xml.append("</End>");
		
		// IsAllDayEvent is always written, even for events that are not all day.
		xml.append("<IsAllDayEvent>"); 
		if(event.isAllDayEvent()) {
			xml.append("true");		
		} else {
			xml.append("false");	
		}
		xml.append("</IsAllDayEvent>");
		
		if(event.getBusyStatus() != null) {
			xml.append("<LegacyFreeBusyStatus>");
			xml.append(escapeXml(event.getBusyStatus()));
			xml.append("</LegacyFreeBusyStatus>");
		}
		
		if(event.getLocation() != null) {
			xml.append("<Location>");
			xml.append(escapeXml(event.getLocation()));
			xml.append("</Location>");
		}
		
		if(event.getTo() != null) {
			appendAttendees(xml, event.getTo());
		}
		
		// The recurrence rule supplies its own XML string, which is added without escaping.
		if(event.getRecurrenceRule() != null) {
			xml.append(event.getRecurrenceRule().getXmlStr());
		}
	    
		// timezone will be the last in the xml document
		if (event.isAllDayEvent()) {
			// All-day events always get a time zone block built from the all-day time zone string;
			// other events get a BaseOffset only when a time zone string is set.
			xml.append(ExchangeEWSUtils.createMeetingTimezoneXml(event.getAllDayEventTimeZoneStr()));
		} else {	    
			if (event.getTimezoneStr() != null) {
				xml.append("<t:MeetingTimeZone><t:BaseOffset>"
						+ event.getTimezoneStr() + "</t:BaseOffset></t:MeetingTimeZone>");
			}
		}		
	    
		xml.append("</t:CalendarItem></Items>");

		return xml.toString();

	}
	
	
	/**
	 * Writes the RequiredAttendees and OptionalAttendees blocks for CreateItem. Each block appears
	 * only when the list reports that type, and each pass walks the whole list and keeps only
	 * attendees of its own type.
	 */
	private void appendAttendees(StringBuffer xml, AttendeeList to) {
		if(to.hasRequired()) {
			xml.append("<RequiredAttendees>");
			for (int i=0; i<to.size(); i++) {
				ExchangeEventAttendeeDTO tmp = (ExchangeEventAttendeeDTO)to.get(i);
				
				// type 1: required attendee
				if(tmp.getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED) {
					xml.append("<Attendee><Mailbox><EmailAddress>");
					xml.append(escapeXml(tmp.getEmailAddr()));
					xml.append("</EmailAddress></Mailbox></Attendee>");
				}
			}
			xml.append("</RequiredAttendees>");
		}
		if(to.hasOptional()) {
			xml.append("<OptionalAttendees>");
			for (int i=0; i<to.size(); i++) {
				ExchangeEventAttendeeDTO tmp = (ExchangeEventAttendeeDTO)to.get(i);
				
				// type 3: optional attendee
				if(tmp.getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL) {
					xml.append("<Attendee><Mailbox><EmailAddress>");
					xml.append(escapeXml(tmp.getEmailAddr()));
					xml.append("</EmailAddress></Mailbox></Attendee>");
				}
			}
			xml.append("</OptionalAttendees>");
		}
	}
	
	/**
	 * Writes the attendee part of an update, using the t: prefix because the update XML has no
	 * default namespace. A null cfg or SET_ATTENDEES wraps each list in SetItemField, which
	 * replaces the list on the item; APPEND_ATTENDEES uses AppendToItemField, which adds to it.
	 */
	private void appendAttendeeUpdates(StringBuffer xmlStr, AttendeeList to, EWSUpdateEventConfiguration cfg) {
		if(to.hasRequired()) {
			if(cfg == null || cfg.getType() == EWSUpdateEventConfiguration.SET_ATTENDEES) {
				//Add request attendees
				xmlStr.append("<t:SetItemField><t:FieldURI FieldURI=\"calendar:RequiredAttendees\"/><t:CalendarItem>");
			} else if(cfg.getType() == EWSUpdateEventConfiguration.APPEND_ATTENDEES) {
				//Add request attendees
				xmlStr.append("<t:AppendToItemField><t:FieldURI FieldURI=\"calendar:RequiredAttendees\"/><t:CalendarItem>");
			}
			
			// The opening and closing wrappers use the same condition, so they always pair up
			// around this element.
			xmlStr.append("<t:RequiredAttendees>");
			for (int i=0; i<to.size(); i++) {
				ExchangeEventAttendeeDTO tmp = (ExchangeEventAttendeeDTO)to.get(i);
				if(tmp.getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED) {
					xmlStr.append("<t:Attendee><t:Mailbox><t:EmailAddress>");
					xmlStr.append(escapeXml(tmp.getEmailAddr()));
					xmlStr.append("</t:EmailAddress></t:Mailbox></t:Attendee>");
				}
			}
			xmlStr.append("</t:RequiredAttendees>");
			
			if(cfg == null || cfg.getType() == EWSUpdateEventConfiguration.SET_ATTENDEES) {
				//Add request attendees
				xmlStr.append("</t:CalendarItem></t:SetItemField>");
			} else if(cfg.getType() == EWSUpdateEventConfiguration.APPEND_ATTENDEES) {
				//Add request attendees
				xmlStr.append("</t:CalendarItem></t:AppendToItemField>");
			}
		}
		
		if(to.hasOptional()) {
			if(cfg == null || cfg.getType() == EWSUpdateEventConfiguration.SET_ATTENDEES) {
				//Add optional attendees
				xmlStr.append(
				"<t:SetItemField><t:FieldURI FieldURI=\"calendar:OptionalAttendees\"/><t:CalendarItem>");
			} else if(cfg.getType() == EWSUpdateEventConfiguration.APPEND_ATTENDEES) {
				//Add optional attendees
				xmlStr.append("<t:AppendToItemField><t:FieldURI FieldURI=\"calendar:OptionalAttendees\"/><t:CalendarItem>");
			}
			
			xmlStr.append("<t:OptionalAttendees>");
			for (int i=0; i<to.size(); i++) {
				ExchangeEventAttendeeDTO tmp = (ExchangeEventAttendeeDTO)to.get(i);
				
				if(tmp.getType() == ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL) {
					xmlStr.append("<t:Attendee><t:Mailbox><t:EmailAddress>");
					xmlStr.append(escapeXml(tmp.getEmailAddr()));
					xmlStr.append("</t:EmailAddress></t:Mailbox></t:Attendee>");
				}
			}
			xmlStr.append("</t:OptionalAttendees>");
			
			if(cfg == null || cfg.getType() == EWSUpdateEventConfiguration.SET_ATTENDEES) {
				//Add optional attendees
				xmlStr.append("</t:CalendarItem></t:SetItemField>");
			} else if(cfg.getType() == EWSUpdateEventConfiguration.APPEND_ATTENDEES) {
				//Add optional attendees
				xmlStr.append("</t:CalendarItem></t:AppendToItemField>");
			}
		}
	}
	
	/**
	 * Reads {id, changeKey} from the first t:ItemId anywhere in a CreateItem or UpdateItem
	 * response, using the same attribute order and quote offsets as parseEvents; returns null when
	 * there is no ItemId.
	 */
	private String[] parseCreatedItemId(String respStr) {
		
		Element root = XmlUtils.parseXml(respStr);
		Node responseNode = XmlUtils.findNode(root, "t:ItemId");
		String[] ret = null;
		if(responseNode != null) {
			String idAttribiteStr = responseNode.getAttributes().item(1).toString();
			String changeKeyAttribiteStr = responseNode.getAttributes().item(0).toString();
			
			AppLogger.getLogger().debug(idAttribiteStr);
			AppLogger.getLogger().debug(changeKeyAttribiteStr);
			
			String id = idAttribiteStr.substring(4, idAttribiteStr.length()-1);
			String changeKey = changeKeyAttribiteStr.substring(11, changeKeyAttribiteStr.length()-1);
			
			AppLogger.getLogger().debug(id);
			AppLogger.getLogger().debug(changeKey);
			
			// Index 0 holds the id and index 1 the change key, the order both createEventItem and
			// updateEvent return.
			ret = new String[2];
			ret[0] = id;
			ret[1] = changeKey;
		}
		return ret;
	}
	
	/**
	 * Builds one ItemChange body: the ItemId, then one SetItemField or AppendToItemField per field
	 * the DTO has set, in a fixed order. Item-level fields go through appendSetField and calendar
	 * fields through appendCalendarField, and the closing ItemChange tag is added at the end.
	 */
	public String buildUpdateItemXml(EWSEventDTO event, String startStr, String endStr, EWSUpdateEventConfiguration cfg) {
		
		StringBuffer xmlStr = new StringBuffer();
		
		// Without both an id and a change key, the marker text missingID is returned in place of
		// any update XML.
		if(event.getId() == null || event.getChangeKey() == null) {
			return "missingID";
		}
		xmlStr.append(
		"<t:ItemId Id=\"" + escapeXml(event.getId()) +
		"\" ChangeKey=\"" + escapeXml(event.getChangeKey()) + "\"/>");

		xmlStr.append("<t:Updates>");

		if(event.getSensitivity() != null) {
			appendSetField(xmlStr, "item:Sensitivity", "t:Sensitivity", escapeXml(event.getSensitivity()));
		}
		
		if(event.getSubject() != null) {
			appendSetField(xmlStr, "item:Subject", "t:Subject", escapeXml(event.getSubject()));
		}

		// An importance of -1 means none was set, so importance is left unchanged.
		if(event.getImportance() != -1) {
			appendSetField(xmlStr, "item:Importance", "t:Importance", event.getImportanceAsString());
		}
		
		if(event.getLocation() != null) {
			appendCalendarField(xmlStr, "calendar:Location", "t:Location", escapeXml(event.getLocation()));
		}

		// When isAppendDescription is set, the body is added to the existing body rather than
		// replacing it.
		if (event.getDescription() != null) {
			if(!event.isAppendDescription()) {
				xmlStr.append("<t:SetItemField>");
			} else {
				xmlStr.append("<t:AppendToItemField>");
			}
			
			xmlStr.append("<t:FieldURI FieldURI=\"item:Body\"/>");
			xmlStr.append("<t:Message>");

			if(!event.isHtmlDescription()) {
				xmlStr.append("<t:Body BodyType=\"Text\">" + escapeXml(event.getDescription()) + "</" + "t:Body" + ">");
			} else {
				xmlStr.append("<t:Body BodyType=\"HTML\">" + escapeXml(event.getDescription()) + "</" + "t:Body" + ">");
			}
			
			xmlStr.append("</t:Message>");
			if(!event.isAppendDescription()) {
				xmlStr.append("</t:SetItemField>");
			} else {
				xmlStr.append("</t:AppendToItemField>");
			}
		}
		
		if (event.getBusyStatus() != null) {
			xmlStr.append("<t:SetItemField>");
			xmlStr.append("<t:FieldURI FieldURI=\"calendar:LegacyFreeBusyStatus\"/>");
			xmlStr.append("<t:CalendarItem>");
			xmlStr.append("<t:LegacyFreeBusyStatus>");
			xmlStr.append(escapeXml(event.getBusyStatus()));
			xmlStr.append("</t:LegacyFreeBusyStatus>");
			xmlStr.append("</t:CalendarItem>");
			xmlStr.append("</t:SetItemField>");
		}
		
		if (event.getRecurrenceRule() != null) {
			xmlStr.append("<t:SetItemField>");
			xmlStr.append("<t:FieldURI FieldURI=\"calendar:Recurrence\"/>");
			xmlStr.append("<t:CalendarItem>");
			xmlStr.append(event.getRecurrenceRule().getXmlStr());
			xmlStr.append("</t:CalendarItem>");
			xmlStr.append("</t:SetItemField>");
		}
		
		if(startStr != null) {
			appendCalendarField(xmlStr, "calendar:Start", "t:Start", startStr);
		}
		if(endStr != null) {
			appendCalendarField(xmlStr, "calendar:End", "t:End", endStr);
		}

		if(event.getTo() != null) {
			appendAttendeeUpdates(xmlStr, event.getTo(), cfg);
		}
		
		// The time zone text goes into BaseOffset without escaping, the same as in creation.
		if (event.getTimezoneStr() != null) {
			appendCalendarField(xmlStr, "calendar:MeetingTimeZone", "t:MeetingTimeZone", "<t:BaseOffset>" + event.getTimezoneStr() + "</t:BaseOffset>");
		}				

		xmlStr.append("</t:Updates>");
		xmlStr.append("</t:ItemChange>");
		
		return xmlStr.toString();
	}
	
	/**
	 * Replaces the five XML special characters, so the result can go into element text or a
	 * double-quoted attribute. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null
	 * passes through as null.
	 */
	private static String escapeXml(String value) {
		if(value == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(value.length());
		for (int i=0; i<value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Wraps one item-level field as a SetItemField inside t:Message. The value is inserted as it
	 * is, so callers escape it first; for example, ("item:Subject", "t:Subject", "Hi") gives
	 * <t:SetItemField><t:FieldURI
	 * FieldURI="item:Subject"/><t:Message><t:Subject>Hi</t:Subject></t:Message></t:SetItemField>.
	 */
	private void appendSetField(StringBuffer buf, String uri, String field, String value) {
		buf.append("<t:SetItemField>");
		buf.append("<t:FieldURI FieldURI=\"" + uri +"\"/>");
		buf.append("<t:Message>");
		buf.append("<" + field + ">" + value + "</" + field + ">");
		buf.append("</t:Message>");
		buf.append("</t:SetItemField>");
	}
	
	/**
	 * Same as appendSetField, but wraps the field in t:CalendarItem, which calendar: field URIs
	 * use.
	 */
	private void appendCalendarField(StringBuffer buf, String uri, String field, String value) {
		buf.append("<t:SetItemField>");
		buf.append("<t:FieldURI FieldURI=\"" + uri +"\"/>");
		buf.append("<t:CalendarItem>");
		buf.append("<" + field + ">" + value + "</" + field + ">");
		buf.append("</t:CalendarItem>");
		buf.append("</t:SetItemField>");		
	}
	
	

	/**
	 * Fetches one event by id and change key through GetItem, then adds its attendees and
	 * organizer from the same response. No item throws ItemNotFoundException, an unparsable
	 * response throws InternalException, and more than one item is only logged.
	 */
	public EWSEventDTO getEvent(String eventId, String changeKey) throws ExchangeGeneralException {
		PostMethod mPost = null;
		HttpClient client = null;
		String resultStr = null;
		ArrayList ewsEvents = null;
		try {
			AppLogger.getLogger().debug("getting full event: " + eventId);
			
			String urlStr = baseUrl + "ews/Exchange.asmx";
			client = ExchangeEWSUtils.getEWSFolder(urlStr, exchangeHost, domain, mailboxName, _calendarFolderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			mPost = new PostMethod(urlStr);
			mPost.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			
			String request = requestBuilder.getItem(eventId, changeKey);
			mPost.setRequestBody(request);
			
			client.executeMethod(mPost);

			if(mPost.getStatusCode() != HttpStatus.SC_OK) {
				String responseStr = mPost.getResponseBodyAsString();
				AppLogger.getLogger().error(responseStr);
				throw new ExchangeGeneralException(responseStr);
			} 
			
			resultStr = mPost.getResponseBodyAsString();
			AppLogger.getLogger().debug(resultStr);
			
			ewsEvents = parseEvents(resultStr);

			if(ewsEvents == null) {
				throw new InternalException(resultStr);
			}
			
			if(ewsEvents.size() == 0) {
				throw new ItemNotFoundException(resultStr);
			}
			if(ewsEvents.size() > 1) {
				AppLogger.getLogger().warn("more then one event");
			}
			
		} catch (IOException e) {
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		
		EWSEventDTO event = null;
		
		// With two or more items the warning above is all that happens, this test fails, and the
		// method returns null; with exactly one, that item is returned.
		if(ewsEvents != null && ewsEvents.size() > 0 && ewsEvents.size() < 2) {
			event = (EWSEventDTO)ewsEvents.get(0);
			// Attendees are parsed from the raw response text, because parseEvents keeps only the
			// text content of those elements.
			parseAttendees(resultStr, event);
		}
		
		return event;
	}
	
	
	/**
	 * Adds required and optional attendees and sets the organizer, each from the first matching
	 * element in the response. For each Attendee, the first child is taken as the mailbox, its
	 * child 0 as the display name and child 1 as the address.
	 */
	private void parseAttendees(String xmlStr, EWSEventDTO event) {
		Element root = XmlUtils.parseXml(xmlStr);
		Node attNode = XmlUtils.findNode(root, "t:RequiredAttendees");
		
		if(attNode != null) {
			NodeList nodes = attNode.getChildNodes();
	
			AppLogger.getLogger().debug("number of req attendees: " + nodes.getLength());
	
			for (int i=0; i<nodes.getLength(); i++) {
				NodeList mailboxNodes = nodes.item(i).getFirstChild().getChildNodes();
				Node nameNode = mailboxNodes.item(0);
				Node addrNode = mailboxNodes.item(1);
				
				ExchangeEventAttendeeDTO attendee = new ExchangeEventAttendeeDTO();
				if(nameNode != null) {
					attendee.setDisplayName(nameNode.getTextContent());
				}
				if(addrNode != null) {
					attendee.setEmailAddr(addrNode.getTextContent());
				} 
				
				// The type is set from which list the attendee came from, so appendAttendees can
				// later sort it back into the same list.
				attendee.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED);
				event.addTo(attendee);
			}
		}
	

		attNode = XmlUtils.findNode(root, "t:OptionalAttendees");
		
		if(attNode != null) {
			NodeList nodes = attNode.getChildNodes();
	
			AppLogger.getLogger().debug("number of req attendees: " + nodes.getLength());
	
			for (int i=0; i<nodes.getLength(); i++) {
				NodeList mailboxNodes = nodes.item(i).getFirstChild().getChildNodes();
				Node nameNode = mailboxNodes.item(0);
				Node addrNode = mailboxNodes.item(1);
				
				ExchangeEventAttendeeDTO attendee = new ExchangeEventAttendeeDTO();
				if(nameNode != null) {
					attendee.setDisplayName(nameNode.getTextContent());
				}
				if(addrNode != null) {
					attendee.setEmailAddr(addrNode.getTextContent());
				} 
				
				attendee.setType(ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL);
				event.addTo(attendee);
			}
		}
		
		// the organizer's mailbox address is its second child
		Node organizerNode = XmlUtils.findNode(root, "t:Organizer");
		
		if(organizerNode != null) {
			NodeList nodes = organizerNode.getFirstChild().getChildNodes();
			Node addrNode = nodes.item(1);
			event.setOrganizer(addrNode.getTextContent());
		}
		
		
	}

	/**
	 * Asks for free/busy data for one attendee between start and end in slots of slotMins minutes,
	 * and returns the merged free/busy string. Both dates are required and use the availability
	 * date format.
	 */
	public String getAvailability(Date start, Date end, int slotMins, ExchangeEventAttendeeDTO attendee) throws ExchangeGeneralException {
		PostMethod mPost = null;
		HttpClient client = null;
		try {
			
			AppLogger.getLogger().debug("getting user availability data for: " + attendee.getEmailAddr());
			
			String startStr = null;
			String endStr = null;
			
			if(start == null || end == null) {
				throw new ExchangeGeneralException("Invalid parameters for getUserAvailabilityData, null startDate or endDate");
			} 
			
			startStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate4Availability(DateConverter.convert(start, null));
			endStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate4Availability(DateConverter.convert(end, null));
			
			String urlStr = baseUrl + "ews/Exchange.asmx";
			
			client = ExchangeEWSUtils.getEWSFolder(urlStr, exchangeHost, domain, mailboxName, _calendarFolderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			
			mPost = new PostMethod(urlStr);
			
			mPost.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			
			String request = requestBuilder.getUserAvailability(startStr, endStr, slotMins, attendee);

			
			mPost.setRequestBody(request);
			
			client.executeMethod(mPost);
			
			String resultStr = null;
			
			if(mPost.getStatusCode() != HttpStatus.SC_OK) {
				String responseStr = mPost.getResponseBodyAsString();
				AppLogger.getLogger().error(responseStr);
				throw new ExchangeGeneralException("status: " + mPost.getStatusCode());
			} 
			
			resultStr = mPost.getResponseBodyAsString();
			AppLogger.getLogger().debug(resultStr);
			
			return parseAvailability(resultStr);	
		} catch (IOException e) {
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		} catch(Exception e) {
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage());
		}
	}
	
	/**
	 * Returns the text of the first MergedFreeBusy element, looked up by its unprefixed name.
	 */
	private String parseAvailability(String xmlStr) {
		Element root = XmlUtils.parseXml(xmlStr);
		Node nd = XmlUtils.findNode(root, "MergedFreeBusy");
		String availabilityDataStr = nd.getTextContent();

		AppLogger.getLogger().debug("availabilityDataStr: " + availabilityDataStr);
		return availabilityDataStr;
	}	
	
	/**
	 * Sends a response of the given operation to a meeting request item. Success means only a 200
	 * status; the response body is logged and not read.
	 */
	public void respondToMeetingRequest(String requestItemId, String changeKey, String operation) throws ExchangeGeneralException {
		
		PostMethod mPost = null;
		HttpClient client = null;		
		
		try {
			AppLogger.getLogger().debug("meetingReqOperation: " + operation + " meetingReqId: " + requestItemId
					+ " changeKey: " + changeKey);

			String urlStr = baseUrl + "ews/Exchange.asmx";
			
			client = ExchangeEWSUtils.getEWSFolder(urlStr, exchangeHost, domain, mailboxName, _calendarFolderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);

			mPost = new PostMethod(urlStr);
			mPost.addRequestHeader("Content-Type", "text/xml; charset=utf-8");

			String request = requestBuilder.respondToMeetingRequest(requestItemId, changeKey, operation);

			mPost.setRequestBody(request);
			client.executeMethod(mPost);

			int status = mPost.getStatusCode();
			if(status != HttpStatus.SC_OK) {
				String responseStr = mPost.getResponseBodyAsString();
				AppLogger.getLogger().error(responseStr);
				throw new ExchangeGeneralException("status: " + status);
			} 
			String resultStr = mPost.getResponseBodyAsString();
			AppLogger.getLogger().debug(resultStr);

		} catch (IOException e) {
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		} catch(Exception e){
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage());
		}
	}
	
	

	/**
	 * Sends the same range request as findRecurrenceMasters but keeps only items whose
	 * CalendarItemType is exactly Exception.
	 */
	public ArrayList findRecurrenceExceptions(Date start, Date end, String search) throws ExchangeGeneralException {
		PostMethod mPost = null;
		HttpClient client = null;
		try {
			String urlStr = baseUrl + "ews/Exchange.asmx";
			
			client = ExchangeEWSUtils.getEWSFolder(urlStr, exchangeHost, domain, mailboxName, _calendarFolderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			mPost = new PostMethod(urlStr);
			mPost.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			String startStr = null;
			String endStr = null;
			if(start != null) {
				startStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(DateConverter.convert(start, null));
				endStr = ExchangeEWSUtils.getExchangeCalenderFormattedDate(DateConverter.convert(end, null));
			}
			
			String request = null;
			
			if(!ExchangeEWSUtils.isExchange2007Id(_calendarFolderName)) {
				request = requestBuilder.findCalendarItemsInRange(startStr, endStr, _calendarFolderName, false, search);
			} else {
				AppLogger.getLogger().debug("_calendarFolderName: " + _calendarFolderName + " is Id");
				request = requestBuilder.findCalendarItemsInRange(startStr, endStr, _calendarFolderName, true, search);
			}
			
			mPost.setRequestBody(request);
			client.executeMethod(mPost);
			int status = mPost.getStatusCode();
			if(status != HttpStatus.SC_OK) {
				String responseStr = mPost.getResponseBodyAsString();
				AppLogger.getLogger().error(responseStr);
				throw new ExchangeGeneralException("status: " + status);
			} 
			
			String resultStr = mPost.getResponseBodyAsString();
			AppLogger.getLogger().debug(resultStr);
			ArrayList ewsEvents = parseEvents(resultStr);
			if(ewsEvents == null) {
				throw new ExchangeGeneralException("response parse failed");
			}
			Iterator iter = ewsEvents.iterator();
			while(iter.hasNext()) {
				EWSEventDTO event = (EWSEventDTO)iter.next();
				// The type string is compared as it came from the response, so items parsed
				// without a CalendarItemType element reach this call with whatever value the DTO
				// holds by default.
				if(!event.getCalendarItemType().equals("Exception")) {
					iter.remove();
				}
			}
			return ewsEvents;
		} catch (IOException e) {
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
	}
	
}
