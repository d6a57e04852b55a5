/*
 * Holds the connection settings a connector shares and, on construction, derives the base URL. For
 * SSL it also prepares a socket factory and tries to install the server certificate. Both
 * constructors assign their fields before calling configureConnection, which reads _useSSL and
 * privkeystoreFullPath.
 */
package jec;

import jec.utils.AppLogger;
import jec.utils.ExchangeSSLSocketFactory;

public class ExchangeBaseConnector {
	protected String _url;
	protected String _exchangeHost;
	protected String _prefix;
	protected String _username;
	protected String _password;
	protected String _mailbox;
	protected String _timeZone;
	protected boolean _useSSL = true;

	protected String _calendarFolderName = "calendar";
	protected String _inboxFolderName = "Inbox";
	protected String _contactsFolderName = "contacts";
	protected String _tasksFolderName = "tasks";
	protected String privkeystoreFullPath = null;
	protected String _domain = "";

	public String getPrivkeystoreFullPath() {
		return this.privkeystoreFullPath;
	}

	public void setPrivkeystoreFullPath(String privkeystoreFullPath) {
		this.privkeystoreFullPath = privkeystoreFullPath;
	}

	public ExchangeBaseConnector(String exchangeHost, String username, String password, String prefix, boolean useSSL, String mailbox, boolean skipCertInstall) {
		this._exchangeHost = exchangeHost;
		this._useSSL = useSSL;
		this._prefix = prefix;
		this._mailbox = mailbox;
		this.configureConnection(exchangeHost, username, password, skipCertInstall);
	}

	public ExchangeBaseConnector(String exchangeHost, String username, String password, String prefix, boolean useSSL, String mailbox, boolean skipCertInstall, String privkeystoreFullPath)
	{
		this._exchangeHost = exchangeHost;
		this._useSSL = useSSL;
		this._prefix = prefix;
		this._mailbox = mailbox;
		// Has to be assigned before configureConnection, because that method passes the keystore
		// path to the socket factory.
		this.privkeystoreFullPath = privkeystoreFullPath;
		this.configureConnection(exchangeHost, username, password, skipCertInstall);
	}

	private void configureConnection(String exchangeHost, String username, String password, boolean skipCertInstall) {
		ExchangeSSLSocketFactory exchangeSSLSocketFactory = null;
		if (!(this._useSSL))
			this._url = ("http://" + exchangeHost);
		else {
			this._url = ("https://" + exchangeHost);
			// A host such as mail.example:8443 is split into mail.example and port 8443, and only
			// the first two parts are used. A non-numeric port makes parseInt throw
			// NumberFormatException out of the constructor, and a colon at index 0 falls through
			// to the default branch.
			if (exchangeHost.indexOf(":") > 0) {
				String[] hostPortInfo = exchangeHost.split(":");
				exchangeSSLSocketFactory = new ExchangeSSLSocketFactory(hostPortInfo[0], Integer.parseInt(hostPortInfo[1]), "foobar");
				if (this.privkeystoreFullPath != null)
					exchangeSSLSocketFactory.setKeystorePath(this.privkeystoreFullPath);
			}
			else {
				// With no port in the host, 443 is used.
				exchangeSSLSocketFactory = new ExchangeSSLSocketFactory(exchangeHost, 443, "foobar");
				if (this.privkeystoreFullPath != null) {
					exchangeSSLSocketFactory.setKeystorePath(this.privkeystoreFullPath);
				}
			}
			// A failed install is only logged as a warning, so the connector is still built.
			try
			{
				if (!skipCertInstall)
					exchangeSSLSocketFactory.installCertificate();
				else
					AppLogger.getLogger().debug("Certificate Self Install is disabled.");
			}
			catch (Exception ex)
			{
				AppLogger.getLogger().warn(ex.getMessage());
			}
		}
		// Adds one trailing slash: a URL that ends in the host name gains a slash, and one that
		// already ends in a slash stays as it is.
		if ((this._url != null) && 
				(this._url.charAt(this._url.length() - 1) != '/')) {
			this._url = (this._url + "/");
		}
		this._username = username;
		this._password = password;
	}
}
