package jec.exchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;

import cache.ExchangeConnection;
import jec.ExchangeGeneralException;
import jec.dto.AttachmentDTO;
import jec.dto.AttachmentInfoDTO;
import jec.dto.FolderDTO;
import jec.framework.exchange.webdav.DeleteMethod;
import jec.framework.exchange.webdav.GetAttachmentsMethod;
import jec.framework.exchange.webdav.MkColMethod;
import jec.framework.exchange.webdav.MoveMethod;
import jec.framework.exchange.webdav.PropPatchMethod;
import jec.framework.util.ExchangeUtil;
import jec.httpclient.Cookie;
import jec.httpclient.HttpClient;
import jec.httpclient.HttpException;
import jec.httpclient.HttpRecoverableException;
import jec.httpclient.URIException;
import jec.httpclient.methods.GetMethod;
import jec.httpclient.methods.PostMethod;
import jec.httpclient.util.URIUtil;
import jec.utils.AddressUtils;
import jec.utils.AppLogger;

import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.methods.SearchMethod;

/**
 * Connects to an Exchange mailbox over WebDAV, using the HTTPClient
 * classes.
 */
public class ExchangeConnector2 {

	private String serviceName = "BaseHandler";
	private String baseUrl = null;
	private String prefix = null;
	private String mailbox = null;
	private String signature = null;
	private String userName = null;
	private String password = null;
	private boolean useSsl = false;
	private String domain = null;
	private String authPath = "/exchweb/bin/auth/owaauth.dll";
	private boolean useFba = false;
	private boolean useCookieAuth = false;

	/**
	 * Constructor
	 * 
	 * @param baseUrl
	 * @param prefix
	 * @param mailbox
	 * @param userName
	 * @param password
	 * @param useSsl
	 */
	public ExchangeConnector2(String baseUrl, String prefix, String mailbox, String userName, String password,
			boolean useSsl) {
		this.baseUrl = baseUrl;
		this.prefix = prefix;
		this.mailbox = mailbox;
		this.userName = userName;
		this.password = password;
		this.useSsl = useSsl;

		AppLogger.getLogger().debug("============== Connector information ======================");
		AppLogger.getLogger().debug("base URL: " + this.baseUrl);
		AppLogger.getLogger().debug("userName: " + this.userName);
		AppLogger.getLogger().debug("password: " + "XXXXXXXX");
		AppLogger.getLogger().debug("prefix: " + this.prefix);
		AppLogger.getLogger().debug("mailbox: " + this.mailbox);
		AppLogger.getLogger().debug("useSSL: " + useSsl);
		AppLogger.getLogger().debug("===========================================================");

	}

	/**
	 * Gets list of all folders and its information from the mailbox.
	 * 
	 * @throws ExchangeGeneralException
	 */
	public ArrayList getAllFolders() throws ExchangeGeneralException {

			String strUrl = "";
			if (prefix != null && prefix.length() > 0) {
				strUrl += prefix + "/";
			}
			strUrl = baseUrl + strUrl + mailbox;
			// Every whitespace character, not only spaces, becomes "%20", so tabs and newlines are
			// replaced too.
			strUrl = strUrl.replaceAll("\\s", "%20");
			return getFolders(strUrl);
	}

