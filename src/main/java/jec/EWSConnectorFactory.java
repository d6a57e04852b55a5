/*
 * Builds EWSConnector instances. Each call first initialises a ConfigProperties with "ewsj", using
 * the default location or the path given at construction, and then constructs the connector. The
 * six-argument overload always passes false for certificate skipping and passes the keystore path
 * when one is set. The seven-argument overload passes the caller's flag and no keystore path.
 */
package jec;

import jec.utils.AppLogger;
import jec.utils.ConfigProperties;

public class EWSConnectorFactory {
	private String configPath = null;
	private String privkeystoreFullPath = null;
	/**
	 * Delegates to a static AppLogger setter, so its effect reaches beyond this factory instance.
	 */
	public void setLog4jPropFilePath(String propertyFilePath) {
		AppLogger.setLog4jPropFilePath(propertyFilePath);
	}
	public String getPrivkeystoreFullPath() {
		return this.privkeystoreFullPath;
	}
	public void setPrivkeystoreFullPath(String privkeystoreFullPath) {
		this.privkeystoreFullPath = privkeystoreFullPath;
	}
	public EWSConnectorFactory() {
	
	}
	public EWSConnectorFactory(String configPath) {
		this.configPath = configPath;
	}
	
	public EWSConnector createEWSConnector(String host, String username, String password, String prefix, boolean useSSL, String mailbox) {
		ConfigProperties props = null;
		// A null configPath, which the no-argument constructor leaves in place, selects the
		// default ConfigProperties.
		if (this.configPath == null) {
			props = new ConfigProperties();
		}
		else {
			props = new ConfigProperties(this.configPath);
		}
		// The properties object is not kept; the only thing done with it is this init call, which
		// runs before the connector is built.
		props.init("ewsj");
		EWSConnector result = null;
		if (this.privkeystoreFullPath != null)
			result = new EWSConnector(host, username, password, prefix, useSSL, mailbox, false, this.privkeystoreFullPath);
		else {
			result = new EWSConnector(host, username, password, prefix, useSSL, mailbox, false);
		}
		return result;
	}
	
	public EWSConnector createEWSConnector(String host, String username, String password, String prefix, boolean useSSL, String mailbox, boolean skipCertificateInstall) {
		ConfigProperties props = null;
		if (this.configPath == null) {
			props = new ConfigProperties();
		}
		else {
			props = new ConfigProperties(this.configPath);
		}

		props.init("ewsj");
		return new EWSConnector(host, username, password, prefix, useSSL, mailbox, skipCertificateInstall);
	}
}
