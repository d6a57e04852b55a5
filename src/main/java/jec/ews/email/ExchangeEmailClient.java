/*
 * Wraps Exchange Web Services mail operations for a single mailbox folder: fetching one message,
 * listing messages, marking an item read, and creating messages with optional attachments. Each
 * public request method follows the same path. It gets an HttpClient from
 * ExchangeEWSUtils.getEWSFolder, POSTs a SOAP body from the inherited requestBuilder to baseUrl +
 * "ews/Exchange.asmx", and turns any non-200 status into an ExchangeGeneralException. It wraps any
 * IOException as an ExchangeConnectionException. Response XML is flattened into a HashMap keyed by
 * element name, then copied field by field into a DTO by fillEmailDto or buildShallowEmail.
 */
package jec.ews.email;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jec.EWSSearchExpression;
import jec.ExchangeConnectionException;
import jec.ExchangeGeneralException;
import jec.InternalException;
import jec.dto.AttachmentDTO;
import jec.dto.EWSEmailDTO;
import jec.dto.EWSSorter;
import jec.dto.ExchangeEmailShallowDTO;
import jec.exchange2.EwsClientBase;
import jec.framework.util.ExchangeEWSUtils;
import jec.framework.util.XmlUtils;
import jec.httpclient3.HttpClient;
import jec.httpclient3.HttpStatus;
import jec.httpclient3.methods.PostMethod;
import jec.utils.AppLogger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExchangeEmailClient extends EwsClientBase
{
	/**
	 * Folder passed to getEWSFolder on every request; findEmails also uses it as the folder to
	 * search.
	 */
	private String folderId;

	/**
	 * Connection settings go to EwsClientBase; only the folder id is kept here.
	 */
	public ExchangeEmailClient(String baseUrl, String exchangeHost,
							   String userName, String password,
							   String domain, boolean useSSL, String mailboxName, String folderId) 
	{
		super(baseUrl, exchangeHost, userName, password, domain,
				useSSL, mailboxName);
		this.folderId = folderId;
	}
	
	/**
	 * Returns null when the response has no t:Items element, which findEmails reports as a likely
	 * wrong folder; otherwise one shallow DTO per child node of t:Items.
	 */
	private ArrayList parseShallowEmails(String result)
	{
		ArrayList ret = null;
		Element doc = XmlUtils.parseXml(result);
		Node items = XmlUtils.findNode(doc, "t:Items");
		if (items != null)
		{
			ret = new ArrayList();
			NodeList list = items.getChildNodes();
			AppLogger.getLogger().debug("number of emails: " + list.getLength());
			for (int i = 0; i < list.getLength(); i++)
			{
				// Each child of t:Items is treated as one message, and its own children become the
				// attribute map.
				NodeList elems = list.item(i).getChildNodes();
				HashMap attrs = new HashMap();
				for (int j = 0; j < elems.getLength(); j++)
				{
					Node elem = elems.item(j);
					if (elem.getNodeName().equals("t:ItemId"))//id
					{
					    // The offsets 4 and 11 are the lengths of Id=" and ChangeKey=", so the
					    // code expects each attribute's toString to read name="value", with
					    // item(1) being Id and item(0) ChangeKey. For example, Id="AAMk" has
					    // length 9, and substring(4, 8) gives AAMk.
					    String itemId = elem.getAttributes().item(1).toString();
					    String changeKey = elem.getAttributes().item(0).toString();
					    AppLogger.getLogger().debug(itemId);
					    AppLogger.getLogger().debug(changeKey);
					    
					    String itemIdPart = itemId.substring(4, itemId.length() - 1);
					    String changeKeyPart = changeKey.substring(11, changeKey.length() - 1);
					    
						attrs.put("Id", itemIdPart);
						attrs.put("ChangeKey", changeKeyPart);
					}
					else if (elem.getNodeName().equals("t:From"))//email address
					{
						// Takes the text of the first grandchild of t:From; if either level is
						// missing, no sender is stored.
						Node from = elem.getFirstChild();
						if (from != null && from.getFirstChild() != null)
						{
							Node emAddr = from.getFirstChild();
							String fromStr = emAddr.getTextContent();
							attrs.put("t:From", fromStr);
						}
					}
					else
						attrs.put(elem.getNodeName(), elem.getTextContent());
				}
				
				ret.add(buildShallowEmail(attrs));
			}
		}
		return ret;
	}
	
	/**
	 * Returns null when there is no m:Items element or it has no first child, which getEmail turns
	 * into an exception. Only the first item under m:Items is read.
	 */
	private EWSEmailDTO parseEmail(String result)
	{
		EWSEmailDTO ret = null;
		// An XML 1.0 parser rejects the &#x1; character reference, so it is swapped for a plain
		// token before parsing. Body or subject text may then contain x_ewsj_1 in its place.
		result = result.replaceAll("&#x1;", "x_ewsj_1");//replace the x1 character reference with a valid xml token
		Element doc = XmlUtils.parseXml(result);
		Node items = XmlUtils.findNode(doc, "m:Items");
		if (items != null)
		{
			// Only the first child of m:Items is used, so a response holding several items yields
			// just one DTO.
			Node item = items.getFirstChild();
			if (item != null)
			{
				ret = new EWSEmailDTO();
				NodeList elems = item.getChildNodes();
				HashMap attrs = new HashMap();
				for (int j = 0; j < elems.getLength(); j++)
				{
					Node elem = elems.item(j);
					if (elem.getNodeName().equals("t:ItemId"))//id
					{
					    // Same attribute-order and name="value" assumption as in
					    // parseShallowEmails: 4 strips Id=" and 11 strips ChangeKey=", and the
					    // final character dropped is the closing quote.
					    String itemId = elem.getAttributes().item(1).toString();
					    String changeKey = elem.getAttributes().item(0).toString();
					    AppLogger.getLogger().debug(itemId);
					    AppLogger.getLogger().debug(changeKey);
					    
					    String itemIdPart = itemId.substring(4, itemId.length() - 1);
					    String changeKeyPart = changeKey.substring(11, changeKey.length() - 1);
					    
						attrs.put("Id", itemIdPart);
						attrs.put("ChangeKey", changeKeyPart);
					}
					else if (elem.getNodeName().equals("t:AssociatedCalendarItemId"))//associated calendar
					{
					    // The associated calendar item id is parsed the same way and stored under
					    // the cal_ keys read by fillEmailDto.
					    String cal_id = elem.getAttributes().item(1).toString();
					    String cal_changeKey = elem.getAttributes().item(0).toString();
					    AppLogger.getLogger().debug("cal_id: " + cal_id);
					    AppLogger.getLogger().debug("cal changeKey: " + cal_changeKey);
					    
					    String idPart = cal_id.substring(4, cal_id.length() - 1);
					    String changeKeyPart = cal_changeKey.substring(11, cal_changeKey.length() - 1);
					    
						attrs.put("cal_Id", idPart);
						attrs.put("cal_ChangeKey", changeKeyPart);
					}
					else if (elem.getNodeName().equals("t:Body"))//body
					{
					    Node bodyTypeAttr = elem.getAttributes().getNamedItem("BodyType");
					    // A t:Body without a BodyType attribute makes bodyTypeAttr null here.
					    String bodyType = bodyTypeAttr.getTextContent();
					    
						attrs.put("body", elem.getTextContent());
						attrs.put("bodyType", bodyType);
					}
					else if (elem.getNodeName().equals("t:MimeContent"))
					{
						attrs.put("MimeContent", elem.getTextContent());
					}
					else if (elem.getNodeName().equals("t:ToRecipients"))
					{
						// Recipient lists and attachments are set on the DTO directly rather than
						// through the attribute map.
						ret.setTo(ExchangeEWSUtils.getEmailAddressDTOArrFromXML(elem.getChildNodes()));
					}
					else if (elem.getNodeName().equals("t:CcRecipients"))
					{
						ret.setCc(ExchangeEWSUtils.getEmailAddressDTOArrFromXML(elem.getChildNodes()));
					}
					else if (elem.getNodeName().equals("t:BccRecipients"))
					{
						ret.setBcc(ExchangeEWSUtils.getEmailAddressDTOArrFromXML(elem.getChildNodes()));
					}
					else if (elem.getNodeName().equals("t:From"))
					{
						// Only the first address from t:From is kept; an empty array would throw
						// ArrayIndexOutOfBoundsException.
						ret.setFrom(ExchangeEWSUtils.getEmailAddressDTOArrFromXML(elem.getChildNodes())[0]);
					}
					else if (elem.getNodeName().equals("t:Attachments"))
					{
						ret.setAttachments(ExchangeEWSUtils.getAttachmentDTOArrayFromXML(elem.getChildNodes()));
					}
					
					// This check is separate from the chain above, so every element except
					// t:Categories is also stored under its own name. For example, t:Body text
					// ends up under both "body" and "t:Body".
					if (elem.getNodeName().equals("t:Categories"))
					{
					    // Categories are kept as serialized XML rather than text content, so the
					    // individual category strings stay separated.
					    String catstr = XmlUtils.nodeToString(elem);
					    attrs.put("t:CategoriesStr", catstr);
					}
					else
						attrs.put(elem.getNodeName(), elem.getTextContent());
				}
				
				fillEmailDto(attrs, ret);
			}
		}
		return ret;
	}

    /**
     * Copies each present key into the DTO; absent keys leave the DTO's defaults untouched.
     * IsHtmlBody, Read and HasAttachment are only ever set to true, and only for the exact strings
     * "HTML" and "true".
     */
    private void fillEmailDto(HashMap attrs, EWSEmailDTO ret)
    {
        if (attrs.get("Id") != null)
        	ret.setId(attrs.get("Id").toString());
        if (attrs.get("ChangeKey") != null)
        	ret.setChangeKey(attrs.get("ChangeKey").toString());
        if (attrs.get("body") != null)
        	ret.setBody(attrs.get("body").toString());
        if (attrs.get("bodyType") != null && attrs.get("bodyType").toString().equals("HTML"))
        	ret.setIsHtmlBody(true);
        if (attrs.get("t:Subject") != null)
        	ret.setSubject(attrs.get("t:Subject").toString());
        if (attrs.get("t:Importance") != null)
        	ret.setImportance(attrs.get("t:Importance").toString());
        if (attrs.get("MimeContent") != null)
        	ret.setMimeContent(attrs.get("MimeContent").toString());
        if (attrs.get("t:ItemClass") != null)
        	ret.setItemClass(attrs.get("t:ItemClass").toString());
        if (attrs.get("t:IsRead") != null && attrs.get("t:IsRead").toString().equals("true"))
        	ret.setRead(true);
        if (attrs.get("t:HasAttachments") != null && attrs.get("t:HasAttachments").toString().equals("true"))
        	ret.setHasAttachment(true);
        if (attrs.get("t:Sensitivity") != null)
        	ret.setSensitivity(attrs.get("t:Sensitivity").toString());
        // A non-numeric t:Size throws NumberFormatException out of the parse.
        if (attrs.get("t:Size") != null)
        	ret.setSizeInBytes(Integer.parseInt(attrs.get("t:Size").toString()));
        if (attrs.get("t:DateTimeSent") != null)
        	ret.setDateSent(ExchangeEWSUtils.getDateEWS(attrs.get("t:DateTimeSent").toString()));
        if (attrs.get("t:DateTimeCreated") != null)
        	ret.setDateCreated(ExchangeEWSUtils.getDateEWS(attrs.get("t:DateTimeCreated").toString()));
        if (attrs.get("cal_Id") != null)
        	ret.setAssociatedCalendarItemId(attrs.get("cal_Id").toString());
        if (attrs.get("cal_ChangeKey") != null)
        	ret.setAssociatedCalendarItemChangeKey(attrs.get("cal_ChangeKey").toString());
        if (attrs.get("t:CategoriesStr") != null)
        {
            String catstr = attrs.get("t:CategoriesStr").toString();
            ret.setCategoriesStr(catstr);
        }
    }
	
	/**
	 * Unlike fillEmailDto, the read and attachment flags are set explicitly to false for any value
	 * other than "true".
	 */
	ExchangeEmailShallowDTO buildShallowEmail(HashMap attrs)
	{
		ExchangeEmailShallowDTO ret = new ExchangeEmailShallowDTO();
		if (attrs.get("Id") != null)
			ret.setId(attrs.get("Id").toString());
		if (attrs.get("ChangeKey") != null)
			ret.setChangeKey(attrs.get("ChangeKey").toString());
		if (attrs.get("t:Subject") != null)
			ret.setSubject(attrs.get("t:Subject").toString());
		if (attrs.get("t:DateTimeReceived") != null)
			ret.setDateReceived(ExchangeEWSUtils.getDateEWS(attrs.get("t:DateTimeReceived").toString()));
		if (attrs.get("t:DisplayCc") != null)
			ret.setCc(attrs.get("t:DisplayCc").toString());
		if (attrs.get("t:DisplayTo") != null)
			ret.setTo(attrs.get("t:DisplayTo").toString());
		if (attrs.get("t:IsRead") != null)
		{
			if (attrs.get("t:IsRead").equals("true"))
				ret.setRead(true);
			else
				ret.setRead(false);
		}
			
		if (attrs.get("t:HasAttachments") != null)
		{
			if (attrs.get("t:HasAttachments").equals("true"))
				ret.setHasAttachments(true);
			else
				ret.setHasAttachments(false);
		}
			
		if (attrs.get("t:Sensitivity") != null)
			ret.setSensitivity(attrs.get("t:Sensitivity").toString());
		if (attrs.get("t:Importance") != null)
			ret.setImportance(attrs.get("t:Importance").toString());
		if (attrs.get("t:Importance") != null)
			ret.setImportance(attrs.get("t:Importance").toString());
		if (attrs.get("t:ItemClass") != null)
			ret.setItemClass(attrs.get("t:ItemClass").toString());
		// t:From here is the plain sender text that parseShallowEmails extracted, not an address
		// DTO.
		if (attrs.get("t:From") != null)
			ret.setFrom(attrs.get("t:From").toString());
		return ret;
	}

	/**
	 * includeMime is passed to the request builder. When the response carries t:MimeContent,
	 * parseEmail stores it on the DTO.
	 */
	public EWSEmailDTO getEmail(String id, String changeKey,
			boolean includeMime) throws ExchangeGeneralException 
	{
		EWSEmailDTO ret = null;
		HttpClient client = null;
		PostMethod method = null;
		
		try
		{
			// The path is appended directly, so baseUrl is expected to end with a slash.
			String uri = this.baseUrl + "ews/Exchange.asmx";
			client = ExchangeEWSUtils.getEWSFolder(uri, exchangeHost, domain, mailboxName, folderId, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			
			method = new PostMethod(uri);
			
			method.addRequestHeader("Content-Type", "text/xml; charset=utf-8");

			String requestBody = null;
			
			requestBody = requestBuilder.getItemWithMime(id, changeKey, includeMime);
			
			method.setRequestBody(requestBody);
			client.executeMethod(method);
			int status = method.getStatusCode();

			if(status == HttpStatus.SC_OK)
			{
				String result = method.getResponseBodyAsString();
				AppLogger.getLogger().debug(result);
				
				// A 200 response that parseEmail cannot turn into a DTO is still reported as a
				// failure, carrying the raw response text.
				ret = parseEmail(result);
                
                if (ret == null)
                	throw new ExchangeGeneralException(result);
			}
			else
			{
				AppLogger.getLogger().error("status: " + status);
				String result = method.getResponseBodyAsString();
				AppLogger.getLogger().error(result);
				throw new ExchangeGeneralException(result);
			}
		} 
		catch (IOException e)
		{
			// The IOException's own message and cause are not carried into the thrown exception;
			// only the host is named.
			throw new ExchangeConnectionException("can't connect to: " + this.exchangeHost);
		}
		
		return ret;
	}
	
	/**
	 * Builds its request with markItemRead from the SMTP address, message id and isCancelled flag.
	 * On success the response is only logged, and nothing is returned.
	 */
	public void sendVoidRequest(String userSMTPAddr, String messageId,
			boolean isCancelled) throws ExchangeGeneralException 
	{
		HttpClient client = null;
		PostMethod method = null;
		
		try
		{
			String uri = this.baseUrl + "ews/Exchange.asmx";
			client = ExchangeEWSUtils.getEWSFolder(uri, exchangeHost, domain, mailboxName, folderId, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			
			method = new PostMethod(uri);
			
			method.addRequestHeader("Content-Type", "text/xml; charset=utf-8");

			String requestBody = null;
			
			requestBody = requestBuilder.markItemRead(userSMTPAddr, messageId, isCancelled);
			
			method.setRequestBody(requestBody);
			client.executeMethod(method);
			int status = method.getStatusCode();

			// No parsing is done, so a 200 response containing an EWS-level error still counts as
			// success here.
			if(status == HttpStatus.SC_OK)
			{
				String result = method.getResponseBodyAsString();
				AppLogger.getLogger().debug(result);
			}
			else
			{
				AppLogger.getLogger().error("status: " + status);
				String result = method.getResponseBodyAsString();
				AppLogger.getLogger().error(result);
				throw new ExchangeGeneralException(result);
			}
		} 
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + this.exchangeHost);
		}
	}
	
	/**
	 * Unlike parseEmail, this handles neither t:MimeContent nor t:Categories specially. Elements
	 * matched by the branches below are not also stored under their own names.
	 */
	public EWSEmailDTO parseEmailNode(String itemXML) throws ExchangeGeneralException
	{
		EWSEmailDTO ret = null;
		Element doc = XmlUtils.parseXml(itemXML);
		// Walks the direct children of the root element, so the item's fields are only matched
		// if they sit right under the root of itemXML.
		NodeList elems = doc.getChildNodes();
		// Unless getChildNodes returns null, a DTO is always returned, even when no field was
		// matched.
		if(elems != null)
		{
			
			ret = new EWSEmailDTO();
			HashMap attrs = new HashMap();
			for (int j = 0; j < elems.getLength(); j++)
			{
				Node elem = elems.item(j);
				if (elem.getNodeName().equals("t:ItemId"))//id
				{
				    // Same extraction as parseEmail: the 4 and 11 offsets strip Id=" and
				    // ChangeKey=" from attributes read in that index order.
				    String itemId = elem.getAttributes().item(1).toString();
				    String changeKey = elem.getAttributes().item(0).toString();
				    AppLogger.getLogger().debug(itemId);
				    AppLogger.getLogger().debug(changeKey);
				    
				    String itemIdPart = itemId.substring(4, itemId.length() - 1);
				    String changeKeyPart = changeKey.substring(11, changeKey.length() - 1);
				    
					attrs.put("Id", itemIdPart);
					attrs.put("ChangeKey", changeKeyPart);
				}
				else if (elem.getNodeName().equals("t:AssociatedCalendarItemId"))//associated calendar
				{
				    String cal_id = elem.getAttributes().item(1).toString();
				    String cal_changeKey = elem.getAttributes().item(0).toString();
				    AppLogger.getLogger().debug("cal_id: " + cal_id);
				    AppLogger.getLogger().debug("cal changeKey: " + cal_changeKey);
				    
				    String idPart = cal_id.substring(4, cal_id.length() - 1);
				    String changeKeyPart = cal_changeKey.substring(11, cal_changeKey.length() - 1);
				    
					attrs.put("cal_Id", idPart);
					attrs.put("cal_ChangeKey", changeKeyPart);
				}
				else if (elem.getNodeName().equals("t:Body"))//body
				{
				    Node bodyTypeAttr = elem.getAttributes().getNamedItem("BodyType");
				    String bodyType = bodyTypeAttr.getTextContent();
				    
					attrs.put("body", elem.getTextContent());
					attrs.put("bodyType", bodyType);
				}
				
				
				else if (elem.getNodeName().equals("t:ToRecipients"))
				{
					ret.setTo(ExchangeEWSUtils.getEmailAddressDTOArrFromXML(elem.getChildNodes()));
				}
				else if (elem.getNodeName().equals("t:CcRecipients"))
				{
					ret.setCc(ExchangeEWSUtils.getEmailAddressDTOArrFromXML(elem.getChildNodes()));
				}
				else if (elem.getNodeName().equals("t:BccRecipients"))
				{
					ret.setBcc(ExchangeEWSUtils.getEmailAddressDTOArrFromXML(elem.getChildNodes()));
				}
				else if (elem.getNodeName().equals("t:From"))
				{
					// As in parseEmail, the first address from t:From is taken without checking
					// the array length.
					ret.setFrom(ExchangeEWSUtils.getEmailAddressDTOArrFromXML(elem.getChildNodes())[0]);
				}
				else if (elem.getNodeName().equals("t:Attachments"))
				{
					ret.setAttachments(ExchangeEWSUtils.getAttachmentDTOArrayFromXML(elem.getChildNodes()));
				}
				else
					attrs.put(elem.getNodeName(), elem.getTextContent());
			}
			
			fillEmailDto(attrs, ret);
		}
		
		return ret;
	}

	/**
	 * Runs a FindItem-style request against folderId with the given search expression and sorter.
	 * Returns the list from parseShallowEmails, whose entries are ExchangeEmailShallowDTOs.
	 */
	public ArrayList findEmails(EWSSearchExpression expr, EWSSorter sorter) throws ExchangeGeneralException 
	{
		ArrayList ret = null;
		HttpClient client = null;
		PostMethod method = null;
		
		try
		{
			String uri = this.baseUrl + "ews/Exchange.asmx";
			client = ExchangeEWSUtils.getEWSFolder(uri, exchangeHost, domain, mailboxName, folderId, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			
			method = new PostMethod(uri);
			
			method.addRequestHeader("Content-Type", "text/xml; charset=utf-8");

			String requestBody = null;
			// The second argument to findItemsIdOnly is simply the result of isExchange2007Id on
			// the folder id.
			if (!ExchangeEWSUtils.isExchange2007Id(this.folderId))
				requestBody = requestBuilder.findItemsIdOnly(this.folderId, false, expr, sorter);
			else
				requestBody = requestBuilder.findItemsIdOnly(this.folderId, true, expr, sorter);
			
			method.setRequestBody(requestBody);
			client.executeMethod(method);
			int status = method.getStatusCode();

			if(status == HttpStatus.SC_OK)
			{
				String result = method.getResponseBodyAsString();
				AppLogger.getLogger().debug(result);
				ret = parseShallowEmails(result);
	            
				// An empty t:Items still yields an empty list; only a missing t:Items element
				// reaches this exception.
				if (ret == null)
					throw new ExchangeGeneralException("can't parse response, probably wrong folder: " + this.folderId);
			}
			else
			{
				AppLogger.getLogger().error("status: " + status);
				String result = method.getResponseBodyAsString();
				AppLogger.getLogger().error(result);
				throw new ExchangeGeneralException(result);
			}
		} 
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + this.exchangeHost);
		}
		
		return ret;
	}
	
	/**
	 * Creates the message in exportToFolderId and returns the id/change-key pair from parseItemId.
	 * When attachments exist, it returns the values from createAttachments instead.
	 */
	public String[] saveEmail(EWSEmailDTO email, String exportToFolderId, boolean preservInFolder) throws ExchangeGeneralException
    {
		String[] ret = null;
		HttpClient client = null;
		PostMethod method = null;
		String result = null;
		
		
		try
		{
			String uri = this.baseUrl + "ews/Exchange.asmx";
			client = ExchangeEWSUtils.getEWSFolder(uri, exchangeHost, domain, mailboxName, folderId, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			
			method = new PostMethod(uri);
			
			method.addRequestHeader("Content-Type", "text/xml; charset=utf-8");

			String requestBody = null;
 
			//if folder is not set try to put to drafts
			if (exportToFolderId == null)
				exportToFolderId = "drafts";
			
			boolean is2007 = ExchangeEWSUtils.isExchange2007Id(exportToFolderId);
			// Without attachments and without preservInFolder, the message is created with no
			// disposition argument. Every other case uses SaveOnly, so attachments can be added
			// before any sending.
			if(email.getAttachments() == null && !preservInFolder)//send right away
				requestBody = requestBuilder.createMessage(email, exportToFolderId, null, is2007);
			else//just save
				requestBody = requestBuilder.createMessage(email, exportToFolderId, "SaveOnly", is2007);
			
			method.setRequestBody(requestBody);
			client.executeMethod(method);
			int status = method.getStatusCode();

			if(status == HttpStatus.SC_OK)
			{
				result = method.getResponseBodyAsString();
				// For a message without attachments, this parse result is returned as is, and may
				// be null.
				ret = parseItemId(result);
				AppLogger.getLogger().debug(result);
				
				//create attachments
				if (email.getAttachments() != null)
				{
					AppLogger.getLogger().debug("creating attachments");
					
					// Attachments need the new item's id, so creation cannot go on without the
					// parsed pair.
					if (ret == null)
						throw new InternalException("contact creation failed");
						
					AttachmentDTO[] atts = (AttachmentDTO[]) email.getAttachments();
					// ret[0] and ret[1] are passed as the item id and change key. Adding
					// attachments is expected to change the item, so the later send uses the
					// returned pair.
					String[] attRetVals = this.createAttachments(ret[0], ret[1], atts);
					
					ret = attRetVals;
					
					// The message saved with SaveOnly is sent only now, after its attachments
					// exist, unless it is to stay in the folder.
					if(!preservInFolder)
						this.sendItem(attRetVals, exportToFolderId, is2007);
				}
			}
			else
			{
				result = method.getResponseBodyAsString();
				AppLogger.getLogger().error("status: " + status);
				AppLogger.getLogger().error("responseBody: " + result);
				throw new ExchangeGeneralException(result);
			}
		}
		catch(IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + this.exchangeHost);
		}
		
		return ret;
	}
}