	/**
	 * Gets the list of folders directly below the given folder URL and their
	 * information.
	 * 
	 * @throws ExchangeGeneralException
	 */
	public ArrayList getFolders(String fpath) throws ExchangeGeneralException {
		String methodName = "getAllFolders";
		HttpClient wdc = null;
		ExchangeConnection wrFolder = null;
		ArrayList folders = new ArrayList();
		SearchMethod searchFolderProperty = null;

		try {
			AppLogger.getLogger().info("======== get folders info start =========");
			AppLogger.getLogger().info("_url: " + baseUrl);
			AppLogger.getLogger().info("_prefix: " + prefix);
			AppLogger.getLogger().info("_mailbox: " + mailbox);
			AppLogger.getLogger().info("_username: " + userName);
			AppLogger.getLogger().info("_useSSL: " + useSsl);
			AppLogger.getLogger().info("======== get folders info end   =========");

			wrFolder = ExchangeUtil.openWebdavResource(baseUrl, prefix, mailbox, "", userName, password, useSsl, useFba,
					useCookieAuth, authPath, domain);

			AppLogger.getLogger().info("got wrFolder");

			wdc = wrFolder.getHttpClient();

			String sQueryBegin = "<?xml version=\"1.0\"?>"
					+ "<D:searchrequest xmlns:D = \"DAV:\" xmlns:e = \"http://schemas.microsoft.com/exchange/\">"
					+ "<D:sql>SELECT" +
					" \"DAV:id\"" + ",\"DAV:displayname\"" + ",\"DAV:contentclass\"" + ",\"DAV:href\"" + ",\"DAV:hassubs\""
					+ " FROM scope('shallow traversal of " + "\"" + fpath + "\"" + "') WHERE " + " (\"DAV:ishidden\" = FALSE)"
					+ "AND (\"DAV:isfolder\" = TRUE)" + " ORDER BY " + " \"DAV:displayname\" ASC";

			String sQueryEnd = "</D:sql>" + "</D:searchrequest>";
			String sQuery = sQueryBegin + sQueryEnd;

			AppLogger.getLogger().debug("sQuery: " + sQuery);
			AppLogger.getLogger().info("folderUrl: " + fpath);
			searchFolderProperty = new SearchMethod(fpath, sQuery);

			ExchangeUtil.handleStatusCode(wdc.executeMethod(searchFolderProperty), null);

			Enumeration e = searchFolderProperty.getAllResponseURLs();
			// getAllResponseURLs may yield null, in which case the loop does not run and an empty
			// list is returned.
			while (e != null && e.hasMoreElements()) {
				String hrefResponse = (String) e.nextElement();
				FolderDTO fInfo = new FolderDTO();

				Enumeration props = searchFolderProperty.getResponseProperties(hrefResponse);
				while (props.hasMoreElements()) {
					Property tempProp = (Property) props.nextElement();
					// The query asks for DAV: properties, but the names compared here use the "a:"
					// prefix that appears in the returned XML. A response with a different prefix
					// would leave these fields unset, while the URL is still filled in.
					if (tempProp.getName().equals("a:id")) {
						fInfo.setId(tempProp.getPropertyAsString());
					} else if (tempProp.getName().equals("a:displayname")) {
						fInfo.setName(tempProp.getPropertyAsString());
					} else if (tempProp.getName().equals("a:contentclass")) {
						fInfo.setType(tempProp.getPropertyAsString());
					}
				}

				// The folder URL is always the response href, whatever properties were matched
				// above.
				fInfo.setUrl(hrefResponse);
				folders.add(fInfo);

			}

			// The connection is closed only on the success path. If an exception is thrown
			// earlier, the catch blocks do not close it.
			wrFolder.close();
		} catch (URIException uriEx) {
			// A URIException is passed to the redirect resolver instead of being rethrown. If that
			// returns normally, the method goes on to return whatever folders were collected so
			// far, possibly an empty list.
			ExchangeUtil.resolveRedirectUrl(uriEx, null);
		} catch (IOException ioEx) {
			throw new ExchangeGeneralException(serviceName + "." + methodName + ioEx.getMessage());
		}

		return folders;
	}

