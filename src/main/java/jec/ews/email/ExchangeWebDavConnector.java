/*
 * Reads, creates, sends, moves and deletes email items in one mailbox folder over Exchange WebDAV,
 * building each request URL from the url, prefix, mailbox and folder fields. Each operation opens
 * its own connection through ExchangeUtil.openWebdavResource with the stored credentials and auth
 * flags, runs SEARCH, property, PROPPATCH, PUT, MOVE or DELETE requests, and closes the
 * connection. Listing methods send one SEARCH, filter its responses, request a fixed property set
 * per item via addRequestedProperties and turn it into an ExchangeEmailDTO through
 * toExchangeEmailDTO. The setters only change fields, and each operation reads those fields when
 * it runs, so options must be set before the call they should affect. listEmailsFromHost,
 * fetchEmailByUrl and moveEmail with useFetcher hand the work to ExchangeEmailFetcher.
 */
package jec.ews.email;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import jec.ExchangeGeneralException;
import jec.InternalException;
import jec.dto.AttachmentDTO;
import jec.dto.EmailAddressDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.SortOrder;
import jec.framework.exchange.webdav.DeleteMethod;
import jec.framework.exchange.webdav.MoveMethod;
import jec.framework.exchange.webdav.MoveSubmissionMethod;
import jec.framework.exchange.webdav.PropPatchMethod;
import jec.framework.util.ExchangeUtil;
import jec.httpclient.HttpClient;
import jec.httpclient.HttpException;
import jec.httpclient.HttpRecoverableException;
import jec.httpclient.HttpStatus;
import jec.httpclient.URIException;
import jec.httpclient.methods.GetMethod;
import jec.httpclient.methods.PutMethod;
import jec.utils.AddressUtils;
import jec.utils.AppLogger;
import jec.utils.DateConverter;
import cache.ExchangeConnection;

import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.methods.SearchMethod;

/**
 * Email operations on an Exchange mailbox done through the Exchange WebDAV
 * API.
 */

public class ExchangeWebDavConnector {

	/**
	 * Timeout and poll interval given to every MoveMethod built in deleteEmail and moveEmail; with
	 * no setters here they stay at 2 seconds and 50 ms.
	 */
	private int moveTimeoutSeconds = 2;
	private int movePollIntervalMs = 50;
	/**
	 * Joined to prefix with no separator (url + prefix + "/" + mailbox), so any slash between host
	 * part and prefix has to come from this value.
	 */
	private String url;
	/**
	 * Most methods insert it unconditionally; createOrUpdateEmail and sendEmail drop it and its
	 * slash when it is null or empty.
	 */
	private String prefix;
	private String mailbox;
	/**
	 * The folder every operation reads from, writes to or moves out of, whatever its name.
	 */
	private String inboxFolderName;
	private String userName;
	/**
	 * Forwarded to openWebdavResource and ExchangeEmailFetcher; the debug logs print a mask in its
	 * place.
	 */
	private String password;
	private boolean useSsl;
	/**
	 * When true, listing and lookup methods also GET the raw message and store it with
	 * setEmailStr.
	 */
	private boolean _fetchFullEmail = false;
	private String customUrl;
	/**
	 * Set through setAuthCookie and passed to openWebdavResource; logs show a mask when it is
	 * non-null. listEmailsFromHost and moveEmail take a domain parameter that hides this field
	 * inside them.
	 */
	private String domain = null;
	/**
	 * Default forms-login path, forwarded to openWebdavResource on every connection open.
	 */
	private String owaAuthPath = "/exchweb/bin/auth/owaauth.dll";
	/**
	 * Both auth flags only reach openWebdavResource, which decides how to log in from them.
	 */
	private boolean _useBasicAuth = false;
	/**
	 * When true, getEmailsInRange adds a read=False condition to its query.
	 */
	private boolean _unreadOnly = false;
	private boolean _useFormAuth = false;
	/**
	 * In deleteEmail and moveEmail, true selects the MOVE branch even for another user's mailbox
	 * and turns off the DELETE retry after a 401.
	 */
	protected boolean hardDelete = false;
	/**
	 * Move target of deleteEmail; moveEmail compares its normalized form with the destination to
	 * decide whether a move counts as a delete.
	 */
	private String deletedItemsFolder = "Deleted Items";

	public String getDeletedItemsFolder() {
		return deletedItemsFolder;
	}

	public void setDeletedItemsFolder(String deletedItemsFolder) {
		this.deletedItemsFolder = deletedItemsFolder;
	}

	public boolean getHardDelete() {
		return hardDelete;
	}

	public void setHardDelete(boolean hardDelete) {
		this.hardDelete = hardDelete;
	}

	/**
	 * Stores the connection settings; auth flags stay false, domain null and the folder for
	 * deletions "Deleted Items" until their setters run.
	 */
	public ExchangeWebDavConnector(String url, String prefix, String mailbox,
			String inboxFolderName, String userName, String password,
			boolean useSsl) {
		super();
		this.url = url;
		this.prefix = prefix;
		this.mailbox = mailbox;
		this.inboxFolderName = inboxFolderName;
		this.userName = userName;
		this.password = password;
		this.useSsl = useSsl;
	}

	/**
	 * Leaves every connection field null; only options backed by a setter can be filled in
	 * afterwards.
	 */
	public ExchangeWebDavConnector() {
	}

	/**
	 * Fetch messages only with specified sender and recipient from a particular
	 * date
	 * 
	 * @param date
	 *            from which emails needs to be fetched
	 * @param from
	 *            HashSet of addresses which should be included in fetch. null
	 *            means no filter.
	 * @param recipient
	 *            HashSet of addresses which should be included in fetch. null
	 *            means no filter.
	 * @param numEmails
	 *            0 or less to get unlimited amount of emails, any positive int
	 *            will limit the result
	 * 
	 * @return a list of ExchangeEmailDTO objects
	 * @throws ExchangeGeneralException
	 */

	public ArrayList getEmailsSince(Date date, HashSet from, HashSet recipient,
			int numEmails) throws ExchangeGeneralException {

		// Passes start and end as -1 and no order, subject or end date. With numEmails 10 the
		// Range header becomes "rows=0-9", since firstRow is max(-1, 0) = 0; with numEmails 0 no
		// Range header is sent.
		return getEmailsInRange(date, null, from, recipient, null, -1, -1,
				numEmails, null, null);
	}

	/**
	 * Uses exchangeHost and the domain parameter instead of the url and domain fields, logs the
	 * settings with the password masked, and returns whatever ExchangeEmailFetcher.fetchEmails
	 * yields.
	 */
	public ArrayList listEmailsFromHost(String exchangeHost, String domain,
			String fbaPath, int numEmails, boolean ifFullEmail)
			throws ExchangeGeneralException {

		ExchangeEmailFetcher emailFetcher = new ExchangeEmailFetcher(
				exchangeHost, domain, prefix, this.mailbox, userName, this.password,
				this.inboxFolderName, useSsl, fbaPath, numEmails, ifFullEmail);

		AppLogger
				.getLogger()
				.debug("============== Connector information ======================");
		AppLogger.getLogger().debug("exchangeHost: " + exchangeHost);
		AppLogger.getLogger().debug("userName: " + userName);
		AppLogger.getLogger().debug("domain: " + domain);
		AppLogger.getLogger().debug("password: " + "XXXXXXXX");
		AppLogger.getLogger().debug("prefix: " + prefix);
		AppLogger.getLogger().debug("mailbox: " + mailbox);
		AppLogger.getLogger().debug("inboxFolderName: " + inboxFolderName);
		AppLogger.getLogger().debug("fbaPath: " + fbaPath);
		AppLogger.getLogger().debug("useSSL: " + useSsl);
		AppLogger
				.getLogger()
				.debug("===========================================================");

		return emailFetcher.fetchEmails();
	}

