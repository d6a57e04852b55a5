/*
 * Client for EWS push-style notifications on a single folder, built on the connection fields
 * inherited from EwsClientBase. subscribe, unsubscribe and getEvents follow one pattern: get an
 * HttpClient from ExchangeEWSUtils.getEWSFolder, POST SOAP XML made by requestBuilder to the
 * Exchange.asmx endpoint and check for status 200. A non-200 status logs the body and throws
 * ExchangeGeneralException, and an IOException becomes ExchangeConnectionException. The
 * subscription returned by subscribe carries the id and watermark that getEvents and unsubscribe
 * later send back.
 */
package jec.exchange2;

import java.io.IOException;
import java.util.ArrayList;

import jec.ExchangeConnectionException;
import jec.ExchangeGeneralException;
import jec.InternalException;
import jec.dto.EWSNotificationEventDTO;
import jec.dto.EWSNotificationsSubscriptionDTO;
import jec.framework.util.ExchangeEWSUtils;
import jec.framework.util.XmlUtils;
import jec.httpclient3.HttpClient;
import jec.httpclient3.HttpStatus;
import jec.httpclient3.methods.PostMethod;
import jec.utils.AppLogger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EwsNotificationClient extends EwsClientBase {
	
	/**
	 * Set once by the constructor and passed to every getEWSFolder call and to the subscribe
	 * request.
	 */
	private String folderId;
	
	public EwsNotificationClient(String baseUrl, String exchangeHost, String userName, String password,
			String domain, boolean useSSL, String mailboxName, String folderId) {
		super(baseUrl, exchangeHost, userName, password, domain, useSSL, mailboxName);
		this.folderId = folderId;
	}
	
	/**
	 * eventType and subscriptionExpiration go unchanged to the request builder. The result holds
	 * the subscription id and watermark parsed from the response.
	 */
	public EWSNotificationsSubscriptionDTO subscribe(String eventType, int subscriptionExpiration) throws ExchangeGeneralException{
		HttpClient httpClient = null;
		PostMethod httpPostMethod = null;
		String[] subscriptionResult = null;		
		
		try{	
			// baseUrl is concatenated as is, so it must end with a slash: "X/" yields
			// "X/ews/Exchange.asmx", but "X" would yield "Xews/Exchange.asmx".
			String soapMethodUrl = baseUrl + "ews/Exchange.asmx";
			
			httpClient = ExchangeEWSUtils.getEWSFolder(soapMethodUrl, exchangeHost,domain,mailboxName,folderId,
					userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			
			httpPostMethod = new PostMethod(soapMethodUrl);
			httpPostMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			
			String requestNotificationSubscribeXML = null;
			
			// The boolean tells the builder whether isExchange2007Id recognised folderId as an id
			// (true) or not (false).
			if(!(ExchangeEWSUtils.isExchange2007Id(folderId))){
				requestNotificationSubscribeXML = requestBuilder.subscribe(eventType,folderId,false, subscriptionExpiration);
			} else {
				AppLogger.getLogger().debug("The folder name: " + folderId + " is Id");
				requestNotificationSubscribeXML = requestBuilder.subscribe(eventType, folderId, true,  subscriptionExpiration);
			}
			
			
			httpPostMethod.setRequestBody(requestNotificationSubscribeXML);
			httpClient.executeMethod(httpPostMethod);
			int status = httpPostMethod.getStatusCode();

			// Any status other than 200 counts as failure. The body is logged before throwing, so
			// the server's error text is only in the log, not in the exception message.
			if (status != HttpStatus.SC_OK) {
				AppLogger.getLogger().error("status: "  + status);
				String message = httpPostMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(message);
				throw new ExchangeGeneralException("status: "  + status);
			}
			
			String response = httpPostMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(response);
			
			 // The result is null when either the subscription id or the watermark element is
			 // missing, and that case is turned into an InternalException.
			 subscriptionResult = parseSubscriptionResponse(response);
			 		 
			if(subscriptionResult == null){
				throw new InternalException("Subscription creation failed");
			}

			
		} catch (IOException e) {
			throw new ExchangeConnectionException("can't connect to: "  + exchangeHost);
		}
		
		// Built after the try block, which is reached only with a non-null result: index 0 is the
		// subscription id and index 1 is the watermark.
		EWSNotificationsSubscriptionDTO subscription = new EWSNotificationsSubscriptionDTO();
		subscription.setSubscriptionId(subscriptionResult[0]);
		subscription.setWatermark(subscriptionResult[1]);			
		
		
		return subscription;
	}
	
	/**
	 * Only the subscription id is sent. The response body is logged but not parsed, so any 200
	 * response counts as a successful unsubscribe.
	 */
	public void unsubscribe(EWSNotificationsSubscriptionDTO subscription) throws ExchangeGeneralException{
		HttpClient httpClient = null;
		PostMethod httpPostMethod = null;
		
		try{	
			String soapMethodUrl = baseUrl + "ews/Exchange.asmx";
			
			httpClient = ExchangeEWSUtils.getEWSFolder(soapMethodUrl, exchangeHost,domain,mailboxName,folderId,
					userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			
			httpPostMethod = new PostMethod(soapMethodUrl);
			httpPostMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			
			String requestNotificationUnsubscribeXML = requestBuilder.unsubscribe(subscription.getSubscriptionId());
			
			httpPostMethod.setRequestBody(requestNotificationUnsubscribeXML);
			httpClient.executeMethod(httpPostMethod);
			int status = httpPostMethod.getStatusCode();

			if (status != HttpStatus.SC_OK) {
				AppLogger.getLogger().error("status: "  + status);
				String message = httpPostMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(message);
				throw new ExchangeGeneralException("status: "  + status);
			}
			
			String response = httpPostMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(response);	
			
		} catch (IOException e) {
			throw new ExchangeConnectionException("can't connect to: "  + exchangeHost);
		}		
	}

	/**
	 * The whole subscription DTO goes to the request builder. The returned list holds one
	 * EWSNotificationEventDTO per notification entry.
	 */
	public ArrayList getEvents(EWSNotificationsSubscriptionDTO subscription) throws ExchangeGeneralException{
		HttpClient httpClient = null;
		PostMethod httpPostMethod = null;
		ArrayList events;
		
		try{	
			String soapMethodUrl = baseUrl + "ews/Exchange.asmx";
			
			httpClient = ExchangeEWSUtils.getEWSFolder(soapMethodUrl, exchangeHost,domain,mailboxName,folderId,
					userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			
			httpPostMethod = new PostMethod(soapMethodUrl);
			httpPostMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			
			String requestGetEventsXML = requestBuilder.getEvents(subscription);
			
			httpPostMethod.setRequestBody(requestGetEventsXML);
			httpClient.executeMethod(httpPostMethod);
			int status = httpPostMethod.getStatusCode();

			if (status != HttpStatus.SC_OK) {
				AppLogger.getLogger().error("status: "  + status);
				String message = httpPostMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(message);
				throw new ExchangeGeneralException("status: "  + status);
			}
			
			String response = httpPostMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(response);
			// The result is null only when the response has no m:Notification element; a
			// notification with no event children gives an empty list instead.
			events = parseEventsResponse(response);
			if(events == null){
				throw new InternalException("get Notification events failed");
			}
			
		} catch (IOException e) {
			throw new ExchangeConnectionException("can't connect to: "  + exchangeHost);
		}
		
		return events;			
	}

	/**
	 * Returns a two-element array of subscription id then watermark, or null unless both elements
	 * are found.
	 */
	private String[] parseSubscriptionResponse(String responseString){
		Element responseElement = XmlUtils.parseXml(responseString);
		String[] result = null;
		
		Node subscriptionId = XmlUtils.findNode(responseElement, "m:SubscriptionId");
		Node watermark = XmlUtils.findNode(responseElement, "m:Watermark");
		
		if(subscriptionId != null && watermark != null){
			result = new String[2];
			result[0] = subscriptionId.getTextContent();
			result[1] = watermark.getTextContent();
		}
		
		return result;
	}
	
	/**
	 * Each child of m:Notification becomes one event unless it is t:SubscriptionId,
	 * t:PreviousWatermark or t:MoreEvents.
	 */
	private ArrayList parseEventsResponse(String responseString){
		Element responseElement = XmlUtils.parseXml(responseString);
		ArrayList result = null;
		Node events = null;
		
		events = XmlUtils.findNode(responseElement, "m:Notification");
		
		if(events != null){
			result = new ArrayList();
			
			NodeList nl = events.getChildNodes();
			for(int i=0;i<nl.getLength();i++){
				Node node = nl.item(i);
				if(node.getNodeName().equals("t:SubscriptionId") || node.getNodeName().equals("t:PreviousWatermark") ||
					node.getNodeName().equals("t:MoreEvents")){
					continue;

				}
				EWSNotificationEventDTO event = new EWSNotificationEventDTO();
				// The type is the node name with "t:" removed, e.g. t:CreatedEvent becomes
				// "CreatedEvent".
				event.setNotificationType(node.getNodeName().replace("t:", ""));
				
				NodeList eventNodes = node.getChildNodes();
				for(int j=0;j<eventNodes.getLength();j++){
					Node eventNode = eventNodes.item(j);
					if(eventNode.getNodeName().equals("t:Watermark")){
						event.setWatermark(eventNode.getTextContent());
					} else if(eventNode.getNodeName().equals("t:TimeStamp")){
						event.setTimeStamp(eventNode.getTextContent());
					} else if(eventNode.getNodeName().equals("t:ItemId")){
						// The attribute at index 1 is taken as the id and the one at index 0 as
						// the change key, so the result depends on that attribute order.
						String id = eventNode.getAttributes().item(1).toString();
						String changeKey = eventNode.getAttributes().item(0).toString();
						AppLogger.getLogger().debug(id);
						AppLogger.getLogger().debug(changeKey);
						// Each string loses a fixed-length head (4 characters for the id, 11 for
						// the change key) and its last character. For example, a 10-character id
						// string keeps characters 4 through 8.
						id = id.substring(4,id.length() - 1);
						changeKey = changeKey.substring(11,changeKey.length() - 1);
						AppLogger.getLogger().debug(id);
						AppLogger.getLogger().debug(changeKey);
						event.setItemId(id);
						event.setItemChangeKey(changeKey);
					} else if(eventNode.getNodeName().equals("t:ParentFolderId")){
						// The parent folder's attributes go through the same index choice and the
						// same fixed-length trimming as the item's.
						String id = eventNode.getAttributes().item(1).toString();						
						String changeKey = eventNode.getAttributes().item(0).toString();
						
						AppLogger.getLogger().debug("parent folder id: "+id);
						AppLogger.getLogger().debug("parent folder changeKey: "+changeKey);
						
						id = id.substring(4,id.length() - 1);
						changeKey = changeKey.substring(11,changeKey.length() - 1);
						
						AppLogger.getLogger().debug("parent folder id: "+id);
						AppLogger.getLogger().debug("parent folder changeKey: "+changeKey);
						
						event.setParentFolderId(id);
						event.setParentFolderChangeKey(changeKey);
						
					}
				}
				// Every child that is not skipped is added, even one that set none of the fields
				// above.
				result.add(event);
			}
		}
		
		return result;
	}
	
}
