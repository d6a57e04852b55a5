package cache;

import java.io.IOException;

import jec.httpclient.HttpClient;
import jec.httpclient.HttpURL;

import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.DepthSupport;

/**
 * A WebDAV session on one mailbox folder: the folder's resource, whose HTTP client carries the
 * user's credentials (and the forms-based login cookie once there is one). The connections opened
 * are held in OPEN under their key until they are closed.
 */
public class ExchangeConnection extends WebdavResource {

  public static final ConnectionCache OPEN = new ConnectionCache();

  private String key;

  /** A child resource, as the folder listing makes them. */
  protected ExchangeConnection(HttpClient client) {
    super(client);
  }

  /**
   * A session on the folder at url for the user and password the url carries (so each call keeps
   * the same HTTP client, and its cookies); no request is sent yet.
   */
  public ExchangeConnection(HttpURL url) throws IOException {
    // No request is sent here. NOACTION leaves the resource unread until the first call, and depth
    // 0 covers only the folder itself.
    super(url, NOACTION, DepthSupport.DEPTH_0);
    this.key = url.getUser() + "@" + getHttpURLExceptForUserInfo().getEscapedURI();
  }

  /** The user and the folder URL, as user@url. */
  public String getKey() {
    return this.key;
  }

  public HttpClient getHttpClient() throws IOException {
    return retrieveSessionInstance();
  }

  /** The items and subfolders of the folder. */
  public ExchangeConnection[] getChildren() throws IOException {
    // This relies on createWebdavResource making every child an ExchangeConnection. Any other
    // element type would make arraycopy throw ArrayStoreException.
    WebdavResource[] children = listWebdavResources();
    ExchangeConnection[] connections = new ExchangeConnection[children.length];
    System.arraycopy(children, 0, connections, 0, children.length);
    return connections;
  }

  protected WebdavResource createWebdavResource(HttpClient client) {
    return new ExchangeConnection(client);
  }

  public void close() throws IOException {
    // Children built by the protected constructor have no key, so only top-level sessions are
    // removed from OPEN. The entry is dropped before the resource itself is closed.
    if (this.key != null)
      OPEN.removeConnection(this.key);
    super.close();
  }
}
