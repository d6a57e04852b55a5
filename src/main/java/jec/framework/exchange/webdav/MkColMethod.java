/*
 * Sends a WebDAV MKCOL request to the given URL; the response body is never read, and only the
 * status-line code is kept.
 */
package jec.framework.exchange.webdav;

import java.io.IOException;
import java.io.InputStream;

import jec.httpclient.HttpConnection;
import jec.httpclient.HttpException;
import jec.httpclient.HttpState;

import org.apache.webdav.lib.methods.XMLResponseMethodBase;

public class MkColMethod
    extends XMLResponseMethodBase
{
    /**
     * Stays -1 until parseResponse runs, so -1 means no response was parsed.
     */
    int statusCode = -1;    

    public MkColMethod(String url)
    {
        super(url);
        
    }

    public String getName()
    {
        return "MKCOL";
    }
    public void parseResponse(InputStream responseStream, HttpState httpState, HttpConnection httpConnection)
    throws IOException, HttpException
    {
        statusCode = getStatusLine().getStatusCode();
    }
    public int getStatusCode(){
        return statusCode;
    }
    
}
