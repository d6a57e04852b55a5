/*
 * Creates, updates, searches and fetches Exchange tasks by posting SOAP requests built by the
 * inherited requestBuilder to baseUrl plus "ews/Exchange.asmx". Each public method gets an
 * HttpClient from ExchangeEWSUtils.getEWSFolder using the inherited connection settings and
 * folderName, posts the XML, and accepts only HTTP 200. Create and update read returned ids with
 * parseItemId, while find and get turn the response into EWSTaskDTO objects through parseTasks and
 * populateTask. Non-200 responses become ExchangeGeneralException carrying the response body, and
 * IOExceptions become ExchangeConnectionException naming only the host.
 */
package jec.ews.tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jec.EWSSearchExpression;
import jec.ExchangeConnectionException;
import jec.ExchangeGeneralException;
import jec.InternalException;
import jec.ItemNotFoundException;
import jec.dto.EWSSorter;
import jec.dto.EWSTaskDTO;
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

public class EwsTaskClient extends EwsClientBase {

	/**
	 * Passed to getEWSFolder on every call; in createTask and findTasks it is also checked with
	 * isExchange2007Id to decide whether the request treats it as a folder id or a folder name.
	 */
	private String folderName;

	public EwsTaskClient(String baseUrl, String serverUrl, String username,
			String password, String domain, boolean useSSL, String mailbox, String folderName) {
		super(baseUrl, serverUrl, username, password, domain, useSSL, mailbox);
		this.folderName = folderName;

	}

