/*
 * Sends a MOVE request for sourceUrl, with a destination header naming destinationUrl and a
 * message/rfc822 Content-Type. Only the status-line code is kept and the response body is not
 * read, so getStatusCode returns -1 until parseResponse has run.
 */
package jec.framework.exchange.webdav;

import java.io.IOException;
import java.io.InputStream;

import jec.httpclient.HttpConnection;
import jec.httpclient.HttpException;
import jec.httpclient.HttpState;
import jec.utils.AppLogger;

import org.apache.webdav.lib.methods.XMLResponseMethodBase;

public class MoveSubmissionMethod
    extends XMLResponseMethodBase
{
    int statusCode = -1;

    String sourceUrl;

    String destinationUrl;

    public MoveSubmissionMethod(String mailboxUrl, String sourceUrl, String destinationUrl)
    {
        super(sourceUrl);
        this.sourceUrl = sourceUrl;
        this.destinationUrl = destinationUrl;

    }

    public String getName()
    {
        return "MOVE";
    }

    public void parseResponse(InputStream responseStream, HttpState httpState, HttpConnection httpConnection)
        throws IOException, HttpException
    {

        statusCode = getStatusLine().getStatusCode();
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void addRequestHeaders(HttpState httpState, HttpConnection httpConnection)
        throws IOException, HttpException
    {
        // Unlike MoveMethod, Content-Type is set every time, replacing any value a caller set
        // earlier.
        super.setRequestHeader("Content-Type", "message/rfc822");
        AppLogger.getLogger().debug("destination: " + destinationUrl);
        // destinationUrl goes out exactly as passed to the constructor.
        super.setRequestHeader("destination", destinationUrl);

        super.addRequestHeaders(httpState, httpConnection);
    }
}