	/**
	 * Creates folder to mailbox.
	 * 
	 * @param folderUrl
	 *            -- URL of the folder to create
	 * @param folderType
	 *            -- 0 for a mail folder, 1 for a calendar folder, 2 for a task
	 *            folder
	 * @return an empty list
	 * @throws ExchangeGeneralException
	 */
	public ArrayList createFolder(String folderUrl, int folderType) throws ExchangeGeneralException {
		String methodName = "createFolder";
		HttpClient wdc = null;
		ExchangeConnection wrFolder = null;
		MkColMethod mkCol = null;
		PropPatchMethod ppMethod = null;
		ArrayList result = new ArrayList();

		try {
			AppLogger.getLogger().info("======== create folder info start =========");
			AppLogger.getLogger().info("_url: " + baseUrl);
			AppLogger.getLogger().info("_prefix: " + prefix);
			AppLogger.getLogger().info("_mailbox: " + mailbox);
			AppLogger.getLogger().info("_username: " + userName);
			AppLogger.getLogger().info("_useSSL: " + useSsl);
			AppLogger.getLogger().info("folder URL: " + folderUrl);
			AppLogger.getLogger().info("folder Type: " + folderType);
			AppLogger.getLogger().info("======== create folder info end   =========");

			wrFolder = ExchangeUtil.openWebdavResource(baseUrl, prefix, mailbox, "", userName, password, useSsl, useFba,
					useCookieAuth, authPath, domain);

			AppLogger.getLogger().info("got wrFolder");

			wdc = wrFolder.getHttpClient();
			AppLogger.getLogger().info("folderUrl: " + folderUrl);

			// MKCOL CALL
			mkCol = new MkColMethod(folderUrl);
			// MKCOL must succeed before PROPPATCH, because the properties are set on the folder
			// that MKCOL has just created. handleStatusCode decides whether a bad status stops the
			// method before the patch is sent.
			ExchangeUtil.handleStatusCode(wdc.executeMethod(mkCol), null);

			// PROPPATCH CALL
			ppMethod = new PropPatchMethod(folderUrl);
			// Any folderType other than 0, 1 or 2 adds no properties, so the PROPPATCH is sent
			// with an empty set and the folder keeps the server's default class.
			if (folderType == 0) {
				ppMethod
						.addProperty("<ex:outlookfolderclass>IPF.Note</ex:outlookfolderclass>");
				ppMethod
						.addProperty("<D:contentclass>urn:content-classes:mailfolder</D:contentclass>");
			}
			if (folderType == 1) {
				ppMethod
						.addProperty("<ex:outlookfolderclass>IPF.Appointment</ex:outlookfolderclass>");
				ppMethod
						.addProperty("<D:contentclass>urn:content-classes:calendarfolder</D:contentclass>");
			}
			if (folderType == 2) {
				ppMethod.addProperty("<ex:outlookfolderclass>IPF.Task</ex:outlookfolderclass>");
				ppMethod
						.addProperty("<D:contentclass>urn:content-classes:taskfolder</D:contentclass>");
			}

			ExchangeUtil.handleStatusCode(wdc.executeMethod(ppMethod), null);

			wrFolder.close();
		} catch (URIException uriEx) {
			ExchangeUtil.resolveRedirectUrl(uriEx, null);
		} catch (IOException ioEx) {
			throw new ExchangeGeneralException(serviceName + "." + methodName + ioEx.getMessage());
		}

		// This list is never filled in; callers always receive an empty list.
		return result;
	}