	public ExchangeEmailDTO fetchEmailByUrl(String sUrl)
			throws ExchangeGeneralException {
		// The fetcher is built from the URL alone, so none of this connector's settings take part.
		return new ExchangeEmailFetcher(sUrl).fetchEmail();
	}

	/**
	 * Removes one item from the folder, either by MOVE to deletedItemsFolder or by DELETE, then
	 * hands the final status to ExchangeUtil.handleStatusCode.
	 */
	public void deleteEmail(String uniqueId) throws ExchangeGeneralException {
		String sMailbox = this.mailbox;

		// Stays null until the open succeeds; the finally block below closes whatever was opened.
		ExchangeConnection wrExchange = null;
		// A failed open is logged and reaches the caller.
		try {
			wrExchange = ExchangeUtil.openWebdavResource(url, prefix, sMailbox,
					inboxFolderName, userName, password, useSsl, _useBasicAuth,
					_useFormAuth, owaAuthPath, domain);

		} catch (ExchangeGeneralException e1) {
			AppLogger.getLogger().error(e1.getMessage(), e1);
			throw e1;
		}

		try {
			int statusCode = -1;

			String sEmailUrl = this.url + prefix + "/" + sMailbox + "/"
					+ ExchangeUtil.normalizeUrl(inboxFolderName) + "/"
					+ ExchangeUtil.encodePath(uniqueId) + ".EML";

			// Absolute destination folder URL with a trailing slash, as MoveMethod takes it.
			String deletedItemFolderUrl = this.url + prefix + "/" + sMailbox
					+ "/" + ExchangeUtil.normalizeUrl(deletedItemsFolder) + "/";
			// Server-relative source path beginning with "/", unlike the two absolute URLs above.
			String sourceFolderHref = "/" + prefix + "/" + sMailbox + "/"
					+ ExchangeUtil.normalizeUrl(inboxFolderName);

			// MOVE when the login user owns the mailbox or hardDelete is set; otherwise the item
			// is deleted outright.
			if (userName.equals(sMailbox) || hardDelete == true) {

				MoveMethod moveMeth = new MoveMethod(sourceFolderHref, sEmailUrl,
						deletedItemFolderUrl);

				// Poll interval and timeout must be set before executeMethod runs the move.
				moveMeth.setPollIntervalMs(this.movePollIntervalMs);

				moveMeth.setTimeoutSeconds(this.moveTimeoutSeconds);

				AppLogger.getLogger().debug("BMoveMethod constructor finished");

				wrExchange.getHttpClient().executeMethod(moveMeth);

				AppLogger.getLogger().debug("BMoveMethod execute finished");
				statusCode = moveMeth.getStatusCode();

				// A 401 on the move, with hardDelete false, falls back to DELETE of the same item,
				// and that request's status replaces the move's.
				if (statusCode == HttpStatus.SC_UNAUTHORIZED && hardDelete == false) {

					AppLogger.getLogger().warn(
							"failed move trying delete");
					AppLogger.getLogger().warn("trying delete");

					DeleteMethod deleteMeth = new DeleteMethod(sEmailUrl);

					wrExchange.getHttpClient().executeMethod(deleteMeth);
					statusCode = deleteMeth.getStatusCode();
				}

			} else {
				// another user's mailbox: delete directly instead of moving
				AppLogger
						.getLogger()
						.info(
								"_username and MailboxName are diffrent, using delete method not moving to deleted items.");
				DeleteMethod deleteMeth = new DeleteMethod(sEmailUrl);

				wrExchange.getHttpClient().executeMethod(deleteMeth);
				statusCode = deleteMeth.getStatusCode();

			}

			AppLogger.getLogger().debug("getStatusCode finished");
			AppLogger.getLogger().debug("Delete Status code: " + statusCode);

			// Checks the status of whichever request ran last, the move or the fallback delete.
			ExchangeUtil.handleStatusCode(statusCode, null);
		} catch (HttpRecoverableException e3) {
			// Recoverable HTTP failures are logged as warnings, other HTTP failures as errors;
			// both reach the caller wrapped with a "deleteEmail " prefix.
			AppLogger.getLogger().warn(e3.getMessage());
			throw new ExchangeGeneralException("deleteEmail " + e3.getMessage(), e3);
		} catch (HttpException e3) {
			AppLogger.getLogger().error(e3.getMessage(), e3);
			throw new ExchangeGeneralException("deleteEmail " + e3.getMessage(), e3);
		} catch (IOException e3) {
			// getMessage() can be null, which makes this comparison throw; only
			// "ParseResponseTimeOut" is downgraded to a warning, any other failure reaches the caller.
			if (e3.getMessage().equals("ParseResponseTimeOut")) {
				AppLogger.getLogger().warn("No Exchange response for delete action.");
			} else {
				AppLogger.getLogger().error(e3.getMessage(), e3);
				throw new ExchangeGeneralException("deleteEmail " + e3.getMessage(), e3);
			}
		} finally {
			// Runs on success and on every thrown failure, including the swallowed response
			// timeout.
			ExchangeUtil.closeConnection(wrExchange);
		}

	}

