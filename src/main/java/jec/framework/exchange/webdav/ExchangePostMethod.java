/*
 * Issues a POST to the given URI and keeps only the status code of the response. parseResponse
 * copies it from the status line, so getStatusCode returns -1 until a response has been parsed.
 */
package jec.framework.exchange.webdav;

import java.io.IOException;
import java.io.InputStream;

import jec.httpclient.HttpConnection;
import jec.httpclient.HttpException;
import jec.httpclient.HttpState;

import org.apache.webdav.lib.methods.XMLResponseMethodBase;

/**
 * Handles POST method
 */
public class ExchangePostMethod extends XMLResponseMethodBase
{
  int statusCode = -1;

  public ExchangePostMethod( String uri )
  {
      super( uri );

  }
  
  public String getName() {
     return "POST";
  }

  public void parseResponse(InputStream responseStream, HttpState state, HttpConnection conn) throws IOException,
      HttpException {
    // The body stream is left unread; only the status line is used.
    statusCode = getStatusLine().getStatusCode();
  }

  public int getStatusCode()
  {
    return statusCode;
  }
}