	/**
	 * Gets attachment bytes and other required information to create an email
	 * object.
	 * 
	 * @throws ExchangeGeneralException
	 */
	public AttachmentDTO[] getAttachmentData(String uidURL) throws ExchangeGeneralException {
		String methodName = "getAttachments";
		HttpClient wdc = null;
		ExchangeConnection wrFolder = null;
		AttachmentInfoDTO[] attachArray = null;
		AttachmentDTO[] attachDataArray = null;
		try {
			AppLogger.getLogger().info("======== get attachments info start =========");
			AppLogger.getLogger().info("methodName: " + methodName);
			AppLogger.getLogger().info("_url: " + baseUrl);
			AppLogger.getLogger().info("_prefix: " + prefix);
			AppLogger.getLogger().info("_mailbox: " + mailbox);
			AppLogger.getLogger().info("_username: " + userName);
			AppLogger.getLogger().info("_useSSL: " + useSsl);
			AppLogger.getLogger().info("item URL: " + uidURL);
			AppLogger.getLogger().info("======== get attachments info end   =========");

			wrFolder = ExchangeUtil.openWebdavResource(baseUrl, prefix, mailbox, "", userName, password, useSsl, useFba,
					useCookieAuth, authPath, domain);

			AppLogger.getLogger().info("got wrFolder");

			wdc = wrFolder.getHttpClient();
			// GET ATTACHMENTS INFO ONLY CALL
			uidURL = ExchangeUtil.normalizeUrl(uidURL);
			AppLogger.getLogger().debug("itemUtl after encoding: " + uidURL);

			GetAttachmentsMethod attachments = new GetAttachmentsMethod(uidURL);
			// The status of this call is not checked here, unlike the search and MKCOL calls. The
			// result array comes straight from the method object, and its length sizes the data
			// array below.
			wdc.executeMethod(attachments);
			attachArray = attachments.getAttachments();
			// There is one output slot per attachment in the same order, so index i in both
			// arrays refers to the same attachment.
			attachDataArray = new AttachmentDTO[attachArray.length];

			// GET ATTACHMENTS CALL
			for (int i = 0; i < attachArray.length; i++) {
				String path = attachArray[i].getPath();
				// The attachment path is decoded first and then re-encoded, so a path that arrives
				// already percent-encoded is not encoded twice. For example, "a%20b.txt" decodes
				// to "a b.txt" and encodes back to "a%20b.txt" rather than "a%2520b.txt".
				String pathDecoded = URIUtil.decode(path);

				String pathEncoded = URIUtil.encodePath(pathDecoded);
				GetMethod get = new GetMethod(pathEncoded);
				String sessionId = null;

				// pass the session id cookie along with the request
				HttpClient http = wrFolder.getHttpClient();
				// The sessionid cookie is forwarded wherever it stands among the client's cookies; a
				// client with none (as under basic authentication) sends the GET without it.
				for (Cookie cookie : http.getState().getCookies()) {
					if (cookie.getName().equals("sessionid")) {
						sessionId = cookie.getValue();
						get.setRequestHeader("Cookie", "sessionid=" + sessionId);
					}
				}

				// An error status throws, so no error page is stored as the attachment bytes.
				ExchangeUtil.handleStatusCode(http.executeMethod(get), pathEncoded);

				// get byte data from server
				AttachmentDTO attachData = new AttachmentDTO();
				attachData.setName(attachArray[i].getName());
				attachData.setPath(attachArray[i].getPath());
				attachData.setByteData(get.getResponseBody());
				attachDataArray[i] = attachData;
			}

			wrFolder.close();
		} catch (URIException uriEx) {
			AppLogger.getLogger().error(uriEx.getMessage(), uriEx);
		} catch (IOException ioEx) {
			throw new ExchangeGeneralException(serviceName + "." + methodName + ioEx.getMessage());
		}

		return attachDataArray;
	}

	/**
	 * Gets attachment information (File name and it's path on the server).
	 * 
	 * @throws ExchangeGeneralException
	 */
	public AttachmentInfoDTO[] getAttachmentInfos(String uidURL) throws ExchangeGeneralException {
		String methodName = "getAttachments";
		HttpClient wdc = null;
		ExchangeConnection wrFolder = null;
		AttachmentInfoDTO[] attachArray = null;
		try {
			AppLogger.getLogger().info("======== get attachments info start =========");
			AppLogger.getLogger().info("methodName: " + methodName);
			AppLogger.getLogger().info("_url: " + baseUrl);
			AppLogger.getLogger().info("_prefix: " + prefix);
			AppLogger.getLogger().info("_mailbox: " + mailbox);
			AppLogger.getLogger().info("_username: " + userName);
			AppLogger.getLogger().info("_useSSL: " + useSsl);
			AppLogger.getLogger().info("item URL: " + uidURL);
			AppLogger.getLogger().info("======== get attachments info end   =========");

			wrFolder = ExchangeUtil.openWebdavResource(baseUrl, prefix, mailbox, "", userName, password, useSsl, useFba,
					useCookieAuth, authPath, domain);

			AppLogger.getLogger().info("got wrFolder");

			wdc = wrFolder.getHttpClient();
			// GET ATTACHMENTS INFO ONLY CALL
			uidURL = ExchangeUtil.normalizeUrl(uidURL);
			AppLogger.getLogger().debug("itemUtl after encoding: " + uidURL);
			GetAttachmentsMethod attachments = new GetAttachmentsMethod(uidURL);
			wdc.executeMethod(attachments);
			attachArray = attachments.getAttachments();
			wrFolder.close();
		} catch (URIException uriEx) {
			AppLogger.getLogger().error(uriEx.getMessage(), uriEx);
		} catch (IOException ioEx) {
			throw new ExchangeGeneralException(serviceName + "." + methodName + ioEx.getMessage());
		}
		return attachArray;
	}

