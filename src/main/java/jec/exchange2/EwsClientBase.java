/*
 * Sends Exchange Web Services SOAP requests over HTTP POST and turns the XML replies into ids,
 * folder lists, attachments and property values. Most public operations follow the same path. Each
 * appends ews/Exchange.asmx to baseUrl and gets an HttpClient from ExchangeEWSUtils.getEWSFolder
 * with the stored connection settings. The shared EwsRequestBuilder writes the body, the code
 * posts it and checks for HTTP 200, and a parse helper slices ids or values out of the reply. The
 * builder's impersonation state is shared by every request: the constructor clears the
 * impersonated address for a user's own mailbox, and setMailDomain fills it in otherwise, so
 * setSharedMailbox and setMailboxSharingType only matter when called before setMailDomain.
 * IOExceptions surface as ExchangeConnectionException, while other failures are logged and either
 * rethrown as ExchangeGeneralException or, in getSp1Id and getAttachment, turned into a null
 * result.
 */
package jec.exchange2;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import jec.ExchangeConnectionException;
import jec.ExchangeGeneralException;
import jec.InternalException;
import jec.dto.AttachmentDTO;
import jec.dto.AttachmentInfoDTO;
import jec.dto.EWSFolderDTO;
import jec.framework.util.ExchangeEWSUtils;
import jec.framework.util.XmlUtils;
import jec.httpclient3.HttpClient;
import jec.httpclient3.HttpStatus;
import jec.httpclient3.methods.PostMethod;
import jec.utils.AppLogger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class which populates and sends HTTP requests to the Exchange Server
 */
public class EwsClientBase
{
	protected String baseUrl;
	protected String exchangeHost;
	protected String userName;
	protected String password;
	protected String domain;
	protected boolean useSSL;
	/**
	 * Target mailbox; compared with userName to decide whether impersonation is set up, and joined
	 * with mailDomain as name@domain. It must be non-null because the constructor calls equals on
	 * it.
	 */
	protected String mailboxName;

	/**
	 * Both default to false; together with proxyHost they are handed unchanged to
	 * ExchangeEWSUtils.getEWSFolder on every request, so a change applies from the next call on.
	 */
	protected boolean useNtlm = false;
	protected boolean useProxy = false;
	protected String proxyHost = null;
	/**
	 * Stays null until setMailDomain runs; it is passed to getEWSFolder and used after the @ in
	 * impersonated addresses.
	 */
	protected String mailDomain = null;

	/**
	 * When set, replaces the mailboxName@mailDomain address that setMailDomain would otherwise
	 * impersonate; it reaches the builder only through setMailDomain.
	 */
	private String sharedMailbox = null;
	/**
	 * Passed to the builder as the mailbox type; a value of 0 or below makes setMailDomain skip
	 * impersonation altogether.
	 */
	private int mailboxSharingType = 1;

	/**
	 * One builder serves all requests, so the impersonation state set by the constructor and
	 * setMailDomain shapes every SOAP body built afterward.
	 */
	protected EwsRequestBuilder requestBuilder = null;

	/**
	 * Stores the connection settings and logs them with the password masked; no server contact
	 * happens here, since each request gets its client later.
	 */
	public EwsClientBase(String baseUrl, String exchangeHost, String userName, String password, String domain, boolean useSSL, String mailboxName)
	{
		this.baseUrl = baseUrl;
		this.exchangeHost = exchangeHost;
		this.userName = userName;
		this.password = password;
		this.domain = domain;
		this.useSSL = useSSL;
		this.mailboxName = mailboxName;
		AppLogger.getLogger().debug("======== Connector Information ==========");
		AppLogger.getLogger().debug("exchangeHost: " + exchangeHost);
		AppLogger.getLogger().debug("userName: " + this.userName);
		AppLogger.getLogger().debug("password: " + "XXXXXXXX");
		AppLogger.getLogger().debug("useSSL: " + this.useSSL);
		AppLogger.getLogger().debug("mailboxName: " + this.mailboxName);
		AppLogger.getLogger().debug("=========================================");

		// init request builder
		requestBuilder = new EwsRequestBuilder();
		// For a user's own mailbox no impersonated address goes into requests; otherwise the
		// address is left for setMailDomain to set.
		if (this.mailboxName.equals(this.userName))
		{
			requestBuilder.setImpersonatedAddress(null);
		}
	}

