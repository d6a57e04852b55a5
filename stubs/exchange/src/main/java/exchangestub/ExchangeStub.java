/*
 * Stand-in for an Exchange server, used to run and test the connector here.
 * Serves HTTP and HTTPS on 127.0.0.1: /ews/ (the EWS endpoint), /psb/ (the script-bridge
 * stand-in), every other path the WebDAV/OWA side; and SMTP (GreenMail) on a third port. HTTPS
 * uses a self-signed certificate made at start with the JDK's keytool into a temporary keystore.
 */
package exchangestub;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The stand-in server. A port of 0 picks a free port (the SMTP port is a free one unless given);
 * {@link #getHttpPort()}, {@link #getHttpsPort()} and {@link #getSmtpPort()} tell the ports after
 * {@link #start()}.
 */
public final class ExchangeStub
{
	private static final String HOST = "127.0.0.1";
	private static final char[] STORE_PASSWORD = "exchange-stub".toCharArray();

	private final int httpPort;
	private final int httpsPort;
	private final int smtpPort;
	/**
	 * All mailboxes live in memory and are lost on stop, whereas Exchange keeps them in its
	 * mailbox databases.
	 */
	private final Store store = new Store();
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;
	private Path keyDir;
	private GreenMail smtp;

	public ExchangeStub(int httpPort, int httpsPort)
	{
		this(httpPort, httpsPort, 0);
	}

	public ExchangeStub(int httpPort, int httpsPort, int smtpPort)
	{
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
		this.smtpPort = smtpPort;
	}

	public void start() throws IOException
	{
		pool = Executors.newCachedThreadPool();
		http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
		https = HttpsServer.create(new InetSocketAddress(HOST, httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		HttpHandler ews = new Ews(store);
		HttpHandler bridge = new ScriptBridge();
		WebDav dav = new WebDav();
		for (HttpServer s : new HttpServer[] { http, https })
		{
			s.setExecutor(pool);
			s.createContext("/ews/", ews);
			s.createContext("/psb/", bridge);
			s.createContext("/", dav);
			s.start();
		}
		smtp = DavSmtp.start(smtpPort, dav);
	}

	public void stop()
	{
		http.stop(0);
		https.stop(0);
		smtp.stop();
		pool.shutdownNow();
		for (File f : keyDir.toFile().listFiles())
		{
			f.delete();
		}
		keyDir.toFile().delete();
	}

	public int getHttpPort()
	{
		return http.getAddress().getPort();
	}

	public int getHttpsPort()
	{
		return https.getAddress().getPort();
	}

	public int getSmtpPort()
	{
		return smtp.getSmtp().getPort();
	}

	/** A fresh self-signed key pair for localhost/127.0.0.1, made by keytool in a temporary PKCS12 keystore. */
	private SSLContext sslContext() throws IOException
	{
		keyDir = Files.createTempDirectory("exchange-stub");
		Path ks = keyDir.resolve("stub.p12");
		String pass = new String(STORE_PASSWORD);
		String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		try
		{
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "exchange-stub", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
					"-keystore", ks.toString(), "-storepass", pass, "-keypass", pass).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), UTF_8);
			if (p.waitFor() != 0)
			{
				throw new IOException("keytool failed: " + out);
			}
			KeyStore k = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(ks))
			{
				k.load(in, STORE_PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(k, STORE_PASSWORD);
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), null, null);
			return c;
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException("no certificate for the HTTPS side: " + e.getMessage(), e);
		}
	}

	static void send(HttpExchange ex, int status, String contentType, String body) throws IOException
	{
		byte[] b = body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/** Arguments: httpPort httpsPort smtpPort (0 = a free port). */
	public static void main(String[] args) throws IOException
	{
		ExchangeStub stub = new ExchangeStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8443,
				args.length > 2 ? Integer.parseInt(args[2]) : 0);
		stub.start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		System.out.println("exchange-stub: http " + HOST + ":" + stub.getHttpPort() + " https " + HOST + ":" + stub.getHttpsPort()
				+ " smtp " + HOST + ":" + stub.getSmtpPort());
	}
}