	/**
	 * Sets the domain put before the user name in the forms-based login of this connection
	 * @param domain
	 */
	public void setAuthSuffix(String domain) {
		this.domain = domain;
	}

	/**
	 * Sets authentication servlet path for this connection
	 * @param authPath
	 */
	public void setAuthPath(String authPath) {
		this.authPath = authPath;
	}

	/**
	 * Sets useFba for this connection
	 * @param useFba
	 */
	public void setUseFba(boolean useFba) {
		this.useFba = useFba;
	}

	/**
	 * Sets useCookieAuth for this connection
	 * @param useCookieAuth
	 */
	public void setUseCookieAuth(boolean useCookieAuth) {
		this.useCookieAuth = useCookieAuth;
	}

	/**
	 * Sets the signature of the user.
	 * 
	 * @param sig
	 *            - Signature or footer of the user.
	 * @throws ExchangeGeneralException
	 */
	public void setSignature(String sig) throws ExchangeGeneralException {
		String setSignatureCommand = "Cmd=options&http%3A%2F%2Fschemas.microsoft.com%2Fexchange%2Fautoaddsignature=1&enableautosignature=on&http%3A%2F%2Fschemas.microsoft.com%2Fexchange%2Fsignaturetext="
				+ encodeFormValue(sig) + "&dlsignaturemodified=1";
		setOptions(setSignatureCommand);
	}

	/**
	 * Sets the Out of office message of the user.
	 * 
	 * @param mes
	 *            - OOO message of the user.
	 * @throws ExchangeGeneralException
	 */
	public void setOutOfOffice(String mes) throws ExchangeGeneralException {
		String setOutOfOfficeCommand = "Cmd=options&OofState=1&OofReply=" + encodeFormValue(mes);
		setOptions(setOutOfOfficeCommand);
	}

	/**
	 * Encodes a value for use in an application/x-www-form-urlencoded body.
	 */
	private static String encodeFormValue(String value) throws ExchangeGeneralException {
		try {
			// String.valueOf turns null into "null" rather than failing. UTF-8 is always
			// available, so the catch block is not expected to run.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ExchangeGeneralException(e.getMessage());
		}
	}

