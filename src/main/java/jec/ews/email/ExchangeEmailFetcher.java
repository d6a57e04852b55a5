package jec.ews.email;

import java.io.IOException;
import java.util.ArrayList;

import cache.ExchangeConnection;
import jec.ExchangeGeneralException;
import jec.dto.ExchangeEmailDTO;
import jec.framework.exchange.webdav.MoveMethod;
import jec.framework.util.ExchangeUtil;
import jec.httpclient.HttpClient;
import jec.httpclient.methods.GetMethod;

/**
 * Reads the inbox straight from the exchange host, signing in at the forms-based auth path, or
 * fetches one message by its URL without credentials.
 */
public class ExchangeEmailFetcher {

	private String url;
	private String domain;
	private String prefix;
	private String mailbox;
	private String userName;
	private String password;
	private String inboxFolderName;
	private boolean useSsl;
	private String fbaPath;
	private int numEmails;
	private boolean fullEmail;

	public ExchangeEmailFetcher(String exchangeHost, String domain, String prefix, String mailbox,
			String userName, String password, String inboxFolderName, boolean useSsl, String fbaPath,
			int numEmails, boolean fullEmail) {
		this.url = (useSsl ? "https://" : "http://") + exchangeHost + "/";
		this.domain = domain;
		this.prefix = prefix;
		this.mailbox = mailbox;
		this.userName = userName;
		this.password = password;
		this.inboxFolderName = inboxFolderName;
		this.useSsl = useSsl;
		this.fbaPath = fbaPath;
		this.numEmails = numEmails;
		this.fullEmail = fullEmail;
	}

	/**
	 * @param url the message URL, read by fetchEmail
	 */
	public ExchangeEmailFetcher(String url) {
		// All other fields stay null, 0 or false; fetchEmail reads only url.
		this.url = url;
	}

	/**
	 * The inbox messages, at most numEmails of them when it is positive.
	 */
	public ArrayList fetchEmails() throws ExchangeGeneralException {
		ExchangeWebDavConnector connector = new ExchangeWebDavConnector(url, prefix, mailbox,
				inboxFolderName, userName, password, useSsl);
		// Basic auth is switched on while the forms-based path and the domain are still passed to
		// the connector.
		connector.setUseBasicAuth(true);
		connector.setOwaAuthPath(fbaPath);
		connector.setAuthCookie(domain);
		connector.setFetchFullEmail(fullEmail);
		return connector.getEmailsSince(null, null, null, numEmails);
	}

	/**
	 * The message at the URL: its raw source (GET with Translate: F) as the email string.
	 */
	public ExchangeEmailDTO fetchEmail() throws ExchangeGeneralException {
		// A fresh HttpClient holds no credentials or cookies, so the message URL must answer
		// without a login.
		GetMethod get = new GetMethod(ExchangeUtil.normalizeUrl(url));
		// Translate: F asks the server for the stored source of the item instead of a rendered
		// page.
		get.setRequestHeader("Translate", "F");
		try {
			// The status is checked before the body is read, so a failing status never becomes the
			// email string.
			ExchangeUtil.handleStatusCode(new HttpClient().executeMethod(get), url);
			ExchangeEmailDTO email = new ExchangeEmailDTO();
			email.setUrl(url);
			email.setUniqueIdForUrl(ExchangeUtil.getUniqueIdForUrl(url));
			email.setEmailStr(get.getResponseBodyAsString());
			return email;
		} catch (IOException e) {
			// No separator is added; a failure reads like
			// "ExchangeEmailFetcher.fetchEmailConnection refused".
			throw new ExchangeGeneralException("ExchangeEmailFetcher.fetchEmail" + e.getMessage());
		}
	}

	/**
	 * Moves the message at emailUrl from the inbox to the named folder of the mailbox.
	 */
	public void moveEmail(String emailUrl, String destinationFolder) throws ExchangeGeneralException {
		// The two flags are the forms-based and cookie auth switches, in the order
		// ExchangeConnector2 passes them: forms-based on, cookie off. The session opens on the
		// inbox folder.
		ExchangeConnection connection = ExchangeUtil.openWebdavResource(url, prefix, mailbox, inboxFolderName,
				userName, password, useSsl, true, false, fbaPath, domain);
		// For example, prefix "exchange" and mailbox "u" give "exchange/u/".
		String mailboxPath = prefix + "/" + mailbox + "/";
		try {
			MoveMethod move = new MoveMethod("/" + mailboxPath + ExchangeUtil.normalizeUrl(inboxFolderName), emailUrl,
					url + mailboxPath + ExchangeUtil.normalizeUrl(destinationFolder) + "/");
			connection.getHttpClient().executeMethod(move);
			ExchangeUtil.handleStatusCode(move.getStatusCode(), emailUrl);
			connection.close();
		} catch (IOException e) {
			throw new ExchangeGeneralException("ExchangeEmailFetcher.moveEmail" + e.getMessage());
		}
	}
}