	/**
	 * Moves one item from the folder to destinationFolder, either through ExchangeEmailFetcher or
	 * with MOVE/DELETE requests sent here.
	 */
	public void moveEmail(String emailUID, String exchangeHost, String domain,
			String fbaPath, String destinationFolder, boolean useFetcher)
			throws ExchangeGeneralException {

		AppLogger
				.getLogger()
				.debug("============== Connector information ======================");
		AppLogger.getLogger().debug("exchangeHost: " + exchangeHost);
		AppLogger.getLogger().debug("userName: " + userName);
		AppLogger.getLogger().debug("domain: " + domain);
		AppLogger.getLogger().debug("password: " + "XXXXXXXX");
		AppLogger.getLogger().debug("prefix: " + prefix);
		AppLogger.getLogger().debug("mailbox: " + mailbox);
		AppLogger.getLogger().debug("inboxFolderName: " + inboxFolderName);
		AppLogger.getLogger().debug("fbaPath: " + fbaPath);
		AppLogger.getLogger().debug("useSSL: " + useSsl);
		AppLogger
				.getLogger()
				.debug("===========================================================");

		String sEmailUrl = null;
		// The id goes through AddressUtils.encodeId and then encodePath, and ".eml" is appended in
		// lower case.
		String sEmailUrlEncoded = AddressUtils.encodeId(emailUID);

		try {
			// The scheme follows useSsl, and the host comes from the exchangeHost parameter rather
			// than the url field.
			if (this.useSsl == true) {
				sEmailUrl = "https://" + exchangeHost + "/" + this.prefix + "/"
						+ this.mailbox + "/" + ExchangeUtil.normalizeUrl(this.inboxFolderName)
						+ "/" + ExchangeUtil.encodePath(sEmailUrlEncoded) + ".eml";

			} else {
				sEmailUrl = "http://" + exchangeHost + "/" + this.prefix + "/"
						+ this.mailbox + "/" + ExchangeUtil.normalizeUrl(this.inboxFolderName)
						+ "/" + ExchangeUtil.encodePath(sEmailUrlEncoded) + ".eml";

			}

		} catch (URIException e1) {
			// Only logged; sEmailUrl then stays null for the steps that follow.
			AppLogger.getLogger().error(e1.getMessage(), e1);
		}

		// With useFetcher, the move goes through ExchangeEmailFetcher; otherwise it is done here, and
		// only a move to the deleted items folder keeps deleteEmail's delete fallbacks.
		if (useFetcher) {

			// Built with numEmails 1 and full fetch off, only to run its moveEmail.
			ExchangeEmailFetcher emailFetcher = new ExchangeEmailFetcher(
					exchangeHost, domain, prefix, this.mailbox, userName,
					this.password, this.inboxFolderName, useSsl, fbaPath, 1, false);

			emailFetcher.moveEmail(sEmailUrl, destinationFolder);

		} else {

			String sMailbox = this.mailbox;
			String fromFolderName = this.inboxFolderName;

			// Opened with the url and domain fields even though the item URL above was built from
			// exchangeHost.
			ExchangeConnection wrExchange = null;

			try {
				wrExchange = ExchangeUtil.openWebdavResource(url, prefix, sMailbox,
						fromFolderName, userName, this.password, useSsl, _useBasicAuth,
						_useFormAuth, owaAuthPath, this.domain);

			} catch (ExchangeGeneralException e1) {
				e1.printStackTrace();
				throw e1;
			}

			// Absolute destination URL with a trailing slash, built from the url field.
			String toFolderUrl = this.url + prefix + "/" + sMailbox + "/"
					+ ExchangeUtil.normalizeUrl(destinationFolder) + "/";

			String sourceFolderHref = "/" + prefix + "/" + sMailbox + "/"
					+ ExchangeUtil.normalizeUrl(fromFolderName);
			// Only a move to the deleted items folder is a delete, so it alone may end in a DELETE.
			boolean toDeletedItems = ExchangeUtil.normalizeUrl(destinationFolder).equals(
					ExchangeUtil.normalizeUrl(deletedItemsFolder));

			try {

				int statusCode = -1;

				// DELETE is chosen only when the mailbox belongs to another user, hardDelete is
				// off and the destination is the deleted items folder. With userName "a", mailbox
				// "b" and destination "Archive", toDeletedItems is false and the item is moved.
				if (userName.equals(sMailbox) || hardDelete == true || !toDeletedItems) {

					MoveMethod moveMeth = new MoveMethod(sourceFolderHref,
							sEmailUrl, toFolderUrl);

					moveMeth.setPollIntervalMs(this.movePollIntervalMs);

					moveMeth.setTimeoutSeconds(this.moveTimeoutSeconds);

					AppLogger.getLogger().debug("BMoveMethod constructor finished");

					wrExchange.getHttpClient().executeMethod(moveMeth);

					AppLogger.getLogger().debug("BMoveMethod execute finished");
					statusCode = moveMeth.getStatusCode();

					// The 401 fallback to DELETE applies only when the move targets the deleted
					// items folder.
					if (statusCode == HttpStatus.SC_UNAUTHORIZED && hardDelete == false && toDeletedItems) {

						AppLogger.getLogger().warn(
								"failed move trying delete");
						AppLogger.getLogger().warn("trying delete");

						DeleteMethod deleteMeth = new DeleteMethod(sEmailUrl);

						wrExchange.getHttpClient().executeMethod(deleteMeth);
						statusCode = deleteMeth.getStatusCode();
					}

				} else {
					// another user's mailbox, to deleted items: delete directly instead of moving
					AppLogger
							.getLogger()
							.info(
									"_username and MailboxName are diffrent, using delete method not moving to deleted items.");
					DeleteMethod deleteMeth = new DeleteMethod(sEmailUrl);

					wrExchange.getHttpClient().executeMethod(deleteMeth);
					statusCode = deleteMeth.getStatusCode();

				}

				AppLogger.getLogger().debug("getStatusCode finished");
				// The message reads "Delete" but shows the status of a move as well.
				AppLogger.getLogger().debug(
						"Delete Status code: " + statusCode);

				ExchangeUtil.handleStatusCode(statusCode, null);
			} catch (HttpRecoverableException e3) {
				AppLogger.getLogger().warn(e3.getMessage());
				throw new ExchangeGeneralException("moveEmail " + e3.getMessage(), e3);
			} catch (HttpException e3) {
				AppLogger.getLogger().error(e3.getMessage(), e3);
				throw new ExchangeGeneralException("moveEmail " + e3.getMessage(), e3);
			} catch (IOException e3) {
				// As in deleteEmail, only the "ParseResponseTimeOut" message is downgraded to a
				// warning.
				if (e3.getMessage().equals("ParseResponseTimeOut")) {
					AppLogger.getLogger().warn("No Exchange response for delete action.");
				} else {
					AppLogger.getLogger().error(e3.getMessage(), e3);
					throw new ExchangeGeneralException("moveEmail " + e3.getMessage(), e3);
				}
			} finally {
				ExchangeUtil.closeConnection(wrExchange);
			}

		}

	}

	/**
	 * This method will crate new email directly in current mailbox and in
	 * current folder selected. It is possible to add file attachments to the
	 * email.
	 * 
	 * @param data
	 *            ExchangeEmailDTO with data
	 * @throws ExchangeGeneralException
	 */