	/**
	 * Sets the options of the user's mailbox.
	 * 
	 * @param option
	 *            - Option to set.
	 * @throws ExchangeGeneralException
	 */
	public void setOptions(String option) throws ExchangeGeneralException {
		String methodName = "setOptions";
		HttpClient wdc = null;
		ExchangeConnection wrFolder = null;
		String path = null, sessionId = null;

		try {
			AppLogger.getLogger().info("======== setOptions info start =========");
			AppLogger.getLogger().info("methodName: " + methodName);
			AppLogger.getLogger().info("_url: " + baseUrl);
			AppLogger.getLogger().info("_prefix: " + prefix);
			AppLogger.getLogger().info("_mailbox: " + mailbox);
			AppLogger.getLogger().info("_username: " + userName);
			AppLogger.getLogger().info("_useSSL: " + useSsl);
			AppLogger.getLogger().info("_useFba: " + useFba);
			AppLogger.getLogger().info("======== setOptions info end   =========");

			wrFolder = ExchangeUtil.openWebdavResource(baseUrl, prefix, mailbox, "", userName, password, useSsl, useFba,
					useCookieAuth, authPath, domain);

			AppLogger.getLogger().info("got wrFolder");

			// This path is relative to the host and is built from prefix and mailbox without
			// checking them for null or empty. A null prefix produces "/null/…", and an empty
			// prefix produces "//mailbox/".
			path = "/" + prefix + "/" + mailbox + "/";
			wdc = wrFolder.getHttpClient();
			PostMethod post = new PostMethod(path);

			{
				post.addRequestHeader("Keep-Alive", "300");
				post.addRequestHeader("Connection", "keep-alive");
				post.addRequestHeader("Accept-Language", "en-us");
			}
			// the options are posted as a form
			post.setRequestHeader("Content-type", "application/x-www-form-urlencoded");

			// The body is sent exactly as given; callers must URL-encode any values, as
			// setSignature and setOutOfOffice do.
			post.setRequestBody(option);

			sessionId = null;
			if (useFba) {
				// As with attachments, the sessionid cookie is looked for among all the client's
				// cookies. The session header is added only under forms-based auth; otherwise the
				// form goes out with whatever credentials the client already holds.
				for (Cookie cookie : wdc.getState().getCookies()) {
					if (cookie.getName().equals("sessionid")) {
						sessionId = cookie.getValue();
						post.setRequestHeader("Cookie", "sessionid=" + sessionId);
					}
				}
			}
			wdc.executeMethod(post);
			wrFolder.close();
		} catch (URIException uriEx) {
			AppLogger.getLogger().error(uriEx.getMessage(), uriEx);
		} catch (IOException ioEx) {
			throw new ExchangeGeneralException(serviceName + "." + methodName + ioEx.getMessage());
		}
	}

	/**
	 * Moves the item to the given folder of the mailbox.
	 * 
	 * @param itemLocationURL
	 * @param destFolderName
	 * @return the new location of the item
	 * @throws ExchangeGeneralException
	 */
	public String moveItem(String itemLocationURL, String destFolderName) throws ExchangeGeneralException {
		String user = mailbox;
		ExchangeConnection wConn = null;
		String movedLocation = null;

		try {
			wConn = ExchangeUtil.openWebdavResource(baseUrl, prefix, user, "", userName, password, useSsl, useFba,
					useCookieAuth, authPath, domain);
		} catch (ExchangeGeneralException e) {
			// A failed connection is logged and reaches the caller.
			AppLogger.getLogger().error(e.getMessage(), e);
			throw e;
		}

		try {
			// The full destination URL ends with a slash, while the relative one does not. Both
			// are built by concatenating baseUrl and prefix directly, so baseUrl is expected to
			// end with "/".
			String destLocationFull = baseUrl + prefix + "/" + user + "/" + ExchangeUtil.normalizeUrl(destFolderName) + "/";
			String destLocationRelative = "/" + prefix + "/" + user + "/" + ExchangeUtil.normalizeUrl(destFolderName);
			MoveMethod mmethod = new MoveMethod(destLocationRelative, ExchangeUtil.normalizeUrl(itemLocationURL),
					destLocationFull);
			wConn.getHttpClient().executeMethod(mmethod);
			int statusCode = mmethod.getStatusCode();
			AppLogger.getLogger().debug("Status code: " + statusCode);
			// This runs only after the move has executed. If handleStatusCode throws an
			// IOException, the catch block below logs it and it reaches the caller.
			ExchangeUtil.handleStatusCode(statusCode, null);
			movedLocation = mmethod.getLocation();

		} catch (HttpRecoverableException e2) {
			AppLogger.getLogger().warn(e2.getMessage());
			throw new ExchangeGeneralException(serviceName + ".readItem " + e2.getMessage(), e2);
		} catch (HttpException e2) {
			AppLogger.getLogger().error(e2.getMessage(), e2);
			throw new ExchangeGeneralException(serviceName + ".readItem " + e2.getMessage(), e2);
		} catch (IOException e2) {
			// getMessage may return null, which would throw a NullPointerException from inside
			// this catch block.
			if (e2.getMessage().equals("ParseResponseTimeOut")) {
				AppLogger.getLogger().warn("No Exchange response for delete action.");
			} else {
				AppLogger.getLogger().error(e2.getMessage(), e2);
				throw new ExchangeGeneralException(serviceName + ".readItem " + e2.getMessage(), e2);
			}
		} finally {
			ExchangeUtil.closeConnection(wConn);
		}

		return movedLocation;
	}