	/**
	 * Set the mail domain. It will also set format in which mailbox is impersonated in the SOAP call.<br>
	 * Format of impersonated mailbox "user.name@mail.domain.com".
	 * <ul>
	 * <li/>mailDomain = "mail.domain.com"
	 */
	public void setMailDomain(String mailDomain)
	{
		this.mailDomain = mailDomain;

		// Impersonation is configured only when the target mailbox differs from the login user and
		// the sharing type is positive; in every other case only the domain is stored.
		if (!mailboxName.equals(userName))
		{
			if (mailboxSharingType > 0)
			{
				requestBuilder.setMailboxType(mailboxSharingType);
				AppLogger.getLogger().debug("mailboxSharingType: " + mailboxSharingType);

				if (sharedMailbox == null)
				{
					String mailboxAddress = mailboxName + "@" + this.mailDomain;
					AppLogger.getLogger().debug("Setting SharedMailbox: " + mailboxAddress);
					requestBuilder.setImpersonatedAddress(mailboxAddress);
				}
				else
				{
					AppLogger.getLogger().debug("Setting SharedMailbox: " + sharedMailbox);
					requestBuilder.setImpersonatedAddress(sharedMailbox);
				}
			}
		}
	}

	/**
	 * Takes effect on the next request, because every call passes useNtlm to getEWSFolder when it
	 * obtains its client.
	 */
	public void setUseNtlm(boolean useNtlm)
	{
		this.useNtlm = useNtlm;
	}