	public void createOrUpdateEmail(ExchangeEmailDTO data)
			throws ExchangeGeneralException {

		final String methodName = "createOrUpdateEmail";
		int iStatusCode = 0;

		try {

			AppLogger.getLogger().info(
					"======== createOrUpdateEmail info start =========");
			AppLogger.getLogger().info("_url: " + url);
			AppLogger.getLogger().info("_prefix: " + prefix);
			AppLogger.getLogger().info("_mailbox: " + mailbox);
			AppLogger.getLogger().info("_folder: " + inboxFolderName);
			AppLogger.getLogger().info("_username: " + userName);
			AppLogger.getLogger().info("_useSSL: " + useSsl);
			AppLogger.getLogger()
					.info("email uniqueIdForUrl: " + data.getUniqueIdForUrl());
			AppLogger.getLogger().info(
					"======== createOrUpdateEmail info end   =========");

			// Open exchange connection
			ExchangeConnection wrExchange = ExchangeUtil.openWebdavResource(url, prefix,
					mailbox, inboxFolderName, userName, password, useSsl, _useBasicAuth,
					_useFormAuth, owaAuthPath, domain);

			HttpClient client = wrExchange.getHttpClient();

			// The prefix and its slash are left out when prefix is null or empty.
			String sPrefix = "";
			if ((prefix != null) && (prefix.length() > 0)) {
				sPrefix = prefix + "/";

			}
			// The folder name goes in unencoded here, unlike the normalizeUrl call used by
			// deleteEmail.
			String folderUrl = url + sPrefix + mailbox + "/" + inboxFolderName;

			// Only logged; the request uses sEmailUrlEnc built below.
			String sEmailUrl = folderUrl + "/" + data.getUniqueIdForUrl()
					+ ".EML";
			AppLogger.getLogger().debug("sEmailUrl before encoding: " + sEmailUrl);

			// Decoding first keeps an id that is already percent-encoded from being encoded twice.
			String sEmailId = ExchangeUtil.decodeUrlSafely(data.getUniqueIdForUrl());

			AppLogger.getLogger().debug("sEmailUrl may be encoded, un-encode: " + sEmailId);

			// Any "/" left after encodePath becomes %2F, so an id such as "a/b" stays one path
			// segment ("a%2Fb.EML") instead of adding a folder level.
			String sEmailIdEnc = ExchangeUtil.encodePath(sEmailId).replaceAll("/",
					"%2F");
			String sEmailUrlEnc = folderUrl + "/" + sEmailIdEnc + ".EML";

			AppLogger.getLogger().debug("emailUrlEnc: " + sEmailUrlEnc);

			// Each field is added only when non-null and is XML-escaped, since the values go into
			// the PROPPATCH request body.
			PropPatchMethod propMeth = new PropPatchMethod(sEmailUrlEnc);

			if (data.getSubject() != null)
				propMeth.addProperty("subject",
						AddressUtils.escapeXml(data.getSubject()), "m",
						"urn:schemas:httpmail:");
			if (data.getBody() != null)
				propMeth.addProperty("textdescription",
						AddressUtils.escapeXml(data.getBody()), "m",
						"urn:schemas:httpmail:");
			if (data.getHtmlBody() != null)
				propMeth.addProperty("htmldescription",
						AddressUtils.escapeXml(data.getHtmlBody()),
						"m", "urn:schemas:httpmail:");
			if (data.getTo() != null)
				propMeth.addProperty("to",
						AddressUtils.escapeXml(data.getTo()), "d",
						"urn:schemas:mailheader:");
			if (data.getFrom() != null)
				propMeth.addProperty("from",
						AddressUtils.escapeXml(data.getFrom()), "d",
						"urn:schemas:mailheader:");
			if (data.getCc() != null)
				propMeth.addProperty("cc",
						AddressUtils.escapeXml(data.getCc()), "d",
						"urn:schemas:mailheader:");
			if (data.getBcc() != null)
				propMeth.addProperty("bcc",
						AddressUtils.escapeXml(data.getBcc()), "d",
						"urn:schemas:mailheader:");
			// The read flag is sent every time, as a raw XML element with value 1 or 0.
			if (data.isRead() == true)
				propMeth.addProperty("<m:read m:flags=\"1\">"
						+ "1" + "</m:read>");
			else
				propMeth.addProperty("<m:read m:flags=\"1\">"
						+ "0" + "</m:read>");

			// A null importance is written as "Normal".
			if (data.getImportance() == null)
				propMeth.addProperty("importance",
						"Normal",
						"e", "urn:schemas:mailheader:");
			else
				propMeth.addProperty("importance",
						data.getImportance(), "e",
						"urn:schemas:mailheader:");

			iStatusCode = client.executeMethod(propMeth);
			// The status is checked before any attachment is sent, so a status that
			// handleStatusCode rejects stops the method before the PUTs.
			ExchangeUtil.handleStatusCode(iStatusCode, null);

			if (data.getAttachmentsAsAttachmentDTOArrayList() != null) {

				for (int j = 0; j < data
						.getAttachmentsAsAttachmentDTOArrayList().size(); j++) {

					AttachmentDTO attachDTO = (AttachmentDTO) data
							.getAttachmentsAsAttachmentDTOArrayList().get(j);

					// Each attachment uploads from its own stream, opened fresh for every item in
					// the list.
					FileInputStream fs = null;
					try {

						// A supplied stream is cast to FileInputStream, so only that type is
						// accepted here; otherwise the file at getPath() is opened.
						if (attachDTO.getInputStreamContent() != null) {
							fs = (FileInputStream) attachDTO
									.getInputStreamContent();
						} else {
							fs = new FileInputStream(attachDTO.getPath());
						}

						// Attachment URL is the item URL plus "/" and the attachment name, passed
						// through normalizeUrl; the local url hides the field.
						String path = sEmailUrlEnc + "/" + attachDTO.getName();
						String url = ExchangeUtil.normalizeUrl(path);
						PutMethod method = new PutMethod(url);

						method.setRequestBody(fs);
						client.executeMethod(method);

					} catch (FileNotFoundException ex) {
						// A missing file becomes an InternalException; any other failure in the
						// upload becomes an ExchangeGeneralException carrying only the message.
						String errString = ("failed to find path: " + attachDTO
								.getPath());
						AppLogger.getLogger().error(errString);
						throw new InternalException(ex.getMessage());
					} catch (Exception ex) {
						AppLogger.getLogger().error("Attachment failure");
						throw new ExchangeGeneralException(ex.getMessage());
					}
				}
			}

			// Reached only when every step above succeeded.
			wrExchange.close();

		} catch (URIException e) {
			// resolveRedirectUrl decides what a URIException turns into; other IO failures get the
			// method name glued to the message with no space, e.g. "createOrUpdateEmailConnection
			// reset".
			ExchangeUtil.resolveRedirectUrl(e, null);
		} catch (IOException e) {
			throw new ExchangeGeneralException(methodName + e.getMessage());
		}

	}