	/**
	 * Marks the item at the given location as read.
	 * 
	 * @param itemLocationURL
	 * @throws ExchangeGeneralException
	 */
	public void updateItem(String itemLocationURL) throws ExchangeGeneralException {
		ExchangeConnection wConn = ExchangeUtil.openWebdavResource(baseUrl, prefix, mailbox, "", userName, password,
				useSsl, useFba, useCookieAuth, authPath, domain);
		try {
			PropPatchMethod ppMethod = new PropPatchMethod(ExchangeUtil.normalizeUrl(itemLocationURL));
			ppMethod.addProperty("read", "1", "m", "urn:schemas:httpmail:");
			ExchangeUtil.handleStatusCode(wConn.getHttpClient().executeMethod(ppMethod), null);
			wConn.close();
		} catch (IOException ioEx) {
			throw new ExchangeGeneralException(serviceName + ".updateItem" + ioEx.getMessage());
		}
	}

	/**
	 * Deletes the item at the given location.
	 * 
	 * @param itemLocationURL
	 * @throws ExchangeGeneralException
	 */
	public void deleteItem(String itemLocationURL) throws ExchangeGeneralException {
		String user = mailbox;
		ExchangeConnection wConn = null;

		try {
			wConn = ExchangeUtil.openWebdavResource(baseUrl, prefix, user, "", userName, password, useSsl, useFba,
					useCookieAuth, authPath, domain);
		} catch (ExchangeGeneralException e) {
			AppLogger.getLogger().error(e.getMessage(), e);
			throw e;
		}

		AppLogger.getLogger().debug("itemLocationURL: " + itemLocationURL);
		String urlEnc = ExchangeUtil.normalizeUrl(itemLocationURL);
		AppLogger.getLogger().debug("urlEnc: " + urlEnc);

		try {
			DeleteMethod dm = new DeleteMethod(urlEnc);
			wConn.getHttpClient().executeMethod(dm);

			int statusCode = dm.getStatusCode();
			AppLogger.getLogger().debug("Delete Status code: " + statusCode);
			ExchangeUtil.handleStatusCode(statusCode, null);

		} catch (HttpRecoverableException e2) {
			AppLogger.getLogger().warn(e2.getMessage());
			throw new ExchangeGeneralException(serviceName + ".deleteItem " + e2.getMessage(), e2);
		} catch (HttpException e2) {
			AppLogger.getLogger().error(e2.getMessage(), e2);
			throw new ExchangeGeneralException(serviceName + ".deleteItem " + e2.getMessage(), e2);
		} catch (IOException e2) {
			// Here a timeout while parsing the response is treated as a warning, not an error,
			// because the delete may already have taken effect; any other failure reaches the caller.
			if (e2.getMessage().equals("ParseResponseTimeOut")) {
				AppLogger.getLogger().warn("No Exchange response for delete action.");
			} else {
				AppLogger.getLogger().error(e2.getMessage(), e2);
				throw new ExchangeGeneralException(serviceName + ".deleteItem " + e2.getMessage(), e2);
			}
		} finally {
			ExchangeUtil.closeConnection(wConn);
		}
	}
}