	/**
	 * Delete item
	 * 
	 * @param itemId
	 * @param changeKey
	 * @param deleteType
	 * @param sendMeetingCancellations
	 * @param affectedTaskOccurrences
	 * @throws ExchangeGeneralException
	 */
	public void deleteItem(String itemId, String changeKey, String deleteType, String sendMeetingCancellations, String affectedTaskOccurrences) throws ExchangeGeneralException
	{
		HttpClient httpClient = null;

		try
		{
			// The URL is rebuilt and getEWSFolder called again on each request, with an empty
			// string for its folder argument.
			String url = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, "", userName, password, useSSL, useProxy, useNtlm, proxyHost,
					mailDomain);
			PostMethod httpMethod = new PostMethod(url);
			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			httpMethod.setRequestBody(requestBuilder.deleteItem(itemId, changeKey, deleteType, sendMeetingCancellations, affectedTaskOccurrences));
			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();
			// A non-200 status and other non-IO failures reach the caller as an
			// ExchangeGeneralException.
			if (status != HttpStatus.SC_OK)
			{
				AppLogger.getLogger().error("status: " + status);
				throw new ExchangeGeneralException("status: " + status);
			}
			else
			{
				// On success the reply is only logged; no new id or change key is returned to the
				// caller.
				String strResponse = httpMethod.getResponseBodyAsString();
				AppLogger.getLogger().debug(strResponse);
			}
		}
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		catch (ExchangeGeneralException e)
		{
			// Rethrown as is, so the status failure above is not logged and wrapped a second time
			// by the generic handler below.
			throw e;
		}
		catch (Exception e)
		{
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage(), e);
		}
	}

	/**
	 * Retrieve the SP1 id for the item with passed id
	 * 
	 * @param id
	 */
	public String getSp1Id(String id) throws ExchangeGeneralException
	{
		HttpClient httpClient = null;
		String spId = null;

		try
		{
			String url = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, "", userName, password, useSSL, useProxy, useNtlm, proxyHost,
					mailDomain);
			PostMethod httpMethod = new PostMethod(url);
			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			// Built from mailboxName and mailDomain directly, so a sharedMailbox value plays no
			// part here; without a setMailDomain call the text after @ is the word null.
			String impAddr = mailboxName + "@" + mailDomain;
			httpMethod.setRequestBody(requestBuilder.convertItemId(id, impAddr));
			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();
			// Unlike deleteItem, a non-200 status is only logged and the method returns null.
			if (status != HttpStatus.SC_OK)
			{
				AppLogger.getLogger().error("status: " + status);
			}
			else
			{
				String strResponse = httpMethod.getResponseBodyAsString();
				spId = ExchangeEWSUtils.getSP1IdFromXML(strResponse);
			}
		}
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		catch (Exception e)
		{
			// Parse and other non-IO failures are logged and swallowed, so a null result also
			// covers an unreadable reply.
			AppLogger.getLogger().error(e.getMessage(), e);
		}
		return spId;
	}

	/**
	 * Fetches one attachment by id and returns it parsed, or null when the status is not 200 or
	 * anything other than an IOException fails. Trace: if parseAttachment returns null, the
	 * dto.getName() debug call throws a NullPointerException, the generic handler logs it and null
	 * is returned.
	 */
	public AttachmentDTO getAttachment(String attachmentId) throws ExchangeGeneralException
	{
		HttpClient httpClient = null;
		AttachmentDTO dto = null;

		try
		{
			String url = baseUrl + "ews/Exchange.asmx";

			httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, "", userName, password, useSSL, useProxy, useNtlm, proxyHost,
					mailDomain);
			PostMethod httpMethod = new PostMethod(url);
			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			httpMethod.setRequestBody(requestBuilder.getAttachment(attachmentId));
			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();

			if (status != HttpStatus.SC_OK)
			{
				AppLogger.getLogger().error("status: " + status);
			}
			else
			{
				String strResponse = httpMethod.getResponseBodyAsString();
				AppLogger.getLogger().debug(strResponse);

				// parse response
				dto = parseAttachment(strResponse);

				AppLogger.getLogger().debug("got full attachment: " + dto.getName());
			}
		}
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		catch (Exception e)
		{
			AppLogger.getLogger().error(e.getMessage(), e);
		}

		return dto;
	}

	/**
	 * Locates m:Attachments in the GetAttachment reply and converts its children with
	 * ExchangeEWSUtils; only the first entry is returned, and null when the array is null or
	 * empty. The cast needs that entry to be an AttachmentDTO.
	 */
	AttachmentDTO parseAttachment(String strResponse)
	{
		AttachmentDTO ret = null;

		Element doc = XmlUtils.parseXml(strResponse);
		Node root = XmlUtils.findNode(doc, "m:Attachments");
		NodeList fds = root.getChildNodes();
		AttachmentInfoDTO[] arr = ExchangeEWSUtils.getAttachmentDTOArrayFromXML(fds);
		if ((arr != null) && (arr.length > 0))
		{
			ret = (AttachmentDTO) arr[0]; // take the first attachment
		}

		return ret;
	}

	/**
	 * Deep listing below the distinguished folder root, so the whole tree comes back in one
	 * request.
	 */
	public ArrayList getRootFolders() throws ExchangeGeneralException
	{
		return findFolders("root", false, true);
	}

	/**
	 * Treats the parent as a distinguished name rather than an Exchange 2007 id; deep picks Deep
	 * or Shallow traversal.
	 */
	public ArrayList getFolders(String parentDistinguishedId, boolean deep) throws ExchangeGeneralException
	{
		return findFolders(parentDistinguishedId, false, deep);
	}

	/**
	 * Despite the name, traversal still follows deep; what sets it apart from getFolders is that
	 * parentId is passed as an Exchange 2007 id.
	 */
	public ArrayList getDeepFolders(String parentId, boolean deep) throws ExchangeGeneralException
	{
		return findFolders(parentId, true, deep);
	}

	/**
	 * Returns the raw XML reply without parsing. A non-200 status throws with the status code
	 * after logging the body, and since the generic handler below catches that too, the caller
	 * receives a new ExchangeGeneralException with the same message.
	 */
	public String findPublicFolders() throws ExchangeGeneralException
	{
		HttpClient httpClient = null;
		String strResponse = null;

		try
		{
			String url = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, "", userName, password, useSSL, useProxy, useNtlm, proxyHost,
					mailDomain);
			PostMethod httpMethod = new PostMethod(url);

			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			httpMethod.setRequestBody(requestBuilder.findPublicFolders());

			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();
			if (status != HttpStatus.SC_OK)
			{
				strResponse = httpMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(strResponse);
				throw(new ExchangeGeneralException("status: " + status));
			}

			strResponse = httpMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(strResponse);
		}
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		catch (Exception e)
		{
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage());
		}

		return strResponse;
	}

	/**
	 * Find folder ids in the folder id
	 * 
	 * @param parentDistinguishedId
	 * @param isExchange2007Id
	 * @param deep
	 * @throws ExchangeGeneralException
	 */
	public ArrayList findFolders(String parentDistinguishedId, boolean isExchange2007Id, boolean deep) throws ExchangeGeneralException
	{
		HttpClient httpClient = null;
		String strResponse = null;

		try
		{
			String url = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, "", userName, password, useSSL, useProxy, useNtlm, proxyHost,
					mailDomain);
			PostMethod httpMethod = new PostMethod(url);

			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			// true gives Deep, which covers all descendants, and false gives Shallow, which covers
			// direct children only.
			String traversal = "Deep";
			if (!deep)
			{
				traversal = "Shallow";
			}
			httpMethod.setRequestBody(requestBuilder.findFolders(parentDistinguishedId, isExchange2007Id, traversal));

			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();
			if (status != HttpStatus.SC_OK)
			{
				strResponse = httpMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(strResponse);
				throw(new ExchangeGeneralException("status: " + status));
			}

			strResponse = httpMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(strResponse);

			// parse response
			return parseFolders(strResponse);
		}
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		catch (Exception e)
		{
			// Catches the status exception thrown above as well as parse errors from parseFolders,
			// logs them and rethrows ExchangeGeneralException keeping only the message.
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage());
		}
	}

	/**
	 * Adds all given attachments to the parent item in one request and returns the pair from
	 * parseAttachmentId, index 0 being the value read as id and index 1 as change key.
	 */
	public String[] createAttachments(String parentItemId, String parentItemChangeKey, AttachmentDTO[] att) throws ExchangeGeneralException
	{
		HttpClient httpClient = null;
		String strResponse = null;

		try
		{
			String url = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, "", userName, password, useSSL, useProxy, useNtlm, proxyHost,
					mailDomain);
			PostMethod httpMethod = new PostMethod(url);

			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			httpMethod.setRequestBody(requestBuilder.createAttachments(parentItemId, parentItemChangeKey, att));

			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();
			if (status != HttpStatus.SC_OK)
			{
				strResponse = httpMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(strResponse);
				throw(new ExchangeGeneralException("status: " + status));
			}

			strResponse = httpMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(strResponse);

			// parse response
			return parseAttachmentId(strResponse);
		}
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		catch (Exception e)
		{
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage());
		}
	}

	/**
	 * Send the item, saving a copy in the given folder if any
	 * 
	 * @param idAndChangeKey
	 * @param saveToFolderId
	 * @param folderIdIsFolderId
	 * @throws ExchangeGeneralException
	 */
	public void sendItem(String[] idAndChangeKey, String saveToFolderId, boolean folderIdIsFolderId) throws ExchangeGeneralException
	{
		HttpClient httpClient = null;
		String strResponse = null;

		try
		{
			String url = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, "", userName, password, useSSL, useProxy, useNtlm, proxyHost,
					mailDomain);
			PostMethod httpMethod = new PostMethod(url);

			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			httpMethod.setRequestBody(requestBuilder.sendItem(idAndChangeKey, saveToFolderId, folderIdIsFolderId));

			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();
			if (status != HttpStatus.SC_OK)
			{
				strResponse = httpMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(strResponse);
				throw(new ExchangeGeneralException("status: " + status));
			}

			// Success is judged by the HTTP status alone; the body is only logged and nothing is
			// returned.
			strResponse = httpMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(strResponse);

			return;
		}
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		catch (Exception e)
		{
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage());
		}
	}

	/**
	 * Reads the first t:ItemId and returns {id, changeKey} by slicing the text form of its
	 * attributes. Example: an attribute rendered as Id="abc" (8 characters) gives substring(4, 7)
	 * = abc, and ChangeKey="xyz" (15 characters) gives substring(11, 14) = xyz. The fixed offsets
	 * hold only when the attribute names and positions match those two forms.
	 */
	protected String[] parseItemId(String strResponse)
	{
		String id = null;
		String changeKey = null;
		String tmp1 = null;
		String tmp2 = null;

		Element root = XmlUtils.parseXml(strResponse);
		Node itemIdNode = XmlUtils.findNode(root, "t:ItemId");
		// Returns null when there is no t:ItemId or it has fewer than two attributes; callers such
		// as deleteItemFields treat null as a failed update.
		if ((itemIdNode == null) || (itemIdNode.getAttributes() == null) || (itemIdNode.getAttributes().item(1) == null))
		{
			return null;
		}

		tmp1 = itemIdNode.getAttributes().item(1).toString(); // should be the id, but may be the changeKey, depending on XML element order
		tmp2 = itemIdNode.getAttributes().item(0).toString();

		AppLogger.getLogger().debug(tmp1);
		AppLogger.getLogger().debug(tmp2);

		// strip the attribute name and the quotes
		id = tmp1.substring(4, tmp1.length() - 1);
		changeKey = tmp2.substring(11, tmp2.length() - 1);

		AppLogger.getLogger().debug(id);
		AppLogger.getLogger().debug(changeKey);

		String[] arr = new String[2];
		arr[0] = id;
		arr[1] = changeKey;

		return arr;
	}

	/**
	 * Turns a FindFolder reply into EWSFolderDTO objects, one per child of t:Folders, reading each
	 * folder's child elements by position rather than by name.
	 */
	private ArrayList parseFolders(String strResponse)
	{
		Element doc = XmlUtils.parseXml(strResponse);
		Node root = XmlUtils.findNode(doc, "t:Folders");
		NodeList fds = root.getChildNodes();

		AppLogger.getLogger().debug("number of folders: " + fds.getLength());
		ArrayList arr = new ArrayList();
		EWSFolderDTO dto = null;
		String id = null;
		String changeKey = null;

		for (int i = 0; i < fds.getLength(); i++)
		{
			// Positions count element children only; whitespace text nodes between elements would
			// shift every index read below.
			NodeList vals = fds.item(i).getChildNodes();
			dto = new EWSFolderDTO();

			// Position 0 must be the folder id element with at least two attributes, cut with the
			// same 4 and 11 character offsets as parseItemId. Position 1 is never read.
			Node folderIdNode = vals.item(0);
			String tmp1 = folderIdNode.getAttributes().item(1).toString(); // should be the id, but may be the changeKey, depending on XML element order
			String tmp2 = folderIdNode.getAttributes().item(0).toString();

			// strip the attribute name and the quotes
			id = tmp1.substring(4, tmp1.length() - 1);
			changeKey = tmp2.substring(11, tmp2.length() - 1);

			AppLogger.getLogger().debug("id: " + id + "changeKey: " + changeKey);
			dto.setId(id);
			dto.setChangeKey(changeKey);

			int offset = 0;

			// Position 2 decides the layout: t:DisplayName means no folder class, otherwise it
			// holds the class and each later field moves one place right. Example with a class:
			// display name at 3, total at 4, child count at 5, unread at 6; without it, 2, 3, 4
			// and 5. Fewer than three children makes item(2) null and this call throw.
			String nodeName = vals.item(2).getNodeName();

			if (nodeName.equals("t:DisplayName"))
			{
				AppLogger.getLogger().debug("no FolderClass");
			}
			else
			{
				Node folderClassNode = vals.item(2);

				if (folderClassNode != null)
				{
					dto.setFolderClass(folderClassNode.getTextContent());
				}
				offset = 1;
			}

			// NodeList.item returns null past the end, so missing trailing fields are skipped
			// instead of failing.
			Node displayNameNode = vals.item(2 + offset);
			if (displayNameNode != null)
			{
				dto.setDisplayName(displayNameNode.getTextContent());
			}

			Node totalCountNode = vals.item(3 + offset);

			if (totalCountNode != null)
			{
				String st = totalCountNode.getTextContent();

				// A non-numeric count is logged and that field is left unset; the folder is still
				// added to the result.
				try
				{
					dto.setTotalCount(Integer.parseInt(st));
				}
				catch (NumberFormatException e)
				{
					AppLogger.getLogger().warn("failed to parse totalCount: " + st);
				}
			}
			Node childFolderCountNode = vals.item(4 + offset);

			if (childFolderCountNode != null)
			{
				String st = childFolderCountNode.getTextContent();
				try
				{
					dto.setChildFolderCount(Integer.parseInt(st));
				}
				catch (NumberFormatException e)
				{
					AppLogger.getLogger().warn("failed to parse childFolderCount: " + st);
				}
			}
			Node unreadCountNode = vals.item(5 + offset);

			if (unreadCountNode != null)
			{
				String st = unreadCountNode.getTextContent();
				try
				{
					dto.setUnreadCount(Integer.parseInt(st));
				}
				catch (NumberFormatException e)
				{
					AppLogger.getLogger().warn("failed to parse unreadCount: " + st);
				}
			}
			arr.add(dto);
		}
		return arr;
	}

	public String getSharedMailbox()
	{
		return sharedMailbox;
	}

	/**
	 * Only stored here; it reaches the request builder when setMailDomain runs afterward, and has
	 * no effect when mailboxName equals userName.
	 */
	public void setSharedMailbox(String sharedMailbox)
	{
		this.sharedMailbox = sharedMailbox;
	}

	/**
	 * Same ordering rule as setSharedMailbox: it must precede setMailDomain to reach the builder,
	 * and a value of 0 or below makes setMailDomain leave impersonation as the constructor left
	 * it.
	 */
	public void setMailboxSharingType(int mailboxSharingType)
	{
		this.mailboxSharingType = mailboxSharingType;
	}

	/**
	 * Reads the first t:AttachmentId and slices attributes 2 and 1 with offsets 12 and 19, so it
	 * needs at least three attributes. Example: a 16-character attribute text gives substring(12,
	 * 15), the three characters between the quotes. Fewer attributes make item(2) null and the
	 * call throw, which createAttachments reports as ExchangeGeneralException.
	 */
	protected String[] parseAttachmentId(String strResponse)
	{
		String id = null;
		String changeKey = null;
		String tmp1 = null;
		String tmp2 = null;

		Element root = XmlUtils.parseXml(strResponse);
		Node attachmentIdNode = XmlUtils.findNode(root, "t:AttachmentId");
		tmp1 = attachmentIdNode.getAttributes().item(2).toString(); // should be the id, but may be the changeKey, depending on XML element order
		tmp2 = attachmentIdNode.getAttributes().item(1).toString();

		AppLogger.getLogger().debug(tmp1);
		AppLogger.getLogger().debug(tmp2);

		id = tmp1.substring(12, tmp1.length() - 1);
		changeKey = tmp2.substring(19, tmp2.length() - 1);

		AppLogger.getLogger().debug(id);
		AppLogger.getLogger().debug(changeKey);

		String[] arr = new String[2];
		arr[0] = id;
		arr[1] = changeKey;

		return arr;
	}

	/**
	 * Applies parseItemId's logic to the first t:FolderId, returning null when it is absent or has
	 * fewer than two attributes; createFolder hands that null straight to its caller.
	 */
	protected String[] parseFolderId(String strResponse)
	{
		String id = null;
		String changeKey = null;
		String tmp1 = null;
		String tmp2 = null;

		Element root = XmlUtils.parseXml(strResponse);
		Node folderIdNode = XmlUtils.findNode(root, "t:FolderId");

		if ((folderIdNode == null) || (folderIdNode.getAttributes() == null) || (folderIdNode.getAttributes().item(1) == null))
		{
			return null;
		}

		tmp1 = folderIdNode.getAttributes().item(1).toString(); // should be the id, but may be the changeKey, depending on XML element order
		tmp2 = folderIdNode.getAttributes().item(0).toString();

		AppLogger.getLogger().debug(tmp1);
		AppLogger.getLogger().debug(tmp2);

		// strip the attribute name and the quotes
		id = tmp1.substring(4, tmp1.length() - 1);
		changeKey = tmp2.substring(11, tmp2.length() - 1);

		AppLogger.getLogger().debug(id);
		AppLogger.getLogger().debug(changeKey);

		String[] arr = new String[2];
		arr[0] = id;
		arr[1] = changeKey;

		return arr;
	}

	/**
	 * Run the passed in script using HTTP POST
	 */
	public String runPsbScript(String scriptNameOrFileLoc, String boxIP, int port, boolean isScriptName, int readTimeout) throws ExchangeGeneralException
	{
		HttpClient httpClient = null;
		String strResponse = null;
		String script = null;

		try
		{
			String url = "http://" + boxIP + ":" + port + "/psb/run_script";
			httpClient = new HttpClient();
			PostMethod httpMethod = new PostMethod(url);

			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");

			// A value starting with c:/, d:/, e:/, /, ../ or ./ is read as a file path; anything
			// else, such as echo hi, is sent as the script body itself. Paths with backslashes or
			// other drive letters fall into the second case.
			if ((scriptNameOrFileLoc.startsWith("c:/")) || (scriptNameOrFileLoc.startsWith("d:/")) || (scriptNameOrFileLoc.startsWith("e:/"))
					|| (scriptNameOrFileLoc.startsWith("/")) || (scriptNameOrFileLoc.startsWith("../")) || (scriptNameOrFileLoc.startsWith("./"))
					|| (scriptNameOrFileLoc.startsWith("/")))
			{
				// recognized as pathway
				FileInputStream fis = new FileInputStream(scriptNameOrFileLoc);
				// Reads as many bytes as available() reports, in a single read, and decodes them
				// with the platform default charset.
				byte[] bytes = new byte[fis.available()];
				fis.read(bytes);
				script = new String(bytes);
				AppLogger.getLogger().info("recognized " + scriptNameOrFileLoc + " as a file location.");
			}
			else
			{
				// otherwise we have file contents or a script- that gets passed in directly
				script = scriptNameOrFileLoc;
				AppLogger.getLogger().info("recognized " + scriptNameOrFileLoc + " as a script String.");
			}

			// readTimeout is in milliseconds, matching the unit given in the IOException message
			// below.
			httpClient.setTimeout(readTimeout);
			httpMethod.setRequestBody(script);
			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();
			if (status != HttpStatus.SC_OK)
			{
				strResponse = httpMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(strResponse);
				throw(new ExchangeGeneralException("status: " + status));
			}

			strResponse = httpMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(strResponse);
			return strResponse;
		}
		catch (IOException e)
		{
			// Every IOException lands here and is reported with this timeout text, including a
			// FileNotFoundException from opening the script file.
			throw new ExchangeConnectionException("Timeout " + boxIP + " failed to respond after: " + readTimeout + " (ms)");
		}
		catch (Exception e)
		{
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage());
		}
	}

	/**
	 * Fetches one extended property of an item and returns the text of the first t:Value in the
	 * reply, or null when there is none.
	 */
	public String getPropertyValue(String itemId, String propertyName, String propertyType) throws ExchangeGeneralException
	{
		HttpClient httpClient = null;
		String strResponse = null;

		try
		{
			String url = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, "", userName, password, useSSL, useProxy, useNtlm, proxyHost,
					mailDomain);
			PostMethod httpMethod = new PostMethod(url);
			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			httpMethod.setRequestBody(requestBuilder.getItemExtendedProperty(itemId, propertyName, propertyType));
			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();
			if (status != HttpStatus.SC_OK)
			{
				strResponse = httpMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(strResponse);
				throw(new ExchangeGeneralException("status: " + status));
			}

			strResponse = httpMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(strResponse);

			return parseValue(strResponse);
		}
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		catch (Exception e)
		{
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage());
		}

	}

	private String parseValue(String strResponse)
	{
		String ret = null;
		Element root = XmlUtils.parseXml(strResponse);
		Node valNode = XmlUtils.findNode(root, "t:Value");
		if (valNode != null)
		{
			ret = valNode.getTextContent();
		}

		return ret;
	}

	/**
	 * Writes value into the named extended property of the item and returns its {id, changeKey} as
	 * parsed by parseItemId.
	 */
	public String[] setExtendedProperty(String itemId, String changeKey, String elementName, String propertyName, String propertyType, String value)
			throws ExchangeGeneralException
	{
		HttpClient httpClient = null;
		String strResponse = null;
		String[] retArr = null;

		try
		{
			String url = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, "", userName, password, useSSL, useProxy, useNtlm, proxyHost,
					mailDomain);
			PostMethod httpMethod = new PostMethod(url);

			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");

			String requestStr = requestBuilder.setExtendedProperty(itemId, changeKey, elementName, propertyName, propertyType, value);
			httpMethod.setRequestBody(requestStr);
			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();
			if (status != HttpStatus.SC_OK)
			{
				strResponse = httpMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(strResponse);
				throw(new ExchangeGeneralException("status: " + status));
			}

			strResponse = httpMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(strResponse);

			// May return null when the response has no usable t:ItemId; unlike deleteItemFields, this
			// is not treated as an error.
			retArr = parseItemId(strResponse);
		}
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		catch (Exception e)
		{
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage());
		}

		return retArr;
	}

	/**
	 * Creates the folder under the parent given by name or id and returns the new folder's ID
	 * 
	 * @param parentFolderId
	 * @return String[]
	 */
	public String[] createFolder(String parentFolderId, String folderName, String folderClass) throws ExchangeGeneralException
	{
		HttpClient httpClient = null;
		String strResponse = null;
		String[] retArr = null;

		try
		{
			String url = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, "", userName, password, useSSL, useProxy, useNtlm, proxyHost,
					mailDomain);
			PostMethod httpMethod = new PostMethod(url);

			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			String requestStr = null;

			// isExchange2007Id decides whether parentFolderId is sent as an id or as a
			// distinguished name; the two branches differ only in that flag.
			if (!ExchangeEWSUtils.isExchange2007Id(parentFolderId))
			{
				// the name is not an Exchange 2007 id
				requestStr = requestBuilder.createFolder(parentFolderId, false, folderClass, folderName);
			}
			else
			{
				AppLogger.getLogger().debug("The folder name: " + parentFolderId + " is Id");
				requestStr = requestBuilder.createFolder(parentFolderId, true, folderClass, folderName);
			}
			httpMethod.setRequestBody(requestStr);
			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();
			if (status != HttpStatus.SC_OK)
			{
				strResponse = httpMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(strResponse);
				throw(new ExchangeGeneralException("status: " + status));
			}

			strResponse = httpMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(strResponse);

			// Returns {id, changeKey} of the new folder, or null when the reply has no usable
			// t:FolderId.
			retArr = parseFolderId(strResponse);
		}
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		catch (Exception e)
		{
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage());
		}

		return retArr;
	}

	/**
	 * Moves the item to the folder given by id or distinguished name.
	 * 
	 * @param toFolderId
	 * @param itemId
	 * @param changeKey
	 */
	public void moveItem(String toFolderId, String itemId, String changeKey) throws ExchangeGeneralException
	{
		HttpClient httpClient = null;
		String strResponse = null;

		try
		{
			String url = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, "", userName, password, useSSL, useProxy, useNtlm, proxyHost,
					mailDomain);
			PostMethod httpMethod = new PostMethod(url);

			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			String requestStr = null;

			// toFolderId may be an Exchange 2007 id or a plain name, and the flag passed to the
			// builder tells which.
			if (!ExchangeEWSUtils.isExchange2007Id(toFolderId))
			{
				// the folder name is not an Exchange 2007 id
				requestStr = requestBuilder.moveItem(toFolderId, false, itemId, changeKey);
			}
			else
			{
				AppLogger.getLogger().debug("The folder name: " + toFolderId + " is Id");
				requestStr = requestBuilder.moveItem(toFolderId, true, itemId, changeKey);
			}
			httpMethod.setRequestBody(requestStr);
			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();
			if (status != HttpStatus.SC_OK)
			{
				strResponse = httpMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(strResponse);
				throw(new ExchangeGeneralException("status: " + status));
			}

			// The reply is only logged; the moved item's new id is not returned to the caller.
			strResponse = httpMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(strResponse);

		}
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		catch (Exception e)
		{
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage());
		}
	}

	/**
	 * Removes the fields described by fieldsXml from the item and returns its {id, changeKey} from
	 * the reply, so the change key must be current for the update to succeed on the server.
	 */
	public String[] deleteItemFields(String itemId, String changeKey, String fieldsXml) throws ExchangeGeneralException
	{
		HttpClient httpClient = null;
		String strResponse = null;
		String[] data = null;

		try
		{
			String url = baseUrl + "ews/Exchange.asmx";
			httpClient = ExchangeEWSUtils.getEWSFolder(url, exchangeHost, domain, mailboxName, "", userName, password, useSSL, useProxy, useNtlm, proxyHost,
					mailDomain);
			PostMethod httpMethod = new PostMethod(url);

			httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
			String requestStr = null;

			requestStr = requestBuilder.deleteItemFields(itemId, changeKey, fieldsXml);
			httpMethod.setRequestBody(requestStr);
			httpClient.executeMethod(httpMethod);

			int status = httpMethod.getStatusCode();
			if (status != HttpStatus.SC_OK)
			{
				AppLogger.getLogger().error("status: " + status);
				strResponse = httpMethod.getResponseBodyAsString();
				AppLogger.getLogger().error(strResponse);
				// Here the exception message is the response body instead of status: N, so the
				// caller sees the server's reply text.
				throw new ExchangeGeneralException (strResponse);
			}

			strResponse = httpMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(strResponse);

			data = parseItemId(strResponse);

			if (data == null)
			{
				// A null result from parseItemId becomes an error with this message whatever kind
				// of item was updated.
				throw new InternalException("contact update failed");
			}
		}
		catch (IOException e)
		{
			throw new ExchangeConnectionException("can't connect to: " + exchangeHost);
		}
		catch (Exception e)
		{
			// The status failure and the null-result failure above both pass through here and
			// reach the caller as ExchangeGeneralException carrying only their message.
			AppLogger.getLogger().error(e.getMessage(), e);
			throw new ExchangeGeneralException(e.getMessage());
		}

		return data;
	}
}