	/**
	 * Returns the ids that parseItemId extracts from a 200 response; a null from parseItemId
	 * becomes InternalException, and any other status becomes ExchangeGeneralException with the
	 * body.
	 */
	public String[] createTask(EWSTaskDTO taskDTO)
	throws ExchangeGeneralException {
		HttpClient client = null;
		PostMethod post = null;
		try {
			String serviceUrl = baseUrl + "ews/Exchange.asmx";
			client = ExchangeEWSUtils.getEWSFolder(serviceUrl, exchangeHost, domain, mailboxName, folderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			post = new PostMethod(serviceUrl);
			post.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			String reqBody = null;

			// The boolean passed to requestBuilder tells it whether folderName is a folder id
			// (true) or a plain name (false).
			if (!ExchangeEWSUtils.isExchange2007Id(folderName)) {
				reqBody = requestBuilder.createTask(taskDTO, folderName, false);
			} else {
				AppLogger.getLogger().debug("The folder name: " + folderName + " is Id");
				reqBody = requestBuilder.createTask(taskDTO, folderName, true);
			}

			post.setRequestBody(reqBody);
			// The status code is read only after executeMethod returns, so it reflects this
			// request.
			client.executeMethod(post);
			int status = post.getStatusCode();
			if (status == HttpStatus.SC_OK) {
				String response = post.getResponseBodyAsString();
				AppLogger.getLogger().debug(response);
				// A 200 response whose body has no Items element still counts as failure, since
				// parseItemId returning null is turned into an exception.
				String[] ids = parseItemId(response);

				if (ids == null) {
					throw new InternalException("task creation failed");
				}

				return ids;
			} else {
				AppLogger.getLogger().error("status: " + status);
				String response = post.getResponseBodyAsString();
				AppLogger.getLogger().error(response);
				throw new ExchangeGeneralException(response);
			}

		} catch (IOException x) {
			// Covers IOExceptions from client setup, sending and reading the body; the message
			// keeps only the host, not the original exception.
			throw new ExchangeConnectionException("can't connect to: "
					+ exchangeHost);
		}

	}

	/**
	 * The request body is built from the DTO alone, so folderName matters here only for the client
	 * setup; a null from parseItemId becomes InternalException.
	 */
	public String[] updateTask(EWSTaskDTO taskDTO)
	throws ExchangeGeneralException {
		HttpClient client = null;
		PostMethod post = null;
		

		try {
			String serviceUrl = baseUrl + "ews/Exchange.asmx";
			client = ExchangeEWSUtils.getEWSFolder(serviceUrl, exchangeHost, domain, mailboxName, folderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			post = new PostMethod(serviceUrl);
			post.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			String reqBody = requestBuilder.updateTask(taskDTO);
			post.setRequestBody(reqBody);
			client.executeMethod(post);
			int status = post.getStatusCode();
			if (status == HttpStatus.SC_OK) {
				String response = post.getResponseBodyAsString();
				AppLogger.getLogger().debug(response);
				String[] ids = parseItemId(response);
				if (ids == null) {
					throw new InternalException("update task failed");
				}

				return ids;
			} else {
				AppLogger.getLogger().error("status: " + status);
				String response = post.getResponseBodyAsString();
				AppLogger.getLogger().error(response);
				throw new ExchangeGeneralException(response);
			}

		} catch (IOException x) {
			throw new ExchangeConnectionException("can't connect to: "
					+ exchangeHost);
		}
	}

	/**
	 * Returns a raw ArrayList of EWSTaskDTO; a null from parseTasks, meaning the response had no
	 * Items element, is reported as InternalException with the full response text.
	 */
	public ArrayList findTasks(EWSSearchExpression searchExpr, EWSSorter sorter)
	throws ExchangeGeneralException {
		HttpClient httpClient = null;
		PostMethod post = null;
		
		try {
			String serviceEndPoint = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(serviceEndPoint, exchangeHost, domain, mailboxName, folderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			post = new PostMethod(serviceEndPoint);
			post.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			String reqBody = null;
			boolean isId = false;

			// isId starts false and becomes true only when folderName looks like an id, then goes
			// to findItemsInFolderWithQuery along with the search and sort.
			if (!ExchangeEWSUtils.isExchange2007Id(folderName)) {
				reqBody = requestBuilder.findItemsInFolderWithQuery(folderName, isId, searchExpr, sorter);
			} else {
				isId = true;
				AppLogger.getLogger().debug("_calendarFolderName: " + folderName + " is Id");
				reqBody = requestBuilder.findItemsInFolderWithQuery(folderName, isId, searchExpr, sorter);
			}

			post.setRequestBody(reqBody);
			httpClient.executeMethod(post);

			int status = post.getStatusCode();
			if (status == HttpStatus.SC_OK) {
				String response = post.getResponseBodyAsString();
				AppLogger.getLogger().debug(response);
				ArrayList tasks = parseTasks(response);

				if (tasks == null) {
					throw new InternalException(response);
				} else {
					return tasks;
				}
			} else {
				String response = post.getResponseBodyAsString();
				AppLogger.getLogger().error(response);
				throw new ExchangeGeneralException(response);
			}
		} catch (IOException x) {
			throw new ExchangeConnectionException("can't connect to: "
					+ exchangeHost);
		}
	}

	/**
	 * Fetches one item by id and change key; a null parse result raises ExchangeGeneralException
	 * and an empty list raises ItemNotFoundException, so a normal return always carries a task.
	 */
	public EWSTaskDTO getTask(String taskId, String changeKey)
	throws ExchangeGeneralException {
		HttpClient httpClient = null;
		PostMethod post = null;
		ArrayList tasks;
		
		try {
			String serviceEndPoint = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(serviceEndPoint, exchangeHost, domain, mailboxName, folderName, userName, password, useSSL, useProxy, useNtlm, proxyHost, mailDomain);
			post = new PostMethod(serviceEndPoint);
			post.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			String reqBody = requestBuilder.getItemWithChangeKey(taskId, changeKey);
			post.setRequestBody(reqBody);
			httpClient.executeMethod(post);
			int status = post.getStatusCode();
			if (status == HttpStatus.SC_OK) {
				String response = post.getResponseBodyAsString();
				AppLogger.getLogger().debug(response);
				tasks = parseTasks(response);

				if (tasks == null) {
					throw new ExchangeGeneralException(response);
				} else if (tasks.size() == 0) {
					throw new ItemNotFoundException(response);
				}
			} else {
				String response = post.getResponseBodyAsString();
				AppLogger.getLogger().error(response);
				throw new ExchangeGeneralException(response);
			}

		} catch (IOException x) {
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}

		// Only the first parsed task is returned; any further tasks in the list are ignored.
		if (tasks.size() > 0) {
			return (EWSTaskDTO) tasks.get(0);
		} else {
			return null;
		}
	}

	/**
	 * This functions parsed the tasks contained in a response.
	 * 
	 * 
	 * @param response
	 *            String
	 * @return ArrayList
	 */
	private ArrayList parseTasks(String response) {
		Element root = XmlUtils.parseXml(response);
		// Looks for t:Items first and then m:Items.
		Node items = XmlUtils.findNode(root, "t:Items");

		if (items == null) items = XmlUtils.findNode(root, "m:Items");

		if (items != null) {
			ArrayList tasks = new ArrayList();

			// Each child node of the Items element is turned into one EWSTaskDTO, filled from a
			// name-to-value map of its own children.
			NodeList taskList = items.getChildNodes();
			AppLogger.getLogger().debug(
					"number of tasks: " + taskList.getLength());

			for (int i = 0; i < taskList.getLength(); i++) {
				EWSTaskDTO taskDTO = new EWSTaskDTO();
				NodeList taskChilds = taskList.item(i).getChildNodes();
				HashMap taskProps = new HashMap();

				for (int j = 0; j < taskChilds.getLength(); j++) {
					Node taskChild = taskChilds.item(j);

					if (taskChild.getNodeName().equals("t:ItemId")) {
						// Assumes ChangeKey is at attribute index 0 and Id at index 1, and that
						// each attribute's toString has the form name="value".
						String itemId = taskChild.getAttributes().item(1).toString();
						String changeKey = taskChild.getAttributes().item(0).toString();
						AppLogger.getLogger().debug(itemId);
						AppLogger.getLogger().debug(changeKey);

						// strip the attribute name and quotes from "Id=..." and "ChangeKey=..."
						itemId = itemId.substring(4, itemId.length() - 1);
						// For example, ChangeKey="XYZ" has an 11-character prefix, so
						// substring(11, length - 1) gives XYZ; likewise Id="ABC" with a
						// 4-character prefix gives ABC.
						changeKey = changeKey.substring(11, changeKey.length() - 1);
						taskProps.put("Id", itemId);
						taskProps.put("ChangeKey", changeKey);
					}

					// Categories are stored as serialized XML under a separate key because the
					// generic put below stores only the text content under "t:Categories".
					if(taskChild.getNodeName().equals("t:Body"))
						taskProps.put("t:Body", taskChild.getTextContent());
					if(taskChild.getNodeName().equals("t:Categories"))
						taskProps.put("t:CategoriesStr", XmlUtils.nodeToString(taskChild));

					if(taskChild.getNodeName().equals("t:Attachments"))
					{

						// Attachments go straight onto the DTO as parsed attachment objects rather
						// than through the property map.
						taskDTO.setAttachments(ExchangeEWSUtils.getAttachmentDTOArrayFromXML(taskChild.getChildNodes()));
					}
					// Every child, ItemId and Body included, is also stored under its node name
					// with its text content; if a name repeats, the later child overwrites the
					// earlier value.
					taskProps.put(taskChild.getNodeName(), taskChild.getTextContent());
				}

				
				// Runs only after all children are read, so the map holds every property before
				// the DTO is filled.
				populateTask(taskProps, taskDTO);
				tasks.add(taskDTO);
			}

			return tasks;
		} else {
			// Both branches return null, so callers see the same null for ErrorItemNotFound and
			// for any other response code.
			Node nResponse = XmlUtils.findNode(root, "m:ResponseCode");
			if (nResponse.getTextContent().equals("ErrorItemNotFound")) return null;
			else return null;
		}
	}

	/**
	 * Copies only the keys present in the map onto the DTO, so absent elements leave the DTO's
	 * defaults; the date fields are converted from their text with ExchangeEWSUtils.getDateEWS.
	 */
	void populateTask(HashMap taskProps, EWSTaskDTO taskDTO) {
		if(taskProps.get("Id")!=null)
			taskDTO.setId(taskProps.get("Id").toString());
		
		if(taskProps.get("ChangeKey")!=null)
			taskDTO.setChangeKey(taskProps.get("ChangeKey").toString());
		
		if(taskProps.get("t:Sensitivity")!=null)
			taskDTO.setSensitivity(taskProps.get("t:Sensitivity").toString());
		if(taskProps.get("t:DueDate")!=null)
			taskDTO.setDueDate(ExchangeEWSUtils.getDateEWS(taskProps.get("t:DueDate").toString()));
		if(taskProps.get("t:StartDate")!=null)
			taskDTO.setStartDate(ExchangeEWSUtils.getDateEWS(taskProps.get("t:StartDate").toString()));
		if(taskProps.get("t:DateTimeCreated")!=null)
			taskDTO.setCreationDate(ExchangeEWSUtils.getDateEWS(taskProps.get("t:DateTimeCreated").toString()));
		if(taskProps.get("t:ReminderDueBy")!=null)
			taskDTO.setReminderDueBy(ExchangeEWSUtils.getDateEWS(taskProps.get("t:ReminderDueBy").toString()));
		if(taskProps.get("t:Subject")!=null)
			taskDTO.setSubject(taskProps.get("t:Subject").toString());
		if(taskProps.get("t:Importance")!=null)
			taskDTO.setImportance(taskProps.get("t:Importance").toString());
		if(taskProps.get("t:Status")!=null)
			taskDTO.setStatus(taskProps.get("t:Status").toString());
		if(taskProps.get("t:PercentComplete")!=null)
			taskDTO.setPercentComplete(taskProps.get("t:PercentComplete").toString());
		// Body and categories are set independently, each only when its own key is present.
		if(taskProps.get("t:Body")!=null || taskProps.get("t:CategoriesStr")!=null)
		{
			if(taskProps.get("t:Body")!=null)
				taskDTO.setBody(taskProps.get("t:Body").toString());
			if(taskProps.get("t:CategoriesStr")!=null)
				taskDTO.setCategoriesStr(taskProps.get("t:CategoriesStr").toString());
		}
	}
}