	/**
	 * Submits an email stored in the current folder for sending through the
	 * mailbox submission URI.
	 * 
	 * @param uniqueId
	 *            unique id of the email which needs to be send.
	 * @throws ExchangeGeneralException
	 */
	public void sendEmail(String uniqueId) throws ExchangeGeneralException {

		String method = "sendEmail";
		int status = 0;

		try {

			ExchangeConnection wrExchange = ExchangeUtil.openWebdavResource(url, prefix,
					mailbox, inboxFolderName, userName, password, useSsl, _useBasicAuth,
					_useFormAuth, owaAuthPath, domain);
			// As in createOrUpdateEmail, an empty or null prefix is left out with its slash.
			String sPrefix = "";
			if ((prefix != null) && (prefix.length() > 0)) {
				sPrefix = prefix + "/";
			}
			String mailboxUrl = url + sPrefix + mailbox;

			// The special submission folder name is written with each "#" percent-encoded as %23.
			String submissionurl = mailboxUrl
					+ "/%23%23DavMailSubmissionURI%23%23/";
			// Here the id goes through normalizeUrl, not the decode-then-encodePath steps used by
			// createOrUpdateEmail.
			String emailurl = mailboxUrl + "/" + inboxFolderName + "/"
					+ ExchangeUtil.normalizeUrl(uniqueId) + ".EML";

			try {

				// Takes the mailbox URL, the item URL and the submission URL; the move itself is
				// what submits the message.
				MoveSubmissionMethod movs = new MoveSubmissionMethod(
						mailboxUrl, emailurl, submissionurl);
				wrExchange.getHttpClient().executeMethod(movs);

				int statusCode = movs.getStatusCode();
				ExchangeUtil.handleStatusCode(statusCode, null);

			} catch (HttpRecoverableException e2) {
				AppLogger.getLogger().warn(e2.getMessage());
				throw e2;
			} catch (HttpException e2) {
				e2.printStackTrace();
				throw e2;
			} catch (IOException e2) {
				e2.printStackTrace();
				throw e2;
			} finally {
				// Closes the connection before the outer catch wraps any exception.
				ExchangeUtil.closeConnection(wrExchange);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new ExchangeGeneralException(method + " " + e.getMessage(), e);
		}

	}

	/**
	 * Saves data and sends the email immediately.
	 * 
	 * 
	 * @param data
	 *            the data to be send
	 * @throws ExchangeGeneralException
	 */

	public void saveAndSendEmail(ExchangeEmailDTO data)
			throws ExchangeGeneralException {
		// Creation must finish first: sendEmail moves the item that createOrUpdateEmail wrote, and
		// a thrown create skips the send.
		createOrUpdateEmail(data);
		sendEmail(data.getUniqueIdForUrl());
	}

	/**
	 * GET with the Translate: F header, which asks a WebDAV server for the stored source of the
	 * resource. Returns null on any status other than 200 and on HTTP or IO errors, logging them
	 * instead of throwing.
	 */
	private String getFullEmailFromUrl(String sUrl, HttpClient client) {

		GetMethod fullGet = new GetMethod(sUrl);
		fullGet.setRequestHeader("Translate", "F");

		int iStatus = 0;
		String result = null;

		try {
			iStatus = client.executeMethod(fullGet);

			if (iStatus != HttpStatus.SC_OK) {
				AppLogger.getLogger().error(
						"Getting message: " + sUrl + " failed status="
								+ iStatus);
			} else {

				result = fullGet.getResponseBodyAsString();

			}

		} catch (HttpException e2) {
			AppLogger.getLogger().error(
					"HttpException in getFullEmailFromURL()):" + e2.getMessage());
		} catch (IOException e2) {

			AppLogger.getLogger().error("IO error in getFullEmailFromURL():" + e2.getMessage());

		}
		return result;
	}

	public void setFetchFullEmail(boolean fetchFullEmail) {
		this._fetchFullEmail = fetchFullEmail;
	}

	public void setCustomUrl(String customUrl) {
		this.customUrl = customUrl;
	}

	/**
	 * Sets the domain put before the user name in the forms-based login.
	 * 
	 * @param domain
	 */
	public void setAuthCookie(String domain) {
		this.domain = domain;
	}

	public void setOwaAuthPath(String owaAuthPath) {
		this.owaAuthPath = owaAuthPath;
	}

	public void setUseBasicAuth(boolean useBasicAuth) {
		this._useBasicAuth = useBasicAuth;
	}

	public void setUnreadOnly(boolean unreadOnly) {
		this._unreadOnly = unreadOnly;
	}

	public void setUseFormAuth(boolean useFormAuth) {
		this._useFormAuth = useFormAuth;
	}

	/**
	 * This method will fetch one email by uid from the exchange server.
	 * 
	 * @param uidOfEmail
	 *            the email ty which need to be fetched
	 * @return arrayList containing all emails whose uid match uid that we
	 *         searched for
	 * @throws ExchangeGeneralException
	 */
	public ArrayList getEmailsByUid(String uidOfEmail)
			throws ExchangeGeneralException {

		// Some arraylist to store all the emails
		final String methodName = "getEmailByUid";
		ArrayList emails = new ArrayList();

		int iStatusCode = 0;
		HttpClient client = null;
		java.util.Enumeration messages = null;
		SearchMethod searchMeth = null;
		int iResultCount = 0;

		AppLogger
				.getLogger()
				.debug(
						"====getEmails: "
								+ url
								+ prefix
								+ mailbox
								+ inboxFolderName
								+ userName
								+ "XXXXXXX"
								+ useSsl
								+ _useBasicAuth
								+ _useFormAuth
								+ owaAuthPath
								+ (domain != null ? "XXXXXXX" : null));

		// Open connection
		try {
			ExchangeConnection wrExchange = ExchangeUtil.openWebdavResource(url, prefix,
					mailbox, inboxFolderName, userName, password, useSsl, _useBasicAuth,
					_useFormAuth, owaAuthPath, domain);
			client = wrExchange.getHttpClient();
			String sFolderUrl = url + prefix + "/" + mailbox + "/"
					+ inboxFolderName;
			AppLogger.getLogger().debug("sFolderUrl: " + sFolderUrl);
			String sSearchQuery = null;

			// Setup search criteria
			String sXMLHead = buildSearchXml();
			// The uid is put inside single quotes with its own quotes doubled, so "o'b" becomes
			// 'o''b'.
			sSearchQuery = sXMLHead + "FROM \"" + sFolderUrl + "\" "
					+ "WHERE " + " \"DAV:uid\"" + "=" + "'"
					+ escapeSqlLiteral(uidOfEmail) + "'"
					+ "</D:sql>" + "</D:searchrequest>";

			// Perform search method
			searchMeth = new SearchMethod(sFolderUrl, sSearchQuery);

			iStatusCode = client.executeMethod(searchMeth);

			ExchangeUtil.handleStatusCode(iStatusCode, null);

			// Each response URL is one matching item; its properties come from the same SEARCH
			// response.
			messages = searchMeth.getAllResponseURLs();

			String sEmailUrl = null;
			HashMap props = null;
			HashMap properties = null;

			Property prop = null;
			String sTo = null;
			String sFrom = null;
			String emailStr = null;
			ExchangeEmailDTO emailData = null;

			while (messages.hasMoreElements()) {

				iResultCount++;
				sEmailUrl = (String) messages.nextElement();

				// Property names arrive prefixed by the response's namespace mapping; the lookups
				// below expect "a:" for DAV: and "d:" for the httpmail and mailheader fields.
				Enumeration emailProps = searchMeth
						.getResponseProperties(sEmailUrl);
				props = new HashMap();

				// Load all email properties to props object
				while (emailProps.hasMoreElements()) {
					prop = (Property) emailProps.nextElement();
					props.put(prop.getName(), prop.getPropertyAsString());
					AppLogger.getLogger().debug("prop.getName() " + prop.getName());
					AppLogger.getLogger().debug(
							"prop.getPropertyAsString() "
									+ prop.getPropertyAsString());

				}

				if (emailProps != null) {

					// Get uid
					String uid = props.get("a:uid").toString();

					// Get from
					sFrom = props.get("d:from").toString();

					// Get To
					sTo = props.get("d:to").toString();

					emailStr = null;

					// check if full email fetching is set
					if (_fetchFullEmail == true) {

						try {
							// The raw message comes from the URL as returned by the search,
							// without normalizeUrl.
							emailStr = getFullEmailFromUrl(sEmailUrl, client);
						} catch (Exception e) {
							AppLogger.getLogger().warn("failed to get FullEmail", e);
						}
					}

					properties = null;

					// Create DTO with hash map and all the email properties
					Vector requestedProperties = new Vector();
					// A second property request per item fills the map that toExchangeEmailDTO
					// reads, rather than the SEARCH properties in props.
					addRequestedProperties(requestedProperties);

					properties = ExchangeUtil.getPropertiesMap(client, ExchangeUtil
							.normalizeUrl(sEmailUrl), requestedProperties);

					emailData = toExchangeEmailDTO(properties);
					emailData.setEmailStr(emailStr);

					// The URL-form id and the URL are stored decoded.
					emailData.setUniqueIdForUrl(ExchangeUtil.decodeUrlSafely(
							ExchangeUtil.getUniqueIdForUrl(sEmailUrl)));
					emailData.setUrl(ExchangeUtil.decodeUrlSafely(sEmailUrl));

					emails.add(emailData);

				}
			}

			wrExchange.close();

			AppLogger.getLogger().debug("iResultCount: " + iResultCount);

		} catch (URIException e) {
			ExchangeUtil.resolveRedirectUrl(e, null);
		} catch (IOException e) {
			throw new ExchangeGeneralException(this.getClass() + "."
					+ methodName + e.getMessage());
		}

		// More or fewer than one hit only writes a debug line; the list is returned at whatever
		// size it has.
		if (emails == null || emails.size() != 1) {
			AppLogger.getLogger().debug("Arraylist size is not one, probebly email duplication.");
		}

		return emails;
	}

	/**
	 * This method will fetch all the emails from a particular date range. The
	 * function will fetch all emails which where recieved inbetween startDate
	 * and endDate.
	 * 
	 * @param startDate
	 *            from what date we would like to fetch
	 * @param endDate
	 *            to what date the email will be fetched
	 * @param from
	 *            Set of strings contains email addresses which will be included
	 *            in fetch
	 * @param toOrCC
	 *            Set of strings contains email addresses which will be included
	 *            in fetch
	 * @param subject
	 *            set the subject that the maessage must have null for no
	 *            subject filtering
	 * @param start
	 *            specifies the starting index of message which will be included
	 *            in fetch results (set to -1 for none)
	 * @param end
	 *            specifies the ending index of message which will be included
	 *            in fetch results (set to -1 for none)
	 * @return arrayList containing emails
	 * @throws ExchangeGeneralException
	 */
	public ArrayList getEmailsInRange(Date startDate, Date endDate,
			HashSet from, HashSet toOrCC, String subject, int start, int end,
			int numEmails, SortOrder order, Date lastModified)
			throws ExchangeGeneralException {

		// Some arraylist to store all the emails
		final String methodName = "getEmails";
		ArrayList emails = new ArrayList();

		// Clamps the -1 "none" value to 0 for the numEmails range computed below.
		int firstRow = Math.max(start, 0);
		int iStatusCode = 0;
		HttpClient client = null;
		java.util.Enumeration messages = null;
		SearchMethod searchMeth = null;
		int iResultCount = 0;

		AppLogger
				.getLogger()
				.debug(
						"====getEmails: "
								+ url
								+ prefix
								+ mailbox
								+ inboxFolderName
								+ userName
								+ "XXXXXXX"
								+ useSsl
								+ _useBasicAuth
								+ _useFormAuth
								+ owaAuthPath
								+ (domain != null ? "XXXXXXX" : null));

		// Open connection
		ExchangeConnection wrExchange = ExchangeUtil.openWebdavResource(url, prefix,
				mailbox, inboxFolderName, userName, password, useSsl, _useBasicAuth,
				_useFormAuth, owaAuthPath, domain);

		// The connection is opened outside this try, so a failed open reaches the caller as thrown
		// by openWebdavResource.
		try {
			client = wrExchange.getHttpClient();
		} catch (IOException e1) {
			throw new ExchangeGeneralException(this.getClass() + "."
					+ methodName + e1.getMessage());
		}

		String sFolderUrl = url + prefix + "/" + mailbox + "/"
				+ inboxFolderName;
		AppLogger.getLogger().debug("sFolderUrl: " + sFolderUrl);
		String sSearchQuery = null;

		// Both dates pass through DateConverter.convert before formatDateTime writes them into the
		// query.
		if (startDate != null) {
			startDate = DateConverter.convert(startDate,
					null);
		}

		if (endDate != null) {
			endDate = DateConverter.convert(endDate, null);
		}

		// Setup search criteria
		try {

			String sExtraUriCondition = "";

			// The condition starts with AND, so it must follow the fixed ishidden condition.
			if (_unreadOnly) {

				sExtraUriCondition = " AND \"urn:schemas:httpmail:read\"= False ";

			}

			// Default sort is date received with no direction; a SortOrder replaces the whole
			// clause with its own text.
			String strExtraOrderBy = "ORDER BY \"urn:schemas:httpmail:datereceived\" ";
			if (order != null)
				strExtraOrderBy = order.toOrderByClause();

			if (lastModified != null) {

				lastModified = DateConverter.convert(lastModified,
						null);

			}
			
			String headXML = this.buildSearchXml();

			// The query sits inside XML, so comparison operators are written as &gt; and &lt;
			// entities; each optional condition begins with AND and relies on the fixed
			// "DAV:ishidden"=False condition before it.
			sSearchQuery = headXML
					+ "FROM \""
					+ sFolderUrl
					+ "\" "
					+ "WHERE \"DAV:ishidden\"=False "
					+ sExtraUriCondition
					+ ((startDate != null) ? ("AND \"urn:schemas:httpmail:datereceived\" &gt; CAST(\""
							+ ExchangeUtil.formatDateTime(startDate) + "\" as 'dateTime') ")
							: "")
					+ ((endDate != null) ? "AND \"urn:schemas:httpmail:datereceived\" &lt; CAST(\""
							+ ExchangeUtil.formatDateTime(endDate)
							+ "\" as 'dateTime') " : "")
					+ ((lastModified != null) ? "AND \"DAV:getlastmodified\" &gt; CAST(\""
							+ ExchangeUtil.formatDateTime(lastModified) + "\" as 'dateTime') "
							: "")
					+ (subject != null ? "AND \"urn:schemas:httpmail:subject\"='"
							+ AddressUtils.escapeXml(escapeSqlLiteral(subject)) + "'" + " " : "") + strExtraOrderBy
					+ "</D:sql>" + "</D:searchrequest>";

			// Perform search method
			searchMeth = new SearchMethod(sFolderUrl, sSearchQuery);
			// The Range header is inclusive and numEmails takes precedence over end; with start 0
			// and numEmails 50 this requests "rows=0-49", and with start 5 and end -1 "rows=5-".
			if (numEmails > 0) {// request only this range of rows
				searchMeth.addRequestHeader("Range", "rows=" + firstRow + "-"
						+ (firstRow + numEmails - 1));
			} else if (start >= 0) {
				searchMeth
						.addRequestHeader("Range", "rows=" + start + "-" + (end >= 0 ? String.valueOf(end) : ""));
			} else {
				AppLogger.getLogger().debug("not using range header");
			}

			iStatusCode = client.executeMethod(searchMeth);

			// Check status code
			ExchangeUtil.handleStatusCode(iStatusCode, null);

		} catch (URIException e) {
			ExchangeUtil.resolveRedirectUrl(e, null);
		} catch (IOException e) {

			throw new ExchangeGeneralException(this.getClass() + "."
					+ methodName + e.getMessage());
		}

		// A URIException that resolveRedirectUrl handles without throwing leads here too, reading
		// whatever the search holds.
		messages = searchMeth.getAllResponseURLs();
		String sEmailUrl = null;
		HashMap props = null;
		HashMap properties = null;
		Property prop = null;
		String sTo = null;
		String sFrom = null;
		String emailStr = null;
		ExchangeEmailDTO emailData = null;

		while (messages.hasMoreElements()) {

			// Set by any failed filter; a filtered item is counted but gets no DTO and no extra
			// requests.
			boolean bFilter = false;
			iResultCount++;
			sEmailUrl = (String) messages.nextElement();
			Enumeration emailProps = searchMeth
					.getResponseProperties(sEmailUrl);
			props = new HashMap();

			// Load all email properties to props object
			while (emailProps.hasMoreElements()) {
				prop = (Property) emailProps.nextElement();
				props.put(prop.getName(), prop.getPropertyAsString());
				AppLogger.getLogger().debug("prop.getName() " + prop.getName());
				AppLogger.getLogger().debug(
						"prop.getPropertyAsString() "
								+ prop.getPropertyAsString());

			}

			if ((emailProps != null)) {

				// Get uid
				String uid = props.get("a:uid").toString();

				// Get from
				sFrom = props.get("d:from").toString();

				// Get To
				sTo = props.get("d:to").toString();

				if (from != null) {
					EmailAddressDTO[] fromAddresses = ExchangeEmailDTO
							.parseExchangeEmailField(sFrom);
					if (fromAddresses == null || fromAddresses.length == 0
							|| !from.contains(fromAddresses[0]
							.getEmailAddress().toLowerCase())) {
						bFilter = true;
					}
				}

				// Only the To field is parsed; a match on any one of its addresses keeps the item,
				// and a null parse result drops it.
				if (!bFilter && toOrCC != null) {
					EmailAddressDTO[] toAddresses = ExchangeEmailDTO
							.parseExchangeEmailField(sTo);
					if (toAddresses == null) {
						bFilter = true;
					} else {

						boolean bFound = false;
						for (int i = 0; i < toAddresses.length; i++) {
							if (toOrCC.contains(toAddresses[i]
									.getEmailAddress().toLowerCase())) {
								bFound = true;
								break;
							}
						}

						if (!bFound) {
							bFilter = true;
						}

					}

				}

				// Folders can appear among the search results and are always dropped.
				if (props.get("a:contentclass").toString().equals(
						"urn:content-classes:mailfolder")) {
					bFilter = true;
				}

				properties = null;
				emailStr = null;

				if (bFilter == false) {

					emailData = new ExchangeEmailDTO();
					String sEmailUrlNormalized = ExchangeUtil
							.normalizeUrl(sEmailUrl);

					// check if full email fetching is set
					if (_fetchFullEmail == true) {

						try {
							emailStr = getFullEmailFromUrl(sEmailUrlNormalized,
									client);

						} catch (Exception e) {
							AppLogger.getLogger().warn("failed to get FullEmail", e);
						}
					}

					properties = null;

					// Create DTO with hash map and all the email properties
					Vector requestedProperties = new Vector();
					addRequestedProperties(requestedProperties);

					try {
						// A failure on one item is logged and that item is skipped, so the rest of
						// the list is still returned.
						properties = ExchangeUtil.getPropertiesMap(client,
								sEmailUrlNormalized, requestedProperties);
						emailData = toExchangeEmailDTO(properties);

						emailData.setEmailStr(emailStr);

						String uidForUrl = ExchangeUtil
								.getUniqueIdForUrl(sEmailUrlNormalized);
						// uniqueIdForUrl is left unset when the URL yields no id.
						if (uidForUrl != null) {
							emailData.setUniqueIdForUrl(ExchangeUtil
									.decodeUrlSafely(uidForUrl));
						}

						emailData.setUrl(ExchangeUtil
								.decodeUrlSafely(sEmailUrlNormalized));
						emails.add(emailData);
					} catch (Exception ex) {
						AppLogger.getLogger().error("failed to get one email", ex);
					}
				}

			}
		}

		try {
			// A failed close only logs a warning; the collected emails are still returned.
			wrExchange.close();
		} catch (IOException e) {
			AppLogger.getLogger().warn("failed to close wrFolder" + e.getMessage());
		}

		return emails;
	}

	/**
	 * This method will fetch all the emails from a particular date range. The
	 * function will fetch all emails which where recieved inbetween startDate
	 * and endDate.
	 * 
	 * @param startDate
	 *            from what date we would like to fetch
	 * @param endDate
	 *            to what date the email will be fetched
	 * @param start
	 *            index of the first message which will be included in fetch
	 *            results (set to -1 for none)
	 * @param end
	 *            index of the last message which will be included in fetch
	 *            results
	 * @return arrayList containing emails
	 * @throws ExchangeGeneralException
	 */

	public ArrayList getEmailsPaged(Date startDate, Date endDate, int start,
			int end) throws ExchangeGeneralException {
		// With numEmails -1 the Range header comes straight from start and end: start 10, end 19
		// gives "rows=10-19"; start -1 sends no Range header.
		return getEmailsInRange(startDate, endDate, null, null, null,
				start, end, -1, null, null);
	}

	private String buildSearchXml() {

		// Returns only the XML prologue, the opening tags and the SELECT list; callers append
		// FROM, WHERE, ORDER BY and the closing </D:sql></D:searchrequest>. The list must keep
		// uid, from, to and contentclass, which the result loops read directly.
		return "<?xml version=\"1.0\"?><D:searchrequest xmlns:D = \"DAV:\"><D:sql>"
				+ "SELECT "
				+ "\"DAV:uid\", "
				+ "\"urn:schemas:httpmail:from\", "
				+ "\"urn:schemas:httpmail:to\", "
				+ "\"urn:schemas:httpmail:cc\", "
				+ "\"urn:schemas:httpmail:bcc\", "
				+ "\"urn:schemas:httpmail:datereceived\", "
				+ "\"urn:schemas:httpmail:subject\", "
				+ "\"urn:schemas:httpmail:textdescription\", "
				+ "\"urn:schemas:httpmail:htmldescription\", "
				+ "\"urn:schemas:httpmail:read\", "
				+ "\"urn:schemas:httpmail:hasattachment\","
				+

				"\"urn:schemas:httpmail:importance\"," + "\"DAV:getlastmodified\","
				+ "\"DAV:contentclass\" ";

	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSqlLiteral(String value) {
		// "O'Neil" becomes "O''Neil"; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	public ExchangeEmailDTO getEmailByUrl(String sEmailUrl)
			throws ExchangeGeneralException {
		// Fetches one item's properties by URL and builds a DTO; a URIException that
		// resolveRedirectUrl handles without throwing leaves the empty DTO created below as the
		// result.
		final String methodName = "getEmailByURL";

		ExchangeEmailDTO result = new ExchangeEmailDTO();
		HttpClient client = null;
		int iResultCount = 0;

		AppLogger
				.getLogger()
				.debug(
						"====getEmails: "
								+ url
								+ prefix
								+ mailbox
								+ inboxFolderName
								+ userName
								+ "XXXXXXX"
								+ useSsl
								+ _useBasicAuth
								+ _useFormAuth
								+ owaAuthPath
								+ (domain != null ? "XXXXXXX" : null));

		// Open connection
		try {
			ExchangeConnection wrExchange = ExchangeUtil.openWebdavResource(url, prefix,
					mailbox, inboxFolderName, userName, password, useSsl, _useBasicAuth,
					_useFormAuth, owaAuthPath, domain);
			client = wrExchange.getHttpClient();

			String emailStr = null;
			HashMap properties = null;

			// Create DTO with hash map and all the email properties
			Vector requestedProperties = new Vector();
			addRequestedProperties(requestedProperties);

			properties = ExchangeUtil.getPropertiesMap(client, ExchangeUtil
					.normalizeUrl(sEmailUrl), requestedProperties);

			result = toExchangeEmailDTO(properties);

			// Unlike the listing methods, the id and URL are stored as given, not decoded.
			result.setUniqueIdForUrl(ExchangeUtil
					.getUniqueIdForUrl(sEmailUrl));
			result.setUrl(sEmailUrl);

			if (_fetchFullEmail) {

				try {
					emailStr = getFullEmailFromUrl(sEmailUrl, client);
				} catch (Exception e) {
					AppLogger.getLogger().warn("failed to get FullEmail", e);
				}
			}

			result.setEmailStr(emailStr);

			wrExchange.close();

			AppLogger.getLogger().debug("iResultCount: " + iResultCount);

		} catch (URIException e) {
			ExchangeUtil.resolveRedirectUrl(e, null);
		} catch (IOException e) {
			throw new ExchangeGeneralException(this.getClass() + "."
					+ methodName + e.getMessage());

		}

		return result;
	}

	/**
	 * Returns the email with the given unique id from the current folder.
	 * 
	 * @param emailUid
	 *            the unique id of email which should be returned
	 * @return the email
	 * @throws ExchangeGeneralException
	 */
	public ExchangeEmailDTO getEmailByUniqueId(String emailUid)
			throws ExchangeGeneralException {
		// Decoding then encoding gives raw and already encoded ids the same single encoding; on a
		// URIException the id goes on as far as it was transformed.
		String sFolderUrl = this.url + prefix + "/" + mailbox + "/"
				+ inboxFolderName;
		try {
			emailUid = ExchangeUtil.decodeUrlSafely(emailUid);
			emailUid = ExchangeUtil.encodePath(emailUid);
		} catch (URIException e1) {
			AppLogger.getLogger().error(e1.getMessage(), e1);
		}
		return getEmailByUrl(sFolderUrl + "/" + emailUid + ".EML");
	}

	/**
	 * Names the properties every per-item request fetches; toExchangeEmailDTO reads these back
	 * under their prefixed keys, so both lists must be changed together.
	 */
	private void addRequestedProperties(Vector requestedProperties) {
		requestedProperties.add("urn:schemas:httpmail:subject");
		requestedProperties.add("urn:schemas:httpmail:from");
		requestedProperties.add("DAV:creationdate");
		requestedProperties.add("DAV:getlastmodified");
		requestedProperties.add("urn:schemas:httpmail:datereceived");
		requestedProperties.add("urn:schemas:httpmail:textdescription");
		requestedProperties.add("urn:schemas:httpmail:importance");
		requestedProperties.add("urn:schemas:httpmail:to");
		requestedProperties.add("urn:schemas:httpmail:cc");
		requestedProperties.add("urn:schemas:httpmail:bcc");
		requestedProperties.add("urn:schemas:httpmail:htmldescription");
		requestedProperties.add("urn:schemas:httpmail:read");
		requestedProperties.add("urn:schemas:httpmail:hasattachment");
		requestedProperties.add("DAV:contentclass");
		// Add followup flag
		requestedProperties
				.add("http://schemas.microsoft.com/mapi/proptag/x10950003");
		requestedProperties.add("DAV:uid");

	}

	/**
	 * Maps a prefixed property map to a DTO. The date received, last-modified, read, hasattachment
	 * and contentclass entries must be present, because toString is called on them directly.
	 */
	private ExchangeEmailDTO toExchangeEmailDTO(HashMap properties) {
		ExchangeEmailDTO result = new ExchangeEmailDTO();

		result.setDateReceivedStr(properties.get("d:datereceived").toString());

		result.setLastModifiedDateStr(properties.get("a:getlastmodified")
				.toString());

		result.setSubject(ExchangeUtil.getMapValue(properties, "d:subject"));

		if (properties.get("a:uid") != null) {
			String uid = properties.get("a:uid").toString();
			if (uid != null) {
				result.setUid(uid);
			}
		}

		if (properties.get("d:importance") != null) {
			String importanceString = properties.get("d:importance").toString();
			// Codes 0, 1 and 2 map to Low, Normal and High; any other value is kept as sent, with
			// a warning.
			if (importanceString.equals("0")) {
				result.setImportance("Low");
			} else if (importanceString.equals("1")) {
				result.setImportance("Normal");
			} else if (importanceString.equals("2")) {
				result.setImportance("High");
			} else {
				AppLogger.getLogger().warn("email importance is not in range:"
						+ importanceString);
				result.setImportance(importanceString);
			}
		}

		if (properties.get("e:x10950003") != null) {
			// Set followup flag
			String followUp = properties.get("e:x10950003").toString();

			try {
				// An empty follow-up value is skipped and a non-numeric one only logs a warning,
				// leaving the DTO's default.
				if (!followUp.equals("")) {
					result.setFollowUpFlag(Integer.parseInt(followUp));
				}
			} catch (NumberFormatException nfe) {
				AppLogger.getLogger().warn("failed to parse followUp Flag");
			}
		}

		// Setting TO
		if (properties.get("d:to") != null) {
			result.setTo(properties.get("d:to").toString());
		}
		// Setting FROM

		if (properties.get("d:from") != null) {
			result.setFrom(properties.get("d:from").toString());
		}

		// Setting CC

		if (properties.get("d:cc") != null) {
			result.setCc(properties.get("d:cc").toString());
		}

		String bodyRaw = "";
		String htmlBodyRaw = "";

		if (properties.get("d:textdescription") != null) {
			bodyRaw = properties.get("d:textdescription").toString();
		}

		if (properties.get("d:htmldescription") != null) {
			htmlBodyRaw = properties.get("d:htmldescription").toString();
		}

		// Only "1" sets the read flag; any other value leaves the DTO's default.
		if (properties.get("d:read").toString().equals("1")) {
			result.setIsRead(true);
		}

		if (properties.get("d:hasattachment").toString().equals("1")) {
			result.setHasAttachment(true);
		} else {
			result.setHasAttachment(false);
		}

		if (properties.get("a:contentclass").toString().equals(
				"urn:content-classes:calendarmessage")) {
			result.setIsCalendarMessage(true);
		} else {
			result.setIsCalendarMessage(false);
		}

		// Bodies longer than 10000 (100 * 100) characters are cut: a 12000-character body keeps
		// its first 10000 characters plus " ...".
		if (bodyRaw != null && bodyRaw.length() > (100 * 100)) {
			bodyRaw = bodyRaw.substring(0, 100 * 100) + " ...";
		}

		// HTML is normalized before its length is checked, so the cut applies to the normalized
		// text.
		htmlBodyRaw = AddressUtils.normalizeHtml(htmlBodyRaw);
		if (htmlBodyRaw != null && htmlBodyRaw.length() > (100 * 100)) {
			htmlBodyRaw = htmlBodyRaw.substring(0, 100 * 100) + " ...";
		}

		result.setBody(bodyRaw);
		result.setHtmlBody(htmlBodyRaw);

		// Bcc is copied only when present; without it the DTO keeps its default.
		Object dBccValue = properties.get("d:bcc");
		if (dBccValue != null) {
			result.setBcc(dBccValue.toString());
		}

		return result;
	}

}
