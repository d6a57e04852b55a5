/*
 * Adds an Exchange server's certificate chain to a keystore file, then makes the JVM's default SSL
 * context trust that keystore as well as the JVM's usual trust store. installCertificate loads or
 * creates the keystore and does one TLS handshake with the server only to capture the chain it
 * presents. It stores the chain under aliases built from the host, writes the file back and
 * replaces the default context. setKeystorePath takes effect only if called before
 * installCertificate.
 */
package jec.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Installs the certificate of an Exchange server: it is fetched from the server, kept in a keystore
 * under the passphrase, and trusted from then on by the HTTPS connections of this JVM, beside the
 * certificates the JVM trusts already.
 */
public class ExchangeSSLSocketFactory
{
  private final String host;
  private final int port;
  private final String passphrase;
  /**
   * Defaults to jssecacerts in the .jec folder of the user's home; that folder is created on the
   * first store if it is missing.
   */
  private String keystorePath = System.getProperty("user.home") + File.separator + ".jec" + File.separator + "jssecacerts";

  public ExchangeSSLSocketFactory(String host, int port, String passphrase)
  {
    this.host = host;
    this.port = port;
    this.passphrase = passphrase;
  }

  public void setKeystorePath(String keystorePath)
  {
    this.keystorePath = keystorePath;
  }

  /** Fetches the server's certificate chain, stores it in the keystore and trusts the keystore. */
  public void installCertificate() throws Exception
  {
    // The passphrase both opens an existing keystore and protects the one written back; an
    // existing file kept under another passphrase makes load throw.
    char[] password = passphrase.toCharArray();
    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
    File file = new File(keystorePath);
    if (file.isFile()) {
      try (FileInputStream in = new FileInputStream(file)) {
        keyStore.load(in, password);
      }
    }
    else
      keyStore.load(null, password);

    // A one-slot array, because the anonymous trust manager can capture only effectively final
    // locals yet must hand the chain back.
    final X509Certificate[][] chain = new X509Certificate[1][];
    SSLContext probe = SSLContext.getInstance("TLS");
    probe.init(null, new TrustManager[] { new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] certs, String authType) {}
      // Records the chain the server presents; this probe context serves this one handshake only.
      public void checkServerTrusted(X509Certificate[] certs, String authType) { chain[0] = certs; }
      public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
    } }, null);
    try (SSLSocket socket = (SSLSocket) probe.getSocketFactory().createSocket(host, port)) {
      // A 10000 ms read timeout keeps the handshake from waiting forever on a silent server.
      socket.setSoTimeout(10000);
      socket.startHandshake();
    }
    if (chain[0] == null)
      throw new CertificateException("no certificate from " + host + ":" + port);
    // Each alias is the host plus the certificate's position in the chain: host "mail" with a
    // two-certificate chain gives "mail-1" and "mail-2". A later run for the same host replaces
    // those entries.
    for (int i = 0; i < chain[0].length; i++)
      keyStore.setCertificateEntry(host + "-" + (i + 1), chain[0][i]);
    if (file.getParentFile() != null)
      file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      keyStore.store(out, password);
    }
    AppLogger.getLogger().info("certificate of " + host + ":" + port + " added to " + keystorePath);

    final X509TrustManager installed = trustManager(keyStore);
    // A null keystore makes the factory use the JVM's default trust store.
    final X509TrustManager defaults = trustManager(null);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, new TrustManager[] { new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        defaults.checkClientTrusted(certs, authType);
      }
      public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        // The stored chain is tried first; only when it rejects the server do the JVM's own
        // certificates decide, so publicly issued server certificates still pass.
        try {
          installed.checkServerTrusted(certs, authType);
        }
        catch (CertificateException e) {
          defaults.checkServerTrusted(certs, authType);
        }
      }
      public X509Certificate[] getAcceptedIssuers() { return defaults.getAcceptedIssuers(); }
    } }, null);
    // Replaces the default for the whole JVM, so connections that take the default context from
    // here on use the combined trust manager.
    SSLContext.setDefault(context);
  }

  private static X509TrustManager trustManager(KeyStore keyStore) throws Exception
  {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init(keyStore);
    return (X509TrustManager) factory.getTrustManagers()[0];
  }
}
