package jec;

import jec.utils.AppLogger;

/**
 * Builds the WebDAV connector, as EWSConnectorFactory builds the EWS one. The host may carry a
 * port ("host:port").
 */
public class ExchangeServiceFactory {
	private String privkeystoreFullPath = null;

	/**
	 * The path goes to the static AppLogger, not to this factory instance.
	 */
	public void setLog4jPropFilePath(String propertyFilePath) {
		AppLogger.setLog4jPropFilePath(propertyFilePath);
	}

	/**
	 * The keystore that receives the server's certificate when a connector with SSL is built.
	 */
	public void setPrivkeystoreFullPath(String privkeystoreFullPath) {
		this.privkeystoreFullPath = privkeystoreFullPath;
	}

	public ExchangeServiceFactory() {
	}

	/**
	 * @param configPath the configuration directory; nothing is read from it
	 */
	public ExchangeServiceFactory(String configPath) {
	}

	public ExchangeConnector getExchangeService(String host, String username, String password, String prefix, boolean useSSL, String mailbox) {
		// With a keystore path set, the keystore constructor is used, and certificate installation
		// is not skipped.
		if (this.privkeystoreFullPath != null)
			return new ExchangeConnector(host, username, password, prefix, useSSL, mailbox, false, this.privkeystoreFullPath);
		return getExchangeService(host, username, password, prefix, useSSL, mailbox, false);
	}

	/**
	 * This overload never uses privkeystoreFullPath, even when it is set.
	 */
	public ExchangeConnector getExchangeService(String host, String username, String password, String prefix, boolean useSSL, String mailbox, boolean skipCertificateInstall) {
		return new ExchangeConnector(host, username, password, prefix, useSSL, mailbox, skipCertificateInstall);
	}
}
